/*
 * Runs a form for creating, editing or cancelling a school meeting and sends the result to the
 * school API. onCreate reads the mode from the "type" extra, registers a local receiver for
 * contact picks, fills the views and starts two async requests: one for meeting categories and one
 * for the school's SMS status. When the category call ends, the handler marks the selected
 * category and hides the loading dialog. Picks from AddressBookAct come back as a local
 * "android.intent.action.SUBMIT" broadcast, and pickTarget decides whether they fill the recorders
 * or the participants. Each request builds a Retrofit with the scalars converter, a cmd object and
 * a data object from RequestHelper, and a signature over putCond(cmd, data), then enqueues the
 * call.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.AddressBookTool.AddressBookAct;
import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.AddressBookTool.Department;
import melrator.xzd.ihere.com.AddressBookTool.StringTriple;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.MeetingType;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.Utils.File.StringMapHolder;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.DateTimePickerDialog;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.adapter.AddressBookAdapter;
import melrator.xzd.ihere.com.adapter.LabelAdapter;
import melrator.xzd.ihere.com.adapter.MeetingTypeAdapter;

/**
 * The "type" extra is read with equals, so callers must always pass it. Any mode other than "0"
 * must also pass a StringMapHolder under "meeting", and mode "1" reads a "pepho" extra as well.
 */
public class InitMeetingAct extends BaseActivity implements View.OnClickListener {

    /**
     * Registered in onCreate and unregistered in onDestroy on this same instance, so the receiver
     * lives exactly as long as the activity.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Bound to the recorders list object itself, so the receiver changes that list in place and
     * calls notifyDataSetChanged instead of replacing it.
     */
    AddressBookAdapter recorderAdapter;
    /**
     * Backed by selectedItems, not by participants, so the grid shows departments and people
     * together in one list.
     */
    LabelAdapter participantAdapter;
    /**
     * Prefilled meeting taken from the "meeting" extra. It stays null in mode "0", and
     * meeting_list_id for edit and cancel is read from it.
     */
    HashMap<String, String> meetingData;
    MyGridView typeGrid;
    MeetingTypeAdapter typeAdapter;
    /**
     * Shown in onCreate and dismissed only by the handler once the category request finishes,
     * whether it succeeded or failed.
     */
    LoadingDialog loadingDialog;
    /**
     * Replaced with a new dialog on each click of a time field, each with its own listener that
     * writes back to one view.
     */
    private DateTimePickerDialog pickerDialog;
    EditText titleEdit, contentEdit, addressEdit;
    TextView startTimeView, endTimeView, signStartView, signEndView;
    Button recordButton, participantButton;
    MyGridView recorderGrid, participantGrid;
    CheckBox initiatorAttendCheck, recorderAttendCheck, smsCheckBox;
    LinearLayout typeLayout;
    Button submitButton, cancelButton, editButton;
    /**
     * currentTime is taken once in onCreate in the picker's "yyyy-MM-dd HH:mm" form. pephoFlag is
     * read only in mode "1", and "1" there locks every field except the sign end time.
     */
    String meetingType, currentTime, pephoFlag;//0申请，1会议编辑
    /**
     * Each Contact2 here keeps the user id in its title, which is what addMeeting and editMeeting
     * join into recorder_user_id.
     */
    List<Contact2> recorders = new ArrayList<>();
    /**
     * Each entry uses first for the display name, second for the kind ("1" department, "0" person)
     * and third for the department id or user id. The participant grid shows this list and
     * submission reads it.
     */
    List<StringTriple> selectedItems = new ArrayList<>();
    /**
     * deptIds and userIds are fields, but each submit clears them and rebuilds them from
     * selectedItems.
     */
    StringBuilder deptIds = new StringBuilder();
    StringBuilder userIds = new StringBuilder();
    /**
     * "0" until checkSmsStatus answers, then "1" if the query failed, "2" if SMS is not enabled,
     * or "3" if it is enabled. The SMS checkbox listener lets the box stay ticked only on "3".
     */
    String smsStatus = "0";
    /**
     * departments and participants keep the last picker result so it can be passed back to
     * AddressBookAct as the current selection.
     */
    List<Department> departments = new ArrayList<>();
    List<Contact2> participants = new ArrayList<>();
    List<MeetingType> meetingTypes = new ArrayList<>();

