/*
 * Binds a list of CampusInformation records to inbox rows inflated from item_inbox. Each row's
 * child views are cached in a ViewHolder stored as the row's tag. getView picks the timeline node
 * image by position and shows a read or unread label coloured by isRead. It also turns send_time
 * into a month-and-day label for the date column and a cut-down form for the send-time column.
 * Count and item come straight from the list, and a row's id is its position.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import melrator.xzd.ihere.com.Bean.CampusInformation;
import melrator.xzd.ihere.com.R;

public class InboxAdapter extends BaseAdapter {
    Context context;
    List<CampusInformation> campusInfos;

    public InboxAdapter(Context context, List<CampusInformation> campusInfos) {
        this.context = context;
        this.campusInfos = campusInfos;
    }

    @Override
    public int getCount() {
        return campusInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return campusInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled row is available, so the layout is inflated and every
        // child is looked up once. A recycled row gets its cached holder back from the tag
        // instead.
        if (view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_inbox,null);
            holder.rowLayout= (LinearLayout) view.findViewById(R.id.lnone);
            holder.readCountLayout= (LinearLayout) view.findViewById(R.id.lnyiduweidu);
            holder.nodeImage = (ImageView) view.findViewById(R.id.oneimage);
            holder.addImage = (ImageView) view.findViewById(R.id.add);
            holder.lineImage = (ImageView) view.findViewById(R.id.threeimage);
            holder.readStateText = (TextView) view.findViewById(R.id.tvunreadread);
            holder.titleText = (TextView) view.findViewById(R.id.titile);
            holder.contentText = (TextView) view.findViewById(R.id.neirong);
            holder.dateText= (TextView) view.findViewById(R.id.datariqi);
            holder.readCountText = (TextView) view.findViewById(R.id.yidu);
            holder.unreadCountText = (TextView) view.findViewById(R.id.weidu);
            holder.sendTimeText = (TextView) view.findViewById(R.id.sendtimea);
            holder.senderText = (TextView) view.findViewById(R.id.banzhuren);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        // Row 0 gets the jie_dian_one node and hides lineImage; other rows get jie_dian_two and show it.
        if (i==0){
            holder.nodeImage.setBackgroundResource(R.drawable.jie_dian_one);
            holder.lineImage.setVisibility(View.INVISIBLE);
        }else {
            holder.nodeImage.setBackgroundResource(R.drawable.jie_dian_two);
            holder.lineImage.setVisibility(View.VISIBLE);
        }
        // These three states are set on every bind, so a recycled row never keeps other values for
        // them. The add icon and the read-count layout stay hidden, and the read label stays
        // shown.
        holder.addImage.setVisibility(View.INVISIBLE);
        holder.readCountLayout.setVisibility(View.INVISIBLE);
        holder.readStateText.setVisibility(View.VISIBLE);
        holder.senderText.setText(" "+campusInfos.get(i).getuName());
        // equals is called on the isRead value, so it must be non-null. Only the exact string "1"
        // counts as read and is shown in green; any other value, including an empty string, shows
        // 未读 in red.
        if (campusInfos.get(i).getIsRead().equals("1")){
            holder.readStateText.setText("已读");
            holder.readStateText.setTextColor(Color.parseColor("#88C54F"));
        }else {
            holder.readStateText.setText("未读");
            holder.readStateText.setTextColor(Color.parseColor("#EE2020"));
        }
        //格式化日期
        String send_time =campusInfos.get(i).getSend_time();
        // The expected input pattern is "yyyy-MM-dd HH:mm:ss". On success it is rewritten to the
        // "MM月dd日" pattern, so the year and the time of day are dropped from the date column.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            d = sdf.parse(send_time);
            send_time = new SimpleDateFormat("MM月dd日").format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.dateText.setText(send_time+" ");
        // The check skips null and empty send times, and in that case sendTimeText keeps its
        // current text. A non-empty value must be at least 11 characters long for substring(0,11).
        // For the parsed pattern that gives the date part plus the space after it.
        if (!TextUtils.isEmpty(campusInfos.get(i).getSend_time())){
            holder.sendTimeText.setText(campusInfos.get(i).getSend_time().substring(0,11));
        }
        holder.titleText.setText(campusInfos.get(i).getMsg_title());
        holder.contentText.setText(campusInfos.get(i).getMsg());
        // The read and unread counts are filled on every bind, even though their layout is hidden
        // above.
        holder.readCountText.setText(campusInfos.get(i).getReadNum());
        holder.unreadCountText.setText(campusInfos.get(i).getNoReadNum());
        return view;
    }
    /**
     * Caches the child views of one inflated item_inbox row so recycled rows skip findViewById.
     */
    class  ViewHolder{
        LinearLayout rowLayout;
        LinearLayout readCountLayout;
        ImageView addImage;
        ImageView nodeImage;
        ImageView lineImage;
        TextView readStateText;
        TextView dateText;
        TextView titleText;
        TextView contentText;
        TextView readCountText;
        TextView unreadCountText;
        TextView sendTimeText;
        TextView senderText;
    }
}
