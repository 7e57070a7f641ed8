/*
 * Hosts a WebView that opens a URL passed in by intent extras and lets the loaded pages drive
 * parts of the native screen. onCreate reads the "urltype" extra to choose how the start address
 * is built: type 2 expands @-placeholders and appends sid, time, signature and key; type 3 expands
 * two placeholders; type 4 opens the scanner, whose reply in onActivityResult builds a login
 * address. Pages call AppCallBack through the "myobj" bridge with a JSON command list, which
 * handleCommands turns into review, initiate and icon buttons, back-button behaviour and
 * permission checks through requestAuthAndNotify. Every visible change from those paths is sent as
 * a numbered message to uiHandler, which applies it on the main thread. Downloads, upload choosers
 * and the back and menu keys are handled here as well.
 */
package melrator.xzd.ihere.com.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseAct;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.AdBlockFilter;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;

/**
 * Several fields below are shared by the page bridge, the click listeners created in
 * handleCommands and the network callbacks. Listeners read them when clicked, not when created, so
 * a later command list changes what an earlier button does.
 */
public class WebViewAct extends BaseAct {
    private WebView webView;
    private LinearLayout back;
    private TextView title;
    private Button showData;
    /**
     * Created in onCreate before any message can reach uiHandler, because case 0 there calls
     * isShowing on it without a null check.
     */
    private LoadingDialog loadingDialog;
    private String appUrl;
    //H5中app模块名称
    private String appModuleName;
    private ProgressDialog progressDialog;


    /**
     * Request code for the scanner started in the type 4 branch; onActivityResult treats result
     * code 307 from it as a successful scan.
     */
    private final static int Intent_Case = 306;
    private Intent intentx = null;

    /**
     * Holds the last scanned text, which is URL-encoded into the keyword parameter of the login
     * address.
     */
    private String saomaValue = "";
    /**
     * Callback for the single-URI upload path; onActivityResult hands it either the picked URI or
     * cameraUri and then clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Set by onShowFileChooser and cleared once handleFileChooserResult has passed it a result, so
     * each chooser gets one answer.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private final static int FILE_CHOOSER_RESULT_CODE = 1000;//表单的结果回调
    private Intent intent;
    //请求的数据来源方式
    private String urlType;

    //权限标记（-1未知错误，1代表拥有权限，0代表无权限）
    private int authStatus;

    //功能权限编号
    private String authCode;

    //返回按钮
    private Button backmain;

    /**
     * startView shows the initiate text (codes 5, 8, 9), reviewView the review text (codes 4, 7,
     * 8) and iconView the picture (codes 6, 7, 9).
     */
    private TextView startView;
    private TextView reviewView;
    private ImageView iconView;


    //按钮的链接
    private String buttonLink;
    //放审核text
    private String examineText;
    //放发起text
    private String initiateText;
    /**
     * Target of the back button after an action_back entry of type url or js; it is read only when
     * the button is clicked.
     */
    private String backLink;
    //按钮动作类型
    private String linkType;
    //按钮审核的链接
    private String examineLink;
    //按钮发起的链接
    private String initiateLink;

