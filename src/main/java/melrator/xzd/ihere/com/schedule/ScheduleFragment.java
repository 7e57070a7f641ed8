/*
 * Loads the timetable of one school-calendar week and shows it as time-slot rows with one column
 * per weekday. The header of each column gets that day's date. The week comes from weekDay: its
 * school_calendar_id selects the rows, and its start_week dates the headers. The subject is a
 * class, or else a teacher or the logged-in user. onCreateView, updateWeek and updateClasses each
 * clear courseList, then call loadCourses and bindWeekDates. loadCourses posts a signed request,
 * builds time-slot maps from the reply, fills them with Course objects keyed by week_day, and
 * hands the result to the handler. The handler closes the loading dialog and refreshes the adapter
 * or shows a toast. requestSeq lets only the newest request's reply through.
 */
package melrator.xzd.ihere.com.schedule;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.Bean.WeekDay;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.CourseGridAdapter;

/**
 * Shows one calendar week of a class when classes is non-null, otherwise of a teacher. The
 * constructor also keeps weekDay, weekOffset, teacher and classes in the arguments, from which a
 * re-created fragment takes them back.
 */
public class ScheduleFragment extends Fragment {
    /**
     * A new dialog is made per load. Only the handler closes it, so a stale reply that returns
     * early leaves it to the newer load's reply.
     */
    LoadingDialog loadingDialog;

    private TextView mondayText;
    private TextView tuesdayText;
    private TextView wednesdayText;
    private TextView thursdayText;
    private TextView fridayText;
    private TextView saturdayText;
    private TextView sundayText;
    private ListView listView;
    CourseGridAdapter adapter;
    /**
     * One HashMap per time slot, with keys cs, bt, et and name for section, begin time, end time
     * and label. Each week_day value from the course rows maps to that day's Course. The
     * lunch-break row carries only name.
     */
    private List<HashMap> courseList = new ArrayList<HashMap>();
    MyApplication app;
    /**
     * Must be non-null whenever loadCourses or bindWeekDates runs: the request reads its
     * school_calendar_id, and the headers read its start_week.
     */
    WeekDay weekDay;
    /**
     * 0 marks the week containing today. Any other value only switches bindWeekDates from
     * highlighting today to resetting every header to white.
     */
    int weekOffset;
    Teacher teacher;
    Classes classes;
    /**
     * Counts loads. Each callback compares the value captured at its start with the current one,
     * to spot a reply that a later load has superseded.
     */
    private int requestSeq;


    /**
     * Every reply of the newest request ends here, on the looper of the thread that built the
     * fragment. what 0 refreshes the list, what 1 shows msg.obj as a long toast, and both close
     * the dialog first.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(loadingDialog.isShowing())
                loadingDialog.dismiss();

            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    String  message=(String) msg.obj;
                    // A reply may arrive after detach. The toast is then skipped, but the dialog
                    // is still dismissed.
                    if(getActivity()!=null)
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * The system uses this when re-creating the fragment. app stays null, and onCreateView
     * restores weekDay, weekOffset, teacher and classes from the arguments.
     */
    public ScheduleFragment() {
    }
    public ScheduleFragment(MyApplication app,WeekDay weekDay,int weekOffset,Teacher teacher,Classes classes) {
        this.app=app;
        this.weekDay=weekDay;
        this.weekOffset=weekOffset;
        this.teacher=teacher;
        this.classes=classes;
        Bundle args=new Bundle();
        args.putSerializable("weekDay",weekDay);
        args.putInt("weekOffset",weekOffset);
        args.putSerializable("teacher",teacher);
        args.putSerializable("classes",classes);
        setArguments(args);
    }
    /**
     * Changes the subject class. Once the view exists, the list empties at once, and then the data
     * and headers reload. Before that, onCreateView picks up the new field.
     */
    public void updateClasses(Classes classes){
        this.classes=classes;
        courseList.clear();
        if(adapter!=null){
            adapter.notifyDataSetChanged();
            loadCourses();
            bindWeekDates();
        }
    }

