/*
 * Shows grades as the groups of an expandable list, and each group has one child row holding a
 * grid of that grade's classes. Group rows show the grade name and an arrow whose drawable follows
 * the expanded flag, with the selection controls hidden. Tapping a class in the grid starts
 * MoralEducationAppraisalSelectStudentAct with that class and the tag "xxdy". Taps are taken by
 * the grid's item listener, because the child rows report themselves as not selectable.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import melrator.xzd.ihere.com.Activity.StudentManage.MoralEducationAppraisal.MoralEducationAppraisalSelectStudentAct;
import melrator.xzd.ihere.com.Bean.Grade;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

/**
 * 道德评价
 */
public class GradeExpandableAdapter extends BaseExpandableListAdapter{
    Context context;
    List<Grade> grades;

    public GradeExpandableAdapter(Context context, List<Grade> grades) {
        this.context = context;
        this.grades = grades;
    }

    @Override
    public int getGroupCount() {
        return grades.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // This always returns one child, because a grade's whole class list is laid out in a
        // single grid row instead of one row per class.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return grades.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return grades.get(i).getmTheClass().get(i1);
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
        // Ids are plain positions, so they shift whenever the grade list changes; that is why they
        // are reported as not stable.
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
        GroupHolder holder;
        if(convertView==null){
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_class,null);
            holder.gradeNameView = (TextView) convertView.findViewById(R.id.grade_name);
            holder.selectNameView = (TextView) convertView.findViewById(R.id.select_name);
            holder.selectAllView = (TextView) convertView.findViewById(R.id.select_all);
            holder.invertSelectView = (TextView) convertView.findViewById(R.id.invert_select);
            holder.arrowView = (TextView) convertView.findViewById(R.id.arrow_icon);
            convertView.setTag(holder);
        }else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.gradeNameView.setText(grades.get(i).getGrade_name());
        // The selection text is cleared on every bind, so a recycled group row never keeps text
        // left over from another grade.
        holder.selectNameView.setText("");
        // b is the expanded flag. Expanded groups get the xia_la arrow and collapsed ones get
        // shang_la.
        if(b){
            holder.arrowView.setBackgroundResource(R.drawable.xia_la);
        }else {
            holder.arrowView.setBackgroundResource(R.drawable.shang_la);
        }
        // The select-all and invert controls of the group layout are never used here, so both are
        // hidden on every bind.
        holder.selectAllView.setVisibility(View.GONE);
        holder.invertSelectView.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public View getChildView(final int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {
        ChildGridHolder holder;
        if(convertView==null){
            holder = new ChildGridHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_moral_education_appraisal,null);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.gridview);
            convertView.setTag(holder);
        }else {
            holder = (ChildGridHolder) convertView.getTag();
        }
        // A new ClassListAdapter2 is built on each bind, so a recycled child row shows the classes
        // of grade i rather than those of the grade it last displayed.
        ClassListAdapter2 classAdapter = new ClassListAdapter2(context,grades.get(i).getmTheClass());
        holder.gridView.setAdapter(classAdapter);
        // The listener is also replaced on each bind. It captures the final group index i and uses
        // the grid position i2 to pick the class. For example, group 1 and grid item 3 send the
        // fourth class of grades[1].
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i2, long l) {
                Intent intent  = new Intent();
                intent.setClass(context, MoralEducationAppraisalSelectStudentAct.class);
                // The cast needs the class object to implement Serializable; otherwise it throws
                // ClassCastException at the moment of the tap.
                intent.putExtra("classModel",(Serializable)grades.get(i).getmTheClass().get(i2));
                intent.putExtra("tag","xxdy");
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child rows are not selectable themselves, so taps reach only the grid's item listener
        // set in getChildView.
        return false;
    }

    class GroupHolder{
        TextView gradeNameView;
        TextView selectAllView;
        TextView invertSelectView;
        TextView selectNameView;
        TextView arrowView;
    }

    class ChildGridHolder{
        MyGridView gridView;
    }
}
