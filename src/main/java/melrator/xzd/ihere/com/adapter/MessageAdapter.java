/*
 * Renders GroupingModule messages as rows of title, content, a relative date from DateUtils and an
 * unread icon. ListBaseAdapter receives the same context and list through the constructor. This
 * class keeps its own references to both, and to listMode, which decides whether the unread icon
 * can appear.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.GroupingModule;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.DateUtils;

/**
 * 消息中心
 */
public class MessageAdapter extends ListBaseAdapter {

    Context context14;
    List<melrator.xzd.ihere.com.Bean.GroupingModule> messages;
    String listMode;


    /**
     * listMode must be non-null because getView calls equals on it. In any mode other than "1",
     * every message must have a non-null isRead value.
     */
    public MessageAdapter(Context context, List<melrator.xzd.ihere.com.Bean.GroupingModule> messages, String listMode) {
        super(context, messages);
        this.context14 = context;
        this.messages = messages;
        this.listMode = listMode;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Widget lookups happen only when a view is inflated, and recycled views reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context14).inflate(R.layout.item_msg_center, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.title_msg);
            holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
            holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
            holder.unreadIcon = (ImageView) convertView.findViewById(R.id.weidu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleText.setText(messages.get(i).getTitle());
        holder.contentText.setText(messages.get(i).getContent());
        holder.dateText.setText(DateUtils.toRelativeDay(messages.get(i).getCreatedate()));

        //模式为"1"时不显示未读图标，否则仅对未读消息显示
        if (listMode.equals("1"))
            holder.unreadIcon.setVisibility(View.INVISIBLE);
        else {
            // Only the exact string "0" counts as unread, and any other value hides the icon.
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift.
            if (messages.get(i).getIsRead().equals("0")) {
                holder.unreadIcon.setVisibility(View.VISIBLE);
            } else {
                holder.unreadIcon.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView titleText, contentText, dateText;
        ImageView unreadIcon;
    }
}
