/*
 * Shows a list of strings, one per row, in the textView1 of an item_sub_child layout, with the
 * position used as the item id. Rows are recycled through a ViewHolder kept in the view tag, so a
 * bind only has to reset the text.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.R;

public class FeedbackListAdapter extends BaseAdapter {

    Context context;
    /**
     * This is the caller's list, not a copy. Its size sets the row count.
     */
    List<String> answers;
    public FeedbackListAdapter(Context context, List<String> answers) {
        super();
        this.context = context;
        this.answers = answers;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sub_child, null);
            holder.text = (TextView) convertView.findViewById(R.id.textView1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text is set on every call, because a recycled row still holds the string of the row
        // it last showed.
        holder.text.setText(answers.get(position));
        return convertView;
    }
    class ViewHolder {
        TextView text;
    }
}
