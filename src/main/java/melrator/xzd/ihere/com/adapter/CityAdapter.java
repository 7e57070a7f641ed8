/*
 * Feeds city names to the city picker as centred text rows of a fixed height. `getItem` and
 * `getViewAt` return a newly built view rather than the name string, because they call `getView`
 * with no view to reuse. A null array gives a count of 0.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import melrator.xzd.ihere.com.Utils.DensityUtils;
import melrator.xzd.ihere.com.View.SelectCity.CityPickerView;
import melrator.xzd.ihere.com.View.SelectCity.CityTextView;

public class CityAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Starts as 50 dp. The constructor overwrites it with the pixel value, so it must not be
	 * converted again.
	 */
	int itemHeight = 50;
	String[] cities = null;

	@Override 
	public Object getItem(int position) 
	{
		return getViewAt(position);
	}

	public CityAdapter(String[] cities,Context context) 
	{
		this.context = context;
		itemHeight = DensityUtils.dp2px(context, itemHeight);
		this.cities = cities;
	}

	@Override 
	public int getCount()
	{
		return cities==null ? 0 : cities.length;
	}

	public View getViewAt(int index) 
	{
		return getView(index, null, null);
	}

	/**
	 * Only swaps the array. Rows already on screen keep their old text until the list binds them
	 * again.
	 */
	public void setCities(String[] cities) 
	{
		this.cities = cities;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CityTextView textView;
		if (convertView == null)
		{
			convertView = new CityTextView(context);
			// Every new row uses the converted pixel height. For example, on a 2x density screen
			// the 50 dp row becomes 100 px.
			convertView.setLayoutParams(new CityPickerView.LayoutParams(CityPickerView.LayoutParams.MATCH_PARENT, itemHeight));
			textView = (CityTextView) convertView;
			textView.setTextSize(20);
			textView.setGravity(Gravity.CENTER);
		}
		else
		{
			textView = (CityTextView) convertView;
		}
		textView.setText(cities[position]);
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;}
}
