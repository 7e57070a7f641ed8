/*
 * Shows a message with cancel and confirm buttons. Confirm reveals a progress bar and calls
 * ProgressConfirmListener while the dialog stays open, so the caller decides when to dismiss it.
 * The message is fixed at construction and copied into its view in onCreate.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import melrator.xzd.ihere.com.R;

/**
 * dialog
 */
public class ProgressConfirmDialog extends Dialog
{
	private Context context;
	ProgressBar progressBar;
	String message;
	TextView cancelButton,confirmButton,messageView;
	public ProgressConfirmDialog(Context context, String message)
	{
		super(context, R.style.ShareDialog);
		this.context=context;
		this.message = message;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_clearcache);
		//此处是实现修改状态栏的背景颜色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			//此处控制statusbar的颜色
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		cancelButton = (TextView)findViewById(R.id.cancel);
		confirmButton = (TextView)findViewById(R.id.yes_ok);
		messageView = (TextView)findViewById(R.id.tishi_body);
		progressBar = (ProgressBar)findViewById(R.id.progressBar2);
		messageView.setText(message);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel only closes the dialog; the listener is not told.
				dismiss();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a listener, confirm does nothing; with one, the spinner becomes visible
				// before onConfirm runs, and neither case dismisses the dialog.
				if (listener!=null){
					progressBar.setVisibility(View.VISIBLE);
					listener.onConfirm();
				}
			}
		});
	}
	/**
	 * Set through setOnConfirmListener; it only has to be in place before confirm is tapped.
	 */
	private ProgressConfirmListener listener;
	public interface ProgressConfirmListener
	{
		void onConfirm();
	}

	public void setOnConfirmListener(ProgressConfirmListener listener)
	{
		this.listener = listener;
	}
}
