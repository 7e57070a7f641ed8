/*
 * Shows the venue management screen as five swipeable list pages under five header tabs, with a
 * search box whose query goes to every page at once. Tab taps and page swipes both end in
 * selectTab, which colours the chosen tab and its indicator and moves the pager to that page. The
 * pages are created once in initViews and kept in fragments, a list shared by the pager adapter
 * and the search listener. Tab, indicator and page all use the same index from 0 to 4.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Venue;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.AddressBookTool.MainPagerAdapter;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.BannerViewPager;
import melrator.xzd.ihere.com.venue.VenueListFragment;

/**
 * 场地管理-主页面
 */
public class AllAct extends FragmentActivity implements View.OnClickListener {
    /**
     * Order matters: index 0 is all, 1 task, 2 no_accept, 3 complete, 4 in_maintenance, matching
     * the pages and the onClick mapping.
     */
    TextView allTab,taskTab,noAcceptTab,completeTab,maintenanceTab;//头部布局
    /**
     * Each indicator sits under the tab with the same index; selectTab gives the chosen one the
     * accent colour and every other one white.
     */
    View allIndicator,taskIndicator,noAcceptIndicator,completeIndicator,maintenanceIndicator;//指示器
    BannerViewPager viewPager;//左右滑动列表
    MainPagerAdapter adapter;
    /**
     * Position i in this list is pager position i and tab index i. The search listener casts every
     * entry to VenueListFragment, so only that type may be added.
     */
    List<Fragment> fragments = new ArrayList<>();
    EditText searchEdit;//搜索框

    String topType;

    MyApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_all);
        topType=getIntent().getStringExtra("topType");
        application= (MyApplication) getApplicationContext();
        initViews();
    }

    private void initViews(){
        allTab=(TextView)findViewById(R.id.all);
        allTab.setOnClickListener(this);
        allIndicator=findViewById(R.id.all_view);

        taskTab=(TextView) findViewById(R.id.task);
        taskTab.setOnClickListener(this);
        taskIndicator=findViewById(R.id.task_view);

        noAcceptTab=(TextView) findViewById(R.id.no_accept);
        noAcceptTab.setOnClickListener(this);
        noAcceptIndicator=findViewById(R.id.no_accept_view);

        completeTab=(TextView) findViewById(R.id.complete);
        completeTab.setOnClickListener(this);
        completeIndicator=findViewById(R.id.complete_view);

        maintenanceTab=(TextView) findViewById(R.id.in_maintenance);
        maintenanceTab.setOnClickListener(this);
        maintenanceIndicator=findViewById(R.id.in_maintenance_view);

        searchEdit=(EditText)findViewById(R.id.edittext);//搜索框

        viewPager= (BannerViewPager)findViewById(R.id.view_pager);
        // The pager keeps the current page and one page on each side of it alive.
        viewPager.setOffscreenPageLimit(1);

        // The five pages differ only in the second argument, "0" to "4", which equals their
        // position.
        fragments.add(new VenueListFragment(0,"0",application));
        fragments.add(new VenueListFragment(0,"1",application));
        fragments.add(new VenueListFragment(0,"2",application));
        fragments.add(new VenueListFragment(0,"3",application));
        fragments.add(new VenueListFragment(0,"4",application));

        adapter = new MainPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(adapter);
        // Page 0 is opened without calling selectTab, so the initial tab colours come from the
        // layout.
        viewPager.setCurrentItem(0);
        // Swipes are routed through this listener to selectTab.
        viewPager.setOnPageChangeListener(pageChangeListener);

        //搜索监听
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search. Every page, including pages
                // not on screen, gets the same text, even when it is empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    for (int i=0;i<fragments.size();i++){
                        ((VenueListFragment)fragments.get(i)).search(searchEdit.getText().toString());
                    }
                }
                // Returning false lets the default editor action handling continue.
                return false;
            }
        });
        //搜索框回车监听
        searchEdit.setOnKeyListener(enterKeyListener);
    }

    //回车键隐藏软键盘
    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter is consumed on both key down and key up, and the keyboard is hidden when the
            // input method is active; every other key returns false and goes through.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(
                            v.getApplicationWindowToken(), 0);
                }
                return true;
            }
            return false;
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // A tap also ends here: selectTab's setCurrentItem changes the page, which calls
            // selectTab again with the same index and only reapplies the same colours.
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onClick(View v) {
        // Each tab id maps to its index in the shared order; taps outside these ids do nothing.
        switch (v.getId()){
            case R.id.all:
                selectTab(0);
                break;
            case R.id.task:
                selectTab(1);
                break;
            case R.id.no_accept:
                selectTab(2);
                break;
            case R.id.complete:
                selectTab(3);
                break;
            case R.id.in_maintenance:
                selectTab(4);
                break;
        }
    }

    /**
     * Exactly one tab gets the accent text colour and accent indicator, and the other four get
     * black text and white indicators. An index outside 0 to 4 leaves the colours unchanged but is
     * still passed to the pager.
     */
    public void selectTab(int index){
        switch (index){
            case 0:
                allTab.setTextColor(getResources().getColor(R.color.orangea));
                taskTab.setTextColor(getResources().getColor(R.color.black));
                noAcceptTab.setTextColor(getResources().getColor(R.color.black));
                completeTab.setTextColor(getResources().getColor(R.color.black));
                maintenanceTab.setTextColor(getResources().getColor(R.color.black));

                allIndicator.setBackgroundResource(R.color.orangea);
                taskIndicator.setBackgroundResource(R.color.white);
                noAcceptIndicator.setBackgroundResource(R.color.white);
                completeIndicator.setBackgroundResource(R.color.white);
                maintenanceIndicator.setBackgroundResource(R.color.white);
                break;
            case 1:
                allTab.setTextColor(getResources().getColor(R.color.black));
                taskTab.setTextColor(getResources().getColor(R.color.orangea));
                noAcceptTab.setTextColor(getResources().getColor(R.color.black));
                completeTab.setTextColor(getResources().getColor(R.color.black));
                maintenanceTab.setTextColor(getResources().getColor(R.color.black));

                allIndicator.setBackgroundResource(R.color.white);
                taskIndicator.setBackgroundResource(R.color.orangea);
                noAcceptIndicator.setBackgroundResource(R.color.white);
                completeIndicator.setBackgroundResource(R.color.white);
                maintenanceIndicator.setBackgroundResource(R.color.white);
                break;
            case 2:
                allTab.setTextColor(getResources().getColor(R.color.black));
                taskTab.setTextColor(getResources().getColor(R.color.black));
                noAcceptTab.setTextColor(getResources().getColor(R.color.orangea));
                completeTab.setTextColor(getResources().getColor(R.color.black));
                maintenanceTab.setTextColor(getResources().getColor(R.color.black));

                allIndicator.setBackgroundResource(R.color.white);
                taskIndicator.setBackgroundResource(R.color.white);
                noAcceptIndicator.setBackgroundResource(R.color.orangea);
                completeIndicator.setBackgroundResource(R.color.white);
                maintenanceIndicator.setBackgroundResource(R.color.white);
                break;
            case 3:
                allTab.setTextColor(getResources().getColor(R.color.black));
                taskTab.setTextColor(getResources().getColor(R.color.black));
                noAcceptTab.setTextColor(getResources().getColor(R.color.black));
                completeTab.setTextColor(getResources().getColor(R.color.orangea));
                maintenanceTab.setTextColor(getResources().getColor(R.color.black));

                allIndicator.setBackgroundResource(R.color.white);
                taskIndicator.setBackgroundResource(R.color.white);
                noAcceptIndicator.setBackgroundResource(R.color.white);
                completeIndicator.setBackgroundResource(R.color.orangea);
                maintenanceIndicator.setBackgroundResource(R.color.white);
                break;
            case 4:
                allTab.setTextColor(getResources().getColor(R.color.black));
                taskTab.setTextColor(getResources().getColor(R.color.black));
                noAcceptTab.setTextColor(getResources().getColor(R.color.black));
                completeTab.setTextColor(getResources().getColor(R.color.black));
                maintenanceTab.setTextColor(getResources().getColor(R.color.orangea));

                allIndicator.setBackgroundResource(R.color.white);
                taskIndicator.setBackgroundResource(R.color.white);
                noAcceptIndicator.setBackgroundResource(R.color.white);
                completeIndicator.setBackgroundResource(R.color.white);
                maintenanceIndicator.setBackgroundResource(R.color.orangea);
                break;
        }
        // Moving the pager comes last, so the colours are already set when onPageSelected repeats
        // this call for the same index.
        viewPager.setCurrentItem(index);
    }
}
