/*
 * Drives the launch screen StartAct under the SignIn rule and follows where it goes. With no saved
 * account it opens EnterAccountActivity. With a newer app_version row on the server it shows
 * VersionDialog and stays put. After an earlier sign-in it fills the ad pager and shows the skip
 * text, then hands over to LoginAct, which continues to the main screen by itself.
 */
package melrator.xzd.ihere.com.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;
import melrator.xzd.ihere.com.View.VersionDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActTest {

    @Rule
    public SignIn app = new SignIn();

    @Test
    public void firstLaunchAsksForTheAccount() {
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        // A one-element array lets the waitFor lambda store the started screen, since a lambda can
        // only capture effectively final locals.
        final android.app.Activity[] next = new android.app.Activity[1];
        app.waitFor(() -> (next[0] = app.next(start)) != null);
        assertTrue(next[0] instanceof EnterAccountActivity);
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        app.server.update("INSERT INTO app_version VALUES (2, '1.1', '新版本')");
        // External storage is reported as mounted before StartAct is built, so the launch sees it
        // in that state along with the inserted newer version.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionDialog);
        // While the update dialog is up, StartAct has started no next screen.
        assertNull(app.next(start));
    }

    @Test
    public void storedSchoolShowsTheAdsThenSignsInByItself() {
        // Signing in first leaves the saved account and preferences behind, so this launch takes
        // the stored-school path.
        app.toHomeScreen();
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        ViewPager ads = (ViewPager) start.findViewById(R.id.view_content);
        // The adapter is set only after loading, so the test waits for it before counting the two
        // ad pages.
        app.waitFor(() -> ads.getAdapter() != null);
        assertEquals(2, ads.getAdapter().getCount());
        assertEquals(View.VISIBLE, start.findViewById(R.id.text_goto).getVisibility());
        final android.app.Activity[] next = new android.app.Activity[1];
        app.waitFor(() -> (next[0] = app.next(start)) != null);
        assertTrue(next[0] instanceof LoginAct);
        // not signed out: the saved account signs in by itself
        android.app.Activity login = next[0];
        app.waitFor(() -> (next[0] = app.next(login)) != null);
        assertTrue(next[0] instanceof NewMainActivity);
    }
}
