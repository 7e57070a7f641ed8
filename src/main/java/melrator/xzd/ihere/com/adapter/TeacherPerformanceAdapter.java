/*
 * Shows a list of TeacherPerformanceUtil items, each row giving the item's spinner text in one
 * text view and its id in a second. The layout inflater is taken from the context once, in the
 * constructor.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.TeacherPerformanceUtil;
import melrator.xzd.ihere.com.R;

public class TeacherPerformanceAdapter extends BaseAdapter {

    private List<TeacherPerformanceUtil> performanceItems;

    private LayoutInflater inflater = null;

    public TeacherPerformanceAdapter(Context context, List<TeacherPerformanceUtil> performanceItems) {
        this.performanceItems = performanceItems;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return performanceItems.size();
    }

    @Override
    public Object getItem(int position) {
        return performanceItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart, and callers need the position
        // instead.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder is created and both views are looked up on every call, recycled or not. The
        // holder is stored in the tag but is never read back here.
        final ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.teacherperformanceitem, null);
        }
        holder.itemText = convertView.findViewById(R.id.item_tv);
        holder.checkText = convertView.findViewById(R.id.item_cb);
        convertView.setTag(holder);
        TeacherPerformanceUtil item = performanceItems.get(position);
        // setPadding takes pixels, so the value 10 is not scaled for screen density.
        holder.itemText.setPadding(10, 10, 10, 10);
        // For a null item, both text views keep whatever text they held before.
        if (item != null) {
            holder.itemText.setText(item.getSpinnerTxT());
            holder.checkText.setText(item.getSpinnerId());
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView itemText;
        TextView checkText;
    }
}
