/*
 * Text view that shrinks its own text size until the text fits on one line. It registers itself as
 * a global layout listener, and each layout pass that finds more than one line lowers the size by
 * one pixel.
 */
package melrator.xzd.ihere.com.View;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;

/**
 * Description: TextView大小的自适应控件
 */
public class AdaptionSizeTextView extends AppCompatTextView
    implements ViewTreeObserver.OnGlobalLayoutListener {

    public AdaptionSizeTextView(Context context) {
        this(context, null);
    }

    public AdaptionSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptionSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stays registered for the view's lifetime, so later text changes can shrink the size
        // again, but it never grows back.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // setTextSize triggers a new layout, which fires this listener again; a 40 px label that
        // wraps steps to 39, 38, and so on until it fits on one line.
        if (getLineCount() > 1) {
            // 超过一行时字号减小1像素
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 1);
        }
    }
}
