/*
 * Lets an administrator reset a teacher's account password or change the teacher's phone number,
 * then share the login details as text. The teacher arrives as a serialized intent extra and fills
 * the account and phone labels, and three checkboxes act as one choice of how the new password is
 * derived. Each action builds a Retrofit client with a scalars converter, wraps a command header
 * and data through RequestHelper, signs it, and sends it asynchronously, showing the server's msg
 * field as a toast. The share button reads newPasswd, so it shows the last password sent from this
 * screen, or "123456" if none has been sent.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.View.UpdateAccountDialog;

public class ResetPasswordAct extends BaseActivity implements View.OnClickListener {

    /**
     * Deserialized from the "teacher" extra in onCreate; initViews reads its fields straight away,
     * so the extra must be present before the views are built.
     */
    Teacher teacher;
    TextView schoolNoText;
    TextView phoneText;
    ImageView editIcon;
    EditText pwdEdit;
    TextView changeButton;
    /**
     * Used as a single-choice group: checking one clears the other two, but unchecking is allowed,
     * so all three can be clear at once.
     */
    CheckBox select1Box,select2Box,select3Box;
    /**
     * Password last placed in a reset request, reused by the share text; it starts at "123456", so
     * sharing before any reset still produces a value.
     */
    String newPasswd = "123456";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reset_password);
        // Must run before initViews, which reads teacher fields to fill the labels.
        teacher = (Teacher) getIntent().getSerializableExtra("teacher");
        initViews();
    }

    private void initViews() {
        setTitleText("账户密码修改");
        // refreshText comes from BaseActivity and is used here as the share button; its id
        // R.id.refresh is the share case in onClick.
        refreshText.setVisibility(View.VISIBLE);
        refreshText.setText("分享");
        refreshText.setOnClickListener(this);

        schoolNoText = (TextView) findViewById(R.id.schoolno);
        // Account label shows the teacher's industry number; the share text later reads this label
        // rather than the teacher object.
        schoolNoText.setText(teacher.getIndustry_no());

        phoneText = (TextView) findViewById(R.id.phone);
        phoneText.setText(teacher.getPhone1());

        editIcon = (ImageView) findViewById(R.id.edit);
        editIcon.setOnClickListener(this);

        pwdEdit= (EditText) findViewById(R.id.pwd);

        changeButton = (TextView) findViewById(R.id.xiugai);
        changeButton.setOnClickListener(this);

        select1Box = (CheckBox) findViewById(R.id.select1);
        select2Box = (CheckBox) findViewById(R.id.select2);
        select3Box = (CheckBox) findViewById(R.id.select3);

        // Calling setChecked(false) on the other boxes fires their listeners with isChecked false,
        // which do nothing, so the mutual clearing cannot loop.
        select1Box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    select2Box.setChecked(false);
                    select3Box.setChecked(false);
                }
            }
        });

        select2Box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    select1Box.setChecked(false);
                    select3Box.setChecked(false);
                }
            }
        });

        select3Box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    select2Box.setChecked(false);
                    select1Box.setChecked(false);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Handles the three views registered in initViews: the confirm button, the phone edit icon
        // and the share button.
        switch (view.getId()){
            case R.id.xiugai:
                //确定密码
                //确定修改的方式

                if (!select1Box.isChecked() && !select2Box.isChecked() && !select3Box.isChecked()){
                    // Reached only when no box is checked, which is possible because unchecking is
                    // allowed; no request is sent.
                    Toast.makeText(ResetPasswordAct.this, "请选择密码修改形式!!!", Toast.LENGTH_LONG).show();

                }else {
                    // Option one: the new password is the last four characters of phone1 when
                    // phone1 is exactly 11 characters long, otherwise "123456"; for example a
                    // phone ending in 5678 gives "5678", while an empty or 10-character phone
                    // gives "123456".
                    if (select1Box.isChecked()){
                        // A fresh Retrofit instance is built on each click; Retrofit requires a
                        // base URL ending in a slash, so one is appended, and the scalars
                        // converter keeps the reply as a raw String for manual JSON parsing.
                        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
                        ApiService service = retrofit.create(ApiService.class);
                        RequestHelper requestHelper = new RequestHelper(app);
                        // All three reset options send this same command and differ only in the
                        // new_passwd value.
                        JSONObject head = requestHelper.buildCmdRequest("reset_teacher_account_passwd");

                        // newPasswd is assigned inside the argument list, so the field changes
                        // when the request is built, before and regardless of the server's reply.
                        JSONObject data = requestHelper.buildJson(
                                "teacher_id", teacher.getTeacher_id(),
                                "operate_account_id", app.getAccount(),
                                "new_passwd",newPasswd = TextUtils.isEmpty(teacher.getPhone1())|| teacher.getPhone1().length()!=11?"123456":teacher.getPhone1().substring(7,11)
                        );
                        // The signature is computed over the merged head and data, and the body
                        // sent next comes from the same putCond call, together with the current
                        // time from RequestHelper.
                        String signature = requestHelper.computeSignature(requestHelper.putCond(head, data));
                        service.getResponse(requestHelper.putCond(head, data).toString()
                                , requestHelper.getCurrentTime(), signature)
                                .enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        // body() is null for a non-success HTTP status; parsing it
                                        // then throws and the catch shows the failure toast.
                                        String responseString = response.body();
                                        try {
                                            JSONObject object = new JSONObject(responseString);
                                            // getString throws when "code" is absent, so msg is
                                            // shown only for replies that carry a code; the code
                                            // value itself is not compared, so any reply with both
                                            // fields just displays msg.
                                            object.getString("code");
                                            Toast.makeText(ResetPasswordAct.this, object.getString("msg"),Toast.LENGTH_LONG).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Covers unparseable bodies and missing fields alike.
                                            Toast.makeText(ResetPasswordAct.this, "密码重置失败", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        t.printStackTrace();
                                        // onFailure covers transport errors such as no connection
                                        // or a timeout, where no response body exists.
                                        Toast.makeText(ResetPasswordAct.this, "密码重置失败", Toast.LENGTH_LONG).show();
                                    }
                                });
                    }else if (select2Box.isChecked()){
                        //重置默认密码
                        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
                        // Option two always sends the fixed default "123456"; its callbacks log
                        // errors without showing a toast.
                        ApiService service = retrofit.create(ApiService.class);
                        RequestHelper requestHelper = new RequestHelper(app);
                        JSONObject head = requestHelper.buildCmdRequest("reset_teacher_account_passwd");

                        JSONObject data = requestHelper.buildJson(
                                "teacher_id", teacher.getTeacher_id(),
                                "operate_account_id", app.getAccount(),
                                "new_passwd",newPasswd = "123456"
                        );
                        String signature = requestHelper.computeSignature(requestHelper.putCond(head, data));
                        service.getResponse(requestHelper.putCond(head, data).toString()
                                , requestHelper.getCurrentTime(), signature)
                                .enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        String responseString = response.body();
                                        try {
                                            JSONObject object = new JSONObject(responseString);
                                            object.getString("code");
                                            Toast.makeText(ResetPasswordAct.this, object.getString("msg"),Toast.LENGTH_LONG).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        t.printStackTrace();
                                    }
                                });
                        }else if (select3Box.isChecked()){
                            // Option three sends the typed text as it stands; only an empty field
                            // is rejected, and no length or format check is applied here.
                            if (!TextUtils.isEmpty(pwdEdit.getText().toString())){
                                Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
                                ApiService service = retrofit.create(ApiService.class);
                                RequestHelper requestHelper = new RequestHelper(app);
                                JSONObject head = requestHelper.buildCmdRequest("reset_teacher_account_passwd");

                                JSONObject data = requestHelper.buildJson(
                                        "teacher_id", teacher.getTeacher_id(),
                                        "operate_account_id", app.getAccount(),
                                        "new_passwd",newPasswd = pwdEdit.getText().toString()
                                );
                                String signature = requestHelper.computeSignature(requestHelper.putCond(head, data));
                                service.getResponse(requestHelper.putCond(head, data).toString()
                                        , requestHelper.getCurrentTime(), signature)
                                        .enqueue(new Callback<String>() {
                                            @Override
                                            public void onResponse(Call<String> call, Response<String> response) {
                                                String responseString = response.body();
                                                try {
                                                    JSONObject object = new JSONObject(responseString);
                                                    object.getString("code");
                                                    Toast.makeText(ResetPasswordAct.this, object.getString("msg"),Toast.LENGTH_LONG).show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            @Override
                                            public void onFailure(Call<String> call, Throwable t) {
                                                t.printStackTrace();
                                            }
                                        });
                            }else {
                                // this is the activity here, because this branch is not inside an
                                // anonymous class.
                                Toast.makeText(this,"请输入密码后修改!!!", Toast.LENGTH_LONG).show();
                            }
                    }
                }
                break;
            // Phone edit: the dialog is filled with the current phone, and a request is sent only
            // from its confirm listener, using the entered value s.
            case R.id.edit:
                //修改手机号码
                UpdateAccountDialog accountDialog = new UpdateAccountDialog(ResetPasswordAct.this, teacher.getPhone1());
                accountDialog.show();
                accountDialog.setOnConfirmListener(new UpdateAccountDialog.OnAccountConfirmListener() {
                    @Override
                    public void onConfirm(String s) {
                        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
                        ApiService service = retrofit.create(ApiService.class);
                        RequestHelper requestHelper = new RequestHelper(app);
                        // The phone change is sent as a nested object holding both the new and the
                        // old number; an empty current phone is sent as "0" for old.
                        JSONObject mobile_number_one = new JSONObject();
                        try {
                            mobile_number_one.put("new", s);  //新修改手机号码
                            mobile_number_one.put("old", teacher.getPhone1().equals("") ? "0" :teacher.getPhone1());  //原来的手机号码
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A different command from the resets; data carries no new_passwd, so a
                        // phone change leaves newPasswd and the share text as they were.
                        JSONObject head = requestHelper.buildCmdRequest("edit_teacher_account");
                        JSONObject data = requestHelper.buildJson(
                                "teacher_id", teacher.getTeacher_id(),
                                "operate_account_id", app.getAccount()
                        );
                        try {
                            // The nested object is added after buildJson returns; if put throws,
                            // the exception is only logged and the request still goes out without
                            // it.
                            data.put("mobile_number_one", mobile_number_one);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String signature = requestHelper.computeSignature(requestHelper.putCond(head, data));
                        service.getResponse(requestHelper.putCond(head, data).toString()
                                , requestHelper.getCurrentTime(), signature)
                                .enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        String responseString = response.body();
                                        try {
                                            JSONObject object = new JSONObject(responseString);
                                            object.getString("code");
                                            Toast.makeText(ResetPasswordAct.this, object.getString("msg"),Toast.LENGTH_LONG).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        t.printStackTrace();
                                    }
                                });
                    }
                });
                break;
            // Share: the account shown is the schoolNoText label and the password is newPasswd, so
            // sharing before any reset from this screen shows "123456".
            case R.id.refresh:
                // 分享
                String text = app.getSchool().getSchool_name()+ "\n"+
                        teacher.getTeacher_name()+"老师,你的账号为"+schoolNoText.getText().toString()+
                        "\n密码--初始化密码是"+newPasswd+"\n请尽快修改密码，以避免安全问题";
                share(text);
                break;
        }
    }



    /**
     * Opens the ShareSDK one-key share panel with the given text, with SSO disabled during
     * authorization.
     */
    private void share(String text) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("校智达—分享");

        oks.setText(text);
        //分享回调
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Only the platform named "Wechat" is customised: title and text are set again and
                // the share type is forced to plain text; other platforms use the values set on
                // oks above.
                if ("Wechat".equals(platform.getName())) {
                    paramsToShare.setTitle("校智达—分享");
                    paramsToShare.setText(text);
                    paramsToShare.setShareType(Platform.SHARE_TEXT);

                }
            }
        });
        // Share results are only logged; no toast or state change follows.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("ShareLogin", "onComplete ---->  分享成功");
                platform.getName();

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d("ShareLogin", "onError ---->  失败"+throwable.getStackTrace().toString());
                Log.d("ShareLogin", "onError ---->  失败"+throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d("ShareLogin", "onCancel ---->  分享取消");
            }
        });
        oks.show(ResetPasswordAct.this);
    }
}
