/*
 * Sets up a score analysis for one exam, class and course passed in as extras, then requests the
 * analysis. On start it shows the full score, prefills high, excellent and pass thresholds as 90%,
 * 80% and 60% of it, and fetches the available score ranges into `ranges`. Tapping a row toggles
 * that range's checkbox and records the state on the model. The OK button sends get_score_analyse
 * with the thresholds and the checked range ids, and on success hands the first data object, as a
 * JSON string, to ZanShiAct before finishing.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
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

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.AddClass;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.Bean.FenShuDuan;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.adapter.RangeAdapter;

public class FenXiActivity extends BaseActivity implements View.OnClickListener {
    AddClass addClass;
    Classes classes;
    Course course;

    TextView okButton;//确定

    TextView classNameView;//班级名称

    TextView courseNameView;//课程名称

    TextView fullScoreView;//满分

    EditText highScoreEdit;//高分轴

    EditText excellentScoreEdit;//优秀轴

    EditText passScoreEdit;//合格轴

    ListView rangeList;//分数段列表

    RangeAdapter rangeAdapter;//分数段适配器

    /**
     * Each entry's visible field holds "1" when its row is checked and "0" otherwise. onClick
     * reads only this field, not the checkboxes.
     */
    List<FenShuDuan>ranges=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fenxi);
        setTitleText("成绩分析");
        addClass= (AddClass) getIntent().getSerializableExtra("addClass");
        classes= (Classes) getIntent().getSerializableExtra("banji");
        course= (Course) getIntent().getSerializableExtra("course");
        okButton=findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        classNameView=findViewById(R.id.class_name);
        classNameView.setText(classes.getClass_name());
        courseNameView=findViewById(R.id.course_name);
        courseNameView.setText(course.getCourse_name());
        highScoreEdit=findViewById(R.id.gaofen);
        excellentScoreEdit=findViewById(R.id.youxiu);
        passScoreEdit=findViewById(R.id.jige);
        rangeList=findViewById(R.id.list);
        rangeAdapter=new RangeAdapter(FenXiActivity.this ,ranges);
        rangeList.setAdapter(rangeAdapter);
        rangeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row's tag is expected to be the adapter's RangeViewHolder. Toggling first
                // and then reading the new state keeps the stored flag in step with what the user
                // sees.
                RangeAdapter.RangeViewHolder viewHolder = (RangeAdapter.RangeViewHolder)view.getTag();
                viewHolder.checkBox.toggle();
                String flag=null;
                if (viewHolder.checkBox.isChecked()==true){
                    flag="1";
                }else if (viewHolder.checkBox.isChecked()==false){
                    flag="0";
                }
                // Writing the flag into the model keeps the choice when rows are recycled. The
                // notify then redraws the rows from the model.
                ranges.get(position).setVisible(flag);
                rangeAdapter.notifyDataSetChanged();
            }
        });
        fullScoreView=findViewById(R.id.manfen);
        fullScoreView.setText(addClass.getFull_score());
        initViews();
    }

    private void initViews() {
        // 满分先取整，再按比例计算各分数轴
        highScoreEdit.setText(""+(int)Double.parseDouble(addClass.getFull_score())*0.9);
        excellentScoreEdit.setText(""+(int)Double.parseDouble(addClass.getFull_score())*0.8);
        passScoreEdit.setText(""+(int)Double.parseDouble(addClass.getFull_score())*0.6);
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper requestHelper=new RequestHelper(ap);
        JSONObject header=requestHelper.buildCmdRequest("get_ability_score_range");
        // get_ability_score_range is sent with an empty body and returns the full list of ranges.
        JSONObject body=new JSONObject();
        String line = requestHelper.computeSignature(requestHelper.putCond(header, body));
        apiService.getResponse(requestHelper.putCond(header,body).toString(),requestHelper.getCurrentTime(),line).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json=response.body();
                    JSONObject jsonObject=new JSONObject(json);
                    if (jsonObject.getString("code").equals("0")){
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        for (int i=0;i<jsonArray.length();i++){
                            FenShuDuan fenShuDuan=new FenShuDuan();
                            // Every range fetched from the server starts unchecked.
                            fenShuDuan.setVisible("0");
                            fenShuDuan.setRange_id(jsonArray.getJSONObject(i).getString("range_id"));
                            fenShuDuan.setTitle(jsonArray.getJSONObject(i).getString("title"));
                            ranges.add(fenShuDuan);
                        }
                        // The adapter shares `ranges`, so one notify after the loop shows all the
                        // rows.
                        rangeAdapter.notifyDataSetChanged();
                    } else {
                        String msg=jsonObject.getString("msg");
                        Toast.makeText(FenXiActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(FenXiActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(FenXiActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ok:
                // Collects the ids of the checked ranges with a trailing comma, which is removed
                // further down.
                StringBuffer buffer = new StringBuffer();
                for (int i=0;i<ranges.size();i++){
                    if (ranges.get(i).getVisible().equals("1")){
                        buffer.append(ranges.get(i).getRange_id());
                        buffer.append(",");
                    }
                }
                ApiService apiService = new Retrofit.Builder()
                        .baseUrl(ap.getUrl().getApiUrl() + "/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build()
                        .create(ApiService.class);
                RequestHelper requestHelper=new RequestHelper(ap);
                JSONObject header=requestHelper.buildCmdRequest("get_score_analyse");
                // The thresholds are sent exactly as typed, and grade_id comes from the class
                // passed in.
                JSONObject body=requestHelper.buildJson("stu_exam_id",addClass.getStu_exam_id(),"grade_id",classes.getGrade_id(),
                        "course_id",course.getCourse_id(),"full_score",addClass.getFull_score(),"high_score",highScoreEdit.getText().toString(),
                        "excellent_score",excellentScoreEdit.getText().toString(),"pass_score",passScoreEdit.getText().toString(),
                        "oper_user_id",ap.getUserInfo().getUserId());
                // JSONObject.put declares a checked exception, hence the try. If nothing is
                // checked, range_ids is sent as an empty string, while two checked ids such as 3
                // and 5 give "3,5".
                try {
                    if (buffer.toString().length()>0){
                        body.put("range_ids",buffer.substring(0,buffer.length()-1));
                    }else {
                        body.put("range_ids","");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                String line = requestHelper.computeSignature(requestHelper.putCond(header, body));
                apiService.getResponse(requestHelper.putCond(header,body).toString(),requestHelper.getCurrentTime(),line).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        try {
                            String json=response.body();
                            JSONObject jsonObject=new JSONObject(json);
                            if (jsonObject.getString("code").equals("0")){
                                // Only the first element of data is forwarded, under the key
                                // "data", alongside the same three extras this screen received.
                                JSONObject jsonObject1=jsonObject.getJSONArray("data").getJSONObject(0);
                                Intent intent= new Intent(FenXiActivity.this,ZanShiAct.class);
                                intent.putExtra("banji",classes);
                                intent.putExtra("course",course);
                                intent.putExtra("addClass",addClass);
                                intent.putExtra("data",jsonObject1.toString());
                                startActivity(intent);
                                finish();
                            } else {
                                String msg=jsonObject.getString("msg");
                                Toast.makeText(FenXiActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(FenXiActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(FenXiActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show();

                    }
                });
                break;
        }
    }

}
