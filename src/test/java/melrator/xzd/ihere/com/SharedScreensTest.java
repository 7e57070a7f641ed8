package melrator.xzd.ihere.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import melrator.xzd.ihere.com.Activity.NewMainActivity;
import melrator.xzd.ihere.com.Activity.SendSmsAct;
import melrator.xzd.ihere.com.Activity.WebViewAct;
import melrator.xzd.ihere.com.Utils.image.PreviewPictureAct;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;

/** The screens other modules open: the scanner, the web pages, the SMS note, the pickers and the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class SharedScreensTest {

    @Rule
    public SignIn app = new SignIn();

    @Before
    public void cameraAndBeep() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void scannerReturnsTheCodeOfAPickedPictureToTheScreenThatAsked() throws Exception {
        Activity students = app.openModule(app.toHomeScreen(), "学生管理");
        students.findViewById(R.id.erweima).performClick();
        CaptureActivity scanner = scanPicture(students, "A10000000020240001001");
        // an A1 code carries the school number at 10..21
        assertEquals(307, shadowOf(scanner).getResultCode());
        assertEquals("20240001001", shadowOf(scanner).getResultIntent().getStringExtra("RESULT"));
        assertEquals("A10000000020240001001", shadowOf(scanner).getResultIntent().getStringExtra("contents"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void homeScanShowsACodeWithoutFlagAndScansOnWithTheCamera() throws Exception {
        NewMainActivity home = app.toHomeScreen();
        home.findViewById(R.id.scan).performClick();
        CaptureActivity scanner = scanPicture(home, "教室A101");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(SignIn.texts(tip.getWindow().getDecorView()).contains("教室A101"));
        tip.findViewById(R.id.tip_confirm).performClick();
        assertTrue(scanner.getCameraManager().isOpen());
    }

    @Test
    public void webModuleGetsTheTeacherAndShowsTheButtonsTheTeacherMayUse() {
        WebViewAct web = (WebViewAct) app.openModule(app.toHomeScreen(), "校园网站");
        WebView page = (WebView) web.findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(app.server.url + "/file/h5/campus.html?teacher_id=&teacher_id=2001&sid="));
        assertTrue(url, url.contains("&sign=") && url.contains("&key="));
        // the page's buttons: each with an auth_code shows only when get_user_function grants it
        web.AppCallBack("[{'function_name':'button','type':'text','link':'examine.html','text':'审批','auth_code':'18000301','link_type':'url'},"
                + "{'function_name':'button','type':'text','link':'initiate.html','text':'发起申请','auth_code':'18000302','link_type':'url'}]");
        TextView review = (TextView) web.findViewById(R.id.shenheng);
        app.waitFor(() -> review.getText().toString().equals("审批"));
        assertEquals("", ((TextView) web.findViewById(R.id.faqi)).getText().toString());
        review.performClick();
        assertEquals("examine.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void leftMenuFeedbackOpensTheFeedbackPageForTheTeacher() {
        NewMainActivity home = app.toHomeScreen();
        home.showLeftMenu(null);
        ListView menu = (ListView) home.findViewById(R.id.id_listview_categories);
        app.waitFor(() -> menu.getChildCount() > 3);
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        Activity feedback = app.next(home);
        assertEquals(app.server.url + "/Home/public/veiwFeedbackPanel?request=feedback&user_id=5001&user_name=13800000001"
                        + "&school_name=示范中学&device=teacher&mobile=13800000001",
                shadowOf((WebView) feedback.findViewById(R.id.wv_webview)).getLastLoadedUrl());
    }

    @Test
    public void smsNoteToATeacherIsStored() throws Exception {
        app.toHomeScreen();
        // as the address book's member popup opens it
        SendSmsAct note = Robolectric.buildActivity(SendSmsAct.class, new Intent(RuntimeEnvironment.getApplication(), SendSmsAct.class)
                .putExtra("teacher_id", "2002").putExtra("teacher_name", "李华").putExtra("type", "xytxl").putExtra("content", "")).setup().get();
        assertEquals("李华", ((TextView) note.findViewById(R.id.sms_name_list)).getText().toString());
        ((TextView) note.findViewById(R.id.sms_title)).setText("教研");
        ((TextView) note.findViewById(R.id.sms_content)).setText("周五交教案");
        note.findViewById(R.id.wsly).performClick();
        note.findViewById(R.id.send_sms).performClick();
        app.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[{msg_type=teacher_to_teacher, info_type=text, send_user_id=5001, content=周五交教案, recv_id=2002}]",
                String.valueOf(app.server.query("SELECT m.msg_type, m.info_type, m.send_user_id, m.content, r.recv_id FROM fsi_message m"
                        + " JOIN fsi_recipient r ON r.message_id = m.message_id WHERE m.content_title = ?", "教研")));
    }

    @Test
    public void pictureViewerShowsTheStudentsPortraitAndSavesIt() {
        app.toHomeScreen();
        // as a student's page opens the portrait: one empty address and the student
        Activity viewer = Robolectric.buildActivity(PreviewPictureAct.class, new Intent(RuntimeEnvironment.getApplication(), PreviewPictureAct.class)
                .putExtra("image_index", 0).putExtra("student_id", "1").putExtra("image_urls", new ArrayList<>(Collections.singletonList("")))).setup().get();
        ImageView picture = (ImageView) viewer.findViewById(R.id.image);
        app.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(16, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        picture.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_image).performClick();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);
    }

    private CaptureActivity scanPicture(Activity caller, String text) throws Exception {
        CaptureActivity scanner = (CaptureActivity) app.next(caller);
        scanner.findViewById(R.id.albumLayout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrPicture(text))));
        return scanner;
    }

    private static File qrPicture(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
