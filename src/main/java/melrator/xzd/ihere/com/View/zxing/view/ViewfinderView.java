/*
 * Draws nothing until its CameraManager reports the camera open, so a drawViewfinder call made
 * after opening is what first shows the frame. onDraw puts a square of three fifths of the shorter
 * side in the centre, dims the area around it with four rectangles and outlines it.
 */
package melrator.xzd.ihere.com.View.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import melrator.xzd.ihere.com.View.zxing.camera.CameraManager;
import melrator.xzd.ihere.com.View.zxing.config.ZxingConfig;

/**
 * The scan frame over the camera preview: a square in the middle with the rest dimmed. It is
 * drawn once the camera is open.
 */
public class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ZxingConfig config;
    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZxingConfig(ZxingConfig config) {
        this.config = config;
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null || !cameraManager.isOpen()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Example: 1080 × 1920 gives side 648, left 216 and top 636.
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        // The top and bottom strips span the full width and the side strips only the square's
        // height, so no area is dimmed twice.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, width, top + side, paint);
        canvas.drawRect(0, top + side, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFF22CC55);
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
