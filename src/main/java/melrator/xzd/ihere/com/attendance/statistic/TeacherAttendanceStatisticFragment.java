/*
 * Shows attendance statistics in one Android fragment with two views: a today view of five
 * expandable groups loaded once from the server, and a query view filled from a right-side sliding
 * filter panel. The panel's choices come from one request whose result reaches the UI through
 * messageHandler. The choices are a whole term, a week range or a day range, plus a set of rules.
 * Pressing ensure splits the chosen range into single dates and sends one signed request per date;
 * each response adds rows to allDetails and displayedDetails and raises six totals. Message 4
 * counts the finished requests until all dates are in, then merges rows per user and rule and
 * shows the table with its summary line, which can then be searched by substring and sorted by any
 * of eight columns.
 */
package melrator.xzd.ihere.com.attendance.statistic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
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

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Activity.SchoolManage.TeachersAttendance.BeingPushedAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.TeachersAttendance.CheckWorkAttendanceDetailsAct;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.AttendanceDetails;
import melrator.xzd.ihere.com.Bean.CurrentAttendance;
import melrator.xzd.ihere.com.Bean.Rule;
import melrator.xzd.ihere.com.Bean.WeekDay;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.Slidingmenu.SlidingMenu;
import melrator.xzd.ihere.com.View.WarpLinearLayout;
import melrator.xzd.ihere.com.View.WeekPickerDialog;
import melrator.xzd.ihere.com.View.DateTimePickerDialog;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.CurrentAttendanceAdapter;
import melrator.xzd.ihere.com.adapter.AttendanceDetailsAdapter;

/**
 * Lint's ValidFragment check is suppressed because of the one-argument constructor; a fragment
 * re-created by the system goes through the empty constructor instead, and onCreate then fills
 * appContext and app from the host activity.
 */
@SuppressLint("ValidFragment")
public class TeacherAttendanceStatisticFragment extends Fragment implements View.OnClickListener {
    /**
     * Error panel; made visible when the today request fails, when a query finishes with no rows,
     * and by message 5, and hidden whenever either data view is shown.
     */
    LinearLayout errLayout;
    TextView errText;
    /**
     * Right-side panel holding the query filters; its child views are looked up on it rather than
     * on the root view, and shuaiXuanReceiver, cancel and the end of a query toggle it.
     */
    SlidingMenu slidingMenu;

    /**
     * Three mode tabs; onClick restyles all three together so that only the tab matching
     * accordanceMode carries the highlighted background and white text.
     */
    TextView accordanceSemester;
    TextView accordanceWeek;
    TextView accordanceTime;
    /**
     * Holds the start and end day texts and is visible only in mode 2; the texts hold yyyy-MM-dd
     * strings that ensure passes to DateUtils.getDatesBetween as they stand.
     */
    LinearLayout timeLayout;
    TextView startDayText;
    TextView endDayText;
    /**
     * Holds the start and end week texts and is visible only in mode 1; the texts are labels only,
     * while the dates sent come from startWeek and endWeek.
     */
    LinearLayout weekLayout;
    TextView startWeekText;
    TextView endWeekText;
    /**
     * Wrapping container with one tag per rule; refreshRuleTags empties and refills it on every
     * change.
     */
    WarpLinearLayout assessmentLayout;
    TextView cancelButton;
    TextView ensureButton;

    /**
     * Today view with the date text and the expandable list of five groups; the handler, ensure
     * and backReceiver never leave it and searchLayout visible together.
     */
    LinearLayout nowTimeLayout;
    TextView nowTimeText;
    ExpandableListView expandableList;
    CurrentAttendanceAdapter currentAttendanceAdapter;
    /**
     * The same list instance the adapter was built with, so filling it and calling
     * notifyDataSetChanged is enough to refresh the groups; the response callback appends to it
     * rather than replacing it.
     */
    List<CurrentAttendance> currentAttendanceList = new ArrayList<>();
    TextView hintText;

    /**
     * Query view with the search box, the sortable header and the result table; ensure switches to
     * it before loading.
     */
    LinearLayout searchLayout;
    EditText searchEdit;
    ImageView clearImage;
    TextView searchText;

    /**
     * Eight header cells, each a click target in onClick that sorts displayedDetails by one column
     * and swaps that column's header image.
     */
    LinearLayout nameLayout;
    ImageView nameImage;
    LinearLayout projectLayout;
    ImageView projectImage;
    LinearLayout normalLayout;
    ImageView normalImage;
    LinearLayout leaveLayout;
    ImageView leaveImage;
    LinearLayout lateLayout;
    ImageView lateImage;
    LinearLayout leaveEarlyLayout;
    ImageView leaveEarlyImage;
    LinearLayout notSignInLayout;
    ImageView notSignInImage;
    LinearLayout notSignOutLayout;
    ImageView notSignOutImage;

    ListView attendanceList;
    TextView beingPushedText;
    /**
     * Rows the table shows; the adapter holds this list, so it is only cleared and refilled in
     * place. While loading, rows are appended here as they arrive; after the last date it is
     * rebuilt from the merged allDetails, and filterAttendance and the sort clicks change it
     * afterwards.
     */
    List<AttendanceDetails> displayedDetails = new ArrayList<>();
    /**
     * Every row of the current query and the source for search filtering and for the list handed
     * to the being-pushed screen. After all dates have answered it holds one merged row per
     * user_id and rule_name pair.
     */
    List<AttendanceDetails> allDetails = new ArrayList<>();
    AttendanceDetailsAdapter detailsAdapter;

    TextView timeText;
    TextView summaryText;

    TextView nameText;
    TextView projectText;
    TextView normalText;
    TextView leaveText;
    TextView lateText;
    TextView earlyLeaveText;
    TextView notSignInText;
    TextView notSignOutText;

    /**
     * Obtained in onCreate and used there and in onDestroy to register and unregister the two
     * receivers.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * Term bounds from loadSelectConditions; both day pickers are limited to them and mode 0
     * queries exactly this range. Both stay null until that request succeeds.
     */
    String startDate;
    String endDate;
    /**
     * Chosen weeks for mode 1; ensure takes the first day of startWeek and the last day of
     * endWeek, so a pair of weeks covers every day between them.
     */
    WeekDay startWeek;
    WeekDay endWeek;
    LoadingDialog loadingDialog;
    /**
     * Dates of the last query in order; its first and last entries label the table and go to the
     * detail and being-pushed screens, and its size is the number of per-date answers message 4
     * waits for.
     */
    List<Date> dates;

    /**
     * Totals over all dates of the last query, reset by ensure and raised by each successful
     * per-date response; message 4 prints them in the summary line.
     */
    int normalDayCount = 0;
    int lateCount = 0;
    int earlyLeaveCount = 0;
    int leaveDayCount = 0;
    int notSignOutCount = 0;
    int notSignInCount = 0;

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Preselects the current week as both start and end; the loop does not stop at the
                // first match, so if several weeks carry now_week "1" the last one wins.
                case 0:
                    for (int i = 0; i < weekList.size(); i++) {
                        if (weekList.get(i).getNow_week().equals("1")) {
                            startWeek = weekList.get(i);
                            // substring(5) drops the first five characters, so a date in
                            // yyyy-MM-dd form is shown as MM-dd.
                            startWeekText.setText(weekList.get(i).getWeek() + "(" + weekList.get(i).getStart_week().substring(5) + " ~ " + weekList.get(i).getEnd_week().substring(5) + ")");

                            endWeek = weekList.get(i);
                            endWeekText.setText(weekList.get(i).getWeek() + "(" + weekList.get(i).getStart_week().substring(5) + " ~ " + weekList.get(i).getEnd_week().substring(5) + ")");
                        }
                    }

                    // No week was flagged current, so the first week becomes the default; with an
                    // empty week list both week texts stay empty and ensure refuses to run in mode
                    // 1.
                    if (startWeekText.getText().length() == 0 && weekList.size() > 0) {
                        startWeek = weekList.get(0);
                        startWeekText.setText(weekList.get(0).getWeek() + "(" + weekList.get(0).getStart_week().substring(5) + " ~ " + weekList.get(0).getEnd_week().substring(5) + ")");

                        endWeek = weekList.get(0);
                        endWeekText.setText(weekList.get(0).getWeek() + "(" + weekList.get(0).getStart_week().substring(5) + " ~ " + weekList.get(0).getEnd_week().substring(5) + ")");
                    }

                    // Both day texts start at today's date, so mode 2, the starting mode, can be
                    // confirmed at once and queries a single day.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date(System.currentTimeMillis());
                    startDayText.setText(dateFormat.format(date));
                    endDayText.setText(dateFormat.format(date));

