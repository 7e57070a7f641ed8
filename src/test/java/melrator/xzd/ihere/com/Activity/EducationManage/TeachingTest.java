/*
 * Exercises the teaching modules opened from the home screen: the weekly, class, teacher and fixed
 * timetables, invigilation, teaching evaluation, teacher profiles, the three rates of an exam, the
 * school register, and a class's student records with parent accounts. Screen checks go through
 * find, which searches visible TextViews depth-first for a substring. tap clicks the nearest
 * clickable ancestor or list item of that match and then drains the main looper. Several tests
 * replace a server handler with one that blocks on a CountDownLatch. While the request is held,
 * the test pauses, stops, recreates or destroys a screen, and it releases the latch in finally.
 */
package melrator.xzd.ihere.com.Activity.EducationManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import melrator.xzd.ihere.com.Activity.EducationManage.Curriculum.NewCurriculumAct;
import melrator.xzd.ihere.com.Activity.EducationManage.EvaluationQuery.AssessmentDetailsAct;
import melrator.xzd.ihere.com.Activity.EducationManage.SchoolRoll.EditStatusStudentAct;
import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.Activity.NewMainActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;
import melrator.xzd.ihere.com.View.WeekPickerDialog;
import melrator.xzd.ihere.com.View.WheelView;

/** The teaching modules, each opened from the home screen after signing in as 张明 (class teacher of 高一(1)班). */
@RunWith(RobolectricTestRunner.class)
public class TeachingTest {

    @Rule
    public SignIn app = new SignIn();

    @Test
    public void timetableOfTheWeekAClassATeacherAndTheFixedOne() {
        Activity week = module("课程表");
        // Waits for the week label and for a course in row 0 on day 1.
        app.waitFor(() -> shows(week, "第3周(") && course(week, 0, "1") != null);
        // this week's changes take 张明's Wednesday 2nd and Thursday 3rd lessons; week 1 has them
        assertNull(course(week, 1, "3"));
        week.findViewById(R.id.select_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wv_birth_day)).setCurrentItem(0);
        picker.findViewById(R.id.btn_myinfo_sure).performClick();
        app.waitFor(() -> shows(week, "第1周(") && course(week, 1, "3") != null);
        assertEquals("语文", course(week, 2, "4").getCourse_name());
        week.findViewById(R.id.guding).performClick();
        app.waitFor(() -> shows(week, "上午第二节"));
        // the fixed timetable marks today's column whatever the device's language
        int[] days = {R.id.zhou7, R.id.zhou1, R.id.zhou2, R.id.zhou3, R.id.zhou4, R.id.zhou5, R.id.zhou6};
        FragmentManager pages = ((FragmentActivity) week).getSupportFragmentManager();
        // Tag 1 is the fixed-timetable page, and its view exists only once the fragment is
        // attached.
        app.waitFor(() -> pages.findFragmentByTag("1") != null && pages.findFragmentByTag("1").getView() != null);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes days, whose
        // first entry is zhou7; for example Wednesday gives 4 − 1 = 3, which is zhou3.
        View fixedToday = pages.findFragmentByTag("1").getView().findViewById(days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
        // Today's column must carry exactly this colour value as a ColorDrawable background.
        assertEquals(0xFFE24156, ((ColorDrawable) fixedToday.getBackground()).getColor());

        week.findViewById(R.id.refresh).performClick();
        Activity classes = app.next(week);
        app.waitFor(() -> shows(classes, "高一(1)班"));
        tap(classes, "高一(1)班");
        Activity cls = app.next(classes);
        app.waitFor(() -> course(cls, 2, "4") != null);
        // In the class timetable, row 2 on day 4 is marked 调.
        assertEquals("调", course(cls, 2, "4").getSpecial());
        assertTrue(shows(cls, "自习"));
        // kc_you steps to the next class, whose name then shows.
        cls.findViewById(R.id.kc_you).performClick();
        app.waitFor(() -> shows(cls, "高一(2)班"));

        cls.findViewById(R.id.refresh1).performClick();
        Activity teachers = app.next(cls);
        app.waitFor(() -> shows(teachers, "教务处"));
        tap(teachers, "教务处");
        // Tapping a department expands it to show its teachers.
        app.waitFor(() -> shows(teachers, "李华"));
        tap(teachers, "李华");
        Activity other = app.next(teachers);
        app.waitFor(() -> shows(other, "李华") && shows(other, "数学"));

        Activity old = module("课表");
        app.waitFor(() -> shows(old, "语文"));
        // The 课表 module marks today in its own header with the same colour and the same day index.
        View today = old.findViewById(days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
        assertEquals(0xFFE24156, ((ColorDrawable) today.getBackground()).getColor());
    }

    @Test
    public void timetablePagesComeBackWhenTheScreenIsMadeAgain() {
        // Builds the timetable from the intent the module tap starts, so the test drives its
        // lifecycle through the controller.
        ActivityController<NewCurriculumAct> timetable = Robolectric.buildActivity(NewCurriculumAct.class, app.tapModule(app.toHomeScreen(), "课程表")).setup();
        app.waitFor(() -> course(timetable.get(), 0, "1") != null);
        timetable.get().findViewById(R.id.guding).performClick();
        app.waitFor(() -> shows(timetable.get(), "上午第二节"));
        // recreate destroys the activity and builds it again, with its fragments restored from
        // saved state.
        timetable.recreate();
        // both restored pages (the week's and the fixed one) load 张明's Monday first lesson again
        FragmentManager pages = timetable.get().getSupportFragmentManager();
        for (String tag : new String[]{"0", "1"}) {
            ListView rows = pages.findFragmentByTag(tag).getView().findViewById(R.id.listview);
            // Each row item maps a day string to a Course; day 1 of row 0 must load again on both
            // pages.
            app.waitFor(() -> rows.getCount() > 0 && ((HashMap<?, ?>) rows.getItemAtPosition(0)).get("1") != null);
        }
    }

    @Test
    public void timetableMadeAgainOnItsWeekPagePicksAWeekAndShowsTheFixedOne() {
        ActivityController<NewCurriculumAct> timetable = Robolectric.buildActivity(NewCurriculumAct.class, app.tapModule(app.toHomeScreen(), "课程表")).setup();
        app.waitFor(() -> course(timetable.get(), 0, "1") != null);
        // Recreated while on the week page, before the fixed page was ever shown.
        timetable.recreate();
        Activity week = timetable.get();
        week.findViewById(R.id.select_time).performClick();
        // The picker must be a WeekPickerDialog opened by the new instance.
        app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WeekPickerDialog);
        // Confirming at the wheel's starting position gives week 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
        app.waitFor(() -> shows(week, "第1周(") && course(week, 1, "3") != null);
        week.findViewById(R.id.guding).performClick();
        FragmentManager pages = ((FragmentActivity) week).getSupportFragmentManager();
        app.waitFor(() -> pages.findFragmentByTag("1") != null && pages.findFragmentByTag("1").getView() != null
                && shows(pages.findFragmentByTag("1").getView(), "上午第二节"));
    }

