/*
 * Hosts a WebView that opens one of three pages chosen by the "name" intent extra: a feedback form
 * built from user and school details, a boarding-management page, or a sign-in list. The last two
 * get a timestamp, sid, signature and key appended to their query string. configureAndLoad applies
 * the WebView settings, registers the activity for page scripts as "myobj", loads the URL and
 * installs a client that keeps link navigation inside the WebView. A handler shows and hides a
 * spinner dialog, and file-chooser requests return through onActivityResult under request code
 * 10000. The back key steps through WebView history before it closes the activity.
 */
package melrator.xzd.ihere.com.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import melrator.xzd.ihere.com.Base.BaseAct;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.ServerSetting;

public class WebviewActivity extends BaseAct {

    private WebView webView;
    private Handler handler;
    private ProgressDialog progressDialog;
    private TextView titleView;
    private LinearLayout backLayout;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        this.webView = (WebView) findViewById(R.id.wv_webview);
        this.titleView = (TextView) findViewById(R.id.title);
        this.backLayout = (LinearLayout) findViewById(R.id.back);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("数据载入中，请稍候！");

        // 接收从子进程传来的数据，并进行主线程的UI操作!
        handler = new Handler() {
            // 重写handleMessage()方法，此方法在UI线程运行
            public void handleMessage(Message msg) {
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                        case 0:      // 显示进度框
                            progressDialog.show();
                            break;
                        case 1:      // 隐藏进度框
                            progressDialog.hide();
                            break;
                        default:
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };

        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if ("userwebview".equals(getIntent().getStringExtra("name"))) {    //意见反馈
            String url = "";
            // When the app has no school name, the user id, user name and school name come from
            // intent extras instead, and school_name is left blank if that extra is empty.
            // String.valueOf turns a null extra into the text "null" before it is encoded.
            if (TextUtils.isEmpty(ap.getSchool().getSchool_name()) == true) {
                if (TextUtils.isEmpty(getIntent().getStringExtra("schoolnamea")) == true) {
                    url = "http://www.school-portal.example/Home/public/veiwFeedbackPanel?request=feedback&user_id=" + getIntent().getStringExtra("userid")
                            + "&user_name=" + URLEncoder.encode(String.valueOf(getIntent().getStringExtra("username"))) + "&school_name=" + "&device=teacher&mobile=" + ap.getUserInfo().getMobile_number();
                } else {
                    url = "http://www.school-portal.example/Home/public/veiwFeedbackPanel?request=feedback&user_id=" + getIntent().getStringExtra("userid")
                            + "&user_name=" + URLEncoder.encode(String.valueOf(getIntent().getStringExtra("username"))) + "&school_name=" + URLEncoder.encode(String.valueOf(getIntent().getStringExtra("schoolnamea")))
                            + "&device=teacher&mobile=" + ap.getUserInfo().getMobile_number();
                }
            } else {
                url = "http://www.school-portal.example/Home/public/veiwFeedbackPanel?request=feedback&user_id=" + URLEncoder.encode(String.valueOf(ap.getUserInfo().getUserId()))
                        + "&user_name=" + URLEncoder.encode(String.valueOf(ap.getUserInfo().getUserName())) + "&school_name=" + URLEncoder.encode(String.valueOf(ap.getSchool().getSchool_name())) + "&device=teacher&mobile=" + URLEncoder.encode(String.valueOf(ap.getUserInfo().getMobile_number()));
            }

            // The URL passes through ServerSetting.apply before it is loaded.
            configureAndLoad(ServerSetting.apply(url));

            // configureAndLoad has already installed its own client. This one replaces it, so in
            // the feedback branch every link goes through handleUrl, and each finished page calls
            // the page's AppReload function.
            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    handleUrl(view, url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    webView.loadUrl("javascript:AppReload()");
                }
            });

