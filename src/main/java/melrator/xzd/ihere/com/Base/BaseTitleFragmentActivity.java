/*
 * FragmentActivity version of the title-bar base screen. onCreate installs R.layout.title_layout,
 * makes the status bar translucent on API 19 and above, keeps a MyApplication reference and wires
 * the back button to back(). Subclass layouts go into the body frame through the overridden
 * setContentView. It has no font theming or RxBus subscription and never calls addActivity.
 */
package melrator.xzd.ihere.com.Base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;

public class BaseTitleFragmentActivity extends FragmentActivity {
	
	public LinearLayout backButton;
	private FrameLayout bodyLayout;
	protected TextView titleText, refreshText;
	public MyApplication app;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the frame layout directly through super, because the overridden setContentView
		// would inflate into a body that is still null.
		super.setContentView(R.layout.title_layout);
		if(Build.VERSION.SDK_INT >= 19){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		app = ((MyApplication) getApplicationContext());
		initViews();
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
		// Must be called after super.onCreate. Before that, bodyLayout is null and the layout is
		// not attached.
		getLayoutInflater().inflate(layoutResID, bodyLayout, true);
	}
	
	public void setTitleText(String titleStr) {
		titleText.setText(titleStr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity are left unconsumed.
		return false;
	}
}
