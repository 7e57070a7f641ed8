/*
 * Checks the salary and performance query modules against the SignIn rule's server. Lists open
 * from the home screen, and tapping a row opens its detail screen; one salary detail is also built
 * straight from a push intent. assertDetail compares the detail rows with consecutive label and
 * value pairs and checks that the hint view is not shown.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeritPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melrator.xzd.ihere.com.Activity.NewMainActivity;
import melrator.xzd.ihere.com.Bean.Wage;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;
import melrator.xzd.ihere.com.Utils.IntentRouter;

@RunWith(RobolectricTestRunner.class)
public class MeritPayTest {

    @Rule
    public SignIn app = new SignIn();

    @Test
    public void salarySlipsAndTheirDetailAlsoFromAPush() {
        NewMainActivity home = app.toHomeScreen();
        Activity wages = app.openModule(home, "工资查询");
        ListView list = wages.findViewById(R.id.swipe_target);
        // The fixture holds two salary slips for this teacher.
        app.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("2024年10月工资", ((Wage) list.getAdapter().getItem(0)).getRecord_name());
        list.performItemClick(null, 1, 1);
        assertDetail(app.next(wages), "基本工资", "3000", "绩效工资", "1200", "实发", "4200");

        // The push JSON carries module 7 with the teacher, school and salary ids, which is enough
        // for the detail screen to load on its own.
        Activity pushed = Robolectric.buildActivity(MeritPayDetailsAct.class, IntentRouter.buildModuleIntent(home,
                "{\"extra\":{\"module_id\":\"7\",\"teacher_id\":\"2001\",\"school_id\":\"1001\",\"salary_id\":\"2\"}}")).setup().get();
        assertDetail(pushed, "基本工资", "3000", "绩效工资", "1500", "实发", "4500");
    }

    @Test
    public void performanceRecordsSortByIdAndOpenTheirDetail() throws Exception {
        // Adds performance record 5 beside fixture record 4, giving the two rows waited for below.
        app.server.update("INSERT INTO pay_record VALUES (5, '1', '2001', '2024年春季绩效', '{\"data\":[[1,\"考核等级\",\"良好\"]]}')");
        Activity performance = app.openModule(app.toHomeScreen(), "绩效查询");
        ListView list = performance.findViewById(R.id.swipe_target);
        app.waitFor(() -> list.getAdapter().getCount() == 2);
        // each tap turns the order: high to low, low to high, high to low again
        for (String first : new String[]{"5", "4", "5"}) {
            performance.findViewById(R.id.time).performClick();
            assertEquals(first, ((Wage) list.getAdapter().getItem(0)).getId());
        }
        // After the third tap the order is high to low, so row 1 is record 4, not the inserted
        // one.
        list.performItemClick(null, 1, 1);
        assertDetail(app.next(performance), "教学工作量", "95", "考核等级", "优秀");
    }

    private void assertDetail(Activity detail, String... texts) {
        ListView rows = detail.findViewById(R.id.lv);
        // One row for each label and value pair: six strings mean three rows.
        app.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == texts.length / 2);
        for (int i = 0; i < texts.length / 2; i++) {
            assertEquals(java.util.Arrays.asList(texts[2 * i], texts[2 * i + 1]), SignIn.texts(rows.getAdapter().getView(i, null, rows)));
        }
        // With rows loaded, the tishi hint must not be visible.
        assertTrue(detail.findViewById(R.id.tishi).getVisibility() != android.view.View.VISIBLE);
    }
}
