/*
 * Robolectric tests of the staff attendance module, each driven through the SignIn rule, which
 * supplies the signed-in app, its server database and the waitFor, next and texts helpers used
 * throughout. Every test opens the module, waits for the asynchronous loads to show on screen,
 * clicks views, and then asserts on the rendered texts or on rows the server stored. The open and
 * queryToday helpers fix the order that later steps rely on. The five overview groups must be
 * loaded first. The date field must hold text before the filter menu is confirmed.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeachersAttendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.Bean.PersonalAttendance;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;

@RunWith(RobolectricTestRunner.class)
public class StaffAttendanceTest {

    @Rule
    public SignIn app = new SignIn();

    private TeachersAttendanceAct open() {
        // The cast fails here if the account's home screen opens another screen for this module,
        // as it does in the last test.
        TeachersAttendanceAct attendance = (TeachersAttendanceAct) app.openModule(app.toHomeScreen(), "人事考勤");
        // The null check comes first because the list is created asynchronously, and it
        // short-circuits the adapter call. Waiting for exactly five groups makes the index-based
        // reads in the tests see loaded data.
        app.waitFor(() -> attendance.findViewById(R.id.ex_list) != null
                && ((ExpandableListView) attendance.findViewById(R.id.ex_list)).getExpandableListAdapter().getGroupCount() == 5);
        return attendance;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the view holds no such id.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        // Searching from the decor view finds ids anywhere in the activity's window, not only in
        // its content layout.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Queries today by date through the filter menu; the list then holds one row per teacher and rule. */
    private ListView queryToday(TeachersAttendanceAct attendance) {
        // The filter is opened only once the start-day field has text, so the query is confirmed
        // with a filled date.
        app.waitFor(() -> text(attendance, R.id.start_day_time).length() > 0);
        attendance.findViewById(R.id.shuaixuan).performClick();
        attendance.findViewById(R.id.accordance_time).performClick();
        attendance.findViewById(R.id.ensure).performClick();
        ListView rows = attendance.findViewById(R.id.attendance_inquiry_list);
        // Rows and summary are separate views, so the helper waits for both before it returns.
        app.waitFor(() -> rows.getCount() > 0 && text(attendance, R.id.summary_text).length() > 0);
        return rows;
    }

    @Test
    public void showsTodayQueriesADayAndOpensOnePerson() {
        TeachersAttendanceAct attendance = open();
        ExpandableListAdapter today = ((ExpandableListView) attendance.findViewById(R.id.ex_list)).getExpandableListAdapter();
        // Only the first two texts of group 1's header are compared, so any further texts in that
        // header do not affect the assertion.
        assertEquals("[迟到, 1人]", SignIn.texts(today.getGroupView(1, false, null, null)).subList(0, 2).toString());
        assertEquals("[王芳]", SignIn.texts(today.getChildView(1, 0, true, null, null)).toString());
        Spanned help = (Spanned) ((TextView) attendance.findViewById(R.id.hint_text)).getText();
        // Indexing [0] throws if the hint carries no ImageSpan, so this line checks both that the
        // span exists and that its drawable is loaded.
        assertNotNull(help.getSpans(0, help.length(), ImageSpan.class)[0].getDrawable());
        ListView rows = queryToday(attendance);
        assertEquals("正常2天/请假1天/迟到1次/早退0次/未签到0次/未签退0次", text(attendance, R.id.summary_text));
        assertEquals(4, rows.getCount());
        // Row 1 renders eight texts: the name, the rule, then six counts, of which only the fifth
        // is 1.
        assertEquals("[王芳, 行政考勤, 0, 0, 1, 0, 0, 0]", SignIn.texts(rows.getAdapter().getView(1, null, rows)).toString());
        // The view is null because the list's click listener is expected to work from the position
        // and id alone. app.next then returns the activity that the click started.
        rows.performItemClick(null, 1, 1);
        CheckWorkAttendanceDetailsAct person = (CheckWorkAttendanceDetailsAct) app.next(attendance);
        app.waitFor(() -> text(person, R.id.summary_text).length() > 0);
        assertEquals("正常0天/请假0天/迟到1次/早退0次/未签到0次/未签退0次", text(person, R.id.summary_text));
        ListView days = person.findViewById(R.id.attendance_list);
        ListView periods = days.getAdapter().getView(0, null, days).findViewById(R.id.detail_list);
        // subList(1, 4) skips the first text of the first period row and compares the next three.
        assertEquals("[迟到, /, 正常]", SignIn.texts(periods.getAdapter().getView(0, null, periods)).subList(1, 4).toString());
    }

    @Test
    public void sendsEachTeacherTheirSummary() throws Exception {
        // a second 王芳 (another user) gets her own message
        app.server.update("INSERT INTO teacher (teacher_id, school_id, user_id, name, account_id) VALUES ('2006', '1001', '5006', '王芳', '7006')");
        app.server.update("INSERT INTO attend_rule_user VALUES ('2', '2006')");
        app.server.update("INSERT INTO attend_record (user_id, rule_period_detail_id, attendance_date) VALUES ('5006', '201', CURRENT_DATE)");
        TeachersAttendanceAct attendance = open();
        queryToday(attendance);
        attendance.findViewById(R.id.being_pushed).performClick();
        BeingPushedAct push = (BeingPushedAct) app.next(attendance);
        push.findViewById(R.id.send).performClick();
        // Five messages are awaited from account 7001 under this title. Counting rows makes the
        // wait end only after the send has finished writing.
        app.waitFor(() -> {
            try {
                return app.server.query("SELECT * FROM sys_message WHERE send_account_id = '7001' AND title = '教师考勤'").size() == 5;
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        });
        // get(0) throws if the second 王芳 (account 7006) received nothing. The content is read
        // separately from the other 王芳's message.
        String sent = String.valueOf(app.server.query("SELECT content FROM sys_message WHERE account_id = '7006'").get(0).get("content"));
        // The message text is passed as the assertion message, so a failure prints what was
        // actually sent.
        assertTrue(sent, sent.startsWith("王芳老师,") && sent.contains("正常1天、请假0天、迟到0次"));
    }

    @Test
    public void correctsAPeriodFromTheRetroactivePage() throws Exception {
        TeachersAttendanceAct attendance = open();
        attendance.findViewById(R.id.my_info).performClick();
        app.waitFor(() -> attendance.findViewById(R.id.list) != null && ((ListView) attendance.findViewById(R.id.list)).getCount() == 4);
        ListView people = attendance.findViewById(R.id.list);
        int wang = 0;
        // The loop stops at the first 王芳. If no such contact is listed, getItemAtPosition runs
        // past the end and the test fails there.
        while (!((Contact2) people.getItemAtPosition(wang)).getName().equals("王芳")) {
            wang++;
        }
        people.performItemClick(null, wang, wang);
        ListView day = attendance.findViewById(R.id.list_dateil);
        app.waitFor(() -> day.getAdapter() != null && day.getAdapter().getCount() == 1);
        ListView periods = day.getAdapter().getView(0, null, day).findViewById(R.id.detail_list);
        View morning = periods.getAdapter().getView(0, null, periods);
        assertEquals("迟到", text(morning, R.id.status1));
        morning.findViewById(R.id.status1).performClick();
        // The wait checks that a dialog exists and that it holds the confirm button, because the
        // status click opens it asynchronously.
        app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.yes_ok) != null);
        Dialog statuses = ShadowDialog.getLatestDialog();
        statuses.findViewById(R.id.yes_ok).performClick();
        // Polls until exactly one record for user 5004, period 101 and today carries the new
        // sign_in value and the manager's user id.
        app.waitFor(() -> {
            try {
                return app.server.query("SELECT * FROM attend_record WHERE user_id = '5004' AND rule_period_detail_id = '101'"
                        + " AND attendance_date = CURRENT_DATE AND sign_in = '11' AND manager_user_id = '5001'").size() == 1;
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        });
        // another day of the month is named with its own weekday
        LocalDate other = LocalDate.now().withDayOfMonth(LocalDate.now().getDayOfMonth() == 1 ? 2 : 1);
        GridView days = attendance.findViewById(R.id.gridView1);
        int at = 0;
        while (!String.valueOf(other.getDayOfMonth()).equals(((PersonalAttendance) days.getItemAtPosition(at)).getDate())) {
            at++;
        }
        days.performItemClick(null, at, at);
        // getValue() runs from 1 for Monday to 7 for Sunday. Subtracting 1 indexes the
        // seven-character string, so Sunday gives 7-1=6, which is 日.
        assertTrue(text(attendance, R.id.date_text), text(attendance, R.id.date_text).endsWith("周" + "一二三四五六日".charAt(other.getDayOfWeek().getValue() - 1)));
    }

    @Test
    public void aPersonShownAgainKeepsTheirOwnDay() {
        TeachersAttendanceAct attendance = open();
        attendance.findViewById(R.id.my_info).performClick();
        app.waitFor(() -> attendance.findViewById(R.id.list) != null && ((ListView) attendance.findViewById(R.id.list)).getCount() == 4);
        ListView people = attendance.findViewById(R.id.list);
        ListView day = attendance.findViewById(R.id.list_dateil);
        // 王芳 (late this morning), then 张明 (on time), then 王芳 again from what was loaded before
        for (String name : new String[] {"王芳", "张明", "王芳"}) {
            // next is pressed before every selection, including the first.
            attendance.findViewById(R.id.next).performClick();
            int at = 0;
            while (!((Contact2) people.getItemAtPosition(at)).getName().equals(name)) {
                at++;
            }
            // The previous adapter is captured so the wait below passes only after this selection
            // has installed a new adapter. That holds even when the same person is chosen again.
            Object before = day.getAdapter();
            people.performItemClick(null, at, at);
            app.waitFor(() -> day.getAdapter() != before && day.getAdapter().getCount() == 1);
        }
        ListView periods = day.getAdapter().getView(0, null, day).findViewById(R.id.detail_list);
        // The last pass reselects 王芳, so the first period must read 迟到 rather than 张明's on-time
        // status.
        assertEquals("迟到", text(periods.getAdapter().getView(0, null, periods), R.id.status1));
    }

    @Test
    public void theRetroactivePageTakesItsLetterPopupAlongWhenTheScreenCloses() {
        // Built through an ActivityController rather than openModule, so the test can drive the
        // lifecycle itself.
        ActivityController<TeachersAttendanceAct> screen = Robolectric.buildActivity(TeachersAttendanceAct.class, app.tapModule(app.toHomeScreen(), "人事考勤")).setup();
        app.waitFor(() -> screen.get().findViewById(R.id.ex_list) != null);
        screen.get().findViewById(R.id.my_info).performClick();
        app.waitFor(() -> screen.get().findViewById(R.id.list) != null);
        // the side bar's letter popup is a window of its own (a TextView beside the screens' decor views)
        ShadowWindowManagerImpl windows = Shadow.extract(screen.get().getWindowManager());
        // Exactly one TextView among the window manager's root views is expected while the
        // retroactive page is shown.
        assertEquals(1, windows.getViews().stream().filter(view -> view instanceof TextView).count());
        // Pausing, stopping and destroying in order must remove that popup window along with the
        // screen.
        screen.pause().stop().destroy();
        assertEquals(0, windows.getViews().stream().filter(view -> view instanceof TextView).count());
    }

    @Test
    public void bothPagesComeBackWhenTheScreenIsMadeAgain() {
        ActivityController<TeachersAttendanceAct> screen = Robolectric.buildActivity(TeachersAttendanceAct.class, app.tapModule(app.toHomeScreen(), "人事考勤")).setup();
        app.waitFor(() -> screen.get().findViewById(R.id.ex_list) != null);
        screen.get().findViewById(R.id.my_info).performClick();
        app.waitFor(() -> screen.get().findViewById(R.id.list) != null && ((ListView) screen.get().findViewById(R.id.list)).getCount() == 4);
        // recreate() destroys and rebuilds the activity with its saved state. The count is then
        // read at once, with no wait, so it must come from restored state.
        screen.recreate();
        // the restored retroactive page lists the same four people
        assertEquals(4, ((ListView) screen.get().findViewById(R.id.list)).getCount());
    }

    @Test
    public void withoutTheRightTheModuleShowsOwnAttendance() {
        // Signing in with the second account makes the module open the personal details screen
        // directly, instead of the staff list.
        CheckWorkAttendanceDetailsAct own = (CheckWorkAttendanceDetailsAct) app.openModule(app.toHomeScreen("13800000002", "654321"), "人事考勤");
        app.waitFor(() -> text(own, R.id.summary_text).length() > 0);
        assertEquals("李华", text(own, R.id.title));
        assertEquals("正常0天/请假1天/迟到0次/早退0次/未签到0次/未签退0次", text(own, R.id.summary_text));
    }
}
