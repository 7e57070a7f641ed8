/*
 * Shows one student's moral-education evaluation records for the current term and lets the user
 * add records, delete them, or contact the student's guardian about one. onCreate reads the
 * student, class and tag extras, fills the header, loads the rule list that enables the entry
 * dialog, and loads the records into the list. Each request is a RequestHelper command JSON,
 * signed with a time value and posted as a string through a fresh Retrofit ApiService. Replies
 * reach the UI through messageHandler codes, except the guardian popup, which the callback shows
 * directly. The list adapter shares the evaluations list and the handler, whose codes 3 and 4
 * start a delete or the guardian contact chain.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.MoralEducationAppraisal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.SendSmsAct;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.BanGui;
import melrator.xzd.ihere.com.Bean.ClassDetails;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.DeYuBean;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.PhoneCallHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.SignUtils;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;
import melrator.xzd.ihere.com.Utils.image.PreviewPictureAct;
import melrator.xzd.ihere.com.View.SwipeListView.SlideDeleteListView;
import melrator.xzd.ihere.com.View.EducationEntryDialog;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.EvaluationAdapter2;
import melrator.xzd.ihere.com.api.ApiPaths;

/**
 * 学生德育考评明细（德育登记）
 */
public class MoralEducationAppraisalRegistrationAct extends BaseActivity {

    /**
     * Both models come from the launching Intent in onCreate. studentModel supplies the student_id
     * and school_no used by the record query, the guardian match and the avatar, plus the header
     * labels; classModel is read only for the class name in the header.
     */
    Student studentModel;
    Classes classModel;
    /**
     * tag picks the rule_mode sent to the server. initViews sends 2 for bjdy and 1 for any other
     * tag, while loadBanGuiList sends 2 for bjdy, 1 for xxdy and an empty string otherwise. It
     * must be non-null once onCreate reaches the loaders, since both call tag.equals.
     */
    String tag;

    /**
     * The handler dismisses the current instance on every message it receives, success or error,
     * and codes 3 and 4 replace it with a new dialog before starting their request.
     */
    LoadingDialog loadingDialog;
    /**
     * Becomes true only when message 0 arrives, which loadBanGuiList posts only when the rule
     * table has at least one row; until then tapping the input view does nothing.
     */
    boolean dataReady;


    //头像
    ImageView avatarView;

    //学生信息
    TextView studentNameView;
    TextView classNameView;
    TextView seatNoView;
    TextView schoolNoView;
    //录入
    TextView inputView;

    //列表
    SlideDeleteListView listView;
    EvaluationAdapter2 adapter;


    private ImageLoader avatarLoader;
    /**
     * Filled by loadBanGuiList and passed to EducationEntryDialog when the input view is tapped;
     * each reply's rows are appended to it.
     */
    private List<BanGui> banGuiList = new ArrayList<>();
    /**
     * Concatenated after school_id and account inside the inner SignUtils.sign call that builds
     * the avatar URL's sign parameter in bindStudentHeader.
     */
    private String signSalt = "SIGN_SALT_PLACEHOLDER";



    /**
     * The adapter is built around this same list instance, so initViews clears and refills it
     * instead of assigning a new list; a new list would leave the adapter drawing the old one.
     */
    List<ClassDetails> evaluations = new ArrayList<>();
    /**
     * Sent as pageIdx together with a limit of 15 in initViews; nothing in this class changes it,
     * so the query always asks for page 1.
     */
    int pageIndex = 1;


