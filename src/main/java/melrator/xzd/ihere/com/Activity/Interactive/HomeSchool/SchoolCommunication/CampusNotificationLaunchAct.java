/*
 * Lets a teacher compose a school notice (title, sender, body, receipt and SMS options,
 * recipients) and post it to the server as one signed request. onCreate finds the views, sizes the
 * body box and registers a local receiver for "android.intent.action.SUBMIT". That receiver fills
 * the shared persons, departments and displayItems lists, which the recipient grid's adapter reads
 * directly. initViews checks, in the background, whether the school has SMS turned on and caches
 * the answer, and the SMS checkbox depends on that answer. The publish button checks the form and
 * flattens the chosen people into an id list for sendNotification, whose success sends a refresh
 * broadcast and closes the screen.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.SchoolCommunication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.AddressBookTool.AddressBookAct;
import melrator.xzd.ihere.com.AddressBookTool.Department;
import melrator.xzd.ihere.com.AddressBookTool.StringTriple;
import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.adapter.LabelAdapter;

public class CampusNotificationLaunchAct extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLayout;
    private EditText titleEdit;
    private LinearLayout senderLayout;
    private TextView senderText;
    private TextView customSenderText;
    private RelativeLayout contentLayout;
    private EditText contentEdit;
    private TextView contentHint;
    private CheckBox receiptCheck;
    private CheckBox smsCheck;
    private RelativeLayout receiptLayout;
    private TextView selectText;
    private TextView targetText;
    private LinearLayout checkLayout;
    private EditText classInfoEdit;
    private MyGridView targetGrid;
    private Button publishButton;
    private TextView tipText;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Departments picked in the address book; on publish, every member of each one becomes a
     * recipient.
     */
    List<Department> departments = new ArrayList<>();
    /**
     * Individually picked contacts; kept so they can be passed back to the address book when the
     * picker is reopened.
     */
    List<Contact2> persons = new ArrayList<>();
    LabelAdapter adapter;
    /**
     * Rows shown in the recipient grid; the adapter holds this same list, so it must be changed in
     * place (clear/addAll) and then followed by notifyDataSetChanged.
     */
    List<StringTriple> displayItems = new ArrayList<>();

    /**
     * Replaces all current selections with the "select" (contacts) and "selectDepart"
     * (departments) extras of a SUBMIT broadcast; both extras must be present, because addAll
     * fails on a null list.
     */
    BroadcastReceiver submitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            persons.clear();
            persons.addAll((List<Contact2>) intent.getSerializableExtra("select"));
            departments.clear();
            departments.addAll((List<Department>) intent.getSerializableExtra("selectDepart"));
            displayItems.clear();

            // Departments are listed first, with second = "1" and third = the department id.
            for (int i = 0; i < departments.size(); i++) {
                StringTriple t = new StringTriple();
                t.setSecond("1");
                t.setFirst(departments.get(i).getName());
                t.setThird(departments.get(i).getId());
                displayItems.add(t);
            }

            // People come after departments, with second = "0" and third = the person's title.
            for (int i = 0; i < persons.size(); i++) {
                StringTriple t = new StringTriple();
                t.setSecond("0");
                t.setFirst(persons.get(i).getName());
                t.setThird(persons.get(i).getTitle());
                displayItems.add(t);
            }

            adapter.notifyDataSetChanged();
            // The picker link reads "对象重置" (reset) once at least one selection exists, and "选择对象"
            // (select) otherwise.
            if (persons.size() > 0 || departments.size() > 0) {
                targetText.setText("对象重置");
            } else {
                targetText.setText("选择对象");
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_campus_notification);
        setTitleText("发起通知");
        initViews();
        initViews5();
        bindListeners();
        // The receiver stays registered until onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SUBMIT");
        localBroadcastManager.registerReceiver(submitReceiver, intentFilter);

    }

    /**
     * School SMS state: "0" still querying, "1" query failed, "2" not enabled, "3" enabled; it is
     * cached in preferences per school id.
     */
    String smsStatus = "0";

    private void initViews() {

        //判断学校是否开通短信
        smsStatus = SharedPrefsUtil.getPreference("isOpenSms" + ap.getSchool().getSchool_id(), "0").toString();
        // Only "0" and "1" trigger a new query; a cached "2" or "3" is reused without asking the
        // server.
        if (smsStatus.equals("0")
                || smsStatus.equals("1")) {//查询中、查询失败的情况重新查询
            //实例化请求服务接口类
            ApiService apiService = new Retrofit.Builder()
                    .baseUrl(ap.getUrl().getApiUrl() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build()
                    .create(ApiService.class);
            //请求参数构建助手
            RequestHelper mHelper = new RequestHelper(ap);
            //创建指令
            JSONObject jsonCmd = mHelper.buildCmdRequest("check_school_sms_work");
            //创建内容格式
            JSONObject jsonCondContext = mHelper.buildJson(
                    "center_school_id", ap.getSchool().getSchool_id(),
                    "center_school_name", ap.getSchool().getSchool_name()
            );
            //数据签名
            String sign = mHelper.computeSignature(mHelper.putCond(jsonCmd, jsonCondContext));
            //请求参数（此处由成员名和参数值构成，需要做成json字符串的形式）
            String jsonReqNor = mHelper.putCond(jsonCmd, jsonCondContext).toString();
            //请求执行
            Call<String> call = apiService.getResponse(
                    jsonReqNor,
                    mHelper.getCurrentTime(),
                    sign);
            // The callback writes smsStatus and the cache, so the SMS checkbox sees "0" until the
            // response arrives; code "0" with flag "1" means enabled.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        String result = response.body();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("code").equals("0")) {//查询成功
                            if (jsonObject.getString("flag").equals("1")) {//开通
                                smsStatus = "3";
                                SharedPrefsUtil.putPreference("isOpenSms" + ap.getSchool().getSchool_id(), smsStatus);
                            } else {//未开通
                                smsStatus = "2";
                                SharedPrefsUtil.putPreference("isOpenSms" + ap.getSchool().getSchool_id(), smsStatus);
                            }
                        } else {//查询失败
                            smsStatus = "1";
                            SharedPrefsUtil.putPreference("isOpenSms" + ap.getSchool().getSchool_id(), smsStatus);
                        }
                    } catch (Exception e) {//查询失败
                        smsStatus = "1";
                        SharedPrefsUtil.putPreference("isOpenSms" + ap.getSchool().getSchool_id(), smsStatus);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {//查询失败
                    t.printStackTrace();
                    smsStatus = "1";
                    SharedPrefsUtil.putPreference("isOpenSms" + ap.getSchool().getSchool_id(), smsStatus);
                }
            });
        }
    }


    /**
     * Sets the body box to a quarter of the screen height; for example, a 1920 px screen gives 480
     * px. Must run after initViews5, which finds contentEdit.
     */
    private void bindListeners() {
        WindowManager windowManager5 = getWindowManager();
        int kuan = windowManager5.getDefaultDisplay().getWidth();
        int gao = windowManager5.getDefaultDisplay().getHeight();

        ViewGroup.LayoutParams params5 = contentEdit.getLayoutParams();
        params5 = contentEdit.getLayoutParams();
        params5.height = (int) (gao * 0.25);
        contentEdit.setLayoutParams(params5);

    }

    private void initViews5() {
        titleEdit = (EditText) findViewById(R.id.edbiaoti);
        titleLayout = (RelativeLayout) findViewById(R.id.rlbiaoti);
        senderText = (TextView) findViewById(R.id.ren);
        senderText.setText(ap.getUserInfo().getName());
        customSenderText = (TextView) findViewById(R.id.zidingyi);
        customSenderText.setOnClickListener(this);
        senderLayout = (LinearLayout) findViewById(R.id.faqiren);
        contentEdit = (EditText) findViewById(R.id.edt_content);
        contentHint = (TextView) findViewById(R.id.tvneirong);
        contentLayout = (RelativeLayout) findViewById(R.id.rlneirong);
        receiptCheck = (CheckBox) findViewById(R.id.ckhuizhi);
        smsCheck = (CheckBox) findViewById(R.id.duanxin);
        // Only a check needs validation, so unchecking returns at once; calling setChecked(false)
        // below fires this listener again with isChecked false, and that call exits early.
        smsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    return;
                }
                // 短信只有在学校已开通时才允许勾选
                if (smsStatus.equals("0")) {
                    Toast.makeText(CampusNotificationLaunchAct.this, "正在获取学校短信开通状态,请稍后选择!", Toast.LENGTH_LONG).show();
                    smsCheck.setChecked(false);
                } else if (smsStatus.equals("1")) {
                    Toast.makeText(CampusNotificationLaunchAct.this, "学校短信开通状态获取失败!如需重新获取,请退出当前页面重试!", Toast.LENGTH_LONG).show();
                    smsCheck.setChecked(false);
                } else if (smsStatus.equals("3")) {
                    smsCheck.setChecked(isChecked);
                } else {
                    smsCheck.setChecked(false);
                    Toast.makeText(CampusNotificationLaunchAct.this, "学校暂未开通短信功能,如需使用请开通!", Toast.LENGTH_LONG).show();
                }
            }
        });
        receiptLayout = (RelativeLayout) findViewById(R.id.rlhuizhiDuanxin);
        selectText = (TextView) findViewById(R.id.xuanze_tv);
        targetText = (TextView) findViewById(R.id.tvselectclassname);
        targetText.setOnClickListener(this);
        checkLayout = (LinearLayout) findViewById(R.id.lncheck);
        classInfoEdit = (EditText) findViewById(R.id.banjiinfo);
        targetGrid = (MyGridView) findViewById(R.id.mylist);
        adapter = new LabelAdapter(CampusNotificationLaunchAct.this, displayItems);
        targetGrid.setAdapter(adapter);

        publishButton = (Button) findViewById(R.id.fabu);
        tipText = (TextView) findViewById(R.id.tishi);
        contentEdit.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        // The body box always begins with the 8-character prefix "内容:" plus five spaces; the
        // publish check and the substring(8) in onClick rely on it.
        contentEdit.addTextChangedListener(new TextWatcher() {

            //输入框内容变化
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            //输入框文字变化前
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Calling setText in this method fires the watcher again, so each repair below runs on
            // text that already holds the prefix.
            @Override
            public void afterTextChanged(Editable editable) {
                // 如果输入的长度小于初始长度，将不让删除
                if (contentEdit.getText().toString().length() < 8) {
                    // Text shorter than the 8-character prefix means part of it was deleted, so it
                    // is rebuilt and the cursor is placed at the end.
                    contentEdit.setText("内容:     ");
                    contentEdit.setSelection(contentEdit.getText().toString().length());
                }
                //判断是否为初始值
                if (contentEdit.getText().toString().equals("内容:     ")) {
                    contentHint.setVisibility(View.VISIBLE);
                } else {
                    contentHint.setVisibility(View.GONE);
                }
                //不让修改前8位（删除后将是前一位常亮，如果前一位顶到了“：”，导致其仍然可以修改）
                if (!contentEdit.getText().toString().substring(0, 8).equals("内容:     ")) {
                    contentEdit.setText("内容:     " + contentEdit.getText().toString());
                }
                //对长度完进行检测
                if ((contentEdit.getText().toString().length() - 8) > 110) {
                    tipText.setVisibility(View.VISIBLE);
                } else {
                    tipText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zidingyi:
                // Result code 1 from this screen carries the new sender name back in the "string"
                // extra; see onActivityResult.
                Intent i = new Intent(CampusNotificationLaunchAct.this, SchoolCommunicationOriginatorAct.class);
                i.putExtra("string", senderText.getText().toString());
                startActivityForResult(i, 1);

                break;
            case R.id.tvselectclassname:
                Intent intent = new Intent(CampusNotificationLaunchAct.this, AddressBookAct.class);
                // The current selections are sent along so that the picker opens with them already
                // chosen.
                intent.putExtra("type", "1");
                intent.putExtra("flag", "0");
                intent.putExtra("personalcontentList", (Serializable) persons);
                intent.putExtra("depart_list", (Serializable) departments);
                startActivity(intent);

                break;
            case R.id.fabu:
                // The checks stop at the first failure, in this order: recipients, title, body
                // beyond the prefix, then at least one of receipt or SMS.
                if (displayItems.size() <= 0) {
                    Toast.makeText(CampusNotificationLaunchAct.this, "请选择发送对象!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                    Toast.makeText(CampusNotificationLaunchAct.this, "请输入通知标题!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("内容:     ".equals(contentEdit.getText().toString())) {
                    Toast.makeText(CampusNotificationLaunchAct.this, "请输入信息内容!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!receiptCheck.isChecked() && !smsCheck.isChecked()) {
                    Toast.makeText(CampusNotificationLaunchAct.this, "请选择发送类型!", Toast.LENGTH_LONG).show();
                    return;
                }

                // Builds comma-separated user ids: individual people first, then all members of
                // each department. Ids are not de-duplicated, so someone both picked and in a
                // picked department appears twice.
                StringBuffer persionBuffer = new StringBuffer();
                for (int a = 0; a < persons.size(); a++) {
                    persionBuffer.append(persons.get(a).getId());
                    persionBuffer.append(",");
                }
                for (int a = 0; a < departments.size(); a++) {
                    for (int b = 0; b < departments.get(a).getMembers().size(); b++) {
                        persionBuffer.append(departments.get(a).getMembers().get(b).getId());
                        persionBuffer.append(",");
                    }
                }
                // Picked departments that have no members leave the buffer empty, so this second
                // recipient check can fail even when the grid shows items.
                if (persionBuffer.length() == 0) {
                    Toast.makeText(CampusNotificationLaunchAct.this, "请选择发送对象!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Drops the trailing comma ("a,b,c," becomes "a,b,c") and sends only the text
                // after the 8-character prefix as the content.
                sendNotification(persionBuffer.toString().substring(0, persionBuffer.toString().length() - 1),
                        contentEdit.getText().toString().substring(8, contentEdit.length()),
                        titleEdit.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * Builds a signed "upload_fsi_messages" request and sends it asynchronously; the SMS box sets
     * info_type ("SMS"/"text") and type ("1"/"0"), and the receipt box sets info_show_type.
     */
    public void sendNotification(String userId, String content, String title) {

        //实例化请求服务接口类
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        //请求参数构建助手
        RequestHelper mHelper = new RequestHelper(ap);
        // task_start_time, reply_time and expiry each use the current time in this format,
        // formatted separately.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //创建指令
        JSONObject jsonCmd = mHelper.buildDyCmdRequest("appendData", "upload_fsi_messages");
        //创建内容格式
        JSONObject jsonCondContext = mHelper.buildJson(
                "content_title", title,
                "send_name", senderText.getText().toString(),
                "task_start_time", simpleDateFormat.format(new Date(System.currentTimeMillis())),
                "send_user_role_id", "",
                "wechat_type", "0",
                "content_big", "",
                "reply_time", simpleDateFormat.format(new Date(System.currentTimeMillis())),
                "info_type", smsCheck.isChecked() ? "SMS" : "text",
                "content_option", "",
                "ATTACHMENT", "",
                "info_show_type", receiptCheck.isChecked() ? "信息回复" : "普通信息",
                "type", smsCheck.isChecked() ? "1" : "0",
                "content_type", "simple",
                "send_user_id", ap.getUserInfo().getUserId(),
                "recv_user_id", userId,
                "msg_type", "teacher_to_teacher",
                "expiry", simpleDateFormat.format(new Date(System.currentTimeMillis())),
                "send_form", "0",
                "content", content,
                "dept_id", ""
        );
        //数据签名
        String sign = mHelper.computeSignature(mHelper.putCond(jsonCmd, jsonCondContext));
        //请求参数（此处由成员名和参数值构成，需要做成json字符串的形式）
        String jsonReqNor = mHelper.putCond(jsonCmd, jsonCondContext).toString();
        //请求执行
        Call<String> call = apiService.getResponse(
                jsonReqNor,
                mHelper.getCurrentTime(),
                sign);
        // Only a response code of 0 counts as success; every other outcome shows the server,
        // exception or network message and keeps the form open for another try.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    int code = JsonUtils.optInt(jsonObject, "code");
                    String msg = JsonUtils.optString(jsonObject, "msg");
                    if (code != 0) {
                        Toast.makeText(CampusNotificationLaunchAct.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Tells other screens listening for MSG_REFRESH to reload before this
                        // screen closes.
                        Intent intent = new Intent("android.intent.action.MSG_REFRESH");
                        LocalBroadcastManager.getInstance(CampusNotificationLaunchAct.this).sendBroadcast(intent);
                        Toast.makeText(CampusNotificationLaunchAct.this, msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CampusNotificationLaunchAct.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(CampusNotificationLaunchAct.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This checks the result code, not the request code, so any result of 1 with a "string"
        // extra replaces the sender name.
        if (resultCode == 1) {
            senderText.setText(data.getStringExtra("string"));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate registered, so no broadcast reaches a destroyed
        // screen.
        localBroadcastManager.unregisterReceiver(submitReceiver);
        super.onDestroy();
    }
}
