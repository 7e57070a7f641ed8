package melrator.xzd.ihere.com.View;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * 回收滚动中的视图
 */
public class WheelRecycler {

	// 回收有效位置的Item
	private List<View> visibleCache;
	// 回收无效位置的Item
	private List<View> invisibleCache;
	// 滚轮对象
	private WheelView wheel;

	/**
	 * 构造器
	 * 
	 * @param wheel
	 *            WheelView 实例
	 */
	public WheelRecycler(WheelView wheel) {
		this.wheel = wheel;
	}

	/**
	 * 回收视图
	 * 
	 * @param layout
	 *            包含当前Item视图的容器
	 * @param previousActualFirstItem
	 *            容器中第一个Item的索引
	 * @param checker
	 *            校验Item是否可视的实例
	 * @return 回收后第一个Item的索引
	 */
	public int recycleViews(LinearLayout layout, int previousActualFirstItem, ItemVisibilityChecker checker) {
		int i = 0;
		int newActualFirstItem = previousActualFirstItem;
		int itemIndex = previousActualFirstItem;
		while (i < layout.getChildCount()) {

			// 不可视的Item，对其进行回收
			if (!checker.isVisible(itemIndex)) {
				cacheView(layout.getChildAt(i), itemIndex);
				layout.removeViewAt(i);
				// 如果移除的是第一项，重新设置其值
				if (i == 0) {
					newActualFirstItem++;
				}
			} else {
				i++;
			}
			itemIndex++;
		}
		return newActualFirstItem;
	}

	/**
	 * 获取一个有效位置的 Item
	 * 
	 * @return View 或者 null
	 */
	public View pollVisibleView() {
		return pollFirst(visibleCache);
	}

	/**
	 * 获取一个无效位置的 Item
	 * 
	 * @return View 或者 null
	 */
	public View pollInvisibleView() {
		return pollFirst(invisibleCache);
	}

	/**
	 * 清除所有状态的 Item
	 */
	public void clearCaches() {
		if (visibleCache != null) {
			visibleCache.clear();
		}
		if (invisibleCache != null) {
			invisibleCache.clear();
		}
	}

	/**
	 * 将视图 @param view 添加到 List @param list 中
	 * 
	 * @param view
	 *            视图
	 * @param list
	 *            列表集合
	 * @return 包含 @param view 视图的 List @param list
	 */
	private List<View> appendToList(View view, List<View> list) {
		if (list == null) {
			list = new LinkedList<View>();
		}
		list.add(view);
		return list;
	}

	/**
	 * 回收@param view 视图
	 * 
	 * @param view
	 *            子元素视图
	 * @param itemIndex
	 *            Item 的索引
	 */
	private void cacheView(View view, int itemIndex) {
		int count = wheel.getViewAdapter().getItemsCount();
		if (itemIndex >= 0 && itemIndex < count || wheel.isCyclic()) {
			// 循环滚动时将索引换算到有效范围内
			while (itemIndex < 0) {
				itemIndex += count;
			}
			itemIndex %= count;
			visibleCache = appendToList(view, visibleCache);
		} else {
			invisibleCache = appendToList(view, invisibleCache);
		}
	}

	/**
	 * 从 list @param list 中取出第一个视图
	 * 
	 * @param list
	 *            子元素视图的列表集合
	 * @return 列中的第一个视图, 或者 null
	 */
	private View pollFirst(List<View> list) {
		if (list != null && list.size() > 0) {
			View view = list.get(0);
			list.remove(0);
			return view;
		}
		return null;
	}

}