    @Test
    public void timetableTabTappedBeforeItsWeeksArrive() {
        // asked counts down when the request reaches the server, and tapped holds the reply until
        // the fixed tab has been tapped.
        CountDownLatch asked = new CountDownLatch(1), tapped = new CountDownLatch(1);
        app.server.on("get_school_week_list", r -> {
            asked.countDown();
            tapped.await();
            return r.fail("学期未设置");
        });
        Activity week;
        try {
            week = module("课程表");
            app.waitFor(() -> asked.getCount() == 0);
            week.findViewById(R.id.guding).performClick();
        } finally {
            // Released in finally so the blocked handler always returns, even if the tap throws.
            tapped.countDown();
        }
        // The fixed page must still show after the week list request fails.
        app.waitFor(() -> shows(week, "上午第二节"));
    }

    @Test
    public void timetableWeeksAnsweredWhileTheAppIsAway() {
        CountDownLatch asked = new CountDownLatch(1), away = new CountDownLatch(1);
        app.server.on("get_school_week_list", r -> {
            asked.countDown();
            away.await();
            return r.ok().put("results", new JSONArray());
        });
        ActivityController<NewCurriculumAct> timetable = Robolectric.buildActivity(NewCurriculumAct.class, app.tapModule(app.toHomeScreen(), "课程表")).setup();
        try {
            app.waitFor(() -> asked.getCount() == 0);
            // The week list is held until the screen has paused, stopped and saved its state, so
            // the reply arrives while the app is in the background.
            timetable.pause().stop().saveInstanceState(new Bundle());
        } finally {
            away.countDown();
        }
        FragmentManager pages = timetable.get().getSupportFragmentManager();
        // The late reply must still add the week page under tag 0.
        app.waitFor(() -> pages.findFragmentByTag("0") != null);
        timetable.start().resume();
        // After start and resume, that page must be visible.
        assertTrue(pages.findFragmentByTag("0").isVisible());
    }

