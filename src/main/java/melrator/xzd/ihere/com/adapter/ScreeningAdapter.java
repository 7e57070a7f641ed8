/*
 * Shows filter condition groups as an expandable list. Each group row shows its type name with the
 * shared layout's selection controls hidden, and the group's one child holds a grid of its
 * options. Tapping an option sends the option object to the Handler as message 4. The adapter
 * keeps no selection state of its own.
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

import melrator.xzd.ihere.com.Bean.Screening;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

/**
 * 条件筛选适配器
 */

public class ScreeningAdapter extends BaseExpandableListAdapter {
    Context context;
    List<Screening> screenings;
    Handler handler;

    public ScreeningAdapter(Context context, List<Screening> screenings, Handler handler) {
        this.context = context;
        this.screenings = screenings;
        this.handler = handler;
    }

    @Override
    public int getGroupCount() {
        // screenings must be non-null; each Screening becomes one group.
        return screenings.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child: that child view holds the group's whole option grid.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return screenings.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return screenings.get(groupPosition).getmList().get(childPosition);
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
        GroupHolder holder = null;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_school_roll_grade, null);
            holder.gradeName = (TextView) convertView.findViewById(R.id.grade_name);
            holder.selectName = (TextView) convertView.findViewById(R.id.select_name);
            holder.selectAll = (TextView) convertView.findViewById(R.id.select_all);
            holder.invertSelect = (TextView) convertView.findViewById(R.id.invert_select);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.gradeName.setText(screenings.get(groupPosition).getType_name());
        // The grade layout's select-name, select-all and invert controls are hidden on every bind;
        // INVISIBLE still keeps their space in the row.
        holder.selectName.setVisibility(View.INVISIBLE);
        holder.selectAll.setVisibility(View.INVISIBLE);
        holder.invertSelect.setVisibility(View.INVISIBLE);

        return convertView;
    }

    class GroupHolder {
        TextView gradeName, selectName, selectAll, invertSelect;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GridHolder holder = null;
        if (convertView == null) {
            holder = new GridHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_school_roll_screen, null);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.child_class_grid);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        // A new grid adapter is built on every bind because the recycled child view may have shown
        // another group's options.
        ConditionAdapter conditionAdapter = new ConditionAdapter(context, screenings.get(groupPosition).getmList());
        holder.gridView.setAdapter(conditionAdapter);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The option is looked up at tap time through the captured groupPosition and the
                // tapped position, then sent as what 4.
                Message message = new Message();
                message.what = 4;
                message.obj = screenings.get(groupPosition).getmList().get(position);
                handler.sendMessage(message);
            }
        });
        return convertView;
    }

    class GridHolder {
        MyGridView gridView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable in the outer list; option taps go through the grid's item
        // listener instead.
        return false;
    }
}
