/*
 * Draws a vertical 24-hour timeline at 3 px per minute. The top is offset by 20 px, so a time h:m
 * sits at y = h·180 + m·3 + 20. Each draw pass paints the hour grid, then the occupied events as
 * tinted bands with labels, then the selected event on top. Occupied events carry full date-time
 * strings and are read at character offsets 11–16, while the selection is read as "HH:mm" at
 * offsets 0–5. Both strings must follow those layouts, or Integer.parseInt throws.
 */
package melrator.xzd.ihere.com.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Event;
import melrator.xzd.ihere.com.R;

public class ChartView extends View {
    /**
     * Occupied events; null skips that layer.
     */
    List<Event> events;
    /**
     * Drawn last, so it covers any occupied band it overlaps.
     */
    Event selectedEvent;

    public Event getEvent() {
        return selectedEvent;
    }

    public void setEvent(Event event) {
        this.selectedEvent = event;
    }

    public ChartView(Context context, List<Event> events) {
        super(context);
        this.events = events;
    }

    public List<Event> getmList() {
        return events;
    }

    public void setmList(List<Event> mList) {
        this.events = mList;
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyView);
        a.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height defaults to 4380 px, enough for the last grid line at 24·180 + 20 = 4340.
        setMeasuredDimension(measureSize(getWidth(), widthMeasureSpec),
                measureSize(4380, heightMeasureSpec));
    }

    /**
     * The default applies only when the parent sets no limit (UNSPECIFIED). Otherwise the spec
     * size wins, for both AT_MOST and EXACTLY.
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.UNSPECIFIED) {// 如果没有指定大小，就设置为默认大小
            result = defaultSize;
        } else { // AT_MOST和EXACTLY时取指定的大小
            result = specSize;
        }
        return result;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 先绘制时间坐标轴
        super.onDraw(canvas);
        // Order matters: later layers paint over earlier ones.
        drawTimeGrid(canvas);
        if (events != null) drawOccupied(canvas);
        if (selectedEvent != null) drawSelection(canvas);


    }

    private void drawSelection(Canvas canvas) {
        Paint mPaint_textBorder = new Paint();
        mPaint_textBorder.setColor(Color.parseColor("#92C94A"));
        // Band spans from 1 px below the start to 1 px above the end, right of x = 180.
        // "09:30"–"10:00" gives top 1620 + 90 + 21 = 1731 and bottom 1800 − 1 + 20 = 1819.
        canvas.drawRect(new Rect(180, Integer.parseInt(selectedEvent.getStart_time().substring(0, 2)) * 60 * 3 + Integer.parseInt(selectedEvent.getStart_time().substring(3, 5)) * 3 + 1 + 20, getWidth(), Integer.parseInt(selectedEvent.getEnd_time().substring(0, 2)) * 60 * 3 + Integer.parseInt(selectedEvent.getEnd_time().substring(3, 5)) * 3 - 1 + 20), mPaint_textBorder);
        Paint mPaint = new Paint();
        mPaint.setTextSize(40);
        mPaint.setColor(Color.WHITE);
        // Baseline is the integer midpoint of the band: (1819 − 1731) / 2 + 1731 = 1775 for the
        // example above.
        canvas.drawText("当前选择:起始时间 " + selectedEvent.getStart_time() + "结束时间 " + selectedEvent.getEnd_time(), 210, (Integer.parseInt(selectedEvent.getEnd_time().substring(0, 2)) * 60 * 3 + Integer.parseInt(selectedEvent.getEnd_time().substring(3, 5)) * 3 - 1 + 20 - (Integer.parseInt(selectedEvent.getStart_time().substring(0, 2)) * 60 * 3 + Integer.parseInt(selectedEvent.getStart_time().substring(3, 5)) * 3 + 1 + 20)) / 2 + Integer.parseInt(selectedEvent.getStart_time().substring(0, 2)) * 60 * 3 + Integer.parseInt(selectedEvent.getStart_time().substring(3, 5)) * 3 + 1 + 20, mPaint);

    }

    private void drawOccupied(Canvas canvas) {
        for (int i = 0; i < events.size(); i++) {
            Paint mPaint_textBorder = new Paint();
            mPaint_textBorder.setColor(Color.parseColor("#FBECD7"));
            // Same band math as the selection, taking the hour from characters 11–12 and the
            // minute from characters 14–15 of each timestamp.
            canvas.drawRect(new Rect(180, Integer.parseInt(events.get(i).getStart_time().substring(11, 13)) * 60 * 3 + Integer.parseInt(events.get(i).getStart_time().substring(14, 16)) * 3 + 1 + 20, getWidth(), Integer.parseInt(events.get(i).getEnd_time().substring(11, 13)) * 60 * 3 + Integer.parseInt(events.get(i).getEnd_time().substring(14, 16)) * 3 - 1 + 20), mPaint_textBorder);
            Paint mPaint = new Paint();
            mPaint.setTextSize(55);
            mPaint.setColor(Color.parseColor("#F4A449"));
            canvas.drawText("当前时间段已被占用", 280, (Integer.parseInt(events.get(i).getEnd_time().substring(11, 13)) * 60 * 3 + Integer.parseInt(events.get(i).getEnd_time().substring(14, 16)) * 3 - 1 + 20 - (Integer.parseInt(events.get(i).getStart_time().substring(11, 13)) * 60 * 3 + Integer.parseInt(events.get(i).getStart_time().substring(14, 16)) * 3 + 1 + 20)) / 2 + Integer.parseInt(events.get(i).getStart_time().substring(11, 13)) * 60 * 3 + Integer.parseInt(events.get(i).getStart_time().substring(14, 16)) * 3 + 1 + 20, mPaint);
            Paint mPaint_new = new Paint();
            mPaint_new.setColor(Color.parseColor("#F4A449"));
            mPaint_new.setTextSize(30);
            // Only times off the hour get their own label at x = 80, because the grid already
            // labels every full hour.
            if (!events.get(i).getStart_time().substring(14, 16).equals("00")) {
                canvas.drawText(events.get(i).getStart_time().substring(11, 16), 80, Integer.parseInt(events.get(i).getStart_time().substring(11, 13)) * 60 * 3 + Integer.parseInt(events.get(i).getStart_time().substring(14, 16)) * 3 + 1 + 10, mPaint_new);
            }

            if (!events.get(i).getEnd_time().substring(14, 16).equals("00")) {
                canvas.drawText(events.get(i).getEnd_time().substring(11, 16), 80, Integer.parseInt(events.get(i).getEnd_time().substring(11, 13)) * 60 * 3 + Integer.parseInt(events.get(i).getEnd_time().substring(14, 16)) * 3 + 1 + 10, mPaint_new);
            }
        }
    }

    private void drawTimeGrid(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        mPaint.setTextSize(35);
        mPaint.setTextScaleX(1.2f);
        Paint mPaint_1 = new Paint();
        mPaint_1.setColor(Color.parseColor("#F4A449"));
        // Runs 25 times so both 00:00 and 24:00 are labelled and ruled.
        for (int i = 0; i < 25; i++)
        {
            if (i < 10) {
                // Pads single-digit hours to two digits, so 7 becomes "07:00". Each label's
                // baseline sits 10 px below its line.
                canvas.drawText("0" + i + ":00", 30, i * 60 * 3 + 20 + 10, mPaint);
            } else {
                canvas.drawText("" + i + ":00", 30, i * 60 * 3 + 20 + 10, mPaint);

            }
            canvas.drawLine(180, i * 60 * 3 + 20, getWidth(), i * 60 * 3 + 20, mPaint_1);
        }

    }
}