    @Test
    public void timetableOfATermWithoutWeeks() {
        // Every week list request in this test gets an empty list.
        app.server.on("get_school_week_list", r -> r.ok().put("results", new JSONArray()));
        Activity week = module("课程表");
        FragmentManager pages = ((FragmentActivity) week).getSupportFragmentManager();
        app.waitFor(() -> pages.findFragmentByTag("0") != null);
        // there is no week to pick: the list is asked for again and no picker opens
        week.findViewById(R.id.select_time).performClick();
        week.findViewById(R.id.guding).performClick();
        app.waitFor(() -> shows(week, "上午第二节"));
    }

    @Test
    public void invigilationMineAndOneExamTime() {
        Activity mine = module("监考查询");
        app.waitFor(() -> shows(mine, "第2考场"));
        // The invigilation list shows both the room and the exam time.
        assertTrue(shows(mine, "14:30-16:30"));
        mine.findViewById(R.id.refresh).performClick();
        Activity times = app.next(mine);
        app.waitFor(() -> shows(times, "数学"));
        // Opening one exam time lists its invigilators, and both teachers must appear.
        tap(times, "语文");
        Activity one = app.next(times);
        app.waitFor(() -> shows(one, "李华"));
        assertTrue(shows(one, "张明"));
    }

    @Test
    public void teachingEvaluationObjectiveAndSubjective() {
        Activity detail = classEvaluation("开学评教");
        app.waitFor(() -> shows(detail, "讲课清楚(共4人)"));
        assertTrue(shows(detail, "高一(1)班评价信息"));
        assertTrue(shows(detail, "2人"));
        // zhuguan switches the detail to the subjective answers.
        detail.findViewById(R.id.zhuguan).performClick();
        app.waitFor(() -> shows(detail, "放慢速度"));
        detail.findViewById(R.id.back).performClick();
        // back finishes the detail screen at once.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void teachingEvaluationLeftBeforeItsRepliesArrive() {
        // Both pages ask for the class first; the server answers one request at a time, so
        // holding the first holds both, and each page then gets its failure on a left screen.
        CountDownLatch asked = new CountDownLatch(1), left = new CountDownLatch(1);
        app.server.on("teaching_evaluation_class", r -> {
            asked.countDown();
            left.await();
            return r.fail("评教未开放");
        });
        Activity list = module("评教查询");
        app.waitFor(() -> shows(list, "开学评教"));
        ((ExpandableListView) list.findViewById(R.id.ev_lv)).expandGroup(0);
        app.waitFor(() -> shows(list, "高一(1)班"));
        tap(list, "高一(1)班");
        // Builds the detail screen from the intent the list started, so the test can destroy it
        // while its first request is held.
        ActivityController<AssessmentDetailsAct> detail = Robolectric.buildActivity(AssessmentDetailsAct.class, Shadows.shadowOf(list).getNextStartedActivity()).setup();
        try {
            app.waitFor(() -> asked.getCount() == 0);
            // Pause, stop and destroy all run before the failure is released, so both replies
            // reach a destroyed screen.
            detail.pause().stop().destroy();
        } finally {
            left.countDown();
        }
        // Idles so those late replies are processed before the test ends; the test passes if
        // handling them throws nothing.
        app.idle(2);
    }

    @Test
    public void teachingEvaluationSortsItemsByTheShareOfAnOption() throws Exception {
        // 讲课清楚: 6 of 13 answers are A (46.2%); 作业批改及时: 5 of 11 (45.5%)
        for (int i = 0; i < 18; i++) {
            // Adds 18 answers: i from 0 to 8 go to I1, with 4 of them A, and i from 9 to 17 go to
            // I2, with 5 of them A (i from 9 to 13); the rest are C.
            app.server.update("INSERT INTO evaluation_answer VALUES ('1', '301', 'FU1', ?, ?, ?)", i < 9 ? "I1" : "I2", "t" + i, i < 4 || i >= 9 && i < 14 ? "A" : "C");
        }
        Activity detail = classEvaluation("期中学生评教");
        app.waitFor(() -> shows(detail, "讲课清楚(共13人)"));
        // The first tap puts item 2 (45.5%) ahead of item 1 (46.2%), so the order is ascending by
        // share; the second tap reverses it.
        assertEquals("[2、, 1、]", sortBy(detail, R.id.tv_a));
        assertEquals("[1、, 2、]", sortBy(detail, R.id.tv_a));
    }

