/*
 * Answers install checks with no state of its own, through the caller's Context.
 */
package melrator.xzd.ihere.com.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether a package is installed on the device.
 */
public class AppInstallUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; an unknown package throws NameNotFoundException,
            // which is the not-installed answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
