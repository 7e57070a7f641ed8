/*
 * Shows a weekly timetable for a class, a teacher, or the signed-in user, depending on which
 * object the launching intent carries. onCreate reads the intent extras, binds the views and sets
 * the title. loadSchedule then sends a signed request through Retrofit, and highlightToday tints
 * the header cell for today's weekday. The response callback fills courseRows in place. That list
 * is the one the adapter received in bindViews, so bindViews must run first. The callback then
 * posts a message to handler, which closes the loading dialog and either refreshes the list or
 * shows a toast.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.Curriculum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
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
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseAct;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.CurriculumAdapter;

public class CurriculumAct extends BaseAct {

    protected TextView classButton, teacherButton, titleView;
    public LinearLayout backLayout;
    private TextView mondayView, tuesdayView, wednesdayView, thursdayView, fridayView, saturdayView, sundayView;
    Teacher teacher;
    Classes classes;
    private ListView listView;
    /**
     * One map per lesson section, with keys "cs", "bt", "et" and "name", plus one key per weekday
     * value that maps to a Course. The adapter holds this same list, so it is changed in place and
     * never reassigned.
     */
    private List<HashMap> courseRows = new ArrayList<HashMap>();
    CurriculumAdapter adapter;
    LoadingDialog loadingDialog;
    String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.act_curriculums);

        tag = (String) getIntent().getSerializableExtra("tag");
        teacher = (Teacher) getIntent().getSerializableExtra("teacherModel");
        // When both objects are present, the class takes precedence over the teacher, both for the
        // title and for the request parameters.
        classes = (Classes) getIntent().getSerializableExtra("classModel");

        bindViews();
        bindClickListeners();

        if (classes != null) {
            setTitleText(classes.getClass_name());
        } else if (teacher != null) {
            setTitleText(teacher.getTeacher_name());
        } else {
            setTitleText("课程表");
        }

        loadSchedule();
        highlightToday();
    }

    private void bindClickListeners() {
        this.classButton.setText("班级");

        this.classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClassList();
            }
        });

        this.teacherButton.setText("老师");

        this.teacherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTeacherList();
            }
        });
    }

    private void openClassList() {
        Intent intent = new Intent();
        intent.setClass(this, CurriculumSelectClass.class);
        startActivity(intent);
    }

    private void openTeacherList() {
        Intent intent = new Intent();
        intent.setClass(this, CurriculumSelectTeacher.class);
        startActivity(intent);
    }

    private void highlightToday() {
        // 获取当前时间
        long timestamp = System.currentTimeMillis();
        Date date = new Date(timestamp);

        // The "E" pattern with Locale.CHINA gives short weekday names such as "周一", which are
        // compared below. Any value that matches none of the first six names falls through to the
        // Sunday cell.
        SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.CHINA);

        // 周一
        if (sdf.format(date).equals("周一")) {
            this.mondayView.setBackgroundColor(Color.parseColor("#E24156"));
        } else if (sdf.format(date).equals("周二")) {
            this.tuesdayView.setBackgroundColor(Color.parseColor("#E24156"));
        } else if (sdf.format(date).equals("周三")) {
            this.wednesdayView.setBackgroundColor(Color.parseColor("#E24156"));
        } else if (sdf.format(date).equals("周四")) {
            this.thursdayView.setBackgroundColor(Color.parseColor("#E24156"));
        } else if (sdf.format(date).equals("周五")) {
            this.fridayView.setBackgroundColor(Color.parseColor("#E24156"));
        } else if (sdf.format(date).equals("周六")) {
            this.saturdayView.setBackgroundColor(Color.parseColor("#E24156"));
        } else { // 周日
            this.sundayView.setBackgroundColor(Color.parseColor("#E24156"));
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // 重写handleMessage()方法，此方法在UI线程运行
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (loadingDialog.isShowing() == true) {
                loadingDialog.dismiss();
            }

            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    String smsg = (String) msg.obj;
                    Toast.makeText(CurriculumAct.this, smsg, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void loadSchedule() {
        // The dialog stays up until handler receives either a success or an error message.
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        // Retrofit requires a base URL that ends in "/", which is why one is appended to the
        // configured API address.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(ap);
        JSONObject reqjo = helper.buildCmdRequest("get_courses_schedule");

        // In class mode the request sends user_id "0" and the class's grade id. In teacher mode it
        // sends the teacher's user id. Otherwise it sends the signed-in user's id with grade "0".
        // week_day is "0" in every case.
        String userId = "0";
        String weekDay = "0", gradeId = "0";

        if (classes != null) {
            weekDay = "0";
            gradeId = classes.getGrade_id();
        } else if (teacher != null) {
            userId = teacher.getUser_id();
        } else {
            userId = ap.getUserInfo().getUserId();
        }

        JSONObject args = helper.buildJson("user_id", userId, "school_term", ap.getUserInfo().getCur_school_term(), "school_year", ap.getUserInfo().getCur_school_year(), "grade_id", gradeId, "week_day", weekDay);

        //page=====================================
        JSONObject page = new JSONObject();
        // Asks for the first page of at most 100 records.
        try {
            page.put("limit", "100");
            page.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The signature is computed from the request with its condition and page attached. The
        // body sent on the next lines is built the same way, so the two must stay in step.
        String m = helper.computeSignature(helper.putPage(helper.putCond(reqjo, args), page));

        String instr = helper.putPage(helper.putCond(reqjo, args), page).toString();

        Call<String> call = service.getResponse(instr, helper.getCurrentTime(), m);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String data = response.body();
                    JSONObject jo = new JSONObject(data);

                    // A "code" of "0" means success. Any other code shows the server's "msg" text
                    // as a toast.
                    if (JsonUtils.optString(jo, "code").equals("0")) {
                        JSONObject ctime = JsonUtils.optJsonObject(jo, "ctime");
                        // ctime.Data is an array of arrays in the form [section, begin time, end
                        // time, name]. For example, ["3","10:00:00","10:45:00","x"] becomes a row
                        // whose cs is "3". Rows with a section of 0 or less are dropped. A
                        // non-numeric section throws and ends up in the catch below.
                        JSONArray jodata = JsonUtils.optJsonArray(ctime, "Data");

                        Integer jodlen = jodata.length();
                        if (jodlen > 0) {
                            for (int i = 0; i < jodlen; i++) {
                                JSONArray array = (JSONArray) jodata.opt(i);

                                HashMap rowDic = new HashMap();

                                rowDic.put("cs", array.optString(0));
                                rowDic.put("bt", array.optString(1));
                                rowDic.put("et", array.optString(2));
                                rowDic.put("name", array.optString(3));

                                if (Integer.parseInt((String) rowDic.get("cs")) > 0) {
                                    courseRows.add(rowDic);
                                }
                            }
                        }

                        RequestHelper helper = new RequestHelper(ap);
                        // The same response body is read again as a column table. colMap maps each
                        // column name to its index, and parseRows returns one string array per
                        // course.
                        HashMap<String, Integer> colMap = helper.getColumnIndexMap(data);
                        String[][] resArray = helper.parseRows(colMap.size(), data);

                        if (resArray != null) {
                            HashMap rowDic;

                            for (int i = 0; i < resArray.length; i++) {
                                Course course = new Course();
                                course.setClass_name(helper.getCell(colMap, resArray, i, "class_name"));
                                course.setTeacher_name(helper.getCell(colMap, resArray, i, "teacher_name"));
                                course.setWeek_day(helper.getCell(colMap, resArray, i, "week_day"));
                                course.setHalf_day(helper.getCell(colMap, resArray, i, "half_day"));
                                course.setClass_section(helper.getCell(colMap, resArray, i, "class_section"));
                                course.setUser_id(helper.getCell(colMap, resArray, i, "user_id"));
                                course.setCourse_name(helper.getCell(colMap, resArray, i, "course_name"));

                                course.setCourse_id(helper.getCell(colMap, resArray, i, "course_id"));
                                course.setClass_id(helper.getCell(colMap, resArray, i, "class_id"));
                                course.setGrade_no(helper.getCell(colMap, resArray, i, "grade_no"));
                                course.setMobile_number(helper.getCell(colMap, resArray, i, "mobile_number"));
                                course.setBegin_time(helper.getCell(colMap, resArray, i, "begin_time"));
                                course.setEnd_time(helper.getCell(colMap, resArray, i, "end_time"));
                                course.setName(helper.getCell(colMap, resArray, i, "name"));
                                course.setGrade_id(helper.getCell(colMap, resArray, i, "grade_id"));

                                // class_section is treated as a 1-based index into courseRows, so
                                // section "2" goes into courseRows.get(1). This depends on the
                                // ctime rows arriving in section order with no gaps. An index out
                                // of range throws and is reported by the catch. The step must run
                                // before the removal loop, because removal shifts the indices.
                                rowDic = courseRows.get(Integer.parseInt(course.getClass_section()) - 1);

                                // The key is the week_day string, so a second course with the same
                                // section and weekday replaces the first.
                                rowDic.put(course.getWeek_day(), course);
                            }
                            // 去除掉没有课程的行
                            for (int i = 0; i < courseRows.size(); i++) {
                                if ((courseRows.get(i).get("bt").equals("00:00:00") && courseRows.get(i).get("et").equals("00:00:00")) ||
                                        (TextUtils.isEmpty(courseRows.get(i).get("bt").toString()) == true
                                                && TextUtils.isEmpty(courseRows.get(i).get("et").toString()) == true)) {
                                    courseRows.remove(i);
                                    i--;
                                }
                            }
                            // 在早上/上午的课之后插入午休行
                            for (int i = 1; i < courseRows.size(); i++) {
                                if (courseRows.get(i).get("name").toString().startsWith("早") == false
                                        && courseRows.get(i).get("name").toString().startsWith("上") == false) {
                                    rowDic = new HashMap();
                                    rowDic.put("name", "午休时间");
                                    courseRows.add(i, rowDic);

                                    break;
                                }
                            }

                            // An empty course table shows the no-data toast even if section rows
                            // were built. Otherwise the list is refreshed.
                            if (resArray.length == 0) {
                                // 向UI线程传数据
                                Message m = new Message();
                                m.what = 1;
                                m.obj = "没有数据";
                                handler.sendMessage(m);
                            } else {
                                // 向UI线程传数据
                                Message m = new Message();
                                m.what = 0;
                                handler.sendMessage(m);
                            }
                        } else {
                            Message m = new Message();
                            m.what = 1;
                            m.obj = "没有数据";
                            handler.sendMessage(m);
                        }
                    } else {
                        Message m = new Message();
                        m.what = 1;
                        m.obj = JsonUtils.optString(jo, "msg");
                        handler.sendMessage(m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Message m = new Message();
                    m.what = 1;
                    m.obj = e.getMessage();
                    handler.sendMessage(m);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message m = new Message();
                m.what = 1;
                m.obj = t.getMessage();
                handler.sendMessage(m);
            }
        });
    }

    private void bindViews() {
        this.mondayView = (TextView) findViewById(R.id.zhou1);
        this.tuesdayView = (TextView) findViewById(R.id.zhou2);
        this.wednesdayView = (TextView) findViewById(R.id.zhou3);
        this.thursdayView = (TextView) findViewById(R.id.zhou4);
        this.fridayView = (TextView) findViewById(R.id.zhou5);
        this.saturdayView = (TextView) findViewById(R.id.zhou6);
        this.sundayView = (TextView) findViewById(R.id.zhou7);

        this.backLayout = (LinearLayout) findViewById(R.id.back);
        this.titleView = (TextView) findViewById(R.id.title);
        this.classButton = (TextView) findViewById(R.id.refresh);
        this.teacherButton = (TextView) findViewById(R.id.refresh1);

        listView = (ListView) findViewById(R.id.listview);
        // The third argument is true only in class mode.
        adapter = new CurriculumAdapter(CurriculumAct.this, courseRows, classes != null);
        listView.setAdapter(adapter);

        bindBackButton();
    }

    private void bindBackButton() {
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    /**
     * Both the header back area and the system back button end up here.
     */
    public void back() {
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    public void setTitleText(String value) {
        this.titleView.setText(value);
    }
}
