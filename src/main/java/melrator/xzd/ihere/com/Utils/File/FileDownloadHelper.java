/*
 * Downloads a file into external storage unless it is already there, and reports the outcome as a
 * status code.
 */
package melrator.xzd.ihere.com.Utils.File;

import java.io.File;
import java.io.InputStream;

public class FileDownloadHelper {
    private StorageHelper storage=null;

    public FileDownloadHelper(){
        storage=new StorageHelper();
    }

    /**
     * Returns 1 if the file already exists, 0 if the download wrote a non-empty file, and 2
     * otherwise.
     */
    public int downloadIfMissing(String pathInStorage,String filename,String url){
        File file=null;
        if(storage.fileExists(pathInStorage,filename)){
            return 1;
        }else{
            InputStream in=storage.openUrlStream(url);
            file=storage.saveStream(in,pathInStorage,filename);
            // saveStream returns an empty file when the URL stream failed, so a length of zero
            // counts as a failure.
            if (file != null && file.length()!=0){
                return 0;
            }
            return 2;
        }
    }
}