    /**
     * Moves to another week. The headers and highlight are rebuilt along with the data. weekDay
     * must be non-null here once the view exists, because loadCourses reads it.
     */
    public void updateWeek(WeekDay weekDay,int weekOffset){
        this.weekDay=weekDay;
        this.weekOffset=weekOffset;
        courseList.clear();
        if(adapter!=null){
            adapter.notifyDataSetChanged();
            loadCourses();
            bindWeekDates();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View  view= inflater.inflate(R.layout.fragment_schedule, null);
        // Only the full constructor sets app, so null means the fragment was rebuilt from its
        // arguments.
        if(app==null){
            app=(MyApplication) getActivity().getApplicationContext();
            weekDay=(WeekDay) getArguments().getSerializable("weekDay");
            weekOffset=getArguments().getInt("weekOffset");
            teacher=(Teacher) getArguments().getSerializable("teacher");
            classes=(Classes) getArguments().getSerializable("classes");
        }
        // initViews creates adapter, which the callback and handler use, so it must come before
        // loadCourses.
        initViews(view);
        // With no week yet, nothing is requested and the headers keep their layout text until
        // updateWeek supplies one.
        if(weekDay!=null){
            // courseList outlives the view, so without this a re-created view would stack a second
            // set of slots on the old ones.
            courseList.clear();
            loadCourses();
            bindWeekDates();
        }
return view;
    }





    private void loadCourses(){

        // Each load takes the next number before the request starts. If loads 1 and 2 are issued
        // quickly, a reply to load 1 arriving afterwards finds requestSeq at 2 and is dropped. The
        // earlier call is not cancelled, only ignored.
        final int seq = ++requestSeq;
        // The previous load's dialog is closed first, since the field is about to point at a new
        // one.
        if(loadingDialog!=null&&loadingDialog.isShowing())
            loadingDialog.dismiss();
        loadingDialog = new LoadingDialog(getActivity(), "数据加载中...");
        loadingDialog.show();

        // 创建 Retrofit 实例
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper help = new RequestHelper(app);

        // 1. 构建 cmd 部分
        JSONObject cmd = help.buildCmdRequest("get_school_courses_schedule");

        // 2. 构建 cond 部分
        String user_id="0";
        String grade_id="0";
        // A class takes precedence: its grade id is sent with user_id "0". Otherwise user_id comes
        // from teacher, or from the logged-in user when teacher is null, and grade_id stays "0".
        if(classes!=null){
            grade_id=classes.getGrade_id();
        }else{
            user_id=teacher!=null?teacher.getUser_id():app.getUserInfo().getUserId();
        }
        // Instead of a week_day, this command is given school_calendar_id, which is what ties the
        // reply to the chosen week.
        JSONObject cond = help.buildJson(
                "user_id", user_id,
                "school_term",app.getUserInfo().getCur_school_term(),
                "school_year", app.getUserInfo().getCur_school_year(),
                "grade_id", grade_id,
                "school_calendar_id", weekDay.getSchool_calendar_id()

        );

        // 3. 添加分页信息（直接截取前部分数据）
        JSONObject pageInfo = new JSONObject();
        // Only the first page of up to 100 rows is requested.
        try {
            pageInfo.put("limit","100");
            pageInfo.put("pageIdx", "1");
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // 5. 计算签名
        String sign = help.computeSignature(help.putPage(help.putCond(cmd, cond),pageInfo));

        // 4. 合并 cmd 和 cond，并转换为 JSON 字符串
        JSONObject requestBody = help.putPage(help.putCond(cmd, cond),pageInfo);

        // The signature passed here was computed over a body built from the same cmd, cond and
        // pageInfo as the body sent, and it travels with the current time.
        Call<String> call = apiService.getResponse(requestBody.toString(), help.getCurrentTime(), sign);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                // A reply to a superseded load returns without touching courseList or the handler,
                // so it cannot mix its slots into the newer week's list.
                if(seq!=requestSeq)
                    return;
                try {

                    // The scalars converter gives the raw String. A null or non-JSON body throws
                    // into the catch block.
                    String jsonStr = response.body();
                    JSONObject rsp = new JSONObject(jsonStr);
                    if(JsonUtils.optString(rsp, "code").equals("0")){

                        // Each ctime.Data entry is read as [section, begin, end, label]. For
                        // example, ["1","08:00:00","08:45:00",label] gives a map with cs "1". A
                        // section of 0 or less is skipped, and a non-numeric one throws into the
                        // catch block.
                        JSONArray times = JsonUtils.optJsonArray(JsonUtils.optJsonObject(rsp,"ctime"),"Data");

                        if(times.length()>0){
                            HashMap hashMap;
                            for(int i=0;i<times.length();i++){
                                JSONArray jd=(JSONArray) times.opt(i);
                                hashMap=new HashMap();
                                hashMap.put("cs",jd.optString(0));
                                hashMap.put("bt",jd.optString(1));
                                hashMap.put("et",jd.optString(2));
                                hashMap.put("name",jd.optString(3));
                                if(Integer.parseInt((String)hashMap.get("cs"))>0){
                                    courseList.add(hashMap);
                                }
                            }
                        }

                        // getCell looks up colMap by field name, and colMap's size is the row
                        // width given to parseRows.
                        RequestHelper requestHelper = new RequestHelper(app);
                        // 1. 构建字段到列索引的映射
                        HashMap<String, Integer> colMap = requestHelper.getColumnIndexMap(jsonStr);

                        // 2. 提取数据行
                        String[][] dataRows = requestHelper.parseRows( colMap.size(),jsonStr);

                        // A null row set shows the same "没有数据" toast as an empty one, without
                        // refreshing the adapter.
                        if(dataRows!=null) {
                            // Besides the common fields, each Course here also gets special. It is
                            // then stored in slot class_section minus one under its week_day.
                            // Section "2" on week_day "5" goes into courseList.get(1) under key
                            // "5". This needs the kept slots to be sections 1, 2, 3 and so on, in
                            // order. A section past the end throws into the catch block.
                            for (int i = 0; i < dataRows.length; i++) {
                                Course course=new Course();
                                // 3. 获取字段值
                                course.setSpecial(requestHelper.getCell(colMap, dataRows, i, "special"));
                                course.setClass_name(requestHelper.getCell(colMap, dataRows, i, "class_name"));
                                course.setTeacher_name(requestHelper.getCell(colMap, dataRows, i, "teacher_name"));
                                course.setWeek_day(requestHelper.getCell(colMap, dataRows, i, "week_day"));
                                course.setHalf_day(requestHelper.getCell(colMap, dataRows, i, "half_day"));
                                course.setClass_section(requestHelper.getCell(colMap, dataRows, i, "class_section"));
                                course.setUser_id(requestHelper.getCell(colMap, dataRows, i, "user_id"));
                                course.setCourse_name(requestHelper.getCell(colMap, dataRows, i, "course_name"));
                                course.setCourse_id(requestHelper.getCell(colMap, dataRows, i, "course_id"));
                                course.setClass_id(requestHelper.getCell(colMap, dataRows, i, "class_id"));
                                course.setGrade_no(requestHelper.getCell(colMap, dataRows, i, "grade_no"));
                                course.setMobile_number(requestHelper.getCell(colMap, dataRows, i, "mobile_number"));
                                course.setBegin_time(requestHelper.getCell(colMap, dataRows, i, "begin_time"));
                                course.setEnd_time(requestHelper.getCell(colMap, dataRows, i, "end_time"));
                                course.setName(requestHelper.getCell(colMap, dataRows, i, "name"));
                                course.setGrade_id(requestHelper.getCell(colMap, dataRows, i, "grade_id"));


                                //5. 放入集合
                                courseList.get(Integer.parseInt(course.getClass_section()) - 1).put(course.getWeek_day(), course);
                            }
                            // Removes slots whose begin and end are both "00:00:00" or both empty,
                            // including any courses already placed in them. The i-- re-checks the
                            // element that moved into the freed index.
                            for (int i = 0; i < courseList.size(); i++) {
                                if (((courseList.get(i).get("bt").equals("00:00:00")&&courseList.get(i).get("et").equals("00:00:00"))||(TextUtils.isEmpty(courseList.get(i).get("bt").toString())&&TextUtils.isEmpty(courseList.get(i).get("et").toString())))) {
                                    courseList.remove(i);
                                    i--;
                                }

                            }



                            // Adds a single "午休时间" row before the first slot after index 0 whose
                            // label starts with neither "早" nor "上". For labels 早读, 上午1, 下午1 it
                            // goes in at index 2. Slot 0 is never tested.
                            for (int i = 1; i < courseList.size(); i++) {
                                if (!courseList.get(i).get("name").toString().startsWith("早") && !courseList.get(i).get("name").toString().startsWith("上")) {
                                    HashMap hashMap = new HashMap();
                                    hashMap.put("name", "午休时间");
                                    courseList.add(i, hashMap);
                                    break;
                                }

                            }



                            // With no course rows the slots are already built, so the adapter is
                            // notified and a "没有数据" toast is shown.
                            if(dataRows.length==0){
                                adapter.notifyDataSetChanged();
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "没有数据";
                                handler.sendMessage(msg);
                                return;
                            }


                            //加载成功，通知更新
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }else{
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        }


                    }else{
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtils.optString(rsp, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Shows whatever part of the list was built before the exception, then the
                    // message as a toast.
                    adapter.notifyDataSetChanged();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                // A failure of a superseded load is silent. The newer load reports its own result
                // and closes the dialog.
                if(seq!=requestSeq)
                    return;
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });

    }
    /**
     * Each header shows the weekday name over a small second line holding its date. Monday takes
     * start_week itself, and Tuesday to Sunday add 1 to 6 days to it. For weekOffset 0 only
     * today's column is set to the highlight colour.
     */
    private void bindWeekDates(){
        long current=System.currentTimeMillis();//当前时间毫秒数
        Date today = new Date(current);//将毫秒数转换成date
        // Locale.CHINA makes the "E" pattern yield names in the 周一 form that the comparisons below
        // expect.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("E", Locale.CHINA);
        mondayText.setText(Html.fromHtml("周一" + "<br/><font ><small>" + DateUtils.formatMonthDayDash(weekDay.getStart_week()) + "</small></font>"));
        tuesdayText.setText(Html.fromHtml("周二" + "<br/><font ><small>" + DateUtils.addDaysFormatted(weekDay.getStart_week(), 1) + "</small></font>"));
        wednesdayText.setText(Html.fromHtml("周三"+"<br/><font ><small>" +DateUtils.addDaysFormatted(weekDay.getStart_week(), 2) +"</small></font>"));
        thursdayText.setText(Html.fromHtml("周四" + "<br/><font ><small>" + DateUtils.addDaysFormatted(weekDay.getStart_week(), 3) + "</small></font>"));
        fridayText.setText(Html.fromHtml("周五"+"<br/><font ><small>"+DateUtils.addDaysFormatted(weekDay.getStart_week(), 4)+"</small></font>"));
        saturdayText.setText(Html.fromHtml("周六"+"<br/><font ><small>"+DateUtils.addDaysFormatted(weekDay.getStart_week(), 5)+"</small></font>"));
        sundayText.setText(Html.fromHtml("周日" +"<br/><font ><small>"+DateUtils.addDaysFormatted(weekDay.getStart_week(), 6)+"</small></font>"));


       // Only the current week looks up today. Other weeks reset all seven columns to white.
       if(weekOffset==0){
           // Columns other than today's keep their current background. The white reset happens
           // only in the branch for other weeks.
           if(simpleDateFormat.format(today).equals("周一")){
               mondayText.setBackgroundColor(Color.parseColor("#E24156"));
           }else if(simpleDateFormat.format(today).equals("周二")){
               tuesdayText.setBackgroundColor(Color.parseColor("#E24156"));
           }else if(simpleDateFormat.format(today).equals("周三")){
               wednesdayText.setBackgroundColor(Color.parseColor("#E24156"));
           }else if(simpleDateFormat.format(today).equals("周四")){
               thursdayText.setBackgroundColor(Color.parseColor("#E24156"));
           }else if(simpleDateFormat.format(today).equals("周五")){
               fridayText.setBackgroundColor(Color.parseColor("#E24156"));
           }else if(simpleDateFormat.format(today).equals("周六")){
               saturdayText.setBackgroundColor(Color.parseColor("#E24156"));
           }else{
               sundayText.setBackgroundColor(Color.parseColor("#E24156"));
           }

       }else{

           // A previous week-0 view may have left one column highlighted, so all seven are set
           // back to white.
           mondayText.setBackgroundColor(Color.parseColor("#FFFFFF"));
           tuesdayText.setBackgroundColor(Color.parseColor("#FFFFFF"));
           wednesdayText.setBackgroundColor(Color.parseColor("#FFFFFF"));
           thursdayText.setBackgroundColor(Color.parseColor("#FFFFFF"));
           fridayText.setBackgroundColor(Color.parseColor("#FFFFFF"));
           saturdayText.setBackgroundColor(Color.parseColor("#FFFFFF"));
           sundayText.setBackgroundColor(Color.parseColor("#FFFFFF"));
       }

    }
    /**
     * Binds zhou1 to zhou7 to Monday through Sunday, and binds the list. The adapter gets
     * courseList and a flag that is true when a class is shown. The flag is evaluated only here,
     * and later updates keep this same adapter.
     */
    private void initViews(View parent){
        mondayText = parent.findViewById(R.id.zhou1);
        tuesdayText = parent.findViewById(R.id.zhou2);
        wednesdayText = parent.findViewById(R.id.zhou3);
        thursdayText = parent.findViewById(R.id.zhou4);
        fridayText =parent.findViewById(R.id.zhou5);
        saturdayText = parent.findViewById(R.id.zhou6);
        sundayText = parent.findViewById(R.id.zhou7);
        listView = parent.findViewById(R.id.listview);

        adapter=new CourseGridAdapter(getActivity(),courseList, classes!=null);
        listView.setAdapter(adapter);
    }





}
