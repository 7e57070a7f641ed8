/*
 * Runs a class roll-call screen: it loads a class's students, then today's records for the chosen
 * period from the server, or, if the server has none, marks kept in a SQLCipher-backed local
 * table. Network callbacks report back by posting numbered messages to one Handler, which
 * refreshes the three grids, the four mark lists and the side-panel counts; loading runs
 * loadStudents, message 1, loadRollCall, then message 2 or 3. Taps mark students through a
 * pick-list or a sticky mode, and each mark is written locally at once. Submitting runs check,
 * optional overwrite confirmation, lock, one save per student, then unlock.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.ClassPoint;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.BJDDJieciBean;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.ActionSheetDialog;
import melrator.xzd.ihere.com.View.PhoneMessageDialog;
import melrator.xzd.ihere.com.View.WheelPickerDialog;
import melrator.xzd.ihere.com.View.ConfirmDialog2;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.StudentAttendanceAdapter;
import melrator.xzd.ihere.com.database.DatabaseManager;

/**
 * 开放下拉菜单，可以修改上课课次
 */
@SuppressLint("HandlerLeak")
public class ClassToDetailsAct extends Activity implements View.OnClickListener {
    // 点名界面
    private TextView photoTab, nameTab, seatTab;//点名方式按钮--照片，姓名，座号
    private LinearLayout backLayout;
    /**
     * The text of periodText is used as a key, not just a label: it is matched against period
     * names to find a period code, and it is stored as the jieci column in the local table.
     */
    private TextView classNameText, dateTimeText, periodText;//班级名称,点到日期时间,点到课次
    private GridView photoGrid, nameGrid, seatGrid;//出勤统计--照片，姓名，座号
    /**
     * leaveBtn is the R.id.shengyu_btn view; in onClick it clears the sticky mode and marks every
     * unmarked student as 正常. It does not record leave.
     */
    private TextView lateBtn, earlyBtn, absentBtn, leaveBtn, submitBtn;//迟到,早退,旷课,剩余,提交
    /**
     * Shown with teacher name and time in message 2, when server records exist for the period;
     * hidden in message 3, when the local fallback is used.
     */
    private TextView rollCallTipText;//点名状态提示

    // 侧滑界面
    LinearLayout sidePanel;//侧滑布局
    /**
     * These show short labels while the panel is narrow and long labels after it has been widened;
     * the text is rebuilt from the list sizes each time.
     */
    TextView totalNumText, lateNumText, earlyNumText, absentNumText, leaveNumText;//侧滑布局-出勤人数、迟到、早退...
    /**
     * phoneButton starts loadTeacherInfo, which leads to the notice dialog; foldButton toggles the
     * side panel, and its image is swapped to match the panel's state.
     */
    ImageView phoneButton, foldButton;

    // 屏幕宽度
    int screenWidth;

