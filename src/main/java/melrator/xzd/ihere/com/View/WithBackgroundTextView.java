package melrator.xzd.ihere.com.View;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView on a rounded background of a colour set at run time.
 */
public class WithBackgroundTextView extends TextView {
	public WithBackgroundTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWithBackgroundColor(int color) {
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
		background.setColor(color);
		setBackground(background);
	}
}
