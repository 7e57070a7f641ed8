/*
 * Drives an expandable list of grades in which each grade row expands into a single child holding
 * a grid of the grade's classes. The group view shows the grade name and an arrow that switches
 * with the expanded state. On each bind, the child view builds a fresh ClassListAdapter2 for the
 * grade's class list. It also wires taps on a grid cell to open the results query screen for that
 * class. Both row kinds reuse their views through holder objects kept in the view tag.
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

import melrator.xzd.ihere.com.Activity.EducationManage.ResultsQuery.ResultsQuerySelectTestAct;
import melrator.xzd.ihere.com.Bean.Grade;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

/**
 * Function:年级
 */
public class GradeAdapter extends BaseExpandableListAdapter {

    Context context;
    List<Grade> grades;

    public GradeAdapter(Context context, List<Grade> grades) {
        this.context = context;
        this.grades = grades;
    }

    @Override
    public int getGroupCount() {
        return grades.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Always one child per grade: the whole class list is shown inside one grid, not as separate
     * child rows.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return grades.get(groupPosition);
    }

    /**
     * With one child per group, childPosition is always 0 here, so this returns the grade's first
     * class.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return grades.get(groupPosition).getmTheClass().get(childPosition);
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GradeGroupHolder holder = null;
        if (convertView == null) {
            holder = new GradeGroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_class, null);
            holder.gradeNameView = (TextView) convertView.findViewById(R.id.grade_name);
            holder.selectNameView = (TextView) convertView.findViewById(R.id.select_name);
            holder.selectAllView = (TextView) convertView.findViewById(R.id.select_all);
            holder.invertSelectView = (TextView) convertView.findViewById(R.id.invert_select);
            holder.arrowView = (TextView) convertView.findViewById(R.id.arrow_icon);
            convertView.setTag(holder);
        } else {
            holder = (GradeGroupHolder) convertView.getTag();
        }

        holder.gradeNameView.setText(grades.get(groupPosition).getGrade_name());
        // Cleared on every bind because a recycled row may still carry text from another grade.
        holder.selectNameView.setText("");
        if (isExpanded) {
            holder.arrowView.setBackgroundResource(R.drawable.xia_la);
        } else {
            holder.arrowView.setBackgroundResource(R.drawable.shang_la);
        }
        // The select-all and invert controls of the shared group layout are hidden; this adapter
        // never shows them.
        holder.selectAllView.setVisibility(View.GONE);
        holder.invertSelectView.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GradeChildHolder holder = null;
        if (convertView == null) {
            holder = new GradeChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_moral_education_appraisal, null);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.gridview);
            convertView.setTag(holder);
        } else {
            holder = (GradeChildHolder) convertView.getTag();
        }

        // A new adapter is made on every bind, so a recycled child row always shows the classes of
        // the grade at groupPosition.
        ClassListAdapter2 classAdapter = new ClassListAdapter2(context, grades.get(groupPosition).getmTheClass());
        holder.gridView.setAdapter(classAdapter);
        // The listener is replaced on each bind. The grid position indexes the same class list
        // given to the grid adapter. The class object is sent under "classModel" after a cast to
        // Serializable, so it must implement Serializable or the cast throws.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, ResultsQuerySelectTestAct.class);
                intent.putExtra("classModel", (Serializable) grades.get(groupPosition).getmTheClass().get(position));
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Child rows are not selectable themselves; taps are handled by the grid's item listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    class GradeGroupHolder {
        TextView gradeNameView;
        TextView selectNameView;
        TextView selectAllView;
        TextView invertSelectView;
        TextView arrowView;
    }

    class GradeChildHolder {
        MyGridView gridView;
    }
}
