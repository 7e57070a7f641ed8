/*
 * Shows a plain-text dialog with separate listeners for its sure and cancel buttons. Each button
 * calls its own listener, if one is set, and then closes the dialog. Taps on the inner panel are
 * ignored, and a tap on the outer container closes the dialog without calling either listener. The
 * texts are stored by the constructor and bound in onCreate.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import melrator.xzd.ihere.com.R;

public class SettingDialog extends Dialog implements View.OnClickListener {
    TextView titleView;
    TextView contentView;
    TextView sureButton;
    TextView cancelButton;
    private Context context;
    private View containerLayout;
    private View childLayout;
    private OnSureListener sureListener;
    private OnCancelListener cancelListener;
    String title;
    String content;
    String sureText;
    String cancelText;

    public interface OnSureListener {
        void onSure();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    /**
     * The argument order is sureText before cancelText, which is the reverse of ConfirmDialog2.
     */
    public SettingDialog(Context context, String title, String content, String sureText, String cancelText) {
        super(context, R.style.DateDialog);
        this.context = context;
        this.title = title;
        this.content = content;
        this.sureText = sureText;
        this.cancelText = cancelText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seting_dialog);

        // On Lollipop and later, the layout draws under a transparent status bar. Older versions
        // only get the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        containerLayout = findViewById(R.id.ly_myinfo_changebirth);
        childLayout = findViewById(R.id.ly_myinfo_changebirth_child);
        sureButton = (TextView) findViewById(R.id.btn_myinfo_sure);
        cancelButton = (TextView) findViewById(R.id.btn_myinfo_cancel);
        titleView = (TextView) findViewById(R.id.tv_share_title);
        contentView = (TextView) findViewById(R.id.text_context);

        // Plain String values are shown as they are, so HTML tags in the title or content appear
        // literally.
        titleView.setText(title);
        contentView.setText(content);
        sureButton.setText(sureText);
        cancelButton.setText(cancelText);

        containerLayout.setOnClickListener(this);
        // The inner panel is registered only so that onClick can recognize it and ignore its taps,
        // which would otherwise reach the dismissing container.
        childLayout.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setSureListener(OnSureListener listener) {
        this.sureListener = listener;
    }

    /**
     * Both listeners are optional. Without them the buttons still close the dialog.
     */
    public void setCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == sureButton) {
            if (sureListener != null) {
                sureListener.onSure();
            }
        } else if (v == cancelButton) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        } else if (v == childLayout) {
            return;
        } else {
            dismiss();
        }
        dismiss();
    }
}
