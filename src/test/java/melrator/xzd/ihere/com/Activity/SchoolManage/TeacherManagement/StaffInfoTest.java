/*
 * Exercises the staff-information module: listing, searching and filtering teachers, editing one's
 * own or another teacher's record groups, replacing a life photo and resetting a password. open
 * waits for the seeded list of four. edit taps a group's edit button on a record's expandable list
 * and returns the editor it starts. value and field read back what the server stored. Some tests
 * hold a server handler on a CountDownLatch, so the answer comes only after the screen is gone.
 * That checks that a late answer neither crashes nor opens a picker.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.Bean.Options;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.View.BirthPickerDialog;
import melrator.xzd.ihere.com.View.SelectCity.WheelView;

@RunWith(RobolectricTestRunner.class)
public class StaffInfoTest {

    @Rule
    public SignIn app = new SignIn();

    private TeacherManageAct open() {
        TeacherManageAct staff = (TeacherManageAct) app.openModule(app.toHomeScreen(), "教职工信息");
        // The list view appears only after loading, so both its presence and the four entries are
        // polled.
        app.waitFor(() -> staff.findViewById(R.id.list) != null && ((ListView) staff.findViewById(R.id.list)).getCount() == 4);
        return staff;
    }

    @Test
    public void listsSearchesAndFiltersTheStaff() throws Exception {
        TeacherManageAct staff = open();
        ListView list = staff.findViewById(R.id.list);
        ((EditText) staff.findViewById(R.id.edittext)).setText("李");
        assertEquals("李华", ((Contact2) list.getItemAtPosition(0)).getName());
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        TeacherPerInfoAct person = (TeacherPerInfoAct) app.next(staff);
        ExpandableListView info = person.findViewById(R.id.ex_lv);
        app.waitFor(() -> info.getExpandableListAdapter() != null);
        // Group 0, child 0 of the record shows the chosen teacher's name somewhere in its texts.
        assertTrue(SignIn.texts(info.getExpandableListAdapter().getChildView(0, 0, true, null, info)).contains("李华"));
        // the filter drawer: 政治面貌 中共党员 → 张明 only
        staff.findViewById(R.id.ivcehua).performClick();
        ExpandableListView filters = staff.findViewById(R.id.slid_ep_iv);
        app.waitFor(() -> filters.getExpandableListAdapter() != null);
        ((AdapterView<?>) filters.getExpandableListAdapter().getChildView(1, 0, true, null, filters).findViewById(R.id.child_gv)).performItemClick(null, 0, 0);
        // The main looper is run so the grid selection is recorded before ensure reads it.
        shadowOf(Looper.getMainLooper()).idle();
        staff.findViewById(R.id.ensure).performClick();
        // ensure starts the result screen only after a server answer, so the test polls for the
        // started intent.
        app.waitFor(() -> shadowOf(staff).peekNextStartedActivity() != null);
        ScreeningAct found = (ScreeningAct) app.next(staff);
        ListView result = found.findViewById(R.id.list);
        assertEquals(1, result.getCount());
        assertEquals("张明", ((Contact2) result.getItemAtPosition(0)).getName());
    }

    /** Taps the edit button of a group of a teacher's record and returns the editor it starts. */
    private Activity edit(Activity from, int group) {
        // A record's list and adapter exist only after its data loads, so the button is not tapped
        // earlier.
        app.waitFor(() -> from.findViewById(R.id.ex_lv) != null && ((ExpandableListView) from.findViewById(R.id.ex_lv)).getExpandableListAdapter() != null);
        ExpandableListView info = from.findViewById(R.id.ex_lv);
        // The group header is built straight from the adapter, which lets its edit button's
        // listener run.
        info.getExpandableListAdapter().getGroupView(group, false, null, info).findViewById(R.id.edit).performClick();
        return app.next(from);
    }

    /** The first column of the first row (as text), or "null". */
    private String value(String sql, Object... args) {
        try {
            // String.valueOf turns an empty result into the text "null", so callers can compare
            // strings without a null check.
            return String.valueOf(app.server.query(sql, args).stream().findFirst().map(row -> row.values().iterator().next()).orElse(null));
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private String field(String teacher, String field) {
        // Teacher fields are stored as one row per teacher and field name.
        return value("SELECT val FROM teacher_field WHERE teacher_id = ? AND field = ?", teacher, field);
    }

    @Test
    public void editsOwnBirthPlaceWithTheAddressWheels() throws Exception {
        TeacherManageAct staff = open();
        // my_info opens the signed-in teacher's own record; group 1 of it is the house-info
        // editor.
        staff.findViewById(R.id.my_info).performClick();
        EditHouseInfoAct house = (EditHouseInfoAct) edit(staff, 1);
        house.findViewById(R.id.birth_place).performClick();
        View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) wheels.findViewById(R.id.wheel1)).setSelection(1, true);
        ((WheelView) wheels.findViewById(R.id.wheel2)).setSelection(1, true);
        wheels.findViewById(R.id.btn_sure).performClick();
        assertEquals("福建省厦门市思明区", ((EditText) house.findViewById(R.id.birth_place)).getText().toString());
        ((EditText) house.findViewById(R.id.IDCard)).setText("350203198005010011");
        house.findViewById(R.id.submit).performClick();
        app.waitFor(house::isFinishing);
        // Both fields are joined so one assert checks that the submit saved each of them.
        assertEquals("福建省厦门市思明区 350203198005010011", field("2001", "birth_place") + " " + field("2001", "IDCard"));
    }

    @Test
    public void ownRecordThatFailsToLoadLeavesNoSpinner() {
        app.server.on("get_teacher_info", r -> r.fail("没有该教师"));
        TeacherManageAct staff = open();
        staff.findViewById(R.id.my_info).performClick();
        app.waitFor(() -> "没有该教师".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void ownRecordAnsweredAfterTheScreenIsClosedIsLeftAlone() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        app.server.on("get_teacher_info", r -> {
            // The handler blocks until the screen has been destroyed, so the failure arrives late.
            closed.await();
            return r.fail("没有该教师");
        });
        // tapModule returns the module's intent without starting it, so the test builds the
        // activity itself.
        Intent module = app.tapModule(app.toHomeScreen(), "教职工信息");
        // The controller lets the test pause, stop and destroy the screen while the request is
        // pending.
        ActivityController<TeacherManageAct> staff = Robolectric.buildActivity(TeacherManageAct.class, module).setup();
        app.waitFor(() -> staff.get().findViewById(R.id.list) != null);
        staff.get().findViewById(R.id.my_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        staff.pause().stop().destroy();
        closed.countDown();
        // The test passes if handling the late answer throws nothing.
        app.idle(2);
    }

    /** Taps a pick field of an editor of the own record and leaves before its pick list arrives: no picker opens. */
    private void leavesBeforeThePickList(int group, int field, Function<Activity, List<Options>> options) throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        app.server.on("get_teacher_info_select", r -> {
            closed.await();
            // The real option list is returned, just after the editor has closed.
            return r.list("SELECT title, code \"value\" FROM teacher_option WHERE tag = ?", r.cond("tag"));
        });
        Activity editor;
        try {
            TeacherManageAct staff = open();
            staff.findViewById(R.id.my_info).performClick();
            editor = edit(staff, group);
            editor.findViewById(field).performClick();
            // The editor is closed while its pick-list request is still blocked.
            editor.findViewById(R.id.back).performClick();
        } finally {
            // The latch is released in finally, so the blocked handler can never hang past a
            // failed step.
            closed.countDown();
        }
        // Once the options have arrived, the late answer has been handled, and only then is the
        // dialog check meaningful.
        app.waitFor(() -> options.apply(editor).size() > 0);
        app.idle(1);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof BirthPickerDialog));
    }

    @Test
    public void staffSourceListAnsweredAfterThePostEditorIsClosedOpensNoPicker() throws Exception {
        // Group 3 of one's own record opens the post and education editor.
        leavesBeforeThePickList(3, R.id.staff_source, a -> ((EditPostEducationAct) a).staffSourceOptions);
    }

    @Test
    public void countryListAnsweredAfterTheHouseEditorIsClosedOpensNoPicker() throws Exception {
        // Group 1 opens the house-info editor.
        leavesBeforeThePickList(1, R.id.country, a -> ((EditHouseInfoAct) a).countryOptions);
    }

    @Test
    public void leaderGivesAnotherTeacherASecondPosition() throws Exception {
        TeacherManageAct staff = open();
        ListView list = staff.findViewById(R.id.list);
        ((EditText) staff.findViewById(R.id.edittext)).setText("李");
        list.performItemClick(null, 0, 0);
        EditOrgOthersAct org = (EditOrgOthersAct) edit(app.next(staff), 2);
        // Group 2 of another teacher's record opens once that teacher's current first position has
        // loaded.
        app.waitFor(() -> ((TextView) org.findViewById(R.id.position1)).getText().toString().equals("教务处/教师"));
        org.findViewById(R.id.position2).performClick();
        app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Confirming the dialog gives the second position "校长室/校长".
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
        assertEquals("校长室/校长", ((TextView) org.findViewById(R.id.position2)).getText().toString());
        org.findViewById(R.id.submit).performClick();
        app.waitFor(org::isFinishing);
        // The other teacher now has two department rows, while the signed-in teacher keeps exactly
        // one.
        assertEquals("2 1", value("SELECT COUNT(*) FROM teacher_dept_office WHERE teacher_id = '2002'")
                + " " + value("SELECT COUNT(*) FROM teacher_dept_office WHERE teacher_id = '2001'"));
    }

    @Test
    public void replacesALifePhoto() throws Exception {
        pickLifePhoto().findViewById(R.id.submit).performClick();
        // The photo row's file points into upload/ once the new image has been stored.
        app.waitFor(() -> value("SELECT file FROM teacher_photo WHERE attachement_id = 41").startsWith("upload/"));
        // Replacing a photo keeps the signed-in teacher at exactly one photo row.
        assertEquals("1", value("SELECT COUNT(*) FROM teacher_photo WHERE teacher_id = '2001'"));
    }

    @Test
    public void saysSoWhenALifePhotoCannotBeUploaded() throws Exception {
        GeneralLightingAct photos = pickLifePhoto();
        // With the server stopped, the upload fails and the app must report "上传失败!".
        app.server.stop();
        photos.findViewById(R.id.submit).performClick();
        app.waitFor(() -> "上传失败!".equals(ShadowToast.getTextOfLatestToast()));
    }

    private GeneralLightingAct pickLifePhoto() throws Exception {
        TeacherManageAct staff = open();
        staff.findViewById(R.id.my_info).performClick();
        EditOrgOthersAct org = (EditOrgOthersAct) edit(staff, 2);
        org.findViewById(R.id.image_a).performClick();
        GeneralLightingAct photos = (GeneralLightingAct) app.next(org);
        photos.findViewById(R.id.image_a).performClick();
        // The select_image entry of the popup starts the image picker, whose intent the test
        // captures.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_image).performClick();
        Intent pick = shadowOf(photos).getNextStartedActivity();
        // A real JPEG in a temp file stands as the picked image.
        File file = File.createTempFile("life", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageItem image = new ImageItem();
        image.path = file.getPath();
        // Result code 1, which is Activity.RESULT_FIRST_USER, and a single ImageItem under the
        // "image" extra stand as the picker's answer.
        shadowOf(photos).receiveResult(pick, 1, new Intent().putExtra("image", image));
        return photos;
    }

    @Test
    public void resetsAnotherTeachersPasswordAndSharesIt() throws Exception {
        TeacherManageAct staff = open();
        ((EditText) staff.findViewById(R.id.edittext)).setText("李");
        ((ListView) staff.findViewById(R.id.list)).performItemClick(null, 0, 0);
        EditBasicInfoAct basic = (EditBasicInfoAct) edit(app.next(staff), 0);
        // refresh on the basic-info editor opens the password-reset screen.
        basic.findViewById(R.id.refresh).performClick();
        ResetPasswordAct reset = (ResetPasswordAct) app.next(basic);
        ((CheckBox) reset.findViewById(R.id.select1)).setChecked(true);
        reset.findViewById(R.id.xiugai).performClick();
        // Checking select1 and tapping xiugai sets the password to "0002".
        app.waitFor(() -> value("SELECT password FROM teacher WHERE teacher_id = '2002'").equals("0002"));
        reset.findViewById(R.id.edit).performClick();
        Dialog account = ShadowDialog.getLatestDialog();
        // numbers that differ are refused, and the dialog stays open to mend them
        ((EditText) account.findViewById(R.id.new_account)).setText("13900000002");
        ((EditText) account.findViewById(R.id.new_account_t)).setText("13900000003");
        // The two numbers differ, so the dialog must stay open.
        account.findViewById(R.id.btn_myinfo_sure).performClick();
        assertTrue(account.isShowing());
        ((EditText) account.findViewById(R.id.new_account_t)).setText("13900000002");
        account.findViewById(R.id.btn_myinfo_sure).performClick();
        app.waitFor(() -> value("SELECT mobile_number FROM teacher WHERE teacher_id = '2002'").equals("13900000002"));
        reset.findViewById(R.id.refresh).performClick();
        // The share is started through a chooser, which carries the real share intent under
        // EXTRA_INTENT.
        Intent share = shadowOf(reset).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("初始化密码是0002"));
    }
}
