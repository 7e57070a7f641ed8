/*
 * Holds process-wide state and starts the app's libraries once per process. onCreate stores the
 * singleton, initialises xUtils, loads the SQLCipher native libraries, builds the shared
 * image-loader options, initialises MobSDK and Umeng, and then sets up push through initPush. The
 * session values kept here (user, school, region, grade, token, account, URLs, module groups) are
 * plain holders with no validation. Screens register through addActivity so that finishAll and
 * exit can close every tracked screen.
 */
package melrator.xzd.ihere.com.Application;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mob.MobSDK;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.xutils.x;

import melrator.xzd.ihere.com.Bean.Mouble;
import melrator.xzd.ihere.com.Bean.School;
import melrator.xzd.ihere.com.Bean.URL;
import melrator.xzd.ihere.com.Bean.User;
import melrator.xzd.ihere.com.Bean.WebUrlBean;
import melrator.xzd.ihere.com.Push.UmengNotificationService;
import melrator.xzd.ihere.com.R;

public class MyApplication extends Application{

    /**
     * Null until setMoubleGroups is called, so readers must handle null.
     */
    List<List<Mouble>> moubleGroups;

    private int fontIndex;
    public DisplayImageOptions imageOptions;
    User user;
    School school;
    private String region = "";
    private String city = "";
    private String grade = "";
    private String tempName = "";
    private boolean loggedIn = false;
    private String nickname = "";
    /**
     * Assigned in onCreate; getAppInstance depends on it.
     */
    private static MyApplication instance;
    /**
     * Created in onCreate. It holds the screens registered through addActivity, in the order they
     * were added.
     */
    List<Activity> activities;
    ArrayList<WebUrlBean> webUrls = new ArrayList<>();
    URL url;

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    String account;
    private Handler mainHandler;

    /**
     * Only valid after onCreate has run. Before that, instance is null and this call throws
     * NullPointerException.
     */
    public static Application getAppInstance() {
        return instance.asApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other initialisation, so getAppInstance already works for everything
        // called from here on.
        instance = this;
        x.Ext.init(this);
        x.Ext.setDebug(false); // 是否输出debug日志
        // SQLCipher's native libraries must be loaded before any encrypted database is opened.
        // Doing it here runs it once per process, before any screen starts.
        SQLiteDatabase.loadLibs(this);
        // A linked list keeps the iterator removals in addActivity cheap.
        activities = new LinkedList<Activity>();
        // Builds the shared image options eagerly. The return value is ignored because
        // getImageOptions also caches it in imageOptions.
        getImageOptions();
        MobSDK.init(this);
        UMConfigure.setLogEnabled(true);
        // Umeng's common SDK is configured here, so the push setup in initPush runs after it.
        UMConfigure.init(this,"YOUR_UMENG_APPKEY","Umeng",1,"YOUR_UMENG_MESSAGE_SECRET");
        initPush();
    }

    private void initPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Created before the message handler below is registered, because dealWithCustomMessage
        // posts to it. Posting to the main looper lets the Toast show no matter which thread the
        // callback runs on.
        mainHandler = new Handler(getMainLooper());
        mPushAgent.setNotificationPlaySound(1);
        mPushAgent.setNotificationPlaySound(0);
        mPushAgent.setNotificationPlayVibrate(0);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                super.dealWithNotificationMessage(context, uMessage);
            }

            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Records the click and shows msg.custom on the main thread. context and msg are
                // final so the Runnable can capture them.
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                    }
                });
            }

            /**
             * 自定义通知栏样式的回调方法
             * */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // builder_id 1 selects the custom R.layout.notification_view, filled with the
                // message's title, text and large icon. Every other id, for example 0, falls back
                // to the SDK's default notification.
                switch (msg.builder_id) {
                    case 1:
                        Notification.Builder builder = new Notification.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                                R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
                                getLargeIcon(context, msg));
                        // setAutoCancel(true) removes the notification when it is tapped. The
                        // small icon comes from the SDK helper and the ticker comes from the
                        // message.
                        builder.setContent(myNotificationView)
                                .setSmallIcon(getSmallIconId(context, msg))
                                .setTicker(msg.ticker)
                                .setAutoCancel(true);

                        return builder.getNotification();
                    default:
                        return super.getNotification(context, msg);
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        /**
         * 自定义通知点击行为的回调处理
         * */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Custom actions only show the message's custom payload as a long Toast. The other
                // three click callbacks keep the SDK's default behaviour.
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        //注册推送服务
        mPushAgent.setNotificaitonOnForeground(true);
        // Success and failure send the same intent with no extras, so a receiver cannot tell the
        // outcome from the broadcast alone. The device token is not stored here.
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                sendBroadcast(new Intent("com.umeng.message.example.action.UPDATE_STATUS"));
            }

            @Override
            public void onFailure(String s, String s1) {
                sendBroadcast(new Intent("com.umeng.message.example.action.UPDATE_STATUS"));
            }
        });
        // Delivered pushes are handed to UmengNotificationService. The vendor registrations that
        // follow add three manufacturer channels alongside Umeng's own.
        mPushAgent.setPushIntentServiceClass(UmengNotificationService.class);
        //小米推送注册
        MiPushRegistar.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        //华为推送注册
        HuaWeiRegister.register(this);
        //魅族推送注册
        MeizuRegister.register(this, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
    }

    private Application asApplication() {
        return this;
    }

    /**
     * Builds one options object lazily and reuses it. Loading, empty-URI and failure states all
     * show R.drawable.default_log, and images are cached in memory and on disk. RGB_565 uses 2
     * bytes per pixel instead of 4, which halves bitmap memory but gives up alpha.
     */
    public DisplayImageOptions getImageOptions() {
        if (imageOptions == null)
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_log)
                    .showImageForEmptyUri(R.drawable.default_log)
                    .showImageOnFail(R.drawable.default_log)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(0)
                    .resetViewBeforeLoading(true)
                    .build();
        return imageOptions;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Activities that are already finishing are dropped from the list each time a new one is
     * registered.
     */
    public void addActivity(Activity activity) {
        // Removal goes through the iterator, so the list can shrink while it is walked without a
        // ConcurrentModificationException.
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            if (it.next().isFinishing()) it.remove();
        }
        // Duplicates are not checked; adding the same activity twice keeps both entries.
        activities.add(activity);
    }

    //完全退出
    public void exit(){
        // Every tracked activity is asked to finish before the process is killed.
        finishAll();//关闭所有的Activity
        System.exit(0);
    }


    //关闭activity容器中所有的activity
    public void finishAll(){
        // finish() only requests closing. Entries stay in the list until a later addActivity finds
        // them finishing and drops them.
        for(Activity activity : activities){
            activity.finish();
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRegion(){
        return region ;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public School getSchool() {
        return school;
    }

    public void setSchool(School school) {
        this.school = school;
    }

    // Not getUser(): that name is taken by ContextWrapper.getUser() in the android-all build.
    public User getUserInfo() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }



    /**
     * Replaces the reference; the caller's list itself is kept, not copied.
     */
    public void setWebUrls(ArrayList<WebUrlBean> webUrls) {
        this.webUrls = webUrls;
    }

    public List<List<Mouble>> getMoubleGroups() {
        return moubleGroups;
    }

    public void setMoubleGroups(List<List<Mouble>> moubleGroups) {
        this.moubleGroups = moubleGroups;
    }
}
