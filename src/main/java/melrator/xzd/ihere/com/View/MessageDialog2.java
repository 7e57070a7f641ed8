/*
 * Confirmation dialog that reuses the delect_dialog layout and puts a message supplied by the
 * caller into its text_context view. Sure notifies the OnConfirmListener and closes. Cancel and
 * the outer backdrop close without a callback, and taps on the inner panel are ignored, so the
 * dialog stays open.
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

public class MessageDialog2 extends Dialog implements View.OnClickListener{

    private Context context;
    private OnConfirmListener listener;
    private View outerLayout, innerLayout;
    private TextView cancelButton, sureButton; TextView messageText;
    String message;

    public MessageDialog2(Context context,String message) {
        super(context, R.style.DateDialog);
        this.context = context;
        this.message=message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delect_dialog);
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
        messageText = (TextView) findViewById(R.id.text_context);
        // The message is applied only here, so its text has to come through the constructor before
        // the dialog is shown.
        messageText.setText(message);
        // The inner panel listens only so that its taps reach onClick and return early instead of
        // closing the dialog.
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
        // A sure tap still closes the dialog when no listener has been set.
        if (v == sureButton) {
            if(listener!= null){
                listener.onConfirm();
            }
        } else if(v == sureButton){


        }else if (v == innerLayout) {
            return;
        }else {
            dismiss();
        }
        dismiss();
    }


    public interface OnConfirmListener{
        abstract void onConfirm();
    }

}
