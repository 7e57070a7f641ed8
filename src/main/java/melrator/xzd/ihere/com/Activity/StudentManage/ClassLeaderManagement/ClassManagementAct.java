/*
 * Shows the jobs held by students of one class, grouped by job type in an expandable list, and
 * lets the user re-sort that list by tapping column headers. The class name and id come in as
 * intent extras. On resume, if no grade id is known yet, a first signed request finds the grade id
 * for that class among the user's classes, and only then does a second signed request fetch the
 * job groups for that grade. Network results and errors go as Message codes to a main-thread
 * handler, which expands the groups, refreshes the adapter or shows a toast. A local broadcast can
 * start the same reload, and each header tap sorts the shared jobClassifications list in place.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.ClassLeaderManagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.JobClassification;
import melrator.xzd.ihere.com.Bean.Position;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.ClassManagerAdapter;
import melrator.xzd.ihere.com.api.ApiPaths;

/**
 * Implements OnClickListener so that all five header views, registered in bindListeners, send
 * their taps to the single onClick below, which dispatches on view id.
 */
public class ClassManagementAct extends BaseActivity implements View.OnClickListener {
    ExpandableListView expandableList;
    ClassManagerAdapter adapter;
    /**
     * Groups shown by the adapter. It is only cleared, refilled or sorted in place and never
     * reassigned, so it stays the same object that bindListeners handed to the adapter.
     */
    List<JobClassification> jobClassifications = new ArrayList<>();
    MyApplication application;
    /**
     * Stays null until the lookup in onResume finds a row whose class_id equals classId, and
     * onResume uses null as the signal to run that lookup. Once set it is kept, so later resumes
     * go straight to loading jobs. If no row matches, it stays null and the lookup runs again on
     * the next resume.
     */
    String gradeId;
    String className;
    String classId;
    /**
     * These header views also act as sort buttons: the header last tapped is coloured orange and
     * the others go back to black with the pai_xu_hui icon.
     */
    TextView positionTypeView;
    TextView positionView;
    TextView positionNumView;
    TextView positionStatusView;
    TextView nameView;

    /**
     * Runs initViews off the main thread. It extends Thread, but every use passes it as a Runnable
     * to a new Thread, so its own thread object is never started.
     */
    public class LoadClassesTask extends Thread {
        @Override
        public void run() {
            initViews();
        }
    }

