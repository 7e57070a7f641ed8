/*
 * Shows a dialog for changing the account: it displays the current account and has two fields for
 * the new one. Confirm checks that both fields are non-empty, that both have mobile-number format,
 * and that they are equal. Only then does it pass the new account to OnAccountConfirmListener and
 * dismiss. Each failed check shows a toast and leaves the dialog open. A tap on the backdrop or
 * cancel closes the dialog, while a tap on the inner content is ignored.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import melrator.xzd.ihere.com.R;

public class UpdateAccountDialog extends Dialog implements View.OnClickListener {

    Context context;
    String account;
    private OnAccountConfirmListener confirmListener;
    private TextView sureView;
    private TextView cancelView;
    TextView accountView;
    TextView newAccountView;
    TextView confirmAccountView;
    private View outerLayout;
    private View innerLayout;

    public UpdateAccountDialog(Context context, String account) {
        super(context, R.style.DateDialog);
        this.context = context;
        this.account = account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_account);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        outerLayout = findViewById(R.id.ly_myinfo_changebirth);
        innerLayout = findViewById(R.id.ly_myinfo_changebirth_child);
        sureView = (TextView) findViewById(R.id.btn_myinfo_sure);
        cancelView = (TextView) findViewById(R.id.btn_myinfo_cancel);
        accountView = findViewById(R.id.account);
        accountView.setText(account);
        newAccountView = findViewById(R.id.new_account);
        confirmAccountView = findViewById(R.id.new_account_t);
        outerLayout.setOnClickListener(this);
        // The inner content gets this handler too, so its taps are consumed and ignored instead of
        // reaching the outer backdrop, which dismisses the dialog.
        innerLayout.setOnClickListener(this);
        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public void setOnConfirmListener(OnAccountConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    private boolean isValidPhone(String account) {
        if(TextUtils.isEmpty(account)) {
            return false;
        } else {
            // Accepts exactly 11 digits: a 1, then 3, 5 or 8, then nine more digits. matches()
            // requires the whole string to fit, so "13800000000" passes while "12800000000" or a
            // 12-digit string fails.
            return account.matches("[1][358]\\d{9}");
        }

    }
    public interface OnAccountConfirmListener {
        void onConfirm(String newAccount);
    }

    @Override
    public void onClick(View v) {
        // The checks run in order (empty, then format, then equality), and only the first failure
        // is reported.
        if (v == sureView) {
            if(!TextUtils.isEmpty(newAccountView.getText().toString()) && !TextUtils.isEmpty(confirmAccountView.getText().toString())) {
                if(isValidPhone(newAccountView.getText().toString()) && isValidPhone(confirmAccountView.getText().toString())) {
                    // The two entries must be identical: "13800000000" and "13800000001" both pass
                    // the format check but fail here.
                    if (newAccountView.getText().toString().equals(confirmAccountView.getText().toString())) {
                        if (confirmListener != null) {
                            // The listener receives the new account text; with no listener
                            // registered, the dialog still dismisses.
                            confirmListener.onConfirm(newAccountView.getText().toString());
                        }
                        dismiss();
                    } else {
                        Toast.makeText(context, "账号输入不一致!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "输入的账号不是手机号!", Toast.LENGTH_LONG).show();
                }
            } else {
                    Toast.makeText(context, "请输入新账号!", Toast.LENGTH_LONG).show();
            }
        } else {
            // 点击内容区域不关闭
            if (v == innerLayout) {
                return;
            }
            // Any other tap, whether on the backdrop or on cancel, closes the dialog without
            // notifying the listener.
            dismiss();
        }
    }
}
