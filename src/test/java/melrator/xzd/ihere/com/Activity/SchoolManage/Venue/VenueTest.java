/*
 * Robolectric tests of the venue booking module: listing, booking, confirming, rejecting, editing,
 * withdrawing and evaluating, checked against both the screens and the server's place_apply table.
 * They sign in through the SignIn rule, which provides its server. The account decides how many
 * pages VenuesMsgAct shows: three for 13800000002 and one for 13800000001. The list and rows
 * helpers search any view tree for the list backed by MeetingListAdapter2. When no list is found,
 * rows returns -1, so every wait on a row count keeps polling until the list exists and has
 * loaded. apply(id) reads one place_apply row by id, so the tests can check status codes and
 * fields that the screens wrote.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import melrator.xzd.ihere.com.Bean.Date;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;
import melrator.xzd.ihere.com.View.DateTimePickerDialog;
import melrator.xzd.ihere.com.adapter.MeetingListAdapter2;

@RunWith(RobolectricTestRunner.class)
public class VenueTest {

    @Rule
    public SignIn app = new SignIn();

    @Test
    public void liablePersonConfirmsABookingFromTheirTasks() throws Exception {
        VenuesMsgAct venues = open("13800000002", "654321");
        // pages is filled asynchronously, so its size is awaited before any index into it.
        app.waitFor(() -> venues.pages.size() == 3);
        // 全部: its tab 全部 the whole school's two bookings, its tab 我的 李华's own one
        AllAct all = (AllAct) venues.pages.get(0).findViewById(R.id.view_pager).getContext();
        // Fragment 0's list must reach two rows and fragment 1's must reach one before the tab
        // switching starts.
        app.waitFor(() -> rows(all.fragments.get(0).getView()) == 2 && rows(all.fragments.get(1).getView()) == 1);
        // to the last tab and back: the first tabs' lists are made again
        // (the screen's frames end each scroll the tabs start; Robolectric draws none, so computeScroll stands in)
        ViewPager pager = all.findViewById(R.id.view_pager);
        all.findViewById(R.id.in_maintenance).performClick();
        // Each poll calls computeScroll to advance the pager's scroll. The wait ends once fragment
        // 0's view has been destroyed, which rows would otherwise report as -1.
        app.waitFor(() -> {
            pager.computeScroll();
            return all.fragments.get(0).getView() == null;
        });
        all.findViewById(R.id.all).performClick();
        app.waitFor(() -> {
            pager.computeScroll();
            return rows(all.fragments.get(0).getView()) == 2;
        });
        // 任务管理 (applied, not over), 我的任务 (places 李华 is liable for, to confirm)
        venues.findViewById(R.id.task_management).performClick();
        // The task-management list is page 2, and the my-task list clicked below is page 1.
        app.waitFor(() -> rows(venues.pages.get(2)) == 1);
        venues.findViewById(R.id.my_task).performClick();
        app.waitFor(() -> rows(venues.pages.get(1)) == 1);
        list(venues.pages.get(1)).performItemClick(null, 0, 0);
        VenuesDetaiksAct details = (VenuesDetaiksAct) app.next(venues);
        app.waitFor(() -> details.findViewById(R.id.queren).getVisibility() == View.VISIBLE);
        assertEquals("未确认", ((TextView) details.findViewById(R.id.type)).getText().toString());
        details.findViewById(R.id.queren).performClick();
        // A method reference to isFinishing lets the wait end once the confirm has closed the
        // details screen.
        app.waitFor(details::isFinishing);
        // Booking 2 must now carry status code 10 in the database.
        assertEquals("10", apply(2).get("status"));
        app.waitFor(() -> rows(venues.pages.get(1)) == 0);
        // each list reloads once on the change
        app.idle(2);
        assertEquals(2, rows(all.fragments.get(0).getView()));
    }

    @Test
    public void listsComeBackWhenTheScreenIsMadeAgain() throws Exception {
        app.toHomeScreen("13800000002", "654321");
        // The intent carries topType "0", which the module passes to this screen.
        ActivityController<AllAct> all = Robolectric.buildActivity(AllAct.class, new Intent().putExtra("topType", "0")).setup();
        all.recreate();
        // the pager shows the tabs' restored fragments (not the new ones in all.fragments), each with its own tab's list
        List<Fragment> shown = all.get().getSupportFragmentManager().getFragments();
        app.waitFor(() -> rows(shown.get(0).getView()) == 2 && rows(shown.get(1).getView()) == 1);
        // once the screen is gone, a refresh broadcast reloads none of its lists
        ListView first = list(shown.get(0).getView());
        all.pause().stop().destroy();
        // sendBroadcastSync delivers at once on this thread. A receiver still registered after
        // destroy would reload this list during the call.
        LocalBroadcastManager.getInstance(all.get()).sendBroadcastSync(new Intent("com.oa.abc.FEAGMENT_REFRESH"));
        assertEquals(2, first.getAdapter().getCount());
    }

    @Test
    public void searchedListTakesInTheBookingsOfARefresh() throws Exception {
        app.toHomeScreen("13800000002", "654321");
        AllAct all = Robolectric.buildActivity(AllAct.class, new Intent().putExtra("topType", "0")).setup().get();
        app.waitFor(() -> rows(all.fragments.get(0).getView()) == 2);
        EditText search = all.findViewById(R.id.edittext);
        search.setText("物理");
        // The search runs from the editor action. Its result is asserted without a wait, so the
        // filtering must happen synchronously.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, rows(all.fragments.get(0).getView()));
        // Adds a second booking at 物理实验室, which should match the same search once the list
        // refreshes.
        app.server.update("INSERT INTO place_apply (school_id, user_id, operator_name, begin_time, end_time, teaching_place_id, place_name, person_liable, status)"
                + " VALUES ('1001', '5001', '张明', '2099-10-08 14:00', '2099-10-08 15:00', '604', '物理实验室', '5002', '00')");
        ((SwipeToLoadLayout) all.fragments.get(0).getView().findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        // the refreshed list, searched again: both 物理 bookings
        app.waitFor(() -> rows(all.fragments.get(0).getView()) == 2);
    }

    @Test
    public void listPulledWhileARefreshIsOnItsWay() throws Exception {
        app.toHomeScreen("13800000002", "654321");
        AllAct all = Robolectric.buildActivity(AllAct.class, new Intent().putExtra("topType", "0")).setup().get();
        app.waitFor(() -> rows(all.fragments.get(0).getView()) == 2);
        CountDownLatch held = new CountDownLatch(1);
        // The handler blocks the list request on the latch and then answers with a failure, so the
        // reload is still pending while the touches below arrive.
        app.server.on("get_place_apply_list", r -> {
            held.await();
            return r.fail("稍后再试");
        });
        View swipe = all.fragments.get(0).getView().findViewById(R.id.swipeToLoadLayout);
        try {
            LocalBroadcastManager.getInstance(all).sendBroadcastSync(new Intent("com.oa.abc.FEAGMENT_REFRESH"));
            // the user pulls the list down before the reload answers: the list is laid out anew
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, 25, 0));
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 5, 45, 0));
            app.idle(1);
        } finally {
            // Releasing the latch in finally means the blocked server handler is freed even when a
            // touch dispatch throws.
            held.countDown();
        }
        // These idle rounds let the failed reply be handled after the pull. The test makes no
        // assertion, so it passes as long as nothing throws.
        app.idle(2);
    }

    @Test
    public void managerRejectsAnotherTeachersBookingFromTaskManagement() throws Exception {
        // The added booking is 张明's (user 5001), with person_liable 5002 and status 00.
        app.server.update("INSERT INTO place_apply (school_id, user_id, operator_name, begin_time, end_time, teaching_place_id, place_name, person_liable, status)"
                + " VALUES ('1001', '5001', '张明', '2099-10-08 14:00', '2099-10-08 15:00', '604', '物理实验室', '5002', '00')");
        VenuesMsgAct venues = open("13800000002", "654321");
        app.waitFor(() -> venues.pages.size() == 3);
        // 任务管理 (李华 manages the school's places): 已申请 holds 张明's booking beside 李华's own
        venues.findViewById(R.id.task_management).performClick();
        // Both bookings must show under task management before the first row is opened.
        app.waitFor(() -> rows(venues.pages.get(2)) == 2);
        list(venues.pages.get(2)).performItemClick(null, 0, 0);
        VenuesDetaiksAct details = (VenuesDetaiksAct) app.next(venues);
        // Waits for btn_layout to appear before the reject button inside it is clicked.
        app.waitFor(() -> details.findViewById(R.id.btn_layout).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.foujue).performClick();
        app.waitFor(details::isFinishing);
        // The status of booking 3 must now be 20.
        assertEquals("20", apply(3).get("status"));
        app.waitFor(() -> rows(venues.pages.get(2)) == 1);
    }

    @Test
    public void booksAPlaceForADayAndTime() throws Exception {
        VenuesMsgAct venues = open("13800000001", "123456");
        app.waitFor(() -> venues.pages.size() == 1);
        venues.findViewById(R.id.apply).performClick();
        ApplyVenuesAct apply = (ApplyVenuesAct) app.next(venues);
        // Event types arrive asynchronously and must be present before moving on.
        app.waitFor(() -> !apply.eventTypes.isEmpty());
        apply.findViewById(R.id.venues_address).performClick();
        SelectVenuesAdrAct place = (SelectVenuesAdrAct) app.next(apply);
        // only places that can be ordered: 实验楼 1层, 教学楼 2层
        app.waitFor(() -> place.adapter.getGroupCount() == 2);
        ((AdapterView<?>) place.adapter.getChildView(1, 0, false, null, null).findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        // Running the main looper's pending tasks lets the selection take effect before request is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        place.findViewById(R.id.request).performClick();
        NewCalendarAct calendar = (NewCalendarAct) app.next(place);
        // Calendar position 11 is taken as December, matching the "-12-" used to build the date
        // string below.
        AdapterView<?> days = (AdapterView<?>) calendar.calendarAdapter.getView(11, null, null).findViewById(R.id.gridView1);
        int day = 0;
        // Leading cells with an empty day are skipped, so day ends at the first real date of the
        // month.
        while (((Date) days.getAdapter().getItem(day)).getDay().isEmpty()) {
            day++;
        }
        Date date = (Date) days.getAdapter().getItem(day);
        // Builds a yyyy-12-dd date. For example, a day of "5" in year 2099 gives "2099-12-05".
        String on = String.format("%s-12-%02d", date.getYear(), Integer.parseInt(date.getDay()));
        app.server.update("INSERT INTO place_apply (school_id, user_id, begin_time, end_time, teaching_place_id, place_name, person_liable, status)"
                + " VALUES ('1001', '5002', ?, ?, '603', '多媒体教室', '5002', '10')", on + " 10:00", on + " 11:00");
        days.performItemClick(null, day, day);
        SelectTimeAct time = (SelectTimeAct) app.next(calendar);
        app.waitFor(() -> time.events.size() == 1);
        // a start inside the booked 10:00-11:00 is refused, and so is the same 10:00-11:00 again
        pickTime(time, R.id.start_time, 10, 30);
        // A start at 10:30 falls inside the booked hour, so the field is expected to stay empty.
        assertEquals("", ((TextView) time.findViewById(R.id.start_time)).getText().toString());
        pickTime(time, R.id.start_time, 10, 0);
        pickTime(time, R.id.end_time, 11, 0);
        // An end of 11:00 after a 10:00 start would repeat the booked slot exactly, so the end
        // field must stay empty.
        assertEquals("", ((TextView) time.findViewById(R.id.end_time)).getText().toString());
        pickTime(time, R.id.start_time, 8, 0);
        pickTime(time, R.id.end_time, 9, 30);
        time.findViewById(R.id.sure).performClick();
        // Confirming the time must close both the calendar and the place chooser and return to the
        // apply screen.
        app.waitFor(() -> calendar.isFinishing() && place.isFinishing());
        app.waitFor(() -> ((TextView) apply.findViewById(R.id.venues_time)).getText().toString().endsWith(" 08:00-09:30"));
        assertEquals("教学楼2层201(多媒体教室)", ((TextView) apply.findViewById(R.id.venues_address)).getText().toString());
        ((EditText) apply.findViewById(R.id.venues_edit)).setText("年级会议");
        apply.findViewById(R.id.venues_apply).performClick();
        app.waitFor(apply::isFinishing);
        Map<String, Object> row = app.server.query("SELECT * FROM place_apply WHERE remark = '年级会议'").get(0);
        // The stored booking must carry place 603, applicant 5001, status 00 and person liable
        // 5002, joined into one string for a single comparison.
        assertEquals("603 5001 00 5002", row.get("teaching_place_id") + " " + row.get("user_id") + " " + row.get("status") + " " + row.get("person_liable"));
        assertEquals(on + " 08:00 " + on + " 09:30", row.get("begin_time") + " " + row.get("end_time"));
    }

    @Test
    public void applicantEditsThenWithdrawsABooking() throws Exception {
        VenuesMsgAct venues = open("13800000002", "654321");
        // Both the page count and its list's two rows are awaited before row 0 is clicked.
        app.waitFor(() -> venues.pages.size() == 3 && rows(venues.pages.get(0)) == 2);
        // the newest of the school's bookings, 李华's own
        list(venues.pages.get(0)).performItemClick(null, 0, 0);
        VenuesDetaiksAct details = (VenuesDetaiksAct) app.next(venues);
        app.waitFor(() -> details.findViewById(R.id.my_btn_layout).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.bianji).performClick();
        ApplyVenuesAct edit = (ApplyVenuesAct) app.next(details);
        app.waitFor(() -> !edit.eventTypes.isEmpty());
        // The edit screen must be prefilled with the booking's existing time.
        assertEquals("2099-09-10 08:00-09:00", ((TextView) edit.findViewById(R.id.venues_time)).getText().toString());
        ((EditText) edit.findViewById(R.id.venues_edit)).setText("改为年级会");
        edit.findViewById(R.id.venues_apply).performClick();
        app.waitFor(edit::isFinishing);
        // Only the remark changes, and begin_time keeps its old value.
        assertEquals("改为年级会 2099-09-10 08:00", apply(2).get("remark") + " " + apply(2).get("begin_time"));
        // The details screen is still open after the editor finishes, so the withdraw button can
        // be pressed directly.
        details.findViewById(R.id.chexiao).performClick();
        app.waitFor(details::isFinishing);
        // Booking 2's status must now be 30.
        assertEquals("30", apply(2).get("status"));
    }

    @Test
    public void applicantEvaluatesAnEndedBooking() throws Exception {
        VenuesMsgAct venues = open("13800000001", "123456");
        app.waitFor(() -> venues.pages.size() == 1 && rows(venues.pages.get(0)) == 2);
        // the older of the school's bookings, 张明's own
        list(venues.pages.get(0)).performItemClick(null, 1, 1);
        VenuesDetaiksAct details = (VenuesDetaiksAct) app.next(venues);
        // The evaluate button appears only after the details load, so its visibility is awaited.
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
        // Ratings of 4, 5 and 3 are stored as 4.0, 5.0 and 3.0, together with status 40 and the
        // entered text.
        assertEquals("40 4.0 5.0 3.0 设备齐全", row.get("status") + " " + row.get("response_time") + " " + row.get("field_service")
                + " " + row.get("environment_hygiene") + " " + row.get("evaluation"));
    }

    /**
     * Clicks the field to open the time dialog, then calls onValueChange directly with 0 as the
     * old value, since Robolectric does not scroll the pickers. Then it confirms.
     */
    private static void pickTime(SelectTimeAct time, int field, int hour, int minute) {
        time.findViewById(field).performClick();
        DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        picker.onValueChange((NumberPicker) picker.findViewById(R.id.picker_hour), 0, hour);
        picker.onValueChange((NumberPicker) picker.findViewById(R.id.picker_minute), 0, minute);
        picker.findViewById(R.id.btn_picker_sure).performClick();
    }

    private VenuesMsgAct open(String account, String password) {
        return (VenuesMsgAct) app.openModule(app.toHomeScreen(account, password), "场馆预约");
    }

    /** The list of the page's first tab. */
    private static ListView list(View root) {
        // Depth-first search returns the first MeetingListAdapter2 list in child order, which may
        // be this view itself.
        if (root instanceof ListView && ((ListView) root).getAdapter() instanceof MeetingListAdapter2) {
            return (ListView) root;
        }
        // For a view that is not a ViewGroup, including null, the loop never runs and the method
        // returns null.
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
        // Returns -1 when no list exists, for example while a fragment's view is null.
        return list == null ? -1 : list.getAdapter().getCount();
    }

    private Map<String, Object> apply(int id) throws Exception {
        // get(0) throws if no row has that id.
        return app.server.query("SELECT * FROM place_apply WHERE id = ?", id).get(0);
    }
}
