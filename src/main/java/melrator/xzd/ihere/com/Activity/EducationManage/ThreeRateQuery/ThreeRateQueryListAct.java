/*
 * Lists the exams of one class for a given school year and term, and opens the results screen for
 * a tapped exam. The class, year and term arrive as Intent extras from the class picker.
 * bindListeners requests "get_stu_exams" with them, and the callback turns each returned row into
 * a ScoreUtil in scoreList, the list the adapter shows. The shared handler first dismisses the
 * loading dialog, then refreshes the list or toasts the error.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ThreeRateQuery;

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
import retrofit2.Callback;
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

public class ThreeRateQueryListAct extends BaseActivity {
    private ListView listView;
    private List<ScoreUtil> scoreList = new ArrayList<>();
    /**
     * Read once in onCreate from the extras, then reused for the exam request and forwarded to the
     * results screen.
     */
    Classes classModel;
    int schoolYear, schoolTerm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_three_rate_query_list);
        classModel = (Classes) getIntent().getSerializableExtra("classModel");
        // The extras are read as Serializable and cast to int, so each must be present as an
        // Integer; a missing one unboxes null and throws. The term is read under "schoolTear", the
        // key ThreeRateQueryAct writes.
        schoolYear = (int) getIntent().getSerializableExtra("schoolYear");
        schoolTerm = (int) getIntent().getSerializableExtra("schoolTear");
        setTitleText("三率查询");
        initViews();
        bindListeners();
    }

    LoadingDialog loadingDialog;
    ScoreQueryAdapter adapter;

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        // scoreList is handed to the adapter, and the handler calls notifyDataSetChanged after the
        // callback has filled it.
        adapter = new ScoreQueryAdapter(ThreeRateQueryListAct.this, scoreList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(ThreeRateQueryListAct.this, ThreeRateQueryResultsAct.class);
                // Forwards the same class, plus the tapped exam under "theTestBeanModel", to
                // ThreeRateQueryResultsAct.
                intent.putExtra("classModel", classModel);
                intent.putExtra("theTestBeanModel", scoreList.get(position));
                startActivity(intent);
            }
        });
    }

    private void bindListeners() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);

        // Year and term become strings through concatenation, so term 2 is sent as "2"; the class
        // id and grade number come from the passed Classes.
        JSONObject condJson = helper.buildJson
                (
                        "class_id", classModel.getClass_id(),
                        "grade_no", classModel.getGrade_no(),
                        "school_term", schoolTerm + "",
                        "school_year", schoolYear + ""
                );

        JSONObject pageJson = new JSONObject();
        try {
            pageJson.put("limit", "100");
            // Fixed to the first page of up to 100 exams; a JSONException from put is only logged.
            pageJson.put("pageIdx", "1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The paged request is built twice with identical arguments, once for the signature and
        // once for the body, and both calls must stay in step for the key to match.
        String key = helper.computeSignature(helper.buildPagedTableRequest("getData", "get_stu_exams", null, condJson, pageJson));
        service.getResponse(helper.buildPagedTableRequest("getData", "get_stu_exams", null, condJson, pageJson).toString(), helper.getCurrentTime(), key).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject obj = new JSONObject(result);
                    String code = JsonUtils.optString(obj, "code");

                    // Only code "0" counts as success; any other code toasts the server's "msg"
                    // text.
                    if (code.equals("0")) {
                        JsonUtils.optJsonArray(obj, "results");
                        RequestHelper helper = new RequestHelper(ThreeRateQueryListAct.this.app);
                        HashMap<String, Integer> idxMap = helper.getColumnIndexMap(result);
                        String[][] rows = helper.parseRows(idxMap.size(), result);

                        if (rows != null) {
                            for (int i = 0; i < rows.length; i++) {
                                // The constructor is positional: the nine cells are read in this
                                // order, so swapping two column names here swaps the stored fields
                                // without any error.
                                ScoreUtil theTestBean = new ScoreUtil(
                                        helper.getCell(idxMap, rows, i, "stu_exam_id"),
                                        helper.getCell(idxMap, rows, i, "school_year"),
                                        helper.getCell(idxMap, rows, i, "grade_name"),
                                        helper.getCell(idxMap, rows, i, "school_term"),
                                        helper.getCell(idxMap, rows, i, "stu_exam_no"),
                                        helper.getCell(idxMap, rows, i, "stu_exam_name"),
                                        helper.getCell(idxMap, rows, i, "begin_date"),
                                        helper.getCell(idxMap, rows, i, "end_date"),
                                        helper.getCell(idxMap, rows, i, "hasScore")
                                );

                                // Appended without clearing scoreList first, so a second load
                                // would list the same exams twice.
                                scoreList.add(theTestBean);
                            }

                            // Zero rows and a null row array both toast "没有数据"; only rows found
                            // lead to the adapter refresh.
                            if (rows.length == 0) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "没有数据";
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtils.optString(obj, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    // Any parsing error, such as a body that is not JSON, is logged and its
                    // message is toasted.
                    ex.printStackTrace();

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = ex.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network or conversion failure, the Throwable's message is toasted.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Bound to the main looper. It dismisses the current dialog, then what 1 toasts the String in
     * obj and what 0 redraws the exam list.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            String err;
            switch (msg.what) {
                case 1://获取数据失败
                    err = (String) msg.obj;
                    Toast.makeText(ThreeRateQueryListAct.this, err, Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
