/*
 * Two independent static calls: one needs an initialised image loader, the other walks the cache
 * folders recursively.
 */
package melrator.xzd.ihere.com.Utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Clears the image caches and the app's cache folders.
 */
public class CacheUtil {

    public static void clearImageCache(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        // An uninitialised loader is left alone.
        if (loader.isInited()) {
            loader.clearMemoryCache();
            loader.clearDiskCache();
        }
    }

    public static void clearDataCache(Context context) {
        delete(context.getCacheDir());
        delete(context.getExternalCacheDir());
    }

    private static void delete(File dir) {
        // A null folder, such as absent external storage, or an unreadable listing ends this
        // branch quietly.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                delete(f);
            }
            // Subfolders are emptied first because File.delete removes only empty folders; the two
            // cache roots themselves stay.
            f.delete();
        }
    }
}
