/*
 * Opens the roll-call module and checks the grade header count and the class cells. It marks one
 * student late and then early, fills the rest, submits, and checks the roll_call rows and the
 * reloaded count. A last resume, with the server failing the roll-call check, shows its toast, and
 * the header still renders the previous state. mark taps a photo and then a state button in the
 * dialog that opens.
 */
package melrator.xzd.ihere.com.Activity.StudentManage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;

/** 班级点到 (module 48): the classes by grade with their roll-call state, marking a class's students and submitting. */
@RunWith(RobolectricTestRunner.class)
public class RollCallTest {

    @Rule
    public SignIn app = new SignIn();

    private void mark(GridView grid, int student, int state) {
        shadowOf(grid).performItemClick(student);
        ShadowDialog.getLatestDialog().findViewById(state).performClick();
    }

    @Test
    public void marksAClassAndSubmits() throws Exception {
        Activity classes = app.openModule(app.toHomeScreen(), "班级点到");
        ExpandableListView grades = classes.findViewById(R.id.listView);
        app.waitFor(() -> grades.getChildCount() == 4);
        // Child 0 is the grade header with two classes not yet called, and child 1 holds its grid
        // of class cells.
        assertEquals("[高一, 未点名2个班][1, 2]", SignIn.texts(grades.getChildAt(0)) + "" + SignIn.texts(grades.getChildAt(1)));
        shadowOf((GridView) grades.getChildAt(1).findViewById(R.id.class_gride)).performItemClick(0);
        Activity rollCall = app.next(classes);
        GridView photos = rollCall.findViewById(R.id.manually_gv);
        app.waitFor(() -> photos.getChildCount() == 3);
        mark(photos, 0, R.id.cd);
        // Marking the same student twice keeps only the last state, so late reads 0 and early
        // reads 1.
        mark(photos, 0, R.id.zt);
        assertEquals("迟\n0", ((TextView) rollCall.findViewById(R.id.chidao_shu)).getText().toString());
        assertEquals("退\n1", ((TextView) rollCall.findViewById(R.id.zaotui_shu)).getText().toString());
        // The shengyu button marks the remaining students, stored as 正常 for students 2 and 3.
        rollCall.findViewById(R.id.shengyu_btn).performClick();
        rollCall.findViewById(R.id.tijiao_btn).performClick();
        app.waitFor(() -> rollCall.isFinishing());
        assertEquals("[{student_id=1, name=早退}, {student_id=2, name=正常}, {student_id=3, name=正常}]", String.valueOf(app.server.query(
                "SELECT c.student_id, t.name FROM roll_call c JOIN roll_call_type t ON t.type = c.type WHERE c.class_id = '301' ORDER BY c.student_id")));

        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(classes);
        // After the submit, the reload shows one class left to call.
        app.waitFor(() -> SignIn.texts(grades.getChildAt(0)).contains("未点名1个班"));
        // while a reload waits for the classes' states, the list still lays out the states it shows
        app.server.on("get_roll_call_check", r -> r.fail("稍后再试"));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(classes);
        app.waitFor(() -> "稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // getGroupView is called on the adapter directly, so the header is checked as the adapter
        // builds it after the failed reload.
        assertEquals("[高一, 未点名1个班]", SignIn.texts(grades.getExpandableListAdapter().getGroupView(0, true, null, grades)).toString());
    }
}
