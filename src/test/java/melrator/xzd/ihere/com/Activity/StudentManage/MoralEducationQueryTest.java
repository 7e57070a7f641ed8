/*
 * Opens the moral-education query screen and checks that the help text carries two image spans. It
 * then applies the filter to load the class summary, opens the first class's records, and searches
 * a name from the text field to reach one student's records. Each list is read through its adapter
 * after a waitFor, because its rows arrive only after the screen is built.
 */
package melrator.xzd.ihere.com.Activity.StudentManage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;

/** 德育查询 (module 43): the help text, the classes' summary for the filter, a class's records, a searched student's records. */
@RunWith(RobolectricTestRunner.class)
public class MoralEducationQueryTest {

    @Rule
    public SignIn app = new SignIn();

    @Test
    public void summarisesClassesAndShowsRecords() throws Exception {
        Activity query = app.openModule(app.toHomeScreen(), "德育查询");
        CharSequence help = ((TextView) query.findViewById(R.id.hint_text)).getText();
        // The help text is a Spanned, and its two ImageSpans are the icons drawn inline.
        assertEquals(2, ((Spanned) help).getSpans(0, help.length(), ImageSpan.class).length);
        // The ensure button is tapped only after the assessment layout has its four children.
        app.waitFor(() -> ((android.view.ViewGroup) query.findViewById(R.id.assessment_layout)).getChildCount() == 4);
        query.findViewById(R.id.ensure).performClick();
        ListView classes = query.findViewById(R.id.swipe_target);
        app.waitFor(() -> classes.getAdapter().getCount() == 3);
        // The summary reads 3 classes, 3 students over 3 records, and scores of 1 positive and -1
        // negative.
        assertEquals("班级数  3  人数/人次  3/3\n正向分/负向分  1/-1", ((TextView) query.findViewById(R.id.tongji_text)).getText().toString());
        classes.performItemClick(null, 0, 0);
        Activity details = app.next(query);
        ListView records = details.findViewById(R.id.listView1);
        app.waitFor(() -> records.getAdapter().getCount() == 2);

        EditText search = query.findViewById(R.id.edittext);
        search.setText("陈");
        // onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search key
        // would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity[] student = {null};
        // The student screen starts only after the search reply, so the test waits for it.
        app.waitFor(() -> (student[0] = app.next(query)) != null);
        ListView own = student[0].findViewById(R.id.listView1);
        app.waitFor(() -> own.getAdapter().getCount() == 1);
        assertEquals("上课讲话", ((melrator.xzd.ihere.com.Bean.ClassDetails) own.getAdapter().getItem(0)).getDspName());
    }
}
