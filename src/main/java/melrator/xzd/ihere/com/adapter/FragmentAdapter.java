/*
 * Supplies a pager with a fixed list of fragments: a page position maps straight to a list index,
 * and the page count is the list size.
 */
package melrator.xzd.ihere.com.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 *   Function : Fragment
 */
public class FragmentAdapter extends android.support.v4.app.FragmentPagerAdapter {

    /**
     * Pages follow the order of this list as passed in by the caller.
     */
    private List<Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
