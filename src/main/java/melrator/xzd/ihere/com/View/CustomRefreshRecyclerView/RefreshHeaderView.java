/*
 * Header text view for a swipe-to-refresh layout that changes its label as the user drags downward
 * and shows a refreshing label when the layout triggers refresh. Only onMove and onRefresh change
 * the text; the other trigger callbacks are empty, so the last label stays in place.
 */
package melrator.xzd.ihere.com.View.CustomRefreshRecyclerView;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;

public class RefreshHeaderView extends AppCompatTextView implements SwipeRefreshTrigger, SwipeTrigger {


    public RefreshHeaderView(Context context) {
        super(context);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        if (!isComplete) {
            // A downward drag gives a positive y; reaching the header height shows the release
            // label (height 100, y 100), and anything shorter shows the pull label (y 40); moves
            // during completion leave the text alone.
            if (y >= getHeight()) {
                setText("释放刷新");
            } else {
                setText("下拉刷新");
            }
        }


    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onRefresh() {
        setText("正在刷新...");
    }
}
