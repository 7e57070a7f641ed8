/*
 * Shows venue bookings as rows with use time, place name, remark, creation time and applicant
 * name, plus a colored status label. The first row gets a different node drawable and hides
 * threeImageView; later rows show it. The booking's status text is first mapped to a code from 0
 * to 5, and that code then picks the label text and one of three colors. The edit and add icons
 * are hidden on every row.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Venues;
import melrator.xzd.ihere.com.R;

public class MeetingListAdapter2 extends BaseAdapter {

    Context context;
    List<Venues> meetings;
    int kind;
    private MyApplication app;


    public MeetingListAdapter2(Context context, List<Venues> meetings, int kind) {

        this.context = context;
        this.meetings = meetings;
        this.kind = kind;
        // The application object is looked up once, through the context's application context.
        app = (MyApplication) context.getApplicationContext();

    }

    @Override
    public int getCount() {

        return meetings.size();
    }

    @Override
    public Object getItem(int position) {

        return meetings.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MeetingHolder holder;

        if (convertView == null) {

            holder = new MeetingHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting_list, null);

            holder.threeImageView = (ImageView) convertView.findViewById(R.id.threeimage);
            holder.oneImageView = (ImageView) convertView.findViewById(R.id.oneimage);
            holder.editView = (ImageView) convertView.findViewById(R.id.edit);
            holder.addView = (ImageView) convertView.findViewById(R.id.add);
            holder.dateView = (TextView) convertView.findViewById(R.id.datariqi);
            holder.titleView = (TextView) convertView.findViewById(R.id.titile);
            holder.typeView = (TextView) convertView.findViewById(R.id.type);
            holder.contentView = (TextView) convertView.findViewById(R.id.neirong);
            holder.initiatorView = (TextView) convertView.findViewById(R.id.faqiren);
            holder.sendTimeView = (TextView) convertView.findViewById(R.id.sendtimea);

            convertView.setTag(holder);

        } else {

            holder = (MeetingHolder) convertView.getTag();

        }

        // Both branches set the drawable and the visibility, so recycled rows are reset. For
        // example, a view first used at position 0 and reused at position 3 gets threeImageView
        // shown again.
        if (position == 0) {

            holder.oneImageView.setBackgroundResource(R.drawable.jie_dian_one);
            holder.threeImageView.setVisibility(View.INVISIBLE);

        } else {

            holder.oneImageView.setBackgroundResource(R.drawable.jie_dian_two);
            holder.threeImageView.setVisibility(View.VISIBLE);

        }

        holder.dateView.setText(meetings.get(position).getUse_time());
        holder.titleView.setText(meetings.get(position).getPlace_name());
        holder.contentView.setText(meetings.get(position).getRemark());
        holder.sendTimeView.setText(meetings.get(position).getCreate_time());
        // The applicant name follows a fixed "申请人:" prefix.
        holder.initiatorView.setText("申请人:" + meetings.get(position).getReal_name());
        holder.editView.setVisibility(View.INVISIBLE);
        holder.addView.setVisibility(View.INVISIBLE);

        // Switching on a null String throws NullPointerException, so a null status goes to the
        // else branch and gets the "未知" label.
        if (meetings.get(position).getStatus() != null) {

            String status_str = meetings.get(position).getStatus();
            // Stays -1 when the status text matches none of the six labels. Since -1 matches no
            // case below, typeView keeps its previous text and color, which on a recycled row come
            // from the earlier booking.
            int status = -1;
            switch (status_str) {

                case "未确认":

                    status = 0;
                    break;

                case "已撤销":

                    status = 1;
                    break;

                case "已确认":

                    status = 2;
                    break;

                case "已结束":

                    status = 3;
                    break;

                case "已评价":

                    status = 4;
                    break;

                case "已否决":

                    status = 5;
                    break;

            }


            // Codes 0 and 1 share one color, codes 2 to 4 share a second, and code 5 uses the same
            // color as the null case. The text set is the matched status label; for example, "已确认"
            // maps to 2 and gets the second color with that text.
            switch (status) {

                case 0:

                    holder.typeView.setTextColor(Color.parseColor("#F59E42"));
                    holder.typeView.setText("未确认");

                    break;

                case 1:

                    holder.typeView.setTextColor(Color.parseColor("#F59E42"));
                    holder.typeView.setText("已撤销");

                    break;

                case 2:

                    holder.typeView.setTextColor(Color.parseColor("#ADD273"));
                    holder.typeView.setText("已确认");

                    break;

                case 3:

                    holder.typeView.setTextColor(Color.parseColor("#ADD273"));
                    holder.typeView.setText("已结束");

                    break;

                case 4:

                    holder.typeView.setTextColor(Color.parseColor("#ADD273"));
                    holder.typeView.setText("已评价");

                    break;

                case 5:

                    holder.typeView.setTextColor(Color.parseColor("#F63434"));
                    holder.typeView.setText("已否决");

                    break;


            }


        } else {

            holder.typeView.setTextColor(Color.parseColor("#F63434"));
            holder.typeView.setText("未知");
        }

        return convertView;
    }

    class MeetingHolder {

        TextView dateView;
        TextView titleView;
        TextView typeView;
        TextView contentView;
        TextView initiatorView;
        TextView sendTimeView;
        ImageView threeImageView;
        ImageView oneImageView;
        ImageView editView;
        ImageView addView;


    }


}
