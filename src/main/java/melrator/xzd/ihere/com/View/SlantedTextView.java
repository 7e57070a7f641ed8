package melrator.xzd.ihere.com.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A corner label: a triangle filling the view's top-right half with its text written along the
 * slant.
 */
public class SlantedTextView extends View {
	private String text = "";
	private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public SlantedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundPaint.setColor(Color.rgb(0xF4, 0xA4, 0x49));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(9 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setSlantedText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		path.reset();
		path.moveTo(0, 0);
		path.lineTo(w, 0);
		path.lineTo(w, h);
		path.close();
		canvas.drawPath(path, backgroundPaint);
		// Turned 45 degrees, the x axis runs along the slant and -y points into the triangle.
		canvas.save();
		canvas.rotate(45, w / 2f, h / 2f);
		canvas.drawText(text, w / 2f, h / 2f - Math.min(w, h) / 6f, textPaint);
		canvas.restore();
	}
}
