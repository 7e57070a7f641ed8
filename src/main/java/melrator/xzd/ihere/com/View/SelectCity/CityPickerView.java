/*
 * Every adapter item becomes a child up front and is measured to the view's width. onLayout stacks
 * the children with the selected one centred, shifted by dragOffset while a finger moves. On
 * release the drag is rounded to whole rows and passed to setSelection, which clamps or wraps,
 * relayouts and notifies. Every row takes the first child's measured height.
 */
package melrator.xzd.ihere.com.View.SelectCity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

/**
 * A vertical picker: the selected item sits in the middle with its neighbours above and below it;
 * a vertical drag moves the selection by one item per item height.
 */
public class CityPickerView extends WheelAdapterView<Adapter> {

    public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private static final int VISIBLE_ITEMS = 5;
    protected boolean scrollCycle;
    private float unselectedAlpha = 1f;
    private float downY;
    private int dragOffset;

    public CityPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        removeAllViewsInLayout();
        // Items are created with no convertView and all stay children, so child index equals
        // adapter index, which onLayout and fireSelectionChanged depend on.
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            addViewInLayout(child, i, child.getLayoutParams() != null ? child.getLayoutParams()
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), true);
        }
        // Clamps an earlier selection into the new range without notifying. An empty adapter makes
        // min(sel, -1) = -1, which is raised to 0.
        selectedPosition = Math.max(0, Math.min(selectedPosition, adapter.getCount() - 1));
        requestLayout();
        invalidate();
    }

    public void setSelection(int position, boolean animate) {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            selectedPosition = 0;
        } else if (scrollCycle) {
            // With 10 items, -1 becomes ((-1 % 10) + 10) % 10 = 9.
            selectedPosition = ((position % count) + count) % count;
        } else {
            selectedPosition = Math.max(0, Math.min(position, count - 1));
        }
        requestLayout();
        // The listener is told on every call, even when the position is unchanged.
        fireSelectionChanged();
    }

    public void setUnselectedAlpha(float alpha) {
        unselectedAlpha = alpha;
        requestLayout();
    }

    private int itemHeight() {
        return getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int h = child.getLayoutParams().height;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    h > 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(width, resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int itemHeight = itemHeight();
        // A 250 px view with 50 px rows puts the selected row's top at 100. Row i sits (i -
        // selected) * 50 px from there, plus the drag offset.
        int top = (b - t - itemHeight) / 2 + dragOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childTop = top + (i - selectedPosition) * itemHeight;
            child.layout(0, childTop, r - l, childTop + itemHeight);
            child.setAlpha(i == selectedPosition ? 1f : unselectedAlpha);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = (int) (event.getY() - downY);
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int itemHeight = itemHeight();
                // The minus makes an upward drag move to later items. A 120 px upward drag over 50
                // px rows gives round(2.4) = 2 steps.
                int steps = itemHeight == 0 ? 0 : Math.round(-(event.getY() - downY) / itemHeight);
                dragOffset = 0;
                setSelection(selectedPosition + steps, true);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
