/*
 * Fetches the current teacher's courses for the current school year and term, and returns the
 * tapped course to the screen chosen by the "flag" extra. onCreate sets up the list and runs
 * initViews. Its signed get_exam_teacher_course request fills courses from the JSON reply and then
 * sends message 0, or else sends message 1 with a text to show. The handler copies the course
 * names into the list the adapter displays, and an item click maps its position back to courses.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.EducationManage.OpenClass.OpenCourseApplicationAct;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.adapter.StringListAdapter;

//选择科目
public class SubjectsAct extends BaseActivity {
    ListView courseListView;
    StringListAdapter adapter;
    /**
     * Names shown by the adapter, built from courses in the same order, so a list position is also
     * an index into courses.
     */
    List<String> courseNames = new ArrayList<>();
    List<Course> courses = new ArrayList<>();

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Message 0 appends every parsed course name; courseNames is never cleared, so
                // this relies on a single request per screen.
                case 0:
                    for (int i=0;i<courses.size();i++){
                        courseNames.add(courses.get(i).getCourse_name());
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // Message 1 carries the text to show: the no-data notice, the server's msg, an
                    // exception message or a network error.
                    String str=(String)msg.obj;
                    Toast.makeText(SubjectsAct.this, str, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_subjects);
        setTitleText("科目选择");
        courseListView = (ListView) findViewById(R.id.list);
        adapter = new StringListAdapter(SubjectsAct.this,courseNames);
        courseListView.setAdapter(adapter);
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Course course=courses.get(position);
                // flag决定把选中的科目返回给哪个页面
                if (getIntent().getStringExtra("flag").equals("0")){
                    Intent intent = new Intent(SubjectsAct.this, CreatTestScoreAct.class);
                    intent.putExtra("course", course);
                    setResult(2, intent);
                    finish();
                }else if (getIntent().getStringExtra("flag").equals("1")){
                    Intent intent = new Intent(SubjectsAct.this, OpenCourseApplicationAct.class);
                    intent.putExtra("course", course);
                    setResult(1, intent);
                    finish();
                }

            }
        });
        initViews();
    }

    private void initViews() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService api = retrofit.create(ApiService.class);
        RequestHelper rh = new RequestHelper(ap);
        // The conditions are the teacher id and the current school year and term; the signature
        // covers the command plus these conditions.
        JSONObject jsonMsg = rh.buildCmdRequest("get_exam_teacher_course");
        JSONObject jsonCond = rh.buildJson(
                "teacher_id", ap.getUserInfo().getTeacher_id(),
                "school_year", ap.getUserInfo().getCur_school_year(),
                "school_term", ap.getUserInfo().getCur_school_term()
        );
        String signature = rh.computeSignature(rh.putCond(jsonMsg,jsonCond));
        Call<String> call = api.getResponse(rh.putCond(jsonMsg,jsonCond).toString(),
                rh.getCurrentTime(),
                signature);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String xmlStr = response.body();
                    // The reply is JSON: code "0" means success, data_count is a count given as a
                    // string, and data is an array of objects with course_id and course_name.
                    JSONObject json=new JSONObject(xmlStr);
                    // 0 for success
                    if(json.getString("code").equals("0")){
                        // 后台返回的数据个数
                        String data_count=json.getString("data_count");
                        // A data_count of "0" shows a no-data notice instead of reading the array.
                        if(!data_count.equals("0")){
                            JSONArray jsonArray=json.getJSONArray("data");
                            for (int i=0;i<jsonArray.length();i++){
                                Course course=new Course();
                                course.setCourse_id(jsonArray.getJSONObject(i).getString("course_id"));
                                course.setCourse_name(jsonArray.getJSONObject(i).getString("course_name"));
                                courses.add(course);
                            }
                            //这里需要成功异步handler通知刷新adapter
                            Message msg=new Message();
                            msg.what=0;
                            handler.sendMessage(msg);
                        }else {
                            //这里需要异步handler通知现在没有数据
                            Message msg=new Message();
                            msg.what=1;
                            msg.obj="暂无数据";
                            handler.sendMessage(msg);
                        }
                    }else {
                        //这里需要异步handler通知失败的原因
                        Message msg=new Message();
                        msg.what=1;
                        // A non-zero code shows the server's msg text, read through
                        // JsonUtils.optString.
                        msg.obj=JsonUtils.optString(json,"msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parsing error, such as a missing key, is shown as its exception message.
                    Message msg=new Message();
                    msg.what=1;
                    msg.obj=e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                //这里需要异步handler通知网络错误提示
                t.printStackTrace();
                Message msg=new Message();
                msg.what=1;
                msg.obj=t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

}
