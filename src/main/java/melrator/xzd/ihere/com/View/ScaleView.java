/*
 * Draws a horizontal scale on a Canvas: a base line from startX to endX with tickCount evenly
 * spaced ticks, and text labels on the first, second and last ticks. It also maps x positions to
 * tick indices and back, snapping a CircleMarker's center to the nearest tick. The geometry is
 * fixed in the constructor; only the text paint's size changes while drawing, and release drops
 * both paints.
 */
package melrator.xzd.ihere.com.View;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

public class ScaleView
{
    private final float startX, endX, centerY, tickTop, tickBottom, tickLength, labelOffset;
    private float stepWidth;
    private int labelSize, lastIndex;
    private Paint linePaint, textPaint;

    public ScaleView(float left, float centerY, float width, int tickCount, float tickLength, float lineWidth, int lineColor, int textColor, int labelSize,int labelOffset)
    {
        startX = left;
        endX = left+width;
        this.centerY = centerY;
        this.labelOffset = labelOffset;
        this.labelSize = labelSize;
        // tickCount must be at least 2 for a finite step; e.g. width 300 with 4 ticks gives
        // stepWidth 100.
        lastIndex = tickCount-1;
        stepWidth = width/lastIndex;
        this.tickLength = tickLength;
        tickTop = this.centerY - this.tickLength/2;
        tickBottom = this.centerY + this.tickLength/2;
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(labelSize);
        textPaint.setAntiAlias(true);
    }

    public void draw(Canvas canvas)
    {
        drawBaseLine(canvas);
        drawTicks(canvas);
    }

    public float getStartX()
    {
        return startX;
    }

    public float getEndX()
    {
        return endX;
    }

    public float getXOf(CircleMarker circleMarker)
    {
        int index = indexOf(circleMarker);
        return startX+index*stepWidth;
    }

    public float getXForIndex(int index)
    {
        return startX+index*stepWidth;
    }

    public int indexOf(CircleMarker circleMarker)
    {
        return indexForX(circleMarker.getCenterX());
    }

    public int indexForX(float x)
    {
        // Adding half a step before truncating rounds to the nearest tick: with startX 0 and step
        // 100, x 140 gives index 1 and x 160 gives 2. Results are not clamped to 0..lastIndex.
        return (int)((x-startX+stepWidth/2)/stepWidth);
    }

    /**
     * 绘制基准线
     */
    private void drawBaseLine(Canvas canvas)
    {
        canvas.drawLine(startX, centerY, endX, centerY, linePaint);
    }

    /**
     * 绘制刻度
     */
    private void drawTicks(Canvas canvas)
    {
        for (int i = 0; i <= lastIndex;i++)
        {
            float toX = i*stepWidth+startX;
            canvas.drawLine(toX, tickTop, toX, tickBottom, linePaint);
			// Each label's size is set before measureLabel, so centring uses the size it is drawn
			// with; with only 2 ticks, index 1 is also lastIndex and the last branch wins.
			String label = "";
			if (i == 0) {
				label = "A";
				textPaint.setTextSize(labelSize*0.9f);
			}
			if (i==1){
				label = "标准";
				textPaint.setTextSize(labelSize);
			}
			if (i == lastIndex) {
				label = "A";
				textPaint.setTextSize(labelSize*1.4f);
			}
			if (TextUtils.isEmpty(label)) continue;
            // Centres the label on the tick with its baseline labelOffset above the tick top.
            canvas.drawText(label,toX -measureLabel(label)/2,tickTop-labelOffset,textPaint);
        }
    }

    /**
     * 测量文字宽度
     */
    float measureLabel(String label)
    {
        return textPaint.measureText(label);
    }

    public void release()
    {
        // After this the paints are null, so draw must not be called again.
        if(linePaint!=null)linePaint = null;
        if(textPaint!=null)textPaint = null;
    }

}
