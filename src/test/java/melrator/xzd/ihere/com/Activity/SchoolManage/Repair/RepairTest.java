/*
 * Exercises the repair module: listing reports per role and status page, filing them with place,
 * item and photos, editing and withdrawing them, and moving them through acceptance, progress,
 * completion, evaluation and transfer. RepairAct keeps one list fragment for each role and status,
 * indexed as fragments[role][status], and the helpers read whichever is current. Pickers and the
 * camera are driven by capturing started intents and feeding results back with receiveResult. The
 * repair, repair_file and repair_log tables are queried to check what the app saved. Two seeded
 * accounts sign in, each with its own role views.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import melrator.xzd.ihere.com.Activity.NewMainActivity;
import melrator.xzd.ihere.com.Bean.Repair;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;
import melrator.xzd.ihere.com.Utils.IntentRouter;

@RunWith(RobolectricTestRunner.class)
public class RepairTest {

    @Rule
    public SignIn app = new SignIn();

    @Test
    public void listsRepairsByRoleAndStatusPageByPage() throws Exception {
        // Sixteen extra reports, all with status '10' and the same repairer. They push the first
        // account's list past one page.
        for (int i = 0; i < 16; i++) {
            app.server.update("INSERT INTO repair (school_id, user_id, cate_id, cate_name, repair_teacher_id, place, description, status, create_time)"
                    + " VALUES ('1001', '5001', '21', '门锁', '2001', '高一(1)班教室', ?, '10', '2024-09-05 08:00:00')", "门锁坏了" + i);
        }
        // The first account's first page holds 15 rows. The test then asks for more, and the list
        // grows to 18, the rest of the reports in that view.
        RepairAct act = open("13800000001", "123456");
        app.waitFor(() -> rows(act) == 15);
        ((SwipeToLoadLayout) view(act).findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        app.waitFor(() -> rows(act) == 18);
        // Switching the role tab reloads from the first page, so the count drops back to 15.
        act.findViewById(R.id.task).performClick();
        app.waitFor(() -> rows(act) == 15);
        act.findViewById(R.id.no_accept).performClick();
        // Only one seeded report on this page is unaccepted.
        app.waitFor(() -> rows(act) == 1);
        assertEquals("灯管不亮", item(act, 0).getDescription());
        // the repairer's tasks (the 16 locks of 张明) and the manager's completed repairs
        act.findViewById(R.id.my_task).performClick();
        // The repairer's list also fills its first 15-row page with the inserted reports.
        app.waitFor(() -> rows(act) == 15);
        act.findViewById(R.id.task_management).performClick();
        act.findViewById(R.id.complete).performClick();
        app.waitFor(() -> rows(act) == 1);
        assertEquals("水龙头漏水", item(act, 0).getDescription());
    }

    /**
     * Files a report by picking a place and an item and adding two photos through the doodle
     * screen. Checks the saved ids, status and file rows.
     */
    @Test
    public void reportsARepairWithPlaceItemAndPhoto() throws Exception {
        RepairAct act = open("13800000001", "123456");
        act.findViewById(R.id.apply).performClick();
        ApplyAct apply = (ApplyAct) app.next(act);
        SelectAddressAct address = (SelectAddressAct) pick(apply, R.id.tv_address);
        // The place picker is ready once its two groups load. Group 1, child 0, grid position 1 is
        // the classroom chosen.
        app.waitFor(() -> address.addressAdapter.getGroupCount() == 2);
        tapChild(address.addressAdapter, 1, 0, R.id.gridView1, 1);
        address.findViewById(R.id.request).performClick();
        back(apply, address);
        // The form's label joins the place and the room's own name.
        assertEquals("教学楼1层102(高一(2)班教室)", text(apply, R.id.tv_address));
        SelectItemsAct items = (SelectItemsAct) pick(apply, R.id.tv_items);
        app.waitFor(() -> items.adapter.getGroupCount() == 2);
        tapChild(items.adapter, 0, 0, R.id.my_gride, 1);
        items.findViewById(R.id.request).performClick();
        back(apply, items);
        // The item label joins the category and the item.
        assertEquals("水电-电灯", text(apply, R.id.tv_items));

        // a photo from the camera, through the doodle screen; a save that cannot write keeps it open
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GraffitiAct doodle = takePhoto(apply);
        File storage = Environment.getExternalStorageDirectory();
        // The storage directory now points to a folder that does not exist, so the doodle save
        // cannot write its file.
        ShadowEnvironment.setExternalStorageDirectory(new File(storage, "gone").toPath());
        doodle.findViewById(R.id.photo_bt_enter).performClick();
        assertFalse(doodle.isFinishing());
        // The storage directory is restored, so the second tap saves and the doodle screen returns
        // one attachment.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        doodle.findViewById(R.id.photo_bt_enter).performClick();
        back(apply, doodle);
        assertEquals(1, apply.attachments.size());
        // the photo tapped and closed without saving stays beside the next one
        ((AdapterView<?>) apply.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        // Tapping an existing photo opens the doodle screen on it.
        GraffitiAct closed = (GraffitiAct) app.next(apply);
        closed.findViewById(R.id.photo_bt_del).performClick();
        back(apply, closed);
        GraffitiAct second = takePhoto(apply);
        second.findViewById(R.id.photo_bt_enter).performClick();
        back(apply, second);
        assertEquals(2, apply.attachments.size());

        ((EditText) apply.findViewById(R.id.edittext)).setText("灯管闪烁");
        apply.findViewById(R.id.apply).performClick();
        app.waitFor(apply::isFinishing);
        Map<String, Object> row = app.server.query("SELECT * FROM repair WHERE description = '灯管闪烁'").get(0);
        // The saved ids are the server's ids for the picked place and item. The repairer id is
        // filled in without the test choosing anyone, and a new report starts at status "00".
        assertEquals("602", row.get("teaching_place_id"));
        assertEquals("12", row.get("cate_id"));
        assertEquals("2002", row.get("repair_teacher_id"));
        assertEquals("00", row.get("status"));
        // Both photos are stored as file rows of the new report.
        assertEquals(2, app.server.query("SELECT * FROM repair_file WHERE repair_id = ?", row.get("id")).size());
    }

    @Test
    public void reporterEditsThenWithdrawsAnUnacceptedReport() throws Exception {
        // The second account's task page holds exactly one report, the seeded report with id 1.
        RepairAct act = open("13800000002", "654321");
        act.findViewById(R.id.task).performClick();
        app.waitFor(() -> rows(act) == 1);
        ApplyAct edit = editFirst(act);
        ((EditText) edit.findViewById(R.id.edittext)).setText("灯管不亮, 开关也坏了");
        edit.findViewById(R.id.apply).performClick();
        app.waitFor(edit::isFinishing);
        assertEquals("灯管不亮, 开关也坏了", app.server.query("SELECT description FROM repair WHERE id = 1").get(0).get("description"));
        // The list reloads after the form closes, so the test polls until the row shows the new
        // description.
        app.waitFor(() -> rows(act) == 1 && item(act, 0).getDescription().startsWith("灯管不亮,"));
        ApplyAct withdraw = editFirst(act);
        // delet on an unaccepted report withdraws it, and the server row is removed.
        withdraw.findViewById(R.id.delet).performClick();
        app.waitFor(withdraw::isFinishing);
        assertTrue(app.server.query("SELECT * FROM repair WHERE id = 1").isEmpty());
        // Once the list is empty, the empty-list hint becomes visible.
        app.waitFor(() -> view(act).findViewById(R.id.text_tishi).getVisibility() == View.VISIBLE);
    }

    @Test
    public void reporterOpensAReportWhoseAttachmentsAreNoImages() throws Exception {
        // one attachment is not an image, the other's address is malformed; neither may crash the app
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, data that is no image decodes to null
        // A stored file with a tiny payload that is not an image.
        app.server.update("INSERT INTO stored_file VALUES ('upload/note.jpg', 'image/jpeg', X'6E6F')");
        // Report 1 gets two attachments: one served from the test server, and one whose address is
        // malformed.
        app.server.update("INSERT INTO repair_file VALUES (1, ?), (1, 'http//bad/note.jpg')", app.server.url + "/file/upload/note.jpg");
        // A thread-safe list, because uncaught exceptions may arrive from background threads.
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions are collected instead of ending the test run, so the assertion can list them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            RepairAct act = open("13800000002", "654321");
            act.findViewById(R.id.task).performClick();
            app.waitFor(() -> rows(act) == 1);
            ApplyAct edit = editFirst(act);
            // app.idle gives the attachment loads time to run before the tap.
            app.idle(2);
            ((AdapterView<?>) edit.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
            // save tapped before the doodle screen has an image
            app.next(edit).findViewById(R.id.photo_bt_enter).performClick();
            app.idle(2);
        } finally {
            // Restored in finally so later tests keep the previous handler even if a step throws.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing the list's text makes a failure print every collected crash.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void reporterMovesAReportToAPlaceTypedByHand() throws Exception {
        RepairAct act = open("13800000002", "654321");
        act.findViewById(R.id.task).performClick();
        app.waitFor(() -> rows(act) == 1);
        ApplyAct edit = editFirst(act);
        SelectAddressAct address = (SelectAddressAct) pick(edit, R.id.tv_address);
        app.waitFor(() -> address.addressAdapter.getGroupCount() == 2);
        // other_text switches the picker to a place typed by hand.
        address.findViewById(R.id.other_text).performClick();
        ((EditText) address.findViewById(R.id.other)).setText("二楼走廊");
        address.findViewById(R.id.request).performClick();
        back(edit, address);
        assertEquals("二楼走廊", text(edit, R.id.tv_address));
        edit.findViewById(R.id.apply).performClick();
        app.waitFor(edit::isFinishing);
        Map<String, Object> row = app.server.query("SELECT * FROM repair WHERE id = 1").get(0);
        // A typed place is stored as text with teaching_place_id "0"; both are joined so one
        // assert checks them.
        assertEquals("二楼走廊 0", row.get("place") + " " + row.get("teaching_place_id"));
    }

    @Test
    public void repairerAcceptsReportsProgressAndCompletes() throws Exception {
        RepairAct act = open("13800000002", "654321");
        act.findViewById(R.id.my_task).performClick();
        act.findViewById(R.id.no_accept).performClick();
        app.waitFor(() -> rows(act) == 1);
        ReportDetailsAct details = openFirst(act);
        assertEquals("受理", text(details, R.id.apply));
        details.findViewById(R.id.apply).performClick();
        // Accepting asks for confirmation in a dialog, which may appear only after a server round
        // trip.
        app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
        assertEquals("完成报修", text(details, R.id.apply));
        // Choosing the time option adds text after the typed note, as the logged description below
        // shows.
        details.findViewById(R.id.process_layout).findViewById(R.id.time).performClick();
        ((EditText) details.findViewById(R.id.process_edit)).setText("明天上午到");
        // In this state, delet submits the progress note. The log grows from the seeded entry plus
        // the acceptance to 3.
        details.findViewById(R.id.delet).performClick();
        app.waitFor(() -> logs(1).size() == 3);
        details.findViewById(R.id.apply).performClick();
        Dialog done = ShadowDialog.getLatestDialog();
        ((EditText) done.findViewById(R.id.edit)).setText("更换灯管");
        done.findViewById(R.id.apply).performClick();
        app.waitFor(() -> logs(1).size() == 4);
        // Status "20" follows the completion dialog's submit, which writes the fourth log entry.
        assertEquals("20", app.server.query("SELECT status FROM repair WHERE id = 1").get(0).get("status"));
        List<String> logs = new ArrayList<String>();
        for (Map<String, Object> log : logs(1)) {
            logs.add(log.get("status") + " " + log.get("operator") + " " + log.get("description"));
        }
        assertEquals("[未受理 李华 灯管不亮, 已受理 李华 , 已受理 李华 明天上午到时间预估  , 已完成 李华 更换灯管]", logs.toString());
        // The detail screen's own history list reloads to show all four entries.
        app.waitFor(() -> ((ListView) details.findViewById(R.id.state_list)).getAdapter().getCount() == 4);
    }

    @Test
    public void reporterEvaluatesFromAPushAndAManagerSendsARepairOut() throws Exception {
        NewMainActivity home = app.toHomeScreen();
        // a push for the evaluation of 张明's completed repair
        ReportDetailsAct evaluate = Robolectric.buildActivity(ReportDetailsAct.class,
                IntentRouter.buildModuleIntent(home, "{\"extra\":{\"module_id\":\"39\",\"evaluation_id\":\"2\"}}")).setup().get();
        app.waitFor(() -> "评价".equals(text(evaluate, R.id.apply)));
        evaluate.findViewById(R.id.yiban).performClick();
        ((EditText) evaluate.findViewById(R.id.evaluation_edit)).setText("慢了点");
        evaluate.findViewById(R.id.apply).performClick();
        // The evaluate button hides once the evaluation is saved.
        app.waitFor(() -> evaluate.findViewById(R.id.apply).getVisibility() == View.GONE);
        // The last log entry of report 2 joins the chosen rating with the typed comment.
        assertEquals("一般 慢了点", last(2).get("description"));

        RepairAct act = (RepairAct) app.openModule(home, "报修管理");
        act.findViewById(R.id.task_management).performClick();
        act.findViewById(R.id.no_accept).performClick();
        app.waitFor(() -> rows(act) == 1);
        ReportDetailsAct details = openFirst(act);
        SelectItemsAct people = (SelectItemsAct) pick(details, R.id.select);
        people.findViewById(R.id.other_text).performClick();
        // Choosing an outside person first asks for confirmation in a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick();
        ((EditText) people.findViewById(R.id.other_edit)).setText("校外电工");
        people.findViewById(R.id.request).performClick();
        back(details, people);
        ((EditText) details.findViewById(R.id.transfer_edit)).setText("需专业维修");
        details.findViewById(R.id.apply).performClick();
        app.waitFor(() -> "已转派".equals(text(details, R.id.status_text)));
        // Status "40" is set by the transfer. The last log entry records who the report went to
        // and the original reporter.
        assertEquals("40", app.server.query("SELECT status FROM repair WHERE id = 1").get(0).get("status"));
        Map<String, Object> log = last(1);
        assertEquals("外派人 校外电工 张明", log.get("operator_type") + " " + log.get("operator") + " " + log.get("director"));
    }

    /** Takes a photo with the form's camera; returns the doodle screen it opens. */
    private GraffitiAct takePhoto(ApplyAct apply) throws Exception {
        apply.findViewById(R.id.image_select).performClick();
        // The photograph entry of the form's popup starts the camera intent, which the test
        // captures.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photograph).performClick();
        Intent camera = shadowOf(apply).getNextStartedActivity();
        // No camera runs, so the test writes a real PNG to the file the form handed the camera
        // before reporting success.
        try (FileOutputStream out = new FileOutputStream(apply.photoFile)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Null data is enough because the form reads the picture from its own photoFile.
        shadowOf(apply).receiveResult(camera, Activity.RESULT_OK, null);
        return (GraffitiAct) app.next(apply);
    }

    private RepairAct open(String account, String password) {
        return (RepairAct) app.openModule(app.toHomeScreen(account, password), "报修管理");
    }

    private static View view(RepairAct act) {
        // The current list is chosen by the activity's role and status fields, both used as
        // indexes.
        return act.fragments[act.role][act.status].getView();
    }

    /** The rows of the list shown, or -1 before its view is made. */
    private static int rows(RepairAct act) {
        View view = view(act);
        return view == null ? -1 : ((ListView) view.findViewById(R.id.swipe_target)).getAdapter().getCount();
    }

    private static Repair item(RepairAct act, int position) {
        return (Repair) ((ListView) view(act).findViewById(R.id.swipe_target)).getAdapter().getItem(position);
    }

    private ReportDetailsAct openFirst(RepairAct act) {
        ((ListView) view(act).findViewById(R.id.swipe_target)).performItemClick(null, 0, 0);
        return (ReportDetailsAct) app.next(act);
    }

    private ApplyAct editFirst(RepairAct act) {
        ListView list = (ListView) view(act).findViewById(R.id.swipe_target);
        // The row view is built straight from the adapter so its edit button's listener can be
        // clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.edit_repair).performClick();
        return (ApplyAct) app.next(act);
    }

    private Activity pick(Activity from, int id) {
        from.findViewById(id).performClick();
        return app.next(from);
    }

    /** Hands a picker's result to the screen that started it. */
    private static void back(Activity to, Activity picker) {
        // The picker's launching intent and outcome are handed back as the form's onActivityResult
        // would receive them.
        shadowOf(to).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps an entry of the list (grid or list view) in a child row of an expandable list. */
    private static void tapChild(BaseExpandableListAdapter adapter, int group, int child, int id, int position) {
        ((AdapterView<?>) adapter.getChildView(group, child, false, null, null).findViewById(id)).performItemClick(null, position, position);
        // The main looper is run so the click's posted work finishes before the picker's confirm
        // button is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<Map<String, Object>> logs(int repair) {
        // Checked exceptions are rethrown unchecked so that waitFor conditions can call this
        // method.
        try {
            return app.server.query("SELECT * FROM repair_log WHERE repair_id = ? ORDER BY id", repair);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> last(int repair) {
        List<Map<String, Object>> logs = logs(repair);
        // The newest log entry by id; this throws if the report has no logs.
        return logs.get(logs.size() - 1);
    }
}
