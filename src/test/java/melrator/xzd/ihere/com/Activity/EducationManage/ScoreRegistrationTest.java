/*
 * Covers the score-registration module: creating, editing and deleting an exam, entering scores
 * with the on-screen keypad, publishing and sorting them, analysing a class, and sending scores to
 * parents with comments and a resend. Each test starts from the home screen through the SignIn
 * rule, walks screens with app.next and checks the server's tables with SQL through one. Pickers
 * are opened for real, and their result is handed back to the asking screen with pick through
 * receiveResult. The entry tests share entryWithTheKeypad, which sets touch mode before any screen
 * is created.
 */
package melrator.xzd.ihere.com.Activity.EducationManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import melrator.xzd.ihere.com.Bean.StudentExp;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;

/** 成绩登记 (module 116): exam directories, score entry and publishing, analysis, score SMS to parents. */
@RunWith(RobolectricTestRunner.class)
public class ScoreRegistrationTest {

    @Rule
    public SignIn app = new SignIn();

    private Activity openModule() {
        return app.openModule(app.toHomeScreen(), "成绩登记");
    }

    /** The row of one exam, as the list binds it. */
    private View exam(ExpandableListView exams, int position) {
        // Binds a fresh group view with no convertView rather than reading a laid-out child, so
        // the row is available even when the list has not drawn it.
        return exams.getExpandableListAdapter().getGroupView(position, false, null, exams);
    }

    private ExpandableListView exams(Activity list, int count) {
        ExpandableListView exams = list.findViewById(R.id.list);
        // Waits on the adapter's group count, not the child count, so groups that are collapsed or
        // off screen count as well.
        app.waitFor(() -> exams.getExpandableListAdapter().getGroupCount() == count);
        return exams;
    }

