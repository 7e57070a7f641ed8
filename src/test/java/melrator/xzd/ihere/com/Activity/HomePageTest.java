/*
 * Exercises the home page's expandable list. It checks the order of the 最新消息 and 两周前消息 sections
 * and that a favourite opens its module. It then works through a module group's message list,
 * where one message is opened and marked read and another deleted, and a single message, which is
 * opened, pinned above the group and deleted. The app writes to sys_message asynchronously, so
 * effects are checked by polling row counts through HomeViews.rows.
 */
package melrator.xzd.ihere.com.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Rule
    public SignIn app = new SignIn();

    @Test
    public void favouritesAndTheMessageLog() throws Exception {
        NewMainActivity home = app.toHomeScreen();
        View pager = home.findViewById(R.id.id_viewpager);
        // The list sits inside a pager page, so it is found with HomeViews.byId and waited for
        // before its messages load.
        app.waitFor(() -> HomeViews.byId(pager, R.id.customExpandListview) != null);
        ExpandableListView page = (ExpandableListView) HomeViews.byId(pager, R.id.customExpandListview);
        app.waitFor(() -> SignIn.texts(page).contains("报修已受理"));
        // 最新消息: the meeting module's group, then a single message; 两周前消息: the older messages
        List<String> texts = SignIn.texts(page);
        // In the recent section the meeting module's group, 会议管理, comes before the single message
        // 报修已受理.
        assertTrue(texts.indexOf("会议管理") < texts.indexOf("报修已受理"));
        // Only rows near the selection are laid out, so the list is scrolled to its end before the
        // older section's texts can be read.
        page.setSelection(page.getCount() - 1);
        app.waitFor(() -> SignIn.texts(page).contains("两周前消息"));
        texts = SignIn.texts(page);
        assertTrue(texts.indexOf("新的校内通知") > texts.indexOf("两周前消息") && texts.indexOf("周报提醒") > texts.indexOf("两周前消息"));
        page.setSelection(0);
        app.waitFor(() -> HomeViews.find(page, "工资查询") != null);

        // a favourite opens its module
        HomeViews.row(page, "工资查询").findViewById(R.id.imageView1).performClick();
        assertEquals("com.abc.oa.Activity.SchoolManage.MeritPay.WagesAct", Shadows.shadowOf(home).getNextStartedActivity().getAction());

        // a group lists its messages: one opens its screen and is marked read, another is deleted
        HomeViews.tap(page, "会议管理");
        Activity list = app.next(home);
        assertTrue(list instanceof ModuleMessageListAct);
        HomeViews.tap(list.getWindow().getDecorView(), "期末工作会议");
        Intent meeting = Shadows.shadowOf(list).getNextStartedActivity();
        // Only the simple class name is compared; everything up to the last dot is stripped.
        assertEquals("MeetingToSeeAct", meeting.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals("101", meeting.getStringExtra("meeting_list_id"));
        app.waitFor(() -> HomeViews.rows(app, "SELECT * FROM sys_message WHERE message_id = 101 AND is_read = '1'") == 1);
        // A long press on 教研会议 in the group's list followed by tip_text1 deletes message 102.
        HomeViews.longPress(list.getWindow().getDecorView(), "教研会议");
        HomeViews.popup(R.id.tip_text1);
        app.waitFor(() -> HomeViews.rows(app, "SELECT * FROM sys_message WHERE message_id = 102") == 0);

        // a single message opens its screen, is pinned above the group, then deleted
        HomeViews.tap(page, "报修已受理");
        // The single message opens its repair screen with repair_id 2.
        assertEquals("2", Shadows.shadowOf(home).getNextStartedActivity().getStringExtra("repair_id"));
        HomeViews.longPress(page, "报修已受理");
        // tip_text pins the message; the wait checks that it now comes before 会议管理.
        HomeViews.popup(R.id.tip_text);
        app.waitFor(() -> SignIn.texts(page).indexOf("报修已受理") < SignIn.texts(page).indexOf("会议管理"));
        HomeViews.longPress(page, "报修已受理");
        HomeViews.popup(R.id.tip_text1);
        app.waitFor(() -> HomeViews.rows(app, "SELECT * FROM sys_message WHERE message_id = 103") == 0 && !SignIn.texts(page).contains("报修已受理"));
    }
}
