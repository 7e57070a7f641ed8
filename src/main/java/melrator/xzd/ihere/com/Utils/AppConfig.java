/*
 * Holds the app's update settings and version in static fields that other code reads after
 * loadConfig has filled them. loadConfig chooses one of three string resources for the update
 * server URL from the login state and nickname, reads the remaining update strings by resource
 * name through ReflectUtil, and reloads versionName from the package manager. Until loadConfig
 * runs, the four update fields are null and versionName holds its built-in default.
 */
package melrator.xzd.ihere.com.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import melrator.xzd.ihere.com.Application.MyApplication;

public class AppConfig {

	public static String updateServerUrl;
	public static String updateApkName;
	public static String updateVerJson;
	public static String updateSaveName;
	public static String versionName = "5.1";
	public static String appPackage = "melrator.xzd.ihere.com";
    
    public static int getVersionCode(Context mContext) {
        
        // Stays -1 when the package manager cannot find this package, so callers can tell a failed
        // lookup from a real version code.
        int versionCode = -1;
        
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionCode;
            
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Config", e.getMessage());
        }
        
        return versionCode;
    }

    public static String getVersionName(Context mContext) {
        // Returns the empty string instead of null when the lookup fails.
        String versionName = "";
        
        try {
            versionName = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionName;
            
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Config", e.getMessage());
        }
        
        return versionName;
    }
    
    
    
    /**
     * 加载配置
     * @param context 上下文
     */
    public static void loadConfig(Context context){
    	appPackage = context.getPackageName();
    	ReflectUtil reflect = ReflectUtil.getInstance();
		MyApplication app = (MyApplication)context.getApplicationContext();
    	
    	// Logged-in users get the first URL resource, a nickname of exactly "2" selects the
    	// second, and everyone else gets the default; the first match wins.
    	if(app.isLoggedIn()){
    		updateServerUrl = context.getResources().getText(reflect.findStringResource(appPackage, "updateServerUrl_sanzhong")).toString();
    	}else if(!app.getNickname().equals("") && app.getNickname().equals("2")){
    		updateServerUrl = context.getResources().getText(reflect.findStringResource(appPackage, "updateServerUrl_iqxzd")).toString();
    	}else{
			updateServerUrl = context.getResources().getText(reflect.findStringResource(appPackage, "updateServerUrl")).toString();
    	}
    	// Each name is resolved to an id through R$string, and a name that is not found gives id
    	// 0, for which getText throws Resources.NotFoundException.
    	updateApkName =  context.getResources().getText(reflect.findStringResource(appPackage, "updateApkName")).toString();
    	updateVerJson =  context.getResources().getText(reflect.findStringResource(appPackage, "updateVerJson")).toString();
    	updateSaveName =  context.getResources().getText(reflect.findStringResource(appPackage, "updateSaveName")).toString();
    	versionName = getVersionName(context);
    }
    
}
