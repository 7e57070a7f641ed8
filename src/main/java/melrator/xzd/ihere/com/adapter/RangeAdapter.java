/*
 * Binds each FenShuDuan to a range_item row with a title and a CheckBox. Each row's two views are
 * kept in a RangeViewHolder and reused on recycling. The box's state is rebuilt from the model on
 * every bind, so a toggle must be written to the range's visible flag before a refresh to last.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.FenShuDuan;
import melrator.xzd.ihere.com.R;

/**
 * 分数段列表: a range's title with a box ticked when its visible flag is "1". The row's tag is its
 * RangeViewHolder; the screen toggles the box on a row tap.
 */
public class RangeAdapter extends BaseAdapter {

    Context context;
    /**
     * The caller's list, read on every bind.
     */
    List<FenShuDuan> ranges;

    public RangeAdapter(Context context, List<FenShuDuan> ranges) {
        this.context = context;
        this.ranges = ranges;
    }

    @Override
    public int getCount() {
        return ranges.size();
    }

    @Override
    public Object getItem(int position) {
        return ranges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RangeViewHolder holder;
        // The first bind of a row inflates it and stores its views in the tag; later binds reuse
        // the tagged holder.
        if (convertView == null) {
            holder = new RangeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.range_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (RangeViewHolder) convertView.getTag();
        }
        holder.titleView.setText(ranges.get(position).getTitle());
        // Only the exact string "1" ticks the box; null or any other value clears it, which also
        // resets a recycled row.
        holder.checkBox.setChecked("1".equals(ranges.get(position).getVisible()));
        return convertView;
    }

    /**
     * Public with a public checkBox so the screen can reach the box through the row's tag;
     * titleView stays package-private.
     */
    public class RangeViewHolder {
        TextView titleView;
        public CheckBox checkBox;
    }
}