    // 三个点名页面的适配器
    StudentAttendanceAdapter photoAdapter, nameAdapter, seatAdapter;
    /**
     * Supplies the API base URL, the logged-in user's id, year and term, the school id used in the
     * local table name, and the activity registry.
     */
    MyApplication app;
    // 加载提示框
    LoadingDialog loadingDialog;
    /**
     * Filled once by loadStudents. A grid position is an index into this list, and each student's
     * attendance state is a Chinese status string.
     */
    List<Student> students = new ArrayList<>();
    /**
     * These four lists hold references to Student objects that are also in students, and their
     * sizes feed the counts. clearMarks runs before every add so that a student sits in at most
     * one of them.
     */
    List<Student> lateStudents = new ArrayList<>();
    List<Student> earlyStudents = new ArrayList<>();
    List<Student> absentStudents = new ArrayList<>();
    List<Student> leaveStudents = new ArrayList<>();
    /**
     * Empty until loadPeriods succeeds. While it is empty, every lookup of a class section falls
     * back to the intent's class_section extra.
     */
    List<BJDDJieciBean> periods = new ArrayList<>();
    /**
     * 0 means the panel is in its narrow starting layout, and 1 means it has been widened; the
     * no_entry click reads this flag and then flips it.
     */
    int panelFolded = 0;
    /**
     * Starts as the intent's nowdate extra and is replaced by the server's nowdate in loadPeriods.
     * It is the date key for local rows and for the check, lock and unlock requests.
     */
    String currentDate = "";
    /**
     * "0", "1" and "2" stand for the photo, name and seat grids, matching the adapter mode
     * strings; a tap on the tab already selected is ignored.
     */
    String selectedTab = "0";
    /**
     * Created as a field, so it is bound to the thread that builds the Activity. Codes: 0 periods
     * loaded, 1 students loaded, 2 server records applied, 3 local fallback, 4 class-teacher info
     * ready, 5 check result, 6 lock granted, 101 toast a String in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached after loadPeriods when the period list was still empty; it does the same
                // work as the jieci click branch once the periods are known.
                case 0:
                    WheelPickerDialog dialog = new WheelPickerDialog(ClassToDetailsAct.this, periods);
                    dialog.show();
                    dialog.setConfirmListener(new WheelPickerDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(String content) {
                            periodText.setText(content);
                            loadingDialog = new LoadingDialog(ClassToDetailsAct.this, "数据加载中...");
                            loadingDialog.show();
                            // States are reset and the lists cleared first because loadRollCall
                            // and message 3 only add to the lists and only change students that
                            // appear in the records.
                            for (int i = 0; i < students.size(); i++) {
                                students.get(i).setAttendance_state("未点名");
                            }
                            clearMarks(null);
                            String classSection = "";
                            // There is no break, so when two periods share a name the last match
                            // supplies the code. When no name matches, classSection stays empty
                            // and no reload is started.
                            for (int i = 0; i < periods.size(); i++) {
                                if (periods.get(i).getName().equals(periodText.getText().toString())) {
                                    classSection = periods.get(i).getCode();
                                }
                            }

                            if (!TextUtils.isEmpty(classSection))
                                loadRollCall(classSection);
                        }
                    });
                    break;
                case 1:
                    // Students are loaded by now, even if their parse failed. Periods are not, so
                    // the section comes from the intent extra.
                    loadRollCall(getIntent().getStringExtra("class_section"));
                    break;
                case 2:
                    // The lists were already filled by loadRollCall on the response side, so this
                    // only republishes counts and redraws the grids.
                    totalNumText.setText("总" + "\n" + students.size());
                    lateNumText.setText("迟" + "\n" + lateStudents.size());
                    earlyNumText.setText("退" + "\n" + earlyStudents.size());
                    absentNumText.setText("旷" + "\n" + absentStudents.size());
                    leaveNumText.setText("假" + "\n" + leaveStudents.size());
                    photoAdapter.notifyDataSetChanged();
                    nameAdapter.notifyDataSetChanged();
                    seatAdapter.notifyDataSetChanged();
                    try {
                        rollCallTipText.setVisibility(View.VISIBLE);
                        // Turns the server's full timestamp into month, day, hour and minute, and
                        // overwrites recordTime with that display form. If parsing fails, the tip
                        // is made visible but its text is left unchanged.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日  HH:mm");
                        recordTime = simpleDateFormat.format(dateFormat.parse(recordTime));
                        rollCallTipText.setText("已点名(" + teacherName + recordTime + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog shown by onCreate or by a period change stays up until this
                    // point, so the user cannot act on half-loaded grids.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 3:
                    // One table per school and class; for example, school id 12 and classid 7 give
                    // m12classid7bjdd. Rows inside it are told apart by date and period name.
                    String tableName = "m" + app.getSchool().getSchool_id() + "classid" + getIntent().getStringExtra("classid") + "bjdd";
                    // Stored marks are read only when tableExists returns false, the same result
                    // under which saveAttendance skips CREATE TABLE and goes on to update or
                    // insert.
                    if (!DatabaseManager.getInstance(ClassToDetailsAct.this).tableExists(ClassToDetailsAct.this, tableName)) {
                        Cursor cursor = null;
                        try {
                            cursor = DatabaseManager.getInstance(ClassToDetailsAct.this).queryTable(tableName);
                            if (cursor != null) {
                                cursor.getCount();
                                while (cursor.moveToNext()) {
                                    // A row counts only when both its date and its period name
                                    // text equal the current ones. Its student must also be in
                                    // students, or the row is ignored.
                                    if (currentDate.equals(cursor.getString(cursor.getColumnIndex("date_time"))) &&
                                            periodText.getText().toString().equals(cursor.getString(cursor.getColumnIndex("jieci")))) {
                                        for (int i = 0; i < students.size(); i++) {
                                            if (cursor.getString(cursor.getColumnIndex("student_id")).equals(students.get(i).getStudent_id())) {
                                                students.get(i).setAttendance_state(cursor.getString(cursor.getColumnIndex("state")));
                                                // States other than the four below, such as 正常, set
                                                // the student's state but put them in no list.
                                                if (cursor.getString(cursor.getColumnIndex("state")).equals("迟到")) {
                                                    lateStudents.add(students.get(i));
                                                } else if (cursor.getString(cursor.getColumnIndex("state")).equals("早退")) {
                                                    earlyStudents.add(students.get(i));
                                                } else if (cursor.getString(cursor.getColumnIndex("state")).equals("旷课")) {
                                                    absentStudents.add(students.get(i));
                                                } else if (cursor.getString(cursor.getColumnIndex("state")).equals("事假")) {
                                                    leaveStudents.add(students.get(i));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block closes the cursor even when a SQLException ends
                            // the scan early.
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    }
                    totalNumText.setText("总" + "\n" + students.size());
                    lateNumText.setText("迟" + "\n" + lateStudents.size());
                    earlyNumText.setText("退" + "\n" + earlyStudents.size());
                    absentNumText.setText("旷" + "\n" + absentStudents.size());
                    leaveNumText.setText("假" + "\n" + leaveStudents.size());
                    photoAdapter.notifyDataSetChanged();
                    nameAdapter.notifyDataSetChanged();
                    seatAdapter.notifyDataSetChanged();
                    // Hidden because no server roll call exists for this period, so there is no
                    // teacher or time to show.
                    rollCallTipText.setVisibility(View.GONE);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 4:
                    // Builds the notice text. Each name is followed by 、, including the last,
                    // before the next section; one late student A with teacher T gives
                    // "…迟到1人:A、点名老师:T。". The period comes from the intent's jieci extra, not from
                    // periodText.
                    String message = "班级点到: " + getIntent().getStringExtra("class_name") + " " + currentDate + "," + getIntent().getStringExtra("jieci") + "。";
                    if (lateStudents.size() > 0) {
                        message = message + "迟到" + lateStudents.size() + "人:";
                        for (int i = 0; i < lateStudents.size(); i++) {
                            message = message + lateStudents.get(i).getStudent_name() + "、";
                        }
                    }
                    if (earlyStudents.size() > 0) {
                        message = message + "早退" + earlyStudents.size() + "人:";
                        for (int i = 0; i < earlyStudents.size(); i++) {
                            message = message + earlyStudents.get(i).getStudent_name() + "、";
                        }
                    }
                    if (absentStudents.size() > 0) {
                        message = message + "旷课" + absentStudents.size() + "人:";
                        for (int i = 0; i < absentStudents.size(); i++) {
                            message = message + absentStudents.get(i).getStudent_name() + "、";
                        }
                    }
                    if (leaveStudents.size() > 0) {
                        message = message + "请假" + leaveStudents.size() + "人:";
                        for (int i = 0; i < leaveStudents.size(); i++) {
                            message = message + leaveStudents.get(i).getStudent_name() + "、";
                        }
                    }
                    message = message + "点名老师:" + teacherName + "。";
                    // The class-teacher fields are empty strings if loadTeacherInfo found no row
                    // flagged as class teacher.
                    PhoneMessageDialog phoneMessageDialog = new PhoneMessageDialog(ClassToDetailsAct.this, classTeacherPhone, classTeacherName, classTeacherId, "bjdd", message);
                    phoneMessageDialog.show();
                    break;
                case 101:
                    // Every sender of 101 puts a String or a Throwable message in obj; the cast
                    // relies on that.
                    String m = (String) msg.obj;
                    Toast.makeText(ClassToDetailsAct.this, m, Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    String s = (String) msg.obj;
                    // First match wins here because of the break, unlike the period-change loop.
                    // With no periods loaded, the intent's section is used.
                    String p = "";
                    if (periods.size() > 0) {
                        for (int i = 0; i < periods.size(); i++) {
                            if (periods.get(i).getName().equals(periodText.getText().toString())) {
                                p = periods.get(i).getCode();
                                break;
                            }
                        }
                    } else {
                        p = getIntent().getStringExtra("class_section");
                    }

                    // none means no roll call exists yet, so the lock is requested straight away.
                    // finish and finish_abnormal need confirmation first, and any other state does
                    // nothing here.
                    if (s.equals("none")) {
                        sendRollCallAction("get_roll_call_lock", p);
                    } else if (s.equals("finish_abnormal") || s.equals("finish")) {
                        // Warns that submitting will overwrite the existing data, with the class,
                        // the period and the word 覆盖 wrapped in colour font tags.
                        String content = "<font color='#F4A449'>" + classNameText.getText().toString() + "," + periodText.getText().toString() + "," + "</font>" + "已经有点名的数据,再次提交会将其" + "<font color='#F4A449'>覆盖</font>,请确认是否提交？";
                        final ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(ClassToDetailsAct.this, "提示", content, "取消", "提交");
                        confirmDialog2.show();
                        confirmDialog2.setResultListener(new ConfirmDialog2.OnResultListener() {
                            @Override
                            public void onResult(String key) {
                                // Key "0" only closes the dialog. Any other key resolves the
                                // section again from periodText as it is at tap time, then
                                // requests the lock.
                                if (key.equals("0")) {
                                    confirmDialog2.dismiss();
                                } else {
                                    String p = "";
                                    if (periods.size() > 0) {
                                        for (int i = 0; i < periods.size(); i++) {
                                            if (periods.get(i).getName().equals(periodText.getText().toString())) {
                                                p = periods.get(i).getCode();
                                                break;
                                            }
                                        }
                                    } else {
                                        p = getIntent().getStringExtra("class_section");
                                    }
                                    sendRollCallAction("get_roll_call_lock", p);
                                }
                            }
                        });
                    }
                    break;
                // Runs only after the lock is granted. It sends one save_roll_call request per
                // student. Unlock is sent once every save has answered.
                case 6:
                    // Same lookup as for the check, so the lock, the saves and the unlock all use
                    // one section.
                    String cs = "";
                    if (periods.size() > 0) {
                        for (int i = 0; i < periods.size(); i++) {
                            if (periods.get(i).getName().equals(periodText.getText().toString())) {
                                cs = periods.get(i).getCode();
                                break;
                            }
                        }
                    } else {
                        cs = getIntent().getStringExtra("class_section");
                    }
                    // The counter is set before any request goes out and is reduced only in
                    // onSaveDone. With 3 students it starts at 3, and the third reply brings it to
                    // 0 and triggers the single unlock.
                    pendingSaves = students.size();
                    saveFailed = false;
                    for (int i = 0; i < students.size(); i++) {
                        // Maps the state text to the server's type code: 未点到 0, 正常 1, 迟到 2, 早退 3,
                        // 旷课 4, 事假 5, 病假 6, 销假 7. Any other text, such as the initial 未点名, is sent
                        // as -1.
                        String type = "-1";
                        if ("未点到".equals(students.get(i).getAttendance_state())) {
                            type = "0";
                        } else if ("正常".equals(students.get(i).getAttendance_state())) {
                            type = "1";
                        } else if ("迟到".equals(students.get(i).getAttendance_state())) {
                            type = "2";
                        } else if ("早退".equals(students.get(i).getAttendance_state())) {
                            type = "3";
                        } else if ("旷课".equals(students.get(i).getAttendance_state())) {
                            type = "4";
                        } else if ("事假".equals(students.get(i).getAttendance_state())) {
                            type = "5";
                        } else if ("病假".equals(students.get(i).getAttendance_state())) {
                            type = "6";
                        } else if ("销假".equals(students.get(i).getAttendance_state())) {
                            type = "7";
                        }
                        saveRollCallState(cs, type, students.get(i).getStudent_id());
                    }
                    // With no students, no save is sent and onSaveDone never runs, so the unlock
                    // must be sent here or the lock would never be released.
                    if (students.isEmpty()) {
                        sendRollCallAction("get_roll_call_unlock", cs);
                    }
                    break;
            }
        }
    };
    /**
     * 0 asks for a state from a pick-list on each tap; 1, 2 and 3 apply 迟到, 早退 or 旷课 directly. Set
     * by the mode buttons in onClick.
     */
    int attendanceMode = 0;
    /**
     * Taken from the first server row in loadRollCall and shown in the tip and the notice text.
     * recordTime is reformatted in place by message 2.
     */
    String teacherName = "";
    String recordTime = "";
    /**
     * Filled by loadTeacherInfo from the row flagged as class teacher and passed to
     * PhoneMessageDialog; each stays an empty string until then.
     */
    String classTeacherName = "";
    String classTeacherId = "";
    String classTeacherPhone = "";
    /**
     * pendingSaves counts save requests still awaiting a reply, and saveFailed records whether any
     * of them failed. Both are reset in message 6 before the saves go out.
     */
    int pendingSaves = 0;
    boolean saveFailed = false;

