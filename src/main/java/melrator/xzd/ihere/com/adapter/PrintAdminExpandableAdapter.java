/*
 * Shows PrintAdmin groups in an expandable list. Each group header shows getDept_tag(), and each
 * group has exactly one child row: a grid of that group's getmList() entries drawn by
 * DepartmentGridAdapter. A tap on a grid tile reaches the owning screen as Handler message 2
 * carrying the tapped entry; the child row itself is not selectable.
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

import melrator.xzd.ihere.com.Bean.PrintAdmin;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

/**
 * 打印管理员按分组显示的列表适配器
 */

public class PrintAdminExpandableAdapter extends BaseExpandableListAdapter {
    List<PrintAdmin> admins;
    Context context;
    Handler handler;

    public PrintAdminExpandableAdapter(Context context, List<PrintAdmin> admins, Handler handler) {
        this.context = context;
        this.admins = admins;
        this.handler = handler;
    }

    @Override
    public int getGroupCount() {
        return admins.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Always one child, because the grid inside it shows every entry of the group.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return admins.get(i);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With a single child, childPosition is 0 and this returns the first entry of the group's
        // list.
        return admins.get(groupPosition).getmList().get(childPosition);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child this is always 0; hasStableIds below reports that ids are not stable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_depart_group, null);
            holder.title = (TextView) convertView.findViewById(R.id.group_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.title.setText(admins.get(groupPosition).getDept_tag());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean b, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.print_depart_group_item, null);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.yidugridview);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        // A new DepartmentGridAdapter is built on every bind, so the grid shows the current list
        // and isSelect flags each time, including when a recycled view is reused for another
        // group.
        DepartmentGridAdapter adapter = new DepartmentGridAdapter(context, admins.get(groupPosition).getmList());
        holder.gridView.setAdapter(adapter);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = new Message();
                message.what = 2;
                message.obj = admins.get(groupPosition).getmList().get(position);
                handler.sendMessage(message);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false stops the expandable list from treating the child as clickable and
        // leaves taps to the grid's item listener.
        return false;
    }

    class GroupViewHolder {
        TextView title;
    }

    class GridViewHolder {
        MyGridView gridView;
    }
}
