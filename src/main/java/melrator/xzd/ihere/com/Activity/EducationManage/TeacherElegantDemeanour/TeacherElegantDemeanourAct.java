/*
 * Shows one teacher's motto and introduction, loaded from the server, and lets the signed-in
 * teacher edit and save their own. If the launching Intent carries a Teacher under "teacherModel",
 * that teacher's entry is shown read-only and the teacher-picker row is hidden. Otherwise the
 * signed-in user's entry is shown, and the title-bar text toggles between edit and save. onCreate
 * wires the views, then bindListeners fetches the entry, and saveData posts the edited text. Both
 * network calls report back through the shared handler, which closes the LoadingDialog currently
 * held in loadingDialog and toasts any error.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.TeacherElegantDemeanour;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.EducationManage.Curriculum.CurriculumSelectTeacher;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;

/**
 * Description:教师风采
 */
public class TeacherElegantDemeanourAct extends BaseActivity {
    /**
     * Replaced on each bindListeners or saveData call; the handler dismisses whichever dialog is
     * held here when a message arrives, if it is showing.
     */
    LoadingDialog loadingDialog;
    /**
     * Null when the screen opens without a "teacherModel" extra, meaning the signed-in teacher's
     * own entry; this null check picks the requested teacher id and whether editing is offered.
     */
    Teacher teacher;
    TextView nameView; //教师名
    EditText maximInput; //名言
    EditText introduceInput; //简介
    TextView otherView; //教师选择
    LinearLayout otherLayout; //查看其他教师时隐藏


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_teacher_elegant_demeanour);
        teacher = (Teacher) getIntent().getSerializableExtra("teacherModel");
        setTitleText("教师风采");
        initViews();

        // A passed-in teacher can only be viewed: the picker row is hidden and no edit toggle is
        // wired, so the inputs stay non-focusable as initViews left them.
        if (teacher != null) {
            nameView.setText(teacher.getTeacher_name());
            otherLayout.setVisibility(View.GONE);
        }else {
            // Own entry: refreshText doubles as an edit/save toggle whose current label is its
            // state.
            nameView.setText(app.getUserInfo().getName());
            refreshText.setText("编辑");
            refreshText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap ("编辑") makes both inputs focusable and relabels the toggle
                    // "保存". The next tap locks them again, restores "编辑" and sends the text
                    // through saveData. Nothing checks whether the text changed, so every second
                    // tap issues a save request.
                    if(refreshText.getText().equals("编辑")){
                        maximInput.setFocusable(true);
                        maximInput.setFocusableInTouchMode(true);
                        introduceInput.setFocusable(true);
                        introduceInput.setFocusableInTouchMode(true);
                        refreshText.setText("保存");
                    }else{
                        maximInput.setFocusable(false);
                        maximInput.setFocusableInTouchMode(false);
                        introduceInput.setFocusable(false);
                        introduceInput.setFocusableInTouchMode(false);
                        refreshText.setText("编辑");
                        saveData();
                    }
                }
            });
        }
        // Runs in both branches after initViews, because the load response writes straight into
        // maximInput and introduceInput.
        bindListeners();
    }

    private void initViews(){
        nameView = (TextView) findViewById(R.id.name);
        maximInput = (EditText) findViewById(R.id.maxim);
        introduceInput = (EditText) findViewById(R.id.introduce);
        otherView = (TextView) findViewById(R.id.other);
        otherLayout = (LinearLayout) findViewById(R.id.other_bg);

        // Opens the teacher picker with tag "jsfc" through a plain startActivity; this screen does
        // not wait for a result.
        otherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TeacherElegantDemeanourAct.this,CurriculumSelectTeacher.class);
                intent.putExtra("tag","jsfc");
                startActivity(intent);
            }
        });
        // The inputs start read-only; only the edit toggle wired in onCreate makes them focusable
        // again.
        maximInput.setFocusable(false);
        maximInput.setFocusableInTouchMode(false);
        maximInput.setOnClickListener(null);
        introduceInput.setFocusable(false);
        introduceInput.setFocusableInTouchMode(false);
        introduceInput.setOnClickListener(null);
    }

    private void bindListeners() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        // Builds a new Retrofit client on every call, using the scalars converter so the body
        // arrives as a raw String for manual JSON parsing.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(app);

        JSONObject cmdJson = helper.buildCmdRequest("get_teacher_elegant");

        String userId = app.getUserInfo().getTeacher_id();
        // Queries the passed-in teacher's id if there is one, else the signed-in user's teacher
        // id.
        JSONObject condJson = helper.buildJson("teacher_id", teacher != null ? teacher.getTeacher_id() : userId);

        JSONObject pageJson = new JSONObject();
        // Paging is fixed to the first page of up to 100 rows, sent as strings; put can throw the
        // checked JSONException, which is only logged here.
        try{
            pageJson.put("limit","100");
            pageJson.put("pageIdx","1");
        }catch(Exception ex) {
            ex.printStackTrace();
        }

        // The signature is computed over the request from the same putCond/putPage chain that the
        // next line rebuilds for the body. A change to one chain must be mirrored in the other, or
        // the key will not match what is sent.
        String key = helper.computeSignature(helper.putPage(helper.putCond(cmdJson, condJson), pageJson));
        service.getResponse(helper.putPage(helper.putCond(cmdJson, condJson), pageJson).toString(), helper.getCurrentTime(), key).enqueue(new Callback<String>() {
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
                        RequestHelper helper = new RequestHelper(TeacherElegantDemeanourAct.this.app);
                        HashMap<String, Integer> idxMap = helper.getColumnIndexMap(result);
                        String[][] rows = helper.parseRows(idxMap.size(), result);

                        if(rows != null) {
                            // Each row overwrites both inputs, so with several rows the last row's
                            // text remains.
                            for (int i = 0; i < rows.length; i++) {
                                maximInput.setText(helper.getCell(idxMap, rows, i, "maxim"));
                                introduceInput.setText(helper.getCell(idxMap, rows, i, "introduce"));
                            }

                            // Zero rows and a null row array both end in the "没有数据" toast; what 0
                            // only dismisses the dialog.
                            if(rows.length == 0) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "没有数据";
                                handler.sendMessage(msg);
                            }else{
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
                        }else{
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        }
                    }else{
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtils.optString(obj, "msg");
                        handler.sendMessage(msg);
                    }
                }catch(Exception ex) {
                    // Any parsing error lands here, and the exception's message is toasted.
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
     * Sends the current motto and introduction. It is reached only through the save tap, which is
     * wired only when teacher is null, so the id sent is the signed-in user's.
     */
    private  void saveData(){
        loadingDialog = new LoadingDialog(this, "数据保存中...");
        loadingDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(app);

        JSONObject cmdJson = helper.buildCmdRequest("add_teacher_elegant");

        String userId = app.getUserInfo().getTeacher_id();
        // Empty inputs are sent as empty strings, so all three keys are present in every save
        // request.
        JSONObject condJson = helper.buildJson(
                "teacher_id",teacher!= null ? teacher.getTeacher_id() : userId,
                "maxim",maximInput.getText().length()>0 ? maximInput.getText().toString() : "",
                "introduce",introduceInput.getText().length()>0 ? introduceInput.getText().toString() : ""
            );

        JSONObject pageJson = new JSONObject();
        try{
            pageJson.put("limit","100");
            pageJson.put("pageIdx","1");
        }catch(Exception ex) {
            ex.printStackTrace();
        }

        String key = helper.computeSignature(helper.putPage(helper.putCond(cmdJson, condJson), pageJson));
        service.getResponse(helper.putPage(helper.putCond(cmdJson, condJson), pageJson).toString(), helper.getCurrentTime(), key).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject obj = new JSONObject(result);
                    String code = JsonUtils.optString(obj, "code");

                    // Success sends what 0, which only closes the dialog; no confirmation is
                    // shown.
                    if (code.equals("0")) {
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }else{
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtils.optString(obj, "msg");
                        handler.sendMessage(msg);
                    }
                }catch(Exception ex) {
                    ex.printStackTrace();

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = ex.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper, and
     * dialog dismissal and toasts run there. what 1 toasts msg.obj as a String; what 0 needs no
     * extra work because the load callback already filled the inputs.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    String err = (String)msg.obj;
                    Toast.makeText(TeacherElegantDemeanourAct.this, err, Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    break;
            }
        }
    };

}
