/*
 * Builds a two-button message dialog through its nested Builder, which is the only way to create
 * one because the constructor is private. The Builder writes the title, message, button texts and
 * listeners straight into the dialog's fields. Nothing reaches the views until show() runs, which
 * first lets Dialog run onCreate to find the views and then calls bind to copy the fields onto
 * them. Either button cancels the dialog unless the Builder supplies another listener.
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
 * Dialog
 */
public class MessageDialog extends Dialog
{
    private TextView titleView, messageView, leftButton, rightButton;

    private String title, message, leftText, rightText;

    /**
     * Declarators run in order, so cancelListener already exists when it is copied into
     * leftListener and rightListener as their default.
     */
    private View.OnClickListener
            cancelListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            MessageDialog.this.cancel();
        }
    },
            leftListener = cancelListener,
            rightListener = cancelListener;

    private MessageDialog(Context context)
    {
        super(context, R.style.BaseDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog);
        //此处是实现修改状态栏的背景颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else
        {
            //此处控制statusbar的颜色
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        leftButton = (TextView) findViewById(R.id.tv_left);
        rightButton = (TextView) findViewById(R.id.tv_right);
    }

    @Override
    public void show()
    {
        // super.show() runs onCreate on first display, so the views exist before bind touches
        // them; binding earlier would find null views.
        super.show();
        bind(this);
    }

    /**
     * Null or empty strings keep whatever text the layout defines, but both listeners are always
     * set, including a null passed through the Builder.
     */
    private void bind(MessageDialog d)
    {
        if (!TextUtils.isEmpty(d.title))
        {
            d.titleView.setText(d.title);
        }

        if (!TextUtils.isEmpty(d.message))
        {
            d.messageView.setText(d.message);
        }

        d.rightButton.setOnClickListener(d.rightListener);
        if (!TextUtils.isEmpty(d.rightText))
        {
            d.rightButton.setText(d.rightText);
        }

        d.leftButton.setOnClickListener(d.leftListener);
        if (!TextUtils.isEmpty(d.leftText))
        {
            d.leftButton.setText(d.leftText);
        }
    }

    public static class Builder
    {

        private MessageDialog d;

        public Builder(Context context)
        {
            this.d = new MessageDialog(context);
        }

        public Builder title(String title)
        {
            d.title = title;
            return this;
        }

        public Builder message(String message)
        {
            d.message = message;
            return this;
        }

        /**
         * A listener given here replaces the default cancel, so it must close the dialog itself if
         * that is wanted.
         */
        public Builder leftButton(String leftText, View.OnClickListener listener)
        {
            d.leftText = leftText;
            d.leftListener = listener;
            return this;
        }

        public Builder rightButton(String rightText, View.OnClickListener listener)
        {
            d.rightText = rightText;
            d.rightListener = listener;
            return this;
        }

        public Builder cancelable(boolean cancelable)
        {
            d.setCancelable(cancelable);
            return this;
        }

        /**
         * Returns the same instance each time; Builder calls made after create still change that
         * dialog before its next show.
         */
        public MessageDialog create()
        {
            return d;
        }

    }

}
