/*
 * Shows attendance states as text chips. A chip is orange with white text when its State is
 * selected and grey with black text when it is not. The adapter reads isSelect on every bind, so
 * whoever toggles the flags must call notifyDataSetChanged.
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

import melrator.xzd.ihere.com.Bean.State;
import melrator.xzd.ihere.com.R;

public class StateAdapter extends BaseAdapter {
    Context context;
	public StateAdapter(Context context,List<State> states){
		this.context =context;
		this.states = states;
	}
	List<State> states;
	@Override
	public int getCount() {
		 
		return states.size();
	}

	@Override
	public Object getItem(int arg0) {
		 
		return states.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		 
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		StateViewHolder holder;
		if (convertView == null) {
			holder = new StateViewHolder();
			// The view is inflated once and its TextView is cached in the tag for reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_state, null);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (StateViewHolder) convertView.getTag();
		}
		holder.text.setText(states.get(position).getAttendance_state());
		// Both the background and the text colour are set in each branch, so a recycled chip never
		// keeps the look of its previous state.
		if(states.get(position).isSelect()){
			holder.text.setBackgroundResource(R.drawable.text_orgin);
			holder.text.setTextColor(Color.parseColor("#FFFFFF"));
		}else{
			holder.text.setBackgroundResource(R.drawable.text_gray_r);
			holder.text.setTextColor(Color.parseColor("#000000"));
		}
		return convertView;
	}
	class StateViewHolder{
		TextView text;
	}
}
