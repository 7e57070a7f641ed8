/*
 * Builds an eight-entry side menu and runs what each entry opens, including cache clearing, logout
 * and an update flow. The update flow goes from checkVersion, which fetches remote JSON with
 * Retrofit, through the Handler to showOldVersionDialog and then downloadOrInstall.
 * downloadOrInstall either installs an APK already on storage, or asks for storage permission,
 * downloads with xUtils and installs. Background callbacks report to the Handler by message code,
 * and the remote version fields set in checkVersion are read later by the Handler and
 * isApkCurrent. Once needUpdate is set, every onResume runs the check again unless the download
 * progress dialog is showing.
 */
package melrator.xzd.ihere.com.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Retrofit;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Activity.LoginAct;
import melrator.xzd.ihere.com.Activity.MainLeftMenu.AboutUsAct;
import melrator.xzd.ihere.com.Activity.MainLeftMenu.ChangePasswordAct;
import melrator.xzd.ihere.com.Activity.MainLeftMenu.PerInfActivity;
import melrator.xzd.ihere.com.Activity.PreviewFontAct;
import melrator.xzd.ihere.com.Activity.WebviewActivity;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.MainLeftMenu;
import melrator.xzd.ihere.com.Server.UpdateConfig;
import melrator.xzd.ihere.com.Utils.AppConfig;
import melrator.xzd.ihere.com.Utils.AppInstallUtil;
import melrator.xzd.ihere.com.Utils.CacheUtil;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.MessageDialog;
import melrator.xzd.ihere.com.View.ProgressConfirmDialog;
import melrator.xzd.ihere.com.View.TipDialog2;
import melrator.xzd.ihere.com.View.TipPopup;
import melrator.xzd.ihere.com.View.VersionDialog;
import melrator.xzd.ihere.com.View.VersionDialog2;
import melrator.xzd.ihere.com.adapter.LeftMenuAdapter;

