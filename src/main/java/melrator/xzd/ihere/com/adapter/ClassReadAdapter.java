/*
 * Feeds a grid of per-class reading tallies. Each Classes entry becomes one cell showing the class
 * name, the read and unread counts, and their sum as the total head count. Cells are recycled
 * through a ClassReadHolder stored in the view tag, so the findViewById lookups run only when a
 * cell is first inflated.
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
import melrator.xzd.ihere.com.Bean.StudentDetail;
import melrator.xzd.ihere.com.R;

/**
 *   Function : 班级阅读统计
 */
public class ClassReadAdapter extends BaseAdapter {
    private Context context;
    private List<Classes> classes;

    public ClassReadAdapter(Context context, List<Classes> classes) {
        this.context = context;
        this.classes = classes;
    }

    /**
     * Caches the four text views of one cell. It is attached with setTag when the cell is inflated
     * and read back on every bind.
     */
    public class ClassReadHolder {
        TextView nameView;
        TextView totalView;
        TextView readView;
        TextView unreadView;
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ClassReadHolder holder = null;
        if (view == null) {
            holder = new ClassReadHolder();
            view = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.totalView = (TextView) view.findViewById(R.id.zongyiwei);
            holder.readView = (TextView) view.findViewById(R.id.yidu);
            holder.unreadView = (TextView) view.findViewById(R.id.weidu);
            view.setTag(holder);
        }
        // Read back from the tag in both cases, so a freshly inflated cell and a recycled one are
        // bound the same way below.
        holder = (ClassReadHolder) view.getTag();
        // The class name comes from the first student detail of the class, so each entry needs a
        // non-empty student list.
        holder.nameView.setText(classes.get(position).getmStudentDetailList().get(0).getClass_name());
        holder.readView.setText(" 已读" + classes.get(position).getRead());
        holder.unreadView.setText(" 未读" + classes.get(position).getUnread());
        // Read and unread arrive as strings and are parsed here. For example, "12" and "3" give a
        // total of 15, while a non-numeric value throws NumberFormatException.
        int sum = Integer.parseInt(classes.get(position).getRead())
                + Integer.parseInt(classes.get(position).getUnread());
        holder.totalView.setText("总人数" + sum + "( ");
        return view;
    }

}
