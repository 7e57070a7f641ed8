/*
 * Shows groups of selectable classes as an expandable list. Each group header has a name, an
 * expand arrow, and select-all and invert buttons. Each group has a single child holding a
 * three-column grid of its classes. The adapter never changes selection itself; it reports taps to
 * the shared Handler as messages 3 (a class tapped, with the class as obj), 4 (select all, with
 * the group position) and 5 (invert, with the group position). The receiver updates the flags and
 * refreshes the list.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.SelectObject;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

public class SelectExpandableAdapter extends BaseExpandableListAdapter {
    Context context;
    List<SelectObject> groups;
    Handler handler;

    public SelectExpandableAdapter(Context context, List<SelectObject> groups, Handler handler) {
        this.context = context;
        this.groups = groups;
        this.handler = handler;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosioion) {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.girdview, null);
            holder.grid = (MyGridView) convertView.findViewById(R.id.gridView1);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.grid.setNumColumns(3);
        // A fresh SelectClassGridAdapter on each bind ties a recycled child to the current group's
        // list. Changes to isSelect therefore show once the list is redrawn.
        SelectClassGridAdapter adapter = new SelectClassGridAdapter(context, groups.get(groupPosition).getmList());
        holder.grid.setAdapter(adapter);

        holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // obj is the SelectClass at the tapped cell, taken from the group's list at the
                // moment of the click.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = groups.get(groupPosition).getmList().get(position);
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's whole list, because the one child stands for all of its classes.
        return groups.get(groupPosition).getmList();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always returns one child per group, so childPosition is always 0 and getChildId returns
        // 0.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.selectitem, null);
            holder.groupText = (TextView) convertView.findViewById(R.id.group_text);
            holder.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
            holder.selectAllButton = (TextView) convertView.findViewById(R.id.quanxuan);
            holder.invertButton = (TextView) convertView.findViewById(R.id.fanxuan);
            holder.groupState = (ImageView) convertView.findViewById(R.id.group_state);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.groupTitle.setText(groups.get(groupPosition).getName());
        // The arrow uses xia_la when the group is expanded and shang_la when it is collapsed. It
        // is set on each bind so a recycled header matches the current state.
        if (isExpanded) {
            holder.groupState.setBackgroundResource(R.drawable.xia_la);
        } else {
            holder.groupState.setBackgroundResource(R.drawable.shang_la);
        }

        holder.selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 4;
                // groupPosition is boxed into an Integer for obj, so the receiver must read it
                // back as an Integer.
                msg.obj = groupPosition;
                handler.sendMessage(msg);
            }
        });

        holder.invertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                // Works the same as select-all but uses what code 5. The handler tells the two
                // actions apart only by the what code.
                msg.what = 5;
                msg.obj = groupPosition;
                handler.sendMessage(msg);
            }
        });

        return convertView;
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    class GroupViewHolder {
        TextView groupText;
        TextView groupTitle, selectAllButton, invertButton;
        ImageView groupState;
    }

    class ChildViewHolder {
        MyGridView grid;
    }

}