    /**
     * Callbacks report here by msg.what: 0 means the rule list is ready, 1 carries a String to
     * toast, 2 redraws the list from evaluations, and 3 and 4 carry a ClassDetails for a delete or
     * a guardian lookup. In this class only the adapter is given the handler, and no call here
     * posts 3 or 4.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissing before the switch means every code, including 3 and 4, clears the
            // previous spinner before a new one is shown.
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();

            switch (msg.what) {
                case 0:
                    // Read by the input view's click listener in bindListeners to decide whether
                    // the entry dialog may open.
                    dataReady = true;
                    break;
                case 1:
                    String returnMsgValue = (String) msg.obj;
                    Toast.makeText(MoralEducationAppraisalRegistrationAct.this, returnMsgValue, Toast.LENGTH_LONG).show();
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                case 2:
                    // The adapter reads evaluations directly, so this only redraws rows that
                    // initViews has already refilled.
                    adapter.notifyDataSetChanged();
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                case 3: {
                    // This dialog covers the delete request; it is dismissed by the message 2 that
                    // the reload after a successful delete posts, or by a message 1 on error.
                    loadingDialog = new LoadingDialog(MoralEducationAppraisalRegistrationAct.this, "加载中...");
                    loadingDialog.show();
                    ClassDetails classDetails = (ClassDetails) msg.obj;
                    deleteEvaluation(classDetails);
                }
                break;
                case 4: {
                    ClassDetails classDetails = (ClassDetails) msg.obj;
                    loadingDialog = new LoadingDialog(MoralEducationAppraisalRegistrationAct.this, "加载中...");
                    loadingDialog.show();
                    // Starts the chain findGradeForClass, loadStudentGuardian, showGuardianPopup;
                    // it ends with the popup, a toast, or a plain dismissal of this dialog.
                    findGradeForClass(classDetails);
                }

                break;
            }
        }
    };


    /**
     * Finds the grade of the row's class by listing the user's classes for the current school year
     * and term and taking the first row whose class_name equals the row's class name. A match
     * builds a DeYuBean with that grade_id and calls loadStudentGuardian; no match only dismisses
     * the spinner, with no toast. For example, if the row's class is 3A and the reply lists 3B,
     * then 3A, then 3A again, the loop stops at the second row.
     */
    private void findGradeForClass(ClassDetails classDetails) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        final RequestHelper requestHelper = new RequestHelper(ap);
        JSONObject cmd = requestHelper.buildCmdRequest(ApiPaths.userClassApi);
        JSONObject params = requestHelper.buildJson("user_id", ap.getUserInfo().getUserId(),"school_year",ap.getUserInfo().getCur_school_year(),"school_term",ap.getUserInfo().getCur_school_term());
        String t = requestHelper.getCurrentTime();
        // The signature is computed over the cond JSON with the same time t that is sent, and
        // putCond is called again with the same cmd and params for the body, so signature and body
        // describe the same content.
        String sign = requestHelper.computeSignatureAt(t, requestHelper.putCond(cmd, params));


