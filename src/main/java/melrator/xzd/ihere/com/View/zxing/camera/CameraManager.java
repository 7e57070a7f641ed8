package melrator.xzd.ihere.com.View.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

import melrator.xzd.ihere.com.View.zxing.CaptureActivityHandler;
import melrator.xzd.ihere.com.View.zxing.config.ZxingConfig;

/**
 * The back camera of the scanner: shows its preview on the surface, hands preview frames to the
 * decoder and switches the torch.
 */
public class CameraManager {

    private Camera camera;
    private boolean torchOn;

    public CameraManager(Context context, ZxingConfig config) {
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = Camera.open();
        if (theCamera == null) {
            throw new IOException("No camera");
        }
        try {
            theCamera.setPreviewDisplay(holder);
            theCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            theCamera.release();
            throw e;
        }
        camera = theCamera;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            torchOn = false;
        }
    }

    /**
     * The callback gets the next preview frame once, in the camera's NV21 format.
     */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    /**
     * Turns the torch on or off and tells the handler the new state (8 on, 9 off).
     */
    public synchronized void switchFlashLight(CaptureActivityHandler handler) {
        if (camera == null || handler == null) {
            return;
        }
        torchOn = !torchOn;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        handler.sendEmptyMessage(torchOn ? CaptureActivityHandler.FLASH_OPEN : CaptureActivityHandler.FLASH_CLOSE);
    }
}
