/*
 * Lists the options of one `Objective`, each with a name, a progress bar and a head count. The
 * first four positions take their percentage from the objective's A, B, C and D values
 * respectively. The count is that percentage of the objective's total, rounded, and the bar shows
 * the rounded percentage.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import melrator.xzd.ihere.com.Bean.Objective;
import melrator.xzd.ihere.com.Bean.Options;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.HorizontalProgressView;

public class OptionAdapter extends BaseAdapter {

	Context context;
	Objective objective;
	
	public OptionAdapter(Context context, Objective objective) {
		this.context = context;
		this.objective = objective;
	}

	@Override
	public int getCount() {
		// The row count follows the option list, but only positions 0 to 3 receive a percentage
		// and count.
		return objective.getmList().size();
	}

	@Override
	public Object getItem(int position) {
		return objective.getmList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_obj_child, null);
			
			holder.nameText = (TextView) convertView.findViewById(R.id.textView1);
			holder.progressBar = (HorizontalProgressView) convertView.findViewById(R.id.progress);
			holder.percentText = (TextView) convertView.findViewById(R.id.textView4);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag(); 
		}
		
		// Resets the bar's position before the value is set, on every bind.
		holder.progressBar.setProgressPosition(0);
		holder.nameText.setText(objective.getmList().get(position).getName());
		if (position == 0) {
			String percent = objective.getA();
			// For example, percent "25.5" and count "40" give 25.5 × 40 / 100 = 10.2, shown as
			// "10人", and a progress of round(25.5) = 26. A non-numeric value throws
			// `NumberFormatException` from `getView`.
			holder.percentText.setText((Math.round(Float.parseFloat(percent)* Float.parseFloat(objective.getCount()) / 100))+"人");
			holder.progressBar.setProgress(Math.round(Float.parseFloat(percent)));

		} else if (position==1){
			// Same calculation as position 0, using the B value.
			String percent = objective.getB();
			holder.percentText.setText((Math.round(Float.parseFloat(percent)* Float.parseFloat(objective.getCount()) / 100))+"人");
			holder.progressBar.setProgress(Math.round(Float.parseFloat(percent)));
		}
		else if (position==2){
		// Same calculation, using the C value.
		String percent=objective.getC();
			holder.percentText.setText((Math.round(Float.parseFloat(percent)* Float.parseFloat(objective.getCount()) / 100))+"人");
			holder.progressBar.setProgress(Math.round(Float.parseFloat(percent)));
	} else if (position==3){
		// Same calculation, using the D value.
		String percent= objective.getD();
		holder. percentText.setText((Math.round(Float.parseFloat(percent)* Float.parseFloat(objective.getCount()) / 100))+"人");
		holder.progressBar.setProgress(Math.round(Float.parseFloat(percent)));
	}
		return convertView;
	}

	/**
	 * Holds one option row's views for reuse when the row is recycled.
	 */
	class ViewHolder {
		TextView nameText, percentText;
		HorizontalProgressView progressBar;
	}
}
