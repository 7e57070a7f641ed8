/*
 * Shows grades as groups of an expandable list, each with a single child row holding a grid of
 * that grade's classes. The adapter never changes a selection itself. Taps on "select all",
 * "invert" and a class cell become Handler messages with what set to 6, 7 and 5. The Handler's
 * owner must update each Classes' isSelect flag and refresh the list, after which the group header
 * rebuilds its summary of selected class numbers from those flags.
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
import melrator.xzd.ihere.com.Bean.Grade;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

public class GradeClassExpandableAdapter extends BaseExpandableListAdapter {
    Context context;

    List<Grade> grades;

    /**
     * Messages with what 6 and 7 carry the group position; what 5 carries the tapped Classes
     * object.
     */
    Handler handler;//接收选择操作的消息

    public GradeClassExpandableAdapter(Context context, List<Grade> grades, Handler handler) {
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
        // Exactly one child per grade: the whole class list goes into a single grid rather than
        // one row per class.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return grades.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With one child per group, childPosition is 0, so this returns the grade's first class.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView==null){
            groupHolder=new GroupHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_school_roll_grade,null);
            groupHolder.gradeName=(TextView)convertView.findViewById(R.id.grade_name);
            groupHolder.selectedNames=(TextView)convertView.findViewById(R.id.select_name);
            groupHolder.selectAll=(TextView)convertView.findViewById(R.id.select_all);
            groupHolder.invertSelect=(TextView)convertView.findViewById(R.id.invert_select);

            convertView.setTag(groupHolder);
        }else {
            groupHolder=(GroupHolder)convertView.getTag();
        }

        //设置年级名
        groupHolder.gradeName.setText(grades.get(groupPosition).getGrade_name());

        //显示已选班级
        StringBuffer selectedName=new StringBuffer();
        // Each selected class number is followed by "、". For example, classes 1 and 3 selected
        // give "1、3、", and the trim below drops the final separator to show "1、3".
        for (int i=0;i<grades.get(groupPosition).getmTheClass().size();i++){
            if (grades.get(groupPosition).getmTheClass().get(i).isSelect()){
                selectedName.append(grades.get(groupPosition).getmTheClass().get(i).getClass_no());
                selectedName.append("、");
            }
        }
        // Because of the length>1 test, a buffer holding only a lone "、" (one selected class with
        // an empty number) is shown untrimmed, and an empty buffer clears the label.
        if (selectedName.toString().length()>1){
            groupHolder.selectedNames.setText(selectedName.toString().substring(0,selectedName.toString().length()-1));
        }else {
            groupHolder.selectedNames.setText(selectedName.toString());
        }

        //全选
        groupHolder.selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg=new Message();
                msg.what=6;
                msg.obj=groupPosition;
                handler.sendMessage(msg);
            }
        });

        //反选
        groupHolder.invertSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg=new Message();
                msg.what=7;
                msg.obj=groupPosition;
                handler.sendMessage(msg);
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GridHolder gridHolder;
        if (convertView==null){
            gridHolder=new GridHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_school_roll_class,null);
            gridHolder.gridView= (MyGridView) convertView.findViewById(R.id.child_class_grid);
            convertView.setTag(gridHolder);
        }else {
            gridHolder=(GridHolder)convertView.getTag();
        }

        // A new ClassGridAdapter is made on each bind over the grade's live class list, so the
        // cells reflect the current isSelect flags.
        ClassGridAdapter classGridAdapter=new ClassGridAdapter(context,grades.get(groupPosition).getmTheClass());
        gridHolder.gridView.setAdapter(classGridAdapter);
        //选择单个班级
        gridHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message msg=new Message();
                msg.what=5;
                // The Classes object is looked up by grid position in the same list the grid
                // adapter was built from, so the two indices line up.
                msg.obj=grades.get(groupPosition).getmTheClass().get(position);
                handler.sendMessage(msg);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false leaves taps inside the child row to the grid's own item listener.
        return false;
    }

    class GroupHolder{
        TextView gradeName;
        TextView selectedNames;
        TextView selectAll;
        TextView invertSelect;
    }

    class GridHolder{
        MyGridView gridView;
    }
}
