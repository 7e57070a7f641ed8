/*
 * Shows a confirm/cancel dialog built from the dialog_other layout and reports only the apply tap
 * to a registered OnApplyListener. The listener is read when the tap happens, so it can be set
 * before or after the dialog is shown. Every tap handled in onClick ends by dismissing the dialog.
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

public class ApplyDialog2  extends Dialog implements View.OnClickListener {
    /**
     * Null until setOnApplyListener is called; onClick checks for null, so an apply tap without a
     * listener only closes the dialog.
     */
    private ApplyDialog2.OnApplyListener listener;
    TextView applyView;
    TextView cancelView;
    Context context;

    public ApplyDialog2(Context context) {
        super(context, R.style.DateDialog);
        this.context =context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_other);

        // On API 21 and later the layout extends under the status bar, which is painted
        // transparent; older versions use the translucent-status window flag instead.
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
        // Views exist only after setContentView, so these lookups must come after it; the ids
        // wired here are the ones onClick switches on.
        cancelView=(TextView)findViewById(R.id.canle);
        cancelView.setOnClickListener(this);
        applyView=(TextView)findViewById(R.id.apply);
        applyView.setOnClickListener(this);
    }

    public void setOnApplyListener(OnApplyListener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.canle:
                this.dismiss();
                break;
            case R.id.apply:

                // The callback runs before the dialog is dismissed.
                if(listener!=null){
                    listener.onApply();
                }
                dismiss();
                break;

            // Any other view that uses this listener just closes the dialog.
            default:
                dismiss();
                break;
        }
    }

    public interface OnApplyListener{
        void onApply();
    }
}
