/*
 * Lists Department rows and reports member selection to the owning screen through a Handler, with
 * message codes as the only link. In mode "0", each bind counts members whose getSelectState() is
 * "1", shows "全", a count or nothing in the right box, and posts 5 (all selected) or 6 (otherwise)
 * with the department. Tapping the box posts 0 with the department or 1 with the selected members,
 * and tapping the name opens a DepartmentPopup2. In any other mode only a tap on the whole row
 * opens the popup. Members picked in the popup come back as one message 4 for each contact.
 */
package melrator.xzd.ihere.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.AddressBookTool.Department;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.DepartmentPopup2;

/**
 * 部门列表adapter
 */
public class DepartmentListAdapter extends BaseAdapter {
    Context context;
    List<Department> departments;
    /**
     * Receives every message this adapter sends; the what codes used are 0, 1, 2-free set 0, 1, 4,
     * 5 and 6.
     */
    Handler handler;
    /**
     * mode "0" selects the counting behaviour and any other value selects row-tap behaviour; info1
     * and info2 are only forwarded to DepartmentPopup2.
     */
    String mode, info1, info2;

    public DepartmentListAdapter(Context context, List<Department> departments, Handler handler, String mode, String info1, String info2) {
        this.context = context;
        this.departments = departments;
        this.handler = handler;
        this.mode = mode;
        this.info1 = info1;
        this.info2 = info2;
    }

    @Override
    public int getCount() {
        return departments.size();
    }

    @Override
    public Object getItem(int position) {
        return departments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DepartmentRowHolder holder;
        // A view is inflated only when none is recycled; the holder kept in the tag carries the
        // three looked-up views.
        if (convertView == null) {
            holder = new DepartmentRowHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bumen, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvleft);
            holder.selectCount = (TextView) convertView.findViewById(R.id.tvright);
            holder.row = (LinearLayout) convertView.findViewById(R.id.lnitemall);
            convertView.setTag(holder);
        } else {
            holder = (DepartmentRowHolder) convertView.getTag();
        }


        holder.nameText.setText(departments.get(position).getName());
        // A status message is posted on every bind, so scrolling or notifyDataSetChanged posts it
        // again for each visible row; the receiver must tolerate repeats.
        if (mode.equals("0")) {

            // Snapshot of the selected members taken at bind time. The box listener below uses
            // this list, so a tap acts on the selection as of the last bind.
            final List<Contact2> selected = new ArrayList<>();
            for (int i = 0; i < departments.get(position).getMembers().size(); i++) {
                if (departments.get(position).getMembers().get(i).getSelectState().equals("1")) {
                    selected.add(departments.get(position).getMembers().get(i));
                }
            }
            // The size check keeps an empty department from counting as fully selected. With 0
            // members this test fails and the row shows an empty box and posts 6. With 3 of 3
            // selected it shows "全" and posts 5; with 1 of 3 it shows "1" and posts 6.
            if (selected.size() == departments.get(position).getMembers().size() && departments.get(position).getMembers().size() != 0) {
                holder.selectCount.setBackgroundResource(R.drawable.xuan_kuan_you_on);
                holder.selectCount.setText("全");
                Message message = new Message();
                message.what = 5;

                message.obj = departments.get(position);
                handler.sendMessage(message);
            } else if (selected.size() == 0) {
                holder.selectCount.setBackgroundResource(R.drawable.xuan_kuan_you_off);
                holder.selectCount.setText("");
                Message message = new Message();
                message.what = 6;
                message.obj = departments.get(position);
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 6;
                message.obj = departments.get(position);
                handler.sendMessage(message);
                holder.selectCount.setBackgroundResource(R.drawable.xuan_kuan_you_on);
                holder.selectCount.setText(selected.size() + "");
            }


            holder.selectCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果此部门未选择任何人员，执行此方法
                    if (selected.size() == 0) {
                        // An empty selection posts the Department itself under code 0.
                        Message message = new Message();
                        message.what = 0;
                        message.obj = departments.get(position);
                        handler.sendMessage(message);
                    } else {
                        // Otherwise code 1 carries the snapshot list of selected Contact2 members.
                        Message message = new Message();
                        message.what = 1;
                        message.obj = selected;
                        handler.sendMessage(message);
                    }
                }
            });
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(departments.get(position));
                }
            });
        } else {
            // In other modes neither the box state nor the name listener is set; the whole row
            // opens the popup.
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(departments.get(position));
                }
            });
        }


        return convertView;
    }

    /**
     * Casts context to Activity and anchors the popup to the R.id.drawer_lay view at bottom
     * centre, so the adapter must be built with an Activity that has that view; the cast throws
     * otherwise.
     */
    private void showPopup(Department department) {
        final DepartmentPopup2 popup = new DepartmentPopup2(context, department, mode, info1, info2);
        // With clipping disabled, the popup window may extend past the screen edges.
        popup.setClippingEnabled(false);
        popup.showAtLocation((View) ((Activity) context).findViewById(R.id.drawer_lay), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.setOnConfirmListener(new DepartmentPopup2.PopupConfirmListener() {
            @Override
            public void onConfirm() {
                popup.dismiss();
            }
        });

        // Each chosen contact is sent as a separate message 4, in list order, before the popup
        // closes. An empty list sends nothing and only dismisses.
        popup.setOnMembersSelectListener(new DepartmentPopup2.MembersSelectListener() {
            @Override
            public void onMembersSelected(List<Contact2> contacts) {
                for (int i = 0; i < contacts.size(); i++) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = contacts.get(i);
                    handler.sendMessage(message);
                }
                popup.dismiss();
            }
        });
    }

    class DepartmentRowHolder {
        TextView nameText, selectCount;
        LinearLayout row;
    }
}
