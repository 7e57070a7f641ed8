/*
 * State lives in three Calendars: min and max are parsed once in the constructor, and selected is
 * set by show and then changed by each wheel move. Each change runs clampDate and then
 * updatePickers, which rebuilds all five wheel ranges from selected, so the wheels hold no state
 * of their own. Confirming formats selected back to text for the listener; either button
 * dismisses.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import melrator.xzd.ihere.com.R;

/**
 * Picks a date and time between min and max ("yyyy-MM-dd HH:mm") on year, month, day, hour and
 * minute wheels and hands it back in the same form. The date wheels keep to the range; with them
 * hidden, the date stays that of the value passed to show.
 */
public class DateTimePickerDialog extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    public interface DateSelectListener {
        void onDateSelected(String date);
    }

    /**
     * A fixed locale keeps parsing and output independent of the device's language settings.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private DateSelectListener listener;
    /**
     * min and max are never null, since parse always returns a Calendar; selected stays null until
     * show(String), which must be used to open the dialog.
     */
    private Calendar min, max, selected;
    /**
     * These flags are read only in updatePickers, so changing them after showing takes effect at
     * the next wheel move or show.
     */
    private boolean showDate = true, showTime = true, loop;
    private NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;

    public DateTimePickerDialog(Context context, DateSelectListener listener, String min, String max) {
        super(context, R.style.DateDialog);
        this.listener = listener;
        this.min = parse(min);
        this.max = parse(max);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_time_picker);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        yearPicker = (NumberPicker) findViewById(R.id.picker_year);
        monthPicker = (NumberPicker) findViewById(R.id.picker_month);
        dayPicker = (NumberPicker) findViewById(R.id.picker_day);
        hourPicker = (NumberPicker) findViewById(R.id.picker_hour);
        minutePicker = (NumberPicker) findViewById(R.id.picker_minute);
        for (NumberPicker picker : new NumberPicker[]{yearPicker, monthPicker, dayPicker, hourPicker, minutePicker}) {
            picker.setOnValueChangedListener(this);
        }
        findViewById(R.id.btn_picker_cancel).setOnClickListener(this);
        findViewById(R.id.btn_picker_sure).setOnClickListener(this);
    }

    /**
     * Shows the dialog at current ("yyyy-MM-dd HH:mm"; now if it does not parse).
     */
    public void show(String current) {
        selected = parse(current);
        // Clamped before the wheels are built, so they never start outside the range.
        clampDate();
        super.show();
        // After super.show, because the first show runs onCreate, which looks up the wheels;
        // before that they are null.
        updatePickers();
    }

    public void setSelectedDate(String current) {
        show(current);
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setTimeVisible(boolean showTime) {
        setShowTime(showTime);
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public void setShowDay(boolean showDate) {
        setShowDate(showDate);
    }

    public void setTimeOnly() {
        setShowDate(false);
    }

    public void hideDateSection() {
        setShowDate(false);
    }

    public void prepare() {
        setShowDate(false);
    }

    /**
     * Whether the wheels wrap around from their last value to their first.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setScrollLoop(boolean loop) {
        setLoop(loop);
    }

    public void setCycleEnabled(boolean loop) {
        setLoop(loop);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_picker_sure && listener != null) {
            listener.onDateSelected(format.format(selected.getTime()));
        }
        dismiss();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == hourPicker) {
            selected.set(Calendar.HOUR_OF_DAY, newVal);
        } else if (picker == minutePicker) {
            selected.set(Calendar.MINUTE, newVal);
        } else if (picker == dayPicker) {
            selected.set(Calendar.DAY_OF_MONTH, newVal);
        } else {
            // A day past the end of the new month becomes its last day.
            int day = selected.get(Calendar.DAY_OF_MONTH);
            // Going through day 1 stops a lenient Calendar from rolling over: from day 31, moving
            // to a 30-day month would otherwise land on the next month's first day; here it ends
            // on day 30.
            selected.set(Calendar.DAY_OF_MONTH, 1);
            // The month wheel shows 1 to 12 while Calendar months run 0 to 11, hence newVal - 1.
            selected.set(picker == yearPicker ? Calendar.YEAR : Calendar.MONTH, picker == yearPicker ? newVal : newVal - 1);
            selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        clampDate();
        updatePickers();
    }

    private Calendar parse(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Text that does not parse logs a stack trace and leaves the Calendar at the current
            // time, seconds included; the output format drops them again.
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    private static int dayKey(Calendar c) {
        // Packs a day into one comparable number, ignoring the time: month index 2 and day 5 give
        // year * 10000 + 205, and since month * 100 + day stays under 10000, comparing keys
        // compares days.
        return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Moves the selected day into the range when the date wheels show; the time is kept.
     */
    private void clampDate() {
        // Only days are compared, so a time before min's time on min's own day passes; with the
        // date wheels hidden nothing is clamped.
        Calendar bound = !showDate ? null : dayKey(selected) < dayKey(min) ? min : dayKey(selected) > dayKey(max) ? max : null;
        if (bound != null) {
            selected.set(bound.get(Calendar.YEAR), bound.get(Calendar.MONTH), bound.get(Calendar.DAY_OF_MONTH));
        }
    }

    private void updatePickers() {
        int year = selected.get(Calendar.YEAR), month = selected.get(Calendar.MONTH);
        // Month and day ranges narrow only at the ends: months only in min's or max's year, days
        // only in their exact month, otherwise 1 up to the month's length.
        boolean minMonth = year == min.get(Calendar.YEAR) && month == min.get(Calendar.MONTH);
        boolean maxMonth = year == max.get(Calendar.YEAR) && month == max.get(Calendar.MONTH);
        setRange(yearPicker, min.get(Calendar.YEAR), max.get(Calendar.YEAR), year, showDate);
        // With min in month index 2 of year Y, a selection in year Y offers months 3 to 12, or up
        // to max's month when max is also in Y.
        setRange(monthPicker, year == min.get(Calendar.YEAR) ? min.get(Calendar.MONTH) + 1 : 1,
                year == max.get(Calendar.YEAR) ? max.get(Calendar.MONTH) + 1 : 12, month + 1, showDate);
        setRange(dayPicker, minMonth ? min.get(Calendar.DAY_OF_MONTH) : 1,
                maxMonth ? max.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH),
                selected.get(Calendar.DAY_OF_MONTH), showDate);
        setRange(hourPicker, 0, 23, selected.get(Calendar.HOUR_OF_DAY), showTime);
        setRange(minutePicker, 0, 59, selected.get(Calendar.MINUTE), showTime);
    }

    private void setRange(NumberPicker picker, int from, int to, int value, boolean visible) {
        picker.setVisibility(visible ? View.VISIBLE : View.GONE);
        // A hidden date wheel may hold a value outside the range; the range then just widens.
        // The minimum is lowered first, so that it never passes the maximum.
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(to, value));
        picker.setMinValue(Math.min(from, value));
        picker.setValue(value);
        // Set on every refresh, after the range, so the loop flag applies whichever wheel changed.
        picker.setWrapSelectorWheel(loop);
    }
}
