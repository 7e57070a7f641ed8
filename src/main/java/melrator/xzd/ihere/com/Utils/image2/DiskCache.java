/*
 * Stores downloaded image bytes in the photoImage SQLite table and reads them back as bitmaps,
 * keyed by photoId. Each call opens its own database helper and closes the database before
 * returning.
 */
package melrator.xzd.ihere.com.Utils.image2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import melrator.xzd.ihere.com.database.PhotoDatabaseHelper;

public class DiskCache {

	// 将下载到的图片数据存入数据库
	public void save(String photoId, Bitmap bitmap,byte[] result,Context context) {
		
		try {
			PhotoDatabaseHelper dbHelper=new PhotoDatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Each save inserts a new row, and load reads only the first row that matches.
			db.execSQL("insert into photoImage (photoid,photo) values(?,?)",  
	                new Object[]{  
	                        photoId,   
	                        result });
			db.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据photoId从数据库中读取相应的bitmap
	public static Bitmap load(String photoId,Context context) {
		try {
			PhotoDatabaseHelper dbHelper=new PhotoDatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from photoImage where photoid=?",
					new String[] { String.valueOf(photoId) });
			// When no row matches, or any step throws, load closes what it opened where it can and
			// returns null.
			if (cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex("photoid"));
				byte[] in = cursor.getBlob(cursor.getColumnIndex("photo"));
				// decodeByteArray returns null when the stored bytes are not a decodable image.
				Bitmap bitmap = BitmapFactory.decodeByteArray(in, 0, in.length);
				cursor.close();
				db.close();
				return bitmap;
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
