/*
 * Shows a web page in a WebView and lets that page configure two text buttons, an icon and the
 * back control by calling AppCallBack with a JSON array. applyConfig stores links, texts and the
 * auth code in fields and posts numbered messages to messageHandler, which changes the texts and
 * icon on the main thread. Entries carrying auth_code go through requestAuthAndNotify, which asks
 * the server whether the user holds that function and posts the same message only when an auth
 * flag is 1. Link clicks go through openUrl, which loads same-host pages in place and hands other
 * links to external apps. The page's file-chooser requests are answered in onActivityResult under
 * request code 10000.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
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
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;

/**
 * onCreate registers the activity with MyApplication, and the WebView exposes it to page script as
 * myobj, so AppCallBack is callable from JavaScript.
 */
public class DocProAct extends Activity{

    /**
     * Assigned in onCreate; every listener and callback below assumes onCreate has run.
     */
    private WebView webView;

    /**
     * Message 0 shows it when openUrl loads a same-host page, and message 1 hides it once page
     * progress reaches 100.
     */
    ProgressDialog progressDialog;

    private MyApplication app;

    TextView titleView;
    /**
     * Text controls filled from the page config: message 4 writes the primary one and message 5
     * the secondary one.
     */
    private TextView primaryTextView;
    private TextView secondaryTextView;


    LinearLayout backLayout;
    Button backButton;

    private ImageView iconView;

    /**
     * Holds the link of the last config entry read; click listeners use primaryLink, secondaryLink
     * and backLink instead.
     */
    private String link;
    private String backLink;
    private String linkType;
    /**
     * Listeners read these fields at click time, so a later config entry changes what an earlier
     * listener loads.
     */
    private String primaryLink;
    private String secondaryLink;

    /**
     * Scratch value for wrapCallArgument, overwritten on each call.
     */
    private String jsCall;

    /**
     * Keeps the auth_code of the most recent entry that had one; all click listeners read this one
     * shared value when clicked.
     */
    private String authCode;

    private String primaryText;
    private String secondaryText;


    /**
     * requestAuthAndNotify sets remoteAuth to 1 when the right is granted, 0 when it is absent or
     * pending, and -1 on an error reply or failed call; a gated message passes if either flag is
     * 1.
     */
    private int remoteAuth;
    private int localAuth;


    /**
     * Single-Uri chooser callback; onActivityResult uses it only when filesCallback is null, and
     * clears it after one delivery.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Set by onShowFileChooser and cleared in handleFileResult once the result has been delivered.
     */
    private ValueCallback<Uri[]> filesCallback;

    /**
     * Created as a field, so it is bound to the main thread; JavaScript-interface calls arrive on
     * a WebView background thread, which is why text and icon updates are posted here.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (Thread.currentThread().isInterrupted()) return;
            Message thisMessage = msg;
            switch (thisMessage.what) {
                // Codes: 0 shows and 1 hides the progress dialog, 4 to 9 set texts and icon, 10
                // clears both texts.
                case 0:progressDialog.show();break;
                case 1:progressDialog.hide();break;
                case 4:primaryTextView.setText(msg.getData().getString("text"));
                    secondaryTextView.setVisibility(View.GONE);break;
                case 5:secondaryTextView.setText(msg.getData().getString("text"));
                    primaryTextView.setVisibility(View.GONE);break;
                case 6:primaryTextView.setVisibility(View.GONE);
                    secondaryTextView.setVisibility(View.GONE);
                    // msg.obj must hold the image URL; a null obj makes toString throw here.
                    ImageLoader.getInstance().displayImage(msg.obj.toString(), iconView);break;
                case 7:secondaryTextView.setVisibility(View.GONE);
                    primaryTextView.setText(msg.getData().getString("texta"));
                    ImageLoader.getInstance().displayImage(msg.obj.toString(), iconView);break;
                case 8:secondaryTextView.setVisibility(View.GONE);
                    primaryTextView.setText(msg.getData().getString("texta"));
                    secondaryTextView.setText(msg.getData().getString("textb"));break;
                case 9:primaryTextView.setVisibility(View.GONE);
                    secondaryTextView.setText(msg.getData().getString("textb"));
                    // Case 9 expects msg.obj to be a Bitmap rather than a URL.
                    iconView.setImageBitmap((Bitmap) msg.obj);break;
                case 10:
                    // Case 10 falls through to default, which only breaks; it clears the texts but
                    // leaves view visibility as it was.
                    secondaryTextView.setText("");
                    primaryTextView.setText("");
                default:
                    break;
            }
        }
    };

    /**
     * Holds only the given context; onCreate registers its instances under the names doUpload and
     * do_action.
     */
    private class JsBridge {
        Context context;
        JsBridge(Context c) {
            this.context = c;
        }
    }

// 由网页调用，传入界面配置
    @JavascriptInterface
    public void AppCallBack(String lnks)
    {
        // Drops every double quote, then turns single quotes into double quotes, so the page may
        // send JSON written with single quotes: [{'type':'text'}] becomes [{"type":"text"}]. A
        // double quote inside a value is lost.
        String stringBuff;
        stringBuff = lnks.replace("\"","");
        stringBuff = stringBuff.replaceAll("'","\"");
        applyConfig(stringBuff);
    }

