package melrator.xzd.ihere.com.View.zxing.config;

import java.io.Serializable;

/**
 * Scanner options a caller may pass as the "zxingConfig" extra; the defaults beep, vibrate and
 * show the bottom bar with its flash and album buttons.
 */
public class ZxingConfig implements Serializable {

    private boolean playBeep = true;
    private boolean vibrate = true;
    private boolean showBottomLayout = true;
    private boolean showFlashLight = true;
    private boolean showAlbum = true;

    public boolean isPlayBeep() {
        return playBeep;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public boolean isShowBottomLayout() {
        return showBottomLayout;
    }

    public boolean isShowFlashLight() {
        return showFlashLight;
    }

    public boolean isShowAlbum() {
        return showAlbum;
    }
}
