/*
 * Exercises the class cadre screens against the SignIn rule's server. It opens the posts list,
 * appoints two students through the picker, drops one of them on the review screen, confirms, and
 * checks the stu_job rows. It then changes a holder's status and checks both the list and the row.
 * The local next restarts the picker and review screens from a parcel round trip of their intents,
 * so extras that would not survive parcelling fail as they would on a device; the other screens
 * use the rule's own next.
 */
package melrator.xzd.ihere.com.Activity.StudentManage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;

/** 班干部管理 (module 32): the class's posts, appointing students through the picker and its review, a student's status. */
@RunWith(RobolectricTestRunner.class)
public class CadresTest {

    @Rule
    public SignIn app = new SignIn();

    /**
     * Joins each stu_job row to its post and student names and orders by stu_job_id, so the string
     * lists appointments in insertion order and can be compared as a whole.
     */
    private String cadres() throws Exception {
        return String.valueOf(app.server.query("SELECT j.job_name, s.student_name, p.status_id FROM stu_job p JOIN class_job j ON j.job_id = p.job_id"
                + " JOIN student s ON s.student_id = p.student_id ORDER BY p.stu_job_id"));
    }

    /** The screen started last, with its extras copied as a device parcels them. */
    private Activity next(Activity from) throws Exception {
        // Robolectric records the started intent instead of launching it, so the screen is built
        // here by hand from that intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinding the parcel lets createFromParcel read from the start, giving a fresh Intent
        // whose extras went through the write and the read.
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    @Test
    public void appointsStudentsAndChangesAStatus() throws Exception {
        Activity posts = app.openModule(app.toHomeScreen(), "班干部管理");
        ExpandableListView groups = posts.findViewById(R.id.list);
        // Four child views means the expandable list has laid out its groups; the view at index 1
        // holds the posts in its item_list.
        app.waitFor(() -> groups.getChildCount() == 4);
        ListView committee = groups.getChildAt(1).findViewById(R.id.item_list);
        // The first post already has one appointed holder in the seeded data.
        assertEquals(Arrays.asList("班长", "1个", "已经任命", "陈一(在任)"), SignIn.texts(committee.getChildAt(0)));
        committee.getChildAt(1).findViewById(R.id.child_layout).performClick();
        Activity add = app.next(posts);
        add.findViewById(R.id.select_student).performClick();
        Activity pick = next(add);
        ListView students = pick.findViewById(R.id.list);
        app.waitFor(() -> students.getChildCount() == 3);
        // Tapping rows 1 and 2 selects two of the three students, and the picker's counter text
        // then reads 选2人.
        shadowOf(students).performItemClick(1);
        shadowOf(students).performItemClick(2);
        app.waitFor(() -> SignIn.texts(pick.getWindow().getDecorView()).contains("选2人"));
        pick.findViewById(R.id.selectlist).performClick();
        Activity review = next(pick);
        ListView reviewed = review.findViewById(R.id.list);
        assertEquals(2, reviewed.getAdapter().getCount());
        // Tapping the first reviewed student and finishing the review removes that student, so the
        // picker's counter falls to 选1人.
        reviewed.performItemClick(null, 0, 0);
        review.finish();
        app.waitFor(() -> SignIn.texts(pick.getWindow().getDecorView()).contains("选1人"));
        pick.findViewById(R.id.tvtijiao).performClick();
        GridView chosen = add.findViewById(R.id.student_grid);
        // Submitting the picker fills the add screen's grid with the one remaining student before
        // the appointment is confirmed.
        app.waitFor(() -> chosen.getAdapter().getCount() == 1);
        add.findViewById(R.id.sure).performClick();
        app.waitFor(() -> add.isFinishing());
        // The new row for the second post has status 1, the same as the seeded holder.
        assertEquals("[{job_name=班长, student_name=陈一, status_id=1}, {job_name=学习委员, student_name=王二, status_id=1}]", cadres());

        // Calling onResume by hand makes the posts screen reload, as it would on returning from
        // the add screen.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(posts);
        app.waitFor(() -> SignIn.texts(groups).contains("王二(在任)"));
        ((ListView) committee.getChildAt(0).findViewById(R.id.child_item_list)).getChildAt(0).findViewById(R.id.edit).performClick();
        Activity state = app.next(posts);
        GridView states = state.findViewById(R.id.state_grid);
        app.waitFor(() -> states.getChildCount() == 2);
        shadowOf(states).performItemClick(1);
        state.findViewById(R.id.sure).performClick();
        app.waitFor(() -> SignIn.texts(groups).contains("陈一(离任)"));
        // Choosing the second status cell writes status_id 2 for student 1, which the list shows
        // as 离任.
        assertEquals("2", app.server.query("SELECT status_id FROM stu_job WHERE student_id = '1'").get(0).get("status_id"));
    }
}

