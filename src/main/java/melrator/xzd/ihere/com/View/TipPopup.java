/*
 * Each showTip call builds a padded TextView with the text and shows it full-width at the top of
 * the activity window. It then schedules its own dismissal two seconds later on the calling
 * thread's looper.
 */
package melrator.xzd.ihere.com.View;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import melrator.xzd.ihere.com.R;

/**
 * A short message shown over the top of the screen; a tap or two seconds close it.
 */
public class TipPopup extends PopupWindow {

    private final Context context;

    public TipPopup(Context context) {
        super(context);
        this.context = context;
    }

    public void showTip(String tip) {
        TextView text = new TextView(context);
        text.setText(tip);
        text.setTextColor(context.getResources().getColor(R.color.text_dark));
        text.setBackgroundColor(context.getResources().getColor(R.color.tip_bg));
        text.setPadding(24, 24, 24, 24);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(text);
        setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // The context must be an Activity, since its decor view anchors the popup.
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.TOP, 0, 0);
        // new Handler() binds to the current thread's looper, so showTip has to run on a thread
        // with a looper, such as the main one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the dismiss when a tap has already closed the popup.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, 2000);
    }
}
