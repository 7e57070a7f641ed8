/*
 * Shows exam statistics for one class and one exam, both passed in through the launching intent.
 * onCreate reads the two extras, initViews attaches an adapter over rateList, and bindListeners
 * shows a loading dialog and sends one signed paged request. The response callback turns tabular
 * rows into ThreeRate beans appended to rateList and posts the outcome to messageHandler as what 0
 * (refresh the list) or what 1 (toast a text). The handler dismisses the dialog for either kind,
 * so new rows only appear on screen after a what 0 message.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ThreeRateQuery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.ScoreUtil;
import melrator.xzd.ihere.com.Bean.ThreeRate;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.ThreeRateResultAdapter;

/**
 * 班级三率查询结果
 */
public class ThreeRateQueryResultsAct extends BaseActivity {
    private ListView listView;
    /**
     * Exam picked earlier; its stu_exam_id is sent as the exam_id filter.
     */
    ScoreUtil selectedExam;
    /**
     * Class picked earlier; gives the title and the class_id filter.
     */
    Classes selectedClass;

    /**
     * Built in initViews over rateList itself, so later additions show after notifyDataSetChanged.
     */
    ThreeRateResultAdapter adapter;

    /**
     * Created and shown in bindListeners before the request is queued, so messageHandler always
     * finds it set.
     */
    LoadingDialog loadingDialog;

    /**
     * Filled inside the response callback and displayed only when a what 0 message reaches the
     * handler.
     */
    private List<ThreeRate> rateList = new ArrayList<>(); //考试结果数据源


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_three_rate_query_results);
        // Both extras must be present, because selectedClass is used right away for the title and
        // both feed the request.
        selectedClass=(Classes) getIntent().getSerializableExtra("classModel");
        selectedExam = (ScoreUtil) getIntent().getSerializableExtra("theTestBeanModel");
        setTitleText(selectedClass.getClass_name());
        // initViews must run first so the adapter exists before any handler message calls
        // notifyDataSetChanged.
        initViews();
        bindListeners();

    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        adapter = new ThreeRateResultAdapter(this,rateList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void bindListeners() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        // The scalars converter hands back the raw body as a String, which is parsed by hand in
        // onResponse; a slash is appended to the configured API URL to form the base URL.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ap.getUrl()
                .getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService serviceapi = retrofit.create(ApiService.class);
        RequestHelper rh = new RequestHelper(ap);
        JSONObject requestData = rh.buildJson("class_id", selectedClass.getClass_id(), "exam_id", selectedExam.getStu_exam_id());
        JSONObject pageData = new JSONObject();
        try {
            // Asks only for page 1 with a page size of 100; no further pages are requested.
            pageData.put("limit", "100");
            pageData.put("pageIdx", "1");
        }catch (Exception e){
            e.printStackTrace();
        }
        // The signature is computed over the same paged request that is built again on the next
        // line, and it is sent together with the current time.
        String time = rh.computeSignature(rh.buildPagedTableRequest("getData", "get_stu_sanlv", "m", requestData, pageData));
        final Call<String> call = serviceapi.getResponse(rh.buildPagedTableRequest("getData", "get_stu_sanlv", "m", requestData, pageData).toString(), rh.getCurrentTime(), time);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // A body that is not valid JSON makes the JSONObject constructor throw, which ends
                // in the catch below and a toast of the exception message.
                try {
                    String body = response.body();
                    JSONObject obj = new JSONObject(body);
                    String code = JsonUtils.optString(obj, "code");
                    // Only code "0" counts as success; any other code toasts the server's msg
                    // field instead.
                    if (code.equals("0")) {
                        JsonUtils.optJsonObject(obj,"results");
                        RequestHelper rh = new RequestHelper(ap);
                        // Maps column names to indexes; parseRows then uses the number of columns
                        // to split the body into rows of cells.
                        HashMap<String, Integer> colMaps = rh.getColumnIndexMap(body);
                        String[][] datas = rh.parseRows(colMaps.size(), body);
                        if (datas != null) {
                            // Each row becomes one bean, with every cell looked up by column name
                            // through colMaps.
                            for (int i = 0; i < datas.length; i++) {
                                ThreeRate bean = new ThreeRate();
                                bean.setClass_name(rh.getCell(colMaps, datas, i, "class_name"));
                                bean.setCourse_name(rh.getCell(colMaps, datas, i, "course_name"));
                                bean.setTeacher_name(rh.getCell(colMaps, datas, i, "teacher_name"));
                                bean.setJoin_Exam_people(rh.getCell(colMaps, datas, i, "join_Exam_people"));
                                bean.setAverage(rh.getCell(colMaps, datas, i, "average"));
                                bean.setYouxiulv_people(rh.getCell(colMaps, datas, i, "youxiulv_people"));
                                bean.setYouxiulv(rh.getCell(colMaps, datas, i, "youxiulv"));
                                bean.setHegelv_people(rh.getCell(colMaps, datas, i, "hegelv_people"));
                                bean.setHegelv(rh.getCell(colMaps, datas, i, "hegelv"));
                                bean.setXuekunshenglv_people(rh.getCell(colMaps, datas, i, "xuekunshenglv_people"));
                                bean.setXuekunshenglv(rh.getCell(colMaps, datas, i, "xuekunshenglv"));
                                bean.setJidu_join_Exam_people(rh.getCell(colMaps, datas, i, "jidu_join_Exam_people"));

                                bean.setJidu_average(rh.getCell(colMaps, datas, i, "jidu_average"));
                                bean.setJidu_youxiulv_people(rh.getCell(colMaps, datas, i, "jidu_youxiulv_people"));
                                bean.setJidu_youxiulv(rh.getCell(colMaps, datas, i, "jidu_youxiulv"));
                                bean.setJidu_hegelv_people(rh.getCell(colMaps, datas, i, "jidu_hegelv_people"));
                                bean.setJidu_hegelv(rh.getCell(colMaps, datas, i, "jidu_hegelv"));
                                bean.setJidu_xuekunshenglv_people(rh.getCell(colMaps, datas, i, "jidu_xuekunshenglv_people"));
                                bean.setJidu_xuekunshenglv(rh.getCell(colMaps, datas, i, "jidu_xuekunshenglv"));
                                bean.setPublish_list_id(rh.getCell(colMaps, datas, i, "publish_list_id"));
                                rateList.add(bean);
                            }
                            // With zero rows the user sees "没有数据" and no refresh; with, say, 3
                            // rows, what 0 is sent and the list redraws with 3 entries.
                            if (datas.length == 0) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "没有数据";
                                messageHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 0;
                                messageHandler.sendMessage(msg);
                            }
                        } else {
                            // A null result from parseRows is reported the same way as an empty
                            // one.
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtils.optString(obj, "msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failures toast the throwable's message and leave the list
                // unchanged.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Built on the thread that creates the activity, so dialog and adapter changes happen on that
     * thread whichever callback sent the message.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The check keeps a second message from dismissing a dialog that is already gone.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // Every what 1 sender stores a String (or the message of an exception) in obj,
                    // so this cast matches them all.
                    String result = (String) msg.obj;
                    Toast.makeText(ThreeRateQueryResultsAct.this, result, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

}
