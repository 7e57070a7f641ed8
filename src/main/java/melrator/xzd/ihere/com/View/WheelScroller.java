/*
 * Turns touch drags and flings into a stream of pixel deltas delivered through ScrollListener.
 * Drag deltas are reported directly from move events. Flings and timed scrolls are driven by a
 * Scroller that a Handler polls, with each message re-sending itself until the scroller finishes.
 * When a fling or timed scroll ends, onScrollFinish is called and a justify pass follows, which
 * ends in onScrollStop. The scrolling flag keeps onScrollStart and onScrollStop paired.
 */
package melrator.xzd.ihere.com.View;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scrolling class
 */
public class WheelScroller {

	/**
	 * 滚动监听器
	 */
	public interface ScrollListener {

		// 滚动开始
		void onScrollStart();

		// 滚轮滚动
		void onScroll2(int distance);

		// 结束滚动
		void onScrollStop();

		// 滚动完成
		void onScrollFinish();
	}

	private Context context;
	// 手势处理器
	private GestureDetector gestureDetector;
	// 滚动监听器
	private WheelScroller.ScrollListener listener;
	// 滚动对象
	private Scroller scroller;
	// 上一次滚动的Y坐标
	private int lastScrollY;
	// 触控时Y坐标
	private float lastTouchY;
	// 滚动状态,滚动开始为true，结束为false
	private boolean scrolling;

	/**
	 * 快速滑动监听
	 */
	private GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// 初始化滑动的上次Y坐标
			lastScrollY = 0;
			// The fling starts at 0 with the velocity's sign flipped. A downward fling with
			// velocityY 1000 therefore moves the scroller toward negative Y, and the handler
			// reports a step to -20 as +20, the same sign as a downward drag.
			scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			postMessage(flingMessage);
			return true;
		}
	};

	/**
	 * 快速滑动表示
	 */
	private final int flingMessage = 0;
	/**
	 * 结束对齐表示
	 */
	private final int justifyMessage = 1;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 获取当前状态的滚动值
			scroller.computeScrollOffset();
			// 当前滚动的Y值
			int currentY = scroller.getCurrY();
			// 与上一次滚动位置的差值
			int scorllY = lastScrollY - currentY;
			// 更新滚动位置
			lastScrollY = currentY;
			// The delta is last position minus current position: lastScrollY 0 and currentY -20
			// give +20, which is forwarded. Zero steps are not reported.
			if (scorllY != 0) {
				// 滚动通知
				listener.onScroll2(scorllY);
			}
			// Both values are ints, so this means the scroller sits exactly on its final position;
			// forcing finish here ends the loop without waiting out the rest of the duration.
			if (Math.abs(currentY - scroller.getFinalY()) < 1) {
				// 完成滚动，进行同步
				scroller.getFinalY();
				scroller.forceFinished(true);
			}
			// A fling pass ends by calling finishScroll, which posts a justify pass; a justify
			// pass ends with onScrollStop.
			if (!scroller.isFinished()) {
				handler.sendEmptyMessage(msg.what);
			} else if (msg.what == flingMessage) {
				// 结束滚动
				finishScroll();
			} else {
				// 通知滚动停止
				notifyScrollStop();
			}
		};
	};

	/**
	 * 构造器
	 *
	 * @param context
	 *            WheelView 的当前上下文
	 * @param listener
	 *            滚动监听器
	 */
	public WheelScroller(Context context, WheelScroller.ScrollListener listener) {
		gestureDetector = new GestureDetector(context, flingListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		this.listener = listener;
		this.context = context;
	}

	/**
	 * 滚动插值器
	 *
	 * @param interpolator
	 *            插值器
	 */
	public void setInterpolator(Interpolator interpolator) {
		// The running scroll is stopped before the scroller is replaced, because any pending
		// handler message would then poll the new instance.
		scroller.forceFinished(true);
		scroller = new Scroller(context, interpolator);
	}

	/**
	 * 根据指定的距离和时间开始的滚动
	 *
	 * @param distance
	 *            从当前位置开始滚动的距离
	 * @param time
	 *            滚动运行的时间
	 */
	public void startScroll(int distance, int time) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		// A time of zero falls back to 400 ms. The scroll is posted as a fling message, so it also
		// ends in onScrollFinish followed by a justify pass.
		scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
		postMessage(flingMessage);
		notifyScrollStart();
	}

	/**
	 * 停止滚动
	 */
	public void stopScroll() {
		scroller.forceFinished(true);
	}

	/**
	 * 轮询滑动事件
	 *
	 * @param event
	 *            事件
	 * @return 状态
	 */
	public boolean handleTouch(MotionEvent event) {
		// 获取当前触摸事件
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 记录触控时的坐标
			lastTouchY = event.getY();
			// A new touch stops any running fling or justify loop at once, so the wheel follows
			// the finger.
			scroller.forceFinished(true);
			removeMessages();
			break;
		case MotionEvent.ACTION_MOVE:
			// 计算触控点移动的距离
			int distance = (int) (event.getY() - lastTouchY);

			// 距离发生变化时
			if (distance != 0) {
				// 通知滑动开始
				notifyScrollStart();

				// 移动列表
				listener.onScroll2(distance);

				// 记录该点的坐标
				lastTouchY = event.getY();
			}
			break;
		// If no fling is detected on release, the detector does not consume the up event and
		// finishScroll runs below. With a fling, onFling returns true and the fling loop calls
		// finishScroll later.
		case MotionEvent.ACTION_UP:
			break;
		}
		// 判断是否为手势处理
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			// 结束滚动
			finishScroll();
		}
		return true;
	}

	/**
	 * 处理判断条件
	 * 
	 * @param message
	 *            条件参数
	 */
	private void postMessage(int message) {
		// Clearing both message kinds first keeps a single polling loop alive; two loops would
		// step the same Scroller and report deltas twice.
		removeMessages();
		handler.sendEmptyMessage(message);
	}

	/**
	 * 移除事件
	 */
	private void removeMessages() {
		handler.removeMessages(flingMessage);
		handler.removeMessages(justifyMessage);
	}

	/**
	 * 结束滚动操作
	 */
	private void finishScroll() {
		// 结束滚动
		listener.onScrollFinish();
		// 开始对齐
		postMessage(justifyMessage);
	}

	/**
	 * 开始滚动
	 */
	private void notifyScrollStart() {
		// Drags call this on every move, but the flag makes onScrollStart fire only once per
		// scroll session; notifyScrollStop clears the flag.
		if (!scrolling) {
			scrolling = true;
			listener.onScrollStart();
		}
	}

	/**
	 * 结束滚动
	 */
	void notifyScrollStop() {
		if (scrolling) {
			listener.onScrollStop();
			scrolling = false;
		}
	}

}
