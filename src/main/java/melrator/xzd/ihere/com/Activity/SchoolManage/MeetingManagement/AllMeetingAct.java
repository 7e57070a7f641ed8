/*
 * Shows a list of meetings for the current user that can be refreshed, searched and sorted by four
 * header columns, and opens a detail screen for a tapped meeting. loadMeetings sends a signed
 * request through Retrofit and turns the returned table rows into string maps. Each map goes into
 * allMeetings, the unfiltered set, and into meetings, the list the adapter draws. Typing in the
 * search box rebuilds meetings from allMeetings, and a header click sorts meetings in place using
 * a direction flag for that column, which its comparator reads before onClick flips it. The
 * network callback reports each outcome to the Handler as a numbered Message, and a pull gesture
 * or a received refresh broadcast starts a new load.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.StringMapHolder;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.MeetingListAdapter;

/**
 * 说明：教师会议--所有会议
 */

public class AllMeetingAct extends FragmentActivity implements View.OnClickListener {
    /**
     * Supplies the API base URL and the current user's id. The id is sent as the request's
     * operator and decides which detail-screen type an item click opens.
     */
    MyApplication application;

    /**
     * Header labels. Each one sorts by its own field when clicked, and the active one turns orange
     * while the other three turn black with the pai_xu_hui icon.
     */
    TextView meetingTimeView;
    TextView originatorView;
    TextView statusView;
    TextView byTheTimeView;
    /**
     * Every text change in this box refilters the list. The clear label beside it is visible only
     * while the box holds text.
     */
    EditText searchEdit;
    TextView clearSearchView;

    /**
     * Pull-to-refresh container. Its callback clears both lists and reloads, and the Handler turns
     * the spinner off whatever the outcome.
     */
    SwipeToLoadLayout swipeLayout;
    ListView listView;
    /**
     * Draws meetings. After a zero-count response the list shows a SimpleAdapter instead, and this
     * adapter is put back when a later load returns rows.
     */
    MeetingListAdapter adapter;
    /**
     * Shown from onCreate. Only Handler message 1 or 3 closes it.
     */
    LoadingDialog loadingDialog;
    /**
     * Filtering and sorting change only this list. It holds the same map objects as allMeetings,
     * not copies.
     */
    ArrayList<HashMap<String, String>> meetings = new ArrayList<>();//会议集合
    /**
     * Every row from the last successful load, in server order. filterMeetings rebuilds meetings
     * from it, so clearing the search also drops any header sort.
     */
    ArrayList<HashMap<String, String>> allMeetings = new ArrayList<>();//所有会议集合

