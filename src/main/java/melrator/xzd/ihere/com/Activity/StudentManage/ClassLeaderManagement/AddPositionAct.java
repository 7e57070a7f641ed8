/*
 * Assigns one or more students to a class position. The Position arrives as the "person" extra and
 * fills the read-only labels. Students are picked in SelectStudentAct, whose SELECT local
 * broadcast replaces selectedStudents. Rows removed in the grid come back through removeHandler.
 * Pressing the confirm view runs initViews on a SubmitThread, which posts add_class_cadres, and
 * resultHandler reports the outcome, closing the screen on success.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.ClassLeaderManagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Position;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.adapter.StudentListAdapter;

public class AddPositionAct extends BaseActivity implements View.OnClickListener {
    TextView titleView;
    TextView selectStudentView;
    MyGridView studentGrid;
    StudentListAdapter studentAdapter;
    List<Student> selectedStudents = new ArrayList<>();
    EditText remarkEdit;
    TextView sureView;

    TextView schoolYearView;
    TextView jobTypeView;
    TextView jobNameView;
    TextView classNameView;

    /**
     * Supplies grade_id and job_id to the submission and is forwarded unchanged to
     * SelectStudentAct.
     */
    Position position;
    MyApplication app;

    /**
     * Expects what 1 with a boxed index in obj. The (int) cast unboxes it, so List.remove(int)
     * removes by position rather than by object.
     */
    Handler removeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int position = (int) msg.obj;
                    selectedStudents.remove(position);
                    studentAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    //定义个监听器
    BroadcastReceiver selectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast list replaces the selection wholesale. clear and addAll keep the
            // instance the adapter holds, so notifyDataSetChanged shows the new rows.
            List<Student> students = (List<Student>) intent.getSerializableExtra("student");
            selectedStudents.clear();
            selectedStudents.addAll(students);
            studentAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_position);
        app = (MyApplication) getApplicationContext();

        // Must be read before bindListeners, which dereferences it to fill the labels.
        position = (Position) getIntent().getSerializableExtra("person");
        bindListeners();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with exactly this action string reach selectReceiver.
        filter.addAction("com.abc.mouble.classmanagement.action.SELECT");
        broadcastManager.registerReceiver(selectReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(selectReceiver);
        super.onDestroy();
    }

    private void bindListeners() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("添加职位");

        schoolYearView = (TextView) findViewById(R.id.school_year);
        // A term of "1" shows the first-term label; any other value shows the second-term label.
        schoolYearView.setText(position.getSchool_year() + (position.getSchool_term().equals("1") ? "上学期" : "下学期"));

        jobTypeView = (TextView) findViewById(R.id.departure_type);
        jobTypeView.setText(position.getJob_type_name());

        jobNameView = (TextView) findViewById(R.id.departure_name);
        jobNameView.setText(position.getJob_name());

        classNameView = (TextView) findViewById(R.id.class_name);
        classNameView.setText(position.getClass_name());

        selectStudentView = (TextView) findViewById(R.id.select_student);
        selectStudentView.setOnClickListener(this);

        studentGrid = (MyGridView) findViewById(R.id.student_grid);
        // The adapter shares selectedStudents and removeHandler, so removals made through it
        // change the list submitted later.
        studentAdapter = new StudentListAdapter(this, selectedStudents, removeHandler);
        studentGrid.setAdapter(studentAdapter);

        sureView = (TextView) findViewById(R.id.sure);
        sureView.setOnClickListener(this);

        remarkEdit = (EditText) findViewById(R.id.edit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.select_student:
                // The current position and selection are passed along so the picker can start from
                // them. Its answer returns through selectReceiver, not an activity result.
                Intent intent = new Intent(AddPositionAct.this, SelectStudentAct.class);
                intent.putExtra("person", position);
                intent.putExtra("mList", (Serializable)selectedStudents);
                startActivity(intent);
                break;

            case R.id.sure:
                // An empty selection is blocked here with a toast, so initViews never sends an
                // empty students array.
                if (selectedStudents.size() > 0) {
                    new Thread(new SubmitThread()).start();
                } else {
                    Toast.makeText(this, "请选择提交名单!!!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public class SubmitThread extends Thread {
        @Override
        public void run() {
            initViews();
        }
    }

    /**
     * Builds and enqueues the add_class_cadres request. The year, term, school and adder come from
     * the application, grade and job from position, and the remark from remarkEdit.
     */
    public void initViews() {
        try {
            ApiService apiService = new Retrofit.Builder().baseUrl(application.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
            RequestHelper requestHelper = new RequestHelper(application);
            JSONObject cmd = requestHelper.buildCmdRequest("add_class_cadres");

            JSONObject cond = new JSONObject();
            cond.put("school_year", app.getUserInfo().getCur_school_year());
            cond.put("school_term", app.getUserInfo().getCur_school_term());
            cond.put("school_id", app.getSchool().getSchool_id());
            cond.put("grade_id", position.getGrade_id());
            cond.put("job_id", position.getJob_id());
            cond.put("added_user_id", app.getUserInfo().getUserId());
            cond.put("remark", remarkEdit.getText().toString());

            // One entry per selected student, each with status "1". For two students the array is
            // [{"student_id":a,"status":"1"},{"student_id":b,"status":"1"}].
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < selectedStudents.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("student_id", selectedStudents.get(i).getStudent_id());
                object.put("status", "1");
                jsonArray.put(object);
            }
            cond.put("students", jsonArray);

            // The signature covers the same cmd-plus-cond body that is posted.
            String sign = requestHelper.computeSignature(requestHelper.putCond(cmd, cond));

            apiService.getResponse(requestHelper.putCond(cmd, cond).toString(), requestHelper.getCurrentTime(), sign).enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String responseData;
                    try {
                        responseData = response.body();

                        JSONObject jsonObject = new JSONObject(responseData);
                        // Server code "0" becomes message 1, which closes the screen. Any other
                        // code becomes message 2 with the server's msg.
                        if (JsonUtils.optString(jsonObject, "code").equals("0")) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = JsonUtils.optString(jsonObject, "msg");
                            resultHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = JsonUtils.optString(jsonObject, "msg");
                            resultHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 2;
                        message.obj = e.getMessage();
                        resultHandler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = t.getMessage();
                    resultHandler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            // Exceptions while building the request are only printed; nothing reaches
            // resultHandler, so no toast appears.
            e.printStackTrace();
        }
    }


    /**
     * Case 1 shows the server message and finishes. Case 2 shows the error and keeps the screen
     * open, so the same selection can be submitted again.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String message = (String) msg.obj;
                    Toast.makeText(AddPositionAct.this, message, Toast.LENGTH_LONG).show();
                    finish();
                    break;

                case 2:
                    message = (String) msg.obj;
                    Toast.makeText(AddPositionAct.this, message, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
