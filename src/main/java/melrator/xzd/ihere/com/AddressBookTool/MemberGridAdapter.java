/*
 * Shows department members as name labels in a grid. Tapping a label opens a DepartmentPopup at
 * the bottom of the activity's address_book_main view. When the popup reports a chosen Contact2,
 * it is sent to the handler as what 4 and the popup is dismissed. The context must be an Activity,
 * since it is cast to find the anchor view.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.DepartmentPopup;

public class MemberGridAdapter extends BaseAdapter {


    List<Department> members;
    Context context;
    Handler handler;
    /**
     * The three option strings are passed unchanged to each DepartmentPopup.
     */
    String option1;
    String option2;
    String option3;

    public MemberGridAdapter(Context context, List<Department> members,Handler handler,String option1,String option2,String option3) {
        this.context = context;
        this.members = members;
        this.handler = handler;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
    }


    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.radio_item, null);
            holder.label = (TextView) view.findViewById(R.id.tvleft);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.label.setText(members.get(position).getName());
       // Set on every bind because recycled views change position; the final position captured
       // here picks the member.
       holder.label.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               showPopup(members.get(position));
           }
       });
        return view;
    }

    class ViewHolder {
        TextView label;
    }

    //底部弹出弹窗
    private void showPopup(Department bumen) {
        final DepartmentPopup popup = new DepartmentPopup(context, bumen,option1,option2,option3);
        // Lets the popup window extend beyond the screen bounds.
        popup.setClippingEnabled(false);
        popup.showAtLocation((View) ((Activity) context).findViewById(R.id.address_book_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.setItemListener(new DepartmentPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(Contact2 contact) {
                Message msg = new Message();
                // Message code 4 is the one DepartmentFragment's forwardHandler relays as a chosen
                // contact.
                msg.what = 4;
                msg.obj = contact;
                handler.sendMessage(msg);
                popup.dismiss();
            }
        });

    }
}
