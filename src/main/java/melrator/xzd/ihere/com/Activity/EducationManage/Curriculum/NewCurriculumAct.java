/*
 * Shows a timetable screen for one class or one teacher, with two tab pages: a week schedule
 * (index 0) and a fixed course page (index 1). onCreate picks the subject from intent extras: a
 * class first, then a teacher, and otherwise the logged-in user as teacher. It then either
 * re-attaches the saved tab fragments or requests the school week list, whose answer builds both
 * tabs. Network callbacks only post numbered messages to the handler, and all view and fragment
 * changes are made there or in click handlers. Stepping between classes and picking a week replace
 * currentClass or currentWeek and push the new value into the tabs once they exist.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.Curriculum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseFragmentFountActivity;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.Bean.WeekDay;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.WeekPickerDialog;
import melrator.xzd.ihere.com.schedule.FixedCourseFragment;
import melrator.xzd.ihere.com.schedule.ScheduleFragment;

/**
 * 课程表管理
 */

public class NewCurriculumAct extends BaseFragmentFountActivity implements View.OnClickListener {
    /**课程表列表需要的*/
    private FragmentManager fragmentManager;
    /**
     * Placeholder that is never added, so the first showCurrentFragment call has something to
     * hide; it is replaced by each tab as it is shown.
     */
    private Fragment currentFragment = new Fragment();
    /**
     * Tab pages in fixed order, ScheduleFragment at 0 and FixedCourseFragment at 1, because
     * several places cast by index. The list stays empty until the week list answer or a restore
     * fills it, and an empty list is the sign that tabs are not built yet.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Selected tab, 0 or 1, used as an index into fragments; comes from the "currentIndex" extra,
     * or from saved state on restore.
     */
    private int currentIndex = 0;
    MyApplication app;

    LinearLayout backLayout;
    //选择的班级
    LinearLayout classLayout;
    TextView classTitle;
    TextView prevClassButton;
    TextView nextClassButton;
    //选择的老师
    TextView titleView;
    TextView selectTeacherButton;
    TextView selectClassButton;
    //当前周
    TextView currentWeekButton;
    TextView weekTimeView;
    //切换
    LinearLayout tokenLayout;
    TextView selectTimeButton;
    TextView fixedWeekButton;
    TextView tiaokeTabView;
    TextView fixedTabView;

    WeekDay currentWeek;
    /**
     * Filled only by loadWeekList, which appends; an empty list makes a week tap fetch it.
     */
    List<WeekDay> weekList = new ArrayList<>();

    Teacher teacher;
    Classes currentClass;
    /**
     * Null until a get_user_class answer is parsed; null makes the class step buttons fetch it
     * before stepping.
     */
    List<Classes> classList;

