/*
 * Builds a dialog without a title that shows msg and forwards taps on its confirm button to the
 * listener; the dialog does nothing else on confirm.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import melrator.xzd.ihere.com.R;

/**
 * A message with one confirm button; what confirming does is up to the listener.
 */
public class TipDialog extends Dialog {

    private TipConfirmListener confirmListener;

    public interface TipConfirmListener {
        void onConfirm();
    }

    public TipDialog(Context context, String msg) {
        super(context);
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tip);
        ((TextView) findViewById(R.id.tip_message)).setText(msg);
        findViewById(R.id.tip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after construction; while
                // it is unset, the tap does nothing.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
    }

    public void setConfirmListener(TipConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