    /**
     * Created on the activity's thread, so UI work asked for by the network callback runs here.
     * what 1 means a load has ended, 2 carries text to toast, and 3 carries error text to toast
     * and also ends loading.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Drawable drawable;
            String result;
            switch (msg.what) {
                // 下载成功
                case 1:
                    //结束刷新
                    swipeLayout.setRefreshing(false);
                    // 发送通知，适配器刷新数据--新消息
                    adapter.notifyDataSetChanged();
                    //初始化会议时间排序箭头图标
                    drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                    // setCompoundDrawables draws the drawable at its own bounds, so the bounds
                    // must be set first or the icon shows at zero size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    // After a load only the time header's icon and colour are reset. The other
                    // headers keep their icons, and no sort flag changes, so the next time-header
                    // click still follows beginTimeAscending.
                    meetingTimeView.setCompoundDrawables(null, null, drawable, null);
                    meetingTimeView.setTextColor(getResources().getColor(R.color.orangea));
                    //退出进度条
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                // 下载失败
                case 2:
                    //结束刷新
                    swipeLayout.setRefreshing(false);
                    // 发送通知，适配器刷新数据--新消息
                    adapter.notifyDataSetChanged();
                    // Cases 2 and 3 both expect msg.obj to be a String and show it as a long
                    // toast. Cases 1 and 3 close the loading dialog: every path that sends 2 also
                    // sends 1, and a failed request sends 3 alone.
                    result = (String) msg.obj;
                    Toast.makeText(AllMeetingAct.this, result, Toast.LENGTH_LONG).show();
                    break;
                // 下载失败
                case 3:
                    //结束刷新
                    swipeLayout.setRefreshing(false);
                    // 发送通知，适配器刷新数据--新消息
                    adapter.notifyDataSetChanged();
                    result = (String) msg.obj;
                    Toast.makeText(AllMeetingAct.this, result, Toast.LENGTH_LONG).show();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 广播接收者  刷新
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads without clearing the lists first. They are cleared only when a success
            // response arrives, so the old rows stay visible until then.
            loadMeetings();
        }
    };

    /**
     * 监听回车键
     */
    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Both the key-down and key-up ENTER events are consumed, so the box never receives
            // ENTER. Filtering already follows each text change, so this key only hides the
            // keyboard.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager im = (InputMethodManager) AllMeetingAct.this.getSystemService(AllMeetingAct.this.INPUT_METHOD_SERVICE);
                //得到InputMethodManager的实例
                if (im.isActive()) {
                    //如果开启
                    im.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    //关闭软键盘
                }
                return true;
            }
            return false;
        }
    };

    // 排序标识，1=下次点击降序，0=下次点击升序
    int beginTimeAscending = 1;
    /**
     * Each flag is read by its column's comparator during Collections.sort and is flipped in
     * onClick after the sort, so the value at click time chooses the direction. A value of 1 sorts
     * descending and shows pai_xu_xia, and 0 sorts ascending and shows pai_xu.
     */
    int operatorAscending = 1;
    int statusAscending = 1;
    int createTimeAscending = 1;

    /**
     * Builds the views and listeners and shows the loading dialog. The request itself starts from
     * the refresh callback or the broadcast, both of which call loadMeetings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so it is applied only there.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.act_all_meeting);
        // The cast requires the manifest to declare MyApplication as the application class.
        application = (MyApplication) getApplicationContext();

        //排序条件
        meetingTimeView = (TextView) findViewById(R.id.meeting_time);
        // All four headers share this activity's onClick, which picks the column by view id.
        meetingTimeView.setOnClickListener(this);
        originatorView = (TextView) findViewById(R.id.originator);
        originatorView.setOnClickListener(this);
        statusView = (TextView) findViewById(R.id.status);
        statusView.setOnClickListener(this);
        byTheTimeView = (TextView) findViewById(R.id.by_the_time);
        byTheTimeView.setOnClickListener(this);

        //搜索
        searchEdit = (EditText) findViewById(R.id.edittext);
        clearSearchView = (TextView) findViewById(R.id.delPhone);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchEdit.getText().toString().length() == 0) {
                    clearSearchView.setVisibility(View.GONE);
                } else {
                    clearSearchView.setVisibility(View.VISIBLE);
                }
                // Filters on every keystroke, including the change made by the clear label, so the
                // list always matches the box's current text.
                filterMeetings(searchEdit.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEdit.setOnKeyListener(enterKeyListener);
        //一键清除搜索条件
        clearSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is visible only while there is text, so this change fires the watcher,
                // which hides the label. Filtering with the empty string then restores every
                // loaded meeting in load order.
                searchEdit.setText("");
                filterMeetings(searchEdit.getText().toString());
            }
        });

        //刷新控件
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        listView = (ListView) findViewById(R.id.swipe_target);
        // meetings is only ever changed in place (clear, add, addAll, sort) and never reassigned,
        // and the adapter is notified after those changes.
        adapter = new MeetingListAdapter(this, meetings);
        listView.setAdapter(adapter);
        //进度条
        loadingDialog = new LoadingDialog(this, "加载中...");
        // Stays up until Handler message 1 or 3, both of which come only from loadMeetings.
        loadingDialog.show();
        //刷新控件
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pulled refresh empties both lists before the request, unlike the broadcast
                // reload, which keeps the old rows until a success arrives.
                meetings.clear();
                allMeetings.clear();
                loadMeetings();
            }
        });
        //点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder row from a zero-count response has id -999 and opens nothing.
                // Every real row goes to MeetingToSeeAct with act "0" and a type from "0" to "4".
                if (!meetings.get(position).get("meeting_list_id").equals("-999")) {
                    // 会议状态为 2
                    if (meetings.get(position).get("meeting_status").equals("2")) {
                        // Status 2 opens type "0" if the current user is the meeting's operator or
                        // appears in its recorders, and type "1" otherwise.
                        boolean isRecorder = false;
                        if (meetings.get(position).get("operator").equals(application.getUserInfo().getUserId())) {
                            isRecorder = true;
                        }
                        // recorders is JSON array text, and one entry whose user_id matches the
                        // current user is enough. Example: [{"user_id":"u7"}] with user id u7 sets
                        // isRecorder.
                        String recorders = meetings.get(position).get("recorders");
                        try {
                            JSONArray jsonArray = new JSONArray(recorders);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.getString("user_id").equals(application.getUserInfo().getUserId())) {
                                    isRecorder = true;
                                }
                            }
                        } catch (Exception e) {
                            // If recorders is not a JSON array, or an entry lacks user_id, the
                            // scan stops here. isRecorder then keeps what the operator check and
                            // the earlier entries gave.
                            e.printStackTrace();
                        }
                        // 登陆人员是经办人或记录员
                        if (isRecorder) {
                            Intent intent = new Intent(AllMeetingAct.this, MeetingToSeeAct.class);
                            intent.putExtra("act", "0");
                            intent.putExtra("type", "0");
                            // The row map is wrapped so it can travel as a Serializable extra
                            // under the key "meeting". The detail screen reads the keys that
                            // loadMeetings stored.
                            StringMapHolder stringMapHolder = new StringMapHolder();
                            stringMapHolder.setMap(meetings.get(position));
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("meeting", stringMapHolder);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        // 登陆人员不是经办人或记录员
                        else {
                            Intent intent = new Intent(AllMeetingAct.this, MeetingToSeeAct.class);
                            intent.putExtra("act", "0");
                            intent.putExtra("type", "1");
                            StringMapHolder stringMapHolder = new StringMapHolder();
                            stringMapHolder.setMap(meetings.get(position));
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("meeting", stringMapHolder);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    }
                    // 会议状态为 3
                    else if (meetings.get(position).get("meeting_status").equals("3")) {
                        // Status 3 opens type "2" for everyone, with no operator or recorder
                        // check.
                        Intent intent = new Intent(AllMeetingAct.this, MeetingToSeeAct.class);
                        intent.putExtra("act", "0");
                        intent.putExtra("type", "2");
                        StringMapHolder stringMapHolder = new StringMapHolder();
                        stringMapHolder.setMap(meetings.get(position));
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("meeting", stringMapHolder);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    // 其他会议状态
                    else {
                        // Any other status repeats the operator and recorder test. It opens type
                        // "3" for those users and type "4" for everyone else.
                        boolean isRecorder = false;
                        if (meetings.get(position).get("operator").equals(application.getUserInfo().getUserId())) {
                            isRecorder = true;
                        }
                        String recorders = meetings.get(position).get("recorders");
                        try {
                            JSONArray jsonArray = new JSONArray(recorders);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.getString("user_id").equals(application.getUserInfo().getUserId())) {
                                    isRecorder = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 登陆人员是经办人或记录员
                        if (isRecorder) {
                            Intent intent = new Intent(AllMeetingAct.this, MeetingToSeeAct.class);
                            intent.putExtra("act", "0");
                            intent.putExtra("type", "3");
                            StringMapHolder stringMapHolder = new StringMapHolder();
                            stringMapHolder.setMap(meetings.get(position));
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("meeting", stringMapHolder);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        // 登陆人员不是经办人或记录员
                        else {
                            Intent intent = new Intent(AllMeetingAct.this, MeetingToSeeAct.class);
                            intent.putExtra("act", "0");
                            intent.putExtra("type", "4");
                            StringMapHolder stringMapHolder = new StringMapHolder();
                            stringMapHolder.setMap(meetings.get(position));
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("meeting", stringMapHolder);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // 注册刷新广播接收者
        IntentFilter filter2 = new IntentFilter("com.abc.android.OPEN_CLASS_REFRESH");
        // Any broadcast with this action reloads the list while the activity exists. The
        // registration is paired with the unregister call in onDestroy.
        registerReceiver(refreshReceiver, filter2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(refreshReceiver);
    }

    /**
     * 根据用户输入的值来过滤域值
     */
    private void filterMeetings(String filter) {
        // 未输入数据
        if (TextUtils.isEmpty(filter)) {
            // A null or empty filter shows every loaded row, in load order, which discards any
            // header sort.
            meetings.clear();
            meetings.addAll(allMeetings);
        }
        // 输入了内容
        else {
            // Matching is a case-sensitive substring test against trimmed field values, and the
            // filter itself is not trimmed. Example: the filter "plan" keeps a row named "Term
            // planning" but not one named "Planning".
            meetings.clear();
            // 遍历集合 获取过滤后的集合
            for (HashMap<String, String> map : allMeetings) {
                String title = map.get("name");
                String beginTime = map.get("beginTime");
                String content = map.get("content");
                String operatorName = map.get("operator_name");
                String create_time = map.get("create_time");

                // 会议名称、会议时间、会议内容、经办人、创建时间进行筛选
                if (title.trim().contains(filter) || beginTime.trim().contains(filter) ||
                        content.trim().contains(filter) || operatorName.trim().contains(filter)
                        || create_time.trim().contains(filter)) {
                    // The same map object is added, so a shown row and its allMeetings entry are
                    // one object.
                    meetings.add(map);
                }
            }
        }
        // 发送通知，适配器刷新数据
        if (adapter != null) {
            // The null check covers any call made before onCreate assigns the adapter.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each branch sorts meetings by one column and toggles that column's flag and icon. It then
     * colours that header orange and resets the other three to black with pai_xu_hui.
     */
    @Override
    public void onClick(View v) {
        Drawable drawable;
        switch (v.getId()) {
            // The sort runs before the flag flips, so the comparator sees the old value. With 1
            // the list is sorted descending and pai_xu_xia is shown, then the flag becomes 0 so
            // the next click sorts ascending.
            case R.id.meeting_time:
                MyComparator myComparator = new MyComparator();
                Collections.sort(meetings, myComparator);
                if (beginTimeAscending == 1) {
                    drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    meetingTimeView.setCompoundDrawables(null, null, drawable, null);
                    beginTimeAscending = 0;
                } else {
                    drawable = getResources().getDrawable(R.drawable.pai_xu);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    meetingTimeView.setCompoundDrawables(null, null, drawable, null);
                    beginTimeAscending = 1;
                }
                // 其余取消排序
                drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                originatorView.setCompoundDrawables(null, null, drawable, null);
                statusView.setCompoundDrawables(null, null, drawable, null);
                byTheTimeView.setCompoundDrawables(null, null, drawable, null);
                meetingTimeView.setTextColor(getResources().getColor(R.color.orangea));
                originatorView.setTextColor(getResources().getColor(R.color.black));
                statusView.setTextColor(getResources().getColor(R.color.black));
                byTheTimeView.setTextColor(getResources().getColor(R.color.black));
                // Only meetings is sorted. allMeetings keeps load order, so the next change to the
                // search text discards this ordering.
                adapter.notifyDataSetChanged();
                break;
            // Same toggle as the time header, but it sorts by operator, the id that item clicks
            // compare with the current user, not by operator_name.
            case R.id.originator:
                MyComparator2 myComparator2 = new MyComparator2();
                Collections.sort(meetings, myComparator2);
                if (operatorAscending == 1) {
                    drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    originatorView.setCompoundDrawables(null, null, drawable, null);
                    operatorAscending = 0;
                } else {
                    drawable = getResources().getDrawable(R.drawable.pai_xu);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    originatorView.setCompoundDrawables(null, null, drawable, null);
                    operatorAscending = 1;
                }
                // 其余取消排序
                drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                meetingTimeView.setCompoundDrawables(null, null, drawable, null);
                statusView.setCompoundDrawables(null, null, drawable, null);
                byTheTimeView.setCompoundDrawables(null, null, drawable, null);
                originatorView.setTextColor(getResources().getColor(R.color.orangea));
                meetingTimeView.setTextColor(getResources().getColor(R.color.black));
                statusView.setTextColor(getResources().getColor(R.color.black));
                byTheTimeView.setTextColor(getResources().getColor(R.color.black));
                adapter.notifyDataSetChanged();
                break;
            // Same toggle, on meeting_status parsed as an integer.
            case R.id.status:
                MyComparator3 myComparator3 = new MyComparator3();
                Collections.sort(meetings, myComparator3);
                if (statusAscending == 1) {
                    drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    statusView.setCompoundDrawables(null, null, drawable, null);
                    statusAscending = 0;
                } else {
                    drawable = getResources().getDrawable(R.drawable.pai_xu);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    statusView.setCompoundDrawables(null, null, drawable, null);
                    statusAscending = 1;
                }
                // 其余取消排序
                drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                originatorView.setCompoundDrawables(null, null, drawable, null);
                meetingTimeView.setCompoundDrawables(null, null, drawable, null);
                byTheTimeView.setCompoundDrawables(null, null, drawable, null);
                statusView.setTextColor(getResources().getColor(R.color.orangea));
                meetingTimeView.setTextColor(getResources().getColor(R.color.black));
                originatorView.setTextColor(getResources().getColor(R.color.black));
                byTheTimeView.setTextColor(getResources().getColor(R.color.black));
                adapter.notifyDataSetChanged();
                break;
            // Same toggle, on the create_time string.
            case R.id.by_the_time:
                MyComparator4 myComparator4 = new MyComparator4();
                Collections.sort(meetings, myComparator4);
                if (createTimeAscending == 1) {
                    drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    byTheTimeView.setCompoundDrawables(null, null, drawable, null);
                    createTimeAscending = 0;
                } else {
                    drawable = getResources().getDrawable(R.drawable.pai_xu);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    byTheTimeView.setCompoundDrawables(null, null, drawable, null);
                    createTimeAscending = 1;
                }
                // 其余取消排序
                drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                originatorView.setCompoundDrawables(null, null, drawable, null);
                meetingTimeView.setCompoundDrawables(null, null, drawable, null);
                statusView.setCompoundDrawables(null, null, drawable, null);
                byTheTimeView.setTextColor(getResources().getColor(R.color.orangea));
                meetingTimeView.setTextColor(getResources().getColor(R.color.black));
                originatorView.setTextColor(getResources().getColor(R.color.black));
                statusView.setTextColor(getResources().getColor(R.color.black));
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Raw Comparator. Each compare casts both items to HashMap<String, String> and delegates, so
     * it must only sort lists of such maps.
     */
    class MyComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareBeginTime((HashMap<String, String>) o1, (HashMap<String, String>) o2);
        }
    }

    /**
     * Compares beginTime strings character by character, and with beginTimeAscending 1 the
     * arguments are swapped for descending order. Example: "10:30" against "09:00" gives
     * "09:00".compareTo("10:30") < 0, so 10:30 comes first. Times sort in time order only when
     * they share one fixed-width format; ascending, "9:00" lands after "10:00".
     */
    public int compareBeginTime(HashMap<String, String> meeting1, HashMap<String, String> meeting2) {
        String beginTime1 = meeting1.get("beginTime");
        String beginTime2 = meeting2.get("beginTime");
        if (beginTimeAscending == 1) {
            return beginTime2.compareTo(beginTime1);
        } else {
            return beginTime1.compareTo(beginTime2);
        }
    }

    class MyComparator2 implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareOperator((HashMap<String, String>) o1, (HashMap<String, String>) o2);
        }
    }

    /**
     * Compares operator ids as strings in the same way, so digits order by character: ascending,
     * "12" comes before "9".
     */
    public int compareOperator(HashMap<String, String> meeting1, HashMap<String, String> meeting2) {
        String operator1 = meeting1.get("operator");
        String operator2 = meeting2.get("operator");
        if (operatorAscending == 1) {
            return operator2.compareTo(operator1);
        } else {
            return operator1.compareTo(operator2);
        }
    }

    class MyComparator3 implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareStatus((HashMap<String, String>) o1, (HashMap<String, String>) o2);
        }
    }

    /**
     * Parses both statuses and subtracts them. Example with statusAscending 1: statuses 3 and 2
     * give 2 - 3 = -1, so status 3 sorts first. A non-numeric status makes parseInt throw
     * NumberFormatException out of Collections.sort.
     */
    public int compareStatus(HashMap<String, String> meeting1, HashMap<String, String> meeting2) {
        String status1 = meeting1.get("meeting_status");
        String status2 = meeting2.get("meeting_status");
        if (statusAscending == 1) {
            return Integer.parseInt(status2) - Integer.parseInt(status1);
        } else {
            return Integer.parseInt(status1) - Integer.parseInt(status2);
        }
    }

    class MyComparator4 implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareCreateTime((HashMap<String, String>) o1, (HashMap<String, String>) o2);
        }
    }

    /**
     * Same string comparison, on create_time, with the direction taken from createTimeAscending.
     */
    public int compareCreateTime(HashMap<String, String> meeting1, HashMap<String, String> meeting2) {
        String create_time1 = meeting1.get("create_time");
        String create_time2 = meeting2.get("create_time");
        if (createTimeAscending == 1) {
            return create_time2.compareTo(create_time1);
        } else {
            return create_time1.compareTo(create_time2);
        }
    }

    /**
     * 加载会议
     **/
    private void loadMeetings() {
        // A new Retrofit client and service are built on every load. The scalars converter returns
        // the body as a raw String, which is then parsed by hand.
        Retrofit retrofit = new Retrofit.Builder()
                //基础地址一定要用/结尾
                .baseUrl(application.getUrl().getApiUrl() + "/")
                //设置返回数据解析器
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(application);
        // The header carries the command get_teacher_meeting, and the condition holds the current
        // user id as operator and user_type all.
        JSONObject header = requestHelper.buildCmdRequest("get_teacher_meeting");
        JSONObject cond = requestHelper.buildJson("operator", application.getUserInfo().getUserId(), "user_type", "all");
        // The signature is computed over the same putCond result that is sent as the first
        // argument, together with the current time.
        String sign = requestHelper.computeSignature(requestHelper.putCond(header, cond));
        Call<String> call = service.getResponse(requestHelper.putCond(header, cond).toString(), requestHelper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A null body throws at length() and lands in the catch, which sends messages 1
                // and 3.
                String responseStr = response.body();
                try {
                    // An empty body sends message 2 and finishes the activity. Execution then
                    // continues, and parsing the empty string throws, so the catch also sends 1
                    // and 3.
                    if (responseStr.length() == 0) {
                        Message message2 = new Message();
                        message2.obj = "会议信息读取失败!";
                        message2.what = 2;
                        handler.sendMessage(message2);

                        AllMeetingAct.this.finish();
                    }
                    JSONObject resultJson = new JSONObject(responseStr);
                    // Only code "0" counts as success. Any other code toasts the server's msg
                    // field.
                    if (resultJson.getString("code").equals("0")) {
                        // Cleared again here so that a broadcast reload, which does not clear
                        // first, replaces rows instead of appending to them.
                        meetings.clear();
                        allMeetings.clear();

                        // record_count is read as a String. "0" selects the placeholder branch,
                        // and any other value parses the rows.
                        JSONObject resultJsList = JsonUtils.optJsonObject(resultJson, "results");
                        String recordCount = (String) resultJsList.opt("record_count");
                        HashMap<String, String> map = new HashMap<String, String>();
                        // 无会议
                        if (recordCount.equals("0")) {
                            // The placeholder row sets only name, content and the id -999, which
                            // the item click uses to ignore taps.
                            map.put("name", "无有效的会议信息");
                            map.put("content", "（暂无会议信息）");
                            map.put("meeting_list_id", "-999");
                            // The placeholder is shown through a local SimpleAdapter that hides
                            // the adapter field inside this block. The MeetingListAdapter field
                            // stays as it was and is put back by the next load that returns rows.
                            meetings.add(map);

                            //用SimpleAdapter显示无会议提示
                            SimpleAdapter adapter = new SimpleAdapter(AllMeetingAct.this, meetings, R.layout.meetinglist,
                                    new String[]{"name", "content"}, new int[]{R.id.ItemTitle, R.id.ItemText});

                            //把适配器赋给 listview
                            listView.setAdapter(adapter);
                        }
                        //有会议
                        else {
                            // Reattaches the MeetingListAdapter after a placeholder load swapped
                            // it out. The reference check avoids resetting the list when it is
                            // already attached.
                            if (listView.getAdapter() != adapter) {
                                listView.setAdapter(adapter);
                            }
                            RequestHelper mRequestHelper = new RequestHelper(application);
                            //获取表头列信息，存入Map中
                            HashMap<String, Integer> columnIndexMap;
                            //表格数据
                            String[][] rowJsArr;
                            // The response is read as a table: a map from column name to index,
                            // and a string grid with one row per meeting. Each field below is
                            // taken by column name for row k.
                            columnIndexMap = mRequestHelper.getColumnIndexMap(responseStr);
                            rowJsArr = mRequestHelper.parseRows(columnIndexMap.size(), responseStr);
                            // A null grid leaves both lists empty, and message 1 still ends
                            // loading.
                            if (null != rowJsArr) {
                                for (int k = 0; k < rowJsArr.length; k++) {
                                    HashMap<String, String> meetingsMap = new HashMap<String, String>();
                                    meetingsMap.put("meeting_list_id", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "meeting_list_id"));
                                    meetingsMap.put("name", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "name"));
                                    meetingsMap.put("meeting_date", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "meeting_date"));
                                    meetingsMap.put("beginTime", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "beginTime"));
                                    meetingsMap.put("endTime", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "endTime"));
                                    meetingsMap.put("content", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "content"));
                                    meetingsMap.put("vote_status", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "vote_status"));
                                    meetingsMap.put("meeting_status", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "meeting_status"));
                                    meetingsMap.put("operator", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "operator"));
                                    meetingsMap.put("qr_code", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "qr_code"));
                                    meetingsMap.put("sign_beginTime", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "sign_beginTime"));
                                    meetingsMap.put("sign_endTime", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "sign_endTime"));
                                    meetingsMap.put("create_time", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "create_time"));
                                    meetingsMap.put("meeting_place", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "meeting_place"));
                                    meetingsMap.put("active_flag", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "active_flag"));
                                    meetingsMap.put("operator_name", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "operator_name"));
                                    // Keeps the raw cell text, which the item click later parses
                                    // as a JSON array.
                                    meetingsMap.put("recorders", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "recorders"));
                                    meetingsMap.put("dept", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "dept"));
                                    meetingsMap.put("points", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "points"));
                                    meetingsMap.put("is_sms", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "is_sms"));
                                    try {
                                        meetingsMap.put("meeting_category", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "meeting_category"));
                                        meetingsMap.put("meeting_category_id", mRequestHelper.getCell(columnIndexMap, rowJsArr, k, "meeting_category_id"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // One map goes into both lists, so they share row objects.
                                    meetings.add(meetingsMap);
                                    allMeetings.add(meetingsMap);
                                }
                            }
                        }

                        // Sent after the lists are filled, so the Handler's notifyDataSetChanged
                        // shows the new rows and the loading dialog closes.
                        Message message1 = new Message();
                        message1.what = 1;
                        handler.sendMessage(message1);
                    } else {
                        // 结束刷新控件
                        Message message2 = new Message();
                        // A non-success code sends 1 first so the dialog closes, then 2 with the
                        // server's msg. The previous rows stay in both lists.
                        message2.what = 1;
                        handler.sendMessage(message2);

                        Message message3 = new Message();
                        message3.obj = resultJson.getString("msg");
                        message3.what = 2;
                        handler.sendMessage(message3);
                    }
                } catch (Exception e) {
                    // Any exception while reading the response, such as a missing code field,
                    // sends 1 and then 3 with fixed text.
                    e.printStackTrace();
                    // 结束刷新控件
                    Message message2 = new Message();
                    message2.what = 1;
                    handler.sendMessage(message2);

                    Message message4 = new Message();
                    message4.obj = "会议列表获取失败,请重试或联系维护人员进行反馈!";
                    message4.what = 3;
                    handler.sendMessage(message4);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only message 3 is sent here, so the toast shows the throwable's message, the
                // refresh indicator stops and the loading dialog closes.
                Message message5 = new Message();
                message5.what = 3;
                message5.obj = t.getMessage();
                handler.sendMessage(message5);
            }
        });
    }
}
