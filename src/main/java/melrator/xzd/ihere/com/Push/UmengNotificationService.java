/*
 * Umeng's message service callback forwards every received "body" string to MyNotificationService
 * under "UmengMsg". It does no parsing or filtering of its own.
 */
package melrator.xzd.ihere.com.Push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.UmengMessageService;

public class UmengNotificationService extends UmengMessageService {

    @SuppressLint("LongLogTag")
    @Override
    public void onMessage(Context context, Intent intent) {
        Log.i("UmengNotificationService", "onMessage");

        // A null or empty body is still forwarded. MyNotificationService then fails to parse it
        // and shows nothing.
        String message = intent.getStringExtra("body");
        Intent myIntent = new Intent();
        myIntent.setClass(context, MyNotificationService.class);
        myIntent.putExtra("UmengMsg", message);
        context.startService(myIntent);
    }
}
