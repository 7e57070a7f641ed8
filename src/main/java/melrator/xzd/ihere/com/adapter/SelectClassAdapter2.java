/*
 * Shows each SelectClass as a grid cell labelled with its class number. A cell whose isSelect flag
 * is set gets the text_bg_origh background and white text; any other cell gets a gray background
 * and black text. Selection state lives in the items themselves, so changing a flag and refreshing
 * the adapter is enough to update a cell.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.SelectClass;
import melrator.xzd.ihere.com.R;

public class SelectClassAdapter2 extends BaseAdapter {

	Context context;
	List<SelectClass> selectClasses;

	public SelectClassAdapter2(Context context, List<SelectClass> selectClasses) {
		this.context = context;
		this.selectClasses = selectClasses;
	}

	@Override
	public int getCount() {
		return selectClasses.size();
	}

	@Override
	public Object getItem(int position) {
		return selectClasses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; no other key is taken from SelectClass.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectClassHolder holder = null;
		if (convertView == null) {
			holder = new SelectClassHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_print_select_grid, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (SelectClassHolder) convertView.getTag();
		}
		holder.nameView.setText(selectClasses.get(position).getClass_no());
		// Background and text color are set in both branches because a recycled cell may still
		// carry the other state.
		if (selectClasses.get(position).isSelect()) {
			holder.nameView.setBackgroundResource(R.drawable.text_bg_origh);
			holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			holder.nameView.setBackgroundResource(R.drawable.text_bg_gray);
			holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
		}
		
		return convertView;
	}

	class SelectClassHolder {
		TextView nameView;
	}

}
