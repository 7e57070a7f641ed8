/*
 * Displays a list of plain strings, one per classlist_item row in list order; getItem returns the
 * string itself and item ids are positions.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.R;

public class StringListAdapter extends BaseAdapter {
	Context context;
	List<String> items;

	public StringListAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Caches the row's TextView with id text, set as the row tag when inflated so recycled rows
	 * skip findViewById.
	 */
	class ViewHolder {
		TextView textView;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.classlist_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) view.findViewById(R.id.text);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Each bind overwrites the text, so a recycled row never shows a stale string.
		holder.textView.setText(items.get(i));
		return view;
	}

}
