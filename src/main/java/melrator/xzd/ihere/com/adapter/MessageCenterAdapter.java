/*
 * Shows message-center entries with a title, the content, a relative date from DateUtils and an
 * unread marker. Count and item lookup are left to ListBaseAdapter; this class only binds each
 * row.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Msg;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.DateUtils;

public class MessageCenterAdapter extends ListBaseAdapter{
    Context context10;
    List<Msg> messages;
    public MessageCenterAdapter(Context context, List<Msg> messages) {
        super(context, messages);
        this.context10 = context;
        this.messages = messages;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        MessageHolder holder;
        if(convertView==null){
            holder = new MessageHolder();
            convertView = LayoutInflater.from(context10).inflate(R.layout.item_msg_center,null);
            holder.titleView = (TextView) convertView.findViewById(R.id.title_msg);
            holder.contentView = (TextView) convertView.findViewById(R.id.content_text);
            holder.dateView = (TextView) convertView.findViewById(R.id.date_text);
            holder.unreadView = (ImageView) convertView.findViewById(R.id.weidu);
            convertView.setTag(holder);
        }else {
            holder = (MessageHolder) convertView.getTag();
        }
        holder.titleView.setText(messages.get(i).getTitle());
        // The raw datetime goes through DateUtils.toRelativeDay before it is shown, so the format
        // of the input is whatever that helper accepts.
        holder.dateView.setText(DateUtils.toRelativeDay(messages.get(i).getDatetime()));
        holder.contentView.setText(messages.get(i).getContent());
        // An isRead value of "0" shows the unread marker and any other value hides it. getIsRead
        // must not return null, because equals is called on it and would throw
        // NullPointerException.
        if(messages.get(i).getIsRead().equals("0")){
            holder.unreadView.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the marker's space, so the row's text lines up the
            // same way in both states.
            holder.unreadView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class MessageHolder{
        TextView titleView,dateView,contentView;
        ImageView unreadView;
    }
}
