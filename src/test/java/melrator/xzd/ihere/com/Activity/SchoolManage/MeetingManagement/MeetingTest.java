/*
 * Drives the meeting-management screens end to end under Robolectric, against the server held by
 * the SignIn rule. Each test reads and rewrites that server's database with SQL before and after
 * acting on the UI. Tests open the list through open(), tap rows or buttons, then get the next
 * screen from app.next, or by building it from a parcelled copy of the started intent. Checks that
 * depend on a server reply are wrapped in app.waitFor rather than asserted at once. The helpers at
 * the end pick times, people and rows so that the tests read as user steps.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import melrator.xzd.ihere.com.Activity.NewMainActivity;
import melrator.xzd.ihere.com.Activity.SchoolManage.Repair.SelectPhotoAct;
import melrator.xzd.ihere.com.AddressBookTool.AddressBookAct;
import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.IntentRouter;
import melrator.xzd.ihere.com.View.DateTimePickerDialog;
import melrator.xzd.ihere.com.View.ModifyDialog;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    /**
     * The rule supplies the fake server (app.server) and the navigation helpers. JUnit makes a new
     * test instance for each test method, so each test gets its own rule.
     */
    @Rule
    public SignIn app = new SignIn();

    /**
     * Cached by open(), so a second open within one test reuses the same home screen instead of
     * going through toHomeScreen again. It starts null in each test because the instance is new.
     */
    private NewMainActivity home;

    @Test
    public void listsTheTeachersMeetingsByRole() throws Exception {
        // Row 0 is the coming meeting and row 1 the ended one, as the type labels asserted next
        // show.
        MeetingAct list = open();
        assertEquals("期末工作会议", row(list.adapter, list.meetingList, 1, R.id.titile));
        assertEquals("已结束", row(list.adapter, list.meetingList, 1, R.id.type));
        assertEquals("未开始", row(list.adapter, list.meetingList, 0, R.id.type));
        // the ended meeting that he called opens as its organiser, the coming one as an invitee
        assertEquals("0", clickRow(list, 1).getStringExtra("type"));
        // clickRow only peeks at the started intent, so it must be cleared here; otherwise the
        // next peek would return row 1's intent again.
        shadowOf(list).clearNextStartedActivities();
        assertEquals("4", clickRow(list, 0).getStringExtra("type"));
        ((EditText) list.findViewById(R.id.edittext)).setText("教研");
        ((EditText) list.findViewById(R.id.edittext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword search narrows the adapter to the one matching meeting.
        assertEquals(1, list.meetingList.getAdapter().getCount());

        // the tabbed module: all, called by him, recorded by him
        app.server.update("INSERT INTO meeting_recorder VALUES (102, '5001')");
        // With the extra recorder row for meeting 102, the third tab is expected to hold both
        // fixture meetings, giving counts of 2, 1 and 2 across the three pages.
        Activity tabs = app.openModule(home, "会议");
        app.waitFor(() -> tabCount(tabs, 0) == 2 && tabCount(tabs, 1) == 1 && tabCount(tabs, 2) == 2);
    }

    @Test
    public void theAllMeetingsTabStopsLoadingWhenTheServerIsDown() throws Exception {
        Intent tabs = app.tapModule(app.toHomeScreen(), "会议");
        app.server.stop();
        ShadowToast.reset();
        // The screen is built only after the server is stopped, so its first load fails.
        Robolectric.buildActivity(NewMeetingAct.class, tabs).setup();
        // Captured right after setup, while the loading dialog is the latest one, so that a later
        // dialog cannot take its place.
        Dialog loading = ShadowDialog.getLatestDialog();
        app.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The failure toast alone is not enough; the loading dialog must also be gone.
        assertFalse(loading.isShowing());
    }

    @Test
    public void createsEditsAndCancelsAMeeting() throws Exception {
        MeetingAct list = open();
        list.findViewById(R.id.faqibutton).performClick();
        InitMeetingAct form = (InitMeetingAct) app.next(list);
        // Meeting types and SMS status arrive asynchronously. "3" is the status with the fixture
        // school's SMS open, against "2" once sms_open is set to '0' in
        // smsNoticeNeedsTheSchoolsSmsService.
        app.waitFor(() -> form.meetingTypes.size() == 3 && form.smsStatus.equals("3"));
        ((EditText) form.findViewById(R.id.metting_title)).setText("家长会筹备");
        ((EditText) form.findViewById(R.id.metting_content)).setText("分工与日程");
        ((EditText) form.findViewById(R.id.metting_address)).setText("会议室二");
        // Picking a 09:00 start fills the sign-in start by itself, 15 minutes earlier: 09:00 gives
        // 08:45.
        pickTime(form, R.id.meeting_start_time, 9, 0);
        assertEquals("08:45", ((TextView) form.findViewById(R.id.meeting_sign_start_time)).getText().toString());
        pickTime(form, R.id.meeting_sign_end_time, 9, 10);
        assertEquals("09:10", ((TextView) form.findViewById(R.id.meeting_sign_end_time)).getText().toString());
        // The recorder and then the participant are chosen through the address book; pickPerson
        // returns only once the matching grid on the form is filled.
        pickPerson(form, R.id.metting_btn_jilu, "张明");
        pickPerson(form, R.id.metting_btn_canyu, "李华");
        form.findViewById(R.id.sms_msg).performClick();
        // An 08:30 end before the 09:00 start must be refused with the toast below, and the form
        // stays open so the end can be set again.
        pickTime(form, R.id.meeting_end_time, 8, 30);
        form.findViewById(R.id.faqibutton).performClick();
        assertEquals("会议结束时间必须大于开始时间!", ShadowToast.getTextOfLatestToast());
        pickTime(form, R.id.meeting_end_time, 10, 30);
        form.findViewById(R.id.faqibutton).performClick();
        // A successful submit finishes the form and starts JumpAct.
        app.waitFor(form::isFinishing);
        assertTrue(app.next(form) instanceof JumpAct);
        Map<String, Object> meeting = app.server.query("SELECT * FROM meeting WHERE name = '家长会筹备'").get(0);
        assertEquals("5001", meeting.get("operator"));
        assertEquals("1", meeting.get("is_sms"));
        // In a "yyyy-MM-dd HH:mm:ss" text, characters 11 to 15 are the hour and minute, so 09:00
        // is compared.
        assertEquals("09:00", String.valueOf(meeting.get("begin_time")).substring(11, 16));
        // The derived sign-in start is stored in its own time column.
        assertEquals("08:45:00", String.valueOf(meeting.get("sign_begin")));
        Object id = meeting.get("meeting_list_id");
        // The recorder picked was the signed-in user 5001, and the SMS to participant 5002 is
        // recorded as sent.
        assertEquals(1, app.server.query("SELECT * FROM meeting_recorder WHERE meeting_list_id = ? AND user_id = '5001'", id).size());
        assertEquals("发送成功", app.server.query("SELECT sms_status FROM meeting_people WHERE meeting_list_id = ? AND user_id = '5002'", id).get(0).get("sms_status"));

        // edited before its sign-in starts, copied, then cancelled, from its row
        MeetingAct again = open();
        // The new meeting joins the two fixture meetings, making three rows; the steps below act
        // on row 0.
        app.waitFor(() -> again.meetings.size() == 3);
        InitMeetingAct edit = (InitMeetingAct) tapInRow(again, 0, R.id.edit);
        assertEquals("家长会筹备", ((EditText) edit.findViewById(R.id.metting_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.metting_title)).setText("家长会筹备(改)");
        // gengai saves onto the same meeting_list_id, which is why the rename is read back by id.
        edit.findViewById(R.id.gengai).performClick();
        app.waitFor(edit::isFinishing);
        assertEquals("家长会筹备(改)", app.server.query("SELECT name FROM meeting WHERE meeting_list_id = ?", id).get(0).get("name"));
        // The row's add button opens a copy of the meeting in the form; submitting it creates a
        // new meeting.
        InitMeetingAct copy = (InitMeetingAct) tapInRow(again, 0, R.id.add);
        app.waitFor(() -> copy.meetingTypes.size() == 3);
        copy.findViewById(R.id.faqibutton).performClick();
        app.waitFor(copy::isFinishing);
        // The original now carries the changed name, so the one row still named 家长会筹备 must be the
        // copy.
        assertEquals(1, query("SELECT * FROM meeting WHERE name = '家长会筹备'").size());
        InitMeetingAct cancel = (InitMeetingAct) tapInRow(again, 0, R.id.edit);
        cancel.findViewById(R.id.quxiao).performClick();
        // Uses query() inside the lambda because app.server.query throws checked exceptions. The
        // cancel is checked on the original id.
        app.waitFor(() -> Boolean.TRUE.equals(query("SELECT cancelled FROM meeting WHERE meeting_list_id = " + id).get(0).get("cancelled")));
    }

    @Test
    public void smsNoticeNeedsTheSchoolsSmsService() throws Exception {
        // With the school's SMS service off, the form reports status "2", and ticking the box is
        // undone with a toast.
        app.server.update("UPDATE school SET sms_open = '0' WHERE school_id = '1001'");
        MeetingAct list = open();
        list.findViewById(R.id.faqibutton).performClick();
        InitMeetingAct form = (InitMeetingAct) app.next(list);
        app.waitFor(() -> form.smsStatus.equals("2"));
        form.findViewById(R.id.sms_msg).performClick();
        assertFalse(((CheckBox) form.findViewById(R.id.sms_msg)).isChecked());
        assertEquals("学校暂未开通短信功能,如需使用请开通!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsShowEachRoleAndTakeReplies() throws Exception {
        MeetingAct list = open();
        // Row 1 is the ended meeting the user called, so its details show the read count, the
        // minutes grid and the add-minutes button.
        clickRow(list, 1);
        MeetingToSeeAct held = (MeetingToSeeAct) app.next(list);
        // Both conditions are waited for before the grid is counted.
        app.waitFor(() -> text(held, R.id.tongzhi_xiang).contains("已读2") && held.minutesGrid.getAdapter() != null);
        assertEquals(1, held.minutesGrid.getAdapter().getCount());
        assertEquals(View.VISIBLE, held.findViewById(R.id.add_minutes).getVisibility());
        held.findViewById(R.id.tongzhi_xiang).performClick();
        ReturnReceiptDetailsAct receipts = (ReturnReceiptDetailsAct) app.next(held);
        app.waitFor(() -> receipts.adapter != null);
        // Group 2, child 0 holds a nested list of replies, each row joining the name and the reply
        // with a colon.
        ListView replied = (ListView) receipts.adapter.getChildView(2, 0, false, null, null).findViewById(R.id.return_child_l);
        assertEquals("李华:收到", text(replied.getAdapter().getView(0, null, replied), R.id.text_qiandao_name));
        // The same receipts screen class also serves the sign-in statistics.
        held.findViewById(R.id.qiandao_xiang).performClick();
        ReturnReceiptDetailsAct signs = (ReturnReceiptDetailsAct) app.next(held);
        app.waitFor(() -> signs.adapter != null);
        // signed in, on leave, late, absent
        assertEquals("张明", signs.groupData.get(0).get(0).get("teacher_name"));
        assertEquals("李华", signs.groupData.get(2).get(0).get("teacher_name"));

        // the invitee replies to the coming meeting; reading it is reported
        clickRow(list, 0);
        MeetingToSeeAct invited = (MeetingToSeeAct) app.next(list);
        // Role "4" matches the invitee type that the list put in the intent for row 0.
        app.waitFor(() -> invited.role.equals("4") && invited.replyLayout.getVisibility() == View.VISIBLE);
        ((EditText) invited.findViewById(R.id.huizhi)).setText("准时参加");
        // Sending finishes the screen; meeting_people then holds the reply and the read flag for
        // user 5001.
        invited.findViewById(R.id.send).performClick();
        app.waitFor(invited::isFinishing);
        Map<String, Object> me = app.server.query("SELECT * FROM meeting_people WHERE meeting_list_id = 102 AND user_id = '5001'").get(0);
        assertEquals("准时参加", me.get("repmsg"));
        assertEquals(Boolean.TRUE, me.get("is_read"));

        // opened from a push by its id alone, it still loads its statistics
        Intent push = IntentRouter.buildModuleIntent(list, "{\"extra\":{\"module_id\":\"11\",\"meeting_list_id\":\"101\"}}");
        // Built directly from the routed intent, since no activity started it.
        MeetingToSeeAct pushed = Robolectric.buildActivity(MeetingToSeeAct.class, push).setup().get();
        app.waitFor(() -> text(pushed, R.id.qiandao_xiang).contains("签到人数2"));
    }

    @Test
    public void aPlainAttendeeReadsTheMinutesOfAnEndedMeeting() throws Exception {
        // Moving meeting 102 three days back ends it, so row 0 now opens with type "1".
        app.server.update("UPDATE meeting SET begin_time = DATEADD(DAY, -3, begin_time), end_time = DATEADD(DAY, -3, end_time) WHERE meeting_list_id = 102");
        // Copies attachment 301 onto meeting 102 as uploaded by user 5002, so the grid has one
        // item that the viewer did not upload.
        app.server.update("INSERT INTO meeting_attachment (meeting_list_id, upload_type, file_name, file_path, upload_user, attachment_size)"
                + " SELECT 102, upload_type, file_name, file_path, '5002', attachment_size FROM meeting_attachment WHERE attachment_id = 301");
        MeetingAct list = open();
        assertEquals("1", clickRow(list, 0).getStringExtra("type"));
        MeetingToSeeAct ended = (MeetingToSeeAct) app.next(list);
        app.waitFor(() -> ended.role.equals("1") && ended.minutesGrid.getAdapter() != null);
        assertEquals(1, ended.minutesGrid.getAdapter().getCount());
        // The plain attendee sees the minutes but gets no add-minutes button.
        assertEquals(View.GONE, ended.findViewById(R.id.add_minutes).getVisibility());
    }

    @Test
    public void signsInByHandAndByCode() throws Exception {
        MeetingAct list = open();
        clickRow(list, 1);
        MeetingToSeeAct held = (MeetingToSeeAct) app.next(list);
        // Role "0" is the organiser type that row 1 carried in listsTheTeachersMeetingsByRole.
        app.waitFor(() -> held.role.equals("0") && held.manualCheckInButton.getVisibility() == View.VISIBLE);
        held.manualCheckInButton.performClick();
        ManuallySignAct sign = (ManuallySignAct) app.next(held);
        app.waitFor(() -> sign.adapter != null && sign.adapter.getCount() == 2);
        // Tapping attendee position 1 opens a ModifyDialog, whose qingjia button marks that person
        // on leave.
        sign.manuallyGrid.performItemClick(null, 1, 1);
        ((ModifyDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.qingjia).performClick();
        // The leave counter's text ends with a line break and the count, here 1.
        app.waitFor(() -> text(sign, R.id.qingjia_shu).endsWith("\n1"));
        assertEquals("5", query("SELECT sign_in_status FROM meeting_people WHERE meeting_list_id = 101 AND user_id = '5002'").get(0).get("sign_in_status"));

        // the meeting under way: its organiser shows the rotating code, which signs an attendee in when scanned
        app.server.update("UPDATE meeting SET begin_time = CAST(CURRENT_DATE AS TIMESTAMP), end_time = DATEADD(HOUR, 1, CURRENT_TIMESTAMP),"
                + " sign_begin = TIME '00:00:00', sign_end = TIME '23:59:59' WHERE meeting_list_id = 101");
        // Clears every sign-in status of meeting 101 so that the scan below has someone to sign
        // in.
        app.server.update("UPDATE meeting_people SET sign_in_status = '0' WHERE meeting_list_id = 101");
        MeetingAct again = open();
        clickRow(again, 1);
        MeetingToSeeAct under = (MeetingToSeeAct) app.next(again);
        // While the meeting runs, the organiser is reported as role "3" and the sign-type choices
        // are shown.
        app.waitFor(() -> "3".equals(under.role) && under.signTypeLayout.getVisibility() == View.VISIBLE);
        under.qrCodeButton.performClick();
        // The controller is kept so that the code screen can be destroyed when the test ends.
        ActivityController<MeetingSignQRCodeAct> screen = Robolectric.buildActivity(MeetingSignQRCodeAct.class, shadowOf(under).getNextStartedActivity()).setup();
        MeetingSignQRCodeAct codes = screen.get();
        app.waitFor(() -> ((ImageView) codes.findViewById(R.id.imageView1)).getDrawable() != null);
        // Three meeting_qrcode rows are expected for meeting 101 once the code image shows.
        assertEquals(3, query("SELECT * FROM meeting_qrcode WHERE meeting_list_id = 101").size());
        // the code on the organiser's screen, photographed and picked from the album of the scanner
        Bitmap shown = ((BitmapDrawable) ((ImageView) codes.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        Bitmap photo = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                // Any pixel not exactly black becomes white, so the saved copy holds only pure
                // black and white.
                photo.setPixel(x, y, shown.getPixel(x, y) == Color.BLACK ? Color.BLACK : Color.WHITE);
            }
        }
        // Saved in the cache directory and handed back below as the album pick.
        File file = new File(codes.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric's ShadowMediaPlayer needs media info for a data source it prepares; this
        // provider returns empty info for any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Camera permission is granted so that the scanner screen can open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        again.findViewById(R.id.refresh).performClick();
        CaptureActivity scanner = (CaptureActivity) app.next(again);
        scanner.findViewById(R.id.albumLayout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        // Returns the saved file as the album result; decoding it should set user 5001's sign-in
        // status to "1".
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        app.waitFor(() -> "1".equals(query("SELECT sign_in_status FROM meeting_people WHERE meeting_list_id = 101 AND user_id = '5001'").get(0).get("sign_in_status")));
        screen.destroy();
    }

    @Test
    public void showsSmsStatusAndResends() throws Exception {
        // Makes the user a recorder of meeting 102, and leaves user 5002 with no mobile number and
        // a failed SMS.
        app.server.update("INSERT INTO meeting_recorder VALUES (102, '5001')");
        app.server.update("UPDATE teacher SET mobile_number = '' WHERE user_id = '5002'");
        app.server.update("UPDATE meeting_people SET sms_status = '发送失败' WHERE meeting_list_id = 102 AND user_id = '5002'");
        MeetingAct list = open();
        clickRow(list, 0);
        MeetingToSeeAct details = (MeetingToSeeAct) app.next(list);
        // The SMS summary counts the one failure before it is opened.
        app.waitFor(() -> text(details, R.id.duanxin_xiang).contains("失败1"));
        details.findViewById(R.id.duanxin_xiang).performClick();
        MeetingMSGAct sms = (MeetingMSGAct) app.next(details);
        app.waitFor(() -> sms.adapter.getCount() == 2);
        View failed = sms.adapter.getView(1, null, sms.listView);
        assertEquals("发送失败", text(failed, R.id.tvzhuangtai));
        // Only a failed row is expected to offer the resend link.
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tvchongfa).getVisibility());
        // The number is restored first, so that the resend can succeed.
        app.server.update("UPDATE teacher SET mobile_number = '13800000002' WHERE user_id = '5002'");
        failed.findViewById(R.id.tvchongfa).performClick();
        // the list is read again once the resend is done
        app.waitFor(() -> sms.adapter.getCount() == 2 && "发送成功".equals(text(sms.adapter.getView(1, null, sms.listView), R.id.tvzhuangtai)));
        assertEquals("发送成功", query("SELECT sms_status FROM meeting_people WHERE meeting_list_id = 102 AND user_id = '5002'").get(0).get("sms_status"));
    }

    @Test
    public void previewedPhotoComesBackWhenTheScreenIsMadeAgain() throws Exception {
        ImageItem photo = new ImageItem();
        photo.setPath(new File(RuntimeEnvironment.application.getFilesDir(), "board.png").getPath());
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            // A real 8 by 8 PNG, so that the preview has a file it can decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<MeetingPreviewPictureAct> preview = Robolectric.buildActivity(MeetingPreviewPictureAct.class,
                new Intent().putExtra("image", new ArrayList<>(Collections.singletonList(photo)))).setup();
        // recreate destroys the activity and builds it again from saved state; the photo list
        // passed in the intent must still reach the pager.
        preview.recreate();
        // the pager's restored page shows the photo again
        app.waitFor(() -> ((ImageView) preview.get().findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void uploadsDrawsOnAndDeletesMinutesAndScenePhotos() throws Exception {
        MeetingAct list = open();
        clickRow(list, 1);
        MeetingToSeeAct held = (MeetingToSeeAct) app.next(list);
        // Meeting 101 starts with one minutes photo, attachment 301.
        app.waitFor(() -> held.minutesGrid.getAdapter() != null && held.minutesGrid.getAdapter().getCount() == 1);
        held.findViewById(R.id.add_minutes).performClick();
        // Built from a parcelled intent, so the minutes screen works on its own copy of the photo
        // list.
        MeetingMinutesAct minutes = (MeetingMinutesAct) parcelled(shadowOf(held).getNextStartedActivity());
        // the photo on the server, the album tile ("1/5") and the camera tile
        assertEquals("1/5", minutes.imageItems.get(1).getExtra());
        // Deleting tile 0 removes attachment 301 on the server and leaves two tiles.
        minutes.adapter.getView(0, null, minutes.imageGrid).findViewById(R.id.delet).performClick();
        app.waitFor(() -> query("SELECT * FROM meeting_attachment WHERE attachment_id = 301").isEmpty() && minutes.imageItems.size() == 2);

        // a photo picked from the album goes up as minutes
        File photo = new File(minutes.getFilesDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Tile 0 is now the album tile, which starts SelectPhotoAct for a result.
        minutes.imageGrid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(minutes).getNextStartedActivityForResult();
        assertEquals(SelectPhotoAct.class.getName(), pick.intent.getComponent().getClassName());
        ImageItem chosen = new ImageItem();
        chosen.setPath(photo.getPath());
        // Result code 1 with the chosen ImageItem under "image". With one photo again, the album
        // tile goes back to "1/5".
        shadowOf(minutes).receiveResult(pick.intent, 1, new Intent().putExtra("image", chosen));
        assertEquals("1/5", minutes.imageItems.get(1).getExtra());
        // opened, drawn on and kept, the drawn copy takes the picked photo's place
        minutes.imageGrid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult show = shadowOf(minutes).getNextStartedActivityForResult();
        MeetingPreviewPictureAct preview = (MeetingPreviewPictureAct) parcelled(show.intent);
        preview.findViewById(R.id.bj_image).performClick();
        ShadowActivity.IntentForResult draw = shadowOf(preview).getNextStartedActivityForResult();
        MeetingGraffitiAct graffiti = (MeetingGraffitiAct) parcelled(draw.intent);
        View image = graffiti.findViewById(R.id.image);
        // A press at (1, 1) followed by a move to (6, 6) draws one stroke before photo_bt_enter
        // keeps it.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 6, 6, 0));
        graffiti.findViewById(R.id.photo_bt_enter).performClick();
        // Robolectric does not pass results between activities built separately, so each result is
        // handed back by hand: graffiti to preview, then preview to minutes.
        shadowOf(preview).receiveResult(draw.intent, shadowOf(graffiti).getResultCode(), shadowOf(graffiti).getResultIntent());
        preview.findViewById(R.id.bj_ok).performClick();
        shadowOf(minutes).receiveResult(show.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        String drawn = minutes.imageItems.get(0).getPath();
        assertTrue(drawn, drawn.endsWith(".jpg") && new File(drawn).length() > 0);
        // Resetting here means the single toast counted below can only come from the upload.
        ShadowToast.reset();
        minutes.findViewById(R.id.up_arrow).performClick();
        app.waitFor(minutes::isFinishing);
        Map<String, Object> row = query("SELECT * FROM meeting_attachment WHERE meeting_list_id = 101").get(0);
        // the drawn photo was never stored, so its removal is refused quietly: the upload's toast alone
        app.idle(2);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The upload_type, uploader and size are checked against the drawn file.
        assertEquals("hyjy", row.get("upload_type"));
        assertEquals("5001", row.get("upload_user"));
        assertEquals(new File(drawn).length(), ((Number) row.get("attachment_size")).longValue());

        // scene photos of the past meeting
        held.findViewById(R.id.add_image).performClick();
        SceneUploadPhotosAct scene = (SceneUploadPhotosAct) parcelled(shadowOf(held).getNextStartedActivity());
        scene.imageGrid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick2 = shadowOf(scene).getNextStartedActivityForResult();
        // The scene screen asks the picker for type "2".
        assertEquals("2", pick2.intent.getStringExtra("type"));
        shadowOf(scene).receiveResult(pick2.intent, 1, new Intent().putExtra("image", chosen));
        scene.findViewById(R.id.up_arrow).performClick();
        app.waitFor(scene::isFinishing);
        // The scene photo is stored under upload_type 'xczp' for meeting 101.
        assertEquals(1, query("SELECT * FROM meeting_attachment WHERE meeting_list_id = 101 AND upload_type = 'xczp'").size());

        // two scene photos of which the server takes only board.png, now second: that one is kept as uploaded
        app.server.on("upload_meeting_attachment", r -> r.fail("部分上传失败").put("successed",
                new org.json.JSONArray().put(new org.json.JSONObject().put("file_name", "/board.png").put("attachment_id", "77"))));
        held.findViewById(R.id.add_image).performClick();
        SceneUploadPhotosAct part = (SceneUploadPhotosAct) parcelled(shadowOf(held).getNextStartedActivity());
        ImageItem drawnItem = new ImageItem();
        drawnItem.setPath(drawn);
        for (ImageItem picked : new ImageItem[] {chosen, drawnItem}) {
            // Position size - 2 is the album tile: 0 with the two bare tiles, then 1 once a photo
            // is added. New picks go in front, which leaves board.png second.
            part.imageGrid.performItemClick(null, part.images.size() - 2, 0);
            shadowOf(part).receiveResult(shadowOf(part).getNextStartedActivityForResult().intent, 1, new Intent().putExtra("image", picked));
        }
        part.findViewById(R.id.up_arrow).performClick();
        // A partial failure keeps the screen open, so the test waits on the dialog instead of on
        // finishing.
        app.waitFor(() -> !part.loadingDialog.isShowing());
        // Index 1 is board.png, and it takes the attachment id 77 that the server returned.
        assertEquals("77", part.images.get(1).getOriginal());
        assertFalse(part.images.get(0).getVideo());
    }

    /** Signs in once, then opens the meeting module (11) from the home screen. */
    private MeetingAct open() {
        home = home == null ? app.toHomeScreen() : home;
        MeetingAct list = (MeetingAct) app.openModule(home, "会议管理");
        // Uses "at least two" because one test reopens the list after adding a third meeting.
        app.waitFor(() -> list.meetings.size() >= 2 && !list.loadingDialog.isShowing());
        return list;
    }

    /**
     * Builds the row view straight from the adapter, whatever rows the ListView has laid out.
     */
    private static String row(android.widget.Adapter adapter, ListView list, int position, int id) {
        return text(adapter.getView(position, null, list), id);
    }

    /** Taps a row; the intent it started stays for app.next. */
    private static Intent clickRow(MeetingAct list, int position) {
        list.meetingList.performItemClick(null, position, position);
        return shadowOf(list).peekNextStartedActivity();
    }

    private Activity tapInRow(MeetingAct list, int position, int id) {
        // The button's click handling lives on a row view built fresh by the adapter.
        list.adapter.getView(position, null, list.meetingList).findViewById(id).performClick();
        return app.next(list);
    }

    /**
     * Builds the screen a started intent names from a parcelled copy of it, as a device hands it
     * over: the photo list in its extras is then a copy, not the caller's own list.
     */
    private static Activity parcelled(Intent sent) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds the parcel so that the intent is read from its start.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        try {
            // The activity class is looked up from the copied intent's component name.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows of a tab's list (its page is the decor view of the tab's activity). */
    private static int tabCount(Activity tabs, int page) {
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.id_viewpager);
        // instantiateItem returns the page object, which is cast to a View here.
        ListView rows = (ListView) ((View) pager.getAdapter().instantiateItem(pager, page)).findViewById(R.id.swipe_target);
        return rows.getAdapter().getCount();
    }

    /** Opens the date-time picker on a time view, sets the hour and minute (a year on, where it shows dates) and confirms. */
    private static void pickTime(Activity form, int view, int hour, int minute) {
        form.findViewById(view).performClick();
        DateTimePickerDialog dialog = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        NumberPicker years = (NumberPicker) dialog.findViewById(R.id.picker_year);
        if (years.getVisibility() == View.VISIBLE) {
            // Calls onValueChange directly, as a moved picker would, with each picker's current
            // value as the old one.
            dialog.onValueChange(years, years.getValue(), years.getValue() + 1);
        }
        NumberPicker hours = (NumberPicker) dialog.findViewById(R.id.picker_hour);
        dialog.onValueChange(hours, hours.getValue(), hour);
        NumberPicker minutes = (NumberPicker) dialog.findViewById(R.id.picker_minute);
        dialog.onValueChange(minutes, minutes.getValue(), minute);
        dialog.findViewById(R.id.btn_picker_sure).performClick();
    }

    /** Picks one teacher by name in the address book that the button opens, and submits. */
    private void pickPerson(Activity form, int button, String name) {
        form.findViewById(button).performClick();
        AddressBookAct book = (AddressBookAct) app.next(form);
        app.waitFor(() -> book.findViewById(R.id.list) != null && ((ListView) book.findViewById(R.id.list)).getCount() > 0);
        ListView people = (ListView) book.findViewById(R.id.list);
        TextView count = (TextView) book.findViewById(R.id.tvischeck);
        // The selected-count label before the tap; waiting for it to change confirms the tap took
        // effect.
        String before = count.getText().toString();
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            Contact2 person = (Contact2) people.getAdapter().getItem(i);
            // Skips anyone already ticked, because tapping them again would untick them.
            if (person.getName().equals(name) && !"1".equals(person.getChecked())) {
                people.performItemClick(null, i, i);
                app.waitFor(() -> !count.getText().toString().equals(before));
            }
        }
        book.findViewById(R.id.tvtijiao).performClick();
        // The recorder button fills the jilu grid, and any other button fills the canyu grid.
        app.waitFor(() -> !((AdapterView<?>) form.findViewById(button == R.id.metting_btn_jilu ? R.id.meeting_gv_jilu : R.id.meeting_gv_canyu))
                .getAdapter().isEmpty());
    }

    private List<Map<String, Object>> query(String sql) {
        // Turns checked exceptions into unchecked ones, so that the query can run inside
        // app.waitFor lambdas.
        try {
            return app.server.query(sql);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
