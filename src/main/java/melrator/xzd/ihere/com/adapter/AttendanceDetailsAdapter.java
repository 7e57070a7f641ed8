/*
 * Shows one AttendanceDetails row per person with a name, a rule name and six count columns, and
 * paints one of those eight columns orange while the other seven are black. The highlighted column
 * comes from selectedIndex, set in the constructor and changed through setSelectedIndex, which
 * redraws every visible row. getView reuses rows through the tag-stored holder, so each pass
 * rewrites all eight texts and, for index 0 to 7, all eight colors, which keeps a recycled row
 * from showing another record's values or an old highlight.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.AttendanceDetails;
import melrator.xzd.ihere.com.R;

public class AttendanceDetailsAdapter extends BaseAdapter {
    Context context;
    List<AttendanceDetails> attendanceDetails;
    /**
     * Column to highlight, counted in layout order: 0 name, 1 rule name, 2 normal, 3 leave, 4
     * late, 5 early leave, 6 missing check-in, 7 missing check-out.
     */
    int selectedIndex;

    public AttendanceDetailsAdapter(Context context, List<AttendanceDetails> attendanceDetails, int selectedIndex){
        this.context = context;
        this.attendanceDetails = attendanceDetails;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Setting the index alone would not repaint rows already on screen; notifyDataSetChanged makes
     * the list call getView again so the new column color shows at once.
     */
    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return attendanceDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return attendanceDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and carry no identity of the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttendanceDetailsViewHolder attendanceDetailsViewHolder;
        // The holder is filled once per inflated row; after that findViewById is skipped and the
        // holder is read back from the tag.
        if (convertView == null) {
            attendanceDetailsViewHolder = new AttendanceDetailsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attendance_list, null);
            attendanceDetailsViewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            attendanceDetailsViewHolder.projectText = (TextView) convertView.findViewById(R.id.project);
            attendanceDetailsViewHolder.normalText = (TextView) convertView.findViewById(R.id.zhengchang);
            attendanceDetailsViewHolder.leaveText = (TextView) convertView.findViewById(R.id.qingjia);
            attendanceDetailsViewHolder.lateText = (TextView) convertView.findViewById(R.id.chidao);
            attendanceDetailsViewHolder.earlyLeaveText = (TextView) convertView.findViewById(R.id.zaotui);
            attendanceDetailsViewHolder.missingCheckInText = (TextView) convertView.findViewById(R.id.weiqiandao);
            attendanceDetailsViewHolder.missingCheckOutText = (TextView) convertView.findViewById(R.id.weiqiantui);
            convertView.setTag(attendanceDetailsViewHolder);
        }else {
            attendanceDetailsViewHolder = (AttendanceDetailsViewHolder) convertView.getTag();
        }
        // All eight texts are set on every bind, because a recycled row still holds the previous
        // record's values.
        attendanceDetailsViewHolder.nameText.setText(attendanceDetails.get(position).getReal_name());
        attendanceDetailsViewHolder.projectText.setText(attendanceDetails.get(position).getRule_name());
        attendanceDetailsViewHolder.normalText.setText(attendanceDetails.get(position).getZhengchang());
        attendanceDetailsViewHolder.leaveText.setText(attendanceDetails.get(position).getQingjia());
        attendanceDetailsViewHolder.lateText.setText(attendanceDetails.get(position).getChidao());
        attendanceDetailsViewHolder.earlyLeaveText.setText(attendanceDetails.get(position).getZaotui());
        attendanceDetailsViewHolder.missingCheckInText.setText(attendanceDetails.get(position).getWeiqiandao());
        attendanceDetailsViewHolder.missingCheckOutText.setText(attendanceDetails.get(position).getWeiqiantui());
        // highlight the selected column, the others stay black
        if (selectedIndex == 0){
            // Index 0: only the name column is orange.
            attendanceDetailsViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.orangea));
            attendanceDetailsViewHolder.projectText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.normalText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.leaveText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.lateText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.earlyLeaveText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.missingCheckInText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.missingCheckOutText.setTextColor(context.getResources().getColor(R.color.black));
        }else if (selectedIndex == 1){
            attendanceDetailsViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.projectText.setTextColor(context.getResources().getColor(R.color.orangea));
            attendanceDetailsViewHolder.normalText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.leaveText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.lateText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.earlyLeaveText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.missingCheckInText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.missingCheckOutText.setTextColor(context.getResources().getColor(R.color.black));
        }else if (selectedIndex == 2){
            attendanceDetailsViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.projectText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.normalText.setTextColor(context.getResources().getColor(R.color.orangea));
            attendanceDetailsViewHolder.leaveText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.lateText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.earlyLeaveText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.missingCheckInText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.missingCheckOutText.setTextColor(context.getResources().getColor(R.color.black));
        }else if (selectedIndex == 3){
            attendanceDetailsViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.projectText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.normalText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.leaveText.setTextColor(context.getResources().getColor(R.color.orangea));
            attendanceDetailsViewHolder.lateText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.earlyLeaveText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.missingCheckInText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.missingCheckOutText.setTextColor(context.getResources().getColor(R.color.black));
        }else if (selectedIndex == 4){
            attendanceDetailsViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.projectText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.normalText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.leaveText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.lateText.setTextColor(context.getResources().getColor(R.color.orangea));
            attendanceDetailsViewHolder.earlyLeaveText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.missingCheckInText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.missingCheckOutText.setTextColor(context.getResources().getColor(R.color.black));
        }else if (selectedIndex == 5){
            attendanceDetailsViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.projectText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.normalText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.leaveText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.lateText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.earlyLeaveText.setTextColor(context.getResources().getColor(R.color.orangea));
            attendanceDetailsViewHolder.missingCheckInText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.missingCheckOutText.setTextColor(context.getResources().getColor(R.color.black));
        }else if (selectedIndex == 6){
            attendanceDetailsViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.projectText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.normalText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.leaveText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.lateText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.earlyLeaveText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.missingCheckInText.setTextColor(context.getResources().getColor(R.color.orangea));
            attendanceDetailsViewHolder.missingCheckOutText.setTextColor(context.getResources().getColor(R.color.black));
        }else if (selectedIndex == 7){
            attendanceDetailsViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.projectText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.normalText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.leaveText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.lateText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.earlyLeaveText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.missingCheckInText.setTextColor(context.getResources().getColor(R.color.black));
            attendanceDetailsViewHolder.missingCheckOutText.setTextColor(context.getResources().getColor(R.color.orangea));
        }
        return convertView;
    }

    /**
     * Caches the eight column views of one row so rebinding does not search the layout again.
     */
    class AttendanceDetailsViewHolder {
        TextView nameText;
        TextView projectText;
        TextView normalText;
        TextView leaveText;
        TextView lateText;
        TextView earlyLeaveText;
        TextView missingCheckInText;
        TextView missingCheckOutText;
    }
}
