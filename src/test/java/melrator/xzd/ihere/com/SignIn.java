package melrator.xzd.ihere.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import melrator.xzd.ihere.com.Activity.EnterAccountActivity;
import melrator.xzd.ihere.com.Activity.LoginAct;
import melrator.xzd.ihere.com.Activity.NewMainActivity;
import melrator.xzd.ihere.com.AddressBookTool.AddressBookAct;
import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.Bean.Mouble;
import melrator.xzd.ihere.com.Bean.Moubles;
import melrator.xzd.ihere.com.adapter.ModuleAdapter2;
import melrator.xzd.ihere.com.database.DatabaseManager;
import school.SchoolServer;

/**
 * Test helper: the school server stand-in on a free port with xzd.server pointed at it, and the
 * way from the app's first screen to its home screen.
 *
 * <pre>
 * &#64;RunWith(RobolectricTestRunner.class)
 * public class MyModuleTest {
 *     &#64;Rule public SignIn app = new SignIn();          // starts the stand-in, stops it after the test
 *
 *     &#64;Test public void opensFromHome() throws Exception {
 *         NewMainActivity home = app.toHomeScreen();     // teacher 13800000001 / 123456 at school 1001
 *         // or app.toHomeScreen("13800000002", "654321") for the teacher of two schools (first one picked)
 *         Activity meetings = app.openModule(home, "会议管理"); // taps the module in its group page, builds its screen
 *         Intent intent = app.tapModule(home, "会议管理");  // or only taps it and returns the intent it started
 *         Activity next = app.next(meetings);             // builds the activity started last (by class or action)
 *         app.waitFor(() -> ...);                         // runs the main looper until the condition holds (60 s at most)
 *         app.server.update("INSERT INTO ...", ...);      // the stand-in's database, for test data
 *         SignIn.texts(view);                             // the texts a view shows, for assertions
 *     }
 * }
 * </pre>
 * Sign-in goes through EnterAccountActivity (account → get_school_list) and LoginAct (password →
 * get_api_url, mobile_login, check_class_teacher, get_module_list), as a user does. Use the rule in
 * every test that reaches the network: it also makes Retrofit answer on the main looper as on a
 * device, and lets LocalActivityManager (the home screen's pages) start activities under Robolectric.
 */
public class SignIn extends ExternalResource {

    public SchoolServer server;

    @Override
    protected void before() throws Throwable {
        pagesWithoutSdkSandbox();
        // Retrofit delivers its replies on the main thread only on Android, which it knows by this.
        System.setProperty("java.vm.name", "Dalvik");
        // The app keeps one database handle for the process; each test has a new app and files.
        for (String name : new String[]{"instance", "database"}) {
            Field field = DatabaseManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // So do the local broadcasts with their receivers, and the address book's selection.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Field selection = AddressBookAct.class.getDeclaredField("selectedUsers");
        selection.setAccessible(true);
        selection.set(null, new ArrayList<Contact2>());
        server = SchoolServer.start();
        System.setProperty("xzd.server", server.url);
    }

    @Override
    protected void after() {
        System.clearProperty("xzd.server");
        try {
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The home screen hosts its pages with LocalActivityManager. On SDK 35 each launch first asks
     * the package manager whether the intent is an SDK-sandbox activity, which Robolectric's
     * package manager does not answer; a device without SDK-sandbox activities answers no, and so
     * does this flag.
     */
    static void pagesWithoutSdkSandbox() throws Exception {
        Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
        Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
        Field field = flags.getDeclaredField("FEATURE_FLAGS");
        field.setAccessible(true);
        final Object real = field.get(null);
        field.set(null, Proxy.newProxyInstance(featureFlags.getClassLoader(), new Class<?>[]{featureFlags},
                (proxy, method, args) -> method.getName().equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE : method.invoke(real, args)));
    }

    public NewMainActivity toHomeScreen() {
        return toHomeScreen("13800000001", "123456");
    }

    public NewMainActivity toHomeScreen(String account, String password) {
        EnterAccountActivity enter = Robolectric.buildActivity(EnterAccountActivity.class).setup().get();
        ((EditText) enter.findViewById(R.id.etPhone)).setText(account);
        enter.findViewById(R.id.query).performClick();
        Activity login = waitForNext(enter);
        if (!(login instanceof LoginAct)) {
            Activity select = login;
            waitFor(() -> select.findViewById(R.id.select) != null);
            select.findViewById(R.id.select).performClick();
            login = waitForNext(select);
        }
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return (NewMainActivity) waitForNext(login);
    }

    /**
     * Opens a module as a user does: in the page of its group (list view, the default), taps its
     * row, and returns the screen it started (null when it started none).
     */
    public Activity openModule(NewMainActivity home, String moduleName) {
        return build(home, tapModule(home, moduleName));
    }

    /** Taps the module as openModule does and returns the intent it started (null when it only shows a toast). */
    public Intent tapModule(NewMainActivity home, String moduleName) {
        ListView[] pages = new ListView[1];
        int[] at = new int[2];
        waitFor(() -> find(home.findViewById(R.id.id_viewpager), moduleName, pages, at));
        pages[0].setSelection(at[0]);
        waitFor(() -> pages[0].getFirstVisiblePosition() <= at[0] && pages[0].getLastVisiblePosition() >= at[0]);
        ListView modules = (ListView) pages[0].getChildAt(at[0] - pages[0].getFirstVisiblePosition()).findViewById(R.id.listview);
        ShadowToast.reset();
        modules.performItemClick(modules.getChildAt(at[1]), at[1], at[1]);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = Shadows.shadowOf(home).getNextStartedActivity()) != null || ShadowToast.getLatestToast() != null);
        return started[0];
    }

    private static boolean find(View root, String moduleName, ListView[] page, int[] at) {
        if (root.getId() == R.id.listView1 && ((ListView) root).getAdapter() instanceof ModuleAdapter2) {
            ModuleAdapter2 groups = (ModuleAdapter2) ((ListView) root).getAdapter();
            for (int g = 0; g < groups.getCount(); g++) {
                List<Mouble> list = ((Moubles) groups.getItem(g)).getmList();
                for (int m = 0; m < list.size(); m++) {
                    if (list.get(m).getModule_name().equals(moduleName)) {
                        page[0] = (ListView) root;
                        at[0] = g;
                        at[1] = m;
                        return true;
                    }
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (find(((ViewGroup) root).getChildAt(i), moduleName, page, at)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds (create, start, resume) the activity started last from any screen (by class or by a
     * module's action), or returns null.
     */
    public Activity next(Activity from) {
        return build(from, Shadows.shadowOf(from).getNextStartedActivity());
    }

    private static Activity build(Activity from, Intent intent) {
        if (intent == null) {
            return null;
        }
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : from.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity waitForNext(Activity from) {
        final Activity[] next = new Activity[1];
        waitFor(() -> (next[0] = next(from)) != null);
        return next[0];
    }

    /** The texts of all TextViews (buttons included) shown under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Runs the main looper as waitFor does for about the given seconds, so that late replies arrive. */
    public void idle(int seconds) {
        int[] rounds = {0};
        waitFor(() -> ++rounds[0] > seconds * 10);
    }

    /** Runs the main looper (network replies and delayed tasks arrive there) until the condition holds. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
