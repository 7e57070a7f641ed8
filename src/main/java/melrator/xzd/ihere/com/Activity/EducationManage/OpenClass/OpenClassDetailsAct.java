/*
 * Shows one open class as a read-only view or as an audit form, picked by the intent's "act"
 * extra, and from there opens its evaluations, notes, evaluation web page or edit screen, or
 * approves or rejects it. The class arrives either as a serialized OpenClass extra or, for a code
 * lookup, from an open_class_list request made in initViews. Network callbacks post numbered
 * messages to messageHandler: it fills the fields (2), shows errors (3), or picks the action
 * buttons from the sign window using server time (0) or device time (1). openClass is the shared
 * state that showDetails, the handler, onClick and auditOpenClass all read, so it must be set
 * before any of them runs.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.OpenClass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.WebViewAct;
import melrator.xzd.ihere.com.Base.BaseFontAct;
import melrator.xzd.ihere.com.Bean.OpenClass;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.Utils.JsonUtils;

/**
 * 教务管理--公开课--公开课详情
 */
public class OpenClassDetailsAct extends BaseFontAct implements View.OnClickListener {
    /**
     * Views filled from openClass in every display mode; they are null until bindListeners runs.
     */
    private TextView applicantText;
    private TextView titleText2;
    private TextView summaryText;
    private TextView courseText;
    private TextView beginTimeText;
    private TextView classText;
    private TextView placeText;
    private TextView statusText;
    /**
     * The visibility of these four views is set either by the status check in showDetails or by
     * the sign-window check in the handler.
     */
    private TextView viewEvaluationButton;
    private TextView viewNotesButton;
    private TextView hintText;
    private TextView evaluateButton;
    /**
     * Approver name, time and opinion are shown only in audit mode, and only for a class whose
     * IsPass is not "0".
     */
    private TextView approverText;
    private TextView approveTimeText;
    private TextView approveOpinionText;
    private LinearLayout opinionLayout;
    //审核
    private TextView editButton;
    /**
     * Its text is sent unchanged as "content" by auditOpenClass, so an empty opinion is sent as an
     * empty string.
     */
    private EditText opinionEditText;
    private LinearLayout opinionEditLayout;
    private TextView rejectButton;
    private TextView approveButton;
    private LinearLayout auditButtonLayout;
    private LinearLayout approverLayout;
    private LinearLayout approveTimeLayout;
    /**
     * Set in onCreate from the "openclass" extra, or by the lookup callback in initViews; null
     * until then.
     */
    OpenClass openClass;
    //查询code
    String code;
    /**
     * Created while the activity is constructed, so it runs its messages on that thread's looper,
     * the main thread. what=0 carries server time in seconds as an Integer, what=1 asks it to use
     * device time, what=2 means the lookup finished and what=3 carries an error text for a toast.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The value comes from the "results" field of the get_serverTime reply, which
                    // is read as whole seconds.
                    int time = (Integer) msg.obj;
                    try {
                        long beginTime1, endTime1, time1;
                        // Both sign times must match "yyyy-MM-dd HH:mm:ss"; a mismatch throws
                        // ParseException, which is caught below and leaves the buttons as they
                        // were. Dividing by 1000 puts them in the same seconds unit as time.
                        beginTime1 = DateUtils.parseToMillis(openClass.getSign_begin_time(), "yyyy-MM-dd HH:mm:ss") / 1000;
                        endTime1 = DateUtils.parseToMillis(openClass.getSign_end_time(), "yyyy-MM-dd HH:mm:ss") / 1000;
                        time1 = (long) time;
                        // The window includes both ends: with begin 100, end 200 and time 150 (or
                        // exactly 100 or 200), only the evaluate button shows.
                        if (time1 >= beginTime1 && time1 <= endTime1) {
                            viewEvaluationButton.setVisibility(View.GONE);
                            viewNotesButton.setVisibility(View.GONE);
                            evaluateButton.setVisibility(View.VISIBLE);
                            hintText.setVisibility(View.GONE);
                        } else if (time1 > endTime1) {
                            if (openClass.getStatus().equals("11")) {
                                viewEvaluationButton.setVisibility(View.VISIBLE);
                                viewNotesButton.setVisibility(View.VISIBLE);
                                evaluateButton.setVisibility(View.GONE);
                                hintText.setVisibility(View.GONE);
                            } else {
                                viewEvaluationButton.setVisibility(View.GONE);
                                viewNotesButton.setVisibility(View.GONE);
                                evaluateButton.setVisibility(View.GONE);
                                hintText.setVisibility(View.GONE);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // The fallback when the server time is unavailable: the device clock in
                    // seconds, then the same window test as case 0.
                    int time2 = (int) (DateUtils.toMillis(new Date()) / 1000);
                    try {
                        long beginTime1, endTime1, time1;
                        beginTime1 = DateUtils.parseToMillis(openClass.getSign_begin_time(), "yyyy-MM-dd HH:mm:ss") / 1000;
                        endTime1 = DateUtils.parseToMillis(openClass.getSign_end_time(), "yyyy-MM-dd HH:mm:ss") / 1000;
                        time1 = (long) time2;
                        if (time1 >= beginTime1 && time1 <= endTime1) {
                            viewEvaluationButton.setVisibility(View.GONE);
                            viewNotesButton.setVisibility(View.GONE);
                            evaluateButton.setVisibility(View.VISIBLE);
                            hintText.setVisibility(View.GONE);
                        } else if (time1 > endTime1) {
                            if (openClass.getStatus().equals("11")) {
                                viewEvaluationButton.setVisibility(View.VISIBLE);
                                viewNotesButton.setVisibility(View.VISIBLE);
                                evaluateButton.setVisibility(View.GONE);
                                hintText.setVisibility(View.GONE);
                            } else {
                                viewEvaluationButton.setVisibility(View.GONE);
                                viewNotesButton.setVisibility(View.GONE);
                                evaluateButton.setVisibility(View.GONE);
                                hintText.setVisibility(View.GONE);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Only initViews sends this. openClass stays null when the lookup returned no
                    // result, and the fields are then left blank.
                    if (openClass != null) {
                        showDetails();
                    }
                    break;
                case 3:
                    // The text comes from the server "msg" field or from an exception message, so
                    // it can be null or empty.
                    String msgerr = (String) msg.obj;
                    Toast.makeText(OpenClassDetailsAct.this, msgerr, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_open_class_details);
        setTitleText("公开课查看");

        // Must run before the mode branches below, since each branch writes to views that
        // bindListeners looks up.
        bindListeners();

        // The caller must supply an "act" extra. Without it getStringExtra returns null and equals
        // throws. The values are "0" view, "1" view without the time check, "2" audit and "3"
        // lookup by code. Any other value leaves every field blank.
        // IntentRouter (a link) and the scanner send only the code (with flag "2"): that is the lookup by code.
        if (getIntent().hasExtra("codes")) getIntent().putExtra("act", "3");
        // View mode: showDetails also runs the status and sign-window logic that picks the action
        // buttons.
        if (getIntent().getStringExtra("act").equals("0")) {//公开课查看
            openClass = (OpenClass) getIntent().getSerializableExtra("openclass");
            showDetails();
        } else if (getIntent().getStringExtra("act").equals("1")) {
            // Fills the same fields as showDetails but skips the status check and the server time
            // request, so the action buttons keep the visibility they already have.
            openClass = (OpenClass) getIntent().getSerializableExtra("openclass");

            applicantText.setText(openClass.getCreate_user_name());
            titleText2.setText(openClass.getTitle());
            summaryText.setText(openClass.getSummary());
            courseText.setText(openClass.getCourse_name());
            try {
                // end_time must have at least 16 characters. For "yyyy-MM-dd HH:mm:ss", characters
                // 11 to 15 are "HH:mm", so the label reads as the formatted start, a dash, then
                // the end clock time. A shorter end_time throws StringIndexOutOfBoundsException,
                // which this catch does not handle.
                beginTimeText.setText(DateUtils.formatMonthDayTime(openClass.getBegin_time()) + "-" + openClass.getEnd_time().substring(11, 16));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            classText.setText(openClass.getClass_name());
            placeText.setText(openClass.getPlace_name());
            statusText.setText(openClass.getStatus_text());
            // status_color must be a string that Color.parseColor accepts, such as "#RRGGBB";
            // otherwise it throws IllegalArgumentException.
            statusText.setTextColor(Color.parseColor(openClass.getStatus_color()));
        } else if (getIntent().getStringExtra("act").equals("2")) {//公开课审核
            // Audit mode: the viewer action buttons are hidden, and IsPass decides between the
            // editable opinion with the approve and reject buttons, or the read-only audit record.
            setTitleText("公开课审核");
            openClass = (OpenClass) getIntent().getSerializableExtra("openclass");

            applicantText.setText(openClass.getCreate_user_name());
            titleText2.setText(openClass.getTitle());
            summaryText.setText(openClass.getSummary());
            courseText.setText(openClass.getCourse_name());
            try {
                beginTimeText.setText(DateUtils.formatMonthDayTime(openClass.getBegin_time()) + "-" + openClass.getEnd_time().substring(11, 16));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            classText.setText(openClass.getClass_name());
            placeText.setText(openClass.getPlace_name());
            statusText.setText(openClass.getStatus_text());
            statusText.setTextColor(Color.parseColor(openClass.getStatus_color()));
            viewEvaluationButton.setVisibility(View.GONE);
            viewNotesButton.setVisibility(View.GONE);
            evaluateButton.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
            // IsPass "0" means not yet audited, so the opinion box and the approve and reject
            // buttons are shown. getIsPass must not be null here.
            if (openClass.getIsPass().equals("0")) {
                opinionEditLayout.setVisibility(View.VISIBLE);
                auditButtonLayout.setVisibility(View.VISIBLE);
                approverLayout.setVisibility(View.GONE);
                approveTimeLayout.setVisibility(View.GONE);
                opinionLayout.setVisibility(View.GONE);
            } else {
                // Any other IsPass value shows the stored approver, audit time and opinion, and
                // hides the inputs.
                opinionEditLayout.setVisibility(View.GONE);
                auditButtonLayout.setVisibility(View.GONE);
                approverLayout.setVisibility(View.VISIBLE);
                approveTimeLayout.setVisibility(View.VISIBLE);
                opinionLayout.setVisibility(View.VISIBLE);

                approverText.setText(openClass.getAuth_user_name());
                approveTimeText.setText(openClass.getAuth_time());
                approveOpinionText.setText(openClass.getAuth_content());
            }
        } else if (getIntent().getStringExtra("act").equals("3")) {//按code查询
            // The lookup key is copied into the field so that initViews can put it in the request
            // condition.
            code = getIntent().getStringExtra("codes");
            initViews();
        }
    }

    public void initViews() {
        // Each call builds its own Retrofit client with the scalars converter, so the reply body
        // arrives as a raw String and is parsed by hand below.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmd = helper.buildCmdRequest("open_class_list");
        // The condition pairs the current user id, auth "all" and the lookup code.
        JSONObject cond = helper.buildJson("user_id", app.getUserInfo().getUserId(), "auth", "all", "code", code);
        // The signature is computed over the command with the condition attached, and it is sent
        // with the same command string and a time stamp.
        String sign = helper.computeSignature(helper.putCond(cmd, cond));
        String cmdString = helper.putCond(cmd, cond).toString();
        String stamp = helper.getCurrentTime();
        // The request is asynchronous: onCreate returns before openClass is set, and the fields
        // stay blank until message 2 arrives.
        service.getResponse(cmdString, stamp, sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    JSONObject object = new JSONObject(result);
                    // This local holds the reply status and hides the field of the same name,
                    // which still holds the lookup code.
                    String code = JsonUtils.optString(object, "code");
                    if (code.equals("0")) {
                        JSONArray jsonArray = JsonUtils.optJsonArray(object, "results");
                        // A new OpenClass is created for each entry, so with several results only
                        // the last one stays in openClass. With none, openClass keeps its earlier
                        // value.
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject json = jsonArray.getJSONObject(j);
                            openClass = new OpenClass();
                            openClass.setOpen_class_id(JsonUtils.optString(json, "open_class_id"));
                            openClass.setCode_type(JsonUtils.optString(json, "code_type"));
                            openClass.setCode(JsonUtils.optString(json, "code"));
                            openClass.setTitle(JsonUtils.optString(json, "title"));
                            openClass.setSummary(JsonUtils.optString(json, "summary"));
                            openClass.setLevel(JsonUtils.optString(json, "level"));
                            openClass.setLevel_text(JsonUtils.optString(json, "level_text"));
                            openClass.setPrize(JsonUtils.optString(json, "prize"));
                            openClass.setTime_type(JsonUtils.optString(json, "time_type"));
                            openClass.setBegin_time_text(JsonUtils.optString(json, "begin_time_text"));
                            openClass.setEnd_time_text(JsonUtils.optString(json, "end_time_text"));
                            openClass.setBegin_time(JsonUtils.optString(json, "begin_time"));
                            openClass.setEnd_time(JsonUtils.optString(json, "end_time"));
                            openClass.setSign_begin_time(JsonUtils.optString(json, "sign_begin_time"));
                            openClass.setSign_end_time(JsonUtils.optString(json, "sign_end_time"));
                            openClass.setType(JsonUtils.optString(json, "type"));
                            openClass.setSchool_name(JsonUtils.optString(json, "school_name"));
                            openClass.setTeacher_name(JsonUtils.optString(json, "teacher_name"));
                            openClass.setRemark(JsonUtils.optString(json, "remark"));
                            openClass.setIsPass(JsonUtils.optString(json, "IsPass"));
                            openClass.setCourse_name(JsonUtils.optString(json, "course_name"));
                            openClass.setClass_name(JsonUtils.optString(json, "class_name"));
                            openClass.setPlace_name(JsonUtils.optString(json, "place_name"));
                            openClass.setWebapp_url(JsonUtils.optString(json, "webapp_url"));
                            openClass.setCreate_time(JsonUtils.optString(json, "create_time"));
                            openClass.setStatus(JsonUtils.optString(json, "status"));
                            openClass.setStatus_color(JsonUtils.optString(json, "status_color"));
                            openClass.setAuth_user_name(JsonUtils.optString(json, "auth_user_name"));
                            openClass.setAuth_time(JsonUtils.optString(json, "auth_time"));
                            openClass.setAuth_content(JsonUtils.optString(json, "auth_content"));
                            openClass.setCreate_user_name(JsonUtils.optString(json, "create_user_name"));
                            openClass.setIsEva(JsonUtils.optString(json, "IsEva"));
                            openClass.setClass_id(JsonUtils.optString(json, "class_id"));
                            openClass.setStatus_text(JsonUtils.optString(json, "status_text"));
                            // Empty lists are set so that the screens given this object get
                            // non-null lists.
                            openClass.setEvaluationList(new ArrayList<>());
                            openClass.setmList(new ArrayList<>());
                        }

                        // Sent after the loop whether or not any entry was found; case 2 checks
                        // openClass for null.
                        android.os.Message msg = new android.os.Message();
                        msg.what = 2;
                        messageHandler.sendMessage(msg);
                    } else {
                        // A non-zero code shows the server's "msg" text as a toast through message
                        // 3.
                        String msg1 = JsonUtils.optString(object, "msg");
                        android.os.Message msg = new android.os.Message();
                        msg.what = 3;
                        msg.obj = msg1;
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, including a parse failure, becomes a
                    // toast with the exception message.
                    e.printStackTrace();
                    android.os.Message msg = new android.os.Message();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failures, such as no connection, are reported in the same way as
                // server errors.
                t.printStackTrace();
                android.os.Message msg = new android.os.Message();
                msg.what = 3;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Looks up every view of the layout once and registers this activity as the click listener for
     * the six buttons that onClick handles.
     */
    private void bindListeners() {
        applicantText = (TextView) findViewById(R.id.shenqingren);
        titleText2 = (TextView) findViewById(R.id.keti);
        summaryText = (TextView) findViewById(R.id.jianyaoneirong);
        courseText = (TextView) findViewById(R.id.xueke);
        beginTimeText = (TextView) findViewById(R.id.kaikeshijian);
        classText = (TextView) findViewById(R.id.shangkebanji);
        placeText = (TextView) findViewById(R.id.didian);
        statusText = (TextView) findViewById(R.id.zhuangtai);
        viewEvaluationButton = (TextView) findViewById(R.id.pingjiachakan);
        // Clicks on the registered views all go to onClick, which tells them apart by view id.
        viewEvaluationButton.setOnClickListener(this);
        viewNotesButton = (TextView) findViewById(R.id.bijichakan);
        viewNotesButton.setOnClickListener(this);
        hintText = (TextView) findViewById(R.id.tishi);
        evaluateButton = (TextView) findViewById(R.id.pingjia);
        evaluateButton.setOnClickListener(this);
        //审批
        approverText = (TextView) findViewById(R.id.shenpiren);
        approveTimeText = (TextView) findViewById(R.id.shenpishijian);
        approveOpinionText = (TextView) findViewById(R.id.shenpiyijian_text);
        opinionLayout = (LinearLayout) findViewById(R.id.shenheyijian_text_layout);
        //审核
        editButton = (TextView) findViewById(R.id.bianji);
        editButton.setOnClickListener(this);
        opinionEditText = (EditText) findViewById(R.id.shenheyijian_edittext);
        opinionEditLayout = (LinearLayout) findViewById(R.id.shenheyijian_edit_layout);
        rejectButton = (TextView) findViewById(R.id.rejected);
        rejectButton.setOnClickListener(this);
        approveButton = (TextView) findViewById(R.id.approved);
        approveButton.setOnClickListener(this);
        auditButtonLayout = (LinearLayout) findViewById(R.id.shenhe_btn_layout);
        approverLayout = (LinearLayout) findViewById(R.id.shenpiren_layout);
        approveTimeLayout = (LinearLayout) findViewById(R.id.shenpishijian_layout);
    }

