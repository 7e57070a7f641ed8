/*
 * Shows a two-tab screen whose pager holds an inbox fragment at index 0 and an outbox fragment at
 * index 1. Tapping a tab moves the pager and restyles both tabs through selectTab, and the back
 * button closes the activity. No page-change listener is set here, so tab styles change only
 * through these clicks.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.SchoolCommunication;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyViewPager;
import melrator.xzd.ihere.com.adapter.FragmentAdapter;

public class SchoolCommunicationAct extends FragmentActivity implements View.OnClickListener {
    MyApplication app;
    private TextView receivedTab, sentTab;
    private LinearLayout backButton;
    private MyViewPager viewPager;
    FragmentAdapter adapter;
    /**
     * List order defines the pager pages: index 0 is the inbox and index 1 the outbox, and
     * selectTab and onClick use the same indices.
     */
    List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // translucent status bar on KitKat and above
        if (Build.VERSION.SDK_INT >= 19) {
            // The translucent status bar flag is added only on API 19 and above.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        this.setContentView(R.layout.act_school_communication);
        // app must be set before initViews, because both fragments are built with it there.
        this.app = (MyApplication) this.getApplicationContext();
        this.initViews();
        // selectTab uses the tab views that initViews looks up, so it must run after it; index 0
        // matches the pager's starting page.
        this.selectTab(0);

    }

    private void initViews() {
        this.receivedTab = (TextView) this.findViewById(R.id.shoujianxiang);
        this.receivedTab.setOnClickListener(this);
        this.sentTab = (TextView) this.findViewById(R.id.fajianxiang);
        this.sentTab.setOnClickListener(this);
        this.backButton = (LinearLayout) this.findViewById(R.id.back);
        this.backButton.setOnClickListener(this);
        this.viewPager = (MyViewPager) this.findViewById(R.id.id_viewpager);
        fragments.add(new InboxFragment(app));
        fragments.add(new OutboxFragment(app));
        this.adapter = new FragmentAdapter(this.getSupportFragmentManager(), fragments);
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setCurrentItem(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the pager's adapter to re-check its pages on every resume, including the first one
        // right after onCreate.
        adapter.notifyDataSetChanged();
    }

    /**
     * The chosen tab gets a white background with orange text and the other gets an orange
     * background with white text; any index other than 0 or 1 leaves both unchanged.
     */
    public void selectTab(int index) {
        switch (index) {
            case 0:
                this.receivedTab.setBackgroundResource(R.drawable.g_whiteleft);
                this.receivedTab.setTextColor(this.getResources().getColor(R.color.orangea));
                this.sentTab.setBackgroundResource(R.drawable.g_orangeright);
                this.sentTab.setTextColor(this.getResources().getColor(R.color.white));
                break;
            case 1:
                this.receivedTab.setBackgroundResource(R.drawable.g_orangeleft);
                this.receivedTab.setTextColor(this.getResources().getColor(R.color.white));
                this.sentTab.setBackgroundResource(R.drawable.g_whiteright);
                this.sentTab.setTextColor(this.getResources().getColor(R.color.orangea));
            default:
        }
    }

    @Override
    public void onClick(View view) {
        // Tab clicks set the pager page and the tab style together, keeping the two in step.
        switch (view.getId()) {
            case R.id.fajianxiang:
                this.viewPager.setCurrentItem(1);
                this.selectTab(1);
                return;
            case R.id.back:
                this.finish();
                return;
            case R.id.shoujianxiang:
                this.viewPager.setCurrentItem(0);
                this.selectTab(0);
            default:
        }
    }
}
