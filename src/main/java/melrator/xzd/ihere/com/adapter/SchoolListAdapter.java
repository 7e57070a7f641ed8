/*
 * Lists the schools a user can choose from, each with its name, a logo and a select button.
 * Pressing the button sets the school on the application object, writes it to shared preferences
 * and tells the owning screen through its Handler with message code 2. Row views are bound with
 * xUtils view injection, and logos are loaded through the Universal Image Loader singleton.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;


import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.School;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import org.xutils.view.annotation.ViewInject;

public class SchoolListAdapter extends ListBaseAdapter<School> {

	Context context;
    Handler handler;
    List<School> schools;
    MyApplication app;
	public SchoolListAdapter(Context context, List<School> schools,
							 Handler handler) {
		// The list is passed to the base class and also kept here, and getView reads this schools
		// field.
		super(context, schools);
		this.context = context;
		this.handler = handler;
        this.schools = schools;
        this.app = (MyApplication) context.getApplicationContext();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final SchoolViewHolder holder;
		if (convertView == null) {
			holder = new SchoolViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.selet_item, null);
			// xUtils fills the holder's @ViewInject fields from convertView using the ids in their
			// annotations.
			org.xutils.x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (SchoolViewHolder) convertView.getTag();
		}

		holder.schoolName.setText(schools.get(position).getSchool_name());
        // The logo URL is the logoUrl string resource followed by the school id and ".png", then
        // passed through ServerSetting.apply.
        String url = ServerSetting.apply(context.getString(R.string.logoUrl).toString() + schools.get(position).getSchool_id() + ".png");
		// ImageLoader must be initialised before displayImage, so init runs on every bind.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		ImageLoader.getInstance().displayImage(url, holder.logoImage, app.imageOptions);
		// A new listener is set on each bind, so a recycled button always acts on the school at
		// the row's current position.
		holder.selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preferences are written and the application's school is set before the
				// message is sent, so the handler sees the new school.
				SharedPrefsUtil.putPreference("isFirst", true);
                app.setSchool(schools.get(position));
				SharedPrefsUtil.putPreference("school", schools.get(position)
						.toString());
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	class SchoolViewHolder {
		@ViewInject(value = R.id.school_name)
		TextView schoolName;
		@ViewInject(value = R.id.imageView)
		ImageView logoImage;
		@ViewInject(value = R.id.select)
		Button selectButton;
	}
}
