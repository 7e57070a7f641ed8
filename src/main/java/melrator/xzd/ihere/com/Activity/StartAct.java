/*
 * Runs the splash screen: it checks for a newer app version, walks the user through an optional or
 * forced update, and then opens either the account entry screen or sign-in, sometimes after
 * showing advertisements. Every onResume first looks for an older package and offers to uninstall
 * it. Otherwise the first resume calls requestVersionInfo, whose result goes through mainHandler
 * to showUpdateDialog or enterNextScreen. Accepting the update leads through prepareApkInstall,
 * the permission and settings callbacks, downloadApk and installApk to the system installer. The
 * fields updateMode, installerState, shouldCheckVersion, updateDialog and downloadDialog carry
 * that progress across activity callbacks, and onPause plus resumeAfterInstaller decide what
 * happens when the user comes back from the installer.
 */
package melrator.xzd.ihere.com.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.AdvertisingPage;
import melrator.xzd.ihere.com.Bean.School;
import melrator.xzd.ihere.com.Server.UpdateConfig;
import melrator.xzd.ihere.com.Utils.AppConfig;
import melrator.xzd.ihere.com.Utils.AppInstallUtil;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.PermissionPageManager;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;
import melrator.xzd.ihere.com.View.MessageDialog;
import melrator.xzd.ihere.com.View.TipDialog2;
import melrator.xzd.ihere.com.View.VersionDialog;
import melrator.xzd.ihere.com.View.VersionDialog2;

@ContentView(value = R.layout.act_start)
public class StartAct extends android.support.v4.app.FragmentActivity {
    /**
     * Read from the "isFirst" preference in onCreate. When false, enterNextScreen skips the stored
     * school data and opens the account entry screen after 2 s.
     */
    private boolean isFirstLaunch = false;

    @ViewInject(value = R.id.image)
    private ImageView splashImage;

    @ViewInject(value = R.id.text_goto)
    private TextView skipText;
    @ViewInject(value = R.id.view_content)
    private  ViewPager viewPager;
    /**
     * Created only in the multi-advertisement branch, just before the pager adapter is set,
     * because ImagePagerAdapter.instantiateItem calls it.
     */
    private ImageLoader imageLoader;
    /**
     * The countdown's auto-advance runnable, posted on delayHandler; goToLogin removes it so it
     * cannot fire after sign-in has already started.
     */
    Runnable skipTask;

    MyApplication app;

    /**
     * Filled from the first element of the version JSON by requestVersionInfo; latestVerCode is
     * compared with the installed code in message 0 and with the downloaded archive's code in
     * hasCurrentApk.
     */
    String latestVerName;
    int latestVerCode;
    String updateMsg;

    /**
     * Non-null once the update prompt has been created; onResume fetches version info only while
     * this is null and shouldCheckVersion is true.
     */
    VersionDialog updateDialog;
    /**
     * Non-null once a download has been started; while it is showing, onResume does nothing, so a
     * resume during a running download starts no second check.
     */
    ProgressDialog downloadDialog;
    MessageDialog unknownSourceDialog;
    TipDialog2 permissionDialog;
    ImagePagerAdapter pagerAdapter;
    Handler delayHandler;