                    // Drawn here because ruleList was filled by the same response that sent this
                    // message.
                    refreshRuleTags();
                    break;
                // Code 1 shows msg.obj, which must be a String, as a long toast.
                case 1:
                    String msgStr = (String) msg.obj;
                    Toast.makeText(appContext, msgStr, Toast.LENGTH_LONG).show();
                    break;
                // Shows the today view; the adapter picks up the groups the response callback
                // already appended.
                case 2:
                    errLayout.setVisibility(View.GONE);
                    nowTimeLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    currentAttendanceAdapter.notifyDataSetChanged();

                    // Opens the first group only when the response produced groups, since
                    // expandGroup needs a valid position.
                    if (currentAttendanceList.size() > 0) {
                        expandableList.expandGroup(0);
                    }

                    // Keeps at most one group open: expanding any group collapses every other one.
                    expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            int groupCount = expandableList.getExpandableListAdapter().getGroupCount();
                            for (int i = 0; i < groupCount; i++) {
                                if (i != groupPosition) {
                                    expandableList.collapseGroup(i);
                                }
                            }
                        }
                    });
                    break;
                // The today request failed or returned a non-zero code, so only the error panel is
                // left visible.
                case 3:
                    errLayout.setVisibility(View.VISIBLE);
                    nowTimeLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    break;
                // Each per-date request sends exactly one code 4 whatever its outcome, so the
                // count reaches dates.size() once every request has answered; ensure resets it to
                // zero before sending.
                case 4:
                    pendingRequestCount++;

                    if (pendingRequestCount == dates.size()) {
                        // displayedDetails received every row directly while loading, so an empty
                        // list here means no date returned any rows.
                        if (displayedDetails.size() == 0) {
                            errLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Merges rows of the same user and rule across dates by summing their
                            // six counts into the earlier row and removing the later one. j walks
                            // down from the end, so removing index j never shifts a row still to
                            // be visited. Example: rows with zhengchang "1", chidao "0" and
                            // zhengchang "1", chidao "1" for one user and rule become one row with
                            // "2" and "1".
                            for (int i = 0; i < allDetails.size(); i++) {
                                for (int j = allDetails.size() - 1; j > i; j--) {
                                    if (allDetails.get(i).getUser_id().equals(allDetails.get(j).getUser_id()) && allDetails.get(i).getRule_name().equals(allDetails.get(j).getRule_name())) {
                                        // Counts are kept as strings, so each is parsed with
                                        // Integer.parseInt, summed and written back as text.
                                        allDetails.get(i).setZhengchang((Integer.parseInt(allDetails.get(i).getZhengchang()) + Integer.parseInt(allDetails.get(j).getZhengchang())) + "");
                                        allDetails.get(i).setQingjia((Integer.parseInt(allDetails.get(i).getQingjia()) + Integer.parseInt(allDetails.get(j).getQingjia())) + "");
                                        allDetails.get(i).setChidao((Integer.parseInt(allDetails.get(i).getChidao()) + Integer.parseInt(allDetails.get(j).getChidao())) + "");
                                        allDetails.get(i).setZaotui((Integer.parseInt(allDetails.get(i).getZaotui()) + Integer.parseInt(allDetails.get(j).getZaotui())) + "");
                                        allDetails.get(i).setWeiqiantui((Integer.parseInt(allDetails.get(i).getWeiqiantui()) + Integer.parseInt(allDetails.get(j).getWeiqiantui())) + "");
                                        allDetails.get(i).setWeiqiandao((Integer.parseInt(allDetails.get(i).getWeiqiandao()) + Integer.parseInt(allDetails.get(j).getWeiqiandao())) + "");

                                        allDetails.remove(j);
                                    }
                                }
                            }

                            // The table is rebuilt from the merged rows, replacing the unmerged
                            // ones appended during loading.
                            displayedDetails.clear();
                            for (int i = 0; i < allDetails.size(); i++) {
                                displayedDetails.add(allDetails.get(i));
                            }
                            detailsAdapter.notifyDataSetChanged();

                            // Labels the table with the first and last queried dates as formatted
                            // by DateUtils.
                            timeText.setText(DateUtils.formatDate(dates.get(0)) + "-" + DateUtils.formatDate(dates.get(dates.size() - 1)));
                            // Joins the six totals, each with its label and unit, in the order
                            // normalDayCount, leaveDayCount, lateCount, earlyLeaveCount,
                            // notSignInCount, notSignOutCount.
                            summaryText.setText("正常" + normalDayCount + "天/" + "请假" + leaveDayCount + "天/" + "迟到" + lateCount + "次/" + "早退" + earlyLeaveCount + "次/" + "未签到" + notSignInCount + "次/" + "未签退" + notSignOutCount + "次");

                            errLayout.setVisibility(View.GONE);
                        }

                        // Runs once per query, when the last answer is counted: the panel, open
                        // since ensure was pressed in it, is toggled, and the non-cancelable
                        // loading dialog from ensure is dismissed.
                        slidingMenu.toggle();
                        loadingDialog.dismiss();
                    }
                    break;
                // Hides the loading dialog and shows the error panel; loadingDialog exists only
                // after ensure has run once.
                case 5:
                    loadingDialog.dismiss();
                    errLayout.setVisibility(View.VISIBLE);
                    break;
                // Rule tag clicks arrive here with the tag's index; the flag is flipped and all
                // tags redrawn so their colors follow the new state.
                case 10:
                    int itemPosition = (int) msg.obj;
                    if (ruleList.get(itemPosition).isSelect()) {
                        ruleList.get(itemPosition).setSelect(false);
                    } else {
                        ruleList.get(itemPosition).setSelect(true);
                    }

                    refreshRuleTags();
                    break;
            }
        }

    };

    /**
     * Handles the Enter key on the search box: the soft keyboard is hidden and the event consumed,
     * while any other key returns false and is handled normally.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The key action is not checked, so both the down and the up event of one press take
            // this branch.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is only asked to hide while the input method is active.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }

                // Returning true keeps the EditText's own handling of Enter from running.
                return true;
            }
            return false;
        }
    };

    /**
     * Receives the fragment's back broadcast: if the query or error view is showing and today data
     * exists, back returns to the today view; otherwise the ACTBACK broadcast is sent on for its
     * other receivers.
     */
    BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (nowTimeLayout.getVisibility() == View.GONE && currentAttendanceList.size() > 0) {
                errLayout.setVisibility(View.GONE);
                nowTimeLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
            } else {
                Intent allFanhui = new Intent("android.intent.action.ACTBACK");
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(allFanhui);
            }
        }
    };

    /**
     * Each SHUAIXUAN broadcast opens the filter panel when closed and closes it when open.
     */
    BroadcastReceiver shuaiXuanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            slidingMenu.toggle();
        }
    };

    /**
     * Rebuilds displayedDetails from allDetails: rows whose name, rule name or any of the six
     * counts contain the text after trimming are kept, and empty text restores all rows. Matching
     * is plain substring, so "1" also matches counts such as "10" or "21". A sort applied before
     * is lost, since rows come back in allDetails order.
     */
    private void filterAttendance(String text) {
        if (!TextUtils.isEmpty(text)) {
            displayedDetails.clear();

            for (AttendanceDetails details : allDetails) {
                String real_name = details.getReal_name();
                String rule_name = details.getRule_name();
                String zhengchang = details.getZhengchang();
                String qingjia = details.getQingjia();
                String weiqiandao = details.getWeiqiandao();
                String weiqiantui = details.getWeiqiantui();
                String chidao = details.getChidao();
                String zaotui = details.getZaotui();

                // contains is case-sensitive, and only the field values are trimmed, not the
                // search text.
                if (real_name.trim().contains(text) || zhengchang.trim().contains(text) || qingjia.trim().contains(text) || weiqiandao.trim().contains(text) || weiqiantui.trim().contains(text) || chidao.trim().contains(text) || zaotui.trim().contains(text) || rule_name.trim().contains(text)) {
                    displayedDetails.add(details);
                }
            }

            detailsAdapter.notifyDataSetChanged();
        } else {
            displayedDetails.clear();
            displayedDetails.addAll(allDetails);
            detailsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads today's summary once per view creation. A Retrofit instance with the scalars converter
     * is built for the call so the raw body comes back as a String, and the command goes out with
     * the current time and a signature from RequestHelper.
     */
    private void loadCurrentAttendance() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();

        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        // The today command takes no conditions, so condObject stays empty.
        JSONObject cmdObject = helper.buildCmdRequest("get_teacher_attend_statistic");
        JSONObject condObject = new JSONObject();
        // The signature covers the same cmdObject and condObject that putCond combines again for
        // the body text, so neither may change between the two calls.
        String sig = helper.computeSignature(helper.putCond(cmdObject, condObject));
        Call<String> call = apiService.getResponse(helper.putCond(cmdObject, condObject).toString(), helper.getCurrentTime(), sig);

        // enqueue runs the call in the background, and Retrofit on Android delivers this callback
        // on the main thread.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A body that is absent or not valid JSON makes the parse below throw, which
                    // the catch treats like a failed request.
                    String body = response.body();

                    JSONObject object = new JSONObject(body);
                    String code = JsonUtils.optString(object, "code");

                    // Code "0" means success. The five groups are appended in a fixed order, each
                    // with a count text and a name list string read from matching keys of the
                    // top-level object.
                    if (code.equals("0")) {
                        nowTimeText.setText(JsonUtils.optString(object, "date"));

                        CurrentAttendance currentAttendance1 = new CurrentAttendance();
                        currentAttendance1.setTitle("请假");
                        currentAttendance1.setNum_text(JsonUtils.optString(object, "qingjia_text"));
                        currentAttendance1.setName_list(JsonUtils.optString(object, "qingjia_list"));
                        currentAttendanceList.add(currentAttendance1);

                        CurrentAttendance currentAttendance2 = new CurrentAttendance();
                        currentAttendance2.setTitle("迟到");
                        currentAttendance2.setNum_text(JsonUtils.optString(object, "chidao_text"));
                        currentAttendance2.setName_list(JsonUtils.optString(object, "chidao_list"));
                        currentAttendanceList.add(currentAttendance2);

                        CurrentAttendance currentAttendance3 = new CurrentAttendance();
                        currentAttendance3.setTitle("早退");
                        currentAttendance3.setNum_text(JsonUtils.optString(object, "zaotui_text"));
                        currentAttendance3.setName_list(JsonUtils.optString(object, "zaotui_list"));
                        currentAttendanceList.add(currentAttendance3);

                        CurrentAttendance currentAttendance4 = new CurrentAttendance();
                        currentAttendance4.setTitle("未签到");
                        currentAttendance4.setNum_text(JsonUtils.optString(object, "weiqiandao_text"));
                        currentAttendance4.setName_list(JsonUtils.optString(object, "weiqiandao_list"));
                        currentAttendanceList.add(currentAttendance4);

                        CurrentAttendance currentAttendance5 = new CurrentAttendance();
                        currentAttendance5.setTitle("未签退");
                        currentAttendance5.setNum_text(JsonUtils.optString(object, "weiqiantui_text"));
                        currentAttendance5.setName_list(JsonUtils.optString(object, "weiqiantui_list"));
                        currentAttendanceList.add(currentAttendance5);

                        // Code 2 shows the today view with the groups just appended.
                        messageHandler.sendEmptyMessage(2);
                    } else {
                        // A non-zero code, a parse error and a transport failure all end in code
                        // 3, which shows the error panel.
                        messageHandler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                messageHandler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Fills the hint text with a help note rendered from HTML. The ImageGetter parses each img
     * source as an integer, loads it as a drawable resource and bounds it at its intrinsic size,
     * since a drawable without bounds has zero size.
     */
    private void showHelpText() {
        hintText.setText(Html.fromHtml("<br />" + "帮助说明:<br /><br />" + "1、点击\"<img src='2131165314'>\"" + "可实现按照学年、学期、日期查询全校教师考勤情况。<br /><br />" + "2、点击记录条，可实现教师考勤详情查询。<br /><br />" + "3、可实现通过APP、短信、微信通道发送考勤信息给相应老师。", new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = Integer.parseInt(source);
                Drawable d = getResources().getDrawable(id);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        }, null));
    }

    int accordanceMode = 2; // 0表示按学年、学期查询，1表示按周查询，2表示按日期查询

    /**
     * Weeks of the current term from loadSelectConditions, each with a label, start and end dates
     * and a now_week flag; both week pickers receive this list.
     */
    List<WeekDay> weekList = new ArrayList<>();
    /**
     * Rules offered as filter tags, all selected when loaded; a rule's select flag decides whether
     * ensure sends its rule_id.
     */
    List<Rule> ruleList = new ArrayList<>();

    /**
     * Application object giving the API base URL and the user's current school year and term; set
     * by the one-argument constructor or by onCreate.
     */
    MyApplication app;
    /**
     * Number of per-date answers counted by message 4 for the current query.
     */
    int pendingRequestCount = 0;

    /**
     * Used by the system when it re-creates the fragment; appContext and app stay null until
     * onCreate fills them.
     */
    public TeacherAttendanceStatisticFragment() {
    }

    /**
     * Stores the given context for toasts, adapters and starting activities, and casts its
     * application context to MyApplication, so the app must run with that Application class.
     */
    public TeacherAttendanceStatisticFragment(Context appContext) {
        this.appContext = appContext;
        app = (MyApplication) appContext.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so root layout attributes that depend on a container are
        // dropped.
        View view = inflater.inflate(R.layout.fm_statistical, null);

        errLayout = (LinearLayout) view.findViewById(R.id.err_layout);
        errText = (TextView) view.findViewById(R.id.err_text);

        // Sets up the filter panel on the right, opening by touch anywhere on screen, with the
        // shadow, offset and fade taken from resources and constants.
        slidingMenu = (SlidingMenu) view.findViewById(R.id.slidingmenulayout);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindOffsetRes(R.dimen.teacher_slidingmenu_offset);
        slidingMenu.setFadeDegree(0.4f);
        slidingMenu.setMenu(R.layout.statistical_fragmentright);
        // A click on the menu container closes the panel when it is open and does nothing
        // otherwise.
        slidingMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (slidingMenu.isMenuShowing()) {
                    slidingMenu.toggle();
                }
            }
        });

        // The filter widgets live in the menu layout set above, so they are found through
        // slidingMenu; every click target routes to this fragment's onClick.
        accordanceSemester = (TextView) slidingMenu.findViewById(R.id.accordance_semester);
        accordanceSemester.setOnClickListener(this);

        accordanceWeek = (TextView) slidingMenu.findViewById(R.id.accordance_week);
        accordanceWeek.setOnClickListener(this);

        accordanceTime = (TextView) slidingMenu.findViewById(R.id.accordance_time);
        accordanceTime.setOnClickListener(this);

        timeLayout = (LinearLayout) slidingMenu.findViewById(R.id.layout_time);
        startDayText = (TextView) slidingMenu.findViewById(R.id.start_day_time);
        startDayText.setOnClickListener(this);
        endDayText = (TextView) slidingMenu.findViewById(R.id.end_day_time);
        endDayText.setOnClickListener(this);

        weekLayout = (LinearLayout) slidingMenu.findViewById(R.id.layout_week);
        startWeekText = (TextView) slidingMenu.findViewById(R.id.start_week_time);
        startWeekText.setOnClickListener(this);
        endWeekText = (TextView) slidingMenu.findViewById(R.id.end_week_time);
        endWeekText.setOnClickListener(this);

        assessmentLayout = (WarpLinearLayout) slidingMenu.findViewById(R.id.assessment_layout);

        cancelButton = (TextView) slidingMenu.findViewById(R.id.cancle);
        cancelButton.setOnClickListener(this);
        ensureButton = (TextView) slidingMenu.findViewById(R.id.ensure);
        ensureButton.setOnClickListener(this);

        nowTimeLayout = (LinearLayout) view.findViewById(R.id.now_time_layout);
        nowTimeText = (TextView) view.findViewById(R.id.text_time);
        expandableList = (ExpandableListView) view.findViewById(R.id.ex_list);
        // The adapter receives currentAttendanceList itself, which the today response later fills.
        currentAttendanceAdapter = new CurrentAttendanceAdapter(appContext, currentAttendanceList);
        expandableList.setAdapter(currentAttendanceAdapter);

        // The help text is set once here and does not depend on any loaded data.
        hintText = (TextView) view.findViewById(R.id.hint_text);
        showHelpText();

        searchLayout = (LinearLayout) view.findViewById(R.id.search_layout);

        searchEdit = (EditText) view.findViewById(R.id.search_edit);
        clearImage = (ImageView) view.findViewById(R.id.clear_image);
        searchText = (TextView) view.findViewById(R.id.search_text);

        // Filters on every edit, so the table follows the text as it is typed; the clear and
        // search icons show only while the box holds text.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchEdit.getText().toString().length() > 0) {
                    clearImage.setVisibility(View.VISIBLE);
                    searchText.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);
                    searchText.setVisibility(View.GONE);
                }

                filterAttendance(searchEdit.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEdit.setOnKeyListener(keyListener);

        // The keyboard's search action filters again; returning false leaves the action's default
        // handling in place.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    filterAttendance(searchEdit.getText().toString());
                }
                return false;
            }
        });

        // Clearing the text fires onTextChanged, which restores all rows and hides both icons;
        // hiding them here gives the same state.
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");

                clearImage.setVisibility(View.GONE);
                searchText.setVisibility(View.GONE);
            }
        });

        // The search icon reapplies the current text, which onTextChanged has normally applied
        // already.
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterAttendance(searchEdit.getText().toString());
            }
        });

        // Each header cell is registered with this fragment's onClick, which tells them apart by
        // view id.
        nameLayout = (LinearLayout) view.findViewById(R.id.name_layout);
        nameLayout.setOnClickListener(this);
        nameImage = (ImageView) view.findViewById(R.id.name_image);
        projectLayout = (LinearLayout) view.findViewById(R.id.project_layout);
        projectLayout.setOnClickListener(this);
        projectImage = (ImageView) view.findViewById(R.id.project_image);
        normalLayout = (LinearLayout) view.findViewById(R.id.normal_layout);
        normalLayout.setOnClickListener(this);
        normalImage = (ImageView) view.findViewById(R.id.normal_image);
        leaveLayout = (LinearLayout) view.findViewById(R.id.leave_layout);
        leaveLayout.setOnClickListener(this);
        leaveImage = (ImageView) view.findViewById(R.id.leave_image);
        lateLayout = (LinearLayout) view.findViewById(R.id.late_layout);
        lateLayout.setOnClickListener(this);
        lateImage = (ImageView) view.findViewById(R.id.late_image);
        leaveEarlyLayout = (LinearLayout) view.findViewById(R.id.leave_early_layout);
        leaveEarlyLayout.setOnClickListener(this);
        leaveEarlyImage = (ImageView) view.findViewById(R.id.leave_early_image);
        notSignInLayout = (LinearLayout) view.findViewById(R.id.not_sign_layout);
        notSignInLayout.setOnClickListener(this);
        notSignInImage = (ImageView) view.findViewById(R.id.not_sign_image);
        notSignOutLayout = (LinearLayout) view.findViewById(R.id.not_sign_back_layout);
        notSignOutLayout.setOnClickListener(this);
        notSignOutImage = (ImageView) view.findViewById(R.id.not_sign_back_image);

        attendanceList = (ListView) view.findViewById(R.id.attendance_inquiry_list);
        // The adapter gets displayedDetails itself and -1 as its third argument; the sort clicks
        // later pass column indexes 0 to 7 through setSelectedIndex.
        detailsAdapter = new AttendanceDetailsAdapter(appContext, displayedDetails, -1);
        attendanceList.setAdapter(detailsAdapter);
        // A row click opens the detail screen for the row at that position in displayedDetails,
        // with flag "0" and the first and last dates of the query; rows only exist after a query,
        // so dates is set by then.
        attendanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(appContext, CheckWorkAttendanceDetailsAct.class);
                intent.putExtra("flag", "0");
                intent.putExtra("attendance", displayedDetails.get(position));
                intent.putExtra("start_date", DateUtils.formatDate(dates.get(0)));
                intent.putExtra("end_date", DateUtils.formatDate(dates.get(dates.size() - 1)));

                appContext.startActivity(intent);
            }
        });

        beingPushedText = (TextView) view.findViewById(R.id.being_pushed);
        beingPushedText.setOnClickListener(this);
        // Header line above the table: timeText shows the queried range and summaryText the six
        // totals, both written by message 4.
        timeText = (TextView) view.findViewById(R.id.time_text);
        summaryText = (TextView) view.findViewById(R.id.summary_text);

        // Column titles; each sort click colors its own column's title and grays the other seven.
        nameText = (TextView) view.findViewById(R.id.text_name);
        projectText = (TextView) view.findViewById(R.id.text_attendance_project);
        normalText = (TextView) view.findViewById(R.id.text_zhengchang);
        leaveText = (TextView) view.findViewById(R.id.text_qingjia);
        lateText = (TextView) view.findViewById(R.id.text_chidao);
        earlyLeaveText = (TextView) view.findViewById(R.id.text_zaqotui);
        notSignInText = (TextView) view.findViewById(R.id.text_weiqiandao);
        notSignOutText = (TextView) view.findViewById(R.id.text_weiqiantui);

        // Both requests start only after every view is bound, because the handler messages they
        // lead to write to these views.
        loadCurrentAttendance();
        loadSelectConditions();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appContext is null only when the system used the empty constructor, and the host
        // activity then takes its place.
        if (appContext == null) {
            // re-created by the system through the no-argument constructor
            appContext = getActivity();
            app = (MyApplication) appContext.getApplicationContext();
        }
        // Both receivers are registered here and removed in onDestroy, so they stay registered for
        // the whole life of the fragment.
        localBroadcastManager = LocalBroadcastManager.getInstance(appContext);

        IntentFilter shuaiXuanFilter = new IntentFilter();
        shuaiXuanFilter.addAction("android.intent.action.SHUAIXUAN");
        localBroadcastManager.registerReceiver(shuaiXuanReceiver, shuaiXuanFilter);

        IntentFilter fanhuiFilter = new IntentFilter();
        fanhuiFilter.addAction("android.intent.action.STATISTICALFRAGMENTBACK");
        localBroadcastManager.registerReceiver(backReceiver, fanhuiFilter);
    }

    @Override
    public void onDestroy() {
        // Unregistering is wrapped so an exception during it is only logged and teardown
        // continues.
        super.onDestroy();
        try {
            localBroadcastManager.unregisterReceiver(shuaiXuanReceiver);
            localBroadcastManager.unregisterReceiver(backReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        // One listener serves every filter control, header cell and the being-pushed text, told
        // apart by view id.
        switch (v.getId()) {
            // Mode 0 hides both the week and day rows because the term's own startDate and endDate
            // become the range; the restyling only runs when the mode actually changes.
            case R.id.accordance_semester:
                if (accordanceMode != 0) {
                    accordanceSemester.setBackground(getResources().getDrawable(R.drawable.text_orgin));
                    accordanceSemester.setTextColor(getResources().getColor(R.color.white));
                    accordanceWeek.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
                    accordanceWeek.setTextColor(getResources().getColor(R.color.black));
                    accordanceTime.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
                    accordanceTime.setTextColor(getResources().getColor(R.color.black));

                    timeLayout.setVisibility(View.GONE);
                    weekLayout.setVisibility(View.GONE);

                    accordanceMode = 0;
                }
                break;
            // Mode 1 shows only the week row.
            case R.id.accordance_week:
                if (accordanceMode != 1) {
                    accordanceSemester.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
                    accordanceSemester.setTextColor(getResources().getColor(R.color.black));
                    accordanceWeek.setBackground(getResources().getDrawable(R.drawable.text_orgin));
                    accordanceWeek.setTextColor(getResources().getColor(R.color.white));
                    accordanceTime.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
                    accordanceTime.setTextColor(getResources().getColor(R.color.black));

                    timeLayout.setVisibility(View.GONE);
                    weekLayout.setVisibility(View.VISIBLE);

                    accordanceMode = 1;
                }
                break;
            // Mode 2 shows only the day row and is the mode the fragment starts in.
            case R.id.accordance_time:
                if (accordanceMode != 2) {
                    accordanceSemester.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
                    accordanceSemester.setTextColor(getResources().getColor(R.color.black));
                    accordanceWeek.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
                    accordanceWeek.setTextColor(getResources().getColor(R.color.black));
                    accordanceTime.setBackground(getResources().getDrawable(R.drawable.text_orgin));
                    accordanceTime.setTextColor(getResources().getColor(R.color.white));

                    timeLayout.setVisibility(View.VISIBLE);
                    weekLayout.setVisibility(View.GONE);

                    accordanceMode = 2;
                }
                break;
            // Cancel only closes the panel; the chosen filters stay as they are.
            case R.id.cancle:
                slidingMenu.toggle();
                break;
            // The start day picker is limited to the term from startDate to endDate, with " 00:00"
            // added to fit the picker's date-time strings, and opens on the current text or on the
            // term start when the text is empty. Only the first ten characters of the picked
            // value, the yyyy-MM-dd part, are kept.
            case R.id.start_day_time:
                DateTimePickerDialog startDateDialog = new DateTimePickerDialog(appContext, new DateTimePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String dateValue) {
                        startDayText.setText(dateValue.substring(0, 10));
                    }
                }, startDate + " 00:00", endDate + " 00:00");
                startDateDialog.setTimeVisible(false);
                startDateDialog.setLoop(true);
                if (startDayText.getText().toString().equals("")) {
                    startDateDialog.show(startDate + " 00:00");
                } else {
                    startDateDialog.show(startDayText.getText().toString() + " 00:00");
                }
                break;
            // The end day picker uses the same term limits and also opens on the term start when
            // its text is empty.
            case R.id.end_day_time:
                DateTimePickerDialog endDateDialog = new DateTimePickerDialog(appContext, new DateTimePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String dateValue) {
                        endDayText.setText(dateValue.substring(0, 10));
                    }
                }, startDate + " 00:00", endDate + " 00:00");
                endDateDialog.setTimeVisible(false);
                endDateDialog.setLoop(true);
                if (endDayText.getText().toString().equals("")) {
                    endDateDialog.show(startDate + " 00:00");
                } else {
                    endDateDialog.show(endDayText.getText().toString() + " 00:00");
                }
                break;
            // Week picker over weekList; the listener is attached after show and stores the chosen
            // week, whose dates, not its label, feed the query.
            case R.id.start_week_time:
                WeekPickerDialog startWeekDialog = new WeekPickerDialog(appContext, weekList);
                startWeekDialog.show();
                startWeekDialog.setOnWeekSelectedListener(new WeekPickerDialog.OnWeekSelectedListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onWeekSelected(WeekDay Week) {
                        startWeek = Week;
                        startWeekText.setText(Week.getWeek() + "(" + Week.getStart_week().substring(5) + " ~ " + Week.getEnd_week().substring(5) + ")");
                    }
                });

                break;
            // Same as the start week, writing endWeek and its label.
            case R.id.end_week_time:
                WeekPickerDialog endWeekDialog = new WeekPickerDialog(appContext, weekList);
                endWeekDialog.show();
                endWeekDialog.setOnWeekSelectedListener(new WeekPickerDialog.OnWeekSelectedListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onWeekSelected(WeekDay Week) {
                        endWeek = Week;
                        endWeekText.setText(Week.getWeek() + "(" + Week.getStart_week().substring(5) + " ~ " + Week.getEnd_week().substring(5) + ")");
                    }
                });

                break;
            // Runs the query: validate, collect the rules, show the loading dialog and query view,
            // clear old rows, build the date list, reset the totals, then send one request per
            // date whose answers message 4 counts.
            case R.id.ensure:
                boolean hasTime = true;
                // Mode 0 needs no check because the range comes from the term; modes 1 and 2 need
                // both of their texts filled.
                if (accordanceMode != 0) {
                    if (accordanceMode == 1) {
                        if (TextUtils.isEmpty(startWeekText.getText().toString()) || TextUtils.isEmpty(endWeekText.getText().toString())) {
                            hasTime = false;
                        }
                    } else {
                        if (TextUtils.isEmpty(startDayText.getText().toString()) || TextUtils.isEmpty(endDayText.getText().toString())) {
                            hasTime = false;
                        }
                    }

                    if (!hasTime) {
                        Toast.makeText(appContext, "请选择查询时间!!!", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Only selected rules are sent; their ids are joined into one rule_id condition
                // for every request.
                List<Rule> list = new ArrayList<>();
                for (int i = 0; i < ruleList.size(); i++) {
                    if (ruleList.get(i).isSelect()) {
                        list.add(ruleList.get(i));
                    }
                }

                // With no rule selected nothing is sent, which also keeps loadAttendanceDetails
                // from receiving an empty list.
                if (list.size() == 0) {
                    Toast.makeText(appContext, "请选择查询项目!", Toast.LENGTH_LONG).show();
                    return;
                }

                // Not cancelable, so the dialog stays until message 4 sees the last answer or
                // message 5 dismisses it.
                loadingDialog = new LoadingDialog(appContext, "加载中...");
                loadingDialog.show();
                loadingDialog.setCancelable(false);

                // Switches from the today or error view to the query view.
                if (searchLayout.getVisibility() == View.GONE) {
                    errLayout.setVisibility(View.GONE);
                    nowTimeLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                }

                // Old rows are cleared before any request is sent, so this query's answers start
                // from empty lists, and the adapter is told at once so the table empties.
                displayedDetails.clear();
                allDetails.clear();
                detailsAdapter.notifyDataSetChanged();

                // 加载数据
                if (accordanceMode == 1) { // 按周查询
                    // Whole weeks: from the first day of startWeek to the last day of endWeek.
                    dates = DateUtils.getDatesBetween(startWeek.getStart_week(), endWeek.getEnd_week());
                } else if (accordanceMode == 2) { // 按时间查询
                    dates = DateUtils.getDatesBetween(startDayText.getText().toString(), endDayText.getText().toString());
                } else { // 按学期查询
                    // Mode 0 spans the term bounds from loadSelectConditions.
                    dates = DateUtils.getDatesBetween(startDate, endDate);
                }

                // The Runnables read this local copy, so a later ensure that replaces dates cannot
                // change which dates these tasks request.
                final List<Date> dateList = dates;

                // Counters restart for each query; message 4 compares pendingRequestCount with
                // dates.size(), so it must begin at zero.
                pendingRequestCount = 0;
                normalDayCount = 0;
                lateCount = 0;
                earlyLeaveCount = 0;
                leaveDayCount = 0;
                notSignOutCount = 0;
                notSignInCount = 0;

                // Four threads run the tasks, and each task only builds and enqueues its Retrofit
                // call, which then runs on Retrofit's background threads. Example: a seven-day
                // range submits seven tasks, and message 4 finishes on the seventh answer.
                ExecutorService executorService = Executors.newFixedThreadPool(4);// 创建一个线程池
                for (int i = 0; i < dates.size(); i++) {
                    final int finalI = i;
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() { // 执行耗时任务
                            loadAttendanceDetails(DateUtils.formatDate(dateList.get(finalI)), list);
                        }
                    });
                }
                // shutdown lets the submitted tasks run to the end but accepts no new ones; each
                // query makes its own pool.
                executorService.shutdown(); // 关闭线程池

                break;
            // Sorts the visible rows by real_name with String.compareTo: ascending when
            // nameSortOrder is 0, descending when 1, then flips the flag. The image pai_xu goes
            // with an ascending sort and pai_xu_xia with a descending one, and the other seven
            // column images switch to pai_xu_hui.
            case R.id.name_layout:
                Collections.sort(displayedDetails, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        AttendanceDetails details1 = (AttendanceDetails) o1;
                        AttendanceDetails details2 = (AttendanceDetails) o2;
                        return compareDetails(details1, details2);
                    }

                    public int compareDetails(AttendanceDetails o1, AttendanceDetails o2) {
                        int result = 0;
                        // The flag is read while the sort runs, before it is flipped below, so it
                        // gives the order of this click.
                        if (nameSortOrder == 1) {
                            result = o2.getReal_name().compareTo(o1.getReal_name());
                        } else {
                            result = o1.getReal_name().compareTo(o2.getReal_name());
                        }
                        return result;
                    }
                });

                // Example: a first click with flag 0 sorts ascending and sets 1, and the next
                // click sorts descending and sets 0. Flags of other columns are kept, so returning
                // to a column continues its own alternation.
                if (nameSortOrder == 1) {
                    nameImage.setBackgroundResource(R.drawable.pai_xu_xia);
                    nameSortOrder = 0;
                } else {
                    nameImage.setBackgroundResource(R.drawable.pai_xu);
                    nameSortOrder = 1;
                }

                // Highlights this column's title and grays the rest.
                nameText.setTextColor(getResources().getColor(R.color.orangea));
                projectText.setTextColor(getResources().getColor(R.color.gray));
                normalText.setTextColor(getResources().getColor(R.color.gray));
                leaveText.setTextColor(getResources().getColor(R.color.gray));
                lateText.setTextColor(getResources().getColor(R.color.gray));
                earlyLeaveText.setTextColor(getResources().getColor(R.color.gray));
                notSignInText.setTextColor(getResources().getColor(R.color.gray));
                notSignOutText.setTextColor(getResources().getColor(R.color.gray));

                projectImage.setBackgroundResource(R.drawable.pai_xu_hui);
                normalImage.setBackgroundResource(R.drawable.pai_xu_hui);
                leaveImage.setBackgroundResource(R.drawable.pai_xu_hui);
                lateImage.setBackgroundResource(R.drawable.pai_xu_hui);
                leaveEarlyImage.setBackgroundResource(R.drawable.pai_xu_hui);
                notSignInImage.setBackgroundResource(R.drawable.pai_xu_hui);
                notSignOutImage.setBackgroundResource(R.drawable.pai_xu_hui);

                // notifyDataSetChanged redraws the sorted rows, and setSelectedIndex hands the
                // adapter this column's index, from 0 for the name column up to 7 for the
                // getWeiqiantui column.
                detailsAdapter.notifyDataSetChanged();
                detailsAdapter.setSelectedIndex(0);
                break;
            // Same toggle as the name column, comparing rule_name strings, with column index 1.
            case R.id.project_layout:
                Collections.sort(displayedDetails, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        AttendanceDetails details1 = (AttendanceDetails) o1;
                        AttendanceDetails details2 = (AttendanceDetails) o2;
                        return compareDetails(details1, details2);
                    }

                    public int compareDetails(AttendanceDetails o1, AttendanceDetails o2) {
                        int result = 0;
                        if (projectSortOrder == 1) {
                            result = o2.getRule_name().compareTo(o1.getRule_name());
                        } else {
                            result = o1.getRule_name().compareTo(o2.getRule_name());
                        }
                        return result;
                    }
                });

                if (projectSortOrder == 1) {
                    projectImage.setBackgroundResource(R.drawable.pai_xu_xia);
                    projectSortOrder = 0;
                } else {
                    projectImage.setBackgroundResource(R.drawable.pai_xu);
                    projectSortOrder = 1;
                }

                projectText.setTextColor(getResources().getColor(R.color.orangea));
                nameText.setTextColor(getResources().getColor(R.color.gray));
                normalText.setTextColor(getResources().getColor(R.color.gray));
                leaveText.setTextColor(getResources().getColor(R.color.gray));
                lateText.setTextColor(getResources().getColor(R.color.gray));
                earlyLeaveText.setTextColor(getResources().getColor(R.color.gray));
                notSignInText.setTextColor(getResources().getColor(R.color.gray));
                notSignOutText.setTextColor(getResources().getColor(R.color.gray));

                nameImage.setBackgroundResource(R.drawable.pai_xu_hui);
                normalImage.setBackgroundResource(R.drawable.pai_xu_hui);
                leaveImage.setBackgroundResource(R.drawable.pai_xu_hui);
                lateImage.setBackgroundResource(R.drawable.pai_xu_hui);
                leaveEarlyImage.setBackgroundResource(R.drawable.pai_xu_hui);
                notSignInImage.setBackgroundResource(R.drawable.pai_xu_hui);
                notSignOutImage.setBackgroundResource(R.drawable.pai_xu_hui);

                detailsAdapter.notifyDataSetChanged();
                detailsAdapter.setSelectedIndex(1);
                break;
            // Numeric columns compare parsed counts by subtraction, so "10" sorts after "9",
            // unlike a string comparison; this one compares getZhengchang with column index 2.
            case R.id.normal_layout:
                Collections.sort(displayedDetails, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        AttendanceDetails details1 = (AttendanceDetails) o1;
                        AttendanceDetails details2 = (AttendanceDetails) o2;
                        return compareDetails(details1, details2);
                    }

                    public int compareDetails(AttendanceDetails o1, AttendanceDetails o2) {
                        int result = 0;
                        if (normalSortOrder == 1) {
                            result = Integer.parseInt(o2.getZhengchang()) - Integer.parseInt(o1.getZhengchang());
                        } else {
                            result = Integer.parseInt(o1.getZhengchang()) - Integer.parseInt(o2.getZhengchang());
                        }
                        return result;
                    }
                });

                if (normalSortOrder == 1) {
                    normalImage.setBackgroundResource(R.drawable.pai_xu_xia);
                    normalSortOrder = 0;
                } else {
                    normalImage.setBackgroundResource(R.drawable.pai_xu);
                    normalSortOrder = 1;
                }

                normalText.setTextColor(getResources().getColor(R.color.orangea));
                nameText.setTextColor(getResources().getColor(R.color.gray));
                projectText.setTextColor(getResources().getColor(R.color.gray));
                leaveText.setTextColor(getResources().getColor(R.color.gray));
                lateText.setTextColor(getResources().getColor(R.color.gray));
                earlyLeaveText.setTextColor(getResources().getColor(R.color.gray));
                notSignInText.setTextColor(getResources().getColor(R.color.gray));
                notSignOutText.setTextColor(getResources().getColor(R.color.gray));

                projectImage.setBackgroundResource(R.drawable.pai_xu_hui);
                nameImage.setBackgroundResource(R.drawable.pai_xu_hui);
                leaveImage.setBackgroundResource(R.drawable.pai_xu_hui);
                lateImage.setBackgroundResource(R.drawable.pai_xu_hui);
                leaveEarlyImage.setBackgroundResource(R.drawable.pai_xu_hui);
                notSignInImage.setBackgroundResource(R.drawable.pai_xu_hui);
                notSignOutImage.setBackgroundResource(R.drawable.pai_xu_hui);

                detailsAdapter.notifyDataSetChanged();
                detailsAdapter.setSelectedIndex(2);
                break;
            // Same numeric toggle for getQingjia, column index 3.
            case R.id.leave_layout:
                Collections.sort(displayedDetails, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        AttendanceDetails details1 = (AttendanceDetails) o1;
                        AttendanceDetails details2 = (AttendanceDetails) o2;
                        return compareDetails(details1, details2);
                    }

                    public int compareDetails(AttendanceDetails o1, AttendanceDetails o2) {
                        int result = 0;
                        if (leaveSortOrder == 1) {
                            result = Integer.parseInt(o2.getQingjia()) - Integer.parseInt(o1.getQingjia());
                        } else {
                            result = Integer.parseInt(o1.getQingjia()) - Integer.parseInt(o2.getQingjia());
                        }
                        return result;
                    }
                });

                if (leaveSortOrder == 1) {
                    leaveImage.setBackgroundResource(R.drawable.pai_xu_xia);
                    leaveSortOrder = 0;
                } else {
                    leaveImage.setBackgroundResource(R.drawable.pai_xu);
                    leaveSortOrder = 1;
                }

                leaveText.setTextColor(getResources().getColor(R.color.orangea));
                nameText.setTextColor(getResources().getColor(R.color.gray));
                projectText.setTextColor(getResources().getColor(R.color.gray));
                normalText.setTextColor(getResources().getColor(R.color.gray));
                lateText.setTextColor(getResources().getColor(R.color.gray));
                earlyLeaveText.setTextColor(getResources().getColor(R.color.gray));
                notSignInText.setTextColor(getResources().getColor(R.color.gray));
                notSignOutText.setTextColor(getResources().getColor(R.color.gray));

                projectImage.setBackgroundResource(R.drawable.pai_xu_hui);
                normalImage.setBackgroundResource(R.drawable.pai_xu_hui);
                nameImage.setBackgroundResource(R.drawable.pai_xu_hui);
                lateImage.setBackgroundResource(R.drawable.pai_xu_hui);
                leaveEarlyImage.setBackgroundResource(R.drawable.pai_xu_hui);
                notSignInImage.setBackgroundResource(R.drawable.pai_xu_hui);
                notSignOutImage.setBackgroundResource(R.drawable.pai_xu_hui);

                detailsAdapter.notifyDataSetChanged();
                detailsAdapter.setSelectedIndex(3);
                break;
            // Same numeric toggle for getChidao, column index 4.
            case R.id.late_layout:
                Collections.sort(displayedDetails, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        AttendanceDetails details1 = (AttendanceDetails) o1;
                        AttendanceDetails details2 = (AttendanceDetails) o2;
                        return compareDetails(details1, details2);
                    }

                    public int compareDetails(AttendanceDetails o1, AttendanceDetails o2) {
                        int result = 0;
                        if (lateSortOrder == 1) {
                            result = Integer.parseInt(o2.getChidao()) - Integer.parseInt(o1.getChidao());
                        } else {
                            result = Integer.parseInt(o1.getChidao()) - Integer.parseInt(o2.getChidao());
                        }
                        return result;
                    }
                });

                if (lateSortOrder == 1) {
                    lateImage.setBackgroundResource(R.drawable.pai_xu_xia);
                    lateSortOrder = 0;
                } else {
                    lateImage.setBackgroundResource(R.drawable.pai_xu);
                    lateSortOrder = 1;
                }

                lateText.setTextColor(getResources().getColor(R.color.orangea));
                nameText.setTextColor(getResources().getColor(R.color.gray));
                projectText.setTextColor(getResources().getColor(R.color.gray));
                normalText.setTextColor(getResources().getColor(R.color.gray));
                leaveText.setTextColor(getResources().getColor(R.color.gray));
                earlyLeaveText.setTextColor(getResources().getColor(R.color.gray));
                notSignInText.setTextColor(getResources().getColor(R.color.gray));
                notSignOutText.setTextColor(getResources().getColor(R.color.gray));

                projectImage.setBackgroundResource(R.drawable.pai_xu_hui);
                normalImage.setBackgroundResource(R.drawable.pai_xu_hui);
                nameImage.setBackgroundResource(R.drawable.pai_xu_hui);
                leaveImage.setBackgroundResource(R.drawable.pai_xu_hui);
                leaveEarlyImage.setBackgroundResource(R.drawable.pai_xu_hui);
                notSignInImage.setBackgroundResource(R.drawable.pai_xu_hui);
                notSignOutImage.setBackgroundResource(R.drawable.pai_xu_hui);

                detailsAdapter.notifyDataSetChanged();
                detailsAdapter.setSelectedIndex(4);
                break;
            // Same numeric toggle for getZaotui with its own earlyLeaveSortOrder flag, column
            // index 5.
            case R.id.leave_early_layout:
                Collections.sort(displayedDetails, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        AttendanceDetails details1 = (AttendanceDetails) o1;
                        AttendanceDetails details2 = (AttendanceDetails) o2;
                        return compareDetails(details1, details2);
                    }

                    public int compareDetails(AttendanceDetails o1, AttendanceDetails o2) {
                        int result = 0;
                        if (earlyLeaveSortOrder == 1) {
                            result = Integer.parseInt(o2.getZaotui()) - Integer.parseInt(o1.getZaotui());
                        } else {
                            result = Integer.parseInt(o1.getZaotui()) - Integer.parseInt(o2.getZaotui());
                        }
                        return result;
                    }
                });

                if (earlyLeaveSortOrder == 1) {
                    leaveEarlyImage.setBackgroundResource(R.drawable.pai_xu_xia);
                    earlyLeaveSortOrder = 0;
                } else {
                    leaveEarlyImage.setBackgroundResource(R.drawable.pai_xu);
                    earlyLeaveSortOrder = 1;
                }

                earlyLeaveText.setTextColor(getResources().getColor(R.color.orangea));
                nameText.setTextColor(getResources().getColor(R.color.gray));
                projectText.setTextColor(getResources().getColor(R.color.gray));
                normalText.setTextColor(getResources().getColor(R.color.gray));
                leaveText.setTextColor(getResources().getColor(R.color.gray));
                lateText.setTextColor(getResources().getColor(R.color.gray));
                notSignInText.setTextColor(getResources().getColor(R.color.gray));
                notSignOutText.setTextColor(getResources().getColor(R.color.gray));

                projectImage.setBackgroundResource(R.drawable.pai_xu_hui);
                normalImage.setBackgroundResource(R.drawable.pai_xu_hui);
                nameImage.setBackgroundResource(R.drawable.pai_xu_hui);
                leaveImage.setBackgroundResource(R.drawable.pai_xu_hui);
                lateImage.setBackgroundResource(R.drawable.pai_xu_hui);
                notSignInImage.setBackgroundResource(R.drawable.pai_xu_hui);
                notSignOutImage.setBackgroundResource(R.drawable.pai_xu_hui);

                detailsAdapter.notifyDataSetChanged();
                detailsAdapter.setSelectedIndex(5);
                break;
            // Same numeric toggle for getWeiqiandao, column index 6.
            case R.id.not_sign_layout:
                Collections.sort(displayedDetails, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        AttendanceDetails details1 = (AttendanceDetails) o1;
                        AttendanceDetails details2 = (AttendanceDetails) o2;
                        return compareDetails(details1, details2);
                    }

                    public int compareDetails(AttendanceDetails o1, AttendanceDetails o2) {
                        int result = 0;
                        if (notSignInSortOrder == 1) {
                            result = Integer.parseInt(o2.getWeiqiandao()) - Integer.parseInt(o1.getWeiqiandao());
                        } else {
                            result = Integer.parseInt(o1.getWeiqiandao()) - Integer.parseInt(o2.getWeiqiandao());
                        }
                        return result;
                    }
                });

                if (notSignInSortOrder == 1) {
                    notSignInImage.setBackgroundResource(R.drawable.pai_xu_xia);
                    notSignInSortOrder = 0;
                } else {
                    notSignInImage.setBackgroundResource(R.drawable.pai_xu);
                    notSignInSortOrder = 1;
                }

                notSignInText.setTextColor(getResources().getColor(R.color.orangea));
                nameText.setTextColor(getResources().getColor(R.color.gray));
                projectText.setTextColor(getResources().getColor(R.color.gray));
                normalText.setTextColor(getResources().getColor(R.color.gray));
                leaveText.setTextColor(getResources().getColor(R.color.gray));
                lateText.setTextColor(getResources().getColor(R.color.gray));
                earlyLeaveText.setTextColor(getResources().getColor(R.color.gray));
                notSignOutText.setTextColor(getResources().getColor(R.color.gray));

                projectImage.setBackgroundResource(R.drawable.pai_xu_hui);
                normalImage.setBackgroundResource(R.drawable.pai_xu_hui);
                nameImage.setBackgroundResource(R.drawable.pai_xu_hui);
                leaveImage.setBackgroundResource(R.drawable.pai_xu_hui);
                lateImage.setBackgroundResource(R.drawable.pai_xu_hui);
                leaveEarlyImage.setBackgroundResource(R.drawable.pai_xu_hui);
                notSignOutImage.setBackgroundResource(R.drawable.pai_xu_hui);

                detailsAdapter.notifyDataSetChanged();
                detailsAdapter.setSelectedIndex(6);
                break;
            // Same numeric toggle for getWeiqiantui, column index 7.
            case R.id.not_sign_back_layout:
                Collections.sort(displayedDetails, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        AttendanceDetails details1 = (AttendanceDetails) o1;
                        AttendanceDetails details2 = (AttendanceDetails) o2;
                        return compareDetails(details1, details2);
                    }

                    public int compareDetails(AttendanceDetails o1, AttendanceDetails o2) {
                        int result = 0;
                        if (notSignOutSortOrder == 1) {
                            result = Integer.parseInt(o2.getWeiqiantui()) - Integer.parseInt(o1.getWeiqiantui());
                        } else {
                            result = Integer.parseInt(o1.getWeiqiantui()) - Integer.parseInt(o2.getWeiqiantui());
                        }
                        return result;
                    }
                });

                if (notSignOutSortOrder == 1) {
                    notSignOutImage.setBackgroundResource(R.drawable.pai_xu_xia);
                    notSignOutSortOrder = 0;
                } else {
                    notSignOutImage.setBackgroundResource(R.drawable.pai_xu);
                    notSignOutSortOrder = 1;
                }

                notSignOutText.setTextColor(getResources().getColor(R.color.orangea));
                nameText.setTextColor(getResources().getColor(R.color.gray));
                projectText.setTextColor(getResources().getColor(R.color.gray));
                normalText.setTextColor(getResources().getColor(R.color.gray));
                leaveText.setTextColor(getResources().getColor(R.color.gray));
                lateText.setTextColor(getResources().getColor(R.color.gray));
                earlyLeaveText.setTextColor(getResources().getColor(R.color.gray));
                notSignInText.setTextColor(getResources().getColor(R.color.gray));

                projectImage.setBackgroundResource(R.drawable.pai_xu_hui);
                normalImage.setBackgroundResource(R.drawable.pai_xu_hui);
                nameImage.setBackgroundResource(R.drawable.pai_xu_hui);
                leaveImage.setBackgroundResource(R.drawable.pai_xu_hui);
                lateImage.setBackgroundResource(R.drawable.pai_xu_hui);
                leaveEarlyImage.setBackgroundResource(R.drawable.pai_xu_hui);
                notSignInImage.setBackgroundResource(R.drawable.pai_xu_hui);

                detailsAdapter.notifyDataSetChanged();
                detailsAdapter.setSelectedIndex(7);
                break;
            // Opens the being-pushed screen with every row of the query, not only the filtered
            // ones, plus the first and last query dates.
            case R.id.being_pushed:
                Intent intent = new Intent(appContext, BeingPushedAct.class);
                // allDetails is an ArrayList, which is Serializable; the cast selects the
                // Serializable overload of putExtra.
                intent.putExtra("mList", (Serializable) allDetails);
                intent.putExtra("start_date", DateUtils.formatDate(dates.get(0)));
                intent.putExtra("end_date", DateUtils.formatDate(dates.get(dates.size() - 1)));

                appContext.startActivity(intent);
                break;
        }
    }

    /**
     * Sends one request for a single date and the selected rules and feeds the answer into the
     * shared lists and totals. It is called from the pool threads, but Retrofit delivers the
     * callback on the main thread, so the lists and counters change there, in the order answers
     * arrive. Each outcome sends exactly one code 4.
     */
    private void loadAttendanceDetails(final String date, List<Rule> list) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();

        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmdObject = helper.buildCmdRequest("get_teacher_attend_statistic_search");
        JSONObject condObject = new JSONObject();
        try {
            // Joins the rule ids with commas and cuts the trailing one; example: ids 3 and 7 give
            // "3,7," and the sent value "3,7". ensure guarantees a non-empty list; an exception
            // here is only logged and the request is still sent.
            StringBuffer ruleIdList = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                ruleIdList.append(list.get(i).getRule_id());
                ruleIdList.append(",");
            }

            condObject.put("rule_id", ruleIdList.toString().substring(0, ruleIdList.toString().length() - 1));
            // date is one day in the form DateUtils.formatDate produces.
            condObject.put("date", date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Signed and sent the same way as the today request.
        String sig = helper.computeSignature(helper.putCond(cmdObject, condObject));
        Call<String> call = apiService.getResponse(helper.putCond(cmdObject, condObject).toString(), helper.getCurrentTime(), sig);

        call.enqueue(new Callback<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();

                    JSONObject object = new JSONObject(body);
                    String code = JsonUtils.optString(object, "code");

                    if (code.equals("0")) {
                        // The response's rule_id is copied onto every row it returns.
                        String ruleId = JsonUtils.optString(object, "rule_id");

                        // Response-level counts are added to the query totals; a value that does
                        // not parse as an integer throws before the rows are read, and the catch
                        // still sends code 4.
                        normalDayCount += Integer.parseInt(JsonUtils.optString(object, "zhengchang"));
                        leaveDayCount += Integer.parseInt(JsonUtils.optString(object, "qingjia"));
                        lateCount += Integer.parseInt(JsonUtils.optString(object, "chidao"));
                        earlyLeaveCount += Integer.parseInt(JsonUtils.optString(object, "zaotui"));
                        notSignOutCount += Integer.parseInt(JsonUtils.optString(object, "weiqiantui"));
                        notSignInCount += Integer.parseInt(JsonUtils.optString(object, "weiqiandao"));

                        // Each row goes into both lists: displayedDetails so message 4 can tell
                        // that results arrived, and allDetails so they can be merged.
                        JSONArray array = JsonUtils.optJsonArray(object, "list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject result = array.getJSONObject(i);

                            AttendanceDetails details = new AttendanceDetails();
                            details.setRule_id(ruleId);
                            details.setUser_id(JsonUtils.optString(result, "user_id"));
                            details.setReal_name(JsonUtils.optString(result, "real_name"));
                            details.setRule_name(JsonUtils.optString(result, "rule_name"));
                            details.setZhengchang(JsonUtils.optString(result, "zhengchang"));
                            details.setQingjia(JsonUtils.optString(result, "qingjia"));
                            details.setWeiqiandao(JsonUtils.optString(result, "weiqiandao"));
                            details.setWeiqiantui(JsonUtils.optString(result, "weiqiantui"));
                            details.setChidao(JsonUtils.optString(result, "chidao"));
                            details.setZaotui(JsonUtils.optString(result, "zaotui"));
                            // The row's date comes from the top-level response, not from the row
                            // itself.
                            details.setDate(JsonUtils.optString(object, "date"));

                            displayedDetails.add(details);
                            allDetails.add(details);
                        }
                    }

                    // Sent after success and after a non-zero code alike, so a query still
                    // completes when a date has no data.
                    messageHandler.sendEmptyMessage(4);
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(4);
                }
            }

            // A transport failure also counts as an answered date.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                messageHandler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * Loads the filter panel choices for the user's current school year and term: the term's
     * weeks, its start and end, and the rules. The three parts come in one response, each with its
     * own code, and only a good rule part sends code 0 to draw them. Failures are only logged, so
     * the panel keeps its empty state.
     */
    private void loadSelectConditions() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();

        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmdObject = helper.buildCmdRequest("dy_teacher_attend_select_conditions");
        // Conditions are the current school year and term from MyApplication's user info.
        JSONObject condObject = helper.buildJson("school_year", app.getUserInfo().getCur_school_year(), "school_term", app.getUserInfo().getCur_school_term());
        String sig = helper.computeSignature(helper.putCond(cmdObject, condObject));
        Call<String> call = apiService.getResponse(helper.putCond(cmdObject, condObject).toString(), helper.getCurrentTime(), sig);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();

                    JSONObject object = new JSONObject(body);
                    String code = JsonUtils.optString(object, "code");

                    if (code.equals("0")) {
                        // Weeks are appended to weekList in the order of the results.
                        JSONObject weekListObject = JsonUtils.optJsonObject(object, "week_list");
                        if (JsonUtils.optString(weekListObject, "code").equals("0")) {
                            JSONArray array = JsonUtils.optJsonArray(weekListObject, "results");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject result = array.getJSONObject(i);

                                WeekDay week = new WeekDay();
                                // The label wraps the week number in fixed text and is what both
                                // week texts and the pickers show.
                                week.setWeek("第" + JsonUtils.optString(result, "week") + "周");
                                week.setStart_week(JsonUtils.optString(result, "begin_date"));
                                week.setEnd_week(JsonUtils.optString(result, "end_date"));
                                week.setNow_week(JsonUtils.optString(result, "now_week"));

                                weekList.add(week);
                            }
                        }

                        // If the results hold several entries, the last one's start_time and
                        // end_time remain in startDate and endDate.
                        JSONObject semester = JsonUtils.optJsonObject(object, "begin_end_date");
                        if (JsonUtils.optString(semester, "code").equals("0")) {
                            JSONArray array = JsonUtils.optJsonArray(semester, "results");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject result = array.getJSONObject(i);

                                startDate = JsonUtils.optString(result, "start_time");
                                endDate = JsonUtils.optString(result, "end_time");
                            }
                        }

                        // Rules start selected, so a first ensure uses every rule.
                        JSONObject rule = JsonUtils.optJsonObject(object, "rule");
                        if (JsonUtils.optString(rule, "code").equals("0")) {
                            JSONArray array = JsonUtils.optJsonArray(rule, "results");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject result = array.getJSONObject(i);

                                Rule rule_item = new Rule();
                                rule_item.setName(JsonUtils.optString(result, "name"));
                                rule_item.setRule_id(JsonUtils.optString(result, "rule_id"));
                                rule_item.setUser_count(JsonUtils.optString(result, "user_count"));
                                rule_item.setVerify_mode(JsonUtils.optString(result, "verify_mode"));
                                rule_item.setSelect(true);

                                ruleList.add(rule_item);
                            }

                            // Code 0 is sent only from here, after the rules are read, and its
                            // handler also sets the week and day defaults; if the rule part fails,
                            // the week and day texts stay empty.
                            messageHandler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; no error view or toast follows.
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
     * setBackground needs API 16, hence the NewApi suppression. Rebuilds every tag from ruleList:
     * selected rules get the highlighted background and white text, the others the gray background
     * and black text.
     */
    @SuppressLint("NewApi")
    private void refreshRuleTags() {
        assessmentLayout.removeAllViews();

        for (int i = 0; i < ruleList.size(); i++) {
            TextView tvTag = new TextView(appContext);
            // Line breaks in the rule name are removed from the tag text.
            tvTag.setText(ruleList.get(i).getName().replace("\n", ""));
            if (ruleList.get(i).isSelect()) {
                tvTag.setBackground(getResources().getDrawable(R.drawable.text_orgin));
                tvTag.setTextColor(getResources().getColor(R.color.white));
            } else {
                tvTag.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
                tvTag.setTextColor(getResources().getColor(R.color.black));
            }

            // Padding and margins are given in pixels, the unit these View and LayoutParams
            // methods take.
            tvTag.setPadding(15, 10, 15, 10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            tvTag.setLayoutParams(params);

            // The loop index is copied to a final local for the listener; the tag posts code 10
            // with it, and the handler toggles that rule and calls this method again.
            final int finalI = i;

            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = finalI;
                    messageHandler.sendMessage(msg);
                }
            });

            assessmentLayout.addView(tvTag);
        }
    }

    // 按字段排序
    int nameSortOrder = 0;
    /**
     * One flag per sortable column: 0 means the next click sorts ascending, 1 descending, and each
     * click flips only its own column's flag.
     */
    int projectSortOrder = 0;
    int normalSortOrder = 0;
    int leaveSortOrder = 0;
    int lateSortOrder = 0;
    int earlyLeaveSortOrder = 0;
    int notSignInSortOrder = 0;
    int notSignOutSortOrder = 0;

    /**
     * Context from the constructor or, after re-creation, the host activity; used for the
     * adapters, toasts, pickers, dialogs and to start the detail screens.
     */
    Context appContext;
}
