/*
 * Binds each EduRes to an edu_item row showing its attachment name, its publisher and its creation
 * time, with fixed label prefixes before the last two. The list is passed to ListBaseAdapter and
 * is also kept here for getView, so both refer to the same list object.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.EduRes;
import melrator.xzd.ihere.com.R;

public class EduResAdapter extends ListBaseAdapter {

	List<EduRes> eduResList;

	public EduResAdapter(Context context, List<EduRes> eduResList) {
		super(context, eduResList);
		this.eduResList = eduResList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EduResHolder holder = null;
		if (convertView == null) {
			holder = new EduResHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.edu_item, null);
			holder.createTimeView = (TextView) convertView.findViewById(R.id.tv_datetime);
			holder.publisherView = (TextView) convertView.findViewById(R.id.tv_week);
			holder.messageView = (TextView) convertView.findViewById(R.id.msg);
			convertView.setTag(holder);
		} else {
			holder = (EduResHolder) convertView.getTag();
		}
		// Each view is filled from the item at position on every call, so recycled rows never keep
		// old text.
		holder.messageView.setText(eduResList.get(position).getATTACHMENT_NAME());
		holder.publisherView.setText("发布者:"+eduResList.get(position).getReal_name());
		holder.createTimeView.setText("创建时间:"+eduResList.get(position).getCreatedata());
		return convertView;
	}

	/**
	 * Cached in the row's tag so findViewById runs only when a row is first inflated.
	 */
	public class EduResHolder {
		public TextView createTimeView;
		public TextView publisherView;
		public TextView messageView;
	}
}
