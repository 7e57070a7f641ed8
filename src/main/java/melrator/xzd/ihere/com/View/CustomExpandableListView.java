/*
 * Expandable list that measures to the full height of its content instead of scrolling on its own.
 */
package melrator.xzd.ihere.com.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class CustomExpandableListView extends ExpandableListView {
	public CustomExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shifting right by 2 keeps the size within the 30 bits a MeasureSpec has left after its two
	 * mode bits.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 使用AT_MOST和足够大的高度，使列表展开显示全部内容
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >>
				2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
