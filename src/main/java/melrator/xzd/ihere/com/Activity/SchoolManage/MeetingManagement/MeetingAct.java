/*
 * Lists the current teacher's meetings from the server and lets the user search the list by text,
 * scan a QR code to sign in, start a new meeting, or open one. loadMeetings runs on create, on
 * every onRestart, and when the search box is cleared or searched while empty. Its network
 * callback fills the shared meetings list and posts to handler, which refreshes the adapter,
 * dismisses the loading dialog and shows errors. filterMeetings swaps meetings for the matching
 * subset, so later searches narrow that subset until a reload. Tapping a row opens MeetingToSeeAct
 * with a type code chosen from the meeting status and whether the user created or records the
 * meeting.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.StringMapHolder;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;
import melrator.xzd.ihere.com.adapter.MeetingListAdapter;

/**
 * 会议管理
 */
public class MeetingAct extends BaseActivity {

    Button launchButton;
    ListView meetingList;
    private MyApplication app;

    /**
     * filterMeetings replaces this field, and loadMeetings compares the ListView's adapter against
     * it to undo the placeholder SimpleAdapter.
     */
    MeetingListAdapter adapter;


    LoadingDialog loadingDialog;

    /**
     * Row data as column-name maps. Item clicks, filtering and reloads all work on whatever list
     * this field refers to at that moment, and filterMeetings points it at the filtered list.
     */
    ArrayList<HashMap<String, String>> meetings = new ArrayList<HashMap<String, String>>();

    /**
     * Scratch holders for one parsed row: each loop pass in loadMeetings overwrites them, and only
     * the map copied from them is kept.
     */
    private String meetingListId;
    private String meetingName;
    private String meetingDate;
    private String beginTime;
    private String endTime;
    private String content;
    private String voteStatus;
    private String meetingStatus;
    private String operator;
    private String qrCode;
    private String signBeginTime;
    private String signEndTime;
    private String createTime;
    private String meetingPlace;
    private String activeFlag;
    private String operatorName;
    private String recorders;
    private String dept;
    private String isSms;//是否发送短信通知
    private String points;

    EditText searchInput;
    TextView clearButton;

    /**
     * The handler is created with the activity on the main thread, so messages posted by the
     * network callback are handled on the UI thread. what 1 refreshes the list and closes the
     * loading dialog, 2 shows msg.obj as a toast, and 3 shows it and then closes the screen.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 2:
                    String err = (String) msg.obj;
                    Toast.makeText(MeetingAct.this, err, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    String err2 = (String) msg.obj;
                    Toast.makeText(MeetingAct.this, err2, Toast.LENGTH_LONG).show();
                    // There is no break here, so control falls into default, which does nothing
                    // more.
                    finish();
                default:
                    break;
            }
        }
    };

    /**
     * Consumes the Enter key on both press and release and hides the soft keyboard. Because it
     * returns true, Enter never reaches the EditText itself.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (m.isActive()) {
                    m.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                return true;
            }
            return false;
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_metting);
        app = (MyApplication) getApplicationContext();
        setTitleText("会议管理");
        // refreshText comes from BaseActivity; here it becomes an icon-only button that opens the
        // scanner.
        refreshText.setVisibility(View.VISIBLE);
        refreshText.setText("");
        refreshText.setBackgroundResource(R.drawable.scan);
        launchButton = (Button) findViewById(R.id.faqibutton);
        meetingList = (ListView) findViewById(R.id.list_meeting);
        adapter = new MeetingListAdapter(MeetingAct.this, meetings);
        meetingList.setAdapter(adapter);
        searchInput = (EditText) findViewById(R.id.edittext);
        clearButton = (TextView) findViewById(R.id.delPhone);
        // Shown only before the first load. Handler message 1 dismisses it whether the request
        // succeeds or fails. Reloads from onRestart do not show it again.
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        loadMeetings();
        initListeners();

        // On the IME search action, non-empty text filters the current list and empty text fetches
        // the whole list again from the server. Returning false keeps the default editor handling.
        searchInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int keyCord, KeyEvent event) {
                if (keyCord == EditorInfo.IME_ACTION_SEARCH) {
                    if (!"".equals(searchInput.getText().toString())) {
                        filterMeetings(searchInput.getText().toString());
                    } else {
                        loadMeetings();
                    }
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Only shows or hides the clear button; typing alone never filters the list.
            @Override
            public void afterTextChanged(Editable s) {
                if (searchInput.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        searchInput.setOnKeyListener(keyListener);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text also fetches the list again, which undoes any earlier filter.
                searchInput.setText("");
                clearButton.setVisibility(View.GONE);
                loadMeetings();
            }
        });
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用扫一扫
                Intent intent = new Intent(MeetingAct.this, CaptureActivity.class);
                intent.putExtra("name", "会议列表签到");
                // Uses request code 1; onActivityResult checks only the result code.
                startActivityForResult(intent, 1);
            }
        });

    }

    /**
     * Handles the scanner's reply. It acts only on result code 1 and reads the string extra
     * "result" as JSON, showing its "msg" as a toast. If the string is missing or not valid JSON,
     * the error is only logged and nothing is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1){
            String result = data.getStringExtra("result");
            try {
                JSONObject json = new JSONObject(result);
                Toast.makeText(MeetingAct.this,json.getString("msg"),Toast.LENGTH_LONG).show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs BaseActivity's back handling, then finish closes this screen.
     */
    @Override
    public void back() {
        super.back();
        finish();
    }

