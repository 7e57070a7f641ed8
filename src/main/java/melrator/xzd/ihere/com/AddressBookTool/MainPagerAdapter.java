/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry in list order, so the
 * page count is the list size.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import java.util.List;

public class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private List<android.support.v4.app.Fragment> fragments;

    public MainPagerAdapter(android.support.v4.app.FragmentManager fm, List<android.support.v4.app.Fragment> list) {
        super(fm);
        this.fragments = list;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
