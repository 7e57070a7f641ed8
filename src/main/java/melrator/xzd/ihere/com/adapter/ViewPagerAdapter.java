/*
 * Serves a fixed list of prebuilt page views to a ViewPager, attaching and detaching them as pages
 * come and go.
 */
package melrator.xzd.ihere.com.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Vierpager 适配器。
 * 
 */

public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View vv = views.get(position);
		// A view that already has a parent is not added again, because ViewGroup.addView throws
		// for a child that already has one.
		if (vv.getParent() == null) {
			((ViewPager) container).addView(vv, 0);
		}
		return vv;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if (views.get(position) != null) {
			((ViewPager) container).removeView(views.get(position));
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself, so an identity comparison matches each
		// page to its key.
		return arg0 == arg1;
	}

}
