/*
 * Shows one student's leave page and lets staff file a new leave, cancel or end an existing one,
 * and attach photos to a request. onCreate reads the student's Leave from the intent, fills the
 * header, and starts three signed Retrofit requests: the school's auto-cancel setting, the
 * attendance states and the student's leave records. Term dates and course slots are fetched
 * lazily, the first time a picker needs them. Callbacks and two of the adapters report back
 * through the single Handler by message code; the handler refreshes adapters, opens pickers, shows
 * error toasts and dismisses the shared loading dialog. A new leave is built either from a day
 * plus a course slot or from a day plus a clock time, checked by string comparison, and uploaded
 * with any attached photos; success or a flag change reloads the record lists.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.AskLeaveManagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.BJDDJieciBean;
import melrator.xzd.ihere.com.Bean.Leave;
import melrator.xzd.ihere.com.Bean.State;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.PermissionUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.SignUtils;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.SelectImage.SelectPhotoAct;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.View.MyImageView;
import melrator.xzd.ihere.com.View.MyListView;
import melrator.xzd.ihere.com.View.SmsOptInDialog2;
import melrator.xzd.ihere.com.View.WheelPickerDialog;
import melrator.xzd.ihere.com.View.SelectPhotoPopup;
import melrator.xzd.ihere.com.View.SettingDialog;
import melrator.xzd.ihere.com.View.DateTimePickerDialog;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.LeaveRecordAdapter;
import melrator.xzd.ihere.com.adapter.LeaveAdapter2;
import melrator.xzd.ihere.com.adapter.StateAdapter;
import melrator.xzd.ihere.com.adapter.MinutesFileAdapter2;

/**
 * 个人请假
 */
public class IndividualOperationAct extends BaseActivity implements View.OnClickListener {

    /**
     * Free text that submitLeave sends as the leave's remark field; it is not checked for
     * emptiness before submission.
     */
    EditText reasonInput;
    ImageView addImageButton;
    MyListView materialList;
    /**
     * Lists the attached photos. The adapter receives the Handler, and message code 5 removes a
     * photo from the shared photos list by its position.
     */
    MinutesFileAdapter2 materialAdapter;
    /**
     * Read by submitLeave as is_auto_cancle "1" or "0". Its change listener keeps it unchecked
     * unless autoCancelState is "3".
     */
    CheckBox autoCancelCheck;
    /**
     * One field shared by every operation. Whoever starts an operation replaces it with a new
     * dialog, and handler codes 1 and 4 dismiss whichever dialog is current. Code 8 has no dismiss
     * of its own: it reloads, and the reload's code 4 closes the dialog.
     */
    LoadingDialog loadingDialog;
    File cameraFile;//相机拍摄的相片
    Uri cameraUri;//相机拍摄的相片名称
    /**
     * The student whose page this is, passed in as the "leave" extra. Its student id, grade
     * student id, name and mobile number drive the header, the record query and new submissions.
     */
    Leave leave;
    private ImageLoader imageLoader;
    /**
     * Milliseconds taken once in initViews1. The same value is both a URL parameter and part of
     * the picture signature, so the two stay consistent.
     */
    private long timestamp;

    MyImageView studentImage;
    TextView studentNameView;
    TextView contactView;
    LinearLayout activeLeaveLayout;
    MyListView activeLeaveList;
    /**
     * Receives the Handler as well as activeLeaves. Messages 6 and 7 carry a Leave from this list
     * into a flag change.
     */
    LeaveAdapter2 activeLeaveAdapter;
    MyGridView stateGrid;
    StateAdapter stateAdapter;

    TextView courseTab;
    LinearLayout courseLayout;
    TextView startMonth;
    TextView startCourse;
    TextView endMonth;
    TextView endCourse;

    TextView dateTab;
    LinearLayout dateLayout;
    TextView startDate;
    TextView startTime;
    TextView endDate;
    TextView endTime;

    TextView confirmButton;
    TextView cancelButton;
    LinearLayout inactiveLeaveLayout;
    MyListView inactiveLeaveList;
    /**
     * Same list objects the two adapters hold. loadLeaveRecords clears and refills them in place,
     * so notifyDataSetChanged is enough to redraw.
     */
    LeaveRecordAdapter inactiveLeaveAdapter;
    List<Leave> activeLeaves = new ArrayList<>();
    List<Leave> inactiveLeaves = new ArrayList<>();
    /**
     * Formats today's month and day for the four day labels at start-up. Labels set later by a
     * picker go through formatMonthDay instead, which has no trailing spaces.
     */
    SimpleDateFormat monthFormat;
    Date today;
    /**
     * Appended to the school id and account before the inner signature of the picture URL in
     * initViews1.
     */
    private String signSalt = "SIGN_SALT_PLACEHOLDER";
    /**
     * Day prefixes that onClick joins to a slot time (course mode) or a clock time (date mode) to
     * form the submitted start and end strings. onCreate seeds them with today, and the day picker
     * in handler code 0 overwrites the one that matches the tapped label.
     */
    String courseStartDay = "";
    String courseEndDay = "";
    String dateStartDay = "";
    String dateEndDay = "";
    /**
     * Current time as "yyyy-MM-dd HH:mm"; the day picker opens on this position.
     */
    String currentTime;
    /**
     * Attachments to upload. onActivityResult appends to the list, and handler code 5 removes from
     * it by index. submitLeave turns each entry into one file part.
     */
    List<ImageItem> photos = new ArrayList<>();

