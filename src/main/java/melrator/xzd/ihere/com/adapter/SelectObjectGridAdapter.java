/*
 * Fills a grid with the names of SelectObject items, reusing the item_print_select_grid cell
 * layout. Items flagged by isSelect get the text_bg_select background and orange text, and the
 * rest get a grey background and black text. Selection is only read here, never changed, so a
 * caller that flips a flag must refresh the grid.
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

import melrator.xzd.ihere.com.Bean.SelectObject;
import melrator.xzd.ihere.com.R;

public class SelectObjectGridAdapter extends BaseAdapter {
    Context context;
    List<SelectObject> objects;

    public SelectObjectGridAdapter(Context context, List<SelectObject> objects) {
        this.context = context;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_print_select_grid, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(objects.get(position).getName());
        // Both branches set the background and the text colour, so a recycled cell never keeps the
        // styling of the object it showed before.
        if(objects.get(position).isSelect()){
            viewHolder.name.setBackgroundResource(R.drawable.text_bg_select);
            viewHolder.name.setTextColor(Color.parseColor("#F2952B"));
        }else{
            viewHolder.name.setBackgroundResource(R.drawable.text_gray_r);
            viewHolder.name.setTextColor(Color.parseColor("#000000"));
        }
        return convertView;
    }

    /**
     * Holds the name view, found once when a cell is inflated and reused on every later bind.
     */
    class ViewHolder {
        TextView name;
    }
}
