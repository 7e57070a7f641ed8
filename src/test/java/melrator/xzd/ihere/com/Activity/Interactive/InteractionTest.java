/*
 * Tests the home-school notices (家校互动), staff messages (校内沟通), the message centre (消息中心) and the
 * campus address book (校园通讯录), each opened from the home screen through SignIn.openModule. Screens
 * opened by a click are taken with app.next. Screens started for a result are built by hand with
 * Robolectric, driven, and their result code and intent fed back to the caller through
 * receiveResult. Loads and posts finish asynchronously, so effects are polled with waitFor against
 * the server's tables, such as fsi_message, fsi_recipient, sms_log and sys_message. Helpers find
 * fragments by type and rows by text, and pick classes and students in the pickers.
 */
package melrator.xzd.ihere.com.Activity.Interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.OriginatorAct;
import melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.SchoolCommunication.InboxFragment;
import melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.SelectPersonalAct;
import melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.SchoolCommunication.OutboxFragment;
import melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.SchoolCommunication.SchoolMsgDetailAct;
import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.AddressBookTool.ContactGroupFragment;
import melrator.xzd.ihere.com.AddressBookTool.ContactListFragment;
import melrator.xzd.ihere.com.AddressBookTool.ContactListFragment2;
import melrator.xzd.ihere.com.AddressBookTool.DepartmentFragment;
import melrator.xzd.ihere.com.AddressBookTool.RadioPersonAct;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Grade;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;