    /**
     * Created on the thread that builds the activity, so handleMessage runs on the main thread and
     * can touch the adapter and dialog. loadMeetingTypes sends message 0 from both of its
     * callbacks.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // In edit mode, the category saved with the meeting replaces the default
                // first-item choice. If no id matches, every type ends up unselected and
                // putMeetingType sends an empty id.
                if (meetingType.equals("1")) {
                    for (int i = 0; i < meetingTypes.size(); i++) {
                        if (meetingTypes.get(i).getId().equals(meetingData.get("meeting_category_id"))) {
                            meetingTypes.get(i).setSelect(true);
                        } else {
                            meetingTypes.get(i).setSelect(false);
                        }
                    }
                }
                typeAdapter.notifyDataSetChanged();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    };

    /**
     * The order matters. The loading dialog appears before the requests start, the receiver is
     * ready before any pick, and meetingType must be set before initViews, which branches on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_init_meeting);
        loadingDialog = new LoadingDialog(this, "加载中...");
        loadingDialog.show();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SUBMIT");
        broadcastManager.registerReceiver(selectReceiver, intentFilter);
        meetingType = getIntent().getStringExtra("type");
        // The short-circuit on meetingType elsewhere means pephoFlag is read only when it was set
        // here; in other modes it stays null.
        if (meetingType.equals("1")) {
            pephoFlag = getIntent().getStringExtra("pepho");
        }
        currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        initViews();
        loadMeetingTypes();
        checkSmsStatus();
    }

    /**
     * Writes the result both into smsStatus and into shared preferences under "isOpenSms" plus the
     * school id. Every outcome, including a transport failure, ends in one of "1", "2" or "3".
     */
    private void checkSmsStatus() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmd = helper.buildCmdRequest("check_school_sms_work");
        JSONObject data = helper.buildJson(
                "center_school_id", app.getSchool().getSchool_id(),
                "center_school_name", app.getSchool().getSchool_name()
        );
        String signature = helper.computeSignature(helper.putCond(cmd, data));
        Call<String> call = apiService.getResponse(
                helper.putCond(cmd, data).toString(),
                helper.getCurrentTime(),
                signature
        );
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A body that cannot be parsed as JSON ends in the catch below and counts as a
                // failed query ("1"), the same as a non-zero code.
                String xml = response.body();
                try {
                    JSONObject json = new JSONObject(xml);
                    if (json.getString("code").equals("0")) {
                        if (json.getString("flag").equals("1")) {
                            smsStatus = "3";//已开通
                            SharedPrefsUtil.putPreference("isOpenSms" + app.getSchool().getSchool_id(), smsStatus);
                        } else {
                            smsStatus = "2";//未开通
                            SharedPrefsUtil.putPreference("isOpenSms" + app.getSchool().getSchool_id(), smsStatus);
                        }
                    } else {
                        smsStatus = "1";//查询失败
                        SharedPrefsUtil.putPreference("isOpenSms" + app.getSchool().getSchool_id(), smsStatus);
                    }
                } catch (Exception e) {
                    smsStatus = "1";//查询失败
                    SharedPrefsUtil.putPreference("isOpenSms" + app.getSchool().getSchool_id(), smsStatus);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                smsStatus = "1";//查询失败
                SharedPrefsUtil.putPreference("isOpenSms" + app.getSchool().getSchool_id(), smsStatus);
            }
        });
    }

    /**
     * Callers must check first that recorders is not empty. The trailing-comma trim below calls
     * substring(0, length - 1), which throws on an empty builder; onClick rejects that case before
     * calling.
     */
    public void addMeeting() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmd = helper.buildCmdRequest("add_meeting");
        StringBuilder recorder = new StringBuilder();
        // Joins recorder user ids with a trailing comma. For example, titles "12" and "34" give
        // "12,34,", which the substring below trims to "12,34".
        for (int i = 0; i < recorders.size(); i++) {
            recorder.append(recorders.get(i).getTitle()).append(",");
        }
        // The builders are fields, so without this reset a second submit after a failed one would
        // send every id twice.
        deptIds.setLength(0);
        userIds.setLength(0);
        for (int i = 0; i < selectedItems.size(); i++) {
            // Second "0" marks a person, whose user id goes to meeting_user_id. Anything else is
            // treated as a department and goes to dept_id.
            if (selectedItems.get(i).getSecond().equals("0")) {
                userIds.append(selectedItems.get(i).getThird()).append(",");
            } else {
                deptIds.append(selectedItems.get(i).getThird()).append(",");
            }
        }
        // Checkboxes are sent as "1" or "0", and times are sent as the views show them: meeting
        // times as "yyyy-MM-dd HH:mm" and sign times as "HH:mm". An empty department or person
        // list is sent as an empty string rather than being trimmed.
        JSONObject data = helper.buildJson(
                "operator_to_meeting", initiatorAttendCheck.isChecked() ? "1" : "0",
                "recorder_to_meeting", recorderAttendCheck.isChecked() ? "1" : "0",
                "name", titleEdit.getText().toString(),
                "operator", app.getUserInfo().getUserId(),
                "content", contentEdit.getText().toString(),
                "beginTime", startTimeView.getText().toString(),
                "endTime", endTimeView.getText().toString(),
                "meeting_place", addressEdit.getText().toString(),
                "sign_beginTime", signStartView.getText().toString(),
                "sign_endTime", signEndView.getText().toString(),
                "recorder_user_id", recorder.toString().substring(0, recorder.length() - 1),
                "dept_id", TextUtils.isEmpty(deptIds.toString()) ? "" : deptIds.toString().substring(0, deptIds.length() - 1),
                "meeting_user_id", TextUtils.isEmpty(userIds.toString()) ? "" : userIds.toString().substring(0, userIds.length() - 1),
                "is_sms", smsCheckBox.isChecked() ? "1" : "0"
        );
        // The category is added after buildJson, so it is part of data before the signature is
        // computed.
        putMeetingType(data);
        // The signature comes from one putCond(cmd, data) call and the body from a second one on
        // the same objects, so nothing may change cmd or data between these two lines.
        String signature = helper.computeSignature(helper.putCond(cmd, data));
        Call<String> call = apiService.getResponse(
                helper.putCond(cmd, data).toString(),
                helper.getCurrentTime(),
                signature
        );
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String xml = response.body();
                try {
                    JSONObject json = new JSONObject(xml);
                    if (json.getString("code").equals("0")) {
                        // On success with SMS ticked, the new meeting_list_id goes to JumpAct
                        // inside a StringMapHolder under "meeting", and this screen closes.
                        // Without SMS, the server message is shown and the screen closes. A
                        // non-zero code leaves the form open so the user can retry.
                        String meeting_list_id = json.getString("meeting_list_id");
                        if (smsCheckBox.isChecked()) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("meeting_list_id", meeting_list_id);
                            Intent intent = new Intent(InitMeetingAct.this, JumpAct.class);
                            StringMapHolder mapHolder = new StringMapHolder();
                            mapHolder.setMap(map);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("meeting", mapHolder);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(InitMeetingAct.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(InitMeetingAct.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(InitMeetingAct.this, "数据解析失败,请重试!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(InitMeetingAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Has two paths. In locked edit mode (type "1", pepho "1"), only the sign end time is sent
     * with edit_meeting_signTime. Otherwise the whole form is sent with edit_meeting, built the
     * same way as addMeeting plus the existing meeting_list_id.
     */
    public void editMeeting() {
        // meetingType is checked first, so pephoFlag, which is null outside mode "1", is never
        // dereferenced.
        if (meetingType.equals("1") && pephoFlag.equals("1")) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(app.getUrl().getApiUrl() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            ApiService apiService = retrofit.create(ApiService.class);
            RequestHelper helper = new RequestHelper(app);
            JSONObject cmd = helper.buildCmdRequest("edit_meeting_signTime");
            JSONObject data = helper.buildJson(
                    "meeting_list_id", meetingData.get("meeting_list_id"),
                    "operator", app.getUserInfo().getUserId(),
                    "sign_endTime", signEndView.getText().toString()
            );
            String signature = helper.computeSignature(helper.putCond(cmd, data));
            Call<String> call = apiService.getResponse(
                    helper.putCond(cmd, data).toString(),
                    helper.getCurrentTime(),
                    signature
            );
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String xml = response.body();
                    try {
                        JSONObject json = new JSONObject(xml);
                        // Shows the server message whatever the code is and leaves the screen
                        // open, so the user sees the result of a sign-time change in place.
                        Toast.makeText(InitMeetingAct.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(InitMeetingAct.this, "网络异常,会议修改失败,请重试!", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    t.printStackTrace();
                    Toast.makeText(InitMeetingAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(app.getUrl().getApiUrl() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            ApiService apiService = retrofit.create(ApiService.class);

            // Same list building as addMeeting. Recorders must again be non-empty for the trim,
            // and the shared id builders are cleared before reuse.
            StringBuilder recorder = new StringBuilder();
            for (int i = 0; i < recorders.size(); i++) {
                recorder.append(recorders.get(i).getTitle()).append(",");
            }
            deptIds.setLength(0);
            userIds.setLength(0);
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i).getSecond().equals("0")) {
                    userIds.append(selectedItems.get(i).getThird()).append(",");
                } else {
                    deptIds.append(selectedItems.get(i).getThird()).append(",");
                }
            }
            RequestHelper helper = new RequestHelper(app);
            JSONObject cmd = helper.buildCmdRequest("edit_meeting");
            JSONObject data = helper.buildJson(
                    "operator_to_meeting", initiatorAttendCheck.isChecked() ? "1" : "0",
                    "recorder_to_meeting", recorderAttendCheck.isChecked() ? "1" : "0",
                    "meeting_list_id", meetingData.get("meeting_list_id"),
                    "name", titleEdit.getText().toString(),
                    "operator", app.getUserInfo().getUserId(),
                    "content", contentEdit.getText().toString(),
                    "beginTime", startTimeView.getText().toString(),
                    "endTime", endTimeView.getText().toString(),
                    "meeting_place", addressEdit.getText().toString(),
                    "sign_beginTime", signStartView.getText().toString(),
                    "sign_endTime", signEndView.getText().toString(),
                    "recorder_user_id", recorder.toString().substring(0, recorder.length() - 1),
                    "dept_id", TextUtils.isEmpty(deptIds.toString()) ? "" : deptIds.toString().substring(0, deptIds.length() - 1),
                    "meeting_user_id", TextUtils.isEmpty(userIds.toString()) ? "" : userIds.toString().substring(0, userIds.length() - 1),
                    "is_sms", smsCheckBox.isChecked() ? "1" : "0"
            );
            putMeetingType(data);
            String signature = helper.computeSignature(helper.putCond(cmd, data));
            Call<String> call = apiService.getResponse(
                    helper.putCond(cmd, data).toString(),
                    helper.getCurrentTime(),
                    signature
            );
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String xml = response.body();
                    try {
                        JSONObject json = new JSONObject(xml);
                        if (json.getString("code").equals("0")) {
                            if (smsCheckBox.isChecked()) {
                                // The id passed on to JumpAct comes from the edit response, not
                                // from meetingData.
                                String meeting_list_id = json.getString("meeting_list_id");
                                HashMap<String, String> map = new HashMap<>();
                                map.put("meeting_list_id", meeting_list_id);
                                Intent intent = new Intent(InitMeetingAct.this, JumpAct.class);
                                StringMapHolder mapHolder = new StringMapHolder();
                                mapHolder.setMap(map);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("meeting", mapHolder);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(InitMeetingAct.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } else {
                            Toast.makeText(InitMeetingAct.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(InitMeetingAct.this, "网络异常,会议修改失败,请重试!", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    t.printStackTrace();
                    Toast.makeText(InitMeetingAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Expects "select" (people) and "selectDepart" (departments) extras. With pickTarget still -1,
     * before either picker button has been pressed, a broadcast changes nothing.
     */
    BroadcastReceiver selectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Recorders carry only user ids, so each picked department is flattened into its
            // members. For example, person A plus a department with members B and C gives
            // recorders A, B, C. The local departments list shadows the field, so the participant
            // selection is left alone.
            if (pickTarget == 0) {
                List<Contact2> select = (List<Contact2>) intent.getSerializableExtra("select");
                List<Department> departments = (List<Department>) intent.getSerializableExtra("selectDepart");
                for (int i = 0; i < departments.size(); i++) {
                    for (int j = 0; j < departments.get(i).getMembers().size(); j++) {
                        select.add(departments.get(i).getMembers().get(j));
                    }
                }
                // Clears and refills the list in place, because recorderAdapter holds this same
                // list object.
                recorders.clear();
                recorders.addAll(select);
                recorderAdapter.notifyDataSetChanged();
                if (recorders.size() > 0) {
                    recorderGrid.setVisibility(View.VISIBLE);
                    recordButton.setText("对象重置");
                } else {
                    recorderGrid.setVisibility(View.GONE);
                    recordButton.setText("添加对象");
                }
            } else if (pickTarget == 1) {
                participants.clear();
                participants.addAll((List<Contact2>) intent.getSerializableExtra("select"));
                departments.clear();
                departments.addAll((List<Department>) intent.getSerializableExtra("selectDepart"));
                selectedItems.clear();
                for (int i = 0; i < departments.size(); i++) {
                    StringTriple department = new StringTriple();
                    department.setSecond("1");
                    department.setFirst(departments.get(i).getName());
                    department.setThird(departments.get(i).getId());
                    selectedItems.add(department);
                }
                for (int i = 0; i < participants.size(); i++) {
                    StringTriple participant = new StringTriple();
                    participant.setSecond("0");
                    participant.setFirst(participants.get(i).getName());
                    participant.setThird(participants.get(i).getTitle());
                    selectedItems.add(participant);
                }
                participantAdapter.notifyDataSetChanged();
                if (selectedItems.size() > 0) {
                    participantGrid.setVisibility(View.VISIBLE);
                    participantButton.setText("对象重置");
                } else {
                    participantGrid.setVisibility(View.GONE);
                    participantButton.setText("添加对象");
                }
            }
        }
    };
    /**
     * 0 means the next pick fills recorders, 1 means participants, and -1 means no picker has been
     * opened yet.
     */
    int pickTarget = -1;

    /**
     * The submit and edit buttons run the same checks in the same order. The first check that
     * fails shows its message and returns without sending.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.faqibutton:
                if (TextUtils.isEmpty(titleEdit.getText())) {
                    Toast.makeText(this, "请输入会议主题!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(contentEdit.getText())) {
                    Toast.makeText(this, "请输入会议内容!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(startTimeView.getText()) || TextUtils.isEmpty(endTimeView.getText())) {
                    Toast.makeText(this, "请输入会议起始时间!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the result 3 from DateUtils.compareMinutes lets submission go on. Any other
                // result shows the end-after-start message.
                if (DateUtils.compareMinutes(startTimeView.getText().toString(), endTimeView.getText().toString()) != 3) {
                    Toast.makeText(this, "会议结束时间必须大于开始时间!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Sign times are only checked for presence here, with no check of their order
                // against the meeting times.
                if (TextUtils.isEmpty(signStartView.getText()) || TextUtils.isEmpty(signEndView.getText())) {
                    Toast.makeText(this, "请输入会议签到起始时间!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(addressEdit.getText())) {
                    Toast.makeText(this, "请输入会议地点!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Together with the next check, this guarantees addMeeting has at least one
                // recorder and at least one participant entry to join.
                if (recorders.size() == 0) {
                    Toast.makeText(this, "请添加记录人员!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (selectedItems.size() == 0) {
                    Toast.makeText(this, "请添加参与人员!", Toast.LENGTH_LONG).show();
                    return;
                }
                addMeeting();
                break;
            // Cancels by the prefilled meeting_list_id and leaves the screen open whatever the
            // result. Only the error text adds a retry hint.
            case R.id.quxiao:
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(app.getUrl().getApiUrl() + "/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                ApiService apiService = retrofit.create(ApiService.class);
                RequestHelper helper = new RequestHelper(app);
                JSONObject cmd = helper.buildCmdRequest("meeting_cancel");
                JSONObject data = helper.buildJson(
                        "meeting_list_id", meetingData.get("meeting_list_id")
                );
                String signature = helper.computeSignature(helper.putCond(cmd, data));
                Call<String> call = apiService.getResponse(
                        helper.putCond(cmd, data).toString(),
                        helper.getCurrentTime(),
                        signature
                );
                call.enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String xml = response.body();
                        try {
                            JSONObject json = new JSONObject(xml);
                            if (json.getString("code").equals("0")) {
                                Toast.makeText(InitMeetingAct.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(InitMeetingAct.this, json.getString("msg") + ",请重试!", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(InitMeetingAct.this, "数据解析失败,请重试!", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(InitMeetingAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            // Runs the full form checks before editMeeting, even in locked mode, where only the
            // sign end time is actually sent. The prefilled fields must therefore still pass.
            case R.id.gengai:
                if (TextUtils.isEmpty(titleEdit.getText())) {
                    Toast.makeText(this, "请输入会议主题!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(contentEdit.getText())) {
                    Toast.makeText(this, "请输入会议内容!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(startTimeView.getText()) || TextUtils.isEmpty(endTimeView.getText())) {
                    Toast.makeText(this, "请输入会议起始时间!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (DateUtils.compareMinutes(startTimeView.getText().toString(), endTimeView.getText().toString()) != 3) {
                    Toast.makeText(this, "会议结束时间必须大于开始时间!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(signStartView.getText()) || TextUtils.isEmpty(signEndView.getText())) {
                    Toast.makeText(this, "请输入会议签到起始时间!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(addressEdit.getText())) {
                    Toast.makeText(this, "请输入会议地点!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (recorders.size() == 0) {
                    Toast.makeText(this, "请添加记录人员!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (selectedItems.size() == 0) {
                    Toast.makeText(this, "请添加参与人员!", Toast.LENGTH_LONG).show();
                    return;
                }
                editMeeting();
                break;
            // Picking a start time clears the end time, because the end picker opens from the
            // start value. It also fills a default sign window from 15 minutes before to 5 minutes
            // after the start.
            case R.id.meeting_start_time:
                pickerDialog = new DateTimePickerDialog(InitMeetingAct.this, new DateTimePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String date) {
                        startTimeView.setText(date);
                        endTimeView.setText("");
                        try {
                            // Works in whole seconds, then scales back to milliseconds. A start at
                            // 09:00 gives a sign start of 08:45, and a start at 00:10 gives 23:55,
                            // with only HH:mm kept, so the day change is not shown.
                            long timeStamp = DateUtils.parseToMillis(date, "yyyy-MM-dd HH:mm") / 1000 - 15 * 60;
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            Date d = new Date(timeStamp * 1000);
                            signStartView.setText(sdf.format(d));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Same arithmetic plus 300 seconds, so a start at 09:00 gives a sign
                            // end of 09:05.
                            long timeStamp = DateUtils.parseToMillis(date, "yyyy-MM-dd HH:mm") / 1000 + 5 * 60;
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            Date d = new Date(timeStamp * 1000);
                            signEndView.setText(sdf.format(d));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, "1900-01-01 00:00", "3000-01-01 00:00");
                pickerDialog.setShowDate(true);
                pickerDialog.setShowTime(true);
                // With no start chosen yet, the picker opens at the time the screen was created.
                if (TextUtils.isEmpty(startTimeView.getText())) {
                    pickerDialog.show(currentTime);
                } else {
                    pickerDialog.show(startTimeView.getText().toString());
                }
                break;
            // The end picker needs a start time to open from. Its range covers a single day and it
            // shows time only, and the chosen string is stored as it comes, without the substring
            // trim the sign pickers use.
            case R.id.meeting_end_time:
                if (TextUtils.isEmpty(startTimeView.getText().toString())) {
                    Toast.makeText(InitMeetingAct.this, "请选择会议开始时间！", Toast.LENGTH_LONG).show();
                } else {
                    pickerDialog = new DateTimePickerDialog(InitMeetingAct.this, new DateTimePickerDialog.DateSelectListener() {
                        @Override
                        public void onDateSelected(String date) {
                            endTimeView.setText(date);
                        }
                    }, "1900-01-01 00:00", "1900-01-02 00:00");
                    pickerDialog.setTimeOnly();
                    pickerDialog.setShowTime(true);
                    pickerDialog.show(startTimeView.getText().toString());
                }
                break;
            case R.id.meeting_sign_start_time:
                pickerDialog = new DateTimePickerDialog(InitMeetingAct.this, new DateTimePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String date) {
                        // Only the text from index 11 onward is kept, which drops the date and
                        // the space. The picker reopens with the fixed date "1900-01-01 " put back
                        // in front of the stored time.
                        signStartView.setText(date.substring(11));
                    }
                }, "1900-01-01 00:00", "3000-01-01 00:00");
                pickerDialog.setTimeOnly();
                pickerDialog.setShowTime(true);
                // An empty sign start opens the picker at midnight. Otherwise the stored HH:mm is
                // put back behind the fixed date.
                if (signStartView.getText().toString().equals("")) {
                    pickerDialog.show("1900-01-01 00:00");
                } else {
                    pickerDialog.show("1900-01-01 " + signStartView.getText().toString());
                }
                break;
            // When the sign end is empty, the picker opens at the sign start, or at midnight if
            // that is also empty. Otherwise it opens at the current sign end.
            case R.id.meeting_sign_end_time:
                pickerDialog = new DateTimePickerDialog(InitMeetingAct.this, new DateTimePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String date) {
                        // Keeps only the HH:mm part, the same trim as the sign start picker.
                        signEndView.setText(date.substring(11));
                    }
                }, "1900-01-01 00:00", "3000-01-01 00:00");
                pickerDialog.setTimeOnly();
                pickerDialog.setShowTime(true);
                if (signEndView.getText().toString().equals("")) {
                    if (signStartView.getText().toString().equals("")) {
                        pickerDialog.show("1900-01-01 00:00");
                    } else {
                        pickerDialog.show("1900-01-01 " + signStartView.getText().toString());
                    }
                } else
                    pickerDialog.show("1900-01-01 " + signEndView.getText().toString());
                break;
            // pickTarget must be set before the picker opens so the returning broadcast lands in
            // the recorder branch. The current recorders are passed so the picker can show them as
            // already selected.
            case R.id.metting_btn_jilu:
                pickTarget = 0;
                Intent intent1 = new Intent(this, AddressBookAct.class);
                intent1.putExtra("type", "0");
                intent1.putExtra("flag", "0");
                intent1.putExtra("personalcontentList", (Serializable) recorders);
                startActivity(intent1);
                break;
            // Also passes the departments so the picker can restore them. Its result replaces
            // participants, departments and selectedItems together.
            case R.id.metting_btn_canyu:
                pickTarget = 1;
                Intent intent2 = new Intent(this, AddressBookAct.class);
                intent2.putExtra("type", "1");
                intent2.putExtra("flag", "0");
                intent2.putExtra("personalcontentList", (Serializable) participants);
                intent2.putExtra("depart_list", (Serializable) departments);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Finds the views, then either leaves the form empty (mode "0") or fills it from the "meeting"
     * extra. It then wires the SMS gate, creates the grid adapters over the shared lists and
     * applies the locks for mode "1".
     */
    private void initViews() {
        typeGrid = (MyGridView) findViewById(R.id.type_grid);
        typeAdapter = new MeetingTypeAdapter(this, meetingTypes);
        typeGrid.setAdapter(typeAdapter);
        typeLayout = (LinearLayout) findViewById(R.id.meeting_ll_type);
        submitButton = (Button) findViewById(R.id.faqibutton);
        submitButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.quxiao);
        cancelButton.setOnClickListener(this);
        editButton = (Button) findViewById(R.id.gengai);
        editButton.setOnClickListener(this);
        titleEdit = (EditText) findViewById(R.id.metting_title);
        contentEdit = (EditText) findViewById(R.id.metting_content);
        startTimeView = (TextView) findViewById(R.id.meeting_start_time);
        startTimeView.setOnClickListener(this);
        endTimeView = (TextView) findViewById(R.id.meeting_end_time);
        endTimeView.setOnClickListener(this);
        signStartView = (TextView) findViewById(R.id.meeting_sign_start_time);
        signStartView.setOnClickListener(this);
        signEndView = (TextView) findViewById(R.id.meeting_sign_end_time);
        signEndView.setOnClickListener(this);
        addressEdit = (EditText) findViewById(R.id.metting_address);
        recordButton = (Button) findViewById(R.id.metting_btn_jilu);
        recordButton.setOnClickListener(this);
        recorderGrid = (MyGridView) findViewById(R.id.meeting_gv_jilu);
        participantButton = (Button) findViewById(R.id.metting_btn_canyu);
        participantButton.setOnClickListener(this);
        participantGrid = (MyGridView) findViewById(R.id.meeting_gv_canyu);
        smsCheckBox = (CheckBox) findViewById(R.id.sms_msg);
        initiatorAttendCheck = (CheckBox) findViewById(R.id.faqi_canhui);
        recorderAttendCheck = (CheckBox) findViewById(R.id.jilu_canhui);
        if (meetingType.equals("0")) {
            titleText.setText("发起申请");
            typeLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
        } else {
            // Any mode other than "0" needs a StringMapHolder under "meeting"; a missing extra
            // fails here.
            meetingData = ((StringMapHolder) getIntent().getExtras().get("meeting")).getMap();
            titleEdit.setText(meetingData.get("name"));
            contentEdit.setText(meetingData.get("content"));
            // Drops the last three characters of each server time. For example, a sign time of
            // "08:15:00" becomes "08:15", which matches what the pickers write.
            startTimeView.setText(meetingData.get("beginTime").substring(0, meetingData.get("beginTime").length() - 3));
            endTimeView.setText(meetingData.get("endTime").substring(0, meetingData.get("endTime").length() - 3));
            signStartView.setText(meetingData.get("sign_beginTime").substring(0, meetingData.get("sign_beginTime").length() - 3));
            signEndView.setText(meetingData.get("sign_endTime").substring(0, meetingData.get("sign_endTime").length() - 3));
            addressEdit.setText(meetingData.get("meeting_place"));
            // The local string shadows the recorders field, hence this.recorders below. Each JSON
            // array is parsed in its own try, so one bad array leaves the others filled.
            String recorders = meetingData.get("recorders");
            try {
                JSONArray arr = new JSONArray(recorders);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    Contact2 contact = new Contact2();
                    // The user id goes into title, which is where addMeeting and editMeeting read
                    // recorder ids from.
                    contact.setTitle(obj.getString("user_id"));
                    contact.setName(obj.getString("teacher_name"));
                    this.recorders.add(contact);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each department goes both into departments, for reopening the picker, and into
            // selectedItems with second "1", for display and submission.
            String depts = meetingData.get("dept");
            try {
                JSONArray arr = new JSONArray(depts);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    Department department = new Department();
                    department.setName(obj.getString("dept_name"));
                    department.setId(obj.getString("dept_id"));
                    departments.add(department);
                    StringTriple triple = new StringTriple();
                    triple.setFirst(obj.getString("dept_name"));
                    triple.setSecond("1");
                    triple.setThird(obj.getString("dept_id"));
                    selectedItems.add(triple);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each person goes both into participants and into selectedItems with second "0",
            // after the departments.
            String participants = meetingData.get("points");
            try {
                JSONArray arr = new JSONArray(participants);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    Contact2 contact = new Contact2();
                    contact.setName(obj.getString("teacher_name"));
                    contact.setTitle(obj.getString("user_id"));
                    this.participants.add(contact);
                    StringTriple triple = new StringTriple();
                    triple.setFirst(obj.getString("teacher_name"));
                    triple.setThird(obj.getString("user_id"));
                    triple.setSecond("0");
                    selectedItems.add(triple);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Here is_sms must be present. Any value other than "0" ticks the box, and since this
            // runs before the listener below is attached, the SMS status check does not untick it.
            if (meetingData.get("is_sms").equals("0")) {
                smsCheckBox.setChecked(false);
            } else {
                smsCheckBox.setChecked(true);
            }
            // Modes other than "0" and "1" are prefilled from the meeting but behave like a new
            // application: apply title, hidden type grid and visible submit button.
            if (meetingType.equals("1")) {
                titleText.setText("会议编辑");
                typeLayout.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
            } else {
                titleText.setText("发起申请");
                typeLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
            }
        }
        // Only ticking is checked. The box stays ticked only when the school SMS status is "3".
        // Unticking it here re-enters the listener with false, which returns at once.
        smsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    return;
                }
                if (smsStatus.equals("0")) {
                    Toast.makeText(InitMeetingAct.this, "正在获取学校短信开通状态,请稍后选择!", Toast.LENGTH_LONG).show();
                    smsCheckBox.setChecked(false);
                } else if (smsStatus.equals("1")) {
                    Toast.makeText(InitMeetingAct.this, "学校短信开通状态获取失败!如需重新获取,请退出当前页面重试!", Toast.LENGTH_LONG).show();
                    smsCheckBox.setChecked(false);
                } else if (smsStatus.equals("3")) {
                    // The box is already ticked at this point, so this call changes nothing and
                    // simply keeps it ticked.
                    smsCheckBox.setChecked(isChecked);
                } else {
                    smsCheckBox.setChecked(false);
                    Toast.makeText(InitMeetingAct.this, "学校暂未开通短信功能,如需使用请开通!", Toast.LENGTH_LONG).show();
                }
            }
        });
        // An empty list hides its grid and shows the add label. When a list was prefilled, the
        // grid and the button keep their layout defaults.
        if (recorders.size() == 0) {
            recorderGrid.setVisibility(View.GONE);
            recordButton.setText("添加对象");
        }
        if (selectedItems.size() == 0) {
            participantGrid.setVisibility(View.GONE);
            participantButton.setText("添加对象");
        }
        // The adapters are created after prefilling and hold the same list objects that the
        // receiver later clears and refills.
        recorderAdapter = new AddressBookAdapter(this, recorders);
        recorderGrid.setAdapter(recorderAdapter);
        participantAdapter = new LabelAdapter(this, selectedItems);
        participantGrid.setAdapter(participantAdapter);
        // In locked mode every input except the sign end time is disabled, the cancel button is
        // hidden, and the type grid gets no click listener, so the loaded category cannot change.
        if (meetingType.equals("1")) {
            if (pephoFlag.equals("1")) {
                titleEdit.setEnabled(false);
                contentEdit.setEnabled(false);
                addressEdit.setEnabled(false);
                startTimeView.setClickable(false);
                endTimeView.setClickable(false);
                signStartView.setClickable(false);
                recordButton.setClickable(false);
                participantButton.setClickable(false);
                initiatorAttendCheck.setClickable(false);
                recorderAttendCheck.setClickable(false);
                smsCheckBox.setClickable(false);
                cancelButton.setVisibility(View.GONE);
            } else {
                // Keeps at most one type selected: the clicked one is selected and every other one
                // is cleared.
                typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                        for (int j = 0; j < meetingTypes.size(); j++) {
                            if (j == i) {
                                meetingTypes.get(j).setSelect(true);
                            } else {
                                meetingTypes.get(j).setSelect(false);
                            }
                        }
                        typeAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            // Also attached in apply mode, where the type grid is hidden. The loader's first-item
            // default then decides which category is sent.
            typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                    for (int j = 0; j < meetingTypes.size(); j++) {
                        if (j == i) {
                            meetingTypes.get(j).setSelect(true);
                        } else {
                            meetingTypes.get(j).setSelect(false);
                        }
                    }
                    typeAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Sends an empty data object, adds each returned row as a MeetingType with the first row
     * preselected, and then signals the handler on both success and failure.
     */
    public void loadMeetingTypes() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmd = helper.buildCmdRequest("get_teacher_meeting_category");
        JSONObject data = new JSONObject();
        String signature = helper.computeSignature(helper.putCond(cmd, data));
        Call<String> call = apiService.getResponse(
                helper.putCond(cmd, data).toString(),
                helper.getCurrentTime(),
                signature
        );
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String xml = response.body();
                try {
                    JSONObject json = new JSONObject(xml);
                    if (json.getString("code").equals("0")) {
                        RequestHelper helper = new RequestHelper(app);
                        // The reply is read as a column-name index plus a string matrix, and
                        // getCell takes a value by row and column name. Rows are added to the list
                        // the adapter already holds.
                        HashMap<String, Integer> index = helper.getColumnIndexMap(xml);
                        String[][] data = helper.parseRows(index.size(), xml);
                        // A null matrix leaves the list empty, so putMeetingType later sends an
                        // empty category id.
                        if (data != null) {
                            for (int i = 0; i < data.length; i++) {
                                MeetingType type = new MeetingType();
                                type.setName(helper.getCell(index, data, i, "cate_name"));
                                type.setId(helper.getCell(index, data, i, "id"));
                                if (i == 0) {
                                    type.setSelect(true);
                                } else {
                                    type.setSelect(false);
                                }
                                meetingTypes.add(type);
                            }
                        }
                    } else {
                        Toast.makeText(InitMeetingAct.this, json.getString("msg") + ",请重试!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent after the try on every response, including parse errors, so the loading
                // dialog is dismissed even when no types were loaded.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Puts the selected type under meeting_category_id. The last selected type wins, and the click
     * handlers keep at most one selected. If the type list is empty or failed to load, an empty id
     * is sent. The type grid is hidden in apply mode, but the first type, which loadMeetingTypes
     * preselects, is still sent.
     */
    private void putMeetingType(JSONObject data) {
        // JSONObject.put declares a checked JSONException, which is the reason for this try. If it
        // fails, the category key is simply missing from the request.
        try {
            String typeId = "";
            for (int i = 0; i < meetingTypes.size(); i++) {
                if (meetingTypes.get(i).isSelect()) {
                    typeId = meetingTypes.get(i).getId();
                }
            }
            data.put("meeting_category_id", typeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the receiver registered in onCreate, so no more pick broadcasts reach this
     * activity.
     */
    @Override
    protected void onDestroy() {
        broadcastManager.unregisterReceiver(selectReceiver);
        super.onDestroy();
    }

    /**
     * Closes the screen without sending anything.
     */
    public void back(View v) {
        finish();
    }
}
