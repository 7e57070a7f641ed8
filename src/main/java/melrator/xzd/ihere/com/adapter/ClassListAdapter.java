/*
 * Shows a list of classes with one row for each Classes item. Each row shows the class number on a
 * tile whose background and text color follow the item's status. getView reuses recycled rows
 * through a holder kept in the view tag, so the title view is looked up only once for each
 * inflated row.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.R;

/**
 * 班级列表适配器，按点名状态设置每个班级项的颜色
 */
public class ClassListAdapter extends BaseAdapter {
    Context context;
    /**
     * The adapter keeps the caller's list by reference. Later changes to that list appear only
     * after the owning view is told that the data changed.
     */
    List<Classes> classes;

    public ClassListAdapter(Context context, List<Classes> classes) {
        this.context = context;
        this.classes = classes;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ClassViewHolder holder;

        if (convertView == null) {
            holder = new ClassViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_class_item, null);
            holder.classTitle = (TextView) convertView.findViewById(R.id.class_title);
            // The holder is stored in the row's tag so that a recycled convertView can hand back
            // its title view without another findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ClassViewHolder) convertView.getTag();
        }
        holder.classTitle.setText(classes.get(position).getClass_no());
        holder.classTitle.setTextColor(R.color.black);
        // The status picks the tile style. "finish" gives green with white text, "finish_abnormal"
        // gives the anomaly background with white text, and any other value, including null
        // because equals is called on the literal, gives gray with black text. Every branch sets
        // both the background and the color, so a recycled row never keeps the previous item's
        // look.
        if ("finish".equals(classes.get(position).getStatus())) {
            holder.classTitle.setBackgroundResource(R.drawable.g_green);
            holder.classTitle.setTextColor(context.getResources().getColor(R.color.white));
        } else if ("finish_abnormal".equals(classes.get(position).getStatus())) {
            holder.classTitle.setBackgroundResource(R.drawable.accomplish_anomaly);
            holder.classTitle.setTextColor(context.getResources().getColor(R.color.white));
        } else {// 如未点名，用灰色表示
            holder.classTitle.setBackgroundResource(R.drawable.g_gray);
            holder.classTitle.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    // 视图持有器，view的内部类，目的是减少findViewById()的次数，提高运行效率
    class ClassViewHolder {
        TextView classTitle;
    }
}
