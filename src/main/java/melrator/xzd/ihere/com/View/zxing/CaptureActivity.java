/*
 * Runs a QR scanning screen whose camera preview is opened in onResume, either at once or when
 * surfaceCreated reports a ready surface, and is torn down in onPause. Each decoded result,
 * including one read from a picked gallery image, goes to handleDecodeResult. That method derives
 * a short identifier from the text, then acts by the mode string from the launching intent: it
 * returns the text to the caller with result code 307, opens another screen, posts a meeting
 * sign-in request, or signs in to the meeting given by meetID. Result dialogs stop scanning while
 * shown and restart it on confirm.
 */
package melrator.xzd.ihere.com.View.zxing;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.EducationManage.OpenClass.OpenClassDetailsAct;
import melrator.xzd.ihere.com.Activity.WebViewAct;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.StringMapHolder;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.TipDialog;
import melrator.xzd.ihere.com.View.zxing.config.ZxingConfig;
import melrator.xzd.ihere.com.View.zxing.camera.CameraManager;
import melrator.xzd.ihere.com.View.zxing.decode.DecodeListener;
import melrator.xzd.ihere.com.View.zxing.decode.ImageDecoder;
import melrator.xzd.ihere.com.View.zxing.decode.QrDecoder;
import melrator.xzd.ihere.com.View.zxing.decode.UriPathUtils;
import melrator.xzd.ihere.com.View.zxing.view.ViewfinderView;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    static {
        // Lets AppCompat load vector drawables from resources on older platform versions; it runs
        // once when the class loads, before any instance draws its icons.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Recreated on every onResume with the current config, and closed in onPause and stopScanning.
     */
    private CameraManager cameraManager;
    /**
     * Non-null only while scanning runs: created in initCamera once the camera opens, and quit and
     * cleared in onPause and stopScanning.
     */
    private CaptureActivityHandler handler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;

    private AppCompatImageView flashLightImage;
    private TextView flashLightText;
    public ZxingConfig config;

    private ViewfinderView viewfinderView;
    private LinearLayoutCompat flashLightLayout, albumLayout, bottomLayout;

    /**
     * True once the preview surface exists; onResume uses it to decide whether the camera opens at
     * once or waits for surfaceCreated.
     */
    private boolean hasSurface;

    /**
     * mode holds the intent's name extra and selects what handleDecodeResult does with a scan;
     * meetID is used only in the fallback branch that calls submitMeetingSign.
     */
    private String meetID, mode;
    private String webAppFlag = null;
    private SurfaceView previewView;
    private SurfaceHolder surfaceHolder;
    /**
     * Zero until the fetchServerTime reply arrives; submitMeetingSign sends it as the time field.
     */
    private int serverTime;
    /**
     * Filled from the meeting extra only when mode is 会议签到.
     */
    HashMap<String, String> meetingData;

    /**
     * Returns the viewfinder view; no views are created or looked up here.
     */
    public ViewfinderView initViews() {
        return viewfinderView;
    }

    /**
     * Returns the current handler, which is null whenever scanning is stopped.
     */
    public Handler bindListeners() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keep the screen on while scanning
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.BLACK);
        }
        // Any failure reading the zxingConfig extra, including a launch with no extras at all, is
        // only logged, and the default config below is used instead.
        try {
            config = (ZxingConfig) getIntent().getExtras().get("zxingConfig");
        } catch (Exception e) {

            Log.i("config", e.toString());
        }
        if (config == null) {
            config = new ZxingConfig();
        }

        // The layout must be set before initViews17 looks up its views.
        setContentView(R.layout.activity_capture);
        setTitleText("扫一扫");

        // The request runs asynchronously, so serverTime stays zero until its reply is parsed.
        fetchServerTime();

        initViews17();

        hasSurface = false;

        inactivityTimer = new InactivityTimer(this);
        // Only the flags are set here; the player itself is built by the initMediaPlayer call in
        // onResume, because BeepManager's constructor runs while playBeep is still false.
        beepManager = new BeepManager(this);
        beepManager.setPlayBeep(config.isPlayBeep());
        beepManager.setVibrate(config.isVibrate());

        meetID = getIntent().getStringExtra("meetID");
        mode = getIntent().getStringExtra("name");
        // Only this mode reads the meeting extra, which must then hold a StringMapHolder.
        if (mode.equals("会议签到")) {
            meetingData = ((StringMapHolder) getIntent().getExtras().get("meeting")).getMap();
        }
        if (getIntent() != null) {
            webAppFlag = getIntent().getStringExtra("webappflag");
        }
    }

    /**
     * Builds a signed get_serverTime command and sends it with the current time and signature. The
     * reply's integer results field is stored in serverTime. A network failure or a reply that
     * does not parse leaves serverTime unchanged.
     */
    public void fetchServerTime() {

        Retrofit retrofit = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService apiService = retrofit.create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(ap);
        JSONObject get_method = requestHelper.buildCmdRequest("get_serverTime");
        JSONObject get_publicParams = new JSONObject();
        // The signature is computed over the object putCond builds from the command and
        // parameters, and putCond is called again to build the request body that is sent.
        String get_sKey = requestHelper.computeSignature(requestHelper.putCond(get_method, get_publicParams));
        Call<String> call = apiService.getResponse(requestHelper.putCond(get_method, get_publicParams).toString(), requestHelper.getCurrentTime(), get_sKey);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String jsonStr = response.body();
                    if (jsonStr != "") {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        serverTime = jsonObject.getInt("results");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });

    }

    /**
     * Finds the views and routes taps on the preview, flash and album entries to onClick. Each
     * bottom entry is then shown or hidden according to the config.
     */
    private void initViews17() {
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        previewView.setOnClickListener(this);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setZxingConfig(config);
        flashLightImage = (AppCompatImageView) findViewById(R.id.flashLightIv);
        flashLightText = (TextView) findViewById(R.id.flashLightTv);
        flashLightLayout = (LinearLayoutCompat) findViewById(R.id.flashLightLayout);
        flashLightLayout.setOnClickListener(this);
        albumLayout = (LinearLayoutCompat) findViewById(R.id.albumLayout);
        albumLayout.setOnClickListener(this);
        bottomLayout = (LinearLayoutCompat) findViewById(R.id.bottomLayout);


        setViewVisible(bottomLayout, config.isShowBottomLayout());
        setViewVisible(flashLightLayout, config.isShowFlashLight());
        setViewVisible(albumLayout, config.isShowAlbum());

        //是否有闪光灯
        if (hasFlashFeature(getPackageManager())) {
            flashLightLayout.setVisibility(View.VISIBLE);
        } else {
            flashLightLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Scans the system feature list for the camera-flash feature; a null manager, a null list or
     * null entries give false rather than an exception.
     */
    public static boolean hasFlashFeature(PackageManager pm) {
        if (pm != null) {
            FeatureInfo[] features = pm.getSystemAvailableFeatures();
            if (features != null) {
                for (FeatureInfo feature : features) {
                    if (feature != null && PackageManager.FEATURE_CAMERA_FLASH.equals(feature.name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * State 8 shows the icon and text for turning the light off; any other value shows the pair
     * for turning it on.
     */
    public void setFlashState(int state) {
        if (state == 8) {
            flashLightImage.setImageResource(R.drawable.ic_open);
            flashLightText.setText("关闭闪光灯");
        } else {
            flashLightImage.setImageResource(R.drawable.ic_close);
            flashLightText.setText("打开闪光灯");
        }
    }

    /**
     * Handles one decoded code in two stages. First a schoolNo is derived from the text by its
     * prefix or suffix, defaulting to other; then the mode chooses the action. Branches that
     * return a result or open another screen finish this activity. Branches that show a dialog
     * stop scanning until the dialog is confirmed.
     */
    public void handleDecodeResult(com.google.zxing.Result rawResult) {
        inactivityTimer.onActivity();
        beepManager.playBeepAndVibrate();

        Intent resultIntent = new Intent();
        String resultString = "";
        resultString = rawResult.getText().toString();

        String schoolNo = "other";
        if (resultString.startsWith("A1")) {
            // Character.getNumericValue returns -1 for non-numeric chars and 10 or more for
            // letters, so this only passes for a digit. Both branches take 11 chars: 10..20 or
            // 12..22. Text too short for its branch leaves schoolNo as "other".
            char cha = resultString.length() > 12 ? resultString.charAt(12) : 'x';
            if (Character.getNumericValue(cha) >= 0 && Character.getNumericValue(cha) <= 9) {
                if (resultString.length() >= 21)
                    schoolNo = resultString.substring(10, 21);
            } else if (resultString.length() >= 23) {
                schoolNo = resultString.substring(12, 23);
            }
        } else if (resultString.startsWith("http://qrs.example/p/")) {
            // The prefix is 21 characters long, so substring(21) keeps only the encoded tail, and
            // the decoded text before its first @ becomes schoolNo. On a decoding error schoolNo
            // stays other, and resultString itself is left as scanned.
            try {
                String[] st = QrDecoder.decode(resultString.substring(21, resultString.length())).split("@");
                schoolNo = st[0];
            } catch (UnsupportedEncodingException e) {
            }
        } else if (resultString.startsWith("A3")) {
            // For A3, A5 and B1 the whole scanned text is decoded and replaces resultString, so
            // the contents extra sent back carries the decoded text; schoolNo is its part before
            // the first @. A decoding error gives other, or a fixed literal for A5.
            try {
                resultString = QrDecoder.decode(resultString);
                String st[] = resultString.split("@");
                schoolNo = st[0];
            } catch (UnsupportedEncodingException e) {
                schoolNo = "other";
            }
        } else if (resultString.startsWith("A5")) {
            try {
                resultString = QrDecoder.decode(resultString);
                String st[] = resultString.split("@");
                schoolNo = st[0];
            } catch (UnsupportedEncodingException e) {
                schoolNo = "15A60010";
            }
        } else if (resultString.startsWith("B1")) {
            try {
                resultString = QrDecoder.decode(resultString);
                String st[] = resultString.split("@");
                schoolNo = st[0];
            } catch (UnsupportedEncodingException e) {
                schoolNo = "other";
            }
        } else if (resultString.startsWith("http://")) {
            int star = resultString.indexOf(".png");
            if (star > 0)
                schoolNo = resultString.substring(7, star);
        } else if (resultString.endsWith(".png")) {
            // For example abc.png gives abc.
            int star = resultString.indexOf(".png");
            if (star > 0)
                schoolNo = resultString.substring(0, star);
        }
        // Keeps only the part before the first dash, e.g. abc-2 becomes abc; a dash at index 0
        // leaves the value whole.
        if (schoolNo.contains("-")) {
            int star = schoolNo.indexOf("-");
            if (star > 0)
                schoolNo = schoolNo.substring(0, star);
        }

        // These three modes, and 公开课 below, all hand the identifier and the text back to the
        // caller with result code 307 and close.
        if ("我要扫码签到".equals(mode)) {
            System.out.println("扫描schoolNo" + schoolNo);
            resultIntent.putExtra("RESULT", schoolNo);
            resultIntent.putExtra("contents", resultString);
            this.setResult(307, resultIntent);
            this.finish();
        } else if ("扫码".equals(mode)) {
            resultIntent.putExtra("RESULT", schoolNo);
            resultIntent.putExtra("contents", resultString);
            this.setResult(307, resultIntent);
            this.finish();

        } else if ("扫码签到".equals(mode)) {
            resultIntent.putExtra("RESULT", schoolNo);
            resultIntent.putExtra("contents", resultString);
            this.setResult(307, resultIntent);
            this.finish();

        } else if ("扫一扫".equals(mode)) {
            // Only codes carrying a flag parameter are acted on. The value after the last flag= is
            // cut at the next & or runs to the end, e.g. x?flag=openClass&code=42&school_id=7
            // gives openClass, then code 42 and school_id 7 below.
            if (resultString.indexOf("flag=") != -1) {
                String[] flags = resultString.split("flag=");
                String flag = flags[flags.length - 1].substring(0,flags[flags.length - 1].indexOf("&") == -1 ?
                        flags[flags.length - 1].length() : flags[flags.length - 1].indexOf("&"));
                if (flag.equals("openClass")) {
                    String[] codeStr = resultString.split("code=");
                    // The code value is cut at the next "&", or runs to the end when no "&"
                    // follows.
                    String code = codeStr[codeStr.length - 1].indexOf("&") == -1 ?
                            codeStr[codeStr.length - 1] : codeStr[codeStr.length - 1].substring(0,codeStr[codeStr.length - 1].indexOf("&"));
                    // Like code, school_id is read from the text after its last occurrence and
                    // runs to the next & or the end.
                    String[] SchoolIdStr = resultString.split("school_id=");
                    String school_id = SchoolIdStr[SchoolIdStr.length - 1].indexOf("&") == -1 ?
                            SchoolIdStr[SchoolIdStr.length - 1] : SchoolIdStr[SchoolIdStr.length - 1].substring(0,SchoolIdStr[SchoolIdStr.length - 1].indexOf("&"));
                    // A code from the user's own school opens the class details screen directly. A
                    // code from any other school opens the web view, whose address is the full
                    // scanned text plus a fixed suffix.
                    if (school_id.equals(ap.getSchool().getSchool_id())) {
                        Intent intent = new Intent(this, OpenClassDetailsAct.class);
                        intent.putExtra("codes", code);
                        intent.putExtra("school_id", school_id);
                        intent.putExtra("flag", "2");
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(this, WebViewAct.class);
                        intent.putExtra("urltype", "3");
                        intent.putExtra("appurl", resultString + "@school_name@teacher_name");
                        intent.putExtra("appmodulename", "");
                        startActivity(intent);
                        finish();
                    }
                } else if (flag.equals("meeting") && resultString.replaceAll("\n", "").split("&").length > 1) {

                    // Signs in to a meeting from the code. The newline-stripped text must split on
                    // & into at least two pairs, each holding an =. The first pair's value goes
                    // out as mb and the second's as json, e.g. mb=12&json=ab&flag=meeting sends 12
                    // and ab. Reply code 0 shows a success dialog whose confirm closes the screen.
                    // Any other code, an unparsable reply or a network failure shows an error
                    // dialog whose confirm resumes scanning.
                    Retrofit retrofit = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/")
                            .addConverterFactory(ScalarsConverterFactory.create()).build();
                    ApiService apiService = retrofit.create(ApiService.class);
                    RequestHelper requestHelper = new RequestHelper(ap);
                    JSONObject methodObject = requestHelper.buildCmdRequest("meeting_sign_qr");
                    JSONObject publicParams = requestHelper.buildJson(
                            "user_id", ap.getUserInfo().getUserId(),
                            "mb", resultString.replaceAll("\n", "").split("&")[0].split("=")[1],
                            "json", resultString.replaceAll("\n", "").split("&")[1].split("=")[1]);
                    String s_key = requestHelper.computeSignature(requestHelper.putCond(methodObject, publicParams));

                    Call<String> call = apiService.getResponse(requestHelper.putCond(methodObject, publicParams).toString(), requestHelper.getCurrentTime(), s_key);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String json = response.body();
                                JSONObject object = new JSONObject(json);
                                if (JsonUtils.optString(object, "code").equals("0")) {
                                    showSuccessDialog(JsonUtils.optString(object, "msg"));
                                } else {
                                    showErrorDialog(JsonUtils.optString(object, "msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorDialog(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            t.printStackTrace();
                            showErrorDialog(t.getMessage());
                        }
                    });
                } else {//二维码无效
                    // Codes with another flag value, or a meeting flag with fewer than two
                    // &-separated pairs, show their own text as the error message.
                    showErrorDialog(resultString);
                }
            } else { //不含flag参数的二维码
                showErrorDialog(resultString);
            }
        } else if (mode.equals("公开课")) {
            resultIntent.putExtra("contents", resultString);
            resultIntent.putExtra("RESULT", schoolNo);
            this.setResult(307, resultIntent);
            this.finish();
        } else if (mode.equals("会议签到")) {

            // Same meeting sign-in request as in the 扫一扫 mode, but only meeting codes are accepted
            // here; anything else gets a fixed invalid-code message.
            if (resultString.indexOf("flag=") != -1) {

                String[] flags = resultString.split("flag=");
                String flag = flags[flags.length - 1].substring(0,flags[flags.length - 1].indexOf("&") == -1 ?
                        flags[flags.length - 1].length() : flags[flags.length - 1].indexOf("&"));

                if (flag.equals("meeting") && resultString.replaceAll("\n", "").split("&").length > 1) {
                    Retrofit retrofit = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/")
                            .addConverterFactory(ScalarsConverterFactory.create()).build();
                    ApiService apiService = retrofit.create(ApiService.class);
                    RequestHelper requestHelper = new RequestHelper(ap);
                    JSONObject methodObject = requestHelper.buildCmdRequest("meeting_sign_qr");
                    JSONObject publicParams = requestHelper.buildJson(
                            "user_id", ap.getUserInfo().getUserId(),
                            "mb", resultString.replaceAll("\n", "").split("&")[0].split("=")[1],
                            "json", resultString.replaceAll("\n", "").split("&")[1].split("=")[1]);
                    String s_key = requestHelper.computeSignature(requestHelper.putCond(methodObject, publicParams));

                    Call<String> call = apiService.getResponse(requestHelper.putCond(methodObject, publicParams).toString(), requestHelper.getCurrentTime(), s_key);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String json = response.body();
                                JSONObject object = new JSONObject(json);
                                if (JsonUtils.optString(object, "code").equals("0")) {
                                    showSuccessDialog(JsonUtils.optString(object, "msg"));
                                } else {
                                    showErrorDialog(JsonUtils.optString(object, "msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorDialog(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            t.printStackTrace();
                            showErrorDialog(t.getMessage());
                        }
                    });

                } else {
                    showErrorDialog("无效的二维码!");
                }
            } else {
                showErrorDialog("无效的二维码!");
            }
        } else if (mode.equals("会议列表签到")) {

            // Handled exactly like the 会议签到 mode above.
            if (resultString.indexOf("flag=") != -1) {
                String[] flags = resultString.split("flag=");
                String flag = flags[flags.length - 1].substring(0,flags[flags.length - 1].indexOf("&") == -1 ?
                        flags[flags.length - 1].length() : flags[flags.length - 1].indexOf("&"));

                if (flag.equals("meeting") && resultString.replaceAll("\n", "").split("&").length > 1) {
                    Retrofit retrofit = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/")
                            .addConverterFactory(ScalarsConverterFactory.create()).build();
                    ApiService apiService = retrofit.create(ApiService.class);
                    RequestHelper requestHelper = new RequestHelper(ap);
                    JSONObject methodObject = requestHelper.buildCmdRequest("meeting_sign_qr");
                    JSONObject publicParams = requestHelper.buildJson(
                            "user_id", ap.getUserInfo().getUserId(),
                            "mb", resultString.replaceAll("\n", "").split("&")[0].split("=")[1],
                            "json", resultString.replaceAll("\n", "").split("&")[1].split("=")[1]);
                    String s_key = requestHelper.computeSignature(requestHelper.putCond(methodObject, publicParams));

                    Call<String> call = apiService.getResponse(requestHelper.putCond(methodObject, publicParams).toString(), requestHelper.getCurrentTime(), s_key);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String json = response.body();
                                JSONObject object = new JSONObject(json);
                                if (JsonUtils.optString(object, "code").equals("0")) {
                                    showSuccessDialog(JsonUtils.optString(object, "msg"));
                                } else {
                                    showErrorDialog(JsonUtils.optString(object, "msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorDialog(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            t.printStackTrace();
                            showErrorDialog(t.getMessage());
                        }
                    });

                } else {
                    showErrorDialog("无效的二维码!");
                }
            } else {
                showErrorDialog("无效的二维码!");
            }
        } else {
            // Any mode not matched above ignores the scanned text and signs in to the meeting
            // passed as meetID.
            submitMeetingSign(meetID);
        }
    }

    /**
     * Stops the camera and timer before showing the message; confirming dismisses the dialog and
     * restarts the preview so another code can be scanned.
     */
    public void showErrorDialog(String msg) {
        stopScanning();
        TipDialog dialog = new TipDialog(this, msg);
        dialog.show();
        dialog.setConfirmListener(new TipDialog.TipConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                restartPreview();
            }
        });
    }

    /**
     * Same as showErrorDialog, except that confirming also finishes the activity after restarting
     * the preview.
     */
    public void showSuccessDialog(String msg) {
        stopScanning();
        TipDialog dialog = new TipDialog(this, msg);
        dialog.show();

        dialog.setConfirmListener(new TipDialog.TipConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                restartPreview();
                finish();
            }
        });
    }

    /**
     * Reopens the camera on the preview surface; initCamera then creates a fresh handler, because
     * stopScanning cleared the old one.
     */
    void restartPreview() {
        Log.d(TAG, "hasSurface " + hasSurface);
        viewfinderView.setVisibility(View.VISIBLE);
        initCamera(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
        inactivityTimer.onResume();
    }

    /**
     * The handler is quit and cleared first, so the next initCamera builds a new one; then the
     * timer pauses and the camera closes.
     */
    void stopScanning() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
    }

    /**
     * Sends a signed setMeetingQrcodeSign request with the user, the meeting id and serverTime,
     * which is still 0 if fetchServerTime has not answered. A reply with code 0 also shows its
     * message as a toast. In every case the message goes into an error dialog, so confirming
     * resumes scanning rather than closing the screen.
     */
    public String submitMeetingSign(final String meetingID) {

        // A one-element array, so the anonymous callback can write to it; a plain local would have
        // to be effectively final.
        final String[] getResult = {""};
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService apiService = retrofit.create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(ap);
        JSONObject get_method = requestHelper.buildCmdRequest("setMeetingQrcodeSign");
        JSONObject get_publicParams = requestHelper.buildJson(
                "user_id", ap.getUserInfo().getUserId(),
                "meeting_list_id", meetingID,
                "time", "" + serverTime);
        String get_sKey = requestHelper.computeSignature(requestHelper.putCond(get_method, get_publicParams));

        Call<String> call = apiService.getResponse(requestHelper.putCond(get_method, get_publicParams).toString(), requestHelper.getCurrentTime(), get_sKey);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String jsonStr = response.body();
                    if (jsonStr != "") {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        int code = jsonObject.getInt("code");
                        getResult[0] = jsonObject.getString("msg");
                        if (code == 0) {
                            Toast.makeText(getBaseContext(), getResult[0], Toast.LENGTH_SHORT).show();
                        }
                        showErrorDialog(getResult[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                showErrorDialog(t.getMessage());
            }
        });

        return getResult[0];
    }

    /**
     * True maps to VISIBLE and false to GONE, which also frees the view's space in the layout.
     */
    private void setViewVisible(View v, boolean b) {
        if (b)
            v.setVisibility(View.VISIBLE);
        else
            v.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new CameraManager is made on each resume, because onPause closed the previous one's
        // driver.
        cameraManager = new CameraManager(getApplication(), config);
        viewfinderView.setCameraManager(cameraManager);
        // Cleared so that initCamera builds a handler for the new camera manager.
        handler = null;

        surfaceHolder = previewView.getHolder();
        // With a surface already present the camera opens now; otherwise this activity registers
        // as the surface callback, and surfaceCreated opens it.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
        // Builds the beep player if beeping is on, replacing the one that close released in
        // onPause.
        beepManager.initMediaPlayer();
        inactivityTimer.onResume();

    }


    /**
     * Returns early when the camera is already open, so repeated calls from onResume,
     * surfaceCreated and restartPreview reuse it. Checked and runtime failures to open the camera
     * are both logged and end in showCameraErrorDialog.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // An existing handler is kept; a new one is made only after the driver opens without
            // error.
            if (handler == null) {
                handler = new CaptureActivityHandler(this, cameraManager);
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            showCameraErrorDialog();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            showCameraErrorDialog();
        }
    }

    private void showCameraErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("扫一扫");
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        // The OK button and cancelling the dialog both go to a ReturnToFinishListener for this
        // activity.
        builder.setPositiveButton(R.string.button_ok, new ReturnToFinishListener(this));
        builder.setOnCancelListener(new ReturnToFinishListener(this));
        builder.show();
    }

    @Override
    protected void onPause() {
        // The handler is quit before the camera driver closes.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();
        // While a surface exists the callback stays registered, so surfaceDestroyed can still
        // reset hasSurface.
        if (!hasSurface) {
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The timer is shut down only here; onPause merely pauses it so that onResume can resume
        // it.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Only the first creation opens the camera; hasSurface stays true until surfaceDestroyed.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The next onResume will then wait for surfaceCreated before opening the camera.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.flashLightLayout) {
            // The handler is passed along with the flash toggle and is null while scanning is
            // stopped.
            cameraManager.switchFlashLight(handler);
        } else if (i == R.id.albumLayout) {
            Intent innerIntent = new Intent();
            innerIntent.setAction(Intent.ACTION_PICK);
            innerIntent.setType("image/*");
            // Request code 10 is matched again in onActivityResult.
            startActivityForResult(innerIntent, 10);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful pick from the album request is handled. The image path is resolved
        // from the returned URI and decoded, and a decoded code goes through handleDecodeResult
        // just like a camera scan.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            String path = UriPathUtils.getPath(this, intent.getData());
            new ImageDecoder(path, new DecodeListener() {
                @Override
                public void onSuccess(Result result) {
                    handleDecodeResult(result);
                }

                @Override
                public void onFail() {
                    Toast.makeText(CaptureActivity.this, "抱歉，解析失败,换个图片试试.", Toast.LENGTH_SHORT).show();
                }
            }).run();

        }
    }
}