    /**
     * Created as a field, so it is bound to the main thread's looper; code on the JavaScript
     * bridge thread or in network callbacks sends it a what code instead of touching views. Codes:
     * 0 show loading, 1 hide it, 4 review text, 5 initiate text, 6 icon, 7 icon and review, 8 both
     * texts, 9 icon and initiate, 10 clear both texts, 11 hide icon; any other code, such as 110,
     * does nothing.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    //显示加载动画
                    case 0:
                        // A fresh dialog is built and shown only when none is showing, so repeated
                        // openUrl calls do not stack dialogs; an old hidden instance is replaced,
                        // not reused.
                        if (!loadingDialog.isShowing()) {
                            loadingDialog = new LoadingDialog(WebViewAct.this, "页面加载中...");
                            loadingDialog.show();
                        }
                        break;
                    //隐藏加载动画
                    case 1:
                        // Sent by onProgressChanged at 100 percent; the checks make it harmless
                        // when nothing is showing.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        break;
                    //隐藏图标
                    case 11:
                        iconView.setVisibility(View.INVISIBLE);
                        break;
                    //显示发起
                    case 5:
                        // Texts arrive under key "text" for codes 4 and 5, but under "texta"
                        // (review) and "textb" (initiate) for codes 7, 8 and 9; a sender using the
                        // wrong key leaves the view with empty text.
                        startView.setText(msg.getData().getString("text"));
                        break;
                    //显示审核
                    case 4:
                        reviewView.setText(msg.getData().getString("text"));
                        break;
                    //显示图片
                    case 6:
                        iconView.setVisibility(View.VISIBLE);
                        // msg.obj must hold the image address for codes 6, 7 and 9, since toString
                        // is called on it directly.
                        ImageLoader.getInstance().displayImage(msg.obj.toString(), iconView);
                        break;
                    //显示图片加审核
                    case 7:
                        reviewView.setText(msg.getData().getString("texta"));
                        iconView.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(msg.obj.toString(), iconView);
                        break;

                    //显示图片加发起
                    case 9:
                        startView.setText(msg.getData().getString("textb"));
                        iconView.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(msg.obj.toString(), iconView);
                        break;
                    //显示审核加发起
                    case 8:
                        reviewView.setText(msg.getData().getString("texta"));
                        startView.setText(msg.getData().getString("textb"));
                        break;
                    //清空审核发起
                    case 10:
                        startView.setText("");
                        reviewView.setText("");

                        break;

                    default:

                        break;
                }
            }
        }
    };

    private Uri cameraUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 19 is the first level with FLAG_TRANSLUCENT_STATUS, which lets the layout draw
        // behind the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }

        setContentView(R.layout.act_web);
        startView = (TextView) findViewById(R.id.faqi);
        iconView = (ImageView) findViewById(R.id.imavepic);
        reviewView = (TextView) findViewById(R.id.shenheng);
        back = (LinearLayout) findViewById(R.id.back);
        // Must exist before the first code 0 message, which openUrl sends when the first page is
        // loaded.
        loadingDialog = new LoadingDialog(this, "页面加载中...");
        // urltype selects the start-up path below; appurl is used by types 2 and 3, appmodulename
        // only by type 2.
        if (getIntent() != null) {
            intent = getIntent();
            urlType = intent.getStringExtra("urltype");
            appUrl = intent.getStringExtra("appurl");
            appModuleName = intent.getStringExtra("appmodulename");
        }

        title = (TextView) findViewById(R.id.title);
        // Every branch installs the same back behaviour: step back in the WebView history, or
        // close the activity when there is none. handleCommands can later replace it for an
        // action_back entry; type 2 may also add an extra button, and type 4 sets a fixed title.
        if (!TextUtils.isEmpty(urlType)) {
            if (urlType.equals("2")) {
                back.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    }
                });
                // For this one module name the extra button calls the page function CanvasShow;
                // appmodulename must be present when urltype is 2, since contains is called on it.
                if (appModuleName.contains("校门口考勤")) {
                    showData = (Button) findViewById(R.id.btn_showData);
                    showData.setVisibility(View.VISIBLE);
                    showData.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webView.loadUrl("javascript:CanvasShow()");
                        }
                    });

                }

            }
            else if (urlType.equals("4")) {
                title.setText("食堂认证");
                back.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    }
                });
            } else {
                back.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    }
                });
            }
        } else {
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();

                    } else {
                        finish();
                    }
                }
            });
        }

        // Unlike back, this button closes the activity directly, whatever the WebView history
        // holds.
        backmain = (Button) findViewById(R.id.backmain);

        backmain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        assert webView != null;
        // JavaScript must stay enabled, because the page bridge, AppReload, CanvasShow, SetDisplay
        // and the js button links all run through it.
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓冲大小为8M
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        settings.setLightTouchEnabled(true);//激活WebView为“活跃(active)状态”
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);//缩放控件去掉
        settings.setSupportZoom(true);
        //设置默认缩放密度
        settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        settings.setUseWideViewPort(true);
        settings.setAllowContentAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setGeolocationEnabled(true); //显示地理位置
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        //在5.0的时候加载http和https混合模式网页
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop the WebView blocks http resources on https pages by default; this
            // setting loads them anyway.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        //滚动条覆盖在内容内部
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocus();
        // Handles links, resource requests, page completion and certificate errors for every page
        // in this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links hand the number to a dialer through ACTION_VIEW; returning false lets
                // the WebView go on with its own handling of the same URL.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return false;
                }
                // When no hit-test result is available the URL is loaded explicitly and true tells
                // the WebView it was handled; otherwise the default client decides, which keeps
                // the page in this WebView.
                WebView.HitTestResult result = view.getHitTestResult();
                // null 值了解HitTestResult 可以查看 api
                if (!TextUtils.isEmpty(url)
                        && result == null) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The filter always receives the lower-cased form of the address.
                String lowerCaseUrl = url.toLowerCase();
                boolean isAd = AdBlockFilter.isAdBlockUrl(WebViewAct.this, lowerCaseUrl);
                if (isAd) {
                    // A response with no MIME type, encoding or data ends the request, so the
                    // matched resource is never fetched. Other requests go to the default, which
                    // returns null and lets the WebView load them normally.
                    return new WebResourceResponse(null, null, null);

                }
                return super.shouldInterceptRequest(view, lowerCaseUrl);


            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // AppReload runs after every finished page, including history steps and pages
                // opened from button links; a page that does not define it only gets a script
                // error in its console.
                super.onPageFinished(view, url);
                //当网页结束是执行页面刷新
                webView.loadUrl("javascript:AppReload()");


            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书错误时取消加载
                super.onReceivedSslError(view, handler, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Pairs with the code 0 sent by openUrl, hiding the loading dialog once progress
                // reaches 100.
                if (newProgress == 100) {
                    uiHandler.sendEmptyMessage(1);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
                // A title containing "Webapp/" leaves the header blank; any other title replaces
                // the header text.
                if (s.contains("Webapp/")) {
                    title.setText("");

                } else {
                    title.setText(s);
                }
            }

            // Returning true promises the WebView that filePathCallback will be answered;
            // handleFileChooserResult calls it once when the chooser returns.
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooser();
                return true;

            }
        });

        // Downloads are not handled by the WebView itself; WebDownloadListener saves them to
        // external storage and opens them.
        webView.setDownloadListener(new WebDownloadListener());

        //指安卓内部代码运行JS，myobj是提供给js使用的对象名，this是绑定到JS里面的本地对象
        webView.addJavascriptInterface(this, "myobj");

        //给url中字符串拼接
        String url = "";
        //添加时间戳
        String timeParam = ""; //时间戳的拼接链接
        // These values are filled only in the type 2 and 3 branches; when urltype is absent or not
        // 2, 3 or 4, no page is loaded at all.
        String curTime = ""; //时间戳的时间
        //添加签名
        String sig = "";
        //sessionId
        String sessionId = "";
        String apikey = "";

        if (!TextUtils.isEmpty(urlType)) {
            //webapp方式
            if (urlType.equals("2")) {
                // trim drops stray whitespace from the extra before placeholders are matched.
                url = appUrl.trim();
                // sig is computed from the same sessionId and timestamp that are later appended as
                // sid and time.
                sessionId = ap.getRegion();
                apikey = ap.getGrade();

                //添加时间戳
                curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                // URLEncoder turns the space in the timestamp into + and each colon into %3A.
                timeParam = "&time=" + URLEncoder.encode(curTime);
                //添加签名
                RequestHelper adapter = new RequestHelper(ap);
                sig = adapter.signParams(sessionId, curTime);
                //把url中的@参数替换成对应的值
                while (url.indexOf("@") != -1) {
                    // Each pass takes the first token found in the fixed order below: its first
                    // occurrence becomes "&token=value" and later occurrences of the same token
                    // are dropped. Then the loop re-scans, ending when no @ remains. For example
                    // "x.php?a=1@userName@device" becomes "x.php?a=1&userName=" plus the user name
                    // plus "@device" on the first pass, and "&device=teacher" is added on the
                    // second. Values go in unencoded, so a value containing one of the tokens is
                    // expanded on a later pass.
                    if (url.indexOf("@userName")!=-1) {
                        String[] userNameSplit=url.split("@userName");
                        // split takes a regex, but no token here holds a metacharacter, so each is
                        // matched literally; split drops trailing empty pieces, which does not
                        // matter since the pieces are only re-joined.
                        url=userNameSplit[0]+"&userName="+ap.getUserInfo().getUserName();
                        for (int i = 1; i <userNameSplit.length ; i++) {
                            url+=userNameSplit[i];
                        }
                    }else if (url.indexOf("@teacher_name")!=-1){
                        String[] teacher_nameSplit=url.split("@teacher_name");
                        url=teacher_nameSplit[0]+"&teacher_name="+ap.getUserInfo().getName();
                        for (int i = 1; i <teacher_nameSplit.length ; i++) {
                            url+=teacher_nameSplit[i];
                        }
                    }else if (url.indexOf("@school_name")!=-1){
                        String[] school_nameSplit=url.split("@school_name");
                        url=school_nameSplit[0]+"&school_name="+ap.getSchool().getSchool_name();
                        for (int i = 1; i <school_nameSplit.length ; i++) {
                            url+=school_nameSplit[i];
                        }
                    }else if (url.indexOf("@userId")!=-1){
                        String[] userIdSplit=url.split("@userId");
                        url=userIdSplit[0]+"&userId="+ap.getUserInfo().getUserId();
                        for (int i = 1; i <userIdSplit.length ; i++) {
                            url+=userIdSplit[i];
                        }
                    }else if (url.indexOf("@name")!=-1){
                        String[] nameSplit=url.split("@name");
                        url=nameSplit[0]+"&name="+ap.getUserInfo().getName();
                        for (int i = 1; i <nameSplit.length ; i++) {
                            url+=nameSplit[i];
                        }
                    }else if (url.indexOf("@school_type")!=-1){
                        String[] school_typeSplit=url.split("@school_type");
                        url=school_typeSplit[0]+"&school_type="+ap.getSchool().getSchool_type();
                        for (int i = 1; i <school_typeSplit.length ; i++) {
                            url+=school_typeSplit[i];
                        }
                    }else if (url.indexOf("@cur_school_term")!=-1){
                        String[] cur_school_termSplit=url.split("@cur_school_term");
                        url=cur_school_termSplit[0]+"&cur_school_term="+ap.getUserInfo().getCur_school_term();
                        for (int i = 1; i <cur_school_termSplit.length ; i++) {
                            url+=cur_school_termSplit[i];
                        }
                    }else if (url.indexOf("@user_type_id")!=-1){
                        String[] user_type_idSplit=url.split("@user_type_id");
                        url=user_type_idSplit[0]+"&user_type_id="+ap.getUserInfo().getUser_type_id();
                        for (int i = 1; i <user_type_idSplit.length ; i++) {
                            url+=user_type_idSplit[i];
                        }
                    }else if (url.indexOf("@cur_school_year")!=-1){
                        String[] cur_school_yearSplit=url.split("@cur_school_year");
                        url=cur_school_yearSplit[0]+"&cur_school_year="+ap.getUserInfo().getCur_school_year();
                        for (int i = 1; i <cur_school_yearSplit.length ; i++) {
                            url+=cur_school_yearSplit[i];
                        }
                    }else if (url.indexOf("@mobile_number")!=-1){
                        String[] mobile_numberSplit=url.split("@mobile_number");
                        url=mobile_numberSplit[0]+"&mobile_number="+ap.getUserInfo().getMobile_number();
                        for (int i = 1; i <mobile_numberSplit.length ; i++) {
                            url+=mobile_numberSplit[i];
                        }
                    }else if (url.indexOf("@teacher_id")!=-1){
                        String[] teacher_idSplit=url.split("@teacher_id");
                        url=teacher_idSplit[0]+"&teacher_id="+ap.getUserInfo().getTeacher_id();
                        for (int i = 1; i <teacher_idSplit.length ; i++) {
                            url+=teacher_idSplit[i];
                        }
                    }else if (url.indexOf("@device")!=-1){
                        String[] deviceSplit=url.split("@device");
                        // Unlike the other tokens, @device always becomes the fixed value teacher
                        // rather than a value from ap.
                        url=deviceSplit[0]+"&device=teacher";
                        for (int i = 1; i <deviceSplit.length ; i++) {
                            url+=deviceSplit[i];
                        }
                    }else {
                        // An @ that starts none of the tokens ends the loop, leaving it and
                        // everything after it as it is.
                        break;
                    }
                }
                // The suffix order is fixed: sid, time, the string returned by signParams, then
                // key; the signature string is appended without any separator added here.
                url += "&sid=";
                //拼接sessionId,为了防止中文乱码编码
                url += URLEncoder.encode(sessionId);
                //拼接时间戳
                url += timeParam;
                //拼接签名
                url += sig;
                url += "&key=";
                //拼接apiKey
                url += URLEncoder.encode(apikey);
                // openUrl decides between the external download path and loading in the WebView.
                openUrl(webView, url);
            } else if (urlType.equals("3")) {
                url = appUrl.trim();
                sessionId = ap.getRegion();
                apikey = ap.getGrade();

                //添加时间戳
                curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                timeParam = "&time=" + URLEncoder.encode(curTime);
                //添加签名
                RequestHelper adapter = new RequestHelper(ap);
                sig = adapter.signParams(sessionId, curTime);
                // Placeholders are expanded only when the address has a query string, and type 3
                // knows only @teacher_name and @school_name, so any other @ ends the loop.
                if (url.indexOf("?") != -1) {

                    while (url.indexOf("@") != -1) {
                        if (url.indexOf("@teacher_name") != -1) {
                            String[] teacher_nameSplit = url.split("@teacher_name");
                            url = teacher_nameSplit[0] + "&teacher_name=" + ap.getUserInfo().getName();
                            for (int i = 1; i < teacher_nameSplit.length; i++) {
                                url += teacher_nameSplit[i];
                            }
                        } else if (url.indexOf("@school_name") != -1) {
                            String[] school_nameSplit = url.split("@school_name");
                            url = school_nameSplit[0] + "&school_name=" + ap.getSchool().getSchool_name();
                            for (int i = 1; i < school_nameSplit.length; i++) {
                                url += school_nameSplit[i];
                            }

                        } else {
                            break;
                        }

                    }

                }

                openUrl(webView, url);

            } else if (urlType.equals("4")) {
                // The scanner is started with the webappflag extra; its reply reaches
                // onActivityResult under Intent_Case.
                intentx = new Intent(WebViewAct.this, CaptureActivity.class);
                intentx.putExtra("webappflag", "webappflag");

                startActivityForResult(intentx, Intent_Case);

            }

        }


    }

    /**
     * @param jsondatas json数据
     */

