/*
 * Shows a dialog with a title, body text, and ok and cancel buttons. Each button calls its
 * optional callback. The dialog never dismisses itself on these taps, so the callbacks decide when
 * it closes.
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
import android.widget.TextView;

import melrator.xzd.ihere.com.R;

public class VersionDialog extends Dialog implements View.OnClickListener{

	String content;
	String title;
	private OnOkCallback okCallback;
	private OnCancelCallback cancelCallback;
	private TextView contentView;
	private TextView okView;
	/**
	 * This field is public so callers can reach the cancel view, but it stays null until onCreate
	 * runs.
	 */
	public TextView cancelView;
	private TextView titleView;

	/**
	 * Content and title are only stored here and copied into their views during onCreate.
	 */
	public VersionDialog(Context context,String content,String title){
		super(context,R.style.ShareDialog);
		this.content=content;
		this.title=title;
	}

	public void setCancelCallback(OnCancelCallback cancelCallback) {
		this.cancelCallback = cancelCallback;
	}

	public void setOkCallback(OnOkCallback okCallback) {
		this.okCallback = okCallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// 更新版本点击
		okView = (TextView) findViewById(R.id.text_ok);
		okView.setOnClickListener(this);
		contentView = (TextView) findViewById(R.id.text_cont);
		contentView.setText(content);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
		cancelView = (TextView) findViewById(R.id.cancel);
		cancelView.setOnClickListener(this);

	}

	public interface OnOkCallback {
		public void onOk();
	}

	public interface OnCancelCallback {
		public void onCancel();
	}

	@Override
	public void onClick(View v) {
		// Neither branch dismisses the dialog. If a callback is missing, its button does nothing.
		if (v == cancelView) {
			if (cancelCallback != null)
				cancelCallback.onCancel();
		} else if (v == okView) {
			if (okCallback != null)
				okCallback.onOk();
		}
	}
}
