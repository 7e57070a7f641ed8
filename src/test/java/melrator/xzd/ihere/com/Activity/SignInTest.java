/*
 * Checks sign-in against the SignIn rule's test server. The first test drives the rule to the home
 * screen and asserts what the application session, the shared preferences and the server's
 * push_alias table hold afterwards. The second signs in, marks the account as signed out through a
 * preference, and then checks that a wrong password only shows the server's message and never
 * leaves the login form.
 */
package melrator.xzd.ihere.com.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public SignIn app = new SignIn();

    @Test
    public void signInFillsTheSession() throws Exception {
        // toHomeScreen returns the main screen, so the application object read from it holds the
        // session that sign-in filled.
        NewMainActivity home = app.toHomeScreen();
        MyApplication ap = (MyApplication) home.getApplication();
        assertEquals("张明", ap.getUserInfo().getName());
        assertEquals(4, ap.getMoubleGroups().size());
        assertEquals(SharedPrefsUtil.getPreference("sid", ""), ap.getRegion());
        assertEquals("3", SharedPrefsUtil.getPreference("isOpenSms1001", ""));
        assertEquals("高一(1)班", SharedPrefsUtil.getPreference("10012001classsname", ""));
        // Exactly one push_alias row is expected for account 7001 once sign-in has finished.
        assertEquals(1, app.server.query("SELECT * FROM push_alias WHERE account_id = '7001'").size());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndSignedOutStaysOnTheForm() throws Exception {
        app.toHomeScreen();
        // With tuichu set to 1 before LoginAct is built, the form shows the saved user name and
        // waits instead of signing in by itself, which the null next screen then confirms.
        SharedPrefsUtil.putPreference("tuichu", "1");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.login_user)).getText().toString());
        assertNull(app.next(login));
        ((EditText) login.findViewById(R.id.login_pwd)).setText("000000");
        login.findViewById(R.id.login_btn).performClick();
        // waitFor returns once the latest toast carries the server's error text; the second null
        // next screen shows that the failed sign-in started nothing.
        app.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app.next(login));
    }
}
