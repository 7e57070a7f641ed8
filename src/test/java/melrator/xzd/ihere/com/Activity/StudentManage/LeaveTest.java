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

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;

/** 请假管理 (module 45): the class's students with their leave, the class's leaves, ending one, its details. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    @Rule
    public SignIn app = new SignIn();

    private Object one(String sql) throws Exception {
        return app.server.query(sql).get(0).values().iterator().next();
    }

    @Test
    public void overviewEndsALeaveAndShowsOne() throws Exception {
        Activity overview = app.openModule(app.toHomeScreen(), "请假管理");
        GridView grid = overview.findViewById(R.id.leave_mygrid);
        app.waitFor(() -> grid.getChildCount() == 3);
        assertEquals(Arrays.asList("1陈一", "请假中"), SignIn.texts(grid.getChildAt(0)));
        assertEquals("陈一", ((android.widget.TextView) overview.findViewById(R.id.student_names)).getText().toString());

        overview.findViewById(R.id.leave_class_layout).performClick();
        Activity classLeaves = app.next(overview);
        ExpandableListView groups = classLeaves.findViewById(R.id.class_leave_exlist);
        app.waitFor(() -> groups.getChildCount() == 4);
        ListView active = groups.getChildAt(1).findViewById(R.id.classleave_list);
        assertEquals("1陈一", SignIn.texts(active.getChildAt(0)).get(0));
        active.getChildAt(0).findViewById(R.id.cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
        app.waitFor(() -> groups.getChildCount() == 2);
        assertEquals("1", one("SELECT flag FROM stu_leave WHERE grade_student_id = '8001'"));
        ListView records = groups.getChildAt(1).findViewById(R.id.classleave_list);
        app.waitFor(() -> records.getChildCount() == 2);
        assertEquals("(已销假)", SignIn.texts(records.getChildAt(0)).get(1));

        shadowOf(records).performItemClick(1);
        Activity details = app.next(classLeaves);
        assertEquals("家中有事", ((android.widget.TextView) details.findViewById(R.id.shiyou)).getText().toString());
    }
}
