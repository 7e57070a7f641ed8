/*
 * Lets the user pick a calendar date and hands it back as a "yyyy-MM-dd" string. onCreate seeds
 * selectedDate with today, starts the DatePicker on that day, and rewrites selectedDate from the
 * picker's change callback. The sure button passes the current string to OnDateSelectListener and
 * closes the dialog. Taps inside the inner panel are ignored, and any other tap closes the dialog
 * without a result.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import melrator.xzd.ihere.com.R;

public class DatePickerDialog extends Dialog implements View.OnClickListener {
    private DatePicker datePicker;
    private View containerLayout;
    private View childLayout;
    private TextView sureButton;
    private TextView cancelButton;
    private Context context;
    /**
     * This field always holds the zero-padded "yyyy-MM-dd" form, whether it came from the default
     * or from a picker change.
     */
    String selectedDate;
    /**
     * Only the value 2 is checked, and it hides the title. Any other value leaves the title
     * visible.
     */
    int mode;

    private OnDateSelectListener listener;

    public interface OnDateSelectListener {
        void onDateSelected(String birthDay);
    }

    public DatePickerDialog(Context context, int mode) {
        super(context, R.style.DateSelectDialog);
        this.context = context;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_time);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        datePicker = (DatePicker) findViewById(R.id.editText3);
        TextView titleText = (TextView) findViewById(R.id.tv_share_title);
        if (mode == 2) {
            titleText.setVisibility(View.GONE);
        }

        containerLayout = findViewById(R.id.ly_myinfo_changebirth);
        childLayout = findViewById(R.id.ly_myinfo_changebirth_child);
        sureButton = (TextView) findViewById(R.id.btn_myinfo_sure);
        cancelButton = (TextView) findViewById(R.id.btn_myinfo_cancel);

        containerLayout.setOnClickListener(this);
        childLayout.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // An offset of 0 yields the current day.
        Calendar calendar = getCalendarWithOffset(0);

        // Calendar.MONTH counts from 0, so January reads 0 and is shifted to 1 for the text.
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // This default is zero-padded like any change in the picker, so March 5 ends in "-03-05".
        selectedDate = calendar.get(Calendar.YEAR) + "-" + (month < 10 ? "0" : "") + month + "-" + (dayOfMonth < 10 ? "0" : "") + dayOfMonth;

        // DatePicker.init takes the zero-based month as is, so no +1 is applied here.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based. Picking December 25 gives 11, which becomes "12" with
                // no padding, while the day stays "25".
                String mon = monthOfYear + 1 + "";
                String day = dayOfMonth + "";
                if (monthOfYear + 1 < 10) {
                    mon = "0" + (monthOfYear + 1);
                }
                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                }
                selectedDate = year + "-" + mon + "-" + day;
            }
        });
    }

    /**
     * The offset is added to the day of the month. Because Calendar is lenient by default, an
     * overflow rolls into the next month, so January 30 plus 5 becomes February 4. A negative
     * offset moves backwards the same way.
     */
    public static Calendar getCalendarWithOffset(int daysOffset) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();//获取当前日期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + daysOffset);//设置天数
        return calendar;
    }


    public void setDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The sure button notifies the listener and then falls through to the final dismiss. The inner
     * panel returns early so that taps inside it never close the dialog. Cancel and the outer
     * container close the dialog without a result.
     */
    @Override
    public void onClick(View v) {
        if (v == sureButton) {
            if (listener != null) {
                listener.onDateSelected(selectedDate);
            }
        } else if (v == childLayout) {
            return;
        } else {
            dismiss();
        }
        dismiss();
    }
}
