/*
 * Lists leave requests with their status and lets the user cancel a request that has not started,
 * end a leave, or edit a request. Cancelling and ending go through a confirmation dialog. When
 * confirmed, they are posted to the caller's Handler as messages with what 6 or 7 and the Leave as
 * obj, so the actual work is done by the Handler's owner. Editing opens ModifyAct with the Leave
 * as an extra. Date strings are shortened for display by formatDate.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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

import melrator.xzd.ihere.com.Activity.StudentManage.AskLeaveManagement.ModifyAct;
import melrator.xzd.ihere.com.Bean.Leave;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.ConfirmDialog2;

/**
 * Function : 请假申请
 */
public class LeaveAdapter2 extends BaseAdapter {

    Context context;
    List<Leave> leaves;
    /**
     * Receives the confirmed actions from the row buttons; it must be non-null before any
     * confirmation is sent.
     */
    Handler handler;

    public LeaveAdapter2(Context context, List<Leave> leaves, Handler handler) {
        this.context = context;
        this.leaves = leaves;
        this.handler = handler;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        LeaveHolder holder = null;
        if (convertView == null) {
            holder = new LeaveHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resum, null);
            holder.eventView = (TextView) convertView.findViewById(R.id.event_text);
            holder.statusView = (TextView) convertView.findViewById(R.id.status);
            holder.cancelView = (TextView) convertView.findViewById(R.id.cancel);
            holder.leaveDateView = (TextView) convertView.findViewById(R.id.lixiao);
            holder.cancelDateView = (TextView) convertView.findViewById(R.id.xiaojia);
            holder.modifyView = (TextView) convertView.findViewById(R.id.xiugai);
            convertView.setTag(holder);
        } else {
            holder = (LeaveHolder) convertView.getTag();
        }

        // Shows the leave type followed by the start and end times, each shortened by formatDate.
        holder.eventView.setText(leaves.get(position).getAttendance_state() + " " + formatDate(leaves.get(position).getBegin_date()) + "-" +
                formatDate(leaves.get(position).getEnd_date()));
        // An empty status shows nothing; any other status is wrapped in parentheses.
        if (TextUtils.isEmpty(leaves.get(position).getAttendance_status())) {
            holder.statusView.setText("");
        } else {
            holder.statusView.setText("(" + leaves.get(position).getAttendance_status() + ")");
        }
        // Status "请假逾期" is shown in red, any other status in orange.
        if (leaves.get(position).getAttendance_status().equals("请假逾期")) {
            holder.statusView.setTextColor(Color.parseColor("#FF0000"));
        } else {
            holder.statusView.setTextColor(Color.parseColor("#F7963F"));
        }
        // Only a request with status "未开始" offers cancelling ("取消") and shows the edit button.
        // Every other status offers ending the leave ("销假") and hides edit.
        if (leaves.get(position).getAttendance_status().equals("未开始")) {
            holder.cancelView.setText("取消");
            holder.modifyView.setVisibility(View.VISIBLE);
        } else {
            holder.cancelView.setText("销假");
            holder.modifyView.setVisibility(View.GONE);
        }
        // A missing leave-school or end date prints a placeholder instead of a time.
        holder.leaveDateView.setText("离校 " + (TextUtils.isEmpty(leaves.get(position).getConfirm_leave_date()) ? "暂无记录 " : formatDate(leaves.get(position).getConfirm_leave_date())));
        holder.cancelDateView.setText("销假 " + (TextUtils.isEmpty(leaves.get(position).getCancle_date()) ? "暂无记录 " : formatDate(leaves.get(position).getCancle_date())));
        // Listeners are set again on every bind so that a recycled row acts on the Leave at its
        // current position. The status is checked again at tap time, not taken from the label.
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leaves.get(position).getAttendance_status().equals("未开始")) {
                    final ConfirmDialog2 dialog = new ConfirmDialog2(context, "取消请假", "是否取消此学生的请假申请?", "取消", "确定");
                    dialog.show();
                    dialog.setResultListener(new ConfirmDialog2.OnResultListener() {
                        @Override
                        public void onResult(String result) {
                            // Result "0" only closes the dialog; any other result posts message 6
                            // with the Leave, then closes it.
                            if (result.equals("0")) {
                                dialog.dismiss();
                            } else {
                                Message msg = new Message();
                                msg.what = 6;
                                msg.obj = leaves.get(position);
                                handler.sendMessage(msg);
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    final ConfirmDialog2 dialog = new ConfirmDialog2(context, "销假", "是否对本条请假记录进行销假?", "取消", "确定");
                    dialog.show();
                    dialog.setResultListener(new ConfirmDialog2.OnResultListener() {
                        @Override
                        public void onResult(String result) {
                            // Same dialog flow as the cancel branch, but posts message 7 for
                            // ending the leave.
                            if (result.equals("0")) {
                                dialog.dismiss();
                            } else {
                                Message msg = new Message();
                                msg.what = 7;
                                msg.obj = leaves.get(position);
                                handler.sendMessage(msg);
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
        holder.modifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ModifyAct.class);
                intent.putExtra("leave", leaves.get(position));
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class LeaveHolder {
        TextView eventView;
        TextView statusView;
        TextView cancelView;
        TextView leaveDateView;
        TextView cancelDateView;
        TextView modifyView;
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" text to "MM月dd日HH:mm", dropping the year and seconds. When
     * the text does not match, parse with a ParsePosition returns null instead of throwing, and
     * formatting null then throws. The catch therefore returns unparsable input unchanged, and a
     * null input comes back as null.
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
