/*
 * Fills a grid with class names. Selected classes are drawn with the text_bg_select background and
 * orange text, and the rest with a grey background and black text. Selection lives in each
 * SelectClass's isSelect flag, which this adapter only reads. Whoever changes a flag must refresh
 * the grid before the change shows.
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

import melrator.xzd.ihere.com.Bean.SelectClass;
import melrator.xzd.ihere.com.R;

public class SelectClassGridAdapter extends BaseAdapter {
    Context context;
    List<SelectClass> classes;

    public SelectClassGridAdapter(Context context, List<SelectClass> classes) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder keeps the name view so that it is looked up only once per inflated cell.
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

        viewHolder.name.setText(classes.get(position).getClass_name());
        // Both branches set the background and the text colour. A recycled cell needs both so it
        // drops the look of the class it showed before.
        if(classes.get(position).isSelect()){
            viewHolder.name.setBackgroundResource(R.drawable.text_bg_select);
            viewHolder.name.setTextColor(Color.parseColor("#F2952B"));
        }else{
            viewHolder.name.setBackgroundResource(R.drawable.text_gray_r);
            viewHolder.name.setTextColor(Color.parseColor("#000000"));
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
    }
}
