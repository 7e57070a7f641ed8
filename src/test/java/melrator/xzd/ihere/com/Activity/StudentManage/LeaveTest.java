/*
 * Covers the leave screens against the SignIn rule's server. The first test reads the overview
 * grid, opens the class leaves, and ends an active leave through its confirm dialog. It then
 * checks the stu_leave flag and the regrouped list, inserts a leave straight into the database and
 * sends the LEAVE_REFRESH local broadcast so the open screen reloads. The second test files a sick
 * leave with two day picks, two slot picks and a photo returned as an activity result, then edits
 * it. pickTomorrow and pickSlot each tap a field, wait until its dialog shows, select and confirm.
 */
package melrator.xzd.ihere.com.Activity.StudentManage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.EditText;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.View.DateTimePickerDialog;
import melrator.xzd.ihere.com.View.WheelPickerDialog;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;

/** 请假管理 (module 45): the class's students with their leave, the class's leaves, ending one, its details. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    @Rule
    public SignIn app = new SignIn();

    /**
     * Returns the first value of the first row, so the query should name a single column; a
     * failing query or an empty result is rethrown unchecked so the helper can be called inside
     * waitFor lambdas.
     */
    private Object one(String sql) {
        try {
            return app.server.query(sql).get(0).values().iterator().next();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void overviewEndsALeaveAndShowsOne() throws Exception {
        Activity overview = app.openModule(app.toHomeScreen(), "请假管理");
        GridView grid = overview.findViewById(R.id.leave_mygrid);
        // Three grid cells, one per student of the class; the first cell's texts are compared as a
        // two-item list.
        app.waitFor(() -> grid.getChildCount() == 3);
        assertEquals(Arrays.asList("1陈一", "请假中"), SignIn.texts(grid.getChildAt(0)));
        assertEquals("陈一", ((android.widget.TextView) overview.findViewById(R.id.student_names)).getText().toString());

        overview.findViewById(R.id.leave_class_layout).performClick();
        Activity classLeaves = app.next(overview);
        ExpandableListView groups = classLeaves.findViewById(R.id.class_leave_exlist);
        // Four children means two groups with their rows are laid out, and the view at index 1
        // lists the active leaves.
        app.waitFor(() -> groups.getChildCount() == 4);
        ListView active = groups.getChildAt(1).findViewById(R.id.classleave_list);
        assertEquals("1陈一", SignIn.texts(active.getChildAt(0)).get(0));
        active.getChildAt(0).findViewById(R.id.cancel).performClick();
        // The latest dialog is the confirmation that the cancel button opened, and its sure button
        // sends the cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
        // Once its only leave is ended the active group is emptied and dropped, leaving two
        // children.
        app.waitFor(() -> groups.getChildCount() == 2);
        // flag 1 marks the leave of grade student 8001 as ended.
        assertEquals("1", one("SELECT flag FROM stu_leave WHERE grade_student_id = '8001'"));
        ListView records = groups.getChildAt(1).findViewById(R.id.classleave_list);
        // The remaining group now lists the ended leave first, with (已销假) as its second text.
        app.waitFor(() -> records.getChildCount() == 2);
        assertEquals("(已销假)", SignIn.texts(records.getChildAt(0)).get(1));

        // a leave filed elsewhere shows on the next refresh, though the emptied group was dropped
        app.server.update("INSERT INTO stu_leave (grade_student_id, school_year, school_term, begin_dt, end_dt, is_auto_cancle, attend_state_code)"
                + " VALUES ('8003', '2024', '1', CURRENT_TIMESTAMP, DATEADD('DAY', 1, CURRENT_TIMESTAMP), '0', '5')");
        // The local broadcast reaches the open class-leaves screen, which reloads and brings the
        // active group back, for four children again.
        LocalBroadcastManager.getInstance(classLeaves).sendBroadcast(new Intent("android.intent.action.LEAVE_REFRESH"));
        app.waitFor(() -> groups.getChildCount() == 4);
        ListView past = groups.getChildAt(3).findViewById(R.id.classleave_list);
        // Tapping row 1 of the last group opens that leave's details, whose reason is read from
        // the shiyou field.
        past.performItemClick(null, 1, 1);
        Activity details = app.next(classLeaves);
        assertEquals("家中有事", ((android.widget.TextView) details.findViewById(R.id.shiyou)).getText().toString());
    }

    /** Tomorrow in the day picker that the tapped day field opens. */
    private void pickTomorrow(Activity screen, int field) {
        screen.findViewById(field).performClick();
        // The wait checks both the dialog's type and that it is showing, because an earlier dialog
        // can still be the latest one.
        app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DateTimePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        NumberPicker day = picker.findViewById(R.id.picker_day);
        // Calling onValueChange directly moves the day one step, as turning the day wheel would;
        // from day 5, for example, it passes 5 and 6.
        picker.onValueChange(day, day.getValue(), day.getValue() + 1);
        picker.findViewById(R.id.btn_picker_sure).performClick();
    }

    /** The course slot at index in the wheel that the tapped slot field opens. */
    private void pickSlot(Activity screen, int field, int index) {
        screen.findViewById(field).performClick();
        app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WheelPickerDialog && ShadowDialog.getLatestDialog().isShowing());
        WheelPickerDialog wheel = (WheelPickerDialog) ShadowDialog.getLatestDialog();
        // The index counts from the first slot in the wheel; these tests use 0, 1 and 2.
        wheel.selectItem(index);
        wheel.findViewById(R.id.btn_myinfo_sure).performClick();
    }

    @Test
    public void filesALeaveWithAPhotoAndEditsIt() throws Exception {
        Activity overview = app.openModule(app.toHomeScreen(), "请假管理");
        GridView grid = overview.findViewById(R.id.leave_mygrid);
        app.waitFor(() -> grid.getChildCount() == 3);
        // Cell 2 is the third student, whose leave is checked below as grade student 8003.
        shadowOf(grid).performItemClick(2);
        Activity student = app.next(overview);
        GridView states = student.findViewById(R.id.state_grid);
        app.waitFor(() -> states.getChildCount() == 2);
        // State cell 1 is the state that the check below finds stored as 病假.
        shadowOf(states).performItemClick(1);
        // Start at slot 0 tomorrow and end at slot 2 tomorrow, which the time check reads as
        // 08:00:00 and 10:45:00.
        pickTomorrow(student, R.id.start_month);
        pickSlot(student, R.id.start_what, 0);
        pickTomorrow(student, R.id.end_month);
        pickSlot(student, R.id.end_what, 2);
        ((EditText) student.findViewById(R.id.shiyou)).setText("看病");
        student.findViewById(R.id.add_image).performClick();
        // The add-image button opens a popup window, and its select_image entry starts the image
        // picker for a result.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_image).performClick();
        // A three-byte temp file gives the picked photo a path that exists on disk.
        File photo = File.createTempFile("leave", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        ImageItem item = new ImageItem();
        item.setPath(photo.getPath());
        // The picker's reply is delivered by hand: the intent the screen started, result code 1,
        // and an ImageItem under the image extra.
        shadowOf(student).receiveResult(shadowOf(student).getNextStartedActivityForResult().intent, 1, new Intent().putExtra("image", item));
        student.findViewById(R.id.confim).performClick();
        ListView active = student.findViewById(R.id.resumption_leave_list);
        // One row in resumption_leave_list shows the filed leave as active.
        app.waitFor(() -> active.getChildCount() == 1);
        assertEquals("病假", one("SELECT a.name FROM stu_leave l JOIN attendance_state a ON a.code = l.attend_state_code WHERE grade_student_id = '8003'"));
        assertEquals(1L, one("SELECT COUNT(*) FROM stu_leave_pic"));
        // Only tomorrow's leave of 8003 is selected, by casting begin_dt to a date and comparing
        // it with CURRENT_DATE plus one day.
        assertEquals("08:00:00 10:45:00", one("SELECT FORMATDATETIME(begin_dt, 'HH:mm:ss') || ' ' || FORMATDATETIME(end_dt, 'HH:mm:ss') FROM stu_leave"
                + " WHERE grade_student_id = '8003' AND CAST(begin_dt AS DATE) = DATEADD('DAY', 1, CURRENT_DATE)"));

        // The edit button opens the modify screen, where slot 1 as the start moves the begin time
        // to 08:55:00.
        active.getChildAt(0).findViewById(R.id.xiugai).performClick();
        Activity modify = app.next(student);
        GridView modifyStates = modify.findViewById(R.id.state_grid);
        app.waitFor(() -> modifyStates.getChildCount() == 2);
        pickTomorrow(modify, R.id.start_month);
        pickSlot(modify, R.id.start_what, 1);
        pickTomorrow(modify, R.id.end_month);
        pickSlot(modify, R.id.end_what, 2);
        ((EditText) modify.findViewById(R.id.shiyou)).setText("复诊");
        modify.findViewById(R.id.confim).performClick();
        // The wait is on the remark the edit writes, so the times are read only after the update.
        app.waitFor(() -> "复诊".equals(one("SELECT remark FROM stu_leave WHERE grade_student_id = '8003'")));
        assertEquals("08:55:00", one("SELECT FORMATDATETIME(begin_dt, 'HH:mm:ss') FROM stu_leave WHERE grade_student_id = '8003'"));
        // The photo count staying at one shows the edit neither drops nor duplicates the picture.
        assertEquals(1L, one("SELECT COUNT(*) FROM stu_leave_pic"));
    }
}
