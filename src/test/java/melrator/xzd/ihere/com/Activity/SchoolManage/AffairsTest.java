/*
 * Robolectric tests for the school-affairs modules opened from the home screen by their labels.
 * They cover notices, the calendar and paged teaching files, plus the document page and its
 * JavaScript bridge: buttons sent through AppCallBack appear only when the teacher holds their
 * auth_code. They also cover group messages, whose recipients come from the address book and whose
 * SMS option follows the school's sms_open flag. Each test signs in anew through the SignIn rule,
 * and some change the test server with SQL before opening a screen. The row helper renders one
 * adapter row and returns its texts in order.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import melrator.xzd.ihere.com.Activity.NewMainActivity;
import melrator.xzd.ihere.com.AddressBookTool.AddressBookAct;
import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.SignIn;

@RunWith(RobolectricTestRunner.class)
public class AffairsTest {

    @Rule
    public SignIn app = new SignIn();

    @Test
    public void noticesCalendarAndTeachingFilesPageByPage() {
        NewMainActivity home = app.toHomeScreen();
        ListView notices = app.openModule(home, "校园公告").findViewById(R.id.swipe_target);
        // The lists fill asynchronously, so each test waits for the expected count before reading
        // a row.
        app.waitFor(() -> notices.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("10月举行秋季运动会", "体育组", "2024-09-20 10:00:00"), row(notices, 0));
        ListView weeks = app.openModule(home, "校历").findViewById(R.id.cal_list);
        app.waitFor(() -> weeks.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("09.08-09.14", "第2周"), row(weeks, 1));

        Activity resources = app.openModule(home, "教学资源");
        // xuesheng opens the teacher's own files; banjikecheng below opens the shared library,
        // which is paged.
        resources.findViewById(R.id.xuesheng).performClick();
        ListView mine = app.next(resources).findViewById(R.id.list);
        app.waitFor(() -> mine.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("函数教案.doc", "发布者:张明", "创建时间:2024-09-02 10:00:00"), row(mine, 0));
        resources.findViewById(R.id.banjikecheng).performClick();
        Activity library = app.next(resources);
        ListView shared = library.findViewById(R.id.list);
        // Page 1 is full at 10 rows; after next, page 2 holds the remaining 2 rows and the page
        // label reads 2.
        app.waitFor(() -> shared.getAdapter().getCount() == 10);
        library.findViewById(R.id.next).performClick();
        app.waitFor(() -> shared.getAdapter().getCount() == 2);
        assertEquals("2", ((TextView) library.findViewById(R.id.page)).getText().toString());
        assertEquals("公共资源2.pdf", row(shared, 0).get(0));
    }

    @Test
    public void documentPageGetsItsButtonByTheBridgeAndTheRight() throws Exception {
        DocProAct doc = (DocProAct) app.openModule(app.toHomeScreen(), "公文处理");
        WebView web = doc.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The address carries the teacher's phone after P= and then a backtick.
        assertTrue(url, url.startsWith(app.server.url + "/file/gongwen.html?P=13800000001`"));
        // the page (fetched as a browser sends the address) hands its header over the bridge, as its AppReload does once loaded
        String page = new String(new URL(url.replace("`", "%60")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Skips the 13 characters of AppCallBack(" and stops before "); }, so only the argument of
        // the page's first call is passed on.
        doc.AppCallBack(page.substring(page.indexOf("AppCallBack(\"") + 13, page.indexOf("\");}")));
        // the teacher has the function, so its button shows
        app.waitFor(() -> SignIn.texts(doc.getWindow().getDecorView()).contains("发起公文"));
        doc.findViewById(R.id.shenheng).performClick();
        // The button loads its link inside the same web view.
        assertEquals(app.server.url + "/file/gongwen.html?new=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void documentPageIconButtonShowsItsPicture() {
        DocProAct doc = (DocProAct) app.openModule(app.toHomeScreen(), "公文处理");
        String pic = app.server.url + "/file/ico.png";
        // Button specs use single-quoted JSON; an ico entry with no auth_code is shown without
        // waiting for a right.
        doc.AppCallBack("[{'function_name':'button','type':'ico','link':'x','pic':'" + pic + "','link_type':'url'}]");
        // Lets posted UI work run before the image loader is queried.
        app.idle(1);
        String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) doc.findViewById(R.id.imavepic));
        // The loader's key is compared by prefix, so the check holds even if more follows the URI.
        assertTrue(loading, loading.startsWith(pic));
        // A both entry with a granted right sets the text on shenheng as well.
        doc.AppCallBack("[{'function_name':'button','type':'both','link':'x','text':'审批','auth_code':'18000301','pic':'" + pic + "','link_type':'url'}]");
        TextView review = doc.findViewById(R.id.shenheng);
        app.waitFor(() -> review.getText().toString().equals("审批"));
    }

    @Test
    public void documentPageButtonsWaitForTheirRight() {
        DocProAct doc = (DocProAct) app.openModule(app.toHomeScreen(), "公文处理");
        TextView review = doc.findViewById(R.id.shenheng);
        // 18000301 is a right the teacher holds, so this text button appears.
        doc.AppCallBack("[{'function_name':'button','type':'text','link':'x','text':'审批','auth_code':'18000301','link_type':'url'}]");
        app.waitFor(() -> review.getText().toString().equals("审批"));
        app.idle(1);
        // the teacher lacks 18000302, though the right asked for before was granted
        String pic = app.server.url + "/file/ico.png";
        String icon = "{'function_name':'button','type':'ico','link':'x','pic':'" + pic + "','auth_code':'%s','link_type':'url'}";
        // Both entries ask for 18000302, so neither the text nor the icon may change.
        doc.AppCallBack("[{'function_name':'button','type':'text','link':'x','text':'签发','auth_code':'18000302','link_type':'url'},"
                + String.format(icon, "18000302") + "]");
        app.idle(1);
        assertEquals("审批", review.getText().toString());
        ImageView iconView = doc.findViewById(R.id.imavepic);
        // Null means no load was ever started for this view, so the icon was held back.
        assertNull(ImageLoader.getInstance().getLoadingUriForView(iconView));
        // The same icon spec with the granted code now loads.
        doc.AppCallBack("[" + String.format(icon, "18000301") + "]");
        app.waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(iconView) != null);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(iconView).startsWith(pic));
    }

    @Test
    public void documentPageOpensOtherHostsOutsideItsBridgedView() {
        DocProAct doc = (DocProAct) app.openModule(app.toHomeScreen(), "公文处理");
        WebView web = doc.findViewById(R.id.webView);
        String own = shadowOf(web).getLastLoadedUrl();
        // The client is called directly with another host's address.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/page.html");
        Intent started = shadowOf(doc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://example.com/page.html", started.getDataString());
        // The in-page address stays as it was, so the other host is never loaded in the bridged
        // view.
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, app.server.url + "/file/gongwen.html?new=1");
        // A link on the app's own server stays inside the web view.
        assertEquals(app.server.url + "/file/gongwen.html?new=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void groupMessageTakesItsRecipientsFromTheAddressBookAndSmsAsTheSchoolHasIt() throws Exception {
        // SMS is switched off for the school before the compose screen opens.
        app.server.update("UPDATE school SET sms_open = '0' WHERE school_id = '1001'");
        NewMainActivity home = app.toHomeScreen();
        MassMsgAct compose = (MassMsgAct) app.openModule(home, "群发短信");
        compose.findViewById(R.id.select).performClick();
        AddressBookAct book = (AddressBookAct) app.next(compose);
        // The list exists and has rows only once the address book has loaded.
        app.waitFor(() -> book.findViewById(R.id.list) != null && ((ListView) book.findViewById(R.id.list)).getCount() > 0);
        ListView people = book.findViewById(R.id.list);
        TextView count = book.findViewById(R.id.tvischeck);
        String before = count.getText().toString();
        // Clicks each row named 李华, toggling its selection.
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if (((Contact2) people.getAdapter().getItem(i)).getName().equals("李华")) {
                people.performItemClick(null, i, i);
            }
        }
        // The selected-count label changing confirms that the click took effect.
        app.waitFor(() -> !count.getText().toString().equals(before));
        // Submitting sends the selection back to the compose screen, which shows the name.
        book.findViewById(R.id.tvtijiao).performClick();
        app.waitFor(() -> ((TextView) compose.findViewById(R.id.name)).getText().toString().equals("李华"));
        assertEquals("重置", ((TextView) compose.findViewById(R.id.select)).getText().toString());
        // the school's SMS check was answered before the address book's list: no SMS
        CheckBox sms = compose.findViewById(R.id.msg);
        // With sms_open 0, the checkbox refuses to become checked.
        sms.performClick();
        assertFalse(sms.isChecked());

        app.server.update("UPDATE school SET sms_open = '1' WHERE school_id = '1001'");
        MassMsgAct with = (MassMsgAct) app.openModule(home, "群发短信");
        // Waits for the school check to answer before trying SMS again.
        app.waitFor(() -> with.schoolSmsEnabled);
        with.findViewById(R.id.msg).performClick();
        assertTrue(((CheckBox) with.findViewById(R.id.msg)).isChecked());
        // Checking SMS leaves the inte box unchecked.
        assertFalse(((CheckBox) with.findViewById(R.id.inte)).isChecked());
    }

    @Test
    public void performanceAndVisitorsOpenAsWritten() {
        NewMainActivity home = app.toHomeScreen();
        // Only the type of the opened activity is checked for 绩效.
        assertTrue(app.openModule(home, "绩效") instanceof PerformanceAct);
        Activity visitors = app.openModule(home, "访客");
        assertTrue(SignIn.texts(visitors.getWindow().getDecorView()).contains("访客预约"));
    }

    /**
     * Builds row i through the adapter with no recycled view and returns its visible strings in
     * order.
     */
    private static List<String> row(ListView list, int i) {
        return SignIn.texts(list.getAdapter().getView(i, null, list));
    }
}