    @Test
    public void teachingEvaluationSortsAnItemWithoutAShare() {
        // item 2 has no share of B; it is compared first, against item 1
        app.server.on("teaching_evaluation_objective", r -> r.table("SELECT * FROM (VALUES (1, '50', '40', '很好', '{}', '4'),"
                + " (2, '50', '', '很好', '{}', '4')) t(rowno, A, B, FDesc, data_json, count)"));
        Activity detail = classEvaluation("期中学生评教");
        app.waitFor(() -> shows(detail, "2、"));
        // Sorted by B, the item with a share comes first and the empty one after it, without a
        // failure in the comparison.
        assertEquals("[1、, 2、]", sortBy(detail, R.id.tv_b));
    }

    @Test
    public void teacherProfileSavedAndAnotherTeachersShown() throws Exception {
        Activity own = module("教师风采");
        // No profile is stored yet, so opening the module shows the no-data toast.
        app.waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        own.findViewById(R.id.refresh).performClick();
        ((EditText) own.findViewById(R.id.maxim)).setText("学无止境");
        own.findViewById(R.id.refresh).performClick();
        // The second refresh tap saves the motto, and a teacher_elegant row for teacher 2001 then
        // holds it.
        app.waitFor(() -> !rows("SELECT * FROM teacher_elegant WHERE teacher_id = '2001' AND maxim = '学无止境'").isEmpty());
        own.findViewById(R.id.other).performClick();
        Activity teachers = app.next(own);
        app.waitFor(() -> shows(teachers, "教务处"));
        tap(teachers, "教务处");
        app.waitFor(() -> shows(teachers, "李华"));
        tap(teachers, "李华");
        Activity other = app.next(teachers);
        app.waitFor(() -> shows(other, "学而不厌，诲人不倦"));
    }

    @Test
    public void threeRatesOfAClassExam() {
        Activity classes = module("三率查询");
        app.waitFor(() -> shows(classes, "高一(1)班"));
        classes.findViewById(R.id.button7).performClick();
        classes.findViewById(R.id.button10).performClick();
        // After button7 and button10 the label must read the second term of 2023.
        assertTrue(shows(classes, "2023学年第2学期"));
        classes.findViewById(R.id.button8).performClick();
        classes.findViewById(R.id.button9).performClick();
        tap(classes, "高一(1)班");
        Activity exams = app.next(classes);
        app.waitFor(() -> shows(exams, "期中考试"));
        tap(exams, "期中考试");
        Activity rates = app.next(exams);
        // 语文 in 高一(1)班: 92, 78, 85 of 100 (优秀 at 80, 合格 at 60)
        app.waitFor(() -> shows(rates, "85.0") && shows(rates, "66.7%") && shows(rates, "100.0%"));
    }

