/*
 * Lists Classes entries in item_child_acore rows, each showing the class name and a colored status
 * label. Recycled rows are reused through a ViewHolder tag. The status string selects one of three
 * label texts and colors.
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

import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.R;

public class ClassStatusAdapter extends BaseAdapter {

	List<Classes> classes;
	Context context;

	public ClassStatusAdapter(List<Classes> classes, Context context) {
		this.classes = classes;
		this.context = context;
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row view cache, stored as the tag so recycled rows keep their two TextViews.
	 */
	class ViewHolder {
		TextView nameView;
		TextView statusView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_child_acore, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.name);
			// The status label is the view with id style in the layout.
			holder.statusView = (TextView) view.findViewById(R.id.style);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.nameView.setText(classes.get(position).getClass_name());

		// Only "0" and "1" are matched explicitly; any other status value, an empty string
		// included, falls to the last branch. equals is called on the status, so it must not be
		// null.
		if (classes.get(position).getStatus().equals("0")) {
			holder.statusView.setText("未完成"); // #FE3E3E
			holder.statusView.setTextColor(Color.parseColor("#FE3E3E"));
		} else if (classes.get(position).getStatus().equals("1")) { // #F2952B
			holder.statusView.setText("已录入");
			holder.statusView.setTextColor(Color.parseColor("#F2952B"));
		} else {
			holder.statusView.setText("已发布  已发短信"); // #9ED05B
			holder.statusView.setTextColor(Color.parseColor("#9ED05B"));
		}
		return view;
	}
}
