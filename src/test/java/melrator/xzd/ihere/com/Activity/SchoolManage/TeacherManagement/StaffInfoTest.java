package melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;

@RunWith(RobolectricTestRunner.class)
public class StaffInfoTest {

    @Rule
    public SignIn app = new SignIn();

    private TeacherManageAct open() {
        TeacherManageAct staff = (TeacherManageAct) app.openModule(app.toHomeScreen(), "教职工信息");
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
        assertTrue(SignIn.texts(info.getExpandableListAdapter().getChildView(0, 0, true, null, info)).contains("李华"));
        // the filter drawer: 政治面貌 中共党员 → 张明 only
        staff.findViewById(R.id.ivcehua).performClick();
        ExpandableListView filters = staff.findViewById(R.id.slid_ep_iv);
        app.waitFor(() -> filters.getExpandableListAdapter() != null);
        ((AdapterView<?>) filters.getExpandableListAdapter().getChildView(1, 0, true, null, filters).findViewById(R.id.child_gv)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        staff.findViewById(R.id.ensure).performClick();
        app.waitFor(() -> shadowOf(staff).peekNextStartedActivity() != null);
        ScreeningAct found = (ScreeningAct) app.next(staff);
        ListView result = found.findViewById(R.id.list);
        assertEquals(1, result.getCount());
        assertEquals("张明", ((Contact2) result.getItemAtPosition(0)).getName());
    }
}
