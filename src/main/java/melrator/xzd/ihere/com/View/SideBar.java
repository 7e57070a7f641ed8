/*
 * The height is split into equal cells, one per letter, and the same split is used to draw the
 * letters and to map a touch's y to an index. touched holds the index under the finger, or -1. It
 * colours that letter blue and stops repeat reports while the finger stays in one cell.
 */
package melrator.xzd.ihere.com.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Letter index bar beside a list: touching a letter reports it and shows it in the overlay
 * TextView until the finger lifts. The letters are A to Z and # unless setList gives others.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private List<String> letters = new ArrayList<String>(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"));
	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	private int touched = -1;
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setList(List<String> letters) {
		this.letters = letters;
		invalidate();
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.isEmpty()) {
			return;
		}
		float cell = (float) getHeight() / letters.size();
		for (int i = 0; i < letters.size(); i++) {
			paint.setColor(i == touched ? Color.BLUE : Color.DKGRAY);
			// Adding a third of the text size lowers the baseline so the glyph looks centred. At
			// 520 px with 27 letters, each cell is about 19.3 px.
			canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch below the view, or more than a cell above it, gives an index outside the list,
		// and the range check below ignores it.
		int index = letters.isEmpty() ? -1 : (int) (event.getY() / getHeight() * letters.size());
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			touched = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
		} else if (index != touched && index >= 0 && index < letters.size()) {
			touched = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(letters.get(index));
			}
			if (textView != null) {
				textView.setText(letters.get(index));
				textView.setVisibility(View.VISIBLE);
			}
		}
		// Redrawing on every event lets the highlight follow touched. Returning true keeps the
		// whole gesture here.
		invalidate();
		return true;
	}
}
