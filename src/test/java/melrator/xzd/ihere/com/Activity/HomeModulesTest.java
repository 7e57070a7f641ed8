/*
 * Checks that the home screen's module entries open the right screens. The tests cover every
 * native module listed in app_module, the extras some of them carry, a web module and a module
 * with no screen, the four actions of the long-press popup, a tap and a long press in grid mode,
 * and the title bar's menu and scanner. Tests change the server's tables before toHomeScreen, so
 * the home screen loads the changed data. Modules are tapped through SignIn.tapModule, which
 * returns the started intent. Popup entries are pressed through HomeViews.popup on the latest
 * PopupWindow.
 */
package melrator.xzd.ihere.com.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.HomeSchoolCommunicationAct;
import melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.SchoolCommunication.SchoolCommunicationAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.TeachersAttendance.CheckWorkAttendanceDetailsAct;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;
import melrator.xzd.ihere.com.SignIn;

@RunWith(RobolectricTestRunner.class)
public class HomeModulesTest {

    /**
     * Signs in for each test and supplies the server, tapModule, next and waitFor used below.
     */
    @Rule
    public SignIn app = new SignIn();

    @Test
    public void everyModuleOpensItsScreen() throws Exception {
        // Removing function 18000151 for the user before the home screen loads makes 人事考勤 take its
        // details route; the INSERT below restores it before the loop.
        app.server.update("DELETE FROM user_function WHERE function_id = '18000151'");
        NewMainActivity home = app.toHomeScreen();
        // 人事考勤 asks for the user's attendance function first; without it the attendance details open
        Intent details = app.tapModule(home, "人事考勤");
        // With the function gone, 人事考勤 starts CheckWorkAttendanceDetailsAct directly and passes
        // flag 1.
        assertEquals(CheckWorkAttendanceDetailsAct.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("flag"));
        app.server.update("INSERT INTO user_function VALUES ('13800000001', '18000151', '1')");
        // For every native module with a class name, the intent it starts must resolve, through
        // the package manager, to melrator.xzd.ihere.com plus its adr_class_name, so the
        // manifest's actions agree with the module table.
        for (Map<String, Object> module : app.server.query("SELECT module_name, adr_class_name FROM app_module WHERE moduleType = 'native' AND adr_class_name IS NOT NULL")) {
            Intent intent = app.tapModule(home, (String) module.get("module_name"));
            // The module name is the assertion message, so a failing row names its module.
            assertEquals(module.get("module_name").toString(), "melrator.xzd.ihere.com." + module.get("adr_class_name"),
                    home.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            if (module.get("module_name").equals("校园通讯录")) {
                // module 9: the address book to browse
                assertEquals("2", intent.getStringExtra("flag"));
            }
            // 请假管理 also carries the teacher's class: id 301 and name 高一(1)班.
            if (module.get("module_name").equals("请假管理")) {
                assertEquals("301", intent.getStringExtra("class_id"));
                assertEquals("高一(1)班", intent.getStringExtra("class_name"));
            }
        }
        // a module the app has no screen for
        assertEquals(null, app.tapModule(home, "待开通"));
        assertEquals("功能暂未开放!", ShadowToast.getTextOfLatestToast());
        Intent web = app.tapModule(home, "校园网站");
        assertEquals(WebViewAct.class.getName(), web.getComponent().getClassName());
        // The web module's address is the server's url plus the page path, with the suffix
        // from=app@teacher_id as the expected value spells it.
        assertEquals(app.server.url + "/file/h5/campus.html?from=app@teacher_id", web.getStringExtra("appurl"));
    }

    @Test
    public void modulePopup() throws Exception {
        // Module 104 is set to status 2 before the home screen loads; the 预置 step at the end
        // reserves this module, 校园公告, by that id.
        app.server.update("UPDATE app_module SET status = 2 WHERE id = 104");
        NewMainActivity home = app.toHomeScreen();
        View pager = home.findViewById(R.id.id_viewpager);
        // The pager's pages fill in asynchronously, so each test waits for the module's row before
        // pressing it.
        app.waitFor(() -> HomeViews.find(pager, "打印申请") != null);
        // 设置快捷方式: the module joins the favourites of the home page
        HomeViews.longPress(pager, "打印申请");
        // tip_text adds the module to the favourites, and the wait checks that the home page's
        // customExpandListview then lists it.
        HomeViews.popup(R.id.tip_text);
        app.waitFor(() -> SignIn.texts(HomeViews.byId(pager, R.id.customExpandListview)).contains("打印申请"));
        // 模块介绍
        HomeViews.longPress(pager, "打印申请");
        HomeViews.popup(R.id.tip_text1);
        // tip_text1 starts the module's introduction; app.next(home) gives the started activity,
        // whose tvschool names the module.
        assertTrue(SignIn.texts(app.next(home).findViewById(R.id.tvschool)).contains("打印申请"));
        // 网页打开
        HomeViews.longPress(pager, "打印申请");
        HomeViews.popup(R.id.tip_text2);
        // tip_text2 opens the module in WebviewActivity, which is a different class from the
        // WebViewAct used for web modules.
        assertEquals(WebviewActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // 预置 on a module the school has not opened: the reservation is sent with its name and id
        HomeViews.longPress(pager, "校园公告");
        HomeViews.popup(R.id.tip_t2);
        // tip_t2 opened the reservation form for the module the school has not opened; its demand
        // is typed into xuqiu and sent with tijiaoa.
        Activity preset = app.next(home);
        ((EditText) preset.findViewById(R.id.xuqiu)).setText("开通阅卷");
        preset.findViewById(R.id.tijiaoa).performClick();
        // The post is asynchronous, so one wait polls for both the module_reservation row (module
        // name, id 104, demand, the user's phone and teacher id) and the form finishing.
        app.waitFor(() -> HomeViews.rows(app, "SELECT * FROM module_reservation WHERE module_name = '校园公告' AND module_id = '104'"
                + " AND demand = '开通阅卷' AND telephone = '13800000001' AND teacher_id = '5001'") == 1 && preset.isFinishing());
    }

    @Test
    public void gridModeOpensAModuleOnATapAndOnlyItsPopupOnALongPress() {
        NewMainActivity home = app.toHomeScreen();
        View pager = home.findViewById(R.id.id_viewpager);
        app.waitFor(() -> HomeViews.find(pager, "打印申请") != null);
        // type_layout switches the pages from list to grid; gridIcon then waits for the module's
        // cell.
        home.findViewById(R.id.type_layout).performClick();
        app.waitFor(() -> gridIcon(pager, "打印申请") != null);
        gridIcon(pager, "打印申请").performClick();
        // In grid mode the module starts by an action named after its class, not by a component.
        assertEquals("com.abc.oa.Activity.SchoolManage.Print.PrintAct", Shadows.shadowOf(home).getNextStartedActivity().getAction());
        // a finger held on the icon, then lifted: the popup shows and no screen opens
        View icon = gridIcon(pager, "打印申请");
        // Real touch events instead of performLongClick: a down, the clock moved 100 ms past the
        // long-press timeout, then an up at the same point, so the up after a long press is
        // checked not to count as a tap.
        long down = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        icon.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The whole gesture started no activity; only the popup appeared, which the next lines
        // use.
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
        HomeViews.popup(R.id.tip_text1);
        assertTrue(SignIn.texts(app.next(home).findViewById(R.id.tvschool)).contains("打印申请"));
    }

    /** The icon of the module in a shown grid. */
    private static View gridIcon(View root, String name) {
        // An invisible view hides its whole subtree, so rows left over from list mode never match.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A match must be a direct child of a GridView, that is, a single cell, whose dhrxmTV
        // label equals the name; its imageView1 is the icon returned.
        if (root.getParent() instanceof GridView && name.equals(((TextView) root.findViewById(R.id.dhrxmTV)).getText().toString())) {
            return root.findViewById(R.id.imageView1);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = gridIcon(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void titleBar() {
        NewMainActivity home = app.toHomeScreen();
        // id_iv_right opens a popup menu; jiaxiao starts home-school with type hdpt, which
        // resolves to HomeSchoolCommunicationAct.
        home.findViewById(R.id.id_iv_right).performClick();
        HomeViews.popup(R.id.jiaxiao);
        Intent homeSchool = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals("hdpt", homeSchool.getStringExtra("type"));
        assertEquals(HomeSchoolCommunicationAct.class.getName(), home.getPackageManager().resolveActivity(homeSchool, 0).activityInfo.name);
        home.findViewById(R.id.id_iv_right).performClick();
        HomeViews.popup(R.id.xiaonei);
        assertEquals(SchoolCommunicationAct.class.getName(),
                home.getPackageManager().resolveActivity(Shadows.shadowOf(home).getNextStartedActivity(), 0).activityInfo.name);
        // 扫一扫 opens the scanner; its result is shown
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.scan).performClick();
        ShadowActivity.IntentForResult scan = Shadows.shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // A RESULT_OK carrying contents 1001-301 is handed back, and the home screen shows the
        // contents as a toast.
        Shadows.shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("contents", "1001-301"));
        assertEquals("1001-301", ShadowToast.getTextOfLatestToast());
    }
}
