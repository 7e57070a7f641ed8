/*
 * Lets the user pick a date in a DatePicker and passes it as a zero-padded "year-MM-dd" string to
 * DateSelectListener when the confirm button is pressed. onCreate sets selectedDate to today, and
 * the picker's change listener rewrites it on every change, so onClick has a value to report even
 * if the picker was never touched. Clicks on the outer layout, the cancel button and the confirm
 * button close the dialog. Clicks on the inner layout are swallowed, so taps on the card itself
 * leave it open.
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

public class BirthDateDialog extends Dialog implements View.OnClickListener
{
	private DateSelectListener listener;
	private Context context;
	private DatePicker datePicker;
	private View rootLayout, childLayout;
	private TextView sureButton, cancelButton;
	/**
	 * When 2, the title view is hidden; any other value leaves it shown.
	 */
	int dialogType;
	public BirthDateDialog(Context context,int dialogType)
	{
		super(context, R.style.DateSelectDialog);
		this.context=context;
		this.dialogType = dialogType;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_birth_date);
		//此处是实现修改状态栏的背景颜色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			//此处控制statusbar的颜色
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		datePicker = (DatePicker) findViewById(R.id.editText3);
		TextView tvtitle = (TextView)findViewById(R.id.tv_share_title);
		if(dialogType==2){
			tvtitle.setVisibility(View.GONE);
		}
		rootLayout = findViewById(R.id.ly_myinfo_changebirth);
		childLayout = findViewById(R.id.ly_myinfo_changebirth_child);
		sureButton = (TextView) findViewById(R.id.btn_myinfo_sure);
		cancelButton = (TextView) findViewById(R.id.btn_myinfo_cancel);
		rootLayout.setOnClickListener(this);
		childLayout.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		Calendar calendar = calendarWithOffset(0);
		// Calendar.MONTH counts from 0, so 1 is added before formatting the text.
		int month = calendar.get(Calendar.MONTH) + 1;
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// The picker starts at today, zero-padded like the dates picked later ("03-05").
		selectedDate = calendar.get(Calendar.YEAR)+"-"+ (month < 10 ? "0" : "") + month +"-"+ (dayOfMonth < 10 ? "0" : "") + dayOfMonth;
		// The picker receives the zero-based month unchanged, since DatePicker uses the same
		// convention.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The callback also reports a zero-based month, e.g. monthOfYear 8 and day
						// 7 become "09" and "07".
						monthOfYear = monthOfYear + 1;
						String month = monthOfYear + "";
						String day = dayOfMonth + "";
						if (monthOfYear < 10) {
							month = "0" + monthOfYear;
						}
						if (dayOfMonth < 10) {
							day = "0" + dayOfMonth;
						}
						selectedDate = year + "-" + month + "-" + day;
					}
		});
	}
    /**
     * Returns a Calendar set to the current time shifted by offset days; Calendar is lenient by
     * default, so a day past the month's end rolls over, e.g. offset 3 on the 30th of a 31-day
     * month gives the 2nd of the next month. The time of day is kept.
     */
    public static Calendar calendarWithOffset(int offset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date=new Date();//取时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + offset);
        return calendar;
    }

	/**
	 * Written by onCreate and the picker listener, read by onClick; null until onCreate has run.
	 */
	String selectedDate;
	@Override
	public void onClick(View v) {
		// Confirm reports selectedDate and then falls through to dismiss like the cancel button.
		if (v==sureButton) {
			if (listener!=null) {
				listener.onDateSelected(selectedDate);
			}
		} else if (v==rootLayout){
		}else if (v==childLayout){
			// Returning here skips dismiss, so taps inside the card keep the dialog open while
			// taps on the surrounding root layout close it.
			return;
		}
		dismiss();
	}

	public interface DateSelectListener
	{
		void onDateSelected(String date);
	}

	public void setOnDateSelectListener(DateSelectListener listener)
	{
		this.listener = listener;
	}
}
