package melrator.xzd.ihere.com.department;

import android.os.Bundle;
import android.support.v4.app.d;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import melrator.xzd.ihere.com.R;

public class OtherFragment extends d {
    public OtherFragment() {
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other, null);
    }
}
