/*
 * Maps an update URL to the APK file in the external storage root and deletes that file.
 */
package melrator.xzd.ihere.com.Utils;

import android.os.Environment;

import java.io.File;

public class ApkFileUtil {
    /**
     * apk文件的存放路径
     */
    private static final String APK_DIR = Environment.getExternalStorageDirectory().getPath()
            + File.separator ;

    /**
     * Every lookup resolves to this name under APK_DIR, whatever URL is passed.
     */
    private static String apkFileName =  "xzdihere.apk";

    /**
     * 解析更新URL的文件名
     */
    public static File getApkFile(String url) {
        int start = url.lastIndexOf("/");
        String local = url.substring(start);

        //默认的文件
        File apkFile = new File(APK_DIR + apkFileName);

        return apkFile;
    }

    /**
     * 删除apk文件
     */
    public static void deleteApk(String url) {
        File  apkFile = getApkFile(url);
        // The result of delete is ignored, so a missing file is not an error.
        apkFile.delete();
    }
}