    /**
     * Wires row taps and the launch button. A row whose meeting_list_id is -999 is the empty-list
     * placeholder, and tapping it does nothing.
     */
    private void initListeners() {

        meetingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if (!meetings.get(arg2).get("meeting_list_id").equals(
                        "-999")) {
                    // Status "2" gives type "0" when the user is the operator or appears in the
                    // recorders JSON array (matched by user_id). Otherwise it gives type "1".
                    if(meetings.get(arg2).get("meeting_status").equals("2")){

                        // 当前用户是发起人或记录人
                        boolean isChuangjianzhe = false;
                        String creater = meetings.get(arg2).get("operator");
                        if (creater.equals(app.getUserInfo().getUserId())) {
                            isChuangjianzhe = true;
                        }

                        String record = meetings.get(arg2).get("recorders");

                        // If recorders does not parse as a JSON array, the error is only logged
                        // and the decision rests on the operator check alone.
                        try {
                            JSONArray jsonArray = new JSONArray(record);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                if (jsonObject2.getString("user_id").equals(app.getUserInfo().getUserId())) {
                                    isChuangjianzhe = true;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isChuangjianzhe) {
                            Intent intent = new Intent(MeetingAct.this, MeetingToSeeAct.class);
                            intent.putExtra("act", "0");
                            intent.putExtra("type", "0");
                            StringMapHolder smh = new StringMapHolder();
                            smh.setMap(meetings.get(arg2));
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("meeting", smh);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MeetingAct.this, MeetingToSeeAct.class);
                            intent.putExtra("act", "0");
                            intent.putExtra("type", "1");
                            StringMapHolder smh = new StringMapHolder();
                            smh.setMap(meetings.get(arg2));
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("meeting", smh);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    }else if(meetings.get(arg2).get("meeting_status").equals("3")){
                        Intent intent = new Intent(MeetingAct.this, MeetingToSeeAct.class);
                        intent.putExtra("act", "0");
                        intent.putExtra("type", "2");
                        StringMapHolder smh = new StringMapHolder();
                        smh.setMap(meetings.get(arg2));
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("meeting", smh);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{
                        // 当前用户是发起人或记录人
                        boolean isChuangjianzhe = false;
                        String creater = meetings.get(arg2).get("operator");
                        if (creater.equals(app.getUserInfo().getUserId())) {
                            isChuangjianzhe = true;
                        }

                        String record = meetings.get(arg2).get("recorders");

                        try {
                            JSONArray jsonArray = new JSONArray(record);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                if (jsonObject2.getString("user_id").equals(app.getUserInfo().getUserId())) {
                                    isChuangjianzhe = true;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isChuangjianzhe) {
                            Intent intent = new Intent(MeetingAct.this, MeetingToSeeAct.class);
                            intent.putExtra("act", "0");
                            intent.putExtra("type", "3");
                            StringMapHolder smh = new StringMapHolder();
                            smh.setMap(meetings.get(arg2));
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("meeting", smh);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MeetingAct.this, MeetingToSeeAct.class);
                            intent.putExtra("act", "0");
                            intent.putExtra("type", "4");
                            StringMapHolder smh = new StringMapHolder();
                            smh.setMap(meetings.get(arg2));
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("meeting", smh);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingAct.this, InitMeetingAct.class);
                intent.putExtra("type", "0");
                startActivity(intent);
            }
        });

    }

    /**
     * Fetches the list again every time the activity restarts after being stopped, for example
     * when returning from the screens it opens, so changes made there appear.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadMeetings();
    }

    /**
     * Requests get_teacher_meeting with operator set to the current user id. RequestHelper builds
     * the command JSON and the data JSON and signs their combination with putCond. The same
     * combination is then sent as a string, together with the current time and the signature. A
     * new Retrofit instance with the scalars converter is built on each call, so the body arrives
     * as a raw String.
     */
    private void loadMeetings() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        final RequestHelper getMeetingRequestHelper = new RequestHelper(app);
        //1.获取cmd
        JSONObject cmdRequestJson = getMeetingRequestHelper.buildCmdRequest("get_teacher_meeting");
        //2.获取数据
        JSONObject dataJson = getMeetingRequestHelper.buildJson(new String[]{"operator", app.getUserInfo().getUserId()});
        //3.获取sign
        String signString = getMeetingRequestHelper.computeSignature(getMeetingRequestHelper.putCond(cmdRequestJson, dataJson));
        //4.发送请求
        Call<String> call = apiService.getResponse(getMeetingRequestHelper.putCond(cmdRequestJson, dataJson).toString(), getMeetingRequestHelper.getCurrentTime(), signString);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A null body, as Retrofit returns for a non-success HTTP status, throws inside
                // the try and ends in the catch branch, which closes the screen.
                String resultString = response.body();
                try {
                    // An empty body dismisses the dialog, shows a read-failure toast, and closes
                    // the screen at once.
                    if (resultString.length() == 0) {
                        handler.sendEmptyMessage(1);
                        Message msg = new Message();
                        msg.obj = "会议信息读取失败!";
                        msg.what = 2;
                        handler.sendMessage(msg);
                        finish();
                        return;
                    }
                    JSONObject jsonResult = new JSONObject(resultString);
                    // Code "0" means success. Any other code leaves the current list untouched,
                    // dismisses the dialog and shows the server's msg.
                    if (jsonResult.getString("code").equals("0")) {
                        // Clears whichever list the meetings field points to now. After a search
                        // that is the filtered list, so its contents are replaced with the full
                        // result.
                        meetings.clear();
                        JSONObject resultsObject = JsonUtils.optJsonObject(jsonResult, "results");
                        // record_count must be a JSON string; a numeric value fails this cast and
                        // ends in the catch branch with a generic error.
                        String selectCount = (String) resultsObject.opt("record_count");
                        HashMap<String, String> meeting = new HashMap<String, String>();
                        // With zero rows, the list shows one placeholder entry with id -999
                        // through a SimpleAdapter bound to name and content. The click listener
                        // skips that id.
                        if (selectCount.equals("0")) {
                            meeting.put("name", "无有效的会议信息");
                            meeting.put("content", "（暂无会议信息）");
                            meeting.put("meeting_list_id", "-999");
                            meetings.add(meeting);
                            // This local adapter shadows the field, so the field keeps the
                            // MeetingListAdapter for later loads and filters.
                            SimpleAdapter adapter = new SimpleAdapter(MeetingAct.this, meetings,
                                    R.layout.meetinglist, new String[]{"name", "content"}, new int[]{
                                    R.id.ItemTitle, R.id.ItemText});
                            meetingList.setAdapter(adapter);
                        } else {
                            // Puts the MeetingListAdapter back if an earlier empty result left the
                            // placeholder adapter installed.
                            if (meetingList.getAdapter() != adapter) {
                                meetingList.setAdapter(adapter);
                            }
                            RequestHelper requestHelper = new RequestHelper(app);
                            // The column-name-to-index map and the row cells are both parsed from
                            // the raw response text, and getCell reads one cell by row index and
                            // column name through that map.
                            HashMap<String, Integer> columnNameAndIndex = requestHelper.getColumnIndexMap(resultString);
                            String data[][] = requestHelper.parseRows(columnNameAndIndex.size(), resultString);
                            // A null row array adds nothing, so the list stays empty even though
                            // record_count was non-zero.
                            if (data != null) {
                                for (int i = 0; i < data.length; i++) {
                                    meetingListId = requestHelper.getCell(columnNameAndIndex, data, i, "meeting_list_id");
                                    meetingName = requestHelper.getCell(columnNameAndIndex, data, i, "name");
                                    meetingDate = requestHelper.getCell(columnNameAndIndex, data, i, "meeting_date");
                                    beginTime = requestHelper.getCell(columnNameAndIndex, data, i, "beginTime");
                                    endTime = requestHelper.getCell(columnNameAndIndex, data, i, "endTime");
                                    content = requestHelper.getCell(columnNameAndIndex, data, i, "content");
                                    operator = requestHelper.getCell(columnNameAndIndex, data, i, "operator");
                                    qrCode = requestHelper.getCell(columnNameAndIndex, data, i, "qr_code");
                                    signBeginTime = requestHelper.getCell(columnNameAndIndex, data, i, "sign_beginTime");
                                    signEndTime = requestHelper.getCell(columnNameAndIndex, data, i, "sign_endTime");
                                    createTime = requestHelper.getCell(columnNameAndIndex, data, i, "create_time");
                                    meetingPlace = requestHelper.getCell(columnNameAndIndex, data, i, "meeting_place");
                                    activeFlag = requestHelper.getCell(columnNameAndIndex, data, i, "active_flag");
                                    operatorName = requestHelper.getCell(columnNameAndIndex, data, i, "operator_name");
                                    recorders = requestHelper.getCell(columnNameAndIndex, data, i, "recorders");
                                    dept = requestHelper.getCell(columnNameAndIndex, data, i, "dept");
                                    isSms = requestHelper.getCell(columnNameAndIndex, data, i, "is_sms");
                                    points = requestHelper.getCell(columnNameAndIndex, data, i, "points");
                                    voteStatus = requestHelper.getCell(columnNameAndIndex, data, i, "vote_status");
                                    meetingStatus = requestHelper.getCell(columnNameAndIndex, data, i, "meeting_status");

                                    // Each row gets its own map. Its keys are what the click
                                    // routing, filterMeetings and the later screens (through
                                    // StringMapHolder) read.
                                    HashMap<String, String> meeting1 = new HashMap<String, String>();
                                    meeting1.put("meeting_list_id", meetingListId);
                                    meeting1.put("name", meetingName);
                                    meeting1.put("meeting_date", meetingDate);
                                    meeting1.put("beginTime", beginTime);
                                    meeting1.put("endTime", endTime);
                                    meeting1.put("content", content);
                                    meeting1.put("vote_status", voteStatus);
                                    meeting1.put("meeting_status", meetingStatus);
                                    meeting1.put("operator", operator);
                                    meeting1.put("qr_code", qrCode);
                                    meeting1.put("sign_beginTime", signBeginTime);
                                    meeting1.put("sign_endTime", signEndTime);
                                    meeting1.put("create_time", createTime);
                                    meeting1.put("meeting_place", meetingPlace);
                                    meeting1.put("active_flag", activeFlag);
                                    meeting1.put("operator_name", operatorName);
                                    meeting1.put("recorders", recorders);
                                    meeting1.put("dept", dept);
                                    meeting1.put("points", points);
                                    meeting1.put("is_sms", isSms);

                                    meetings.add(meeting1);
                                }
                            }

                        }
                        // Sent in both the placeholder case and the data case, so the dialog
                        // always closes after a successful response.
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        Message msg1 = new Message();
                        msg1.what = 1;
                        handler.sendMessage(msg1);

                        Message msg2 = new Message();
                        msg2.obj = jsonResult.getString("msg");
                        msg2.what = 2;
                        handler.sendMessage(msg2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while reading the response dismisses the dialog and then
                    // closes the screen with a generic message (what 3).
                    Message msg1 = new Message();
                    msg1.what = 1;
                    handler.sendMessage(msg1);

                    Message msg = new Message();
                    msg.obj = "会议列表获取失败,请重试或联系维护人员进行反馈!";
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg1 = new Message();
                msg1.what = 1;
                handler.sendMessage(msg1);

                Message msg = new Message();
                msg.what = 3;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Keeps entries whose trimmed name or content contains the search box text; info only decides
     * whether to filter at all. Matching reads the box again rather than info, and it searches the
     * current meetings list, so a second search narrows the first result. With no match nothing
     * changes and the old list stays on screen. Example: with rows "Staff meeting" and "Parent
     * meeting", searching "Staff" leaves one row; searching "Parent" next finds nothing and keeps
     * that row.
     */
    private void filterMeetings(String info) {
        ArrayList<HashMap<String, String>> infos = new ArrayList<HashMap<String, String>>();
        if (!TextUtils.isEmpty(info)) {
            infos.clear();
            for (HashMap<String, String> mapList : meetings) {
                String name = mapList.get("name");
                String mobile = mapList.get("content");

                // Only the stored values are trimmed, not the search text, and String.contains
                // matches case-sensitively.
                if (name.trim().contains(searchInput.getText().toString())
                        || mobile.trim().contains(
                        searchInput.getText().toString())) {
                    infos.add(mapList);
                }
            }
        }
        // Installs a fresh adapter over the subset and points meetings at the same list, so a
        // click position indexes the rows actually displayed.
        if (infos.size() != 0) {
            adapter = new MeetingListAdapter(MeetingAct.this, infos);
            meetingList.setAdapter(adapter);
            this.meetings = infos;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
