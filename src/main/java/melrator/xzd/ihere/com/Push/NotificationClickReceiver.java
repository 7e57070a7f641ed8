/*
 * Handles a notification click in two steps. It opens NotificationIntentParseActivity with the raw
 * message string, then broadcasts the same string with action 10 to NotificationBroadcast for
 * click tracking.
 */
package melrator.xzd.ihere.com.Push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import melrator.xzd.ihere.com.Activity.NotificationIntentParseActivity;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");

        Intent launchIntent = new Intent(context, NotificationIntentParseActivity.class);
        // Required because the activity is started from a receiver context rather than from an
        // activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        launchIntent.putExtra("message", message);
        context.startActivity(launchIntent);

        // Tracking runs after the launch, and it also clears the pending message that
        // MyNotificationService shares.
        Intent clickIntent = new Intent(context, NotificationBroadcast.class);
        clickIntent.putExtra("MSG", message);
        clickIntent.putExtra("ACTION", 10);
        context.sendBroadcast(clickIntent);
    }
}
