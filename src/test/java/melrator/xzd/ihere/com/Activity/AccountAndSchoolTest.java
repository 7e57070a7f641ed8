/*
 * Drives the account-entry, school-selection and sign-in screens under Robolectric, using the
 * SignIn rule to wait on conditions and to fetch the screen each step starts. query builds a fresh
 * entry screen, types an account and taps the query button. The tests then check three outcomes:
 * the toast for an account without schools, the filtered school list for a teacher of two schools
 * (where one is picked and the sign-in screen follows), and the school list reached from the
 * sign-in screen.
 */
package melrator.xzd.ihere.com.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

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
public class AccountAndSchoolTest {

    @Rule
    public SignIn app = new SignIn();

    /**
     * Returns right after the tap, so callers wait with app.waitFor for whatever the query leads
     * to instead of asserting at once.
     */
    private EnterAccountActivity query(String account) {
        EnterAccountActivity enter = Robolectric.buildActivity(EnterAccountActivity.class).setup().get();
        ((EditText) enter.findViewById(R.id.etPhone)).setText(account);
        enter.findViewById(R.id.query).performClick();
        return enter;
    }

    @Test
    public void accountWithoutSchoolShowsTheToast() {
        EnterAccountActivity enter = query("13900000000");
        app.waitFor(() -> "当前用户暂无学校数据".equals(ShadowToast.getTextOfLatestToast()));
        // Once that toast has appeared, no further screen is expected, so app.next must give null.
        assertNull(app.next(enter));
    }

    @Test
    public void teacherOfTwoSchoolsPicksOne() {
        EnterAccountActivity enter = query("13800000002");
        // A one-slot array lets the lambdas below store the screen they find, since a lambda can
        // only capture effectively final locals.
        final android.app.Activity[] next = new android.app.Activity[1];
        app.waitFor(() -> (next[0] = app.next(enter)) != null);
        SeletSchoolActivity select = (SeletSchoolActivity) next[0];
        ListView list = (ListView) select.findViewById(R.id.school_list);
        // the kindergarten, where this account is no teacher, is left out
        assertEquals(2, list.getAdapter().getCount());
        // Waits until both rows exist as children so that getChildAt(1) does not return null.
        app.waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.select).performClick();
        app.waitFor(() -> (next[0] = app.next(select)) != null);
        assertTrue(next[0] instanceof LoginAct);
        assertEquals("1002", ((MyApplication) select.getApplication()).getSchool().getSchool_id());
    }

    @Test
    public void changingSchoolFromSignInListsTheSchoolsOfTheTypedAccount() {
        app.toHomeScreen();
        // The preference is written before LoginAct is built, so it is already in place when that
        // screen sets up.
        SharedPrefsUtil.putPreference("tuichu", "1");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("13800000002");
        login.findViewById(R.id.login_change_school).performClick();
        SeletSchoolActivity select = (SeletSchoolActivity) app.next(login);
        ListView list = (ListView) select.findViewById(R.id.school_list);
        app.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

}
