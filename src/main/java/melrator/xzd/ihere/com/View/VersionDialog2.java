/*
 * Shows a message dialog whose title and body come from the constructor, and forwards a tap on its
 * cancel view to this class's own OnCancelListener. Unlike the other dialogs, onClick never
 * dismisses, so closing the dialog on cancel is left to the listener.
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

public class VersionDialog2 extends Dialog implements View.OnClickListener {
    /**
     * This is the nested interface, not Dialog's; the setter below overloads
     * Dialog.setOnCancelListener(DialogInterface.OnCancelListener) rather than replacing it.
     */
    private VersionDialog2.OnCancelListener listener;
    /**
     * Public so callers can reach the view, but it is null until onCreate runs.
     */
    public TextView cancelView;
    String content;
    String title;
    private TextView contentView;
    private TextView titleView;

    public VersionDialog2(Context context, String content, String title) {
        super(context, R.style.ShareDialog);
        this.content = content;
        this.title = title;
    }

    public void setOnCancelListener(VersionDialog2.OnCancelListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pakge_version);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Status bar color
            window.setStatusBarColor(Color.TRANSPARENT);

        } else {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // content and title are read once here, so they must be passed to the constructor; there
        // is no setter that updates them later.
        contentView = (TextView) findViewById(R.id.text_cont);
        contentView.setText(content);

        cancelView = (TextView) findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
    }

    //取消按钮监听接口
    public interface OnCancelListener {
        public void onCancel();
    }

    @Override
    public void onClick(View v) {
        //取消按钮被点击了
        if (v == cancelView && listener != null) {
            listener.onCancel();
        }
    }
}
