/*
 * Shows exam scores in a list in one of two modes chosen by the launching intent: a whole class's
 * results for one exam, with sortable headers and per-subject cells, or one student's results
 * course by course. Each mode builds a signed JSON command with RequestHelper, sends it through a
 * Retrofit ApiService that returns the raw string body, and parses the records into ScoreRow
 * objects in the shared rows list. Parsing also sets columnKeys, and in class mode headerRow,
 * which ScoreAdapter reads on every getView call to decide how many subject lines to draw and what
 * label to put before each score. Notices and errors travel as Message codes to a main-looper
 * Handler. The SMS and edit buttons first send the check_school_sms_work command and, only on code
 * 0 with flag 1, hand rows, columnKeys, columnTypes and headerRow to SendMsgAct.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ResultsQuery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.ScoreUtil;
import melrator.xzd.ihere.com.Bean.YuLanClass;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.ClassPopupWindow;

/**
 * Fields are shared between onCreate, the Retrofit callbacks and the adapter: the response parsers
 * write rows, columnKeys, headerRow, subjectList and subjectNames, the header click handlers
 * reorder rows, and getView reads columnKeys and headerRow on every call.
 */
public class NewScoreResultAt extends BaseActivity implements View.OnClickListener{
    private ListView listView;
    private TextView rightButton;
    /**
     * In class mode this holds one entry per student and no header entry; in student mode its
     * first entry is a label row followed by one entry per course. Sorting reorders it in place,
     * and every adapter built here wraps this same list.
     */
    private List<ScoreRow> rows = new ArrayList<NewScoreResultAt.ScoreRow>();
    /**
     * Column layout of the current table. In class mode it is name, grade_rank, class_rank, then
     * f1 to fN for N subjects, then total_score; in student mode it has four keys. Its length
     * minus four is the subject count getView uses, so it must be non-null before refreshTable or
     * getView runs.
     */
    String[] columnKeys;
    ScoreAdapter adapter;
    /**
     * Value of the s extra; "1" shows the SMS bar and the right button, any other non-empty value
     * hides the SMS bar.
     */
    private String queryMode;
    private String gradeId;
    private String stuExamId;
    private String stuExamName;
    /**
     * Replaced by the class_name extra in onCreate and forwarded unchanged to SendMsgAct.
     */
    private String className = "";
    MyApplication app;
    private String beginDate;
    private String endDate;
    LinearLayout nameLayout;
    LinearLayout totalScoreLayout;
    LinearLayout classRankLayout;
    LinearLayout gradeRankLayout;
    LinearLayout smsLayout;
    TextView smsButton;
    TextView editButton;
    private ProgressDialog progressDialog;

    /**
     * Bound to the main looper so response-handling code can post UI work. Code 1 carries an
     * Exception and toasts an error prefix plus its message, code 2 carries a String that is
     * toasted as is, code 3 rebuilds the list through refreshTable, and code 200 reports the SMS
     * send tally.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    Exception e = (Exception) msg.obj;
                    Toast.makeText(NewScoreResultAt.this,"发生错误!"+e.getMessage().toString(),Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    String m = (String)msg.obj;
                    Toast.makeText(NewScoreResultAt.this, ""+m, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    refreshTable();
                    break;
                // progressDialog is cancelled here, so it must have been assigned before any code
                // 200 message is posted.
                case 200:
                    progressDialog.cancel();
                    // Built from successCount and failureCount at the moment the message is
                    // handled and shown in a modal alert rather than a toast.
                    String message = "发送成功" + successCount + "条,发送失败" + failureCount + "条";
                    showMessage(message);
                    break;
            }
        }
    };
    /**
     * Sort toggles for the name and total headers: 0 means the next tap sorts ascending, 1 means
     * descending; each tap flips the value after sorting.
     */
    int nameSortState = 0;
    int totalSortState = 0;
    int spareE = 0;
    /**
     * Shared by the class rank and grade rank headers, so a tap on either column flips the
     * direction used by the next tap on both.
     */
    int rankSortState = 0;
    int spareG = 0;
    int spareH = 0;
    int spareI = 0;
    int spareJ = 0;
    int spareK = 0;
    int spareL = 0;
    int spareM = 0;
    int spareN = 0;
    int spareO = 0;
    int spareP = 0;
    String spareQ = "";

    /**
     * Set only in student mode from the stu_exam extra; initViews reads its exam id for the
     * request.
     */
    ScoreUtil stuExam;
    String studentId;
    /**
     * Class mode only: holds the label of each column, e.g. subjectScore1 holds the first course
     * name, and getView prefixes every subject cell with that label. It is not part of rows and is
     * sent to SendMsgAct as content_text. In student mode it stays null.
     */
    ScoreRow headerRow;
    String classId = "";
    /**
     * Entries offered by ClassPopupWindow: a total entry with its check flags at 0 comes first,
     * then one entry per subject in course order. Filled while parsing the first class record.
     */
    List<YuLanClass> subjectList = new ArrayList<>();
    /**
     * Starts as three "1" entries and is replaced by the array the popup returns through onPreview
     * or onBack; forwarded to SendMsgAct as types.
     */
    String[] columnTypes= {"1","1","1"};
    private int successCount = 0;
    private int failureCount = 0;
    /**
     * Each subject name followed by a comma, e.g. subjects A and B give "A,B,"; forwarded as
     * kemu_text.
     */
    StringBuffer subjectNames = new StringBuffer();
    /**
     * Stays -1 until refreshTable copies the length of columnKeys into it.
     */
    int columnCount = -1;


