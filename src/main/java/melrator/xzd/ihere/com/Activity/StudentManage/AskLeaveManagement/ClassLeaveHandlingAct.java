/*
 * Shows one class's leave records in an expandable list with two groups, and lets the user change
 * a record's status. initViews fetches the records, sorts them by active_flag into the two groups
 * and posts them to messageHandler, which replaces the contents of the shared leaveGroups list and
 * refreshes ClassLeaveAdapter. A status change goes from messageHandler (what 2 or 3) through a
 * LeaveRequestThread to changeLeaveStatus. On success it posts what 4, which reloads the list. A
 * LEAVE_REFRESH local broadcast also triggers a reload.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.AskLeaveManagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.ClassLeave;
import melrator.xzd.ihere.com.Bean.Leave;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.ClassLeaveAdapter;

public class ClassLeaveHandlingAct extends BaseActivity {
    ExpandableListView leaveListView;
    ClassLeaveAdapter adapter;
    String className;
    String classId;
    LoadingDialog progressDialog;
    /**
     * The same list instance is handed to the adapter in bindListeners, so it is only cleared and
     * refilled, never replaced. Index 0 holds records whose active_flag is "1" and index 1 holds
     * the rest, until case 0 drops empty groups.
     */
    List<ClassLeave> leaveGroups = new ArrayList<>();

    /**
     * Message codes: 0 carries a fresh group list, 1 an error text, 2 and 3 a Leave to change, and
     * 4 marks a successful change. Codes 2 and 3 are not posted within this class; the handler is
     * given to ClassLeaveAdapter.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    leaveGroups.clear();
                    leaveGroups.addAll((List<ClassLeave>) msg.obj);
                    // Stepping i back after a removal re-checks the slot the next group slid into.
                    // With item counts [0, 3], group 0 is removed, i goes to -1 and then 0, and
                    // the former group 1 is kept.
                    for (int i = 0; i < leaveGroups.size(); i++) {
                        if (leaveGroups.get(i).getmList().size() == 0) {
                            leaveGroups.remove(i);
                            i--;
                        }
                    }
                    // Every remaining group is expanded here because group clicks are consumed in
                    // bindListeners, so the user cannot open them.
                    for (int i = 0; i < leaveGroups.size(); i++) {
                        leaveListView.expandGroup(i);
                    }
                    adapter.notifyDataSetChanged();

                    // The dialog may be the one from onCreate or one from case 2 or 3; either way
                    // it closes once a load finishes.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;

                case 1: //request fail
                    String message = (String) msg.obj;
                    Toast.makeText(ClassLeaveHandlingAct.this, message, Toast.LENGTH_LONG).show();

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;

                // Each status change replaces the dialog with a new one. It stays up through the
                // reload that case 4 triggers and is closed by case 0 or 1. Flag "2" here and "1"
                // in case 3 follow the codes noted on LeaveRequestThread.
                case 2:
                    Leave leave = (Leave) msg.obj;
                    progressDialog = new LoadingDialog(ClassLeaveHandlingAct.this, "取消中...");
                    progressDialog.show();
                    new Thread(new LeaveRequestThread("2", leave)).start();
                    break;

                case 3:
                    leave = (Leave) msg.obj;
                    progressDialog = new LoadingDialog(ClassLeaveHandlingAct.this, "销假中...");
                    progressDialog.show();
                    new Thread(new LeaveRequestThread("1", leave)).start();
                    break;

                case 4:
                    // A successful change reloads the whole list instead of editing the one
                    // record, so both groups are rebuilt from the server.
                    initViews();
                    break;
            }
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy; every matching broadcast starts a full
     * reload.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {   //广播接收器
        @Override
        public void onReceive(Context context, Intent intent) {
            initViews();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_class_leave);

        progressDialog = new LoadingDialog(this, "加载中...");
        progressDialog.show();

        className = getIntent().getStringExtra("class_name");
        classId = getIntent().getStringExtra("class_id");

        // Two empty groups exist before bindListeners, so the adapter starts with both headers
        // while the first load runs.
        for (int i = 0; i < 2; i++) {
            ClassLeave classLeave = new ClassLeave();
            if (i == 0) {
                classLeave.setTitle_name("销假操作");
            } else {
                classLeave.setTitle_name("请假记录");
            }
            classLeave.setmList(new ArrayList<Leave>());
            leaveGroups.add(classLeave);
        }

        // bindListeners must run before initViews, because it creates leaveListView and adapter,
        // which case 0 of messageHandler uses.
        bindListeners();
        initViews();

        //注册刷新广播，刷新自己界面
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.LEAVE_REFRESH");
        broadcastManager.registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps LocalBroadcastManager from holding on to this finished activity
        // and calling initViews on it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    //销假或取消假条
    public class LeaveRequestThread extends Thread {
        String flag; //1 销假 2 取消假条
        Leave leave;

        public LeaveRequestThread(String flag, Leave leave) {
            this.flag = flag;
            this.leave = leave;
        }

        @Override
        public void run() {
            // run only enqueues the Retrofit call, so the thread ends at once and the outcome
            // arrives through the callback.
            changeLeaveStatus(flag, leave);
        }
    }

    /**
     * Sends change_stu_leave_record for the leave's event_id with the current user and the flag.
     * The signature is computed over the same cmd-plus-cond body that is posted. Server code "0"
     * posts 4 to reload; any other code posts 1 with the server's msg text.
     */
    public void changeLeaveStatus(String flag, Leave leave) {
        ApiService apiService = new Retrofit.Builder().baseUrl(application.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(application);
        JSONObject cmd = requestHelper.buildCmdRequest("change_stu_leave_record");
        JSONObject cond = requestHelper.buildJson("event_id", leave.getEvent_id(), "user_id", application.getUserInfo().getUserId(), "flag", flag);
        String sign = requestHelper.computeSignature(requestHelper.putCond(cmd, cond));
        apiService.getResponse(requestHelper.putCond(cmd, cond).toString(), requestHelper.getCurrentTime(), sign).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseData;
                try {
                    responseData = response.body();
                    JSONObject jsonObject = new JSONObject(responseData);
                    if (JsonUtils.optString(jsonObject, "code").equals("0")) {
                        Message message = new Message();
                        message.what = 4;
                        messageHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(jsonObject, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures are reported the same way, with the throwable's message.
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Requests get_stu_class_leave_list for classId in the user's current school year and term. It
     * builds a new pair of groups from the results and posts them as message 0. Errors are
     * reported as message 1, the same way changeLeaveStatus reports them.
     */
    private void initViews() {
        ApiService apiService = new Retrofit.Builder().baseUrl(application.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(application);
        JSONObject cmd = requestHelper.buildCmdRequest("get_stu_class_leave_list");
        JSONObject cond = requestHelper.buildJson("class_id", classId, "school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term());
        String sign = requestHelper.computeSignature(requestHelper.putCond(cmd, cond));
        apiService.getResponse(requestHelper.putCond(cmd, cond).toString(), requestHelper.getCurrentTime(), sign).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseData;
                try {
                    responseData = response.body();
                    JSONObject jsonObject = new JSONObject(responseData);
                    if (JsonUtils.optString(jsonObject, "code").equals("0")) {
                        // Both groups are made anew, since showing a load drops the empty ones.
                        List<ClassLeave> groups = new ArrayList<>();
                        for (int i = 0; i < 2; i++) {
                            ClassLeave classLeave = new ClassLeave();
                            classLeave.setTitle_name(i == 0 ? "销假操作" : "请假记录");
                            classLeave.setmList(new ArrayList<Leave>());
                            groups.add(classLeave);
                        }
                        // Each record field is copied as a string through JsonUtils.optString.
                        JSONArray jsonArray = JsonUtils.optJsonArray(jsonObject, "results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Leave leave = new Leave();
                            leave.setEvent_id(JsonUtils.optString(object, "event_id"));
                            leave.setSeat_no(JsonUtils.optString(object, "seat_no"));
                            leave.setStudent_name(JsonUtils.optString(object, "student_name"));
                            leave.setStudent_id(JsonUtils.optString(object, "student_id"));
                            leave.setGrade_student_id(JsonUtils.optString(object, "grade_student_id"));
                            leave.setAudit_status(JsonUtils.optString(object, "audit_status"));
                            leave.setBegin_date(JsonUtils.optString(object, "begin_date"));
                            leave.setEnd_date(JsonUtils.optString(object, "end_date"));
                            leave.setAttendance_state(JsonUtils.optString(object, "attendance_state"));
                            leave.setConfirm_leave_date(JsonUtils.optString(object, "confirm_leave_date"));
                            leave.setReal_name(JsonUtils.optString(object, "real_name"));
                            leave.setOffice_name(JsonUtils.optString(object, "office_name"));
                            leave.setCancle_date(JsonUtils.optString(object, "cancle_date"));
                            leave.setActive_flag(JsonUtils.optString(object, "active_flag"));
                            leave.setAttendance_status(JsonUtils.optString(object, "attendance_status"));
                            leave.setMobile_number(JsonUtils.optString(object, "mobile_number"));
                            leave.setRemark(JsonUtils.optString(object, "remark"));

                            // Each entry of the record's pic array becomes one string in picList,
                            // in order.
                            JSONArray jsonArray1 = JsonUtils.optJsonArray(object, "pic");
                            List<String> picList = new ArrayList<>();
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                String pic = jsonArray1.getString(j);
                                picList.add(pic);
                            }
                            leave.setPicList(picList);

                            // An active_flag of "1" puts the record in the first group; any other
                            // value puts it in the second.
                            if (JsonUtils.optString(object, "active_flag").equals("1")) {
                                groups.get(0).getmList().add(leave);
                            } else {
                                groups.get(1).getmList().add(leave);
                            }
                        }
                        // The whole list goes to the handler, and case 0 copies it into
                        // leaveGroups.
                        Message message = new Message();
                        message.what = 0;
                        message.obj = groups;
                        messageHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(jsonObject, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }
        });
    }

    private void bindListeners() {
        // className must already have been read from the intent, which onCreate does before
        // calling this.
        setTitleText(className);

        leaveListView = (ExpandableListView) findViewById(R.id.class_leave_exlist);
        // The adapter shares leaveGroups and messageHandler, which is how its actions reach cases
        // 2 and 3.
        adapter = new ClassLeaveAdapter(this, leaveGroups, messageHandler);
        leaveListView.setAdapter(adapter);
        leaveListView.setGroupIndicator(null);
        // Returning true consumes every group click, so groups stay as case 0 expanded them.
        leaveListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }
}
