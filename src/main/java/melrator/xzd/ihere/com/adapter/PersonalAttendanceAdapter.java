/*
 * Renders one day cell per PersonalAttendance entry. An entry with an empty date becomes a blank
 * placeholder cell, while a dated entry shows its day number, or "今天" when its year, month and day
 * strings equal the current calendar values. A selected entry gets white text on a rounded
 * background. Row views are recycled through a ViewHolder stored in the tag.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import melrator.xzd.ihere.com.Bean.PersonalAttendance;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.SlantedTextView;

public class PersonalAttendanceAdapter extends BaseAdapter {
    Context context;
    List<PersonalAttendance> attendanceList;

    public PersonalAttendanceAdapter(Context context, List<PersonalAttendance> attendanceList) {
        this.context = context;
        this.attendanceList = attendanceList;
    }

    @Override
    public int getCount() {
        return attendanceList.size();
    }

    @Override
    public Object getItem(int i) {
        return attendanceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_teacher_attendance_day,null);
            viewHolder.dayText =  view.findViewById(R.id.day);
            viewHolder.triangleView = view.findViewById(R.id.slv_right_tri);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // An empty or null date hides both views with INVISIBLE rather than GONE, so the
        // placeholder cell keeps its size.
        if (TextUtils.isEmpty(attendanceList.get(position).getDate())){
            viewHolder.dayText.setVisibility(View.INVISIBLE);
            viewHolder.triangleView.setVisibility(View.INVISIBLE);
        }else {
            // Visibility is set back explicitly because a recycled view may have been hidden by an
            // earlier placeholder entry.
            viewHolder.dayText.setVisibility(View.VISIBLE);
            viewHolder.triangleView.setVisibility(View.VISIBLE);
            viewHolder.dayText.setText(attendanceList.get(position).getDate());
            Calendar calendar = Calendar.getInstance();
            int cYear = calendar.get(Calendar.YEAR);
            int cMonth = calendar.get(Calendar.MONTH);
            int cDay = calendar.get(Calendar.DATE);
            // The match compares strings with the calendar ints turned into text, so stored values
            // must use the same plain decimal form; for example a day of "5" matches, but "05"
            // does not.
            if (attendanceList.get(position).getmYear().equals(cYear+"") &&
                    attendanceList.get(position).getmMonth().equals(cMonth+"") &&
                    attendanceList.get(position).getDate().equals(cDay+"")){
                viewHolder.dayText.setText("今天");
            }
        }
        // Selection styling runs for every entry, including placeholders. Both branches set the
        // text colour and the background so that a recycled view never keeps the other state.
        if (attendanceList.get(position).isSelect()){
            viewHolder.dayText.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.dayText.setBackgroundResource(R.drawable.text_round_bg);
        }else {
            viewHolder.dayText.setTextColor(Color.parseColor("#000000"));
            viewHolder.dayText.setBackgroundResource(R.color.white);
        }
        return view;
    }

    class ViewHolder{
        TextView dayText;
        SlantedTextView triangleView;
    }
}
