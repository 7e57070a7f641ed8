/*
 * Checks what the home screen shows after sign-in. The title is the school and the user's name,
 * the pager has five pages and opens on index 2, and the page shows grouped modules and the
 * default favourites but not a switched-off web module. A further test toggles grid and list mode,
 * which is saved as a preference, and opens the left sliding menu.
 */
package melrator.xzd.ihere.com.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Signs in for each test and supplies toHomeScreen, waitFor and tapModule.
     */
    @Rule
    public SignIn app = new SignIn();

    @Test
    public void showsSchoolUserModulesAndFavourites() {
        NewMainActivity home = app.toHomeScreen();
        assertEquals("示范中学张明", ((TextView) home.findViewById(R.id.title)).getText().toString());
        ViewPager pager = (ViewPager) home.findViewById(R.id.id_viewpager);
        // Five pages, with index 2 shown first, so two pages lie on each side of it.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // The pages fill in asynchronously; 常用收藏 marks the favourites section as loaded.
        app.waitFor(() -> SignIn.texts(pager).contains("常用收藏"));
        List<String> texts = SignIn.texts(pager);
        // school affairs (page 0) by group, and the four default favourites on the home page
        assertTrue(texts.contains("办公服务"));
        assertTrue(texts.contains("打印申请"));
        assertTrue(texts.contains("校园网站"));
        assertTrue(texts.contains("工资查询"));
        assertTrue(texts.contains("消息记录"));
        // the web module that is switched off (status 0) is left out
        assertFalse(texts.contains("旧版门户"));
        // a module opens its screen by the action of the module map
        assertEquals("com.abc.oa.Activity.SchoolManage.MeritPay.WagesAct", app.tapModule(home, "工资查询").getAction());
    }

    @Test
    public void togglesGridAndListAndOpensTheLeftMenu() {
        NewMainActivity home = app.toHomeScreen();
        ViewPager pager = (ViewPager) home.findViewById(R.id.id_viewpager);
        app.waitFor(() -> shown(pager, R.id.lv_layout));
        home.findViewById(R.id.type_layout).performClick();
        // The toggle stores "0" under ACTIVITY_CONTENT_TYPE in shared preferences, and the pages
        // then show gv_layout instead of lv_layout.
        assertEquals("0", SharedPrefsUtil.getPreference("ACTIVITY_CONTENT_TYPE", ""));
        app.waitFor(() -> shown(pager, R.id.gv_layout) && !shown(pager, R.id.lv_layout));
        // showLeftMenu opens the sliding menu directly; its frame fills in later, hence the wait
        // for 退出登录.
        home.showLeftMenu(null);
        assertTrue(home.getSlidingMenu().isMenuShowing());
        app.waitFor(() -> SignIn.texts(home.findViewById(R.id.id_left_menu_frame)).contains("退出登录"));
    }

    private static boolean shown(View root, int id) {
        // True when any view in the tree has the id and is itself VISIBLE; unlike gridIcon, the
        // parents' visibility is not checked.
        if (root.getId() == id && root.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shown(((ViewGroup) root).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
