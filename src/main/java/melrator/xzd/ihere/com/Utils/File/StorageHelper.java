/*
 * Reads and writes files under the external storage root. Paths are built by plain string
 * concatenation on basePath; the class also opens HTTP streams and copies a stream into a new
 * file. Failures are printed rather than thrown, so callers must check the returned values.
 */
package melrator.xzd.ihere.com.Utils.File;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StorageHelper {
    /**
     * Static, yet every constructor call resets it to the external storage root with a trailing
     * separator.
     */
    private static String basePath=null;

    public StorageHelper(){
        basePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator;
    }

    public File createFile(String filename){
        File file=new File(basePath+filename);
        try{
            file.createNewFile();
        }catch(IOException e){
            e.printStackTrace();
        }
        return file;
    }

    public File createDir(String dirname){
        File dir=new File(basePath+dirname+File.separator);
        dir.mkdir();
        return dir;
    }

    public boolean fileExists(String pathInStorage, String filename){
        File file=null;
        // No separator is inserted between pathInStorage and filename, so pathInStorage must end
        // with one. For example, "pics/" and "a.jpg" give basePath + "pics/a.jpg".
        String path=basePath+pathInStorage+filename;
        file=new File(path);
        return file.exists();
    }

    public InputStream openUrlStream(String url){
        InputStream in=null;
        try{
            URL url1=new URL(url);
            HttpURLConnection connection = (HttpURLConnection)url1.openConnection();
            in=connection.getInputStream();
        }catch(Exception e){
            e.printStackTrace();
        }
        // Null on any failure, including a malformed URL or a failed connection.
        return in;
    }

    public File saveStream(InputStream in, String pathInStroage,String filename){
        File file=null;
        OutputStream out=null;
        try {
            // mkdir creates only the last directory level, so the parents of pathInStroage must
            // already exist.
            createDir(pathInStroage);
            // The file is created before copying, so a null stream or a read error leaves an empty
            // file, which is still returned.
            file = createFile(pathInStroage + filename);
            out = new FileOutputStream(file);
            byte[] buf = new byte[1024 * 4];
            int len = -1;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
