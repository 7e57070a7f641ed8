/*
 * Lets the user choose classes for an open-course application, either by ticking classes grouped
 * under grades or by typing free text. bindListeners first loads all grades. A successful grade
 * load posts what 0, which triggers loadClasses to fetch the user's classes for the current term
 * and year. Each class is attached to its grade, and what 2 then refreshes the list and expands
 * every group. The two inputs exclude each other: typing text clears every tick, and a toggle
 * posted as what 3 clears the text. The request button returns result code 2 carrying
 * "classes_tag" and either "classesList" or "other".
 */
package melrator.xzd.ihere.com.Activity.EducationManage.OpenClass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseFontAct;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Grade;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.GradeClassExpandableAdapter2;

/**
 * 选择班级
 */
public class ApplyOpenClassSelectClassAct extends BaseFontAct {

    private ExpandableListView expandableListView;
    GradeClassExpandableAdapter2 adapter;
    private List<Grade> grades = new ArrayList<>();
    private EditText searchEditText;
    private TextView otherView;
    /**
     * Value 0 is list mode, where preselected classes come from "classesList". Any other value is
     * text mode, where "classesAddress" is prefilled.
     */
    int classesTag;
    /**
     * In list mode this starts as the caller's preselection, which loadClasses uses to set ticks.
     * On submit it is cleared and rebuilt from the current ticks.
     */
    List<Classes> selectedClasses = new ArrayList<>();
    LoadingDialog loadingDialog;
    private TextView requestButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("选择班级");
        setContentView(R.layout.act_select_class_open_class);
        classesTag = getIntent().getIntExtra("classes_tag", 0);
        // initViews runs before the extras are applied because the text-mode branch writes into
        // searchEditText and otherView.
        initViews();
        if (classesTag == 0) {
            selectedClasses = (List<Classes>) getIntent().getSerializableExtra("classesList");
            if (selectedClasses == null) {
                selectedClasses = new ArrayList<>();
            }
        } else {
            // Setting the text fires the watcher. grades is still empty at this point, so the
            // watcher only recolours otherView.
            searchEditText.setText(getIntent().getStringExtra("classesAddress"));
            otherView.setTextColor(getResources().getColor(R.color.orangea));
        }

