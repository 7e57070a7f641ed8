/*
 * Expandable-list adapter in which each DepartmentGroup is a header with a title and, unless mode
 * is "2", select-all and delete-all buttons that post what 2 and what 3 with the group to the
 * shared Handler. Each group has exactly one child row: a MyGridView filled by a new
 * ContactGridAdapter over that group's departments. All departments of a group therefore appear in
 * one grid, and the Handler and mode are passed through unchanged to that grid adapter.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

public class DepartmentListAdapter extends BaseExpandableListAdapter {

	Context context;
	List<DepartmentGroup> groups;
	Handler handler;
	String mode;

	public DepartmentListAdapter(Context context, List<DepartmentGroup> groups, Handler handler, String mode) {
		super();
		this.context = context;
		this.groups = groups;
		this.handler = handler;
		this.mode = mode;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	/**
	 * Returns the department at childPosition, though getChildrenCount reports one child per
	 * group, so the list only asks for index 0.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getDepartments().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions and shift when groups change, so they are reported as unstable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder gh;
		if (convertView == null) {
			gh = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.depart_group_bumen, null);
			gh.titleView = (TextView) convertView.findViewById(R.id.group_title);
			gh.selectAllView = (TextView) convertView.findViewById(R.id.select_all);
			gh.deleteAllView = (TextView) convertView.findViewById(R.id.delet_all);
			convertView.setTag(gh);
		} else {
			gh = (GroupHolder) convertView.getTag();
		}
		gh.titleView.setText(groups.get(groupPosition).getTitle());
		if (mode.equals("2")) {
			gh.selectAllView.setVisibility(View.GONE);
			gh.deleteAllView.setVisibility(View.GONE);
		} else {
			gh.selectAllView.setVisibility(View.VISIBLE);
			gh.deleteAllView.setVisibility(View.VISIBLE);
			// The click listeners capture groupPosition and are replaced on every bind, so a
			// recycled header always posts the group it currently shows.
			gh.selectAllView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = groups.get(groupPosition);
					handler.sendMessage(msg);
				}
			});
			gh.deleteAllView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = groups.get(groupPosition);
					handler.sendMessage(msg);
				}
			});

		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
	                         ViewGroup parent) {
		ChildHolder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.depart_group_item, null);
			h = new ChildHolder();
			h.gridView = (MyGridView) convertView.findViewById(R.id.yidugridview);
			h.container = (LinearLayout) convertView.findViewById(R.id.lngetheight);
			convertView.setTag(h);
		} else {
			h = (ChildHolder) convertView.getTag();
		}
		// A fresh grid adapter is built on every child bind, which reruns
		// ContactGridAdapter.getView and its Handler messages for each department in the group.
		List<Department> list = groups.get(groupPosition).getDepartments();
		ContactGridAdapter gridAdapter = new ContactGridAdapter(context, list, handler, mode);
		h.gridView.setAdapter(gridAdapter);
		return convertView;
	}

	/**
	 * 返回子选项View的数量
	 * @param groupPosition 组选项索引
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group: that single grid row holds every department of the group.
		return 1;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class GroupHolder {
		TextView titleView;
		TextView selectAllView;
		TextView deleteAllView;
	}

	class ChildHolder {
		MyGridView gridView;
		LinearLayout container;
	}

}
