/*
 * Lets the user pick a day from a one-row strip of dates and a start and end clock time for a
 * venue request, then broadcasts the choice. onCreate drops blank day entries from the list passed
 * in the intent, lays the rest out in a horizontally scrolling grid and loads the booked time
 * slots of the selected day. Tapping a day goes through the handler (what=1) to showTime, which
 * reloads slots, and each finished load returns through the handler (what=2) to refresh the chart.
 * The start and end pickers check each chosen time against the current day's slots in the shared
 * events list before refreshChart draws the range, and the confirm button sends two local
 * broadcasts and closes the screen.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Venue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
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

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Date;
import melrator.xzd.ihere.com.Bean.Event;
import melrator.xzd.ihere.com.Bean.FloorInfo;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.ChartView;
import melrator.xzd.ihere.com.View.DateTimePickerDialog;
import melrator.xzd.ihere.com.adapter.DateAdapter;

public class SelectTimeAct extends Activity implements View.OnClickListener {
    LinearLayout backLayout;
    TextView titleText;
    ScrollView scrollView;
    TextView monthText;
    HorizontalScrollView horizontalScroll;
    private GridView gridView;
    private DateAdapter adapter;
    TextView startTimeText;
    TextView endTimeText;
    TextView sureButton;
    TextView addressText;
    TextView timeText;
    LinearLayout chartLayout;
    ChartView chartView;
    /**
     * Free-text location used when type is "1"; set to an empty string otherwise, and sent with
     * the confirm broadcast either way.
     */
    String other;

    private DateTimePickerDialog picker;
    /**
     * Booked slots of the currently selected day; empty until the first load arrives, then
     * replaced, not merged, by each what=2 message that is still for the selected day.
     */
    List<Event> events=new ArrayList<Event>();
    /**
     * Reused for every redraw; holds the user's chosen start and end text so the chart can draw it
     * over the booked slots.
     */
    Event selectedEvent=new Event();

    FloorInfo floorInfo;
    List<Date> dates;
    /**
     * After onCreate's filtering this indexes the filtered dates list; it is -1 when no "date"
     * extra was passed, which makes showTime hide the date line.
     */
    int selectedIndex=0;//选择的日期
    String type;
    MyApplication app;

    /**
     * Created on the main thread, so both the grid click and the network callback route their UI
     * changes through it.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                     // what=1 carries the tapped grid position as an Integer; showTime then
                     // updates the date line and starts a slot load for that day.
                     selectedIndex= (int) msg.obj;
                    showTime(selectedIndex);
                     break;
                case 2:
                    // what=2 carries the Date whose slot list was just loaded; if it is still the
                    // selected day, its list becomes the events checked by the time pickers.
                    Date da=(Date)msg.obj;
                    // This is a reference comparison: a response for a day the user has since left
                    // is still stored on that Date by loadTimeSlots, but it is not shown.
                    if(da!=dates.get(selectedIndex)) break;
                    events=da.getmList();
                    chartView.setmList(events);
                    chartView.invalidate();
                    break;
            }
        }
    };
    /**
     * True until the first window focus, so the grid auto-scrolls to the selected day once rather
     * than on every return to the screen.
     */
    boolean first=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar is only requested on API 19 and later.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.act_select_time);
        floorInfo= (FloorInfo) getIntent().getSerializableExtra("selectFloorInfo");
        dates= (List<Date>) getIntent().getSerializableExtra("month");
        type=getIntent().getStringExtra("type");
        // The index refers to the list as passed, blanks included; the loop below corrects it.
        selectedIndex=getIntent().getIntExtra("date",-1);
        app= (MyApplication) getApplicationContext();
        bindViews();
        List<Date> dates2=new ArrayList<Date>();
        for(int i=0;i<dates.size();i++){
            // Only entries with a non-empty day are kept, so blank cells in the passed month list
            // are dropped.
            if(!TextUtils.isEmpty(dates.get(i).getDay())){
                if(dates.get(i).isSelect()){
                    String week="";
                    int day=0;
                    // dayOfWeek returns 0 for Sunday; mapping 0 to 7 makes 1 to 7 run Monday to
                    // Sunday, matching the numerals 一 to 日 below.
                    if(dayOfWeek(Integer.parseInt(dates.get(i).getYear()),Integer.parseInt(dates.get(i).getMonth()),Integer.parseInt(dates.get(i).getDay()))==0){
                        day=7;
                    }else{
                        day=dayOfWeek(Integer.parseInt(dates.get(i).getYear()),Integer.parseInt(dates.get(i).getMonth()),Integer.parseInt(dates.get(i).getDay()));
                    }
                    if(day==1){
                        week="一";
                    }else if(day==2){
                        week="二";
                    }else if(day==3){
                        week="三";
                    }else if(day==4){
                        week="四";
                    }else if(day==5){
                        week="五";
                    }else if(day==6){
                        week="六";
                    }else if(day==7){
                        week="日";
                    }
                    timeText.setVisibility(View.VISIBLE);
                    timeText.setText(dates.get(i).getYear() + "年" + dates.get(i).getMonth()
                            + "月" + dates.get(i).getDay()+"日周"+week);
                }
                dates2.add(dates.get(i));
            }else{
                // Each blank entry among the first seven positions shifts the selected index down
                // by one, because it is removed ahead of that day; e.g. three leading blanks with
                // index 10 passed leave the same day at index 7. Blanks past the first seven do
                // not shift it.
                if(i<7){
                    selectedIndex--;
                }
            }
        }
        // The list is refilled in place; from here on every index, selectedIndex included, refers
        // to the filtered entries.
        dates.clear();
        dates.addAll(dates2);
        // setupGrid must run after filtering, because it sizes the grid from dates.size().
        setupGrid();
        adapter = new DateAdapter(this, dates,handler);
        gridView.setAdapter(adapter);
        //设置条目点击监听
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Exactly one entry ends up selected; the tapped position is posted as a what=1
                // message instead of being handled here.
                for(int i=0;i<dates.size();i++){
                    if(i==position){
                        dates.get(i).setSelect(true);
                        Message m=new Message();
                        m.what=1;
                        m.obj=i;
                        handler.sendMessage(m);
                    }else{
                        dates.get(i).setSelect(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
         //月份
        monthText.setText(monthToChinese(dates.get(0).getMonth()));
         // Type "1" means a free-text location from the "other" extra with an empty FloorInfo; any
         // other type builds the address from the floor's building, floor and code, adding the
         // place name in parentheses when it is present.
         if(type.equals("1")){
             other=getIntent().getStringExtra("other");
             addressText.setText(other);
             floorInfo=new FloorInfo();
         }else{
             floorInfo= (FloorInfo) getIntent().getSerializableExtra("selectFloorInfo");
             other="";
             if(!TextUtils.isEmpty(floorInfo.getPlace_name())){
                 addressText.setText(floorInfo.getBuilding()+floorInfo.getFloor()+floorInfo.getCode()+"("+floorInfo.getPlace_name()+")");
             }else{
                 addressText.setText(floorInfo.getBuilding()+floorInfo.getFloor()+floorInfo.getCode());
             }
         }
        // Loads slots for selectedIndex, so the index must already be corrected and in range at
        // this point.
        loadTimeSlots();//加载时间段
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            if(first){
                // Scrolls so the selected column sits about fourth from the left. Example: a 1080
                // px screen gives columnWidth 154; with 30 days and index 10 it scrolls 154*7 =
                // 1078 px. Indices of 3 or less stay at the start, and indices in the last six
                // scroll by columnWidth*(size-6).
                if(selectedIndex>3&&selectedIndex<(dates.size()-6)){
                    horizontalScroll.smoothScrollBy(columnWidth*(selectedIndex-3),0);
                }else if(selectedIndex>=(dates.size()-6)){
                    horizontalScroll.smoothScrollBy(columnWidth*(dates.size()-6),0);
                }else{
                    horizontalScroll.smoothScrollBy(0,0);
                }
                first=false;
            }
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; e.g. 1 dp at density 2.75 gives
     * 3.25, so 3 px.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return  (int) (dp * scale + 0.5f);
    }

    /**
     * Set by setupGrid and read by onWindowFocusChanged for scrolling; zero until setupGrid has
     * run.
     */
    int columnWidth=0;
    /**
     * Puts every date in a single row of columns, each one seventh of the screen width, so seven
     * days are visible and the rest scroll horizontally.
     */
    private void setupGrid() {
        //让GridView填充并均分布局屏幕宽度
        WindowManager systemService = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = systemService.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        columnWidth= width / 7;
        int horizontalSpacing = dpToPx(this,1); //px
        int columns = dates.size();
        // Example: a 1080 px wide screen at density 3 gives columnWidth 154 and spacing 3, so 30
        // days make a grid 157*30 = 4710 px wide inside the horizontal scroll view.
        int gridWidth = (columnWidth + horizontalSpacing) * columns;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);// 设置GridView的布局参数

        gridView.setColumnWidth(columnWidth);//设置列宽
        gridView.setHorizontalSpacing(horizontalSpacing);//设置列表项间水平间隙
        // With NO_STRETCH the columns keep the fixed columnWidth instead of sharing leftover
        // space.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(columns); // 设置列数量=列表集合数


    }
    /**
     * Fetches the booked slots for the day at selectedIndex and stores them on that Date; the
     * result reaches the screen only through the handler.
     */
    private void loadTimeSlots(){
        //加载底部时间
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper request=new RequestHelper(app);
        JSONObject head=request.buildCmdRequest("place_apply_time_select");
        // The date is sent as year-month-day joined exactly as stored, with no padding added here;
        // type "1" sends place id "0" since no floor was chosen.
        JSONObject body=request.buildJson("date",dates.get(selectedIndex).getYear()+"-"+dates.get(selectedIndex).getMonth()+"-"+dates.get(selectedIndex).getDay(),
                "teaching_place_id",type.equals("1")?"0":floorInfo.getTeaching_place_id());
        // The signature is computed over the combined head and body; that combination is rebuilt
        // below as the request text and sent together with the current time and the signature.
        String signature = request.computeSignature(request.putCond(head,body));

        // Captured so the response is stored on the day that was requested, even if selectedIndex
        // changes while the call is in flight.
        final int index=selectedIndex;
        Call<String> call = apiService.getResponse(request.putCond(head,body).toString(), request.getCurrentTime(), signature);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> respond) {
                try {
                    String body = respond.body();
                    JSONObject jsonObject = new JSONObject(body);
                    // Only code "0" replaces the day's slot list; for any other code the message
                    // below still goes out and the day keeps whatever list it already had.
                    if(jsonObject.getString("code").equals("0")){
                        JSONArray jsonArray0= JsonUtils.optJsonArray(jsonObject, "data");
                        List<Event> eventList=new ArrayList<>();
                        for (int k=0;k<jsonArray0.length();k++){
                            JSONObject obj=jsonArray0.getJSONObject(k);
                            Event bean=new Event();
                            // Each slot keeps the raw begin_time and end_time strings; the pickers
                            // later take characters 11 to 16 of them as HH:mm, so they must be at
                            // least 16 characters long.
                            bean.setStart_time(JsonUtils.optString(obj, "begin_time"));
                            bean.setEnd_time(JsonUtils.optString(obj, "end_time"));
                            eventList.add(bean);
                        }
                        dates.get(index).setmList(eventList);
                    }
                    Message m=new Message();
                    m.what=2;
                    m.obj=dates.get(index);
                    handler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures are only logged; the chart and events keep whatever they held
                // before.
                t.printStackTrace();
            }
        });

    }

    /**
     * Looks up the views and registers this activity as the click listener for back, start time,
     * end time and confirm.
     */
    private void bindViews(){
        titleText=(TextView) findViewById(R.id.title);
        titleText.setText("选择时间");
        monthText=(TextView) findViewById(R.id.monthtime);
        backLayout=(LinearLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(this);
        scrollView=(ScrollView) findViewById(R.id.scroll_view);
        addressText=(TextView) findViewById(R.id.address);
        horizontalScroll=(HorizontalScrollView) findViewById(R.id.hor_scroll_view);
        gridView=(GridView) findViewById(R.id.grid_view);
        timeText=(TextView) findViewById(R.id.time);
        startTimeText=(TextView) findViewById(R.id.start_time);
        startTimeText.setOnClickListener(this);
        endTimeText=(TextView) findViewById(R.id.end_time);
        endTimeText.setOnClickListener(this);
        sureButton=(TextView) findViewById(R.id.sure);
        sureButton.setOnClickListener(this);
        chartLayout=(LinearLayout) findViewById(R.id.tubiao_layout);
        chartView=(ChartView) findViewById(R.id.chart_view);
    }
    /**
     * 月份转换
     */
    public String monthToChinese(String month){
        switch (month){
            case "1":
                month="一月";
                break;
            case "2":
                month="二月";
                break;
            case "3":
                month="三月";
                break;
            case "4":
                month="四月";
                break;
            case "5":
                month="五月";
                break;
            case "6":
                month="六月";
                break;
            case "7":
                month="七月";
                break;
            case "8":
                month="八月";
                break;
            case "9":
                month="九月";
                break;
            case "10":
                month="十月";
                break;
            case "11":
                month="十一月";
                break;
            case "12":
                month="十二月";
                break;
        }
        return month;
    }


    @Override
    public void onClick(View view) {
        // The start and end cases mirror each other, differing only in which text is set, checked
        // against the other and restored.
        switch (view.getId()) {
            case R.id.start_time:// 开始时间
                // Each tap makes a new picker whose callback receives a "yyyy-MM-dd HH:mm" string;
                // only its HH:mm part, from index 11 on, is shown.
                picker = new DateTimePickerDialog(SelectTimeAct.this, new DateTimePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String Date) {
                        // With no booked slots the time is taken as picked, and the chart is
                        // redrawn once the other end is also set.
                        if (events.size() == 0) {
                            startTimeText.setText(Date.substring(11));
                            if (!TextUtils.isEmpty(endTimeText.getText().toString())) {
                                refreshChart();
                            }
                        } else {
                            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            boolean flag=true;
                            for (int i=0;i<events.size();i++){
                                try {
                                    // The picker's day is not the booked day, so the slot's clock times
                                    // are put on the picker's day before comparing.
                                    long start=sf.parse(Date.substring(0,11)+events.get(i).getStart_time().substring(11,16)).getTime();
                                    long end=sf.parse(Date.substring(0,11)+events.get(i).getEnd_time().substring(11,16)).getTime();
                                    long match=sf.parse(Date).getTime();
                                    // Strict comparisons let a time fall on a slot's edge: with a
                                    // 09:00–10:00 slot, 09:00 or 10:00 passes and 09:30 is
                                    // refused.
                                    if(match>start&&match<end){
                                        flag=false;
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(flag){
                                // Kept so the text can be restored if the new range is refused
                                // below.
                                String oldStart=startTimeText.getText().toString();
                                startTimeText.setText(Date.substring(11));
                                if (!TextUtils.isEmpty(endTimeText.getText().toString())) {
                                    if(events.size()==0){
                                        refreshChart();
                                    }else{
                                        boolean free=true;
                                        for(int i=0;i<events.size();i++){
                                            try {
                                                long start=sf.parse("1990-01-01 "+events.get(i).getStart_time().substring(11,16)).getTime();
                                                long end=sf.parse("1990-01-01 "+events.get(i).getEnd_time().substring(11,16)).getTime();
                                                long s=sf.parse("1990-01-01 "+startTimeText.getText().toString()).getTime();
                                                long e=sf.parse("1990-01-01 "+endTimeText.getText().toString()).getTime();
                                                // This rejects a range that contains a booked slot's
                                                // start, counting the chosen start itself. A slot
                                                // starting exactly at the chosen end does not block.
                                                if(start>=s&&start<e){
                                                    free=false;
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if(!free){
                                            Toast.makeText(SelectTimeAct.this,"当前选择时间段包含其他时间段",Toast.LENGTH_SHORT).show();
                                            startTimeText.setText(oldStart);
                                        }else if(endTimeText.getText().toString().compareTo(startTimeText.getText().toString())<0){
                                            Toast.makeText(SelectTimeAct.this,"结束时间不能早于开始时间",Toast.LENGTH_SHORT).show();
                                            startTimeText.setText(oldStart);
                                        }else{
                                            refreshChart();
                                        }
                                    }
                                }
                            }else{
                                Toast.makeText(SelectTimeAct.this,"当前选择时间在已选时间段中",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, "1900-01-01 00:00", "3000-01-01 00:00");
                picker.prepare();
                picker.setTimeVisible(true);
                // Opens on the current start time, or midnight when none is set; the fixed date
                // part only carries the time into the picker.
                if (startTimeText.getText().toString().equals("")) {
                    picker.show("1900-01-01 00:00");
                } else {
                    picker.show("1900-01-01 " + startTimeText.getText().toString());
                }
                break;
            case R.id.end_time:// 结束时间
                // Same checks as the start picker with the roles of start and end swapped; a
                // refused end restores oldEnd.
                picker = new DateTimePickerDialog(SelectTimeAct.this, new DateTimePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String Date) {
                        if (events.size() == 0) {
                            endTimeText.setText(Date.substring(11));
                            if (!TextUtils.isEmpty(startTimeText.getText().toString())) {
                                refreshChart();
                            }
                        } else {
                            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            boolean flag=true;
                            for (int i=0;i<events.size();i++){
                                try {
                                    // The picker's day is not the booked day, so the slot's clock times
                                    // are put on the picker's day before comparing.
                                    long start=sf.parse(Date.substring(0,11)+events.get(i).getStart_time().substring(11,16)).getTime();
                                    long end=sf.parse(Date.substring(0,11)+events.get(i).getEnd_time().substring(11,16)).getTime();
                                    long match=sf.parse(Date).getTime();
                                    if(match>start&&match<end){
                                        flag=false;
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(flag){
                                String oldEnd=endTimeText.getText().toString();
                                endTimeText.setText(Date.substring(11));
                                if (!TextUtils.isEmpty(startTimeText.getText().toString())) {
                                    if(events.size()==0){
                                        refreshChart();
                                    }else{
                                        boolean free=true;
                                        for(int i=0;i<events.size();i++){
                                            try {
                                                long start=sf.parse("1990-01-01 "+events.get(i).getStart_time().substring(11,16)).getTime();
                                                long end=sf.parse("1990-01-01 "+events.get(i).getEnd_time().substring(11,16)).getTime();
                                                long s=sf.parse("1990-01-01 "+startTimeText.getText().toString()).getTime();
                                                long e=sf.parse("1990-01-01 "+endTimeText.getText().toString()).getTime();
                                                if(start>=s&&start<e){
                                                    free=false;
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if(!free){
                                            Toast.makeText(SelectTimeAct.this,"当前选择时间段包含其他时间段",Toast.LENGTH_SHORT).show();
                                            endTimeText.setText(oldEnd);
                                        }else if(endTimeText.getText().toString().compareTo(startTimeText.getText().toString())<0){
                                            Toast.makeText(SelectTimeAct.this,"结束时间不能早于开始时间",Toast.LENGTH_SHORT).show();
                                            endTimeText.setText(oldEnd);
                                        }else{
                                            refreshChart();
                                        }
                                    }
                                }
                            }else{
                                Toast.makeText(SelectTimeAct.this,"当前选择时间在已选时间段中",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, "1900-01-01 00:00", "3000-01-01 00:00");
                picker.prepare();
                picker.setTimeVisible(true);
                if (endTimeText.getText().toString().equals("")) {
                    picker.show("1900-01-01 00:00");
                } else {
                    picker.show("1900-01-01 " + endTimeText.getText().toString());
                }
                break;
            case R.id.sure:// 确定
                // FINISH is broadcast first, then SURE carrying the floor, the selected Date,
                // type, other text and both time texts; the time extras are the CharSequence from
                // getText, not Strings.
                LocalBroadcastManager broadcastManager0 = LocalBroadcastManager.getInstance(this);
                Intent intent0 = new Intent("android.intent.action.FINISH");
                broadcastManager0.sendBroadcast(intent0);
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                Intent intent = new Intent("android.intent.action.SURE");
                intent.putExtra("selectFloorInfo",floorInfo);
                intent.putExtra("date",dates.get(selectedIndex));
                intent.putExtra("type",type);
                intent.putExtra("other",other);
                intent.putExtra("start_time",startTimeText.getText());
                intent.putExtra("end_time",endTimeText.getText());
                broadcastManager.sendBroadcast(intent);
                finish();
                break;
            case R.id.back:// 返回
                finish();
                break;
        }
    }

    /**
     * Returns 0 for Sunday through 6 for Saturday, since Calendar numbers Sunday as 1; month is
     * 1-based here and shifted for Calendar's 0-based months.
     */
    public static int dayOfWeek(int year, int month, int day) {
        Calendar c=Calendar.getInstance();
        c.set(Calendar.YEAR,year);
        c.set(Calendar.MONTH, month-1);
        c.set(Calendar.DAY_OF_MONTH, day);
        return c.get(Calendar.DAY_OF_WEEK)-1;
    }
    /**
     * 显示所选日期并加载该日时间段
     */
    private void showTime(int day){
        // A negative index, as when no "date" extra was passed, hides the date line and loads
        // nothing.
        if(day>=0){
            String week="";
            int day1=0;
            if(dayOfWeek(Integer.parseInt(dates.get(day).getYear()),Integer.parseInt(dates.get(day).getMonth()),Integer.parseInt(dates.get(day).getDay()))==0){
                day1=7;
            }else{
                day1=dayOfWeek(Integer.parseInt(dates.get(day).getYear()),Integer.parseInt(dates.get(day).getMonth()),Integer.parseInt(dates.get(day).getDay()));
            }
            if(day1==1){
                week="一";
            }else if(day1==2){
                week="二";
            }else if(day1==3){
                week="三";
            }else if(day1==4){
                week="四";
            }else if(day1==5){
                week="五";
            }else if(day1==6){
                week="六";
            }else if(day1==7){
                week="日";
            }
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(dates.get(day).getYear() + "年" + dates.get(day).getMonth()
                    + "月" + dates.get(day).getDay()+"日周"+week);
            // Every day change starts a new load; its result comes back through the handler as
            // what=2.
            loadTimeSlots();
        }else{
            timeText.setVisibility(View.GONE);
        }
    }
    /**
     * 绘制所选时间段并滚动到开始时间
     */
    private void refreshChart(){
        // Reached only after the start text has been set, which the hour parse below needs.
        selectedEvent.setStart_time(startTimeText.getText().toString());
        selectedEvent.setEnd_time(endTimeText.getText().toString());
        chartView.setmList(events);
        chartView.setEvent(selectedEvent);
        chartView.invalidate();
        // Treats the chart's bottom as 24 equal hour rows and scrolls to the start hour less 100
        // px, using integer division; e.g. bottom 2400 and start 08:30 give 100*8-100 = 700, while
        // a start of 00:xx gives -100, clamped to 0.
        int y = chartView.getBottom()/24*Integer.parseInt(startTimeText.getText().toString().substring(0, 2))-100;
        scrollView.scrollTo(0,y<0?0:y);
    }

}
