/*
 * Lets the user pick a student, either from a grid of one class's students or by scanning a code,
 * and then opens MoralEducationAppraisalRegistrationAct with that student, the class and the
 * incoming tag. The tag extra decides how the screen starts. With "bjdy" it first asks the server
 * for the user's class and then loads that class's students. With "xxdy" it takes a class passed
 * in the intent and loads its students at once. Each server call is a signed request built by
 * RequestHelper and sent through Retrofit, and each callback reports back by posting a Message to
 * handler, which closes the loading dialog and then refreshes the grid, chains the next load or
 * shows a toast.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.MoralEducationAppraisal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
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
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.PermissionUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.SettingDialog;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;
import melrator.xzd.ihere.com.adapter.StudentIconAdapter;

public class MoralEducationAppraisalSelectStudentAct extends Activity implements View.OnClickListener{
    protected MyApplication app;
    public LinearLayout backButton;
    private FrameLayout bodyLayout;
    protected TextView refreshButton;

    private TextView classNameView;
    private TextView seatNoView;
    private TextView photoView;
    private GridView listView;
    /**
     * True shows students as photo icons in a 4-column grid, false as seat numbers in 5 columns;
     * it starts false and is changed only by the two tab views, which also push it into the
     * adapter.
     */
    private boolean iconMode;
    /**
     * Backing list handed to studentAdapter by reference, so the adapter sees whatever
     * loadStudents appends here once message 0 triggers notifyDataSetChanged; grid positions from
     * item clicks index straight into this list.
     */
    private List<Student> students = new ArrayList<Student>();
    StudentIconAdapter studentAdapter;
    /**
     * Replaced with a new dialog by each load method; handler closes whichever instance is current
     * when any message arrives.
     */
    LoadingDialog loadingDialog;
    /**
     * The selected class: read from the intent in "xxdy" mode, or built from the server result in
     * loadTeacherClass in "bjdy" mode; loadStudents reads its class_id and item clicks forward it
     * to the registration screen.
     */
    Classes classModel;

    /**
     * Start mode read from the intent; only "bjdy" and "xxdy" trigger a load, any other value
     * leaves the grid empty, and the value is passed on unchanged to the registration screen.
     */
    String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        iconMode = false;
        app = (MyApplication) getApplicationContext();
        app.addActivity(this);
        setContentView(R.layout.act_moral_education_appraisal_select_student);
        // Views and the adapter must exist before either load path starts, because handler and
        // loadStudents write to classNameView and studentAdapter.
        initViews();

        tag = (String)getIntent().getSerializableExtra("tag");

        if(tag.equals("bjdy"))
            loadTeacherClass();
        else if(tag.equals("xxdy")){
            // In this mode the caller supplies the class, so the class lookup request is skipped
            // and students load directly.
            classModel = (Classes) getIntent().getSerializableExtra("classModel");
            classNameView.setText("当前班级 " + classModel.getClass_name());
            loadStudents();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Every message marks the end of a request, so the current loading dialog is closed
            // first whatever the code.
            if(loadingDialog.isShowing())
                loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    studentAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    String error = (String) msg.obj;
                    Toast.makeText(MoralEducationAppraisalSelectStudentAct.this, error, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // classModel stays null when loadTeacherClass got no result rows, and then no
                    // name is shown and no student load starts.
                    if (classModel == null)
                        break;

                    classNameView.setText("当前班级 " + classModel.getClass_name());

                    // Chains the second request, so students are fetched only after the class id
                    // is known.
                    loadStudents();
                    break;
                case 101:
                    String message = (String) msg.obj;
                    Toast.makeText(MoralEducationAppraisalSelectStudentAct.this, message, Toast.LENGTH_SHORT).show();
                    break;
            }
        };
    };

    /**
     * 加载班主任班级
     */
    private void loadTeacherClass() {
        // Asks the server, with command check_class_teacher and the logged-in user's user_id as
        // condition, for that user's class; code "0" turns the result into classModel and sends
        // message 2, any other code sends message 1 with the server's msg, and a parse exception
        // or network failure sends message 1 with the error text.
        loadingDialog = new LoadingDialog(MoralEducationAppraisalSelectStudentAct.this, "数据加载中...");
        loadingDialog.show();

        ApiService userService = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cmdrequest = requestHelper.buildDyCmdRequest("check_class_teacher", "dy_jiaxiao_login");

        JSONObject cond = requestHelper.buildJson("user_id", app.getUserInfo().getUserId());

        // The signature covers the command request with cond attached; that same combination is
        // serialized as the request body and sent together with the current time and this
        // signature.
        String signstring = requestHelper.computeSignature(requestHelper.putCond(cmdrequest, cond));

        Call<String> accountServiceCall = userService.getResponse(requestHelper.putCond(cmdrequest, cond).toString(),
                requestHelper.getCurrentTime(), signstring);

        accountServiceCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String restring = response.body();
                    JSONObject res = new JSONObject(restring);
                    if (JsonUtils.optString(res, "code").equals("0")) {
                        JSONArray rds = JsonUtils.optJsonArray(res, "results");

                        // Each row overwrites classModel, so with several rows the last one is
                        // kept; with an empty array classModel keeps its earlier value, null on
                        // the first load.
                        for (int i = 0; i < rds.length(); i++) {
                            JSONObject model = (JSONObject) rds.get(i);
                            classModel = new Classes();
                            classModel.setClass_id(model.getString("class_id"));
                            classModel.setClass_name(model.getString("class_name"));
                        }
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(res, "msg");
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
     * 加载学生
     */
    private void loadStudents() {
        // Requests the student table for the current school year, term and classModel's class_id,
        // turns each returned row into a Student, and signals the outcome: message 0 when rows
        // arrived, message 1 with the no-data text when there were none, or with the server
        // message or error text on failure.
        loadingDialog = new LoadingDialog(MoralEducationAppraisalSelectStudentAct.this, "数据加载中...");
        loadingDialog.show();
        ApiService userService = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cond = requestHelper.buildJson("school_term", app.getUserInfo().getCur_school_term(),
                "school_year", app.getUserInfo().getCur_school_year(),
                "class_id", classModel.getClass_id());

        JSONObject access = new JSONObject();
        try {
            // Only the first page is requested, with at most 100 rows, so a larger class shows
            // only those rows.
            access.put("limit", "100");
            access.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same signing scheme as the class lookup, but the payload is a paged getData request on
        // the student table with cond and the paging object.
        String signstring = requestHelper.computeSignature(requestHelper.buildPagedTableRequest("getData", "student", null, cond, access));

        Call<String> accountServiceCall = userService.getResponse(
                requestHelper.buildPagedTableRequest("getData", "student", null, cond, access).toString(),
                requestHelper.getCurrentTime(),
                signstring
        );

        accountServiceCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String restring = response.body();
                    JSONObject res = new JSONObject(restring);

                    if (JsonUtils.optString(res, "code").equals("0")) {
                        JsonUtils.optJsonArray(res, "results");
                        RequestHelper requestHelper = new RequestHelper(app);
                        // mapper maps each column name to its index in the result rows; its size
                        // is the column count parseRows uses, and getCell reads a named column of
                        // row i through it, e.g. getCell(mapper, rows, 0, "seat_no") reads row 0
                        // at seat_no's index.
                        HashMap<String, Integer> mapper = requestHelper.getColumnIndexMap(restring);
                        String[][] rows = requestHelper.parseRows(mapper.size(), restring);
                        if (rows != null) {
                            for (int i = 0; i < rows.length; i++) {
                                Student student = new Student();
                                student.setGrade_id(requestHelper.getCell(mapper, rows, i, "grade_id"));
                                student.setClass_id(requestHelper.getCell(mapper, rows, i, "class_id"));
                                student.setSchool_year(requestHelper.getCell(mapper, rows, i, "school_year"));
                                student.setClass_name(requestHelper.getCell(mapper, rows, i, "class_name"));
                                student.setClass_no(requestHelper.getCell(mapper, rows, i, "class_no"));
                                student.setEnter_year(requestHelper.getCell(mapper, rows, i, "enter_year"));
                                student.setSeat_no(requestHelper.getCell(mapper, rows, i, "seat_no"));
                                student.setStudent_id(requestHelper.getCell(mapper, rows, i, "student_id"));
                                student.setSchool_no(requestHelper.getCell(mapper, rows, i, "school_no"));
                                student.setStudent_name(requestHelper.getCell(mapper, rows, i, "student_name"));
                                student.setIs_verify(requestHelper.getCell(mapper, rows, i, "is_verify"));
                                student.setUsed_name(requestHelper.getCell(mapper, rows, i, "used_name"));
                                student.setName_pinyin(requestHelper.getCell(mapper, rows, i, "name_pinyin"));
                                student.setSex(requestHelper.getCell(mapper, rows, i, "sex"));
                                student.setBirth_day(requestHelper.getCell(mapper, rows, i, "birth_day"));
                                student.setNation(requestHelper.getCell(mapper, rows, i, "nation"));
                                student.setHome_economy_status(requestHelper.getCell(mapper, rows, i, "home_economy_status"));
                                student.setIs_live_at_school(requestHelper.getCell(mapper, rows, i, "is_live_at_school"));
                                student.setHealth_state_name(requestHelper.getCell(mapper, rows, i, "health_state_name"));
                                student.setBirth_place(requestHelper.getCell(mapper, rows, i, "birth_place"));
                                student.setDomicile_place(requestHelper.getCell(mapper, rows, i, "domicile_place"));
                                student.setIDCard(requestHelper.getCell(mapper, rows, i, "IDCard"));
                                student.setHome_addr(requestHelper.getCell(mapper, rows, i, "home_addr"));
                                student.setHome_tel(requestHelper.getCell(mapper, rows, i, "home_tel"));
                                student.setPic_path(requestHelper.getCell(mapper, rows, i, "pic_path"));
                                student.setPic_file_name(requestHelper.getCell(mapper, rows, i, "pic_file_name"));
                                student.setMailing_addr(requestHelper.getCell(mapper, rows, i, "mailing_addr"));
                                student.setPostcode(requestHelper.getCell(mapper, rows, i, "postcode"));
                                student.setEmail(requestHelper.getCell(mapper, rows, i, "email"));
                                student.setEnter_school_time(requestHelper.getCell(mapper, rows, i, "enter_school_time"));
                                student.setStudent_type(requestHelper.getCell(mapper, rows, i, "student_type"));
                                student.setIs_walking_class(requestHelper.getCell(mapper, rows, i, "is_walking_class"));
                                student.setLibrary_card_no(requestHelper.getCell(mapper, rows, i, "library_card_no"));
                                student.setTwo_dimensional_code(requestHelper.getCell(mapper, rows, i, "two_dimensional_code"));
                                student.setICCard_no(requestHelper.getCell(mapper, rows, i, "ICCard_no"));
                                student.setICCard_uid(requestHelper.getCell(mapper, rows, i, "ICCard_uid"));
                                student.setCreate_card_Dt(requestHelper.getCell(mapper, rows, i, "create_card_Dt"));
                                student.setBegin_date(requestHelper.getCell(mapper, rows, i, "begin_date"));
                                student.setEnd_date(requestHelper.getCell(mapper, rows, i, "end_date"));
                                student.setICCard_pwd(requestHelper.getCell(mapper, rows, i, "ICCard_pwd"));
                                student.setICCard_status(requestHelper.getCell(mapper, rows, i, "ICCard_status"));
                                student.setICCard_type_id(requestHelper.getCell(mapper, rows, i, "ICCard_type_id"));
                                student.setGuardian_name(requestHelper.getCell(mapper, rows, i, "guardian_name"));
                                student.setGuardian_mobile(requestHelper.getCell(mapper, rows, i, "guardian_mobile"));
                                student.setStudent_mobile(requestHelper.getCell(mapper, rows, i, "student_mobile"));

                                // Each Student is appended to the shared list that backs the grid;
                                // this method does not clear the list before adding.
                                students.add(student);
                            }
                            // A null row array and an empty one both end in message 1 with the
                            // no-data text; only a non-empty result sends message 0 to redraw the
                            // grid.
                            if(rows.length == 0) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = "没有数据";
                                handler.sendMessage(message);
                            }else{
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = "没有数据";
                            handler.sendMessage(message);
                        }

                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(res, "msg");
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
                // A network failure reaches the user only as the throwable's message in a long
                // toast.
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Looks up the views, wires the seat and photo tabs, builds the adapter over students and sets
     * up the scan button; it runs once from onCreate before any data arrives.
     */
    private void initViews() {
        backButton = (LinearLayout) findViewById(R.id.back);
        bodyLayout = (FrameLayout) findViewById(R.id.body);
        refreshButton = (TextView) findViewById(R.id.refresh);

        classNameView = (TextView) findViewById(R.id.class_name);
        seatNoView = (TextView) findViewById(R.id.zuohao);
        // Seat tab: turns icon mode off, swaps the tab backgrounds and text colors, sets 5 columns
        // and tells the adapter. The dialog is only a fixed pause, closed after a one-second sleep
        // on a new thread.
        seatNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final LoadingDialog dialog = new LoadingDialog(MoralEducationAppraisalSelectStudentAct.this, "加载中...");
                dialog.show();

                iconMode = false;
                seatNoView.setBackgroundResource(R.drawable.g_whiteleft);
                seatNoView.setTextColor(getResources().getColor(R.color.orangea));
                photoView.setBackgroundResource(R.drawable.g_orangeright);
                photoView.setTextColor(getResources().getColor(R.color.white));
                listView.setNumColumns(5);
                studentAdapter.setIconMode(iconMode);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            dialog.dismiss();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
        });

        // photoView and listView are assigned after the seat listener is set; that listener reads
        // them only when clicked, so they are set by then.
        photoView = (TextView) findViewById(R.id.zhaopian);
        // Photo tab mirrors the seat tab: icon mode on, backgrounds and colors swapped the other
        // way, 4 columns, same one-second dialog.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final LoadingDialog dialog = new LoadingDialog(MoralEducationAppraisalSelectStudentAct.this, "加载中...");
                dialog.show();

                iconMode = true;
                photoView.setBackgroundResource(R.drawable.g_whiteright);
                photoView.setTextColor(getResources().getColor(R.color.orangea));
                seatNoView.setBackgroundResource(R.drawable.g_orangeleft);
                seatNoView.setTextColor(getResources().getColor(R.color.white));
                listView.setNumColumns(4);
                studentAdapter.setIconMode(iconMode);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            dialog.dismiss();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
        });

        listView = (GridView) findViewById(R.id.listView);

        // The adapter gets the students list itself and the current iconMode, which is false at
        // this point.
        studentAdapter = new StudentIconAdapter(MoralEducationAppraisalSelectStudentAct.this, students, iconMode);
        listView.setAdapter(studentAdapter);
        // Opens the registration screen for the tapped student, passing the current classModel,
        // that student and tag.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(MoralEducationAppraisalSelectStudentAct.this, MoralEducationAppraisalRegistrationAct.class);
                intent.putExtra("classModel", classModel);
                intent.putExtra("studentModel", (Serializable)students.get(position));
                intent.putExtra("tag", tag);

                startActivity(intent);
            }
        });
        bindListeners();

        // The refresh view shows a scan icon and routes its clicks to the activity's onClick.
        refreshButton.setBackgroundResource(R.drawable.scan);
        refreshButton.setOnClickListener(this);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }
    /**
     * The back button and the system back key both just finish this activity.
     */
    public void back() {
        finish();
    }
    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                    if (PermissionUtils.hasCameraPermission())
                        startActivityForResult(new Intent(this, CaptureActivity.class).putExtra("name", "扫码"), 306);
                    else {
                        final SettingDialog settingDialog = new SettingDialog(this, "提示", "没相机权限，请到应用程序权限管理开启权限", "去设置", "取消");
                        settingDialog.show();
                        settingDialog.setSureListener(new SettingDialog.OnSureListener() {
                            @Override
                            public void onSure() {
                                PermissionUtils.gotoPermission(MoralEducationAppraisalSelectStudentAct.this);
                            }
                        });
                        settingDialog.setCancelListener(new SettingDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                settingDialog.dismiss();
                            }
                        });
                    }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 306 paired with result 307 counts as a finished scan; the scanned text
        // arrives in the "RESULT" extra and becomes the search key.
        if (requestCode == 306 && resultCode == 307) {
            searchStudent(data.getStringExtra("RESULT"));
        }
    }

    /**
     * 根据二维码搜索学生
     * @param content - 二维码
     */
    public void searchStudent(String content) {
        // Looks up a student by scanned text in student_inside for the current school year and
        // term, without a loading dialog; problems surface only as short toasts via message 101,
        // and a match opens the registration screen directly.
        ApiService userService = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cmdrequest = requestHelper.buildDyCmdRequest("getData", "student_inside");
        JSONObject cond = requestHelper.buildJson("school_year", app.getUserInfo().getCur_school_year(),
                "school_term", app.getUserInfo().getCur_school_term(),
                "key_word", content);
        String signstring = requestHelper.computeSignature(requestHelper.putCond(cmdrequest, cond));

        Call<String> accountServiceCall = userService.getResponse(
                requestHelper.putCond(cmdrequest, cond).toString(),
                requestHelper.getCurrentTime(),
                signstring
        );

        accountServiceCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String restring = response.body();
                    JSONObject res = new JSONObject(restring);
                    if (JsonUtils.optString(res, "code").equals("0")) {
                        // A record_count of "0" in results means nothing matched the scanned text,
                        // shown as a short toast.
                        if (JsonUtils.optString(JsonUtils.optJsonObject(res, "results"), "record_count").equals("0")) {
                            Message message = new Message();
                            message.what = 101;
                            message.obj = "无效的二维码";
                            handler.sendMessage(message);
                        } else {
                            RequestHelper requestHelper = new RequestHelper(app);
                            HashMap<String, Integer> mapper = requestHelper.getColumnIndexMap(restring);
                            String[][] rows = requestHelper.parseRows(mapper.size(), restring);
                            // Only the first row is used, and only student_name, student_id and
                            // class_name are copied, so the Classes passed here carries no
                            // class_id. When rows is null or empty, no message is sent and nothing
                            // opens.
                            if (rows != null && rows.length > 0) {

                                Student student = new Student();
                                student.setStudent_name(requestHelper.getCell(mapper, rows, 0, "student_name"));
                                student.setStudent_id(requestHelper.getCell(mapper, rows, 0, "student_id"));

                                Classes classes = new Classes();
                                classes.setClass_name(requestHelper.getCell(mapper, rows, 0, "class_name"));

                                Intent intent = new Intent();
                                intent.setClass(MoralEducationAppraisalSelectStudentAct.this, MoralEducationAppraisalRegistrationAct.class);
                                intent.putExtra("classModel", classes);
                                intent.putExtra("studentModel", student);
                                intent.putExtra("tag", tag);

                                startActivity(intent);
                            }
                        }
                    } else {
                        // A non-zero code shows the server's msg as a short toast rather than the
                        // long one used by the list loads.
                        Message message = new Message();
                        message.what = 101;
                        message.obj = JsonUtils.optString(res, "msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 101;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 101;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }
}
