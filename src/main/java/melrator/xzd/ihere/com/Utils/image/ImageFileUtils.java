/*
 * Builds the image directory path under the device's external storage and takes the last path
 * segment of a file path.
 */
package melrator.xzd.ihere.com.Utils.image;

import android.os.Environment;

/**
 * Description : 获取图片文件的路径
 */
public class ImageFileUtils {
    // 外部存储的根目录
    private static String externalDir = Environment.getExternalStorageDirectory().getPath();

    // 外部存储不可用时使用的目录，未设置
    private static String fallbackDir = null;

    /**
     * 获取图片缓存目录
     * @return path
     */
    public static String getImageDir() {
        // Choose the storage root only when external storage reports MEDIA_MOUNTED, for example
        // "/storage/emulated/0" + "/tea/image".
        String path = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                externalDir : fallbackDir) + "/tea/image";
        return path;
    }

    /**
     * 获取文件名
     * @param path 文件路径
     * @return fileName
     */
    public static String getFileName(String path) {
        // lastIndexOf gives -1 when there is no slash, so the whole string comes back; "a/b.png"
        // gives "b.png", and a trailing slash gives "".
        return path.substring(path.lastIndexOf("/") + 1);
    }
}
