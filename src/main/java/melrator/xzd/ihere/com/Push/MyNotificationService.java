/*
 * Builds and posts a custom notification for each pushed message. onStartCommand parses the JSON
 * string under "UmengMsg" into a UMessage. If the message stored in pendingMessage is still set,
 * it reports that message as dismissed, then shows the new one and stores it. A click broadcasts
 * the raw string to NotificationClickReceiver. Removing the notification broadcasts action 11 to
 * NotificationBroadcast, which also clears pendingMessage on a click.
 */
package melrator.xzd.ihere.com.Push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

import melrator.xzd.ihere.com.R;

public class MyNotificationService extends Service {
    /**
     * Filled lazily by getNotificationManager; read it only through that method.
     */
    NotificationManager notificationManager;
    /**
     * Static, so it outlives a single service instance within the process and is shared with
     * NotificationBroadcast, which sets it to null on a click.
     */
    public static UMessage pendingMessage;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can be handed a null intent; it returns at once without posting
        // anything.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String message = intent.getStringExtra("UmengMsg");
        try {
            // A missing or malformed string throws here and is caught below, so nothing is shown
            // and pendingMessage keeps its old value.
            UMessage msg = new UMessage(new JSONObject(message));
            // The message shown before is reported dismissed only while it is still pending, that
            // is, when it was not clicked.
            if (pendingMessage != null) {
                UTrack.getInstance(getApplicationContext()).setClearPrevMessage(true);
                UTrack.getInstance(getApplicationContext()).trackMsgDismissed(pendingMessage);
            }
            showNotification(msg, message);
            // Stored only after the notification is posted, so a failure in showNotification
            // leaves the previous message in place.
            pendingMessage = msg;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Fills the custom layout with the title, text and large icon, attaches click and delete
     * intents, and posts the notification.
     */
    private void showNotification(UMessage msg, String messageStr){
        NotificationCompat.Builder mBuilder = createNotificationBuilder();

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_view);
        remoteViews.setTextViewText(R.id.notification_title, msg.title);//标题
        remoteViews.setTextViewText(R.id.notification_text, msg.text);//内容
        remoteViews.setImageViewBitmap(R.id.notification_large_icon,new UmengMessageHandler().getLargeIcon(this,msg));//设置图标

        Intent clickIntent = new Intent(this, NotificationClickReceiver.class);
        clickIntent.putExtra("message", messageStr);
        // The id is in whole seconds. Two messages in the same second share it, so the second
        // notify replaces the first, and FLAG_UPDATE_CURRENT gives the click intent the newer
        // message string.
        int id = (int) (System.currentTimeMillis() / 1000);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent dismissPendingIntent = createDismissIntent(this, msg);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_log);
        mBuilder.setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(dismissPendingIntent)
                .setSmallIcon(new UmengMessageHandler().getSmallIconId(this,msg))//设置通知小ICON
                .setTicker(msg.ticker)
                .setAutoCancel(true)
                .setVibrate(new long[]{0, 1000, 1000, 1000})
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setLargeIcon(bitmap);
        // The same id serves as the notification id and the click request code.
        getNotificationManager().notify(id, mBuilder.build());
    }

    private NotificationManager getNotificationManager(){
        if(notificationManager == null){
            notificationManager = (NotificationManager) MyNotificationService.this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }


    /**
     * Creates the channel on API 26 and above and returns a builder bound to it with default
     * title, text and icon. showNotification then sets a custom content view and its own small
     * icon on top of these.
     */
    private NotificationCompat.Builder createNotificationBuilder(){
        String CHANNEL_ID =  "channel_id";
        // Importance, lights and vibration apply only when the channel is first created. Later
        // calls with the same id leave those settings unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 如果SDK版本是26及以上则必须使用NotificationChannel
            String CHANNEL_NAME = "channel_name";
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.canBypassDnd();
            notificationChannel.enableLights(true);
            //锁定屏幕可见否
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            //通知灯颜色
            notificationChannel.setLightColor(Color.RED);
            //是否显示角标
            notificationChannel.canShowBadge();
            //震动
            notificationChannel.enableVibration(true);
            notificationChannel.getAudioAttributes();
            notificationChannel.getGroup();
            //设置可绕过 请勿打扰模式
            notificationChannel.setBypassDnd(true);

            //设置震动模式
            long[] lon = new long[3];
            lon[0] = 100;
            lon[1] = 100;
            lon[2] = 200;

            // Three entries are read as delay 100 ms, vibrate 100 ms, pause 200 ms.
            notificationChannel.setVibrationPattern(lon);
            //是否会有灯光
            notificationChannel.shouldShowLights();
            getNotificationManager().createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyNotificationService.this, CHANNEL_ID);

        mBuilder.setContentTitle("新消息来了")
                .setContentText("周末到了，不用上班了")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);

        return  mBuilder;
    }
    /**
     * 获取关闭通知时的intent
     *
     * @param context
     * @param msg     当前要显示的消息实体
     */
    public PendingIntent createDismissIntent(Context context, UMessage msg) {
        Intent it = new Intent();
        it.setClass(context, NotificationBroadcast.class);
        // The raw JSON travels as a string so the receiver can rebuild the UMessage.
        it.putExtra("MSG", msg.getRaw().toString());
        // 11 selects the dismiss branch in NotificationBroadcast.
        it.putExtra("ACTION", 11);//关闭
        // The cast keeps only the low 32 bits of the millisecond count, so the request code can be
        // any int, negative ones included. FLAG_CANCEL_CURRENT drops an earlier matching
        // PendingIntent.
        int id = (int) (System.currentTimeMillis() + 1);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, it, PendingIntent. FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
