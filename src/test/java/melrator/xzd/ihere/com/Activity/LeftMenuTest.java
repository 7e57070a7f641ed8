/*
 * Robolectric tests that drive the home screen's left menu by clicking its entries by position.
 * Each test signs in through the SignIn rule, opens the menu and checks what each entry does: the
 * screen it starts, a saved preference, a row on the test server or a dialog. menuScreens covers
 * positions 0, 1, 3, 6 and 4, and menuActions covers 2, 5 and 7. The positions follow the adapter
 * order of id_listview_categories, so reordering the menu breaks these tests.
 */
package melrator.xzd.ihere.com.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.View.MessageDialog;
import melrator.xzd.ihere.com.View.VersionDialog;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {

    @Rule
    public SignIn app = new SignIn();

    /**
     * Set at the start of each test, and it must be set before menu() is called, since menu()
     * looks up the list inside it.
     */
    private NewMainActivity home;

    /**
     * Passes a null view and uses the position as the row id too, so this works only if the menu's
     * click handler acts on the position alone.
     */
    private void menu(int position) {
        ((ListView) home.findViewById(R.id.id_listview_categories)).performItemClick(null, position, position);
    }

    @Test
    public void menuScreens() throws Exception {
        home = app.toHomeScreen();
        // The menu is opened before any click; every menu() call below goes through the list that
        // this creates.
        home.showLeftMenu(null);
        menu(0);
        // app.next returns the activity that the last click started, and texts collects its
        // visible strings so the profile fields can be checked in any order.
        List<String> info = SignIn.texts(app.next(home).getWindow().getDecorView());
        assertTrue(info.containsAll(java.util.Arrays.asList("张明", "示范中学", "13800000001", "2024年", "上学期", "老师")));
        // 修改密码 sends the old and the new password
        menu(1);
        Activity password = app.next(home);
        ((EditText) password.findViewById(R.id.old_pwd)).setText("123456");
        ((EditText) password.findViewById(R.id.new_pwd_one)).setText("111111");
        ((EditText) password.findViewById(R.id.new_pwd_two)).setText("111111");
        password.findViewById(R.id.confirm).performClick();
        // Waits until both hold: exactly one teacher row now has the new password, and the
        // password screen is closing.
        app.waitFor(() -> HomeViews.rows(app, "SELECT * FROM teacher WHERE teacher_id = '2001' AND password = '111111'") == 1 && password.isFinishing());
        menu(3);
        // Entry 3 is checked only through the "name" extra of the intent it starts; the web screen
        // itself is not launched.
        assertEquals("userwebview", Shadows.shadowOf(home).getNextStartedActivity().getStringExtra("name"));
        menu(6);
        // The expected text is built from the installed versionName, so it needs no change when
        // the version does.
        String version = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;
        assertTrue(SignIn.texts(app.next(home).getWindow().getDecorView()).contains("当前版本号为:" + version));
        // 字体大小: the last size is saved and the home screen starts again, once
        menu(4);
        Activity font = app.next(home);
        View slider = font.findViewById(R.id.fontSliderBar);
        // A touch at x equal to the full width lands on the slider's far end, and half the height
        // keeps it on the bar.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth(), slider.getHeight() / 2f, 0));
        // Back is what saves the chosen index and triggers the restart that is checked below.
        font.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("7", SharedPrefsUtil.getPreference("currentIndex", 1).toString());
        app.waitFor(home::isFinishing);
        assertEquals(NewMainActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Runs all pending main-looper work, so a second, delayed restart would show up as another
        // started activity.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void menuActions() throws Exception {
        home = app.toHomeScreen();
        home.showLeftMenu(null);
        // 清除缓存
        File cached = new File(home.getCacheDir(), "cached");
        // The file must not exist beforehand, or createNewFile returns false and the check fails.
        assertTrue(cached.createNewFile());
        menu(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_ok).performClick();
        assertTrue(!cached.exists());
        // 版本检测: a newer version offers the download, which asks for storage first
        app.server.update("INSERT INTO app_version VALUES (2, '1.1', '新版本')");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        menu(5);
        app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_ok).performClick();
        // Download asks for storage first, which Robolectric records as a started
        // permission-request intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Shadows.shadowOf(home).getNextStartedActivity().getAction());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is fed back with the same request code the activity used, so its own handler
        // continues the download.
        home.onRequestPermissionsResult(Shadows.shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // downloaded, the APK waits for the permission to install unknown apps
        app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        // 退出登录: back to the sign-in form, which does not sign in by itself (its button stays enabled)
        menu(7);
        assertEquals("1", SharedPrefsUtil.getPreference("tuichu", ""));
        Intent login = Shadows.shadowOf(home).getNextStartedActivity();
        // Both flags together clear the back stack, so the home screen is gone after signing out.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // The button is checked as enabled to show that the sign-in form opened from this intent
        // does not start signing in by itself.
        assertTrue(Robolectric.buildActivity(LoginAct.class, login).setup().get().findViewById(R.id.login_btn).isEnabled());
    }
}
