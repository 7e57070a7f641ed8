/*
 * Shows the meetings returned for the current user as recorder, lets the user filter them by
 * typing and sort them by tapping column headers, and opens each meeting in MeetingToSeeAct.
 * loadMeetings fetches the list over Retrofit when the refresh broadcast arrives, fills
 * allMeetings and filteredMeetings, then posts message 1 to the handler to redraw.
 * filteredMeetings is the list the adapter reads, so filtering and sorting change it in place and
 * then call notifyDataSetChanged. The receiver is registered in onCreate and unregistered in
 * onDestroy, so the two must stay paired.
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
import melrator.xzd.ihere.com.adapter.MeetingListAdapter;

public class RecordMeetingAct extends FragmentActivity implements View.OnClickListener {
    MyApplication app;
    ListView listView;
    MeetingListAdapter adapter;

    android.widget.TextView meetingTimeView, originatorView, statusView, byTimeView;

    android.widget.EditText searchEdit;
    android.widget.TextView clearButton;
    /**
     * Backing list of MeetingListAdapter; it is only cleared, refilled and sorted in place, never
     * reassigned, because the adapter keeps this same list object and would stop seeing changes if
     * the field pointed elsewhere.
     */
    ArrayList<HashMap<String, String>> filteredMeetings = new ArrayList<>();
    /**
     * Full result of the last successful load, the source that filterMeetings copies from; each
     * row map here is the same object as in filteredMeetings, so only list order differs between
     * the two.
     */
    ArrayList<HashMap<String, String>> allMeetings  = new ArrayList<>();

    /**
     * Acts only on what == 1: refreshes the list and marks the meeting-time header as the active
     * column with the pai_xu_xia icon and orange text; other what values sent by loadMeetings fall
     * through the switch unhandled.
     */
    @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    // setCompoundDrawables draws the drawable inside its own bounds, and a freshly
                    // loaded drawable has empty bounds, which is why setBounds to the intrinsic
                    // minimum size comes first here and in every header update below.
                    meetingTimeView.setCompoundDrawables(null, null, drawable, null);
                    meetingTimeView.setTextColor(getResources().getColor(R.color.orangea));

                    break;
            }
        }
    };

    //监听刷新请求的广播
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        // Fires for the action registered at the end of onCreate; each broadcast runs a fresh
        // network load that replaces both lists.
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMeetings();       //刷新会议列表
        }
    };

    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning true consumes both the down and up events of Enter, so no newline or other
            // Enter handling reaches the EditText; every other key returns false and is processed
            // normally.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                /*隐藏软键盘*/
                InputMethodManager imm = (InputMethodManager) RecordMeetingAct.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden using the key's view window token; isActive guards
                // against calling it when no input method is attached.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Sort direction flags, one per header: 1 means the next tap sorts descending and shows
     * pai_xu_xia, 0 means the next tap sorts ascending and shows pai_xu; each tap flips the flag
     * for that header only.
     */
    int timeSortOrder = 1;
    int originatorSortOrder = 1;
    int statusSortOrder = 1;
    int createTimeSortOrder = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS exists from KitKat (API 19) onward, so older devices keep the
        // default opaque status bar.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT){
            Window window = getWindow();
            //添加Flag把状态栏设为透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.act_all_meeting);
        // Cast works because the manifest's application class is MyApplication; it supplies the
        // API url and current user id used for permissions and requests.
        app = (MyApplication) getApplicationContext();

        meetingTimeView = (TextView) findViewById(R.id.meeting_time);
        meetingTimeView.setOnClickListener(this);
        originatorView = (TextView) findViewById(R.id.originator);
        originatorView.setOnClickListener(this);
        statusView = (TextView) findViewById(R.id.status);
        statusView.setOnClickListener(this);
        byTimeView = (TextView) findViewById(R.id.by_the_time);
        byTimeView.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.edittext);
        clearButton = (TextView) findViewById(R.id.delPhone);    //清空查询内容

        //查询接口监听
        searchEdit.addTextChangedListener(new TextWatcher() {
            // Runs on every edit, so the list is refiltered on each keystroke, and the clear
            // button is shown only while the box holds text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchEdit.getText().toString().length() == 0)
                    clearButton.setVisibility(View.GONE);
                else
                    clearButton.setVisibility(View.VISIBLE);

                filterMeetings(searchEdit.getText().toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });
        searchEdit.setOnKeyListener(enterKeyListener);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also triggers the watcher above; the following call with an
                // empty query restores the full allMeetings list.
                searchEdit.setText("");
                filterMeetings(searchEdit.getText().toString());
            }
        });

        listView = (ListView) findViewById(R.id.swipe_target);
        // The adapter is bound to filteredMeetings itself, which is why all later updates mutate
        // that list rather than building a new one.
        adapter = new MeetingListAdapter(this, filteredMeetings);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position,long id) {

                // Rows whose meeting_list_id is "-999" are the placeholder added when the server
                // reports zero records; tapping them does nothing.
                if(filteredMeetings.get(position).get("meeting_list_id").equals("-999")) {
                    // 占位项，不做处理
                } else
                if (filteredMeetings.get(position).get("meeting_status").equals("2")) {

                    // The user may record if they are the meeting's operator or appear in its
                    // recorders list; for example recorders [{"user_id":"u7"}] with current user
                    // u7 gives canRecord true and the "type" extra "0".
                    boolean canRecord = false;
                    if(filteredMeetings.get(position).get("operator").equals(app.getUserInfo().getUserId())) canRecord = true;
                    String recorders = filteredMeetings.get(position).get("recorders");//获取记录人员名单
                    try {
                        // recorders is stored as a JSON array string; if it fails to parse, the
                        // catch below logs it and canRecord keeps only the result of the operator
                        // check.
                        JSONArray jsonArray = new JSONArray(recorders);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            if (jsonArray.getJSONObject(j).getString("user_id").equals(app.getUserInfo().getUserId())) {
                                canRecord = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Status "2" opens MeetingToSeeAct with type "0" for recorders and "1"
                    // otherwise; the meeting row travels as a serializable StringMapHolder under
                    // "meeting", and "act" is "0" on every branch.
                    if(canRecord){
                        Intent intent = new Intent(RecordMeetingAct.this, MeetingToSeeAct.class);
                        intent.putExtra("act", "0");
                        intent.putExtra("type", "0");
                        StringMapHolder mapHolder = new StringMapHolder();
                        mapHolder.setMap(filteredMeetings.get(position));
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("meeting", mapHolder);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(RecordMeetingAct.this, MeetingToSeeAct.class);
                        intent.putExtra("act", "0");
                        intent.putExtra("type", "1");
                        StringMapHolder mapHolder = new StringMapHolder();
                        mapHolder.setMap(filteredMeetings.get(position));
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("meeting", mapHolder);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (filteredMeetings.get(position).get("meeting_status").equals("3")) {
                    Intent intent = new Intent(RecordMeetingAct.this, MeetingToSeeAct.class);
                    intent.putExtra("act", "0");
                    intent.putExtra("type", "2");
                    StringMapHolder mapHolder = new StringMapHolder();
                    mapHolder.setMap(filteredMeetings.get(position));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("meeting", mapHolder);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // Any other status repeats the operator-or-recorder check but maps the result
                    // to type "3" when allowed and "4" when not.
                    boolean canRecord = false;
                    if(filteredMeetings.get(position).get("operator").equals(app.getUserInfo().getUserId())) canRecord = true;
                    String recorders = filteredMeetings.get(position).get("recorders");//获取记录人员名单
                    try {
                        JSONArray jsonArray = new JSONArray(recorders);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            if (jsonArray.getJSONObject(j).getString("user_id").equals(app.getUserInfo().getUserId())) {
                                canRecord = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(canRecord){
                        Intent intent = new Intent(RecordMeetingAct.this, MeetingToSeeAct.class);
                        intent.putExtra("act", "0");
                        intent.putExtra("type", "3");
                        StringMapHolder mapHolder = new StringMapHolder();
                        mapHolder.setMap(filteredMeetings.get(position));
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("meeting", mapHolder);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(RecordMeetingAct.this, MeetingToSeeAct.class);
                        intent.putExtra("act", "0");
                        intent.putExtra("type", "4");
                        StringMapHolder mapHolder = new StringMapHolder();
                        mapHolder.setMap(filteredMeetings.get(position));
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("meeting", mapHolder);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        //注册刷新会议列表的广播
        IntentFilter filter = new IntentFilter("com.abc.android.OPEN_CLASS_REFRESH");
        // Paired with unregisterReceiver in onDestroy; registering here means the list reloads
        // whenever a broadcast with this action is sent while the activity exists.
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering prevents the destroyed activity from being kept alive and called back by
        // the system after it closes.
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Rebuilds filteredMeetings from allMeetings; because the placeholder row lives only in
     * filteredMeetings, any call here drops it.
     */
    private void filterMeetings(String query) {
        // TextUtils.isEmpty treats both null and "" as empty, so clearing the box shows every
        // loaded meeting again.
        if (TextUtils.isEmpty(query)) {
            // 如果查询字段为空，显示所有会议
            filteredMeetings.clear();
            filteredMeetings.addAll(allMeetings);
        } else {
            // 根据查询字段过滤会议列表
            filteredMeetings.clear();
            // Matching is a case-sensitive substring test on the trimmed field values, while the
            // query itself is not trimmed; for example query "10:" matches a beginTime of "10:30"
            // but a query with a trailing space does not.
            for (HashMap<String, String> meeting : allMeetings) {
                String meetingName = meeting.get("name");
                String meetingTime = meeting.get("beginTime");
                String meetingContent = meeting.get("content");
                String originator = meeting.get("operator_name");
                String byTimes = meeting.get("create_time");
                // 判断查询字段是否包含在会议的任何一个属性中
                if (meetingName.trim().contains(query) || meetingTime.trim().contains(query)
                        || meetingContent.trim().contains(query) || originator.trim().contains(query)
                        || byTimes.trim().contains(query)) {
                    filteredMeetings.add(meeting);
                }
            }
        }
        // Guards calls that might arrive before onCreate has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        Drawable drawable;
        switch(view.getId()) {
            case R.id.meeting_time:{
                // String compareTo orders beginTime lexicographically, which matches time order
                // only when values share a zero-padded format, for example "09:30" before "10:00".
                Collections.sort(filteredMeetings, new Comparator<HashMap<String, String>>() {
                    public int compare(HashMap<String, String> obj1, HashMap<String, String> obj2) {
                        // 根据 beginTime 属性对对象进行比较
                        if(timeSortOrder==1)
                            return obj2.get("beginTime").compareTo(obj1.get("beginTime"));
                        return obj1.get("beginTime").compareTo(obj2.get("beginTime"));
                    }
                });
                // The icon and flag are set after sorting, so the flag describes the next tap:
                // with timeSortOrder 1 this tap sorted newest first and the next tap sorts oldest
                // first.
                if(timeSortOrder==1) {
                    drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    meetingTimeView.setCompoundDrawables(null, null, drawable, null);
                    timeSortOrder = 0;
                } else {
                    drawable = getResources().getDrawable(R.drawable.pai_xu);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    meetingTimeView.setCompoundDrawables(null, null, drawable, null);
                    timeSortOrder = 1;
                }
                // The three other headers get the neutral pai_xu_hui icon and black text so only
                // the tapped column is highlighted; their own direction flags are left unchanged.
                drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                originatorView.setCompoundDrawables(null, null, drawable, null);
                statusView.setCompoundDrawables(null, null, drawable, null);
                byTimeView.setCompoundDrawables(null, null, drawable, null);
                meetingTimeView.setTextColor(getResources().getColor(R.color.orangea));
                originatorView.setTextColor(getResources().getColor(R.color.black));
                statusView.setTextColor(getResources().getColor(R.color.black));
                byTimeView.setTextColor(getResources().getColor(R.color.black));
                // Collections.sort reorders filteredMeetings in place, so notifying the adapter is
                // enough to redraw in the new order.
                adapter.notifyDataSetChanged();
                break;
            }
            case R.id.originator:{
                // operator values are compared as strings, so "10" sorts before "9" in ascending
                // order.
                Collections.sort(filteredMeetings, new Comparator<HashMap<String, String>>() {
                    public int compare(HashMap<String, String> obj1, HashMap<String, String> obj2) {
                        // 根据 operator 属性对对象进行比较
                        if(originatorSortOrder==1)
                            return obj2.get("operator").compareTo(obj1.get("operator"));
                        return obj1.get("operator").compareTo(obj2.get("operator"));
                    }
                });
                if(originatorSortOrder==1) {
                    drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    originatorView.setCompoundDrawables(null, null, drawable, null);
                    originatorSortOrder = 0;
                } else {
                    drawable = getResources().getDrawable(R.drawable.pai_xu);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    originatorView.setCompoundDrawables(null, null, drawable, null);
                    originatorSortOrder = 1;
                }
                drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                meetingTimeView.setCompoundDrawables(null, null, drawable, null);
                statusView.setCompoundDrawables(null, null, drawable, null);
                byTimeView.setCompoundDrawables(null, null, drawable, null);
                originatorView.setTextColor(getResources().getColor(R.color.orangea));
                meetingTimeView.setTextColor(getResources().getColor(R.color.black));
                statusView.setTextColor(getResources().getColor(R.color.black));
                byTimeView.setTextColor(getResources().getColor(R.color.black));
                adapter.notifyDataSetChanged();
                break;
            }
            case R.id.status:{
                // meeting_status is parsed as an integer and compared by subtraction; for example
                // statuses "3" and "2" in descending mode return 3 - 2 = 1 for obj1 = "2", placing
                // "3" first.
                Collections.sort(filteredMeetings, new Comparator<HashMap<String, String>>() {
                    public int compare(HashMap<String, String> obj1, HashMap<String, String> obj2) {
                        // 根据 meeting_status 属性对对象进行比较
                        if(statusSortOrder==1)
                            return Integer.parseInt(obj2.get("meeting_status")) - Integer.parseInt(obj1.get("meeting_status"));
                        return Integer.parseInt(obj1.get("meeting_status")) - Integer.parseInt(obj2.get("meeting_status"));
                    }
                });
                if(statusSortOrder==1) {
                    drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    statusView.setCompoundDrawables(null, null, drawable, null);
                    statusSortOrder = 0;
                } else {
                    drawable = getResources().getDrawable(R.drawable.pai_xu);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    statusView.setCompoundDrawables(null, null, drawable, null);
                    statusSortOrder = 1;
                }
                drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                originatorView.setCompoundDrawables(null, null, drawable, null);
                meetingTimeView.setCompoundDrawables(null, null, drawable, null);
                byTimeView.setCompoundDrawables(null, null, drawable, null);
                statusView.setTextColor(getResources().getColor(R.color.orangea));
                meetingTimeView.setTextColor(getResources().getColor(R.color.black));
                originatorView.setTextColor(getResources().getColor(R.color.black));
                byTimeView.setTextColor(getResources().getColor(R.color.black));
                adapter.notifyDataSetChanged();
                break;
            }
            case R.id.by_the_time:{
                // create_time is compared as a string, the same lexicographic rule as beginTime.
                Collections.sort(filteredMeetings, new Comparator<HashMap<String, String>>() {
                    public int compare(HashMap<String, String> obj1, HashMap<String, String> obj2) {
                        // 根据 create_time 属性对对象进行比较
                        if(createTimeSortOrder==1)
                            return obj2.get("create_time").compareTo(obj1.get("create_time"));
                        return obj1.get("create_time").compareTo(obj2.get("create_time"));
                    }
                });
                if(createTimeSortOrder==1) {
                    drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    byTimeView.setCompoundDrawables(null, null, drawable, null);
                    createTimeSortOrder = 0;
                } else {
                    drawable = getResources().getDrawable(R.drawable.pai_xu);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    byTimeView.setCompoundDrawables(null, null, drawable, null);
                    createTimeSortOrder = 1;
                }
                drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                originatorView.setCompoundDrawables(null, null, drawable, null);
                meetingTimeView.setCompoundDrawables(null, null, drawable, null);
                statusView.setCompoundDrawables(null, null, drawable, null);
                byTimeView.setTextColor(getResources().getColor(R.color.orangea));
                meetingTimeView.setTextColor(getResources().getColor(R.color.black));
                originatorView.setTextColor(getResources().getColor(R.color.black));
                statusView.setTextColor(getResources().getColor(R.color.black));
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    //加载会议列表
    private void loadMeetings() {
        // Retrofit requires the base url to end in "/", hence the appended slash; the scalars
        // converter makes the response body arrive as a raw String parsed by hand below.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                //返回值以字符串形式接收
                .addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService iService = retrofit.create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(app);
        // The request asks for meetings of the current user in the "recorder" role, wrapped with
        // the command name by RequestHelper.
        JSONObject cmdJson = requestHelper.buildCmdRequest("get_teacher_meeting");
        JSONObject dataJson = requestHelper.buildJson("operator", app.getUserInfo().getUserId(), "user_type", "recorder");
        JSONObject postJson = requestHelper.putCond(cmdJson, dataJson);
        // The signature is computed over the same command and data objects that make up the body
        // sent below, and is passed to getResponse alongside the body and the current time.
        String sign = requestHelper.computeSignature(postJson);

        String signStr = requestHelper.putCond(cmdJson, dataJson).toString(); //将json对象转成字符串
        final String curTime = requestHelper.getCurrentTime();

        Call<String> meetitngCall = iService.getResponse(signStr, curTime, sign);
        meetitngCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // body() is null for non-2xx responses; that makes length() throw inside this try,
                // so such responses end in the catch branch.
                String responseString = response.body();
                try {
                    if(responseString.length()==0){
                        Message msg = new Message();
                        msg.obj = "会议信息读取失败!";
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                    JSONObject responseJson = new JSONObject(responseString);
                    String code = responseJson.getString("code");
                    // Code "0" means success; any other code sends message 1 and then message 2
                    // with the server's msg text.
                    if (code.equals("0")) {
                        // Both lists are cleared before refilling, so a reload replaces rather
                        // than appends.
                        filteredMeetings.clear();       //清空原list列表
                        allMeetings.clear();

                        HashMap<String, String> map;

                        // record_count is read from the "results" object as a String; "0" shows a
                        // single placeholder row instead of parsing rows.
                        String record_count = (String)JsonUtils.optJsonObject(responseJson, "results").opt("record_count");
                        if(record_count.equals("0")){
                            map = new HashMap<>();
                            map.put("name", "无有效的会议信息");
                            map.put("content", "（暂无会议信息）");
                            map.put("meeting_list_id", "-999");
                            filteredMeetings.add(map);

                            // The placeholder is shown through a plain SimpleAdapter that displays
                            // name and content, temporarily replacing MeetingListAdapter on the
                            // list view.
                            SimpleAdapter adapter = new SimpleAdapter(RecordMeetingAct.this, filteredMeetings, R.layout.meetinglist, new String[]{"name", "content"}, new int[]{R.id.ItemTitle, R.id.ItemText});
                            listView.setAdapter(adapter);
                        } else {
                            // Puts MeetingListAdapter back if an earlier empty result swapped in
                            // the SimpleAdapter; the identity check avoids resetting the adapter
                            // when it is already attached.
                            if (listView.getAdapter() != adapter) {
                                listView.setAdapter(adapter);
                            }
                            RequestHelper requestHelper = new RequestHelper(app);
                            String results = responseString;
                            // getColumnIndexMap maps each column name to its position, and
                            // parseRows returns one String array per record sized by that column
                            // count; getCell then looks up a value by row index and column name.
                            HashMap<String, Integer> columnMap = requestHelper.getColumnIndexMap(results);
                            String[][] rows = requestHelper.parseRows(columnMap.size(), results);

                            if (rows != null) {
                                for (int i = 0; i < rows.length; i++) {
                                    map = new HashMap<>();
                                    map.put("meeting_list_id",  requestHelper.getCell(columnMap, rows, i, "meeting_list_id"));
                                    map.put("name", requestHelper.getCell(columnMap, rows, i, "name"));
                                    map.put("meeting_date", requestHelper.getCell(columnMap, rows, i, "meeting_date"));
                                    map.put("beginTime",  requestHelper.getCell(columnMap, rows, i, "beginTime"));
                                    map.put("endTime",  requestHelper.getCell(columnMap, rows, i, "endTime"));
                                    map.put("content",  requestHelper.getCell(columnMap, rows, i, "content"));
                                    map.put("vote_status",  requestHelper.getCell(columnMap, rows, i, "vote_status"));
                                    map.put("meeting_status",  requestHelper.getCell(columnMap, rows, i, "meeting_status"));
                                    map.put("operator", requestHelper.getCell(columnMap, rows, i, "operator"));
                                    map.put("qr_code", requestHelper.getCell(columnMap, rows, i, "qr_code"));
                                    map.put("sign_beginTime", requestHelper.getCell(columnMap, rows, i, "sign_beginTime"));
                                    map.put("sign_endTime",  requestHelper.getCell(columnMap, rows, i, "sign_endTime"));
                                    map.put("create_time", requestHelper.getCell(columnMap, rows, i, "create_time"));
                                    map.put("meeting_place", requestHelper.getCell(columnMap, rows, i, "meeting_place"));
                                    map.put("active_flag", requestHelper.getCell(columnMap, rows, i, "active_flag"));
                                    map.put("operator_name",  requestHelper.getCell(columnMap, rows, i, "operator_name"));
                                    map.put("recorders",  requestHelper.getCell(columnMap, rows, i, "recorders"));         //记录人员名单
                                    map.put("dept",  requestHelper.getCell(columnMap, rows, i, "dept"));         //部门
                                    map.put("points", requestHelper.getCell(columnMap, rows, i, "points"));
                                    map.put("is_sms", requestHelper.getCell(columnMap, rows, i, "is_sms"));
                                    // The two category fields are read in their own try so that a
                                    // failure there still keeps the row with every field read
                                    // before it.
                                    try{
                                        map.put("meeting_category",  requestHelper.getCell(columnMap, rows, i, "meeting_category"));    //会议类型
                                        map.put("meeting_category_id",  requestHelper.getCell(columnMap, rows, i, "meeting_category_id"));    //会议类型编码
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // The same map is added to both lists, so edits to a row show
                                    // in either list while sorting one list leaves the other's
                                    // order alone.
                                    filteredMeetings.add(map);
                                    allMeetings.add(map);
                                }

                            }
                        }

                        // Message 1 makes the handler redraw the list and set the meeting-time
                        // header as active, after the lists are fully rebuilt.
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);

                    } else {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);

                        Message msg = new Message();
                        msg.obj = responseJson.getString("msg");
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any parsing or lookup failure still sends message 1 so the list redraws with
                    // whatever was already in it, followed by message 3 carrying a fixed error
                    // text.
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);

                    Message msg = new Message();
                    msg.obj = "会议列表获取失败,请重试或联系维护人员进行反馈!";
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failures send only message 3 with the throwable's message;
                // the lists are left as they were.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }
}