/** Home-school notices, staff messages and the address book, opened as the home screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class InteractionTest {

    /**
     * Signs in for each test and supplies the server, openModule, next and waitFor used
     * throughout.
     */
    @Rule
    public SignIn app = new SignIn();

    /** Signs in and opens a module from the home screen. */
    private Activity open(String moduleName) throws Exception {
        return app.openModule(app.toHomeScreen(), moduleName);
    }

    /**
     * Turns the query's checked exception into IllegalStateException, so the query can run inside
     * waitFor lambdas.
     */
    private List<Map<String, Object>> rows(String sql) {
        try {
            return app.server.query(sql);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void click(View view) {
        view.performClick();
    }

    private static void tap(AdapterView<?> list, int position) {
        // The item click listener gets a null view, with the position also used as the id; this is
        // enough for lists whose listeners read only the position.
        list.performItemClick(null, position, position);
    }

    @Test
    public void noticesSearchReceiptsAndSmsResend() throws Exception {
        Activity list = open("家校互动");
        // the search shows 运动会通知 alone, and its row opens that notice
        ListView rows = searchNotices(list, "运动会");
        assertEquals(1, rows.getAdapter().getCount());
        tap(rows, 0);
        Activity notice = app.next(list);
        assertTrue(SignIn.texts(notice.getWindow().getDecorView()).contains("运动会通知"));
        click(notice.findViewById(R.id.tvhuizhi));
        Activity receipts = app.next(notice);
        // The receipt counts load asynchronously; 已读 2 and 未读 1 are matched with the exact spacing
        // the screen uses.
        app.waitFor(() -> SignIn.texts(receipts.getWindow().getDecorView()).contains("已读  2人"));
        assertTrue(SignIn.texts(receipts.getWindow().getDecorView()).contains("未读名单   1人"));
        // the SMS notice: its failed SMS is sent again to the guardian's current number
        click(list.findViewById(R.id.delPhone));
        tap(rows, 0);
        Activity sms = app.next(list);
        click(sms.findViewById(R.id.tvduanxin));
        Activity sent = app.next(sms);
        ListView smsRows = (ListView) sent.findViewById(R.id.swipe_target);
        app.waitFor(() -> smsRows.getAdapter().getCount() == 2);
        // Row 1 of the sent list is the failed send; getView builds it fresh to read its status
        // and reach its tvreset button.
        View failed = smsRows.getAdapter().getView(1, null, smsRows);
        assertTrue(SignIn.texts(failed).contains("失败"));
        click(failed.findViewById(R.id.tvreset));
        // Confirming the resend dialog sends again; sms_log row 2 must then read 发送成功.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitFor(() -> rows("SELECT 1 FROM sms_log WHERE content_id = 2 AND status = '发送成功'").size() == 1);
    }

    @Test
    public void aRefreshAfterASearchShowsTheNewNoticesThatMatch() throws Exception {
        Activity list = open("家校互动");
        ListView rows = searchNotices(list, "运动会");
        // A matching notice is added after the search, so the refresh must apply the search text
        // again: two rows, with the new one first.
        app.server.update("INSERT INTO fsi_message VALUES (5, '1001', 'class_to_parents', '5001', '张明', '运动会改期', '运动会改到下周一。',"
                + " 'text', '普通信息', '0', '2024-09-24 08:00:00', '301', '')");
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) list.findViewById(R.id.swipeToLoadLayout);
        // setRefreshing(true) starts the refresh the same way a pull would.
        swipe.setRefreshing(true);
        app.waitFor(() -> !swipe.isRefreshing());
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(SignIn.texts(rows.getAdapter().getView(0, null, rows)).contains("运动会改期"));
    }

    /** Once 家校互动's two notices show, searches them for text; returns the notice list. */
    private ListView searchNotices(Activity list, String text) {
        ListView rows = (ListView) list.findViewById(R.id.swipe_target);
        // Waits for the first load of both notices, so the search acts on the loaded list.
        app.waitFor(() -> rows.getAdapter().getCount() == 2);
        EditText search = (EditText) list.findViewById(R.id.edittext);
        search.setText(text);
        // onEditorAction with IME_ACTION_SEARCH stands for the keyboard's search key.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return rows;
    }

    /** Opens 发起通知 from 家校互动 with a title and a body typed in. */
    private Activity compose(String title, String content) throws Exception {
        Activity list = open("家校互动");
        click(list.findViewById(R.id.faqibutton));
        Activity compose = app.next(list);
        ((EditText) compose.findViewById(R.id.edbiaoti)).setText(title);
        ((EditText) compose.findViewById(R.id.edt_content)).setText(content);
        return compose;
    }

    @Test
    public void sendsANoticeToAChosenClassWithReceipt() throws Exception {
        // The body starts with the 8-character lead 内容: and five spaces, the same lead used in the
        // staff notice below, where it is checked to be stripped.
        Activity compose = compose("春游", "内容:     周五春游");
        chooseFirstClass(compose);
        // ckhuizhi asks for receipts, which the app stores as info_show_type 信息回复.
        click(compose.findViewById(R.id.ckhuizhi));
        click(compose.findViewById(R.id.fabu));
        app.waitFor(compose::isFinishing);
        List<Map<String, Object>> sent = rows("SELECT m.recv_class_id, m.info_show_type, m.content, COUNT(r.recv_id) n FROM fsi_message m"
                + " JOIN fsi_recipient r ON r.message_id = m.message_id WHERE m.content_title = '春游' GROUP BY m.message_id");
        assertEquals("301", sent.get(0).get("recv_class_id"));
        assertEquals("信息回复", sent.get(0).get("info_show_type"));
        // COUNT comes back as a Long; class 301 gives three recipient rows.
        assertEquals(3L, sent.get(0).get("n"));
    }

    /** Picks the teacher's first class (301) as the notice's recipients. */
    private void chooseFirstClass(Activity compose) {
        click(compose.findViewById(R.id.tvselectclassname));
        Activity picker = app.next(compose);
        ExpandableListView grades = (ExpandableListView) picker.findViewById(R.id.selectclassname);
        // the teacher's classes under 高一 (301 and 302; 301 alone when the notice is for the class teacher's class)
        app.waitFor(() -> grades.getExpandableListAdapter().getGroupCount() > 0
                && !((Grade) grades.getExpandableListAdapter().getGroup(0)).getmTheClass().isEmpty());
        // Builds the first grade's first child view and taps cell 0 of its class grid, then waits
        // for class 301 to be marked selected.
        tap((AdapterView<?>) grades.getExpandableListAdapter().getChildView(0, 0, true, null, grades).findViewById(R.id.child_class_grid), 0);
        app.waitFor(() -> ((Classes) ((Grade) grades.getExpandableListAdapter().getGroup(0)).getmTheClass().get(0)).isSelect());
        click(picker.findViewById(R.id.surebtn));
        ShadowActivity shadow = shadowOf(compose);
        // The compose screen started the picker for a result, and that result is not delivered
        // here by itself, so the picker's code and intent are passed back as the answer to that
        // request.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aNoticeSentAgainKeepsItsText() throws Exception {
        Activity list = open("家校互动");
        ListView rows = (ListView) list.findViewById(R.id.swipe_target);
        app.waitFor(() -> rows.getAdapter().getCount() == 2);
        // 重发 of 运动会通知, sent unchanged, then with a sentence typed at its end
        for (String typed : new String[] {"", "请准时。"}) {
            // The row is found by its text each round rather than by a fixed position, and its add
            // button starts a resend with the notice's text filled in.
            click(rows.getAdapter().getView(indexOf(rows, "运动会通知"), null, rows).findViewById(R.id.add));
            Activity compose = app.next(list);
            ((EditText) compose.findViewById(R.id.edt_content)).append(typed);
            chooseFirstClass(compose);
            click(compose.findViewById(R.id.fabu));
            app.waitFor(compose::isFinishing);
            // The unchanged resend leaves two rows with the original text, the first notice and
            // its copy; the one with a sentence appended leaves exactly one row with the longer
            // text.
            assertEquals(typed.isEmpty() ? 2 : 1, app.server.query("SELECT 1 FROM fsi_message WHERE content_title = '运动会通知' AND content = ?",
                    "本周五举行秋季运动会。" + typed).size());
        }
    }

    @Test
    public void loadMoreAsksAgainForAPageThatFailed() throws Exception {
        // the first request for page 2 is answered only after the app has given up on it (10 s)
        List<String> pages = new CopyOnWriteArrayList<String>();
        // Records each requested pageIdx; the second request sleeps 11 s, past the app's 10 s
        // limit, then answers with total 1.
        app.server.on("getData", "dy_get_fsi_messages", r -> {
            pages.add(r.page("pageIdx"));
            Thread.sleep(pages.size() == 2 ? 11000 : 0);
            return r.ok().put("total", 1);
        });
        Activity list = open("家校互动");
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) list.findViewById(R.id.swipeToLoadLayout);
        // With no rows to show, the list is GONE; this marks the first page as done.
        app.waitFor(() -> list.findViewById(R.id.swipe_target).getVisibility() == View.GONE);
        swipe.setLoadingMore(true);
        // The first load-more asks for page 2 and is held; the wait ends when the app gives up on
        // it. The second must ask for page 2 again, not page 3, giving [1, 2, 2].
        app.waitFor(() -> !swipe.isLoadingMore());
        swipe.setLoadingMore(true);
        app.waitFor(() -> pages.size() == 3);
        assertEquals("[1, 2, 2]", pages.toString());
    }

    @Test
    public void sendsAnSmsNoticeToChosenStudentsInTheNameOfAnOffice() throws Exception {
        Activity compose = compose("作业", "内容:     请带作业");
        pickStudent(compose, 0);
        // chosen again, the first student stays chosen beside the second
        pickStudent(compose, 1);
        // zidingyi starts OriginatorAct for a result; it is built by hand from the request intent
        // so that it can be driven.
        click(compose.findViewById(R.id.zidingyi));
        ShadowActivity.IntentForResult asked = shadowOf(compose).getNextStartedActivityForResult();
        Activity originator = Robolectric.buildActivity(OriginatorAct.class, asked.intent).setup().get();
        Spinner offices = (Spinner) originator.findViewById(R.id.bumenrenyuan);
        app.waitFor(() -> offices.getAdapter().getCount() > 1);
        offices.setSelection(1);
        // Idling lets the spinner's selection listener run before textView2 confirms the office.
        shadowOf(Looper.getMainLooper()).idle();
        click(originator.findViewById(R.id.textView2));
        shadowOf(compose).receiveResult(asked.intent, shadowOf(originator).getResultCode(), shadowOf(originator).getResultIntent());
        // school 1001 has SMS open
        click(compose.findViewById(R.id.duanxin));
        click(compose.findViewById(R.id.fabu));
        app.waitFor(compose::isFinishing);
        // Both picked students end up in recv_user_id joined by 、, the send is SMS, and send_name
        // is the office followed by the teacher.
        assertEquals("[{recv_user_id=1、2, info_type=SMS, send_name=校长室/张明}]",
                rows("SELECT recv_user_id, info_type, send_name FROM fsi_message WHERE content_title = '作业'").toString());
    }

    private void pickStudent(Activity compose, int index) {
        click(compose.findViewById(R.id.tvselectstudentname));
        ShadowActivity.IntentForResult asked = shadowOf(compose).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(SelectPersonalAct.class, asked.intent).setup().get();
        ExpandableListView classes = (ExpandableListView) picker.findViewById(R.id.selectclassname);
        app.waitFor(() -> classes.getExpandableListAdapter().getGroupCount() > 0);
        // Clicking group 0 expands it; its child view is built only after the expansion is seen.
        classes.performItemClick(classes.getChildAt(0), 0, 0);
        app.waitFor(() -> classes.isGroupExpanded(0));
        tap((AdapterView<?>) classes.getExpandableListAdapter().getChildView(0, 0, true, null, classes).findViewById(R.id.child_class_grid), index);
        // Idling lets the grid's selection settle before surebtn returns the result.
        shadowOf(Looper.getMainLooper()).idle();
        click(picker.findViewById(R.id.surebtn));
        shadowOf(compose).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static Fragment page(Activity activity, Class<?> type) {
        // Returns the first support fragment of the type; if none is attached it fails with an
        // AssertionError naming the type.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type);
    }

    @Test
    public void staffMessageIsReadAndAnswered() throws Exception {
        Activity boxes = open("校内沟通");
        ListView inbox = (ListView) page(boxes, InboxFragment.class).getView().findViewById(R.id.swipe_target);
        app.waitFor(() -> inbox.getAdapter().getCount() == 1);
        tap(inbox, 0);
        Activity detail = app.next(boxes);
        // Opening the detail marks recipient 2001's row for message 3 as read; the reply is then
        // stored in the same row's reply column.
        app.waitFor(() -> !rows("SELECT 1 FROM fsi_recipient WHERE message_id = 3 AND recv_id = '2001' AND read_flag = '1'").isEmpty());
        click(detail.findViewById(R.id.faqibutton));
        Activity reply = app.next(detail);
        ((EditText) reply.findViewById(R.id.edtext)).setText("准时到");
        click(reply.findViewById(R.id.faqibutton));
        app.waitFor(() -> !rows("SELECT 1 FROM fsi_recipient WHERE message_id = 3 AND recv_id = '2001' AND reply = '准时到'").isEmpty());
    }

    private static int indexOf(AdapterView<?> list, String text) {
        // Builds every row with getView and returns the first whose texts contain the text; it
        // fails with an AssertionError when no row matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (SignIn.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void addressBookChoosesPeopleAndADepartmentForAStaffNotice() throws Exception {
        Activity boxes = open("校内沟通");
        click(page(boxes, OutboxFragment.class).getView().findViewById(R.id.faqitongzhi));
        Activity compose = app.next(boxes);
        click(compose.findViewById(R.id.tvselectclassname));
        Activity book = app.next(compose);
        // The address book's pages are fragments that attach asynchronously; both must be present
        // before either is used.
        app.waitFor(() -> ((FragmentActivity) book).getSupportFragmentManager().getFragments().size() == 2);
        // every teacher once, though two of them are in two departments
        ListView people = (ListView) page(book, ContactListFragment.class).getView().findViewById(R.id.list);
        // Four rows: a teacher in two departments is still listed once.
        assertEquals(4, people.getAdapter().getCount());
        tap(people, indexOf(people, "王芳"));
        // the badge of 高一年段 (under 年段班级管理, its tag being empty) chooses its members
        ExpandableListView groups = (ExpandableListView) page(book, ContactGroupFragment.class).getView().findViewById(R.id.elv);
        GridView departs = (GridView) groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups).findViewById(R.id.yidugridview);
        // The tvright badge of the first department under group 1 selects all its members;
        // together with 王芳 the count reads 选3人.
        click(departs.getAdapter().getView(0, null, departs).findViewById(R.id.tvright));
        app.waitFor(() -> ((TextView) book.findViewById(R.id.tvischeck)).getText().toString().equals("选3人"));
        click(book.findViewById(R.id.tvtijiao));
        app.waitFor(() -> ((GridView) compose.findViewById(R.id.mylist)).getAdapter().getCount() > 0);
        ((EditText) compose.findViewById(R.id.edbiaoti)).setText("值周");
        ((EditText) compose.findViewById(R.id.edt_content)).setText("内容:     下周值周");
        click(compose.findViewById(R.id.ckhuizhi));
        click(compose.findViewById(R.id.fabu));
        app.waitFor(compose::isFinishing);
        // The recipients are sorted by recv_id, so the string comparison does not depend on
        // insertion order.
        assertEquals("[{recv_id=2002}, {recv_id=2004}, {recv_id=2005}]", rows("SELECT r.recv_id FROM fsi_recipient r JOIN fsi_message m"
                + " ON m.message_id = r.message_id WHERE m.content_title = '值周' AND m.send_name = '张明' ORDER BY r.recv_id").toString());
        // the text goes without the 8-character prefix
        assertEquals("[{content=下周值周}]", rows("SELECT content FROM fsi_message WHERE content_title = '值周'").toString());
    }

    @Test
    public void radioPersonHandsBackOneTeacher() {
        app.toHomeScreen();
        final Contact2[] picked = new Contact2[1];
        // RadioPersonAct reports its pick as a local broadcast with the RADIOSELECT action and a
        // Contact2 under student, which this receiver keeps.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                picked[0] = (Contact2) intent.getSerializableExtra("student");
            }
        }, new IntentFilter("com.abc.activity.addressbook.RADIOSELECT"));
        Activity radio = Robolectric.buildActivity(RadioPersonAct.class).setup().get();
        app.waitFor(() -> ((FragmentActivity) radio).getSupportFragmentManager().getFragments().size() == 2);
        ListView people = (ListView) page(radio, ContactListFragment2.class).getView().findViewById(R.id.list);
        // a second search looks through everyone again, not through the first one's results
        EditText search = (EditText) page(radio, ContactListFragment2.class).getView().findViewById(R.id.edittext);
        search.setText("王");
        // The second text replaces the first; filtering all teachers again leaves only 赵强, where
        // filtering the 王 results would leave none.
        search.setText("赵");
        assertEquals(1, people.getAdapter().getCount());
        tap(people, indexOf(people, "赵强"));
        app.waitFor(() -> picked[0] != null);
        assertEquals("2005", picked[0].getTeacherId());
        assertEquals("赵强", picked[0].getName());
        assertTrue(radio.isFinishing());
    }

    @Test
    public void radioPersonPagesComeBackWhenTheScreenIsMadeAgain() {
        app.toHomeScreen();
        ActivityController<RadioPersonAct> radio = Robolectric.buildActivity(RadioPersonAct.class).setup();
        app.waitFor(() -> radio.get().getSupportFragmentManager().getFragments().size() == 2);
        ExpandableListView groups = (ExpandableListView) page(radio.get(), DepartmentFragment.class).getView().findViewById(R.id.elv);
        int shown = groups.getExpandableListAdapter().getGroupCount();
        // recreate destroys the activity and builds a new one; radio.get() then returns the new
        // instance.
        radio.recreate();
        // the pager shows the restored pages, each with what it showed before
        ExpandableListView again = (ExpandableListView) page(radio.get(), DepartmentFragment.class).getView().findViewById(R.id.elv);
        assertEquals(shown, again.getExpandableListAdapter().getGroupCount());
        ListView people = (ListView) page(radio.get(), ContactListFragment2.class).getView().findViewById(R.id.list);
        // a pick on a restored page reaches the new screen, which closes
        tap(people, indexOf(people, "赵强"));
        // The method reference binds radio.get() when it is created, which is after recreate, so
        // it polls the new activity.
        app.waitFor(radio.get()::isFinishing);
    }

    @Test
    public void messageCentreMarksReadAndOpensTheLinkedStaffMessage() throws Exception {
        Activity centre = open("消息中心");
        // the pages are the decor views of MyNewsAct and MySendAct; the received list is the one with 新的校内通知
        ViewGroup pages = (ViewGroup) centre.findViewById(R.id.id_viewpager);
        final ListView[] list = new ListView[1];
        // Each poll scans every page, because which child holds the received list is not fixed; a
        // page without swipe_target is skipped.
        app.waitFor(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                ListView l = (ListView) pages.getChildAt(i).findViewById(R.id.swipe_target);
                for (int row = 0; l != null && row < l.getAdapter().getCount(); row++) {
                    if (SignIn.texts(l.getAdapter().getView(row, null, l)).contains("新的校内通知")) {
                        list[0] = l;
                    }
                }
            }
            return list[0] != null;
        });
        ListView received = list[0];
        tap(received, indexOf(received, "新的校内通知"));
        Activity message = app.next(centre);
        // Opening the message marks sys_message 1 read; check_function then opens the staff
        // message it links to.
        app.waitFor(() -> !rows("SELECT 1 FROM sys_message WHERE message_id = 1 AND is_read = '1'").isEmpty());
        click(message.findViewById(R.id.check_function));
        Activity linked = app.next(message);
        assertTrue(linked instanceof SchoolMsgDetailAct);
        app.waitFor(() -> SignIn.texts(linked.getWindow().getDecorView()).contains("周三下午教研会议。"));
    }

    @Test
    public void campusAddressBookShowsAMembersPhoneAndMessagesThem() throws Exception {
        Activity book = open("校园通讯录");
        app.waitFor(() -> ((FragmentActivity) book).getSupportFragmentManager().getFragments().size() == 2);
        // opened as a module it only browses: no counts and no confirm
        assertEquals(View.GONE, book.findViewById(R.id.lnbottom).getVisibility());
        ExpandableListView groups = (ExpandableListView) page(book, ContactGroupFragment.class).getView().findViewById(R.id.elv);
        GridView departs = (GridView) groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups).findViewById(R.id.yidugridview);
        // tvleft opens a popup listing the department's members.
        click(departs.getAdapter().getView(0, null, departs).findViewById(R.id.tvleft));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView members = (GridView) popup.findViewById(R.id.yidugridview);
        tap(members, indexOf(members, "李华"));
        assertTrue(SignIn.texts(popup).contains("13800000002"));
        // ivmessage starts the messaging screen for 李华, with teacher_id 2002 and type xytxl.
        click(popup.findViewById(R.id.ivmessage));
        Intent sms = shadowOf(book).getNextStartedActivity();
        assertEquals("2002", sms.getStringExtra("teacher_id"));
        assertEquals("xytxl", sms.getStringExtra("type"));
    }
}
