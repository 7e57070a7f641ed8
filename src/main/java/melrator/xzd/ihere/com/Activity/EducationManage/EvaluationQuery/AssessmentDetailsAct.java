/*
 * Shows the evaluation details for one class of a teaching evaluation as two swipeable pages, with
 * keguanTab over an ObjectiveEvaluationFragment and zhuguanTab over a
 * SubjectiveEvaluationFragment. onCreate reads the evaluation and a class index from the launching
 * intent, then initViews builds the title, the tabs and the pager. Tab taps and page swipes both
 * go through selectPage, which keeps the tab colors and the pager position in step.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.EvaluationQuery;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.BanJi;
import melrator.xzd.ihere.com.Bean.EvaluationTeaching;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.adapter.FragmentListPagerAdapter;

/**评价信息
 */
public class AssessmentDetailsAct extends FragmentActivity implements View.OnClickListener {
    TextView titleView;

    public LinearLayout backButton;
    TextView keguanTab;
    View keguanIndicator;
    TextView zhuguanTab;
    View zhuguanIndicator;
    ViewPager viewPager;
    MyApplication app;
    FragmentListPagerAdapter pagerAdapter;
    /**
     * Pages for the pager adapter, filled only in initViews. Their order sets the page index that
     * selectPage relies on.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();
    EvaluationTeaching evaluation;
    /**
     * Index into evaluation.getmList() naming the class shown, or -1 when the "pos" extra was not
     * supplied.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_assessment);
        // The translucent status bar flag exists only from API 19 onward, so older devices skip
        // it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Both extras are read before initViews because the title and the fragments are built from
        // them.
        evaluation = (EvaluationTeaching) getIntent().getSerializableExtra("aa");
        position = getIntent().getIntExtra("pos",-1);
        app = (MyApplication) getApplicationContext();
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        // With -1 there is no class to look up, so the title keeps its layout text.
        if (position != -1) {
            titleView.setText(evaluation.getmList().get(position).getClass_name() + "评价信息");
        }
        backButton = (LinearLayout) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        keguanTab = (TextView) findViewById(R.id.keguan);
        keguanTab.setOnClickListener(this);
        keguanIndicator = findViewById(R.id.keguan_view);
        zhuguanTab = (TextView) findViewById(R.id.zhuguan);
        zhuguanTab.setOnClickListener(this);
        zhuguanIndicator = findViewById(R.id.zhuguan_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Page 0 is the objective fragment and page 1 the subjective one, matching selectPage(0)
        // for keguanTab and selectPage(1) for zhuguanTab. When position is -1 the list stays empty
        // and the pager has no pages.
        if ( position != -1){
            fragments.add(new ObjectiveEvaluationFragment(evaluation, position));
            fragments.add(new SubjectiveEvaluationFragment(evaluation, position));
        }

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), and selectPage is not called here, so
        // the starting tab colors are whatever the layout defines.
        viewPager.setOnPageChangeListener(pageChangeListener);
    }
    /**
     * Closes the screen; onClick calls finish() directly instead of using this.
     */
    public void back(){
        finish();

    }
    /**
     * Colors the chosen tab and its indicator orangea and the other tab black with a white
     * indicator, then moves the pager. Any index other than 0 or 1 skips the recoloring but is
     * still passed to setCurrentItem.
     */
    public void selectPage(int pageIndex) {

        switch (pageIndex){
            case 0:
                zhuguanTab.setTextColor(getResources().getColor(R.color.black));
                keguanTab.setTextColor(getResources().getColor(R.color.orangea));
                zhuguanIndicator.setBackgroundResource(R.color.white);
                keguanIndicator.setBackgroundResource(R.color.orangea);

                break;
            case 1:
                zhuguanTab.setTextColor(getResources().getColor(R.color.orangea));
                keguanTab.setTextColor(getResources().getColor(R.color.black));
                zhuguanIndicator.setBackgroundResource(R.color.orangea);
                keguanIndicator.setBackgroundResource(R.color.white);

                break;
        }
        viewPager.setCurrentItem(pageIndex);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;

            case R.id.keguan:
                selectPage(0);
                break;
            case R.id.zhuguan:
                selectPage(1);
                break;
        }

    }
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float v, int i2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tabs in sync when the user swipes instead of tapping a tab.
            selectPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}
