package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.GroupingModule;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.DateUtils;

/**
 * Rows of one message-log section: a module entry shows its module name, a single message its
 * title; both show the latest content and its date, and an unread one is marked.
 */
public class MessageItemAdapter extends ListBaseAdapter<GroupingModule> {

    public MessageItemAdapter(Context context, List<GroupingModule> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
        }
        GroupingModule item = items.get(position);
        ((TextView) convertView.findViewById(R.id.message_title)).setText(
                "1".equals(item.getIs_group_module()) ? item.getModule_name() : item.getTitle());
        ((TextView) convertView.findViewById(R.id.message_content)).setText(item.getContent());
        ((TextView) convertView.findViewById(R.id.message_date)).setText(DateUtils.toRelativeDay(item.getDatetime()));
        convertView.findViewById(R.id.message_unread).setVisibility("0".equals(item.getIsRead()) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
