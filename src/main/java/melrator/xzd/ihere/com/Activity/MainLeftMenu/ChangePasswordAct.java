/*
 * Lets a signed-in teacher change the account password. Tapping the confirm view runs
 * bindListeners, which checks the three fields in order and stops at the first failure with a
 * toast. Only when every check passes does savePassword send a signed reset_teacher_account_passwd
 * command through RequestHelper and ApiService. The server's msg is toasted on each parsed reply,
 * and the screen closes only when the reply's code is "0".
 */
package melrator.xzd.ihere.com.Activity.MainLeftMenu;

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
import melrator.xzd.ihere.com.Utils.api.ApiService;

/**
 * 修改密码
 */

public class ChangePasswordAct extends BaseActivity {

    /**
     * Holds the current password, which savePassword reads again when it builds the request.
     */
    private EditText oldPwd;
    private EditText newPwdOne;
    private EditText newPwdTwo;
    private TextView confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_pwd);
        initViews();
        setTitleText("修改密码");
    }

    private void initViews() {
        oldPwd = (EditText) findViewById(R.id.old_pwd);
        newPwdOne = (EditText) findViewById(R.id.new_pwd_one);
        newPwdTwo = (EditText) findViewById(R.id.new_pwd_two);
        confirm = (TextView) findViewById(R.id.confirm);
        // Validation runs on each tap, so the fields are read at the moment the confirm view is
        // pressed.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindListeners();
            }
        });
    }

    private void bindListeners() {
        // Each field is trimmed before the empty check, so input made only of spaces counts as
        // empty.
        final String oldStr = oldPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldStr)) {
            Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
            return;
        }
        final String pwdOne = newPwdOne.getText().toString().trim();
        if (TextUtils.isEmpty(pwdOne)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        final String pwdTwo = newPwdTwo.getText().toString().trim();
        if (TextUtils.isEmpty(pwdTwo)) {
            Toast.makeText(this, "请再次确认新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Exact, case-sensitive comparison of the trimmed values: "abc" and "abc " match after
        // trimming, but "abc" and "ABC" do not.
        if (!pwdOne.equals(pwdTwo)) {
            Toast.makeText(this, "新密码不一致,请重新输入!", Toast.LENGTH_SHORT).show();
            return;
        }
        savePassword();
    }

    private void savePassword() {
        // The trailing slash meets Retrofit's rule that a base URL ends with "/"; the scalars
        // converter keeps the reply as a raw String for the manual JSON parsing below.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject head = requestHelper.buildCmdRequest("reset_teacher_account_passwd");
        JSONObject data = requestHelper.buildJson(
                "teacher_id", app.getUserInfo().getTeacher_id(),
                "operate_account_id", app.getAccount(),
                "old_passwd", oldPwd.getText().toString().trim(),
                "new_passwd", newPwdOne.getText().toString().trim());
        String time = requestHelper.getCurrentTime();
        // The signature covers the timestamp and the merged head-plus-data object; the same time
        // string is passed to getResponse, so the sent timestamp matches the signed one.
        String signature = requestHelper.computeSignatureAt(time, requestHelper.putCond(head, data));
        service.getResponse(requestHelper.putCond(head, data).toString(), time, signature).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    Toast.makeText(ChangePasswordAct.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                    // Any code other than "0" leaves the screen open for another try after the msg
                    // toast.
                    if (object.getString("code").equals("0")) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ChangePasswordAct.this, "修改密码失败,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(ChangePasswordAct.this, "修改密码失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
