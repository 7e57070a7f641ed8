/*
 * Shows one teacher's attendance over a range of days. It requests each day's records separately,
 * adds the per-day counts into running totals, and renders the merged list and a summary once
 * every day has answered. onCreate takes the person and the first range from the intent: another
 * user with the given start and end dates when flag is "0", otherwise the signed-in user for
 * today. It then starts the per-day requests and, through initViews, loads the semester weeks and
 * term bounds for the filter menu. Each loadDetails callback posts message 0, which the handler
 * counts against dateList.size(); message 1 fills the menu's default week and day fields.
 * Confirming the right-hand sliding menu resets totals and list, then issues a fresh batch of
 * per-day requests.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeachersAttendance;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseFontAct;
import melrator.xzd.ihere.com.Bean.Attendance;
import melrator.xzd.ihere.com.Bean.AttendanceDetails;
import melrator.xzd.ihere.com.Bean.PersonalAttendanceDetails;
import melrator.xzd.ihere.com.Bean.WeekDay;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.Slidingmenu.SlidingMenu;
import melrator.xzd.ihere.com.View.WeekPickerDialog;
import melrator.xzd.ihere.com.View.DateTimePickerDialog;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.PersonalAttendanceAdapter2;

//考勤（学校管理）
public class CheckWorkAttendanceDetailsAct extends BaseFontAct implements View.OnClickListener {
    TextView timeText;
    TextView summaryText;
    LinearLayout errLayout;
    TextView textDate;
    ImageView imageDate;
    ListView attendanceList;

    /**
     * Backing list shared with the adapter. Every day's callback appends its records here, so the
     * adapter must be notified after changes. The list is cleared before each new query from the
     * filter menu.
     */
    List<PersonalAttendanceDetails> personalDetails = new ArrayList<>();
    PersonalAttendanceAdapter2 adapter;

    LoadingDialog loadingDialog;

    /**
     * These six totals are sums over all days of the current query. Each successful day response
     * adds its own counts, and they go back to zero only when the filter is confirmed.
     */
    int normalDays = 0;//正常的天数
    int leaveDays = 0;//请假的天数
    int lateDays = 0;//迟到的次数;
    int earlyLeaveDays = 0;//早退的次数
    int missingCheckoutCount = 0;//未签退次数;
    int missingCheckinCount = 0;//未签到次数


    /**
     * Read again in loadDetails to choose whose user_id is sent; any value other than "0" means
     * the signed-in user.
     */
    String flag;//0 查看别人的考勤  1 查看自己的考勤
    AttendanceDetails attendance; // 考勤信息
    //开始 结束日期
    String startDate;
    String endDate;

    /**
     * Rebuilt for each query. Its size is the number of day requests, and the handler treats the
     * batch as finished once completedCount equals it. Its first and last elements give the range
     * shown in timeText.
     */
    List<Date> dateList;//开始结束日期中间所有的日期

    /**
     * Created on the main thread, so messages posted from network callbacks are handled on the UI
     * thread. what 0 marks one finished day request; what 1 means the week and term data from
     * initViews has arrived.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Every day request posts exactly one 0 message, whether it succeeded,
                    // returned a non-zero code, threw while parsing or failed outright. The count
                    // therefore reaches dateList.size() once all days have reported; for a
                    // three-day range the third message triggers rendering.
                    completedCount++;
                    if (completedCount == dateList.size()) {
                        // When no day returned any record, the error layout replaces the list and
                        // the summary and range text are left as they were.
                        if (personalDetails.size() == 0) {
                            errLayout.setVisibility(View.VISIBLE);
                        } else {
                            errLayout.setVisibility(View.GONE);
                            // The range shown is the first and last entries of dateList, not the
                            // dates actually present in the records.
                            timeText.setText(DateUtils.formatDate(dateList.get(0)) + "-" + DateUtils.formatDate(dateList.get(dateList.size() - 1)));
                            summaryText.setText("正常" + normalDays + "天/请假" + leaveDays + "天/迟到" + lateDays + "次/早退" + earlyLeaveDays + "次/未签到" + missingCheckinCount + "次/未签退" + missingCheckoutCount + "次");
                            // Date strings are compared lexicographically, which is chronological
                            // only when they share a fixed-width form such as yyyy-MM-dd. With
                            // sortOrder 0 this sorts ascending, sets the pai_xu icon and flips
                            // sortOrder to 1, so the next tap on the date header sorts descending.
                            Collections.sort(personalDetails, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    return compareByDate((PersonalAttendanceDetails) o1, (PersonalAttendanceDetails) o2);
                                }

                                public int compareByDate(PersonalAttendanceDetails p1, PersonalAttendanceDetails p2) {
                                    return sortOrder == 1 ? p2.getDate().compareTo(p1.getDate()) : p1.getDate().compareTo(p2.getDate());
                                }
                            });
                            if (sortOrder == 1) {
                                imageDate.setBackgroundResource(R.drawable.pai_xu_xia);
                                sortOrder = 0;
                            } else {
                                imageDate.setBackgroundResource(R.drawable.pai_xu);
                                sortOrder = 1;
                            }
                            textDate.setTextColor(getResources().getColor(R.color.orangea));
                            adapter.notifyDataSetChanged();
                        }

                        // Closes the filter menu if the query came from it, and hides whichever
                        // loading dialog loadingDialog refers to, only after the last day has
                        // reported.
                        if (slidingMenu.isMenuShowing()) {
                            slidingMenu.toggle();
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                    }

                    break;
                case 1: //初始化周和时间
                    // Picks the week flagged now_week "1" as both start and end of the week
                    // filter. The loop never stops early, so if several weeks carry that flag the
                    // last one wins. substring(5) drops the first five characters of each bound,
                    // so a yyyy-MM-dd date appears as MM-dd.
                    for (int i = 0; i < weekList.size(); i++) {
                        if (weekList.get(i).getNow_week().equals("1")) {
                            selectedStartWeek = weekList.get(i);
                            startWeekTime.setText(weekList.get(i).getWeek() + "(" + weekList.get(i).getStart_week().substring(5) + " ~ " + weekList.get(i).getEnd_week().substring(5) + ")");
                            selectedEndWeek = weekList.get(i);
                            endWeekTime.setText(weekList.get(i).getWeek() + "(" + weekList.get(i).getStart_week().substring(5) + " ~ " + weekList.get(i).getEnd_week().substring(5) + ")");
                        }
                    }
                    // If no week was flagged as current, the first week is used instead. An empty
                    // week list leaves both fields blank, and confirming in week mode then shows
                    // the selection toast.
                    if (startWeekTime.getText().length() == 0) {
                        if (weekList.size() > 0) {
                            selectedStartWeek = weekList.get(0);
                            startWeekTime.setText(weekList.get(0).getWeek() + "(" + weekList.get(0).getStart_week().substring(5) + " ~ " + weekList.get(0).getEnd_week().substring(5) + ")");
                            selectedEndWeek = weekList.get(0);
                            endWeekTime.setText(weekList.get(0).getWeek() + "(" + weekList.get(0).getStart_week().substring(5) + " ~ " + weekList.get(0).getEnd_week().substring(5) + ")");
                        }
                    }
                    // Both day fields default to today's date in yyyy-MM-dd form.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date(System.currentTimeMillis());
                    startDayTime.setText(bartDateFormat.format(date));
                    endDayTime.setText(bartDateFormat.format(date));
                    break;
            }
        }
    };

    /**
     * Number of day requests that have reported for the current batch. It is reset to zero before
     * each confirmed query so it can be matched against the new dateList size.
     */
    int completedCount = 0;

    /**
     * Starts at 2 (day range). A mode button changes it only when it differs, and confirm uses it
     * to decide how dateList is built.
     */
    int queryMode = 2;// 0按学期查询 1按周查询 2按时间查询

    List<WeekDay> weekList = new ArrayList<>();// 学年周
    /**
     * Semester bounds filled by initViews. They limit the day pickers and form the range when
     * querying by semester, and stay null until that response arrives.
     */
    String beginTime, endTime;// 开始结束时间

    WeekDay selectedStartWeek;// 选中的开始周
    WeekDay selectedEndWeek;// 选中的结束周

    //右侧布局所有组件
    SlidingMenu slidingMenu;
    TextView accordanceSemester;//按照学期查询
    TextView accordanceWeek;//按周
    TextView accordanceTime;//按时间
    LinearLayout layoutTime;//查询时间的布局
    TextView startDayTime;//開始日期
    TextView endDayTime;//結束日期
    LinearLayout layoutWeek;
    TextView startWeekTime;//開始周
    TextView endWeekTime;//結束周
    TextView cancel;//取消
    TextView ensure;//确定

    /**
     * Direction for the next sort: 0 sorts ascending and 1 descending. Each sort flips it.
     */
    private int sortOrder = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_check_work_attendance);
        refreshText.setBackgroundResource(R.drawable.shuaixuan_white);
        refreshText.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.time_text);
        summaryText = (TextView) findViewById(R.id.summary_text);
        errLayout = (LinearLayout) findViewById(R.id.err_layout);
        textDate = (TextView) findViewById(R.id.text_date);
        textDate.setOnClickListener(this);
        imageDate = (ImageView) findViewById(R.id.image_date);
        attendanceList = (ListView) findViewById(R.id.attendance_list);
        adapter = new PersonalAttendanceAdapter2(this, personalDetails);
        attendanceList.setAdapter(adapter);
        bindListeners();
        // 获取数据
        flag = getIntent().getStringExtra("flag");
        // flag "0" means another person's record was opened, so the person and date range come
        // from the intent extras. Otherwise the list covers the signed-in user only.
        if (flag.equals("0")) {
            attendance = (AttendanceDetails) getIntent().getSerializableExtra("attendance");
            startDate = getIntent().getStringExtra("start_date");
            endDate = getIntent().getStringExtra("end_date");
            setTitleText(attendance.getReal_name());
            dateList = DateUtils.getDatesBetween(startDate, endDate);
        } else {
            setTitleText(app.getUserInfo().getName());
            @SuppressLint("SimpleDateFormat") SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(System.currentTimeMillis());
            // Passing today's date as both bounds asks for a single-day range.
            dateList = DateUtils.getDatesBetween(bartDateFormat.format(date), bartDateFormat.format(date));
        }
        loadingDialog = new LoadingDialog(this, "加载中...");
        loadingDialog.show();
        // Four threads run one submitted task per date. Each task only builds and enqueues its
        // Retrofit call; the responses arrive later through the callbacks. shutdown lets queued
        // tasks run but accepts no new ones, and each batch uses its own pool.
        ExecutorService es = Executors.newFixedThreadPool(4);
        for (int i = 0; i < dateList.size(); i++) {
            final int k = i;
            es.submit(new Runnable() {
                @Override
                public void run() {
                    loadDetails(DateUtils.formatDate(dateList.get(k)));
                }
            });
        }
        es.shutdown();
        // The filter-data request runs independently of the day requests, and its result comes
        // back through message 1.
        initViews();
    }

    /**
     * Fetches the school-year weeks and the term's start and end dates for the user's current
     * school year and term. It fills weekList, beginTime and endTime, then posts message 1 so the
     * handler can set the menu's default selections.
     */
    private void initViews() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        // The request JSON is a command name combined with a condition object. The signature is
        // computed over the combined object and sent together with the current time.
        JSONObject cmd = helper.buildCmdRequest("dy_teacher_attend_select_conditions");
        JSONObject cond = helper.buildJson("school_year", app.getUserInfo().getCur_school_year(), "school_term", app.getUserInfo().getCur_school_term());
        JSONObject args = helper.putCond(cmd, cond);
        String sign = helper.computeSignature(args);
        Call<String> call = service.getResponse(helper.putCond(cmd, cond).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject o = new JSONObject(body);
                    // Only a top-level code "0" fills the data and posts message 1. Any other
                    // code, a parse error or a network failure just logs, so the week and day
                    // fields keep their empty defaults.
                    if (JsonUtils.optString(o, "code").equals("0")) {
                        JSONObject week_list = JsonUtils.optJsonObject(o, "week_list");
                        // Each nested block has its own code, so weeks and term dates are accepted
                        // independently. Week labels are wrapped in the 第…周 form that the week
                        // pickers display.
                        if (JsonUtils.optString(week_list, "code").equals("0")) { // 学年周
                            JSONArray array = JsonUtils.optJsonArray(week_list, "results");
                            for (int i = 0; i < array.length(); ++i) {
                                JSONObject obj = array.getJSONObject(i);
                                WeekDay wd = new WeekDay();
                                wd.setWeek("第" + JsonUtils.optString(obj, "week") + "周");
                                wd.setStart_week(JsonUtils.optString(obj, "begin_date"));
                                wd.setEnd_week(JsonUtils.optString(obj, "end_date"));
                                wd.setNow_week(JsonUtils.optString(obj, "now_week"));
                                weekList.add(wd);
                            }
                        }

                        JSONObject begin_end_date = JsonUtils.optJsonObject(o, "begin_end_date");
                        if (JsonUtils.optString(begin_end_date, "code").equals("0")) { // 起止日期
                            JSONArray array = JsonUtils.optJsonArray(begin_end_date, "results");
                            // If results holds several entries, only the last one's start_time and
                            // end_time are kept.
                            for (int i = 0; i < array.length(); ++i) {
                                JSONObject obj = array.getJSONObject(i);
                                beginTime = JsonUtils.optString(obj, "start_time");
                                endTime = JsonUtils.optString(obj, "end_time");
                            }
                        }
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Requests one day's attendance for the chosen person. On success it adds the day's six counts
     * to the running totals and turns each list entry, with its child records, into a
     * PersonalAttendanceDetails appended to personalDetails. In every outcome it posts message 0
     * so the handler counts the day as done.
     */
    private void loadDetails(final String date) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmd = helper.buildCmdRequest("get_teacher_attend_statistic_detail");
        // user_id comes from the opened record when flag is "0", otherwise from the logged-in
        // user's info.
        JSONObject cond = helper.buildJson("user_id", flag.equals("0") ? attendance.getUser_id() : app.getUserInfo().getUserId(), "date", date);
        JSONObject args = helper.putCond(cmd, cond);
        String sign = helper.computeSignature(args);
        Call<String> call = service.getResponse(helper.putCond(cmd, cond).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject o = new JSONObject(body);
                    if (JsonUtils.optString(o, "code").equals("0")) {
                        JsonUtils.optString(o, "rule_id");
                        // The counts arrive as strings and go through Integer.parseInt. A missing
                        // or non-numeric value throws and jumps to the catch. Totals and records
                        // already added for this day stay, and the day is still reported as done.
                        normalDays += Integer.parseInt(JsonUtils.optString(o, "zhengchang"));
                        leaveDays += Integer.parseInt(JsonUtils.optString(o, "qingjia"));
                        lateDays += Integer.parseInt(JsonUtils.optString(o, "chidao"));
                        earlyLeaveDays += Integer.parseInt(JsonUtils.optString(o, "zaotui"));
                        missingCheckoutCount += Integer.parseInt(JsonUtils.optString(o, "weiqiantui"));
                        missingCheckinCount += Integer.parseInt(JsonUtils.optString(o, "weiqiandao"));
                        JSONArray list = JsonUtils.optJsonArray(o, "list");

                        // Each list entry becomes one row carrying its date and rule name. Its
                        // child array holds the per-period records, copied field by field into
                        // Attendance objects.
                        for (int i = 0; i < list.length(); ++i) {
                            JSONObject obj = list.getJSONObject(i);
                            PersonalAttendanceDetails details = new PersonalAttendanceDetails();
                            details.setDate(JsonUtils.optString(obj, "date"));
                            details.setRule_name(JsonUtils.optString(obj, "rule_name"));
                            List<Attendance> mList = new ArrayList<>();
                            JSONArray child = JsonUtils.optJsonArray(obj, "child");
                            for (int k = 0; k < child.length(); ++k) {
                                JSONObject child_obj = child.getJSONObject(k);
                                Attendance att = new Attendance();
                                att.setRule_id(JsonUtils.optString(child_obj, "rule_id"));
                                att.setRule_name(JsonUtils.optString(child_obj, "rule_name"));
                                att.setRule_period_detail_id(JsonUtils.optString(child_obj, "rule_period_detail_id"));
                                att.setReal_name(JsonUtils.optString(child_obj, "real_name"));
                                att.setUser_id(JsonUtils.optString(child_obj, "user_id"));
                                att.setAttendance_date(JsonUtils.optString(child_obj, "attendance_date"));
                                att.setAnother_name(JsonUtils.optString(child_obj, "another_name"));
                                att.setBegin_time(JsonUtils.optString(child_obj, "begin_time"));
                                att.setEnd_time(JsonUtils.optString(child_obj, "end_time"));
                                att.setSplit(JsonUtils.optString(child_obj, "split"));
                                att.setText(JsonUtils.optString(child_obj, "text"));
                                att.setText_color(JsonUtils.optString(child_obj, "text_color"));
                                att.setText_status(JsonUtils.optString(child_obj, "text_status"));
                                mList.add(att);
                            }
                            details.setmList(mList);
                            personalDetails.add(details);
                        }
                    }
                    // Also sent when code is not "0", so a rejected day still counts toward
                    // completion.
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Configures the right-side sliding filter menu and routes all its controls to this activity's
     * onClick. It runs before initViews, whose message 1 writes into these menu views.
     */
    private void bindListeners() {
        slidingMenu = (SlidingMenu) findViewById(R.id.slidingmenulayout);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        // 设置阴影宽度
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);//全屏允许滑动
        // 设置滑动菜单滑出时主页面显示的剩余宽度
        slidingMenu.setBehindOffsetRes(R.dimen.teacher_slidingmenu_offset);
        slidingMenu.setFadeDegree(0.4f);
        slidingMenu.setMenu(R.layout.right_check_work_attendance_fragment);
        // Tapping the menu container closes it when it is open.
        slidingMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingMenu.isMenuShowing()) {
                    slidingMenu.toggle();
                }
            }
        });
        //各种组件
        accordanceSemester = (TextView) slidingMenu.findViewById(R.id.accordance_semester);
        accordanceSemester.setOnClickListener(this);
        accordanceWeek = (TextView) slidingMenu.findViewById(R.id.accordance_week);
        accordanceWeek.setOnClickListener(this);
        accordanceTime = (TextView) slidingMenu.findViewById(R.id.accordance_time);
        accordanceTime.setOnClickListener(this);
        layoutTime = (LinearLayout) slidingMenu.findViewById(R.id.layout_time);
        startDayTime = (TextView) slidingMenu.findViewById(R.id.start_day_time);
        startDayTime.setOnClickListener(this);
        endDayTime = (TextView) slidingMenu.findViewById(R.id.end_day_time);
        endDayTime.setOnClickListener(this);
        layoutWeek = (LinearLayout) slidingMenu.findViewById(R.id.layout_week);
        startWeekTime = (TextView) slidingMenu.findViewById(R.id.start_week_time);
        startWeekTime.setOnClickListener(this);
        endWeekTime = (TextView) slidingMenu.findViewById(R.id.end_week_time);
        endWeekTime.setOnClickListener(this);
        cancel = (TextView) slidingMenu.findViewById(R.id.cancle);
        cancel.setOnClickListener(this);
        ensure = (TextView) slidingMenu.findViewById(R.id.ensure);
        ensure.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The refresh button in the title bar doubles as the filter-menu toggle.
            case R.id.refresh://打开筛选菜单

                slidingMenu.toggle();
                break;
            case R.id.text_date:
                // Same comparator and toggle as the one run after loading. Since sortOrder was
                // already flipped there, the first tap after a load reverses the order shown.
                Collections.sort(personalDetails, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByDate((PersonalAttendanceDetails) o1, (PersonalAttendanceDetails) o2);
                    }

                    public int compareByDate(PersonalAttendanceDetails p1, PersonalAttendanceDetails p2) {
                        return sortOrder == 1 ? p2.getDate().compareTo(p1.getDate()) : p1.getDate().compareTo(p2.getDate());
                    }
                });
                if (sortOrder == 1) {
                    imageDate.setBackgroundResource(R.drawable.pai_xu_xia);
                    sortOrder = 0;
                } else {
                    imageDate.setBackgroundResource(R.drawable.pai_xu);
                    sortOrder = 1;
                }
                textDate.setTextColor(getResources().getColor(R.color.orangea));
                adapter.notifyDataSetChanged();
                break;
            case R.id.accordance_semester://切换成按学期查询
                // A mode button acts only when its mode isn't already active. It turns orange with
                // white text, the other two turn gray with black, and only the matching input
                // layout is shown; semester mode shows neither.
                if (queryMode != 0) {
                    accordanceSemester.setBackground(getResources().getDrawable(R.drawable.text_orgin));
                    accordanceSemester.setTextColor(getResources().getColor(R.color.white));
                    accordanceWeek.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
                    accordanceWeek.setTextColor(getResources().getColor(R.color.black));
                    accordanceTime.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
                    accordanceTime.setTextColor(getResources().getColor(R.color.black));
                    layoutTime.setVisibility(View.GONE);
                    layoutWeek.setVisibility(View.GONE);
                    queryMode = 0;
                }
                break;
            case R.id.accordance_week://切换成按周查询
                if (queryMode != 1) {
                    accordanceSemester.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
                    accordanceSemester.setTextColor(getResources().getColor(R.color.black));
                    accordanceWeek.setBackground(getResources().getDrawable(R.drawable.text_orgin));
                    accordanceWeek.setTextColor(getResources().getColor(R.color.white));
                    accordanceTime.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
                    accordanceTime.setTextColor(getResources().getColor(R.color.black));
                    layoutTime.setVisibility(View.GONE);
                    layoutWeek.setVisibility(View.VISIBLE);
                    queryMode = 1;
                }
                break;
            case R.id.accordance_time://切换成按时间查询
                if (queryMode != 2) {
                    accordanceSemester.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
                    accordanceSemester.setTextColor(getResources().getColor(R.color.black));
                    accordanceWeek.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
                    accordanceWeek.setTextColor(getResources().getColor(R.color.black));
                    accordanceTime.setBackground(getResources().getDrawable(R.drawable.text_orgin));
                    accordanceTime.setTextColor(getResources().getColor(R.color.white));
                    layoutTime.setVisibility(View.VISIBLE);
                    layoutWeek.setVisibility(View.GONE);
                    queryMode = 2;
                }
                break;
            case R.id.start_day_time://选择開始时间
                // Both day pickers are bounded by beginTime and endTime with a zero time appended.
                // The returned string keeps only its first ten characters, the date part the field
                // shows.
                DateTimePickerDialog dialogStartDay = new DateTimePickerDialog(this, new DateTimePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String time) {
                        startDayTime.setText(time.substring(0, 10));
                    }
                }, beginTime + " 00:00", endTime + " 00:00");
                dialogStartDay.setShowTime(false);
                dialogStartDay.setShowDay(true);
                // An empty field opens the picker at the term start; otherwise it opens at the
                // date already chosen.
                if (startDayTime.getText().toString().equals("")) {
                    dialogStartDay.setSelectedDate(beginTime + " 00:00");
                } else {
                    dialogStartDay.setSelectedDate(startDayTime.getText().toString() + " 00:00");
                }
                break;
            case R.id.end_day_time://选择结束时间
                DateTimePickerDialog dialogEndDay = new DateTimePickerDialog(this, new DateTimePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String time) {
                        endDayTime.setText(time.substring(0, 10));
                    }
                }, beginTime + " 00:00", endTime + " 00:00");
                dialogEndDay.setShowTime(false);
                dialogEndDay.setShowDay(true);
                if (endDayTime.getText().toString().equals("")) {
                    dialogEndDay.setSelectedDate(beginTime + " 00:00");
                } else {
                    dialogEndDay.setSelectedDate(endDayTime.getText().toString() + " 00:00");
                }
                break;
            case R.id.start_week_time://选择开始周
                // Both week pickers offer the same weekList. Choosing a week stores it and shows
                // its label plus its MM-dd bounds.
                WeekPickerDialog startWeekPicker = new WeekPickerDialog(this, weekList);
                startWeekPicker.show();
                startWeekPicker.setOnWeekSelectedListener(new WeekPickerDialog.OnWeekSelectedListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onWeekSelected(WeekDay wd) {
                        selectedStartWeek = wd;
                        startWeekTime.setText(wd.getWeek() + "(" + wd.getStart_week().substring(5) + " ~ " + wd.getEnd_week().substring(5) + ")");
                    }
                });
                break;
            case R.id.end_week_time://选择结束周
                WeekPickerDialog endWeekPicker = new WeekPickerDialog(this, weekList);
                endWeekPicker.show();
                endWeekPicker.setOnWeekSelectedListener(new WeekPickerDialog.OnWeekSelectedListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onWeekSelected(WeekDay wd) {
                        selectedEndWeek = wd;
                        endWeekTime.setText(wd.getWeek() + "(" + wd.getStart_week().substring(5) + " ~ " + wd.getEnd_week().substring(5) + ")");
                    }
                });
                break;
            case R.id.cancle://取消
                slidingMenu.toggle();
                break;
            case R.id.ensure://确定
                // Validation depends on the mode: week and day-range modes need both fields
                // non-empty, and semester mode always passes. A missing value shows the toast and
                // stops without touching the current results.
                boolean isRequired = true;
                if (queryMode == 0) {
                    //全部不做判断，默认已经选择一学期为条件
                } else if (queryMode == 1) {//按周查询
                    if (TextUtils.isEmpty(startWeekTime.getText().toString()) || TextUtils.isEmpty(endWeekTime.getText().toString()))
                        isRequired = false;
                } else {
                    if (TextUtils.isEmpty(startDayTime.getText().toString()) || TextUtils.isEmpty(endDayTime.getText().toString()))
                        isRequired = false;
                }
                if (!isRequired) {
                    Toast.makeText(this, "请选择查询时间!!!", Toast.LENGTH_LONG).show();
                    break;
                }
                // A new dialog is created for each query, and the handler dismisses whichever one
                // this field refers to when the batch finishes.
                loadingDialog = new LoadingDialog(this, "加载中...");
                loadingDialog.show();
                // Totals, completion count and list are reset before new requests go out. Each day
                // callback adds into them, and the handler compares completedCount with the new
                // dateList size.
                normalDays = 0;
                lateDays = 0;
                earlyLeaveDays = 0;
                leaveDays = 0;
                missingCheckoutCount = 0;
                missingCheckinCount = 0;
                // Week mode spans from the start week's first day to the end week's last day, so
                // picking weeks 3 and 5 covers all three weeks. Day mode uses the two picked
                // dates, and semester mode uses the term bounds.
                if (queryMode == 1) { // 按周（按周查询该周内的所有天数）
                    dateList = DateUtils.getDatesBetween(selectedStartWeek.getStart_week(), selectedEndWeek.getEnd_week());

                } else if (queryMode == 2) { // 按时间
                    dateList = DateUtils.getDatesBetween(startDayTime.getText().toString(), endDayTime.getText().toString());

                } else { // 按学期（查询整个学期的所有天数）
                    dateList = DateUtils.getDatesBetween(beginTime, endTime);
                }
                completedCount = 0;
                personalDetails.clear();
                adapter.notifyDataSetChanged();
                // Same per-day submission as in onCreate, now over the range just chosen.
                ExecutorService es = Executors.newFixedThreadPool(4);
                for (int i = 0; i < dateList.size(); i++) {
                    final int k = i;
                    es.submit(new Runnable() {
                        @Override
                        public void run() {
                            loadDetails(DateUtils.formatDate(dateList.get(k)));
                        }
                    });
                }
                es.shutdown();
                break;
        }
    }
}
