/*
 * Lazily created singleton holding update settings: mode, APK URL, save path, file name and force
 * flag. Only the mode can be changed, through setMode, which returns the instance for chaining.
 */
package melrator.xzd.ihere.com.Server;

import android.os.Environment;

import java.io.File;

public class UpdateConfig {

    private int mode = 0;

    private String apkUrl = "http://apps.example/apk/xzd.apk";

    private String savePath = "";

    private String apkFileName = "elevator.apk";

    /**
     * apk文件的存放路径
     */
    private static final String storageDir =
            Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "/";

    private boolean forceUpdate = false;

    public static UpdateConfig instance;

    private UpdateConfig() {
    }

    public static UpdateConfig getInstance() {
        // Unsynchronized, so the first caller on any thread creates the instance.
        if (instance == null) {
            instance = new UpdateConfig();
        }
        return instance;
    }

    public UpdateConfig setMode(int mode) {
        this.mode = mode;
        return this;
    }

}
