/*
 * Chained setters only store values into the fields that onDraw and onTouchEvent read, and apply()
 * redraws with them. Both methods place ticks with the same even spacing, so a finger's x maps
 * back onto the drawn marks. setCurrentIndex clamps against the tick count already stored, so set
 * the count before the index.
 */
package melrator.xzd.ihere.com.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider over tickCount positions (the font sizes): a track with a tick per position and a thumb
 * on the current one; a tap or a drag moves the thumb to the nearest tick and tells the listener.
 * The setters return the bar, and apply() redraws it with their values.
 */
public class FontSliderBar extends View {

    /**
     * Called with the new zero-based index only when a touch moves the thumb to a different tick;
     * setCurrentIndex never calls it.
     */
    public interface OnFontSizeChangeListener {
        void onFontSizeChanged(FontSliderBar fontSliderBar, int currentIndex);
    }

    private int tickCount = 2;
    private float horizontalPadding;
    private int lineColor;
    private int textColor;
    private int textSize;
    private int barHeight;
    private float trackHeight;
    private int trackColor;
    private int thumbColor;
    private int currentIndex;
    private boolean textVisible = true;
    private OnFontSizeChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FontSliderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontSliderBar setTickCount(int tickCount) {
        this.tickCount = tickCount;
        return this;
    }

    public FontSliderBar setHorizontalPadding(float horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        return this;
    }

    public FontSliderBar setLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public FontSliderBar setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public FontSliderBar setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public FontSliderBar setBarHeight(int barHeight) {
        this.barHeight = barHeight;
        return this;
    }

    public FontSliderBar setTrackHeight(float trackHeight) {
        this.trackHeight = trackHeight;
        return this;
    }

    public FontSliderBar setTrackColor(int trackColor) {
        this.trackColor = trackColor;
        return this;
    }

    public FontSliderBar setThumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
        return this;
    }

    public FontSliderBar setOnFontSizeChangeListener(OnFontSizeChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public FontSliderBar setCurrentIndex(int currentIndex) {
        // With the default count of 2, setCurrentIndex(4) stores 1, and that stays 1 even if a
        // larger tick count is set afterwards.
        this.currentIndex = Math.max(0, Math.min(currentIndex, tickCount - 1));
        return this;
    }

    public FontSliderBar setTextVisible(boolean textVisible) {
        this.textVisible = textVisible;
        return this;
    }

    public void apply() {
        requestLayout();
        invalidate();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private float tickX(int index) {
        float width = getWidth() - 2 * horizontalPadding;
        // Width 500, padding 50 and 5 ticks leave 400 px, so tick 2 sits at 50 + 400*2/4 = 250. A
        // single tick is centred, which avoids dividing by zero.
        return horizontalPadding + (tickCount > 1 ? width * index / (tickCount - 1) : width / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(trackColor);
        paint.setStrokeWidth(trackHeight / 4);
        canvas.drawLine(tickX(0), y, tickX(tickCount - 1), y, paint);
        paint.setColor(lineColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < tickCount; i++) {
            canvas.drawLine(tickX(i), y - trackHeight / 2, tickX(i), y + trackHeight / 2, paint);
            if (textVisible) {
                paint.setColor(textColor);
                // Labels count from 1 and sit trackHeight above the centre line. The paint returns
                // to lineColor so the next tick mark is not drawn in the text colour.
                canvas.drawText(String.valueOf(i + 1), tickX(i), y - trackHeight, paint);
                paint.setColor(lineColor);
            }
        }
        paint.setColor(thumbColor);
        canvas.drawCircle(tickX(currentIndex), y, barHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE
                || event.getActionMasked() == MotionEvent.ACTION_UP) {
            // This is the same step tickX uses. With one tick the step of 1 only keeps the
            // division finite, and the clamp below then always yields 0.
            float step = tickCount > 1 ? (getWidth() - 2 * horizontalPadding) / (tickCount - 1) : 1;
            // Rounds to the nearest tick and clamps the ends. With padding 50 and step 100, x =
            // 220 gives round(1.7) = 2, and a touch left of the padding gives 0.
            int index = Math.max(0, Math.min(Math.round((event.getX() - horizontalPadding) / step), tickCount - 1));
            if (index != currentIndex) {
                currentIndex = index;
                invalidate();
                if (listener != null) {
                    listener.onFontSizeChanged(this, currentIndex);
                }
            }
            // Consuming down, move and up keeps the rest of the drag coming to this view.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
