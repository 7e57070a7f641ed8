package melrator.xzd.ihere.com.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import melrator.xzd.ihere.com.Application.MyApplication;

/**
 * Camera permission check, and the way to the settings page where the user grants it.
 */
public class PermissionUtils {

    public static boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(MyApplication.getAppInstance(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void gotoPermission(Activity activity) {
        new PermissionPageManager(activity).openPermissionPage();
    }
}
