/*
 * Lists the current user's exams for their current school year and term in an expandable list. The
 * list is reloaded by bindListeners on every onResume, and its Retrofit callback fills examList
 * and posts result codes to the handler. The name, time and type header buttons sort examList in
 * place, alternating between descending and ascending order on each click. A new adapter is then
 * attached with every group expanded. The create button opens CreatTestScoreAct. Handler codes 1
 * and 3 are never sent within this file, so they can only come from the adapter that receives the
 * handler.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.View.TipPopup;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.ExamScoreAdapter;

public class ScoreRegistrationAct extends BaseActivity implements View.OnClickListener {
    TextView emptyText;
    TextView examNameButton;
    TextView examTimeButton;
    TextView examTypeButton;
    TextView createButton;
    ExamScoreAdapter examAdapter;
    /**
     * Shared by reference with each ExamScoreAdapter built here, including the ones created after
     * a sort. It is therefore only emptied and refilled, never reassigned.
     */
    List<AddClass> examList = new ArrayList<AddClass>();
    ExpandableListView expandList;
    LoadingDialog loadingDialog;
    /**
     * Code 1 toasts and reloads the list, and code 2 closes the dialog and shows a popup. Code 101
     * redraws with every group collapsed, code 102 swaps the list for an empty-state text, and
     * code 3 closes the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String error;
            switch (msg.what) {
                case 1:
                    error = (String) msg.obj;
                    Toast.makeText(ScoreRegistrationAct.this, error, Toast.LENGTH_LONG).show();
                    // The reload does not show the loading dialog again. Code 101 dismisses it
                    // only if it is still showing.
                    bindListeners();
                    break;
                case 2:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    error = (String) msg.obj;

                    new TipPopup(ScoreRegistrationAct.this).showTip(error);
                    break;
                case 101:
                    examAdapter.notifyDataSetChanged();
                    // After a reload every group is collapsed, whereas a sort leaves every group
                    // expanded.
                    for (int i = 0; i < examList.size(); i++) {
                        expandList.collapseGroup(i);
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 102:
                    // The success path in bindListeners sets both views back, so an empty state
                    // lasts only until the next successful load.
                    emptyText.setVisibility(View.VISIBLE);
                    expandList.setVisibility(View.GONE);
                    emptyText.setText((String) msg.obj);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 3:
                    finish();
                    break;
            }

        }
    };
    /**
     * Each flag is 1 when the next click on that column sorts descending and 0 when it sorts
     * ascending. The flag flips after every sort. For example, the first name click orders "B"
     * before "A", and the second orders "A" before "B". The three flags are independent and
     * persist across reloads.
     */
    int nameOrder = 1;
    int dateOrder = 1;
    int typeOrder = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_score_regist);
        setTitleText("成绩录入");

        loadingDialog = new LoadingDialog(this,"数据加载中...");
        loadingDialog.show();
        // No request is sent here. The first load happens in onResume, which always follows
        // onCreate, and its handler code 101, 102 or 2 dismisses this dialog.
        initViews();
    }

    private void initViews() {
        emptyText = (TextView) findViewById(R.id.text);
        createButton = (TextView) findViewById(R.id.creat);
        createButton.setOnClickListener(this);
        expandList = (ExpandableListView)findViewById(R.id.list);
        examAdapter = new ExamScoreAdapter(ScoreRegistrationAct.this,examList,handler);
        expandList.setAdapter(examAdapter);

        examNameButton = (TextView)findViewById(R.id.exp_name);
        examNameButton.setOnClickListener(this);

        examTimeButton = (TextView)findViewById(R.id.exp_time);
        examTimeButton.setOnClickListener(this);

        examTypeButton = (TextView)findViewById(R.id.exp_type);
        examTypeButton.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows exams created in CreatTestScoreAct after returning from
        // it.
        bindListeners();
    }

    private void bindListeners() {
        // examList is assigned at declaration and never reassigned, so this branch always runs.
        // Passing the list to its own removeAll empties it.
        if (examList != null) {
            examList.removeAll(examList);
            examAdapter.notifyDataSetChanged();
        }

        ApiService that = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject header = helper.buildCmdRequest("get_exam_list");
        // The body carries the user id and the user's current school year and term, so changing
        // the term in the user info changes which exams are returned.
        JSONObject body = helper.buildJson("user_id", ap.getUserInfo().getUserId(),"school_year", ap.getUserInfo().getCur_school_year(),"school_term", ap.getUserInfo().getCur_school_term());
        String sing = helper.computeSignature(helper.putCond(header,body));
        that.getResponse(helper.putCond(header, body).toString(),helper.getCurrentTime(),sing)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String responseObj = response.body();
                            JSONObject result = new JSONObject(responseObj);
                            String code = result.getString("code");
                            if (code.equals("0")) {
                                // Cleared again right before filling, so each successful response
                                // replaces the list rather than appending to it, even when two
                                // loads overlap.
                                examList.clear();
                                JSONArray jsonArray = result.getJSONArray("data");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject obj = jsonArray.getJSONObject(j);
                                    AddClass addClass = new AddClass();
                                    // Every exam gets grade id 2 regardless of the response.
                                    addClass.setGrade_id(2);
                                    addClass.setStu_exam_id(obj.getString("stu_exam_id"));
                                    addClass.setCourse_name(obj.getString("course_name"));//考试科目
                                    addClass.setCourse_id(obj.getString("course_id"));//考试科目
                                    addClass.setStu_exam_type_id(obj.getString("stu_exam_type_id"));//考试类型
                                    addClass.setGrade_no(obj.getString("grade_no"));
                                    addClass.setBegin_date(obj.getString("begin_date"));//开始日期
                                    addClass.setEnd_date(obj.getString("end_date"));//结束日期
                                    addClass.setRemark(obj.getString("remark"));//考试说明
                                    addClass.setClass_id_list(obj.getString("class_id_list"));
                                    addClass.setGrade_name(obj.getString("grade_name"));
                                    addClass.setStu_exam_name(obj.getString("stu_exam_name"));
                                    addClass.setUser_id(obj.getString("user_id"));
                                    addClass.setUser_ids(obj.getString("user_ids"));
                                    addClass.setFull_score(obj.getString("full_score"));

                                    // Every exam must carry "classes" and "teachers" arrays. If
                                    // one is missing, the exception reaches the catch block: exams
                                    // already added stay in examList, but code 2 does not notify
                                    // the adapter.
                                    JSONArray jsonArrayC = obj.getJSONArray("classes");
                                    List<Classes> mList = new ArrayList<Classes>();
                                    for (int i = 0; i < jsonArrayC.length(); i++) {
                                        Classes classes = new Classes();
                                        classes.setClass_id(jsonArrayC.getJSONObject(i).getString("class_id"));
                                        classes.setClass_name(jsonArrayC.getJSONObject(i).getString("class_name"));
                                        classes.setGrade_id(jsonArrayC.getJSONObject(i).getString("grade_id"));
                                        // Each class takes its grade_no from the enclosing exam,
                                        // not from its own entry.
                                        classes.setGrade_no(obj.getString("grade_no"));
                                        classes.setStatus(jsonArrayC.getJSONObject(i).getString("status"));
                                        mList.add(classes);
                                    }
                                    addClass.setmList(mList);

                                    JSONArray jsonArrayT = obj.getJSONArray("teachers");
                                    List<Teacher> tList = new ArrayList<Teacher>();
                                    for (int i = 0; i < jsonArrayT.length(); i++) {
                                        Teacher teacher = new Teacher();
                                        teacher.setTeacher_name(jsonArrayT.getJSONObject(i).getString("teacher_name"));
                                        teacher.setUser_id(jsonArrayT.getJSONObject(i).getString("user_id"));
                                        tList.add(teacher);
                                    }
                                    addClass.settList(tList);
                                    examList.add(addClass);
                                }
                                // Visibility is restored here, before code 101, which undoes an
                                // earlier code 102 empty state.
                                emptyText.setVisibility(View.GONE);
                                expandList.setVisibility(View.VISIBLE);
                                Message msg = new Message();
                                msg.what = 101;
                                handler.sendMessage(msg);
                            }else{
                                Message msg = new Message();
                                msg.what = 102;
                                msg.obj = result.getString("msg");
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = e.getMessage();
                            handler.sendMessage(msg);
                        }
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                    }
                });
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()){

            case R.id.exp_name:
                // Sorts examList in place with a raw Comparator that casts both items to AddClass.
                // Collections.sort is stable, so exams with equal names keep their previous
                // relative order.
                Collections.sort(examList, new Comparator() {

                    public int compare(Object arg0, Object arg1) {
                        AddClass tmpAtclass1 = (AddClass) arg0;
                        AddClass tmpAtclass2 = (AddClass) arg1;
                        return compareExamName(tmpAtclass1,tmpAtclass2);
                    }

                    public int compareExamName(AddClass atclass1, AddClass atclass2) {
                        if(nameOrder==1){
                            return atclass2.getStu_exam_name().compareTo(atclass1.getStu_exam_name());
                        }else{
                            return atclass1.getStu_exam_name().compareTo(atclass2.getStu_exam_name());
                        }
                    }

                });
                if(nameOrder==1){
                    nameOrder = 0;
                }else{
                    nameOrder = 1;
                }
                // A new adapter over the sorted list forces a full rebuild, and the loop then
                // expands every group.
                examAdapter = new ExamScoreAdapter(ScoreRegistrationAct.this,examList,handler);
                expandList.setAdapter(examAdapter);
                for (int i = 0; i < examList.size(); i++) {
                    expandList.expandGroup(i);
                }
                break;
            case R.id.exp_time:
                Collections.sort(examList, new Comparator() {

                    public int compare(Object arg0, Object arg1) {
                        AddClass tmpAtclass1 = (AddClass) arg0;
                        AddClass tmpAtclass2 = (AddClass) arg1;
                        return compareBeginDate(tmpAtclass1,tmpAtclass2);
                    }

                    // Begin dates are compared as plain strings. The result is chronological only
                    // when every date shares the same fixed-width, zero-padded layout.
                    public int compareBeginDate(AddClass atclass1, AddClass atclass2) {
                        if(dateOrder==1){
                            return atclass2.getBegin_date().compareTo(atclass1.getBegin_date());
                        }else{
                            return atclass1.getBegin_date().compareTo(atclass2.getBegin_date());
                        }
                    }

                });
                if(dateOrder==1){
                    dateOrder = 0;
                }else{
                    dateOrder = 1;
                }
                examAdapter = new ExamScoreAdapter(ScoreRegistrationAct.this,examList,handler);
                expandList.setAdapter(examAdapter);
                for (int i = 0; i < examList.size(); i++) {
                    expandList.expandGroup(i);
                }
                break;
            case R.id.exp_type:
                Collections.sort(examList, new Comparator() {

                    public int compare(Object arg0, Object arg1) {
                        AddClass tmpAtclass1 = (AddClass) arg0;
                        AddClass tmpAtclass2 = (AddClass) arg1;
                        return compareRemark(tmpAtclass1,tmpAtclass2);
                    }

                    // The type column sorts by the remark text, not by stu_exam_type_id.
                    public int compareRemark(AddClass atclass1, AddClass atclass2) {
                        if(typeOrder==1){
                            return atclass2.getRemark().compareTo(atclass1.getRemark());
                        }else{
                            return atclass1.getRemark().compareTo(atclass2.getRemark());
                        }
                    }

                });
                if(typeOrder==1){
                    typeOrder = 0;
                }else{
                    typeOrder = 1;
                }
                examAdapter = new ExamScoreAdapter(ScoreRegistrationAct.this,examList,handler);
                expandList.setAdapter(examAdapter);
                for (int i = 0; i < examList.size(); i++) {
                    expandList.expandGroup(i);
                }
                break;
            case R.id.creat:
                Intent intent = new Intent(ScoreRegistrationAct.this,CreatTestScoreAct.class);
                // Always opens the create screen with type "0".
                intent.putExtra("type", "0");
                startActivity(intent);
        }
    }

}
