/*
 * Feeds an expandable list where each group is a department and its single child row is a grid of
 * that department's members. Group rows show the department name. On every bind the child row
 * builds a fresh PersonnelAdapter over the member list and hands it to the grid. Tapping a member
 * posts a message to the constructor's handler, with what = 3 and the member object, so the screen
 * that owns that handler decides what happens next.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.AddressBookTool.Department;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

public class AddressBookExpandableAdapter extends BaseExpandableListAdapter {

    Context context;
    List<Department> groups;
    Handler handler;

    public AddressBookExpandableAdapter(Context context, List<Department> groups, Handler handler) {

        this.context = context;
        this.groups = groups;
        this.handler = handler;

    }

    @Override
    public int getGroupCount() {

        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Always one child per group, because the whole member list sits inside that one grid row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // With a child count of one, only childPosition 0 is requested, so this returns the
        // department's first member.
        return groups.get(groupPosition).getMembers().get(childPosition);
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

        // Ids are plain positions, so they do not stay stable when the list changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        AddressGroupHolder holder;

        // Views are inflated and looked up only when there is no recycled row to reuse; a recycled
        // row carries its holder in its tag.
        if (convertView == null) {

            holder = new AddressGroupHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.type_group, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.group_title);

            convertView.setTag(holder);

        } else {

            holder = (AddressGroupHolder) convertView.getTag();

        }

        holder.titleView.setText(groups.get(groupPosition).getName());


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final AddressChildHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.type_child, null);


            holder = new AddressChildHolder();
            holder.gridView = (MyGridView) convertView.findViewById(R.id.yidugridview);
            holder.container = (LinearLayout) convertView.findViewById(R.id.lngetheight);

            convertView.setTag(holder);

        } else {

            holder = (AddressChildHolder) convertView.getTag();

        }


        // A new PersonnelAdapter is built on each bind, so the grid always shows this department's
        // current member list. The "2" argument is passed through as it stands.
        final List members = groups.get(groupPosition).getMembers();
        final PersonnelAdapter adapter = new PersonnelAdapter(context, members,"2");



        holder.gridView.setAdapter(adapter);

        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                Message message = new Message();
                message.what = 3;
                // The member is read by grid position from the list captured at bind time.
                message.obj = members.get(position);

                handler.sendMessage(message);
            }

        });


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Children are not selectable, so taps reach the grid items rather than the child row
        // itself.
        return false;
    }


    class AddressGroupHolder {

        TextView titleView;

    }


    class AddressChildHolder {

        MyGridView gridView;
        LinearLayout container;

    }


}
