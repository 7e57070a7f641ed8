/*
 * Exercises the open-class module against the test server held by the SignIn rule. The tests list,
 * search, sort, refresh and delete classes across the module's tabs; apply for, edit and copy a
 * class; approve one; open details from a scan result or a link; and view evaluations and notes.
 * Each test signs in, drives views by id, waits for lists or screens to settle, then asserts,
 * often against open_class rows read back from the server. The helpers read each tab's ListView
 * through the host's private pageViews list, and back and tapChild deliver results and grid taps
 * the way a device would.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.OpenClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melrator.xzd.ihere.com.Activity.NewMainActivity;
import melrator.xzd.ihere.com.Activity.SchoolManage.Repair.SelectAddressAct;
import melrator.xzd.ihere.com.Activity.WebViewAct;

import melrator.xzd.ihere.com.Bean.Grade;
import melrator.xzd.ihere.com.Bean.OpenClass;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;
import melrator.xzd.ihere.com.Utils.IntentRouter;
import melrator.xzd.ihere.com.Utils.image.PreviewPictureAct;
import melrator.xzd.ihere.com.View.DateTimePickerDialog;
import melrator.xzd.ihere.com.View.WheelPickerDialog;
import melrator.xzd.ihere.com.View.WheelView;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class OpenClassTest {

    @Rule
    public SignIn app = new SignIn();

    @Test
    public void browsesSearchesSortsAndDeletesWithTheApproverTab() throws Exception {
        // Adds one application, which the wait below expects as the only entry of page 1 and which
        // the test deletes at the end.
        app.server.update("INSERT INTO open_class (school_id, code, title, summary, course_id, create_user_id, class_id, class_name, teaching_place_id,"
                + " place_name, time_type, begin_time, end_time, create_time) VALUES ('1001', 'GKK9', '古诗鉴赏', '意象', '1', '5001', '301', '高一(1)班',"
                + " '0', '阶梯教室', '1', '2099-05-06 08:00:00', '2099-05-06 08:45:00', CURRENT_TIMESTAMP)");
        OpenClassEvaluationAndTeachingAct host = open("13800000001", "123456", 3);
        // Page 0 starts in the order shown by the first title list, page 1 holds only the inserted
        // class and page 2 holds four entries.
        app.waitFor(() -> titles(host, 0).toString().equals("[数列求和, 函数的单调性]") && titles(host, 2).size() == 4 && titles(host, 1).size() == 1);
        EditText search = (EditText) page(host, 0).findViewById(R.id.edittext);
        search.setText("单调");
        // The filter is applied through the search editor action, and the assert right after it
        // expects the filtered list without any wait.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("[函数的单调性]", titles(host, 0).toString());
        // Searching again with empty text restores the full list before the sort buttons are
        // tried.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Subject sort is tapped once and date sort twice; the order expected afterwards is the
        // reverse of the initial order.
        page(host, 0).findViewById(R.id.open_class_kemu).performClick();
        page(host, 0).findViewById(R.id.open_class_date).performClick();
        page(host, 0).findViewById(R.id.open_class_date).performClick();
        assertEquals("[函数的单调性, 数列求和]", titles(host, 0).toString());
        // 张明 evaluated 函数的单调性: "mine" puts it first
        page(host, 0).findViewById(R.id.open_class_my).performClick();
        assertEquals("函数的单调性 已评价", titles(host, 0).get(0) + " " + item(host, 0, 0).getStatus_text());

        // Approving GKK403 on the server and then refreshing is expected to grow page 0 from two
        // entries to three.
        app.server.update("UPDATE open_class SET IsPass = '1' WHERE code = 'GKK403'");
        ((SwipeToLoadLayout) page(host, 0).findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        app.waitFor(() -> titles(host, 0).size() == 3);

        // delete the own application from 我的申请; every list reloads
        host.findViewById(R.id.wodeshenqing).performClick();
        // row builds the view through the adapter, so the delete button clicked belongs to a
        // freshly bound view for entry 0.
        row(host, 1, 0).findViewById(R.id.delect).performClick();
        // After the delete, page 1 empties and page 2 drops from four entries to three, so more
        // than the current tab is reloaded.
        app.waitFor(() -> titles(host, 1).isEmpty() && titles(host, 2).size() == 3);
        assertEquals(0, app.server.query("SELECT * FROM open_class WHERE code = 'GKK9'").size());
    }

    @Test
    public void appliesByTimeThenEditsByPeriodAndCopies() throws Exception {
        OpenClassEvaluationAndTeachingAct host = open("13800000001", "123456", 3);
        host.findViewById(R.id.wodeshenqing).performClick();
        page(host, 1).findViewById(R.id.open_course_application).performClick();
        OpenCourseApplicationAct form = (OpenCourseApplicationAct) app.next(host);
        ((EditText) form.findViewById(R.id.keti)).setText("古诗鉴赏");
        ((EditText) form.findViewById(R.id.jianyaoneirong)).setText("意象与情感");
        // pick taps the field and returns the screen that the tap started; the course list is
        // waited on until its single row is present.
        Activity subjects = pick(form, R.id.select_subject);
        ListView courses = subjects.findViewById(R.id.list);
        app.waitFor(() -> courses.getChildCount() == 1);
        shadowOf(courses).performItemClick(0);
        // The form receives the chosen subject only through this call, which replays the picker's
        // result.
        back(form, subjects);
        // Here -1 leaves a wheel unchanged: this call sets only year, month and day, and the next
        // two set only hour and minute.
        pickDate(form, R.id.jieci_date, 2099, 5, 6, -1, -1);
        pickDate(form, R.id.start_time, -1, -1, -1, 8, 30);
        pickDate(form, R.id.end_time, -1, -1, -1, 9, 15);
        ApplyOpenClassSelectClassAct classes = (ApplyOpenClassSelectClassAct) pick(form, R.id.select_class);
        // Waits for two grades, the first holding two classes; tapChild then picks the class at
        // index 1 of group 0.
        app.waitFor(() -> classes.adapter.getGroupCount() == 2 && ((Grade) classes.adapter.getGroup(0)).getmTheClass().size() == 2);
        tapChild(classes.adapter, 0, R.id.gridview, 1);
        classes.findViewById(R.id.request).performClick();
        back(form, classes);
        SelectAddressAct address = (SelectAddressAct) pick(form, R.id.select_address);
        ExpandableListView places = address.findViewById(R.id.select_address_elv);
        app.waitFor(() -> places.getExpandableListAdapter().getGroupCount() == 2);
        // Picks the entry at index 1 in the second group of places.
        tapChild((BaseExpandableListAdapter) places.getExpandableListAdapter(), 1, R.id.gridView1, 1);
        address.findViewById(R.id.request).performClick();
        back(form, address);
        // The form's labels are compared as one list; as the expected text shows, the two time
        // labels carry a leading space.
        assertEquals("[语文, 2099-05-06,  08:30,  09:15, 高一(2)班, 教学楼1层102(高一(2)班教室)]", texts(form, R.id.xueke, R.id.jieci_date,
                R.id.start_time, R.id.end_time, R.id.shangkebanji, R.id.didian).toString());
        form.findViewById(R.id.open_class_apply).performClick();
        app.waitFor(form::isFinishing);
        // stored reads the new row back by title; IsPass 0 is the unapproved state, which the
        // approval test later sees change to 1.
        assertEquals("{title=古诗鉴赏, course_id=1, class_id=302, teaching_place_id=602, time_type=1, begin=2099-05-06 08:30:00, end=2099-05-06 09:15:00, IsPass=0}",
                stored().toString());

        // edit it from 我的申请: by lesson period on the same day
        app.waitFor(() -> titles(host, 1).size() == 1);
        row(host, 1, 0).findViewById(R.id.edit).performClick();
        OpenCourseApplicationAct edit = (OpenCourseApplicationAct) app.next(host);
        // Switches the form to lesson periods; the start picker is confirmed as shown and the end
        // picker's day wheel is moved to its second item.
        edit.findViewById(R.id.jieci).performClick();
        edit.findViewById(R.id.start_jieci).performClick();
        app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WheelPickerDialog);
        Dialog start = ShadowDialog.getLatestDialog();
        start.findViewById(R.id.btn_myinfo_sure).performClick();
        edit.findViewById(R.id.end_jieci).performClick();
        // The latest dialog is still the start picker until the end picker opens, so the wait is
        // for a different dialog.
        app.waitFor(() -> ShadowDialog.getLatestDialog() != start);
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_birth_day)).setCurrentItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
        edit.findViewById(R.id.approved).performClick();
        app.waitFor(edit::isFinishing);
        // Expected after the edit: time_type 2, a span from 08:00 to 09:40 on the same day, and
        // period values 1 and 2 in the server row.
        assertEquals("2 2099-05-06 08:00:00 2099-05-06 09:40:00 1-2", stored().get("time_type") + " " + stored().get("begin") + " " + stored().get("end")
                + " " + app.server.query("SELECT begin_time_type_value || '-' || end_time_type_value v FROM open_class WHERE title = '古诗鉴赏'").get(0).get("v"));

        // a copy is a new application
        app.waitFor(() -> "上午第一节".equals(item(host, 1, 0).getBegin_time_text()));
        // The add button opens a copy of the entry; the copy is submitted once its section list
        // has loaded, and page 1 then holds two applications.
        row(host, 1, 0).findViewById(R.id.add).performClick();
        OpenCourseApplicationAct copy = (OpenCourseApplicationAct) app.next(host);
        app.waitFor(() -> copy.sectionList.size() > 0);
        copy.findViewById(R.id.open_class_apply).performClick();
        app.waitFor(() -> titles(host, 1).size() == 2);
    }

    @Test
    public void approvesAndOpensByScannedCodeAndLink() throws Exception {
        NewMainActivity home = app.toHomeScreen();
        OpenClassEvaluationAndTeachingAct host = (OpenClassEvaluationAndTeachingAct) app.openModule(home, "公开课");
        host.findViewById(R.id.renwushenghe).performClick();
        app.waitFor(() -> titles(host, 2).size() == 3);
        // Opens the first entry of page 2, the approval list, as a details screen.
        list(host, 2).performItemClick(null, 0, 0);
        OpenClassDetailsAct audit = (OpenClassDetailsAct) app.next(host);
        assertEquals("[李华, 英语听说课, 高一(1)班、高一(2)班, 待审核]", texts(audit, R.id.shenqingren, R.id.keti, R.id.shangkebanji, R.id.zhuangtai).toString());
        ((EditText) audit.findViewById(R.id.shenheyijian_edittext)).setText("同意");
        audit.findViewById(R.id.approved).performClick();
        app.waitFor(() -> audit.isFinishing() && titles(host, 0).size() == 3);
        // The approval flag, approver id and comment are concatenated into one value so that a
        // single assert checks all three.
        assertEquals("1 5001 同意", app.server.query("SELECT IsPass || ' ' || auth_user_id || ' ' || auth_content v FROM open_class WHERE code = 'GKK403'").get(0).get("v"));

        // the module's scanner: a code of this school opens its details
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With camera permission granted, the refresh button is expected to start CaptureActivity,
        // carrying the module name as an extra.
        host.findViewById(R.id.refresh).performClick();
        Intent scan = shadowOf(host).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName() + " 公开课", scan.getComponent().getClassName() + " " + scan.getStringExtra("name"));
        // the scanner (a camera) answers with the text it read
        shadowOf(host).receiveResult(scan, 307, new Intent().putExtra("contents", "http://m.example/oc?flag=openClass&code=GKK401&school_id=1001"));
        OpenClassDetailsAct scanned = (OpenClassDetailsAct) app.next(host);
        app.waitFor(() -> texts(scanned, R.id.keti).toString().equals("[函数的单调性]"));
        // the code may come last
        host.findViewById(R.id.refresh).performClick();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), 307, new Intent().putExtra("contents", "http://m.example/oc?flag=openClass&school_id=1001&code=GKK401"));
        OpenClassDetailsAct scannedLast = (OpenClassDetailsAct) app.next(host);
        app.waitFor(() -> texts(scannedLast, R.id.keti).toString().equals("[函数的单调性]"));

        // a link (IntentRouter, as IntentParseActivity hands it on) sends the code only
        String link = "xzd://app?flag=openClass&url=" + Base64.encodeToString("flag=openClass&code=GKK402&school_id=1001".getBytes(), Base64.NO_WRAP);
        OpenClassDetailsAct linked = Robolectric.buildActivity(OpenClassDetailsAct.class, IntentRouter.parseIntent(home, link, "")).setup().get();
        app.waitFor(() -> texts(linked, R.id.keti).toString().equals("[数列求和]"));
        String codeLast = "xzd://app?flag=openClass&url=" + Base64.encodeToString("flag=openClass&school_id=1001&code=GKK402".getBytes(), Base64.NO_WRAP);
        OpenClassDetailsAct linkedLast = Robolectric.buildActivity(OpenClassDetailsAct.class, IntentRouter.parseIntent(home, codeLast, "")).setup().get();
        app.waitFor(() -> texts(linkedLast, R.id.keti).toString().equals("[数列求和]"));
        // a code that finds no approved class leaves the page blank
        String unknown = "xzd://app?flag=openClass&url=" + Base64.encodeToString("flag=openClass&code=GKK999&school_id=1001".getBytes(), Base64.NO_WRAP);
        OpenClassDetailsAct blank = Robolectric.buildActivity(OpenClassDetailsAct.class, IntentRouter.parseIntent(home, unknown, "")).setup().get();
        // No view change marks an empty page, so the test idles instead of waiting and then
        // expects an empty title.
        app.idle(2);
        assertEquals("[]", texts(blank, R.id.keti).toString());
    }

    @Test
    public void evaluatesInItsWindowAndShowsEvaluationAndNotesAfter() throws Exception {
        OpenClassEvaluationAndTeachingAct host = open("13800000001", "123456", 3);
        app.waitFor(() -> titles(host, 0).size() == 2);
        // 数列求和 is on now: the server's time opens its evaluation page
        list(host, 0).performItemClick(null, 0, 0);
        OpenClassDetailsAct now = (OpenClassDetailsAct) app.next(host);
        app.waitFor(() -> now.findViewById(R.id.pingjia).getVisibility() == View.VISIBLE);
        now.findViewById(R.id.pingjia).performClick();
        Intent page = shadowOf(now).getNextStartedActivity();
        assertEquals(WebViewAct.class.getName(), page.getComponent().getClassName());
        // The evaluation page is a web view whose URL ends with the class code as a query
        // parameter.
        assertTrue(page.getStringExtra("appurl").endsWith("/file/h5/openclass.html?code=GKK402"));

        // 函数的单调性 is over and 张明 evaluated it
        list(host, 0).performItemClick(null, 1, 1);
        OpenClassDetailsAct over = (OpenClassDetailsAct) app.next(host);
        app.waitFor(() -> over.findViewById(R.id.pingjiachakan).getVisibility() == View.VISIBLE);
        // Once the class is over, the evaluate button is hidden while the button for viewing
        // evaluations is shown.
        assertEquals(View.GONE, over.findViewById(R.id.pingjia).getVisibility());
        OpenClassEvaluationAct evaluation = (OpenClassEvaluationAct) pick(over, R.id.pingjiachakan);
        app.waitFor(() -> evaluation.evaluationAdapter != null);
        // The leading 60.5 is the sum of the item scores 18.0, 17.5 and 25.0 collected by
        // SignIn.texts from the body.
        assertEquals("[60.5, 教学设计, 目标明确, 18.0, 重点突出, 17.5, 教学效果, 学生参与, 25.0, 例题选得好,板书清楚]",
                SignIn.texts(evaluation.findViewById(R.id.body)).toString());
        shadowOf((AdapterView<?>) evaluation.findViewById(R.id.evaluation_image)).performItemClick(0);
        // Tapping the first evaluation image starts a viewer that is given a list of one image
        // URL.
        assertEquals(1, ((List<?>) shadowOf(evaluation).getNextStartedActivity().getSerializableExtra("image_urls")).size());

        LectureNotesAct notes = (LectureNotesAct) pick(over, R.id.bijichakan);
        AdapterView<?> pictures = notes.findViewById(R.id.grid_view);
        app.waitFor(() -> pictures.getAdapter().getCount() == 2);
        pictures.performItemClick(null, 1, 1);
        Intent preview = shadowOf(notes).getNextStartedActivity();
        assertEquals(PreviewPictureAct.class.getName(), preview.getComponent().getClassName());
        // Tapping position 1 hands index 1 to the preview screen.
        assertEquals(1, preview.getIntExtra("image_index", -1));
    }

    @Test
    public void aTeacherWithoutTheApprovingFunctionHasTwoTabs() throws Exception {
        OpenClassEvaluationAndTeachingAct host = open("13800000002", "654321", 2);
        // Without the approving function, the approval tab button is gone and open has already
        // checked for two pages; page 1 then lists three classes.
        assertEquals(View.GONE, host.findViewById(R.id.renwushenghe).getVisibility());
        app.waitFor(() -> titles(host, 1).size() == 3);
    }

    @Test
    public void leavingTheModuleReleasesItsPagesReceivers() throws Exception {
        ActivityController<OpenClassEvaluationAndTeachingAct> host = Robolectric.buildActivity(OpenClassEvaluationAndTeachingAct.class,
                app.tapModule(app.toHomeScreen(), "公开课")).setup();
        // Three receivers for the refresh action are expected while the module is open, and none
        // once the host is destroyed.
        app.waitFor(() -> refreshReceivers() == 3);
        host.get().findViewById(R.id.back).performClick();
        // The lifecycle is run all the way down to destroy before the receivers are counted again.
        host.pause().stop().destroy();
        assertEquals(0, refreshReceivers());
    }

    /**
     * Counts the receivers registered for the module's refresh broadcast action.
     */
    private static int refreshReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.abc.android.OPEN_CLASS_REFRESH")).size();
    }

    /**
     * Signs in with the given account, opens the module from the home screen, waits for the
     * pager's adapter and checks its page count, which is 3 or 2 in these tests depending on the
     * account.
     */
    private OpenClassEvaluationAndTeachingAct open(String account, String password, int pages) {
        OpenClassEvaluationAndTeachingAct host = (OpenClassEvaluationAndTeachingAct) app.openModule(app.toHomeScreen(account, password), "公开课");
        ViewPager pager = (ViewPager) host.findViewById(R.id.id_viewpager);
        app.waitFor(() -> pager.getAdapter() != null);
        assertEquals(pages, pager.getAdapter().getCount());
        return host;
    }

    /**
     * Reads the single class titled 古诗鉴赏 with its times formatted to seconds; get(0) fails if no
     * such row exists.
     */
    private Map<String, Object> stored() throws Exception {
        return app.server.query("SELECT title, course_id, class_id, teaching_place_id, time_type, FORMATDATETIME(begin_time, 'yyyy-MM-dd HH:mm:ss') \"begin\","
                + " FORMATDATETIME(end_time, 'yyyy-MM-dd HH:mm:ss') \"end\", IsPass FROM open_class WHERE title = '古诗鉴赏'").get(0);
    }

    private Activity pick(Activity from, int id) {
        from.findViewById(id).performClick();
        return app.next(from);
    }

    /** Hands a picker's result to the screen that started it, parcelled as between two screens on a device. */
    private static void back(Activity to, Activity picker) {
        // Writing the result intent to a Parcel and reading it back gives the receiver only what
        // survives parcelling, as between separate screens.
        Parcel parcel = Parcel.obtain();
        shadowOf(picker).getResultIntent().writeToParcel(parcel, 0);
        // The position must be reset to 0 before reading, or createFromParcel would start at the
        // end of the written data.
        parcel.setDataPosition(0);
        // The picker's starting intent is passed as the request intent, so the result is matched
        // to the request that opened the picker.
        shadowOf(to).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), Intent.CREATOR.createFromParcel(parcel));
    }

    /** Taps an entry of the grid in the child row of a group of an expandable list. */
    private static void tapChild(BaseExpandableListAdapter adapter, int group, int id, int position) {
        ((AdapterView<?>) adapter.getChildView(group, 0, false, null, null).findViewById(id)).performItemClick(null, position, position);
        // Idles the main looper so that work posted by the tap runs before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the wheels of the date-time picker that the field opens (-1 leaves one) and confirms. */
    private static void pickDate(Activity form, int field, int... values) {
        form.findViewById(field).performClick();
        // The field's click is expected to show a DateTimePickerDialog, which is read back as the
        // latest dialog.
        DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        // Wheels are in the same order as values (year, month, day, hour, minute), so values must
        // hold at least five entries.
        int[] wheels = {R.id.picker_year, R.id.picker_month, R.id.picker_day, R.id.picker_hour, R.id.picker_minute};
        for (int i = 0; i < wheels.length; i++) {
            if (values[i] >= 0) {
                // onValueChange is called directly with an old value of 0 instead of turning the
                // wheel.
                picker.onValueChange((NumberPicker) picker.findViewById(wheels[i]), 0, values[i]);
            }
        }
        picker.findViewById(R.id.btn_picker_sure).performClick();
    }

    private static List<String> texts(Activity activity, int... ids) {
        List<String> texts = new ArrayList<String>();
        for (int id : ids) {
            texts.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    static View page(OpenClassEvaluationAndTeachingAct host, int i) throws Exception {
        // pageViews is private, so it is read by reflection; index i is the page view of tab i.
        Field pages = OpenClassEvaluationAndTeachingAct.class.getDeclaredField("pageViews");
        pages.setAccessible(true);
        return ((List<View>) pages.get(host)).get(i);
    }

    static ListView list(OpenClassEvaluationAndTeachingAct host, int i) {
        // Wraps the checked reflection exception so this helper can be called inside waitFor
        // lambdas.
        try {
            return (ListView) page(host, i).findViewById(R.id.swipe_target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static OpenClass item(OpenClassEvaluationAndTeachingAct host, int page, int i) {
        return (OpenClass) list(host, page).getAdapter().getItem(i);
    }

    static List<String> titles(OpenClassEvaluationAndTeachingAct host, int page) {
        List<String> titles = new ArrayList<String>();
        // The list and adapter are looked up again on each pass, so the count comes from the
        // adapter the list holds at that moment.
        for (int i = 0; i < list(host, page).getAdapter().getCount(); i++) {
            titles.add(item(host, page, i).getTitle());
        }
        return titles;
    }

    /** The row view of a list entry, as the list shows it. */
    static View row(OpenClassEvaluationAndTeachingAct host, int page, int i) {
        // Passing null as convertView makes the adapter build a new row bound to entry i.
        return list(host, page).getAdapter().getView(i, null, list(host, page));
    }
}
