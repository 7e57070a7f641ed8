/*
 * Shows a full-window dialog with a title and five text options. Tapping an option passes that
 * option's displayed text to the registered OnItemClickListener and then dismisses the dialog.
 * Tapping the surrounding root layout only dismisses it. The title given to the constructor is
 * applied in onCreate, and the listener is read at tap time, so it can be set any time before a
 * tap.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import melrator.xzd.ihere.com.R;

public class ActionSheetDialog extends Dialog implements View.OnClickListener {
    private TextView zc;
    private TextView cd;
    private TextView zt;
    private TextView kk;
    private TextView xj;
    private OnItemClickListener listener;
    private LinearLayout rootView;

    private Context context;
    private TextView titleView;
    String title;

    /**
     * The title is only stored here and copied into the view during onCreate, so changing the
     * title field after that has no effect on what is shown.
     */
    public ActionSheetDialog(Context context, String title) {
        super(context, R.style.DateDialog);
        this.context = context;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bjdd_dialog);

        // From Lollipop on, the content is laid out behind a transparent status bar; older
        // versions fall back to requesting a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        titleView = findViewById(R.id.name);
        titleView.setText(title);
        rootView = (LinearLayout)findViewById(R.id.ly_myinfo_changebirth);
        // The backdrop container shares this click handler, and a tap on it dismisses the dialog
        // without notifying the listener.
        rootView.setOnClickListener(this);
        zc = (TextView) findViewById(R.id.zc);
        zc.setOnClickListener(this);
        cd = (TextView) findViewById(R.id.cd);
        cd.setOnClickListener(this);
        zt = (TextView) findViewById(R.id.zt);
        zt.setOnClickListener(this);
        kk = (TextView) findViewById(R.id.kk);
        kk.setOnClickListener(this);
        xj = findViewById(R.id.xj);
        xj.setOnClickListener(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String status);
    }

    @Override
    public void onClick(View v) {
        // Each option reports its displayed text rather than its id, so the listener's status
        // string is whatever the layout shows; with no listener registered, the tap still
        // dismisses the dialog.
        switch (v.getId()) {
            case R.id.zc:
                if (listener != null)
                    listener.onItemClick(zc.getText().toString());
                dismiss();
                break;
            case R.id.cd:
                if (listener != null)
                    listener.onItemClick(cd.getText().toString());
                dismiss();
                break;
            case R.id.zt:
                if (listener != null)
                    listener.onItemClick(zt.getText().toString());
                dismiss();
                break;
            case R.id.kk:
                if (listener != null)
                    listener.onItemClick(kk.getText().toString());
                dismiss();
                break;
            case R.id.xj:
                if (listener != null)
                    listener.onItemClick(xj.getText().toString());
                dismiss();
                break;
            case R.id.ly_myinfo_changebirth:
                dismiss();
                break;
        }
    }
}
