/*
 * ViewPager that tracks how far a touch gesture has travelled horizontally and vertically. DOWN
 * events reset the totals and the reference point. MOVE events add the absolute change since the
 * previous point. Other actions fall through to ViewPager.
 */
package melrator.xzd.ihere.com.View;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;

public class BannerViewPager extends ViewPager {

    public BannerViewPager(Context context) {
        super(context);
        // Converts the display width to a scaled value with nearest rounding: width 720 at density
        // 2.0 gives 1440.
        initScreenWidth(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenWidth(context);
    }

    /**
     * 上一次触摸的点
     */
    PointF downPoint = new PointF();

    PointF movePoint = new PointF();

    /**
     * 当前屏幕的宽度乘以像素密度
     */
    private int screenWidth = 0;

    /**
     * ACTION_MOVE的TouchEvent的x轴方向的坐标距离之和
     */
    private float totalDx;

    /**
     * ACTION_MOVE的TouchEvent的y轴方向的坐标距离之和
     */
    private float totalDy;

    private void initScreenWidth(Context context) {
        int screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        this.screenWidth = (int) (context.getResources().getDisplayMetrics().density
                * screenWidth + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 最后一次触摸作为移动点
        movePoint.x = event.getX();
        movePoint.y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = event.getX();
            downPoint.y = event.getY();
            totalDx = 0;
            totalDy = 0;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();
            // Distances add up along the path rather than measuring from the start. Moves
            // (0,0)→(10,2)→(15,10) give totalDx 15 and totalDy 10, so the call returns false.
            totalDx += Math.abs(x - downPoint.x);
            totalDy += Math.abs(y - downPoint.y);
            downPoint.x = x;
            downPoint.y = y;
            // X轴累计距离大时返回false
            return !(totalDx > totalDy);
        }

        // MOVE events return above and never reach this call.
        return super.onTouchEvent(event);
    }

    OnSingleTouchListener touchListener;

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.touchListener = onSingleTouchListener;
    }

    public interface OnSingleTouchListener {

    }


}
