/*
 * Places a direct phone call, handling the CALL_PHONE runtime permission first. Without the
 * permission, it either shows a dialog that leads to the app's settings page, when the system says
 * a rationale should be shown, or requests the permission with code 1. In neither case is the call
 * placed, so the caller must call again after the grant. Any exception is printed and swallowed.
 */
package melrator.xzd.ihere.com.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import melrator.xzd.ihere.com.R;

public class PhoneCallHelper {
    public static void callPhone(final Context context, final String phoneNumber){
        try {
            // The outer if has no braces: its body is the rationale if/else, and the final else,
            // reached only when permission is granted, places the call.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context,//检查CALL_PHONE（拨打电话）权限
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        (Activity)context,
                        Manifest.permission.CALL_PHONE)){
                    new AlertDialog.Builder(context,R.style.AlertDialogTheme).setTitle("提示")
                            .setMessage("当前应用无拨打电话权限\n您将无法正常拨打电话！")
                            .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                    context.startActivity(intent);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setCancelable(false).show();
                }else {
                    // The result comes back to the Activity's onRequestPermissionsResult with
                    // request code 1.
                    ActivityCompat.requestPermissions((Activity)context,
                            new String[]{Manifest.permission.CALL_PHONE}, 1);
                }
            else {
                // ACTION_CALL dials at once, without the dialer confirmation that ACTION_DIAL
                // shows.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                context.startActivity(intent);
            }
        }catch (Exception e){
            // A ClassCastException from a context that is not an Activity ends up here.
            e.printStackTrace();
        }
    }
}
