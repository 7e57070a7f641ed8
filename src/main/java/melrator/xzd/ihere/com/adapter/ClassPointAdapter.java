package melrator.xzd.ihere.com.adapter;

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

import melrator.xzd.ihere.com.Activity.StudentManage.ClassPoint.ClassToDetailsAct;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Grade;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

//班级点名
public class ClassPointAdapter extends BaseExpandableListAdapter {

    Context context;
    List<Grade> grades;
    String date;
    String period;
    String classSection;

    public ClassPointAdapter(Context context, List<Grade> gradeList, String date, String period, String classSection) {
        this.context = context;
        this.grades = gradeList;
        this.date = date;
        this.period = period;
        this.classSection = classSection;
    }

    //获取分组个数
    @Override
    public int getGroupCount() {
        return grades.size();
    }

    //获取每组Item的个数
    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per grade, even when the grade has no classes: that single row holds a
        // grid of all the grade's classes.
        return 1;
    }

    //获取分组
    @Override
    public Object getGroup(int groupPosition) {
        return grades.get(groupPosition);
    }

    //获取每个分组里的Item
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only childPosition 0 is requested, so this returns the grade's first class.
        return grades.get(groupPosition).getmTheClass().get(childPosition);
    }

    //获取分组的id
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    //获取分组中Item的id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    //是否稳定的id  true为稳定
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ClassPointGroupHolder holder = null;

        View groupT;
        if (convertView == null) {
            holder = new ClassPointGroupHolder();
            groupT = LayoutInflater.from(context).inflate(R.layout.item_group_class_point, null);
            holder.titleView = (TextView) groupT.findViewById(R.id.group_title);
            holder.statusView = (TextView) groupT.findViewById(R.id.group_text);
            holder.stateView = (ImageView) groupT.findViewById(R.id.group_state);
            groupT.setTag(holder);
        } else {
            holder = (ClassPointGroupHolder) convertView.getTag();
            groupT = convertView;
        }

        holder.titleView.setText(grades.get(groupPosition).getGrade_name());           //返回给分组设置年级名称

        // Counts classes whose status is "0", meaning roll call is not yet taken. A count of 0
        // shows the finished text; for example, 2 pending classes show the pending text with 2.
        int number = 0;
        for (int i = 0; i < grades.get(groupPosition).getmTheClass().size(); i++) {
            //                                                         状态为0时，表示该班级未点名
            if (grades.get(groupPosition).getmTheClass().get(i).getStatus().equals("0")) {
                number++;
            }
        }
        if (number == 0) {
            holder.statusView.setText("已完成");
        } else {
            holder.statusView.setText("未点名" + number + "个班");
        }

        if (isExpanded) {
            holder.stateView.setBackgroundResource(R.drawable.xia_la);
        } else {
            holder.stateView.setBackgroundResource(R.drawable.shang_la);
        }

        return groupT;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ClassPointChildHolder childHolder = null;
        if (convertView == null) {
            childHolder = new ClassPointChildHolder();

            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_child_class_point, null);

            childHolder.gridView = (MyGridView) convertView.findViewById(R.id.class_gride);

            convertView.setTag(childHolder);

        } else {
            childHolder = (ClassPointChildHolder) convertView.getTag();
        }

        //班级列表
        ClassListAdapter classListAdapter = new ClassListAdapter(this.context, grades.get(groupPosition).getmTheClass());
        childHolder.gridView.setAdapter(classListAdapter);

        //                                         class_name：班级名  classid：班级id
        childHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ClassToDetailsAct.class);

                intent.putExtra("nowdate", date);
                intent.putExtra("jieci", period);
                intent.putExtra("class_section", classSection);

                //年级id
                intent.putExtra("grade_id", grades.get(groupPosition).getGrade_id());
                // position is the grid index, which matches the class list handed to
                // ClassListAdapter above.
                intent.putExtra("class_name", grades.get(groupPosition).getmTheClass().get(position).getClass_name());
                intent.putExtra("classid", grades.get(groupPosition).getmTheClass().get(position).getClass_id());

                context.startActivity(intent);
            }
        });

        return convertView;
    }


    class ClassPointGroupHolder {
        TextView titleView;
        TextView statusView;
        ImageView stateView;
    }

    class ClassPointChildHolder {
        MyGridView gridView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; clicks are handled by the grid's own item listener.
        return false;
    }
}
