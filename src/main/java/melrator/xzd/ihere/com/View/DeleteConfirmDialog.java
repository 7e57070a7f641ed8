/*
 * Yes-or-no dialog built from the delect_dialog layout. Callers register an OnConfirmListener and,
 * optionally, a CancelListener before the user taps, and onClick routes each tap by the view it
 * came from.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import melrator.xzd.ihere.com.R;

/**
 * Confirm dialog. Sure calls onConfirm and then closes. Cancel calls onCancel, if set, and closes;
 * a tap on the backdrop closes without calling either.
 */
public class DeleteConfirmDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private OnConfirmListener listener;
    private View outerLayout, innerLayout;
    private TextView cancelButton, sureButton;

    public DeleteConfirmDialog(Context context) {
        super(context, R.style.DateDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delect_dialog);
        // Content runs behind the status bar, which is painted transparent from Lollipop on and
        // made translucent before it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);

        }else {
            Window window = getWindow();
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.addFlags(flagTranslucentStatus);

        }
        outerLayout = findViewById(R.id.ly_myinfo_changebirth);
        innerLayout = findViewById(R.id.ly_myinfo_changebirth_child);

        sureButton = (TextView) findViewById(R.id.btn_myinfo_sure);
        cancelButton = (TextView) findViewById(R.id.btn_myinfo_cancel);
        // The inner panel listens only so that its taps reach onClick and return there, which
        // keeps the dialog open.
        outerLayout.setOnClickListener(this);
        innerLayout.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);


    }



    public void setOnConfirmListener(OnConfirmListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The order of checks matters: a cancel tap with no CancelListener fails its branch and
        // falls through to the final else, so it still closes the dialog.
        if (v == sureButton) {
            if(listener!= null){
                listener.onConfirm();
            }
        } else if (v == cancelButton && cancelListener != null) {
            cancelListener.onCancel();
        } else if (v == innerLayout) {
            return;
        }else {
            dismiss();
        }
        dismiss();
    }


    public interface OnConfirmListener{
        abstract void onConfirm();
    }

    /**
     * Optional; stays null until setCancelListener is called.
     */
    private CancelListener cancelListener;

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface CancelListener {
        void onCancel();
    }

}
