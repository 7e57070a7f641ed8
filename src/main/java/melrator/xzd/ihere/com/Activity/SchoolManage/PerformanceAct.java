/*
 * Shows the act_performance layout through xUtils injection; it sets no title and loads no data.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage;

import android.os.Bundle;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;

@ContentView(value = R.layout.act_performance)
public class PerformanceAct extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }
}
