/*
 * onDraw turns one integer into a blue rounded fill over a grey rounded track. setProgress
 * animates that integer by passing each frame's value to setProgressPosition, which stores it and
 * redraws.
 */
package melrator.xzd.ihere.com.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar filled to a percentage (0 to 100). setProgress fills it from the current
 * position to the new value; setProgressPosition moves the fill at once.
 */
public class HorizontalProgressView extends View {
	private int progressPosition;
	private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HorizontalProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
		progressPaint.setColor(Color.rgb(0x3D, 0x9B, 0xE9));
	}

	public void setProgressPosition(int position) {
		progressPosition = position;
		invalidate();
	}

	public void setProgress(int progress) {
		// The animation starts from the value on screen, so a second call begins wherever the fill
		// has reached.
		ValueAnimator animator = ValueAnimator.ofInt(progressPosition, progress);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setProgressPosition((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = getHeight() / 2f;
		canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, trackPaint);
		// Out-of-range values are clamped only when drawing, so progressPosition itself may hold
		// them. Width 300 and progress 40 end the fill at x = 120.
		float end = getWidth() * Math.min(Math.max(progressPosition, 0), 100) / 100f;
		canvas.drawRoundRect(0, 0, end, getHeight(), radius, radius, progressPaint);
	}
}
