/*
 * Builds a year view of twelve month rows, each holding a day grid laid out Monday first, with
 * blank padding cells so every week row is full. For each month, getView uses the two static
 * Calendar helpers to get the month length and the weekdays of its first and last days. It then
 * fills a cell list in which matching entries from the supplied dates replace freshly made day
 * cells, and hands that list to a DayGridAdapter. Tapping a non-blank cell marks it selected and
 * opens SelectTimeAct with the whole month's cells, the tapped index, and the type, other and
 * floor values passed through.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import melrator.xzd.ihere.com.Activity.SchoolManage.Venue.SelectTimeAct;
import melrator.xzd.ihere.com.Bean.Date;
import melrator.xzd.ihere.com.Bean.FloorInfo;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

/**
 * 月份adapter
 *
 */
public class CalendarMonthAdapter extends BaseAdapter {

	/**
	 * Date objects taken from dates go into the cell list as the same objects, so the setSelect
	 * done on click also changes the caller's entries.
	 */
	int year;
	String type;
	String other;
	Context context;
	FloorInfo floorInfo;
	List<Date> dates;

	public CalendarMonthAdapter(int year, String type, String other, Context context, FloorInfo floorInfo, List<Date> dates) {

		this.year = year;
		this.type = type;
		this.other = other;
		this.context = context;
		this.floorInfo = floorInfo;
		this.dates = dates;
	}

	@Override
	public int getCount() {
		// One row per month; position 0 is January.
		return 12;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MonthViewHolder holder;
		View view = convertView;
		if (convertView == null) {

			holder = new MonthViewHolder();

			view = LayoutInflater.from(context).inflate(R.layout.new_item_month, null);

			holder.monthText = (TextView) view.findViewById(R.id.tv_month_day);
			holder.gridView = (MyGridView) view.findViewById(R.id.gridView1);
			view.setTag(holder);
		} else {
			holder = (MonthViewHolder) convertView.getTag();
		}

		holder.monthText.setText((position + 1) + "月");

		int month = position + 1;
		int days = getDaysInMonth(year, month);// 天数
		// getWeekday returns 0 for Sunday, which is mapped to 7 here, so weekStart and end run
		// from 1 (Monday) to 7 (Sunday).
		int weekStart = 0;
		if (getWeekday(year, month, 1) == 0) {
			weekStart = 7;
		} else {
			weekStart = getWeekday(year, month, 1);
		}
		int end = 0;
		if (getWeekday(year, month, days) == 0) {
			end = 7;
		} else {
			end = getWeekday(year, month, days);
		}
		final List<Date> list = new ArrayList<>();
		// The loop makes weekStart-1 leading blanks, then one cell per day, then 7-end trailing
		// blanks, a whole number of weeks. Example: a 30-day month starting on Wednesday gives
		// weekStart 3 and end 4 (Thursday), so i runs 1 to 35: cells 1-2 are blank, 3-32 hold days
		// 1-30, and 33-35 are blank.
		for (int i = 1; i < 7 - end + days + weekStart; i++) {
			if (i < weekStart || i > weekStart + days - 1) {// 本月日期之外的空白格
				Date date = new Date();
				date.setDay("");
				list.add(date);
			} else {
				// The day number is i - weekStart + 1; with no stored dates every day cell is new
				// and unselected.
				if (dates.size() == 0) {
					Date date = new Date();
					date.setYear(year + "");
					date.setMonth(month + "");
					date.setDay(i - weekStart + 1 + "");
					date.setSelect(false);
					date.setmList(new ArrayList<>());// 这里是具体到每个位置去添加
					list.add(date);
				} else {
					// 如果 当期选择时间列表大小不为零
					int j = 0;
					boolean isEqual = false;
					// Stored dates are matched on month and day. An empty month or day counts as 0
					// and never matches, and if several entries match, the last one wins because j
					// is overwritten.
					for (int k = 0; k < dates.size(); k++) {
						if ((TextUtils.isEmpty(dates.get(k).getMonth()) ? 0 : Integer.parseInt(dates.get(k).getMonth())) == month) {
							if ((TextUtils.isEmpty(dates.get(k).getDay()) ? 0 : Integer.parseInt(dates.get(k).getDay())) == i - weekStart + 1) {
								isEqual = true;
								j = k;
							}
						}
					}
					if (isEqual) {
						Date date = dates.get(j);
						list.add(date);
					} else {
						Date date = new Date();
						date.setYear(year + "");
						date.setMonth(month + "");
						date.setDay(i - weekStart + 1 + "");
						date.setSelect(false);
						date.setmList(new ArrayList<>());// 这里是具体到每个位置去添加
						list.add(date);
					}

				}

			}
		}

		// 日期gridview
		final DayGridAdapter adapter = new DayGridAdapter(context, list, floorInfo);
		// A new DayGridAdapter and click listener are set on every bind, because a recycled row
		// still carries the previous month's grid.
		holder.gridView.setAdapter(adapter);
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Blank padding cells have an empty day and ignore taps. The extras carry the cell
				// list as a Serializable ArrayList and the tapped index into that list.
				if (!TextUtils.isEmpty(list.get(position).getDay())) {
					list.get(position).setSelect(true);
					Intent intent = new Intent(context, SelectTimeAct.class);
					intent.putExtra("month", (Serializable) list);
					intent.putExtra("date", position);
					intent.putExtra("type", type);
					intent.putExtra("other", other);
					intent.putExtra("selectFloorInfo", floorInfo);
					context.startActivity(intent);
				}
			}
		});

		return view;

	}

	class MonthViewHolder {

		TextView monthText;
		MyGridView gridView;
	}

	/**
	 * @return 获得当前星期数 0表示星期日
	 */
	public static int getWeekday(int year, int month, int day) {
		Calendar ca = Calendar.getInstance();
		ca.set(Calendar.YEAR, year);
		ca.set(Calendar.MONTH, month - 1);
		ca.set(Calendar.DATE, day);
		int day_of_week = ca.get(Calendar.DAY_OF_WEEK); // 这个用来获得日期对应的星期参数。如参数为MONDAY，WEDNESDAY等。
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the result is 0 for Sunday up to 6
		// for Saturday.
		return day_of_week - 1;
	}

	public static int getDaysInMonth(int year, int month) {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// roll wraps within the month without changing the month, so stepping back one from day 1
		// lands on the last day, for example 29 for February of a leap year.
		calendar.roll(Calendar.DAY_OF_MONTH, -1);
		int maxDate = calendar.get(Calendar.DAY_OF_MONTH);
		return maxDate;
	}

}
