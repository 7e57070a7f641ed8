/*
 * Lets a user key in exam scores for one class and course and then publish them. bindListeners
 * loads the students into a list shared with ScoreAdapter, and copies those with an empty score
 * into unenteredStudents, whose size drives the not-entered label. An on-screen keypad edits the
 * EditText of the row at selectedPosition. Moving to another row, confirm, up and next each save
 * that row with an edit_stu_score request. Publishing calls check_publish, then chains
 * get_score_analyse and publish_stu_score through handler messages 5 to 8, and closes the screen
 * on success. Every request is a signed JSON command sent through a fresh Retrofit client.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.Bean.StudentExp;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.MessageDialog2;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.ScoreAdapter;

/**
 * Serves as the click listener for the sort headers, the keypad keys and the publish button, and
 * onClick tells them apart by view id. Row changes arrive separately as handler messages 1 and 2.
 */
public class EntryAct extends BaseActivity implements View.OnClickListener {

    /**
     * Holds one row per entry of students. Its child views are indexed from the first visible row,
     * so position p sits at child p minus getFirstVisiblePosition().
     */
    ListView listView;
    /**
     * Points at the score field inside the selected row's view and is reassigned whenever the
     * selection is re-resolved. Keypad keys and saves act on whichever field it last pointed to.
     */
    EditText scoreInput;
    ImageView confirmButton;
    /**
     * Keypad keys. Each appends its character to scoreInput, while upButton and nextButton save
     * the row and step the focus one row up or down.
     */
    TextView digit1Button, digit2Button, digit3Button, digit4Button, digit5Button,
            digit6Button, digit7Button, digit8Button, digit9Button, digit0Button,
            decimalButton, upButton, nextButton;
    ImageView deleteButton;
    /**
     * Its visibility is always the opposite of the keypad's: sorting and confirm show it, and
     * message 2 hides it.
     */
    TextView publishButton;
    View keypadView;
    TextView nameSortButton, numSortButton, scoreSortButton;
    /**
     * Vertical labels that stack their characters one per line. Handler message 4 fills both, and
     * a successful save may refresh noEntryText.
     */
    TextView totalNumText, noEntryText;
    /**
     * course, classInfo and addClass are read from intent extras in onCreate and supply the exam,
     * grade, class and course ids to the requests.
     */
    Course course;
    Classes classInfo;
    AddClass addClass;
    ScoreAdapter scoreAdapter;
    /**
     * The same list object is handed to ScoreAdapter, so filling or sorting it here changes what
     * the list shows once the adapter is notified or replaced.
     */
    List<StudentExp> students = new ArrayList<>();
    /**
     * Holds some of the same StudentExp objects as students, namely those loaded with an empty
     * score. Entries are dropped as saves succeed, and its size is what the not-entered label
     * shows.
     */
    List<StudentExp> unenteredStudents = new ArrayList<>();
    /**
     * Shown in onCreate and dismissed by message 4, which every outcome of the initial load sends.
     */
    LoadingDialog loadingDialog;
    /**
     * Index into students of the row being edited. It stays -1 until a row is first picked, which
     * tells message 2 there is nothing to save.
     */
    int selectedPosition = -1;

    // 1: remember the tapped row; 2: save the previous row and move to the tapped one;
    // 4: refresh counters; 5-8: score analysis and publishing; 101: show a message
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created with no Looper, so it is tied to the thread that builds the
            // activity. Each branch below runs there in the order the messages were sent.
            switch (msg.what) {
                case 1:
                    // Only records the position and, unlike message 2, saves nothing. obj must be
                    // an Integer.
                    selectedPosition = (Integer) msg.obj;
                    break;
                case 2:
                    // The selected row taking focus again (the list hands it back after a
                    // re-layout) is no move.
                    if (selectedPosition == (Integer) msg.obj) {
                        break;
                    }
                    // Saving happens only when a row was already selected. On the first pick
                    // selectedPosition is -1, and the branch goes straight to selecting the new
                    // row.
                    if (selectedPosition != -1) {
                        // Re-reads the old row's field from the screen. Example: first visible row
                        // 10 and selectedPosition 13 give child 3.
                        if (selectedPosition >= listView.getFirstVisiblePosition() && selectedPosition <= listView.getLastVisiblePosition()) {
                            scoreInput = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition()).findViewById(R.id.exp);
                        } else {
                            // When the old row has scrolled off screen, the first visible row
                            // takes its place, so that row's field and student are the ones saved
                            // below.
                            selectedPosition = listView.getFirstVisiblePosition();
                            scoreInput = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition()).findViewById(R.id.exp);
                        }

                        // Each request gets its own Retrofit client. The scalars converter makes
                        // the call return the raw body as a String, which is then parsed by hand
                        // with JSONObject.
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(ap.getUrl().getApiUrl() + "/")
                                .addConverterFactory(ScalarsConverterFactory.create())
                                .build();
                        ApiService apiService = retrofit.create(ApiService.class);
                        RequestHelper helper = new RequestHelper(ap);
                        JSONObject cmd = helper.buildCmdRequest("edit_stu_score");
                        // Captured before the request goes out, because selectedPosition and
                        // scoreInput are switched to the new row a few lines below, long before
                        // the response returns.
                        final StudentExp savedStudent = students.get(selectedPosition);
                        final String savedScore = scoreInput.getText().toString();

