package melrator.xzd.ihere.com.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Process-wide holder of one SQLCipher database, opened through XzdDatabaseHelper on first use.
 */
public class DatabaseManager{

    static SQLiteDatabase database;
    private static XzdDatabaseHelper helper;
    private static volatile DatabaseManager instance;

    private DatabaseManager(Context context){
        helper = new XzdDatabaseHelper(context, "xzd.db", null, 1);
    }

    public static DatabaseManager getInstance(Context context){
        // Double-checked locking. The volatile field keeps other threads from seeing a half-built
        // instance, and only the first caller's context reaches the helper.
        if(instance == null){
            synchronized(DatabaseManager.class){
                if(instance == null){
                    instance = new DatabaseManager(context);
                }
            }
        }

        // Opened once with a passphrase; later calls reuse the same handle.
        if(database == null){
            database = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        }

        return instance;
    }

    //判断表是否存在，存在时返回false
    public boolean tableExists(Context context, String tableName){
        // Returns false when a table with this name exists, and true when it does not or the name
        // is null. A query error also leaves true.
        boolean flag = true;
        if(tableName == null){
            return true;
        }

        Cursor cursor = null;
        try{
            String sql = "select name from sqlite_master where type='table'";
            cursor = database.rawQuery(sql, null);
            while(cursor.moveToNext()){
                String name = cursor.getString(0);
                if(name.equals(tableName)){
                    flag = false;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return flag;
    }

    //查表
    public Cursor queryTable(String tableName){
        Cursor cursor = null;
        try{
            // Returns every row and column, or null when the query throws. The caller owns the
            // cursor and must close it.
            cursor = database.query(tableName, null, null, null, null, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

    //修改行
    public void updateRow(Context context, ContentValues cv, String tableName){
        try{
            database.beginTransaction();
            //修改的条件填充体
            String whereClause = "student_id=? and date_time=? and jieci=?";
            String[] whereArgs = new String[]{cv.getAsString("student_id"), cv.getAsString("date_time"), cv.getAsString("jieci")};
            database.update(tableName, cv, whereClause, whereArgs);
            database.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            database.endTransaction();
        }
    }

    //修改行
    public void updateMessage(Context context, ContentValues cv, String tableName){
        try{
            database.beginTransaction();
            //修改的条件填充体
            String whereClause = "message_id=?";
            String[] whereArgs = new String[]{cv.getAsString("message_id")};
            database.update(tableName, cv, whereClause, whereArgs);
            database.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            database.endTransaction();
        }
    }

    //添加行
    public void insertRow(Context context, ContentValues cv, String tableName){
        try{
            database.beginTransaction();
            database.insert(tableName, null, cv);
            database.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            database.endTransaction();
        }
    }

    //删除行
    public void deleteRow(String tableName, String columnName, String jsonString){
        StringBuffer sb = new StringBuffer();
        // Removes every row whose column equals the given value; exceptions are not caught here.
        sb.append(columnName).append(" = ?");
        database.beginTransaction();
        try{
            database.delete(tableName, sb.toString(), new String[]{String.valueOf(jsonString)});
            database.setTransactionSuccessful();
        }finally{
            database.endTransaction();
        }
    }

    //查询行是否存在
    public boolean hasRecordOfType(String jsonString, Context context, String tableName, String columnName, String type){
        Cursor cursor = null;
        boolean flag = false;
        try{
            // Scans the whole table. Returns true when any row's type column equals jsonString and
            // its columnName column equals type.
            cursor = database.query(tableName, null, null, null, null, null, null);
            if(cursor != null){
                while(cursor.moveToNext()){
                    if(cursor.getString(cursor.getColumnIndex("type")).equals(jsonString)
                            && cursor.getString(cursor.getColumnIndex(columnName)).equals(type)){
                        flag = true;
                    }
                }
            }
        }catch(SQLException e){
            e.printStackTrace();
        }finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return flag;
    }

    public boolean hasAttendance(Context context, String tableName, String student_id, String date_time, String jieci){
        Cursor cursor = null;
        boolean flag = false;
        try{
            // The table name is joined into the SQL; only the three key values are bound as
            // arguments.
            String sql = "SELECT * FROM " + tableName + " WHERE student_id = ? and date_time = ? and jieci = ?";
            cursor = database.rawQuery(sql, new String[]{student_id, date_time, jieci});
            if(cursor != null){
                int n = cursor.getCount();
                if(n > 0){
                    flag = true;
                }
            }
        }catch(SQLException e){
            e.printStackTrace();
        }finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return flag;
    }

    //执行sql语句
    public void execute(String execSql){
        try{
            // Errors are printed and swallowed, so the caller cannot tell whether the statement
            // ran.
            database.execSQL(execSql);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
