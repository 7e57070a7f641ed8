/*
 * FragmentActivity base that applies a text-size theme from the currentIndex preference. It
 * forwards ResponseData from RxBus, keyed by the class's simple name, to onServerData on the main
 * thread. Unlike the other font base screens, it sets no translucent status flag, has no title
 * layout and does not register with MyApplication, so finishAll does not close it.
 */
package melrator.xzd.ihere.com.Base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Server.ResponseData;
import melrator.xzd.ihere.com.Server.RxBus;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;

public class BaseFragmentFountActivity extends FragmentActivity {

	int fontIndex = 1;

	/**
	 * Suppresses the lint warning about ignoring the result of subscribe.
	 */
	@SuppressLint("CheckResult")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fontIndex= Integer.parseInt(SharedPrefsUtil.getPreference("currentIndex",1).toString());
		// The theme is chosen after super.onCreate but before any subclass content is set. An
		// index outside 0 to 7 keeps the manifest theme.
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
		// The key matches the one used in onCreate.
		RxBus.getInstance().unobserve(getClass().getSimpleName(), subscription);
	}

	//获取后台返回的数据进行处理
	public void onServerData(ResponseData response) {

	}
}
