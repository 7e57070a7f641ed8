/*
 * Backs an expandable list of grades for one message. Each group header shows the grade name and
 * the read and unread counts summed over the grade's classes. Each group has exactly one child
 * view: a nested MyListView that shows all of that grade's classes through ClassReadAdapter.
 * Tapping a class in the nested list starts HuizhiDetailAct with the class id, the message id held
 * by this adapter, and a "name" extra of "2".
 */
package melrator.xzd.ihere.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.HuizhiDetailAct;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Grade;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyListView;

public class GradeClassAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Grade> grades;
    /**
     * Not used for display; it is only passed unchanged to the detail screen on each class tap.
     */
    String messageId;


    public GradeClassAdapter(String messageId, Context context, List<Grade> grades) {
        this.context = context;
        this.grades = grades;
        this.messageId = messageId;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups, so the methods that index grades are not asked for any
        // position.
        return grades != null ? grades.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child, however many classes a grade has, because that single child holds the
        // whole class list.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return grades.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With one child per group, childPosition is 0 here, so this returns the grade's first
        // class.
        return grades.get(groupPosition).getmTheClass().get(childPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        // Inflates a header and stores its views in a tag only when no recycled view is supplied;
        // otherwise it reuses the holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.groupjiaxiao,
                    null);
            groupHolder = new GroupHolder();
            groupHolder.titleView = (TextView) convertView.findViewById(
                    R.id.group_title);
            groupHolder.totalView = (TextView) convertView.findViewById(
                    R.id.group_text);
            groupHolder.readView = (TextView) convertView.findViewById(R.id
                    .yidu);
            groupHolder.unreadView = (TextView) convertView.findViewById(R.id
                    .weidu);
            groupHolder.arrowView = (ImageView) convertView.findViewById(
                    R.id.group_state);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        groupHolder.titleView.setText(grades.get(groupPosition)
                .getGrade_name());
        // Counts come in as strings and are summed with Integer.parseInt, so a null or non-numeric
        // value throws NumberFormatException. For example, unread "3" and "5" with read "10" and
        // "2" show 未读8, 已读12 and 总人数20.
        int unreadCount = 0;
        int readCount = 0;
        for (int i = 0; i < grades.get(groupPosition).getmTheClass().size(); i++) {
            unreadCount += Integer.parseInt(grades.get(groupPosition).getmTheClass().get(i)
                    .getUnread());
            readCount += Integer.parseInt(grades.get(groupPosition).getmTheClass().get(i).getRead());
        }

        groupHolder.unreadView.setText("未读" + unreadCount);
        groupHolder.readView.setText(" 已读" + readCount);
        groupHolder.totalView.setText("总人数" + (unreadCount + readCount) + " (");
        // The arrow is set on every bind in both states, so a recycled header never keeps the
        // previous group's arrow.
        if (isExpanded) {
            groupHolder.arrowView.setBackgroundResource(R.drawable.xia_la);
        } else {
            groupHolder.arrowView.setBackgroundResource(R.drawable.shang_la);
        }

        return convertView;
    }

    @SuppressLint("NewApi")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        getChildType(groupPosition, childPosition);

        ChildHolder childHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R
                    .layout.jiaxiaolistview, null);
            childHolder = new ChildHolder();
            childHolder.classListView = (MyListView) convertView.findViewById(
                    R.id.gridView1);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        // A new ClassReadAdapter is built on each bind, so a recycled child view always lists the
        // current group's classes.
        ClassReadAdapter adapter = new ClassReadAdapter(context, grades.get(groupPosition).getmTheClass());
        childHolder.classListView.setAdapter(adapter);
        childHolder.classListView.setOnItemClickListener(new AdapterView
                .OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                // The nested position indexes the same class list that the nested adapter was
                // built from, so it selects the tapped class.
                Intent intent = new Intent(context, HuizhiDetailAct.class);
                intent.putExtra("class_id", grades.get(groupPosition).getmTheClass().get(position).getClass_id());
                intent.putExtra("message_id", messageId);
                intent.putExtra("name", "2");
                context.startActivity(intent);

            }
        });
        return convertView;
    }

    class GroupHolder {
        ImageView arrowView;
        TextView titleView;
        TextView readView;
        TextView unreadView;
        TextView totalView;
    }

    class ChildHolder {
        MyListView classListView;
    }

}
