/*
 * Two-pane picker: the left list holds departments and the right list holds the teachers of the
 * expanded department. Tapping a teacher opens TeacherElegantDemeanourAct when the launch intent's
 * "tag" extra is "jsfc", and NewCurriculumAct otherwise, passing the Teacher bean either way.
 * bindListeners fetches the departments once. While filling deptList, its callback starts
 * loadTeachers for the first department and marks that department expanded. Tapping a department
 * expands only that row and posts message 11; the handler then refreshes the left list and calls
 * loadTeachers with that department's id. loadTeachers replaces teacherList and records its call
 * in teacherCall, so only the newest request's response can update the right pane.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.Curriculum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.EducationManage.TeacherElegantDemeanour.TeacherElegantDemeanourAct;
import melrator.xzd.ihere.com.AddressBookTool.Department;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.TeacherLeftAdapter;
import melrator.xzd.ihere.com.adapter.TeacherRightAdapter;

/**
 * 教务课程表 教师选择
 */

public class CurriculumSelectTeacher extends BaseActivity {

    /**
     * Shown once in bindListeners. loadTeachers shows no dialog of its own, so later teacher loads
     * run without one.
     */
    LoadingDialog loadingDialog;

    /**
     * Shared with deptAdapter and filled once by the department callback. Its indexes are the
     * positions passed to the item click listener and to message 11.
     */
    private List<Department> deptList = new ArrayList<Department>();
    /**
     * Shared with teacherAdapter and cleared and refilled in place by each accepted loadTeachers
     * response.
     */
    private List<Teacher> teacherList = new ArrayList<Teacher>();

    /** The most recent teacher request; answers to earlier ones are ignored. */
    private retrofit2.Call<String> teacherCall;

    private ListView deptListView;
    private ListView teacherListView;

    TeacherLeftAdapter deptAdapter;
    TeacherRightAdapter teacherAdapter;

    /**
     * Taken from the "tag" extra and left null when that extra is absent. Only the value "jsfc"
     * changes which activity a teacher tap opens.
     */
    String filterTag;

