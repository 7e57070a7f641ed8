/*
 * The menu is child 0 and the content is drawn above it, and onLayout places both by hand. Every
 * open or close goes through setMenuShowing, which sets the menu's visibility and relayouts.
 * onInterceptTouchEvent claims a horizontal drag once it passes the slop, and onTouchEvent decides
 * on release.
 */
package melrator.xzd.ihere.com.View.Slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A menu behind the content: opening slides the content aside (from the left or the right) and
 * leaves behindOffset of it in view; a horizontal swipe or toggle() opens and closes it. The fade
 * degree is kept, but the menu opens and closes without moving between the two, so no fade shows.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private View menu;
    private View content;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private Drawable secondaryShadow;
    private float fadeDegree;
    private boolean menuShowing;
    private float downX;
    private float downY;
    private final int touchSlop;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The last child inflated from XML becomes the content, so it draws above a menu later
     * inserted at index 0.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(getChildCount() - 1);
        }
    }

    public void setContent(View view) {
        if (content != null) {
            // The old content is removed first. The new one is added last, so it stays above the
            // menu.
            removeView(content);
        }
        content = view;
        addView(content);
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, this, false));
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        // Index 0 keeps the menu beneath the content. Matching the current state shows a menu at
        // once if it is set while open.
        menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        addView(menu, 0);
    }

    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
    }

    public void setSecondaryShadowDrawable(int resId) {
        secondaryShadow = getResources().getDrawable(resId);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        setMenuShowing(true);
    }

    public void showContent() {
        setMenuShowing(false);
    }

    public void toggle() {
        setMenuShowing(!menuShowing);
    }

    private void setMenuShowing(boolean showing) {
        menuShowing = showing;
        if (menu != null) {
            menu.setVisibility(showing ? VISIBLE : INVISIBLE);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Width 1080 with behindOffset 200 gives an 880 px menu. Opened in LEFT mode, the content
        // spans 880 to 1960, so 200 px of it stays in view.
        int menuWidth = Math.max(width - behindOffset, 0);
        if (menu != null) {
            int menuLeft = mode == LEFT ? 0 : width - menuWidth;
            menu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            menu.layout(menuLeft, 0, menuLeft + menuWidth, height);
        }
        if (content != null) {
            int shift = menuShowing ? (mode == LEFT ? menuWidth : -menuWidth) : 0;
            content.layout(shift, 0, shift + width, height);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (menuShowing && content != null) {
            // RIGHT mode prefers the secondary shadow and falls back to the main one. The strip
            // hugs the content edge that faces the menu.
            Drawable edge = mode == LEFT ? shadow : (secondaryShadow != null ? secondaryShadow : shadow);
            if (edge != null && shadowWidth > 0) {
                int x = mode == LEFT ? content.getLeft() - shadowWidth : content.getRight();
                edge.setBounds(x, 0, x + shadowWidth, getHeight());
                edge.draw(canvas);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // While open, a touch that starts on the visible strip of content is claimed at
                // once, so a tap there closes the menu instead of reaching the content's views.
                if (menuShowing && content != null && ev.getX() >= content.getLeft() && ev.getX() < content.getRight()) {
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A closed menu in margin mode only accepts drags that start in the outer tenth on
                // the menu's side, such as x < 108 of 1080 in LEFT mode.
                boolean fromEdge = touchModeAbove == TOUCHMODE_FULLSCREEN || menuShowing
                        || (mode == LEFT ? downX < getWidth() / 10f : downX > getWidth() * 9 / 10f);
                // The drag must pass the slop and be more horizontal than vertical before the
                // children lose the gesture.
                return fromEdge && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            // downX comes from the down event seen in onInterceptTouchEvent. A release within the
            // slop is a tap: it closes an open menu and otherwise does nothing.
            if (Math.abs(dx) <= touchSlop) {
                if (menuShowing) {
                    showContent();
                }
            } else {
                // In LEFT mode a rightward drag opens the menu and a leftward one closes it. RIGHT
                // mode is the mirror of this.
                setMenuShowing(mode == LEFT ? dx > 0 : dx < 0);
            }
        }
        return true;
    }
}
