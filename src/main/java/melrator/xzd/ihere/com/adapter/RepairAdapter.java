/*
 * Renders repair records as list rows showing a photo, a title, repairer and reporter labels, a
 * date, a status and an edit action. Whether the edit action shows depends on three things: the
 * current user from MyApplication must match the record's user_id, the status must be "00" or
 * "10", and the editMode from the constructor must be 0. Tapping either phone label opens a
 * centred PopupWindow through showContactPopup, which offers SMS and call actions for that number.
 * Tapping edit starts ApplyAct with the record. Thumbnails load through one shared ImageLoader,
 * with a placeholder drawable when a record has no usable attachment.
 */
package melrator.xzd.ihere.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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

import melrator.xzd.ihere.com.Activity.SchoolManage.Repair.ApplyAct;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Repair;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.PhoneCallHelper;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;

public class RepairAdapter extends BaseAdapter {
	Context context;
	List<Repair> repairs;
	/**
	 * One ImageLoader per adapter, shared by all rows.
	 */
	private ImageLoader imageLoader;
    private MyApplication app;
	/**
	 * 0 lets qualifying rows show the edit button; any other value hides it on every row.
	 */
	int editMode;

	public RepairAdapter(Context context, List<Repair> repairs, int editMode) {
		this.context = context;
		this.repairs = repairs;
		this.editMode = editMode;
        // The application context is cast to MyApplication to read the current user's id for the
        // ownership check in getView.
        app = (MyApplication) context.getApplicationContext();
		imageLoader=new ImageLoader();
	}

	@Override
	public int getCount() {
		return repairs.size();
	}

	@Override
	public Object getItem(int position) {
		return repairs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the click listeners created below can reach the holder's views.
		final RepairHolder repairHolder;
		if (convertView == null) {
			repairHolder = new RepairHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_all_fragment,
					null);
			repairHolder.photo = (ImageView) convertView
					.findViewById(R.id.imageView1);
			repairHolder.title = (TextView) convertView.findViewById(R.id.title);
			repairHolder.editButton = (TextView) convertView
					.findViewById(R.id.edit_repair);
			repairHolder.repairLabel = (TextView) convertView.findViewById(R.id.weixiu);
			repairHolder.repairPhone = (TextView) convertView.findViewById(R.id.weixiu_phone);
            repairHolder.reporterLabel = (TextView) convertView.findViewById(R.id.baoxiu);
            repairHolder.reporterPhone = (TextView) convertView.findViewById(R.id.baoxiu_phone);
            repairHolder.date = (TextView) convertView.findViewById(R.id.date);
            repairHolder.status = (TextView) convertView.findViewById(R.id.status);

			convertView.setTag(repairHolder);
		} else {
			repairHolder = (RepairHolder) convertView.getTag();
		}

        // The edit button is VISIBLE only when the record belongs to the current user, its status
        // is "00" or "10", and editMode is 0. Every other combination sets INVISIBLE, keeping the
        // space. Each branch sets visibility explicitly, so a recycled row never keeps the
        // previous row's state.
        if(repairs.get(position).getUser_id().equals(app.getUserInfo().getUserId())) {
            if (repairs.get(position).getStatus().equals("00") || repairs.get(position).getStatus().equals("10")) {
                if (editMode == 0) {
                    repairHolder.editButton.setVisibility(View.VISIBLE);
                } else {
                    repairHolder.editButton.setVisibility(View.INVISIBLE);
                }
            } else {
                repairHolder.editButton.setVisibility(View.INVISIBLE);
            }
        } else {
            repairHolder.editButton.setVisibility(View.INVISIBLE);
        }

        if(!TextUtils.isEmpty(repairs.get(position).getDescription())) {
            repairHolder.title.setText(repairs.get(position).getPlace() + "-" + repairs.get(position).getDescription());
        } else {
            repairHolder.title.setText(repairs.get(position).getPlace());
        }

		repairHolder.title.setText(repairs.get(position).getPlace());

		// TextUtils.isEmpty treats both null and "" as empty, so a record without a repairer name
		// shows its cate_name instead.
		if(!TextUtils.isEmpty(repairs.get(position).getRepair_name())) {
			repairHolder.repairLabel.setText("维修 : " + repairs.get(position).getRepair_name());
		} else {
            repairHolder.repairLabel.setText("维修 : " + repairs.get(position).getCate_name());
        }

