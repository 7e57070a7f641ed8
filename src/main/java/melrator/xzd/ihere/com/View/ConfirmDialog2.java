/*
 * Shows a two-button confirmation dialog whose title and body are parsed as HTML, and reports the
 * button tapped through OnResultListener as a string. The constructor only stores the texts;
 * onCreate inflates the layout and binds them, so the texts are fixed once the dialog is shown.
 * Sure reports "1" and cancel reports "0", and neither button closes the dialog, so the listener
 * must dismiss it. A tap on the outer container closes the dialog without any result.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import melrator.xzd.ihere.com.R;

public class ConfirmDialog2 extends Dialog implements View.OnClickListener {
    TextView titleView;
    TextView contentView;
    TextView sureButton;
    TextView cancelButton;
    private View containerLayout;
    private OnResultListener listener;
    private Context context;
    String title;
    String content;
    String sureText;
    String cancelText;

    /**
     * The argument order is cancelText before sureText, which is the reverse of SettingDialog's
     * constructor.
     */
    public ConfirmDialog2(Context context, String title, String content, String cancelText, String sureText) {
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
        setContentView(R.layout.select_dialog);

        // On Lollipop and later, the layout extends under a transparent status bar. Older versions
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

        titleView = (TextView) findViewById(R.id.tv_share_title);
        // Html.fromHtml renders tags in the title and content. The two button labels are set as
        // plain text, so any markup in them shows literally.
        titleView.setText(Html.fromHtml(title));
        contentView = (TextView) findViewById(R.id.text_context);
        contentView.setText(Html.fromHtml(content));

        cancelButton = (TextView) findViewById(R.id.btn_myinfo_cancel);
        cancelButton.setText(cancelText);
        sureButton = (TextView) findViewById(R.id.btn_myinfo_sure);
        sureButton.setText(sureText);

        containerLayout = findViewById(R.id.ly_myinfo_changebirth);
        // The container dismisses on tap. The buttons have their own listeners, so taps on them
        // are handled there instead.
        containerLayout.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    /**
     * 设置结果监听
     *
     * @param listener
     */
    public void setResultListener(OnResultListener listener) {
        // The listener is read at click time, so it may be set before or after show.
        this.listener = listener;
    }

    /**
     * view点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both button branches only call the listener, and the dialog stays open until someone
        // calls dismiss.
        if (id == R.id.btn_myinfo_sure) {
            if (listener != null) {
                listener.onResult("1");
            }

        } else if (id == R.id.btn_myinfo_cancel) {
            if (listener != null) {
                listener.onResult("0");
            }

        } else if (id == R.id.ly_myinfo_changebirth) {
            dismiss();
        }
    }

    /**
     * The result is "1" for the sure button and "0" for the cancel button.
     */
    public interface OnResultListener {
        void onResult(String result);
    }
}
