/*
 * Renders StatusLog entries as a timeline, one item_detail_list row per entry, and opens a contact
 * popup when a row's phone label is tapped. getView styles the first entry differently from the
 * rest and picks text colors from the operator type. It also hides parts of the row for certain
 * status and operator values and splits the time string into date and time labels. The phone label
 * passes the entry's operator number and name to showContactPopup, whose icons send an SMS intent
 * or call through PhoneCallHelper when a number is present.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.StatusLog;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.Utils.PhoneCallHelper;

public class StatusLogAdapter extends BaseAdapter {

	Context context;
	List<StatusLog> logs;

	public StatusLogAdapter(Context context, List<StatusLog> logs) {
		this.context = context;
		this.logs = logs;
	}

	@Override
	public int getCount() {
		return logs.size();
	}

	@Override
	public Object getItem(int position) {
		return logs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StatusLogHolder finalHolder;
		if (convertView == null) {
			finalHolder = new StatusLogHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_detail_list, null);
			finalHolder.oneImage = (ImageView) convertView.findViewById(R.id.oneimage);
			finalHolder.threeImage = (ImageView) convertView.findViewById(R.id.threeimage);
			finalHolder.statusText = (TextView) convertView
					.findViewById(R.id.status);
			finalHolder.operatorTypeText = (TextView) convertView
					.findViewById(R.id.baoxiuren);
			finalHolder.phoneText = (TextView) convertView
					.findViewById(R.id.phone);
			finalHolder.dateText = (TextView) convertView
					.findViewById(R.id.date);
			finalHolder.timeText = (TextView) convertView
					.findViewById(R.id.time);
			finalHolder.descriptionText = (TextView) convertView
					.findViewById(R.id.description);
			convertView.setTag(finalHolder);
		} else {
			finalHolder = (StatusLogHolder) convertView.getTag();
		}
		// Position 0 gets the node drawable and hides threeImage; every later entry uses node_hui
		// with threeImage visible, so the top row stands apart.
		if(position==0){
			finalHolder.oneImage.setBackgroundResource(R.drawable.node);
			finalHolder.threeImage.setVisibility(View.INVISIBLE);
			// Each branch sets the colors of all five text views because a recycled row would
			// otherwise keep the colors of its previous entry; the operator type "外派人" uses
			// viewfinder_laser in the first row and in later rows alike.
			if (logs.get(position).getOperator_type().equals("外派人")) {
				finalHolder.statusText.setTextColor(context.getResources().getColor(R.color.viewfinder_laser));
				finalHolder.operatorTypeText.setTextColor(context.getResources().getColor(R.color.viewfinder_laser));
				finalHolder.dateText.setTextColor(context.getResources().getColor(R.color.viewfinder_laser));
				finalHolder.timeText.setTextColor(context.getResources().getColor(R.color.viewfinder_laser));
				finalHolder.descriptionText.setTextColor(context.getResources().getColor(R.color.viewfinder_laser));
			}else {
				finalHolder.statusText.setTextColor(context.getResources().getColor(R.color.actionbarbg));
				finalHolder.operatorTypeText.setTextColor(context.getResources().getColor(R.color.actionbarbg));
				finalHolder.dateText.setTextColor(context.getResources().getColor(R.color.actionbarbg));
				finalHolder.timeText.setTextColor(context.getResources().getColor(R.color.actionbarbg));
				finalHolder.descriptionText.setTextColor(context.getResources().getColor(R.color.actionbarbg));
			}
		}else {
			finalHolder.oneImage.setBackgroundResource(R.drawable.node_hui);
			finalHolder.threeImage.setVisibility(View.VISIBLE);
			if (logs.get(position).getOperator_type().equals("外派人")) {
				finalHolder.statusText.setTextColor(context.getResources().getColor(R.color.viewfinder_laser));
				finalHolder.operatorTypeText.setTextColor(context.getResources().getColor(R.color.viewfinder_laser));
				finalHolder.dateText.setTextColor(context.getResources().getColor(R.color.viewfinder_laser));
				finalHolder.timeText.setTextColor(context.getResources().getColor(R.color.viewfinder_laser));
				finalHolder.descriptionText.setTextColor(context.getResources().getColor(R.color.viewfinder_laser));
			}else {
				finalHolder.statusText.setTextColor(context.getResources().getColor(R.color.gray));
				finalHolder.operatorTypeText.setTextColor(context.getResources().getColor(R.color.gray));
				finalHolder.dateText.setTextColor(context.getResources().getColor(R.color.gray));
				finalHolder.timeText.setTextColor(context.getResources().getColor(R.color.gray));
				finalHolder.descriptionText.setTextColor(context.getResources().getColor(R.color.gray));
			}
		}

		finalHolder.statusText.setText(logs.get(position).getStatus());
		// A status of "未受理" hides the label with GONE, which removes its space; any other status
		// makes it visible again on recycled rows.
		if (logs.get(position).getStatus().equals("未受理")) {
			finalHolder.statusText.setVisibility(View.GONE);
		}else {
			finalHolder.statusText.setVisibility(View.VISIBLE);
		}
		// 受理人类型   系统
		if (logs.get(position).getOperator_type().equals("系统")) {
			// For the operator type "系统" only the type is shown and the phone label goes
			// INVISIBLE, keeping its space; other types show "type:operator" with the phone label.
			finalHolder.phoneText.setVisibility(View.INVISIBLE);
			finalHolder.operatorTypeText.setText(logs.get(position).getOperator_type());
		} else {
			finalHolder.phoneText.setVisibility(View.VISIBLE);
			finalHolder.operatorTypeText.setText(logs.get(position).getOperator_type() + ":"+ logs.get(position).getOperator());
		}
		// Only the first four characters reach the check. When it passes, the first five and last
		// three characters are cut off; otherwise only the last three are. For a 19-character
		// value, the first branch keeps characters 5 through 15 and the second keeps 0 through 15.
		// The string needs at least five characters for these substrings.
		if (DateUtils.isToday(logs.get(position).getTime().substring(0, 4))) {
			String[] tempDate = logs.get(position).getTime()
					.substring(5, logs.get(position).getTime().length() - 3)
					.split(" ");
			finalHolder.dateText.setText(tempDate[0]);
			// The text before the first space becomes the date and the next piece becomes the
			// time; with no space, the time label is cleared so that a recycled row shows no stale
			// value.
			if (tempDate.length > 1) {
				finalHolder.timeText.setText(tempDate[1]);
			} else {

				finalHolder.timeText.setText("");
			}
		} else {
			String[] tempDate = logs
					.get(position)
					.getTime()
					.substring(0, logs.get(position).getTime().length() - 3)
					.split(" ");
			finalHolder.dateText.setText(tempDate[0]);
			if (tempDate.length > 1) {
				finalHolder.timeText.setText(tempDate[1]);
			} else {

				finalHolder.timeText.setText("");
			}
		}
		finalHolder.descriptionText.setText(logs.get(position).getDescription());
		// Set on each bind so the popup uses the number and name of the entry this row now shows.
		finalHolder.phoneText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showContactPopup(finalHolder.phoneText, logs.get(position)
						.getOperator_number(), logs.get(position)
						.getOperator());
			}
		});
		return convertView;
	}

	/**
	 * Inflates duanxinphone with the given phone and name and shows it as a focusable PopupWindow
	 * centered over the anchor view v; tapping viewdianji dismisses it.
	 */
	private void showContactPopup(View v, final String phone, String name) {
		View parent = LayoutInflater.from(context).inflate(
				R.layout.duanxinphone, null);
		ImageView ivmessage = (ImageView) parent.findViewById(R.id.ivmessage);
		ImageView ivphone = (ImageView) parent.findViewById(R.id.ivphone);
		TextView tvstudentphone = (TextView) parent
				.findViewById(R.id.studentphone);
		TextView tvstudentname = (TextView) parent.findViewById(R.id.studentname);
		tvstudentphone.setText(phone);
		tvstudentname.setText(name);
		// 判断是否有联系电话
		if (!TextUtils.isEmpty(phone)) {
			ivphone.setImageResource(R.drawable.phonea);
			ivmessage.setImageResource(R.drawable.messagea);
			// 给短信图标设置点击事件
			ivmessage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("smsto:" + phone);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					context.startActivity(it);
				}
			});
			// 给电话图标设置点击事件
			ivphone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhoneCallHelper.callPhone(context, phone);
				}
			});
		} else {
			ivphone.setImageResource(R.drawable.phone_hui);
			ivmessage.setImageResource(R.drawable.message_hui);
		}
		final PopupWindow pw = new PopupWindow(parent,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the window on platform
		// versions that need one.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.showAtLocation(v, Gravity.CENTER, 0, 0);

		parent.findViewById(R.id.viewdianji).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pw.dismiss();
					}
				});

	}

	class StatusLogHolder {
		ImageView oneImage,threeImage;
		TextView statusText;
		TextView operatorTypeText;
		TextView phoneText;
		TextView dateText;
		TextView timeText;
		TextView descriptionText;
	}
}