        bindListeners();

    }

    // 初始化组件
    private void initViews() {
        expandableListView = (ExpandableListView) findViewById(R.id.expandable);
        // The handler is passed to the adapter so the adapter can post messages to this activity.
        adapter = new GradeClassExpandableAdapter2(this, grades, handler);
        expandableListView.setAdapter(adapter);
        expandableListView.setGroupIndicator(null);
        otherView = (TextView) findViewById(R.id.other);
        searchEditText = (EditText) findViewById(R.id.editText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text switches to free-text mode: otherView is highlighted and every
                // class in every grade is unticked. Clearing the text again does not bring the
                // ticks back.
                if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                    otherView.setTextColor(getResources().getColor(R.color.orangea));
                    for (int i = 0; i < grades.size(); i++) {
                        for (int j = 0; j < grades.get(i).getmTheClass().size(); j++) {
                            grades.get(i).getmTheClass().get(j).setSelect(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        requestButton = (TextView) findViewById(R.id.request);
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApplyOpenClassSelectClassAct.this, OpenCourseApplicationAct.class);
                // With an empty box the result is list mode. Ticked classes are collected by
                // scanning grades and then their classes in order, so two ticks under the first
                // grade come before one under the second.
                if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                    selectedClasses.clear();
                    for (int i = 0; i < grades.size(); i++) {
                        for (int j = 0; j < grades.get(i).getmTheClass().size(); j++) {
                            if (grades.get(i).getmTheClass().get(j).isSelect()) {
                                selectedClasses.add(grades.get(i).getmTheClass().get(j));
                            }
                        }
                    }
                    intent.putExtra("classes_tag", 0);
                    intent.putExtra("classesList", (Serializable) selectedClasses);
                    // Both branches return result code 2, and the caller tells the modes apart by
                    // "classes_tag".
                    setResult(2, intent);
                    finish();
                } else {
                    intent.putExtra("classes_tag", 1);
                    intent.putExtra("other", searchEditText.getText().toString());
                    setResult(2, intent);
                    finish();
                }
            }
        });
    }

    /**
     * what 0 means grades were loaded, so classes are fetched next and the dialog stays open. what
     * 1 dismisses the dialog and toasts obj. what 2 means classes were attached. what 3 toggles
     * the Classes in obj.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadClasses();
                    break;
                case 1:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String string = (String) msg.obj;
                    Toast.makeText(ApplyOpenClassSelectClassAct.this, string, Toast.LENGTH_LONG).show();
                    break;
                // Every group is expanded, so all loaded classes are visible without tapping a
                // grade.
                case 2:
                    adapter.notifyDataSetChanged();
                    for (int i = 0; i < grades.size(); i++) {
                        expandableListView.expandGroup(i);
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 3:
                    // The text is cleared before the toggle. The watcher ignores empty text, so
                    // clearing does not untick the class being toggled.
                    searchEditText.setText("");
                    otherView.setTextColor(getResources().getColor(R.color.black));
                    Classes classes = (Classes) msg.obj;
                    for (int i = 0; i < grades.size(); i++) {
                        for (int j = 0; j < grades.get(i).getmTheClass().size(); j++) {
                            // Each class whose class_id matches gets the opposite of the posted
                            // object's select flag. For example, a posted class with select false
                            // becomes ticked.
                            if (classes.getClass_id().equals(grades.get(i).getmTheClass().get(j).getClass_id())) {
                                if (classes.isSelect()) {
                                    grades.get(i).getmTheClass().get(j).setSelect(false);
                                } else {
                                    grades.get(i).getmTheClass().get(j).setSelect(true);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();

                    break;

            }
        }
    };

    private void bindListeners() {
        // The dialog is shown once here and stays up through both requests until what 1 or what 2
        // dismisses it.
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        Retrofit restAdapter = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = restAdapter.create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(app);

        String signature;
        Call<String> call;

        JSONObject extraJson = new JSONObject();
        // The "grade" table request has a null condition and an empty extra. It is built a second
        // time with the same arguments for the body, so the body matches the signature.
        signature = requestHelper.computeSignature(requestHelper.buildDyTableRequest("getData", "grade", null, extraJson));
        call = service.getResponse(requestHelper.buildDyTableRequest("getData", "grade", null, extraJson).toString(),
                requestHelper.getCurrentTime(), signature);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String str = response.body();

                try {
                    JSONObject bodyJson = new JSONObject(str);
                    String code = JsonUtils.optString(bodyJson, "code");
                    if (code.equals("0")) {
                        JsonUtils.optJsonArray(bodyJson, "results");

                        RequestHelper requestHelper = new RequestHelper(app);
                        HashMap<String, Integer> map = requestHelper.getColumnIndexMap(str);
                        String[][] result = requestHelper.parseRows(map.size(), str);
                        if (result != null) {

                            for (int i = 0; i < result.length; i++) {
                                Grade grade = new Grade();
                                grade.setGrade_id(requestHelper.getCell(map, result, i, "grade_id"));
                                grade.setGrade_name(requestHelper.getCell(map, result, i, "grade_name"));
                                // Each grade starts with an empty class list, which loadClasses
                                // fills later.
                                grade.setmTheClass(new ArrayList<Classes>());

                                grades.add(grade);
                            }
                            // When no grades come back, a toast is shown and loadClasses never
                            // runs. Otherwise what 0 chains on to the class request.
                            if (result.length == 0) {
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
                        message.obj = JsonUtils.optString(bodyJson, "msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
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

    // 班级信息
    private void loadClasses() {
        Retrofit restAdapter = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = restAdapter.create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(app);

        JSONObject cmd = requestHelper.buildCmdRequest("get_user_class");

        // The condition is the user id plus the current school term and year, all taken from the
        // stored user info.
        JSONObject json = requestHelper.buildJson("user_id", app.getUserInfo().getUserId(), "school_term", app.getUserInfo().getCur_school_term(), "school_year",
                app.getUserInfo().getCur_school_year());

        JSONObject extra2 = new JSONObject();
        try {
            extra2.put("limit", "100");
            extra2.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The command object gets the condition and then the paging (page 1, limit 100). The body
        // is built twice, once for the signature and once for sending.
        String signature2 = requestHelper.computeSignature(requestHelper.putPage(requestHelper.putCond(cmd, json), extra2));
        Call<String> call2 = service.getResponse(requestHelper.putPage(requestHelper.putCond(cmd, json), extra2).toString(),
                requestHelper.getCurrentTime(), signature2);
        call2.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String str = response.body();

                try {
                    JSONObject bodyJson = new JSONObject(str);
                    String code = JsonUtils.optString(bodyJson, "code");

                    if (code.equals("0")) {
                        JsonUtils.optJsonArray(bodyJson, "results");

                        RequestHelper requestHelper = new RequestHelper(app);
                        HashMap<String, Integer> map = requestHelper.getColumnIndexMap(str);
                        String[][] result = requestHelper.parseRows(map.size(), str);
                        if (result != null) {
                            for (int i = 0; i < result.length; i++) {
                                Classes classes = new Classes();
                                classes.setGrade_id(requestHelper.getCell(map, result, i, "grade_id"));
                                classes.setClass_id(requestHelper.getCell(map, result, i, "class_id"));
                                classes.setClass_name(requestHelper.getCell(map, result, i, "class_name"));
                                classes.setClass_no(requestHelper.getCell(map, result, i, "class_no"));
                                classes.setGrade_no(requestHelper.getCell(map, result, i, "grade_no"));

                                // In list mode a class is ticked when its class_id equals that of
                                // any preselected class. If the caller passed A and C and the
                                // server returns A, B and C, then A and C start ticked. In text
                                // mode nothing starts ticked.
                                if (classesTag == 0) {
                                    boolean selected = false;
                                    for (int j = 0; j < selectedClasses.size(); j++) {
                                        if (requestHelper.getCell(map, result, i, "class_id").equals(selectedClasses.get(j).getClass_id())) {
                                            selected = true;
                                        }
                                    }
                                    if (selected) {
                                        classes.setSelect(true);
                                    } else {
                                        classes.setSelect(false);
                                    }
                                } else {
                                    classes.setSelect(false);
                                }

                                // A class is matched on its grade_no against each grade's
                                // grade_id. A class matching no grade is dropped, and one matching
                                // several grades is added to each of them.
                                for (int j = 0; j < grades.size(); j++) {
                                    if (grades.get(j).getGrade_id().equals(classes.getGrade_no())) {
                                        grades.get(j).getmTheClass().add(classes);
                                    }
                                }

                            }
                            // When no classes come back, a toast is shown and what 2 is never
                            // posted, so the groups are neither refreshed nor expanded.
                            if (result.length == 0) {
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
                        message.obj = JsonUtils.optString(bodyJson, "msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failure here ends the chain with a toast, which also dismisses the dialog
                // still open since bindListeners.
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }
}
