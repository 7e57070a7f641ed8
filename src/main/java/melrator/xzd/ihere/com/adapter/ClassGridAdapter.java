/*
 * Feeds a grid with one TextView cell per Classes entry, showing the class name and taking the
 * cell's selected state from isSelect(). The list is held by reference, so a change to any
 * isSelect shows after the adapter is refreshed.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.R;

/**
 * Grid of one grade's classes; a selected class shows selected.
 */
public class ClassGridAdapter extends BaseAdapter {
	Context context;
	/**
	 * The same list the caller passed in, read on every bind.
	 */
	List<Classes> classes;

	public ClassGridAdapter(Context context, List<Classes> classes) {
		this.context = context;
		this.classes = classes;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is cast straight to TextView, so the root of class_grid_item must be a
		// TextView.
		TextView nameView = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.class_grid_item, null));
		nameView.setText(classes.get(position).getClass_name());
		// Set on every bind, true or false, so a recycled cell never keeps the previous class's
		// selected state.
		nameView.setSelected(classes.get(position).isSelect());
		return nameView;
	}
}