    /**
     * openClass must be non-null, or the first getter throws NullPointerException. It is called
     * directly in view mode and from message 2 after a lookup.
     */
    private void showDetails() {
        applicantText.setText(openClass.getCreate_user_name());
        titleText2.setText(openClass.getTitle());
        summaryText.setText(openClass.getSummary());
        courseText.setText(openClass.getCourse_name());
        try {
            beginTimeText.setText(DateUtils.formatMonthDayTime(openClass.getBegin_time()) + "-" + openClass.getEnd_time().substring(11, 16));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        classText.setText(openClass.getClass_name());
        placeText.setText(openClass.getPlace_name());
        statusText.setText(openClass.getStatus_text());
        statusText.setTextColor(Color.parseColor(openClass.getStatus_color()));
        // Status "12" shows only the hint and needs no time check. Every other status goes on to
        // the server time request below.
        if (openClass.getStatus().equals("12")) {
            viewEvaluationButton.setVisibility(View.GONE);
            viewNotesButton.setVisibility(View.GONE);
            evaluateButton.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
        } else {
            // fetch the server time to decide which buttons to show
            Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
            ApiService service = retrofit.create(ApiService.class);
            RequestHelper helper = new RequestHelper(app);
            // get_serverTime takes an empty condition, but it is signed the same way as the other
            // commands.
            JSONObject cmd = helper.buildCmdRequest("get_serverTime");
            JSONObject cond = new JSONObject();
            String sign = helper.computeSignature(helper.putCond(cmd, cond));
            String cmdString = helper.putCond(cmd, cond).toString();
            String stamp = helper.getCurrentTime();
            service.getResponse(cmdString, stamp, sign).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String result = response.body();
                    try {
                        // Any body that is not this exact literal instance is parsed. A null body
                        // makes the JSONObject parse throw, which lands in the catch and falls
                        // back to device time.
                        if (result != "") {
                            JSONObject object = new JSONObject(result);
                            android.os.Message msg = new android.os.Message();
                            msg.what = 0;
                            // optInt is expected to give seconds since the epoch, and case 0
                            // compares it with sign times in seconds.
                            msg.obj = JsonUtils.optInt(object, "results");
                            messageHandler.sendMessage(msg);
                        } else {
                            // Without a server time, message 1 runs the same window logic with the
                            // device clock.
                            messageHandler.sendEmptyMessage(1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that cannot be parsed also falls back to the device clock rather
                        // than showing an error.
                        messageHandler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    t.printStackTrace();
                    // A network failure also falls back to the device clock, so the buttons are
                    // still decided.
                    messageHandler.sendEmptyMessage(1);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch uses openClass, so a click before openClass is set throws
        // NullPointerException.
        switch (v.getId()) {
            case R.id.pingjiachakan://评价查看
                // The serialized openClass is passed on under the same "openclass" key this
                // activity reads.
                Intent intent = new Intent(OpenClassDetailsAct.this, OpenClassEvaluationAct.class);
                intent.putExtra("openclass", openClass);
                startActivity(intent);
                break;
            case R.id.bijichakan://笔记查看
                Intent intent1 = new Intent(OpenClassDetailsAct.this, LectureNotesAct.class);
                intent1.putExtra("openclass", openClass);
                startActivity(intent1);
                break;
            case R.id.pingjia://评价
                Intent intent2 = new Intent(this, WebViewAct.class);
                intent2.putExtra("urltype", "2");
                // The evaluation page opens the class's webapp_url in WebViewAct with urltype "2"
                // and an empty module name.
                intent2.putExtra("appurl", openClass.getWebapp_url());
                intent2.putExtra("appmodulename", "");
                startActivity(intent2);
                break;
            case R.id.bianji://编辑
                // Opens the application form with the current class, so it can be edited there.
                Intent intent3 = new Intent(this, OpenCourseApplicationAct.class);
                intent3.putExtra("tag", "1");//1为编辑公开课
                intent3.putExtra("openclass", openClass);
                startActivity(intent3);
                break;
            case R.id.rejected://审核拒绝
                // pass_switch "2" rejects and "1" approves; both send the text typed in the
                // opinion box.
                auditOpenClass("2");
                break;
            case R.id.approved://审核通过
                auditOpenClass("1");
                break;
        }
    }

    /**
     * Sends the audit result for openClass signed as the current user. On success it broadcasts a
     * refresh and closes this screen; on any failure it stays open and shows a toast.
     */
    public void auditOpenClass(String passSwitch) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmd = helper.buildCmdRequest("auth_open_class");
        // open_class_id comes from openClass, so this needs openClass to be set; audit mode sets
        // it from the intent extra.
        JSONObject cond = helper.buildJson("open_class_id", openClass.getOpen_class_id(),
                "user_id", app.getUserInfo().getUserId(),
                "pass_switch", passSwitch, //1--通过,2--拒绝
                "content", opinionEditText.getText().toString());
        String sign = helper.computeSignature(helper.putCond(cmd, cond));
        String cmdString = helper.putCond(cmd, cond).toString();
        String stamp = helper.getCurrentTime();
        service.getResponse(cmdString, stamp, sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    JSONObject object = new JSONObject(result);
                    String code = JsonUtils.optString(object, "code");
                    // The broadcast lets listeners for this action reload their list, and finish()
                    // closes the audit screen before the user can audit the class again.
                    if (code.equals("0")) {
                        Intent intent = new Intent("com.abc.android.OPEN_CLASS_REFRESH");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        // A server-side refusal keeps the screen open, with the server's "msg"
                        // shown through message 3.
                        String msg1 = JsonUtils.optString(object, "msg");
                        android.os.Message msg = new android.os.Message();
                        msg.what = 3;
                        msg.obj = msg1;
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    android.os.Message msg = new android.os.Message();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On transport failure the audit screen stays open, and the error text is shown
                // through message 3.
                t.printStackTrace();
                android.os.Message msg = new android.os.Message();
                msg.what = 3;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }
        });
    }
}