    /**
     * Called exactly once per save request, from a reply or a failure. The call that brings the
     * count to 0 sends the unlock, whose reply then reads saveFailed to decide between a toast and
     * closing the screen.
     */
    private void onSaveDone(String classSection, boolean ok) {
        if (!ok) {
            saveFailed = true;
        }
        pendingSaves--;
        if (pendingSaves == 0) {
            sendRollCallAction("get_roll_call_unlock", classSection);
        }
    }

    /**
     * Sends one of the roll-call control commands, check, lock or unlock, for the current date and
     * class. Its reply is routed by action: check posts message 5, lock posts 6 or 101, and unlock
     * ends the submit flow.
     */
    private void sendRollCallAction(final String action, String classSection) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);

        final RequestHelper requestHelper = new RequestHelper(app);
        JSONObject t = requestHelper.buildCmdRequest(action);
        JSONObject content = requestHelper.buildJson(
                "user_id", app.getUserInfo().getUserId(),
                "class_section", classSection,
                "attend_class_dt", currentDate,
                "class_id", getIntent().getStringExtra("classid")
        );
        // The signature is computed over putCond(t, content), and the body sent is a second
        // putCond(t, content); both must serialise to the same JSON for the signature to match the
        // body.
        String signContent = requestHelper.computeSignature(requestHelper.putCond(t, content));
        Call<String> call = apiService.getResponse(requestHelper.putCond(t, content).toString(), requestHelper.getCurrentTime(), signContent);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    if (action.equals("get_roll_call_check")) {
                        Message message = new Message();
                        message.what = 5;
                        // The state string goes to message 5; JsonUtils.optString supplies the
                        // value that message 5 compares with none or finish.
                        message.obj = JsonUtils.optString(jsonObject, "state");
                        handler.sendMessage(message);
                    } else if (action.equals("get_roll_call_lock")) {
                        // Code "0" means the lock was granted, so the per-student saves start in
                        // message 6. Otherwise the server's msg is shown as a toast.
                        if (JsonUtils.optString(jsonObject, "code").equals("0")) {
                            Message message = new Message();
                            message.what = 6;
                            handler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 101;
                            message.obj = JsonUtils.optString(jsonObject, "msg");
                            handler.sendMessage(message);
                        }

                    } else if (action.equals("get_roll_call_unlock")) {
                        // Unlock does not look at the response code: any parsable reply closes the
                        // screen, unless a save failed.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (saveFailed) {
                            Message message = new Message();
                            message.what = 101;
                            message.obj = "部分点名数据提交失败,请重新提交!";
                            handler.sendMessage(message);
                        } else {
                            finish();
                        }
                    }

                } catch (Exception e) {
                    // A body that is not JSON, or a null body, ends up here, and the exception
                    // message is shown as a toast.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or transport failures are only reported as a toast; no retry is made.
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Per-student upload. Each reply or failure is counted, and any failure is remembered.
     */
    private void saveRollCallState(final String classSection, String type, String studentId) {
        // Each save builds its own Retrofit client, so one submit creates as many clients as there
        // are students.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);

        final RequestHelper requestHelper = new RequestHelper(app);
        JSONObject t = requestHelper.buildCmdRequest("save_roll_call");
        JSONObject c = requestHelper.buildJson(
                "user_id", app.getUserInfo().getUserId(),
                "school_term", app.getUserInfo().getCur_school_term(),
                "school_year", app.getUserInfo().getCur_school_year(),
                "calss_section", classSection,
                "type", type,
                "student_id", studentId,
                "version", "200"
        );
        // Paging fields are required in the request envelope; the fixed values are page 1 with a
        // limit of 100.
        JSONObject p = new JSONObject();
        try {
            p.put("limit", "100");
            p.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String signContent = requestHelper.computeSignature(requestHelper.putPage(requestHelper.putCond(t, c), p));
        Call<String> call = apiService.getResponse(requestHelper.putPage(requestHelper.putCond(t, c), p).toString(), requestHelper.getCurrentTime(), signContent);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Starts as a failure, so a body that is not JSON or lacks code "0" is counted as
                // failed and later makes the unlock show the retry toast.
                boolean ok = false;
                try {
                    ok = JsonUtils.optString(new JSONObject(response.body()), "code").equals("0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onSaveDone(classSection, ok);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                onSaveDone(classSection, false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and above the status bar is made translucent so the layout can draw under it.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.act_class_to_details);
        // This dialog stays up until message 2, message 3 or an error in loadRollCall dismisses
        // it.
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        app = (MyApplication) getApplicationContext();
        app.addActivity(this);
        currentDate = getIntent().getStringExtra("nowdate");

        // 获取屏幕宽度
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();

        // 侧滑布局，展示人数
        sidePanel = findViewById(R.id.layout);
        // The panel starts one tenth of the screen wide and is pushed to the right edge by a left
        // margin of nine tenths; on a 1080-pixel-wide screen that is width 108 and margin 972.
        RelativeLayout.LayoutParams relallayoutParams = new RelativeLayout.LayoutParams(screenWidth / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        relallayoutParams.setMargins(screenWidth / 10 * 9, 0, 0, 0);//4个参数按顺序分别是左上右下
        sidePanel.setLayoutParams(relallayoutParams);
        totalNumText = findViewById(R.id.total_num);
        lateNumText = findViewById(R.id.chidao_shu);
        earlyNumText = findViewById(R.id.zaotui_shu);
        absentNumText = findViewById(R.id.kuangke_shu);
        leaveNumText = findViewById(R.id.qingjia_shu);
        phoneButton = findViewById(R.id.dianhua);
        phoneButton.setOnClickListener(this);
        foldButton = findViewById(R.id.no_entry);
        foldButton.setOnClickListener(this);

        // loadStudents starts the whole load chain: its reply posts message 1, which calls
        // loadRollCall, which posts message 2 or 3.
        initViews();
        loadStudents();
    }

    /**
     * Binds the tabs, header texts, the three grids with their adapters, and the mode and submit
     * buttons. The header shows the class name and period from the intent and currentDate.
     */
    private void initViews() {
        //照片,姓名,座号
        photoTab = findViewById(R.id.photo);
        photoTab.setOnClickListener(this);
        nameTab = findViewById(R.id.name);
        nameTab.setOnClickListener(this);
        seatTab = findViewById(R.id.seat);
        seatTab.setOnClickListener(this);
        backLayout = findViewById(R.id.back);
        backLayout.setOnClickListener(this);

        classNameText = findViewById(R.id.jiban);
        classNameText.setText(getIntent().getStringExtra("class_name"));
        dateTimeText = findViewById(R.id.datatime);
        dateTimeText.setText(currentDate);
        periodText = findViewById(R.id.jieci);
        periodText.setText(getIntent().getStringExtra("jieci"));
        periodText.setOnClickListener(this);

        // 考评 表格
        photoGrid = findViewById(R.id.manually_gv);
        nameGrid = findViewById(R.id.manually_gv1);
        seatGrid = findViewById(R.id.manually_gv2);
        // 适配器
        photoAdapter = new StudentAttendanceAdapter(this, students, "0");
        nameAdapter = new StudentAttendanceAdapter(this, students, "1");
        seatAdapter = new StudentAttendanceAdapter(this, students, "2");
        photoGrid.setAdapter(photoAdapter);
        nameGrid.setAdapter(nameAdapter);
        seatGrid.setAdapter(seatAdapter);

        lateBtn = findViewById(R.id.chidao_btn);
        lateBtn.setOnClickListener(this);
        earlyBtn = findViewById(R.id.zaotui_btn);
        earlyBtn.setOnClickListener(this);
        absentBtn = findViewById(R.id.kuangke_btn);
        absentBtn.setOnClickListener(this);
        leaveBtn = findViewById(R.id.shengyu_btn);
        leaveBtn.setOnClickListener(this);
        submitBtn = findViewById(R.id.tijiao_btn);
        submitBtn.setOnClickListener(this);

        rollCallTipText = findViewById(R.id.dianmingtishi);

        // All three grids route taps to one handler with the same position, which is valid because
        // each grid's adapter is backed by the same students list.
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onStudentItemClick(position);
            }
        });

        nameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onStudentItemClick(position);
            }
        });

        seatGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onStudentItemClick(position);
            }
        });
    }

    /**
     * Position indexes students directly. In mode 0 a pick-list decides the state; in modes 1 to 3
     * the state is applied without asking.
     */
    private void onStudentItemClick(final int position) {
        if (attendanceMode == 0) {
            String name = students.get(position).getStudent_name();
            final ActionSheetDialog dialog = new ActionSheetDialog(ClassToDetailsAct.this, name);
            dialog.show();
            dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onItemClick(String key) {
                    // The chosen key becomes the state text. Only 迟到, 早退 and 旷课 are added to a
                    // list; any other key, 事假 included, leaves the student in no list after
                    // clearMarks.
                    students.get(position).setAttendance_state(key);
                    clearMarks(students.get(position));
                    if (key.equals("迟到")) {
                        lateStudents.add(students.get(position));
                    } else if (key.equals("早退")) {
                        earlyStudents.add(students.get(position));
                    } else if (key.equals("旷课")) {
                        absentStudents.add(students.get(position));
                    }
                    //更新数据
                    photoAdapter.notifyDataSetChanged();
                    nameAdapter.notifyDataSetChanged();
                    seatAdapter.notifyDataSetChanged();
                    // Writes the chosen key as the state for this student, date and period in the
                    // local table.
                    saveAttendanceState(students.get(position), key);

                    // Only the four mark counts change here; the total is the student count, which
                    // a tap cannot change.
                    lateNumText.setText("迟" + "\n" + lateStudents.size());
                    earlyNumText.setText("退" + "\n" + earlyStudents.size());
                    absentNumText.setText("旷" + "\n" + absentStudents.size());
                    leaveNumText.setText("假" + "\n" + leaveStudents.size());
                }
            });
        } else if (attendanceMode == 1 || attendanceMode == 2 || attendanceMode == 3) {
            // The student is taken out of every list before being added to the mode's list, so
            // switching a student from late to absent moves them rather than counting them twice.
            clearMarks(students.get(position));
            if (attendanceMode == 1) {
                students.get(position).setAttendance_state("迟到");
                lateStudents.add(students.get(position));
            } else if (attendanceMode == 2) {
                students.get(position).setAttendance_state("早退");
                earlyStudents.add(students.get(position));
            } else if (attendanceMode == 3) {
                students.get(position).setAttendance_state("旷课");
                absentStudents.add(students.get(position));
            }
            //更新数据
            photoAdapter.notifyDataSetChanged();
            nameAdapter.notifyDataSetChanged();
            seatAdapter.notifyDataSetChanged();
            // saveAttendance reads attendanceMode to pick the stored state, so the mode must not
            // change between the lines above and this call.
            saveAttendance(students.get(position));

            lateNumText.setText("迟" + "\n" + lateStudents.size());
            earlyNumText.setText("退" + "\n" + earlyStudents.size());
            absentNumText.setText("旷" + "\n" + absentStudents.size());
            leaveNumText.setText("假" + "\n" + leaveStudents.size());
        }
    }

    /**
     * Takes one student (null: everyone) out of the counted lists before a new mark.
     */
    private void clearMarks(Student student) {
        // List.remove drops only the first equal element, so the rule that a student is added to
        // at most one list, once, is what keeps the counts right.
        for (List<Student> marked : Arrays.asList(lateStudents, earlyStudents, absentStudents, leaveStudents)) {
            if (student == null) {
                marked.clear();
            } else {
                marked.remove(student);
            }
        }
    }

    /**
     * Stores the state implied by attendanceMode; it is called only from modes 1 to 3, since in
     * mode 0 no state value would be put.
     */
    public void saveAttendance(Student student) {
        String tableName = "m" + app.getSchool().getSchool_id() + "classid" + getIntent().getStringExtra("classid") + "bjdd";
        // When tableExists returns true, the table is created and a new row is inserted. Otherwise
        // an existing row for this student, date and period is updated, or a new one inserted.
        if (DatabaseManager.getInstance(this).tableExists(ClassToDetailsAct.this, tableName)) {
            // Six text columns are declared, but only student_id, date_time, jieci and state are
            // filled by this screen.
            String sql = "CREATE TABLE '" + tableName + "'" + "(type varchar(1),id text,student_id text,date_time text,jieci text,state text)";
            DatabaseManager.getInstance(this).execute(sql);
            ContentValues values = new ContentValues();
            values.put("student_id", student.getStudent_id());
            values.put("date_time", currentDate);
            values.put("jieci", periodText.getText().toString());
            if (attendanceMode == 1) {
                values.put("state", "迟到");
            } else if (attendanceMode == 2) {
                values.put("state", "早退");
            } else if (attendanceMode == 3) {
                values.put("state", "旷课");
            }
            DatabaseManager.getInstance(this).insertRow(ClassToDetailsAct.this, values, tableName);
        } else {
            // hasAttendance is keyed on student id, date and period name text, the same three
            // values that message 3 matches when reading rows back.
            if (DatabaseManager.getInstance(this).hasAttendance(ClassToDetailsAct.this, tableName, student.getStudent_id(), currentDate, periodText.getText().toString())) {
                ContentValues values = new ContentValues();
                values.put("student_id", student.getStudent_id());
                values.put("date_time", currentDate);
                values.put("jieci", periodText.getText().toString());
                if (attendanceMode == 1) {
                    values.put("state", "迟到");
                } else if (attendanceMode == 2) {
                    values.put("state", "早退");
                } else if (attendanceMode == 3) {
                    values.put("state", "旷课");
                }
                DatabaseManager.getInstance(this).updateRow(ClassToDetailsAct.this, values, tableName);
            } else {
                ContentValues values = new ContentValues();
                values.put("student_id", student.getStudent_id());
                values.put("date_time", currentDate);
                values.put("jieci", periodText.getText().toString());
                if (attendanceMode == 1) {
                    values.put("state", "迟到");
                } else if (attendanceMode == 2) {
                    values.put("state", "早退");
                } else if (attendanceMode == 3) {
                    values.put("state", "旷课");
                }
                DatabaseManager.getInstance(this).insertRow(ClassToDetailsAct.this, values, tableName);
            }
        }
    }

    /**
     * Same storage rules as saveAttendance, but the state is passed in; used by the pick-list and
     * by the mark-rest-normal button.
     */
    public void saveAttendanceState(Student student, String state) {
        String tableName = "m" + app.getSchool().getSchool_id() + "classid" + getIntent().getStringExtra("classid") + "bjdd";
        if (DatabaseManager.getInstance(this).tableExists(ClassToDetailsAct.this, tableName)) {
            String sql = "CREATE TABLE '" + tableName + "'" + "(type varchar(1),id text,student_id text,date_time text,jieci text,state text)";
            DatabaseManager.getInstance(this).execute(sql);
            ContentValues values = new ContentValues();
            values.put("student_id", student.getStudent_id());
            values.put("date_time", currentDate);
            values.put("jieci", periodText.getText().toString());
            values.put("state", state);
            DatabaseManager.getInstance(this).insertRow(ClassToDetailsAct.this, values, tableName);
        } else {
            if (DatabaseManager.getInstance(this).hasAttendance(ClassToDetailsAct.this, "m" + app.getSchool().getSchool_id() + "classid" + getIntent().getStringExtra("classid") + "bjdd", student.getStudent_id(), currentDate, periodText.getText().toString())) {
                ContentValues values = new ContentValues();
                values.put("student_id", student.getStudent_id());
                values.put("date_time", currentDate);
                values.put("jieci", periodText.getText().toString());
                values.put("state", state);
                DatabaseManager.getInstance(this).updateRow(ClassToDetailsAct.this, values, tableName);
            } else {
                ContentValues values = new ContentValues();
                values.put("student_id", student.getStudent_id());
                values.put("date_time", currentDate);
                values.put("jieci", periodText.getText().toString());
                values.put("state", state);
                DatabaseManager.getInstance(this).insertRow(ClassToDetailsAct.this, values, tableName);
            }
        }
    }

    /**
     * Fetches the teacher's timetable and keeps the periods that have started by now. It then
     * posts message 0 to open the period picker.
     */
    private void loadPeriods() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);

        final RequestHelper requestHelper = new RequestHelper(app);
        JSONObject t = requestHelper.buildCmdRequest("get_courses_schedule");
        // week_day is sent as "0" together with the current year, term and user.
        JSONObject content = requestHelper.buildJson(
                "school_year", app.getUserInfo().getCur_school_year(),
                "school_term", app.getUserInfo().getCur_school_term(),
                "user_id", app.getUserInfo().getUserId(),
                "week_day", "0");
        String signContent = requestHelper.computeSignature(requestHelper.putCond(t, content));
        Call<String> call = apiService.getResponse(requestHelper.putCond(t, content).toString(), requestHelper.getCurrentTime(), signContent);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    String code = JsonUtils.optString(jsonObject, "code");
                    if (code.equals("0")) {
                        JSONObject results = JsonUtils.optJsonObject(jsonObject, "ctime");
                        // The server's nowdate replaces the date from the intent, so later local
                        // rows and control requests use the server's date.
                        currentDate = JsonUtils.optString(jsonObject, "nowdate");
                        int recordCount = JsonUtils.optInt(results, "record_count");
                        if (recordCount > 0) {
                            JSONArray cols = JsonUtils.optJsonArray(results, "Cols");
                            HashMap<String, Integer> columnMap = new HashMap<>();
                            // Each entry of Cols is an array whose element 3 is the column name,
                            // so the map turns a name into a row index; if Cols[2][3] is bt, then
                            // row.optString(2) is the begin time.
                            for (int i = 0; i < cols.length(); i++) {
                                JSONArray col = (JSONArray) cols.opt(i);
                                columnMap.put(col.optString(3), i);
                            }
                            JSONArray data = JsonUtils.optJsonArray(results, "Data");
                            // Formatting now as HH:mm:ss and parsing it back drops the date, so it
                            // can be compared with begin times parsed the same way.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                            String now = simpleDateFormat.format(new Date());
                            Date nowDate = simpleDateFormat.parse(now);
                            for (int i = 0; i < recordCount; i++) {
                                JSONArray row = (JSONArray) data.opt(i);
                                // A period is kept only if its end time is not 00:00:00 and its
                                // begin time is before now; at 10:15:00, a period beginning at
                                // 08:00:00 is kept and one beginning at 14:00:00 is dropped.
                                if (!"00:00:00".equals(row.optString(columnMap.get("et"))) &&
                                        simpleDateFormat.parse(row.optString(columnMap.get("bt"))).getTime() < nowDate.getTime()) {
                                    BJDDJieciBean course = new BJDDJieciBean(row.optString(columnMap.get("cs")), row.optString(columnMap.get("name")), row.optString(columnMap.get("bt")), row.optString(columnMap.get("et")));
                                    periods.add(course);
                                }
                            }
                        }
                        // Posted even when no period passed the filter, in which case the picker
                        // opens with an empty list.
                        Message msg2 = new Message();
                        msg2.what = 0;
                        handler.sendMessage(msg2);
                    } else {
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = JsonUtils.optString(jsonObject, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches roll-call records for the given class and section from midnight today until now. It
     * fills student states and the four lists, then posts message 2, or message 3 when the server
     * has no records.
     */
    public void loadRollCall(String classSection) {
        Date date = new Date();
        SimpleDateFormat nowFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 0 is not a SimpleDateFormat pattern letter, so this prints today's date followed by a
        // literal 00:00:00, the start of the day.
        SimpleDateFormat beginFormatter = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        String nowStr = nowFormatter.format(date);
        String beginStr = beginFormatter.format(date);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl().replace("api-s1.php", "api-center.php") + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);

        final RequestHelper requestHelper = new RequestHelper(app);
        JSONObject t = requestHelper.buildCmdRequest("get_roll_call");
        JSONObject content = requestHelper.buildJson(
                "begin_time", beginStr,
                "end_time", nowStr,
                "class_id", getIntent().getStringExtra("classid"),
                "class_section", classSection,
                "user_id", app.getUserInfo().getUserId()
        );
        String signContent = requestHelper.computeSignature(requestHelper.putCond(t, content));
        Call<String> call = apiService.getResponse(requestHelper.putCond(t, content).toString(), requestHelper.getCurrentTime(), signContent);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    String code = JsonUtils.optString(jsonObject, "code");
                    if (code.equals("0")) {
                        JSONObject results = JsonUtils.optJsonObject(jsonObject, "results");
                        int recordCount = JsonUtils.optInt(results, "record_count");
                        // A record count of 0 sends control to message 3, which looks for marks in
                        // the local table instead.
                        if (recordCount > 0) {
                            RequestHelper requestHelper = new RequestHelper(app);
                            HashMap<String, Integer> columnIndexMap = requestHelper.getColumnIndexMap(result);
                            String[][] data = requestHelper.parseRows(columnIndexMap.size(), result);
                            if (data != null) {
                                int len = data.length;
                                // Teacher name and record time are taken from row 0 only, on the
                                // basis that one roll call has a single teacher and time.
                                teacherName = requestHelper.getCell(columnIndexMap, data, 0, "teacher_name");
                                recordTime = requestHelper.getCell(columnIndexMap, data, 0, "record_time");
                                // Every record is compared with every student, and a record whose
                                // student_id matches nobody is skipped.
                                for (int i = 0; i < len; i++) {
                                    for (int j = 0; j < students.size(); j++) {
                                        if (requestHelper.getCell(columnIndexMap, data, i, "student_id").equals(students.get(j).getStudent_id())) {
                                            students.get(j).setAttendance_state(requestHelper.getCell(columnIndexMap, data, i, "attendance_state"));
                                            if (requestHelper.getCell(columnIndexMap, data, i, "attendance_state").equals("迟到")) {
                                                lateStudents.add(students.get(j));
                                            } else if (requestHelper.getCell(columnIndexMap, data, i, "attendance_state").equals("早退")) {
                                                earlyStudents.add(students.get(j));
                                            } else if (requestHelper.getCell(columnIndexMap, data, i, "attendance_state").equals("旷课")) {
                                                absentStudents.add(students.get(j));
                                            } else if (requestHelper.getCell(columnIndexMap, data, i, "attendance_state").equals("事假")) {
                                                leaveStudents.add(students.get(j));
                                            }
                                        }
                                    }
                                }
                            }
                            // Posted even when parseRows returned null, so the counts and grids
                            // are still refreshed and the dialog dismissed.
                            Message msg2 = new Message();
                            msg2.what = 2;
                            handler.sendMessage(msg2);
                        } else {
                            Message msg3 = new Message();
                            msg3.what = 3;
                            handler.sendMessage(msg3);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = JsonUtils.optString(jsonObject, "msg");
                        handler.sendMessage(msg);
                        // On a server error or a failed parse, the loading dialog is dismissed
                        // here because neither message 2 nor 3 will run.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Fetches the class roster for the current year and term into students, each starting as 未点名,
     * then posts message 1 to load the roll call.
     */
    public void loadStudents() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);

        final RequestHelper requestHelper = new RequestHelper(app);
        JSONObject t = requestHelper.buildDyCmdRequest("getData", "student");
        JSONObject c = requestHelper.buildJson(
                "school_year", app.getUserInfo().getCur_school_year(),
                "school_term", app.getUserInfo().getCur_school_term(),
                "class_id", getIntent().getStringExtra("classid")
        );
        JSONObject p = new JSONObject();
        try {
            // Only the first page of up to 60 students is requested.
            p.put("limit", "60");
            p.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String signContent = requestHelper.computeSignature(requestHelper.putPage(requestHelper.putCond(t, c), p));
        Call<String> call = apiService.getResponse(requestHelper.putPage(requestHelper.putCond(t, c), p).toString(), requestHelper.getCurrentTime(), signContent);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    RequestHelper requestHelper = new RequestHelper(app);
                    HashMap<String, Integer> columnIndexMap = requestHelper.getColumnIndexMap(result);
                    String[][] data = requestHelper.parseRows(columnIndexMap.size(), result);
                    if (data != null) {
                        int len = data.length;
                        for (int i = 0; i < len; i++) {
                            Student student = new Student();
                            student.setClass_name(requestHelper.getCell(columnIndexMap, data, i, "class_name"));
                            student.setSeat_no(requestHelper.getCell(columnIndexMap, data, i, "seat_no"));
                            student.setStudent_id(requestHelper.getCell(columnIndexMap, data, i, "student_id"));
                            student.setSchool_no(requestHelper.getCell(columnIndexMap, data, i, "school_no"));
                            student.setStudent_name(requestHelper.getCell(columnIndexMap, data, i, "student_name"));
                            student.setSex(requestHelper.getCell(columnIndexMap, data, i, "sex"));
                            // Every student starts as 未点名, which the mark-rest-normal button
                            // treats as unmarked and message 6 sends as type -1.
                            student.setAttendance_state("未点名");
                            students.add(student);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted even if parsing threw, so the roll-call load still runs, possibly with no
                // students.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure only a toast is posted; message 1 is not sent, so the
                // roll-call load never starts.
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches the teachers of this class and keeps the contact of the one flagged as class
     * teacher, then posts message 4 to open the notice dialog.
     */
    private void loadTeacherInfo() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);

        final RequestHelper requestHelper = new RequestHelper(app);
        JSONObject t = requestHelper.buildDyCmdRequest("getData", "teacher_class_list");
        JSONObject c = requestHelper.buildJson(
                "school_year", app.getUserInfo().getCur_school_year(),
                "school_term", app.getUserInfo().getCur_school_term(),
                "class_id", getIntent().getStringExtra("classid")
        );
        String signContent = requestHelper.computeSignature(requestHelper.putCond(t, c));
        Call<String> call = apiService.getResponse(requestHelper.putCond(t, c).toString(), requestHelper.getCurrentTime(), signContent);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    String code = JsonUtils.optString(jsonObject, "code");
                    if (code.equals("0")) {
                        RequestHelper requestHelper = new RequestHelper(app);
                        HashMap<String, Integer> columnIndexMap = requestHelper.getColumnIndexMap(result);
                        String[][] data = requestHelper.parseRows(columnIndexMap.size(), result);
                        if (data != null) {
                            int len = data.length;
                            for (int i = 0; i < len; i++) {
                                // Every row flagged "1" overwrites the fields, so if several rows
                                // are flagged, the last one wins.
                                String isClassTeacher = requestHelper.getCell(columnIndexMap, data, i, "is_class_teacher");
                                if (isClassTeacher.equals("1")) {
                                    classTeacherName = requestHelper.getCell(columnIndexMap, data, i, "teacher_name");
                                    classTeacherPhone = requestHelper.getCell(columnIndexMap, data, i, "mobile_number");
                                    classTeacherId = requestHelper.getCell(columnIndexMap, data, i, "teacher_id");
                                }
                            }
                        }
                        // Posted whenever code is "0", even if no class teacher was found.
                        Message msg2 = new Message();
                        msg2.what = 4;
                        handler.sendMessage(msg2);
                    } else {
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = "班主任信息获取失败!";
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = "班主任信息获取失败!";
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = "班主任信息获取失败!";
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.photo:
                // Switching tabs only restyles the three tab views and shows one grid; the data is
                // shared, so nothing is reloaded.
                if (!selectedTab.equals("0")) {
                    photoTab.setBackgroundResource(R.drawable.g_whiteleft);
                    nameTab.setBackgroundResource(R.drawable.g_orangemiddle);
                    seatTab.setBackgroundResource(R.drawable.g_orangeright);
                    photoTab.setTextColor(getResources().getColor(R.color.orangea));
                    nameTab.setTextColor(getResources().getColor(R.color.white));
                    seatTab.setTextColor(getResources().getColor(R.color.white));
                    selectedTab = "0";
                    photoGrid.setVisibility(View.VISIBLE);
                    nameGrid.setVisibility(View.GONE);
                    seatGrid.setVisibility(View.GONE);
                }
                break;
            case R.id.name:
                if (!selectedTab.equals("1")) {
                    photoTab.setBackgroundResource(R.drawable.g_orangeleft);
                    nameTab.setBackgroundResource(R.drawable.g_whitemddle);
                    seatTab.setBackgroundResource(R.drawable.g_orangeright);
                    photoTab.setTextColor(getResources().getColor(R.color.white));
                    nameTab.setTextColor(getResources().getColor(R.color.orangea));
                    seatTab.setTextColor(getResources().getColor(R.color.white));
                    selectedTab = "1";
                    photoGrid.setVisibility(View.GONE);
                    nameGrid.setVisibility(View.VISIBLE);
                    seatGrid.setVisibility(View.GONE);
                }
                break;
            case R.id.seat:
                if (!selectedTab.equals("2")) {
                    photoTab.setBackgroundResource(R.drawable.g_orangeleft);
                    nameTab.setBackgroundResource(R.drawable.g_orangemiddle);
                    seatTab.setBackgroundResource(R.drawable.g_whiteright);
                    photoTab.setTextColor(getResources().getColor(R.color.white));
                    nameTab.setTextColor(getResources().getColor(R.color.white));
                    seatTab.setTextColor(getResources().getColor(R.color.orangea));
                    selectedTab = "2";
                    photoGrid.setVisibility(View.GONE);
                    nameGrid.setVisibility(View.GONE);
                    seatGrid.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.dianhua:
                // The notice dialog opens only after the class-teacher lookup replies, through
                // message 4.
                loadTeacherInfo();
                break;
            case R.id.chidao_btn:
                // Selecting a mode highlights its button and resets the other two. The mode stays
                // in effect for later taps until another mode button or shengyu_btn is pressed.
                if (attendanceMode != 1) {
                    attendanceMode = 1;
                    lateBtn.setBackgroundResource(R.color.reds);
                    lateBtn.setTextColor(getResources().getColor(R.color.white));
                    earlyBtn.setBackgroundResource(R.color.white);
                    earlyBtn.setTextColor(getResources().getColor(R.color.black));
                    absentBtn.setBackgroundResource(R.color.white);
                    absentBtn.setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case R.id.zaotui_btn:
                if (attendanceMode != 2) {
                    attendanceMode = 2;
                    earlyBtn.setBackgroundResource(R.color.reds);
                    earlyBtn.setTextColor(getResources().getColor(R.color.white));
                    lateBtn.setBackgroundResource(R.color.white);
                    lateBtn.setTextColor(getResources().getColor(R.color.black));
                    absentBtn.setBackgroundResource(R.color.white);
                    absentBtn.setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case R.id.kuangke_btn:
                if (attendanceMode != 3) {
                    attendanceMode = 3;
                    absentBtn.setBackgroundResource(R.color.reds);
                    absentBtn.setTextColor(getResources().getColor(R.color.white));
                    lateBtn.setBackgroundResource(R.color.white);
                    lateBtn.setTextColor(getResources().getColor(R.color.black));
                    earlyBtn.setBackgroundResource(R.color.white);
                    earlyBtn.setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case R.id.shengyu_btn:
                // Returns to pick-list mode. The loop below runs whether or not the mode changed.
                if (attendanceMode != 0) {
                    attendanceMode = 0;
                    absentBtn.setBackgroundResource(R.color.white);
                    absentBtn.setTextColor(getResources().getColor(R.color.black));
                    lateBtn.setBackgroundResource(R.color.white);
                    lateBtn.setTextColor(getResources().getColor(R.color.black));
                    earlyBtn.setBackgroundResource(R.color.white);
                    earlyBtn.setTextColor(getResources().getColor(R.color.black));
                }

                for (int i = 0; i < students.size(); i++) {
                    // A student whose state is empty or 未点名 becomes 正常 and is saved locally.
                    // Students already marked keep their state, and the lists and counts do not
                    // change.
                    if (TextUtils.isEmpty(students.get(i).getAttendance_state()) || students.get(i).getAttendance_state().equals("未点名")) {
                        students.get(i).setAttendance_state("正常");
                        saveAttendanceState(students.get(i), "正常");
                    }
                }
                photoAdapter.notifyDataSetChanged();
                nameAdapter.notifyDataSetChanged();
                seatAdapter.notifyDataSetChanged();
                break;
            case R.id.jieci:
                // With periods already loaded, the picker opens directly. Otherwise loadPeriods
                // fetches them first, and message 0 opens the picker.
                if (periods.size() > 0) {
                    WheelPickerDialog dialog = new WheelPickerDialog(this, periods);
                    dialog.show();
                    dialog.setConfirmListener(new WheelPickerDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(String content) {
                            periodText.setText(content);
                            loadingDialog = new LoadingDialog(ClassToDetailsAct.this, "数据加载中...");
                            loadingDialog.show();
                            for (int i = 0; i < students.size(); i++) {
                                students.get(i).setAttendance_state("未点名");
                            }
                            clearMarks(null);
                            String classSection = "";
                            for (int i = 0; i < periods.size(); i++) {
                                if (periods.get(i).getName().equals(periodText.getText().toString())) {
                                    classSection = periods.get(i).getCode();
                                }
                            }

                            if (!TextUtils.isEmpty(classSection))
                                loadRollCall(classSection);
                        }
                    });
                } else {
                    loadPeriods();
                }
                break;
            case R.id.tijiao_btn:
                // Submission starts with the check request; its reply in message 5 decides whether
                // to lock at once or to ask before overwriting.
                loadingDialog = new LoadingDialog(ClassToDetailsAct.this, "");
                loadingDialog.show();
                String p = "";
                // Same first-match section lookup as in messages 5 and 6.
                if (periods.size() > 0) {
                    for (int i = 0; i < periods.size(); i++) {
                        if (periods.get(i).getName().equals(periodText.getText().toString())) {
                            p = periods.get(i).getCode();
                            break;
                        }
                    }
                } else {
                    p = getIntent().getStringExtra("class_section");
                }
                sendRollCallAction("get_roll_call_check", p);
                break;
            case R.id.no_entry:
                // 0 widens the panel with btnTranslates and 1 narrows it with btnTranslate; the
                // flag is flipped right after the animation starts.
                if (panelFolded == 0) {
                    btnTranslates(sidePanel);
                    panelFolded = 1;
                } else {
                    btnTranslate(sidePanel);
                    panelFolded = 0;
                }
                break;
        }
    }

    /**
     * Narrows the panel back: it slides right by the width difference, then the end listener
     * resets the narrow layout. Short count labels are written at the start.
     */
    public void btnTranslate(View view) {
        // The shift equals the wide width minus the narrow width; on a 1080-pixel-wide screen that
        // is 180 minus 108, or 72 pixels, which moves the left edge from 900 to 972.
        TranslateAnimation animation = new TranslateAnimation(
                0.0f,
                screenWidth / 6 - screenWidth / 10,// X轴终点坐标
                0.0f,
                0.0f);//Y轴终点坐标
        animation.setDuration(300);//设置动画持续时间
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                totalNumText.setText("总" + "\n" + students.size());
                lateNumText.setText("迟" + "\n" + lateStudents.size());
                earlyNumText.setText("退" + "\n" + earlyStudents.size());
                absentNumText.setText("旷" + "\n" + absentStudents.size());
                leaveNumText.setText("假" + "\n" + leaveStudents.size());
                foldButton.setImageResource(R.drawable.unfold);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restores the same narrow layout as onCreate: one tenth wide, with a left margin
                // of nine tenths.
                RelativeLayout.LayoutParams relallayoutParams = new RelativeLayout.LayoutParams(screenWidth / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
                relallayoutParams.setMargins(screenWidth / 10 * 9, 0, 0, 0);//4个参数按顺序分别是左上右下
                // The animation is cleared before the new layout is applied, so the translation
                // offset is not drawn on top of the new margin.
                sidePanel.clearAnimation();
                sidePanel.setLayoutParams(relallayoutParams);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Widens the panel by animating its left margin from nine tenths to five sixths of the screen
     * while its width is one sixth; on a 1080-pixel-wide screen the margin moves from 972 to 900
     * and the width becomes 180.
     */
    public void btnTranslates(View view) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(screenWidth / 10 * 9, screenWidth / 6 * 5);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int curValue = (Integer) valueAnimator.getAnimatedValue();
                // New layout params are set on each frame, so the panel is laid out again at every
                // animated margin.
                RelativeLayout.LayoutParams relallayoutParams = new RelativeLayout.LayoutParams(screenWidth / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
                relallayoutParams.setMargins(curValue, 0, 0, 0);//4个参数按顺序分别是左上右下
                sidePanel.setLayoutParams(relallayoutParams);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Long labels are written only after the panel has finished widening, when there
                // is room for them.
                totalNumText.setText("总人数" + "\n" + students.size());
                lateNumText.setText("迟到" + "\n" + lateStudents.size());
                earlyNumText.setText("早退" + "\n" + earlyStudents.size());
                absentNumText.setText("旷课" + "\n" + absentStudents.size());
                leaveNumText.setText("请假" + "\n" + leaveStudents.size());
                foldButton.setImageResource(R.drawable.pack);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }
}
