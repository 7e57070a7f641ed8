/*
 * Drives the score-query module end to end. From the home screen it picks a class and then an
 * exam, and checks the score table and its total-score sort. It then opens one student's courses,
 * sends the score SMS and resends the failed one. The SignIn rule supplies the signed-in app and a
 * server whose tables the test reads and writes with SQL. Each screen is reached with app.next
 * from the one before it, so the steps must run in this order.
 */
package melrator.xzd.ihere.com.Activity.EducationManage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;

/** 成绩查询 (module 117): a class's published scores, one student's, the score SMS and its results. */
@RunWith(RobolectricTestRunner.class)
public class ResultsQueryTest {

    @Rule
    public SignIn app = new SignIn();

    /**
     * Runs a statement on the test server and rethrows any failure unchecked, so a broken setup
     * stops the test at once and lambdas can call it.
     */
    private void update(String sql) {
        try {
            app.server.update(sql);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the first column of the first row cast to Long, so it suits COUNT(*) queries only
     * and needs at least one row in the result.
     */
    private long count(String sql) {
        try {
            return (Long) app.server.query(sql).get(0).values().iterator().next();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void showsClassScoresSendsThemAndResends() {
        // Removes one student's score in exam 2, so that student lacks a mark; the empty 数学 cell
        // in the third row below shows this.
        update("DELETE FROM stu_score WHERE stu_exam_id = 2 AND grade_student_id = '8003'");
        Activity classes = app.openModule(app.toHomeScreen(), "成绩查询");
        ExpandableListView grades = classes.findViewById(R.id.listView);
        // The grade list lays out four children, and the second child holds a nested list whose
        // first class is clicked.
        app.waitFor(() -> grades.getChildCount() == 4);
        shadowOf((AdapterView<?>) grades.getChildAt(1)).performItemClick(0);
        Activity exams = app.next(classes);
        ListView examList = exams.findViewById(R.id.listView);
        app.waitFor(() -> examList.getChildCount() == 2);
        shadowOf(examList).performItemClick(0);
        Activity table = app.next(exams);
        ListView rows = table.findViewById(R.id.main_table);
        // Three rows once loaded; the top row's total is 187 = 92 + 95, and the third row's total
        // of 85 comes from 语文 alone.
        app.waitFor(() -> rows.getChildCount() == 3);
        assertEquals(Arrays.asList("陈一", "187", "1", "1", "语文 92", "数学 95"), SignIn.texts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("刘三", "85", "3", "5", "语文 85", "数学 "), SignIn.texts(rows.getChildAt(2)));
        // totals sort by value: 85 before 159
        table.findViewById(R.id.total_score_layout).performClick();
        // After the header tap the 85 total leads, so the order is now ascending by value and row
        // 1 is the middle student.
        app.waitFor(() -> rows.getChildCount() == 3 && SignIn.texts(rows.getChildAt(0)).get(0).equals("刘三"));

        shadowOf(rows).performItemClick(1);
        Activity student = app.next(table);
        ListView courses = student.findViewById(R.id.main_table);
        app.waitFor(() -> courses.getChildCount() == 3);
        // The last course row of that student's table is 数学 81, with its two rank columns.
        assertEquals(Arrays.asList("数学", "81", "2", "3"), SignIn.texts(courses.getChildAt(2)));

        table.findViewById(R.id.dxtz).performClick();
        Activity compose = waitForNext(table);
        compose.findViewById(R.id.fasong).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Sending writes one kind-2 row per student, three in all, and only the row for student id
        // 3 fails.
        app.waitFor(() -> count("SELECT COUNT(*) FROM score_sms WHERE kind = 2") == 3);
        assertEquals(1, count("SELECT COUNT(*) FROM score_sms WHERE kind = 2 AND status = '失败' AND student_id = '3'"));

        table.findViewById(R.id.ivright).performClick();
        Activity results = app.next(table);
        ListView sent = results.findViewById(R.id.swipe_target);
        app.waitFor(() -> sent.getChildCount() == 3);
        List<String> failed = SignIn.texts(sent.getChildAt(2));
        assertEquals("刘三", failed.get(0));
        assertEquals(Arrays.asList("失败", "重发"), failed.subList(2, 4));
        // Resending the failed row adds a fourth kind-2 row but fails again, as the toast about an
        // empty parent phone number shows.
        sent.getChildAt(2).findViewById(R.id.tvreset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitFor(() -> "家长手机号码为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, count("SELECT COUNT(*) FROM score_sms WHERE kind = 2"));
        shadowOf(sent).performItemClick(0);
        Activity message = app.next(results);
        // The message screen shows the same text as the second cell of the first sent row.
        assertEquals(SignIn.texts(sent.getChildAt(0)).get(1), SignIn.texts(message.findViewById(R.id.liuyan)).get(0));
    }

    /**
     * Polls until app.next returns a started activity, for screens that open only after a server
     * reply; the one-element array lets the lambda keep what it found.
     */
    private Activity waitForNext(Activity from) {
        Activity[] next = new Activity[1];
        app.waitFor(() -> (next[0] = app.next(from)) != null);
        return next[0];
    }
}
