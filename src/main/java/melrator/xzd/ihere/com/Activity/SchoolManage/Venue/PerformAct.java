/*
 * Shows three venue lists as swipeable pages under three tabs: unconfirmed, confirm and complete.
 * Each page is a VenueListFragment built with its own status string. A tab tap and a page swipe
 * both go through selectTab, which recolors the tabs and moves the pager. Pressing search on the
 * soft keyboard sends the typed text to all three fragments, and the Enter key hides the keyboard.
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

public class PerformAct extends FragmentActivity implements View.OnClickListener {
    TextView unconfirmedTab;
    TextView confirmTab;
    TextView completeTab;
    View unconfirmedLine, confirmLine, completeLine;

    BannerViewPager viewPager;
    MainPagerAdapter pagerAdapter;
    List<Fragment> fragments = new ArrayList<>();
    EditText searchEdit;
    String topType;

    /**
     * The application object, taken from the application context and handed to each list fragment.
     */
    MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_perform);
        topType = getIntent().getStringExtra("topType");
        app = (MyApplication) getApplicationContext();
        initViews();
    }

    private void initViews() {
        unconfirmedTab = (TextView) findViewById(R.id.unconfirmed);
        unconfirmedTab.setOnClickListener(this);
        unconfirmedLine = (View) findViewById(R.id.unconfirmed_view);
        confirmTab = (TextView) findViewById(R.id.confirm);
        confirmTab.setOnClickListener(this);
        confirmLine = (View) findViewById(R.id.confirm_view);
        completeTab = (TextView) findViewById(R.id.complete);
        completeTab.setOnClickListener(this);
        completeLine = (View) findViewById(R.id.complete_view);

        searchEdit = (EditText) findViewById(R.id.edittext);

        viewPager = (BannerViewPager) findViewById(R.id.view_pager);
        // Keeps one page on each side of the current one alive, so from the middle tab all three
        // fragments stay loaded.
        viewPager.setOffscreenPageLimit(1);

        // List order fixes the tab index: status "0" is page 0 (unconfirmed), "1" is page 1 and
        // "2" is page 2. Each fragment also gets 1 as its first argument.
        fragments.add(new VenueListFragment(1, "0", app));
        fragments.add(new VenueListFragment(1, "1", app));
        fragments.add(new VenueListFragment(1, "2", app));
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(pageChangeListener);

        //设置软键盘上的search点击事件
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The same query goes to all three fragments, so every tab filters by it, not
                    // only the visible one. Returning false leaves the editor action unconsumed.
                    for (int i = 0; i < fragments.size(); i++) {
                        ((VenueListFragment) fragments.get(i)).search(searchEdit.getText().toString());
                    }
                }
                return false;
            }
        });

        //点击回车键隐藏键盘
        searchEdit.setOnKeyListener(keyListener);
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Enter is consumed on both key down and key up, so the key never reaches the
            // EditText, and the keyboard is hidden when the input method is active.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                //点击回车后影藏键盘
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im.isActive()) {
                    im.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unconfirmed://待确认
                selectTab(0);
                break;
            case R.id.confirm://待完成
                selectTab(1);
                break;
            case R.id.complete://已完成
                selectTab(2);
                break;
        }
    }

    /**
     * Colors the chosen tab's text and underline orangea, gives the other two tabs black text and
     * a white underline, then moves the pager.
     */
    public void selectTab(int position) {
        switch (position) {
            case 0:
                unconfirmedTab.setTextColor(getResources().getColor(R.color.orangea));
                confirmTab.setTextColor(getResources().getColor(R.color.black));
                completeTab.setTextColor(getResources().getColor(R.color.black));
                unconfirmedLine.setBackgroundResource(R.color.orangea);
                confirmLine.setBackgroundResource(R.color.white);
                completeLine.setBackgroundResource(R.color.white);
                break;
            case 1:
                unconfirmedTab.setTextColor(getResources().getColor(R.color.black));
                confirmTab.setTextColor(getResources().getColor(R.color.orangea));
                completeTab.setTextColor(getResources().getColor(R.color.black));
                unconfirmedLine.setBackgroundResource(R.color.white);
                confirmLine.setBackgroundResource(R.color.orangea);
                completeLine.setBackgroundResource(R.color.white);
                break;
            case 2:
                unconfirmedTab.setTextColor(getResources().getColor(R.color.black));
                confirmTab.setTextColor(getResources().getColor(R.color.black));
                completeTab.setTextColor(getResources().getColor(R.color.orangea));
                unconfirmedLine.setBackgroundResource(R.color.white);
                confirmLine.setBackgroundResource(R.color.white);
                completeLine.setBackgroundResource(R.color.orangea);
                break;
        }
        // After a tab tap this fires onPageSelected, which calls selectTab again with the same
        // position. Setting the already-current item fires no further page change, so the cycle
        // stops there.
        viewPager.setCurrentItem(position);
    }

    //翻页时同步选中标签
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            // Keeps the tab colors in step when the user swipes between pages.
            selectTab(i);
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
}
