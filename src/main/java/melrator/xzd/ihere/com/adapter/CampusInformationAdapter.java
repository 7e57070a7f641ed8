/*
 * Binds a list of campus notice records to list rows, showing the sender name, read status, title,
 * body, read and unread counts, and the send time. getView inflates item_inbox only when no
 * recycled row is passed in. It caches the child views in a CampusInformationViewHolder stored as
 * the row's tag, so later calls only rebind data. The row at position 0 gets a different marker
 * drawable, and the send time is shown twice: once as month and day, and once as its first 11
 * characters.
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

public class CampusInformationAdapter extends BaseAdapter {
    Context context;
    /**
     * The list is kept by reference, so getCount and getView read the caller's current contents;
     * after changing it, the caller needs notifyDataSetChanged for the rows to be rebuilt.
     */
    List<CampusInformation> items;


    /**
     * 校园公告
     */
    public CampusInformationAdapter(Context context, List<CampusInformation> items) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        CampusInformationViewHolder campusInformationViewHolder;
        if (view == null){
            campusInformationViewHolder = new CampusInformationViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_inbox, null);
            campusInformationViewHolder.container = (LinearLayout)view.findViewById(R.id.lnone);
            campusInformationViewHolder.yiduContainer = (LinearLayout)view.findViewById(R.id.lnyiduweidu);
            campusInformationViewHolder.firstIcon=(ImageView)view.findViewById(R.id.oneimage);
            campusInformationViewHolder.addIcon=(ImageView)view.findViewById(R.id.add);
            campusInformationViewHolder.thirdIcon=(ImageView)view.findViewById(R.id.threeimage);
            campusInformationViewHolder.unreadStatus=(TextView)view.findViewById(R.id.tvunreadread);
            campusInformationViewHolder.titleText=(TextView)view.findViewById(R.id.titile);
            campusInformationViewHolder.contentText=(TextView)view.findViewById(R.id.neirong);
            campusInformationViewHolder.dateText=(TextView)view.findViewById(R.id.datariqi);
            campusInformationViewHolder.readCount=(TextView)view.findViewById(R.id.yidu);
            campusInformationViewHolder.unreadCount=(TextView)view.findViewById(R.id.weidu);
            campusInformationViewHolder.sendTime=(TextView)view.findViewById(R.id.sendtimea);
            campusInformationViewHolder.teacherName=(TextView)view.findViewById(R.id.banzhuren);

            view.setTag(campusInformationViewHolder);
        } else{
            campusInformationViewHolder = (CampusInformationViewHolder) view.getTag();
        }

        // Only the first row gets jie_dian_one and a hidden third icon. Both branches set both
        // properties because rows are recycled, and a row that once showed position 0 can later
        // show another position.
        if (i == 0){
            campusInformationViewHolder.firstIcon.setBackgroundResource(R.drawable.jie_dian_one);
            campusInformationViewHolder.thirdIcon.setVisibility(View.INVISIBLE);
        }else {
            campusInformationViewHolder.firstIcon.setBackgroundResource(R.drawable.jie_dian_two);
            campusInformationViewHolder.thirdIcon.setVisibility(View.VISIBLE);
        }
        // These three visibilities are the same for every row: the add icon and the read/unread
        // count container stay invisible but still take space, and the status label is shown.
        campusInformationViewHolder.addIcon.setVisibility(View.INVISIBLE);
        campusInformationViewHolder.yiduContainer.setVisibility(View.INVISIBLE);
        campusInformationViewHolder.unreadStatus.setVisibility(View.VISIBLE);
        campusInformationViewHolder.teacherName.setText(" "+items.get(i).getuName());

        // Only the exact string "1" counts as read, shown as green 已读; any other value, including
        // "0" or an empty string, shows red 未读. getIsRead must not return null, since equals is
        // called on it.
        if (items.get(i).getIsRead().equals("1")){
            campusInformationViewHolder.unreadStatus.setText("已读");
            campusInformationViewHolder.unreadStatus.setTextColor(Color.parseColor("#88C54F"));
        }else{
            campusInformationViewHolder.unreadStatus.setText("未读");
            campusInformationViewHolder.unreadStatus.setTextColor(Color.parseColor("#EE2020"));
        }

        // The stored time must match yyyy-MM-dd HH:mm:ss and is rewritten as a two-digit month and
        // day, each followed by 月 and 日. If parsing fails, the stack trace is printed and the raw
        // string is shown unchanged.
        String date=items.get(i).getSend_time();
        SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date mDate = null;
        try {
            mDate = format.parse(date);
            date = new SimpleDateFormat("MM月dd日").format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        campusInformationViewHolder.dateText.setText(date+" ");
        // The first 11 characters are the yyyy-MM-dd part plus the space after it, so the text
        // must be at least 11 characters long or substring throws; an empty or null value skips
        // this update.
        if(!TextUtils.isEmpty(items.get(i).getSend_time())) {
            campusInformationViewHolder.sendTime.setText(items.get(i).getSend_time().substring(0, 11));
        }
        campusInformationViewHolder.titleText.setText(items.get(i).getMsg_title());
        campusInformationViewHolder.contentText.setText(items.get(i).getMsg());
        campusInformationViewHolder.readCount.setText(items.get(i).getReadNum());
        campusInformationViewHolder.unreadCount.setText(items.get(i).getNoReadNum());

        return view;
    }

    /**
     * Holds the views looked up once at inflation so that rebinding a recycled row needs no
     * findViewById calls.
     */
    class CampusInformationViewHolder {
        LinearLayout container;
        LinearLayout yiduContainer;
        ImageView firstIcon;
        ImageView addIcon;
        ImageView thirdIcon;
        TextView unreadStatus;
        TextView dateText;
        TextView titleText;
        TextView contentText;
        TextView readCount;
        TextView unreadCount;
        TextView sendTime;
        TextView teacherName;
    }
}
