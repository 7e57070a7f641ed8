package melrator.xzd.ihere.com.Activity.EducationManage.OpenClass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.Bean.OpenClass;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;

@RunWith(RobolectricTestRunner.class)
public class OpenClassTest {

    @Rule
    public SignIn app = new SignIn();

    @Test
    public void browsesSearchesSortsAndDeletesWithTheApproverTab() throws Exception {
        app.server.update("INSERT INTO open_class (school_id, code, title, summary, course_id, create_user_id, class_id, class_name, teaching_place_id,"
                + " place_name, time_type, begin_time, end_time, create_time) VALUES ('1001', 'GKK9', '古诗鉴赏', '意象', '1', '5001', '301', '高一(1)班',"
                + " '0', '阶梯教室', '1', '2099-05-06 08:00:00', '2099-05-06 08:45:00', CURRENT_TIMESTAMP)");
        OpenClassEvaluationAndTeachingAct host = open("13800000001", "123456", 3);
        app.waitFor(() -> titles(host, 0).toString().equals("[数列求和, 函数的单调性]") && titles(host, 2).size() == 4 && titles(host, 1).size() == 1);
        EditText search = (EditText) page(host, 0).findViewById(R.id.edittext);
        search.setText("单调");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("[函数的单调性]", titles(host, 0).toString());
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        page(host, 0).findViewById(R.id.open_class_kemu).performClick();
        page(host, 0).findViewById(R.id.open_class_date).performClick();
        page(host, 0).findViewById(R.id.open_class_date).performClick();
        assertEquals("[函数的单调性, 数列求和]", titles(host, 0).toString());
        // 张明 evaluated 函数的单调性: "mine" puts it first
        page(host, 0).findViewById(R.id.open_class_my).performClick();
        assertEquals("函数的单调性 已评价", titles(host, 0).get(0) + " " + item(host, 0, 0).getStatus_text());

        app.server.update("UPDATE open_class SET IsPass = '1' WHERE code = 'GKK403'");
        ((SwipeToLoadLayout) page(host, 0).findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        app.waitFor(() -> titles(host, 0).size() == 3);

        // delete the own application from 我的申请; every list reloads
        host.findViewById(R.id.wodeshenqing).performClick();
        row(host, 1, 0).findViewById(R.id.delect).performClick();
        app.waitFor(() -> titles(host, 1).isEmpty() && titles(host, 2).size() == 3);
        assertEquals(0, app.server.query("SELECT * FROM open_class WHERE code = 'GKK9'").size());
    }

    @Test
    public void aTeacherWithoutTheApprovingFunctionHasTwoTabs() throws Exception {
        OpenClassEvaluationAndTeachingAct host = open("13800000002", "654321", 2);
        assertEquals(View.GONE, host.findViewById(R.id.renwushenghe).getVisibility());
        app.waitFor(() -> titles(host, 1).size() == 3);
    }

    private OpenClassEvaluationAndTeachingAct open(String account, String password, int pages) {
        OpenClassEvaluationAndTeachingAct host = (OpenClassEvaluationAndTeachingAct) app.openModule(app.toHomeScreen(account, password), "公开课");
        ViewPager pager = (ViewPager) host.findViewById(R.id.id_viewpager);
        app.waitFor(() -> pager.getAdapter() != null);
        assertEquals(pages, pager.getAdapter().getCount());
        return host;
    }

    @SuppressWarnings("unchecked")
    static View page(OpenClassEvaluationAndTeachingAct host, int i) throws Exception {
        Field pages = OpenClassEvaluationAndTeachingAct.class.getDeclaredField("pageViews");
        pages.setAccessible(true);
        return ((List<View>) pages.get(host)).get(i);
    }

    static ListView list(OpenClassEvaluationAndTeachingAct host, int i) {
        try {
            return (ListView) page(host, i).findViewById(R.id.swipe_target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static OpenClass item(OpenClassEvaluationAndTeachingAct host, int page, int i) {
        return (OpenClass) list(host, page).getAdapter().getItem(i);
    }

    static List<String> titles(OpenClassEvaluationAndTeachingAct host, int page) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list(host, page).getAdapter().getCount(); i++) {
            titles.add(item(host, page, i).getTitle());
        }
        return titles;
    }

    /** The row view of a list entry, as the list shows it. */
    static View row(OpenClassEvaluationAndTeachingAct host, int page, int i) {
        return list(host, page).getAdapter().getView(i, null, list(host, page));
    }
}
