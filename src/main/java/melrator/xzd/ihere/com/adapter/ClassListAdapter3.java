/*
 * Binds a list of Classes to rows that show each class name. Every row except the last uses one
 * layout, and the last row uses a separate layout. Both layouts expose a TextView with id add, so
 * one holder type serves both.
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

public class ClassListAdapter3 extends BaseAdapter{
	Context context;
	List<Classes> classes;
	
	public ClassListAdapter3(Context context, List<Classes> classes) {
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
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Only the last position gets type 1; all other positions get type 0. With four classes,
	 * positions 0 to 2 get type 0 and position 3 gets type 1. The list view then recycles a view
	 * only into a row of the same type, so the getTag cast below always finds a holder built from
	 * the matching layout.
	 */
	@Override
	public int getItemViewType(int position) {
		return position == classes.size()-1 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(position == classes.size()-1){
			if (convertView == null) {
	            viewHolder = new ViewHolder();
	            convertView = LayoutInflater.from(context).inflate(
	                    R.layout.add_item, null);
	            viewHolder.name = (TextView) convertView.findViewById(R.id.add);
	            convertView.setTag(viewHolder);
	        } else {
	            viewHolder = (ViewHolder) convertView.getTag();
	        }
		}else{
		    if (convertView == null) {
	            viewHolder = new ViewHolder();
	            convertView = LayoutInflater.from(context).inflate(
	                    R.layout.add_item1, null);
	            viewHolder.name = (TextView) convertView.findViewById(R.id.add);
	            convertView.setTag(viewHolder);
	        } else {
	            viewHolder = (ViewHolder) convertView.getTag();
	        }
		}
        viewHolder.name.setText(classes.get(position).getClass_name());
		return convertView;
	}

	class ViewHolder{
		TextView name;
	}
}
