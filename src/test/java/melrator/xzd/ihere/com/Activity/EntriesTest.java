/*
 * Drives the app's two entries other than the launcher under Robolectric: a deep link sent as a
 * view intent to IntentParseActivity, and a push message passed from UmengNotificationService to
 * MyNotificationService and then through the tap on the posted notification. Each test first
 * reaches the home screen through the SignIn rule. The entry is then run by open, which launches
 * it twice: once with no running task, so it signs in again, and once with NewMainActivity set as
 * the base of the running task, so it forwards at once. Targets are checked by the class and
 * extras of the next started activity.
 */
package melrator.xzd.ihere.com.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;

import melrator.xzd.ihere.com.Activity.EducationManage.OpenClass.OpenClassDetailsAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement.MeetingToSeeAct;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Push.MipushTestActivity;
import melrator.xzd.ihere.com.Push.MyNotificationService;
import melrator.xzd.ihere.com.Push.UmengNotificationService;
import melrator.xzd.ihere.com.SignIn;

/** The ways into the app besides its launcher: deep links and push messages. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

    /**
     * The rule signs in before each test and supplies the server, waitFor and toHomeScreen used
     * below.
     */
    @Rule
    public SignIn app = new SignIn();

    /**
     * The Robolectric application; open casts it to MyApplication to clear and then read the
     * module groups.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * With the home screen not running, the entry signs in again from the saved account (its modules
     * come back); with it running, the entry opens its target at once, which is returned.
     */
    private Intent open(Class<? extends Activity> entry, Intent intent) {
        // Counts the login_session rows before the entry runs, so the check after it proves the
        // entry added exactly one session.
        int sessions = HomeViews.rows(app, "SELECT * FROM login_session");
        ((MyApplication) context).setMoubleGroups(new ArrayList<>());
        // First launch, made before any task is set on the ActivityManager shadow, so the entry
        // takes its sign-in route.
        Robolectric.buildActivity(entry, intent).setup();
        // The groups were emptied just before, so this wait ends only when the sign-in has loaded
        // all four module groups again.
        app.waitFor(() -> ((MyApplication) context).getMoubleGroups().size() == 4);
        assertEquals(sessions + 1, HomeViews.rows(app, "SELECT * FROM login_session"));
        // A task whose base activity is NewMainActivity, set on the ActivityManager shadow, makes
        // the second launch see the home screen as running.
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.baseActivity = new ComponentName(context, NewMainActivity.class);
        Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
        // Second launch with the same intent: this time the entry starts its target, and that
        // intent is returned.
        return Shadows.shadowOf(Robolectric.buildActivity(entry, intent).setup().get()).getNextStartedActivity();
    }

    @Test
    public void deepLinks() {
        app.toHomeScreen();
        // The url parameter is the Base64 of a query string; flag openClass with code C1 should
        // reach OpenClassDetailsAct with codes set to C1.
        String link = "xzd://open?flag=openClass&url=" + Base64.getEncoder().encodeToString("flag=openClass&code=C1&school_id=1001".getBytes());
        Intent target = open(IntentParseActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(OpenClassDetailsAct.class.getName(), target.getComponent().getClassName());
        assertEquals("C1", target.getStringExtra("codes"));
        // A plain https link, launched once without open, goes to WebViewAct with the whole link
        // in appurl.
        target = Shadows.shadowOf(Robolectric.buildActivity(IntentParseActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://example.org/a"))).setup().get()).getNextStartedActivity();
        assertEquals(WebViewAct.class.getName(), target.getComponent().getClassName());
        assertEquals("https://example.org/a", target.getStringExtra("appurl"));
    }

    @Test
    public void pushMessage() throws Exception {
        app.toHomeScreen();
        // body holds the title and text that the notification shows; extra holds module_id 11 and
        // meeting_list_id 101, which route the tap to the meeting.
        String message = new JSONObject().put("body", new JSONObject().put("title", "会议通知").put("text", "期末工作会议"))
                .put("extra", new JSONObject().put("module_id", "11").put("meeting_list_id", "101")).toString();
        // The Umeng service takes the raw message under body and starts a second service; the next
        // line runs that started service with the intent it was given.
        Robolectric.buildService(UmengNotificationService.class, new Intent().putExtra("body", message)).create().startCommand(0, 1);
        Robolectric.buildService(MyNotificationService.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // The notification is taken as the first one posted.
        Notification notification = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification uses a custom contentView, so it is inflated to read its texts.
        assertTrue(SignIn.texts(notification.contentView.apply(context, null)).contains("期末工作会议"));
        // MyNotificationService keeps the message in the static pendingMessage until the tap has
        // been handled; the later assertNull checks that it is cleared.
        assertNotNull(MyNotificationService.pendingMessage);
        // tapping it opens the meeting; the click is tracked
        notification.contentIntent.send();
        // Sending the PendingIntent only queues the activity start; idling the main looper runs it
        // before the started activity is read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The intent the tap started goes through open, so the notification entry is checked both
        // with the home screen absent and with it running.
        Intent target = open(NotificationIntentParseActivity.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(MeetingToSeeAct.class.getName(), target.getComponent().getClassName());
        assertEquals("101", target.getStringExtra("meeting_list_id"));
        assertNull(MyNotificationService.pendingMessage);
        // a vendor channel's message goes the same way
        Robolectric.buildActivity(MipushTestActivity.class, new Intent().putExtra("body", message)).setup();
        assertEquals(message, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("UmengMsg"));
    }
}