    /**
     * Created while the activity is being constructed, so it is bound to the main thread's looper.
     * Network callbacks report here with what = 1 (jobs loaded), 2 (show msg.obj as a toast) or 3
     * (grade lookup finished, start loading jobs).
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Expands every group so all positions are visible after each load. It loops
                    // over the list's current size, so it must run after jobClassifications has
                    // been refilled.
                    for (int i = 0; i < jobClassifications.size(); i++) {
                        expandableList.expandGroup(i);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Holds either the server's msg text or an exception message, set by whichever
                    // callback failed.
                    String str = (String) msg.obj;
                    Toast.makeText(ClassManagementAct.this, str, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    // Message 3 is sent only after the grade lookup, so the job request is built
                    // with whatever gradeId that lookup left behind.
                    new Thread(new LoadClassesTask()).start();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before bindListeners, because that method looks up the list and
        // the header views by id.
        setContentView(R.layout.act_class_management);
        application = (MyApplication) getApplicationContext();
        // Read once here. classId is matched against the lookup rows, and both values are copied
        // onto every Position built in initViews.
        className = getIntent().getStringExtra("class_name");
        classId = getIntent().getStringExtra("classid");
        bindListeners();

        // Registered here and unregistered in onDestroy, so the receiver is active for the whole
        // life of the activity. The receiver field is set when the activity is constructed, before
        // onCreate runs, so it is already non-null here.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.abc.oa.Activity.StudentManage.ClassLeaderManagement.REFRESH");
        lbm.registerReceiver(refreshReceiver, filter);
    }

    /**
     * Lets another screen ask this one to reload. Its msg extra is always shown as a toast, and
     * only a code extra of "0" starts a new load of the job list.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent==null) return;
            String message = intent.getStringExtra("msg");
            Toast.makeText(ClassManagementAct.this, message, Toast.LENGTH_LONG).show();

            if(intent.getStringExtra("code").equals("0")){
                new Thread(new LoadClassesTask()).start();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate. Without it the broadcast manager would keep a
        // reference to this finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null gradeId means the lookup has not yet matched a class, so the whole lookup request
        // is repeated on each resume until it does.
        if (gradeId == null) {
            try {
                // A trailing slash is added because Retrofit requires its base URL to end with
                // "/". The scalars converter makes the body arrive as a raw String, which is then
                // parsed by hand.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/")
                        .addConverterFactory(ScalarsConverterFactory.create()).build();
                ApiService apiService = retrofit.create(ApiService.class);
                RequestHelper helper = new RequestHelper(app);

                JSONObject jsonCmd = helper.buildCmdRequest(ApiPaths.userClassApi);

                // Filters the user's classes by the current school year and term taken from the
                // logged-in user's info.
                JSONObject condJson = new JSONObject();
                condJson.put("school_year", application.getUserInfo().getCur_school_year());
                condJson.put("school_term", application.getUserInfo().getCur_school_term());
                condJson.put("user_id", application.getUserInfo().getUserId());

                // The signature is computed over the command with the filter merged in, and the
                // request body below is built from the same two objects, so the signature covers
                // the same content that is sent along with the current time.
                String sign = helper.computeSignature(helper.putCond(jsonCmd, condJson));

                apiService.getResponse(helper.putCond(jsonCmd, condJson).toString(), helper.getCurrentTime(), sign).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String result = response.body();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = JsonUtils.optString(jsonObject, "code");
                            // Only code "0" counts as success. Any other code shows the server's
                            // msg instead.
                            if (code.equals("0")) {
                                JsonUtils.optJsonArray(jsonObject, "results");
                                RequestHelper helper = new RequestHelper(app);
                                // The result is read as a table: column and table are passed
                                // together to getCell, which returns the named cell of row i.
                                HashMap<String, Integer> column = helper.getColumnIndexMap(result);
                                String[][] table = helper.parseRows(column.size(), result);
                                if (table != null) {
                                    // The first row whose class_id equals classId wins and the
                                    // search stops. For rows with class ids A, B, B and classId B,
                                    // gradeId comes from the second row. If no row matches,
                                    // gradeId stays null.
                                    for (int i = 0; i < table.length; i++) {
                                        String class_id = helper.getCell(column, table, i, "class_id");
                                        if (class_id.equals(classId)) {
                                            gradeId = helper.getCell(column, table, i, "grade_id");
                                            break;
                                        }
                                    }
                                }

                                // This is sent even when no row matched, so the job load still
                                // starts, with gradeId still null.
                                Message message = new Message();
                                message.what = 3;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 2;
                                message.obj = JsonUtils.optString(jsonObject, "msg");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = 2;
                            message.obj = e.getMessage();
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // gradeId is already known, so the lookup is skipped and the jobs are reloaded
            // directly. This means each return to this screen refreshes the list.
            new Thread(new LoadClassesTask()).start();
        }
    }

    private void bindListeners() {
        titleText.setText("学生承担工作");
        expandableList = (ExpandableListView) findViewById(R.id.list);
        // Passing null removes the default expand/collapse arrow from each group row.
        expandableList.setGroupIndicator(null);
        // The adapter is created once over jobClassifications. Later loads and sorts change that
        // list and call notifyDataSetChanged instead of building a new adapter.
        adapter = new ClassManagerAdapter(ClassManagementAct.this, jobClassifications);
        expandableList.setAdapter(adapter);
        // Each header gets this activity as its click listener, which ties the views to the id
        // checks in onClick.
        positionTypeView = (TextView) findViewById(R.id.position_type);
        positionTypeView.setOnClickListener(this);
        positionView = (TextView) findViewById(R.id.position);
        positionView.setOnClickListener(this);
        positionNumView=(TextView)findViewById(R.id.position_num);
        positionNumView.setOnClickListener(this);
        positionStatusView = (TextView) findViewById(R.id.position_status);
        positionStatusView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.name);
        nameView.setOnClickListener(this);
    }

    /**
     * Loads the jobs for the current grade, year and term and rebuilds the group list. It is
     * called on a worker thread from LoadClassesTask, but it only builds and enqueues the request,
     * and results come back through the handler.
     */
    public void initViews() {
        try {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create()).build();
            RequestHelper helper = new RequestHelper(app);
            JSONObject jsonCmd = helper.buildCmdRequest("get_new_class_cadres");
            ApiService apiService = retrofit.create(ApiService.class);

            JSONObject condJson = new JSONObject();
            condJson.put("school_year", application.getUserInfo().getCur_school_year());
            condJson.put("school_term", application.getUserInfo().getCur_school_term());
            // If the lookup found no match, gradeId is null here, and org.json's put then removes
            // the key rather than storing a null value.
            condJson.put("grade_id", gradeId);

            // The signature and body are built the same way as in the lookup, so both cover the
            // same grade filter.
            String sign = helper.computeSignature(helper.putCond(jsonCmd, condJson));

            apiService.getResponse(helper.putCond(jsonCmd, condJson).toString(), helper.getCurrentTime(), sign).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String result = response.body();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = JsonUtils.optString(jsonObject, "code");
                        if (code.equals("0")) {
                            // The list is cleared only after a success code, so a reload that
                            // returns an error code leaves the previous groups on screen.
                            jobClassifications.clear();
                            JSONArray jsonArray = JsonUtils.optJsonArray(jsonObject, "results");
                            // Each result is one group with a name and a data array of positions.
                            // For example, [{name: "A", data: [p1, p2]}] gives one group holding
                            // two Positions.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JobClassification jobClassification = new JobClassification();
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                jobClassification.setName(JsonUtils.optString(jsonObject1, "name"));
                                JSONArray jsonArray1 = JsonUtils.optJsonArray(jsonObject1, "data");
                                List<Position> list = new ArrayList<>();
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject2 = jsonArray1.getJSONObject(j);
                                    Position position = new Position();
                                    position.setJob_name(JsonUtils.optString(jsonObject2, "job_name"));
                                    position.setJob_id(JsonUtils.optString(jsonObject2, "job_id"));
                                    position.setStu_job_id(JsonUtils.optString(jsonObject2, "stu_job_id"));
                                    // Class name, class id and, below, grade id come from this
                                    // activity rather than from the response, so every Position in
                                    // the list carries the same class identifiers.
                                    position.setClass_name(className);
                                    position.setClassid(classId);
                                    position.setStudent_name(JsonUtils.optString(jsonObject2, "student_name"));
                                    position.setStatus(JsonUtils.optString(jsonObject2, "status"));
                                    position.setReal_name(JsonUtils.optString(jsonObject2, "real_name"));
                                    position.setRemark(JsonUtils.optString(jsonObject2, "remark"));
                                    position.setScore(JsonUtils.optString(jsonObject2,"score"));
                                    position.setInsert_time(JsonUtils.optString(jsonObject2, "insert_time"));
                                    position.setSchool_year(JsonUtils.optString(jsonObject2, "school_year"));
                                    position.setSchool_term(JsonUtils.optString(jsonObject2, "school_term"));
                                    position.setGrade_id(gradeId);
                                    position.setGrade_student_id(JsonUtils.optString(jsonObject2, "grade_student_id"));
                                    position.setStudent_id(JsonUtils.optString(jsonObject2, "student_id"));
                                    position.setLeave_time(JsonUtils.optString(jsonObject2, "leave_time"));
                                    position.setJob_type_name(JsonUtils.optString(jsonObject2, "job_type_name"));
                                    position.setJob_type_id(JsonUtils.optString(jsonObject2, "job_type_id"));
                                    // peoples is stored as a string and parsed as an integer by
                                    // the headcount and status sorts. students is stored as a raw
                                    // JSON array string, which the name sort parses and rewrites.
                                    position.setPeoples(JsonUtils.optString(jsonObject2, "peoples"));
                                    position.setStudents(JsonUtils.optString(jsonObject2, "students"));
                                    list.add(position);
                                }
                                jobClassification.setmList(list);
                                jobClassifications.add(jobClassification);
                            }
                            // Message 1 makes the handler expand all groups and refresh the
                            // adapter on the main thread.
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = JsonUtils.optString(jsonObject, "msg");
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 2;
                        message.obj = e.getMessage();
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
        } catch (Exception e) {
            // Unlike the lookup in onResume, a failure while building this request is also shown
            // to the user as a toast.
            e.printStackTrace();
            Message message = new Message();
            message.what = 2;
            message.obj = e.getMessage();
            handler.sendMessage(message);
        }
    }

    /**
     * Sort-direction flags, one per header. A value of 0 means the next tap sorts ascending and
     * then stores 1; a value of 1 means the next tap sorts descending and then stores 0. Tapping
     * one header never resets the flags of the others, so each header keeps its own alternation.
     */
    int typeSortOrder = 0;
    int positionSortOrder=0;
    int numSortOrder=0;
    int statusSortOrder = 0;
    int nameSortOrder = 0;

    @Override
    public void onClick(View v) {
        // Each branch sorts first, then toggles its flag and icon, restyles the other headers, and
        // only then calls notifyDataSetChanged so the list redraws in the new order.
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.position_type) {
            // Reorders the groups themselves by name. The comparator reads typeSortOrder before it
            // is toggled below, so the first tap sorts in ascending name order.
            Collections.sort(jobClassifications, new Comparator<JobClassification>() {
                @Override
                public int compare(JobClassification lhs, JobClassification rhs) {
                    int result;
                    if (typeSortOrder == 1) {
                        result= rhs.getName().compareTo(lhs.getName());
                    } else {
                        result=lhs.getName().compareTo(rhs.getName());
                    }
                    return result;
                }
            });
            // After a descending sort the header shows pai_xu_xia; after an ascending sort it
            // shows pai_xu.
            if (typeSortOrder == 1) {
                Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                positionTypeView.setCompoundDrawables(null, null, drawable, null);
                typeSortOrder = 0;
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.pai_xu);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                positionTypeView.setCompoundDrawables(null, null, drawable, null);
                typeSortOrder = 1;
            }
            // A single pai_xu_hui drawable instance is shared by the four headers that were not
            // tapped.
            Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            positionView.setCompoundDrawables(null, null, drawable, null);
            positionNumView.setCompoundDrawables(null,null,drawable,null);
            positionStatusView.setCompoundDrawables(null, null, drawable, null);
            nameView.setCompoundDrawables(null, null, drawable, null);
            positionTypeView.setTextColor(getResources().getColor(R.color.orangea));
            positionView.setTextColor(getResources().getColor(R.color.black));
            positionNumView.setTextColor(getResources().getColor(R.color.black));
            positionStatusView.setTextColor(getResources().getColor(R.color.black));
            nameView.setTextColor(getResources().getColor(R.color.black));
            adapter.notifyDataSetChanged();
        } else if (id == R.id.position) {
            // Sorts positions by job name inside each group. The groups keep their order, and
            // positions never move from one group to another.
            for (int i = 0; i < jobClassifications.size(); i++) {
                List<Position> list = jobClassifications.get(i).getmList();
                // Collections.sort rearranges the list that getmList returned, and setmList then
                // stores that same list back.
                Collections.sort(list, new Comparator<Position>() {
                    @Override
                    public int compare(Position p1, Position p2) {
                        int result;
                        if (positionSortOrder == 1) {
                            result = p2.getJob_name().compareTo(p1.getJob_name());
                        } else {
                            result = p1.getJob_name().compareTo(p2.getJob_name());
                        }
                        return result;
                    }
                });
                jobClassifications.get(i).setmList(list);
            }
            if (positionSortOrder == 1) {
                Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                positionView.setCompoundDrawables(null, null, drawable, null);
                positionSortOrder = 0;
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.pai_xu);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                positionView.setCompoundDrawables(null, null, drawable, null);
                positionSortOrder = 1;
            }
            Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            positionTypeView.setCompoundDrawables(null, null, drawable, null);
            positionNumView.setCompoundDrawables(null,null,drawable,null);
            positionStatusView.setCompoundDrawables(null, null, drawable, null);
            nameView.setCompoundDrawables(null, null, drawable, null);
            positionView.setTextColor(getResources().getColor(R.color.orangea));
            positionTypeView.setTextColor(getResources().getColor(R.color.black));
            positionNumView.setTextColor(getResources().getColor(R.color.black));
            positionStatusView.setTextColor(getResources().getColor(R.color.black));
            nameView.setTextColor(getResources().getColor(R.color.black));
            adapter.notifyDataSetChanged();
        }else if(id==R.id.position_num){
            for (int i = 0; i < jobClassifications.size(); i++) {
                List<Position> list = jobClassifications.get(i).getmList();
                // Compares headcounts numerically by subtraction. For peoples "3" and "1" in
                // ascending order, 3 - 1 = 2, so the position with "1" comes first.
                Collections.sort(list, new Comparator<Position>() {
                    @Override
                    public int compare(Position p1, Position p2) {
                        int result;
                        if (numSortOrder == 1) {
                            result = Integer.parseInt(p2.getPeoples())-Integer.parseInt(p1.getPeoples());
                        } else {
                            result = Integer.parseInt(p1.getPeoples())-Integer.parseInt(p2.getPeoples());
                        }
                        return result;
                    }
                });
                jobClassifications.get(i).setmList(list);
            }
            if (numSortOrder == 1) {
                Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                positionNumView.setCompoundDrawables(null, null, drawable, null);
                numSortOrder = 0;
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.pai_xu);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                positionNumView.setCompoundDrawables(null, null, drawable, null);
                numSortOrder = 1;
            }
            Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            positionTypeView.setCompoundDrawables(null, null, drawable, null);
            positionView.setCompoundDrawables(null,null,drawable,null);
            positionStatusView.setCompoundDrawables(null, null, drawable, null);
            nameView.setCompoundDrawables(null, null, drawable, null);
            positionNumView.setTextColor(getResources().getColor(R.color.orangea));
            positionTypeView.setTextColor(getResources().getColor(R.color.black));
            positionView.setTextColor(getResources().getColor(R.color.black));
            positionStatusView.setTextColor(getResources().getColor(R.color.black));
            nameView.setTextColor(getResources().getColor(R.color.black));
            adapter.notifyDataSetChanged();
        }else if (id == R.id.position_status) {
            for (int i = 0; i < jobClassifications.size(); i++) {
                List<Position> list = jobClassifications.get(i).getmList();
                // Splits each group's positions only by whether peoples is above zero. Two filled
                // or two empty positions compare as 0, and Collections.sort is stable, so each
                // part keeps its previous order. A negative headcount falls to the final else and
                // compares as equal to anything.
                Collections.sort(list, new Comparator<Position>() {
                    @Override
                    public int compare(Position lhs, Position rhs) {
                        int result;
                        // With flag 1 (the second tap), filled positions come before those whose
                        // peoples is 0.
                        if (statusSortOrder == 1) {
                            if(Integer.parseInt(rhs.getPeoples())>0 && Integer.parseInt(lhs.getPeoples())>0){
                                result=0;//如果两个都是大于0，则不需排序
                            }else if(Integer.parseInt(rhs.getPeoples())>0 && Integer.parseInt(lhs.getPeoples())==0){
                                result=1;
                            }else if(Integer.parseInt(rhs.getPeoples())==0 && Integer.parseInt(lhs.getPeoples())>0){
                                //空缺岗在后
                                result=-1;
                            }else{
                                //如果两个都是空缺岗，则都不需排序
                                result=0;
                            }

                        } else {
                            // With flag 0 (the first tap), positions with peoples 0 sort first.
                            // For example, lhs 0 and rhs 2 gives -1.
                            if(Integer.parseInt(rhs.getPeoples())>0 && Integer.parseInt(lhs.getPeoples())>0){
                                result=0;//如果两个都是大于0，则不需排序
                            }else if(Integer.parseInt(rhs.getPeoples())>0 && Integer.parseInt(lhs.getPeoples())==0){
                                result=-1;
                            }else if(Integer.parseInt(rhs.getPeoples())==0 && Integer.parseInt(lhs.getPeoples())>0){
                                result=1;
                            }else{
                                //如果两个都是空缺岗，则都不需排序
                                result=0;
                            }
                        }
                        return result;
                    }
                });
                jobClassifications.get(i).setmList(list);
            }
            if (statusSortOrder == 1) {
                Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                positionStatusView.setCompoundDrawables(null, null, drawable, null);
                statusSortOrder = 0;
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.pai_xu);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                positionStatusView.setCompoundDrawables(null, null, drawable, null);
                statusSortOrder = 1;
            }
            Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            positionTypeView.setCompoundDrawables(null, null, drawable, null);
            positionView.setCompoundDrawables(null, null, drawable, null);
            positionNumView.setCompoundDrawables(null,null,drawable,null);
            nameView.setCompoundDrawables(null, null, drawable, null);
            positionStatusView.setTextColor(getResources().getColor(R.color.orangea));
            positionTypeView.setTextColor(getResources().getColor(R.color.black));
            positionView.setTextColor(getResources().getColor(R.color.black));
            positionNumView.setTextColor(getResources().getColor(R.color.black));
            nameView.setTextColor(getResources().getColor(R.color.black));
            adapter.notifyDataSetChanged();
        } else if (id == R.id.name) {
            // The name sort does not move groups or positions. It reorders the student entries
            // stored inside each position's students JSON string.
            for (int i = 0; i < jobClassifications.size(); i++) {
                for (int j = 0; j < jobClassifications.get(i).getmList().size(); j++) {
                    List<Position> list = new ArrayList<>();
                    try {
                        // Each entry becomes a temporary Position that holds only five student
                        // fields. If parsing throws, list keeps only the entries read before the
                        // failure.
                        JSONArray array = new JSONArray(jobClassifications.get(i).getmList().get(j).getStudents());
                        for (int a = 0; a < array.length(); a++) {
                            JSONObject jsonObject2 = array.getJSONObject(a);
                            Position position = new Position();
                            position.setStudent_name(JsonUtils.optString(jsonObject2, "student_name"));
                            position.setStudent_id(JsonUtils.optString(jsonObject2, "student_id"));
                            position.setStatus(JsonUtils.optString(jsonObject2, "status"));
                            position.setStu_job_id(JsonUtils.optString(jsonObject2, "stu_job_id"));
                            position.setLeave_time(JsonUtils.optString(jsonObject2, "leave_time"));
                            list.add(position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Sorts by student_name, ascending or descending according to nameSortOrder,
                    // before it is toggled below.
                    Collections.sort(list, new Comparator<Position>() {
                        @Override
                        public int compare(Position lhs, Position rhs) {
                            int result;
                            if (nameSortOrder == 1) {
                                result = rhs.getStudent_name().compareTo(lhs.getStudent_name());
                            } else {
                                result = lhs.getStudent_name().compareTo(rhs.getStudent_name());
                            }
                            return result;
                        }
                    });

                    // The rebuilt array holds only the five keys copied above, so any other keys
                    // of a student entry are dropped. After a parse failure, it holds only the
                    // entries read before that failure.
                    JSONArray array = new JSONArray();
                    for (int a = 0; a < list.size(); a++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("student_name", list.get(a).getStudent_name());
                            jsonObject.put("student_id", list.get(a).getStudent_id());
                            jsonObject.put("status", list.get(a).getStatus());
                            jsonObject.put("stu_job_id", list.get(a).getStu_job_id());
                            jsonObject.put("leave_time", list.get(a).getLeave_time());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        array.put(jsonObject);
                    }
                    // Writes the sorted string back onto the Position in the list the adapter
                    // shows, so notifyDataSetChanged below shows the new student order.
                    jobClassifications.get(i).getmList().get(j).setStudents(array.toString());
                }

            }
            if (nameSortOrder == 1) {
                Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameView.setCompoundDrawables(null, null, drawable, null);
                nameSortOrder = 0;
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.pai_xu);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameView.setCompoundDrawables(null, null, drawable, null);
                nameSortOrder = 1;
            }
            Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            positionView.setCompoundDrawables(null, null, drawable, null);
            positionNumView.setCompoundDrawables(null,null,drawable,null);
            positionStatusView.setCompoundDrawables(null, null, drawable, null);
            positionTypeView.setCompoundDrawables(null, null, drawable, null);
            nameView.setTextColor(getResources().getColor(R.color.orangea));
            positionView.setTextColor(getResources().getColor(R.color.black));
            positionNumView.setTextColor(getResources().getColor(R.color.black));
            positionStatusView.setTextColor(getResources().getColor(R.color.black));
            positionTypeView.setTextColor(getResources().getColor(R.color.black));
            adapter.notifyDataSetChanged();
        }
    }
}
