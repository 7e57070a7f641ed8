/*
 * Binds a list of ClassDetails records to item_class_details rows, one row per record in list
 * order. getView reuses a recycled row through the ViewHolder stored as its tag, or inflates and
 * tags a new one, then fills in student name, xnxq, class name, jiajianfen and display name. The
 * sign of jiajianfen picks the color of the display-name text.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.ClassDetails;
import melrator.xzd.ihere.com.R;

public class ClassDetailsAdapter2 extends BaseAdapter {
	Context context;
	List<ClassDetails> details;

	public ClassDetailsAdapter2(Context context, List<ClassDetails> details) {
		this.context = context;
		this.details = details;
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int i) {
		return details.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Caches a row's TextViews so recycled rows skip findViewById; it is stored as the row's tag
	 * and read back on reuse.
	 */
	class ViewHolder {
		TextView studentNameView, xnxqView, classNameView, scoreView,
				detailsView;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_class_details, null);
			holder = new ViewHolder();
			holder.studentNameView = (TextView) view.findViewById(R.id.student_name);
			holder.xnxqView = (TextView) view.findViewById(R.id.xnxq);
			holder.classNameView = (TextView) view.findViewById(R.id.class_name);
			holder.scoreView = (TextView) view.findViewById(R.id.score);
			holder.detailsView = (TextView) view.findViewById(R.id.details);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.studentNameView.setText(details.get(i).getStudent_name());
		holder.xnxqView.setText(details.get(i).getXnxq());
		holder.classNameView.setText(details.get(i).getClass_name());
		holder.scoreView.setText(details.get(i).getJiajianfen());
		holder.detailsView.setText(details.get(i).getDspName());

		// jiajianfen must parse as a whole number, or Integer.parseInt throws
		// NumberFormatException. A value above zero, such as "2", gives the green color, while "0"
		// or a negative value falls to the red one.
		if (Integer.parseInt(details.get(i).getJiajianfen()) > 0) {
			holder.detailsView.setTextColor(Color.parseColor("#8DC540"));
		} else {
			holder.detailsView.setTextColor(Color.parseColor("#FE2A2A"));
		}
		return view;
	}

}
