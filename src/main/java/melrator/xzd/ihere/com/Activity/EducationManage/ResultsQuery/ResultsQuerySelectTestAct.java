/*
 * Lists the exams of one class for the current school year and term, and opens the score result
 * screen for the exam the user taps. The class comes from the "classModel" extra. If that extra is
 * absent, a Classes object is built from the "class_name" and "class_id" extras, and initViews
 * first looks up its grade_id among the user's classes before posting code 3, which makes the
 * handler call loadExams. loadExams fills the shared scores list and posts code 0 to refresh the
 * list. Request errors reach the handler as code 1 or 2, and both show a toast.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ResultsQuery;

import android.content.Intent;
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
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.ScoreUtil;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.ScoreQueryAdapter;
import melrator.xzd.ihere.com.api.ApiPaths;

/**
 * 成绩查询：选择班级考试
 */
public class ResultsQuerySelectTestAct extends BaseActivity {

    ScoreQueryAdapter adapter;

    /**
     * The class whose exams are listed. Its grade_id, class_id and class_name are forwarded on
     * every tap.
     */
    Classes classModel;
    /**
     * Set only by initViews, and only when a class row with the same class_id is found.
     */
    String gradeId;

    private ListView listView;
    /**
     * The adapter and the click listener share this list, so a list position indexes straight into
     * it.
     */
    private List<ScoreUtil> scores = new ArrayList<>();

    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_results_query_select_test);
        setTitleText("选择考试");

        // Runs before either request, so the adapter exists by the time the handler notifies it.
        bindListeners();

        classModel = (Classes) getIntent().getSerializableExtra("classModel");

        // Without the classModel extra only the name and id are known, so initViews resolves
        // grade_id before exams load. With the extra, loadExams runs at once.
        if (classModel == null) {

            classModel = new Classes();
            classModel.setClass_name((String) getIntent().getSerializableExtra("class_name"));
            classModel.setClass_id((String) getIntent().getSerializableExtra("class_id"));

            initViews();

        } else {

            loadExams();
        }


    }

    /**
     * Requests the user's classes for the current year and term without paging, and copies
     * grade_id from the first row whose class_id equals classModel's. Only grade_id is set here.
     * The grade_no that loadExams sends stays as a fresh Classes object leaves it.
     */
    protected void initViews() {

        // JSONObject.put declares JSONException, which is why the whole request is wrapped in this
        // try.
        try {

            loadingDialog = new LoadingDialog(this, "数据加载中...");
            loadingDialog.show();

            ApiService apiService = new Retrofit.Builder()
                    .baseUrl(ap.getUrl().getApiUrl() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build()
                    .create(ApiService.class);

            RequestHelper helper = new RequestHelper(ap);
            // 构建request
            JSONObject requestJson = helper.buildCmdRequest(ApiPaths.userClassApi);
            // 构建cond
            JSONObject condJson = new JSONObject();
            condJson.put("school_year", ap.getUserInfo().getCur_school_year());
            condJson.put("school_term", ap.getUserInfo().getCur_school_term());
            condJson.put("user_id", ap.getUserInfo().getUserId());
            // 校验码
            String sign = helper.computeSignature(helper.putCond(requestJson, condJson));


            Call<String> call = apiService.getResponse(helper.putCond(requestJson, condJson).toString(), helper.getCurrentTime(), sign);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {

                        String responseJson = response.body();
                        JSONObject json = new JSONObject(responseJson);
                        if (JsonUtils.optString(json, "code").equals("0")) {
                            JsonUtils.optJsonArray(json, "results");
                            // 解析一维表格
                            RequestHelper helper = new RequestHelper(ap);
                            HashMap<String, Integer> field2Col = helper.getColumnIndexMap(responseJson);
                            String[][] parsedRows = helper.parseRows(field2Col.size(), responseJson);

                            if (parsedRows != null) {
                                for (int i = 0; i < parsedRows.length; i++) {

                                    // Stops at the first matching row. With no match, gradeId
                                    // stays null and classModel keeps its previous grade_id.
                                    if (helper.getCell(field2Col, parsedRows, i, "class_id").equals(classModel.getClass_id())) {
                                        gradeId = helper.getCell(field2Col, parsedRows, i, "grade_id");
                                        classModel.setGrade_id(gradeId);
                                        break;
                                    }
                                }
                            }

                            // Code 3 is posted on every "0" response, even when no row matched or
                            // no rows parsed, so loadExams always follows.
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            // Code 2 is used only by this lookup's errors, and the handler shows
                            // it as a toast.
                            message.what = 2;
                            message.obj = JsonUtils.optString(json, "msg");
                            handler.sendMessage(message);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        Message message = new Message();
                        message.what = 2;
                        message.obj = e2.getMessage();
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = t.getMessage();
                    handler.sendMessage(message);
                }
            });
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Binds the list view and adapter, and opens NewScoreResultAt with the class fields plus the
     * tapped exam's id, name and dates.
     */
    private void bindListeners() {
        listView = (ListView) findViewById(R.id.listView);
        adapter = new ScoreQueryAdapter(this, scores);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent newScoreIn = new Intent(ResultsQuerySelectTestAct.this, NewScoreResultAt.class);
                newScoreIn.putExtra("grade_id", classModel.getGrade_id());
                newScoreIn.putExtra("class_id", classModel.getClass_id());
                newScoreIn.putExtra("class_name", classModel.getClass_name());
                newScoreIn.putExtra("s", "1");
                newScoreIn.putExtra("flaga", "1");
                // position indexes scores directly, because the adapter was built over this same
                // list.
                newScoreIn.putExtra("stu_exam_id", scores.get(position).getStu_exam_id());
                newScoreIn.putExtra("stu_exam_name", scores.get(position).getStu_exam_name());
                newScoreIn.putExtra("begin_date", scores.get(position).getBegin_date());
                newScoreIn.putExtra("end_date", scores.get(position).getEnd_date());

                startActivity(newScoreIn);

            }
        });
    }

    /**
     * Requests "get_stu_exams" as a paged table query filtered by class_id, grade_no, and the
     * current term and year. It fetches the first page of up to 100 rows and appends one ScoreUtil
     * per row.
     */
    private void loadExams() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        ApiService apiService = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        RequestHelper helper = new RequestHelper(ap);

        // 构建cond
        JSONObject condJson = helper.buildJson(

                "class_id", classModel.getClass_id(),
                "grade_no", classModel.getGrade_no(),
                "school_term", ap.getUserInfo().getCur_school_term(),
                "school_year", ap.getUserInfo().getCur_school_year()

        );

        // 构建page
        JSONObject pageJson = new JSONObject();

        try {

            pageJson.put("limit", "100");
            // Both values are strings. pageIdx "1" asks for the first page.
            pageJson.put("pageIdx", "1");


        } catch (Exception e) {
            e.printStackTrace();
        }

        // 校验码
        String sign = helper.computeSignature(helper.buildPagedTableRequest(

                "getData",
                "get_stu_exams",
                null,
                condJson,
                pageJson

        ));

        // The request is rebuilt with the same arguments as the signed one, so the body and the
        // signature describe the same object.
        Call<String> call = apiService.getResponse(helper.buildPagedTableRequest(

                "getData",
                "get_stu_exams",
                null,
                condJson,
                pageJson

        ).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseJson = response.body();
                    JSONObject json = new JSONObject(responseJson);
                    if (JsonUtils.optString(json, "code").equals("0")) {
                        JsonUtils.optJsonArray(json, "results");
                        // 解析一维表格
                        RequestHelper helper = new RequestHelper(ap);
                        HashMap<String, Integer> field2Col = helper.getColumnIndexMap(responseJson);
                        String[][] parsedRows = helper.parseRows(field2Col.size(), responseJson);

                        if (parsedRows != null) {
                            for (int i = 0; i < parsedRows.length; i++) {
                                // Each field is read by column name. The argument order must
                                // follow ScoreUtil's constructor, because all nine values are
                                // strings and a swap would not be caught.
                                ScoreUtil scoreUtil = new ScoreUtil(
                                    helper.getCell(field2Col, parsedRows, i, "stu_exam_id"),
                                    helper.getCell(field2Col, parsedRows, i, "school_year"),
                                    helper.getCell(field2Col, parsedRows, i, "grade_name"),
                                    helper.getCell(field2Col, parsedRows, i, "school_term"),
                                    helper.getCell(field2Col, parsedRows, i, "stu_exam_no"),
                                    helper.getCell(field2Col, parsedRows, i, "stu_exam_name"),
                                    helper.getCell(field2Col, parsedRows, i, "begin_date"),
                                    helper.getCell(field2Col, parsedRows, i, "end_date"),
                                    helper.getCell(field2Col, parsedRows, i, "hasScore")
                                );
                                
                                // Rows are appended without clearing the list first. In this
                                // activity loadExams runs once per creation.
                                scores.add(scoreUtil);
                            }

                            // Zero rows post code 1 with "没有数据", and the list is not refreshed.
                            if (parsedRows.length == 0) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = "没有数据";
                                handler.sendMessage(message);
                            } else {

                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);

                            }
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = "没有数据";
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(json, "msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e2.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });

    }

    /**
     * Messages are handled on the thread that created the activity. Codes 1 and 2 both show
     * msg.obj as a toast, and code 3 chains from the class lookup to the exam request.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every request assigns loadingDialog before sending, so it is set by the time any
            // message arrives. Dismissing it here means that in case 3 loadExams opens a fresh
            // dialog after the old one closes.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;

                case 1:
                    String err = (String) msg.obj;
                    Toast.makeText(ResultsQuerySelectTestAct.this, err, Toast.LENGTH_LONG).show();
                    break;

                case 2:
                    Toast.makeText(ResultsQuerySelectTestAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;

                case 3:
                    loadExams();
                    break;
            }

        }

    };

}
