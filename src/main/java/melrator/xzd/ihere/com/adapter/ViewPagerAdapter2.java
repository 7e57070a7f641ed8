/*
 * Serves a fixed list of prebuilt views as ViewPager pages, adding each view to the pager and
 * removing it as the pager asks.
 */
package melrator.xzd.ihere.com.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter2 extends PagerAdapter {

    private List<View> views;

    public ViewPagerAdapter2(List<View> views) {

        this.views = views;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view = views.get(position);
        // The view is added only if it has no parent, because adding a view that already has one
        // throws IllegalStateException.
        if (view.getParent() == null) {
            ((ViewPager) container).addView(view, 0);
        }
        return view;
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

    /**
     * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {

        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself, since instantiateItem returns it.
        return view == object;
    }
}
