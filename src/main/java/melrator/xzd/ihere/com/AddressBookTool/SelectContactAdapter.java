/*
 * Lists contacts for selection, with each row showing the name, the mobile number and a check
 * marker whose image reflects getChecked(). Rows are recycled through a view holder stored as the
 * view tag.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.R;

/**
 * 联系人选择adapter
 */
public class SelectContactAdapter extends BaseAdapter {

    Context context;
    List<Contact2> contacts;
    Handler handler;

    public SelectContactAdapter(Context context, List<Contact2> contacts, Handler handler) {
        this.context = context;
        this.contacts = contacts;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHold;
        if (view == null) {
            viewHold = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.act_select_item, null);
            viewHold.nameView = (TextView) view.findViewById(R.id.teacher_name);
            viewHold.deptView = (TextView) view.findViewById(R.id.dept_name);
            viewHold.checkView = (TextView) view.findViewById(R.id.tvischeck);
            view.setTag(viewHold);
        } else {
            viewHold = (ViewHolder) view.getTag();
        }
        viewHold.nameView.setText(contacts.get(position).getName());
        // The row's department text view is used to show the mobile number.
        viewHold.deptView.setText(contacts.get(position).getMobile());
        // "0" shows the unchecked image and any other value shows the checked one; getChecked()
        // must not return null.
        if (contacts.get(position).getChecked().equals("0")) {
            viewHold.checkView.setBackgroundResource(R.drawable.pitch_offa);
        } else {
            viewHold.checkView.setBackgroundResource(R.drawable.pitch_ona);
        }

        return view;
    }

    class ViewHolder {
        TextView nameView;
        TextView deptView;
        TextView checkView;
    }
}
