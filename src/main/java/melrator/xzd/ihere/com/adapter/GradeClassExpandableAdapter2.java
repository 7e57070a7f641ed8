/*
 * Feeds an expandable list where each group is a grade and its single child row is a grid of that
 * grade's classes, drawn by ClassAdapter2. Group rows show the grade name and swap the arrow
 * drawable by expanded state. They also clear the selection text and hide the select-all and
 * invert-select controls. Tapping a class posts a message to the constructor's handler, with what
 * = 3 and the tapped class object. Selection styling comes from each class's own select flag,
 * which ClassAdapter2 reads on every bind.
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

import melrator.xzd.ihere.com.Bean.Grade;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

public class GradeClassExpandableAdapter2 extends BaseExpandableListAdapter {

    Context context;
    List<Grade> grades;
    Handler handler;

    public GradeClassExpandableAdapter2(Context context, List<Grade> grades, Handler handler) {

        this.context = context;
        this.grades = grades;
        this.handler = handler;

    }

    @Override
    public int getGroupCount() {

        return grades.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // One child per grade, because the whole class list is laid out inside a single grid row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return grades.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // With a child count of one, only childPosition 0 is requested, so this yields the grade's
        // first class.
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
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GradeGroupHolder holder;

        if (convertView == null) {

            holder = new GradeGroupHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_class, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.grade_name);
            holder.selectNameView = (TextView) convertView.findViewById(R.id.select_name);
            holder.selectAllView = (TextView) convertView.findViewById(R.id.select_all);
            holder.invertSelectView = (TextView) convertView.findViewById(R.id.invert_select);
            holder.arrowIconView = (TextView) convertView.findViewById(R.id.arrow_icon);

            convertView.setTag(holder);

        } else {

            holder = (GradeGroupHolder) convertView.getTag();

        }


        holder.nameView.setText(grades.get(groupPosition).getGrade_name());
        // Cleared on each bind so a recycled group row shows no leftover selection text.
        holder.selectNameView.setText("");

        // Expanded groups get xia_la and collapsed ones get shang_la; both branches set it, so a
        // recycled row always matches its state.
        if (isExpanded) {
            holder.arrowIconView.setBackgroundResource(R.drawable.xia_la);
        } else {
            holder.arrowIconView.setBackgroundResource(R.drawable.shang_la);
        }

        // Hidden on every bind, so these controls never appear in this adapter.
        holder.selectAllView.setVisibility(View.GONE);
        holder.invertSelectView.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        GradeChildHolder holder;

        if (convertView == null) {

            holder = new GradeChildHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_moral_education_appraisal, null);

            holder.gridView = (MyGridView) convertView.findViewById(R.id.gridview);

            convertView.setTag(holder);

        } else {

            holder = (GradeChildHolder) convertView.getTag();

        }


        // A fresh ClassAdapter2 on each bind keeps the grid tied to this grade's current class
        // list.
        ClassAdapter2 classAdapter = new ClassAdapter2(context, grades.get(groupPosition).getmTheClass());
        holder.gridView.setAdapter(classAdapter);

        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Message message = new Message();
                message.what = 3;
                // groupPosition is final so the listener can capture it; the class is fetched at
                // click time from the grade at that position.
                message.obj = grades.get(groupPosition).getmTheClass().get(position);

                handler.sendMessage(message);
            }

        });


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Children are not selectable; the grid's item listener handles taps instead.
        return false;
    }


    class GradeGroupHolder {

        TextView nameView;
        TextView selectNameView;
        TextView selectAllView;
        TextView invertSelectView;
        TextView arrowIconView;

    }


    class GradeChildHolder {

        MyGridView gridView;

    }


}
