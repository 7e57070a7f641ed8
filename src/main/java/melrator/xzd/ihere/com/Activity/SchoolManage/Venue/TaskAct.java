/*
 * Shows venue applications in three swipeable pages, each a VenueListFragment that differs only in
 * its second argument, "0", "1" or "2". Tapping a tab label and swiping a page both go through
 * selectTab, which recolours the three labels and underline views and moves the pager, so tabs and
 * pages stay in step. The search field sends its text to all three fragments on the IME search
 * action, and the Enter key only hides the keyboard.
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

// 场地申请列表：已申请 / 已否决 / 第三页
public class TaskAct extends FragmentActivity implements View.OnClickListener {
    TextView unconfirmedText, confirmText, completeText;
    View unconfirmedView, confirmView, completeView;
    EditText searchEdit;

    BannerViewPager viewPager;
    MainPagerAdapter pagerAdapter;
    List<Fragment> pages = new ArrayList<>();
    String topType;
    MyApplication application;

    /**
     * Enter is consumed (returns true) after hiding the soft keyboard if it is showing, so it
     * never reaches the text field. Every other key returns false and is handled normally.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager inputM = (InputMethodManager) TaskAct.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputM.isActive()) {
                    inputM.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Only onPageSelected is used: a swipe calls selectTab so the highlighted tab follows the
     * page.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            selectTab(arg0);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_perform);
        topType = getIntent().getStringExtra("topType");

        // The fragments below receive this application object, so it must be set before initViews
        // runs.
        application = (MyApplication) getApplicationContext();
        initViews();
    }

    private void initViews() {
        unconfirmedText = (TextView) findViewById(R.id.unconfirmed);
        unconfirmedText.setOnClickListener(this);
        unconfirmedView = (View) findViewById(R.id.unconfirmed_view);
        unconfirmedText.setText("已申请");
        confirmText = (TextView) findViewById(R.id.confirm);
        confirmText.setOnClickListener(this);
        confirmView = (View) findViewById(R.id.confirm_view);
        confirmText.setText("已否决");
        completeText = (TextView) findViewById(R.id.complete);
        completeText.setOnClickListener(this);
        completeView = (View) findViewById(R.id.complete_view);


        searchEdit = (EditText) findViewById(R.id.edittext);

        viewPager = (BannerViewPager) findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(1);
        // Page order is tab order: index 0 under "已申请", index 1 under "已否决", and index 2 under the
        // third label.
        pages.add(new VenueListFragment(2, "0", application));
        pages.add(new VenueListFragment(2, "1", application));
        pages.add(new VenueListFragment(2, "2", application));
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so selectTab is not called for the
        // starting page.
        viewPager.setOnPageChangeListener(pageListener);


        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The query goes to every page, not only the visible one, so switching tabs shows
                // results for the same query. Returning false leaves the default editor handling
                // in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    for (int i = 0; i < pages.size(); i++) {
                        ((VenueListFragment) pages.get(i)).search(searchEdit.getText().toString());
                    }
                }
                return false;
            }
        });
        searchEdit.setOnKeyListener(keyListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unconfirmed:
                selectTab(0);
                break;
            case R.id.confirm:
                selectTab(1);
                break;
            case R.id.complete:
                selectTab(2);
                break;
        }
    }

    /**
     * For positions 0 to 2, the chosen tab gets orangea text and underline and the others get
     * black text and a white underline. Other values change no colours but are still passed to the
     * pager. A tab click calls this, the pager then reports the page and calls it again; the
     * second setCurrentItem targets the page already shown, so the pager reports no new page and
     * the calls stop.
     */
    public void selectTab(int position) {
        switch (position) {
            case 0:
                unconfirmedText.setTextColor(getResources().getColor(R.color.orangea));
                confirmText.setTextColor(getResources().getColor(R.color.black));
                completeText.setTextColor(getResources().getColor(R.color.black));
                unconfirmedView.setBackgroundResource(R.color.orangea);
                confirmView.setBackgroundResource(R.color.white);
                completeView.setBackgroundResource(R.color.white);
                break;
            case 1:

                unconfirmedText.setTextColor(getResources().getColor(R.color.black));
                confirmText.setTextColor(getResources().getColor(R.color.orangea));
                completeText.setTextColor(getResources().getColor(R.color.black));
                unconfirmedView.setBackgroundResource(R.color.white);
                confirmView.setBackgroundResource(R.color.orangea);
                completeView.setBackgroundResource(R.color.white);
                break;
            case 2:

                unconfirmedText.setTextColor(getResources().getColor(R.color.black));
                confirmText.setTextColor(getResources().getColor(R.color.black));
                completeText.setTextColor(getResources().getColor(R.color.orangea));
                unconfirmedView.setBackgroundResource(R.color.white);
                confirmView.setBackgroundResource(R.color.white);
                completeView.setBackgroundResource(R.color.orangea);
                break;

            default:
                break;
        }
        viewPager.setCurrentItem(position);
    }
}
