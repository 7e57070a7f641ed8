/*
 * Shows a strip of calendar days, each as its day number with a one-character weekday label;
 * selected days are drawn in white on a round background. getView parses each Date bean's year,
 * month and day strings, gets the weekday from dayOfWeek, and reuses cells through a
 * DateViewHolder tag.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import melrator.xzd.ihere.com.Bean.Date;
import melrator.xzd.ihere.com.R;

public class DateAdapter extends BaseAdapter {

    List<Date> dates;
    Context context;
    Handler handler;
    public DateAdapter(Context context, List<Date> dates, Handler handler) {
        this.context = context;
        this.dates = dates;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DateViewHolder dateViewHolder;
        if (convertView == null) {
            dateViewHolder = new DateViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.horizontal_item, null);
            dateViewHolder.dayText = (TextView) convertView.findViewById(R.id.day);
            dateViewHolder.weekText = (TextView) convertView.findViewById(R.id.week_text);
            convertView.setTag(dateViewHolder);
        } else {
            dateViewHolder = (DateViewHolder) convertView.getTag();
        }
        int week;
        // dayOfWeek returns 0 for Sunday, so 0 is turned into 7, giving 1 for Monday through 7 for
        // Sunday. The year, month and day strings must be plain integers, or parseInt throws
        // NumberFormatException.
        if ( dayOfWeek(Integer.parseInt(dates.get(position).getYear()),
                Integer.parseInt(dates.get(position).getMonth()),Integer.parseInt( dates.get(position).getDay())) == 0) {
            week = 7;
        } else {
            week =dayOfWeek(Integer.parseInt(dates.get(position).getYear()),
                    Integer.parseInt(dates.get(position).getMonth()),Integer.parseInt( dates.get(position).getDay()));
        }
        // Values 1 to 7 map to the Chinese weekday characters, from 一 for Monday up to 日 for
        // Sunday.
        if (week==1){
            dateViewHolder.weekText.setText("一");
        }else if (week==2){
            dateViewHolder.weekText.setText("二");
        }else if (week==3){
            dateViewHolder.weekText.setText("三");
        }else if (week==4){
            dateViewHolder.weekText.setText("四");
        }else if (week==5){
            dateViewHolder.weekText.setText("五");
        }else if (week==6){
            dateViewHolder.weekText.setText("六");
        }else if (week==7){
            dateViewHolder.weekText.setText("日");
        }
        dateViewHolder.dayText.setText(dates.get(position).getDay());
        // Both branches set the text colour and the background, so a recycled cell that was
        // selected loses its highlight when it shows an unselected day.
        if (dates.get(position).isSelect()){
            dateViewHolder.dayText.setTextColor(Color.parseColor("#FFFFFF"));
            dateViewHolder.dayText.setBackgroundResource(R.drawable.text_round_bg);
        }
        else {
            dateViewHolder.dayText.setTextColor(Color.parseColor("#000000"));
            dateViewHolder.dayText.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        return convertView;
    }

    /**
     * Takes a one-based month and returns 0 for Sunday through 6 for Saturday. For example, month
     * 3 is stored as Calendar.MONTH 2, which is March; DAY_OF_WEEK runs from 1 for Sunday to 7 for
     * Saturday, so a Saturday gives 7 - 1 = 6. Under the default lenient Calendar, out-of-range
     * days roll over, so day 32 of month 1 lands in February.
     */
    public static int dayOfWeek(int Year,int Month,int Day) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.YEAR,Year);
        currentTime.set(Calendar.MONTH,Month-1);
        currentTime.set(Calendar.DAY_OF_MONTH,Day);
        int dayOfWeek = currentTime.get(Calendar.DAY_OF_WEEK) - 1;
        return dayOfWeek;
    }
    class DateViewHolder {
        TextView dayText;
        TextView weekText;
    }
}
