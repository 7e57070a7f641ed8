/*
 * Displays the fragment_other layout, inflated without a parent, and holds no state, listeners or
 * data loading of its own.
 */
package melrator.xzd.ihere.com.department;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import melrator.xzd.ihere.com.R;

public class OtherFragment extends Fragment {
    public OtherFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other, null);
    }
}
