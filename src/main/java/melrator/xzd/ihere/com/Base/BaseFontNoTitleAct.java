/*
 * Gives a screen the same text-size theming and RxBus subscription as the titled base, but with no
 * title layout, so subclasses call setContentView normally and own the whole window. onCreate
 * makes the status bar translucent on API 19 and above, applies one of eight text-size themes from
 * the currentIndex preference and registers with MyApplication. It then subscribes under the
 * class's simple name, so onServerData receives ResponseData on the main thread, and onDestroy
 * unobserves with the same key.
 */
package melrator.xzd.ihere.com.Base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Server.ResponseData;
import melrator.xzd.ihere.com.Server.RxBus;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;

public class BaseFontNoTitleAct extends Activity {

	int fontIndex = 1;
	protected MyApplication app;

	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		// A stored value that is not an integer string makes parseInt throw NumberFormatException.
		fontIndex= Integer.parseInt(SharedPrefsUtil.getPreference("currentIndex",1).toString());
		// Values outside 0 to 7 keep the manifest theme. Subclasses must set their content after
		// super.onCreate for the chosen theme to affect it.
		if(fontIndex == 0)
			setTheme(R.style.Default_TextSize_Small);
		else if(fontIndex == 1)
			setTheme(R.style.Default_TextSize_Standard);
		else if(fontIndex == 2)
			setTheme(R.style.Default_TextSize_Big1);
		else if(fontIndex == 3)
			setTheme(R.style.Default_TextSize_Big2);
		else if(fontIndex == 4)
			setTheme(R.style.Default_TextSize_Big3);
		else if(fontIndex == 5)
			setTheme(R.style.Default_TextSize_Big4);
		else if(fontIndex == 6)
			setTheme(R.style.Default_TextSize_Big5);
		else if(fontIndex == 7)
			setTheme(R.style.Default_TextSize_Big6);
		app = ((MyApplication) getApplicationContext());
		app.addActivity(this);

		// 订阅
		subscription = RxBus.getInstance().observe(getClass().getSimpleName(), ResponseData.class);
		subscription.observeOn(AndroidSchedulers.mainThread()) // 指定Observer的回调发生在主线程
				.subscribe(new Consumer<ResponseData>() {
					@Override
					public void accept(final ResponseData response) throws Exception {
						onServerData(response);
					}
				});
	}

	public Observable subscription;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same key and Observable that onCreate registered.
		RxBus.getInstance().unobserve(getClass().getSimpleName(), subscription);
	}

	//获取后台返回的数据进行处理
	public void onServerData(ResponseData response) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
