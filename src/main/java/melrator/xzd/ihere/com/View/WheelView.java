package melrator.xzd.ihere.com.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import melrator.xzd.ihere.com.adapter.AbstractWheelAdapter;

/**
 * Wheel picker: the adapter's items stacked vertically; a drag or fling settles on one item, the
 * current item. The item views sit in a LinearLayout that is drawn but not attached; views that
 * leave the range go to WheelRecycler for reuse.
 */
public class WheelView extends View implements ItemVisibilityChecker {

	private AbstractWheelAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private int itemHeight = 0;
	// Pixels the current item is off the centre; positive when dragged down.
	private int scrollingOffset = 0;
	private boolean scrollingPerformed;

	private LinearLayout itemsLayout;
	// Index of the first view in itemsLayout, and the range of indexes that keep a view.
	private int firstItem;
	private int rangeFirst, rangeLast;

	private WheelScroller scroller;
	private WheelRecycler recycler = new WheelRecycler(this);
	private Paint linePaint = new Paint();

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private WheelScroller.ScrollListener scrollListener = new WheelScroller.ScrollListener() {
		@Override
		public void onScrollStart() {
			scrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(WheelView.this);
			}
		}

		@Override
		public void onScroll2(int distance) {
			doScroll(distance);
		}

		@Override
		public void onScrollFinish() {
			// Justify: scroll what is left of the offset back to the centre.
			if (Math.abs(scrollingOffset) > 1) {
				scroller.startScroll(scrollingOffset, 0);
			}
		}

		@Override
		public void onScrollStop() {
			if (scrollingPerformed) {
				scrollingPerformed = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(WheelView.this);
				}
			}
			scrollingOffset = 0;
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new WheelScroller(context, scrollListener);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public AbstractWheelAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(AbstractWheelAdapter adapter) {
		viewAdapter = adapter;
		itemsLayout.removeAllViews();
		recycler.clearCaches();
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * The wheel does not loop: it stops at the first and the last item.
	 */
	public boolean isCyclic() {
		return false;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index out of range takes the nearest end. A change is reported to the
	 * OnWheelChangedListeners.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.min(Math.max(index, 0), viewAdapter.getItemsCount() - 1);
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			scrollingOffset = 0;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	public boolean isVisible(int itemIndex) {
		return itemIndex >= rangeFirst && itemIndex <= rangeLast;
	}

	private int getItemHeight() {
		if (itemHeight == 0 && itemsLayout.getChildCount() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
		return itemHeight;
	}

	/**
	 * Makes itemsLayout hold the views of visibleItems / 2 + 1 items on each side of the current one.
	 */
	private void buildItems() {
		int count = viewAdapter.getItemsCount();
		int half = visibleItems / 2 + 1;
		rangeFirst = Math.max(currentItem - half, 0);
		rangeLast = Math.min(currentItem + half, count - 1);
		if (itemsLayout.getChildCount() > 0) {
			firstItem = recycler.recycleViews(itemsLayout, firstItem, this);
		}
		int last = firstItem + itemsLayout.getChildCount() - 1;
		if (itemsLayout.getChildCount() == 0) {
			firstItem = rangeFirst;
			last = rangeFirst - 1;
		}
		for (int i = firstItem - 1; i >= rangeFirst; i--) {
			itemsLayout.addView(viewAdapter.getItemView(i, recycler.pollVisibleView(), itemsLayout), 0);
			firstItem = i;
		}
		for (int i = last + 1; i <= rangeLast; i++) {
			itemsLayout.addView(viewAdapter.getItemView(i, recycler.pollVisibleView(), itemsLayout));
		}
	}

	private void measureItems(int widthMeasureSpec) {
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			buildItems();
		}
		int widthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureItems(widthMeasureSpec);
		setMeasuredDimension(resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		measureItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
		itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
		int height = getItemHeight();
		canvas.save();
		// The current item's centre goes to the view's centre, moved by the drag offset.
		int top = (currentItem - firstItem) * height + (height - getHeight()) / 2;
		canvas.translate(0, -top + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		int center = getHeight() / 2;
		canvas.drawLine(0, center - height / 2, getWidth(), center - height / 2, linePaint);
		canvas.drawLine(0, center + height / 2, getWidth(), center + height / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return scroller.handleTouch(event);
	}

	/**
	 * Moves by a dragged distance: each half item height passed moves the current item by one;
	 * the ends stop it.
	 */
	private void doScroll(int delta) {
		int height = getItemHeight();
		if (height == 0) {
			return;
		}
		scrollingOffset += delta;
		int count = Math.round((float) scrollingOffset / height);
		int pos = currentItem - count;
		int offset = scrollingOffset - count * height;
		int last = viewAdapter.getItemsCount() - 1;
		if (pos <= 0 && (pos < 0 || offset > 0) || pos >= last && (pos > last || offset < 0)) {
			pos = Math.min(Math.max(pos, 0), last);
			offset = 0;
			scroller.stopScroll();
		}
		setCurrentItem(pos);
		scrollingOffset = offset;
		invalidate();
	}
}
