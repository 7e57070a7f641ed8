/*
 * Drives a two-level expandable list: each ClassLeave is a group headed by its title name, and
 * each group has exactly one child row holding an inner MyListView. That inner list is filled by a
 * LeaveAdapter3 over the group's own leave list. The Handler passed in here is handed to it, so
 * its confirm dialogs post messages to whoever created this adapter. Tapping an entry in the inner
 * list opens LeaveDetailsAct with that leave as the "leave" extra.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import melrator.xzd.ihere.com.Activity.StudentManage.AskLeaveManagement.LeaveDetailsAct;
import melrator.xzd.ihere.com.Bean.ClassLeave;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyListView;

public class ClassLeaveAdapter extends BaseExpandableListAdapter {
	Context context;
	List<ClassLeave> leaves;
    Handler handler;
	public ClassLeaveAdapter(Context context,
			List<ClassLeave> leaves, Handler handler) {
		this.context = context;
		this.leaves = leaves;
        this.handler = handler;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return leaves.get(groupPosition).getmList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Holds the inner list of a child row; stored as the row's tag so a recycled row skips
	 * findViewById.
	 */
	class ChildHolder {
		MyListView childList;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
							 ViewGroup parent) {
		View view;
		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_class_leave_child, null);
			holder.childList = (MyListView) view.findViewById(R.id.classleave_list);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ChildHolder) view.getTag();
		}

		// A fresh LeaveAdapter3 is built on every call, so a recycled child row is always rebound
		// to the current group's leaves instead of keeping the previous group's adapter.
		LeaveAdapter3 leaveAdapter = new LeaveAdapter3(context, leaves.get(groupPosition).getmList(), handler);
		holder.childList.setAdapter(leaveAdapter);

		// The listener closes over groupPosition, which is why that parameter is final; position
		// indexes the group's leave list directly, in the order LeaveAdapter3 shows it.
		holder.childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, LeaveDetailsAct.class);
				// The leave object must implement Serializable, or this cast throws
				// ClassCastException when the item is tapped.
				intent.putExtra("leave", (Serializable) leaves.get(groupPosition).getmList().get(position));
				context.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group, because that single child row renders every leave of the group
		// through its inner list; getChild, by contrast, indexes the leave list itself.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return leaves.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return leaves.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	class GroupHolder {
		TextView groupTitle;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
							 ViewGroup parent) {
		View view;
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_class_leave_group, null);
			holder.groupTitle = (TextView) view.findViewById(R.id.group_title);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (GroupHolder) view.getTag();
		}
		holder.groupTitle.setText(leaves.get(groupPosition).getTitle_name());
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not stay with an item when the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; taps are handled by the inner list's own item listener
		// instead.
		return false;
	}

}