    /** Hands a finished picker's result back to the screen that asked for it. */
    private void pick(Activity from, Intent request, Activity picker) {
        // Passes the picker's result code and intent into the requester's onActivityResult for
        // this request; call it only after the picker has set its result.
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Binds args into the query's placeholders and returns the first column of the first row;
     * failures are rethrown unchecked so waitFor lambdas can call it.
     */
    private Object one(String sql, Object... args) {
        try {
            return app.server.query(sql, args).get(0).values().iterator().next();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void createsEditsAndDeletesAnExam() throws Exception {
        Activity list = openModule();
        // Two exams exist before the new one is added.
        exams(list, 2);
        list.findViewById(R.id.creat).performClick();
        Activity create = app.next(list);
        ((EditText) create.findViewById(R.id.exam_name)).setText("周测");
        ((EditText) create.findViewById(R.id.exam_full)).setText("120");
        create.findViewById(R.id.subject_select).performClick();
        // The request is kept so that pick can later answer this exact intent.
        Intent request = shadowOf(create).peekNextStartedActivity();
        Activity subjects = app.next(create);
        ListView courses = subjects.findViewById(R.id.list);
        // The subject picker lists one course, which is taken by clicking it.
        app.waitFor(() -> courses.getChildCount() == 1);
        shadowOf(courses).performItemClick(0);
        pick(create, request, subjects);
        AdapterView<?> classes = create.findViewById(R.id.gride_class);
        shadowOf(classes).performItemClick(0);
        request = shadowOf(create).peekNextStartedActivity();
        Activity select = app.next(create);
        ExpandableListView grades = select.findViewById(R.id.exListView);
        app.waitFor(() -> grades.getChildCount() == 4);
        // Clicks the second class inside the second grade child, then waits until the first
        // child's texts include 2, showing the pick registered.
        shadowOf((AdapterView<?>) grades.getChildAt(1)).performItemClick(1);
        app.waitFor(() -> SignIn.texts(grades.getChildAt(0)).contains("2"));
        select.findViewById(R.id.ok).performClick();
        pick(create, request, select);
        create.findViewById(R.id.next).performClick();
        // Saving finishes the create screen; the chosen class is stored as 302 and the full score
        // as the text 120.
        app.waitFor(() -> create.isFinishing());
        assertEquals("302", one("SELECT class_id FROM stu_exam_class x JOIN stu_exam e ON e.stu_exam_id = x.stu_exam_id WHERE stu_exam_name = '周测'"));
        assertEquals("120", one("SELECT full_score FROM stu_exam WHERE stu_exam_name = '周测'"));

        // edit: the classes come from the list, and the grade goes back with them
        list = app.next(create);
        // There are now three exams, and the new one is at index 2.
        ExpandableListView mine = exams(list, 3);
        exam(mine, 2).findViewById(R.id.bianji).performClick();
        Activity edit = app.next(list);
        ((EditText) edit.findViewById(R.id.exam_name)).setText("第一次周测");
        edit.findViewById(R.id.next).performClick();
        app.waitFor(() -> edit.isFinishing());
        // Only the name changed, yet grade_no must still read 11.
        assertEquals("11", one("SELECT grade_no FROM stu_exam WHERE stu_exam_name = '第一次周测'"));

        list = app.next(edit);
        mine = exams(list, 3);
        exam(mine, 2).findViewById(R.id.delect).performClick();
        // Confirms in the custom delete dialog, not a standard AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
        app.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // COUNT(*) comes back as a Long, hence 0L.
        assertEquals(0L, one("SELECT COUNT(*) FROM stu_exam WHERE stu_exam_name = '第一次周测'"));
        ExpandableListView left = exams(list, 2);

        // a row the list reuses for a finished exam keeps no delete or edit of the exam it showed
        int open = SignIn.texts(exam(left, 0)).contains("未完成") ? 0 : 1;
        // Binds the other, finished exam into that row as convertView, the way a scrolling list
        // recycles rows.
        View reused = left.getExpandableListAdapter().getGroupView(1 - open, false, exam(left, open), left);
        assertTrue(SignIn.texts(reused).contains("已完成"));
        // Neither button may keep a listener carried over from the unfinished exam the row showed
        // before.
        assertFalse(reused.findViewById(R.id.delect).hasOnClickListeners() || reused.findViewById(R.id.bianji).hasOnClickListeners());
    }

    /** The screens of one class of an exam (EntryReleaseAct), opened from its row under the exam. */
    private Activity classOf(Activity list, int exam) {
        // Both exams must be loaded first; the child at (exam, 0) holds a nested list of classes,
        // and its first item opens the class screen.
        ExpandableListView exams = exams(list, 2);
        View child = exams.getExpandableListAdapter().getChildView(exam, 0, true, null, exams);
        shadowOf((AdapterView<?>) child.findViewById(R.id.mylist)).performItemClick(0);
        return app.next(list);
    }

    private EditText score(ListView students, int row) {
        // Only rows laid out as children can be reached, so row must be on screen.
        return (EditText) students.getChildAt(row).findViewById(R.id.exp);
    }

    /**
     * Presses keypad buttons by id in order; for example text_8 twice types 88.
     */
    private void keys(Activity entry, int... ids) {
        for (int id : ids) {
            entry.findViewById(id).performClick();
        }
    }

    /** Opens score entry for the second class with the first row focused and the keypad shown. */
    private Activity entryWithTheKeypad() {
        return entryWithTheKeypad(true);
    }

    /** In touch mode when the keypad is tapped, as on a phone; out of it with keys (a keyboard or D-pad). */
    private Activity entryWithTheKeypad(boolean touch) {
        // Touch mode is set before the screens are created, so focus and the keypad behave as they
        // would for that kind of input.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(touch);
        Activity hub = classOf(openModule(), 1);
        hub.findViewById(R.id.luru).performClick();
        Activity entry = app.next(hub);
        ListView students = entry.findViewById(R.id.list);
        // Focusing the first score field is what brings up the keypad; the wait fails if the
        // keypad stays hidden.
        app.waitFor(() -> students.getChildCount() == 3);
        score(students, 0).requestFocus();
        app.waitFor(() -> entry.findViewById(R.id.jianpan).getVisibility() == View.VISIBLE);
        return entry;
    }

    @Test
    public void entersScoresWithTheKeypadAndPublishes() throws Exception {
        Activity entry = entryWithTheKeypad();
        ListView students = entry.findViewById(R.id.list);
        keys(entry, R.id.text_8, R.id.text_8);
        // moving to the next row saves the one left, and keeps its score on that row
        score(students, 1).requestFocus();
        // The row's bean shows 88 first, and then the server row for student 8001 in exam 3 is
        // checked.
        app.waitFor(() -> "88".equals(((StudentExp) students.getItemAtPosition(0)).getScore()));
        assertEquals("88", one("SELECT score FROM stu_score WHERE stu_exam_id = 3 AND grade_student_id = '8001'"));
        // Types 7, point and 5, then the oook key saves 7.5 for the focused second row.
        keys(entry, R.id.text_7, R.id.dian, R.id.text_5, R.id.oook);
        // MAX over no rows gives null; COALESCE turns it into '' so the comparison stays string to
        // string until the save arrives.
        app.waitFor(() -> "7.5".equals(one("SELECT COALESCE(MAX(score), '') FROM stu_score WHERE stu_exam_id = 3 AND grade_student_id = '8002'")));
        entry.findViewById(R.id.baocun_fabu).performClick();
        app.waitFor(() -> entry.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Publishing sets the exam-class status to 2 and finishes the entry screen.
        assertEquals("2", one("SELECT status FROM stu_exam_class WHERE stu_exam_id = 3"));
    }

    @Test
    public void nextSavesTheRowAndMovesFocusDownOnce() throws Exception {
        // The handler answers each edit_stu_score request itself and counts it in the one-element
        // array the lambda can change.
        int[] saves = new int[1];
        app.server.on("edit_stu_score", r -> {
            saves[0]++;
            return r.ok();
        });
        Activity entry = entryWithTheKeypad(false);
        ListView students = entry.findViewById(R.id.list);
        // row 0 with keys (not in touch mode), row 1 with taps: 下一个 saves the row, and the move saves the row left, once each
        for (int row = 0; row < 2; row++) {
            InstrumentationRegistry.getInstrumentation().setInTouchMode(row == 1);
            keys(entry, R.id.text_8);
            // Idling after the key press lets the typed digit settle before the count is reset, so
            // only saves caused by 下一个 are counted.
            app.idle(1);
            saves[0] = 0;
            entry.findViewById(R.id.next).performClick();
            // Waits for two saves, for the row and for the move, then idles more so a third,
            // duplicate save would fail the assert.
            app.waitFor(() -> saves[0] >= 2);
            app.idle(2);
            assertEquals(2, saves[0]);
        }
        // each move went one row down: the next key lands in the last row
        keys(entry, R.id.text_8);
        // One 8 was typed into each row in turn; if a move had skipped a row, one field would be
        // empty or would hold two digits.
        assertEquals(Arrays.asList("8", "8", "8"), Arrays.asList(score(students, 0).getText().toString(),
                score(students, 1).getText().toString(), score(students, 2).getText().toString()));
    }

    @Test
    public void sortsTheStudentsByScoreAsNumbers() throws Exception {
        Activity entry = entryWithTheKeypad();
        ListView students = entry.findViewById(R.id.list);
        // Types 100 into row 0 and 9 into row 1; row 2 stays empty.
        keys(entry, R.id.text_1, R.id.text_0, R.id.text_0);
        score(students, 1).requestFocus();
        app.waitFor(() -> "100".equals(((StudentExp) students.getItemAtPosition(0)).getScore()));
        keys(entry, R.id.text_9, R.id.oook);
        app.waitFor(() -> "9".equals(one("SELECT COALESCE(MAX(score), '') FROM stu_score WHERE stu_exam_id = 3 AND grade_student_id = '8002'")));
        // the third student has no score yet
        entry.findViewById(R.id.score).performClick();
        // Compared as numbers, 100 comes before 9, where text order would put 9 first; the empty
        // score goes last, and a second tap reverses the whole order.
        assertEquals("[100, 9, ]", scores(students));
        entry.findViewById(R.id.score).performClick();
        assertEquals("[, 9, 100]", scores(students));
    }

    /**
     * Reads scores from the adapter's items rather than the views, so rows not laid out are
     * included.
     */
    private static String scores(ListView students) {
        List<String> scores = new java.util.ArrayList<String>();
        for (int i = 0; i < students.getCount(); i++) {
            scores.add(((StudentExp) students.getItemAtPosition(i)).getScore());
        }
        return scores.toString();
    }

    @Test
    public void analysesAClassAndShowsTheResult() {
        Activity hub = classOf(openModule(), 0);
        hub.findViewById(R.id.fenxi).performClick();
        Activity analysis = app.next(hub);
        ListView ranges = analysis.findViewById(R.id.list);
        // Waits for four score ranges in the adapter and at least one laid-out row before picking
        // the first range.
        app.waitFor(() -> ranges.getAdapter().getCount() == 4 && ranges.getChildCount() > 0);
        shadowOf(ranges).performItemClick(0);
        analysis.findViewById(R.id.ok).performClick();
        app.waitFor(() -> analysis.isFinishing());
        Activity result = app.next(analysis);
        List<String> texts = SignIn.texts(result.findViewById(R.id.layout));
        assertEquals(Arrays.asList("参考人数", "3", "平均分", "85", "最高分", "92"), texts.subList(0, 6));
        // The last pair is the picked range, 90-100, with one student, and the class's stored
        // analyse text names that range too.
        assertEquals(Arrays.asList("90-100", "1"), texts.subList(texts.size() - 2, texts.size()));
        assertTrue(((String) one("SELECT analyse FROM stu_exam_class WHERE stu_exam_id = 1 AND class_id = '301'")).contains("90-100"));
        result.findViewById(R.id.ok).performClick();
        Activity release = app.next(result);
        assertTrue(release instanceof melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration.ReleaseAct);
        // its students arrive before the test ends, so no late reply reaches the next test
        app.waitFor(() -> ((ListView) release.findViewById(R.id.list)).getAdapter() != null);
    }

    @Test
    public void sendsScoresToParentsWithCommentsAndResends() throws Exception {
        // Stores an empty JSON object as analyse for every class of exam 1 before any screen
        // loads.
        app.server.update("UPDATE stu_exam_class SET analyse = '{}' WHERE stu_exam_id = 1");
        Activity hub = classOf(openModule(), 0);
        hub.findViewById(R.id.fabu).performClick();
        Activity release = app.next(hub);
        ListView students = release.findViewById(R.id.list);
        app.waitFor(() -> students.getChildCount() == 3);
        students.getChildAt(1).findViewById(R.id.sms_layout).performClick();
        // Tapping the second student's SMS toggle sets parent_visible to 0 for that score.
        app.waitFor(() -> "0".equals(one("SELECT parent_visible FROM stu_score WHERE stu_exam_id = 1 AND grade_student_id = '8002'")));

        students.getChildAt(0).findViewById(R.id.liuyan).performClick();
        // The comment screen starts only after a reply, so the test waits for it and keeps its
        // intent for pick.
        app.waitFor(() -> shadowOf(release).peekNextStartedActivity() != null);
        Intent request = shadowOf(release).peekNextStartedActivity();
        Activity comment = app.next(release);
        ((EditText) comment.findViewById(R.id.liuyan)).setText("继续努力");
        comment.findViewById(R.id.requse).performClick();
        app.waitFor(() -> comment.isFinishing());
        pick(release, request, comment);
        // The comment is saved to stu_score for student 8001.
        assertEquals("继续努力", one("SELECT comment FROM stu_score WHERE stu_exam_id = 1 AND grade_student_id = '8001'"));

        release.findViewById(R.id.sms_bianji).performClick();
        // The filter opens in a popup window, so its content is read from the latest popup the
        // application shadow recorded.
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        filter.findViewById(R.id.class_rank).performClick();
        filter.findViewById(R.id.ok).performClick();
        // Turning on class rank rebuilds each notice; the test waits on the adapter first and then
        // on the laid-out rows it taps.
        app.waitFor(() -> students.getAdapter().getCount() == 3 && ((StudentExp) students.getItemAtPosition(0)).getNotice().contains("班级排名"));
        app.waitFor(() -> students.getChildCount() == 3);
        students.getChildAt(0).findViewById(R.id.yulan).performClick();
        // The notice joins the name, the exam, the subject with its score, the class rank and then
        // the teacher's comment.
        String notice = "陈一同学,期中考试语文成绩92,班级排名1,老师留言:继续努力";
        assertEquals(notice, SignIn.texts(app.next(release).findViewById(R.id.liuyan)).get(0));

        release.findViewById(R.id.fabu).performClick();
        Activity sent = waitForNext(release);
        // Two parents get the SMS, because one of the three students was hidden from parents
        // above: 3 − 1 = 2.
        assertTrue(SignIn.texts(sent.findViewById(R.id.content)).get(0).contains("2位学生家长"));
        sent.findViewById(R.id.see_sms).performClick();
        Activity status = app.next(sent);
        ListView sms = status.findViewById(R.id.swipe_target);
        app.waitFor(() -> sms.getChildCount() == 2);
        assertEquals(Arrays.asList("陈一", notice, "成功"), SignIn.texts(sms.getChildAt(0)).subList(0, 3));
        shadowOf(sms).performItemClick(0);
        assertEquals(notice, SignIn.texts(app.next(status).findViewById(R.id.liuyan)).get(0));
        // This row has no teacher's comment, so its notice ends after the rank; its send failed
        // and offers a resend.
        assertEquals(Arrays.asList("刘三", "刘三同学,期中考试语文成绩85,班级排名2", "失败", "重发"), SignIn.texts(sms.getChildAt(1)).subList(0, 4));
        sms.getChildAt(1).findViewById(R.id.tvreset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitFor(() -> "家长手机号码为空".equals(ShadowToast.getTextOfLatestToast()));
        // The resend adds a second score_sms row for student 3, although it fails again.
        assertEquals(2L, one("SELECT COUNT(*) FROM score_sms WHERE student_id = '3'"));
    }

    /**
     * Polls until a screen opened after a server reply has started; the array carries the found
     * activity out of the lambda.
     */
    private Activity waitForNext(Activity from) {
        Activity[] next = new Activity[1];
        app.waitFor(() -> (next[0] = app.next(from)) != null);
        return next[0];
    }
}
