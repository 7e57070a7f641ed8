/*
 * Shows a record's people in grouped form, with group meaning and layout chosen by role. For role
 * "0" there are three groups: unread, read without remark, and read with remark. For any other
 * role the groups are sign-in, leave, late and absent. Each group's rows render inside one child
 * view: one special group (index 2 for role "0", index 0 otherwise) uses SignInListAdapter text
 * rows, and the rest use TeacherGridAdapter grids. getGroupView and getChildView test the same
 * special index, so the hidden arrow and the list layout go together.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.View.MyListView;

public class ReturnExpandableAdapter extends BaseExpandableListAdapter {
    Context context;
    /**
     * The outer list index is the group position, whose meaning depends on role. Each inner
     * HashMap holds one person's fields and is passed unchanged to the child adapters.
     */
    List<List<HashMap<String,String>>> groups;
    /**
     * Compared with "0" via equals, so it must not be null. It is also passed to
     * SignInListAdapter, which applies the same test.
     */
    String role;
    public ReturnExpandableAdapter(Context context, List<List<HashMap<String,String>>> groups,String role) {
        this.context=context;
        this.groups=groups;
        this.role=role;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty group has no child, so expanding it shows nothing; otherwise one child holds
        // every row of the group.
        int count=groups.get(groupPosition).size()==0?0:1;
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LabelHolder labelHolder;
        if (convertView==null){
            labelHolder=new LabelHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.return_el_item,null);
            labelHolder.label= (TextView) convertView.findViewById(R.id.return_item_text);
            labelHolder.arrow= (ImageView) convertView.findViewById(R.id.return_item_image);
            convertView.setTag(labelHolder);
        }else {
            labelHolder= (LabelHolder)convertView.getTag();
        }

        // For role "0", groups 0 and 1 get their own labels and any index from 2 up gets the
        // read-with-remark label.
        if (role.equals("0")) {
            if (groupPosition == 2) {
                // The special group's arrow is INVISIBLE rather than GONE, so it keeps its slot
                // and the label does not shift.
                labelHolder.arrow.setVisibility(View.INVISIBLE);
            }else {
                labelHolder.arrow.setVisibility(View.VISIBLE);
                // The arrow drawable is chosen from isExpanded on each bind, so the indicator
                // flips when the list re-binds after an expand or collapse.
                if (isExpanded){
                    labelHolder.arrow.setBackgroundResource(R.drawable.xia_la);
                }else {
                    labelHolder.arrow.setBackgroundResource(R.drawable.shang_la);
                }
            }

            if (groupPosition==0){
                // The count in each label is the size of that group's inner list; 4 rows give
                // "未读名单4人".
                labelHolder.label.setText("未读名单"+groups.get(groupPosition).size()+"人");
            }else if (groupPosition==1){
                labelHolder.label.setText("已读名单(未备注)"+groups.get(groupPosition).size()+"人");
            }else {
                labelHolder.label.setText("已读名单(有备注)"+groups.get(groupPosition).size()+"人");
            }

        }else {
            if (groupPosition == 0) {
                labelHolder.arrow.setVisibility(View.INVISIBLE);
            }else {
                labelHolder.arrow.setVisibility(View.VISIBLE);
                if (isExpanded){
                    labelHolder.arrow.setBackgroundResource(R.drawable.xia_la);
                }else {
                    labelHolder.arrow.setBackgroundResource(R.drawable.shang_la);
                }
            }

            // For other roles, indices 0 to 2 have their own labels and every index from 3 up gets
            // the absent label.
            if (groupPosition==0){
                labelHolder.label.setText("签到名单"+groups.get(groupPosition).size()+"人");
            }else if (groupPosition==1){
                labelHolder.label.setText("请假名单"+groups.get(groupPosition).size()+"人");
            }else if (groupPosition==2){
                labelHolder.label.setText("迟到名单"+groups.get(groupPosition).size()+"人");
            }else {
                labelHolder.label.setText("旷会名单"+groups.get(groupPosition).size()+"人");
            }

        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ListHolder listHolder=null;
        GridHolder gridHolder=null;
        // convertView is never reused here. A fresh layout is inflated on every call because the
        // child layout varies by group, and a recycled view could carry the other holder type.
        if (role.equals("0")){
            if (groupPosition == 2) {
                listHolder=new ListHolder();
                convertView=LayoutInflater.from(context).inflate(R.layout.return_el_child_item_l,null);
                listHolder.listView= (MyListView) convertView.findViewById(R.id.return_child_l);
                convertView.setTag(listHolder);
            }else {
                gridHolder=new GridHolder();
                convertView=LayoutInflater.from(context).inflate(R.layout.return_el_child_item_gv,null);
                gridHolder.gridView= (MyGridView) convertView.findViewById(R.id.return_child_gv);
                convertView.setTag(gridHolder);
            }
        }else {
            if (groupPosition == 0) {
                listHolder=new ListHolder();
                convertView=LayoutInflater.from(context).inflate(R.layout.return_el_child_item_lv,null);
                // In this branch the list-style layout holds a MyGridView. It is kept in
                // ListHolder.gridView, while listView stays null.
                listHolder.gridView= (MyGridView) convertView.findViewById(R.id.return_child_lv);
                convertView.setTag(listHolder);
            }else {
                gridHolder=new GridHolder();
                convertView=LayoutInflater.from(context).inflate(R.layout.return_el_child_item_gv,null);
                gridHolder.gridView= (MyGridView) convertView.findViewById(R.id.return_child_gv);
                convertView.setTag(gridHolder);
            }
        }

        // The adapter choice repeats the index test above, so the holder used here is the one that
        // was filled there.
        if (role.equals("0")){
            if (groupPosition==2){
                // Role is passed on so the sign-in rows render in the matching format.
                SignInListAdapter signInListAdapter=new SignInListAdapter(context,groups.get(groupPosition),role);
                listHolder.listView.setAdapter(signInListAdapter);
            }else {
                TeacherGridAdapter teacherGridAdapter=new TeacherGridAdapter(context,groups.get(groupPosition));
                gridHolder.gridView.setAdapter(teacherGridAdapter);
            }
        }else {
            if (groupPosition == 0) {
                SignInListAdapter signInListAdapter=new SignInListAdapter(context,groups.get(groupPosition),role);
                listHolder.gridView.setAdapter(signInListAdapter);
            }else {
                TeacherGridAdapter teacherGridAdapter=new TeacherGridAdapter(context,groups.get(groupPosition));
                gridHolder.gridView.setAdapter(teacherGridAdapter);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    class LabelHolder{
        TextView label;
        ImageView arrow;
    }
    class ListHolder{
        MyGridView gridView;
        MyListView listView;
    }
    class GridHolder{
        MyGridView gridView;
    }
}
