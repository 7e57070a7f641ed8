package melrator.xzd.ihere.com.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Uses the platform SQLite, not SQLCipher, so photoImage.db is opened without a passphrase.
 */
public class PhotoDatabaseHelper extends SQLiteOpenHelper {
    public PhotoDatabaseHelper(Context context) {

        super(context, "photoImage.db", null, 1);
    }

    //重写onCreate()方法
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {//创建photoImage表
        // photoid is plain text with no key or index; each photo is stored as a blob.
        sqLiteDatabase.execSQL("create table photoImage(" +
                "photoid text," +
                "photo Blob)");

    }

    //重写onUpgrade方法  存在意义：数据库升级
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
