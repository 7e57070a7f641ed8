/*
 * Renders one day per row from PersonalAttendanceDetails, with the date, a Chinese weekday label
 * plus the rule name in brackets, and a nested list of that day's entries. On each bind a new
 * AttendanceAdapter is built over the day's getmList and set on the row's MyListView, so every
 * AttendanceAdapter row rules, including split strings and status colors, apply inside each day.
 * Rows are recycled through a holder in the view's tag.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.PersonalAttendanceDetails;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.View.MyListView;

public class PersonalAttendanceAdapter2 extends BaseAdapter {
    Context context;
    List<PersonalAttendanceDetails> attendances;

    public PersonalAttendanceAdapter2(Context context, List<PersonalAttendanceDetails> attendances){
        this.context = context;
        // Held by reference, so days added later show after the adapter is notified.
        this.attendances = attendances;
    }
    @Override
    public int getCount() {
        return attendances.size();
    }

    @Override
    public Object getItem(int position) {
        return attendances.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonalAttendanceViewHolder personalAttendanceViewHolder;
        if (convertView == null) {
            personalAttendanceViewHolder = new PersonalAttendanceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_check_work_attendance, null);
            personalAttendanceViewHolder.dateText = (TextView) convertView.findViewById(R.id.text_date);
            personalAttendanceViewHolder.weekText = (TextView) convertView.findViewById(R.id.text_week_day);
            // The nested list view is cast to MyListView, so the layout's detail_list must be that
            // type or the cast throws.
            personalAttendanceViewHolder.detailList = (MyListView) convertView.findViewById(R.id.detail_list);
            convertView.setTag(personalAttendanceViewHolder);
        }else {
            personalAttendanceViewHolder = (PersonalAttendanceViewHolder) convertView.getTag();
        }

        personalAttendanceViewHolder.dateText.setText(attendances.get(position).getDate());
        // The weekday label comes from DateUtils.getChineseWeekday on the same date string,
        // followed by the rule name in brackets.
        personalAttendanceViewHolder.weekText.setText(DateUtils.getChineseWeekday(attendances.get(position).getDate()) + "("+attendances.get(position).getRule_name()+")");
        // A fresh inner adapter on every bind means a recycled row drops the previous day's
        // entries and shows only this day's list.
        AttendanceAdapter attendanceAdapter = new AttendanceAdapter(context, attendances.get(position).getmList());
        personalAttendanceViewHolder.detailList.setAdapter(attendanceAdapter);
        return convertView;
    }

    class PersonalAttendanceViewHolder{
        TextView dateText;
        TextView weekText;
        MyListView detailList;
    }
}
