/*
 * Binds a list of Attendance records to item_attendance rows, one record per row at the same
 * index. getView reuses a recycled row through the holder stored in its tag, writes a time line
 * from the record's name, its formatted begin and end times and its split string, then cuts the
 * record's text and text_color on that same split string to fill one or two colored status labels.
 * The list is held by reference, so changes to it show once the adapter is notified.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Attendance;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.DateUtils;

public class AttendanceAdapter extends BaseAdapter {
    Context context;
    List<Attendance> attendances;

    public AttendanceAdapter(Context context, List<Attendance> attendances){
        this.context = context;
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
        // Ids are plain positions, so they do not follow a record when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttendanceViewHolder attendanceViewHolder;
        if (convertView == null) {
            attendanceViewHolder = new AttendanceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attendance, null);
            attendanceViewHolder.timeText = (TextView) convertView.findViewById(R.id.text_time);
            attendanceViewHolder.firstStatusText = (TextView) convertView.findViewById(R.id.status1);
            attendanceViewHolder.splitText = (TextView) convertView.findViewById(R.id.text_spilt);
            attendanceViewHolder.secondStatusText = (TextView) convertView.findViewById(R.id.status2);
            convertView.setTag(attendanceViewHolder);
        }else {
            attendanceViewHolder = (AttendanceViewHolder) convertView.getTag();
        }

        // The split string also sits between the two formatted times, so a split of "-" gives
        // name, a space, begin time, "-", end time.
        attendanceViewHolder.timeText.setText(attendances.get(position).getAnother_name() + " " + DateUtils.formatTime(attendances.get(position).getBegin_time()) + attendances.get(position).getSplit() + DateUtils.formatTime(attendances.get(position).getEnd_time()));
        try {
            // Both parts are made visible first because a recycled row may still have them hidden
            // from an earlier one-part record.
            attendanceViewHolder.splitText.setVisibility(View.VISIBLE);
            attendanceViewHolder.secondStatusText.setVisibility(View.VISIBLE);
            // String.split reads the split value as a regular expression. Example with split "-",
            // text "Normal-Late", colors "#00AA00-#FF0000": first label "Normal" in green, second
            // "Late" in red. With only one part, index [1] below throws, so the first label keeps
            // its text and color and the catch hides the rest.
            attendanceViewHolder.firstStatusText.setText(attendances.get(position).getText().split(attendances.get(position).getSplit())[0]);
            attendanceViewHolder.firstStatusText.setTextColor(Color.parseColor(attendances.get(position).getText_color().split(attendances.get(position).getSplit())[0]));
            attendanceViewHolder.secondStatusText.setText(attendances.get(position).getText().split(attendances.get(position).getSplit())[1]);
            attendanceViewHolder.splitText.setText(attendances.get(position).getSplit());
            attendanceViewHolder.secondStatusText.setTextColor(Color.parseColor(attendances.get(position).getText_color().split(attendances.get(position).getSplit())[1]));
        }catch (Exception e){
            // only one status part available: hide the separator and the second status
            e.printStackTrace();
            attendanceViewHolder.splitText.setVisibility(View.GONE);
            attendanceViewHolder.secondStatusText.setVisibility(View.GONE);
        }
        return convertView;
    }

    class AttendanceViewHolder {
        TextView timeText;
        TextView firstStatusText;
        TextView splitText;
        TextView secondStatusText;
    }
}
