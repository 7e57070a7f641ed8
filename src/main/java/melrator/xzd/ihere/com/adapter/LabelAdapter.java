/*
 * Binds a list of StringTriple entries to label cells inflated from meet_gv_jl_item, showing each
 * entry's first string as the text and using its second string as a flag that picks one of two
 * orange backgrounds. Cell views are reused through a LabelViewHolder stored in each view's tag.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.AddressBookTool.StringTriple;
import melrator.xzd.ihere.com.R;

public class LabelAdapter extends BaseAdapter {
    Context context;
    List<StringTriple> items;

    /**
     * Caches the cell's single TextView so a reused view skips findViewById.
     */
    class LabelViewHolder{
        TextView labelText;
    }
    public LabelAdapter(Context context, List<StringTriple> items){
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelViewHolder holder;
        if (convertView == null) {
            holder = new LabelViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.meet_gv_jl_item, null);
            holder.labelText = convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (LabelViewHolder) convertView.getTag();
        }
        holder.labelText.setText(items.get(position).getFirst());
        // Only the exact string "1" selects g_orangehui; any other value selects g_orangehuiwu.
        // Both branches set a background, so a recycled cell never keeps the previous item's look.
        if(items.get(position).getSecond().equals("1"))
            holder.labelText.setBackgroundResource(R.drawable.g_orangehui);
        else
            holder.labelText.setBackgroundResource(R.drawable.g_orangehuiwu);

        return convertView;
    }
}
