/*
 * Shows the school's grades as an expandable list with each grade's classes under it, and lets the
 * user scan a student's QR code to open a moral-education appraisal registration for that student.
 * Loading runs in two steps. The grade request's callback adds Grade objects to the shared grades
 * list and posts message 0. The handler then starts the class request, whose callback attaches
 * each class to its grade and posts message 2 so the list refreshes and expands. Every network
 * callback reports back only by posting a Message to the handler, which closes the loading dialog
 * and acts on the message code.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.MoralEducationAppraisal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.PermissionUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.SettingDialog;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;
import melrator.xzd.ihere.com.adapter.GradeExpandableAdapter;

/**
 * 功能：德育考核页面
 */

public class MoralEducationAppraisalAct extends BaseActivity implements View.OnClickListener{

    /**
     * Set in initViews; the handler expands its groups once classes are loaded.
     */
    private ExpandableListView expandableListView;
    /**
     * Built over the grades list. The handler calls notifyDataSetChanged on it after the class
     * request has filled that list.
     */
    private GradeExpandableAdapter adapter;
    /**
     * Shared by both load callbacks: the grade request adds one entry per row, and the class
     * request appends Classes into each entry's class list. It is never cleared, so loading it
     * again would append duplicate grades.
     */
    private List<Grade> grades = new ArrayList<>();
    /**
     * Replaced by a new dialog at the start of each load request. The handler dismisses whichever
     * instance is current when any message arrives.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar's refreshText view is reused as the scan button. It gets the scan drawable
        // and this activity as its click listener, so taps arrive in onClick under the refresh id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_moral_education_appraisal);
        setTitleText("德育考核");
        refreshText.setBackgroundResource(R.drawable.scan);
        refreshText.setOnClickListener(this);
        // initViews must run before bindListeners, because the adapter has to exist before the
        // grade callback can trigger a refresh through the handler.
        initViews();
        bindListeners();
    }

    private void initViews() {
        expandableListView = (ExpandableListView) findViewById(R.id.listView);
        adapter = new GradeExpandableAdapter(this,grades);
        expandableListView.setAdapter(adapter);
        // Passing null removes the default expand/collapse arrow from the group rows.
        expandableListView.setGroupIndicator(null);
    }

    /**
     * Despite its name, this method sends the first network request, which fetches the grade
     * table. Its result decides whether loadClasses runs.
     */
    private void bindListeners() {

        // The dialog stays open until the handler receives any message, whether success or error.
        loadingDialog = new LoadingDialog(this,"数据加载中...");
        loadingDialog.show();

        // A trailing slash is added to the configured API URL, because Retrofit requires a base
        // URL that ends in "/".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);

        RequestHelper rh = new RequestHelper(application);
        JSONObject json = new JSONObject();
        // The request is a "getData" call on the "grade" table with an empty JSON object. The
        // signature and the body sent below each come from a separate buildDyTableRequest call
        // with identical arguments.
        String sig = rh.computeSignature(rh.buildDyTableRequest("getData","grade",null,json));

        Call<String> call = apiService.getResponse(rh.buildDyTableRequest("getData","grade",null,json).toString(),rh.getCurrentTime(),sig);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String bodyStr = response.body();
                    JSONObject obj = new JSONObject(bodyStr);
                    // Only code "0" counts as success. Any other code sends the server's "msg"
                    // text to the handler as an error toast.
                    if (JsonUtils.optString(obj,"code").equals("0")) {
                        JsonUtils.optJsonArray(obj, "results");
                        RequestHelper rh = new RequestHelper(application);
                        // The column-name to index map comes from the response and sizes each row.
                        // Cells are then read by column name, so the order of columns in the
                        // response does not matter.
                        HashMap<String, Integer> mapIndex = rh.getColumnIndexMap(bodyStr);
                        String[][] data = rh.parseRows(mapIndex.size(), bodyStr);
                        if (data != null) {
                            for (int i = 0; i < data.length; i++) {
                                Grade grade = new Grade();
                                grade.setGrade_id(rh.getCell(mapIndex, data, i, "grade_id"));
                                grade.setGrade_name(rh.getCell(mapIndex, data, i, "grade_name"));
                                List<Classes> classesList = new ArrayList<>();
                                // Each grade starts with an empty, non-null class list so that
                                // loadClasses can add to it without a null check.
                                grade.setmTheClass(classesList);
                                grades.add(grade);
                            }
                            // Zero rows are reported as "没有数据" (no data) under code 1, so
                            // loadClasses is not started. Only a non-empty result posts code 0 to
                            // chain the class request.
                            if (data.length == 0) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = "没有数据";
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        }else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = "没有数据";
                            handler.sendMessage(message);
                        }
                    }else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(obj, "msg");
                        handler.sendMessage(message);
                    }
                }catch (Exception e){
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

    /**
     * Runs only from handler code 0, after grades holds at least one entry. It requests the
     * current user's classes for their current school year and term.
     */
    private void loadClasses(){

        loadingDialog = new LoadingDialog(this,"数据加载中...");
        loadingDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);

        RequestHelper rh = new RequestHelper(application);
        // The command "get_user_class" is combined with a condition object and a paging object.
        // The user id, term and year come from the application's stored user info.
        JSONObject cmd = rh.buildCmdRequest("get_user_class");
        JSONObject cond = rh.buildJson(
                "user_id", application.getUserInfo().getUserId(),
                "school_term",application.getUserInfo().getCur_school_term(),
                "school_year",application.getUserInfo().getCur_school_year()
        );
        JSONObject page = new JSONObject();
        try{
            // Asks for the first page with a limit of 100, both sent as strings. Only that one
            // page is read; no further pages are requested.
            page.put("limit","100");
            page.put("pageIdx","1");
        }catch (Exception e){
            e.printStackTrace();
        }
        // putCond and putPage wrap the command. The signature and the sent body are each built by
        // their own call chain with the same arguments.
        String sig = rh.computeSignature(rh.putPage(rh.putCond(cmd,cond),page));
        Call<String> call = apiService.getResponse(rh.putPage(rh.putCond(cmd,cond),page).toString(), rh.getCurrentTime(),sig);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String bodyStr = response.body();
                    JSONObject obj = new JSONObject(bodyStr);
                    if (JsonUtils.optString(obj,"code").equals("0")) {
                        JsonUtils.optJsonArray(obj,"results");
                        RequestHelper rh = new RequestHelper(application);
                        HashMap<String,Integer> mapIndex = rh.getColumnIndexMap(bodyStr);
                        String[][] data = rh.parseRows(mapIndex.size(),bodyStr);
                        if (data != null) {
                            for (int i = 0; i < data.length; i++) {
                                Classes classes = new Classes();
                                classes.setGrade_id(rh.getCell(mapIndex,data, i,"grade_id"));
                                classes.setClass_id(rh.getCell(mapIndex,data, i,"class_id"));
                                classes.setClass_name(rh.getCell(mapIndex,data, i,"class_name"));
                                classes.setClass_no(rh.getCell(mapIndex,data, i,"class_no"));
                                classes.setGrade_no(rh.getCell(mapIndex,data, i,"grade_no"));
                                // A class is added to every grade whose grade_id equals the
                                // class's grade_no. A class that matches no grade is dropped
                                // without notice. For example, a row with grade_no "3" lands under
                                // the grade whose grade_id is "3".
                                for(int j=0; j < grades.size(); j++){
                                    if(grades.get(j).getGrade_id().equals(classes.getGrade_no())){
                                        grades.get(j).getmTheClass().add(classes);
                                    }
                                }
                            }

                            // A non-empty result posts code 2 to refresh the list. An empty result
                            // posts the "没有数据" toast, so the grades already fetched stay hidden
                            // behind an unrefreshed adapter.
                            if (data.length == 0) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = "没有数据";
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 2;
                                handler.sendMessage(message);
                            }

                        }else{
                            Message message = new Message();
                            message.what = 1;
                            message.obj = "没有数据";
                            handler.sendMessage(message);
                        }


                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(obj,"msg");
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

    /**
     * Every callback reports back through this handler. Each message first dismisses the loading
     * dialog if it is showing. Code 0 chains the class request, codes 1 and 101 show msg.obj as a
     * long or short toast, and code 2 refreshes the list and expands it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    // loadClasses creates and shows a new loading dialog, so the dismissal just
                    // above does not leave the user without a progress indicator.
                    loadClasses();
                    break;
                case 1:
                    String str = (String) msg.obj;
                    Toast.makeText(MoralEducationAppraisalAct.this, str, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                    // Groups are expanded one index at a time for every grade, so each class list
                    // shows without a tap. This runs after notifyDataSetChanged so the indices
                    // match the refreshed data.
                    for(int i=0; i < grades.size(); i++){
                        expandableListView.expandGroup(i);
                    }
                    break;
                case 101:
                    String result = (String) msg.obj;
                    Toast.makeText(MoralEducationAppraisalAct.this, result, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.refresh:
                // With camera permission, the scanner opens under request code 306. Without it, a
                // dialog offers to open the app's permission settings.
                if(PermissionUtils.hasCameraPermission()){
                    startActivityForResult(new Intent(this, CaptureActivity.class).putExtra("name", "扫码"), 306);
                }else{
                    final SettingDialog sd = new SettingDialog(this,"提示","没相机权限，请到应用程序权限管理开启权限","去设置","取消");
                    sd.show();
                    sd.setSureListener(new SettingDialog.OnSureListener() {
                        @Override
                        public void onSure(){
                            // The settings dialog is not dismissed here; only the cancel path
                            // dismisses it explicitly.
                            PermissionUtils.gotoPermission(MoralEducationAppraisalAct.this);
                        }
                    });
                    sd.setCancelListener(new SettingDialog.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            sd.dismiss();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Only a result with request code 306 and result code 307 triggers a student lookup. Any other
     * result, including a cancelled scan, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫码返回结果
        if (requestCode == 306 && resultCode == 307) {
            // The scanned text is read from the "RESULT" extra and sent as the search keyword.
            searchStudent(data.getStringExtra("RESULT"));
        }
    }

    /**
     * Looks up a student from the scanned text within the current school year and term. On a match
     * it opens the registration screen; errors are shown through handler code 101.
     */
    public void searchStudent(String studentUid){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper rh = new RequestHelper(application);
        // Uses "getData" on "student_inside" with a cond object. Unlike the list loads, it adds no
        // paging and shows no loading dialog.
        JSONObject json = rh.buildDyCmdRequest("getData", "student_inside");
        JSONObject cond = rh.buildJson("school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term(),"key_word", studentUid);
        String sig = rh.computeSignature(rh.putCond(json, cond));
        Call<String> call = apiService.getResponse(rh.putCond(json,cond).toString(), rh.getCurrentTime(), sig);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String bodyStr = response.body();
                    JSONObject obj = new JSONObject(bodyStr);
                    if (JsonUtils.optString(obj,"code").equals("0")){
                        // A record_count of "0" inside "results" is shown as an invalid QR code.
                        // Every other value goes on to row parsing.
                        if(JsonUtils.optString(JsonUtils.optJsonObject(obj, "results"), "record_count").equals("0")){
                            Message message = new Message();
                            message.what = 101;
                            message.obj = "无效的二维码";
                            handler.sendMessage(message);
                        } else {
                            RequestHelper rh = new RequestHelper(application);
                            HashMap<String, Integer> mapIndex = rh.getColumnIndexMap(bodyStr);
                            String[][] data = rh.parseRows(mapIndex.size(), bodyStr);
                            // Only the first row is used when several students match. If the rows
                            // come back null or empty, nothing is posted and the scan ends
                            // silently.
                            if (data != null && data.length > 0) {
                                Student student = new Student();
                                student.setStudent_name(rh.getCell(mapIndex, data, 0, "student_name"));
                                student.setStudent_id(rh.getCell(mapIndex, data, 0, "student_id"));
                                Classes classes = new Classes();
                                // Only class_name is set on this Classes object, so the
                                // registration screen receives a class with just a name. The
                                // Student carries only a name and an id.
                                classes.setClass_name(rh.getCell(mapIndex, data, 0, "class_name"));
                                Intent intent = new Intent();
                                intent.setClass(MoralEducationAppraisalAct.this,MoralEducationAppraisalRegistrationAct.class);
                                // Both models are passed as Intent extras, so Classes and Student
                                // must be Serializable or Parcelable. The "tag" extra is set to
                                // "xxdy" for the receiving screen.
                                intent.putExtra("classModel",classes);
                                intent.putExtra("studentModel",student);
                                intent.putExtra("tag","xxdy");
                                startActivity(intent);
                            }
                        }

                    } else {
                        Message message = new Message();
                        message.what = 101;
                        message.obj = JsonUtils.optString(obj, "msg");
                        handler.sendMessage(message);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 101;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures, like server errors and parse errors here, go to code 101 and
                // show a short toast with the throwable's message.
                t.printStackTrace();
                Message message = new Message();
                message.what = 101;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }

}
