/*
 * Shows attendance categories in an expandable list: each group row shows a category's title and
 * count, and its single child row shows the names in that category. Both views read straight from
 * the shared attendances list by group index, so the caller must call notifyDataSetChanged after
 * changing that list. The group's expanded state only changes which arrow drawable is drawn.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.CurrentAttendance;
import melrator.xzd.ihere.com.R;

public class CurrentAttendanceAdapter extends BaseExpandableListAdapter {
	Context context;
	List<CurrentAttendance> attendances;

	public CurrentAttendanceAdapter(Context context,
			List<CurrentAttendance> attendances) {
		this.context = context;
		this.attendances = attendances;
	}

	@Override
	public int getGroupCount() {
		return attendances.size();
	}

	@Override
	public int getChildrenCount(int i) {
		// A group has one child, the name list text, or none when that text is null or empty, so
		// categories with no names cannot expand to a blank row.
		return TextUtils.isEmpty(attendances.get(i).getName_list()) ? 0 : 1;
	}

	@Override
	public Object getGroup(int i) {
		return attendances.get(i);
	}

	@Override
	public Object getChild(int i, int i1) {
		// The child index is ignored because a group never has more than one child.
		return attendances.get(i).getName_list();
	}

	@Override
	public long getGroupId(int i) {
		return i;
	}

	@Override
	public long getChildId(int i, int i1) {
		return i1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int i, boolean isExpand, View view, ViewGroup viewGroup) {
        AttendanceGroupHolder holder;
		// Views are inflated and their TextViews looked up only once; recycled views bring their
		// holder back through the tag.
		if (view ==null){
			holder = new AttendanceGroupHolder();
			view = LayoutInflater.from(context).inflate(R.layout.current_attendance_group,null);
			holder.typeText = (TextView) view.findViewById(R.id.type_text);
			holder.numText = (TextView) view.findViewById(R.id.num_text);
			holder.arrowIcon = (TextView) view.findViewById(R.id.arrow_icon);
			view.setTag(holder);
		}else  {
			holder = (AttendanceGroupHolder) view.getTag();

		}
		holder.typeText.setText(attendances.get(i).getTitle());
		holder.numText.setText(attendances.get(i).getNum_text());
		// The background is set in both branches so a recycled group view never keeps the arrow of
		// the group it showed before.
		if (isExpand) {
			holder.arrowIcon.setBackgroundResource(R.drawable.xia_la);
		} else {
			holder.arrowIcon.setBackgroundResource(R.drawable.shang_la);
		}
		return view;
	}

	@Override
	public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
		AttendanceChildHolder holder;
		if (view ==null){
			holder = new AttendanceChildHolder();
			view = LayoutInflater.from(context).inflate(R.layout.current_attendance_child,null);
			holder.assessmentText = (TextView) view.findViewById(R.id.assessment_layout);
			view.setTag(holder);
		} else  {
			holder = (AttendanceChildHolder) view.getTag();
		}
		// This is the same string that getChildrenCount checks, so a child view is only requested
		// when it is non-empty.
		holder.assessmentText.setText(attendances.get(i).getName_list());
		return view;
	}

	@Override
	public boolean isChildSelectable(int i, int i1) {
		return false;
	}

	class AttendanceGroupHolder {
		TextView typeText;
		TextView numText;
		TextView arrowIcon;
	}

	class AttendanceChildHolder {
		TextView assessmentText;
	}
}
