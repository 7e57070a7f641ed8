/*
 * Shows the act_visitor layout, set with setContentView rather than xUtils, and sets its title;
 * nothing else happens.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage;

import android.os.Bundle;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;

public class VisitorsAct extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_visitor);
        initViews();
    }

    private void initViews() {
        setTitleText("访客预约");

    }
}
