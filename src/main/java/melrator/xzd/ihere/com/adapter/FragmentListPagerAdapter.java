package melrator.xzd.ihere.com.adapter;

import android.support.v4.app.d;
import android.support.v4.app.i;
import android.support.v4.app.m;

import java.util.List;

public class FragmentListPagerAdapter extends m {
    private List<d> fragments;

    public FragmentListPagerAdapter(i fm, List<d> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public d a(int i) {
        return fragments.get(i);
    }

    @Override
    public int b() {
        return fragments.size();
    }
}
