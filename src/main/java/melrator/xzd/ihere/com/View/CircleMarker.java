/*
 * Draws a round marker onto a Canvas and tests whether a touch point falls near it. The owner
 * builds it with a center, colors and radius, may move it sideways with setCenterX, toggles the
 * selected flag with select and deselect, and calls draw on each frame. release drops both Paint
 * objects, so draw must not run after it.
 */
package melrator.xzd.ihere.com.View;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class CircleMarker {

    private float radius;
    private float centerX;
    /**
     * Only the X coordinate can change after construction, because the vertical position is final.
     */
    private final float centerY;
    private int strokeColor;
    private int normalColor;
    private final float hitSlop;

    private Paint normalPaint;
    private Paint selectedPaint;

    private boolean selected;

    public CircleMarker(float centerX, float centerY, int normalColor,int strokeColor, float radius) {
        this.radius = radius;
        this.normalColor = normalColor;
        this.strokeColor = strokeColor;
        this.normalPaint = new Paint();
        normalPaint.setColor(this.normalColor);
        normalPaint.setAntiAlias(true);
        this.selectedPaint = new Paint();
        selectedPaint.setColor(this.strokeColor);
        selectedPaint.setAntiAlias(true);
        // The slop is at least 50 and is cut to a whole number: a radius of 30 gives 50, and a
        // radius of 72.6 gives 72.
        this.hitSlop = (int) Math.max(50.0F, radius);
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public void setCenterX(float centerX){
        this.centerX = centerX;
    }

    public float getCenterX(){
        return this.centerX;
    }

    public boolean isSelected() {
        return selected;
    }

    public void select() {
        this.selected = true;
    }

    public void deselect() {
        this.selected = false;
    }

    /**
     * The hit area is a square with half-width hitSlop, not a circle. With the center at (100,200)
     * and a slop of 50, a touch at (149,249) counts as a hit, but one at (151,200) does not.
     */
    public boolean isHit(float x, float y) {
        return Math.abs(x - centerX) <= hitSlop && Math.abs(y - centerY) <= hitSlop;
    }

    /**
     * Each branch paints a white filled disc and then a stroke ring in strokeColor one pixel
     * inside the edge. The Paint is left set to strokeColor in STROKE style when the method
     * returns.
     */
    public void draw(Canvas canvas){
        if(selected){
            selectedPaint.setColor(Color.WHITE);
            selectedPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, selectedPaint);
            selectedPaint.setColor(strokeColor);
            selectedPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, radius - 1, selectedPaint);
        }else{
            normalPaint.setColor(Color.WHITE);
            normalPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, normalPaint);
            normalPaint.setColor(strokeColor);
            normalPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, radius - 1, normalPaint);
        }
    }

    /**
     * Once the paints are null, draw would throw a NullPointerException, so this must be the last
     * call made on the marker.
     */
    public void release(){
        if(normalPaint != null){
            normalPaint = null;
        }

        if(selectedPaint != null){
            selectedPaint = null;
        }
    }
}
