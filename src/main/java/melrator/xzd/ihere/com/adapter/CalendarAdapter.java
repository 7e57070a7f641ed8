/*
 * Fills calendarm rows from a list of Calendar items, handing the context and list to
 * ListBaseAdapter and keeping its own references for binding. Each row's week view shows the
 * item's dates and its date view shows the week number wrapped between "第" and "周".
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Calendar;
import melrator.xzd.ihere.com.R;

public class CalendarAdapter extends ListBaseAdapter {
    List<Calendar> calendars;
    /**
     * Own copy of the context for inflating rows in getView.
     */
    Context context21;

    public CalendarAdapter(Context context, List<Calendar> calendars) {
        super(context, calendars);
        context21=context;
        this.calendars=calendars;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CalendarAdapter.CalendarViewHolder calendarViewHolder;
        // Inflate and cache the two views only for a new row; a recycled row gives its holder back
        // through the tag.
        if (view == null) {
            calendarViewHolder = new CalendarAdapter.CalendarViewHolder();
            view = LayoutInflater.from(context21).inflate(R.layout.calendarm, null);
            calendarViewHolder.dateText = (TextView) view.findViewById(R.id.tv_datetime);
            calendarViewHolder.weekText = (TextView) view.findViewById(R.id.tv_week);
            view.setTag(calendarViewHolder);
        } else {
            calendarViewHolder = (CalendarAdapter.CalendarViewHolder) view.getTag();
        }
        calendarViewHolder.weekText.setText(calendars.get(position).getDates());
        // The week number is wrapped in literal text, so week 3 shows as "第3周".
        calendarViewHolder.dateText.setText("第" + calendars.get(position).getWeek() + "周");

        return view;
    }
    public class CalendarViewHolder {
        public TextView dateText;

        public TextView weekText;
    }
}