        // A new listener on every bind captures the final position. It uses the same
        // name-or-cate_name fallback as the label, so the popup title matches what the row shows.
        repairHolder.repairPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(repairs.get(position).getRepair_name())){
                    showContactPopup(repairHolder.repairPhone, repairs.get(position).getRepair_number(), repairs.get(position).getRepair_name());
                } else {
                    showContactPopup(repairHolder.repairPhone, repairs.get(position).getRepair_number(), repairs.get(position).getCate_name());
                }
            }
        });

        // The reporter's user_type_text is appended in brackets only when it is non-empty. For
        // example, real name X with type Y gives "X(Y)" after the label prefix, and an empty type
        // gives just "X".
        if(TextUtils.isEmpty(repairs.get(position).getUser_type_text())) {
            repairHolder.reporterLabel.setText("报修 : " + repairs.get(position).getReal_name());
        } else {
            repairHolder.reporterLabel.setText("报修 : " + repairs.get(position).getReal_name() + "(" + repairs.get(position).getUser_type_text() + ")");
        }

        // The reporter's popup shows the record's mobile_number with the reporter's real_name as
        // title.
        repairHolder.reporterPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactPopup(repairHolder.repairPhone, repairs.get(position).getMobile_number(), repairs.get(position).getReal_name());
            }
        });

		// A create_time longer than 11 characters is cut to its first 11. For example, a value in
		// the form yyyy-MM-dd HH:mm:ss keeps yyyy-MM-dd and the following space. Values of 11
		// characters or fewer, empty or null, are shown as they are.
		if(!TextUtils.isEmpty(repairs.get(position).getCreate_time()) &&
                repairs.get(position).getCreate_time().length() > 11) {
            repairHolder.date.setText(repairs.get(position).getCreate_time()
                    .substring(0, 11));
        } else {
            repairHolder.date.setText(repairs.get(position).getCreate_time());
        }

		// Starts ApplyAct with the extra type "1" and the Repair itself as an extra, which
		// putExtra accepts only because Repair is Serializable or Parcelable.
		repairHolder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ApplyAct.class);
				intent.putExtra("type", "1");
				intent.putExtra("repair", repairs.get(position));
				context.startActivity(intent);
			}
		});

		// Each of the five handled status codes sets both a label and a text colour.
		if(repairs.get(position).getStatus().equals("00")) {
            repairHolder.status.setText("未受理");
			repairHolder.status.setTextColor(context.getResources().getColor(R.color.viewfinder_laser));
		} else if(repairs.get(position).getStatus().equals("10")) {
            repairHolder.status.setText("维修中");
			repairHolder.status.setTextColor(context.getResources().getColor(R.color.actionbarbg));
		} else if(repairs.get(position).getStatus().equals("20")) {
            repairHolder.status.setText("已完成");
			repairHolder.status.setTextColor(context.getResources().getColor(R.color.forest_green));
		} else if(repairs.get(position).getStatus().equals("30")) {
            repairHolder.status.setText("已终止");
			repairHolder.status.setTextColor(context.getResources().getColor(R.color.gray));
		} else if(repairs.get(position).getStatus().equals("40")) {
			repairHolder.status.setText("已外派");
			repairHolder.status.setTextColor(context.getResources().getColor(R.color.viewfinder_laser));
		}


		// The first attachment is used as the thumbnail only when the attachment list is non-empty
		// and its first entry is non-empty. Otherwise the row shows the picture drawable directly,
		// so a recycled row does not keep the previous row's photo.
		if (repairs.get(position).getATTACHMENT_File().size() > 0 &&
                !TextUtils.isEmpty(repairs.get(position).getATTACHMENT_File().get(0))) {
            imageLoader.display(repairHolder.photo, repairs.get(position).getATTACHMENT_File()
                    .get(0), BitmapFactory.decodeResource(context.getResources(), R.drawable.picture),
                    repairs.get(position).getATTACHMENT_File()
                            .get(0), context);
        } else {
            repairHolder.photo.setImageResource(R.drawable.picture);
        }

		return convertView;
	}

    /**
     * Inflates the duanxinphone layout, fills in the phone and the title, and shows it as a popup.
     * With a non-empty phone the coloured icons are shown: the message icon opens an ACTION_SENDTO
     * intent with an smsto: URI, and the phone icon calls PhoneCallHelper.callPhone. With an empty
     * or null phone, grey icons are shown and no click listeners are attached, so tapping them
     * does nothing.
     */
    private void showContactPopup(View v, final String phone, String title) {
        View view = LayoutInflater.from(context).inflate(R.layout.duanxinphone, null);
        ImageView iv_message = (ImageView) view.findViewById(R.id.ivmessage);
        ImageView iv_phone = (ImageView) view.findViewById(R.id.ivphone);
        TextView phone1 = (TextView) view.findViewById(R.id.studentphone);
        TextView name = (TextView) view.findViewById(R.id.studentname);
        phone1.setText(phone);
        name.setText(title);

        if (!TextUtils.isEmpty(phone)) {
            iv_phone.setImageResource(R.drawable.phonea);
            iv_message.setImageResource(R.drawable.messagea);
            iv_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri smsToUri = Uri.parse("smsto:" + phone);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    context.startActivity(intent);
                }
            });

            iv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneCallHelper.callPhone(context, phone);
                }
            });


        } else {
            iv_phone.setImageResource(R.drawable.phone_hui);
            iv_message.setImageResource(R.drawable.message_hui);
        }


        // A full-width, wrap-height, focusable popup. Setting a background drawable together with
        // outside-touchable lets a touch outside the popup dismiss it.
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());

        // Centred on the window that the anchor view belongs to; the anchor only supplies that
        // window, not the position.
        window.showAtLocation(v, Gravity.CENTER, 0, 0);

        // Tapping viewdianji dismisses the popup; window is final so this listener can reach it.
        view.findViewById(R.id.viewdianji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();

            }
        });

    }

    /**
     * Caches a row's child views in its tag so getView looks them up only once per inflated row.
     */
    class RepairHolder {
		ImageView photo;
		TextView title;
        TextView editButton;
		TextView repairLabel;
		TextView repairPhone;
        TextView reporterLabel;
        TextView reporterPhone;
        TextView date;
        TextView status;
	}
}
