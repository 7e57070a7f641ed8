/*
 * Shows a year of months for one teaching place and marks the days returned by the
 * place_apply_date_select request. The "flags" and "type" extras choose where the venue and place
 * come from. getData clears the shared dates list and refills it asynchronously, and the
 * CalendarMonthAdapter built over that same list is notified when the reply arrives. The previous
 * and next year buttons change year, refetch, and install a fresh adapter for the new year. A
 * local broadcast with the action android.intent.action.FINISH closes the screen; its receiver is
 * registered in onCreate and removed in onDestroy.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Venue;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Date;
import melrator.xzd.ihere.com.Bean.Event;
import melrator.xzd.ihere.com.Bean.FloorInfo;
import melrator.xzd.ihere.com.Bean.Venues;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.CalendarMonthAdapter;

public class NewCalendarAct extends BaseActivity implements View.OnClickListener {
    TextView addressText;
    TextView yearText;
    LinearLayout lastYearButton;
    LinearLayout nextYearButton;
    ListView monthList;

    CalendarMonthAdapter calendarAdapter;
    /**
     * Booked dates for the shown year. The same list is passed to every CalendarMonthAdapter, so
     * getData refills it in place instead of replacing it.
     */
    List<Date> dates = new ArrayList<>();
    String type;
    int year;
    Venues venues;
    FloorInfo floorInfo;
    String flags;
    String other;//type为1选中的楼栋名称
    /**
     * The latest date request. getData cancels it before queuing the next one, so a slower reply
     * for the previous year is dropped.
     */
    Call<String> pendingCall;
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_calendar);
        flags = getIntent().getStringExtra("flags");
        // The flags and type extras are required, since equals on a missing one throws. venues is
        // read only when flags is "1".
        if (flags.equals("1")){
            venues = (Venues) getIntent().getSerializableExtra("venues");
        }
        initViews();

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        yearText.setText(year + "年");
        type = getIntent().getStringExtra("type");
        // Type "1" shows the building name from the "other" extra and uses an empty FloorInfo. Any
        // other type needs a "selectFloorInfo" extra and shows its building, floor and code, with
        // the place name in brackets when it has one.
        if (type.equals("1")){
            other = getIntent().getStringExtra("other");
            addressText.setText(other);
            floorInfo = new FloorInfo();
        }else {
            floorInfo = (FloorInfo) getIntent().getSerializableExtra("selectFloorInfo");
            other = "";
            if (!TextUtils.isEmpty(floorInfo.getPlace_name())){
                addressText.setText(floorInfo.getBuilding() + floorInfo.getFloor() + floorInfo.getCode() + "(" + floorInfo.getPlace_name() +  ")");
            }else {
                addressText.setText(floorInfo.getBuilding() + floorInfo.getFloor() + floorInfo.getCode());
            }
        }
        // getData only queues the request. Its reply is handled after onCreate returns, by which
        // point calendarAdapter below is set.
        getData();

        calendarAdapter = new CalendarMonthAdapter(year,type,other,this,floorInfo,dates);
        monthList.setAdapter(calendarAdapter);

        int month = calendar.get(Calendar.MONTH);//0-11
        // Calendar.MONTH is 0 for January, so the month index doubles as the list position of the
        // current month.
        monthList.setSelection(month);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.FINISH");
        localBroadcastManager.registerReceiver(finishReceiver, intentFilter);
    }

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    /**
     * 请求数据
     */
    private void getData() {
        // Cleared before the request, so the old year's dates disappear at once. The adapters read
        // this same list.
        dates.clear();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);

        JSONObject cmd = requestHelper.buildCmdRequest("place_apply_date_select");
        JSONObject json = requestHelper.buildJson("teaching_place_id",floorInfo.getTeaching_place_id(),"year",year + "");
        String signature = requestHelper.computeSignature(requestHelper.putCond(cmd, json));
        Call<String> result = service.getResponse(requestHelper.putCond(cmd, json).toString(), requestHelper.getCurrentTime(), signature);
        if (pendingCall != null) pendingCall.cancel();
        pendingCall = result;
        result.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals("0")){
                        JSONArray msg_list = JsonUtils.optJsonArray(obj, "data");
                        for (int i = 0;i<msg_list.length();i++){
                            // Each entry is split on '-', and parseInt strips leading zeros, so a
                            // month part "03" becomes "3" and an empty part becomes "0". An entry
                            // with fewer than three parts throws; the catch ends the loop and the
                            // redraw is skipped.
                            String[] date = msg_list.getString(i).split("-");

                            Date dates1 = new Date();
                            dates1.setYear(Integer.parseInt(TextUtils.isEmpty(date[0]) ? "0" : date[0]) + "");
                            dates1.setMonth(Integer.parseInt(TextUtils.isEmpty(date[1]) ? "0" : date[1]) + "");
                            dates1.setDay(Integer.parseInt(TextUtils.isEmpty(date[2]) ? "0" : date[2]) + "");
                            // Each returned day gets one blank Event, so that day's event list is
                            // non-empty.
                            List<Event> mList = new ArrayList<>();
                            Event event = new Event();
                            mList.add(event);
                            dates1.setmList(mList);
                            dates.add(dates1);
                        }
                        // The months were drawn before the reply; redraw them with the booked days.
                        calendarAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void initViews() {
        setTitleText("选择日期");
        addressText = findViewById(R.id.address);
        yearText = findViewById(R.id.year);
        lastYearButton = findViewById(R.id.last_year);
        lastYearButton.setOnClickListener(this);
        nextYearButton = findViewById(R.id.next_year);
        nextYearButton.setOnClickListener(this);
        monthList = findViewById(R.id.month_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.last_year://去年
                // The year change refetches into the shared list and swaps in a new adapter for
                // the new year. The reply then notifies that new adapter, because calendarAdapter
                // now points to it.
                year--;
                yearText.setText(year + "年");
                getData();
                calendarAdapter = new CalendarMonthAdapter(year, type, other, this, floorInfo, dates);
                monthList.setAdapter(calendarAdapter);
                break;
            case R.id.next_year://明年
                year++;
                yearText.setText(year + "年");
                getData();
                calendarAdapter = new CalendarMonthAdapter(year, type, other, this, floorInfo, dates);
                monthList.setAdapter(calendarAdapter);
                break;
        }
    }
}