    /**
     * Modal alert with a single confirm button; its null listener means the button only closes the
     * dialog.
     */
    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定", null);
        builder.show();
    }

    /**
     * Reads the launch extras, looks up the views, then wires one of the two modes. The SMS and
     * edit button listeners are attached last, after the mode branch, so both modes get them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_score);
        app = (MyApplication) getApplicationContext();
        app.addActivity(this);
        rightButton = (TextView)findViewById(R.id.ivright);
        queryMode = getIntent().getStringExtra("s");
        gradeId = getIntent().getStringExtra("grade_id");
        beginDate = getIntent().getStringExtra("begin_date");
        endDate = getIntent().getStringExtra("end_date");
        className = getIntent().getStringExtra("class_name");
        classId = getIntent().getStringExtra("class_id");
        smsButton = (TextView) findViewById(R.id.dxtz);
        editButton = (TextView) findViewById(R.id.bianji);
        smsLayout = (LinearLayout)findViewById(R.id.layout_duanxin);
        listView = (ListView)findViewById(R.id.main_table);
        // With no s extra neither branch runs, so the SMS layout and the right button keep the
        // visibility set in the layout file.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("s"))){
            if(queryMode.equals("1")){
                smsLayout.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forwards the exam id, exam name and class id from the incoming intent,
                        // plus the stored date range, to Chengjichaxun.
                        startActivity(new Intent(NewScoreResultAt.this, Chengjichaxun.class).putExtra("stu_exam_id", getIntent().getStringExtra("stu_exam_id")).putExtra("begin_date",beginDate).putExtra("end_date",endDate).putExtra("stu_exam_name",getIntent().getStringExtra("stu_exam_name")).putExtra("class_id", getIntent().getStringExtra("class_id")));
                    }
                });
            }else{
                smsLayout.setVisibility(View.GONE);
            }
        }

        // The launching intent must carry a flaga extra: "1" selects class mode, any other value
        // selects single-student mode.
        if(getIntent().getStringExtra("flaga").equals("1")){
            stuExamId = getIntent().getStringExtra("stu_exam_id");
            stuExamName = getIntent().getStringExtra("stu_exam_name");
            setTitleText(stuExamName);
            // bindListeners sends the class-score request and fills rows asynchronously; the
            // header and item listeners attached next read rows only when tapped, so they act on
            // whatever has arrived by then.
            bindListeners();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A student's row opens that student's scores in this exam.
                    Intent intent = new Intent(NewScoreResultAt.this, NewScoreResultAt.class);
                    intent.putExtra("flaga", "0");
                    // Builds the exam descriptor that student mode reads through getStu_exam_id
                    // and getStu_exam_name, using the current school year and term from the user
                    // info and this exam's id, name and dates.
                    intent.putExtra("stu_exam", new ScoreUtil(stuExamId, app.getUserInfo().getCur_school_year(), "",
                            app.getUserInfo().getCur_school_term(), "", stuExamName, beginDate, endDate, ""));
                    // rows holds no header entry in class mode, so the list position maps straight
                    // to the tapped student.
                    intent.putExtra("student_id", rows.get(position).getStudentId());
                    startActivity(intent);
                }
            });
            nameLayout = (LinearLayout)findViewById(R.id.name_layout);
            nameLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // With nameSortState at 0 the rows sort A to Z and the state flips to 1; the
                    // next tap sorts Z to A and flips it back, so three taps give A to Z, Z to A,
                    // A to Z. Every row needs a non-null name for compareTo.
                    Collections.sort(rows, new Comparator() {

                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareRows((ScoreRow)lhs,(ScoreRow)rhs);
                        }

                        public int compareRows(ScoreRow row1, ScoreRow row2){
                            if(nameSortState==1){
                                return row2.getName().compareTo(row1.getName());
                            }
                            else{
                                return row1.getName().compareTo(row2.getName());
                            }
                        }
                    });
                    if(nameSortState == 1){
                        nameSortState = 0;
                    }
                    else{
                        nameSortState = 1;
                    }
                    // A fresh adapter is set after each sort; it wraps the same rows list, so it
                    // draws the new order.
                    adapter = new ScoreAdapter(NewScoreResultAt.this, rows);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            });
            totalScoreLayout = (LinearLayout) findViewById(R.id.total_score_layout);
            totalScoreLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Totals are compared as doubles, not strings, so "100" sorts above "88" in
                    // descending order even though "100" is lexically smaller. Every row's total
                    // must therefore parse as a number.
                    Collections.sort(rows, new Comparator() {

                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareRows((ScoreRow)lhs,(ScoreRow)rhs);
                        }

                        public int compareRows(ScoreRow row1, ScoreRow row2){
                            if(totalSortState==1){
                                return Double.compare(Double.parseDouble(row2.getTotalScore()), Double.parseDouble(row1.getTotalScore()));
                            }
                            else{
                                return Double.compare(Double.parseDouble(row1.getTotalScore()), Double.parseDouble(row2.getTotalScore()));
                            }
                        }
                    });
                    if(totalSortState == 1){
                        totalSortState = 0;
                    }
                    else{
                        totalSortState = 1;
                    }
                    adapter = new ScoreAdapter(NewScoreResultAt.this, rows);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            });
            classRankLayout = (LinearLayout) findViewById(R.id.class_rank_layout);
            classRankLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Rows with an empty class rank go to the top when sorting ascending (state 0)
                    // and to the bottom when sorting descending (state 1); two empty ranks compare
                    // equal.
                    Collections.sort(rows, new Comparator() {

                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareRows((ScoreRow)lhs,(ScoreRow)rhs);
                        }

                        public int compareRows(ScoreRow row1, ScoreRow row2){
                            if((TextUtils.isEmpty(row1.getClassRank()))&&(TextUtils.isEmpty(row2.getClassRank()))){
                                return 0;
                            }else if(TextUtils.isEmpty(row1.getClassRank())){
                                return rankSortState==1?1:-1;
                            }else if(TextUtils.isEmpty(row2.getClassRank())){
                                return rankSortState==1?-1:1;
                            }else{
                                // Ranks are parsed as ints, so "10" sorts after "9" when
                                // ascending, unlike a string comparison.
                                if(rankSortState==1){
                                    return Integer.parseInt(row2.getClassRank())-Integer.parseInt(row1.getClassRank());
                                }
                                else{
                                    return Integer.parseInt(row1.getClassRank())-Integer.parseInt(row2.getClassRank());
                                }
                            }
                        }
                    });
                    if(rankSortState == 1){
                        rankSortState = 0;
                    }
                    else{
                        rankSortState = 1;
                    }
                    adapter = new ScoreAdapter(NewScoreResultAt.this, rows);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            });
            gradeRankLayout = (LinearLayout) findViewById(R.id.grade_rank_layout);
            gradeRankLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // A row with an empty grade rank compares equal to every other row, so such
                    // rows are not pushed to either end. Grade ranks fall back to the class rank
                    // during parsing, so an empty value appears only when both ranks are empty.
                    Collections.sort(rows, new Comparator() {

                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareRows((ScoreRow)lhs,(ScoreRow)rhs);
                        }

                        public int compareRows(ScoreRow row1, ScoreRow row2){
                            if((TextUtils.isEmpty(row1.getGradeRank()))||(TextUtils.isEmpty(row2.getGradeRank()))){
                                return 0;
                            }else{
                                if(rankSortState==1){
                                    return Integer.parseInt(row2.getGradeRank())-Integer.parseInt(row1.getGradeRank());
                                }
                                else{
                                    return Integer.parseInt(row1.getGradeRank())-Integer.parseInt(row2.getGradeRank());
                                }
                            }
                        }
                    });
                    // Flips the same rankSortState as the class rank header.
                    if(rankSortState == 1){
                        rankSortState = 0;
                    }
                    else{
                        rankSortState = 1;
                    }
                    adapter = new ScoreAdapter(NewScoreResultAt.this, rows);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            });
        }else{
            // Student mode: the stu_exam extra must be a ScoreUtil, and student_id selects whose
            // scores initViews requests.
            stuExam = (ScoreUtil) getIntent().getSerializableExtra("stu_exam");
            setTitleText(stuExam.getStu_exam_name());
            studentId = getIntent().getStringExtra("student_id");
            // Starts the single-student request; no sort headers or item clicks are wired in this
            // mode.
            initViews();
        }
        // Both buttons are handled by onClick in either mode.
        smsButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

    }

    /**
     * Dispatches on the clicked view's id: the edit button opens the column popup, fanhui closes
     * the activity, and the SMS button runs the SMS check directly.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.bianji) {
            List<YuLanClass> list = new ArrayList<>();
            // The popup is given subjectList and the current exam name so the user can pick
            // columns and edit the name before sending.
            final ClassPopupWindow popup = new ClassPopupWindow(NewScoreResultAt.this, subjectList, stuExamName);
            // With clipping disabled the popup window may extend past the screen edges.
            popup.setClippingEnabled(false);
            popup.showAtLocation((View) findViewById(R.id.score_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            popup.setOnPreviewListener(new ClassPopupWindow.OnPreviewListener() {
                // The edited name and column types are stored before the request so the SendMsgAct
                // extras, read later in onResponse, carry the new values.
                @Override
                public void onPreview(String[] types, String et_name) {
                    stuExamName = et_name;
                    columnTypes = types;
                    try {
                        ApiService apiService = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
                        RequestHelper requestHelper = new RequestHelper(app);
                        JSONObject cond = new JSONObject();
                        cond.put("center_school_id", app.getSchool().getSchool_id());
                        cond.put("center_school_name", app.getSchool().getSchool_name());
                        JSONObject cmd = requestHelper.buildCmdRequest("check_school_sms_work");
                        JSONObject send = requestHelper.putCond(cmd, cond);
                        // The signature is computed over send, while the body passed next is
                        // rebuilt from the same command name and cond; both builds must stay in
                        // step whenever either is changed.
                        String signature = requestHelper.computeSignature(send);
                        apiService.getResponse(requestHelper.putCond(requestHelper.buildCmdRequest("check_school_sms_work"),
                                cond).toString(), requestHelper.getCurrentTime(), signature).enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    String body = response.body();
                                    JSONObject jsonObject = new JSONObject(body);
                                    // Both code "0" and flag "1" are required to open SendMsgAct;
                                    // any other combination toasts the server's msg.
                                    if (JsonUtils.optString(jsonObject, "code").equals("0")) {
                                        if (JsonUtils.optString(jsonObject, "flag").equals("1")) {
                                            Intent intent = new Intent(NewScoreResultAt.this, SendMsgAct.class);
                                            // rows is cast to Serializable so the whole list can
                                            // go into the intent; this relies on rows being an
                                            // ArrayList of ScoreRow, which implements
                                            // Serializable.
                                            intent.putExtra("contentList",  (Serializable) rows);
                                            intent.putExtra("fields", columnKeys);
                                            intent.putExtra("types", columnTypes);
                                            intent.putExtra("class_name", className);
                                            intent.putExtra("stu_name", stuExamName);
                                            intent.putExtra("stu_exam_id", stuExamId);
                                            intent.putExtra("content_text",  headerRow);
                                            intent.putExtra("class_id", classId);
                                            intent.putExtra("kemu_text", subjectNames.toString());
                                            intent.putExtra("type", "班级成绩");
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(NewScoreResultAt.this, JsonUtils.optString(jsonObject, "msg"), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(NewScoreResultAt.this, JsonUtils.optString(jsonObject, "msg"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(NewScoreResultAt.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                Toast.makeText(NewScoreResultAt.this, t.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(NewScoreResultAt.this, "网络请求失败！", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    // Runs right after the request is queued, so the popup closes without waiting
                    // for the SMS check to answer.
                    popup.dismiss();
                }
            });
            // Keeps the edited name and column types for a later send without contacting the
            // server.
            popup.setOnBackListener(new ClassPopupWindow.OnBackListener() {
                @Override
                public void onBack(String[] types, String et_name) {
                    stuExamName = et_name;
                    columnTypes = types;
                    popup.dismiss();
                }
            });
        } else if (id == R.id.fanhui) {
            finish();
        } else if (id == R.id.dxtz) {
            // Same check and hand-off as the popup's preview path, using the current stuExamName
            // and columnTypes without editing them first.
            try {
                ApiService apiService = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
                RequestHelper requestHelper = new RequestHelper(app);
                JSONObject cond = new JSONObject();
                cond.put("center_school_id", app.getSchool().getSchool_id());
                cond.put("center_school_name", app.getSchool().getSchool_name());
                JSONObject cmd = requestHelper.buildCmdRequest("check_school_sms_work");
                JSONObject send = requestHelper.putCond(cmd, cond);
                String signature = requestHelper.computeSignature(send);
                apiService.getResponse(requestHelper.putCond(requestHelper.buildCmdRequest("check_school_sms_work"),
                        cond).toString(), requestHelper.getCurrentTime(), signature).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            if (JsonUtils.optString(jsonObject, "code").equals("0")) {
                                if (JsonUtils.optString(jsonObject, "flag").equals("1")) {
                                    Intent intent = new Intent(NewScoreResultAt.this, SendMsgAct.class);
                                    intent.putExtra("contentList",  (Serializable) rows);
                                    intent.putExtra("fields", columnKeys);
                                    intent.putExtra("types", columnTypes);
                                    intent.putExtra("class_name", className);
                                    intent.putExtra("stu_name", stuExamName);
                                    intent.putExtra("stu_exam_id", stuExamId);
                                    intent.putExtra("content_text",  headerRow);
                                    intent.putExtra("class_id", classId);
                                    intent.putExtra("kemu_text", subjectNames.toString());
                                    intent.putExtra("type", "班级成绩");
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(NewScoreResultAt.this, JsonUtils.optString(jsonObject, "msg"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(NewScoreResultAt.this, JsonUtils.optString(jsonObject, "msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(NewScoreResultAt.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Toast.makeText(NewScoreResultAt.this, t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                Toast.makeText(NewScoreResultAt.this, "网络请求失败！", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Student mode: requests m_get_stu_scores for one exam and one student, naming the columns
     * wanted in fields. On success it builds a four-key column layout, puts a label row first in
     * rows, then appends one row per course.
     */
    private void initViews(){
        try{
            ApiService apiService = new Retrofit.Builder()
                    .baseUrl(app.getUrl().getApiUrl() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build().create(ApiService.class);
            RequestHelper requestHelper = new RequestHelper(app);
            JSONObject cond = new JSONObject();
            JSONObject cmd = requestHelper.buildDyCmdRequest("getData","m_get_stu_scores");
            cond.put("exam_id",stuExam.getStu_exam_id());
            cond.put("stu_id",studentId);
            List<String> fields = new ArrayList();
            fields.add("course_id");
            fields.add("course_name");
            fields.add("score");
            fields.add("class_rank");
            fields.add("grade_rank");
            fields.add("position_percent");
            fields.add("position_actual_percent");
            cmd = requestHelper.putRowData(cmd,fields);
            JSONObject send = requestHelper.putCond(cmd,cond);
            String signature = requestHelper.computeSignature(send);
            // Same pattern as the SMS check: signature over send, body rebuilt from the same
            // command, fields and cond.
            apiService.getResponse(requestHelper.putCond(requestHelper.putRowData(requestHelper.buildDyCmdRequest("getData","m_get_stu_scores"),fields), cond).toString(), requestHelper.getCurrentTime(), signature).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try{
                        String body = response.body();
                        JSONObject jsonObject = new JSONObject(body);
                        JSONObject resultObject;
                        if (JsonUtils.optString(jsonObject,"code").equals("0")){
                            resultObject = JsonUtils.optJsonObject(jsonObject,"results");
                            // record_count must be numeric text; a missing or non-numeric value
                            // throws and is reported through handler code 1.
                            int count = Integer.parseInt(JsonUtils.optString(resultObject,"record_count"));
                            if(count<1){
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj ="当前暂无数据";
                                handler.sendMessage(msg);
                            } else {
                                String names = "分数";
                                String name = "科目";
                                String className = "班级排名";
                                String gradeName = "年段排名";
                                // Labels for course, class rank, grade rank and score, matched
                                // position by position to the four keys set next.
                                String[] colNames = {name,className,gradeName,names};
                                columnKeys = new String[]{"name","class_rank","grade_rank","total_score"};
                                ScoreRow row = new ScoreRow();
                                row.setName(colNames[0]);
                                row.setClassRank(colNames[1]);
                                row.setGradeRank(colNames[2]);
                                row.setTotalScore(colNames[3]);
                                // The label row is added to rows itself, so it is drawn as the
                                // first list entry in this mode.
                                rows.add(row);
                                RequestHelper requestHelper = new RequestHelper(app);
                                // The map is keyed by column name and is passed with a record
                                // index to getCell to read one cell of the parsed content.
                                HashMap<String,Integer> map = requestHelper.getColumnIndexMap(body);
                                String[][] content  = requestHelper.parseRows(map.size(),body);
                                String courseName = "";
                                String score = "";
                                String classRank = "";
                                String gradeRank = "";
                                if(content != null){
                                    for(int i = 0; i < content.length; i++){
                                        courseName = requestHelper.getCell(map, content, i, "course_name");
                                        score = requestHelper.getCell(map, content, i, "score");
                                        classRank = requestHelper.getCell(map, content, i, "class_rank");
                                        gradeRank = requestHelper.getCell(map, content, i, "grade_rank");
                                        // Each course becomes a row with the course name in the
                                        // name slot and its score in the total slot, so the
                                        // adapter's name and total cells show course and score.
                                        ScoreRow row1 = new ScoreRow();
                                        row1.setName(courseName);
                                        row1.setGradeRank(gradeRank);
                                        row1.setClassRank(classRank);
                                        row1.setTotalScore(score);
                                        rows.add(row1);
                                    }
                                }
                                // Called directly, while the class path posts code 3; Retrofit on
                                // Android delivers enqueue callbacks on the main thread by
                                // default, so the ListView is touched on the UI thread either way.
                                refreshTable();
                            }
                        } else {
                            // A non-zero code shows the server's msg through handler code 2.
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = JsonUtils.optString(jsonObject,"msg");
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        // Any parse error, including a non-numeric record_count, becomes handler
                        // code 1 with the exception.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = e;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Transport failures are shown as a plain message through code 2, not code 1.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = t.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            // Errors while building the request, such as a JSON put failure, are also reported
            // through code 1.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = e;
            handler.sendMessage(msg);
        }
    }


    /**
     * Class mode: requests get_class_exams_score for this exam, the current school year and term,
     * and classId. Each returned record is one student whose course_name and score cells hold
     * bracketed, comma-separated, quoted lists; the first record also defines the column layout,
     * subjectList, subjectNames and headerRow.
     */
    private void bindListeners(){
        try {
            ApiService apiService = new Retrofit.Builder()
                    .baseUrl(app.getUrl().getApiUrl() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build().create(ApiService.class);
            RequestHelper requestHelper = new RequestHelper(app);
            JSONObject cond = new JSONObject();
            JSONObject cmd = requestHelper.buildDyCmdRequest("getData","get_class_exams_score");
            cond.put("stu_exam_id",stuExamId);
            cond.put("stu_exam_name",stuExamName);
            cond.put("school_year",app.getUserInfo().getCur_school_year() + "");
            cond.put("school_term",app.getUserInfo().getCur_school_term() + "");
            cond.put("class_id", classId);
            List<String> fields = new ArrayList();
            fields.add("course_id");
            fields.add("course_name");
            fields.add("score");
            fields.add("class_rank");
            fields.add("grade_rank");
            fields.add("position_percent");
            fields.add("position_actual_percent");
            cmd = requestHelper.putRowData(cmd,fields);
            JSONObject send = requestHelper.putCond(cmd,cond);
            String signature = requestHelper.computeSignature(send);
            apiService.getResponse(requestHelper.putCond(requestHelper.putRowData(requestHelper.buildDyCmdRequest("getData", "get_class_exams_score"), fields), cond).toString(), requestHelper.getCurrentTime(), signature).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        String body = response.body();
                        JSONObject jsonObject = new JSONObject(body);
                        JSONObject resultObject;
                        if (JsonUtils.optString(jsonObject, "code").equals("0")) {
                            resultObject = JsonUtils.optJsonObject(jsonObject, "results");
                            int count = Integer.parseInt(JsonUtils.optString(resultObject, "record_count"));
                            if (count < 1) {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = "当前暂无数据";
                                handler.sendMessage(msg);
                            } else {
                                RequestHelper requestHelper = new RequestHelper(app);
                                HashMap<String,Integer> map = requestHelper.getColumnIndexMap(body);
                                // Same column-name map and getCell access as in initViews; the
                                // cells read below come from one student record.
                                String[][] content  = requestHelper.parseRows(map.size(),body);
                                if(content != null){
                                    for(int i = 0; i < content.length; i++) {
                                        String courseName = requestHelper.getCell(map, content, i, "course_name");
                                        String score = requestHelper.getCell(map, content, i, "score");
                                        String classRank = requestHelper.getCell(map, content, i, "class_rank");
                                        String gradeRank = requestHelper.getCell(map, content, i, "grade_rank");
                                        String studentName = requestHelper.getCell(map, content, i, "student_name");
                                        String studentId = requestHelper.getCell(map, content, i, "student_id");
                                        String notice = requestHelper.getCell(map, content, i, "notice");
                                        String percent = requestHelper.getCell(map, content, i, "position_percent");
                                        String total = requestHelper.getCell(map, content, i, "total_score");
                                        // Column headers are built once from the first record
                                        if (i == 0) {
                                            // Drops the first and last characters and splits on
                                            // commas, e.g. ["A","B","T"] becomes the three items
                                            // "A", "B" and "T" still wrapped in quotes. For three
                                            // items columnKeys gets length 6.
                                            String cvtCourses = courseName.substring(1, courseName.length() - 1);
                                            String[] courses = cvtCourses.split(",");

                                            // A single course gets length 5 because courses is
                                            // extended to two items below, giving name, two ranks,
                                            // f1 and total_score.
                                            if (courses.length == 1) {
                                                columnKeys = new String[5];
                                            } else {
                                                columnKeys = new String[courses.length + 3];
                                            }
                                            // The total entry is added before any subject, so it
                                            // is always first in subjectList.
                                            YuLanClass yuLanClass = new YuLanClass();
                                            yuLanClass.setKemu("总分");
                                            yuLanClass.setIsCheck(0);
                                            yuLanClass.setIsClass(0);
                                            yuLanClass.setIsGrade(0);
                                            subjectList.add(yuLanClass);
                                            headerRow = new ScoreRow();
                                            // Key order here is name, grade_rank, class_rank,
                                            // which differs from the student-mode order of name,
                                            // class_rank, grade_rank.
                                            columnKeys[0] = "name";
                                            headerRow.setName("姓名");
                                            columnKeys[1] = "grade_rank";
                                            headerRow.setGradeRank("年段排名");
                                            columnKeys[2] = "class_rank";
                                            headerRow.setClassRank("班级排名");
                                            // Appends a quoted total label so the loop below,
                                            // which skips the last item, still emits the one
                                            // course: ["A"] becomes "A","总分", giving f1 for A and
                                            // total_score at index 4.
                                            if (courses.length == 1) {
                                                String cvtCourses1 = courseName.substring(1, courseName.length() - 1) + ",\"总分\"";
                                                courses = cvtCourses1.split(",");
                                            }
                                            // Skips the last item; each remaining course gets a
                                            // subjectList entry, a subjectNames entry, and, for
                                            // indexes 0 to 9, key f(n+1) plus its header label
                                            // with the quotes removed. A course at index 10 or
                                            // later gets the list entries but no key or label.
                                            for (int n = 0; n < courses.length - 1; n++) {
                                                yuLanClass = new YuLanClass();
                                                yuLanClass.setKemu(courses[n].replaceAll("\"", ""));
                                                subjectNames.append(courses[n].replaceAll("\"","")+",");
                                                subjectList.add(yuLanClass);
                                                if (n == 0) {
                                                    columnKeys[n + 3] = "f1";
                                                    headerRow.setSubjectScore1(courses[n].replaceAll("\"", ""));
                                                }
                                                if (n == 1) {
                                                    columnKeys[n + 3] = "f2";
                                                    headerRow.setSubjectScore2(courses[n].replaceAll("\"", ""));
                                                }
                                                if (n == 2) {
                                                    columnKeys[n + 3] = "f3";
                                                    headerRow.setSubjectScore3(courses[n].replaceAll("\"", ""));
                                                }
                                                if (n == 3) {
                                                    columnKeys[n + 3] = "f4";
                                                    headerRow.setSubjectScore4(courses[n].replaceAll("\"", ""));
                                                }
                                                if (n == 4) {
                                                    columnKeys[n + 3] = "f5";
                                                    headerRow.setSubjectScore5(courses[n].replaceAll("\"", ""));
                                                }
                                                if (n == 5) {
                                                    columnKeys[n + 3] = "f6";
                                                    headerRow.setSubjectScore6(courses[n].replaceAll("\"", ""));
                                                }
                                                if (n == 6) {
                                                    columnKeys[n + 3] = "f7";
                                                    headerRow.setSubjectScore7(courses[n].replaceAll("\"", ""));
                                                }
                                                if (n == 7) {
                                                    columnKeys[n + 3] = "f8";
                                                    headerRow.setSubjectScore8(courses[n].replaceAll("\"", ""));
                                                }
                                                if (n == 8) {
                                                    columnKeys[n + 3] = "f9";
                                                    headerRow.setSubjectScore9(courses[n].replaceAll("\"", ""));
                                                }
                                                if (n == 9) {
                                                    columnKeys[n + 3] = "f10";
                                                    headerRow.setSubjectScore10(courses[n].replaceAll("\"", ""));
                                                }

                                            }
                                            // The last slot is courses.length + 2, e.g. index 5
                                            // for three items, matching the array length chosen
                                            // above.
                                            columnKeys[courses.length + 2] = "total_score";
                                            headerRow.setTotalScore("总分");
                                        }

                                        // Parsed like the course list: ["90.00","85.50","175.50"]
                                        // gives three quoted items, and the loop further down
                                        // skips the last one, mirroring the course loop.
                                        String cvtScore = score.substring(1, score.length() - 1);
                                        String[] scores = cvtScore.split(",");
                                        ScoreRow row = new ScoreRow();
                                        row.setStudentId(studentId);
                                        // A single score is both the total and the only subject:
                                        // ["88.00"] gives total "88", then the list is duplicated
                                        // so the loop below, bounded by scores.length - 1 = 1,
                                        // sets subjectScore1 to "88" as well.
                                        if (scores.length == 1) {
                                            row.setTotalScore(scores[0].replaceAll("\"", "").replace(".00", ""));
                                            String cvtScores = score.substring(1, score.length() - 1) + "," + score.substring(1, score.length() - 1);
                                            scores = cvtScores.split(",");
                                        } else {
                                            // With several scores the total comes from the
                                            // total_score column; removing ".00" turns "175.00"
                                            // into "175" but leaves "175.50" unchanged.
                                            row.setTotalScore(total.replace(".00", ""));
                                        }
                                        row.setName(studentName);
                                        // When the grade rank is null, empty or "0", the class
                                        // rank is shown in its place, which keeps the grade rank
                                        // sort from seeing empty values unless both ranks are
                                        // empty.
                                        if ((gradeRank == null) || gradeRank.equals("") || gradeRank.equals("0")) {
                                            row.setGradeRank(classRank);
                                        } else {
                                            row.setGradeRank(gradeRank);
                                        }
                                        row.setClassRank(classRank);
                                        // Score index m fills subjectScore(m+1) with quotes and
                                        // ".00" removed, for at most ten subjects, matching the f1
                                        // to f10 keys from the header loop.
                                        for (int m = 0; m < scores.length - 1; m++) {
                                            if (m == 0) {
                                                row.setSubjectScore1(scores[m].replaceAll("\"", "").replace(".00", ""));
                                            }
                                            if (m == 1) {
                                                row.setSubjectScore2(scores[m].replaceAll("\"", "").replace(".00", ""));
                                            }
                                            if (m == 2) {
                                                row.setSubjectScore3(scores[m].replaceAll("\"", "").replace(".00", ""));
                                            }
                                            if (m == 3) {
                                                row.setSubjectScore4(scores[m].replaceAll("\"", "").replace(".00", ""));
                                            }
                                            if (m == 4) {
                                                row.setSubjectScore5(scores[m].replaceAll("\"", "").replace(".00", ""));
                                            }
                                            if (m == 5) {
                                                row.setSubjectScore6(scores[m].replaceAll("\"", "").replace(".00", ""));
                                            }
                                            if (m == 6) {
                                                row.setSubjectScore7(scores[m].replaceAll("\"", "").replace(".00", ""));
                                            }
                                            if (m == 7) {
                                                row.setSubjectScore8(scores[m].replaceAll("\"", "").replace(".00", ""));
                                            }
                                            if (m == 8) {
                                                row.setSubjectScore9(scores[m].replaceAll("\"", "").replace(".00", ""));
                                            }
                                            if (m == 9) {
                                                row.setSubjectScore10(scores[m].replaceAll("\"", "").replace(".00", ""));
                                            }
                                        }
                                        rows.add(row);


                                    }
                                }
                                // Posted only after every record is added, so the list is drawn
                                // once with the full data and with columnKeys already set by the
                                // first record.
                                Message message = new Message();
                                message.what = 3;
                                handler.sendMessage(message);
                            }

                        } else {
                            // A non-zero code shows the server's msg through code 2; a failure
                            // while parsing is sent as code 1 below.
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = JsonUtils.optString(jsonObject, "msg");
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = e;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = t.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = e;
            handler.sendMessage(msg);
        }
    }

    /**
     * Stores the column count and wraps rows in a new adapter; columnKeys must already be set,
     * because both this method and getView read its length.
     */
    private void refreshTable(){
        columnCount = columnKeys.length;
        adapter = new ScoreAdapter(NewScoreResultAt.this, rows);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Wraps the shared rows list and reads the outer columnKeys and headerRow on every getView
     * call, so those fields must not change shape while the list is shown.
     */
    class ScoreAdapter extends BaseAdapter {

        Context context;
        List<ScoreRow> rows;

        public ScoreAdapter(Context context,List<ScoreRow> rows){
            this.context = context;
            this.rows = rows;
        }
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because rows carry no stable numeric id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;
            View view = null;
            // Inflates the row layout only when no recycled view is offered and caches its child
            // views in the tag, so recycled rows skip the lookups.
            if (null == convertView) {
                mHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_a, null);
                mHolder.scoreLayout1 = (LinearLayout) view.findViewById(R.id.score_layout1);
                mHolder.scoreLayout2 = (LinearLayout) view.findViewById(R.id.score_layout2);
                mHolder.scoreLayout3 = (LinearLayout) view.findViewById(R.id.score_layout3);
                mHolder.nameView = (TextView) view.findViewById(R.id.name);
                mHolder.subjectScoreView1 = (TextView) view.findViewById(R.id.total_score1);
                mHolder.subjectScoreView2 = (TextView) view.findViewById(R.id.total_score2);
                mHolder.subjectScoreView3 = (TextView) view.findViewById(R.id.total_score3);
                mHolder.subjectScoreView4 = (TextView) view.findViewById(R.id.total_score4);
                mHolder.subjectScoreView5 = (TextView) view.findViewById(R.id.total_score5);
                mHolder.subjectScoreView6 = (TextView) view.findViewById(R.id.total_score6);
                mHolder.subjectScoreView7 = (TextView) view.findViewById(R.id.total_score7);
                mHolder.subjectScoreView8 = (TextView) view.findViewById(R.id.total_score8);
                mHolder.subjectScoreView9 = (TextView) view.findViewById(R.id.total_score9);
                mHolder.subjectScoreView10 = (TextView) view.findViewById(R.id.total_score10);
                mHolder.totalScoreView = (TextView) view.findViewById(R.id.total_score);
                mHolder.classRankView = (TextView) view.findViewById(R.id.class_rank);
                mHolder.gradeRankView = (TextView) view.findViewById(R.id.grade_rank);
                view.setTag(mHolder);
            } else {
                view = convertView;
                mHolder = (ViewHolder) view.getTag();
            }
            // Name, total and both ranks are set on every call, so a recycled view never keeps
            // another row's values in these cells.
            mHolder.nameView.setText(rows.get(position).getName());
            mHolder.totalScoreView.setText(rows.get(position).getTotalScore());
            mHolder.classRankView.setText(rows.get(position).getClassRank());
            mHolder.gradeRankView.setText(rows.get(position).getGradeRank());
            // Subject scores are shown four per line, up to three lines
            int rowsNum;
            // Subject count is the key count minus four, and the line count rounds it up by fours:
            // 6 subjects give a key count of 10, 6 / 4 = 1 with remainder 2, so 2 lines.
            if((columnKeys.length-4)%4 == 0){
                rowsNum = (columnKeys.length-4)/4;
            }else {
                rowsNum = (columnKeys.length-4)/4 + 1;
            }
            // Two lines show the first two layouts; three or more lines show all three.
            if(rowsNum > 1){
                if(rowsNum > 2){
                    mHolder.scoreLayout1.setVisibility(View.VISIBLE);
                    mHolder.scoreLayout2.setVisibility(View.VISIBLE);
                    mHolder.scoreLayout3.setVisibility(View.VISIBLE);
                }else{
                    mHolder.scoreLayout1.setVisibility(View.VISIBLE);
                    mHolder.scoreLayout2.setVisibility(View.VISIBLE);
                    mHolder.scoreLayout3.setVisibility(View.GONE);
                }
                for(int j = 0 ;j < rowsNum ;j++) {
                    for (int i = 0; i < 4; i++) {
                        // j*4+i is the subject index, bounded by the subject count, so with 6
                        // subjects only views 1 to 6 are written. Each cell reads as the header
                        // label, a space and the score, e.g. "A 90".
                        if(j*4+i < columnKeys.length - 4) {
                            if (j*4+i == 0) {
                                mHolder.subjectScoreView1.setText(headerRow.getSubjectScore1()+" "+rows.get(position).getSubjectScore1());
                            }
                            if (j*4+i == 1) {
                                mHolder.subjectScoreView2.setText(headerRow.getSubjectScore2()+" "+rows.get(position).getSubjectScore2());
                            }
                            if (j*4+i == 2) {
                                mHolder.subjectScoreView3.setText(headerRow.getSubjectScore3()+" "+rows.get(position).getSubjectScore3());
                            }
                            if (j*4+i == 3) {
                                mHolder.subjectScoreView4.setText(headerRow.getSubjectScore4()+" "+rows.get(position).getSubjectScore4());
                            }
                            if (j*4+i == 4) {
                                mHolder.subjectScoreView5.setText(headerRow.getSubjectScore5()+" "+rows.get(position).getSubjectScore5());
                            }
                            if (j*4+i == 5) {
                                mHolder.subjectScoreView6.setText(headerRow.getSubjectScore6()+" "+rows.get(position).getSubjectScore6());
                            }
                            if (j*4+i == 6) {
                                mHolder.subjectScoreView7.setText(headerRow.getSubjectScore7()+" "+rows.get(position).getSubjectScore7());
                            }
                            if (j*4+i == 7) {
                                mHolder.subjectScoreView8.setText(headerRow.getSubjectScore8()+" "+rows.get(position).getSubjectScore8());
                            }
                            if (j*4+i == 8) {
                                mHolder.subjectScoreView9.setText(headerRow.getSubjectScore9()+" "+rows.get(position).getSubjectScore9());
                            }
                            if (j*4+i == 9) {
                                mHolder.subjectScoreView10.setText(headerRow.getSubjectScore10()+" "+rows.get(position).getSubjectScore10());
                            }
                        }
                    }
                }
            }else {
                // Zero or one line of subjects. In student mode there are four keys and so zero
                // subjects: the loop sets nothing and the null headerRow is never read, though the
                // first layout is still made visible.
                mHolder.scoreLayout1.setVisibility(View.VISIBLE);
                mHolder.scoreLayout2.setVisibility(View.GONE);
                mHolder.scoreLayout3.setVisibility(View.GONE);
                for (int i = 0; i < 4; i++) {
                    if (i < columnKeys.length - 4) {
                        if (i == 0) {
                            mHolder.subjectScoreView1.setText(headerRow.getSubjectScore1() + " " + rows.get(position).getSubjectScore1());
                        }
                        if (i == 1) {
                            mHolder.subjectScoreView2.setText(headerRow.getSubjectScore2() + " " +rows.get(position).getSubjectScore2());
                        }
                        if (i == 2) {
                            mHolder.subjectScoreView3.setText(headerRow.getSubjectScore3() + " " +rows.get(position).getSubjectScore3());
                        }
                        if (i == 3) {
                            mHolder.subjectScoreView4.setText(headerRow.getSubjectScore4() + " " +rows.get(position).getSubjectScore4());
                        }
                    }
                }
            }

            return view;
        }

        /**
         * Child views of one inflated row, stored in its tag so getView can refill a recycled row
         * without searching it again.
         */
        class ViewHolder {
            LinearLayout scoreLayout1;
            LinearLayout scoreLayout2;
            LinearLayout scoreLayout3;
            TextView nameView;
            TextView subjectScoreView1;
            TextView subjectScoreView2;
            TextView subjectScoreView3;
            TextView subjectScoreView4;
            TextView subjectScoreView5;
            TextView subjectScoreView6;
            TextView subjectScoreView7;
            TextView subjectScoreView8;
            TextView subjectScoreView9;
            TextView subjectScoreView10;
            TextView totalScoreView;
            TextView classRankView;
            TextView gradeRankView;

        }

    }

    /**
     * One list entry: a student, a course or a label row. It carries up to ten subject cells plus
     * name, id, ranks and total, all as display strings. It is Serializable so the rows list and
     * headerRow can be placed in an Intent for SendMsgAct.
     */
    public static class ScoreRow implements Serializable {

        /**
         * Fixed so the serialized form keeps the same class identity regardless of recompilation
         * of this class.
         */
        private static final long serialVersionUID = -4289391848403446800L;
        private String name;
        private String studentId;
        private String gradeRank;
        private String classRank;
        /**
         * Subject cells default to an empty string so unused columns concatenate in getView as
         * blank text rather than "null".
         */
        private String subjectScore1 = "";
        private String subjectScore2 = "";
        private String subjectScore3 = "";
        private String subjectScore4 = "";
        private String subjectScore5 = "";
        private String subjectScore6 = "";
        private String subjectScore7 = "";
        private String subjectScore8 = "";
        private String subjectScore9 = "";
        private String subjectScore10 = "";
        /**
         * Has no default; the total sort parses it as a double, so rows that reach that sort need
         * a numeric value here.
         */
        private String totalScore;

        public String getStudentId() {
            return studentId;
        }
        public String getName() {
            return name;
        }
        public String getGradeRank() {
            return gradeRank;
        }
        public String getClassRank() {
            return classRank;
        }
        public String getSubjectScore1() {
            return subjectScore1;
        }
        public String getSubjectScore2() {
            return subjectScore2;
        }
        public String getSubjectScore3() {
            return subjectScore3;
        }
        public String getSubjectScore4() {
            return subjectScore4;
        }
        public String getSubjectScore5() {
            return subjectScore5;
        }
        public String getSubjectScore6() {
            return subjectScore6;
        }
        public String getSubjectScore7() {
            return subjectScore7;
        }
        public String getSubjectScore8() {
            return subjectScore8;
        }
        public String getSubjectScore9() {
            return subjectScore9;
        }
        public String getSubjectScore10() {
            return subjectScore10;
        }
        public String getTotalScore() {
            return totalScore;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setGradeRank(String gradeRank) {
            this.gradeRank = gradeRank;
        }
        public void setClassRank(String classRank) {
            this.classRank = classRank;
        }
        public void setSubjectScore1(String score) {
            subjectScore1 = score;
        }
        public void setSubjectScore2(String score){
            subjectScore2 = score;
        }
        public void setSubjectScore3(String score) {
            subjectScore3 = score;
        }
        public void setSubjectScore4(String score) {
            subjectScore4 = score;
        }
        public void setSubjectScore5(String score) {
            subjectScore5 = score;
        }
        public void setSubjectScore6(String score) {
            subjectScore6 = score;
        }
        public void setSubjectScore7(String score) {
            subjectScore7 = score;
        }
        public void setSubjectScore8(String score) {
            subjectScore8 = score;
        }
        public void setSubjectScore9(String score) {
            subjectScore9 = score;
        }
        public void setSubjectScore10(String score) {
            subjectScore10 = score;
        }
        public void setTotalScore(String score) {
            totalScore = score;
        }
    }
}
