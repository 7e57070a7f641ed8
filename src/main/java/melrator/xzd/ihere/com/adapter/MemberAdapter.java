/*
 * Shows department members by name, each with a badge that appears only when the member's checked
 * flag is not "0". Rows are recycled through a MemberHolder kept in the view tag.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.R;

/**
 * Function : 部门成员
 */
public class MemberAdapter extends BaseAdapter {

    Context context;
    List<Contact2> members;

    public MemberAdapter(Context context, List<Contact2> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MemberHolder holder = null;
        if (convertView == null) {
            holder = new MemberHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bumen_pop_item, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.ivtouxiang);
            holder.badgeView = (TextView) convertView.findViewById(R.id.tvtouxiangName);
            holder.nameView = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (MemberHolder) convertView.getTag();
        }

        holder.nameView.setText(members.get(position).getName());
        // The checked flag is compared as a string: exactly "0" hides the badge, and any other
        // value shows it. Visibility is set on every bind, so a recycled row never keeps the
        // previous member's badge state.
        if (members.get(position).getChecked().equals("0")) {
            holder.badgeView.setVisibility(View.GONE);
        } else {
            holder.badgeView.setVisibility(View.VISIBLE);
            // The visible badge gets an orange background, a fixed label and white text.
            holder.badgeView.setBackgroundResource(R.color.orangea);
            holder.badgeView.setText("\u0431\u0401\u0436\u0430");
            holder.badgeView.setTextColor(context.getResources().getColor(R.color.white));
        }

        return convertView;
    }

    /**
     * Caches the row's avatar, badge and name views.
     */
    class MemberHolder {
        ImageView avatarView;
        TextView badgeView;
        TextView nameView;
    }
}
