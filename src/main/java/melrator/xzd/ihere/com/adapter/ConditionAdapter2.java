/*
 * Renders Conditions entries as chips in item_slid_child_gv cells, showing each name and styling
 * it by its isSelect flag. The adapter only reads the flag and never changes it.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Conditions;
import melrator.xzd.ihere.com.R;

public class ConditionAdapter2 extends BaseAdapter {
	Context context;
	List<Conditions> conditions;

	public ConditionAdapter2(Context context, List<Conditions> conditions) {
		this.context = context;
		this.conditions = conditions;
	}

	@Override
	public int getCount() {
		return conditions.size();
	}

	@Override
	public Object getItem(int i) {
		return conditions.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Holds the single TextView with id num, which shows the condition name.
	 */
	class ViewHolder {
		TextView nameView;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_slid_child_gv, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.num);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.nameView.setText(conditions.get(i).getName());

		// "0" gets the text_hui background with black text; every other value, not only "1", gets
		// text_orgin with white text. Both branches set background and color, so a recycled cell
		// never keeps the previous item's style.
		if (conditions.get(i).getIsSelect().equals("0")) {
			holder.nameView.setBackgroundResource(R.drawable.text_hui);
			holder.nameView.setTextColor(Color.parseColor("#000000"));
		} else {
			holder.nameView.setBackgroundResource(R.drawable.text_orgin);
			holder.nameView.setTextColor(Color.parseColor("#FFFFFF"));
		}
		return view;
	}

}
