/*
 * Shows a full-width popup with an editable name field, a list of subject rows with checkboxes,
 * and preview and back buttons. Both buttons pass a shared three-entry selection array and the
 * current name text to their own listener. The array starts with every entry at "1" and changes
 * only through checkbox listeners that the adapter attaches to the first row. The popup never
 * dismisses itself on a button tap, so closing it is up to the listeners.
 */
package melrator.xzd.ihere.com.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.YuLanClass;
import melrator.xzd.ihere.com.R;

public class ClassPopupWindow extends PopupWindow implements
		View.OnClickListener {

	/**
	 * The same list instance is handed to the adapter; no copy is made here.
	 */
	List<YuLanClass> classes;
	private View contentView;
	private ListView listView;
	private OnPreviewListener previewListener;
	private OnBackListener backListener;

	public ClassPopupWindow(Context context,List<YuLanClass> classes,String title) {
		super(context);
		this.classes = classes;
		// 初始化视图
		initViews(context,title);
		// setupWindow reads contentView, which initViews inflates, so this order is required;
		// reversed, contentView.getContext() would throw.
		setupWindow();
	}

	/**
	 * 初始化视图控件
	 * */
	EditText nameEdit;
	TextView previewView;
	TextView backView;
	private void initViews(Context context,String title) {
		contentView = LayoutInflater.from(context).inflate(R.layout.xinxin_pop,
				null);
		nameEdit = (EditText) contentView.findViewById(R.id.name);
		nameEdit.setText(title);
		previewView = (TextView) contentView.findViewById(R.id.yulan);
		previewView.setOnClickListener(this);
		backView = (TextView) contentView.findViewById(R.id.fanhui);
		backView.setOnClickListener(this);
		listView = (ListView) contentView.findViewById(R.id.listView1);
		ClassAdapter adapter = new ClassAdapter(context, classes);
		listView.setAdapter(adapter);

	}

	@SuppressLint("InlinedApi")
	private void setupWindow() {
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the name EditText can receive keyboard input.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(contentView.getContext().getResources().getColor(R.color.pop_bg)));
	}

	public void setOnPreviewListener(OnPreviewListener previewListener) {
		this.previewListener = previewListener;
	}

	public void setOnBackListener(OnBackListener backListener) {
		this.backListener = backListener;
	}

	/**
	 * Holds three flags, "1" for checked and "0" for unchecked, for the first row's subject,
	 * class-rank and grade boxes, in that order. The array itself is passed to listeners, so
	 * toggles made afterward are visible through any reference a listener keeps.
	 */
	String[] selection = {"1","1","1"};
	@Override
	public void onClick(View v) {
		// The name is read from the field at tap time, so edits to the pre-filled title are
		// included.
		switch (v.getId()) {
		case R.id.yulan:
			if (previewListener != null) {
				previewListener.onPreview(selection,nameEdit.getText().toString());
			}
			break;
		case R.id.fanhui:
			if (backListener != null) {
				backListener.onBack(selection,nameEdit.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	public interface OnPreviewListener {
		void onPreview(String[] selection,String name);
	}

	public interface OnBackListener {
		void onBack(String[] selection,String name);
	}

	public class ClassAdapter extends BaseAdapter {
		Context context;
		List<YuLanClass> items;

		public ClassAdapter(Context context, List<YuLanClass> classes) {
			this.context = context;
			this.items = classes;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			// A new row is inflated once and caches its child lookups in a holder stored as the
			// view's tag. Recycled rows reuse that holder, so every per-row setting below must be
			// applied again for each position.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lu_item, null);
				holder.kemuLayout = (LinearLayout) convertView.findViewById(R.id.kemu_c);
				holder.classRankLayout = (LinearLayout) convertView.findViewById(R.id.class_rank_c);
				holder.gradeRankLayout = (LinearLayout) convertView.findViewById(R.id.grade_rank_c);
				holder.kemuBox = (CheckBox)convertView.findViewById(R.id.kemu);
				holder.classRankBox = (CheckBox)convertView.findViewById(R.id.class_rank);
				holder.gradeBox = (CheckBox)convertView.findViewById(R.id.grade);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			// On every row the subject box is forced checked and made non-clickable, so a tap
			// cannot uncheck it.
			holder.kemuBox.setText(items.get(position).getKemu());
			holder.kemuBox.setChecked(true);
			holder.kemuBox.setClickable(false);
			// Only row 0 shows the class-rank and grade boxes and wires them to selection. Other
			// rows hide them with INVISIBLE, which keeps their space in the layout.
			if (position != 0) {
				holder.classRankLayout.setVisibility(View.INVISIBLE);
				holder.gradeRankLayout.setVisibility(View.INVISIBLE);
			} else {
				holder.classRankLayout.setVisibility(View.VISIBLE);
				holder.gradeRankLayout.setVisibility(View.VISIBLE);
				// On a freshly inflated row 0, this listener is attached after the forced
				// setChecked(true), so that initial check does not write to selection.
				holder.kemuBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked)
						selection[0] = "1";
						else
							selection[0] = "0";
					}
				});
				holder.classRankBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked)
							selection[1] = "1";
						else
							selection[1] = "0";
					}
				});
				holder.gradeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked)
							selection[2] = "1";
						else
							selection[2] = "0";
					}
				});
			}		
			return convertView;
		}

		class ItemHolder {
			LinearLayout kemuLayout;
			LinearLayout classRankLayout;
			LinearLayout gradeRankLayout;
			CheckBox kemuBox;
			CheckBox classRankBox;
			CheckBox gradeBox;
		}

	}
}
