package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.JobClassification;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyListView;

/**
 * Expandable list of job classifications. Each group is one classification, and all its positions
 * sit inside a single child row rather than one child per position.
 */
public class ClassManagerAdapter extends BaseExpandableListAdapter {
    Context context;
    List<JobClassification> jobClassifications;

    public ClassManagerAdapter(Context context, List<JobClassification> mList) {
        this.context = context;
        this.jobClassifications = mList;

    }

    //二级列表中获取每个item
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes into the classification's own list. There is at most one child row, so only
        // childPosition 0 is requested.
        return jobClassifications.get(groupPosition).getmList().get(childPosition);
    }




    //通过组别和item位置方法获取item的id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ClassManagerChildHolder classManagerChildHolder;

        if (convertView == null){
            classManagerChildHolder = new ClassManagerChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_classmanager,null);
            classManagerChildHolder.listView = (MyListView)convertView.findViewById(R.id.item_list);
            convertView.setTag(classManagerChildHolder);
        }else {
            classManagerChildHolder = (ClassManagerChildHolder)convertView.getTag();
        }

        // A new adapter is built on every bind because a recycled row may have shown another
        // group's list.
        PositionAdapter2 adapter2 = new PositionAdapter2(context,jobClassifications.get(groupPosition).getmList(),groupPosition);
        classManagerChildHolder.listView.setAdapter(adapter2);
        return convertView;

    }

    class ClassManagerChildHolder{
        MyListView listView;
    }
    //获得子items的总数
    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for an empty classification, so it expands to nothing, otherwise 1 for the one
        // row that holds the whole nested list.
        int count=0;
        if (jobClassifications.get(groupPosition).getmList().size()==0){
            count = 0;
        }else {
            count = 1;
        }
        return count;
    }

    //获得单个组别的分组title
    @Override
    public Object getGroup(int groupPosition) {
        return jobClassifications.get(groupPosition);
    }

    //获取模块分组数
    @Override
    public int getGroupCount() {
        return jobClassifications.size();
    }

    //通过组别位置获得这个组别的id


    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    //显示单个组别的view
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ClassManagerGroupHolder classManagerGroupHolder = null;
        View groupT;
        if (convertView == null){
            classManagerGroupHolder = new ClassManagerGroupHolder();
            groupT = LayoutInflater.from(context).inflate(R.layout.item_group_classmanager,null);
            classManagerGroupHolder.titleView = (TextView)groupT.findViewById(R.id.title_name);
            classManagerGroupHolder.arrowView = (ImageView)groupT.findViewById(R.id.im);

            groupT.setTag(classManagerGroupHolder);

        }else {
            classManagerGroupHolder = (ClassManagerGroupHolder)convertView.getTag();
            groupT = convertView;
        }
        classManagerGroupHolder.titleView.setText(jobClassifications.get(groupPosition).getName());
        // The arrow is set on every bind because a recycled view keeps the drawable of whatever
        // group it showed last.
        if (isExpanded){
            classManagerGroupHolder.arrowView.setBackgroundResource(R.drawable.xiala);
        }else {
            classManagerGroupHolder.arrowView.setBackgroundResource(R.drawable.shouhui);
        }
        return groupT;
    }

    class ClassManagerGroupHolder{
        TextView titleView;
        ImageView arrowView;
    }


    //是否稳定的id   true为稳定
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
