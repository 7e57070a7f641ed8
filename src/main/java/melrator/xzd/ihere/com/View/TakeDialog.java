/*
 * Dialog that confirms a person and a date before passing them to OnTakeListener. The name and id
 * start from the constructor and can be replaced by choosing a contact in RadioPersonAct, which
 * sends the choice back as a local broadcast. The date starts as today, and tapping it opens a
 * DatePickerDialog that writes back a new "yyyy-MM-dd" string. The sure button reports the name,
 * id and date text but does not close the dialog; the outer container closes it.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.AddressBookTool.RadioPersonAct;
import melrator.xzd.ihere.com.R;

public class TakeDialog extends Dialog implements View.OnClickListener {
    TextView nameView;
    TextView timeView;
    TextView sureButton;
    private View container;
    /**
     * The broadcast receiver overwrites the name and id, so the confirm callback reports the
     * latest contact picked.
     */
    String personName;
    String personId;
    private Context context;
    private OnTakeListener listener;

    public interface OnTakeListener {
        void onTakeConfirmed(String name, String id, String time);
    }

    public TakeDialog(Context context,String name, String id) {
        super(context, R.style.DateDialog);
        this.context = context;
        this.personName = name;
        this.personId = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_dialog);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        nameView = (TextView)findViewById(R.id.take_name);
        nameView.setOnClickListener(this);
        nameView.setText(personName);
        timeView = (TextView)findViewById(R.id.take_time);
        timeView.setOnClickListener(this);

        Date date = new Date();
        // This format matches DatePickerDialog's output, so the date text is always "yyyy-MM-dd",
        // whether it is the default or a picked date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        timeView.setText(sdf.format(date));

        sureButton = (TextView)findViewById(R.id.btn_myinfo_sure);
        container = findViewById(R.id.ly_myinfo_changebirth);
        container.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A Dialog's onStart runs from show and its onStop from dismiss, so the receiver stays
        // registered for as long as the dialog is showing, including while RadioPersonAct is in
        // front.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        // The sender must broadcast this exact action string through LocalBroadcastManager for the
        // receiver to fire.
        filter.addAction("com.abc.activity.addressbook.RADIOSELECT");
        manager.registerReceiver(personReceiver, filter);
    }

    @Override
    protected void onStop() {
        // Unregistering here pairs with the registration in onStart. A broadcast sent after
        // dismiss is not received.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(personReceiver);
        super.onStop();
    }

    public void setTakeListener(OnTakeListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_myinfo_sure) {
            if(listener != null){
                // The date is read from the view text, so it reflects the last date picked or
                // today's default.
                listener.onTakeConfirmed(personName, personId, timeView.getText().toString());
            }

        } else if (id == R.id.ly_myinfo_changebirth) {
            dismiss();
        }
        else if(id == R.id.take_name){
            // The chosen contact comes back through personReceiver and not through an activity
            // result.
            Intent intent1 = new Intent(context, RadioPersonAct.class);
            context.startActivity(intent1);
        }
        else if(id == R.id.take_time){
            // Mode 1 keeps the picker's title visible. Setting the listener after show works
            // because the picker reads it only when its sure button is tapped.
            final DatePickerDialog take_PickerDialog = new DatePickerDialog(context,1);
            take_PickerDialog.show();
            take_PickerDialog.setDateSelectListener(new DatePickerDialog.OnDateSelectListener(){
                @Override
                public void onDateSelected(String s){
                    timeView.setText(s);
                }
            });
        }
    }

    BroadcastReceiver personReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender must put a Contact2 under the "student" extra, because its name and id
            // are read without any check.
            Contact2 student = (Contact2) intent.getSerializableExtra("student");
            personName = student.getName();
            personId = student.getId();
            nameView.setText(personName);
        }
    };

}