    /**
     * Each entry's function_name picks a branch: containing "button" configures texts, icon and
     * their click actions, and containing "action_back" rebinds the back control. A missing key or
     * bad number throws, and the catch ends the loop; entries handled before that stay applied.
     */
    private void applyConfig(String config) {
        try {

            JSONArray configArray = new JSONArray(config);
            // An empty array clears both texts through message 10.
            if(configArray.length() == 0)
            {
                Message message = Message.obtain();
                message.what = 10;
                messageHandler.sendMessage(message);
            }else
            {
                for (int j = 0; j < configArray.length(); j++) {
                    JSONObject obj = configArray.getJSONObject(j);

                    String functionName = obj.getString("function_name");

                    // JSONObject.getString throws on a missing key and does not return null, so an
                    // entry without link reaches the catch.
                    link = obj.getString("link");

                    if(functionName.contains("button"))
                    {
                        String type = obj.getString("type");
                        if(link!=null)
                        {
                            // A "text" entry gives the same link and text to both primary and
                            // secondary fields. For {type:'text', text:'A'}, two message 4 posts
                            // set the primary text to A, then message 8 sets both texts to A and
                            // hides the secondary view.
                            if(type.contains("text"))
                            {
                                primaryLink = obj.getString("link");
                                if(obj.has("auth_code")){

                                    authCode = obj.getString("auth_code");
                                    primaryText = obj.getString("text");
                                    // Integer.valueOf throws NumberFormatException on a
                                    // non-numeric code, which the outer catch absorbs.
                                    requestAuthAndNotify("", 4,Integer.valueOf(authCode));
                                }
                                else{
                                    primaryText = obj.getString("text");

                                    Message message = Message.obtain();
                                    message.what = 4;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("text",primaryText);
                                    message.setData(bundle);
                                    messageHandler.sendMessage(message);
                                }
                                secondaryLink = obj.getString("link");

                                if(obj.has("auth_code"))
                                {
                                    authCode = obj.getString("auth_code");
                                    secondaryText = obj.getString("text");
                                    requestAuthAndNotify("",4,Integer.valueOf(authCode));
                                }else{
                                    secondaryText = obj.getString("text");

                                    Message message = Message.obtain();
                                    message.what = 4;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("text",secondaryText);
                                    message.setData(bundle);
                                    messageHandler.sendMessage(message);
                                }

                                // requestAuthAndNotify has just reset remoteAuth to 0, so this
                                // test passes on remoteAuth only if that reply has already
                                // arrived.
                                if(obj.has("auth_code"))
                                {
                                    authCode = obj.getString("auth_code");
                                    if((localAuth==1||remoteAuth==1))
                                    {
                                        if(primaryText != null && secondaryText != null)
                                        {
                                            Message message = Message.obtain();
                                            message.what = 8;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("texta",primaryText);
                                            bundle.putString("textb",secondaryText);
                                            message.setData(bundle);
                                            messageHandler.sendMessage(message);
                                        }
                                    }
                                }else{
                                    if(primaryText != null && secondaryText != null)
                                    {
                                        Message message = Message.obtain();
                                        message.what = 8;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("texta",primaryText);
                                        bundle.putString("textb",secondaryText);
                                        message.setData(bundle);
                                        messageHandler.sendMessage(message);
                                    }
                                }

                            }else if(type.contains("ico"))
                            {
                                // getString throws when pic is absent, so this test only ever sees
                                // a value.
                                if(obj.getString("pic")!=null)
                                {
                                    String subUrl = obj.getString("pic");

                                    if(obj.has("auth_code")){
                                        authCode = obj.getString("auth_code");
                                        // When a flag is already 1, the icon is posted here and
                                        // may be posted again when the reply grants the right.
                                        requestAuthAndNotify(subUrl,6,Integer.valueOf(authCode));
                                        if(localAuth==1||remoteAuth==1){
                                            Message message = Message.obtain();
                                            message.what = 6;
                                            message.obj = subUrl;
                                            messageHandler.sendMessage(message);

                                        }
                                    }else{
                                        Message message = Message.obtain();
                                        message.what = 6;
                                        message.obj = subUrl;
                                        messageHandler.sendMessage(message);
                                    }
                                }
                            }else if(type.contains("both"))
                            {
                                // pic is read before the inner test, which repeats the outer one;
                                // without auth_code only primaryLink changes, and with it message
                                // 7 sets the primary text and icon after a grant.
                                String subUrl = obj.getString("pic");
                                if(type.contains("both"))
                                {
                                    primaryLink = obj.getString("link");

                                    if(obj.has("auth_code"))
                                    {
                                        authCode = obj.getString("auth_code");

                                        primaryText = obj.getString("text");

                                        requestAuthAndNotify(subUrl,7,Integer.valueOf(authCode));

                                    }
                                }
                            }
                        }
                        // Read for every button entry whatever its type; "url" loads the stored
                        // link, "js" runs it as a script call, and "app" binds nothing.
                        linkType = obj.getString("link_type");
                        if(linkType.contains("url"))
                        {
                            // Order 110 has no case in messageHandler, so a granted reply to this
                            // request only updates remoteAuth; the link loads whatever the reply.
                            primaryTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(authCode!=null) {
                                        requestAuthAndNotify("", 110,Integer.valueOf(authCode));
                                    }
                                    webView.loadUrl(primaryLink);
                                }
                            });
                            secondaryTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(authCode!=null) {
                                        requestAuthAndNotify("", 110,Integer.valueOf(authCode));
                                    }
                                    webView.loadUrl(secondaryLink);
                                }
                            });
                        }else if(linkType.contains("js"))
                        {
                            primaryTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(authCode!=null) {
                                        requestAuthAndNotify("", 110,Integer.valueOf(authCode));
                                    }
                                    // For primaryLink "open(3)" this loads javascript:open("3").
                                    webView.loadUrl("javascript:"+wrapCallArgument(primaryLink));
                                }
                            });
                            secondaryTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(authCode!=null) {
                                        requestAuthAndNotify("", 110, Integer.valueOf(authCode));
                                    }
                                    webView.loadUrl("javascript:"+wrapCallArgument(secondaryLink));
                                }
                            });
                        }else if(linkType.contains("app"))
                        {

                        }
                    }else if(functionName.contains("action_back"))
                    {
                        // type is read before link, so an entry without type throws even if link
                        // is present.
                        String type = obj.getString("type");

                        if(obj.getString("link")!=null)
                        {
                            backLink = obj.getString("link");
                        }

                        if(backLink!=null)
                        {
                            // A type matching none of url, js or close leaves the previous back
                            // listener in place.
                            if(type.contains("url"))
                            {
                                // Replaces the onCreate listener, so this back control no longer
                                // steps through history or clears the texts.
                                backLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        webView.loadUrl(backLink);
                                    }
                                });
                            }else if(type.contains("js"))
                            {
                                backLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        webView.loadUrl("javascript:"+wrapCallArgument(backLink));
                                     }
                                });
                            }else if(type.contains("close"))
                            {
                                backLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the text before the last "(" as the function and wraps everything between the first
     * "(" and the last ")" in one pair of double quotes. Example: "show(5,a)" becomes show("5,a"),
     * so several arguments arrive as one string. source must contain "(" followed by ")", or
     * substring throws.
     */
    private String wrapCallArgument(String source){

        String jsRef = source.substring(0,source.lastIndexOf("("));
        jsCall = source.substring(source.indexOf("(")+1,source.lastIndexOf(")"));

        jsCall = "(\""+jsCall+"\")";

        source = jsRef+jsCall;

        return source;
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Translucent status bar is applied only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.act_doc);
        app = (MyApplication) getApplicationContext();
        // addActivity is given this activity right after the layout is set.
        app.addActivity(this);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("公文处理");

        primaryTextView = (TextView) findViewById(R.id.shenheng);
        secondaryTextView = (TextView) findViewById(R.id.faqi);
        iconView = (ImageView) findViewById(R.id.imavepic);

        backLayout = (LinearLayout) findViewById(R.id.back);
        backButton = (Button) findViewById(R.id.backmain);

        // Default back action: step back in web history or close, then clear both texts with
        // message 10.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(webView.canGoBack())
                {
                    webView.goBack();
                }else{
                    finish();
                }

                Message message = Message.obtain();
                message.what= 10;

                messageHandler.sendMessage(message);
            }
        });

        // Same behaviour as backLayout's default listener; page config never rebinds this button.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(webView.canGoBack())
                {
                    webView.goBack();
                }else{
                    finish();
                }

                Message message = Message.obtain();
                message.what= 10;

                messageHandler.sendMessage(message);

            }
        });

        webView = (WebView) findViewById(R.id.webView);

        // JavaScript must be on for AppCallBack, the AppReload call and every javascript: URL
        // loaded below.
        webView.getSettings().setJavaScriptEnabled(true);

        // Pages are always fetched from the network, never served from the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Returning true stops the WebView loading links itself; openUrl loads same-host links
        // explicitly and sends the rest elsewhere, after message 10 clears the texts.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Message message = Message.obtain();
                message.what=10;

                messageHandler.sendMessage(message);

                openUrl(view, url);

                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView,s);
                // After each page finishes, calls the page's global AppReload function.
                DocProAct.this.webView.loadUrl("javascript:AppReload()");
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is reported from 0 to 100; only completion hides the dialog.
                if (newProgress == 100) {
                    messageHandler.sendEmptyMessage(1);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);


            }


            //5.0及以上版本的打开文件方式
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true commits this activity to calling filePathCallback once, which
                // handleFileResult does.
                filesCallback = filePathCallback;
                DocProAct.this.openFileChooser();
                return true;
            }


        });

        // Page script sees these objects under the names doUpload, do_action and myobj.
        webView.addJavascriptInterface(new JsBridge(this), "doUpload");
        webView.addJavascriptInterface(new JsBridge(this), "do_action");
        webView.addJavascriptInterface(this, "myobj");


        progressDialog = new ProgressDialog(this);// 进度显示
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//样式（圆形进度条）
        // The spinner shows only a message, not a percentage.
        progressDialog.setMessage("数据载入中，请稍候！");// 内容

        app = (MyApplication) getApplicationContext();

        String url = app.getUrl().getDaiBanGongWenUrl();
        // The query is formed as base URL + "?P=" + user name + "`" + encrypted password, so the
        // base URL must not already carry a query string.
        url = url+"?P="+app.getUserInfo().getUserName()+"`"+app.getUserInfo().getEncryptPwd();

        // Prints only the base URL, before the user parameter is added.
        System.out.println(" appState.getDaiBanGongWenUrl()"+app.getUrl().getDaiBanGongWenUrl());

        webView.loadUrl(url);
    }


    /**
     * Only images are offered, and request code 10000 ties the result back to onActivityResult.
     */
    private void openFileChooser() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) {

            // Results arriving with no pending callback are ignored.
            if (null == fileCallback && null == filesCallback) return;
            // A cancelled pick or missing data yields null, which tells the WebView nothing was
            // chosen.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

            // 5.0及以上
            if (null != filesCallback) {
                // The multi-Uri callback takes precedence when both callbacks are set.
                handleFileResult(requestCode, resultCode, data);
            }
            // 5.0以下
            else if (null != fileCallback) {
                // Cleared after delivery so each chooser request is answered only once.
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 10000 && filesCallback != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // A multi-select result arrives as ClipData, one Uri per item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When a data string is present it replaces the ClipData list: two picked items
                // plus a data string give a one-element array.
                if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
            }
            // Called on cancel too, with null, since the WebView expects one answer per chooser
            // request.
            filesCallback.onReceiveValue(results);
            filesCallback = null;
        }

    }

    public void openUrl(WebView view, String url) {
        // indexOf greater than 0 matches attach.php anywhere except at the very start of the URL.
        if ((url.indexOf("attach.php") > 0)) {
            openInThunder(url);
        } else if ((url.indexOf("attach.php") > 0)) {
            openInThunder(url);
        } else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(app.getUrl().getDaiBanGongWenUrl()).getHost())) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            // Message 0 shows the progress dialog, which onProgressChanged hides at 100.
            messageHandler.sendEmptyMessage(0);
            view.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here and never reaches the branches below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        }

        boolean result = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            finish();
            result = true;
        } else {
            // Other keys get the default Activity handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Message 10 is posted even after finish, so the texts are cleared either way.
     */
    public void goBackOrFinish() {

        if (webView.canGoBack()) {

            webView.goBack();
        } else {
            finish();
        }

        Message message = Message.obtain();
        message.what= 10;

        messageHandler.sendMessage(message);

    }

    /**
     * Copies the URL to the clipboard first, so it stays available whichever app opens next.
     */
    private void openInThunder(String URL) {

        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        cm.setText(URL);


        Intent xiazai = new Intent();
        // Names one external app component explicitly; the check below decides whether it is
        // installed.
        xiazai.setComponent(new ComponentName("com.xunlei.thunder", "com.xunlei.thunder.Thunder"));
        xiazai.setAction(Intent.ACTION_MAIN);

        if (isIntentAvailable(this,xiazai)) {
            // NEW_TASK starts the external app in its own task.
            xiazai.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(xiazai);
        } else {
            // Fallback when that component cannot be resolved: any app that views the URL.
            Uri uri = Uri.parse(URL);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            intent.addCategory(Intent.CATEGORY_DEFAULT);

            startActivity(intent);
        }

    }

    /**
     * True when at least one activity can handle the intent under MATCH_DEFAULT_ONLY.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {

        final PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }

    private void requestAuthAndNotify(final String imgUrl,final int order,int authId)
    {
        // The right asked for now is not known until its reply, so an earlier reply's status does
        // not stand for it meanwhile.
        remoteAuth = 0;

        // A new Retrofit client is built on each call; the scalars converter returns the raw
        // response body as a String.
        Retrofit _version = new Retrofit.Builder() // Retrofit
                .baseUrl(app.getUrl().getApiUrl() + "/") // 设置网络请求的公共Url地址
                .addConverterFactory(ScalarsConverterFactory.create()) // 设置数据解析器
                .build();

        ApiService versionApi = _version.create(ApiService.class);



        RequestHelper requestHelper = new RequestHelper(app);

        // Requests the function_type_id and user_id columns of the matching rows.
        List<String> strList = new ArrayList<>();
        strList.add("function_type_id");
        strList.add("user_id");

        JSONObject param = requestHelper.buildTableCmdRequest("getData","get_user_function","m");
        // The condition matches the current user name together with the function id being asked
        // about.
        JSONObject subCondition = requestHelper.buildJson("user_id",app.getUserInfo().getUserName(),"function_id", String.valueOf(authId));

        String sent = requestHelper.getCurrentTime();

        // The signature covers the request body and the sent timestamp; the same timestamp goes
        // with the call so the server can check it.
        String sign = requestHelper.computeSignatureAt(sent, requestHelper.putRowData(requestHelper.putCond(param,subCondition),strList));

        Call<String> callLogin = versionApi.getResponse(requestHelper.putRowData(requestHelper.putCond(param,subCondition),strList).toString(),sent,sign);

        callLogin.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    String message = response.body();

                    // TextUtils.isDigitsOnly returns true for an empty body, and
                    // Integer.parseInt("") then throws, so an empty reply ends as -1 in the catch.
                    if(TextUtils.isDigitsOnly(message))
                    {
                        remoteAuth = Integer.parseInt(message);
                    }else{
                        if(message!="")
                        {
                            JSONObject object = new JSONObject(message);
                            int code = object.getInt("code");

                            // The value is not used, but reading it throws if results or
                            // record_count is missing, which sets remoteAuth to -1.
                            object.getJSONObject("results").getInt("record_count");
                            // code 0 with records above 0 grants (1); code 0 with records 0 or
                            // below denies (0); any other code sets -1.
                            if(code==0)
                            {
                                if(object.getInt("records")==0) {
                                    remoteAuth = 0;
                                }else if(object.getInt("records")>0){
                                    remoteAuth = 1;
                                }else{
                                    remoteAuth = 0;
                                }
                            }else{
                                remoteAuth = -1;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    remoteAuth = -1;
                }

                // Retrofit on Android calls onResponse on the main thread. Order 4 carries
                // primaryText under "text", 6 and 7 carry the image URL in obj plus primaryText as
                // "texta", and 5 carries secondaryText; any other order, such as 110, gets an
                // empty bundle.
                if(localAuth==1||remoteAuth==1){
                    Message message = Message.obtain();
                    message.what=order;
                    Bundle bundle = new Bundle();
                    if(order==4){
                        bundle.putString("text",primaryText);
                    }else if(order==7||order==6){
                        message.obj=imgUrl;
                        bundle.putString("texta",primaryText);
                    }else if(order==5)
                    {
                        bundle.putString("text",secondaryText);
                    }
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // A failed call posts no message, so nothing gated is shown.
                remoteAuth = -1;
            }
        });

    }
}
