package melrator.xzd.ihere.com.Activity.SchoolManage;

import android.os.Bundle;

import org.xutils.d_2;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;

/**
 * Only inflates act_performance through xUtils injection. Nothing is loaded here.
 */
@org.xutils.g.a.a_2(a = R.layout.act_performance)
public class PerformanceAct extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d_2.e().a(this);
    }
}
