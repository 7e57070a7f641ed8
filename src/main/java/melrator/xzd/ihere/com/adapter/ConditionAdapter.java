/*
 * Binds a flat list of Conditions to rows of one TextView that shows the condition name, styled
 * according to its isSelect string.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Conditions;
import melrator.xzd.ihere.com.R;

public class ConditionAdapter extends BaseAdapter {
    List<Conditions> conditions;
    Context context;

    public ConditionAdapter(Context context, List<Conditions> conditions) {
        this.context = context;
        this.conditions = conditions;
    }

    @Override
    public int getCount() {
        return conditions.size();
    }

    @Override
    public Object getItem(int position) {
        return conditions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        // Inflates only when no recycled row is given; recycled rows keep their ItemHolder in the
        // view tag.
        if (convertView == null) {
            itemHolder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_child_class_item, null);
            itemHolder.titleText = (TextView) convertView
                    .findViewById(R.id.class_title);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        itemHolder.titleText.setText(conditions.get(position).getName());
        // isSelect is a string: exactly "0" gets the text_bg_origh background with white text, and
        // any other value gets text_bg_gray with black text. Both branches set the background and
        // the colour, so a recycled row never keeps the styling of its previous item.
        if(conditions.get(position).getIsSelect().equals("0")){
            itemHolder.titleText.setBackgroundResource(R.drawable.text_bg_origh);
            itemHolder.titleText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            itemHolder.titleText.setBackgroundResource(R.drawable.text_bg_gray);
            itemHolder.titleText.setTextColor(context.getResources().getColor(R.color.black));
        }

        return convertView;
    }

    class ItemHolder {
        TextView titleText;
    }

}
