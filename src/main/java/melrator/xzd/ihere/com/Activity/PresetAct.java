/*
 * Collects a reservation request for one module. onCreate reads the module name, description and
 * id from the intent, and initViews fills in the school, the teacher name and the saved phone
 * number, then wires the submit button. Submitting checks that demand and phone are filled in,
 * builds a signed "reservation_module" command with RequestHelper, and sends it through Retrofit
 * with a scalars converter so the reply arrives as a raw string. A reply code of "0" closes the
 * screen; any other code shows the server's msg.
 */
package melrator.xzd.ihere.com.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.Utils.api.ApiService;

/**
 * 预定功能 提交信息
 */
public class PresetAct extends BaseActivity {
    String moduleName;
    String description;
    String moduleId;
    TextView moubleNameText;
    TextView descriptionText;
    TextView schoolText;
    TextView teacherNameText;
    EditText demandEdit;
    EditText phoneEdit;
    TextView submitButton;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_prese);
        //获取数据
        moduleName = getIntent().getStringExtra("context");
        description = getIntent().getStringExtra("describe");
        moduleId = getIntent().getStringExtra("id");
        //执行操作
        initViews();
    }

    private void initViews() {
        setTitleText("业务预定");
        //模块名称
        moubleNameText = (TextView) findViewById(R.id.mouble_name);
        moubleNameText.setText(moduleName);
        //模块描述
        descriptionText = (TextView) findViewById(R.id.mouble_text);
        // An absent describe extra makes this throw NullPointerException; an empty one shows the
        // placeholder text. Each & becomes a line break, so "a&b" shows as two lines.
        if (description.equals("")) {
            descriptionText.setText("此功能暂无介绍");
        } else {
            //将特殊字符替换成换行
            String temp = description.replaceAll("&", "\n");
            descriptionText.setText(temp);
        }
        //学校
        schoolText = (TextView) findViewById(R.id.school);
        schoolText.setText(ap.getSchool().getSchool_name());
        //姓名
        teacherNameText = (TextView) findViewById(R.id.teacher_name);
        teacherNameText.setText(ap.getUserInfo().getName());
        //需求
        demandEdit = (EditText) findViewById(R.id.xuqiu);
        //电话
        phoneEdit = (EditText) findViewById(R.id.phone);
        // Prefilled from the "user" preference, and empty when it is unset.
        phoneEdit.setText(SharedPrefsUtil.getPreference("user", "").toString());
        //提交
        submitButton = (TextView) findViewById(R.id.tijiaoa);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Demand is checked first, so when both fields are empty only the demand toast
                // appears.
                if (TextUtils.isEmpty(demandEdit.getText())) {
                    Toast.makeText(PresetAct.this, "请填写你所要提交的需求", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(phoneEdit.getText())) {
                    Toast.makeText(PresetAct.this, "请填写你的手机号码", Toast.LENGTH_LONG).show();
                } else {
                    //封装retrofit
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(ap.getUrl().getApiUrl() + "/")
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .build();
                    // A new Retrofit instance is built on each submit. The "/" appended to the
                    // base URL is needed because Retrofit rejects base URLs that do not end in a
                    // slash.
                    ApiService apiServer = retrofit.create(ApiService.class);
                    RequestHelper mRequestHelper = new RequestHelper(ap);
                    // The command carries the reservation_module action. mainJson carries the form
                    // text, the school, teacher and module fields as alternating key and value
                    // arguments.
                    JSONObject cmdJson = mRequestHelper
                            .buildCmdRequest("reservation_module");
                    JSONObject mainJson = mRequestHelper.buildJson("demand", demandEdit.getText().toString(),
                            "school_id", ap.getSchool().getSchool_id(),
                            "teacher_id", ap.getUserInfo().getUserId(),
                            "telephone", phoneEdit.getText().toString(),
                            "module_name", moduleName,
                            "module_id", moduleId,
                            "school_name", ap.getSchool().getSchool_name());
                    JSONObject condJson = mRequestHelper.putCond(cmdJson, mainJson);
                    // The signature is computed over the JSON that putCond builds from the command
                    // and mainJson. The call sends that JSON text with the current time and this
                    // signature.
                    String signatureStr = mRequestHelper.computeSignature(condJson);
                    //请求服务器
                    Call<String> call = apiServer.getResponse(mRequestHelper.putCond(cmdJson, mainJson).toString(),
                            mRequestHelper.getCurrentTime(), signatureStr);
                    // enqueue runs the request off the main thread. On Android, Retrofit delivers
                    // these callbacks on the main thread, so the toasts and finish can run
                    // directly.
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String body = response.body();
                                JSONObject responceJson = new JSONObject(body);
                                String code = responceJson.getString("code");
                                // "0" means success: toast and close. A null or non-JSON body or a
                                // missing "code" falls into the catch, which prints it and shows
                                // a failure toast. onFailure does the same, so in those cases the
                                // user sees a message.
                                if (code.equals("0")) {
                                    Toast.makeText(PresetAct.this,"提交成功",Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    // For a non-zero code the screen stays open so the user can
                                    // resubmit. A reply without msg throws into the catch and
                                    // shows the generic failure toast.
                                    String errorMessages = responceJson.getString("msg");
                                    Toast.makeText(PresetAct.this,errorMessages,Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(PresetAct.this,"提交失败",Toast.LENGTH_LONG).show();
                            }
                        }
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // Network and conversion failures arrive here instead of onResponse.
                            t.printStackTrace();
                            Toast.makeText(PresetAct.this,"提交失败",Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }
}
