/*
 * Runs a loop that handles one frame at a time. The constructor asks the camera for a frame, and
 * onPreviewFrame posts it to the decode thread. While running is true, a failed decode posts back
 * to the main thread to ask for the next frame. A found code reaches handleMessage as DECODED,
 * which passes only the first one to the activity and clears running, ending the loop. Other
 * message codes, such as the torch states from CameraManager, go to setFlashState, and
 * quitSynchronously stops both the loop and the thread.
 */
package melrator.xzd.ihere.com.View.zxing;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import melrator.xzd.ihere.com.View.zxing.camera.CameraManager;

/**
 * The scan loop of CaptureActivity: takes preview frames one at a time, decodes each with zxing
 * on a worker thread and hands the first code found to the activity on the main thread.
 */
public final class CaptureActivityHandler extends Handler implements Camera.PreviewCallback {

    static final int DECODED = 1;
    public static final int FLASH_OPEN = 8;
    public static final int FLASH_CLOSE = 9;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private volatile boolean running = true;

    public CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        activity.drawViewfinder();
        cameraManager.requestPreviewFrame(this);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // The size is read per frame, so the decoder gets the size this frame was captured at.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.post(() -> decode(data, size.width, size.height));
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // Treats the frame's first width × height bytes as luminance over the whole frame, not
            // mirrored; only the decode thread touches reader.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Reset after every attempt so that no state carries over from one frame to the next.
            reader.reset();
        }
        if (result != null) {
            obtainMessage(DECODED, result).sendToTarget();
        } else {
            post(() -> {
                if (running) {
                    // Checked on the main thread, so no new frame is asked for after a result or
                    // after quitSynchronously.
                    cameraManager.requestPreviewFrame(this);
                }
            });
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == DECODED) {
            // One code per scan: the activity restarts the preview when it wants another.
            if (running) {
                running = false;
                activity.handleDecodeResult((Result) msg.obj);
            }
        } else {
            activity.setFlashState(msg.what);
        }
    }

    public void quitSynchronously() {
        running = false;
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops a result the decode thread may have sent before it stopped.
        removeMessages(DECODED);
    }
}
