/*
 * Drives the print-request module end to end under Robolectric. Each test signs in through the
 * SignIn rule and opens the module from the home screen. It then taps through the list, the apply
 * form and the pickers, and checks the rows that the rule's server stored. Helpers read PrintAct's
 * three list pages and wait for the form's spinner lists before returning it. Picker results go
 * back to the form as parceled intents. The tests rely on seeded data: one request on the first
 * page, two grades, two department groups, three file types and two priority levels.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import melrator.xzd.ihere.com.Bean.FileInfo;
import melrator.xzd.ihere.com.Bean.Print;
import melrator.xzd.ihere.com.Bean.PrintAdmin;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.File.SelectFileAct;
import melrator.xzd.ihere.com.Utils.File.SelectPhotoAct;

/**
 * Robolectric simulates the activities, loopers, toasts and popups inside the JVM, so every screen
 * here is a real activity instance.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    /**
     * The rule gives each test a signed-in app, and app.server is the backing database that tests
     * seed, stub or query directly.
     */
    @Rule
    public SignIn app = new SignIn();

    /**
     * Starts from the single seeded request, files a paper request for a grade, then checks the
     * stored row, a search and a broadcast-triggered reload.
     */
    @Test
    public void appliesOnPaperForAGradeAndTheListShowsIt() throws Exception {
        PrintAct print = (PrintAct) app.openModule(app.toHomeScreen(), "打印申请");
        // rows returns -1 until the page view exists, so this condition stays false while loading
        // instead of throwing.
        app.waitFor(() -> rows(print, 0) == 1);
        assertEquals("未受理", item(print, 0, 0).getStatus());
        print.findViewById(R.id.complete).performClick();
        // Tapping complete shows page index 2, and the seeded data has nothing on it.
        app.waitFor(() -> rows(print, 2) == 0);
        print.findViewById(R.id.unconfirmed).performClick();
        print.findViewById(R.id.apply).performClick();
        // form returns only after the spinners have their lists, so the selection below does not
        // race the load.
        ApplyPrintAct apply = form(print);
        // the first page, shown again, keeps its one request
        assertEquals(1, rows(print, 0));
        // the file type brings its own priority
        apply.fileTypeSpinner.setSelection(0);
        // priorityIndex changes only after the selection has been handled, so the test polls. The
        // saved row must then carry "加急" without the test ever touching the priority spinner.
        app.waitFor(() -> apply.priorityIndex == 1);
        AddUseAct use = use(apply);
        // Fragment 0 of the use picker holds the grade grid, which the server fills with two
        // entries.
        AdapterView<?> grades = use.fragments.get(0).getView().findViewById(R.id.grid_view);
        app.waitFor(() -> grades.getAdapter().getCount() == 2);
        grades.performItemClick(null, 0, 0);
        // Running the main looper lets the work the click posted finish before apply reads the
        // selection.
        shadowOf(Looper.getMainLooper()).idle();
        use.findViewById(R.id.apply).performClick();
        // The picker's result returns to the form asynchronously, so the test polls the label
        // until it shows the chosen grade.
        app.waitFor(() -> text(apply, R.id.use_people).equals("高一"));
        // Pages "3", copies "40", demand "双面".
        fill(apply, "3", "40", "双面");
        apply.findViewById(R.id.paper).performClick();
        apply.findViewById(R.id.apply).performClick();
        // The form finishes only after the server has accepted the request, so the row below is in
        // place once this returns.
        app.waitFor(apply::isFinishing);
        Map<String, Object> row = last();
        assertEquals("试卷", row.get("file_type"));
        assertEquals("加急", row.get("priority"));
        // None of these four values are typed by the test; they come from the chosen type, the
        // signed-in teacher and the submission mode. For example, file_submission is "10" for this
        // paper request and "00" for the online one in the file test.
        assertEquals("4", row.get("expect_take_hours"));
        assertEquals("2001", row.get("submit_teacher_id"));
        assertEquals("10", row.get("file_submission"));
        app.waitFor(() -> rows(print, 0) == 2);
        // a search narrows the list, and a row opens its own request
        EditText search = print.findViewById(R.id.edittext);
        search.setText("教案");
        // The search runs on the keyboard's search action rather than on each text change. Only
        // one of the two rows matches "教案".
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, rows(print, 0));
        ListView list = print.fragments.get(0).getView().findViewById(R.id.swipe_target);
        // app.next returns the activity that the row tap started, here the request's detail
        // screen.
        list.performItemClick(null, 0, 0);
        assertEquals("教案", text(app.next(print), R.id.title));
        // a reload of the list brings in a new 教案 request under the same search
        app.server.update("INSERT INTO print_request (school_id, submit_teacher_id, submit_person, file_type, priority, applicable_object, remark, status, expect_take_time)"
                + " VALUES ('1001', '2001', '张明', '教案', '普通', '高二', '单面', 0, '2099-09-03 08:00:00')");
        // The refresh broadcast reloads the list with the search term still applied. Both "教案"
        // rows then show, with the newer one (for "高二") first.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PRINT_REFRESH"));
        app.waitFor(() -> rows(print, 0) == 2 && item(print, 0, 0).getApplicable_object().equals("高二"));
    }

    /**
     * Stubs the list call to fail; the app must show the server's message as a toast.
     */
    @Test
    public void saysSoWhenTheListCannotBeHad() {
        app.server.on("get_print_list", r -> r.fail("没有权限"));
        app.openModule(app.toHomeScreen(), "打印申请");
        app.waitFor(() -> "没有权限".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Edits the seeded request to target a department, then copies it and deletes the copy. Each
     * step is checked against the server table.
     */
    @Test
    public void editsForADepartmentCopiesAndDeletes() throws Exception {
        PrintAct print = (PrintAct) app.openModule(app.toHomeScreen(), "打印申请");
        app.waitFor(() -> rows(print, 0) == 1);
        ApplyPrintAct edit = tapRow(print, R.id.edit_image);
        // the request's own type and priority, not the lists' first entries
        assertEquals("教案", edit.fileTypeSpinner.getSelectedItem());
        AddUseAct use = use(edit);
        // confirm switches the picker to fragment 1, the expandable department groups.
        use.findViewById(R.id.confirm).performClick();
        ExpandableListView groups = use.fragments.get(1).getView().findViewById(R.id.ex_listview);
        app.waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 2);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // The test does not depend on group order: it takes whichever of the two groups has the
        // dept tag "行政".
        int office = ((PrintAdmin) adapter.getGroup(0)).getDept_tag().equals("行政") ? 0 : 1;
        ((AdapterView<?>) adapter.getChildView(office, 0, true, null, groups).findViewById(R.id.yidugridview)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        use.findViewById(R.id.apply).performClick();
        // The grid entry at position 1 of that group's first child yields "教务处" on the form.
        app.waitFor(() -> text(edit, R.id.use_people).equals("教务处"));
        ((EditText) edit.findViewById(R.id.print_demand)).setText("单面");
        edit.findViewById(R.id.save).performClick();
        app.waitFor(edit::isFinishing);
        // print_manage_id 1 is the seeded request being edited.
        Map<String, Object> row = app.server.query("SELECT * FROM print_request WHERE print_manage_id = 1").get(0);
        assertEquals("教务处", row.get("applicable_object"));
        assertEquals("单面", row.get("remark"));
        // Unchanged type and priority show that the edit form saved the request's own values back,
        // not its spinners' defaults.
        assertEquals("教案", row.get("file_type"));
        assertEquals("普通", row.get("priority"));

        // Submitting the prefilled copy creates a second unaccepted request with the same target,
        // so the count becomes 2.
        ApplyPrintAct copy = tapRow(print, R.id.copy_image);
        copy.findViewById(R.id.apply).performClick();
        app.waitFor(copy::isFinishing);
        assertEquals(2, app.server.query("SELECT * FROM print_request WHERE applicable_object = '教务处' AND status = 0").size());
        app.waitFor(() -> rows(print, 0) == 2);
        // Row 0 is now the copy. Deleting it leaves only the edited original for "教务处".
        ApplyPrintAct delete = tapRow(print, R.id.edit_image);
        delete.findViewById(R.id.delet).performClick();
        app.waitFor(delete::isFinishing);
        assertEquals(1, app.server.query("SELECT * FROM print_request WHERE applicable_object = '教务处'").size());
    }

    /**
     * Sends an online request with a PDF from the file picker and a PNG from the album. Editing
     * and saving afterwards must keep both attachments.
     */
    @Test
    public void sendsAFileAndAPictureOnlineAndKeepsThemOnEdit() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "exam.pdf");
        Files.write(file.toPath(), "%PDF-1.4 卷".getBytes("UTF-8"));
        // The file picker lists external storage only when it reports mounted, and exam.pdf must
        // already be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PrintAct print = (PrintAct) app.openModule(app.toHomeScreen(), "打印申请");
        print.findViewById(R.id.apply).performClick();
        ApplyPrintAct apply = form(print);
        apply.findViewById(R.id.online).performClick();
        apply.findViewById(R.id.add_file).performClick();
        popup().findViewById(R.id.file).performClick();
        // The started intent is captured rather than launched, and the picker is built by hand
        // from a parceled copy of it.
        Intent started = shadowOf(apply).getNextStartedActivity();
        SelectFileAct select = Robolectric.buildActivity(SelectFileAct.class, parceled(started)).setup().get();
        ListView files = select.findViewById(R.id.file_list);
        // The loop matches by name because the test does not control the listing order.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (((FileInfo) files.getAdapter().getItem(i)).getFile_name().equals("exam.pdf")) {
                files.performItemClick(null, i, i);
            }
        }
        select.findViewById(R.id.result).performClick();
        // receiveResult delivers the picker's outcome to the form as its onActivityResult would
        // receive it.
        shadowOf(apply).receiveResult(started, shadowOf(select).getResultCode(), parceled(shadowOf(select).getResultIntent()));
        // and a picture that the album hands the photo picker
        File picture = new File(Environment.getExternalStorageDirectory(), "board.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 8×8 PNG, so that whatever reads the picture finds valid image data.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        apply.findViewById(R.id.add_file).performClick();
        popup().findViewById(R.id.photo).performClick();
        Intent photos = shadowOf(apply).getNextStartedActivity();
        SelectPhotoAct pick = Robolectric.buildActivity(SelectPhotoAct.class, parceled(photos)).setup().get();
        ((AdapterView<?>) pick.findViewById(R.id.image_gv)).performItemClick(null, 0, 0);
        popup().findViewById(R.id.item_popupwindows_Photo).performClick();
        ImageItem item = new ImageItem();
        item.setPath(picture.getPath());
        ArrayList<ImageItem> album = new ArrayList<ImageItem>(Arrays.asList(item));
        // The album's answer is faked: a list holding one ImageItem for board.png, under the
        // "image" extra.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("image", album));
        pick.findViewById(R.id.result).performClick();
        shadowOf(apply).receiveResult(photos, shadowOf(pick).getResultCode(), parceled(shadowOf(pick).getResultIntent()));
        ((android.widget.TextView) apply.findViewById(R.id.use_people)).setText("高一(1)班");
        fill(apply, "2", "50", "装订");
        apply.findViewById(R.id.apply).performClick();
        app.waitFor(apply::isFinishing);
        assertEquals("00", last().get("file_submission"));
        // attachments orders by mime type, so the PDF comes before the PNG.
        assertEquals(Arrays.asList("application/pdf", "image/png"), attachments(last().get("print_manage_id")));

        app.waitFor(() -> rows(print, 0) == 2);
        ApplyPrintAct edit = tapRow(print, R.id.edit_image);
        // The edit form must restore the online mode that the request was saved with.
        assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.online)).isChecked());
        edit.findViewById(R.id.save).performClick();
        app.waitFor(edit::isFinishing);
        // Saving the edit without touching the attachments must leave both stored files linked to
        // the request.
        assertEquals(Arrays.asList("application/pdf", "image/png"), attachments(last().get("print_manage_id")));
    }

    /** The intent as another screen gets it: its extras copied, as between processes. */
    private static Intent parceled(Intent intent) {
        // A round trip through a Parcel gives the receiving screen its own copy of the extras, as
        // a cross-process delivery would.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinding to position 0 makes createFromParcel read from the start of what was just
        // written.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private int rows(PrintAct print, int page) {
        // Returns -1 until PrintAct holds all three fragments and the requested page has a view.
        View view = print.fragments.size() == 3 ? print.fragments.get(page).getView() : null;
        return view == null ? -1 : ((ListView) view.findViewById(R.id.swipe_target)).getAdapter().getCount();
    }

    private static Print item(PrintAct print, int page, int row) {
        return (Print) ((ListView) print.fragments.get(page).getView().findViewById(R.id.swipe_target)).getAdapter().getItem(row);
    }

    /** Taps the edit or copy button of the newest request on the first page, and waits for the form's lists. */
    private ApplyPrintAct tapRow(PrintAct print, int button) {
        ListView list = print.fragments.get(0).getView().findViewById(R.id.swipe_target);
        // The row view is built straight from the adapter, so the button's click listener runs
        // without the row being on screen.
        list.getAdapter().getView(0, null, list).findViewById(button).performClick();
        return form(print);
    }

    private ApplyPrintAct form(Activity from) {
        ApplyPrintAct form = (ApplyPrintAct) app.next(from);
        // Editing and applying read the spinners, so the form is returned only once three types,
        // two priorities and a selected priority are present.
        app.waitFor(() -> form.fileTypes.size() == 3 && form.priorityLevels.size() == 2 && form.prioritySpinner.getSelectedItem() != null);
        return form;
    }

    private AddUseAct use(ApplyPrintAct apply) {
        apply.findViewById(R.id.use_people).performClick();
        return (AddUseAct) app.next(apply);
    }

    private static void fill(Activity apply, String pages, String count, String demand) {
        ((EditText) apply.findViewById(R.id.page_num)).setText(pages);
        ((EditText) apply.findViewById(R.id.print_num)).setText(count);
        ((EditText) apply.findViewById(R.id.print_demand)).setText(demand);
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    private Map<String, Object> last() throws Exception {
        // Newest first by id; get(0) throws if the table is empty.
        List<Map<String, Object>> rows = app.server.query("SELECT * FROM print_request ORDER BY print_manage_id DESC");
        return rows.get(0);
    }

    /** The kinds of a request's attachments as the server stored them; the document is the one chosen. */
    private List<Object> attachments(Object id) throws Exception {
        // Each attachment is matched to its stored file by the URL ending in "/file/" plus the
        // file name. Rows are sorted by mime type.
        List<Map<String, Object>> files = app.server.query("SELECT f.mime, f.content FROM print_attachment a JOIN stored_file f"
                + " ON a.url LIKE '%/file/' || f.name WHERE a.print_manage_id = ? ORDER BY f.mime", id);
        // The first file, the PDF by sort order, must carry exactly the bytes the test wrote.
        assertEquals("%PDF-1.4 卷", new String((byte[]) files.get(0).get("content"), "UTF-8"));
        List<Object> kinds = new ArrayList<Object>();
        for (Map<String, Object> file : files) {
            kinds.add(file.get("mime"));
        }
        return kinds;
    }

    private static View popup() {
        // Returns the content of the most recently shown popup window, which is the one the
        // preceding tap opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
