/*
 * Shows six check boxes for the SMS options and turns them back into flags. The constructor checks
 * box i when options[i] is "1". Each tap on the confirm button reads every box again into a new
 * array of "0"/"1" strings for the FilterListener. The order of BOX_IDS fixes which flag sits at
 * which index, both coming in and going out.
 */
package melrator.xzd.ihere.com.View;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import melrator.xzd.ihere.com.R;

/**
 * Chooses what the score SMS carries: six "0"/"1" flags, in the order the caller passes them. The
 * confirm button hands the new flags to the listener.
 */
public class SmsFilterPopup extends PopupWindow implements View.OnClickListener {

	private static final int[] BOX_IDS = {R.id.school_year, R.id.school_term, R.id.class_rank,
			R.id.highest_score, R.id.minimum_score, R.id.average};
	private CheckBox[] boxes = new CheckBox[BOX_IDS.length];
	private FilterListener listener;

	public SmsFilterPopup(Context context, String[] options, String title) {
		super(context);
		View contentView = LayoutInflater.from(context).inflate(R.layout.sms_filter_pop, null);
		((TextView) contentView.findViewById(R.id.name)).setText(title);
		for (int i = 0; i < BOX_IDS.length; i++) {
			boxes[i] = (CheckBox) contentView.findViewById(BOX_IDS[i]);
			// options needs at least six entries or this throws; a null or any value other than
			// "1" leaves the box unchecked.
			boxes[i].setChecked("1".equals(options[i]));
		}
		contentView.findViewById(R.id.ok).setOnClickListener(this);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pop_bg)));
	}

	public void setListener(FilterListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// A new array is built on each tap, so a listener may keep it; with no listener set, the
		// tap has no effect.
		String[] options = new String[boxes.length];
		for (int i = 0; i < boxes.length; i++) {
			options[i] = boxes[i].isChecked() ? "1" : "0";
		}
		if (listener != null) {
			listener.onOptionsChanged(options);
		}
	}

	public interface FilterListener {
		void onOptionsChanged(String[] options);
	}
}
