/*
 * An Umeng notification-click activity shows a layout with one text view. When a message arrives
 * it reads the "body" extra and hands it to MyNotificationService under the key "UmengMsg". That
 * service then parses the message and shows it.
 */
package melrator.xzd.ihere.com.Push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.umeng.message.UmengNotifyClickActivity;

import melrator.xzd.ihere.com.R;

public class MipushTestActivity extends UmengNotifyClickActivity {

    private static String TAG = MipushTestActivity.class.getName();

    private TextView messageView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_mipush);
        messageView = (TextView) findViewById(R.id.mipushTextView);
    }

    @Override
    public void onMessage(Intent intent) {
        // The base class handles the message first; forwarding happens afterwards.
        super.onMessage(intent);

        String message = intent.getStringExtra("body");
        // A null or empty body starts no service, so nothing is shown for it.
        if (!TextUtils.isEmpty(message)) {
            Intent pushIntent = new Intent();
            pushIntent.setClass(this, MyNotificationService.class);
            pushIntent.putExtra("UmengMsg", message);
            startService(pushIntent);
        }
    }
}
