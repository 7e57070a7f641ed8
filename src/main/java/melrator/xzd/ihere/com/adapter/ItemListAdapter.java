/*
 * Draws one TextView per Items entry with its category, repairer name and mobile number, and
 * colours the marked entry orange.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Items;
import melrator.xzd.ihere.com.R;

/**
 * The repair items of one category, each with its repairer; the item marked isSelect "1" is
 * highlighted.
 */
public class ItemListAdapter extends BaseAdapter {
	Context context;
	List<Items> items;

	public ItemListAdapter(Context context, List<Items> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is cast straight to TextView, so the root of venues_grid_item must be a
		// TextView.
		TextView itemText = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.venues_grid_item, null));
		Items item = items.get(position);
		// String concatenation joins the fields; category "A", name "B" and number "1" give "A  B
		// 1", and a null field prints as "null".
		itemText.setText(item.getCate_name() + "  " + item.getReal_name() + " " + item.getMobile_number());
		// The colour is set both ways, so a recycled cell loses an earlier highlight.
		itemText.setTextColor(context.getResources().getColor("1".equals(item.getIsSelect()) ? R.color.orangea : R.color.black));
		return itemText;
	}
}
