/*
 * Lists leave records for display only. Each row shows the leave type and time span, the status,
 * the leave-school and end dates, and the person's office and real name. Nothing in a row is
 * clickable, and dates pass through this class's own formatDate.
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

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import melrator.xzd.ihere.com.Bean.Leave;
import melrator.xzd.ihere.com.R;

/**
 * Function : 请假记录
 */
public class LeaveRecordAdapter extends BaseAdapter {

    Context context;
    List<Leave> leaves;

    public LeaveRecordAdapter(Context context, List<Leave> leaves) {
        this.context = context;
        this.leaves = leaves;
    }

    @Override
    public int getCount() {
        return leaves.size();
    }

    @Override
    public Object getItem(int position) {
        return leaves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LeaveRecordHolder holder = null;
        if (convertView == null) {
            holder = new LeaveRecordHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record, null);
            holder.eventView = (TextView) convertView.findViewById(R.id.event_text);
            holder.statusView = (TextView) convertView.findViewById(R.id.status);
            holder.leaveView = (TextView) convertView.findViewById(R.id.lixiao);
            holder.cancelView = (TextView) convertView.findViewById(R.id.xiaojia);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (LeaveRecordHolder) convertView.getTag();
        }

        // Uses the same layout as the leave request list: the type, then the start and end times
        // shortened by formatDate.
        holder.eventView.setText(leaves.get(position).getAttendance_state() + " " + formatDate(leaves.get(position).getBegin_date()) + "-" +
                formatDate(leaves.get(position).getEnd_date()));
        if (TextUtils.isEmpty(leaves.get(position).getAttendance_status())) {
            holder.statusView.setText("");
        } else {
            holder.statusView.setText("(" + leaves.get(position).getAttendance_status() + ")");
        }
        // Both overdue statuses, "请假逾期" and "逾期销假", are shown in red; all others are shown in
        // orange.
        if (leaves.get(position).getAttendance_status().equals("请假逾期") || leaves.get(position).getAttendance_status().equals("逾期销假")) {
            holder.statusView.setTextColor(Color.parseColor("#FF0000"));
        } else {
            holder.statusView.setTextColor(Color.parseColor("#F7963F"));
        }

        // Empty dates show a placeholder rather than a formatted time.
        holder.leaveView.setText("离校 " + (TextUtils.isEmpty(leaves.get(position).getConfirm_leave_date()) ? "暂无记录 " : formatDate(leaves.get(position).getConfirm_leave_date())));
        holder.cancelView.setText("销假 " + (TextUtils.isEmpty(leaves.get(position).getCancle_date()) ? "暂无记录 " : formatDate(leaves.get(position).getCancle_date())));
        // Shows the office and real name together in parentheses, separated by one space.
        holder.nameView.setText("(" + leaves.get(position).getOffice_name() + " " + leaves.get(position).getReal_name() + ")");

        return convertView;
    }

    /**
     * Caches the row's five text views; stored in the view tag so the lookups run once per
     * inflated row.
     */
    class LeaveRecordHolder {
        TextView eventView;
        TextView statusView;
        TextView leaveView;
        TextView cancelView;
        TextView nameView;
    }

    /**
     * Converts yyyy-MM-dd HH:mm:ss text to MM月dd日HH:mm. Unparsable text makes parse return null
     * and format throw, so the catch returns the original string; a null input comes back as null.
     */
    public static String formatDate(String date) {
        try {
            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date2 = df1.parse(date, new ParsePosition(0));
            SimpleDateFormat df2 = new SimpleDateFormat("MM月dd日HH:mm");
            return df2.format(date2);
        } catch (Exception e) {
            return date;
        }
    }
}
