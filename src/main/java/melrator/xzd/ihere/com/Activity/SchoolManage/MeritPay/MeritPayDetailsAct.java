/*
 * Shows the rows of one salary or performance record, using either a Wage passed in the intent or
 * one fetched from the server. onCreate reads two extras. "type" picks the title and the request
 * command, with "0" meaning salary and anything else meaning performance. "act" picks the source:
 * "0" means a Wage came with the intent and goes straight to initViews, and any other value goes
 * through loadDetail. loadDetail turns each server result into a Wage and passes it to initViews.
 * initViews parses the Wage's data_json into TeacherPerformanceUtil rows in the shared records
 * list. An error, an empty result or a network failure shows a toast and closes the screen.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeritPay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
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

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.TeacherPerformanceUtil;
import melrator.xzd.ihere.com.Bean.Wage;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.TeacherPerformanceAdapter;

public class MeritPayDetailsAct extends BaseActivity implements View.OnClickListener{
    /**
     * The record being rendered; it is set from the intent or by loadDetail before each initViews
     * call.
     */
    Wage wage;
    private ListView listView;
    private TeacherPerformanceAdapter adapter;
    /**
     * Rows for the adapter. Rows are only ever appended, so every initViews call adds to the rows
     * already held.
     */
    private List<TeacherPerformanceUtil> records = new ArrayList<>();
    String type;
    String salaryId,performanceId;
    LinearLayout tipLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_salary_details);
        // Both "type" and "act" are compared with equals directly, so the launching screen has to
        // supply both extras.
        type = getIntent().getStringExtra("type");
        if(type.equals("0")){
            setTitleText("工资详情");
        }else{
            setTitleText("绩效详情");
        }
        tipLayout=(LinearLayout)findViewById(R.id.tishi);
        listView = (ListView)findViewById(R.id.lv);
        // The list screens in this package send "0" together with a "wage" extra. Any other value
        // fetches the record by salary_id or performance_id instead.
        if(getIntent().getStringExtra("act").equals("0")){
            wage = (Wage) getIntent().getSerializableExtra("wage");
            initViews();
        }else{
            if(type.equals("0")){
                salaryId = getIntent().getStringExtra("salary_id");
                loadDetail("get_teacher_salary_record_detail",salaryId);
            }else{
                performanceId = getIntent().getStringExtra("performance_id");
                loadDetail("get_teacher_performance_record_detail",performanceId);
            }
        }
    }

    /**
     * Merges cond {id, teacher_id} into the command request, signs it and sends it with the
     * current time. The callback builds a Wage from each result and renders it through initViews.
     */
    public void loadDetail(String cmd,String id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService api = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(ap);
        JSONObject cmds = requestHelper.buildCmdRequest(cmd);
        JSONObject cond = requestHelper.buildJson("id", id, "teacher_id", ap.getUserInfo().getTeacher_id());
        // The signature is computed over the same cond-merged JSON that is sent as the body, so
        // both must be built the same way.
        String sign = requestHelper.computeSignature(requestHelper.putCond(cmds, cond));
        Call<String> call = api.getResponse(requestHelper.putCond(cmds, cond).toString(), requestHelper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result;
                // An empty body becomes "", which the JSONObject constructor rejects. That case
                // lands in the catch below, which shows a toast and finishes.
                if (TextUtils.isEmpty(response.body())) {
                    result = "";
                } else {
                    result = response.body();
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // A code of "0" means success. Any other code shows the server's msg and
                    // closes the screen.
                    if (JsonUtils.optString(json, "code").equals("0")) {
                        JSONArray records = JsonUtils.optJsonArray(json, "results");
                        if(records.length()!=0) {
                            for (int i = 0; i < records.length(); i++) {
                                JSONObject record = records.getJSONObject(i);


                                // Each result overwrites wage, and initViews appends its rows. Two
                                // results therefore end up as one list holding both sets of rows.
                                wage = new Wage();
                                wage.setData_json(JsonUtils.optString(record, "data_json"));
                                wage.setRecord_name(JsonUtils.optString(record, "record_name"));
                                initViews();
                            }
                        }else{
                            Toast.makeText(MeritPayDetailsAct.this, "暂无数据", Toast.LENGTH_LONG).show();
                            finish();
                        }

                    } else {
                        String msg = JsonUtils.optString(json, "msg");
                        Toast.makeText(MeritPayDetailsAct.this, msg, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MeritPayDetailsAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(MeritPayDetailsAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * Reads the "data" array of wage's data_json, where each entry is itself an array. Index 1 and
     * index 2 become the two strings and index 0 is read as an int and passed last. For example,
     * [2, "A", "100"] becomes TeacherPerformanceUtil("A", "100", 2).
     */
    public void initViews() {

        try {
            String dataJson=wage.getData_json();
            JSONObject jsonObject = new JSONObject(dataJson);
            JSONArray jsonArray = JsonUtils.optJsonArray(jsonObject, "data");
            for (int i=0;i<jsonArray.length();i++) {
                JSONArray row = jsonArray.getJSONArray(i);
                TeacherPerformanceUtil record = new TeacherPerformanceUtil(row.getString(1), "" + row.getString(2), row.getInt(0));
                records.add(record);
                adapter = new TeacherPerformanceAdapter(this, records);
            }
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tip is shown only when records is empty, which includes the case where data_json
        // could not be parsed at all.
        if(records.size()==0){
            tipLayout.setVisibility(View.VISIBLE);
        }else{
            tipLayout.setVisibility(View.GONE);
        }
    }
}
