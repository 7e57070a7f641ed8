/*
 * Lists students with a photo, "name-seat号", a call button and a message button. The photo comes
 * from a signed userpic URL through the Universal Image Loader singleton, which uses the portrait
 * drawable while loading, when the URI is empty and when loading fails. The call button dials the
 * guardian's first number. The message button opens FaqiTongzhi with this adapter's type, flag "2"
 * and the chosen student.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.FaqiTongzhi;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.PhoneCallHelper;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.SignUtils;

/**
 * 学生的适配器
 */
class StudentListAdapter2 extends BaseAdapter {
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private String signKey = "YOUR_SIGN_KEY";
	List<Student> students;
	MyApplication app;
	Context context;
	String type;

	StudentListAdapter2(Context context, List<Student> students, String type) {
		this.context = context;
		this.students = students;
		this.type = type;
		this.app = (MyApplication) context.getApplicationContext();
		// The adapter uses the app-wide ImageLoader instance, which must already be initialised
		// before displayImage is called.
		imageLoader = ImageLoader.getInstance();
		// The portrait placeholder covers loading, empty and failed states. RGB_565 stores 2 bytes
		// per pixel instead of 4, which halves bitmap memory for the photos.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.portrait)
				.showImageForEmptyUri(R.drawable.portrait)
				.showImageOnFail(R.drawable.portrait)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return students.size();
	}

	@Override
	public Object getItem(int arg0) {
		return students.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final StudentViewHolder holder;

		if (convertView == null) {
			holder = new StudentViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_child_student_item, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.student_name);
			holder.photoImage = (ImageView) convertView
					.findViewById(R.id.studeng_image);
			holder.phoneImage = (ImageView) convertView
					.findViewById(R.id.phone_image);
			holder.messageImage = (ImageView) convertView
					.findViewById(R.id.msg_image);
			convertView.setTag(holder);
		} else {
			holder = (StudentViewHolder) convertView.getTag();
		}
		long timestamp = new Date().getTime();
		holder.nameText.setText(students.get(position).getStudent_name() + "-"
				+ students.get(position).getSeat_no() + "号");
		// ServerSetting.apply is applied only to the fixed prefix, and the query string is added
		// after it. The signature is sign(timestamp + sign(schoolId + account + signKey)), with a
		// new timestamp on every bind.
		String url = ServerSetting.apply("http://203.0.113.1:20001/api/userpic?school_id=")
				+ app.getSchool().getSchool_id() + "&account_id="
				+ app.getAccount() + "&student_id="
				+ students.get(position).getStudent_id() + "&timestamp="
				+ timestamp + "&sign="
				+ SignUtils.sign(timestamp
						+ SignUtils.sign("" + app.getSchool().getSchool_id()
								+ app.getAccount() + signKey));
		imageLoader.displayImage(url, holder.photoImage, imageOptions);

		// The grey icon shows that there is no number, and the click handler below also does
		// nothing in that case.
		if (TextUtils.isEmpty(students.get(position).getGuardian_mobile())) {
			holder.phoneImage.setImageResource(R.drawable.phone_hui);
		} else {
			holder.phoneImage.setImageResource(R.drawable.phonea);
		}
		// A new listener is set on each bind, so a recycled row acts on the student at its current
		// position.
		holder.phoneImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TextUtils
						.isEmpty(students.get(position).getGuardian_mobile())) {
					// Several guardian numbers are stored comma-separated, and only the first is
					// dialled. For example, "a,b" calls "a".
					if (students.get(position).getGuardian_mobile()
							.indexOf(",") != -1) {
						String[] phones = students.get(position)
								.getGuardian_mobile().split(",");
						PhoneCallHelper.callPhone(context, phones[0]);
					} else {
						PhoneCallHelper.callPhone(context,
								students.get(position).getGuardian_mobile());
					}
				}
			}
		});
		holder.messageImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, FaqiTongzhi.class);
				intent.putExtra("type", type);
				intent.putExtra("flag", "2");
				// This putExtra overload needs Student to be Serializable or Parcelable, and
				// FaqiTongzhi reads it back under the key "student".
				intent.putExtra("student", students.get(position));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class StudentViewHolder {
		TextView nameText;
		ImageView photoImage;
		ImageView phoneImage;
		ImageView messageImage;
	}
}
