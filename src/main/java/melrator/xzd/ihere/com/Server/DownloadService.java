/*
 * Downloads an APK over HTTP into external storage, reports progress to a client's dialog and UI
 * Handler, and opens the package installer when the file is in place. A client binds and calls
 * attachAndStart; a start command with an "apk" extra first renames the local and remote files.
 * The worker posts codes to progressHandler. That handler forwards percentages below 100, and at
 * 100 it installs and stops the service. A timer shows simulated progress until real progress
 * advances.
 */
package melrator.xzd.ihere.com.Server;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import melrator.xzd.ihere.com.Utils.AppConfig;

public class DownloadService extends Service {

  ProgressDialog progressDialog;
  private DownloadBinder binder;
  private boolean downloadFinished;
  /**
   * attachAndStart checks this, so a call while a worker is alive only reattaches the dialog and
   * does not start a second download.
   */
  private Thread downloadThread;

  private boolean downloadComplete = false;
  private int progress;

  private String apkName = null;
  /**
   * installApk looks for this name in the storage root, so it must match the file localFilePath
   * points at; onStartCommand renames both together.
   */
  private String localFileName = AppConfig.updateSaveName; //本地保存的文件名
  private String localFilePath = Environment.getExternalStorageDirectory() + "/" + localFileName;
  private final static String storageDirPath = Environment.getExternalStorageDirectory() + "/" + AppConfig.updateSaveName;

  public static String remoteFileName = AppConfig.updateApkName; //文件名称
  public static String remoteBaseUrl = AppConfig.updateServerUrl; //文件路径

  private Context context = this;
  Handler uiHandler;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // 服务被系统重启时intent可能为null
    apkName = intent != null ? intent.getStringExtra("apk") : null;
    // With the extra "demo", the file is fetched as "demo.apk" and saved as "demoNEW.apk"; without
    // the extra, the AppConfig names stay.
    if (apkName != null) {
      localFileName = apkName + "NEW.apk";
      remoteFileName = apkName + ".apk";
      remoteBaseUrl = "http://203.0.113.10:8070/abcserver/apk/";
      localFilePath = Environment.getExternalStorageDirectory() + "/" + localFileName;
      if (progressDialog != null) {
        binder.attachAndStart(progressDialog, uiHandler);
      }
    }
    // 1 is START_STICKY, so the system may recreate the service later and deliver a null intent,
    // which the check above handles.
    return 1;
  }

  public class DownloadBinder extends Binder {

    /**
     * Always shows the dialog, but starts a download only when no worker thread is alive. progress
     * is zeroed first so the timer counts from 0.
     */
    public void attachAndStart(ProgressDialog pd, Handler handler) {
      progressDialog = pd;
      uiHandler = handler;
      if (downloadThread == null || !downloadThread.isAlive()) {
        progress = 0;
        new Thread() {
          @Override
          public void run() {
            startDownload();
          }
        }.start();
      }
      pd.show();
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  @Override
  public void onRebind(Intent intent) {
    super.onRebind(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    binder = new DownloadBinder();
  }

  private void startDownload() {
    downloadFinished = false;
    launchThread();
  }

  private void launchThread() {
    downloadThread = new Thread(downloadRunnable);
    downloadThread.start();
  }

  /**
   * Code 1 carries a percentage in arg1 from the worker or the timer. Code 2 reports a failure
   * from the catch. Code 0 means the stream ended with no 100 report.
   */
  private Handler progressHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 1:
          int i = msg.arg1;
          // Forwarded with what 988 and the percentage as an Integer in obj, so the UI handler
          // must read obj, not arg1.
          if (i < 100) {
            Message message = new Message();
            message.obj = i;
            message.what = 988;
            uiHandler.sendMessage(message);
          } else {
            progressDialog.dismiss();
            installApk();
            downloadComplete = true;
            stopSelf(); // 停止服务
          }
          break;

        case 2:
          // A failure only closes the dialog; nothing is installed and the service keeps running.
          progressDialog.dismiss();
          break;

        case 0:
          installApk();
          break;

        default:
          break;
      }
    }
  };


  /**
   * The last percentage the worker sent; a new one goes out only when progress passes it by at
   * least 1.
   */
  private int lastReportedProgress = 0;

  /**
   * Sends the current value, then increments; on reaching 80 it falls back to 50, so a slow
   * download shows 0 to 79 and then 50 to 79 repeating.
   */
  TimerTask progressTimerTask = new TimerTask() {
    @Override
    public void run() {
      Message progressMessage = progressHandler.obtainMessage();
      progressMessage.what = 1;
      progressMessage.arg1 = progress++;
      if (progress == 80) {
        progress = 50;
      }
      progressHandler.sendMessage(progressMessage);
    }
  };

  private Runnable downloadRunnable = new Runnable() {
    @Override
    public void run() {
      Timer progressTimer = new Timer(true);
      HttpURLConnection linkConnection = null;
      InputStream interInput = null;
      FileOutputStream os = null;
      try {
        progress = 0;
        lastReportedProgress = 0;
        // A fresh wrapper is scheduled on each run because a TimerTask instance can be scheduled
        // only once; the first tick comes after 1 s, then every second.
        progressTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            progressTimerTask.run();
          }
        }, 1000, 1000);
        URL url = new URL(remoteBaseUrl + remoteFileName);
        linkConnection = (HttpURLConnection) url.openConnection();
        linkConnection.connect();
        int totalSize = linkConnection.getContentLength();
        interInput = linkConnection.getInputStream();
        File newFile = new File(localFilePath);
        os = new FileOutputStream(newFile);
        byte[] bytes = new byte[1024];
        int tempCount = 0;
        int length;
        while (true) {
          length = interInput.read(bytes);
          if (length <= 0) {
            // 安装apk
            if (lastReportedProgress < 100) {
              progressHandler.sendEmptyMessage(0);
            }
            downloadFinished = true;
          } else {
            os.write(bytes, 0, length);
          }
          tempCount += length;
          // For example, 512000 of 1024000 bytes gives 50.
          progress = (int) ((float) tempCount / totalSize * 100);
          Message progressMessage = progressHandler.obtainMessage();
          progressMessage.what = 1;
          progressMessage.arg1 = progress;
          // The first real step also cancels the timer, so simulated values stop from then on.
          if (progress >= lastReportedProgress + 1) {
            progressTimer.cancel();
            progressHandler.sendMessage(progressMessage);
            lastReportedProgress = progress;
          }
          if (downloadFinished) {
            break;
          }
        }
        os.close();
        interInput.close();
      } catch (Exception e) {
        System.out.println(e.getMessage());
        progressHandler.sendEmptyMessage(2);
      } finally {
        progressTimer.cancel();
        closeQuietly(os);
        closeQuietly(interInput);
        if (linkConnection != null) {
          linkConnection.disconnect();
        }
      }
    }
  };

  /**
   * Skips null and swallows close errors, so cleanup in finally cannot replace the outcome of the
   * download.
   */
  private static void closeQuietly(Closeable c) {
    if (c == null) return;
    try {
      c.close();
    } catch (Exception ignored) {
    }
  }

  private void installApk() {
    // This is the same storage-root file that downloadRunnable wrote through localFilePath;
    // returns without action if it is missing.
    File apkFile = new File(Environment.getExternalStorageDirectory(), localFileName);
    if (!apkFile.exists()) return;
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // 由于没有在Activity环境下启动Activity,设置上面的标签
    intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
    context.startActivity(intent);
  }

}
