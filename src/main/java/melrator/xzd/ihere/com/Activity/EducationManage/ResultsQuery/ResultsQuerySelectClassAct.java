/*
 * Shows the school's grades as expandable groups, each listing the current user's classes in that
 * grade. Loading takes two chained requests. bindListeners fetches the grade table and fills the
 * shared grades list with empty class lists. On code 0 the handler then starts loadClasses, which
 * fetches the user's classes for the current term and year and attaches each one to its matching
 * grades. Every callback reports only through the handler: code 0 continues the chain, code 1
 * shows the error text as a toast, and code 2 refreshes and expands the list.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ResultsQuery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;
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
import melrator.xzd.ihere.com.Bean.Grade;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.GradeAdapter;

/**
 * 成绩查询：选择班级
 */
public class ResultsQuerySelectClassAct extends BaseActivity {

    private GradeAdapter adapter;
    private ExpandableListView listView;
    /**
     * The adapter and both response callbacks share this one list. Callbacks add to it and the
     * handler notifies the adapter, so the field must keep the same list object.
     */
    private List<Grade> grades = new ArrayList<>();

    /**
     * Each request replaces this dialog. The handler dismisses whichever dialog is current when
     * any message arrives.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_results_query_select_class);
        setTitleText("选择班级");
        // initViews must run before bindListeners, because the handler later notifies the adapter
        // that initViews creates.
        initViews();
        bindListeners();
    }

    private void initViews() {
        listView = (ExpandableListView) findViewById(R.id.listView);
        adapter = new GradeAdapter(this, grades);
        listView.setAdapter(adapter);
        // Hides the default group arrow. Groups are expanded in code once classes arrive.
        listView.setGroupIndicator(null);
    }

    /**
     * Shows the loading dialog and requests the "grade" table through "getData", with an empty
     * parameter object. It binds no view listeners.
     */
    private void bindListeners() {

        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        ApiService apiService = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        RequestHelper helper = new RequestHelper(ap);
        JSONObject paraJson = new JSONObject();
        // 校验码
        String sign = helper.computeSignature(helper.buildDyTableRequest("getData", "grade", null, paraJson));

        // The body is built again with the same arguments, so the JSON sent matches the object
        // that was signed. The current time travels as a separate parameter.
        Call<String> call = apiService.getResponse(helper.buildDyTableRequest("getData", "grade", null, paraJson).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseJson = response.body();
                    JSONObject json = new JSONObject(responseJson);
                    // Only code "0" counts as success. Any other code posts code 1 carrying the
                    // server's msg, which appears as a toast.
                    if (JsonUtils.optString(json, "code").equals("0")) {
                        JsonUtils.optJsonArray(json, "results");
                        // 解析一维表格
                        RequestHelper newHelper = new RequestHelper(ap);
                        // Column names map to indexes. parseRows uses the column count to split
                        // the rows, and getCell reads a row's value by field name through the same
                        // map.
                        HashMap<String, Integer> field2Col = newHelper.getColumnIndexMap(responseJson);
                        String[][] parsedRows = newHelper.parseRows(field2Col.size(), responseJson);

                        if (parsedRows != null) {
                            for (int i = 0; i < parsedRows.length; i++) {
                                Grade grade = new Grade();

                                grade.setGrade_id(newHelper.getCell(field2Col, parsedRows, i, "grade_id"));
                                grade.setGrade_name(newHelper.getCell(field2Col, parsedRows, i, "grade_name"));
                                // Each grade starts with an empty class list so that loadClasses
                                // can append to it later.
                                grade.setmTheClass(new ArrayList<Classes>());
                                grades.add(grade);
                            }

                            // With zero rows nothing was added, so code 1 shows "没有数据" and the
                            // chain to loadClasses does not start.
                            if (parsedRows.length == 0) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = "没有数据";
                                handler.sendMessage(message);
                            } else {

                                Message message = new Message();
                                message.what = 0;
                                // Code 0 makes the handler dismiss this dialog and call
                                // loadClasses. Classes are therefore requested only after the
                                // grades they attach to exist.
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
                    // Any exception while parsing, such as a body that is not JSON, becomes code 1
                    // with the exception's message as the toast text.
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
     * Created while the activity is constructed, so handleMessage runs on that thread and may
     * touch views. The dialog is dismissed before the switch, so in case 0 the first dialog closes
     * before loadClasses opens its own.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    loadClasses();
                    break;

                case 1:
                    String err = (String) msg.obj;
                    Toast.makeText(ResultsQuerySelectClassAct.this, err, Toast.LENGTH_LONG).show();
                    break;

                case 2:
                    adapter.notifyDataSetChanged();
                    // Expands every group so each grade's classes show without a tap. This runs
                    // after the notify, so the group count already matches grades.
                    for (int i = 0; i < grades.size(); i++) {
                        listView.expandGroup(i);
                    }
                    break;
            }

        }

    };

    /**
     * Requests the "get_user_class" command for the logged-in user's current school term and year,
     * fetching one page of at most 100 rows. Later pages are never requested.
     */
    private void loadClasses() {

        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        ApiService apiService = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);


        RequestHelper helper = new RequestHelper(ap);
        // 构建request
        JSONObject requestJson = helper.buildCmdRequest("get_user_class");
        // 构建cond
        JSONObject condJson = helper.buildJson(

            "user_id", ap.getUserInfo().getUserId(),
            "school_term", ap.getUserInfo().getCur_school_term(),
            "school_year", ap.getUserInfo().getCur_school_year()

        );

        // 构建page
        JSONObject pageJson = new JSONObject();

        try {

            // Both values are sent as strings. pageIdx "1" asks for the first page.
            pageJson.put("limit", "100");
            pageJson.put("pageIdx", "1");


        } catch (Exception e) {
            e.printStackTrace();
        }

        // 条件与分页，校验码
        String sign = helper.computeSignature(helper.putPage(helper.putCond(requestJson, condJson), pageJson));


        // Like the grade request, the body is rebuilt from requestJson, condJson and pageJson so
        // it matches the signed object.
        Call<String> call = apiService.getResponse(helper.putPage(helper.putCond(requestJson, condJson), pageJson).toString(), helper.getCurrentTime(), sign);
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
                                Classes classes = new Classes();
                                classes.setGrade_id(helper.getCell(field2Col, parsedRows, i, "grade_id"));
                                classes.setClass_id(helper.getCell(field2Col, parsedRows, i, "class_id"));
                                classes.setClass_name(helper.getCell(field2Col, parsedRows, i, "class_name"));
                                classes.setClass_no(helper.getCell(field2Col, parsedRows, i, "class_no"));
                                classes.setGrade_no(helper.getCell(field2Col, parsedRows, i, "grade_no"));
                                // A class is added to every grade whose grade_id equals the
                                // class's grade_no. For example, a class row with grade_no "3"
                                // goes under the grade whose grade_id is "3". A class that matches
                                // no grade is dropped.
                                for (int j = 0; j < grades.size(); j++) {
                                    if (grades.get(j).getGrade_id().equals(classes.getGrade_no())) {
                                        grades.get(j).getmTheClass().add(classes);
                                    }
                                }
                            }

                            // With zero rows the handler receives code 1 and only shows a toast.
                            // The list is refreshed and expanded only in case 2.
                            if (parsedRows.length == 0) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = "没有数据";
                                handler.sendMessage(message);
                            } else {

                                Message message = new Message();
                                message.what = 2;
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

}
