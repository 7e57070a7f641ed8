/*
 * Contact card for one person: it shows a name and a phone number and, when the number is
 * non-empty, lets the user start a text message or a phone call to it. onCreate enables the two
 * action icons only for a non-empty number, and otherwise shows grey icons without listeners.
 * onClick starts the matching intent and checks the CALL_PHONE runtime permission before a call.
 * The dialog then closes after every tap it handles.
 */
package melrator.xzd.ihere.com.View;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import melrator.xzd.ihere.com.R;

public class SmsOptInDialog2 extends Dialog implements View.OnClickListener {
    private Context context;
    FrameLayout layout;
    TextView phoneText,nameText;
    ImageView phoneIcon,messageIcon;
    String phone,name;

    public SmsOptInDialog2(Context context, String mobile,String name) {
        super(context, R.style.DateDialog);
        this.context = context;
        this.phone=mobile;
        this.name=name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sms_optin);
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
        nameText=findViewById(R.id.studentname);
        phoneText=findViewById(R.id.studentphone);
        phoneIcon=findViewById(R.id.ivphone);
        messageIcon=findViewById(R.id.ivmessage);
        layout=findViewById(R.id.layout);
        // A tap on the surrounding layout reaches the default branch of onClick and closes the
        // dialog.
        layout.setOnClickListener(this);
        nameText.setText(name);
        phoneText.setText(phone);
        // Without a number the icons get grey images and no click listeners, so tapping them does
        // nothing.
        if(!TextUtils.isEmpty(phone)){
            phoneIcon.setImageResource(R.drawable.phonea);
            messageIcon.setImageResource(R.drawable.message);
            phoneIcon.setOnClickListener(this);
            messageIcon.setOnClickListener(this);
        }else {
            phoneIcon.setImageResource(R.drawable.phone_hui);
            messageIcon.setImageResource(R.drawable.message_hui);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivmessage:
                // ACTION_SENDTO with an smsto URI opens a messaging app addressed to the number;
                // nothing is sent from here.
                Intent sms_intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phone));
                context.startActivity(sms_intent);
                break;
            case R.id.ivphone:
                // A call needs CALL_PHONE. The context must be an Activity in this branch, because
                // it is cast to one for the rationale check and for the permission request.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {
                    // When the system says a rationale should be shown, an alert that cannot be
                    // cancelled offers to open this app's settings page; its negative button
                    // closes this dialog.
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)){
                        new AlertDialog.Builder(context).setTitle("提示")
                                .setMessage("当前应用无拨打电话权限\n您将无法正常拨打电话！")
                                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent mIntent = new Intent();
                                        mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        mIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                        context.startActivity(mIntent);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SmsOptInDialog2.this.dismiss();
                            }
                        }).setCancelable(false).show();
                    }else {
                        // The result of this request, with request code 1, is delivered to the
                        // Activity's onRequestPermissionsResult, not to this dialog, and no call
                        // is placed now.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    }
                }else {
                    // ACTION_CALL dials at once without a further confirmation screen, which is
                    // why the permission is checked first.
                    Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
                    context.startActivity(intent);
                }
                break;
            default:
                dismiss();
        }
        // Every tap closes the dialog, so the rationale alert or the permission prompt stays on
        // screen after this dialog has gone.
        dismiss();
    }

}
