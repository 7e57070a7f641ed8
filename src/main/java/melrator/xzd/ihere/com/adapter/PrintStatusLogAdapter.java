/*
 * Shows a timeline of status log entries in which the first entry is highlighted and every later
 * entry uses the layout's default colours. The default text colours are saved when a row is
 * inflated so that a recycled row that was highlighted can be restored. Status, time and operator
 * text come straight from the log at each position.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.PrintStatusLog;
import melrator.xzd.ihere.com.R;

public class PrintStatusLogAdapter extends BaseAdapter {
	Context context;
	List<PrintStatusLog> logs;

	public PrintStatusLogAdapter(Context context,List<PrintStatusLog> logs){
		this.context =context;
		this.logs=logs;
	}
	@Override
	public int getCount() {
		 
		return logs.size();
	}

	@Override
	public Object getItem(int arg0) {
		 
		return logs.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		 
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final PrintStatusLogViewHolder holder;
		if (convertView == null) {
			holder = new PrintStatusLogViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_print_status_log, null);
			holder.firstImage = (ImageView) convertView
					.findViewById(R.id.oneimage);
			holder.threeImage = (ImageView) convertView
					.findViewById(R.id.threeimage);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.status);
			holder.operatorText = (TextView) convertView
					.findViewById(R.id.baoxiuren);
			holder.dateText = (TextView) convertView
					.findViewById(R.id.date);
			// The ColorStateLists are read before any recolouring, so they hold the colours from
			// the XML. They let the else branch undo the highlight on a reused view.
			holder.statusColors = holder.statusText.getTextColors();
			holder.operatorColors = holder.operatorText.getTextColors();
			holder.dateColors = holder.dateText.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (PrintStatusLogViewHolder) convertView.getTag();
		}
		// Position 0 gets the solid node, the actionbarbg text colour and a hidden third image.
		// Every property is set again in both branches because a view shown at position 0 may be
		// reused at any other position.
		if(position ==0 ){
			holder.firstImage.setBackgroundResource(R.drawable.node);
			// INVISIBLE rather than GONE keeps the image's space, so the layout of the first row
			// matches the others.
			holder.threeImage.setVisibility(View.INVISIBLE);
			holder.statusText.setTextColor(context.getResources().getColor(R.color.actionbarbg));
			holder.operatorText.setTextColor(context.getResources().getColor(R.color.actionbarbg));
			holder.dateText.setTextColor(context.getResources().getColor(R.color.actionbarbg));
		}else{
			holder.firstImage.setBackgroundResource(R.drawable.node_hui);
			holder.threeImage.setVisibility(View.VISIBLE);
			holder.statusText.setTextColor(holder.statusColors);
			holder.operatorText.setTextColor(holder.operatorColors);
			holder.dateText.setTextColor(holder.dateColors);
		}
		holder.statusText.setText(logs.get(position).getStatus());
		holder.dateText.setText(logs.get(position).getTime());
		holder.operatorText.setText(logs.get(position).getOperator());
		return convertView;
	}
	class PrintStatusLogViewHolder{
		ImageView firstImage, threeImage;
		TextView statusText, dateText, operatorText;
		ColorStateList statusColors, dateColors, operatorColors;
	}
}
