/*
 * Sends the user to a settings screen where this app's permissions can be changed, choosing a
 * manufacturer-specific activity from Build.MANUFACTURER. openPermissionPage is the one public
 * entry point and dispatches to a private opener per manufacturer. Each opener builds an explicit
 * intent for a vendor settings component and starts it with the context passed to the constructor.
 * Most openers fall back to openAppDetails, the platform's app-details screen, when the launch
 * fails. A few only log the failure.
 */
package melrator.xzd.ihere.com.Utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class PermissionPageManager {

    private final String tag = "PermissionPageManager";
    /**
     * This fixed package string is the one vendor screens receive as an action or extra;
     * openAppDetails uses the context's real package name instead.
     */
    private String packageName = "melrator.xzd.ihere.com";
    private Context mContext;

    public PermissionPageManager(Context context) {
        mContext = context;
    }

    /***
     * 根据不同厂商进行相应权限应用页面跳转
     */
    public void openPermissionPage() {
        String mf = Build.MANUFACTURER;
        // Matching is exact and case-sensitive, so a manufacturer string with different casing, or
        // any value not listed, goes to the app-details screen.
        switch (mf){
            case "HUAWEI":
                openHuaweiPage();
                break;
            case "vivo":
                openVivoPage();
                break;
            case "OPPO":
                openOppoPage();
                break;
            case "Coolpad":
                openCoolpadPage();
                break;
            case "Meizu":
                openMeizuPage();
                break;
            case "Xiaomi":
                openXiaomiPage();
                break;
            case "samsung":
                openSamsungPage();
                break;
            case "Sony":
                openSonyPage();
                break;
            case "LG":
                openLgSettings();
                break;
            default:
                openAppDetails();
        }
    }


    /**
     * LG 手机跳转权限管理界面,失败时跳转应用详情界面
     */
    private void openLgSettings(){
        try {
            // The string constructor only sets the intent action; the explicit component set below
            // is what decides which activity opens.
            Intent intent = new Intent(packageName);
            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity");
            intent.setComponent(comp);
            mContext.startActivity(intent);
        }catch (Exception e){
            // On any launch failure the user sees a toast and is then sent to the app-details
            // screen as a second attempt.
            Toast.makeText(mContext,"跳转失败", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            openAppDetails();
        }
    }

    private void openSonyPage(){
        try {
            Intent intent = new Intent(packageName);
            ComponentName comp = new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity");//索尼
            intent.setComponent(comp);
            mContext.startActivity(intent);
        }catch (Exception e){
            Toast.makeText(mContext,"跳转失败", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            openAppDetails();
        }
    }


    /**
     * 跳转华为系统权限管理页面
     */
    private void openHuaweiPage(){
        try {
            Intent intent = new Intent(packageName);
            // FLAG_ACTIVITY_NEW_TASK lets the activity start even when mContext is not an
            // Activity; openers without it rely on an Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            mContext.startActivity(intent);
        }catch (Exception e){
            Toast.makeText(mContext,"跳转失败", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            openAppDetails();
        }
    }

    /**
     * 获取小米MIUI版本号
     */
    private static String getMiuiVersion() {
        String line;
        BufferedReader input = null;
        try {
            // Reads the system property by running getprop and keeps only the first output line;
            // an IOException returns null, and a missing property yields an empty or null line.
            Process p = Runtime.getRuntime().exec("getprop " + "ro.miui.ui.version.name");
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return line;
    }

    /**
     * MIUI 跳转 应用权限管理页面
     */
    private void openXiaomiPage() {
        Intent localIntent = null;

        String rom = getMiuiVersion();
        com.nostra13.universalimageloader.utils.L.d( "PermissionPageManager", "goMiaoMiMainager --- rom : " + rom);
        localIntent = new Intent();
        // Comparing with the literal first means a null version does not throw; any version other
        // than the four listed, including null, goes to app details.
        if ("V6".equals(rom) || "V7".equals(rom)) {
            localIntent.setAction("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", packageName);

        } else if ("V8".equals(rom) || "V9".equals(rom)) {
            localIntent.setAction("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", packageName);

        } else {
            openAppDetails();
            return;
        }
        // Unlike most openers, this launch has no catch, so a missing activity throws
        // ActivityNotFoundException to the caller.
        mContext.startActivity(localIntent);
    }

    /**
     *  魅族 跳转 应用权限管理页面
     */
    private void openMeizuPage(){
        Intent intent = null;
        try {
            // This screen is reached by action rather than by component; only
            // ActivityNotFoundException triggers the fallback.
            intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", packageName);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException localActivityNotFoundException) {
            localActivityNotFoundException.printStackTrace();
            openAppDetails();
        }
    }

    /**
     * 三星 跳转 应用权限管理页面
     */
    private void openSamsungPage(){
        // No vendor screen is tried here; the app-details screen is opened directly.
        openAppDetails();
    }

    /**
     * 打开系统应用详情页面
     */
    private void openAppDetails(){
        // The package: URI names which app's details page to open; if this launch also fails, the
        // exception is only logged and nothing opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OPPO 跳转 应用权限管理页面
     */
    private void openOppoPage(){

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", packageName);
        ComponentName comp = new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity");//oppo
        intent.setComponent(comp);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            // Failure here is only logged, with no fallback to the app-details screen.
            e.printStackTrace();
        }
    }

    /**
     * 酷派手机 跳转 应用权限管理界面
     */
    private void openCoolpadPage(){
        // The argument is treated as a package name by launchPackageMainActivity, which silently
        // does nothing if no such package is installed.
        launchPackageMainActivity( "com.yulong.android.security:remote");
    }


    /**
     * vivo 手机跳转 应用权限管理界面
     */
    private void openVivoPage(){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", packageName);
        ComponentName comp = new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity");//oppo
        intent.setComponent(comp);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据包名，直接Launcher某个应用
     * @param packageName 要启动的应用包名
     */
    private void launchPackageMainActivity(String packageName) {
        PackageInfo pi = null;
        try {
            pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A package that is not installed leaves pi null, and the method returns without opening
        // anything.
        if (pi == null) {
            return;
        }
        // Asks the package manager for all launcher activities declared by that package.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        PackageManager pManager = mContext.getPackageManager();
        List<ResolveInfo> resolveinfoList = pManager.queryIntentActivities(resolveIntent, 0);

        Log.e(tag, "resolveinfoList" + resolveinfoList.size());
        for (int i = 0; i < resolveinfoList.size(); i++) {
            Log.e(tag, resolveinfoList.get(i).activityInfo.packageName + resolveinfoList.get(i).activityInfo.name);
        }
        // Takes the first launcher activity found; an empty list makes next() throw
        // NoSuchElementException.
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();//直接获取列表中的第一个对象
        if (resolveinfo != null) {
            String packageNameR = resolveinfo.activityInfo.packageName;
            String className = resolveinfo.activityInfo.name;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageNameR, className);
            intent.setComponent(cn);
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                // If the launcher activity cannot be started, the app-details screen is opened
                // instead.
                openAppDetails();
                e.printStackTrace();
            }
        }
    }
}