            // Only the feedback branch gets progress, title and file-chooser handling. The other
            // two branches have no chrome client.
            this.webView.setWebChromeClient(new ProgressChromeClient());
        } else if ("寄宿生管理".equals(getIntent().getStringExtra("name"))) { //寄宿生管理
            this.titleView.setText(getIntent().getStringExtra("title"));

            loadSignedUrl();
        } else { //签到
            this.titleView.setText("签到列表");

            loadMeetingListUrl();
        }
    }

    /**
     * Returns true when at least one activity can handle the intent under MATCH_DEFAULT_ONLY.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Copies the link to the clipboard, then tries to start a fixed main component of another app.
     * If no such app resolves, it falls back to a generic ACTION_VIEW of the same link.
     */
    private void openInThunderOrBrowser(String bt_url) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setText(bt_url);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.xunlei.thunder", "com.xunlei.thunder.Thunder"));
        intent.setAction("android.intent.action.MAIN");

        if (canResolveIntent(this, intent)) {
            // NEW_TASK starts the other app in its own task rather than on this activity's stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            String url = bt_url;
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
        }
    }

    /**
     * Links containing "attach.php" at any position after the first character leave the app. All
     * other links show the spinner and load in this WebView. The WebView is driven through
     * view.post because it must only be called from its UI thread, not from the worker thread.
     */
    public void handleUrl(final WebView view, final String url) {
        if (url.indexOf("attach.php") > 0) {
            openInThunderOrBrowser(url);
        } else {
            new Thread() {
                public void run() {
                    if (url.indexOf("attach.php") > 0) {
                        openInThunderOrBrowser(url);
                        return;
                    }
                    handler.sendEmptyMessage(0);
                    view.post(() -> view.loadUrl(url));
                }
            }.start();
        }
    }

    private ValueCallback<Uri> filePathCallback;
    /**
     * Set by onShowFileChooser and cleared once a result has been delivered, so only one chooser
     * request is pending at a time.
     */
    private ValueCallback<Uri[]> filePathCallbacks;

    /**
     * Offers only images. Request code 10000 is the code matched in onActivityResult.
     */
    private void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), 10000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) {
            // The result is ignored when no page is waiting for a file.
            if (filePathCallback == null && filePathCallbacks == null) {
                return;
            }
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();

            }
            // The multi-URI callback is served first. The single-URI callback receives the picked
            // URI, or null when the user cancels.
            if (filePathCallbacks != null) {
                handleFileResult(requestCode, resultCode, data);
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10000) {
            if (filePathCallbacks == null) return;
            Uri[] results = null;
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Multiple picked items arrive through ClipData. If a single data string is also
                // present, it replaces that array with a one-element array. A cancelled pick
                // delivers null, which still ends the page's pending request.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
            }
            filePathCallbacks.onReceiveValue(results);
            filePathCallbacks = null;
        }
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Full progress hides the spinner that handleUrl showed.
            if (newProgress == 100) {
                // 网页加载完成
                // 向UI线程传数据
                handler.sendEmptyMessage(1);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles that contain "public/" blank out the header instead of being shown.
            if (title.contains("public/") == true) {
                titleView.setText("");
            } else {
                titleView.setText(title);
            }
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the app will answer through the stored
                // callback.
                WebviewActivity.this.filePathCallbacks = filePathCallback;
                WebviewActivity.this.openFileChooser();
                return true;
        }
    }

    // 要加载的页面Url
    public void loadSignedUrl() {
        // Everything from the first "@" onward is dropped, and "?" is added when the URL has none.
        // For example, "a/b?c=1@z" becomes "a/b?c=1" and "a/b@z" becomes "a/b?". Then sid, the
        // encoded time and key are appended, with the signParams result inserted verbatim between
        // time and key.
        String url = getIntent().getStringExtra("url");

        if (url != null) {
            boolean isexist = url.contains("?");
            boolean isexisti = url.contains("@");
            String[] rpi = url.split("@");

            if (isexist == true && isexisti == true) {
                url = rpi[0];
            } else if (isexist == false && isexisti == true) {
                url = rpi[0] + "?";
            }

            url = url.trim();

            RequestHelper helper = new RequestHelper(ap);
            String sid = ap.getRegion();
            String key = ap.getGrade();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = sdf.format(new Date());
            String op = "&time=" + URLEncoder.encode(time);
            String m = helper.signParams(sid, time);
            url = url + "&sid=" + URLEncoder.encode(sid) + op + m + "&key=" + URLEncoder.encode(key);

            configureAndLoad(url);
        }
    }

    /**
     * Does the same as loadSignedUrl but also adds meeting_list_id from the "meetID" extra. The id
     * is added only when the URL contains "@". The two methods build their parameters the same way
     * and need to be kept in step.
     */
    public void loadMeetingListUrl() {
        String url = getIntent().getStringExtra("url");
        String meetID = getIntent().getStringExtra("meetID");

        if (url != null) {
            boolean isexist = url.contains("?");
            boolean isexisti = url.contains("@");
            String[] rpi = url.split("@");

            if (isexist == true && isexisti == true) {
                url = rpi[0] + "&meeting_list_id=" + meetID;
            } else if (isexist == false && isexisti == true) {
                url = rpi[0] + "?meeting_list_id=" + meetID;
            }

            url = url.trim();

            RequestHelper helper = new RequestHelper(ap);
            String sid = ap.getRegion();
            String key = ap.getGrade();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = sdf.format(new Date());
            String op = "&time=" + URLEncoder.encode(time);
            String m = helper.signParams(sid, time);
            url = url + "&sid=" + URLEncoder.encode(sid) + op + m + "&key=" + URLEncoder.encode(key);

            configureAndLoad(url);
        }
    }

    // 配置并加载Url
    @SuppressLint({"WrongConstant", "SetJavaScriptEnabled", "JavascriptInterface"})
    private void configureAndLoad(String url) {
        assert webView != null;

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);// 设定缩放比列
        webSettings.setLoadWithOverviewMode(true); // view就会大致按照普通显示器进行缩放, browser才能进行正常的缩放和拖动
        webSettings.setJavaScriptEnabled(true);// 开启javascript
        webSettings.setBlockNetworkImage(false);// 解决图片不显示
        webSettings.setAllowFileAccess(true);// 可以读取文件缓存(manifest生效)
        webSettings.setDomStorageEnabled(true); // 开启DOM（Document Object Model，文档对象模型），很多页面的书写语法里有：document.getElementByID之类的
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓冲大小，我设的是8M
        // No cache is used, so every page load goes to the network.
        webSettings.setCacheMode(webSettings.LOAD_NO_CACHE);// 设置缓冲的模式
        webSettings.setLightTouchEnabled(true);// 设定支持view有焦点
        webSettings.setSupportMultipleWindows(false);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        webSettings.setUseWideViewPort(true);

        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // setJavaScriptEnabled(true)，WebView会对加载的Web页面支持JavaScript。这个方法是
        // 提供方便开发者们的调用。setDefaultZoom，默认用比例尺，根据不同界面分辨率展示。
        webSettings.setLoadWithOverviewMode(true);// 设置WebView以概览模式加载网页
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);// 获得用户输入数据
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Page scripts can reach this activity under the name "myobj".
        webView.addJavascriptInterface(this, "myobj");

        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webView.loadUrl(url);

        // Each link reloads in this same WebView instead of opening a browser. The feedback branch
        // replaces this client after the call returns.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            // 我们可以让网页中的超链接重新定向到当前webView中，而不是跳转到浏览器中
            // 所有跳转的链接都在此次 return true, 点击后就不会跳出本程序
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    // 让WebView响应后退事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history, and closes the activity only when there is no page
        // to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pending spinner messages are removed first, so none reaches the dialog after it is
        // dismissed. The WebView is destroyed before super.onDestroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
