package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Date;
import melrator.xzd.ihere.com.Bean.FloorInfo;
import melrator.xzd.ihere.com.R;

/**
 * The day cells of one month; a day that already has bookings (events in its list) is marked.
 * Blank cells have an empty day. The place is not needed to draw a cell.
 */
public class DayGridAdapter extends BaseAdapter {
	Context context;
	List<Date> days;

	public DayGridAdapter(Context context, List<Date> days, FloorInfo floorInfo) {
		this.context = context;
		this.days = days;
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView dayText = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.venues_grid_item, null));
		Date day = days.get(position);
		dayText.setText(day.getDay());
		boolean booked = day.getmList() != null && day.getmList().size() > 0;
		dayText.setBackgroundResource(booked ? R.drawable.text_round_bg : R.color.white);
		return dayText;
	}
}
