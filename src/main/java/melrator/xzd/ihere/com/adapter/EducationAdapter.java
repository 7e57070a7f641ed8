/*
 * Feeds a list of Education records to a list view, one item_education row per record, showing its
 * class name, renci and score. Counts, items and ids come straight from the list by position.
 * getView reuses recycled rows through an EducationHolder stored in the view tag.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Education;
import melrator.xzd.ihere.com.R;

public class EducationAdapter extends BaseAdapter{
	Context context;
	List<Education> educations;

	public EducationAdapter(Context context, List<Education> educations) {
		this.context = context;
		this.educations = educations;
	}

	@Override
	public int getCount() {
		return educations.size();
	}

	@Override
	public Object getItem(int position) {
		return educations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EducationHolder holder = null;
		if (convertView == null){
			holder = new EducationHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_education,null);
			holder.classNameView = (TextView) convertView.findViewById(R.id.class_name);
			holder.manTimeView = (TextView) convertView.findViewById(R.id.man_time);
			holder.scoreView = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(holder);
		}else {
			holder = (EducationHolder) convertView.getTag();
		}
		// All three fields are rewritten on each bind, so a recycled row shows only the current
		// record's values.
		holder.classNameView.setText(educations.get(position).getClass_name());
		holder.manTimeView.setText(educations.get(position).getRenci());
		holder.scoreView.setText(educations.get(position).getScore());
		return convertView;
	}


	class EducationHolder{
		TextView classNameView,manTimeView,scoreView;
	}
	
}
