/*
 * Base screen that wraps each subclass layout in a shared title bar. onCreate installs
 * R.layout.title_layout and looks up the back, body, title and refresh views. The overridden
 * setContentView then inflates the subclass layout into the body frame. The back button and system
 * back both go through back(), so subclasses can override that one method.
 */
package melrator.xzd.ihere.com.Base;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import melrator.xzd.ihere.com.R;

public class BaseActivity extends BaseAct {

	public LinearLayout backButton;
	private FrameLayout bodyLayout;
	protected TextView titleText, refreshText;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls super to set the frame layout itself. The overridden setContentView would instead
		// inflate into bodyLayout, which is still null at this point.
		super.setContentView(R.layout.title_layout);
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
		// Subclasses must call this after super.onCreate. Before that, bodyLayout is null and the
		// inflated layout is not attached.
		getLayoutInflater().inflate(layoutResID, bodyLayout, true);
	}
	
	public void setTitleText(String titleStr) {
		titleText.setText(titleStr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches on the activity unconsumed.
		return false;
	}
}
