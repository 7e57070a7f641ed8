package melrator.xzd.ihere.com.Activity.SchoolManage.Venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import melrator.xzd.ihere.com.Bean.Date;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;
import melrator.xzd.ihere.com.adapter.MeetingListAdapter2;

@RunWith(RobolectricTestRunner.class)
public class VenueTest {

    @Rule
    public SignIn app = new SignIn();

    @Test
    public void liablePersonConfirmsABookingFromTheirTasks() throws Exception {
        VenuesMsgAct venues = open("13800000002", "654321");
        app.waitFor(() -> venues.pages.size() == 3);
        // 全部 (李华's own), 我的任务 (places 李华 is liable for, to confirm), 任务管理 (applied, not over)
        app.waitFor(() -> rows(venues.pages.get(0)) == 1 && rows(venues.pages.get(1)) == 1 && rows(venues.pages.get(2)) == 1);
        list(venues.pages.get(1)).performItemClick(null, 0, 0);
        VenuesDetaiksAct details = (VenuesDetaiksAct) app.next(venues);
        app.waitFor(() -> details.findViewById(R.id.queren).getVisibility() == View.VISIBLE);
        assertEquals("未确认", ((TextView) details.findViewById(R.id.type)).getText().toString());
        details.findViewById(R.id.queren).performClick();
        app.waitFor(details::isFinishing);
        assertEquals("10", apply(2).get("status"));
        app.waitFor(() -> rows(venues.pages.get(1)) == 0);
    }

    @Test
    public void booksAPlaceForADayAndTime() throws Exception {
        VenuesMsgAct venues = open("13800000001", "123456");
        app.waitFor(() -> venues.pages.size() == 1);
        venues.findViewById(R.id.apply).performClick();
        ApplyVenuesAct apply = (ApplyVenuesAct) app.next(venues);
        apply.findViewById(R.id.venues_address).performClick();
        SelectVenuesAdrAct place = (SelectVenuesAdrAct) app.next(apply);
        // only places that can be ordered: 实验楼 1层, 教学楼 2层
        app.waitFor(() -> place.adapter.getGroupCount() == 2);
        ((AdapterView<?>) place.adapter.getChildView(1, 0, false, null, null).findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        place.findViewById(R.id.request).performClick();
        NewCalendarAct calendar = (NewCalendarAct) app.next(place);
        AdapterView<?> days = (AdapterView<?>) calendar.calendarAdapter.getView(11, null, null).findViewById(R.id.gridView1);
        int day = 0;
        while (((Date) days.getAdapter().getItem(day)).getDay().isEmpty()) {
            day++;
        }
        days.performItemClick(null, day, day);
        SelectTimeAct time = (SelectTimeAct) app.next(calendar);
        ((TextView) time.findViewById(R.id.start_time)).setText("08:00");
        ((TextView) time.findViewById(R.id.end_time)).setText("09:30");
        time.findViewById(R.id.sure).performClick();
        app.waitFor(() -> calendar.isFinishing() && place.isFinishing());
        app.waitFor(() -> ((TextView) apply.findViewById(R.id.venues_time)).getText().toString().endsWith(" 08:00-09:30"));
        assertEquals("教学楼2层201(多媒体教室)", ((TextView) apply.findViewById(R.id.venues_address)).getText().toString());
        ((EditText) apply.findViewById(R.id.venues_edit)).setText("年级会议");
        apply.findViewById(R.id.venues_apply).performClick();
        app.waitFor(apply::isFinishing);
        Map<String, Object> row = app.server.query("SELECT * FROM place_apply WHERE remark = '年级会议'").get(0);
        assertEquals("603 5001 00 5002", row.get("teaching_place_id") + " " + row.get("user_id") + " " + row.get("status") + " " + row.get("person_liable"));
        assertTrue(((String) row.get("begin_time")).matches("\\d{4}-12-\\d\\d 08:00") && ((String) row.get("end_time")).endsWith(" 09:30"));
    }

    @Test
    public void applicantEditsThenWithdrawsABooking() throws Exception {
        VenuesMsgAct venues = open("13800000002", "654321");
        app.waitFor(() -> venues.pages.size() == 3 && rows(venues.pages.get(0)) == 1);
        list(venues.pages.get(0)).performItemClick(null, 0, 0);
        VenuesDetaiksAct details = (VenuesDetaiksAct) app.next(venues);
        app.waitFor(() -> details.findViewById(R.id.my_btn_layout).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.bianji).performClick();
        ApplyVenuesAct edit = (ApplyVenuesAct) app.next(details);
        assertEquals("2099-09-10 08:00-09:00", ((TextView) edit.findViewById(R.id.venues_time)).getText().toString());
        ((EditText) edit.findViewById(R.id.venues_edit)).setText("改为年级会");
        edit.findViewById(R.id.venues_apply).performClick();
        app.waitFor(edit::isFinishing);
        assertEquals("改为年级会 2099-09-10 08:00", apply(2).get("remark") + " " + apply(2).get("begin_time"));
        details.findViewById(R.id.chexiao).performClick();
        app.waitFor(details::isFinishing);
        assertEquals("30", apply(2).get("status"));
    }

    @Test
    public void applicantEvaluatesAnEndedBooking() throws Exception {
        VenuesMsgAct venues = open("13800000001", "123456");
        app.waitFor(() -> venues.pages.size() == 1 && rows(venues.pages.get(0)) == 1);
        list(venues.pages.get(0)).performItemClick(null, 0, 0);
        VenuesDetaiksAct details = (VenuesDetaiksAct) app.next(venues);
        app.waitFor(() -> details.findViewById(R.id.pingjia).getVisibility() == View.VISIBLE);
        assertEquals("已结束", ((TextView) details.findViewById(R.id.type)).getText().toString());
        details.findViewById(R.id.pingjia).performClick();
        EvaluationAct evaluation = (EvaluationAct) app.next(details);
        ((RatingBar) evaluation.findViewById(R.id.time)).setRating(4);
        ((RatingBar) evaluation.findViewById(R.id.service)).setRating(5);
        ((RatingBar) evaluation.findViewById(R.id.health)).setRating(3);
        ((EditText) evaluation.findViewById(R.id.pingjia)).setText("设备齐全");
        evaluation.findViewById(R.id.submit).performClick();
        app.waitFor(evaluation::isFinishing);
        Map<String, Object> row = apply(1);
        assertEquals("40 4.0 5.0 3.0 设备齐全", row.get("status") + " " + row.get("response_time") + " " + row.get("field_service")
                + " " + row.get("environment_hygiene") + " " + row.get("evaluation"));
    }

    private VenuesMsgAct open(String account, String password) {
        return (VenuesMsgAct) app.openModule(app.toHomeScreen(account, password), "场馆预约");
    }

    /** The list of the page's first tab. */
    private static ListView list(View root) {
        if (root instanceof ListView && ((ListView) root).getAdapter() instanceof MeetingListAdapter2) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView list = list(((ViewGroup) root).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static int rows(View page) {
        ListView list = list(page);
        return list == null ? -1 : list.getAdapter().getCount();
    }

    private Map<String, Object> apply(int id) throws Exception {
        return app.server.query("SELECT * FROM place_apply WHERE id = ?", id).get(0);
    }
}