public class LeftMenuFragment extends android.support.v4.app.Fragment {
	/**
	 * Download directory; downloadOrInstall, installApk and onActivityResult each rebuild the same
	 * APK file from it and apkFileName.
	 */
	private static final String storageDir = Environment.getExternalStorageDirectory().getPath()+File.separator+"/";
	private View rootView;
	private ListView listView;
	private LeftMenuAdapter adapter;
	/**
	 * Positions in titles must match icons index by index and match the position checks in the
	 * click listener; initMenuItems calls icons.get(i) for each title, so a shorter icon list
	 * throws.
	 */
	private List<String> titles = Arrays.asList("个人信息","修改密码","清除缓存","用户反馈","字体大小","版本检测","关于我们","退出登录");
	List<Integer> icons = Arrays.asList(R.drawable.personal_information,R.drawable.change_password,R.drawable.clear_cache,R.drawable.yhfk,
			R.drawable.ziti,R.drawable.edition,R.drawable.as_regards,R.drawable.log_out);
	MyApplication mainApp;
	List<MainLeftMenu> menuItems;
	ProgressConfirmDialog clearCacheDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field and returned again when the view is recreated, so
		// initView runs once per fragment instance.
		if (rootView == null) {
			initView(inflater, container);
		}
		mainApp = (MyApplication) getActivity().getApplicationContext();
		return rootView;
	}

	String remoteVersionName;
	String remoteMessage;
	int remoteVersionCode;
	/**
	 * Set when a newer remote version is found and never cleared in this class.
	 */
	boolean needUpdate = false;
	@Override
	public void onResume() {
		super.onResume();
		// Skips the repeat check while the download progress dialog is on screen; before any
		// download it is null, so the check runs.
		if(needUpdate){
			if(progressDialog != null){
				if(!progressDialog.isShowing())
					checkVersion();
			}else{
				checkVersion();
			}
		}
		Log.e("监听","onResume");
	}

	// 1: cache cleared, 2: version info loaded, 3: version check failed
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 closes the cache dialog after a one-second pause, 2 compares versions, and
			// 3 shows the failure tip.
			switch (msg.what){
				case 1:
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					clearCacheDialog.dismiss();
					break;
				case 2:
					int code = AppConfig.getVersionCode(getActivity());
					String versionName = AppConfig.getVersionName(getActivity());
					// Strict comparison: local 5 against remote 6 opens the update dialog, while
					// an equal or higher local code shows the up-to-date tip with the local
					// version name.
					if(code < remoteVersionCode){
						needUpdate = true;
						showOldVersionDialog();
					}else{
						new TipPopup(getActivity()).showTip("您当前学优通APP为最新版本("+versionName+"),不需要更新。");
					}
					break;
				case 3:
					new TipPopup(getActivity()).showTip("版本获取失败!");
					break;
			}
		}
	};

	private void initView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.left_menu, container, false);
		listView = (ListView) rootView.findViewById(R.id.id_listview_categories);
		// The menu items must exist before the adapter is built from them.
		initMenuItems();
		adapter = new LeftMenuAdapter(getActivity(),menuItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Branches follow the order of titles: 0 profile, 1 password, 2 cache, 3 feedback
				// web page, 4 font size, 5 version check, 6 about, 7 logout.
				if(position==0){
					Intent intent = new Intent(getActivity(),PerInfActivity.class);
					startActivity(intent);
				}else if(position==1){
					Intent intent = new Intent(getActivity(), ChangePasswordAct.class);
					startActivity(intent);
				}else if(position==2){
					clearCacheDialog = new ProgressConfirmDialog(getActivity(),"确定清楚缓存吗？");
					clearCacheDialog.show();
					clearCacheDialog.setOnConfirmListener(new ProgressConfirmDialog.ProgressConfirmListener() {
						@Override
						public void onConfirm() {
							// Errors from clearing are caught, so message 1 is always sent and the
							// dialog gets closed.
							Message message = new Message();
							try {
								CacheUtil.clearImageCache(getActivity());
								CacheUtil.clearDataCache(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
							message.what=1;
							handler.sendMessage(message);
						}
					});
				}else if(position==3){
					Intent intent = new Intent(getActivity(), WebviewActivity.class);
					intent.putExtra("name", "userwebview");
					intent.putExtra("schoolnamea", mainApp.getSchool().getSchool_name());
					intent.putExtra("username", mainApp.getUserInfo().getUserName());
					intent.putExtra("userid", mainApp.getUserInfo().getUserId());
					startActivity(intent);
				}else if(position==4){
					Intent intent = new Intent(getActivity(), PreviewFontAct.class);
					startActivity(intent);
				}else if(position==5){
					checkVersion();
				}else if(position==6){
					Intent intent = new Intent(getActivity(), AboutUsAct.class);
					startActivity(intent);
				}else if(position==7){
					// Logout records a flag in preferences, starts the login screen in a new
					// cleared task, and finishes this activity.
					SharedPrefsUtil.putPreference("tuichu", "1");
					Intent intent = new Intent(getActivity(), LoginAct.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					getActivity().finish();
				}
			}
		});
	}

	public void initMenuItems(){

		menuItems = new ArrayList<>();
		for(int i=0;i<titles.size();i++){
			MainLeftMenu menu = new MainLeftMenu();
			menu.setName(titles.get(i));
			menu.setImage(icons.get(i));
			menuItems.add(menu);
		}
	}

	/**
	 * Loads the configured update server, fetches version info and reports through the Handler. It
	 * sends 2 when the first array element was read, and 3 on an empty array, a read or parse
	 * error, or a network failure.
	 */
	private void checkVersion() {
		AppConfig.loadConfig(getActivity());
		String url = ServerSetting.apply(AppConfig.updateServerUrl);
		String api ="/";
		// The slash is appended because Retrofit rejects a base URL that does not end in '/'.
		Retrofit retrofit = new Retrofit.Builder().baseUrl(url + api).build();
		ApiService apiService = retrofit.create(ApiService.class);
		Call<ResponseBody> call = apiService.getVersionInfo();
		call.enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
				try {
					InputStream in = response.body().byteStream();
					StringBuilder sb = new StringBuilder();
					// The whole body is read into one string, with each line followed by a
					// newline, before JSON parsing.
					BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8 * 1024);
					String line = null;
					while ((line = br.readLine()) != null) {
						sb.append(line+"\n");
					}
					br.close();
					JSONArray jsonArray = new JSONArray(sb.toString());
					// Only the first element is used; its verName, verCode and msg fields fill the
					// remote fields before message 2 is posted, so the Handler sees them already
					// set.
					if(jsonArray.length() > 0) {
						JSONObject jsonObj = jsonArray.getJSONObject(0);
						remoteVersionName = JsonUtils.optString(jsonObj,"verName");
						remoteVersionCode = JsonUtils.optInt(jsonObj,"verCode");
						remoteMessage = JsonUtils.optString(jsonObj,"msg");
						handler.sendEmptyMessage(2);
					}else{
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				} finally {
					// Closes the body whether parsing succeeded or failed.
					if (response.body() != null) {
						response.body().close();
					}
				}
			}

			@Override
			public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
				t.printStackTrace();
				handler.sendEmptyMessage(3);
			}
		});
	}

	MessageDialog unknownSourceDialog;
	TipDialog2 permissionDialog;
	/**
	 * Chooses one of three dialogs. If the package checked by name is installed, it offers
	 * uninstalling this app; if external storage is not mounted, it offers exit. Otherwise it
	 * offers download, which sets update mode 2 before calling downloadOrInstall.
	 */
	public void showOldVersionDialog(){
		if(AppInstallUtil.isAppInstalled(getActivity(), "com.android.oa")) {
			final VersionDialog2 uninstallDialog = new VersionDialog2(getActivity(),"本版本不能使用，请卸载并使用新版本。","温馨提示");
			uninstallDialog.show();
			uninstallDialog.setOnCancelListener(new VersionDialog2.OnCancelListener() {
				@Override
				public void onCancel() {
					// Opens the system uninstall screen for this app's own package.
					Uri packageURI = Uri.fromParts("package","melrator.xzd.ihere.com", null);
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
					startActivity(uninstallIntent);
				}
			});
		}else{
			if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				final VersionDialog2 expiredDialog = new VersionDialog2(getActivity(),"SD卡检测失败。本APP为老版本，已不再提供使用，请到运用商店下载新版本，关键字“学优通”。","温馨提示");
				expiredDialog.show();
				expiredDialog.setOnCancelListener(new VersionDialog2.OnCancelListener() {
					@Override
					public void onCancel() {
						expiredDialog.dismiss();
						mainApp.exit();
						getActivity().finish();
					}
				});
			}else {
				final VersionDialog upgradeDialog = new VersionDialog(getActivity(), "本APP为老版本，已不再提供使用。请到运用商店下载新版本(关键字“学优通”)或点击下载按钮，下载安转使用新版本。", "温馨提示");
				upgradeDialog.show();
				upgradeDialog.setOkCallback(new VersionDialog.OnOkCallback() {
					@Override
					public void onOk() {
						upgradeDialog.dismiss();
						UpdateConfig.getInstance().setMode(2);
						downloadOrInstall();
					}
				});
				upgradeDialog.setCancelCallback(new VersionDialog.OnCancelCallback() {
					@Override
					public void onCancel() {
						upgradeDialog.dismiss();
						mainApp.exit();
						getActivity().finish();
					}
				});
			}
		}
	}

	ProgressDialog progressDialog;
	private String apkUrl=ServerSetting.apply("http://downloads.example/apk/xzdihere.apk");
	private String apkFileName = "xzdihere.apk";
	private void downloadOrInstall(){
		File apkFile = new File(storageDir+apkFileName);
		// A leftover APK is reused only if it parses and its versionCode is at least the remote
		// one; otherwise it is deleted, and a non-cancelable progress dialog is shown before
		// downloading.
		if(!isApkCurrent(apkFile)){
			apkFile.delete();
			progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogTheme);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.show();
			requestPermissionThenDownload(progressDialog);
		}else{
			installApk();
		}
	}

	private boolean isApkCurrent(File apkFile){
		if(!apkFile.exists()) {
			return false;
		}
		PackageInfo info = getActivity().getPackageManager().getPackageArchiveInfo(apkFile.getPath(), 0);
		// For example, a stored archive with versionCode 6 against remote 6 counts as current; an
		// unreadable archive yields null and forces a fresh download.
		return info != null && info.versionCode >= remoteVersionCode;
	}

	private void requestPermissionThenDownload(final ProgressDialog dialog){
		// Below Android 6.0 the download starts at once. From 6.0, only the write permission is
		// checked; if it is missing, both permissions are requested with code 1, and the download
		// continues in onRequestPermissionsResult.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			String[] needRequestPermissions = new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
			if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				requestPermissions(needRequestPermissions, 1);
				return;
			}else{
				downloadApk(dialog);
			}
		}else{
			downloadApk(dialog);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result, which belongs to the read permission, decides; on denial the
		// progress dialog closes and no download starts.
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			downloadApk(progressDialog);
		} else if (requestCode == 1) {
			progressDialog.dismiss();
		}
	}

	public void downloadApk(final ProgressDialog dialog) {
		RequestParams params = new RequestParams(apkUrl);
		params.setSaveFilePath(storageDir + apkFileName);
		x.http().get(params, new Callback.ProgressCallback() {
			@Override
			public void onFinished() {
			}

			@Override
			public void onLoading(long total, long current,boolean isDownloading) {
				// Percent of bytes received, for example 2,500,000 of 10,000,000 gives 25; it
				// updates the progressDialog field rather than the dialog argument.
				progressDialog.setProgress((int) (current * 100 / total));
			}

			// Reached through the Object overload below, which passes the saved file.
			public void onSuccess(File file) {
				progressDialog.dismiss();
				installApk();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback){
				// A download error shows its message and then exits the app.
				Toast.makeText(getActivity(), ex.getMessage(),Toast.LENGTH_SHORT).show();
				mainApp.exit();
				getActivity().finish();
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onWaiting() {
			}

			@Override
			public void onStarted() {
			}

            @Override
            public void onSuccess(Object result) {
                onSuccess((File)result);
            }
        });
	}

	/**
	 * Does nothing if the file is missing. On Android 8.0 and up, installing needs the
	 * unknown-sources permission. On 7.0 and up the intent uses a FileProvider content URI with a
	 * read grant, and older versions use a plain file URI.
	 */
	private void installApk(){
		File apkFile = new File(storageDir+apkFileName);
		if(!apkFile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			boolean installAllowed = getActivity().getPackageManager().canRequestPackageInstalls();
			if(installAllowed) {
			    // A content URI with a read grant is used because file URIs can't be handed to
			    // other apps from Android 7.0 on.
			    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.setDataAndType(FileProvider.getUriForFile(mainApp,"melrator.xzd.ihere.com.myfileProvider",apkFile), "application/vnd.android.package-archive");
				startActivity(i);
			}else{
				unknownSourceDialog = new MessageDialog.Builder(getActivity())
						.title("安装权限")
						.message("Android8.0安装应用需要打开未知来源权限，请去设置中开启权限")
						.cancelable(false)
						.leftButton("去设置", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								unknownSourceDialog.dismiss();
								Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
								// The result comes back to onActivityResult under the same request
								// code 17654.
								startActivityForResult(intent, 17654);
							}
						})
						.rightButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								unknownSourceDialog.dismiss();
								mainApp.exit();
								getActivity().finish();
							}
						}).create();
				unknownSourceDialog.show();
			}
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.setDataAndType(FileProvider.getUriForFile(mainApp,"melrator.xzd.ihere.com.myfileProvider",apkFile), "application/vnd.android.package-archive");
			startActivity(i);
		}else{
			i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			// setFlags replaces any earlier flags, so only the new-task flag is set here.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	@Override
	@TargetApi(26)
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Retries the install after the user returns from the unknown-sources settings; if
		// permission is still missing, a dialog exits the app on confirmation.
		if (requestCode == 17654) {
			// 判断是否获得了安装外部APK程序的权限
			boolean havePermission = getActivity().getPackageManager().canRequestPackageInstalls();
			if (havePermission) {
				File apkFile = new File(storageDir+apkFileName);
				if(!apkFile.exists())
					return;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.setDataAndType(FileProvider.getUriForFile(mainApp,"melrator.xzd.ihere.com.myfileProvider",apkFile), "application/vnd.android.package-archive");
				startActivity(i);
			}else{
				permissionDialog = new TipDialog2.TipDialogBuilder(getActivity())
						.setTitle("权限设置")
						.setMessage("安装权限设置失败,请手动设置后更新!")
						.setCancelable(false)
						.setLeftButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								permissionDialog.dismiss();
								mainApp.exit();
								getActivity().finish();
							}
						}).build();
				permissionDialog.show();
			}
		}
	}
}
