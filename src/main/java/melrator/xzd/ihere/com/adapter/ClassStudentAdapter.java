/*
 * Feeds an expandable list in which each Classes entry is a group with exactly one child, and that
 * child holds a MyGridView of the class's students through StudentGridAdapter. The group header
 * shows the class name, a count and the names of the students whose isSelect flag is true. It is
 * computed at bind time, so it reflects new flags only after the group views are bound again.
 * Tapping a student in the grid posts a Message with what 5 and that Student as obj to the handler
 * given to the constructor; whoever owns that handler decides what the tap does.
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
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

public class ClassStudentAdapter extends BaseExpandableListAdapter {
    Context context;
    Handler handler;
    List<Classes> classes;

    public ClassStudentAdapter(Context context, List<Classes> classes,
                               Handler handler) {
        this.context = context;
        this.classes = classes;
        this.handler = handler;
    }

    @Override
    public int getGroupCount() {
        return classes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group, because all students of the class sit in the single child's grid.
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
        // Collects the names of the selected students, each followed by one separator character,
        // and counts them in i, so a non-empty buffer always ends with a trailing separator.
        StringBuffer name = new StringBuffer();
        int i = 0;
        for (int j = 0; j < classes.get(groupPosition).getmStudentList().size(); j++) {
            if (classes.get(groupPosition).getmStudentList().get(j).isSelect()) {
                name.append(classes.get(groupPosition).getmStudentList().get(j).getStudent_name()).append("、");
                i++;
            }
        }
        // When anything was appended, the last character, the trailing separator, is cut off. For
        // example, with students A and B selected the buffer is "A、B、", i is 2, and the text is
        // the count prefix for 2 followed by "A、B". With no selection the buffer is empty and only
        // the prefix with 0 is shown.
        if (name.toString().length() > 1) {
            groupHolder.selectName.setText("(已选" + i + "人)" + name.toString().substring(0, name.toString().length() - 1));
        } else {
            groupHolder.selectName.setText("(已选" + i + "人)" + name.toString());
        }
        // The arrow drawable is set on every bind because a recycled row may come from a group in
        // the other expansion state.
        if (isExpanded) {
            groupHolder.arrowIcon.setBackgroundResource(R.drawable.xia_la);
        } else {
            groupHolder.arrowIcon.setBackgroundResource(R.drawable.shang_la);
        }
        // Select-all and invert are hidden. Unlike in ClassSelectAdapter, the selected-names text
        // stays visible here.
        groupHolder.selectAll.setVisibility(View.GONE);
        groupHolder.invertSelect.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_person_class, null);
            childHolder.gridView = (MyGridView) convertView.findViewById(R.id.child_class_grid);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        // A new StudentGridAdapter is built on every bind, so a recycled child row always shows
        // the students of the group it is now bound to.
        StudentGridAdapter adapter = new StudentGridAdapter(context, classes.get(groupPosition).getmStudentList());
        childHolder.gridView.setAdapter(adapter);
        // The click listener is replaced on each bind and captures the final groupPosition. A tap
        // therefore reads from the group this row was last bound to, and position indexes the same
        // list the grid adapter was built from.
        childHolder.gridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        Message msg = new Message();
                        msg.what = 5;
                        // obj is the Student object held in the shared list, not a copy. A
                        // receiver that flips its isSelect flag changes what the grid and the
                        // header show the next time they are bound.
                        msg.obj = classes.get(groupPosition).getmStudentList().get(position);
                        handler.sendMessage(msg);
                    }
                });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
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
        MyGridView gridView;
    }

}
