/*
 * Binds Leave records to item_child_leave rows and wires per-row actions. A row shows seat number
 * and student name, attendance status, the leave state with a formatted begin and end time, and
 * the confirm-leave and cancel dates. Depending on active_flag, it shows either the contact and
 * cancel buttons or an office and real-name label. Contact opens an SmsOptInDialog2 for the
 * student's mobile number and edit starts ModifyAct with the leave. Cancel asks for confirmation,
 * then posts the leave to the caller's Handler as a Message whose what code names the confirmed
 * action.
 */
package melrator.xzd.ihere.com.adapter;

import android.annotation.SuppressLint;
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
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Leave;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.ConfirmDialog2;
import melrator.xzd.ihere.com.View.SmsOptInDialog2;

public class LeaveAdapter3 extends BaseAdapter {
	Context context;
	List<Leave> leaves;
	Handler handler;
	/**
	 * Set in the constructor from the context's application object, so that application must be a
	 * MyApplication or the cast throws ClassCastException.
	 */
	MyApplication app;

	public LeaveAdapter3(Context context, List<Leave> leaves, Handler handler) {
		this.context = context;
		this.leaves = leaves;
		this.handler = handler;
		app = (MyApplication) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return leaves.size();
	}

	@Override
	public Object getItem(int i) {
		return leaves.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Caches the nine TextViews of a row; stored as the tag of each inflated row.
	 */
	class ViewHolder {
		TextView studentNameView, contactView, cancelView, eventView,
				leaveConfirmView, cancelDateView, sitePersonnelView, statusView, editView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_child_leave, null);
			holder = new ViewHolder();
			holder.studentNameView = (TextView) view.findViewById(R.id.student_name);
			holder.statusView = (TextView) view.findViewById(R.id.status);
			holder.editView = (TextView) view.findViewById(R.id.xiugai);
			holder.contactView = (TextView) view.findViewById(R.id.contact);
			holder.cancelView = (TextView) view.findViewById(R.id.cancel);
			holder.eventView = (TextView) view.findViewById(R.id.event_text);
			holder.leaveConfirmView = (TextView) view.findViewById(R.id.lixiao);
			holder.cancelDateView = (TextView) view.findViewById(R.id.xiaojia);
			holder.sitePersonnelView = (TextView) view.findViewById(R.id.site_personnel);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Only active_flag "1" shows contact and cancel; any other value hides them and shows the
		// site personnel label instead. INVISIBLE rather than GONE keeps the hidden views' space,
		// so the row layout does not shift.
		if (leaves.get(position).getActive_flag().equals("1")) {
			holder.contactView.setVisibility(View.VISIBLE);
			holder.cancelView.setVisibility(View.VISIBLE);
			holder.sitePersonnelView.setVisibility(View.INVISIBLE);
		} else {
			holder.contactView.setVisibility(View.INVISIBLE);
			holder.cancelView.setVisibility(View.INVISIBLE);
			holder.sitePersonnelView.setVisibility(View.VISIBLE);
		}

		// Seat number and name are joined with no separator.
		holder.studentNameView.setText(leaves.get(position).getSeat_no() + leaves.get(position).getStudent_name());

		// An empty status leaves the label blank instead of showing "()".
		if (TextUtils.isEmpty(leaves.get(position).getAttendance_status())) {
			holder.statusView.setText("");
		} else {
			holder.statusView.setText("("+leaves.get(position).getAttendance_status()+")");
		}

		// Only the two overdue statuses turn the label red; every other status is orange.
		if (leaves.get(position).getAttendance_status().equals("请假逾期") || leaves.get(position).getAttendance_status().equals("逾期销假")) {
			holder.statusView.setTextColor(Color.parseColor("#FF0000"));
		} else {
			holder.statusView.setTextColor(Color.parseColor("#F7963F"));
		}


		// For status 未开始 the cancel button reads 取消 and edit is shown. For every other status the
		// same button reads 销假 and edit is removed with GONE.
		if (leaves.get(position).getAttendance_status().equals("未开始")) {
			holder.cancelView.setText("取消");
			holder.editView.setVisibility(View.VISIBLE);
		} else {
			holder.cancelView.setText("销假");
			holder.editView.setVisibility(View.GONE);
		}

		// Both times go through formatDate, so a "yyyy-MM-dd HH:mm:ss" value shows as
		// "MM月dd日HH:mm"; a value that does not parse is shown unchanged.
		holder.eventView.setText(leaves.get(position).getAttendance_state() + "  " + (formatDate(leaves.get(position).getBegin_date()) + "-" + formatDate(leaves.get(position).getEnd_date())));

		// A missing confirm-leave or cancel date shows a placeholder text instead of a formatted
		// date.
		if (TextUtils.isEmpty(leaves.get(position).getConfirm_leave_date())) {
			holder.leaveConfirmView.setText("离校 " + "暂无记录"+" ");
		} else {
			holder.leaveConfirmView.setText("离校 " + formatDate(leaves.get(position).getConfirm_leave_date()));
		}

		if (TextUtils.isEmpty(leaves.get(position).getCancle_date())) {
			holder.cancelDateView.setText("销假 " + "暂无记录"+" ");
		} else {
			holder.cancelDateView.setText("销假 " + formatDate(leaves.get(position).getCancle_date()));
		}


		// Office name and real name are wrapped in parentheses; the label is visible only when
		// active_flag is not "1".
		holder.sitePersonnelView.setText("("+leaves.get(position).getOffice_name()+" "+leaves.get(position).getReal_name()+")");

		// Listeners are reassigned on every bind, so a recycled row's buttons act on the current
		// position rather than the one it last showed.
		holder.contactView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SmsOptInDialog2 smsOptInDialog = new SmsOptInDialog2(context, leaves.get(position).getMobile_number(), leaves.get(position).getStudent_name());
				smsOptInDialog.show();
			}
		});

		holder.cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status is read again at click time, so the chosen action follows the leave's
				// current status, not the label set at bind time.
				if (leaves.get(position).getAttendance_status().equals("未开始")) {
					final ConfirmDialog2 confirmDialog = new ConfirmDialog2(context, "取消请假", "是否取消此学生的请假申请?","取消","确定");
					confirmDialog.show();
					confirmDialog.setResultListener(new ConfirmDialog2.OnResultListener() {
						@Override
						public void onResult(String result) {
							// A result of "0" only closes the dialog; any other result posts the
							// leave to the handler and then closes.
							if (result.equals("0")) {
								confirmDialog.dismiss();
							} else {
								Message message=new Message();
								// what 2 marks a confirmed withdrawal of a leave with status 未开始,
								// and what 3 below marks a confirmed 销假; obj carries the Leave
								// itself in both cases.
								message.what=2;
								message.obj= leaves.get(position);
								handler.sendMessage(message);
								confirmDialog.dismiss();
							}
						}
					});
				} else {
					final ConfirmDialog2 confirmDialog = new ConfirmDialog2(context, "销假", "是否对本条请假记录进行销假?","取消","确定");
					confirmDialog.show();
					confirmDialog.setResultListener(new ConfirmDialog2.OnResultListener() {
						@Override
						public void onResult(String result) {
							if (result.equals("0")) {
								confirmDialog.dismiss();
							} else {
								Message message=new Message();
								message.what = 3;
								message.obj= leaves.get(position);
								handler.sendMessage(message);
								confirmDialog.dismiss();
							}
						}
					});
				}
			}
		});

		holder.editView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ModifyAct.class);
				intent.putExtra("leave", leaves.get(position));
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into "MM月dd日HH:mm", dropping year and seconds. With
	 * a ParsePosition, parse returns null instead of throwing when the text does not match, and
	 * formatting null throws NullPointerException, which the catch swallows. A null input makes
	 * parse throw as well. In each failing case the original string, or null, is returned
	 * unchanged. Only a leading match is needed, so text with trailing characters still formats. A
	 * new SimpleDateFormat is built per call, so no formatter is shared between threads.
	 */
	public static String formatDate(String date) {
		String time = date;
		try {
			SimpleDateFormat dateFormat;
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ParsePosition pos = new ParsePosition(0);
			Date strtodate = dateFormat.parse(date, pos);
			dateFormat = new SimpleDateFormat("MM月dd日HH:mm");
			time = dateFormat.format(strtodate);
		} catch (Exception e) {
			
		}
		return time;
	}

}
