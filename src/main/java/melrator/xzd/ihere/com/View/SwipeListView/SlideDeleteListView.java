/*
 * A ListView whose rows slide their first child left to reveal the button views at child indexes 1
 * and 2. A touch-down picks the row under the finger and stores its view, content layout params
 * and button width in fields. Later moves and the release read those fields. Horizontal drags
 * shift the content's left margin, and the release either snaps the row fully open or closes it.
 * Measuring drops the height limit when the grandparent is a ScrollView.
 */
package melrator.xzd.ihere.com.View.SwipeListView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 支持滑动删除的ListView
 * 可手动展开或收缩删除按钮
 *
 * Item View布局：第一个子视图为内容，第二、三个子视图为滑出的按钮
 */
public class SlideDeleteListView extends ListView {
    /**
     * Sum of the two button views' layout widths, recomputed on every touch-down. It is the
     * farthest the content may slide.
     */
    private Integer deleteButtonWidth;
    private Integer screenWidth;
    private Integer downX;
    private Integer downY;
    private Boolean isDeleteShown = false; // 是否已经展示了删除按钮

    // itemView是当前item布局, itemParams是其第一个子视图的layoutParams
    private ViewGroup itemView;
    private LinearLayout.LayoutParams itemParams;

    public SlideDeleteListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    public SlideDeleteListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Horizontal drags return here without calling super, so the ListView neither
                // scrolls nor clicks during them.
                return handleActionMove(ev);
            case MotionEvent.ACTION_UP:
                handleActionUp(ev);
                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    private void handleActionDown(MotionEvent ev){
        if(isDeleteShown){
            // This closes the previously opened row, because the fields still hold that row until
            // they are reassigned below.
            closeItem();
        }

        downX = (int)ev.getX();
        downY = (int)ev.getY();

        Integer itemIndex = pointToPosition(downX, downY);
        if (AdapterView.INVALID_POSITION == itemIndex) {
            itemView = null;
            itemParams = null;
            return;
        }
        itemView = (ViewGroup) getChildAt(itemIndex
                - getFirstVisiblePosition());
        // The buttons need explicit pixel widths, since WRAP_CONTENT and MATCH_PARENT are negative
        // constants and would give a wrong sum.
        deleteButtonWidth = itemView.getChildAt(1).getLayoutParams().width + itemView.getChildAt(2).getLayoutParams().width;

        // 获取item view第一个子视图的布局参数
        itemParams = (LinearLayout.LayoutParams) itemView.getChildAt(0).getLayoutParams();
        // Making the content screen-wide pushes the buttons past the right edge until the margin
        // turns negative.
        itemParams.width = screenWidth; // 设置内容视图的宽度为屏幕宽度
        itemView.getChildAt(0).setLayoutParams(itemParams);
    }

    private boolean handleActionMove(MotionEvent ev){
        int moveX = (int) ev.getX();
        int moveY = (int) ev.getY();
        if (Math.abs(moveX - downX) > Math.abs(moveY - downY)) {
            // 如果水平移动量大于垂直移动量，则不反馈到上层，由本ListView的onTouchEvent处理
            requestDisallowInterceptTouchEvent(true);

            // Only leftward drags move the row, e.g. with buttons totalling 160 px, a 100 px drag
            // sets leftMargin to -100 and a 300 px drag clamps it to -160.
            if (moveX < downX && itemParams != null) {
                int marginRight = downX - moveX;
                // 不移动那么多，只移动删除按钮的长度
                if (marginRight >= deleteButtonWidth) {
                    marginRight = deleteButtonWidth;
                }
                itemParams.leftMargin = -marginRight;
                itemView.getChildAt(0).setLayoutParams(itemParams);
            }

            return true;
        }else {
            // Mostly vertical moves fall through to normal list scrolling.
            return super.onTouchEvent(ev);
        }
    }

    private void handleActionUp(MotionEvent ev){
        // 尚未按下过任何item
        if (itemParams == null) {
            return;
        }
        // 当滑动距离大于删除按钮的一半时彻底滑动出来
        if (-itemParams.leftMargin >= (deleteButtonWidth / 2)) {
            itemParams.leftMargin = -deleteButtonWidth;
            isDeleteShown = true;
        } else {
            closeItem();
        }
        itemView.getChildAt(0).setLayoutParams(itemParams);
    }

    /**
     * 滑动item，收起删除按钮
     */
    public void closeItem() {
        itemParams .leftMargin = 0;
        itemView.getChildAt(0).setLayoutParams(itemParams);
        isDeleteShown = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getParent().getParent() instanceof ScrollView) {
            // 如果有ScrollView外层，则不限制高度，核心是Integer.MAX_VALUE >> 2
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