    @JavascriptInterface
    public void AppCallBack(String jsondatas) {

        // Double quotes are removed first and single quotes then become double quotes, so pages
        // send JSON written with single quotes: [{'function_name':'action_back','type':'close'}]
        // becomes valid JSON. A double quote inside a value is lost, and an apostrophe inside a
        // value makes parsing fail, which handleCommands catches. This method runs on the
        // WebView's bridge thread, not the main thread.
        jsondatas = jsondatas.replace("\"", "");
        jsondatas = jsondatas.replaceAll("'", "\"");
        handleCommands(jsondatas);


    }

    /**
     * 根据网页传来的json数据设置按钮及点击事件
     *
     * @param jsondatas json数据
     */

    public void handleCommands(String jsondatas) {
        // Any JSON error, including a key missing from one entry since getString throws for it, is
        // caught below and stops the remaining entries; changes made by earlier entries stay in
        // place.
        try {
            JSONArray jsonArray = new JSONArray(jsondatas);
            // An empty list clears both button texts through code 10; the icon and the button
            // listeners stay as they were.
            if (jsonArray.length() == 0) {
                Message msg = Message.obtain();
                msg.what = 10;
                uiHandler.sendMessage(msg);
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Entries are processed in order and share the fields above, so when several
                    // entries set examineLink, initiateLink or authCode, the last one is what
                    // every click listener uses.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    //按钮的功能
                    String functionName = jsonObject.getString("function_name");
                    // Matching is by substring, so any function_name containing "button" describes
                    // a review or initiate button.
                    if (functionName.contains("button")) {
                        //按钮内容类型
                        String type = jsonObject.getString("type");

                        // The link decides which button an entry drives: "examine" in it means the
                        // review button and "initiate" the initiate button; a link containing
                        // neither changes no text.
                        buttonLink = jsonObject.getString("link");
                        if (buttonLink != null) {


                            // type is also matched by substring, checked as "text", "ico", then
                            // "both", so a type containing several of these takes the first match.
                            if (type.contains("text")) {
                                if (buttonLink.contains("examine")) {
                                    examineLink = jsonObject.getString("link");

                                    // With an auth_code the entry's own text is shown only if the
                                    // permission reply is 1, and it is sent from that reply's
                                    // callback; without one a fixed default label is shown at
                                    // once. Integer.valueOf throws for a non-numeric code, which
                                    // ends the whole list.
                                    if (jsonObject.has("auth_code")) {
                                        authCode = jsonObject.getString("auth_code");
                                        examineText = jsonObject.getString("text");
                                        requestAuthAndNotify("", 4, Integer.valueOf(authCode));
                                    } else {
                                        examineText = "审核";

                                        Message msg = Message.obtain();
                                        msg.what = 4;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("text", examineText);
                                        msg.setData(bundle);
                                        uiHandler.sendMessage(msg);
                                    }


                                } else if (buttonLink.contains("initiate")) {
                                    initiateLink = jsonObject.getString("link");
                                    if (jsonObject.has("auth_code")) {
                                        authCode = jsonObject.getString("auth_code");
                                        initiateText = jsonObject.getString("text");
                                        requestAuthAndNotify("", 5, Integer.valueOf(authCode));
                                    } else {
                                        initiateText = "发起";
                                        Message msg = Message.obtain();
                                        msg.what = 5;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("text", initiateText);
                                        msg.setData(bundle);
                                        uiHandler.sendMessage(msg);
                                    }


                                }
                                // Once both texts are known, code 8 sets them together. With an
                                // auth_code this depends on authStatus as it stands now:
                                // requestAuthAndNotify sets it to 0 on entry and only its later
                                // network reply can make it 1.
                                if (jsonObject.has("auth_code")) {
                                    authCode = jsonObject.getString("auth_code");
                                    if (authStatus == 1) {
                                        if (examineText != null && initiateText != null) {
                                            Message msg = Message.obtain();
                                            msg.what = 8;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("texta", examineText);
                                            bundle.putString("textb", initiateText);
                                            msg.setData(bundle);
                                            uiHandler.sendMessage(msg);
                                        }

                                    }

                                } else {
                                    // Without an auth_code the combined message is sent as soon as
                                    // both texts are non-null, which includes texts kept from
                                    // earlier entries or earlier command lists.
                                    if (examineText != null && initiateText != null) {
                                        Message msg = Message.obtain();
                                        msg.what = 8;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("texta", examineText);
                                        bundle.putString("textb", initiateText);
                                        msg.setData(bundle);
                                        uiHandler.sendMessage(msg);
                                    }

                                }



                            } else if (type.contains("ico")) {

                                // For an icon entry, a click on the icon calls the page function
                                // SetDisplay only when there is no auth_code; an entry with one
                                // sets no icon listener here.
                                if (jsonObject.getString("pic") != null) {
                                    //显示图标的链接
                                    String btn_pic_path = jsonObject.getString("pic");
                                    if (jsonObject.has("auth_code")) {
                                        authCode = jsonObject.getString("auth_code");
                                        // The request sends code 6 with the icon address once its
                                        // reply grants the right; the check just after reads
                                        // authStatus straight after the reset to 0 inside
                                        // requestAuthAndNotify.
                                        requestAuthAndNotify(btn_pic_path, 6, Integer.valueOf(authCode));
                                        if (authStatus == 1) {
                                            Message msg = Message.obtain();
                                            msg.what = 6;
                                            msg.obj = btn_pic_path;
                                            uiHandler.sendMessage(msg);
                                        }
                                    } else {
                                        Message msg = Message.obtain();
                                        msg.what = 6;
                                        msg.obj = btn_pic_path;
                                        uiHandler.sendMessage(msg);
                                        iconView.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                webView.loadUrl("javascript:SetDisplay()");
                                            }
                                        });
                                    }


                                }


                            } else if (type.contains("both")) {

                                // For "both" the pic key is needed alongside link, and the review
                                // or initiate choice again comes from the link; codes 7 and 9
                                // carry the picture in msg.obj and the text in the bundle.
                                String btn_pic_path = jsonObject.getString("pic");

                                if (type.contains("both")) {
                                    if (buttonLink.contains("examine")) {
                                        examineLink = jsonObject.getString("link");
                                        if (jsonObject.has("auth_code")) {
                                            authCode = jsonObject.getString("auth_code");
                                            examineText = jsonObject.getString("text");
                                            requestAuthAndNotify(btn_pic_path, 7, Integer.valueOf(authCode));
                                        } else {
                                            examineText = "审核";

                                            Message msg = Message.obtain();
                                            msg.what = 7;
                                            msg.obj = btn_pic_path;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("texta", examineText);
                                            msg.setData(bundle);
                                            uiHandler.sendMessage(msg);
                                        }


                                    } else if (buttonLink.contains("initiate")) {
                                        initiateLink = jsonObject.getString("link");
                                        if (jsonObject.has("auth_code")) {
                                            authCode = jsonObject.getString("auth_code");
                                            initiateText = jsonObject.getString("text");
                                            requestAuthAndNotify(btn_pic_path, 9, Integer.valueOf(authCode));
                                        } else {
                                            initiateText = "发起";

                                            Message msg = Message.obtain();
                                            msg.what = 9;
                                            msg.obj = btn_pic_path;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("textb", initiateText);
                                            msg.setData(bundle);
                                            uiHandler.sendMessage(msg);
                                        }


                                    }
                                }
                            }
                        }

                        // link_type is read for every button entry, so an entry without it throws
                        // and ends processing; it chooses how both buttons act when clicked.
                        linkType = jsonObject.getString("link_type");


                        if (linkType.contains("url")) {

                            // Listeners on both views are replaced each time a button entry
                            // arrives; at click time they read examineLink, initiateLink and
                            // authCode, so both links must have been set by then.
                            reviewView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (examineLink.contains("examine")) {
                                        if (authCode != null) {
                                            // A click asks for the permission again with code 110,
                                            // which uiHandler ignores, so the reply only updates
                                            // authStatus; the page is loaded without waiting for
                                            // it.
                                            requestAuthAndNotify("", 110, Integer.valueOf(authCode));
                                        }
                                        webView.loadUrl(examineLink);
                                    }
                                }
                            });

                            startView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (initiateLink.contains("initiate")) {
                                        if (authCode != null) {
                                            requestAuthAndNotify("", 110, Integer.valueOf(authCode));
                                        }
                                        webView.loadUrl(initiateLink);

                                    }
                                }
                            });


                        } else if (linkType.contains("js")) {
                            reviewView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (examineLink.contains("examine")) {
                                        if (authCode != null) {
                                            requestAuthAndNotify("", 110, Integer.valueOf(authCode));
                                        }
                                        // For js links the stored text, such as approve(12), is
                                        // turned by buildJsCall into approve("12") and run in the
                                        // page.
                                        webView.loadUrl("javascript:" + buildJsCall(examineLink));
                                    }
                                }
                            });

                            startView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (initiateLink.contains("initiate")) {
                                        if (authCode != null) {
                                            requestAuthAndNotify("", 110, Integer.valueOf(authCode));
                                        }
                                        webView.loadUrl("javascript:" + buildJsCall(initiateLink));

                                    }
                                }
                            });


                        } else if (linkType.contains("app")) {

                        }



                    } else if (functionName.contains("action_back")) {
                        // An action_back entry always hides the icon with code 11, then rebinds
                        // the back button by its type; a type matching none of url, js or close
                        // keeps the current back behaviour.
                        Message msg = Message.obtain();
                        msg.what = 11;
                        uiHandler.sendMessage(msg);

                        String type = jsonObject.getString("type");
                        if (type.contains("url")) {
                            //返回按钮的链接
                            backLink = jsonObject.getString("link");
                            back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The back button now loads backLink directly instead of
                                    // stepping back in history.
                                    webView.loadUrl(backLink);
                                }
                            });


                        } else if (type.contains("js")) {
                            //返回按钮的js方法
                            backLink = jsonObject.getString("link");
                            back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Only a link containing "(" is run; buildJsCall also needs a
                                    // later ")", and a link without "(" makes the click do
                                    // nothing.
                                    if (backLink.contains("(")) {
                                        webView.loadUrl("javascript:" + buildJsCall(backLink));
                                    }
                                }
                            });


                        } else if (type.contains("close")) {
                            // With type close the back button closes the activity without
                            // consulting WebView history.
                            back.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    finish();
                                }
                            });

                        }
                    }


                }
            }
        } catch (Exception e) {
            // Errors are only printed; the page gets no reply and the changes already made from
            // this list remain.
            e.printStackTrace();
        }
    }



    /**
     * Holds the argument text of the latest buildJsCall and is overwritten on every call.
     */
    private String jsArguments;

    /**
     * Keeps the name before the last "(" and wraps everything between the first "(" and the last
     * ")" in double quotes, so exactly one string argument is passed: show(a,b) becomes
     * show("a,b"). The link must contain "(" and a later ")", or substring throws; a double quote
     * inside the arguments would end the string early.
     */
    private String buildJsCall(String link) {

        String function_name = link.substring(0, link.lastIndexOf("("));
        //获取js方法传递的参数
        jsArguments = link.substring(link.indexOf("(") + 1, link.lastIndexOf(")"));
        jsArguments = "(\"" + jsArguments + "\")";
        String jsLink = function_name + jsArguments;
        return jsLink;
    }


    /**
     * An address with "attach.php" after its first character goes to openThunderApp; anything else
     * shows the loading dialog with code 0 and loads in the given WebView, where onProgressChanged
     * hides the dialog again.
     */
    public void openUrl(WebView webView, String url) {


        if (url.indexOf("attach.php") > 0) {
            openThunderApp(url);
        } else if (url.indexOf("attach.php") > 0) {
            openThunderApp(url);
        } else {
            uiHandler.sendEmptyMessage(0);
            webView.loadUrl(url);
        }

    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // Back is consumed here so the activity is not closed while the WebView still has history.
        if (keyCoder == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish(keyCoder);
            return true;
        }
        if (keyCoder == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish(keyCoder);
            return true;
        }
        // The menu key opens NewMainActivity on top of this screen and is consumed; other keys get
        // the default handling.
        if (keyCoder == KeyEvent.KEYCODE_MENU) {
            Intent intent = new Intent();
            intent.setClass(WebViewAct.this, NewMainActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCoder, event);
    }

    //返回页面
    public void goBackOrFinish(int keyCoder) {
        // Same rule as the header back button: history first, then close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    //启动迅雷
    private void openThunderApp(String url) {
        //复制下载链接
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The address is put on the clipboard before either launch, so it stays available for
        // pasting in whichever app opens.
        clipboardManager.setText(url);
        Intent intent = new Intent();
        // An explicit component of one fixed external app is tried first; isIntentResolvable
        // checks it is installed so startActivity is called for it only when it can resolve.
        ComponentName componentName = new ComponentName("com.xunlei.thunder", "com.xunlei.thunder.Thunder");
        intent.setComponent(componentName);
        intent.setAction(Intent.ACTION_MAIN);
        boolean isOpenThunderSuccess = isIntentResolvable(this, intent);
        if (isOpenThunderSuccess) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        } else {
            // Otherwise the address is opened with ACTION_VIEW, letting the system choose a
            // browser or other handler.
            Uri uri = Uri.parse(url);
            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
            intent2.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent2);
        }
    }

    /**
     * True when queryIntentActivities returns at least one match under MATCH_DEFAULT_ONLY, false
     * on an empty list.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        List<ResolveInfo> list =
                context.getPackageManager().queryIntentActivities(
                        intent, PackageManager.MATCH_DEFAULT_ONLY
                );
        int response = list.size();
        if (response > 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks only that external storage is mounted, then hands the URL to a new DownloadTask.
     */
    private class WebDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            //判断SD卡是否挂载
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Without mounted storage a long toast is shown and nothing is downloaded.
                Toast.makeText(WebViewAct.this, "需要SD卡。", Toast.LENGTH_LONG).show();
                return;
            }
            //使用异步方式来下载
            new DownloadTask().execute(url);
        }
    }

    //异步下载文件并打开
    private class DownloadTask extends AsyncTask<String, Void, String> {
        /**
         * Runs the download on a background thread; onPreExecute shows the progress dialog and
         * onPostExecute passes the returned file name, or null on failure, to openDownloadedFile.
         */
        @Override
        protected String doInBackground(String... params) {
            return download(params);
        }

        @Override
        protected void onPostExecute(String filePath) {
            //下载完毕文件后打开文件
            openDownloadedFile(filePath);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            handleProgress(values);
        }

        public DownloadTask() {
            super();
        }

        //响应下载
        protected String download(String... params) {
            // Only the first parameter is used, so each task downloads one URL.
            String down_url = params[0];//获取URL
            //获取文件名中文解码UTF-8
            String fileName = new File(URLDecoder.decode(down_url.substring(down_url.lastIndexOf("/") + 1))).getName();
            // Empty, "." and ".." do not name a file in the storage root, so the task reports
            // failure with null.
            if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
                return null;
            }
            // The file goes straight into the external storage root, and an older file of the same
            // name is deleted first.
            String directory = Environment.getExternalStorageDirectory() + "/" + fileName;
            File file = new File(directory);
            if (file.exists()) {
                file.delete();
            }
            try {
                URL url = new URL(down_url);//获取URL
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();//打开HttpRul链接
                conn.setRequestMethod("GET");//指定请求方式
                // Only the read timeout is set; connecting uses the default timeout.
                conn.setReadTimeout(5000);//设置读取超时时间
                conn.connect();//连接
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//判断服务器是否响应200
                    InputStream is = conn.getInputStream();
                    if (conn.getContentLength() <= 0) {
                        System.out.println("无法获知文件大小 ");
                    }
                    if (is == null) {
                        System.out.println("无法获取文件");
                    }
                    //调用方法来保存文件
                    saveStreamToFile(fileName, is);
                    is.close();
                }
                return fileName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only through an exception, such as a malformed URL or a network failure;
            // openDownloadedFile then shows the error toast.
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        //打开文档
        protected void openDownloadedFile(String filePath) {
            // The progress dialog is dismissed first, whether the download worked or not.
            super.onPostExecute(filePath);
            dismissProgressDialog();
            if (filePath == null) {
                Toast toast = Toast.makeText(WebViewAct.this, "连接错误！请稍后再试！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // The path is rebuilt from the same storage root used by download, so it points at the
            // file just saved.
            String dirPath = Environment.getExternalStorageDirectory() + "/" + filePath;
            File file = new File(dirPath);
            Intent intent = createOpenFileIntent(file);
            startActivity(intent);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        protected void handleProgress(Void... values) {
            super.onProgressUpdate(values);
        }



    }


    //***获取文件类型，然后打开文件***
    public Intent createOpenFileIntent(File file) {
        // The file URI and the MIME type from getMimeType form an ACTION_VIEW intent, so the
        // system picks a viewer by type.
        Uri uri = Uri.fromFile(file);
        String fileType = getMimeType(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, fileType);
        return intent;
    }

    /**
     * 保存流保存到本地
     *
     * @param fileName    文件名称
     * @param inputStream 输入流，也就是文件的字节流
     */
    public void saveStreamToFile(String fileName, InputStream inputStream) {
        //判断是否有SD卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Writes only when external storage is mounted; otherwise returns without reading the
            // stream.
            String directory = Environment.getExternalStorageDirectory() + "/" + fileName;
            System.out.println("directory..." + directory + "...fileName" + fileName);
            File file = new File(directory);
            try {
                FileOutputStream output = new FileOutputStream(file);
                int temp = 0;
                // Copies in 2048-byte chunks until read returns -1; a failure is printed and
                // leaves whatever was written so far.
                byte[] buffer = new byte[2048];
                while ((temp = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, temp);
                }
                output.flush();
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取文件的MIME类型(文件格式)
     *
     * @param file 文件
     * @return 文件MIME类型
     */
    private String getMimeType(File file) {
        //获取文件后缀名
        String end = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
        System.out.println("end...." + end);
        if (end.equals("pdf")) {
            return "application/pdf";
        } else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            return "audio/*";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            return "video/*";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
            return "image/*";
        } else if (end.equals("apk")) {
            return "application/vnd.android.package-archive";
        } else if (end.equals("csv")) {
            return "text/comma-separated-values";
        } else if (end.equals("xls")) {
            return "application/vnd.ms-excel";
        } else {
            return "*/*";
        }
    }

    //进度条
    private void showProgressDialog() {
        // A dialog is created only when none exists, and the dismiss listener clears the field so
        // the next download builds a new one. It can be cancelled with the back key but not by
        // touching outside; cancelling does not stop the task.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("正在加载 ，请等待...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    progressDialog = null;
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Clears the field as the dismiss listener also does, so a second call does nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Both upload callbacks and the scanner reply arrive here; requestCode selects which.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE: //文件上传
                // Returns early when no upload callback is waiting, for example when one was
                // already answered.
                if (uploadMessage == null && uploadMessageAboveL == null) {
                    return;
                }
                // result is null for a cancelled chooser or one that returned no intent; the
                // single-URI callback then gets cameraUri instead.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                // When the array callback is waiting it takes precedence, and
                // handleFileChooserResult decides the URIs.
                if (uploadMessageAboveL != null) {
                    handleFileChooserResult(requestCode, resultCode, intent);
                } else if (uploadMessage != null) {
                    if (result == null) {
                        uploadMessage.onReceiveValue(cameraUri);
                        uploadMessage = null;
                    } else {
                        uploadMessage.onReceiveValue(result);
                        uploadMessage = null;
                    }
                }
                break;
            case Intent_Case: //扫码
                // The scanner reports success with result code 307 and the scanned text in the
                // RESULT extra.
                if (resultCode == 307) {
                    saomaValue = intent.getStringExtra("RESULT");
                    // The login address comes from ServerSetting.apply on a fixed base ending in
                    // "?", so the first parameter is appended as "sid=" without "&".
                    String url = ServerSetting.apply("http://m.school.example:8060/Public/login?");
                    //sessionId
                    String sessionId = ap.getRegion();
                    String apikey = ap.getGrade();
                    String timeParam = ""; //时间戳的拼接链接
                    String curTime = ""; //时间戳的时间
                    String sig = "";
                    //添加时间戳
                    curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    timeParam = "&time=" + URLEncoder.encode(curTime);
                    // As in onCreate, the signature is computed from the session value and
                    // timestamp that are also sent as sid and time.
                    RequestHelper adapter = new RequestHelper(ap);
                    sig = adapter.signParams(sessionId, curTime);
                    String check = "&keyword=" + URLEncoder.encode(saomaValue);
                    // Parameter order is sid, time, signature, keyword, key; a scan text "A B"
                    // becomes keyword=A+B.
                    url += "sid=" + URLEncoder.encode(sessionId);
                    url += timeParam;
                    url += sig;
                    url += check;
                    url += "&key=" + URLEncoder.encode(apikey);
                    openUrl(webView, url);

                    break;
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled scan shows the cancel panel from the layout and a short toast,
                    // and no page is loaded.
                    RelativeLayout rl_scancancel = (RelativeLayout) findViewById(R.id.rl_scancancel);
                    rl_scancancel.setVisibility(View.VISIBLE);
                    TextView tv_msg = (TextView) findViewById(R.id.tv_scancancel);
                    tv_msg.setText("扫描取消");
                    Toast.makeText(WebViewAct.this, "扫描取消", Toast.LENGTH_SHORT).show();

                } else {
                    // Any other result code only shows a toast; execution then carries on into the
                    // default case, which does nothing.
                    Toast.makeText(WebViewAct.this, "扫描异常", Toast.LENGTH_SHORT).show();
                }

            default:
                break;
        }
    }

    /**
     * Offers gallery and camera apps in one chooser; cameraUri is fixed before launching so each
     * result path can fall back to it.
     */
    private void openImageChooser() {
        //来源可以为拍照和文件
        File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "melrator.xzd.ihere.com");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        // Naming by the current time in milliseconds gives each chooser its own target file.
        String path = imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        cameraUri = Uri.fromFile(new File(path));
        List<Intent> cameraIntents = new ArrayList<Intent>();
        // One explicit capture intent is built per camera app found, each told through
        // EXTRA_OUTPUT to write to cameraUri.
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        //获取可以拍照的Intent，然后添加到列表中
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String logPackageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(logPackageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            cameraIntents.add(intent);
        }
        //筛选出GET_CONTENT的Content获取内容，然后将选择结果放入chooserIntent
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // The gallery intent asks for openable images and is the chooser's main intent; the camera
        // intents appear beside it through EXTRA_INITIAL_INTENTS.
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        //创建chooser Intent
        Intent chooserIntent = Intent.createChooser(galleryIntent, "图片上传");
        //添加获取拍照和图库的Intent列表
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
        //启动Intent
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {

        // Returns for any other request code or when the callback was already answered.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // A camera app writing to EXTRA_OUTPUT may return no intent, so RESULT_OK with a null
            // intent is read as a photo at cameraUri.
            if (intent == null) {
                //通过拍照获取的文件uri
                results = new Uri[]{cameraUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multi-selection arrives as ClipData with one URI per item; a non-null data
                // string then replaces that array with its single URI.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // The callback is answered once and then cleared; when no URI was found, including a
        // cancelled chooser, cameraUri is passed.
        if (results != null) {
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        } else {
            results = new Uri[]{cameraUri};
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
        return;

    }

    /**
     * Asks the server whether the user has the function numbered auth_code and, if the reply
     * grants it, sends code what with the needed text and picture to uiHandler. what selects the
     * bundle: 4 and 5 use key text, 9 uses textb, 6 and 7 use texta, and other codes such as 110
     * send an empty bundle.
     */
    private void requestAuthAndNotify(final String btn_path, final int what, int auth_code) {
        // The right asked for now is not known until its reply, so an earlier reply's status does
        // not stand for it meanwhile.
        authStatus = 0;
        //网络请求,获取接口服务统一类
        ApiService service = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        //创建对象
        RequestHelper adapter = new RequestHelper(ap);
        //数据对象
        JSONObject data;
        // These are the columns asked back for each matching row.
        List<String> list = new ArrayList<>();
        list.add("function_type_id");
        list.add("user_id");
        // The request names the get_user_function table with getData; the condition pairs user_id,
        // filled from the user name, with function_id, the decimal auth_code.
        data = adapter.buildTableCmdRequest("getData", "get_user_function", "m");
        JSONObject callData = adapter.buildJson("user_id", ap.getUserInfo().getUserName(), "function_id", String.valueOf(auth_code));
        String tick = adapter.getCurrentTime();
        // The signature covers tick and the request JSON; the JSON sent below is rebuilt from the
        // same data, callData and column list.
        String sign = adapter.computeSignatureAt(tick, adapter.putRowData(adapter.putCond(data, callData), list));
        service.getResponse(adapter.putRowData(adapter.putCond(data, callData), list).toString(), tick, sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Any failure while reading the reply, including a null body, sets the
                        // status to -1.
                        try {
                            String result = response.body();
                            // A plain-digit body is taken as the status itself, so "1" grants and
                            // "0" denies; an empty body counts as digits-only, its parse throws
                            // and the status becomes -1.
                            if (TextUtils.isDigitsOnly(result)) {
                                authStatus = Integer.parseInt(result);
                            } else {
                                if (result != "") {
                                    JSONObject object = new JSONObject(result);
                                    int code = object.getInt("code");
                                    JSONObject results = object.getJSONObject("results");
                                    // results with a record_count must be present, or parsing
                                    // fails and the status becomes -1.
                                    int record_count = results.getInt("record_count");
                                    // For example
                                    // {"code":0,"results":{"record_count":1},"records":1} gives 1,
                                    // records 0 gives 0, and any nonzero code gives -1.
                                    if (code == 0) {
                                        if ((object.getInt("records") == 0)) { //无权限
                                            authStatus = 0;
                                        } else if (object.getInt("records") > 0) {
                                            authStatus = 1;
                                        } else {
                                            authStatus = 0;
                                        }
                                    } else {
                                        authStatus = -1;
                                    }
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            authStatus = -1;
                        }
                        //有权限
                        if (authStatus == 1) {
                            // Only a status of exactly 1 updates the screen; 0 and -1 leave the
                            // buttons as they are.
                            Message msg = Message.obtain();
                            msg.what = what;
                            Bundle bundle = new Bundle();

                            if (what == 4) {
                                bundle.putString("text", examineText);

                            } else if (what == 9) {
                                msg.obj = btn_path;
                                bundle.putString("textb", initiateText);
                            } else if (what == 7 || what == 6) {
                                // Codes 6 and 7 both carry the picture in msg.obj; the handler
                                // ignores texta for code 6.
                                msg.obj = btn_path;
                                bundle.putString("texta", examineText);
                            } else if (what == 5) {
                                bundle.putString("text", initiateText);


                            }
                            msg.setData(bundle);
                            uiHandler.sendMessage(msg);
                        }
                    }


                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A network failure only records -1, and nothing is shown.
                        t.printStackTrace();
                        authStatus = -1;
                    }
                });
    }
}