    /**
     * Network callbacks and the adapters given this handler report here by code. 0 opens the day
     * picker for the TextView in obj. 1 shows the text in obj as a toast and closes the loading
     * dialog. 2 redraws the state grid. 3 opens the course-slot wheel for the TextView in obj. 4
     * shows or hides the two leave lists. 5 drops a photo. 6 and 7 send flag "2" or "1" for the
     * Leave in obj. 8 reloads the records.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    final TextView textView = (TextView) msg.obj;
                    // Reached both from a direct click and after loadTermDates. If the term query
                    // returned no rows, the bounds stay empty and only this toast appears.
                    if (TextUtils.isEmpty(termStart) || TextUtils.isEmpty(termEnd)) {
                        Toast.makeText(IndividualOperationAct.this, "获取当前学年学期时间失败!", Toast.LENGTH_LONG).show();
                    } else {
                        // The picker's lower and upper limits are the term start and end with
                        // their last three characters removed, which keeps the choice inside the
                        // current term.
                        DateTimePickerDialog dateTimePicker = new DateTimePickerDialog(IndividualOperationAct.this, new DateTimePickerDialog.DateSelectListener() {
                            @Override
                            public void onDateSelected(String string) {
                                // The label shows only month and day. The full day goes into the
                                // prefix field that matches this label, which is how the four
                                // labels share one listener.
                                textView.setText(formatMonthDay(string));
                                if (textView == startMonth) {
                                    // The picker returns "yyyy-MM-dd HH:mm": the course days keep
                                    // the space before the slot time, the other days only the day.
                                    courseStartDay = string.substring(0, 11);
                                } else if (textView == endMonth) {
                                    courseEndDay = string.substring(0, 11);
                                } else if (textView == startDate) {
                                    dateStartDay = string.substring(0, 10);
                                } else if (textView == endDate) {
                                    dateEndDay = string.substring(0, 10);
                                }
                            }
                        }, termStart.substring(0, termStart.length() - 3), termEnd.substring(0, termEnd.length() - 3));
                        // Day-only mode: the substrings below keep only the date part of the
                        // returned string.
                        dateTimePicker.setShowTime(false);
                        dateTimePicker.setLoop(true);
                        dateTimePicker.show(currentTime);
                    }
                    break;
                case 1:
                    String s = (String) msg.obj;
                    Toast.makeText(IndividualOperationAct.this, s, Toast.LENGTH_LONG).show();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 2:
                    stateAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    final TextView textView1 = (TextView) msg.obj;
                    // Shows courseSlots. The chosen text must equal a slot name, because onClick
                    // later finds the slot's time and code by comparing names.
                    WheelPickerDialog pickerDialog = new WheelPickerDialog(IndividualOperationAct.this, courseSlots);
                    pickerDialog.show();
                    pickerDialog.setConfirmListener(new WheelPickerDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(String string) {
                            textView1.setText(string);
                        }
                    });
                    break;
                case 4:
                    // An empty group is hidden rather than shown as an empty list. Each list is
                    // refreshed only when it has rows.
                    if (activeLeaves.size() == 0) {
                        activeLeaveLayout.setVisibility(View.GONE);
                    } else {
                        activeLeaveLayout.setVisibility(View.VISIBLE);
                        activeLeaveAdapter.notifyDataSetChanged();
                    }
                    if (inactiveLeaves.size() == 0) {
                        inactiveLeaveLayout.setVisibility(View.GONE);
                    } else {
                        inactiveLeaveLayout.setVisibility(View.VISIBLE);
                        inactiveLeaveAdapter.notifyDataSetChanged();
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 5:
                    // obj holds an Integer, so the cast selects remove(int): the photo at that
                    // position is dropped, not one equal to the value.
                    int delete = (int) msg.obj;
                    photos.remove(delete);
                    materialAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    Leave activeLeave = (Leave) msg.obj;
                    // A new dialog replaces the shared one. After success, the reload's code 4
                    // dismisses it; on failure, code 1 does.
                    loadingDialog = new LoadingDialog(IndividualOperationAct.this, "取消中...");
                    loadingDialog.show();
                    // Flag "2" goes with code 6, and flag "1" with code 7.
                    new LeaveRequestThread("2", activeLeave).start();
                    break;
                case 7:
                    Leave unactiveLeave = (Leave) msg.obj;
                    loadingDialog = new LoadingDialog(IndividualOperationAct.this, "销假中...");
                    loadingDialog.show();
                    new LeaveRequestThread("1", unactiveLeave).start();
                    break;
                case 8:
                    // Sent after a successful flag change or after any submission response. The
                    // resulting code 4 closes the loading dialog.
                    loadLeaveRecords();
                    break;
            }
        }
    };

    /**
     * Runs submitLeaveFlag off the UI thread. enqueue is already asynchronous, so the thread only
     * builds and queues the request.
     */
    public class LeaveRequestThread extends Thread {
        String flag;
        Leave leave;

        public LeaveRequestThread(String flag, Leave leave) {
            this.flag = flag;
            this.leave = leave;
        }

        @Override
        public void run() {
            submitLeaveFlag(flag, leave);
        }
    }

