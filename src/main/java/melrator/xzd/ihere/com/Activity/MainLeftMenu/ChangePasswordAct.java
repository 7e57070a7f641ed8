package melrator.xzd.ihere.com.Activity.MainLeftMenu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;

/**
 * 修改密码
 */

public class ChangePasswordAct extends BaseActivity {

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
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindListeners();
            }
        });
    }

    /**
     * Runs on every confirm tap. Fields are checked in order: old password, new password, then
     * confirmation. The first empty one (after trimming) shows a toast and stops the check. Saving
     * is reached only when both new entries match.
     */
    private void bindListeners() {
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
        // Both values are already trimmed, so entries that differ only in leading or trailing
        // spaces count as equal.
        if (!pwdOne.equals(pwdTwo)) {
            Toast.makeText(this, "新密码不一致,请重新输入!", Toast.LENGTH_SHORT).show();
            return;
        }
        savePassword();
    }

    private void savePassword() {
    }
}
