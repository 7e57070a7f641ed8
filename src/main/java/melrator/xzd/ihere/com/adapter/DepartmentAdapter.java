/*
 * Lists Contact2 entries in bumen_pop_item rows, showing each name and an orange tag with white
 * "选中" text on entries whose checked value is not "0". Rows are recycled through a holder kept in
 * the view's tag, and the tag view is shown or hidden on every bind so a reused row never carries
 * an old mark.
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

public class DepartmentAdapter extends BaseAdapter {
    Context context;
    /**
     * Held by reference, so flipping an entry's checked value and notifying the adapter changes
     * its tag.
     */
    List<Contact2> departments;

    public DepartmentAdapter(Context context, List<Contact2> departments){
        this.context = context;
        this.departments = departments;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        DepartmentViewHolder departmentViewHolder;
        if (convertView == null) {
            departmentViewHolder = new DepartmentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bumen_pop_item, null);
            // The avatar view is cached but nothing in this adapter sets it.
            departmentViewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.ivtouxiang);
            departmentViewHolder.tagText = (TextView) convertView.findViewById(R.id.tvtouxiangName);
            departmentViewHolder.nameText = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(departmentViewHolder);
        }else {
            departmentViewHolder = (DepartmentViewHolder) convertView.getTag();
        }
        departmentViewHolder.nameText.setText(departments.get(position).getName());
        // Only the exact string "0" hides the tag; any other value, such as "1", shows it.
        if (departments.get(position).getChecked().equals("0")){
            departmentViewHolder.tagText.setVisibility(View.GONE);
        }else {
            // Visibility is set back to VISIBLE because a recycled row may have had the tag
            // hidden.
            departmentViewHolder.tagText.setVisibility(View.VISIBLE);
            departmentViewHolder.tagText.setBackgroundResource(R.color.orangea);
            departmentViewHolder.tagText.setText("选中");
            departmentViewHolder.tagText.setTextColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    class DepartmentViewHolder {
        ImageView avatarImage;
        TextView tagText;
        TextView nameText;
    }
}
