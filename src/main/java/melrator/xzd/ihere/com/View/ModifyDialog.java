/*
 * Shows a selection dialog titled with the given name and turns a tap on one of four option views
 * into an integer code for OnSelectListener: qingjia gives 5, kuanghui 4, qiandao 1 and weiqiandao
 * 0. A tap on the ly_myinfo_changebirth layout closes the dialog without a callback. Each option
 * case stores the code, notifies the listener if one is set, and then dismisses.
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

public class ModifyDialog extends Dialog implements View.OnClickListener {
    private TextView nameView;
    private TextView qingjiaView;
    private TextView kuanghuiView;
    private TextView qiandaoView;
    private TextView weiqiandaoView;
    String name;
    private LinearLayout changeBirthLayout;
    private Context context;
    private ModifyDialog.OnSelectListener listener;
    /**
     * Holds -1 until the first option tap; each option case overwrites it before calling the
     * listener.
     */
    int selected=-1;
    /**
     * name is only stored here and written to the name view during onCreate, so changing the field
     * after the dialog is created has no visible effect.
     */
    public ModifyDialog(Context context, String name) {
        super(context, R.style.DateDialog);
        this.context = context;
        this.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_dialog);
        // On API 21 and later the layout extends under a transparent status bar; older versions
        // use the translucent-status flag.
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
        nameView=(TextView)findViewById(R.id.name);
        nameView.setText(name);
        qingjiaView=(TextView)findViewById(R.id.qingjia);
        qingjiaView.setOnClickListener(this);

        kuanghuiView=(TextView)findViewById(R.id.kuanghui);
        kuanghuiView.setOnClickListener(this);

        // Registered so a tap on this layout closes the dialog without notifying; the option views
        // have their own registrations with the same listener.
        changeBirthLayout = (LinearLayout) findViewById(R.id.ly_myinfo_changebirth);
        changeBirthLayout.setOnClickListener(this);

        qiandaoView=(TextView)findViewById(R.id.qiandao);
        qiandaoView.setOnClickListener(this);

        weiqiandaoView=(TextView)findViewById(R.id.weiqiandao);
        weiqiandaoView.setOnClickListener(this);

    }

    public void setOnSelectListener(ModifyDialog.OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onSelected(int selected);

    }
    @Override
    public void onClick(View v) {
       // There is no default case, so a view with any other id that reaches here neither notifies
       // nor dismisses.
       switch (v.getId()) {

            // The codes do not follow layout order (5, 4, 1, 0), so a listener must compare
            // against these exact numbers; with no listener set, the dialog still dismisses.
            case R.id.qingjia:
                selected=5;
                if (listener != null) {
                    listener.onSelected(selected);
                }
                dismiss();
                break;
            case R.id.kuanghui:
                selected=4;
                if (listener != null) {
                    listener.onSelected(selected);
                }
                dismiss();
                break;
            case R.id.ly_myinfo_changebirth:
                dismiss();
                break;
            case R.id.qiandao:
                selected=1;
                if (listener != null) {
                    listener.onSelected(selected);
                }
                dismiss();
                break;
            case R.id.weiqiandao:
                selected = 0;
                if (listener != null) {
                    listener.onSelected(selected);
                }
                dismiss();
                break;
}
    }
}
