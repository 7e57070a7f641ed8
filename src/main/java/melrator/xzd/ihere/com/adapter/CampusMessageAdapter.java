/*
 * Lists CamPus messages, one per row, reusing the calendarm layout that CalendarAdapter also uses
 * but also reading a msg view from it. Each row shows the message text, the sender's department
 * name in the week view and the send time in the date view. Rows are recycled through a holder
 * stored in the view's tag.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.CamPus;
import melrator.xzd.ihere.com.R;

public class CampusMessageAdapter extends BaseAdapter {
    List<CamPus> campuses;
    Context context;

    public CampusMessageAdapter(List<CamPus> campuses, Context context) {
        this.campuses = campuses;
        this.context = context;
    }

    @Override
    public int getCount() {
        return campuses.size();
    }

    @Override
    public Object getItem(int position) {
        return campuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CampusMessageViewHolder campusMessageViewHolder;
        if (convertView == null) {
            campusMessageViewHolder = new CampusMessageViewHolder();
            // The msg id is looked up in calendarm, so this layout must contain a view with that
            // id as well as the two date and week views.
            convertView = LayoutInflater.from(context).inflate(R.layout.calendarm, null);
            campusMessageViewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_datetime);
            campusMessageViewHolder.weekText = (TextView) convertView.findViewById(R.id.tv_week);
            campusMessageViewHolder.messageText = (TextView) convertView.findViewById(R.id.msg);
            convertView.setTag(campusMessageViewHolder);
        } else {
            campusMessageViewHolder = (CampusMessageViewHolder) convertView.getTag();
        }
        // All three texts are set on each bind so a recycled row never keeps an older message.
        campusMessageViewHolder.messageText.setText(campuses.get(position).getMsg());
        campusMessageViewHolder.weekText.setText(campuses.get(position).getDept_name());
        campusMessageViewHolder.dateText.setText(campuses.get(position).getSend_time());
        return convertView;
    }

    public class CampusMessageViewHolder {
        public TextView dateText;
        public TextView weekText;
        public TextView messageText;
    }

}
