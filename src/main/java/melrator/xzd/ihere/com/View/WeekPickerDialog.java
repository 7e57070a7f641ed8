/*
 * Lets the user pick one WeekDay from a list on a wheel. Each label is built from the week value
 * plus its start and end dates with their first five characters dropped. Turning the wheel updates
 * selectedWeek and resizes the labels so the current row is larger. Confirm reports selectedWeek
 * and dismisses; a backdrop or cancel tap dismisses, and a tap on the inner content is ignored.
 * The labels, the adapter and weeks share the same order, so wheel positions index weeks directly.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.Bean.WeekDay;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.adapter.AbstractWheelAdapter;

public class WeekPickerDialog extends Dialog implements android.view.View.OnClickListener {
	private ArrayList<String> weekLabels = new ArrayList<String>();
	/**
	 * This is the index the wheel starts on. selectIndex sets it, and applyDefaultSelection resets
	 * it to 0.
	 */
	private int currentIndex = 1;

	private OnWeekSelectedListener listener;
	private WheelView wheelView;

	private View outerLayout;
	private View innerLayout;
	private TextView sureView;
	private TextView cancelView;
	/**
	 * These are the text sizes for the current row and for all other rows; they are passed to the
	 * adapter and reapplied by updateTextSizes.
	 */
	private int selectedTextSize = 18;
	private int normalTextSize = 14;

	private WeekWheelAdapter adapter;
	/**
	 * selectIndex sets this flag. If it is still false at onCreate, the default is applied so that
	 * selectedWeek is not null when the user confirms without scrolling.
	 */
	private boolean initialized = false;
	private String selectedText;
	WeekDay selectedWeek;
	private Context context;
	List<WeekDay> weeks;

	public WeekPickerDialog(Context context, List<WeekDay> weeks) {
		super(context, R.style.ShareDialog);
		this.context = context;
		this.weeks = weeks;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_myinfo_changebirth);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		wheelView = (WheelView) findViewById(R.id.wv_birth_day);
		outerLayout = findViewById(R.id.ly_myinfo_changebirth);
		innerLayout = findViewById(R.id.ly_myinfo_changebirth_child);
		sureView = (TextView) findViewById(R.id.btn_myinfo_sure);
		cancelView = (TextView) findViewById(R.id.btn_myinfo_cancel);

		outerLayout.setOnClickListener(this);
		innerLayout.setOnClickListener(this);
		sureView.setOnClickListener(this);
		cancelView.setOnClickListener(this);

		// 未指定选中项时默认选中第一项

		if (!initialized) {
			applyDefaultSelection();
		}
		// Labels are rebuilt from weeks on every onCreate, in the same order, so weeks.get with a
		// wheel position in the change listener names the week whose label is shown.
		buildWeekLabels();
		adapter = new WeekWheelAdapter(context, weekLabels, currentIndex, selectedTextSize, normalTextSize);
		wheelView.setVisibleItems(3);
		wheelView.setViewAdapter(adapter);
		wheelView.setCurrentItem(currentIndex);
		wheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel's current item indexes both the label list and weeks, which keeps the
				// highlighted text and selectedWeek in step.
				String currentText = (String) adapter.getItemText(wheel.getCurrentItem());
				updateTextSizes(currentText, adapter);
				selectedText = currentText;
				selectedWeek = weeks.get(wheel.getCurrentItem());
			}
		});

		wheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Sizes are reapplied once scrolling stops, so the row that ends up current is
				// drawn at the selected size.
				String currentText = (String) adapter.getItemText(wheel.getCurrentItem());
				updateTextSizes(currentText, adapter);
			}
		});
	}

	public void buildWeekLabels(){
		weekLabels.clear();
		for (int i = 0; i < weeks.size(); i++) {
			// substring(5) drops the first five characters of each date, so a value shaped like
			// yyyy-MM-dd keeps only MM-dd. A date shorter than five characters makes substring
			// throw.
			weekLabels.add(weeks.get(i).getWeek() + "(" + weeks.get(i).getStart_week().substring(5) + " ~ "
					+ weeks.get(i).getEnd_week().substring(5) + ")");
		}

	}

	public void setOnWeekSelectedListener(OnWeekSelectedListener listener) {
		this.listener = listener;
	}

	public interface OnWeekSelectedListener {
		void onWeekSelected(WeekDay selectedWeek);
	}

	@Override
	public void onClick(View v) {
		// Confirm reports selectedWeek, which is the first week until the wheel moves. Every path
		// except a tap on the inner content ends in dismiss.
		if (v == sureView) {
			if (listener != null) {
				listener.onWeekSelected(selectedWeek);
			}
		} else {
			// 点击内容区域不关闭
			if (v == innerLayout) {
				return;
			}
			dismiss();
		}
		dismiss();
	}

	/**
	 * 更新所有文本块的尺寸
	 *
	 * @param currentItemText
	 *            当前选中项的文字
	 * @param adapter
	 *            滚轮的适配器
	 */
	public void updateTextSizes(String currentItemText, WeekWheelAdapter adapter) {
		// Matching is by label text, not position, so two weeks with identical labels would both
		// get the selected size.
		ArrayList<View> arrayList = adapter.getItemViews();
		int size = arrayList.size();

		TextView textView;
		for (int i = 0; i < size; i++) {
			textView = (TextView) arrayList.get(i);
			if (currentItemText.equals(textView.getText().toString())) {
				textView.setTextSize(selectedTextSize);
			} else {
				textView.setTextSize(normalTextSize);
			}
		}
	}

	/**
	 * getDefaultIndex returns 0, so this selects the first week; an empty weeks list makes
	 * weeks.get throw here.
	 */
	public void applyDefaultSelection() {
		selectIndex(getDefaultIndex());
		currentIndex = 0;
	}


	/**
	 * This only affects the wheel if it is called before the first show, because onCreate reads
	 * currentIndex and skips the default only when initialized is set. An index outside weeks
	 * throws.
	 */
	public void selectIndex(int index) {
		selectedText = weeks.get(index).getWeek() + "(" + weeks.get(index).getStart_week().substring(5) + " ~ "
				+ weeks.get(index).getEnd_week().substring(5) + ")";
		selectedWeek = weeks.get(index);
		initialized = true;
		currentIndex = index;
	}

	public int getDefaultIndex() {
		return 0;
	}

	private class WeekWheelAdapter extends AbstractWheelAdapter {
		// 初始化，传入context、文字列表、当前项以及选中项和非选中项的字号
		protected WeekWheelAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
			// Item views come from item_birth_year, and each label is placed in its tempValue
			// view.
			super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
			this.list = list;
			setItemTextResource(R.id.tempValue);
		}

		ArrayList<String> list;

		@Override
		public View getItemView(int index, View cachedView, ViewGroup parent) {
			View view = super.getItemView(index, cachedView, parent);
			return view;
		}

		// 该方法返回项的个数，也就是初始化的时候的那个数组的长度
		@Override
		public int getItemsCount() {
			// The count follows the shared label list, which buildWeekLabels fills before this
			// adapter is created.
			return list.size();
		}

		// 该方法返回某位置对应的项的label，该label在滚动轮上显示
		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index);
		}
	}
}
