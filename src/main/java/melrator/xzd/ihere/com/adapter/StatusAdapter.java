/*
 * Shows status options as text chips. A selected Status gets white text on the text_bg_origh
 * drawable, and any other gets black text on text_bg. Selection is read from each item's isSelect
 * on every bind, so a change to the list shows only after notifyDataSetChanged.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Status;
import melrator.xzd.ihere.com.R;

public class StatusAdapter extends BaseAdapter {
	Context context;
	List<Status> statuses;

	public StatusAdapter(Context context,List<Status> statuses){
		this.context =context;
		this.statuses = statuses;
	}
	@Override
	public int getCount() {
		 
		return statuses.size();
	}

	@Override
	public Object getItem(int arg0) {
		 
		return statuses.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		 
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		StatusViewHolder holder;
		if (convertView == null) {
			holder = new StatusViewHolder();
			// The view is inflated once and its TextView is cached in the holder stored in the
			// tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_status, null);
			holder.statusText = (TextView) convertView.findViewById(R.id.status_text);
			convertView.setTag(holder);
		} else {
			holder = (StatusViewHolder) convertView.getTag();
		}

		holder.statusText.setText(statuses.get(position).getText());
		// Both colour and background are set in each branch, so a reused view does not keep a
		// selected look it no longer has.
		if(statuses.get(position).isSelect()){
			holder.statusText.setTextColor(context.getResources().getColor(R.color.white));
			holder.statusText.setBackgroundResource(R.drawable.text_bg_origh);
		}else{
			holder.statusText.setTextColor(context.getResources().getColor(R.color.black));
			holder.statusText.setBackgroundResource(R.drawable.text_bg);
		}
		return convertView;
	}
	class StatusViewHolder{
		TextView statusText;
	}
}
