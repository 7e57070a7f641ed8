/*
 * Receives click and dismiss broadcasts for posted notifications and reports them to Umeng's
 * tracker. It rebuilds the UMessage from the "MSG" string and branches on the "ACTION" code: 10
 * for a click, 11 for a dismiss.
 */
package melrator.xzd.ihere.com.Push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class NotificationBroadcast extends BroadcastReceiver {

    private static final String TAG = NotificationBroadcast.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("MSG");
        // With no extra the value is -1, which matches no case, so nothing is tracked.
        int action = intent.getIntExtra("ACTION",-1);
        try {
            // A null or malformed string throws and is caught below before any tracking.
            UMessage msg = new UMessage(new JSONObject(message));
            switch (action) {
                case 10://点击
                    Log.i(TAG,"click notification");
                    UTrack.getInstance(context).setClearPrevMessage(true);
                    // Clearing the shared field stops MyNotificationService from reporting a
                    // clicked message as dismissed when the next message arrives.
                    MyNotificationService.pendingMessage = null;
                    UTrack.getInstance(context).trackMsgClick(msg);
                    break;
                case 11://关闭
                    Log.i(TAG,"dismiss notification");
                    UTrack.getInstance(context).setClearPrevMessage(true);
                    UTrack.getInstance(context).trackMsgDismissed(msg);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
