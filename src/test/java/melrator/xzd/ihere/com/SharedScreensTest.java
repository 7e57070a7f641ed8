/*
 * Robolectric tests that sign in through the SignIn rule, open screens that several modules share,
 * drive their views and check what they hand back: result codes and extras, loaded URLs, toasts
 * and rows in the test server's database. Device input is made by hand. A QR code is drawn into a
 * PNG and returned as the scanner's album pick, and a camera picture is written to the file the
 * camera intent names. A DCIM picture is served through MediaStoreStandIn, and intents for other
 * screens are copied through a Parcel as a device would copy them. Static caches that outlive a
 * test are reset by reflection before use: the ImageBucketHelper singleton and FileProvider's root
 * cache.
 */
package melrator.xzd.ihere.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrator.xzd.ihere.com.Activity.HomeViews;
import melrator.xzd.ihere.com.Activity.NewMainActivity;
import melrator.xzd.ihere.com.Activity.SendSmsAct;
import melrator.xzd.ihere.com.Activity.WebViewAct;
import melrator.xzd.ihere.com.Bean.FileInfo;
import melrator.xzd.ihere.com.Utils.File.ImageBucketHelper;
import melrator.xzd.ihere.com.Utils.File.ImageGridActivity;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.File.PhotoActivity;
import melrator.xzd.ihere.com.Utils.File.SelectFileAct;
import melrator.xzd.ihere.com.Utils.image.PreviewPictureAct;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;