    /**
     * Message codes: 0 means departments are loaded. 11 means a department was tapped, with obj
     * holding its position as an Integer. 10 means teachers are loaded. 1 is an error toast with a
     * String obj.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every code, including 11, closes the dialog, so it never outlives the first message.
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    deptAdapter.notifyDataSetChanged();
                    break;

                case 11:
                {
                    // Example: tapping the third department posts 2, so the teachers of
                    // deptList.get(2) are requested and the refreshed left list shows that row
                    // expanded.
                    int selectPos = (Integer) msg.obj;
                    deptAdapter.notifyDataSetChanged();
                    loadTeachers(deptList.get(selectPos).getId());
                }
                break;
                case 1:
                    // The right list is refreshed before the toast because a successful but empty
                    // teacher reply has already cleared teacherList. For department errors this
                    // refresh changes nothing.
                    teacherAdapter.notifyDataSetChanged();
                    Toast.makeText(CurriculumSelectTeacher.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;

                case 10:
                    teacherAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_curriculum_select_teacher);

        // The tag is read with getSerializableExtra and cast to String, so it is expected to be
        // put into the intent as a String.
        Object obj = getIntent().getSerializableExtra("tag");
        if (obj != null)
            filterTag = (String) obj;

        setTitleText("老师选择");

        initViews();

        bindListeners();
    }




    private void initViews() {
        deptListView = (ListView) findViewById(R.id.left_listView);
        deptAdapter = new TeacherLeftAdapter(this, deptList);
        deptListView.setAdapter(deptAdapter);

        deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Leaves exactly one department expanded, the tapped one, before the handler
                // redraws the left list.
                for (int i = 0; i < deptList.size(); i++) {
                    if (i == position) {
                        deptList.get(i).setExpanded(true);
                    } else {
                        deptList.get(i).setExpanded(false);
                    }
                }

                Message message = new Message();
                message.what = 11;
                message.obj = position;
                handler.sendMessage(message);
            }
        });

        teacherListView = (ListView) findViewById(R.id.right_listView);
        teacherAdapter = new TeacherRightAdapter(this, teacherList);
        teacherListView.setAdapter(teacherAdapter);

        teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The null check keeps a launch without a tag on the NewCurriculumAct branch.
                if (filterTag != null && filterTag.equals("jsfc")) {
                    Intent intent = new Intent();
                    intent.setClass(CurriculumSelectTeacher.this, TeacherElegantDemeanourAct.class);
                    intent.putExtra("teacherModel", (Serializable) teacherList.get(position));
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent();
                    intent.setClass(CurriculumSelectTeacher.this, NewCurriculumAct.class);
                    intent.putExtra("teacherModel", (Serializable) teacherList.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Requests the department list with an empty condition and no paging. The first department's
     * teachers are requested from inside this callback.
     */
    private void bindListeners() {

        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(ap);

        JSONObject jsonObject = helper.buildCmdRequest("get_dept_list_ex");
        JSONObject condJson = new JSONObject();

        // signature and request body are built from the same command and condition
        String sign = helper.computeSignature(helper.putCond(jsonObject, condJson));
        String strParams = helper.putCond(jsonObject, condJson).toString();
        String currentTime = helper.getCurrentTime();
        retrofit2.Call<String> call = service.getResponse(strParams, currentTime, sign);

        retrofit2.Callback<String> callback = new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                try {
                    String strBody = response.body();
                    JSONObject json = new JSONObject(strBody);
                    if (JsonUtils.optString(json, "code").equals("0")) {
                        RequestHelper helper = new RequestHelper(ap);
                        HashMap<String, Integer> mapUsingToCol = helper.getColumnIndexMap(strBody);
                        int iCol = mapUsingToCol.size();
                        String usingArr[][] = helper.parseRows(iCol, strBody);
                        if (usingArr != null) {
                            for (int i = 0; i < usingArr.length; i++) {
                                Department dept = new Department();
                                dept.setId(helper.getCell(mapUsingToCol, usingArr, i, "dept_id"));
                                dept.setName(helper.getCell(mapUsingToCol, usingArr, i, "dept_name"));
                                dept.setSelected(helper.getCell(mapUsingToCol, usingArr, i, "dept_tag"));
                                dept.setNote(helper.getCell(mapUsingToCol, usingArr, i, "sort_no"));
                                dept.setExpanded(false);

                                deptList.add(dept);

                                // The teacher request for the first department starts while the
                                // loop is still adding the remaining departments, and it runs at
                                // the same time as the rest of this callback.
                                if (i == 0) {
                                    loadTeachers(dept.getId());
                                }
                            }

                            // Messages 0 and 10 can arrive in either order. Each one closes the
                            // dialog and refreshes only its own list.
                            if (usingArr.length == 0) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = "没有数据";
                                handler.sendMessage(message);
                            } else {
                                // Marks the first department expanded so the left pane matches the
                                // teachers being loaded for it.
                                deptList.get(0).setExpanded(true);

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
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        };
        call.enqueue(callback);
    }

    /**
     * Builds its own Retrofit and RequestHelper on each call. It then sends a signed
     * get_dept_user_list request for one department, asking for the first page of at most 100
     * rows.
     */
    private void loadTeachers(String dept_id) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(ap);

        JSONObject jsonObject = helper.buildCmdRequest("get_dept_user_list");
        JSONObject condJson = helper.buildJson("dept_id", dept_id);

        JSONObject pageJson = new JSONObject();
        try {
            pageJson.put("limit", "100");
            pageJson.put("pageIdx", "1");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // signature and request body are built from the same command, condition and paging
        String sign = helper.computeSignature(helper.putPage(helper.putCond(jsonObject, condJson), pageJson));
        String strParams = helper.putPage(helper.putCond(jsonObject, condJson), pageJson).toString();
        String currentTime = helper.getCurrentTime();
        retrofit2.Call<String> call = service.getResponse(strParams, currentTime, sign);
        // Stored before enqueue, so this call counts as the latest. Example: tap department A and
        // then B; if A's response arrives after B's call has been stored, A's call no longer
        // equals teacherCall and its response is dropped.
        teacherCall = call;

        retrofit2.Callback<String> callback = new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                // The check runs before any parsing, so a stale reply neither clears nor fills
                // teacherList and shows no toast.
                if (call != teacherCall)
                    return;
                String strBody = response.body();
                try {
                    JSONObject json = new JSONObject(strBody);
                    if (JsonUtils.optString(json, "code").equals("0")) {
                        RequestHelper helper = new RequestHelper(ap);
                        HashMap<String, Integer> mapUsingToCol = helper.getColumnIndexMap(strBody);
                        int iCol = mapUsingToCol.size();
                        String usingArr[][] = helper.parseRows(iCol, strBody);
                        // Clearing happens only after code "0". A reply with an error code or
                        // unparsable content leaves the previous teachers shown.
                        teacherList.clear();
                        if (usingArr != null) {
                            for (int i = 0; i < usingArr.length; i++) {
                                Teacher teacher = new Teacher();
                                teacher.setTeacher_id(helper.getCell(mapUsingToCol, usingArr, i, "teacher_id"));
                                teacher.setTeacher_name(helper.getCell(mapUsingToCol, usingArr, i, "teacher_name"));
                                teacher.setIndustry_no(helper.getCell(mapUsingToCol, usingArr, i, "industry_no"));
                                teacher.setUser_id(helper.getCell(mapUsingToCol, usingArr, i, "user_id"));
                                teacher.setSort_no(helper.getCell(mapUsingToCol, usingArr, i, "sort_no"));
                                teacher.setMobile_number(helper.getCell(mapUsingToCol, usingArr, i, "mobile_number"));
                                teacher.setSex(helper.getCell(mapUsingToCol, usingArr, i, "sex"));
                                teacher.setPic_name(helper.getCell(mapUsingToCol, usingArr, i, "pic_name"));

                                teacherList.add(teacher);
                            }
                            // An empty result sends code 1. Since the list was just cleared, that
                            // code's refresh empties the right pane as well as showing "没有数据".
                            if (usingArr.length == 0) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = "没有数据";
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 10;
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
                        // The server's "msg" field becomes the toast text when code is not "0".
                        message.what = 1;
                        message.obj = JsonUtils.optString(json, "msg");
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
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                // Transport failures toast the throwable's message and leave teacherList as it
                // was.
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        };
        call.enqueue(callback);
    }
}
