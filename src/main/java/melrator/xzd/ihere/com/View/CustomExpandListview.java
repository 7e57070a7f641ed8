/*
 * Keeps a floating copy of the current group's header over the list: layout and each scroll
 * recompute which group owns the first visible row, let the adapter fill headerView for it, and
 * dispatchDraw paints it over the rows. The view registers itself as its own scroll listener, so
 * calling setOnScrollListener elsewhere replaces it and the header then updates only on layout.
 */
package melrator.xzd.ihere.com.View;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose header view stays pinned at the top, showing the group of the first
 * visible row (filled by the adapter's getGroupView with the header as convertView).
 */
public class CustomExpandListview extends ExpandableListView implements AbsListView.OnScrollListener {

    private View headerView;
    private boolean headerVisible;

    public CustomExpandListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setHeaderView(View view) {
        headerView = view;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateHeader();
    }

    private void updateHeader() {
        if (headerView == null || getExpandableListAdapter() == null) {
            return;
        }
        int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        // Shown only while the first row is partly scrolled off the top; a row whose top is at 0
        // or below shows its own header.
        headerVisible = group >= 0 && getChildAt(0) != null && getChildAt(0).getTop() < 0;
        if (headerVisible) {
            // The view this call returns is ignored, so the adapter must fill the convertView it
            // is given.
            getExpandableListAdapter().getGroupView(group, isGroupExpanded(group), headerView, this);
            // Full list width, height left to the header itself.
            headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerView.layout(0, 0, getWidth(), headerView.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // Drawn after the rows so it sits on top of them.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader();
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
