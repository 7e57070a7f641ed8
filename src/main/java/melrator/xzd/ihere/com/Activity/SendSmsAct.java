/*
 * Composes a message from prefilled and typed fields and sends it through a signed API call to the
 * account in the teacher_id extra, either as text or as SMS. onCreate registers a connectivity
 * receiver bound to the netConnect view, which onDestroy unregisters, and fills the fields
 * according to the type extra. The two checkboxes act as one choice. The send button checks that
 * contact, title and content are not blank, then takes the send type and info type from the
 * checkbox and the message kind from the type extra. The Retrofit reply is turned into a Message
 * for resultHandler, which shows a toast.
 */
package melrator.xzd.ihere.com.Activity;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.NetworkStateReceiver;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;

public class SendSmsAct extends BaseActivity implements View.OnClickListener {

    /**
     * Entry mode from the type extra: "dycgcx", "bjdd" or "xytxl"; any other value leaves the
     * fields empty and makes send do nothing after the blank checks.
     */
    String messageType;
    private EditText contactEdit;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView wordCountView;
    private CheckBox wechatCheck;
    private CheckBox smsCheck;
    private TextView sendButton;

    /**
     * Registered in onCreate for CONNECTIVITY_ACTION and unregistered in onDestroy; the two calls
     * must stay paired.
     */
    private NetworkStateReceiver networkReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faxin);
        setTitleText("新信息");
        try {
            networkReceiver = new NetworkStateReceiver(SendSmsAct.this);
            View authorizeView = findViewById(R.id.netConnect);
            networkReceiver.bindView(authorizeView);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, filter);

            initViews();
            messageType = getIntent().getStringExtra("type");
            if (messageType.equals("dycgcx")) {
                contactEdit.setText(getIntent().getStringExtra("student_name"));
                // Title is today's month and day in MM月dd日 form, followed by teacher_name and 老师.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
                Date dates = new Date(System.currentTimeMillis());
                titleEdit.setText(simpleDateFormat.format(dates) + getIntent().getStringExtra("teacher_name") + "老师");
                String conents = "";
                // TextUtils.isEmpty treats null and "" alike, so missing extras are skipped; e.g.
                // record_time "08:30", dsp_name "Reading" and score "9" give the content
                // "08:30Reading9分".
                if (!TextUtils.isEmpty(getIntent().getStringExtra("record_time"))) {
                    conents = getIntent().getStringExtra("record_time");
                }
                if (!TextUtils.isEmpty(getIntent().getStringExtra("dsp_name"))) {
                    conents += getIntent().getStringExtra("dsp_name");
                }
                if (!TextUtils.isEmpty(getIntent().getStringExtra("score"))) {
                    conents += getIntent().getStringExtra("score") + "分";
                }
                contentEdit.setText(conents);

            } else if (messageType.equals("bjdd")) {
                // Class-attendance entry: the title is fixed and the content comes straight from
                // the content extra.
                contactEdit.setText(getIntent().getStringExtra("teacher_name"));
                titleEdit.setText("班级考勤");
                contentEdit.setText(getIntent().getStringExtra("content"));
            } else if (messageType.equals("xytxl")) {
                contactEdit.setText(getIntent().getStringExtra("teacher_name"));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }

    private void initViews() {
        contactEdit = (EditText) findViewById(R.id.sms_name_list);
        titleEdit = (EditText) findViewById(R.id.sms_title);
        contentEdit = (EditText) findViewById(R.id.sms_content);
        wordCountView = (TextView) findViewById(R.id.sms_num_words);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = contentEdit.getText().toString();
                // Shows the length in UTF-16 units against 110, e.g. 25 characters read "25/110";
                // it also fires for the setText calls in onCreate, because initViews runs first.
                wordCountView.setText(text.length() + "/110");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        wechatCheck = (CheckBox) findViewById(R.id.wsly);
        wechatCheck.setOnClickListener(this);
        smsCheck = (CheckBox) findViewById(R.id.ptdx);
        smsCheck.setOnClickListener(this);
        sendButton = (TextView) findViewById(R.id.send_sms);
        sendButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wsly:
                // Both branches do the same thing, so clicking a box always leaves it checked and
                // the other unchecked; a checked box cannot be cleared by clicking it.
                if (wechatCheck.isChecked()) {
                    wechatCheck.setChecked(true);
                    smsCheck.setChecked(false);
                } else {
                    wechatCheck.setChecked(true);
                    smsCheck.setChecked(false);
                }
                break;
            case R.id.ptdx:
                if (smsCheck.isChecked()) {
                    smsCheck.setChecked(true);
                    wechatCheck.setChecked(false);
                } else {
                    smsCheck.setChecked(true);
                    wechatCheck.setChecked(false);

                }
                break;
            case R.id.send_sms:
                bindListeners();
                break;
        }
    }

    private void bindListeners() {
        // The contact field is only checked for being non-blank; it is not sent, and the recipient
        // is always the teacher_id extra.
        if (TextUtils.isEmpty(contactEdit.getText().toString().trim())) {//为空的时候
            Toast.makeText(SendSmsAct.this, "联系人", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            Toast.makeText(SendSmsAct.this, "请输入标题", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            Toast.makeText(SendSmsAct.this, "请输入内容", Toast.LENGTH_SHORT).show();
        } else {
            // A checked WeChat box gives send type "0" with info type "text"; otherwise, including
            // when neither box is checked, it is "1" with "SMS". dycgcx sends class_to_parents,
            // while xytxl and bjdd send teacher_to_teacher.
            if (messageType.equals("dycgcx")) {
                if (wechatCheck.isChecked()) {
                    sendMessage("", getIntent().getStringExtra("teacher_id"), "0", "", "0", "普通信息", "text", "class_to_parents");
                } else {
                    sendMessage("", getIntent().getStringExtra("teacher_id"), "0", "", "1", "普通信息", "SMS", "class_to_parents");
                }
            } else if (messageType.equals("xytxl")) {
                if (wechatCheck.isChecked()) {
                    sendMessage("", getIntent().getStringExtra("teacher_id"), "0", "", "0", "普通信息", "text", "teacher_to_teacher");
                } else {
                    sendMessage("", getIntent().getStringExtra("teacher_id"), "0", "", "1", "普通信息", "SMS", "teacher_to_teacher");
                }
            } else if (messageType.equals("bjdd")) {
                if (wechatCheck.isChecked()) {
                    sendMessage("", getIntent().getStringExtra("teacher_id"), "0", "", "0", "普通信息", "text", "teacher_to_teacher");
                } else {
                    sendMessage("", getIntent().getStringExtra("teacher_id"), "0", "", "1", "普通信息", "SMS", "teacher_to_teacher");
                }
            }
        }
    }

    /**
     * The arguments fill recv_class_id, recv_user_id, wechat_type, wechat_send_department, type,
     * info_show_type, info_type and msg_type in that order; the other fields are fixed or read
     * from the views.
     */
    private void sendMessage(String recevClassId, String recevUserId, String wechatType, String wechatDepartment, String sendType, String infoShowType, String infoType, String msgType) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // One timestamp in yyyy-MM-dd HH:mm:ss form is used for task_start_time, reply_time and
        // expiry alike.
        Date date = new Date(System.currentTimeMillis());
//        构建Retrofit请求
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        // Retrofit requires a base URL ending in "/", hence the appended slash; the scalars
        // converter lets the call return the raw body as a String.
        ApiService conferenceService = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        // Command name and detail passed to buildDyCmdRequest to form the request's command part.
        String appendDatas = "appendData";
        String appendDetailDatas = "upload_fsi_messages";

//        标题
        String task_title = titleEdit.getText().toString();
        String task_start_time = simpleDateFormat.format(date);
        String send_user_role_id = "";
        String wechat_type = wechatType;
        String content_big = "";
        String qwhfdsj = simpleDateFormat.format(date);
        String content_option = "";
        String info_show_type = infoShowType;
        String ATTACHMENT = "";
        String info_type = infoType;
        String type = sendType;
        String content_type = "simple";
        String wx_send_department = wechatDepartment;
//        发送人id
        String send_user_id = app.getUserInfo().getUserId();
//       接收人id
        String receive_user_id = recevUserId;
        String send_name = "0";
        String msg_type = msgType;
//        消息失效时间
        String information_invalidation = simpleDateFormat.format(date);
        String form = "0";
        String peceive_class_id = recevClassId;
        String peceive_department_id = "";
        String content = contentEdit.getText().toString();

        // dataObject carries the command; the cond part with the field values and the page part
        // are added to it below.
        JSONObject dataObject = requestHelper.buildDyCmdRequest(appendDatas, appendDetailDatas);
//        构建输入信息部分
        JSONObject simpleInputJsonObject = requestHelper.buildJson(
                "content_title", task_title,
                "task_start_time", task_start_time,
                "send_user_role_id", send_user_role_id,
                "wechat_type", wechat_type,
                "content_big", content_big,
                "reply_time", qwhfdsj,
                "content_option", content_option,
                "info_show_type", info_show_type,
                "ATTACHMENT", ATTACHMENT,
                "info_type", info_type,
                "type", type,
                "content_type", content_type,
                "wechat_send_department", wx_send_department,
                "send_user_id", send_user_id,
                "recv_user_id", receive_user_id,
                "send_name", send_name,
                "msg_type", msg_type,
                "expiry", information_invalidation,
                "send_form", form,
                "recv_class_id", peceive_class_id,
                "dept_id", peceive_department_id,
                "content", content
        );

        JSONObject In = new JSONObject();
//        构建签名
        String sign = requestHelper.computeSignature(requestHelper.putPage(requestHelper.putCond(dataObject, simpleInputJsonObject), In));
        // The signature and the body come from the same expression with the empty page object In,
        // so any change to one must be made to the other to keep the signed and sent text alike.
        Call<String> sendMessage = conferenceService.getResponse(requestHelper.putPage(requestHelper.putCond(dataObject, simpleInputJsonObject), In).toString(), requestHelper.getCurrentTime(), sign);

        sendMessage.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // body() is null for an unsuccessful HTTP reply; that case and any other parse
                    // exception land in the catch and are reported as what 1.
                    String body = response.body();
                    JSONObject root = new JSONObject(body);
                    // Code "0" counts as success (what 0); any other code passes the server's msg
                    // on as what 1.
                    if (root.getString("code").equals("0")) {
                        String msg = root.getString("msg");
                        Message message = new Message();
                        message.what = 0;
                        message.obj = msg;
                        resultHandler.sendMessage(message);
                    } else {
                        String msg = root.getString("msg");
                        Message message = new Message();
                        message.what = 1;
                        message.obj = msg;
                        resultHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    resultHandler.sendMessage(message);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure is reported as what 1 with the throwable's message.
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                resultHandler.sendMessage(message);
            }
        });
    }

    /**
     * Built on the main thread with the activity, so its toasts run on the UI thread; what 0 shows
     * a fixed success text and ignores obj, while what 1 shows obj.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(SendSmsAct.this, "发送成功", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    String error_msg = (String) msg.obj;
                    Toast.makeText(SendSmsAct.this, error_msg, Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };
}
