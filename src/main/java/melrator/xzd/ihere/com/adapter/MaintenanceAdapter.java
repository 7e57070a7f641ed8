/*
 * Drives an expandable list in which each Maintenance entry is a group row with its cate_name and
 * a fold icon, and has exactly one child. That child hosts a MyListView filled by an
 * ItemListAdapter over the group's getmList. Tapping an item in the nested list sends a Message
 * with what 0 and the tapped item as obj to the handler passed to the constructor, leaving the
 * response to the handler's owner.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Maintenance;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyListView;

public class MaintenanceAdapter extends BaseExpandableListAdapter {
	Context context;
	Handler handler;
	List<Maintenance> maintenances;

	public MaintenanceAdapter(Context context, List<Maintenance> maintenances,
			Handler handler) {
		this.context = context;
		this.maintenances = maintenances;
		this.handler = handler;
	}

	@Override
	public int getGroupCount() {
		return maintenances.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group, because the group's whole item list is drawn inside that single
		// child's nested list.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return maintenances.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return maintenances.get(groupPosition).getmList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		// Inflates and looks up the views only for a new row; a recycled row brings its
		// GroupHolder through the tag.
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sa_elv_item, null);
			groupHolder.nameText = (TextView) convertView
					.findViewById(R.id.name);
			groupHolder.iconImage = (ImageView) convertView
					.findViewById(R.id.im);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// The icon is set on every bind because a recycled row may have shown a group in the other
		// expansion state.
		if (isExpanded) {
			groupHolder.iconImage.setBackgroundResource(R.drawable.unfold_y);
		} else {
			groupHolder.iconImage.setBackgroundResource(R.drawable.pack_up_y);
		}
		groupHolder.nameText.setText(maintenances.get(groupPosition).getCate_name());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.si_elv_c_item, null);
			childHolder.listView = (MyListView) convertView
					.findViewById(R.id.my_gride);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// A fresh ItemListAdapter on each bind keeps a recycled child row in step with the group
		// it is now bound to.
		ItemListAdapter adapter = new ItemListAdapter(context, maintenances.get(
				groupPosition).getmList());
		childHolder.listView.setAdapter(adapter);
		// The listener is replaced on each bind and captures the final groupPosition. position
		// indexes the same getmList the ItemListAdapter was built from, so the object sent is the
		// row that was tapped, as long as that list is not changed between bind and tap.
		childHolder.listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = maintenances.get(groupPosition).getmList().get(position);
						handler.sendMessage(msg);
					}
				});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as not selectable, so the expandable list takes no selection from the
		// child row itself.
		return false;
	}

	class GroupHolder {
		TextView nameText;
		ImageView iconImage;
	}

	class ChildHolder {
		MyListView listView;
	}

}
