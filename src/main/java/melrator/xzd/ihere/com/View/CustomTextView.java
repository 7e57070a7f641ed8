/*
 * insertDrawable and appendDrawable do the same thing: each call appends one more icon after the
 * current text.
 */
package melrator.xzd.ihere.com.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text can take a picture inline, sized to the text, at its end.
 */
public class CustomTextView extends TextView {
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void insertDrawable(int resId) {
		Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
		// getTextSize is in pixels, so the icon is a square as tall as the font size.
		int size = (int) getTextSize();
		drawable.setBounds(0, 0, size, size);
		// A one-space string carries the ImageSpan, which draws the picture in place of that
		// space.
		SpannableString span = new SpannableString(" ");
		span.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		append(span);
	}

	public void appendDrawable(int resId) {
		insertDrawable(resId);
	}
}
