/*
 * Shows a message dialog that can only be built through the nested TipDialogBuilder, because the
 * constructor is private. The builder writes title, message and left-button settings straight into
 * the dialog's fields. show() then copies them onto the views, which are looked up in onCreate.
 * Empty values leave the layout's own text in place.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import melrator.xzd.ihere.com.R;

/**
 * 自定义提示框
 */
public class TipDialog2 extends Dialog {

	private TextView tv_title;
	private TextView tv_message;
	private TextView tv_left;


	private String title;
	private String message;
	private String textLeft;

	/**
	 *     取消按钮处理事件
	 */
	private android.view.View.OnClickListener cancelClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TipDialog2.this.cancel();
		}
	};
	/**
	 * Both button listeners start as cancelClick, so a button without its own listener just
	 * cancels the dialog.
	 */
	private View.OnClickListener leftListener = cancelClick;
	private View.OnClickListener rightListener = cancelClick;

	private TipDialog2(Context context) {
		super(context, R.style.BaseDialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//绑定布局文件
		setContentView(R.layout.tishi_dialog);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_left = (TextView) findViewById(R.id.tv_left);
	}

	@Override
	public void show() {
		// super.show() must run first, because on the first show it triggers onCreate, which finds
		// the views that bindViews writes to; binding earlier would hit null views.
		super.show();

		//利用show()绑定数据
		bindViews(this);
	}

	/**
	 * 绑定数据
	 */
	private void bindViews(TipDialog2 dialog) {
		//标题
		if(!TextUtils.isEmpty(dialog.title)){
			// This runs only for a non-empty title; a null or empty one keeps the layout's text,
			// and the message and button text below follow the same rule.
			dialog.tv_title.setText(dialog.title);
		}
		//内容信息
		if(!TextUtils.isEmpty(dialog.message)){
			dialog.tv_message.setText(dialog.message);
		}
		//左侧按钮
		dialog.tv_left.setOnClickListener(dialog.leftListener);
		if(!TextUtils.isEmpty(dialog.textLeft)){
			dialog.tv_left.setText(dialog.textLeft);

		}

	}


	public static class TipDialogBuilder {
		//建造者创建一个普通的对话框
		private TipDialog2 dialog;

		//初始化普通对话框
		public TipDialogBuilder(Context context) {
			// The dialog exists from the start and each setter writes into it directly, so values
			// set after build() but before show() still take effect.
			dialog = new TipDialog2(context);
		}

		/**
		 * 设置标题信息
		 */
		public TipDialogBuilder setTitle(String title) {
			dialog.title = title;
			return this;
		}

		/**
		 * 设置内容信息
		 */
		public TipDialogBuilder setMessage(String message) {
			dialog.message = message;
			return this;
		}
		/**
		 * 设置左侧按钮的文字和点击事件
		 */
		public TipDialogBuilder setLeftButton(String textLeft, View.OnClickListener listener) {
			dialog.textLeft = textLeft;
			// A null listener replaces the cancel default, which leaves the button with no click
			// handling.
			dialog.leftListener = listener;
			return this;
		}
		/**
		 *
		 * 是否可以按返回键取消
		 */
		public TipDialogBuilder setCancelable(boolean cancel) {
			// This applies immediately to the dialog through Dialog.setCancelable, which controls
			// whether the back key can cancel it.
			dialog.setCancelable(cancel);
			return this;
		}

		/**
		 * 创建对话框
		 */
		public TipDialog2 build() {
			return dialog;
		}
	}
}
