/*
 * Shows a list of DepartmentGroup entries as expandable groups, each with exactly one child row
 * that holds a MyGridView of that group's Department items. getGroupView binds the title and,
 * unless mode is "1", wires the header buttons to post the whole DepartmentGroup to the shared
 * Handler. getChildView builds a fresh DepartmentListAdapter for the grid and hands on the same
 * handler, mode and extra strings. The mode must be non-null because it is compared with equals on
 * every group bind.
 */
package melrator.xzd.ihere.com.adapter;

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

import melrator.xzd.ihere.com.AddressBookTool.Department;
import melrator.xzd.ihere.com.AddressBookTool.DepartmentGroup;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

public class DepartmentExpandableAdapter extends BaseExpandableListAdapter {

	Context context;
	List<DepartmentGroup> departments;
	Handler handler;
	/**
	 * Compared against "1" on every group bind; that value hides the group's select-all and
	 * delete-all buttons.
	 */
	String mode;
	/**
	 * Passed unchanged, together with extraE, to every DepartmentListAdapter built in
	 * getChildView.
	 */
	String extraF;
	String extraE;

	public DepartmentExpandableAdapter(Context context,
			List<DepartmentGroup> departments, Handler handler, String mode,
			String exF, String exE) {
		this.context = context;
		this.departments = departments;
		this.handler = handler;
		this.mode = mode;
		extraE = exE;
		extraF = exF;
	}

	@Override
	public int getGroupCount() {
		return departments.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return departments.get(groupPosition);
	}

	/**
	 * Indexes the group's Department list directly by childPosition, even though getChildrenCount
	 * reports a single child per group.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return departments.get(groupPosition).getDepartments().get(
				childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are plain positions, which is why hasStableIds returns false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		DepartmentGroupHolder holder = null;
		if (convertView == null) {
			holder = new DepartmentGroupHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.depart_group_bumen, null);
			holder.title = (TextView) convertView.findViewById(R.id.group_title);
			holder.selectAllButton = (TextView) convertView
					.findViewById(R.id.select_all);
			holder.deleteAllButton = (TextView) convertView.findViewById(R.id.delet_all);
			convertView.setTag(holder);
		} else {
			holder = (DepartmentGroupHolder) convertView.getTag();
		}

		if (mode.equals("1")) {
			holder.selectAllButton.setVisibility(View.GONE);
			holder.deleteAllButton.setVisibility(View.GONE);
		} else {
			// Listeners are replaced on every bind so that a recycled header reports its current
			// groupPosition rather than the one it was first inflated for.
			holder.selectAllButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					// what 2 carries the DepartmentGroup for the select-all button, and what 3
					// below carries it for delete-all, so the receiver tells the two buttons apart
					// only by this code.
					message.what = 2;
					message.obj = departments.get(groupPosition);
					handler.sendMessage(message);
				}
			});
			holder.deleteAllButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 3;
					message.obj = departments.get(groupPosition);
					handler.sendMessage(message);
				}
			});
		}
		holder.title.setText(departments.get(groupPosition).getTitle());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		DepartmentChildHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.depart_group_item, null);
			holder = new DepartmentChildHolder();
			holder.gridView = (MyGridView) convertView
					.findViewById(R.id.yidugridview);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.lngetheight);
			convertView.setTag(holder);
		} else {
			holder = (DepartmentChildHolder) convertView.getTag();
		}
		List<Department> datas = departments.get(groupPosition)
				.getDepartments();
		// A new inner adapter is created on every bind, so the grid always reflects the group's
		// current department list.
		DepartmentListAdapter adapter = new DepartmentListAdapter(context,
				datas, handler, mode, extraF, extraE);
		holder.gridView.setAdapter(adapter);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group: the whole department set of a group is laid out inside that single
		// grid row.
		return 1;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class DepartmentGroupHolder {
		TextView title;
		TextView selectAllButton;
		TextView deleteAllButton;
	}

	class DepartmentChildHolder {
		LinearLayout container;
		MyGridView gridView;
	}

}