    // 0: version info received; 1 and 2: continue the normal startup
    @SuppressLint("HandlerLeak") Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Example: installed version code 12 and server code 13 show the update
                    // prompt; a server code of 12 or lower goes straight on.
                    if (AppConfig.getVersionCode(StartAct.this) < latestVerCode) {
                        showUpdateDialog();
                    }
                    else {
                        enterNextScreen();
                    }
                    break;
                case 1:
                case 2:
                    enterNextScreen();
                    break;
            }
        }
    };

    /**
     * These three flags detect a swipe past the last advertisement page; canJump makes that swipe
     * start sign-in only once.
     */
    private boolean isOnLastPage = false;
    private boolean isDragging = false;
    private boolean canJump = true;
    /**
     * Cleared at the start of requestVersionInfo so later resumes do not fetch again, and set back
     * to true when the user is sent to the permission settings page.
     */
    boolean shouldCheckVersion = true;
    /**
     * 1 once the system installer is started, 2 after it has covered this activity.
     */
    private int installerState = 0;

    /**
     * 0 before any prompt, 1 for an optional update, 2 for a forced one. Failure paths test only
     * for 1, so any other value takes the forced path that ends the app.
     */
    int updateMode = 0;
    /**
     * Matched in onRequestPermissionsResult to recognise the storage request made by
     * prepareApkInstall.
     */
    int permissionRequestCode = 1;
    /**
     * Index 1, the write permission, is the one used for the rationale check and the
     * request-code-100 check.
     */
    String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     * The download source handed to xUtils in downloadApk, after ServerSetting.apply has adjusted
     * it.
     */
    private String apkUrl = ServerSetting.apply("http://downloads.example/apk/xzdihere.apk");
    private String apkFileName = "xzdihere.apk";
    /**
     * Evaluated once when the class loads. storageDir + apkFileName is both the download target
     * and the file the installer is given.
     */
    private final static String storageDir = Environment.getExternalStorageDirectory().getPath() + File.separator;

    /**
     * Filled only in the multi-advertisement branch and passed by reference to ImagePagerAdapter,
     * so its order is the page order.
     */
    ArrayList<String> adLogoUrls = new ArrayList<>();
    int countdownSeconds = 0;
    /**
     * Runs on the Timer thread, first after 1 s and then every second, and switches to the UI
     * thread to change the label. Example: a countdown of 3 shows 2, then 1, then at 0 cancels the
     * timer and hides the label.
     */
    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownSeconds--;
                    skipText.setText(countdownSeconds + "");
                    if (countdownSeconds <= 0) {
                        countdownTimer.cancel();
                        skipText.setVisibility(View.GONE);
                    }
                }
            });
        }
    };
    Timer countdownTimer = new Timer();
    /**
     * Appended in response order; page position i, adLogoUrls[i] and advertisements[i] describe
     * the same advertisement, which the page click handler relies on.
     */
    List<AdvertisingPage> advertisements = new ArrayList<>();

    /**
     * Maps each column name, taken from element 3 of a Cols entry, to its position in every Data
     * row.
     */
    private HashMap<String, Integer> columnIndexes = new HashMap<String, Integer>();

    /**
     * recordCount rows by columnIndexes.size() columns of strings, read through getCell and
     * getModuleField.
     */
    public String[][] moduleTable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the views are touched below; until then splashImage, skipText and
        // viewPager are null.
        x.view().inject(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        app = (MyApplication)getApplicationContext();

        // The default is false, so a missing preference takes the direct path to the account entry
        // screen.
        isFirstLaunch = (boolean) SharedPrefsUtil.getPreference("isFirst", false);

        splashImage.setImageResource(R.drawable.welcome);
        // The ad's skip label ("跳过" when the ad has no countdown) goes on to sign-in.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // When the user drags on the last page and the page offset stays at 0 pixels, the
                // drag is trying to go past the end, which starts sign-in. canJump is cleared
                // first, so repeated scroll callbacks do nothing.
                if (isOnLastPage && isDragging && positionOffsetPixels == 0 && canJump) {
                    canJump = false;
                    goToLogin();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Example: with 3 advertisements, only position 2 counts as the last page.
                isOnLastPage = position == advertisements.size() - 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // True only during a finger drag; idle and settling states clear it.
                isDragging = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
    }

    /**
     * Runs on the first start and again after returning from the installer, settings screens or
     * the uninstall prompt. As long as the older package is installed, each resume shows the
     * uninstall dialog again and goes no further. Otherwise the first resume fetches version info
     * and later resumes hand over to resumeAfterInstaller, which acts only after the installer has
     * been shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // With the progress dialog on screen, the resume does nothing at all.
        if (downloadDialog != null) {
            if (!downloadDialog.isShowing()) {
                if (AppInstallUtil.isAppInstalled(StartAct.this, "com.android.oa")) {
                    final VersionDialog2 dialog = new VersionDialog2(StartAct.this, "手机存在老版本示例应用，请卸载后使用新版本。", "温馨提示");
                    dialog.show();
                    // Confirming opens the system uninstall screen for that package through an
                    // ACTION_DELETE intent with a package: URI. The next resume checks again.
                    dialog.setOnCancelListener(new VersionDialog2.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            Uri packageUri = Uri.fromParts("package", "com.android.oa", null);
                            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                            startActivity(uninstallIntent);
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Both conditions hold only before the first request, or after the settings
                    // button in the permission dialog has reset them.
                    if (updateDialog == null && shouldCheckVersion) {
                        requestVersionInfo();
                    } else {
                        resumeAfterInstaller();
                    }
                }
            }
        } else {
            if (AppInstallUtil.isAppInstalled(this, "com.android.oa")) {
                final VersionDialog2 dialog = new VersionDialog2(StartAct.this, "手机存在老版本示例应用，请卸载后使用新版本。",
                        "温馨提示");
                dialog.show();
                dialog.setOnCancelListener(new VersionDialog2.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        Uri packageUri = Uri.fromParts("package", "com.android.oa", null);
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                        startActivity(uninstallIntent);
                        dialog.dismiss();
                    }
                });
            } else {
                if (updateDialog == null && shouldCheckVersion) {
                    requestVersionInfo();
                } else {
                    resumeAfterInstaller();
                }


            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // installApk sets 1 just before starting the installer; the pause caused by the installer
        // covering this activity turns it into 2, which the next onResume passes to
        // resumeAfterInstaller.
        if (installerState == 1) installerState = 2;
    }

    /**
     * After the system installer was shown and the user came back, an optional update continues
     * startup and a forced one ends the app.
     */
    private void resumeAfterInstaller() {
        // Ignores resumes that were not preceded by an installer pause, such as the first start or
        // a return from settings.
        if (installerState != 2) return;
        installerState = 0;
        if (updateMode == 1) {
            mainHandler.sendEmptyMessage(1);
        } else {
            app.exit();
            finish();
        }
    }

    public void showUpdateDialog() {
        // Without mounted external storage there is nowhere to save the APK, so startup continues
        // even when the update would have been forced.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(StartAct.this, "未检测到SD卡,升级任务失败!", Toast.LENGTH_LONG).show();
            mainHandler.sendEmptyMessage(1);
        } else {
            String versionName = AppConfig.getVersionName(this);
            // Splits on a literal dot (the regex is escaped). Example: "2.3.9" gives last token
            // "9" and a forced update; "2.3.10" gives "10" and an optional one.
            final String[] toks = latestVerName.split("\\.");

            // a version name ending in 9 marks a forced update
            if ("9".equals(toks[toks.length - 1])) {
                updateMode = 2;
                updateDialog = new VersionDialog(this, "当前版本:" + versionName + "\n 发现新版本:" + latestVerName + "\n" + updateMsg, "版本更新");
                updateDialog.show();
                updateDialog.setOkCallback(new VersionDialog.OnOkCallback() {
                    @Override
                    public void onOk() {
                        updateDialog.dismiss();
                        // Also records mode 2 in the shared UpdateConfig singleton before the
                        // install is prepared.
                        UpdateConfig.getInstance().setMode(2);
                        prepareApkInstall();
                    }
                });
                updateDialog.setCancelCallback(new VersionDialog.OnCancelCallback() {
                    @Override
                    public void onCancel() {
                        // Declining a forced update ends the whole app through app.exit and then
                        // closes this activity.
                        updateDialog.dismiss();
                        app.exit();
                        finish();
                    }
                });
            } else {
                updateMode = 1;
                updateDialog = new VersionDialog(this, "当前版本:" + versionName + "\n 发现新版本:" + latestVerName + "\n" + updateMsg, "版本更新");
                updateDialog.show();
                updateDialog.setOkCallback(new VersionDialog.OnOkCallback() {
                    @Override
                    public void onOk() {
                        updateDialog.dismiss();
                        prepareApkInstall();
                    }
                });
                updateDialog.setCancelCallback(new VersionDialog.OnCancelCallback() {
                    @Override
                    public void onCancel() {
                        updateDialog.dismiss();
                        // Declining an optional update continues normal startup through message 1.
                        mainHandler.sendEmptyMessage(1);
                    }
                });
            }
        }
    }

    /**
     * On API 23 and later without write permission, it asks for both storage permissions and
     * stops; onRequestPermissionsResult then repeats the reuse-or-download choice below.
     */
    private void prepareApkInstall() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                android.support.v4.app.ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
            } else {
                // An APK already at storageDir + apkFileName with the announced version or newer is
                // installed without downloading; installApk still checks its signature first.
                if (!hasCurrentApk()) {
                    downloadDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
                    downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Not cancelable, so the dialog stays until the download ends; a failure
                    // ends the app unless the update is optional.
                    downloadDialog.setCancelable(false);
                    downloadDialog.show();
                    startDownload(downloadDialog);
                } else {
                    installApk();
                }
            }
        } else {
            if (!hasCurrentApk()) {
                downloadDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.setCancelable(false);
                downloadDialog.show();
                startDownload(downloadDialog);
            } else {
                installApk();
            }
        }
    }

    /**
     * Forwards to downloadApk; every download start in this class goes through here except the
     * request-code-100 path in onActivityResult.
     */
    private void startDownload(ProgressDialog dialog) {
        downloadApk(dialog);
    }

    /**
     * The result is judged on grantResults[0], the first of the two requested permissions. An
     * empty result, as from an interrupted request, counts as a denial.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // After a denial, a false rationale means the system will not show the request
                    // again, so the user is offered the app's permission settings page instead.
                    if (!shouldShowRequestPermissionRationale(storagePermissions[1])) {
                        new AlertDialog.Builder(StartAct.this, R.style.AlertDialogTheme).setTitle("存储权限不可用").
                                setMessage("请在-应用设置-权限-中，允许示例应用使用存储权限").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionPageManager ppMgr = new PermissionPageManager(StartAct.this);
                                ppMgr.openPermissionPage();
                                // Resetting both makes the next onResume, on return from settings,
                                // fetch version info again and show the prompt again.
                                updateDialog = null;
                                shouldCheckVersion = true;
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (updateMode == 1) {
                                    Toast.makeText(StartAct.this, "SD卡权限获取失败,升级任务失败!", Toast.LENGTH_LONG).show();
                                    mainHandler.sendEmptyMessage(1);
                                } else {
                                    // A denied forced update closes this activity with finish
                                    // only, without the app.exit call used elsewhere.
                                    finish();
                                }
                            }
                        }).setCancelable(false).show();
                    } else {
                        if (updateMode == 1) {
                            Toast.makeText(this, "SD卡权限获取失败,升级任务失败!", Toast.LENGTH_LONG).show();
                            mainHandler.sendEmptyMessage(1);
                        } else {
                            finish();
                        }

                    }
                } else {
                    if (!hasCurrentApk()) {
                        downloadDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
                        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        downloadDialog.setCancelable(false);
                        downloadDialog.show();
                        startDownload(downloadDialog);
                    } else {
                        installApk();
                    }
                }
            } else {
                if (!hasCurrentApk()) {
                    downloadDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
                    downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    downloadDialog.setCancelable(false);
                    downloadDialog.show();
                    startDownload(downloadDialog);
                } else {
                    installApk();
                }
            }
        }
    }

    /**
     * xUtils writes the response to storageDir + apkFileName and reports progress to the given
     * dialog. Success dismisses the dialog and installs; an error shows its message, then
     * continues startup for an optional update or ends the app for a forced one.
     */
    public void downloadApk(final ProgressDialog dialog) {
        RequestParams params = new RequestParams(apkUrl);
        params.setSaveFilePath(storageDir + apkFileName);

        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Log.e("onSuccess", "onSuccess");
                dialog.dismiss();
                installApk();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(StartAct.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                if (updateMode == 1) {
                    dialog.dismiss();
                    mainHandler.sendEmptyMessage(1);
                } else {
                    app.exit();
                    finish();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("onCancelled", "onCancelled");
            }

            @Override
            public void onFinished() {
                Log.e("onFinished", "onFinished");
            }

            @Override
            public void onWaiting() {
                Log.e("onWaiting", "onWaiting");
            }

            @Override
            public void onStarted() {
                Log.e("onStarted", "onStarted");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // current * 100 is computed in long before dividing and casting. Example: 500,000
                // of 2,000,000 bytes sets 25.
                dialog.setProgress((int) (current * 100 / total));
            }
        });
    }

    /**
     * Accepts the archive only when its package name equals this app's and its signature array
     * matches the installed one element by element. Missing archive info, empty signature arrays
     * or any exception give false, and installApk then rejects the file.
     */
    private boolean hasSameSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            return getPackageName().equals(archive.packageName) && Arrays.equals(archive.signatures, own.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True if the APK at storageDir + apkFileName carries at least the announced version code; an
     * older or unreadable file is deleted so that it is downloaded again.
     */
    private boolean hasCurrentApk() {
        File apk = new File(storageDir + apkFileName);
        if (!apk.exists()) return false;
        // Flag 0 is enough because only versionCode is read; null means the archive could not be
        // parsed. Example: latestVerCode 13 and a file with code 12 deletes the file and returns
        // false, so a download follows.
        PackageInfo info = getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        if (info != null && info.versionCode >= latestVerCode) return true;
        apk.delete();
        return false;
    }

    /**
     * Deleting the file makes the next attempt download a fresh copy instead of reusing the
     * rejected one.
     */
    private void rejectApk(File apk) {
        apk.delete();
        Toast.makeText(StartAct.this, "安装包校验失败,升级任务失败!", Toast.LENGTH_LONG).show();
        if (updateMode == 1) {
            mainHandler.sendEmptyMessage(1);
        } else {
            app.exit();
            finish();
        }
    }

    /**
     * A missing file makes this return without any message or navigation. Each installer launch
     * sets installerState to 1 right before startActivity, so the following onPause can record
     * that the installer covered this activity.
     */
    private void installApk() {
        File installFile = new File(storageDir + apkFileName);
        if (!installFile.exists()) return;
        if (!hasSameSignature(installFile)) {
            rejectApk(installFile);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 26 the app also needs the install-unknown-apps permission. Without it, a dialog
        // sends the user to that settings screen with request code 2, which onActivityResult
        // handles.
        if (Build.VERSION.SDK_INT >= 26) {
            if (getPackageManager().canRequestPackageInstalls()) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // FileProvider.getUriForFile needs the authority of a declared provider whose
                // paths include storageDir; the read grant lets the installer open the content
                // URI.
                intent.setDataAndType(FileProvider.getUriForFile(app, "melrator.xzd.ihere.com.myfileProvider",installFile), "application/vnd.android.package-archive");
                installerState = 1;
                startActivity(intent);
            } else {
                unknownSourceDialog = new MessageDialog.Builder(this).title("安装权限").message("Android8.0安装应用需要打开未知来源权限，请去设置中开启权限").cancelable(false).rightButton("去设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unknownSourceDialog.dismiss();
                        Intent uninstallintent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                        startActivityForResult(uninstallintent, 2);
                    }
                }).leftButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unknownSourceDialog.dismiss();
                        if (updateMode == 1) {
                            Toast.makeText(StartAct.this, "SD卡权限获取失败,升级任务失败!", Toast.LENGTH_LONG).show();
                            mainHandler.sendEmptyMessage(1);
                        } else {
                            app.exit();
                            finish();
                        }
                    }
                }).create();
                unknownSourceDialog.show();
            }
        } else if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(app, "melrator.xzd.ihere.com.myfileProvider",installFile), "application/vnd.android.package-archive");
            installerState = 1;
            startActivity(intent);
        } else {
            // Below API 24 a plain file URI is accepted; FLAG_ACTIVITY_NEW_TASK replaces the read
            // grant used in the other branches.
            intent.setDataAndType(Uri.fromFile(installFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installerState = 1;
            startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the unknown-sources settings screen: if installs are now allowed, the
        // signature check and installer launch from installApk are repeated; otherwise a dialog
        // continues startup or closes the activity, depending on updateMode.
        if (requestCode == 2) {
            if (getPackageManager().canRequestPackageInstalls()) {
                File installFile = new File(storageDir + apkFileName);
                if (!installFile.exists()) return;
                if (!hasSameSignature(installFile)) {
                    rejectApk(installFile);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(app, "melrator.xzd.ihere.com.myfileProvider",installFile),
                        "application/vnd.android.package-archive");
                installerState = 1;
                startActivity(intent);
            } else {
                permissionDialog = new TipDialog2.TipDialogBuilder(this).setTitle("权限设置").
                        setMessage("安装权限设置失败,请手动设置后更新安装!").setCancelable(false).setLeftButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (updateMode == 1) {
                            Toast.makeText(StartAct.this, "SD卡权限获取失败,升级任务失败!", Toast.LENGTH_LONG).show();
                            mainHandler.sendEmptyMessage(1);
                        } else {
                            finish();
                        }
                    }
                }).build();
                permissionDialog.show();
            }
        }
        // For request code 100, the write permission is checked again; if granted, the download
        // resumes with the current downloadDialog.
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, storagePermissions[1]) != PackageManager.PERMISSION_GRANTED) {
                    if (updateMode == 1) {
                        Toast.makeText(this, "SD卡权限获取失败,升级任务失败!", Toast.LENGTH_LONG).show();
                        mainHandler.sendEmptyMessage(1);
                    } else {
                        finish();
                    }
                } else {
                    downloadApk(downloadDialog);
                }
            }
        }
    }

    private void requestVersionInfo() {
        // Cleared before the asynchronous call so that resumes arriving while the request is in
        // flight do not send a second one.
        shouldCheckVersion = false;
        AppConfig.loadConfig(this);
        String baseUrl = ServerSetting.apply(AppConfig.updateServerUrl);
        // Retrofit requires a base URL ending in a slash, hence the appended "/". No converter is
        // added, so the body arrives as a raw ResponseBody.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl + "/").build();
        ApiService service = retrofit.create(ApiService.class);
        retrofit2.Call<ResponseBody> call = service.getVersionInfo();
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The body is read line by line as UTF-8 and parsed as a JSON array whose
                    // first element holds verName, verCode and msg. A null body from an
                    // unsuccessful response, malformed JSON or any other exception lands in the
                    // catch and continues startup through message 1.
                    InputStream is = response.body().byteStream();
                    StringBuilder sb = new StringBuilder();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String line;
                    while (true) {
                        line = br.readLine();
                        if (line == null) break;
                        sb.append(line + "\n");
                    }
                    br.close();

                    JSONArray array = new JSONArray(sb.toString());
                    if (array.length() > 0) {
                        JSONObject json = array.getJSONObject(0);
                        latestVerName = JsonUtils.optString(json, "verName");
                        latestVerCode = JsonUtils.optInt(json, "verCode");
                        updateMsg = JsonUtils.optString(json, "msg");
                        // Message 0 is sent only after all three fields are set, because the
                        // handler compares latestVerCode and showUpdateDialog reads latestVerName
                        // and updateMsg.
                        mainHandler.sendEmptyMessage(0);
                    } else {
                        mainHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                mainHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Chooses the next screen. If isFirstLaunch is false, no school data is stored, or the stored
     * data fails to parse, the account entry screen opens after 2 s. Parsed school data is placed
     * on the application object; then either advertisements load or sign-in opens after 2 s.
     */
    private void enterNextScreen() {
        if (isFirstLaunch) {
            String schoolinfo = SharedPrefsUtil.getPreference("school", "").toString();
            if (!schoolinfo.equals("")) {
                try {
                    // getString throws on any missing key, so a school record lacking one of these
                    // nine fields takes the catch path to the account entry screen.
                    JSONObject jsonObject = new JSONObject(schoolinfo);
                    School school = new School();
                    school.setSchool_id(jsonObject.getString("school_id"));
                    school.setSchool_name(jsonObject.getString("school_name"));
                    school.setUser_type_id(jsonObject.getString("user_type_id"));
                    school.setSchool_type(jsonObject.getString("school_type"));
                    school.setLogo(jsonObject.getString("logo"));
                    school.setWelcom_logo(jsonObject.getString("welcom_logo"));
                    school.setAbout_logo(jsonObject.getString("about_logo"));
                    school.setCopy_right(jsonObject.getString("copy_right"));
                    school.setAbout_content(jsonObject.getString("about_content"));
                    app.setSchool(school);
                    if (!TextUtils.isEmpty(SharedPrefsUtil.getPreference("apiUrl", "").toString())) {
                        // advertisements are loaded on the first two launches only
                        if (Integer.parseInt(SharedPrefsUtil.getPreference("mouble_app", "0").toString()) < 2) {
                            SharedPrefsUtil.putPreference("mouble_app", (Integer.parseInt(SharedPrefsUtil.getPreference("mouble_app", "0").toString()) + 1)+"");
                            loadAdvertisements(SharedPrefsUtil.getPreference("apiUrl", "").toString(), SharedPrefsUtil.getPreference("sid", "").toString(), SharedPrefsUtil.getPreference("key", "").toString());
                        }else {
                            // The 2 s delay keeps the splash image visible before sign-in opens.
                            x.task().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    goToLogin();
                                }
                            }, 2 * 1000L);
                        }
                    } else {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goToLogin();
                            }
                        }, 2 * 1000L);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(StartAct.this, EnterAccountActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 2 * 1000L);
                }
            } else {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(StartAct.this, EnterAccountActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 2 * 1000L);
            }
        } else {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(StartAct.this, EnterAccountActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2 * 1000L);
        }
    }

    /**
     * Builds a signed "get_appModule" request: RequestHelper combines an auth command made from
     * sid and key with the condition client=ADTEACHER, signs the combination and sends it with the
     * current time. The scalars converter returns the body as a String. Every failure, non-zero
     * code or empty result goes to sign-in without delay.
     */
    private void loadAdvertisements(String apiDomain, final String sid, final String key) {

        Retrofit retrofit = new Retrofit.Builder().baseUrl(apiDomain + "/")
                .addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject auth = helper.buildAuthCmdRequest("get_appModule", sid, key);
        JSONObject cond = helper.buildJson(new String[]{"client", "ADTEACHER"});
        String sign = helper.computeSignature(helper.putCond(auth, cond));

        retrofit2.Call<String> call = service.getResponse(helper.putCond(auth, cond)
                .toString(), helper.getCurrentTime(), sign);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                try {
                    String jsonString = response.body();
                    JSONObject resultxml = new JSONObject(jsonString);
                    // A success response has code "0" and a results object with record_count, Cols
                    // and Data.
                    if (resultxml.getString("code").equals("0")) {
                        JSONObject resultObj = resultxml.getJSONObject("results");
                        int recordCount = resultObj.getInt("record_count");
                        if (recordCount != 0) {
                            JSONArray dataArray = resultObj.getJSONArray("Data");
                            JSONArray colsArray = resultObj.getJSONArray("Cols");

                            for (int i = 0; i < colsArray.length(); i++) {
                                JSONArray col = (JSONArray) colsArray.opt(i);
                                // Example: Cols [[…,…,…,"module_name"],[…,…,…,"module_logo"]]
                                // gives {module_name=0, module_logo=1}. A repeated name keeps its
                                // last index and makes size() smaller than the number of columns.
                                columnIndexes.put(col.optString(3), i);
                            }

                            // Rows are counted by record_count, not by the length of Data. Each
                            // row copies only the first columnIndexes.size() cells, so a row
                            // ["Ad","a.png"] becomes moduleTable[i] = {"Ad","a.png"}.
                            moduleTable = new String[recordCount][columnIndexes.size()];
                            for (int i = 0; i < recordCount; i++) {
                                JSONArray dataRow = (JSONArray) dataArray.opt(i);

                                for (int j = 0; j < columnIndexes.size(); j++) {
                                    moduleTable[i][j] = dataRow.optString(j);
                                }
                            }
                            if(moduleTable!=null) {
                                for (int i = 0; i < moduleTable.length; i++) {
                                    AdvertisingPage advertisingPage = new AdvertisingPage();
                                    // getModuleField returns null for any column the response did
                                    // not include.
                                    advertisingPage.setModule_name(getModuleField(i, "module_name"));
                                    advertisingPage.setModule_type(getModuleField(i, "module_type"));
                                    advertisingPage.setModule_place(getModuleField(i, "module_place"));
                                    advertisingPage.setModule_logo(getModuleField(i, "module_logo"));
                                    advertisingPage.setModule_url(getModuleField(i, "module_url"));
                                    advertisingPage.setModule_object(getModuleField(i, "module_object"));
                                    advertisingPage.setText_closed(getModuleField(i, "text_closed"));
                                    advertisingPage.setAuth_code(getModuleField(i, "auth_code"));
                                    advertisements.add(advertisingPage);
                                }
                                if (advertisements.size() == 0) {
                                    goToLogin();
                                } else if (advertisements.size() == 1) {
                                    skipText.setVisibility(View.VISIBLE);
                                    // The first advertisement's module_object holds the countdown
                                    // in seconds. Empty gives 0, which leaves the skip label and
                                    // no automatic advance; a non-numeric value throws and the
                                    // catch opens sign-in.
                                    countdownSeconds = TextUtils.isEmpty(advertisements.get(0).getModule_object()) ? 0 : Integer.parseInt(advertisements.get(0).getModule_object());
                                    if (countdownSeconds > 0) {
                                        skipText.setText(countdownSeconds + "");

                                        // The image-loader singleton is initialised with its
                                        // default configuration here, before displayImage loads
                                        // the logo into splashImage using the application's
                                        // display options.
                                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(StartAct.this));
                                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                                                advertisements.get(0).getModule_logo(), splashImage, app.imageOptions);


                                        // The first tick comes after 1 s and then one every
                                        // second, so the label reaches 0 at about the time
                                        // delayHandler runs goToLogin. Example: "5" shows 5, and
                                        // sign-in starts after 5000 ms.
                                        countdownTimer.schedule(countdownTask, 1000, 1000);
                                        delayHandler = new Handler();
                                        delayHandler.postDelayed(skipTask = new Runnable() {
                                            @Override
                                            public void run() {
                                                goToLogin();
                                            }
                                        }, countdownSeconds * 1000);
                                    } else {
                                        skipText.setText("跳过");
                                    }
                                } else {
                                    // With several advertisements the pager replaces the splash
                                    // image, with one page per logo in adLogoUrls; the countdown
                                    // still comes from the first advertisement only.
                                    skipText.setVisibility(View.VISIBLE);

                                    splashImage.setVisibility(View.GONE);
                                    viewPager.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < advertisements.size(); i++) {
                                        adLogoUrls.add(advertisements.get(i).getModule_logo());
                                    }

                                    imageLoader = new ImageLoader();
                                    // imageLoader has to exist before setAdapter, because the
                                    // pager calls instantiateItem, which uses it, as soon as it
                                    // has an adapter.
                                    pagerAdapter = new ImagePagerAdapter(adLogoUrls, viewPager);

                                    viewPager.setAdapter(pagerAdapter);
                                    viewPager.setCurrentItem(0);

                                    countdownSeconds = TextUtils.isEmpty(advertisements.get(0).getModule_object()) ? 0 : Integer.parseInt(advertisements.get(0).getModule_object());
                                    if (countdownSeconds > 0) {
                                        skipText.setText(countdownSeconds + "");

                                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(StartAct.this));
                                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                                                advertisements.get(0).getModule_logo(), splashImage, app.imageOptions);


                                        countdownTimer.schedule(countdownTask, 1000, 1000);
                                        delayHandler = new Handler();
                                        delayHandler.postDelayed(skipTask = new Runnable() {
                                            @Override
                                            public void run() {
                                                goToLogin();
                                            }
                                        }, countdownSeconds * 1000);

                                    } else {
                                        skipText.setText("跳过");
                                    }

                                }
                            }else{
                                goToLogin();
                            }
                        } else {
                            goToLogin();
                        }
                    } else {
                        goToLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    goToLogin();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                t.printStackTrace();
                goToLogin();
            }
        });
    }

    /**
     * Reached from the skip label, the swipe past the last page, the countdown runnable and every
     * failure path of loadAdvertisements. finish removes this screen from the back stack.
     */
    public void goToLogin() {
        // A countdown still pending would start sign-in a second time.
        if (delayHandler != null) delayHandler.removeCallbacks(skipTask);
        startActivity(new Intent(this, LoginAct.class));
        finish();
    }

    /**
     * Looks up the column by name and then the cell; an unknown name gives null instead of
     * throwing.
     */
    public String getModuleField(int row, String fieldName) {
        return getCell(row, getColumnIndex(fieldName));
    }

    public String getCell(int row, int column) {
        if (column == -1) return null;
        return moduleTable[row][column];
    }
    /**
     * HashMap.get returns null for an unknown name, and unboxing that null into int throws a
     * NullPointerException; the catch keeps -1, which getCell turns into null.
     */
    public int getColumnIndex(String columnName) {
        int index = -1;
        try {
            index = columnIndexes.get(columnName);
        } catch (Exception e) {
            // unknown column: keep -1
        }
        return index;
    }

    /**
     * Each page is an ImageView added to the pager and returned as the page object, which isViewFromObject(View,
     * Object) matches by identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * The same list object as adLogoUrls, so getCount follows whatever that list holds.
         */
        ArrayList<String> images;
        ViewPager pager;

        public ImagePagerAdapter(ArrayList<String> images, ViewPager pager) {
            this.images = images;
            this.pager = pager;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            ImageView imageView = new ImageView(StartAct.this);
            try {
                imageLoader.display(imageView, images.get(position), BitmapFactory.decodeResource(getResources(), R.drawable.portrait), images.get(position), StartAct.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(advertisements.get(position).getModule_url())) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(advertisements.get(position).getModule_url()));
                        intent.setAction(Intent.ACTION_VIEW);
                        StartAct.this.startActivity(intent);
                    }
                }
            });
            // The view is added to the pager kept by the adapter, which is the viewPager it is set
            // on, rather than to the container passed in.
            pager.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the ImageView that instantiateItem returned as the page object.
            container.removeView((View) object);
        }
    }
}
