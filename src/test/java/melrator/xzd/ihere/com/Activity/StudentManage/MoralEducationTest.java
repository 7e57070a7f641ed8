/*
 * Covers two moral-education modules under the SignIn rule. The first test goes from a class grid
 * to a student's records and opens the entry dialog. It shows that a rule without details toasts
 * and keeps the list, enters a score from a rule's details, and deletes records, where only the
 * user's own may go. It then opens the guardian popup and its SMS intent, and finally feeds in a
 * scan result to look up a student by number. The second test enters a record as class teacher
 * through the two-level rule list and reads it back. records counts student 1's dy_eva rows on the
 * server.
 */
package melrator.xzd.ihere.com.Activity.StudentManage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import melrator.xzd.ihere.com.Activity.SendSmsAct;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;

/** 德育考评 (module 26): a class's student, entering and deleting records, the guardian's SMS; a scanned student. 班级德育 (module 47): the own class's rules and records. */
@RunWith(RobolectricTestRunner.class)
public class MoralEducationTest {

    @Rule
    public SignIn app = new SignIn();

    private long records() throws Exception {
        // COUNT(*) comes back as a Long under the alias n, hence the cast.
        return (Long) app.server.query("SELECT COUNT(*) n FROM dy_eva WHERE student_id = '1'").get(0).get("n");
    }

    @Test
    public void entersDeletesAndContacts() throws Exception {
        Activity grades = app.openModule(app.toHomeScreen(), "德育考评");
        ExpandableListView list = grades.findViewById(R.id.listView);
        app.waitFor(() -> list.getChildCount() == 4);
        ((GridView) list.getChildAt(1).findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        Activity students = app.next(grades);
        GridView grid = students.findViewById(R.id.listView);
        app.waitFor(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 0, 0);
        Activity records = app.next(students);
        ListView rows = records.findViewById(R.id.listView);
        app.waitFor(() -> rows.getAdapter().getCount() == 1);
        records.findViewById(R.id.input).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        ListView rules = entry.findViewById(R.id.left_listView);
        assertEquals(3, rules.getAdapter().getCount());
        // a rule without details toasts and leaves the rules to choose from
        app.server.update("DELETE FROM dy_rule_detail WHERE rule_id = '1'");
        rules.performItemClick(null, 0, 0);
        app.waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, rules.getAdapter().getCount());
        // Tapping rule 2 replaces the list with its single sub-rule; tapping that fills the right
        // list with five scores.
        rules.performItemClick(null, 2, 0);
        app.waitFor(() -> rules.getAdapter().getCount() == 1);
        rules.performItemClick(null, 0, 0);
        ListView scores = entry.findViewById(R.id.right_listView);
        assertEquals(5, scores.getAdapter().getCount());
        // Picking the third score writes a record, so the list and the dy_eva count both go to
        // two.
        scores.performItemClick(null, 2, 0);
        app.waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals(2, records());

        // Rows are built through getView rather than taken from the laid-out list, so their delete
        // buttons can be reached directly. Row 1 is refused with a toast because the user did not
        // enter it; row 0 is deleted.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.shanchu).performClick();
        app.waitFor(() -> "只能删除本人录入的记录".equals(ShadowToast.getTextOfLatestToast()));
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.shanchu).performClick();
        app.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals(1, records());

        // The handle button opens a popup showing the guardian's phone, and its message icon
        // starts SendSmsAct with the record's dsp_name extra.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.chuli).performClick();
        app.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("13900000001", ((TextView) popup.findViewById(R.id.studentphone)).getText().toString());
        popup.findViewById(R.id.ivmessage).performClick();
        Intent sms = shadowOf(records).getNextStartedActivity();
        assertEquals(SendSmsAct.class.getName(), sms.getComponent().getClassName());
        assertEquals("上课讲话", sms.getStringExtra("dsp_name"));

        // The camera permission is granted before the refresh tap, which starts the screen whose
        // result is delivered next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        grades.findViewById(R.id.refresh).performClick();
        // The reply is delivered by hand with result code 307 and the scanned number under RESULT;
        // the screen then opens that student's page.
        shadowOf(grades).receiveResult(shadowOf(grades).getNextStartedActivity(), 307, new Intent().putExtra("RESULT", "20240102"));
        Activity[] scanned = {null};
        app.waitFor(() -> (scanned[0] = app.next(grades)) != null);
        assertEquals("姓名 王二", ((TextView) scanned[0].findViewById(R.id.student_name)).getText().toString());
        assertEquals("班级 高一(1)班", ((TextView) scanned[0].findViewById(R.id.class_name)).getText().toString());
    }

    @Test
    public void classTeacherEntersAClassRecordAndSeesIt() throws Exception {
        Activity students = app.openModule(app.toHomeScreen(), "班级德育");
        GridView grid = students.findViewById(R.id.listView);
        // The adapter can still be null while the class list loads, so the wait checks it before
        // counting.
        app.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 0, 0);
        Activity records = app.next(students);
        ListView rows = records.findViewById(R.id.listView);
        records.findViewById(R.id.input).performClick();
        ListView rules = ShadowDialog.getLatestDialog().findViewById(R.id.left_listView);
        app.waitFor(() -> rules.getAdapter().getCount() == 1);
        // Keeping the first item lets the wait notice, by identity, when the list has been
        // replaced with the rule's sub-items.
        Object rule = rules.getAdapter().getItem(0);
        rules.performItemClick(null, 0, 0);
        app.waitFor(() -> rules.getAdapter().getItem(0) != rule);
        rules.performItemClick(null, 0, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.right_listView)).performItemClick(null, 1, 0);
        app.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("值日认真", ((melrator.xzd.ihere.com.Bean.ClassDetails) rows.getAdapter().getItem(0)).getDspName());
    }
}
