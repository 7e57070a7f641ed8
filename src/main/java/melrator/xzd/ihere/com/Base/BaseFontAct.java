/*
 * Base screen with a title bar whose text size follows a stored preference, and which receives
 * server responses. onCreate makes the status bar translucent on API 19 and above, maps the stored
 * currentIndex to one of eight text-size themes, installs the title layout, registers with
 * MyApplication and subscribes on RxBus under the class's simple name. Each ResponseData delivered
 * there reaches onServerData on the main thread. onDestroy unobserves with the same key, and
 * subclasses add their layout through setContentView, which fills the body frame.
 */
package melrator.xzd.ihere.com.Base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Server.ResponseData;
import melrator.xzd.ihere.com.Server.RxBus;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;

public class BaseFontAct extends Activity {

	/**
	 * Defaults to 1 (standard size) and is overwritten from the preference in onCreate.
	 */
	int fontIndex = 1;
	protected MyApplication app;
	public LinearLayout backButton;
	private FrameLayout bodyLayout;
	protected TextView titleText, refreshText;
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			// The window flag is added before super.onCreate, while the window is still being set
			// up.
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		// The preference comes back as an object and is parsed through toString. A stored value
		// that is not an integer string throws NumberFormatException.
		fontIndex= Integer.parseInt(SharedPrefsUtil.getPreference("currentIndex",1).toString());
		// 0 selects the small size and 1 the standard size; 2 to 7 select Big1 to Big6, so 3 gives
		// Big2. Any other value keeps the manifest theme. setTheme runs before the title layout is
		// inflated, so the chosen sizes apply to it.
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
		super.setContentView(R.layout.title_layout_font);

		initViews();
		app = ((MyApplication) getApplicationContext());
		// Registering lets MyApplication.finishAll and exit close this screen.
		app.addActivity(this);

		// 订阅
		subscription = RxBus.getInstance().observe(getClass().getSimpleName(), ResponseData.class);
		// The key is getClass().getSimpleName(), so a subclass receives data published under its
		// own simple class name.
		subscription.observeOn(AndroidSchedulers.mainThread()) // 指定Observer的回调发生在主线程
				.subscribe(new Consumer<ResponseData>() {
					@Override
					public void accept(final ResponseData response) throws Exception {
						onServerData(response);
					}
				});
	}

	private void initViews() {
		backButton = findViewById(R.id.back);
		bodyLayout = findViewById(R.id.body); // 子类的视图容器
		titleText = findViewById(R.id.title);
		refreshText = findViewById(R.id.refresh);
		bindListeners();
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	public void back() {
		finish();
	}

	public void onBackPressed() {
		back();
	}

	@Override
	public void setTitle(int resId) {
		titleText.setText(resId);
	}

	@Override
	public void setContentView(int layoutResID) {   // 实例化子视图，添加进viewgroup中
		getLayoutInflater().inflate(layoutResID, bodyLayout, true);
	}

	public void setTitleText(String titleStr) {
		titleText.setText(titleStr);
	}


	public Observable subscription;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes the same key and Observable that onCreate registered.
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
