/*
 * Footer text view for a swipe-to-load layout that changes its label as the user drags upward and
 * shows a loading label when the layout triggers load-more. Only onMove and onLoadMore change the
 * text; the other trigger callbacks are empty, so the last label stays in place.
 */
package melrator.xzd.ihere.com.View.CustomRefreshRecyclerView;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;

public class LoadMoreFooterView extends AppCompatTextView implements SwipeLoadMoreTrigger, SwipeTrigger {


    public LoadMoreFooterView(Context context) {
        super(context);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        if (!isComplete) {
            // An upward drag gives a negative y; once it reaches the footer's full height the
            // release label is shown (height 120, y -130), otherwise the pull label (y -60); moves
            // during completion leave the text alone.
            if (y <= -getHeight()) {
                setText("释放加载");
            } else {
                setText("上拉加载");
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
    public void onLoadMore() {
        setText("正在加载...");
    }
}
