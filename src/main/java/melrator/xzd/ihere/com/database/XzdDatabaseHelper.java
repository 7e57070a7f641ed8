package melrator.xzd.ihere.com.database;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The table and column name constants are not used here; onCreate makes only the Book table.
 */
public class XzdDatabaseHelper extends SQLiteOpenHelper{

    public static String tableName = "xzd_mouble";
    public static String idColumn = "id";
    public static String typeColumn = "type";
    public static String nameColumn = "name";


    public XzdDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                             int version){
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("create table Book(" +
                "name text, " +
                "pages integer, " +
                "price double)"
        );
        // A fresh database then goes through the same upgrade steps as one moving from version 1
        // to 2.
        onUpgrade(sqLiteDatabase, 1, 2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion){

    }
}
