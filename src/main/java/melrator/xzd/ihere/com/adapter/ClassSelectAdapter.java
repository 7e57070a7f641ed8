/*
 * Backs an expandable list in which each group is one Classes entry with exactly one child row,
 * and that child row hosts a nested MyListView filled by a StudentListAdapter2 built from the
 * class's student list and the stored tag. Group rows show only the class name and an arrow drawn
 * from the expansion state. The selection controls of the shared group layout are hidden.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyListView;

public class ClassSelectAdapter extends BaseExpandableListAdapter {
    Context context;
    Handler handler;
    List<Classes> classes;
    /**
     * Passed unchanged into every StudentListAdapter2 that the child rows create.
     */
    String tag;

    public ClassSelectAdapter(Context context, List<Classes> classes,
                              Handler handler, String tag) {
        this.context = context;
        this.classes = classes;
        this.handler = handler;
        this.tag = tag;
    }

    @Override
    public int getGroupCount() {
        return classes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per group, because the whole student list of a class is drawn inside
        // that single child's nested list rather than as separate child rows.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return classes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return classes.get(groupPosition).getmStudentList().get(childPosition);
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
        // Views are inflated and looked up only when the list hands over no recycled row. A
        // recycled row carries its GroupHolder in its tag, so the findViewById work happens once
        // per row view.
        if (convertView == null) {
            groupHolder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_group_class, null);
            groupHolder.gradeName = (TextView) convertView
                    .findViewById(R.id.grade_name);

            groupHolder.selectName = (TextView) convertView
                    .findViewById(R.id.select_name);
            groupHolder.selectAll = (TextView) convertView
                    .findViewById(R.id.select_all);
            groupHolder.invertSelect = (TextView) convertView
                    .findViewById(R.id.invert_select);
            groupHolder.arrowIcon = (TextView) convertView
                    .findViewById(R.id.arrow_icon);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        groupHolder.gradeName.setText(classes.get(groupPosition).getClass_name());
        // The arrow drawable is set on every bind because a recycled row may come from a group in
        // the other expansion state.
        if (isExpanded) {
            groupHolder.arrowIcon.setBackgroundResource(R.drawable.xia_la);
        } else {
            groupHolder.arrowIcon.setBackgroundResource(R.drawable.shang_la);
        }
        // The group layout is shared with ClassStudentAdapter. Here select-all and invert are
        // GONE, and the selected-names text is INVISIBLE so it still keeps its space in the row.
        groupHolder.selectAll.setVisibility(View.GONE);
        groupHolder.invertSelect.setVisibility(View.GONE);
        groupHolder.selectName.setVisibility(View.INVISIBLE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_student_class, null);
            childHolder.listView = (MyListView) convertView.findViewById(R.id.child_class_grid);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        // A new StudentListAdapter2 is created on every bind, so the nested list shows this
        // group's students even when the row view was recycled from another group.
        StudentListAdapter2 adapter = new StudentListAdapter2(context, classes.get(groupPosition).getmStudentList(), tag);
        childHolder.listView.setAdapter(adapter);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable, so the expandable list takes no selection from the
        // child row itself.
        return false;
    }

    class GroupHolder {
        TextView gradeName;
        TextView selectName;
        TextView selectAll;
        TextView invertSelect;
        TextView arrowIcon;
    }

    class ChildHolder {
        MyListView listView;
    }

}