        Call<String> call = service.getResponse(requestHelper.putCond(cmd, params).toString(), t, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String jsonString = response.body();
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String code = JsonUtils.optString(jsonObject, "code");

                    if (code.equals("0")) {
                        JsonUtils.optJsonArray(jsonObject, "results");
                        RequestHelper requestHelper = new RequestHelper(ap);
                        // Rows come back as a map from column name to index plus a string table
                        // whose width is that map's size; getCell reads one cell by row and column
                        // name.
                        HashMap<String, Integer> headers = requestHelper.getColumnIndexMap(jsonString);
                        String[][] data = requestHelper.parseRows(headers.size(), jsonString);

                        if (data != null) {
                            DeYuBean deYuBean = null;
                            for (int i = 0; i < data.length; i++) {
                                String grade_id = requestHelper.getCell(headers, data, i, "grade_id");
                                String class_name = requestHelper.getCell(headers, data, i, "class_name");
                                if (classDetails.getClass_name().equals(class_name)) {
                                    deYuBean = new DeYuBean();
                                    deYuBean.setClass_name(class_name);
                                    deYuBean.setGrade_id(grade_id);
                                    break;
                                }
                            }
                            if (deYuBean != null) {
                                loadStudentGuardian(classDetails, deYuBean);
                            } else {
                                if (loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                            }

                        } else {
                            // A reply without a table ends in a toast through message 1, which
                            // also dismisses the spinner that message 4 showed.
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            messageHandler.sendMessage(msg);
                        }


                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtils.optString(jsonObject, "msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // Any exception while parsing the reply, such as a body that is not JSON, is
                    // reported as a toast of its message.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // Network failures take the same toast path, which also dismisses the spinner.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }
        });

    }


    /**
     * Requests guardian contact rows for the grade found by findGradeForClass, with grade_no 0, an
     * empty school_no and the current year and term, then keeps the row whose school_no equals the
     * current student's. The loop has no break, so if several rows share that school_no the last
     * one is kept. On a match it shows the contact popup with the first listed guardian number;
     * with no match it only dismisses the spinner.
     */
    private void loadStudentGuardian(final ClassDetails classDetails, final DeYuBean deYuBean) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        final RequestHelper requestHelper = new RequestHelper(ap);
        JSONObject cmd = requestHelper.buildCmdRequest("get_student_guardian_tel");
        JSONObject params = requestHelper.buildJson("grade_no", "0", "grade_id", deYuBean.getGrade_id(), "school_no", "", "school_year", ap.getUserInfo().getCur_school_year(), "school_term", ap.getUserInfo().getCur_school_term());
        String t = requestHelper.getCurrentTime();
        String sign = requestHelper.computeSignatureAt(t, requestHelper.putCond(cmd, params));
        Call<String> call = service.getResponse(requestHelper.putCond(cmd, params).toString(), t, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String jsonString = response.body();
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String code = JsonUtils.optString(jsonObject, "code");

                    if (code.equals("0")) {
                        JsonUtils.optJsonArray(jsonObject, "results");
                        RequestHelper requestHelper = new RequestHelper(ap);
                        HashMap<String, Integer> headers = requestHelper.getColumnIndexMap(jsonString);
                        String[][] data = requestHelper.parseRows(headers.size(), jsonString);
                        if (data != null) {
                            Student student = null;
                            for (int i = 0; i < data.length; i++) {
                                String class_name = requestHelper.getCell(headers, data, i, "class_name");
                                String student_id = requestHelper.getCell(headers, data, i, "student_id");
                                String student_name = requestHelper.getCell(headers, data, i, "student_name");
                                String seat_no = requestHelper.getCell(headers, data, i, "seat_no");
                                String mobile_number = requestHelper.getCell(headers, data, i, "mobile_number");
                                String school_no = requestHelper.getCell(headers, data, i, "school_no");
                                String account_id = requestHelper.getCell(headers, data, i, "account_id");
                                String guardian_mobile = requestHelper.getCell(headers, data, i, "guardian_mobile");

                                // Rows are matched by school_no against the student passed in by
                                // the Intent.
                                if(school_no.equals(studentModel.getSchool_no())){
                                    student = new Student();
                                    student.setClass_name(class_name);
                                    student.setSchool_id(student_id);
                                    student.setStudent_name(student_name);
                                    student.setSeat_no(seat_no);
                                    student.setMobile_number(mobile_number);
                                    student.setSchool_no(school_no);
                                    student.setAccount_id(account_id);
                                    student.setGuardian_mobile(guardian_mobile);
                                }
                            }

                            if (student != null) {
                                // Only the first entry of a comma-separated list is used: a
                                // guardian_mobile of 138,139 gives 138, a single number is used as
                                // is, and an empty value leaves strMobile empty, which greys out
                                // the popup icons.
                                String strMobile = "";
                                if (!TextUtils.isEmpty(student.getGuardian_mobile())) {
                                    if (student.getGuardian_mobile().indexOf(",") != -1) {
                                        strMobile = student.getGuardian_mobile().split(",")[0];
                                    } else {
                                        strMobile = student.getGuardian_mobile();
                                    }
                                }
                                // This runs inside the Retrofit callback, which on Android is
                                // delivered on the main thread, so the popup is shown directly
                                // instead of through the handler.
                                showGuardianPopup(strMobile, classDetails, student);

                                if (loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                            }else{
                                if (loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            messageHandler.sendMessage(msg);
                        }


                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtils.optString(jsonObject, "msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Shows a centred, focusable popup with the guardian's number and SMS and call icons, dimming
     * the activity window to 0.7 alpha until the popup closes. With a non-empty number both icons
     * get listeners: SMS opens SendSmsAct with the student name and the record's dsp_name,
     * eva_date and score, and phone calls through PhoneCallHelper; each then closes the popup.
     * With an empty number the icons switch to their grey images and get no listeners.
     */
    private void showGuardianPopup(final String strMobile, final ClassDetails classDetails, final Student student) {
        View view = LayoutInflater.from(this).inflate(R.layout.duanxinphone, null);
        final ImageView ivmessage = view.findViewById(R.id.ivmessage);
        final ImageView ivphone = view.findViewById(R.id.ivphone);
        final TextView studentphone = view.findViewById(R.id.studentphone);
        final TextView studentname = view.findViewById(R.id.studentname);
        studentphone.setText(strMobile);
        studentname.setText(student.getStudent_name() + "的家长");
        RelativeLayout rlphone_mess = view.findViewById(R.id.rlphone_mess);
        final View viewdianji = view.findViewById(R.id.viewdianji);
        // viewdianji is hidden, so the dismiss listener set on it below only acts if the view is
        // made visible; the popup otherwise closes by an outside touch or an icon action.
        viewdianji.setVisibility(View.GONE);
        // Returning true consumes every touch on this layout, so taps on its blank area go no
        // further.
        rlphone_mess.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set alongside setOutsideTouchable so that a touch outside the
        // popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        // Restoring alpha in the dismiss listener undoes the dimming however the popup closes, by
        // outside touch or by an icon action.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        viewdianji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        if (!TextUtils.isEmpty(strMobile)) {
            ivphone.setImageResource(R.drawable.phonea);
            ivmessage.setImageResource(R.drawable.messagea);
            ivmessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MoralEducationAppraisalRegistrationAct.this, SendSmsAct.class);
                    // The type extra is the fixed value dycgcx; the remaining extras describe the
                    // user, the student and the tapped record.
                    intent.putExtra("type", "dycgcx");
                    intent.putExtra("teacher_id",studentModel.getStudent_id());
                    intent.putExtra("teacher_name",ap.getUserInfo().getName());
                    intent.putExtra("student_name",student.getStudent_name());
                    intent.putExtra("dsp_name",classDetails.getDspName());
                    intent.putExtra("record_time",classDetails.getEva_date());
                    intent.putExtra("score",classDetails.getScore());
                    startActivity(intent);
                    popupWindow.dismiss();
                }
            });
            ivphone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneCallHelper.callPhone(MoralEducationAppraisalRegistrationAct.this, strMobile);
                    popupWindow.dismiss();
                }
            });

        } else {
            ivphone.setImageResource(R.drawable.phone_hui);
            ivmessage.setImageResource(R.drawable.message_hui);

        }
    }


    //删除德育评价
    public void deleteEvaluation(ClassDetails classDetails) {


        // Asks the server to delete the tapped record by its eva_id, sending the current user name
        // as eva_user_id. On code 0 it reloads the whole list through initViews, whose message 2
        // then dismisses the spinner shown for message 3; any other code, a parse exception or a
        // network failure toasts through message 1.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        final RequestHelper requestHelper = new RequestHelper(ap);
        // Unlike the read requests, this command is built with buildDyCmdRequest from an action
        // name and a command name.
        JSONObject cmd = requestHelper.buildDyCmdRequest("appendData", "del_Eva_Data_m");
        JSONObject params = requestHelper.buildJson("eva_user_id", ap.getUserInfo().getUserName(), "eva_id", classDetails.getEva_id());
        String t = requestHelper.getCurrentTime();
        String sign = requestHelper.computeSignatureAt(t, requestHelper.putCond(cmd, params));


        Call<String> call = service.getResponse(requestHelper.putCond(cmd, params).toString(), t, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String jsonString = response.body();
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String code = JsonUtils.optString(jsonObject, "code");

                    if (code.equals("0")) {
                        initViews();
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtils.optString(jsonObject, "msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The loading dialog is created before any request so the handler has an instance to dismiss.
     * The extras must be read before the loaders run, since loadBanGuiList and initViews call
     * tag.equals and initViews reads studentModel. bindListeners must come before
     * bindStudentHeader, because it looks up the header views that bindStudentHeader fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_moral_education_appraisal_registration);

        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        classModel = (Classes) getIntent().getSerializableExtra("classModel");
        studentModel = (Student) getIntent().getSerializableExtra("studentModel");
        tag = (String)getIntent().getSerializableExtra("tag");
        avatarLoader = new ImageLoader();
        setTitleText("学生考评明细");
        bindListeners();
        bindStudentHeader();
        loadBanGuiList();
        initViews();
    }

    //学生本学期考评明细
    private void initViews() {
        // Reloads the student's evaluations for the current term: it requests get_eva_current_term
        // with term, year, rule_mode and student_id, plus paging of 15 rows at pageIndex. On code
        // 0 it replaces the contents of evaluations with one ClassDetails per result and posts
        // message 2 to redraw. onCreate calls it, a successful delete calls it, and so does the
        // entry dialog's finish listener.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        final RequestHelper requestHelper = new RequestHelper(ap);

        JSONObject cmd = requestHelper.buildCmdRequest("get_eva_current_term");
        // rule_mode is 2 when tag is bjdy and 1 for any other tag, so xxdy and unknown tags both
        // query with 1.
        JSONObject params = requestHelper.buildJson("school_term", ap.getUserInfo().getCur_school_term(), "school_year", ap.getUserInfo().getCur_school_year(), "rule_mode", tag.equals("bjdy") ? "2" : "1", "student_id", studentModel.getStudent_id());

        JSONObject paging = new JSONObject();
        try {
            paging.put("limit", "15");
            paging.put("pageIdx", pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String t = requestHelper.getCurrentTime();

        // Signed over the cond-plus-page JSON with the same time t that is sent with the call; the
        // body is rebuilt from the same inputs so it matches the signed content.
        String sign = requestHelper.computeSignatureAt(t, requestHelper.putPage(requestHelper.putCond(cmd, params), paging));


        Call<String> call = service.getResponse(requestHelper.putPage(requestHelper.putCond(cmd, params), paging).toString(), t, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String jsonString = response.body();
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String code = JsonUtils.optString(jsonObject, "code");

                    if (code.equals("0")) {
                        // Clearing happens only on a code 0 reply, so an error code or failure
                        // leaves the previous rows on screen.
                        evaluations.clear();
                        JSONArray jsonArray = JsonUtils.optJsonArray(jsonObject, "results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            ClassDetails classDetails = new ClassDetails();
                            classDetails.setClass_name(JsonUtils.optString(object, "class_name"));
                            classDetails.setDspName(JsonUtils.optString(object, "dsp_name"));
                            classDetails.setDst_id(JsonUtils.optString(object, "dst_id"));
                            classDetails.setDst_name(JsonUtils.optString(object, "dst_name"));
                            classDetails.setEva_date(JsonUtils.optString(object, "eva_date"));
                            classDetails.setEva_id(JsonUtils.optString(object, "eva_id"));
                            classDetails.setEva_user_name(JsonUtils.optString(object, "eva_user_name"));
                            classDetails.setGrade_name(JsonUtils.optString(object, "grade_name"));
                            classDetails.setScore(JsonUtils.optString(object, "score"));
                            evaluations.add(classDetails);
                        }
                        Message msg = new Message();
                        msg.what = 2;
                        messageHandler.sendMessage(msg);


                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtils.optString(jsonObject, "msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Looks up the header, input and list views, binds the adapter to the shared evaluations list
     * and the handler, and sets two click actions. Tapping the input view opens
     * EducationEntryDialog with the loaded rules once dataReady is true and reloads the list when
     * the dialog finishes. Tapping the avatar opens PreviewPictureAct at index 0 with a one-item
     * URL list holding an empty string, plus the student_id.
     */
    private void bindListeners() {
        this.avatarView = (ImageView) findViewById(R.id.iconImageView);
        this.studentNameView = (TextView) findViewById(R.id.student_name);
        this.classNameView = (TextView) findViewById(R.id.class_name);
        this.seatNoView = (TextView) findViewById(R.id.seat_no);
        this.schoolNoView = (TextView) findViewById(R.id.school_no);
        this.inputView = (TextView) findViewById(R.id.input);
        this.inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataReady) {
                    EducationEntryDialog educationEntryDialog = new EducationEntryDialog(MoralEducationAppraisalRegistrationAct.this, banGuiList, ap, studentModel);
                    educationEntryDialog.show();
                    educationEntryDialog.setOnFinishListener(new EducationEntryDialog.OnFinishListener() {
                        @Override
                        public void onFinish() {
                            initViews();
                        }
                    });
                }
            }
        });
        this.listView = (SlideDeleteListView) findViewById(R.id.listView);
        // Handing messageHandler to the adapter is the only way in this class that codes 3 and 4
        // can reach the handler.
        adapter = new EvaluationAdapter2(this, evaluations, listView, messageHandler);
        this.listView.setAdapter(adapter);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> imageUrlList = new ArrayList<>();
                imageUrlList.add("");
                Intent intent = new Intent(MoralEducationAppraisalRegistrationAct.this, PreviewPictureAct.class);
                intent.putExtra("image_index", 0);
                intent.putExtra("student_id", studentModel.getStudent_id());
                intent.putExtra("image_urls", (Serializable) imageUrlList);
                startActivity(intent);
            }
        });
    }

    /**
     * Sets the name, class, seat and school-number labels right away and loads the avatar on a new
     * thread. The avatar URL carries school_id, account, student_id, a millisecond timestamp and a
     * sign equal to SignUtils.sign of the timestamp followed by SignUtils.sign of school_id,
     * account and signSalt joined together. ImageLoader gets the portrait drawable as the default
     * bitmap and school_id plus student_id as its key.
     */
    private void bindStudentHeader() {


        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = new Date().getTime();
                // The timestamp is read on each call, so every call builds a new URL and sign; the
                // result is passed through ServerSetting.apply before display.
                String avatarUrl = "http://203.0.113.10:20001/api/userpic?school_id=" + ap.getSchool().getSchool_id() + "&account_id=" + ap.getAccount() + "&student_id=" + studentModel.getStudent_id() + "&timestamp=" + time + "&sign=" + SignUtils.sign(time + SignUtils.sign("" + ap.getSchool().getSchool_id() + ap.getAccount() + signSalt));
                avatarLoader.display(avatarView, ServerSetting.apply(avatarUrl), BitmapFactory.decodeResource(getResources(), R.drawable.portrait), ap.getSchool().getSchool_id() + studentModel.getStudent_id(), MoralEducationAppraisalRegistrationAct.this);

            }
        }).start();
        studentNameView.setText("姓名 " + studentModel.getStudent_name());
        classNameView.setText("班级 " + classModel.getClass_name());
        seatNoView.setText("座号 " + studentModel.getSeat_no());
        schoolNoView.setText("学号 " + studentModel.getSchool_no());
    }

    //加载班规列表
    private void loadBanGuiList() {
        // Loads up to 100 class rules, get_bangui with object 1, page 1 and the tag's rule_mode,
        // and appends them to banGuiList. A table with at least one row posts message 0, which
        // enables the entry dialog. An empty or missing table, an error code, a parse exception or
        // a network failure posts message 1 with a toast and leaves dataReady false.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(ap);
        // For example, tag bjdy gives 2, xxdy gives 1, and any other tag leaves rule_mode as an
        // empty string.
        String rule_mode = "";
        if(tag.equals("bjdy")){
            rule_mode = "2";
        }else if(tag.equals("xxdy")){
            rule_mode = "1";
        }
        JSONObject condition = requestHelper.buildJson("rule_mode", rule_mode, "object", "1");
        JSONObject paging = new JSONObject();
        try {
            paging.put("limit", "100");
            paging.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Here the signature comes from computeSignature over the paged table request, and the
        // time sent with the call comes from a separate getCurrentTime call.
        String sign = requestHelper.computeSignature(requestHelper.buildPagedTableRequest("getData", "get_bangui", null, condition, paging));
        Call<String> call = service.getResponse(requestHelper.buildPagedTableRequest("getData", "get_bangui", null, condition, paging).toString(), requestHelper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String jsonString = response.body();
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String code = JsonUtils.optString(jsonObject, "code");

                    if (code.equals("0")) {
                        JsonUtils.optJsonArray(jsonObject, "results");
                        RequestHelper requestHelper = new RequestHelper(ap);
                        HashMap<String, Integer> headers = requestHelper.getColumnIndexMap(jsonString);
                        String[][] data = requestHelper.parseRows(headers.size(), jsonString);

                        if (data != null) {
                            for (int i = 0; i < data.length; i++) {
                                BanGui banGui = new BanGui();
                                banGui.setID(requestHelper.getCell(headers, data, i, "id"));
                                banGui.setTitle(requestHelper.getCell(headers, data, i, "title"));
                                banGui.setObject(requestHelper.getCell(headers, data, i, "Object"));
                                banGui.setCount(requestHelper.getCell(headers, data, i, "count"));
                                // Each row is added to the list as it is; earlier entries are not
                                // removed first.
                                banGuiList.add(banGui);
                            }
                            // Zero rows is treated like a failure, so an empty rule list keeps the
                            // input view inactive.
                            if (data.length == 0) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "没有数据";
                                messageHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 0;
                                messageHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            messageHandler.sendMessage(msg);
                        }


                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtils.optString(jsonObject, "msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }
        });

    }
}