    @Test
    public void wholeSchoolRegisterFiltersPagesSearchesAndScans() {
        Activity roll = module("学籍管理");
        View menu = roll.findViewById(R.id.slidingmenulayout);
        ListView list = roll.findViewById(R.id.swipe_target);
        roll.findViewById(R.id.refresh).performClick();
        // The sliding menu loads both its classes and its conduct options before one is tapped.
        app.waitFor(() -> shows(menu, "高二(1)班") && shows(menu, "良好"));
        tap(menu, "高二(1)班");
        tap(menu, "确定");
        // The first load holds 60 rows, and loading more adds the remaining 5 for 65.
        app.waitFor(() -> list.getAdapter().getCount() == 60);
        ((SwipeToLoadLayout) roll.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        app.waitFor(() -> list.getAdapter().getCount() == 65);
        // a new query starts at the first page again
        roll.findViewById(R.id.refresh).performClick();
        tap(menu, "女");
        tap(menu, "确定");
        // With 女 added, the query starts from the first page again and returns 32.
        app.waitFor(() -> list.getAdapter().getCount() == 32);
        EditText search = roll.findViewById(R.id.edittext);
        search.setText("陈一");
        // The search runs on the IME search action, not while typing.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitFor(() -> list.getAdapter().getCount() == 1);

        // Grants the camera permission before the scan button is tapped.
        Shadows.shadowOf(roll.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        roll.findViewById(R.id.erweima).performClick();
        // Answers the scanner's request with result code 307 and the scanned number in the RESULT
        // extra.
        Shadows.shadowOf(roll).receiveResult(Shadows.shadowOf(roll).getNextStartedActivity(), 307, new Intent().putExtra("RESULT", "20240102"));
        // The student screen starts only after the scanned number is looked up.
        app.waitFor(() -> Shadows.shadowOf(roll).peekNextStartedActivity() != null);
        Activity student = app.next(roll);
        app.waitFor(() -> shows(student, "王二学籍信息") && shows(student, "20240102"));
    }

    @Test
    public void ownClassRecordAndParentAccounts() {
        NewMainActivity home = app.toHomeScreen();
        Activity roll = app.openModule(home, "学生管理");
        // Either of the two students may be shown first.
        app.waitFor(() -> shows(roll, "黄小刚") || shows(roll, "刘三"));
        roll.findViewById(R.id.display_img).performClick();
        // After display_img the grid view lists the students.
        app.waitFor(() -> shows(roll.findViewById(R.id.gridView), "陈一"));
        tap(roll.findViewById(R.id.gridView), "陈一");
        Activity student = app.next(roll);
        app.waitFor(() -> shows(student, "示范路1号") || shows(student, "20240101"));
        student.findViewById(R.id.refresh).performClick();
        Activity accounts = app.next(student);
        app.waitFor(() -> shows(accounts, "13900000001"));
        accounts.findViewById(R.id.reset).performClick();
        // Resetting stores the resetting user's id, 7001, in reset_by for account p1.
        app.waitFor(() -> "7001".equals(rows("SELECT reset_by FROM parent_account WHERE account_id = 'p1'").get(0).get("reset_by")));
        accounts.findViewById(R.id.modify_account).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_account)).setText("13911112222");
        ((EditText) dialog.findViewById(R.id.new_account_t)).setText("13911112222");
        dialog.findViewById(R.id.btn_myinfo_sure).performClick();
        // The new account is typed into both fields before confirming, and the account's mobile
        // number then changes.
        app.waitFor(() -> !rows("SELECT * FROM parent_account WHERE account_id = 'p1' AND mobile_number = '13911112222'").isEmpty());
        // The 学生状态 module opens EditStatusStudentAct.
        assertTrue(app.openModule(home, "学生状态") instanceof EditStatusStudentAct);
    }

    /** Taps a sort header of the objective items and returns their numbers as the list shows them. */
    private static String sortBy(Activity detail, int header) {
        detail.findViewById(header).performClick();
        // Idles the main looper so the re-sorted list is bound before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Keeps only the texts ending in 、, which are the item numbers, in on-screen order.
        return SignIn.texts(detail.findViewById(R.id.listView1)).stream().filter(t -> t.endsWith("、")).collect(Collectors.toList()).toString();
    }

    /** Opens 高一(1)班's evaluation in the survey listed first, once that survey shows. */
    private Activity classEvaluation(String survey) {
        Activity list = module("评教查询");
        app.waitFor(() -> shows(list, survey));
        ((ExpandableListView) list.findViewById(R.id.ev_lv)).expandGroup(0);
        app.waitFor(() -> shows(list, "高一(1)班"));
        tap(list, "高一(1)班");
        return app.next(list);
    }

    /** Signs in and opens the module from the home screen. */
    private Activity module(String name) {
        return app.openModule(app.toHomeScreen(), name);
    }

    private java.util.List<java.util.Map<String, Object>> rows(String sql) {
        try {
            // Returns every row of the query as column maps, with failures rethrown unchecked for
            // use in lambdas.
            return app.server.query(sql);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The course of a day (1 to 7) in a row of the timetable a screen shows. */
    private static Course course(Activity timetable, int row, String day) {
        ListView rows = timetable.findViewById(R.id.listview);
        // Returns null when the screen has no timetable list or the row has not loaded, so waitFor
        // can poll it; each row item maps a day string to its Course.
        return rows != null && rows.getAdapter().getCount() > row ? (Course) ((HashMap<?, ?>) rows.getAdapter().getItem(row)).get(day) : null;
    }

    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    private static View find(View root, String text) {
        // A view that is not VISIBLE ends the search of its subtree, so only visible text can
        // match.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches a substring of any TextView, buttons included, depth-first in child order; the
        // first match wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row, cell or button that shows the text. */
    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    private static void tap(View root, String text) {
        View v = find(root, text);
        // Walks up to the first view with a click listener or whose parent is an AdapterView; if
        // the text is not shown, find returns null and this line throws.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> parent = (AdapterView<?>) v.getParent();
            // Clicks list rows through performItemClick, using the row's position as its id as
            // well.
            parent.performItemClick(v, parent.getPositionForView(v), parent.getPositionForView(v));
        } else {
            v.performClick();
        }
        // Drains the main looper so the click's effects are complete when tap returns.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