    LoadingDialog loadingDialog;
    /**
     * Empty until a class step button is tapped, then "zuo" (prevClassButton) or "you"
     * (nextClassButton). Handler cases 0 and 1 act only when it is set, so the background load
     * started in onCreate stays silent.
     */
    String classDirection = "";
    /**
     * Empty during the first week list load; a week tap sets it to "tag", which makes handler case
     * 2 open the picker instead of building tabs, and case 3 show a toast instead of building
     * tabs.
     */
    String weekSelectTag = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.act_new_curriculum);

        //获取app对象
        app = (MyApplication) getApplicationContext();
        // Tab to open first; defaults to the schedule tab, 0.
        currentIndex = getIntent().getIntExtra("currentIndex", 0);

        teacher = (Teacher) getIntent().getSerializableExtra("teacherModel");

        currentClass = (Classes) getIntent().getSerializableExtra("classModel");

        // Views must be bound before the branch below sets their text and visibility.
        initViews();

        // Class mode: the class switcher replaces the title, and the class list is fetched at once
        // so the step buttons can usually move without waiting. Any teacher extra is still passed
        // to the tabs.
        if (currentClass != null) {

            classLayout.setVisibility(View.VISIBLE);
            classTitle.setText(currentClass.getClass_name());

            titleView.setVisibility(View.GONE);

            if (classList == null) {
                loadClassList();
            }
        } else {

            if (teacher != null) {
                classLayout.setVisibility(View.GONE);

                titleView.setVisibility(View.VISIBLE);
                titleView.setText(teacher.getTeacher_name());
            } else {
                // With neither extra, a Teacher is built from the logged-in user's id and name, so
                // the tabs get a teacher in this case.
                teacher = new Teacher();
                teacher.setUser_id(app.getUserInfo().getUserId());
                teacher.setTeacher_name(app.getUserInfo().getName());

                classLayout.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(app.getUserInfo().getName());
            }

        }

        //页签
        fragmentManager = getSupportFragmentManager();
        // After recreation, the fragment manager has already re-created the tabs that were added,
        // under the tags "0" and "1" given in showCurrentFragment. The week list is not reloaded
        // here, so weekList is empty and currentWeek is null; a later week tap loads the list.
        if (savedInstanceState != null) {
            //重启后，取之前的index
            currentIndex = savedInstanceState.getInt("STATE_FRAGMENT_SHOW", 0);
            //清空链表
            fragments.removeAll(fragments);
            //获取之前的fragment
            Fragment scheduleFragment = fragmentManager.findFragmentByTag("0");
            // The tab tagged "0" goes to index 0, matching the order used everywhere else.
            fragments.add(scheduleFragment);
            //获取之前的fragment
            Fragment fixedCourseFragment = fragmentManager.findFragmentByTag("1");
            // "1" is added only once its tab was shown; if it never was, it is made here and
            // added when shown.
            fragments.add(fixedCourseFragment != null ? fixedCourseFragment : new FixedCourseFragment(app, teacher, currentClass));

            // Shows the saved tab and hides the other one.
            restoreFragments();
        } else {
            // Fresh start: the tabs are built by the handler once the week list answer arrives,
            // either loaded (2) or failed (3).
            loadWeekList();
        }
    }

    /**
     * Requests the user's classes for the current school year and term and turns the returned rows
     * into classList. Message 0 is posted after any response, whether or not parsing gave a list;
     * a network failure posts 1 with the throwable's message.
     */
    private void loadClassList() {
        ApiService apiService = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create()).build()
                .create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cmdObject = requestHelper.buildCmdRequest("get_user_class");
        JSONObject dataObject = requestHelper.buildJson(
                "school_year", app.getUserInfo().getCur_school_year(),
                "school_term", app.getUserInfo().getCur_school_term(),
                "user_id", app.getUserInfo().getUserId());
        // The signature is computed over the same cmd and data pair that is sent as the request
        // body below.
        String sign = requestHelper.computeSignature(requestHelper.putCond(cmdObject, dataObject));

        Call<String> loginCall = apiService.getResponse(
                requestHelper.putCond(cmdObject, dataObject).toString(),
                requestHelper.getCurrentTime(),
                sign);
        // Runs asynchronously; the result reaches the views only through handler messages.
        loginCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    RequestHelper requestHelper = new RequestHelper(app);
                    // Maps each column name to its position, so cells are read by name below; the
                    // map's size is the column count.
                    HashMap<String, Integer> result = requestHelper.getColumnIndexMap(json);
                    String[][] dataArray = requestHelper.parseRows(result.size(), json);
                    // A null row array leaves classList unchanged, even when it was null before.
                    if (dataArray != null) {
                        classList = new ArrayList<Classes>();
                        // Each row i becomes one Classes; the list keeps the server's row order,
                        // which is the order the step buttons follow.
                        for (int i = 0; i < dataArray.length; i++) {
                            Classes classes = new Classes();
                            classes.setGrade_id(requestHelper.getCell(result, dataArray, i, "grade_id"));
                            classes.setClass_name(requestHelper.getCell(result, dataArray, i, "class_name"));
                            classes.setClass_no(requestHelper.getCell(result, dataArray, i, "class_no"));
                            classes.setClass_id(requestHelper.getCell(result, dataArray, i, "class_id"));
                            classes.setGrade_no(requestHelper.getCell(result, dataArray, i, "grade_no"));
                            classList.add(classes);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    // Finishes a class step that was waiting for the list: the dialog closes, then
                    // the current class is found by id and the selection moves one place. With the
                    // list [A, B, C] and B current (i = 1), "zuo" selects A and "you" selects C.
                    if (!TextUtils.isEmpty(classDirection)) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // Matched by class_id, not by object, because currentClass may be the
                        // intent's copy rather than a list element.
                        for (int i = 0; i < classList.size(); i++) {
                            if (classList.get(i).getClass_id().equals(currentClass.getClass_id())) {
                                if (classList.get(i).getClass_id().equals(currentClass.getClass_id())) {
                                    if (classDirection.equals("zuo")) {

                                        // At index 0 there is no earlier class, so a toast is
                                        // shown and the selection stays the same.
                                        if (i > 0) {
                                            currentClass = classList.get(i - 1);
                                            // Tabs not built yet get currentClass when the week list
                                            // answer builds them.
                                            if (!fragments.isEmpty()) {
                                                ((ScheduleFragment) fragments.get(0)).updateClasses(currentClass);
                                                ((FixedCourseFragment) fragments.get(1)).updateClasses(currentClass);
                                            }
                                            classTitle.setText(currentClass.getClass_name());
                                        } else {
                                            Toast.makeText(NewCurriculumAct.this, "当前为第一个班级!", Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        if (classDirection.equals("you")) {
                                            // At the last index there is no later class, so a
                                            // toast is shown and the selection stays the same.
                                            if (i < classList.size() - 1) {
                                                currentClass = classList.get(i + 1);
                                                // Tabs not built yet get currentClass when the week list
                                                // answer builds them.
                                                if (!fragments.isEmpty()) {
                                                    ((ScheduleFragment) fragments.get(0)).updateClasses(currentClass);
                                                    ((FixedCourseFragment) fragments.get(1)).updateClasses(currentClass);
                                                }
                                                classTitle.setText(currentClass.getClass_name());
                                            } else {
                                                Toast.makeText(NewCurriculumAct.this, "当前为最后一个班级!", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    // Ends the search after the first match; otherwise, with
                                    // "you", the new currentClass would match at i + 1 and the
                                    // selection would step again.
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    // A failed load reports an error only when a step button started it; the
                    // background load from onCreate fails silently.
                    if (!TextUtils.isEmpty(classDirection)) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(NewCurriculumAct.this, "班级列表获取失败,请从新选择!", Toast.LENGTH_LONG).show();
                    }
                    break;

                case 2:
                    // An empty weekSelectTag means this is the initial load, so the tabs are
                    // built. A non-empty tag means a week label was tapped, so the picker opens
                    // instead, when there are weeks to pick.
                    if (TextUtils.isEmpty(weekSelectTag)) {
                        // Mode value for ScheduleFragment: 0 when a week flagged now_week "1" is
                        // found, 1 when falling back to the first week or when there are no weeks,
                        // and -1 when the list failed (case 3).
                        int index = -1;
                        for (int i = 0; i < weekList.size(); i++) {
                            if (weekList.get(i).getNow_week().equals("1")) {
                                currentWeek = weekList.get(i);
                                index = 0;
                                break;
                            }
                        }

                        // No week is marked current, so the first week is used. With an empty list
                        // currentWeek stays null.
                        if (currentWeek == null) {
                            if (weekList.size() > 0) {
                                currentWeek = weekList.get(0);
                            }
                            index = 1;
                        }
                        // Shown as the week label followed by the formatted start and end dates in
                        // parentheses, e.g. "第5周(start-end)". An empty week list leaves it blank.
                        if (currentWeek != null) {
                            weekTimeView.setText(currentWeek.getWeek() + "(" + DateUtils.formatChineseMonthDay(currentWeek.getStart_week()) + "-" + DateUtils.formatChineseMonthDay(currentWeek.getEnd_week()) + ")");
                        }
                        // Added in the order the rest of the class indexes them: schedule first,
                        // fixed course second.
                        fragments.add(new ScheduleFragment(app, currentWeek, index, teacher, currentClass));
                        fragments.add(new FixedCourseFragment(app, teacher, currentClass));
                        // Shows the tab chosen by currentIndex, which may be 1 when the
                        // "currentIndex" extra asked for the fixed course page.
                        showCurrentFragment();
                    } else if (!weekList.isEmpty()) {
                        // The list was loaded for a week tap; an empty list shows nothing.
                        WeekPickerDialog weekPickerDialog = new WeekPickerDialog(NewCurriculumAct.this, weekList);
                        weekPickerDialog.show();
                        weekPickerDialog.setOnWeekSelectedListener(new WeekPickerDialog.OnWeekSelectedListener() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onWeekSelected(WeekDay newWeek) {
                                // 处理选中结果
                                if (currentWeek == null || !newWeek.getSchool_calendar_id().equals(currentWeek.getSchool_calendar_id())) {
                                    // Picking the week already shown, compared by
                                    // school_calendar_id, changes nothing; any other week updates
                                    // the label and reloads the schedule tab with mode 1.
                                    currentWeek = newWeek;
                                    weekTimeView.setText(currentWeek.getWeek() + "(" + DateUtils.formatChineseMonthDay(currentWeek.getStart_week()) + "-" + DateUtils.formatChineseMonthDay(currentWeek.getEnd_week()) + ")");
                                    ((ScheduleFragment) fragments.get(0)).updateWeek(currentWeek, 1);
                                }
                            }
                        });
                    }
                    break;
                case 3:
                    // For a week tap, only a toast is shown. On the first load the tabs are still
                    // built, with mode -1 and usually no week, so the screen opens even without
                    // the week list.
                    if (!TextUtils.isEmpty(weekSelectTag)) {
                        Toast.makeText(NewCurriculumAct.this, "学校周列表获取失败,请从新选择!", Toast.LENGTH_LONG).show();
                    } else {
                        fragments.add(new ScheduleFragment(app, currentWeek, -1, teacher, currentClass));
                        fragments.add(new FixedCourseFragment(app, teacher, currentClass));
                        showCurrentFragment();
                    }
                    break;
            }
        }
    };


    @SuppressLint("SetTextI18n")
    private void initViews() {

        backLayout = (LinearLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(this);

        classLayout = (LinearLayout) findViewById(R.id.kc_class_layout);
        classTitle = (TextView) findViewById(R.id.kc_class_title);
        prevClassButton = (TextView) findViewById(R.id.kc_zuo);
        prevClassButton.setOnClickListener(this);
        nextClassButton = (TextView) findViewById(R.id.kc_you);
        nextClassButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);

        selectTeacherButton = (TextView) findViewById(R.id.refresh1);
        selectTeacherButton.setOnClickListener(this);

        selectClassButton = (TextView) findViewById(R.id.refresh);
        selectClassButton.setOnClickListener(this);

        currentWeekButton = (TextView) findViewById(R.id.benzhou);
        currentWeekButton.setOnClickListener(this);

        weekTimeView = (TextView) findViewById(R.id.tiaoke_time);
        weekTimeView.setOnClickListener(this);

        tokenLayout = (LinearLayout) findViewById(R.id.token_layoput);
        selectTimeButton = (TextView) findViewById(R.id.select_time);
        selectTimeButton.setOnClickListener(this);

        fixedWeekButton = (TextView) findViewById(R.id.guding);
        fixedWeekButton.setOnClickListener(this);

        tiaokeTabView = (TextView) findViewById(R.id.tiaoke_time_view);
        fixedTabView = (TextView) findViewById(R.id.guding_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.kc_zuo:
                classDirection = "zuo";
                // List not loaded yet, because the background load is pending or failed: a loading
                // dialog is shown and the list is reloaded. Since classDirection is already set,
                // handler case 0 finishes the step and closes the dialog.
                if (classList == null) {
                    loadingDialog = new LoadingDialog(NewCurriculumAct.this, "加载中...");
                    loadingDialog.show();
                    loadClassList();
                } else {
                    // Same step as handler case 0, done at once because the list is already here.
                    for (int i = 0; i < classList.size(); i++) {
                        if (classList.get(i).getClass_id().equals(currentClass.getClass_id())) {
                            if (i > 0) {
                                currentClass = classList.get(i - 1);
                                // Tabs not built yet get currentClass when the week list
                                // answer builds them.
                                if (!fragments.isEmpty()) {
                                    ((ScheduleFragment) fragments.get(0)).updateClasses(currentClass);
                                    ((FixedCourseFragment) fragments.get(1)).updateClasses(currentClass);
                                }
                                classTitle.setText(currentClass.getClass_name());
                            } else {
                                Toast.makeText(NewCurriculumAct.this, "当前为第一个班级!", Toast.LENGTH_LONG).show();
                            }
                            // Stops at the first match so the class just selected is not stepped
                            // again.
                            break;
                        }
                    }
                }
                break;
            case R.id.kc_you:
                classDirection = "you";
                // Same waiting path as the previous button, finished by handler case 0 with "you".
                if (classList == null) {
                    loadingDialog = new LoadingDialog(NewCurriculumAct.this, "加载中...");
                    loadingDialog.show();
                    loadClassList();
                } else {
                    for (int i = 0; i < classList.size(); i++) {
                        if (classList.get(i).getClass_id().equals(currentClass.getClass_id())) {
                            if (i < classList.size() - 1) {
                                currentClass = classList.get(i + 1);
                                // Tabs not built yet get currentClass when the week list
                                // answer builds them.
                                if (!fragments.isEmpty()) {
                                    ((ScheduleFragment) fragments.get(0)).updateClasses(currentClass);
                                    ((FixedCourseFragment) fragments.get(1)).updateClasses(currentClass);
                                }
                                classTitle.setText(currentClass.getClass_name());
                            } else {
                                Toast.makeText(NewCurriculumAct.this, "当前为最后一个班级!", Toast.LENGTH_LONG).show();
                            }
                            // Stops at the first match; without it, the class at i + 1 would match
                            // on the next pass and the selection would move again.
                            break;
                        }
                    }
                }
                break;

            // Opens the teacher selection screen; no result is read back here.
            case R.id.refresh1:
                Intent intent = new Intent();
                intent.setClass(NewCurriculumAct.this, CurriculumSelectTeacher.class);
                startActivity(intent);
                break;
            // Opens the class selection screen; no result is read back here.
            case R.id.refresh:
                Intent intent2 = new Intent();
                intent2.setClass(NewCurriculumAct.this, CurriculumSelectClass.class);
                startActivity(intent2);
                break;
            // Switches to the schedule tab, highlights its tab view, and shows the week controls
            // in tokenLayout, which the fixed course tab hides.
            case R.id.benzhou:
                currentIndex = 0;
                tiaokeTabView.setBackgroundResource(R.color.orangea);
                fixedTabView.setBackgroundResource(R.color.white);
                showCurrentFragment();
                tokenLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.guding:
                // The week controls apply only to the schedule tab, so they are hidden for the
                // fixed course page.
                tokenLayout.setVisibility(View.GONE);
                currentIndex = 1;
                tiaokeTabView.setBackgroundResource(R.color.white);
                fixedTabView.setBackgroundResource(R.color.orangea);
                showCurrentFragment();

                break;
            case R.id.tiaoke_time:
                // Week selection only applies to the schedule tab, once the week list answer has
                // built it.
                if (currentIndex == 0 && !fragments.isEmpty()) {
                    // Set before any load, so that handler case 2 opens the picker instead of
                    // building the tabs a second time.
                    weekSelectTag = "tag";
                    if (weekList.isEmpty()) {
                        loadWeekList();
                    } else {
                        // Same picker as handler case 2: a week with a different
                        // school_calendar_id replaces currentWeek and reloads the schedule tab
                        // with mode 1.
                        WeekPickerDialog weekPickerDialog = new WeekPickerDialog(NewCurriculumAct.this, weekList);
                        weekPickerDialog.show();
                        weekPickerDialog.setOnWeekSelectedListener(new WeekPickerDialog.OnWeekSelectedListener() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onWeekSelected(WeekDay newWeek) {
                                // 处理选中结果
                                if (currentWeek == null || !newWeek.getSchool_calendar_id().equals(currentWeek.getSchool_calendar_id())) {
                                    currentWeek = newWeek;
                                    weekTimeView.setText(currentWeek.getWeek() + "(" + DateUtils.formatChineseMonthDay(currentWeek.getStart_week()) + "-" + DateUtils.formatChineseMonthDay(currentWeek.getEnd_week()) + ")");
                                    ((ScheduleFragment) fragments.get(0)).updateWeek(currentWeek, 1);
                                }
                            }
                        });
                    }
                }
                break;
            // Behaves the same as tapping the week label.
            case R.id.select_time:
                if (currentIndex == 0 && !fragments.isEmpty()) {
                    weekSelectTag = "tag";
                    if (weekList.isEmpty()) {
                        loadWeekList();
                    } else {
                        WeekPickerDialog weekPickerDialog = new WeekPickerDialog(NewCurriculumAct.this, weekList);
                        weekPickerDialog.show();
                        weekPickerDialog.setOnWeekSelectedListener(new WeekPickerDialog.OnWeekSelectedListener() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onWeekSelected(WeekDay newWeek) {
                                // 处理选中结果
                                if (currentWeek == null || !newWeek.getSchool_calendar_id().equals(currentWeek.getSchool_calendar_id())) {
                                    currentWeek = newWeek;
                                    weekTimeView.setText(currentWeek.getWeek() + "(" + DateUtils.formatChineseMonthDay(currentWeek.getStart_week()) + "-" + DateUtils.formatChineseMonthDay(currentWeek.getEnd_week()) + ")");
                                    ((ScheduleFragment) fragments.get(0)).updateWeek(currentWeek, 1);
                                }
                            }
                        });
                    }
                }
                break;
        }
    }


    /**
     * Requests the school weeks for the current year and term and appends one WeekDay per entry in
     * "results". A "code" of "0" posts message 2; any other code, any exception while reading the
     * body or JSON, and any network failure post 3.
     */
    private void loadWeekList() {
        ApiService apiService = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create()).build()
                .create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cmdObject = requestHelper.buildCmdRequest("get_school_week_list");
        JSONObject dataObject = requestHelper.buildJson(
                "school_year", app.getUserInfo().getCur_school_year(),
                "school_term", app.getUserInfo().getCur_school_term());
        String sign = requestHelper.computeSignature(requestHelper.putCond(cmdObject, dataObject));
        Call<String> loginCall = apiService.getResponse(
                requestHelper.putCond(cmdObject, dataObject).toString(),
                requestHelper.getCurrentTime(),
                sign);
        loginCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject jsonObject = new JSONObject(json);
                    String code = JsonUtils.optString(jsonObject, "code");
                    if (code.equals("0")) {
                        JSONArray array = JsonUtils.optJsonArray(jsonObject, "results");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject weekObject = array.getJSONObject(i);
                            WeekDay weekDay = new WeekDay();
                            // The label wraps the raw week value, so week "5" becomes "第5周".
                            weekDay.setWeek("第" + JsonUtils.optString(weekObject, "week") + "周");
                            weekDay.setStart_week(JsonUtils.optString(weekObject, "begin_date"));
                            weekDay.setEnd_week(JsonUtils.optString(weekObject, "end_date"));
                            // now_week is compared with "1" in handler case 2 to find the current
                            // week.
                            weekDay.setNow_week(JsonUtils.optString(weekObject, "now_week"));
                            weekDay.setSchool_calendar_id(JsonUtils.optString(weekObject, "school_calendar_id"));
                            weekList.add(weekDay);
                        }
                        // Posted only after every entry has been appended, so the handler sees the
                        // full list.
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(3);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key; any other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the tab at currentIndex and hides the previous one. On its first showing a tab is
     * added with the tag "" + currentIndex ("0" or "1"), which is how onCreate finds it after
     * recreation. For example, tapping the fixed course tab for the first time hides the schedule
     * and adds index 1 as "1"; later taps only show and hide.
     */
    private void showCurrentFragment() {
        // A tab tapped before the week list answer builds the tabs is shown by that answer.
        if (fragments.isEmpty()) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!fragments.get(currentIndex).isAdded()) {
            ft.hide(currentFragment)
                    .add(R.id.content, fragments.get(currentIndex), "" + currentIndex);
        } else {
            ft.hide(currentFragment).show(fragments.get(currentIndex));
        }
        // Remembered so the next switch hides the right page.
        currentFragment = fragments.get(currentIndex);
        // The week list answer may come after the screen's state was saved (the app was sent to
        // the background), so the first pages are added then too.
        ft.commitAllowingStateLoss();
    }

    private void restoreFragments() {
        // Called from onCreate before any state can be saved, so a plain commit is used here.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            // Only the saved tab stays visible; the other restored fragment is hidden (one never added
            // is left alone, so it shows once added).
            if (i == currentIndex) {
                ft.show(fragments.get(i));
            } else if (fragments.get(i).isAdded()) {
                ft.hide(fragments.get(i));
            }
        }
        ft.commit();
        // Lets the first tab switch after a restore hide the tab that is currently shown.
        currentFragment = fragments.get(currentIndex);
    }
}
