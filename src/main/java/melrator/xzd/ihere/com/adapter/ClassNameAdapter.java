/*
 * Shows each Classes entry as one faqiitem row holding only its class name, reusing recycled rows
 * through a ViewHolder tag.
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

public class ClassNameAdapter extends BaseAdapter {

    Context context;
    List<Classes> classes;


    public ClassNameAdapter(Context context, List<Classes> classes){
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

    /**
     * Caches the name TextView; saved as the row tag when the row is inflated and read back when
     * the list passes the row in again.
     */
    class ViewHolder {
        TextView nameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the item root's layout params are not applied
            // against the list, so the row gets the list's default params.
            view = LayoutInflater.from(context).inflate(R.layout.faqiitem,null);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.txtName);
            view.setTag(holder);
        } else {
            // A convertView passed in here is one this adapter inflated earlier, so its tag is a
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        holder.nameView.setText(classes.get(position).getClass_name());
        return view;
    }
}
