/*
 * Displays department groups as an expandable list: each group header shows only its title, and
 * the group's single child row holds a grid of all its members. On every bind, getChildView builds
 * a fresh MemberGridAdapter for the group and passes on the handler and the three option strings
 * unchanged, so the grid's popups report through the handler given here. Views are recycled
 * through holders stored as view tags.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

/**
 * 部门通讯录适配器 ExpandableListView
 */
public class DepartmentExpandableAdapter extends BaseExpandableListAdapter {
    List<DepartmentGroup> groups;
    Context context;
    Handler handler;
    /**
     * Passed through untouched to each MemberGridAdapter; this class does not read them.
     */
    String option1,option2,option3;
    public DepartmentExpandableAdapter(Context context, List<DepartmentGroup> groups,Handler handler,String option1,String option2,String option3) {
        this.context = context;
        this.groups = groups;
        this.handler = handler;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Each group has exactly one child, the row holding the whole member grid, however many
     * departments the group has.
     */
    @Override
    public int getChildrenCount(int i) {
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return groups.get(i);
    }

    /**
     * With one child per group, i1 is 0 and this returns the group's first department, while the
     * child row itself shows all of them.
     */
    @Override
    public Object getChild(int i, int i1) {
        return groups.get(i).getDepartments().get(i1);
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

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
     View groupView = view;
        final GroupViewHolder holder;
        if (groupView == null) {
            holder = new GroupViewHolder();
            groupView = LayoutInflater.from(context).inflate(R.layout.depart_group_bumen, null);
           holder.titleView = (TextView) groupView.findViewById(R.id.group_title);
           holder.selectAllView = (TextView) groupView.findViewById(R.id.select_all);
           holder.deleteAllView = (TextView) groupView.findViewById(R.id.delet_all);
            groupView.setTag(holder);
        } else {
            holder = (GroupViewHolder) groupView.getTag();
        }
        // The select-all and delete-all controls from the layout are hidden for every group.
        holder.selectAllView.setVisibility(View.GONE);
        holder.deleteAllView.setVisibility(View.GONE);
        holder.titleView.setText(groups.get(i).getTitle());
        return groupView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        ChildViewHolder holder;
        View childView = view;
        if (childView == null) {
            childView = LayoutInflater.from(context).inflate(R.layout.depart_group_item, null);
            holder = new ChildViewHolder();
            holder.grid = (MyGridView) childView.findViewById(R.id.yidugridview);
            holder.container = (LinearLayout) childView.findViewById(R.id.lngetheight);
            childView.setTag(holder);
        } else {
            holder = (ChildViewHolder) childView.getTag();
        }
        // The grid adapter is rebuilt on each call, so a recycled row shows the members of group
        // i, not those of the group it showed before.
        List<Department> members = groups.get(i).getDepartments();
        MemberGridAdapter adapter = new MemberGridAdapter(context, members, handler, option1, option2, option3);
        holder.grid.setAdapter(adapter);
        return childView;
    }

    /**
     * Child rows cannot be selected; taps are handled by the name labels inside the grid.
     */
    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    class GroupViewHolder {
        TextView titleView;
        TextView selectAllView;
        TextView deleteAllView;
    }

    class ChildViewHolder {
        LinearLayout container;
        MyGridView grid;
    }
}
