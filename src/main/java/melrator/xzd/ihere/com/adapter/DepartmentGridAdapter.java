/*
 * Shows SelectDepartment entries as name tiles and reuses recycled views through a holder stored
 * as the view tag. A tile whose isSelect() is true gets the text_bg_select background with orange
 * text; otherwise it gets text_gray_r with black text.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.SelectDepartment;
import melrator.xzd.ihere.com.R;

/**
 * 打印管理员页面的表格adapter
 */
public class DepartmentGridAdapter extends BaseAdapter {
    Context context;
    /**
     * Read directly with no copy, so changes to the list or to its isSelect flags appear once the
     * grid rebinds.
     */
    List<SelectDepartment> departments;

    public DepartmentGridAdapter(Context context, List<SelectDepartment> departments) {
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
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepartmentViewHolder holder;
        // A view is inflated only when none is recycled; the holder stored as the tag lets later
        // calls skip findViewById.
        if (convertView == null) {
            holder = new DepartmentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_select_grid, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (DepartmentViewHolder) convertView.getTag();
        }
        holder.nameText.setText(departments.get(position).getDept_name());
        // Both branches set background and color, because a recycled tile may still carry the
        // other state.
        if (departments.get(position).isSelect()) {
            holder.nameText.setBackgroundResource(R.drawable.text_bg_select);
            holder.nameText.setTextColor(Color.parseColor("#F2952B"));
        } else {
            holder.nameText.setBackgroundResource(R.drawable.text_gray_r);
            holder.nameText.setTextColor(Color.parseColor("#000000"));
        }
        return convertView;
    }

    class DepartmentViewHolder {
        TextView nameText;
    }
}