    /**
     * Posts change_stu_leave_record with the leave's event id, the current user id and the
     * caller's flag. Code "0" triggers a record reload through code 8. Any other code shows the
     * server's msg as a toast through code 1.
     */
    public void submitLeaveFlag(final String flag, Leave leave) {
        ApiService apiService = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject cmd = helper.buildCmdRequest("change_stu_leave_record");
        JSONObject json = helper.buildJson("event_id", leave.getEvent_id(), "user_id", ap.getUserInfo().getUserId(),
                "flag", flag);
        // The signature is computed from the cond-wrapped JSON. The same wrapping is rebuilt as
        // the request body, and the helper's current time is sent alongside it.
        String signature = helper.computeSignature(helper.putCond(cmd, json));
        Call<String> call = apiService.getResponse(helper.putCond(cmd, json).toString(), helper.getCurrentTime(), signature);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject bodyJson = new JSONObject(body);
                    // Only code "0" counts as success; the error text otherwise comes from msg.
                    if (JsonUtils.optString(bodyJson, "code").equals("0")) {
                        Message message = new Message();
                        message.what = 8;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(bodyJson, "msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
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

    /**
     * Lets any local sender of the LEAVE_REFRESH action reload both lists while this page is
     * registered.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadLeaveRecords();
        }
    };
    /**
     * Written only by the callback started in initViews and read by the checkbox listener. The box
     * cannot be ticked until the query has answered with an enabled state.
     */
    String autoCancelState = "0"; //0-正在获取 1-失败 2-未开通 3-已开通

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the "leave" extra must be present. initViews1 and loadLeaveRecords read
        // from it immediately.
        setContentView(R.layout.act_individual);
        imageLoader = new ImageLoader();
        leave = (Leave) getIntent().getSerializableExtra("leave");
        monthFormat = new SimpleDateFormat("MM月dd日  ");
        today = new Date(System.currentTimeMillis());
        currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        // The course days keep the trailing space before the slot time; the time fields of the
        // other days bring their own.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd ", Locale.CHINA);
        courseStartDay = dateFormat.format(new Date());
        courseEndDay = dateFormat.format(new Date());
        dateStartDay = dateFormat.format(new Date()).trim();
        dateEndDay = dateFormat.format(new Date()).trim();
        // Must run before the requests below, because their callbacks touch the adapters and views
        // that initViews1 creates.
        initViews1();
        // The dialog has to exist before any request starts, so that codes 1 and 4 have something
        // to dismiss. The first record load closes it.
        loadingDialog = new LoadingDialog(this, "加载中...");
        loadingDialog.show();
        initViews();
        loadAttendanceStates();
        loadLeaveRecords();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // Registered on the local broadcast manager here and removed in onDestroy with the same
        // receiver object.
        intentFilter.addAction("android.intent.action.LEAVE_REFRESH");
        localBroadcastManager.registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops a late broadcast from starting a reload on a finishing
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private void initViews1() {
        setTitleText("个人详情");
        studentImage = (MyImageView) findViewById(R.id.student_image);
        timestamp = new Date().getTime();
        // The picture URL carries the school id, account, student id and timestamp. sign is
        // SignUtils.sign applied to the timestamp followed by the inner signature of school id,
        // account and salt.
        String imageUrl = "http://203.0.113.1:20001/api/userpic?school_id=" + ap.getSchool().getSchool_id() +
                "&account_id=" + ap.getAccount() +
                "&student_id=" + leave.getStudent_id() +
                "&timestamp=" + timestamp +
                "&sign=" + SignUtils.sign(timestamp + SignUtils.sign("" + ap.getSchool().getSchool_id() + ap.getAccount() + signSalt));
        // Shows the bundled portrait until the picture arrives. The fourth argument joins the
        // school id and student id.
        imageLoader.display(studentImage, ServerSetting.apply(imageUrl), BitmapFactory.decodeResource(getResources(), R.drawable.portrait), ap.getSchool().getSchool_id() + leave.getStudent_id(), this);
        studentNameView = (TextView) findViewById(R.id.student_name);
        studentNameView.setText(leave.getStudent_name());
        contactView = (TextView) findViewById(R.id.contact);
        contactView.setOnClickListener(this);
        activeLeaveLayout = (LinearLayout) findViewById(R.id.resumption_leave_layout);
        activeLeaveList = (MyListView) findViewById(R.id.resumption_leave_list);
        activeLeaveAdapter = new LeaveAdapter2(this, activeLeaves, handler);
        activeLeaveList.setAdapter(activeLeaveAdapter);
        // Both lists open LeaveDetailsAct with the tapped Leave as the "leave" extra.
        activeLeaveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(IndividualOperationAct.this, LeaveDetailsAct.class);
                intent.putExtra("leave", activeLeaves.get(position));
                startActivity(intent);
            }
        });
        stateGrid = (MyGridView) findViewById(R.id.state_grid);
        stateAdapter = new StateAdapter(this, states);
        stateGrid.setAdapter(stateAdapter);
        // Keeps a single selection: tapping the already selected state does nothing, and tapping
        // another moves the mark to it. submitLeave sends the code of whichever state is marked.
        stateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!states.get(position).isSelect()) {
                    for (int i = 0; i < states.size(); i++) {
                        if (i == position) {
                            states.get(i).setSelect(true);
                        } else {
                            states.get(i).setSelect(false);
                        }
                    }
                    stateAdapter.notifyDataSetChanged();
                }
            }
        });
        courseTab = (TextView) findViewById(R.id.according_what);
        courseTab.setOnClickListener(this);
        courseLayout = (LinearLayout) findViewById(R.id.what_layout);
        startMonth = (TextView) findViewById(R.id.start_month);
        startMonth.setOnClickListener(this);
        startMonth.setText(monthFormat.format(today));
        startCourse = (TextView) findViewById(R.id.start_what);
        startCourse.setOnClickListener(this);
        endMonth = (TextView) findViewById(R.id.end_month);
        endMonth.setOnClickListener(this);
        endMonth.setText(monthFormat.format(today));
        endCourse = (TextView) findViewById(R.id.end_what);
        endCourse.setOnClickListener(this);
        dateTab = (TextView) findViewById(R.id.according_date);
        dateTab.setOnClickListener(this);
        dateLayout = (LinearLayout) findViewById(R.id.date_layout);
        startDate = (TextView) findViewById(R.id.start_date);
        startDate.setOnClickListener(this);
        startDate.setText(monthFormat.format(today));
        startTime = (TextView) findViewById(R.id.start_time);
        startTime.setOnClickListener(this);
        endDate = (TextView) findViewById(R.id.end_date);
        endDate.setOnClickListener(this);
        endDate.setText(monthFormat.format(today));
        endTime = (TextView) findViewById(R.id.end_time);
        endTime.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.confim);
        confirmButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        inactiveLeaveLayout = (LinearLayout) findViewById(R.id.leave_list_layout);
        inactiveLeaveList = (MyListView) findViewById(R.id.leave_list);
        inactiveLeaveAdapter = new LeaveRecordAdapter(this, inactiveLeaves);
        inactiveLeaveList.setAdapter(inactiveLeaveAdapter);
        inactiveLeaveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(IndividualOperationAct.this, LeaveDetailsAct.class);
                intent.putExtra("leave", inactiveLeaves.get(position));
                startActivity(intent);
            }
        });
        reasonInput = (EditText) findViewById(R.id.shiyou);
        addImageButton = (ImageView) findViewById(R.id.add_image);
        addImageButton.setOnClickListener(this);
        materialList = (MyListView) findViewById(R.id.cailiao);
        materialAdapter = new MinutesFileAdapter2(this, photos, handler);
        materialList.setAdapter(materialAdapter);
        autoCancelCheck = (CheckBox) findViewById(R.id.sms_msg);
        // setChecked inside this listener calls the listener again only when the value actually
        // changes. A tick stays only in state "3"; in every other state the box is forced back to
        // unchecked, with a toast for states "0", "1" and "2".
        autoCancelCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (autoCancelState.equals("0")) {//正在获取
                    Toast.makeText(IndividualOperationAct.this, "正在获取学校自动销假开通状态,请稍后选择!", Toast.LENGTH_LONG).show();
                    autoCancelCheck.setChecked(false);
                } else if (autoCancelState.equals("1")) {//获取失败
                    Toast.makeText(IndividualOperationAct.this, "学校自动销假开通状态获取失败!如需重新获取,请退出当前页面重试!", Toast.LENGTH_LONG).show();
                    autoCancelCheck.setChecked(false);
                } else if (autoCancelState.equals("3")) {//开通状态正常
                    autoCancelCheck.setChecked(isChecked);
                } else {//未开通
                    autoCancelCheck.setChecked(false);
                    Toast.makeText(IndividualOperationAct.this, "学校暂未开通自动销假功能,如需使用请开通!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sends check_schol_auto_cancle with no conditions and only updates autoCancelState. No
     * handler message is posted, so nothing redraws when the answer arrives.
     */
    public void initViews() {
        ApiService apiService = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        final JSONObject cmd = helper.buildCmdRequest("check_schol_auto_cancle");
        JSONObject json = helper.buildJson();
        final String signature = helper.computeSignature(helper.putCond(cmd, json));
        Call<String> call = apiService.getResponse(helper.putCond(cmd, json).toString(), helper.getCurrentTime(), signature);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject bodyJson = new JSONObject(body);
                    if (JsonUtils.optString(bodyJson, "code").equals("0")) {//查询到学校的状态
                        String updated = JsonUtils.optString(bodyJson, "rows_affected");
                        // rows_affected serves as the on/off answer: any value other than "0"
                        // means the feature is enabled.
                        if (!updated.equals("0")) {//开通
                            autoCancelState = "3";
                        } else {
                            autoCancelState = "2";
                        }
                    } else {
                        autoCancelState = "1";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    autoCancelState = "1";
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                autoCancelState = "1";
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {//退出
            finish();
        } else if (id == R.id.add_image) {////添加图片
            final SelectPhotoPopup selectPhotoPopup = new SelectPhotoPopup(IndividualOperationAct.this);
            selectPhotoPopup.setClippingEnabled(false);
            // The popup is anchored to the bottom centre of the root layout R.id.in_main.
            selectPhotoPopup.showAtLocation((View) findViewById(R.id.in_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            selectPhotoPopup.setSourceListener(new SelectPhotoPopup.OnSourceListener() {
                @Override
                public void onSourceSelected(int source) {
                    // Source 0 starts the camera through bindListeners. Any other source opens
                    // SelectPhotoAct with type "2" and request code 1, which onActivityResult
                    // handles as a gallery pick.
                    if (source == 0) {
                        bindListeners();
                    } else {
                        Intent intent = new Intent(IndividualOperationAct.this, SelectPhotoAct.class);
                        intent.putExtra("type", "2");
                        startActivityForResult(intent, 1);
                    }
                    selectPhotoPopup.dismiss();
                }
            });
        } else if (id == R.id.contact) {////联系
            new SmsOptInDialog2(this, leave.getMobile_number(), leave.getStudent_name()).show();
        } else if (id == R.id.according_what) {////按课次选择
            // Acts only when switching tabs. tabMode decides which branch the confirm button
            // takes.
            if (tabMode != 0) {
                courseTab.setBackgroundResource(R.drawable.text_orgin);
                courseTab.setTextColor(getResources().getColor(R.color.white));
                dateTab.setBackgroundResource(R.drawable.text_gray_r);
                dateTab.setTextColor(getResources().getColor(R.color.black));
                tabMode = 0;
                courseLayout.setVisibility(View.VISIBLE);
                dateLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.start_month) {////请选择开始月份
            // Term bounds are fetched on first use. loadTermDates then posts code 0 with this same
            // view, so the picker opens once the answer arrives.
            if (TextUtils.isEmpty(termStart) || TextUtils.isEmpty(termEnd)) {
                loadTermDates(startMonth);
            } else {
                Message message = new Message();
                message.what = 0;
                message.obj = startMonth;
                handler.sendMessage(message);
            }
        } else if (id == R.id.start_what) {////请选择开始课次
            // Slots are loaded lazily in the same way. loadCourseSlots posts code 3 with the view
            // after filling courseSlots.
            if (courseSlots.size() == 0) {
                loadCourseSlots(startCourse);
            } else {
                Message message = new Message();
                message.what = 3;
                message.obj = startCourse;
                handler.sendMessage(message);
            }
        } else if (id == R.id.end_month) {////请选择结束月份
            if (TextUtils.isEmpty(termStart) || TextUtils.isEmpty(termEnd)) {
                loadTermDates(endMonth);
            } else {
                Message message = new Message();
                message.what = 0;
                message.obj = endMonth;
                handler.sendMessage(message);
            }
        } else if (id == R.id.end_what) {////请选择结束课次
            if (courseSlots.size() == 0) {
                loadCourseSlots(endCourse);
            } else {
                Message message = new Message();
                message.what = 3;
                message.obj = endCourse;
                handler.sendMessage(message);
            }
        } else if (id == R.id.according_date) {////按时间段选择
            // Mirror of the course-tab branch: it switches only when the course tab is active.
            if (tabMode == 0) {
                dateTab.setBackgroundResource(R.drawable.text_orgin);
                dateTab.setTextColor(getResources().getColor(R.color.white));
                courseTab.setBackgroundResource(R.drawable.text_gray_r);
                courseTab.setTextColor(getResources().getColor(R.color.black));
                tabMode = 1;
                courseLayout.setVisibility(View.GONE);
                dateLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.start_date) {////请选择开始日期
            if (TextUtils.isEmpty(termStart) || TextUtils.isEmpty(termEnd)) {
                loadTermDates(startDate);
            } else {
                Message message = new Message();
                message.what = 0;
                message.obj = startDate;
                handler.sendMessage(message);
            }
        } else if (id == R.id.start_time) {////请选择开始时间
            // Time-only picker over a fixed one-day range; only the hour and minute of the result
            // are used.
            DateTimePickerDialog dateTimePicker = new DateTimePickerDialog(this, new DateTimePickerDialog.DateSelectListener() {
                @Override
                public void onDateSelected(String string) {
                    // Index 10 of a "yyyy-MM-dd HH:mm" string is the space, so the label keeps a
                    // leading space. That space joins it to dateStartDay in the date branch of
                    // confirm.
                    startTime.setText(string.substring(10));
                }
            }, "1900-01-01 00:00", "1900-01-02 00:00");
            dateTimePicker.setTimeOnly();
            dateTimePicker.setLoop(true);
            if (startTime.getText().toString().equals("")) {
                dateTimePicker.show("1900-01-01 00:00");
            } else {
                dateTimePicker.show("1900-01-01 " + startTime.getText().toString());
            }
        } else if (id == R.id.end_date) {////请选择结束日期
            if (TextUtils.isEmpty(termStart) || TextUtils.isEmpty(termEnd)) {
                loadTermDates(endDate);
            } else {
                Message message = new Message();
                message.what = 0;
                message.obj = endDate;
                handler.sendMessage(message);
            }
        } else if (id == R.id.end_time) {////请选择结束时间
            DateTimePickerDialog dateTimePicker = new DateTimePickerDialog(this, new DateTimePickerDialog.DateSelectListener() {
                @Override
                public void onDateSelected(String string) {
                    endTime.setText(string.substring(10));
                }
            }, "1900-01-01 00:00", "1900-01-02 00:00");
            dateTimePicker.setTimeOnly();
            dateTimePicker.setLoop(true);
            if (endTime.getText().toString().equals("")) {
                dateTimePicker.show("1900-01-01 00:00");
            } else {
                dateTimePicker.show("1900-01-01 " + endTime.getText().toString());
            }
        } else if (id == R.id.confim) {////提交审核
            // Course mode turns each chosen slot name into a time and a code. Date mode uses the
            // typed clock times and sends empty slot fields.
            if (tabMode == 0) {//按课次选择
                if (!TextUtils.isEmpty(startMonth.getText().toString()) && !TextUtils.isEmpty(startCourse.getText().toString()) &&
                        !TextUtils.isEmpty(endMonth.getText().toString()) && !TextUtils.isEmpty(endCourse.getText().toString())) {
                    //提交个人申请
                    StringBuffer startString = new StringBuffer();
                    startString.append(courseStartDay);
                    String startTime = "";
                    String start_name = "";
                    String class_section_begin = "";
                    // Finds the slot by its displayed name; with duplicate names the last match
                    // wins. The start uses the start slot's begin time and the end uses the end
                    // slot's end time, so choosing one slot for both covers that whole slot.
                    for (int i = 0; i < courseSlots.size(); i++) {
                        if (startCourse.getText().toString().equals(courseSlots.get(i).getName())) {
                            startTime = courseSlots.get(i).getBegin_time();
                            class_section_begin = courseSlots.get(i).getCode();
                            start_name = courseSlots.get(i).getName();
                        }
                    }
                    StringBuffer endString = new StringBuffer();
                    endString.append(courseEndDay);
                    String endTime = "";
                    String end_name = "";
                    String class_section_end = "";
                    for (int i = 0; i < courseSlots.size(); i++) {
                        if (endCourse.getText().toString().equals(courseSlots.get(i).getName())) {
                            endTime = courseSlots.get(i).getEnd_time();
                            class_section_end = courseSlots.get(i).getCode();
                            end_name = courseSlots.get(i).getName();
                        }
                    }
                    //对选中时间进行判空和比较
                    if (startTime.equals("00:00:00") || TextUtils.isEmpty(startTime)) {
                        Toast.makeText(this, "开始节次未设置时间,请重新选择!", Toast.LENGTH_LONG).show();
                    } else if (endTime.equals("00:00:00") || TextUtils.isEmpty(endTime)) {
                        Toast.makeText(this, "结束节次未设置时间,请重新选择!", Toast.LENGTH_LONG).show();
                    } else if ((startString.toString() + startTime).compareTo(endString.toString() + endTime) >= 0) {//比较大小
                        Toast.makeText(this, "请假结束时间必须大于开始时间!", Toast.LENGTH_LONG).show();
                    } else {
                        loadingDialog = new LoadingDialog(this, "加载中...");
                        loadingDialog.show();
                        // The two full times are passed together with the slot codes and names so
                        // the server can store both forms.
                        submitLeave(startString.toString() + startTime, class_section_begin, start_name, endString.toString() + endTime,
                                class_section_end, end_name);
                    }
                } else {
                    Toast.makeText(this, "请选择时间节次!", Toast.LENGTH_LONG).show();
                }
            } else {//按时间选择
                // Needs all four labels to be non-empty. The day labels are always filled in
                // initViews1, so in practice the two time labels decide.
                if (!TextUtils.isEmpty(startDate.getText().toString()) && !TextUtils.isEmpty(startTime.getText().toString()) &&
                        !TextUtils.isEmpty(endDate.getText().toString()) && !TextUtils.isEmpty(endTime.getText().toString())) {
                    StringBuffer startString = new StringBuffer();
                    startString.append(dateStartDay + startTime.getText().toString());
                    StringBuffer endString = new StringBuffer();
                    endString.append(dateEndDay + endTime.getText().toString());
                    // Both strings are "yyyy-MM-dd" followed by " HH:mm" from the time label. For
                    // example, start 08:00 and end 07:30 on the same day compares greater, so the
                    // request is refused.
                    if (startString.toString().compareTo(endString.toString()) >= 0) {//比较大小
                        Toast.makeText(this, "请假结束时间必须大于开始时间!", Toast.LENGTH_LONG).show();
                    } else {
                        loadingDialog = new LoadingDialog(this, "加载中...");
                        loadingDialog.show();
                        submitLeave(startString.toString(), "", "", endString.toString(),
                                "", "");
                    }
                } else {
                    Toast.makeText(this, "请选择日期时间!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Posts add_stu_leave_record as a multipart upload: the cond JSON, the time and the signature
     * as text parts, plus one part per photo. The server's reply always leads to a record reload.
     */
    private void submitLeave(String startTime, String class_section_begin, String start_name, String endTime, String class_section_end, String end_name) {
        ApiService apiService = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject cmd = helper.buildCmdRequest("add_stu_leave_record");
        JSONObject json = helper.buildJson("attend_class_dt_begin", startTime, "class_section_begin", class_section_begin,
                "class_section_text_begin", start_name, "attend_class_dt_end", endTime,
                "class_section_end", class_section_end, "class_section_text_end", end_name,
                "remark", reasonInput.getText().toString(), "recorder_user_id", ap.getUserInfo().getUserId(),
                "grade_student_id", leave.getGrade_student_id(), "submit_account_id", ap.getAccount(),
                "is_auto_cancle", autoCancelCheck.isChecked() ? "1" : "0");
        // Adds the code of the selected attendance state. If no states have loaded, the key is
        // simply absent.
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i).isSelect()) {
                try {
                    json.put("attend_state_code", states.get(i).getAttendance_state_code());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The signature is computed after attend_state_code is added, so it covers the complete
        // condition object that is sent.
        final String signature = helper.computeSignature(helper.putCond(cmd, json));
        Map<String, RequestBody> photoMap = new HashMap<>();
        // Each photo becomes a part whose map key closes the part name and appends a filename
        // parameter holding the local path. The names file0, file1 and so on follow list order.
        for (int i = 0; i < photos.size(); i++) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("files"), new File(photos.get(i).getPath()));
            photoMap.put("file" + i + "\";filename=\"" + photos.get(i).getPath(), fileBody);
        }
        Call<String> call = apiService.upload(RequestBody.create(MediaType.parse("text/plain"), helper.putCond(cmd, json).toString()),
                RequestBody.create(MediaType.parse("text/plain"), helper.getCurrentTime()),
                RequestBody.create(MediaType.parse("text/plain"), signature), photoMap);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject bodyJson = new JSONObject(body);
                    // The server's msg is shown as a toast whatever the code, and the records
                    // reload in either case. The reload's code 4 closes the dialog.
                    Toast.makeText(IndividualOperationAct.this, JsonUtils.optString(bodyJson, "msg"), Toast.LENGTH_LONG).show();
                    Message message = new Message();
                    message.what = 8;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    // Code 1 toasts the error text and closes the dialog.
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                // A network failure is toasted through code 1, which also closes the dialog.
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    //拍照和相册选择的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from bindListeners and 1 from the gallery branch of the photo
        // popup. Other codes are ignored.
        switch (requestCode) {
            case 0://相机拍摄
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(cameraUri, "image/*");
                    intent.putExtra("scale", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    // Asks the media scanner to index the newly captured file.
                    Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    localIntent.setData(cameraUri);
                    sendBroadcast(localIntent);
                    //处理图片显示大小
                    try {
                        // The photo is downsampled, recompressed and written back over the same
                        // file at quality 100, so the upload sends the reduced version. An
                        // IOException is only logged, and the path is still added below.
                        Bitmap compressedBitmap = decodeSampledBitmap(cameraFile.getPath());
                        String realPath = cameraFile.getPath();
                        File file = new File(realPath);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileOutputStream out = new FileOutputStream(file);
                        compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ImageItem imageItem = new ImageItem();
                    imageItem.setPath(cameraFile.getPath());
                    // Adds the captured file to the attachments and redraws the list.
                    if (imageItem.getPath() != null) {
                        photos.add(imageItem);
                        materialAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1://相册选择
                // Only the presence of data is checked here, not resultCode.
                if (data != null) {
                    try {
                        // The selected file itself is overwritten with the reduced version before
                        // its ImageItem is added to the attachments.
                        Bitmap compressedBitmap = decodeSampledBitmap(((ImageItem) data.getSerializableExtra("image")).getPath());
                        String realPath = ((ImageItem) data.getSerializableExtra("image")).getPath();
                        File file = new File(realPath);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileOutputStream out = new FileOutputStream(file);
                        compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The ImageItem is read again from the extra; its path is the file just
                    // rewritten.
                    ImageItem imageItem = (ImageItem) data.getSerializableExtra("image");
                    if (imageItem.getPath() != null) {
                        photos.add(imageItem);
                        materialAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * 根据路径对图片进行处理
     */
    public static Bitmap decodeSampledBitmap(String filePath) {
        // First pass reads only the dimensions without allocating pixels. The second pass decodes
        // with an integer sample size. A 4000x3000 landscape image gives 4000/480 = 8, and a
        // 3000x4000 portrait image gives 4000/800 = 5. Square images take the width branch.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        float hh = 800f;// 目标高度
        float ww = 480f;// 目标宽度
        int be = 1;
        if (w >= h && w > ww) {
            be = (int) (options.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (options.outHeight / hh);
        }
        // Both branches already give at least 1, because each runs only when that side exceeds its
        // target; this keeps the sample size from being 0 in any other case.
        if (be <= 0) {
            be = 1;
        }
        // The decoder rounds the sample size down to a power of two, so 8 stays 8 and 5 acts as 4.
        options.inSampleSize = be;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);// 压缩好比例大小后再进行质量压缩
        return compressBitmap(bitmap);
    }

    /**
     * Re-encodes as JPEG, starting at quality 100 and then 90, 80 and so on, until the encoded
     * size drops to 100 KB in integer division. The loop stops once the size is below 101 * 1024 =
     * 103424 bytes or quality 0 has been tried. The returned bitmap is decoded from the last encoding.
     */
    public static Bitmap compressBitmap(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 90;
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {// 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // Quality drops by 10 after each pass. Once quality 0 has been tried, options becomes
            // -10 and the loop ends whatever the size.
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // Decodes the last JPEG bytes into a new bitmap. The pixel dimensions stay the same and
        // only the quality loss remains.
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * Starts a camera capture into a new file when camera permission is present. Otherwise it
     * shows a dialog that leads to the app's permission settings.
     */
    public void bindListeners() {
        if (PermissionUtils.hasCameraPermission()) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // 指定下拍照存储的路径
            cameraFile = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
            cameraUri = Uri.fromFile(cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, 0);
        } else {
            final SettingDialog dialog = new SettingDialog(this, "提示", "没相机权限，请到应用程序权限管理开启权限", "去设置", "取消");
            dialog.show();
            dialog.setSureListener(new SettingDialog.OnSureListener() {
                @Override
                public void onSure() {
                    PermissionUtils.gotoPermission(IndividualOperationAct.this);
                }
            });
            dialog.setCancelListener(new SettingDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Turns "yyyy-MM-dd HH:mm" into month-day text. parse with a ParsePosition returns null
     * instead of throwing, and formatting null throws inside the try, so unparseable input comes
     * back unchanged.
     */
    public static String formatMonthDay(String string) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date newDate = dateFormat.parse(string, new ParsePosition(0));
            SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
            string = format.format(newDate);
        } catch (Exception e) {

        }
        return string;
    }

    /**
     * The same list is handed to StateAdapter in initViews1. loadAttendanceStates appends to it,
     * and code 2 redraws the grid.
     */
    List<State> states = new ArrayList<>();

    /**
     * Queries get_stu_attendance_state with no conditions and turns each result row into a State.
     */
    public void loadAttendanceStates() {
        ApiService apiService = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject cmd = helper.buildCmdRequest("get_stu_attendance_state");
        JSONObject json = helper.buildJson();
        final String signature = helper.computeSignature(helper.putCond(cmd, json));
        Call<String> call = apiService.getResponse(helper.putCond(cmd, json).toString(), helper.getCurrentTime(), signature);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject bodyJson = new JSONObject(body);
                    if (JsonUtils.optString(bodyJson, "code").equals("0")) {
                        JSONArray results = JsonUtils.optJsonArray(bodyJson, "results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject object = results.getJSONObject(i);
                            State state = new State();
                            state.setAttendance_state(JsonUtils.optString(object, "attendance_state"));
                            state.setAttendance_state_code(JsonUtils.optString(object, "attendance_state_code"));
                            // The first row starts selected, so whenever states exist submitLeave
                            // has a code to send.
                            if (i == 0) {
                                state.setSelect(true);
                            } else {
                                state.setSelect(false);
                            }
                            states.add(state);
                        }
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    } else {//获取失败
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(bodyJson, "msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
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

    /**
     * Term bounds filled by loadTermDates. An empty value means not yet loaded, which both the
     * day-label clicks and handler code 0 check.
     */
    String termStart = "";
    String termEnd = "";

    /**
     * Queries get_cur_school_term_date and stores the bounds. Code 0 is then posted with the view
     * that asked, so the picker opens for that label.
     */
    public void loadTermDates(final TextView view) {
        ApiService apiService = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject cmd = helper.buildCmdRequest("get_cur_school_term_date");
        JSONObject json = helper.buildJson();
        final String signature = helper.computeSignature(helper.putCond(cmd, json));
        Call<String> call = apiService.getResponse(helper.putCond(cmd, json).toString(), helper.getCurrentTime(), signature);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject bodyJson = new JSONObject(body);
                    if (JsonUtils.optString(bodyJson, "code").equals("0")) {
                        JSONArray daateArray = JsonUtils.optJsonArray(bodyJson, "results");
                        // If several rows come back, the last row's start and end win.
                        for (int i = 0; i < daateArray.length(); i++) {
                            JSONObject object = daateArray.getJSONObject(i);
                            termStart = JsonUtils.optString(object, "start_time");
                            termEnd = JsonUtils.optString(object, "end_time");
                        }
                        Message message = new Message();
                        message.what = 0;
                        message.obj = view;
                        handler.sendMessage(message);
                    } else {//获取失败
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(bodyJson, "msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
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

    /**
     * Slots filled by loadCourseSlots. onClick loads them only while the list is empty and
     * afterwards opens the wheel directly.
     */
    List<BJDDJieciBean> courseSlots = new ArrayList<>();

    /**
     * Queries get_courses_schedule for the user's current school year and term with week_day "0".
     * The result is a table that is read by column name.
     */
    private void loadCourseSlots(final TextView view) {
        ApiService apiService = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject cmd = helper.buildCmdRequest("get_courses_schedule");
        JSONObject json = helper.buildJson("school_year", ap.getUserInfo().getCur_school_year(),
                "school_term", ap.getUserInfo().getCur_school_term(),
                "user_id", ap.getUserInfo().getUserId(), "week_day", "0");
        final String signature = helper.computeSignature(helper.putCond(cmd, json));
        Call<String> call = apiService.getResponse(helper.putCond(cmd, json).toString(), helper.getCurrentTime(), signature);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject bodyJson = new JSONObject(body);
                    if (JsonUtils.optString(bodyJson, "code").equals("0")) {
                        // The answer sits under ctime. Cols describes the columns, with index 3 of
                        // each entry being the column's name, and Data holds the rows. The cols
                        // map turns a name such as "cs" into a position within a row.
                        JSONObject dataObject = JsonUtils.optJsonObject(bodyJson, "ctime");
                        int recount = JsonUtils.optInt(dataObject, "record_count");
                        if (recount > 0) {
                            JSONArray colsArray = JsonUtils.optJsonArray(dataObject, "Cols");
                            Map<String, Integer> cols = new HashMap<String, Integer>();
                            for (int i = 0; i < colsArray.length(); i++) {
                                JSONArray colArray = (JSONArray) colsArray.opt(i);
                                cols.put(colArray.optString(3), i);
                            }
                            JSONArray dataArray = JsonUtils.optJsonArray(dataObject, "Data");
                            // Iterates record_count rows rather than the length of Data.
                            for (int k = 0; k < recount; k++) {
                                JSONArray oneDayArray = (JSONArray) dataArray.opt(k);
                                // If one of the four column names is missing, cols.get returns
                                // null and unboxing it throws. The catch below then shows the
                                // error as a toast through code 1.
                                BJDDJieciBean course = new BJDDJieciBean(oneDayArray.optString(cols.get("cs")),
                                        oneDayArray.optString(cols.get("name")), oneDayArray.optString(cols.get("bt")),
                                        oneDayArray.optString(cols.get("et")));
                                courseSlots.add(course);
                            }
                        }
                        // Posted even when record_count is 0, in which case the wheel opens on an
                        // empty list.
                        Message message = new Message();
                        message.what = 3;
                        message.obj = view;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(bodyJson, "msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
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

    /**
     * Queries get_personal_leave_record for the student's grade student id and splits the rows
     * into the two lists. Code 4 then updates the lists and closes the loading dialog.
     */
    public void loadLeaveRecords() {
        ApiService apiService = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject cmd = helper.buildCmdRequest("get_personal_leave_record");
        JSONObject json = helper.buildJson("grade_student_id", leave.getGrade_student_id());
        final String signature = helper.computeSignature(helper.putCond(cmd, json));
        Call<String> call = apiService.getResponse(helper.putCond(cmd, json).toString(), helper.getCurrentTime(), signature);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject bodyJson = new JSONObject(body);
                    if (JsonUtils.optString(bodyJson, "code").equals("0")) {
                        // Both lists are cleared only on success, so a failed reload leaves the
                        // previous rows on screen.
                        activeLeaves.clear();
                        inactiveLeaves.clear();
                        JSONArray results = JsonUtils.optJsonArray(bodyJson, "results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject object = results.getJSONObject(i);
                            // Inside this loop, the local leave and photos hide the fields of the
                            // same names.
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
                            JSONArray photos = JsonUtils.optJsonArray(object, "pic");
                            List<String> strings = new ArrayList<>();
                            for (int j = 0; j < photos.length(); j++) {
                                strings.add(photos.getString(j));
                            }
                            leave.setPicList(strings);
                            // active_flag "1" places the leave in activeLeaves; any other value
                            // places it in inactiveLeaves.
                            if (JsonUtils.optString(object, "active_flag").equals("1")) {
                                activeLeaves.add(leave);
                            } else {
                                inactiveLeaves.add(leave);
                            }
                        }
                        Message message = new Message();
                        message.what = 4;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(bodyJson, "msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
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

    /**
     * Starts at 0, so the confirm button uses the course branch until the date tab is tapped.
     */
    int tabMode = 0;//0-按课次 1-按时间段
}