/** The screens other modules open: the scanner, the web pages, the SMS note, the pickers and the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class SharedScreensTest {

    /**
     * A new rule per test starts a fresh test server, whose url, query and update the tests use
     * for expected URLs, fixture files and stored rows.
     */
    @Rule
    public SignIn app = new SignIn();

    @Before
    public void cameraAndBeep() {
        // ShadowMediaPlayer fails on a data source it has no media info for, so every source gets
        // an empty MediaInfo and a player the scanner prepares can load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Granted up front because the scanner screens open the camera, and the home scan test
        // checks it is still open after a scan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void scannerReturnsTheCodeOfAPickedPictureToTheScreenThatAsked() throws Exception {
        Activity students = app.openModule(app.toHomeScreen(), "学生管理");
        students.findViewById(R.id.erweima).performClick();
        // The student screen's erweima button started the scanner; scanPicture feeds it a QR
        // picture as the album result.
        CaptureActivity scanner = scanPicture(students, "A10000000020240001001");
        // an A1 code carries the school number at 10..21
        assertEquals(307, shadowOf(scanner).getResultCode());
        // Characters 10 to 20 of the code give 20240001001 under RESULT, while contents keeps all
        // 21 characters.
        assertEquals("20240001001", shadowOf(scanner).getResultIntent().getStringExtra("RESULT"));
        assertEquals("A10000000020240001001", shadowOf(scanner).getResultIntent().getStringExtra("contents"));
        // The scanner finishes itself once the caller has its result.
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void homeScanShowsACodeWithoutFlagAndScansOnWithTheCamera() throws Exception {
        NewMainActivity home = app.toHomeScreen();
        home.findViewById(R.id.scan).performClick();
        // Text without the A1 prefix is not handed back; the scanner shows it in a tip dialog
        // instead.
        CaptureActivity scanner = scanPicture(home, "教室A101");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(SignIn.texts(tip.getWindow().getDecorView()).contains("教室A101"));
        tip.findViewById(R.id.tip_confirm).performClick();
        // Confirming the tip resumes scanning, so the camera must still be open.
        assertTrue(scanner.getCameraManager().isOpen());
    }

    @Test
    public void webModuleGetsTheTeacherAndShowsTheButtonsTheTeacherMayUse() {
        WebViewAct web = (WebViewAct) app.openModule(app.toHomeScreen(), "校园网站");
        WebView page = (WebView) web.findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page address carries the signed-in teacher's id 2001 and sid, then sign and key
        // parameters appended after them.
        assertTrue(url, url.startsWith(app.server.url + "/file/h5/campus.html?from=app&teacher_id=2001&sid="));
        assertTrue(url, url.contains("&sign=") && url.contains("&key="));
        // the page's buttons: each with an auth_code shows only when get_user_function grants it
        web.AppCallBack("[{'function_name':'button','type':'text','link':'examine.html','text':'审批','auth_code':'18000301','link_type':'url'},"
                + "{'function_name':'button','type':'text','link':'initiate.html','text':'发起申请','auth_code':'18000302','link_type':'url'}]");
        TextView review = (TextView) web.findViewById(R.id.shenheng);
        // Rights come over the network, so the button text appears only after the reply is handled
        // on the main looper.
        app.waitFor(() -> review.getText().toString().equals("审批"));
        // The second button's code 18000302 is not granted, so faqi gets no text.
        assertEquals("", ((TextView) web.findViewById(R.id.faqi)).getText().toString());
        review.performClick();
        // The button's link is loaded into the same WebView, not a new screen.
        assertEquals("examine.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void webModuleShowsAButtonOfBothPictureAndText() {
        WebViewAct web = (WebViewAct) app.openModule(app.toHomeScreen(), "校园网站");
        web.AppCallBack("[{'function_name':'button','type':'both','link':'examine.html','text':'审批','auth_code':'18000301',"
                + "'pic':'" + app.server.url + "/file/ico.png','link_type':'url'}]");
        TextView review = (TextView) web.findViewById(R.id.shenheng);
        app.waitFor(() -> review.getText().toString().equals("审批"));
        // A both-type button also shows its picture, fetched from the test server's ico.png.
        assertEquals(View.VISIBLE, web.findViewById(R.id.imavepic).getVisibility());
    }

    @Test
    public void webModuleIconButtonShowsOnlyWithItsRight() {
        WebViewAct web = (WebViewAct) app.openModule(app.toHomeScreen(), "校园网站");
        TextView review = (TextView) web.findViewById(R.id.shenheng);
        web.AppCallBack("[{'function_name':'button','type':'text','link':'examine.html','text':'审批','auth_code':'18000301','link_type':'url'}]");
        app.waitFor(() -> review.getText().toString().equals("审批"));
        // the teacher lacks 18000302, though the right asked for before was granted
        String icon = "[{'function_name':'button','type':'ico','link':'x.html','pic':'" + app.server.url + "/file/ico.png','auth_code':'%s','link_type':'url'}]";
        web.AppCallBack(String.format(icon, "18000302"));
        // A button that must stay hidden cannot be awaited, so the looper runs about one second to
        // let any late reply arrive before checking.
        app.idle(1);
        assertEquals(View.INVISIBLE, web.findViewById(R.id.imavepic).getVisibility());
        web.AppCallBack(String.format(icon, "18000301"));
        // With a granted code the same icon button becomes visible, showing the check goes by each
        // button's own code.
        app.waitFor(() -> web.findViewById(R.id.imavepic).getVisibility() == View.VISIBLE);
    }

    @Test
    public void leftMenuFeedbackOpensTheFeedbackPageForTheTeacher() {
        NewMainActivity home = app.toHomeScreen();
        home.showLeftMenu(null);
        ListView menu = (ListView) home.findViewById(R.id.id_listview_categories);
        // Row 3 is awaited because the menu is filled after the screen shows; clicking its child 3
        // assumes the list starts at row 0.
        app.waitFor(() -> menu.getChildCount() > 3);
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        Activity feedback = app.next(home);
        // The feedback page gets user 5001, the phone number as user name and mobile, and the
        // school name percent-encoded in UTF-8.
        assertEquals(app.server.url + "/Home/public/veiwFeedbackPanel?request=feedback&user_id=5001&user_name=13800000001"
                        + "&school_name=%E7%A4%BA%E8%8C%83%E4%B8%AD%E5%AD%A6&device=teacher&mobile=13800000001", // 示范中学, encoded
                shadowOf((WebView) feedback.findViewById(R.id.wv_webview)).getLastLoadedUrl());
    }

    @Test
    public void smsNoteToATeacherIsStored() throws Exception {
        Activity book = app.openModule(app.toHomeScreen(), "校园通讯录");
        // The address book fills from the network, so the department row is awaited before it is
        // tapped.
        app.waitFor(() -> SignIn.texts(book.getWindow().getDecorView()).contains("高一年段"));
        // the department's members, then the message icon of the first, 李华
        HomeViews.find(book.getWindow().getDecorView(), "高一年段").performClick();
        // Tapping a department opens its members in a popup window, the latest one the application
        // shows.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView members = (GridView) popup.findViewById(R.id.yidugridview);
        // The department has two members; cell 0 is the first.
        app.waitFor(() -> members.getChildCount() == 2);
        members.performItemClick(members.getChildAt(0), 0, 0);
        popup.findViewById(R.id.ivmessage).performClick();
        SendSmsAct note = (SendSmsAct) app.next(book);
        assertEquals("李华", ((TextView) note.findViewById(R.id.sms_name_list)).getText().toString());
        ((TextView) note.findViewById(R.id.sms_title)).setText("教研");
        ((TextView) note.findViewById(R.id.sms_content)).setText("周五交教案");
        note.findViewById(R.id.wsly).performClick();
        note.findViewById(R.id.send_sms).performClick();
        // Success is only shown by a toast, so it is awaited; the stored row is then read back
        // from the server database.
        app.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // One row: the message joined to its single recipient, whose id 2002 is the teacher
        // picked, sent by user 5001.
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
        // The test server's portrait for this student is 16 pixels wide, telling it apart from any
        // placeholder.
        assertEquals(16, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        picture.performLongClick();
        // A long press opens a popup whose select_image entry saves the picture.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_image).performClick();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        // The save lands as one file in the public Pictures folder, empty before in this test's
        // new storage.
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);
    }

    @Test
    public void photoPickerAddsAnAlbumPictureAndHandsOnACompressedCopy() throws Exception {
        // Registers a 600 by 400 PNG with MediaStoreStandIn so the album grid has exactly one
        // picture.
        File photo = devicePicture();
        // as the meeting minutes ask for pictures (flag 2)
        Activity picker = Robolectric.buildActivity(melrator.xzd.ihere.com.Utils.File.SelectPhotoAct.class,
                new Intent().putExtra("flag", "2")).setup().get();
        GridView chosen = (GridView) picker.findViewById(R.id.image_gv);
        chosen.performItemClick(chosen.getChildAt(0), 0, 0);
        // Cell 0 opens a popup choosing camera or album; the Photo entry starts the album grid for
        // a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity.IntentForResult album = shadowOf(picker).getNextStartedActivityForResult();
        // The grid is built from the very intent the picker started, with the extras it passed.
        Activity grid = Robolectric.buildActivity(ImageGridActivity.class, album.intent).setup().get();
        GridView all = (GridView) grid.findViewById(R.id.gridview);
        app.waitFor(() -> all.getChildCount() == 1);
        all.getChildAt(0).findViewById(R.id.image).performClick();
        // Runs the work posted by the tap so the selection is recorded before bt confirms it.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewById(R.id.bt).performClick();
        // Hands the grid's result back to the picker as the system would.
        shadowOf(picker).receiveResult(album.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertEquals("1", ((TextView) picker.findViewById(R.id.refresh)).getText().toString());
        // Read before sending, so the copy made on sending can be checked against an unchanged
        // original.
        byte[] original = Files.readAllBytes(photo.toPath());
        picker.findViewById(R.id.result).performClick();
        assertEquals(1, shadowOf(picker).getResultCode());
        FileInfo upload = ((List<FileInfo>) shadowOf(picker).getResultIntent().getSerializableExtra("file")).get(0);
        // The copy is written to the external cache under the original's name, p1.png.
        assertEquals(new File(picker.getExternalCacheDir(), "p1.png").getPath(), upload.getFile_path());
        assertTrue(new File(upload.getFile_path()).length() > 0);
        // Compression writes the copy only; the album picture keeps its bytes.
        assertTrue(Arrays.equals(original, Files.readAllBytes(photo.toPath())));
    }

    @Test
    public void photoPickerTakesAPictureAndItsPreviewDeletesIt() throws Exception {
        // FileProvider keeps the storage roots of the first test that used it
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Activity picker = Robolectric.buildActivity(melrator.xzd.ihere.com.Utils.File.SelectPhotoAct.class,
                new Intent().putExtra("flag", "2")).setup().get();
        GridView chosen = (GridView) picker.findViewById(R.id.image_gv);
        // After taking a picture cell 0 still opens the camera popup, so the new picture sits at
        // cell 1 of 2 children.
        takePicture(picker, chosen);
        assertEquals("1", ((TextView) picker.findViewById(R.id.refresh)).getText().toString());
        app.waitFor(() -> chosen.getChildCount() == 2);
        // Deleting in the preview returns a list without the picture, and the picker's count drops
        // back to 0.
        deleteInPreview(picker, chosen, 1);
        assertEquals("0", ((TextView) picker.findViewById(R.id.refresh)).getText().toString());

        // a picture whose file is gone keeps its page, so the one shown after it is the one deleted
        File gone = takePicture(picker, chosen);
        takePicture(picker, chosen);
        app.waitFor(() -> chosen.getChildCount() == 3);
        // The first picture's file goes away behind the picker's back, while its entry stays in
        // the list.
        assertTrue(gone.delete());
        Intent kept = deleteInPreview(picker, chosen, 2);
        List<ImageItem> left = (List<ImageItem>) kept.getSerializableExtra("image");
        // The entry left last is the vanished file, so the preview removed the other picture.
        assertEquals(gone.getPath(), left.get(left.size() - 1).getPath());
    }

    /** Takes a picture with the camera from the picker's first cell; returns its file. */
    private static File takePicture(Activity picker, GridView chosen) throws Exception {
        chosen.performItemClick(chosen.getChildAt(0), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        // The camera intent names its output as a content Uri; its last path segment is taken as
        // the file name under external storage.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File picture = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 JPEG stands for what a camera app writes to that file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Camera apps given EXTRA_OUTPUT answer RESULT_OK with no data; the picker must find the
        // picture from its own Uri.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return picture;
    }

    /** Opens the preview of the picker's cell and deletes the picture shown; returns what the preview hands back. */
    private static Intent deleteInPreview(Activity picker, GridView chosen, int cell) {
        // Tapping a picture cell starts PhotoActivity for a result instead of opening the popup.
        chosen.performItemClick(chosen.getChildAt(cell), cell, cell);
        ShadowActivity.IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        // Parcelling gives the preview its own copy of the list, so its deletions reach the picker
        // only through the result.
        Activity photos = Robolectric.buildActivity(PhotoActivity.class, parcelled(preview.intent)).setup().get();
        photos.findViewById(R.id.photo_bt_del).performClick();
        // The result is parcelled as well, so the picker and the returned intent share no list
        // objects.
        Intent result = parcelled(shadowOf(photos).getResultIntent());
        shadowOf(picker).receiveResult(preview.intent, shadowOf(photos).getResultCode(), result);
        return result;
    }

    @Test
    public void singlePhotoPickerReturnsTheTappedPicture() throws Exception {
        File photo = devicePicture();
        // as a leave request asks for its picture (type 2 and 3; type 0 answers the repair form)
        Activity picker = Robolectric.buildActivity(melrator.xzd.ihere.com.Utils.SelectImage.SelectPhotoAct.class,
                new Intent().putExtra("type", "0")).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        app.waitFor(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Result code 1 and the tapped ImageItem come back without a confirm button.
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals(photo.getPath(), ((ImageItem) shadowOf(picker).getResultIntent().getSerializableExtra("image")).getPath());
        // the albums read again count the picture once
        assertEquals(1, ImageBucketHelper.getInstance().getBuckets(true).get(0).count);
    }

    @Test
    public void filePickerChoosesAFileInAFolder() throws Exception {
        File photo = devicePicture();
        // An empty list of files already chosen, so the count starts at 0.
        Activity picker = Robolectric.buildActivity(SelectFileAct.class,
                new Intent().putExtra("flag", "2").putExtra("file", new ArrayList<FileInfo>())).setup().get();
        ListView files = (ListView) picker.findViewById(R.id.file_list);
        // Opens the DCIM folder first, then picks the picture among its rows.
        clickRow(files, "DCIM");
        clickRow(files, "p1.png");
        // The label keeps its trailing spaces, so the text is compared as a whole.
        assertEquals("已选文件: 1  ", ((TextView) picker.findViewById(R.id.refresh)).getText().toString());
        picker.findViewById(R.id.result).performClick();
        // This picker answers with result code 2, where the photo picker answers with 1.
        assertEquals(2, shadowOf(picker).getResultCode());
        assertEquals(photo.getPath(), ((List<FileInfo>) shadowOf(picker).getResultIntent().getSerializableExtra("file")).get(0).getFile_path());
    }

    /** The intent as another activity gets it on a device: its extras copied through a parcel. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // Writing and reading back drop object identity, as crossing between activities on a
        // device does.
        intent.writeToParcel(parcel, 0);
        // Reading starts where the position stands, so it goes back to the start of what was
        // written.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private void clickRow(ListView list, String name) {
        // Rows fill after a load, so the name is awaited before its position is taken.
        app.waitFor(() -> SignIn.texts(list).contains(name));
        // The name's index among all shown texts serves as the row index, which holds while each
        // row above it shows one text and the list starts at row 0.
        int row = SignIn.texts(list).indexOf(name);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /** A picture in the device's camera folder, known to its media store. */
    private static File devicePicture() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/p1.png");
        // The DCIM folder does not exist in a new test's storage, so it is created.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before the provider is registered, since queries read this static list.
        MediaStoreStandIn.pictures = Collections.singletonList(photo);
        // Registered under the media authority, so queries on MediaStore URIs reach
        // MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Field loaded = ImageBucketHelper.class.getDeclaredField("instance");
        loaded.setAccessible(true);
        // Dropping the singleton makes ImageBucketHelper read the albums again instead of keeping
        // an earlier test's buckets.
        loaded.set(null, null);
        return photo;
    }

    /** The device's media store: its pictures, with the columns a query names. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; devicePicture fills it
         * before registering.
         */
        static List<File> pictures;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the columns the caller asked for, in its order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the external images table has rows; any other MediaStore URI returns an empty
            // cursor with the same columns.
            for (File picture : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? pictures : Collections.<File>emptyList()) {
                Map<String, Object> row = new HashMap<>();
                row.put(MediaStore.Images.Media.DATA, picture.getPath());
                row.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
                row.put(MediaStore.Images.Media.TITLE, picture.getName());
                row.put(MediaStore.Images.Media.SIZE, picture.length());
                row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, picture.getParentFile().getName());
                // The bucket id is the folder path's hash, so every picture in one folder shares a
                // bucket; DCIM/p1.png gives bucket DCIM.
                row.put(MediaStore.Images.Media.BUCKET_ID, picture.getParent().hashCode());
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A requested column not filled above reads as null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Nothing to set up; returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The tests only read pictures, so type lookups and writes answer null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private CaptureActivity scanPicture(Activity caller, String text) throws Exception {
        // Builds the scanner the caller started last, from the intent it used.
        CaptureActivity scanner = (CaptureActivity) app.next(caller);
        // The album button must start a pick; the check below fails if it starts something else.
        scanner.findViewById(R.id.albumLayout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked data is a file Uri to a PNG of the code, which the scanner decodes as if
        // chosen from the gallery.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrPicture(text))));
        return scanner;
    }

    private static File qrPicture(String text) throws Exception {
        // The UTF-8 hint keeps Chinese text such as 教室A101 intact through encoding and decoding.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Set bits become opaque black and clear ones opaque white, a plain black-on-white
                // code.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Each call writes the same cache file again, so only the latest code is on disk.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
