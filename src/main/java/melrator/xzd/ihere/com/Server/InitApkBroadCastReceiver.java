/*
 * Deletes the downloaded update APK whenever a package added, removed or replaced broadcast
 * arrives, and logs which one it was. The three checks are independent, and each passes the same
 * URL to ApkFileUtil.deleteApk, which always resolves to one fixed file name in storage.
 */
package melrator.xzd.ihere.com.Server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import melrator.xzd.ihere.com.Utils.ApkFileUtil;

public class InitApkBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            ApkFileUtil.deleteApk("http://apps.example/apk/xzdihere.apk");
            Log.e("监听","监听到系统广播添加");
        }
                if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
                    ApkFileUtil.deleteApk("http://apps.example/apk/xzdihere.apk");
            System.out.println("");
            Log.e("监听","监听到系统广播移除");
        }
                if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())){
                    ApkFileUtil.deleteApk("http://apps.example/apk/xzdihere.apk");
            Log.e("监听","监听到系统广播替换");
        }
    }
}
