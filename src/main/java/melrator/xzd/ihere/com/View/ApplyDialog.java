/*
 * Shows a dialog where the user types the items to change or add, or ticks a box for "no items",
 * optionally asks for SMS, and reports the choice through ApplyListener when apply is pressed.
 * onCreate finds the views and sets up the listeners. A text watcher and the no-goods checkbox
 * keep those two choices exclusive. onClick turns an empty input into a fixed placeholder text
 * before calling the listener, and every path through onClick closes the dialog.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import melrator.xzd.ihere.com.R;

/**
 * dialog
 */
public class ApplyDialog extends Dialog implements View.OnClickListener
{
	Context context;
	EditText input;
	CheckBox noGoodsCheck,smsCheck;
	TextView cancelButton,applyButton;
	/**
	 * Given by the caller; when false, the SMS checkbox cannot stay checked.
	 */
	boolean smsEnabled;
	public ApplyDialog(Context context, boolean smsEnabled)
	{
		super(context, R.style.DateDialog);
		this.context=context;
		this.smsEnabled = smsEnabled;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_complete);
		//此处是实现修改状态栏的背景颜色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Lets the layout run under a transparent status bar; before Lollipop the
			// translucent-status flag is used instead.
			Window window = getWindow();
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			//此处控制statusbar的颜色
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		input = (EditText)findViewById(R.id.edit);
		noGoodsCheck = (CheckBox)findViewById(R.id.wupin_check);
		smsCheck = (CheckBox)findViewById(R.id.sms_check);
		cancelButton = (TextView)findViewById(R.id.canle);
		cancelButton.setOnClickListener(this);
		applyButton = (TextView)findViewById(R.id.apply);
		applyButton.setOnClickListener(this);
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Typing any text clears the no-goods box, so the two choices cannot both be set.
				if (input.getText().length()>0){
					noGoodsCheck.setChecked(false);
				}
			}
		});
		noGoodsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking no-goods empties the input; that setText fires afterTextChanged with
				// length 0, which leaves the box checked.
				if (isChecked){
					input.setText("");
				}
			}
		});
		smsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When SMS is not enabled, any attempt to check the box is reverted at once and a
				// toast says the school has not enabled SMS.
				if (smsEnabled){
				smsCheck.setChecked(isChecked);}else{
					smsCheck.setChecked(false);
					Toast.makeText(context, "学校暂未开通短信功能,如需使用请开通!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private ApplyListener listener;

	public interface ApplyListener
	{
		void onApply(String applyGoods, boolean smsChecked);
	}

	public void setOnApplyListener(ApplyListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.canle) {
			dismiss();
		} else if (id == R.id.apply) {
			if (listener != null) {
				// An empty input, which is also the no-goods case because ticking it clears the
				// text, is sent as "无更换/添加物品" rather than an empty string.
				if (TextUtils.isEmpty(input.getText())) {
					listener.onApply("无更换/添加物品", smsCheck.isChecked());
				} else {
					listener.onApply(input.getText().toString(), smsCheck.isChecked());
				}
			}
			// Apply closes the dialog whether or not a listener was set.
			dismiss();
		} else {
			dismiss();
		}
	}
}
