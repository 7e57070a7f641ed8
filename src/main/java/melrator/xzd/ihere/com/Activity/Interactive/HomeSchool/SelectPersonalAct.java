/*
 * Lists the current user's classes in an expandable list and lets the user pick students to send
 * back to the caller, or, when the "flag" extra is not "0", shows them as a read-only class
 * directory. On start the shared singleton class list is cleared and refilled from a
 * "get_user_class" request; a class's students are fetched only when its group is first tapped.
 * Network callbacks change that shared list and then post numbered messages to a main-looper
 * handler, which refreshes the active adapter, expands the loaded group or shows the error.
 * Selection edits also arrive as handler messages. The caller always gets result code 3, with
 * "flag" "0" plus the picked students, or "1" with none.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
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

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.AllDataBean;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.adapter.ClassStudentAdapter;
import melrator.xzd.ihere.com.adapter.ClassSelectAdapter;

public class SelectPersonalAct extends BaseActivity implements View.OnClickListener {

    private ExpandableListView classListView;
    private Button sureButton;
    /**
     * Used only in directory mode; selectAdapter is used only in selection mode. Whichever is
     * unused stays null, so any code path touching it must first check mode.
     */
    ClassSelectAdapter classAdapter;
    ClassStudentAdapter selectAdapter;
    /**
     * Copied from the "flag" extra in onCreate. "0" means selection mode; any other value means
     * directory mode. A missing extra makes the first equals call fail.
     */
    String mode;
    /**
     * Students the caller had already chosen, read only in selection mode and matched by
     * student_id while a class's students load.
     */
    List<Student> selectedStudents;
    /**
     * Every UI change from the network callbacks runs here on the main looper. Codes: 1 error with
     * the message in obj, 4 class list loaded, 3 students loaded for the group index in obj, 5 to
     * 7 selection edits.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 更新UI，这里的此方法是在主线程中调用
            switch (msg.what) {
                case 1:
                    String error = (String) msg.obj;
                    if (mode.equals("0")) {
                        selectAdapter.notifyDataSetChanged();

                    } else {
                        classAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(SelectPersonalAct.this, "发生错误!" + error, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (mode.equals("0")) {
                        selectAdapter.notifyDataSetChanged();

                    } else {
                        classAdapter.notifyDataSetChanged();
                    }
                    break;
                // The group is expanded here rather than in the click listener, because that
                // listener consumed the click while the students were still loading.
                case 3:
                    int i = (int) msg.obj;
                    classListView.expandGroup(i);
                    if (mode.equals("0")) {
                        selectAdapter.notifyDataSetChanged();
                    } else {
                        classAdapter.notifyDataSetChanged();
                    }
                    break;
                case 5:
                    Student selectStudent = (Student) msg.obj;
                    // The new state is read once from the message's student before the loop. Every
                    // copy sharing its student_id, in any class, then gets the opposite value. For
                    // example, if a selected student appears in two classes, both copies end up
                    // unselected.
                    boolean wasSelected = selectStudent.isSelect();
                    for (int j = 0; j < AllDataBean.getInstance().mClassList.size(); j++) {
                        for (int k = 0; k < AllDataBean.getInstance().mClassList.get(j).getmStudentList().size(); k++) {
                            if (AllDataBean.getInstance().mClassList.get(j).getmStudentList().get(k).getStudent_id().equals(selectStudent.getStudent_id())) {
                                if (wasSelected) {
                                    AllDataBean.getInstance().mClassList.get(j).getmStudentList().get(k).setSelect(false);
                                } else {
                                    AllDataBean.getInstance().mClassList.get(j).getmStudentList().get(k).setSelect(true);
                                }

                            }
                        }

                    }
                    selectAdapter.notifyDataSetChanged();
                    break;
                // Selects every student of the class at index obj; students who were already
                // selected stay selected.
                case 6:
                    int index = (int) msg.obj;
                    for (int l = 0; l < AllDataBean.getInstance().mClassList.get(index).getmStudentList().size(); l++) {
                        AllDataBean.getInstance().mClassList.get(index).getmStudentList().get(l).setSelect(true);
                    }
                    selectAdapter.notifyDataSetChanged();
                    break;
                // Inverts each student's state in the class at index obj. For example, [selected,
                // unselected, unselected] becomes [unselected, selected, selected].
                case 7:
                    int position = (int) msg.obj;
                    for (int m = 0; m < AllDataBean.getInstance().mClassList.get(position).getmStudentList().size(); m++) {
                        if (AllDataBean.getInstance().mClassList.get(position).getmStudentList().get(m).isSelect()) {
                            AllDataBean.getInstance().mClassList.get(position).getmStudentList().get(m).setSelect(false);
                        } else {
                            AllDataBean.getInstance().mClassList.get(position).getmStudentList().get(m).setSelect(true);
                        }
                    }
                    selectAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapters receive the singleton list itself, so clearing it after initViews still
        // empties what they show. Any classes from an earlier visit are dropped before the new
        // fetch adds its rows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select);
        mode = getIntent().getStringExtra("flag");
        if (mode.equals("0")) {
            setTitleText("选择个人");
            // The unchecked cast relies on the caller having put a List of Student under
            // "selectStudentList".
            selectedStudents = (List<Student>) getIntent().getSerializableExtra("selectStudentList");
        } else {
            setTitleText("班级通讯录");
        }
        initViews();
        AllDataBean.getInstance().mClassList.clear();
        bindListeners();
    }

    /**
     * Picks the adapter and the visibility of the confirm button from mode, then hooks group
     * clicks to the lazy student loading.
     */
    private void initViews() {
        sureButton = (Button) findViewById(R.id.surebtn);
        if (mode.equals("0"))
            sureButton.setOnClickListener(this);
        else
            sureButton.setVisibility(View.GONE);
        classListView = (ExpandableListView) findViewById(R.id.selectclassname);

        if (mode.equals("0")) {
            selectAdapter = new ClassStudentAdapter(SelectPersonalAct.this,
                    AllDataBean.getInstance().mClassList, handler);
            classListView.setAdapter(selectAdapter);
        } else {
            classAdapter = new ClassSelectAdapter(SelectPersonalAct.this,
                    AllDataBean.getInstance().mClassList, handler, getIntent().getStringExtra("type"));
            classListView.setAdapter(classAdapter);
        }

        // 不显示分组指示图标
        classListView.setGroupIndicator(null);
        classListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                // An empty student list means the class has not loaded yet, or its last load
                // failed or returned nothing. Returning true stops the default expand while
                // loadStudents runs, and message 3 expands it later. So a class with no students
                // is fetched again on every tap.
                if (AllDataBean.getInstance().mClassList.get(groupPosition).getmStudentList().size() == 0) {
                    loadStudents(groupPosition, AllDataBean.getInstance().mClassList.get(groupPosition));
                    return true;
                }

                // Returning false lets the list expand or collapse a group whose students are
                // already loaded.
                return false;
            }
        });

    }

    /**
     * Sends the signed "get_user_class" request for the user's current school year and term. Each
     * result row becomes a Classes entry with an empty student list, which is filled later by
     * loadStudents.
     */
    private void bindListeners() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper reHelper = new RequestHelper(ap);
        JSONObject command = reHelper.buildCmdRequest("get_user_class");
        JSONObject condition = reHelper.buildJson("school_year", ap.getUserInfo().getCur_school_year(), "school_term", ap.getUserInfo().getCur_school_term(),"user_id",ap.getUserInfo().getUserId());
        // The signature is computed over the command with the condition merged in, and sent with
        // the current time as the third argument of getResponse.
        String token = reHelper.computeSignature(reHelper.putCond(command, condition));
        Call<String> call = apiService.getResponse(reHelper.putCond(command, condition).toString(), reHelper.getCurrentTime(), token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String res = response.body();
                    RequestHelper reHelper = new RequestHelper(ap);
                    HashMap<String, Integer> col2IndexMap = reHelper.getColumnIndexMap(res);
                    // The number of columns in the header map tells parseRows how wide each row
                    // is. Cells are then read by column name through getCell.
                    String[][] rows = reHelper.parseRows(col2IndexMap.size(), res);
                    if (rows != null) {
                        for (int i = 0; i < rows.length; i++) {
                            Classes classData = new Classes();
                            classData.setGrade_id(reHelper.getCell(col2IndexMap, rows, i, "grade_id"));
                            classData.setClass_name(reHelper.getCell(col2IndexMap, rows, i, "class_name"));
                            classData.setClass_no(reHelper.getCell(col2IndexMap, rows, i, "class_no"));
                            classData.setClass_id(reHelper.getCell(col2IndexMap, rows, i, "class_id"));
                            classData.setGrade_no(reHelper.getCell(col2IndexMap, rows, i, "grade_no"));
                            // The empty list is what the group click listener tests to decide
                            // whether students still need loading.
                            classData.setmStudentList(new ArrayList<Student>());
                            if (getIntent().getStringExtra("type").equals("bzrgjx")) {//获取班主任选中的班级
                                // Only the class whose id equals the stored preference (school id,
                                // teacher id and "classid" joined) is kept. For example, with "12"
                                // stored, a row with class_id "12" is added and "13" is skipped.
                                if (SharedPrefsUtil.getPreference(ap.getSchool().getSchool_id() + ap.getUserInfo().getTeacher_id() + "classid", "").toString().equals(
                                        reHelper.getCell(col2IndexMap, rows, i, "class_id"))) {
                                    AllDataBean.getInstance().mClassList.add(classData);
                                }
                            } else {
                                AllDataBean.getInstance().mClassList.add(classData);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are reported with code 1 instead of code 4, and the list shows
                    // whatever rows were added before the failure.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                    return;
                }
                // Reached after a parse that succeeded, including when rows is null and no class
                // was added. The list then shows empty.
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
            }

            // Transport failures are also reported as code 1. The list is left as it was, so it
            // stays empty after the clear in onCreate.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * Loads one class's students with the dynamic "getData" command on "student", filtered by
     * year, term and classData's class_id. It fills classData's own list in place and then asks
     * the handler to expand group groupPos.
     */
    private void loadStudents(final int groupPos, final Classes classData) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper reHelper = new RequestHelper(ap);
        JSONObject command = reHelper.buildDyCmdRequest("getData", "student");
        // The term is concatenated with an empty string so it is passed as a String, unlike in
        // bindListeners.
        JSONObject condition = reHelper.buildJson("school_year", ap.getUserInfo().getCur_school_year(), "school_term" , ap.getUserInfo().getCur_school_term()+"", "class_id", classData.getClass_id());
        String token = reHelper.computeSignature(reHelper.putCond(command, condition));
        Call<String> call = apiService.getResponse(reHelper.putCond(command, condition).toString(), reHelper.getCurrentTime(), token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String res = response.body();
                    RequestHelper reHelper = new RequestHelper(ap);
                    HashMap<String, Integer> col2IndexMap = reHelper.getColumnIndexMap(res);
                    String[][] rows = reHelper.parseRows(col2IndexMap.size(), res);
                    if (rows != null) {
                        // The clear runs only when rows were parsed, so a null result keeps the
                        // list empty and the group can be tapped again.
                        classData.getmStudentList().clear();
                        for (int i = 0; i < rows.length; i++) {
                            Student student = new Student();
                            student.setClass_id(reHelper.getCell(col2IndexMap, rows, i, "class_id"));
                            student.setSeat_no(reHelper.getCell(col2IndexMap, rows, i, "seat_no"));
                            student.setStudent_id(reHelper.getCell(col2IndexMap, rows, i, "student_id"));
                            student.setSchool_no(reHelper.getCell(col2IndexMap, rows, i, "school_no"));
                            student.setStudent_name(reHelper.getCell(col2IndexMap, rows, i, "student_name"));
                            student.setEnter_school_time(reHelper.getCell(col2IndexMap, rows, i, "enter_school_time"));
                            student.setClass_name(reHelper.getCell(col2IndexMap, rows, i, "class_name"));
                            student.setSex(reHelper.getCell(col2IndexMap, rows, i, "sex"));
                            student.setGuardian_mobile(reHelper.getCell(col2IndexMap, rows, i, "guardian_mobile"));
                            // Students already chosen on the notice ("selectStudentList") start out selected.
                            if (mode.equals("0")) {
                                for (int m = 0; m < selectedStudents.size(); m++) {
                                    if (student.getStudent_id().equals(selectedStudents.get(m).getStudent_id())) {
                                        student.setSelect(true);
                                    }
                                }
                            }
                            classData.getmStudentList().add(student);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Partly added students are discarded, so the empty list makes the next tap on
                    // this group fetch again.
                    classData.getmStudentList().clear();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                    return;
                }
                // groupPos is the position captured at click time. It is expanded on the
                // assumption that the class list has not been reordered since.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = groupPos;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Only the confirm button is handled; it is wired up only in selection mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.surebtn:
                List<Student> selectList = new ArrayList<Student>();
                // Collects every selected student across all loaded classes. A student listed in
                // two classes and toggled through message 5 is added once per class.
                for (int i = 0; i < AllDataBean.getInstance().mClassList.size(); i++) {
                    for (int j = 0; j < AllDataBean.getInstance().mClassList.get(i).getmStudentList().size(); j++) {
                        if (AllDataBean.getInstance().mClassList.get(i).getmStudentList().get(j).isSelect()) {
                            selectList.add(AllDataBean.getInstance().mClassList.get(i).getmStudentList().get(j));
                        }
                    }
                }
                if (selectList.size() > 0) {
                    Intent in = new Intent(this, FaqiTongzhi.class);
                    in.putExtra("flag", "0");
                    in.putExtra("select", (Serializable) selectList);
                    // Result code 3 is shared with returnWithoutSelection; the caller tells the
                    // two apart by "flag" being "0" here.
                    setResult(3, in);
                    finish();
                } else {
                    // Nothing is returned and the screen stays open while no student is selected.
                    Toast.makeText(this, "请选择发送班级!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * The base back handling runs first, and then the caller is told that nothing was selected.
     */
    @Override
    public void back() {
        super.back();
        returnWithoutSelection();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press reports an empty result. Held-key repeats with a non-zero repeat
        // count are ignored here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            returnWithoutSelection();
        }
        // Returning false for every key leaves the event unconsumed, so default key handling still
        // runs after the result is set.
        return false;
    }

    /**
     * Sends result code 3 with "flag" "1" and no "select" extra, then closes the screen.
     */
    private void returnWithoutSelection() {
        Intent in = new Intent(this, FaqiTongzhi.class);
        in.putExtra("flag", "1");
        setResult(3, in);
        finish();
    }

}
