/*
 * Shows two message lists, received and sent, as the two pages of a pager, with two tab labels
 * that switch between them. Each page is a full child activity started through a
 * LocalActivityManager, and its window's decor view is handed to the pager adapter. onCreate must
 * find the views and create the manager before the children start, and onDestroy passes the
 * destroy on to the children.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgCenter;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import melrator.xzd.ihere.com.adapter.ViewPagerAdapter;

public class MsgCenterAct extends FragmentActivity implements View.OnClickListener{
    MyApplication application;
    private LinearLayout backLayout;
    private TextView publicTab, taskTab;

    private MyViewPager viewPager;
    private List<View> pageViews = new ArrayList<View>();
    private LocalActivityManager activityManager;

    /**
     * Tags the intent with its page index under "id" and starts it under the id string ("0" or
     * "1"). It returns the child window's root view so it can be used as a pager page.
     */
    public View startTabActivity(int index, Intent intent) {
        intent.putExtra("id", index);
        return activityManager.startActivity(index + "", intent).getDecorView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.act_msg_center);

        initViews();
        application = (MyApplication) getApplicationContext();

        // The true argument is single mode, in which only one embedded activity is resumed at a
        // time.
        activityManager = new LocalActivityManager(this, true);
        // The manager has to be created from the saved state before any child is started.
        activityManager.dispatchCreate(savedInstanceState);

        // The order of adding fixes the page index: 0 is the received list and 1 the sent list,
        // which selectTab relies on.
        pageViews.add(startTabActivity(0, new Intent(this, MyNewsAct.class)));
        pageViews.add(startTabActivity(1, new Intent(this, MySendAct.class)));

        ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        // This does not call selectTab, so the labels keep the look they have in the layout until
        // a tab is clicked.
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing tells the manager whether the child activities are being finished for good.
        activityManager.dispatchDestroy(isFinishing());
    }

    private void initViews(){
        publicTab  = (TextView) findViewById(R.id.gongkaike);
        publicTab.setOnClickListener(this);
        taskTab  = (TextView) findViewById(R.id.renwushenghe);
        taskTab.setOnClickListener(this);
        backLayout  = (LinearLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(this);
        viewPager  = (MyViewPager) findViewById(R.id.id_viewpager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.gongkaike:
                selectTab(0);
                break;
            case R.id.renwushenghe:
                selectTab(1);
        }
    }

    /**
     * Restyles the two labels as a pair: the chosen one gets the white background and orange text,
     * the other gets orange with white text. Any index other than 0 or 1 skips the restyling but
     * still goes to the pager.
     */
    public void selectTab(int index) {
        switch (index) {
            case 0:
                publicTab.setBackgroundResource(R.drawable.g_whiteleft);
                taskTab.setBackgroundResource(R.drawable.g_orangeright);
                publicTab.setTextColor(getResources().getColor(R.color.orangea));
                taskTab.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                publicTab.setBackgroundResource(R.drawable.g_orangeleft);
                taskTab.setBackgroundResource(R.drawable.g_whiteright);
                publicTab.setTextColor(getResources().getColor(R.color.white));
                taskTab.setTextColor(getResources().getColor(R.color.orangea));
        }
        viewPager.setCurrentItem(index);
    }

}