                        // Sends the row's ids with the field text as the score, and score_type and
                        // remark always go out empty. The text is sent as typed, so an empty field
                        // is sent as an empty score.
                        JSONObject param = helper.buildJson("grade_student_id", students.get(selectedPosition).getGrade_student_id(),
                                "stu_exam_id", students.get(selectedPosition).getStu_exam_id(),
                                "score", scoreInput.getText().toString(),
                                "score_type", "",
                                "remark", "",
                                "user_id", ap.getUserInfo().getUserId(),
                                "course_id", course.getCourse_id()
                        );

                        // The signature is computed over putCond(cmd, param), and the same
                        // combination is serialized as the body, so both must be built from
                        // identical inputs.
                        String sign = helper.computeSignature(helper.putCond(cmd, param));
                        Call<String> call = apiService.getResponse(helper.putCond(cmd, param).toString(), helper.getCurrentTime(), sign);
                        // enqueue returns at once. The callback runs later, after this branch has
                        // already moved the selection.
                        call.enqueue(new retrofit2.Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    String data = response.body();
                                    JSONObject object = new JSONObject(data);
                                    // A code of "0" means the save took effect. Any other code
                                    // carries a msg text that is shown as a toast.
                                    if (object.getString("code").equals("0")) {
                                        // The saved row keeps the text it was saved with; the
                                        // selection has moved on by the time this arrives.
                                        savedStudent.setScore(savedScore);
                                        // List.remove returns true only when the student was still
                                        // listed, so the label is rewritten only when the count
                                        // actually dropped. An empty saved score never clears a
                                        // row.
                                        if (!TextUtils.isEmpty(savedScore) && unenteredStudents.remove(savedStudent)) {
                                            // Counts up to 9 get a leading space so they line up
                                            // with two-digit counts: 5 becomes " 5", and 12 stays
                                            // "12".
                                            noEntryText.setText(unenteredStudents.size() > 9 ? "未\n录\n入\n" + unenteredStudents.size() + "\n人" : "未\n录\n入\n " + unenteredStudents.size() + "\n人");
                                        }
                                    } else {
                                        String sdf = object.getString("msg");
                                        Toast.makeText(EntryAct.this, sdf, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // A body that is missing or is not JSON object text throws, as
                                    // does a reply without code or msg, and each ends up here as a
                                    // toast.
                                    e.printStackTrace();
                                    Toast.makeText(EntryAct.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // Runs when no HTTP response arrived at all, for example with no
                                // network.
                                t.printStackTrace();
                                Toast.makeText(EntryAct.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // The selection moves as soon as the save is queued, without waiting for its
                    // reply.
                    selectedPosition = (Integer) msg.obj;
                    focusSelectedInput();
                    // Selecting a row opens the keypad and hides the publish button.
                    keypadView.setVisibility(View.VISIBLE);
                    publishButton.setVisibility(View.GONE);
                    break;
                case 4:
                    // Counts every loaded student, entered or not, using the same padding rule as
                    // the not-entered label.
                    totalNumText.setText(students.size() > 9 ? "总\n数\n" + students.size() + "\n人" : "总\n数\n " + students.size() + "\n人");
                    noEntryText.setText(unenteredStudents.size() > 9 ? "未\n录\n入\n" + unenteredStudents.size() + "\n人" : "未\n录\n入\n " + unenteredStudents.size() + "\n人");
                    // The adapter reads the students list it was given, so this redraws the rows
                    // just appended by bindListeners.
                    scoreAdapter.notifyDataSetChanged();
                    // Closes the dialog opened in onCreate. The check lets message 4 arrive again
                    // with no effect on the dialog.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 5:
                    // First step of publishing an exam that has not been published yet: asks the
                    // server for the score analysis before any publish request is sent.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(ap.getUrl().getApiUrl() + "/")
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .build();
                    ApiService apiService = retrofit.create(ApiService.class);
                    RequestHelper helper = new RequestHelper(ap);
                    JSONObject cmd = helper.buildCmdRequest("get_score_analyse");

                    // The int cast applies to the parsed full score before the multiplication, so
                    // the thresholds go out as double texts. A full score of "100" sends high
                    // 90.0, excellent 80.0 and pass 60.0. A full_score that Double.parseDouble
                    // cannot read throws here, outside any try.
                    JSONObject param = helper.buildJson("stu_exam_id", addClass.getStu_exam_id(),
                            "grade_id", classInfo.getGrade_id(),
                            "course_id", course.getCourse_id(),
                            "full_score", addClass.getFull_score(),
                            "high_score", (int) Double.parseDouble(addClass.getFull_score()) * 0.9 + "",
                            "excellent_score", (int) Double.parseDouble(addClass.getFull_score()) * 0.8 + "",
                            "pass_score", (int) Double.parseDouble(addClass.getFull_score()) * 0.6 + "",
                            "oper_user_id", ap.getUserInfo().getUserId(),
                            "range_ids", ""
                    );

                    String sign = helper.computeSignature(helper.putCond(cmd, param));
                    Call<String> call = apiService.getResponse(helper.putCond(cmd, param).toString(), helper.getCurrentTime(), sign);
                    call.enqueue(new retrofit2.Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String data = response.body();
                                JSONObject object = new JSONObject(data);
                                // Publishing is chained to a successful analysis through message
                                // 6. On any other code the chain stops with a toast.
                                if (object.getString("code").equals("0")) {
                                    Message message = new Message();
                                    message.what = 6;
                                    handler.sendMessage(message);
                                } else {
                                    Toast.makeText(EntryAct.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(EntryAct.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            t.printStackTrace();
                            Toast.makeText(EntryAct.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case 6:
                    // Second step of a first publish, reached only from message 5 after the
                    // analysis succeeds.
                    Retrofit retrofit1 = new Retrofit.Builder()
                            .baseUrl(ap.getUrl().getApiUrl() + "/")
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .build();
                    ApiService apiService1 = retrofit1.create(ApiService.class);
                    RequestHelper helper1 = new RequestHelper(ap);
                    // Publishes the scores for this exam and course, with grade_id and class_id
                    // among the parameters.
                    JSONObject cmd1 = helper1.buildCmdRequest("publish_stu_score");

                    JSONObject param1 = helper1.buildJson(
                            "stu_exam_id", addClass.getStu_exam_id(),
                            "oper_user_id", ap.getUserInfo().getUserId(),
                            "course_id", course.getCourse_id(),
                            "teacher_id", ap.getUserInfo().getTeacher_id(),
                            "grade_id", classInfo.getGrade_id(),
                            "class_id", classInfo.getClass_id(),
                            "teacher_name", ap.getUserInfo().getName()
                    );

                    String sign1 = helper1.computeSignature(helper1.putCond(cmd1, param1));
                    Call<String> call1 = apiService1.getResponse(helper1.putCond(cmd1, param1).toString(), helper1.getCurrentTime(), sign1);
                    call1.enqueue(new retrofit2.Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String data = response.body();
                                JSONObject object = new JSONObject(data);
                                String code = object.getString("code");
                                String msg = object.getString("msg");
                                if (code.equals("0")) {
                                    // A successful publish closes the screen. The server's msg is
                                    // shown as a toast whether or not it succeeded.
                                    finish();
                                }

                                Toast.makeText(EntryAct.this, msg, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(EntryAct.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            t.printStackTrace();
                            Toast.makeText(EntryAct.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case 7:
                    // Reached when check_publish reports the exam as already published. Nothing is
                    // sent unless the user confirms the overwrite.
                    MessageDialog2 dialog = new MessageDialog2(EntryAct.this, "该成绩已发布,是否重新覆盖发布!");
                    dialog.show();
                    dialog.setOnConfirmListener(new MessageDialog2.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Same analysis request and thresholds as message 5, but on success it
                            // continues with message 8 instead of 6.
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(ap.getUrl().getApiUrl() + "/")
                                    .addConverterFactory(ScalarsConverterFactory.create())
                                    .build();
                            ApiService apiService = retrofit.create(ApiService.class);
                            RequestHelper helper = new RequestHelper(ap);
                            JSONObject cmd = helper.buildCmdRequest("get_score_analyse");

                            JSONObject param = helper.buildJson("stu_exam_id", addClass.getStu_exam_id(),
                                    "grade_id", classInfo.getGrade_id(),
                                    "course_id", course.getCourse_id(),
                                    "full_score", addClass.getFull_score(),
                                    "high_score", (int) Double.parseDouble(addClass.getFull_score()) * 0.9 + "",
                                    "excellent_score", (int) Double.parseDouble(addClass.getFull_score()) * 0.8 + "",
                                    "pass_score", (int) Double.parseDouble(addClass.getFull_score()) * 0.6 + "",
                                    "oper_user_id", ap.getUserInfo().getUserId(),
                                    "range_ids", ""
                            );

                            String sign = helper.computeSignature(helper.putCond(cmd, param));
                            Call<String> call = apiService.getResponse(helper.putCond(cmd, param).toString(), helper.getCurrentTime(), sign);
                            call.enqueue(new retrofit2.Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    try {
                                        String data = response.body();
                                        JSONObject object = new JSONObject(data);
                                        if (object.getString("code").equals("0")) {
                                            Message message = new Message();
                                            message.what = 8;
                                            handler.sendMessage(message);
                                        } else {
                                            String sdf = object.getString("msg");
                                            Toast.makeText(EntryAct.this, sdf, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(EntryAct.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    t.printStackTrace();
                                    Toast.makeText(EntryAct.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    break;
                case 8:
                    // Publish step of the overwrite path, reached from message 7 once the analysis
                    // succeeds.
                    Retrofit retrofit2 = new Retrofit.Builder()
                            .baseUrl(ap.getUrl().getApiUrl() + "/")
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .build();
                    ApiService apiService2 = retrofit2.create(ApiService.class);
                    RequestHelper helper2 = new RequestHelper(ap);
                    JSONObject cmd2 = helper2.buildCmdRequest("publish_stu_score");

                    // These parameters hold the exam, operator, course and teacher fields, with no
                    // grade_id or class_id.
                    JSONObject param2 = helper2.buildJson(
                            "stu_exam_id", addClass.getStu_exam_id(),
                            "oper_user_id", ap.getUserInfo().getUserId(),
                            "course_id", course.getCourse_id(),
                            "teacher_id", ap.getUserInfo().getTeacher_id(),
                            "teacher_name", ap.getUserInfo().getName()
                    );

                    String sign2 = helper2.computeSignature(helper2.putCond(cmd2, param2));
                    Call<String> call2 = apiService2.getResponse(helper2.putCond(cmd2, param2).toString(), helper2.getCurrentTime(), sign2);
                    call2.enqueue(new retrofit2.Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String data = response.body();
                                JSONObject object = new JSONObject(data);
                                String code = object.getString("code");
                                String msg = object.getString("msg");
                                if (code.equals("0")) {
                                    // As in message 6, success closes the screen, and the msg
                                    // toast is shown either way.
                                    finish();
                                }

                                Toast.makeText(EntryAct.this, msg, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(EntryAct.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            t.printStackTrace();
                            Toast.makeText(EntryAct.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case 101:
                    // obj carries the text prepared by a network callback: either a server msg or
                    // an exception message, which may be null.
                    String si = (String) msg.obj;
                    Toast.makeText(EntryAct.this, si, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_entrys);
        // All three extras must be present: classInfo and course are read on the next lines, and
        // addClass by the first request.
        addClass = (AddClass) getIntent().getSerializableExtra("addClass");
        classInfo = (Classes) getIntent().getSerializableExtra("banji");
        course = (Course) getIntent().getSerializableExtra("course");

        setTitleText(classInfo.getClass_name() + " " + course.getCourse_name());
        nameSortButton = findViewById(R.id.name);
        nameSortButton.setOnClickListener(this);
        numSortButton = findViewById(R.id.num);
        numSortButton.setOnClickListener(this);
        scoreSortButton = findViewById(R.id.score);
        scoreSortButton.setOnClickListener(this);

        totalNumText = findViewById(R.id.total_num);
        noEntryText = findViewById(R.id.no_entry);
        // This button starts publishing with check_publish in onClick.
        publishButton = findViewById(R.id.baocun_fabu);
        publishButton.setOnClickListener(this);

        // The custom keypad panel. initViews wires its keys to onClick.
        keypadView = findViewById(R.id.jianpan);
        initViews();

        listView = findViewById(R.id.list);
        // The adapter shares the students list and gets the handler, through which messages 1 and
        // 2 carrying row positions are handled above.
        scoreAdapter = new ScoreAdapter(EntryAct.this, students, handler);
        listView.setAdapter(scoreAdapter);

        // The dialog stays up until message 4, which bindListeners sends on success, on a server
        // error, on a parse error and on a network failure alike.
        loadingDialog = new LoadingDialog(EntryAct.this, "数据加载中..");
        loadingDialog.show();
        // Runs last so that listView, scoreAdapter and loadingDialog already exist when message 4
        // uses them.
        bindListeners();
    }

    /**
     * Binds each keypad key to onClick, where the key pressed is identified by its view id.
     */
    private void initViews() {
        confirmButton = findViewById(R.id.oook);
        confirmButton.setOnClickListener(this);
        digit0Button = findViewById(R.id.text_0);
        digit0Button.setOnClickListener(this);
        digit1Button = findViewById(R.id.text_1);
        digit1Button.setOnClickListener(this);
        digit2Button = findViewById(R.id.text_2);
        digit2Button.setOnClickListener(this);
        digit3Button = findViewById(R.id.text_3);
        digit3Button.setOnClickListener(this);
        digit4Button = findViewById(R.id.text_4);
        digit4Button.setOnClickListener(this);
        digit5Button = findViewById(R.id.text_5);
        digit5Button.setOnClickListener(this);
        digit6Button = findViewById(R.id.text_6);
        digit6Button.setOnClickListener(this);
        digit7Button = findViewById(R.id.text_7);
        digit7Button.setOnClickListener(this);
        digit8Button = findViewById(R.id.text_8);
        digit8Button.setOnClickListener(this);
        digit9Button = findViewById(R.id.text_9);
        digit9Button.setOnClickListener(this);
        upButton = findViewById(R.id.shang);
        upButton.setOnClickListener(this);
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        decimalButton = findViewById(R.id.dian);
        decimalButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.shan);
        deleteButton.setOnClickListener(this);
    }

    // Loads the students and their current scores for this exam and course
    private void bindListeners() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        // Fetches the students of the grade together with any score already stored for this exam
        // and course.
        JSONObject cmd = helper.buildCmdRequest("get_stu_ability_score");

        // Also sends the user's current school year and term.
        JSONObject param = helper.buildJson("stu_exam_id", addClass.getStu_exam_id(),
                "grade_id", classInfo.getGrade_id(), "course_id", course.getCourse_id(),
                "school_year", ap.getUserInfo().getCur_school_year(),
                "school_term", ap.getUserInfo().getCur_school_term());

        String sign = helper.computeSignature(helper.putCond(cmd, param));
        Call<String> call = apiService.getResponse(helper.putCond(cmd, param).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String data = response.body();
                    JSONObject object = new JSONObject(data);
                    if (object.getString("code").equals("0")) {
                        JSONArray arr = object.getJSONArray("data");
                        StudentExp studentExp;
                        // Each item must carry every field read below. getString throws on a
                        // missing key, which sends the whole reply to the catch block and leaves
                        // the rows parsed so far in students.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonObject = arr.getJSONObject(i);
                            studentExp = new StudentExp();
                            studentExp.setStudent_id(jsonObject.getString("student_id"));
                            studentExp.setGrade_student_id(jsonObject.getString("grade_student_id"));
                            studentExp.setStu_ability_score_id(jsonObject.getString("stu_ability_score_id"));
                            studentExp.setGrade_id(jsonObject.getString("grade_id"));
                            // stu_exam_id comes from addClass, not from the response, so every row
                            // shares it. The publish check reads the same value from addClass.
                            studentExp.setStu_exam_id(addClass.getStu_exam_id());
                            studentExp.setStudent_name(jsonObject.getString("student_name"));
                            studentExp.setSeat_no(jsonObject.getString("seat_no"));
                            studentExp.setSchool_no(jsonObject.getString("school_no"));
                            studentExp.setScore(jsonObject.getString("score"));
                            studentExp.setScore_type(jsonObject.getString("score_type"));
                            studentExp.setRemark(jsonObject.getString("remark"));
                            studentExp.setLast_update_time(jsonObject.getString("last_update_time"));
                            studentExp.setAssist_score(jsonObject.getString("assist_score"));
                            students.add(studentExp);
                            // A student counts as not entered only when the stored score is
                            // exactly empty text. The same object goes into both lists, so a later
                            // setScore on it is seen through either list.
                            if (jsonObject.getString("score").equals("")) {
                                unenteredStudents.add(studentExp);
                            }
                        }
                        // Sent after the loop so the counters and rows are drawn once, with the
                        // full list.
                        Message message = new Message();
                        message.what = 4;
                        handler.sendMessage(message);
                    } else {
                        // Sending 4 before 101 closes the loading dialog first and then shows the
                        // server's message.
                        Message message = new Message();
                        message.what = 4;
                        handler.sendMessage(message);
                        String sdf = object.getString("msg");
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = sdf;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // As in the server-error branch, the dialog is closed and the error is shown.
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 4;
                    handler.sendMessage(message);
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 4;
                handler.sendMessage(message);
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    // Flipped after every sort so the next click reverses the order
    int sortAscending = 1;

    @Override
    public void onClick(View view) {
        // The three sort branches share one flag. Each click sorts students in place, flips the
        // flag and installs a new adapter.
        switch (view.getId()) {
            case R.id.backs_back:
                finish();
                break;
            case R.id.name:
                // Sorting closes the keypad and brings back the publish button.
                keypadView.setVisibility(View.GONE);
                publishButton.setVisibility(View.VISIBLE);
                Collections.sort(students, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        StudentExp stu1 = (StudentExp) o1;
                        StudentExp stu2 = (StudentExp) o2;
                        // With the flag at 1 the comparison runs from stu2 to stu1, which puts
                        // names in descending String order (by UTF-16 code units). When the flag
                        // is 0 the order is ascending.
                        if (sortAscending == 1) {
                            return stu2.getStudent_name().compareTo(stu1.getStudent_name());
                        } else {
                            return stu1.getStudent_name().compareTo(stu2.getStudent_name());
                        }
                    }
                });
                // Flips after sorting, so repeated clicks alternate. The flag is shared with the
                // other sort keys, so switching to another key continues from its current value.
                if (sortAscending == 1) {
                    sortAscending = 0;
                } else {
                    sortAscending = 1;
                }
                // A new ScoreAdapter over the same list redraws the rows in the new order.
                // selectedPosition is left as is, so it now names whichever student sorted into
                // that index.
                scoreAdapter = new ScoreAdapter(EntryAct.this, students, handler);
                listView.setAdapter(scoreAdapter);
                break;
            case R.id.num:
                keypadView.setVisibility(View.GONE);
                publishButton.setVisibility(View.VISIBLE);
                Collections.sort(students, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        StudentExp stu1 = (StudentExp) o1;
                        StudentExp stu2 = (StudentExp) o2;
                        // Seat numbers are compared as ints. With the flag at 1, seats "3" and
                        // "12" give 12 - 3 = 9, so seat 12 comes first. A seat that
                        // Integer.parseInt cannot read throws out of onClick.
                        if (!TextUtils.isEmpty(stu1.getSeat_no()) && !TextUtils.isEmpty(stu2.getSeat_no())) {
                            if (sortAscending == 1) {
                                return Integer.parseInt(stu2.getSeat_no()) - Integer.parseInt(stu1.getSeat_no());
                            } else {
                                return Integer.parseInt(stu1.getSeat_no()) - Integer.parseInt(stu2.getSeat_no());
                            }
                        } else {
                            // When either seat is empty, false sorts before true, so students with
                            // a seat come before those without, whichever way the flag points.
                            return Boolean.compare(TextUtils.isEmpty(stu1.getSeat_no()), TextUtils.isEmpty(stu2.getSeat_no()));
                        }
                    }
                });
                if (sortAscending == 1) {
                    sortAscending = 0;
                } else {
                    sortAscending = 1;
                }
                scoreAdapter = new ScoreAdapter(EntryAct.this, students, handler);
                listView.setAdapter(scoreAdapter);
                break;
            case R.id.score:
                keypadView.setVisibility(View.GONE);
                publishButton.setVisibility(View.VISIBLE);
                Collections.sort(students, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        StudentExp stu1 = (StudentExp) o1;
                        StudentExp stu2 = (StudentExp) o2;
                        // Scores are compared as numbers ("0" in front makes an empty score 0),
                        // with the larger first when the flag is 1.
                        if (sortAscending == 1) {
                            // Example: "85" reads as 085 = 85 and "7.5" as 07.5 = 7.5, so with the
                            // flag at 1 the 85 comes first.
                            return Double.compare(Double.parseDouble("0" + stu2.getScore()), Double.parseDouble("0" + stu1.getScore()));
                        } else {
                            return Double.compare(Double.parseDouble("0" + stu1.getScore()), Double.parseDouble("0" + stu2.getScore()));
                        }

                    }
                });
                if (sortAscending == 1) {
                    sortAscending = 0;
                } else {
                    sortAscending = 1;
                }
                scoreAdapter = new ScoreAdapter(EntryAct.this, students, handler);
                listView.setAdapter(scoreAdapter);
                break;

            // The exam id is read from addClass, from which every row's stu_exam_id was copied
            // in bindListeners.
            case R.id.baocun_fabu:
                // Publishing starts with check_publish for this exam, grade and course. Its status
                // picks message 5 (first publish) or message 7 (confirm an overwrite).
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(ap.getUrl().getApiUrl() + "/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                ApiService apiService = retrofit.create(ApiService.class);
                RequestHelper helper = new RequestHelper(ap);
                JSONObject cmd = helper.buildCmdRequest("check_publish");

                JSONObject param = helper.buildJson("stu_exam_id", addClass.getStu_exam_id(),
                        "grade_id", classInfo.getGrade_id(), "course_id", course.getCourse_id());

                String sign = helper.computeSignature(helper.putCond(cmd, param));
                Call<String> call = apiService.getResponse(helper.putCond(cmd, param).toString(), helper.getCurrentTime(), sign);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String data = response.body();
                            JSONObject object = new JSONObject(data);
                            if (object.getString("code").equals("0")) {
                                // status "0": not published yet; otherwise ask before overwriting
                                if (object.getString("status").equals("0")) {
                                    Message message = new Message();
                                    message.what = 5;
                                    handler.sendMessage(message);
                                } else {
                                    Message message = new Message();
                                    message.what = 7;
                                    handler.sendMessage(message);
                                }
                            } else {
                                Message message = new Message();
                                message.what = 101;
                                // The server's msg is read with JsonUtils.optString and shown by
                                // message 101.
                                message.obj = JsonUtils.optString(object, "msg");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = 101;
                            message.obj = e.getMessage();
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message message = new Message();
                        message.what = 101;
                        message.obj = t.getMessage();
                        handler.sendMessage(message);
                    }
                });
                break;

            case R.id.oook:
                // Confirm closes the keypad and saves the current row.
                keypadView.setVisibility(View.GONE);
                publishButton.setVisibility(View.VISIBLE);
                // Re-resolves scoreInput so the text saved belongs to the row on screen. If the
                // selection has scrolled away, this moves it to the first visible row.
                focusSelectedInput();
                // Unlike message 2, the model is updated before the request is sent, so the row
                // keeps the new text even if the save fails.
                students.get(selectedPosition).setScore(scoreInput.getText().toString());
                // Captured for the callback, so that the same student is cleared even if the
                // selection changes in the meantime.
                final StudentExp enteredStudent = students.get(selectedPosition);
                Retrofit retrofit1 = new Retrofit.Builder()
                        .baseUrl(ap.getUrl().getApiUrl() + "/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                ApiService apiService1 = retrofit1.create(ApiService.class);
                RequestHelper helper1 = new RequestHelper(ap);
                JSONObject cmd1 = helper1.buildCmdRequest("edit_stu_score");

                JSONObject param1 = helper1.buildJson("grade_student_id", students.get(selectedPosition).getGrade_student_id(),
                        "stu_exam_id", students.get(selectedPosition).getStu_exam_id(),
                        "score", scoreInput.getText().toString(),
                        "score_type", "",
                        "remark", "",
                        "user_id", ap.getUserInfo().getUserId(),
                        "course_id", course.getCourse_id()
                );

                String sign1 = helper1.computeSignature(helper1.putCond(cmd1, param1));
                Call<String> call1 = apiService1.getResponse(helper1.putCond(cmd1, param1).toString(), helper1.getCurrentTime(), sign1);
                call1.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String data = response.body();
                            JSONObject object = new JSONObject(data);
                            if (object.getString("code").equals("0")) {
                                // Matches by grade_student_id and ignores the score text, so a
                                // successful save of an empty field also drops the student from
                                // the not-entered list.
                                for (int i = 0; i < unenteredStudents.size(); i++) {
                                    if (unenteredStudents.get(i).getGrade_student_id().equals(enteredStudent.getGrade_student_id())) {
                                        unenteredStudents.remove(i);
                                        noEntryText.setText(unenteredStudents.size() > 9 ? "未\n录\n入\n" + unenteredStudents.size() + "\n人" : "未\n录\n入\n " + unenteredStudents.size() + "\n人");
                                        break;
                                    }
                                }
                            } else {
                                // Non-zero codes go through message 101, which shows msg.
                                Message message = new Message();
                                message.what = 101;
                                message.obj = object.getString("msg");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = e.getMessage();
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                    }
                });
                break;

            // Each digit key refreshes scoreInput from the selected row, appends its digit to the
            // current text and keeps the cursor after it. Keys 2 to 0 below repeat this with their
            // own digit.
            case R.id.text_1:
                focusSelectedInput();
                // inputBuffer only holds the text from before the append.
                inputBuffer = scoreInput.getText().toString();
                scoreInput.setText(inputBuffer + "1");
                // Keeps the cursor after the last character of the new text.
                scoreInput.setSelection(scoreInput.getText().toString().length());
                break;
            case R.id.text_2:
                focusSelectedInput();
                inputBuffer = scoreInput.getText().toString();
                scoreInput.setText(inputBuffer + "2");
                scoreInput.setSelection(scoreInput.getText().toString().length());
                break;
            case R.id.text_3:
                focusSelectedInput();
                inputBuffer = scoreInput.getText().toString();
                scoreInput.setText(inputBuffer + "3");
                scoreInput.setSelection(scoreInput.getText().toString().length());
                break;
            case R.id.text_4:
                focusSelectedInput();
                inputBuffer = scoreInput.getText().toString();
                scoreInput.setText(inputBuffer + "4");
                scoreInput.setSelection(scoreInput.getText().toString().length());
                break;
            case R.id.text_5:
                focusSelectedInput();
                inputBuffer = scoreInput.getText().toString();
                scoreInput.setText(inputBuffer + "5");
                scoreInput.setSelection(scoreInput.getText().toString().length());
                break;
            case R.id.text_6:
                focusSelectedInput();
                inputBuffer = scoreInput.getText().toString();
                scoreInput.setText(inputBuffer + "6");
                scoreInput.setSelection(scoreInput.getText().toString().length());
                break;

            case R.id.text_7:
                focusSelectedInput();
                inputBuffer = scoreInput.getText().toString();
                scoreInput.setText(inputBuffer + "7");
                scoreInput.setSelection(scoreInput.getText().toString().length());
                break;

            case R.id.text_8:
                focusSelectedInput();
                inputBuffer = scoreInput.getText().toString();
                scoreInput.setText(inputBuffer + "8");
                scoreInput.setSelection(scoreInput.getText().toString().length());
                break;

            case R.id.text_9:
                focusSelectedInput();
                inputBuffer = scoreInput.getText().toString();
                scoreInput.setText(inputBuffer + "9");
                scoreInput.setSelection(scoreInput.getText().toString().length());
                break;

            case R.id.text_0:
                focusSelectedInput();
                inputBuffer = scoreInput.getText().toString();
                scoreInput.setText(inputBuffer + "0");
                scoreInput.setSelection(scoreInput.getText().toString().length());
                break;

            // Up saves the current row and, once the save succeeds, moves the focus to the row
            // above.
            case R.id.shang:
                focusSelectedInput();
                // As with confirm, the model row is updated before the request is sent.
                students.get(selectedPosition).setScore(scoreInput.getText().toString());
                Retrofit retrofit2 = new Retrofit.Builder()
                        .baseUrl(ap.getUrl().getApiUrl() + "/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                ApiService apiService2 = retrofit2.create(ApiService.class);
                RequestHelper helper2 = new RequestHelper(ap);
                JSONObject cmd2 = helper2.buildCmdRequest("edit_stu_score");

                JSONObject param2 = helper2.buildJson("grade_student_id", students.get(selectedPosition).getGrade_student_id(),
                        "stu_exam_id", students.get(selectedPosition).getStu_exam_id(),
                        "score", scoreInput.getText().toString(),
                        "score_type", "",
                        "remark", "",
                        "user_id", ap.getUserInfo().getUserId(),
                        "course_id", course.getCourse_id()
                );

                String sign2 = helper2.computeSignature(helper2.putCond(cmd2, param2));
                Call<String> call2 = apiService2.getResponse(helper2.putCond(cmd2, param2).toString(), helper2.getCurrentTime(), sign2);
                call2.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String data = response.body();
                            JSONObject object = new JSONObject(data);
                            if (object.getString("code").equals("0")) {
                                // Row 0 has nothing above it, so only a toast is shown. The save
                                // itself has already succeeded.
                                if (selectedPosition == 0) {
                                    Toast.makeText(EntryAct.this, "当前为第一行", Toast.LENGTH_SHORT).show();
                                } else if (selectedPosition > listView.getFirstVisiblePosition()) {
                                    scoreInput = (EditText) listView
                                            .getChildAt(selectedPosition - listView.
                                                    getFirstVisiblePosition() - 1)
                                            .findViewById(R.id.exp);
                                    scoreInput.requestFocus();
                                    // When the row above is the top visible row (first visible 5,
                                    // selected 6, child 0), the list scrolls to put row 4 at the
                                    // top, so a further up press still finds its row above on
                                    // screen.
                                    if (selectedPosition - listView.getFirstVisiblePosition() - 1 == 0) {
                                        listView.setSelection(selectedPosition - 2);
                                    }
                                } else {
                                    // The row above is off screen, so the list scrolls it into view.
                                    listView.setSelection(selectedPosition - 1);
                                }

                                // Reads selectedPosition when the response arrives, so it clears
                                // whichever student is selected at that moment. Like confirm, it
                                // ignores whether the score text is empty.
                                for (int i = 0; i < unenteredStudents.size(); i++) {
                                    if (unenteredStudents.get(i).getGrade_student_id().equals(students.get(selectedPosition).getGrade_student_id())) {
                                        unenteredStudents.remove(i);
                                        noEntryText.setText(unenteredStudents.size() > 9 ? "未\n录\n入\n" + unenteredStudents.size() + "\n人" : "未\n录\n入\n " + unenteredStudents.size() + "\n人");
                                        break;
                                    }
                                }
                            } else {
                                Message message = new Message();
                                message.what = 101;
                                message.obj = object.getString("msg");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = e.getMessage();
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                    }
                });
                // Runs right after queuing, before any reply, on the field of the row being saved.
                scoreInput.setSelection(scoreInput.getText().toString().length());
                break;

            // Next mirrors up: it saves the current row and, on success, focuses the row below.
            case R.id.next:
                focusSelectedInput();
                students.get(selectedPosition).setScore(scoreInput.getText().toString());
                Retrofit retrofit3 = new Retrofit.Builder()
                        .baseUrl(ap.getUrl().getApiUrl() + "/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                ApiService apiService3 = retrofit3.create(ApiService.class);
                RequestHelper helper3 = new RequestHelper(ap);
                JSONObject cmd3 = helper3.buildCmdRequest("edit_stu_score");

                JSONObject param3 = helper3.buildJson("grade_student_id", students.get(selectedPosition).getGrade_student_id(),
                        "stu_exam_id", students.get(selectedPosition).getStu_exam_id(),
                        "score", scoreInput.getText().toString(),
                        "score_type", "",
                        "remark", "",
                        "user_id", ap.getUserInfo().getUserId(),
                        "course_id", course.getCourse_id()
                );

                String sign3 = helper3.computeSignature(helper3.putCond(cmd3, param3));
                Call<String> call3 = apiService3.getResponse(helper3.putCond(cmd3, param3).toString(), helper3.getCurrentTime(), sign3);
                call3.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String data = response.body();
                            JSONObject object = new JSONObject(data);
                            if (object.getString("code").equals("0")) {
                                // The last student has no row below, so only a toast is shown.
                                if (selectedPosition >= students.size() - 1) {
                                    Toast.makeText(EntryAct.this, "当前为最后一行", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The row below is focused only if it is on screen, at child
                                    // index selected - first visible + 1. Example: with first
                                    // visible 0 and selected 3, that is child 4.
                                    if (selectedPosition != listView.getLastVisiblePosition()) {
                                        scoreInput = (EditText) listView
                                                .getChildAt(selectedPosition - listView.
                                                        getFirstVisiblePosition() + 1)
                                                .findViewById(R.id.exp);
                                        scoreInput.requestFocus();
                                    }
                                }
                                for (int i = 0; i < unenteredStudents.size(); i++) {
                                    if (unenteredStudents.get(i).getGrade_student_id().equals(students.get(selectedPosition).getGrade_student_id())) {
                                        unenteredStudents.remove(i);
                                        noEntryText.setText(unenteredStudents.size() > 9 ? "未\n录\n入\n" + unenteredStudents.size() + "\n人" : "未\n录\n入\n " + unenteredStudents.size() + "\n人");
                                        break;
                                    }
                                }
                            } else {
                                // Here a non-zero code is toasted directly rather than through
                                // message 101.
                                String sdf = object.getString("msg");
                                Toast.makeText(EntryAct.this, sdf, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = e.getMessage();
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                    }
                });
                scoreInput.setSelection(scoreInput.getText().toString().length());
                // Checked right after queuing: when the selected row is the bottom visible one,
                // the list scrolls down by one row. Example: with rows 0 to 7 visible and row 7
                // selected, row 1 becomes the top.
                if (selectedPosition == listView.getLastVisiblePosition()) {
                    listView.setSelection(listView.getFirstVisiblePosition() + 1);
                }
                break;

            case R.id.shan:
                focusSelectedInput();
                inputBuffer = scoreInput.getText().toString();
                // Removes the last character, so "85" becomes "8". A one-character or empty field
                // becomes empty.
                if (inputBuffer.length() > 1) {
                    scoreInput.setText(inputBuffer.substring(0, inputBuffer.length() - 1));
                } else {
                    scoreInput.setText("");
                }
                scoreInput.setSelection(scoreInput.getText().toString().length());
                break;

            // Appends a decimal point in the same way a digit key appends its digit.
            case R.id.dian:
                focusSelectedInput();
                inputBuffer = scoreInput.getText().toString();
                scoreInput.setText(inputBuffer + ".");
                scoreInput.setSelection(scoreInput.getText().toString().length());
                break;

            default:
                break;

        }
    }


    /**
     * Scratch text shared by the keypad keys, overwritten by each key before use.
     */
    String inputBuffer = "";

    // Focuses the score field of the selected row, falling back to the first visible row
    private void focusSelectedInput() {
        // Example: with rows 4 to 11 visible and selectedPosition 6, the field comes from child 2.
        // At -1, or when the row is off screen, the else branch runs.
        if (selectedPosition >= listView.getFirstVisiblePosition() && selectedPosition <= listView.getLastVisiblePosition()) {
            scoreInput = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition()).findViewById(R.id.exp);
            scoreInput.requestFocus();
        } else {
            // Changes selectedPosition itself, so callers that go on to read
            // students.get(selectedPosition) act on the first visible row. At least one row must
            // be on screen, because getChildAt otherwise returns no view.
            selectedPosition = listView.getFirstVisiblePosition();
            scoreInput = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition()).findViewById(R.id.exp);
            scoreInput.requestFocus();
        }
    }
}
