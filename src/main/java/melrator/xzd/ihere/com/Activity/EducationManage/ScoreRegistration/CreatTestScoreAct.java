/*
 * Creates a new exam entry, or edits an existing one, by collecting a name, date, subject, full
 * score and a set of classes, then sending a signed request. The intent extra "type" picks the
 * mode: "1" prefills the form from an AddClass extra, "0" sends add_exam, and any other value
 * sends edit_exam. The class grid is backed by `classes`, whose last element is a placeholder "
 * 添加  " entry; tapping it opens SeletClassAct, and results come back through onActivityResult
 * keyed by result code (1 for classes, 2 for a subject). On success the screen opens
 * ScoreRegistrationAct and finishes itself.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.AddClass;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.View.BirthDateDialog;
import melrator.xzd.ihere.com.adapter.ClassListAdapter3;

public class CreatTestScoreAct extends BaseActivity implements View.OnClickListener {

    /**
     * Its label becomes "确认修改" when initViews runs in edit mode ("1").
     */
    TextView nextButton;

    EditText examNameEdit;//考试名称

    TextView examTimeView;//考试时间

    TextView subjectView;//科目

    TextView subjectSelectView;//科目选择

    TextView fullScoreView;//满分

    MyGridView classGrid;//班级列表

    ClassListAdapter3 classAdapter;

    /**
     * Must be present in the intent, because initViews and the submit path call equals on it. "0"
     * takes the create branch and every other value takes the edit branch.
     */
    String examType;//若为1则为二次编辑

    /**
     * Only assigned when examType is "1". The edit branch reads stu_exam_id from it.
     */
    AddClass addClass;

    /**
     * Holds the selected classes followed by exactly one placeholder entry. Size 1 therefore means
     * no class is chosen, and loops over real classes stop at size()-1.
     */
    List<Classes> classes = new ArrayList<>();
    /**
     * Stays empty until a subject is prefilled or returned from SubjectsAct, and is sent as
     * course_id.
     */
    String courseId = "";

    Course course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_creat);
        setTitleText("创建目录");
        examType = getIntent().getStringExtra("type");
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        examNameEdit = findViewById(R.id.exam_name);
        examTimeView = findViewById(R.id.exam_time);
        examTimeView.setOnClickListener(this);
        subjectView = findViewById(R.id.exam_subject);
        subjectSelectView = findViewById(R.id.subject_select);
        subjectSelectView.setOnClickListener(this);
        fullScoreView = findViewById(R.id.exam_full);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        // The default exam date is today in yyyy-MM-dd form. That format is what addDaysToDate
        // later parses to derive the end date.
        examTimeView.setText(getDateFromToday(0));
        classGrid =findViewById(R.id.gride_class);
        // The adapter is given the same list instance, so later changes to `classes` show up after
        // a notify.
        classAdapter=new ClassListAdapter3(CreatTestScoreAct.this,classes);
        classGrid.setAdapter(classAdapter);
        // Must run after the adapter exists and the views are found, because it fills those views
        // and calls notifyDataSetChanged on the adapter.
        initViews();
        classGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last cell, the placeholder, reacts. The current list, placeholder
                // included, is sent so the picker can show the existing choice.
                if (position==classes.size()-1){
                    Intent intent = new Intent(CreatTestScoreAct.this, SeletClassAct.class);
                    intent.putExtra("banji", (Serializable) classes);
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by resultCode, not requestCode. 1 carries the chosen classes
        // under "select", and 2 carries a Course under "course".
        if (resultCode==1){
            List<Classes> list= (List<Classes>) data.getSerializableExtra("select");
            // Empties the list in place before copying the returned selection, so classes chosen
            // earlier are replaced, not merged.
            classes.removeAll(classes);
            for (int i=0;i<list.size();i++){
                classes.add(list.get(i));
            }
            // Re-appends the placeholder after the returned classes so it stays last, which the
            // grid click handler and the submit loop rely on.
            Classes classes1 = new Classes();
            classes1.setClass_name("  添加  ");
            classes.add(classes1);
            classAdapter=new ClassListAdapter3(CreatTestScoreAct.this,classes);
            classGrid.setAdapter(classAdapter);
            classAdapter.notifyDataSetChanged();
        } else if (resultCode==2){
            // Stores the chosen subject's id for the request and shows its name, switching the
            // select label to "重选".
            course = (Course) data.getSerializableExtra("course");
            courseId=course.getCourse_id();
            subjectView.setText(course.getCourse_name());
            subjectView.setVisibility(View.VISIBLE);
            subjectSelectView.setText("重选");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.subject_select:
                // Flag "0" is passed to SubjectsAct, whose reply arrives with result code 2.
                Intent intent3 = new Intent(CreatTestScoreAct.this, SubjectsAct.class);
                intent3.putExtra("flag", "0");
                startActivityForResult(intent3, 2);
                break;
            case R.id.exam_time:
                // The picked string replaces the exam time text. It has to stay in yyyy-MM-dd form
                // for addDaysToDate to parse it on submit.
                BirthDateDialog dialog = new BirthDateDialog(this, 1);
                dialog.show();
                dialog.setOnDateSelectListener(new BirthDateDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String s) {
                        examTimeView.setText(s);
                    }
                });
                break;
            case R.id.next:
                // Checks run in order: name, then at least one real class, then subject, then full
                // score. The first failure shows a toast and stops.
                if (TextUtils.isEmpty(examNameEdit.getText().toString())){
                    Toast.makeText(CreatTestScoreAct.this,"请输入考试目录名称!",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The threshold is greater than 1 rather than greater than 0 because the
                // placeholder is always counted.
                if (classes.size()>1){
                    StringBuffer buffer = new StringBuffer();
                    // Builds a comma-joined id list with a trailing comma that the request strips
                    // with substring. For example, class ids 12 and 15 give "12,15," and then
                    // "12,15".
                    for (int i=0;i<classes.size()-1;i++){
                        buffer.append(classes.get(i).getClass_id());
                        buffer.append(",");
                    }
                    if (TextUtils.isEmpty(subjectView.getText().toString())){
                        Toast.makeText(CreatTestScoreAct.this,"请选择科目!",Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (TextUtils.isEmpty(fullScoreView.getText().toString())){
                        Toast.makeText(CreatTestScoreAct.this,"请设置满分!",Toast.LENGTH_LONG).show();
                        return;
                    }
                    // "0" creates a new exam; anything else edits the one loaded into addClass.
                    if (examType.equals("0")){
                        /*新建*/
                        ApiService api = new Retrofit.Builder()
                                .baseUrl(ap.getUrl().getApiUrl() + "/")
                                .addConverterFactory(ScalarsConverterFactory.create())
                                .build()
                                .create(ApiService.class);
                        RequestHelper helper=new RequestHelper(ap);
                        JSONObject header=helper.buildCmdRequest("add_exam");
                        // grade_no comes from the first selected class only. The exam name fills
                        // both the full and short name fields. end_date is the begin date plus 14
                        // days via addDaysToDate.
                        JSONObject body=helper.buildJson("school_id",ap.getSchool().getSchool_id(),"school_year",ap.getUserInfo().getCur_school_year(),
                                "school_term",ap.getUserInfo().getCur_school_term(),"course_id",courseId,"full_score",fullScoreView.getText().toString(),
                                "grade_no",classes.get(0).getGrade_no(),"class_id_list",buffer.toString().substring(0,buffer.toString().length()-1),
                                "stu_exam_type_id","7","stu_exam_name",examNameEdit.getText().toString(),"stu_exam_name_short",examNameEdit.getText().toString(),"remark","",
                                "user_ids",ap.getUserInfo().getUserId(),"user_id",ap.getUserInfo().getUserId(),"begin_date",examTimeView.getText().toString(),
                                "end_date",addDaysToDate(examTimeView.getText().toString(),14));
                        // A signature is computed over the header merged with the body, then sent
                        // with the merged JSON and a timestamp from getCurrentTime.
                        String line = helper.computeSignature(helper.putCond(header, body));
                        api.getResponse(helper.putCond(header,body).toString(),helper.getCurrentTime(),line).enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    String json=response.body();
                                    JSONObject jsonObject=new JSONObject(json);
                                    // A code of "0" means success: the server message is shown,
                                    // the list screen opens and this one finishes. Any other code
                                    // only shows the message.
                                    if (jsonObject.getString("code").equals("0")){
                                        String msg=jsonObject.getString("msg");
                                        Toast.makeText(CreatTestScoreAct.this,msg,Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(CreatTestScoreAct.this, ScoreRegistrationAct.class);
                                        startActivity(intent);
                                        finish();

                                    } else {
                                        String msg=jsonObject.getString("msg");
                                        Toast.makeText(CreatTestScoreAct.this,msg,Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(CreatTestScoreAct.this,e.getMessage(),Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // Transport failures such as no connection land here and only show
                                // the error message.
                                t.printStackTrace();
                                Toast.makeText(CreatTestScoreAct.this,t.getMessage(),Toast.LENGTH_LONG).show();

                            }
                        });
                    }else {
                        //编辑考试目录
                        ApiService api = new Retrofit.Builder()
                                .baseUrl(ap.getUrl().getApiUrl() + "/")
                                .addConverterFactory(ScalarsConverterFactory.create())
                                .build()
                                .create(ApiService.class);
                        RequestHelper helper=new RequestHelper(ap);
                        // This is the same request as the create branch under the command
                        // edit_exam. It additionally carries stu_exam_id so the server knows which
                        // exam to change.
                        JSONObject header=helper.buildCmdRequest("edit_exam");
                        JSONObject body=helper.buildJson("school_id",ap.getSchool().getSchool_id(),"school_year",ap.getUserInfo().getCur_school_year(),
                                "school_term",ap.getUserInfo().getCur_school_term(),"course_id",courseId,"full_score",fullScoreView.getText().toString(),
                                "grade_no",classes.get(0).getGrade_no(),"stu_exam_id",addClass.getStu_exam_id(),
                                "class_id_list",buffer.toString().substring(0,buffer.toString().length()-1),"stu_exam_type_id","7",
                                "stu_exam_name",examNameEdit.getText().toString(),"stu_exam_name_short",examNameEdit.getText().toString(),"remark","",
                                "user_ids",ap.getUserInfo().getUserId(),"user_id",ap.getUserInfo().getUserId(),"begin_date",examTimeView.getText().toString(),
                                "end_date",addDaysToDate(examTimeView.getText().toString(),14));
                        String line = helper.computeSignature(helper.putCond(header, body));
                        api.getResponse(helper.putCond(header,body).toString(),helper.getCurrentTime(),line).enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    String json=response.body();
                                    JSONObject jsonObject=new JSONObject(json);
                                    if (jsonObject.getString("code").equals("0")){
                                        String msg=jsonObject.getString("msg");
                                        Toast.makeText(CreatTestScoreAct.this,msg,Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(CreatTestScoreAct.this, ScoreRegistrationAct.class);
                                        startActivity(intent);
                                        finish();

                                    } else {
                                        String msg=jsonObject.getString("msg");
                                        Toast.makeText(CreatTestScoreAct.this,msg,Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(CreatTestScoreAct.this,e.getMessage(),Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                t.printStackTrace();
                                Toast.makeText(CreatTestScoreAct.this,t.getMessage(),Toast.LENGTH_LONG).show();

                            }
                        });
                    }

                }else {
                    // Reached when only the placeholder is in the list.
                    Toast.makeText(CreatTestScoreAct.this,"请选择班级!",Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    //给指定时间加一段时间
    public static String addDaysToDate(String dateStr, int field) {
        //设置时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Parses a yyyy-MM-dd string, adds `field` days and returns the result in the same format.
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }//Date类型
        Calendar cal = Calendar.getInstance();//创建一个日历实例
        cal.setTime(date);//设置日期
        //对当前的日历字段添加指定的时间，负数为减
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + field);
        Date resultDate = null;
        try {
            //解析String类型
            String result = sdf.format(cal.getTime());
            // The format-then-parse round trip drops any time of day, leaving only the calendar
            // date.
            resultDate = sdf.parse(result);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf.format(resultDate);
    }

    //根据时间差，获取指定日期
    public static String getDateFromToday(int day) {
        // Returns the date `day` days from today as yyyy-MM-dd. 0 gives today and negative values
        // give earlier dates.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();//today Date类型
        Calendar cal = Calendar.getInstance();//创建一个日历实例
        cal.setTime(today);//设置日期
        //对当前的日历字段添加指定的时间，负数为减
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + day);

        Date resultDate = null;
        try {
            //解析String类型
            String result = sdf.format(cal.getTime());
            resultDate = sdf.parse(result);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return sdf.format(resultDate);
    }

    private void initViews(){
        // In edit mode the form is prefilled from the "AddClass" extra, including its class list,
        // course id and full score.
        if (examType.equals("1")){
            addClass= (AddClass) getIntent().getSerializableExtra("AddClass");
            classes.addAll(addClass.getmList());
            examNameEdit.setText(addClass.getStu_exam_name());
            examTimeView.setText(addClass.getBegin_date());
            subjectView.setText(addClass.getCourse_name());
            courseId=addClass.getCourse_id();
            subjectView.setVisibility(View.VISIBLE);
            fullScoreView.setText(addClass.getFull_score());
            subjectSelectView.setText("重选");
            nextButton.setText("确认修改");
        }
        // The placeholder is appended in both modes after any prefilled classes, so it ends up
        // last as the rest of the screen expects.
        Classes classes1=new Classes();
        classes1.setClass_name("  添加  ");
        classes.add(classes1);
        classAdapter.notifyDataSetChanged();
    }

}
