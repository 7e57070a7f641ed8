package melrator.xzd.ihere.com.AddressBookTool;

import java.util.List;

public class MainPagerAdapter extends android.support.v4.app.m {
    private List<android.support.v4.app.d> fragments;

    public MainPagerAdapter(android.support.v4.app.i fm, List<android.support.v4.app.d> list) {
        super(fm);
        // The list is kept by reference, not copied; its order and size define the pages.
        this.fragments = list;
    }

    @Override
    public android.support.v4.app.d a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }
}
