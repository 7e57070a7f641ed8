/*
 * On each resume, builds the roll-call list through four chained requests. get_courses_schedule
 * sets date, period and classSection. The grade table then replaces grades, get_user_class files
 * each class under its grade, and one get_roll_call_check per class sets that class's state. The
 * shared fields written by earlier steps are read by later ones and passed on to the adapter.
 * pending counts the state replies still due, and the last one to arrive calls show(). Every
 * request goes through post() with a Reply, which passes on only code "0" replies, so any failure
 * ends the chain and leaves the earlier list on screen.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.ClassPoint;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Grade;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.ClassPointAdapter;

/**
 * The roll-call class list (ClassPointAdapter): the user's classes by grade for today's current
 * period (the last one begun, else the first), each with its roll-call state ("0" not yet taken);
 * a class opens ClassToDetailsAct. Reloaded on every resume.
 */
public class ClassPointAct extends BaseActivity {

    ExpandableListView listView;
    List<Grade> grades = new ArrayList<>();
    String date, period, classSection;
    /**
     * Set to the number of state requests before any is sent; show() runs only when it drops to
     * zero, so a single failed state request means the list is not shown.
     */
    int pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_moral_education_appraisal);
        setTitleText("班级点到");
        listView = (ExpandableListView) findViewById(R.id.listView);
        listView.setGroupIndicator(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RequestHelper helper = new RequestHelper(ap);
        post(helper.buildCmdRequest("get_courses_schedule"), helper.buildJson("school_year", ap.getUserInfo().getCur_school_year(),
                "school_term", ap.getUserInfo().getCur_school_term(), "user_id", ap.getUserInfo().getUserId(), "week_day", "0"), new Reply() {
            @Override
            void onResult(JSONObject result, String body) throws Exception {
                date = JsonUtils.optString(result, "nowdate");
                JSONObject times = JsonUtils.optJsonObject(result, "ctime");
                // getColumnIndexMap reads column names from a "results" object, so ctime is
                // wrapped as {"results": ctime} to reuse it.
                HashMap<String, Integer> columns = new RequestHelper(ap).getColumnIndexMap(new JSONObject().put("results", times).toString());
                JSONArray rows = JsonUtils.optJsonArray(times, "Data");
                // Zero-padded 24-hour text sorts in time order, so a plain string compareTo works,
                // e.g. "09:00:00" < "09:30:00".
                String now = new SimpleDateFormat("HH:mm:ss").format(new Date());
                // Reset on every resume so that an old period cannot survive a reload.
                period = null;
                for (int i = 0; i < rows.length(); i++) {
                    JSONArray row = rows.getJSONArray(i);
                    // Rows ending "00:00:00" are skipped. The first usable row is always taken,
                    // and a later row replaces it when its start is not after now. With starts
                    // 08:00, 09:00 and 10:00 and now 09:30, the result is the 09:00 row; at 07:00
                    // it stays the 08:00 row.
                    if (!row.optString(columns.get("et")).equals("00:00:00") && (period == null || row.optString(columns.get("bt")).compareTo(now) <= 0)) {
                        period = row.optString(columns.get("name"));
                        classSection = row.optString(columns.get("cs"));
                    }
                }
                loadGrades();
            }
        });
    }

    private void loadGrades() {
        RequestHelper helper = new RequestHelper(ap);
        post(helper.buildDyTableRequest("getData", "grade", null, new JSONObject()), new JSONObject(), new Reply() {
            @Override
            void onResult(JSONObject result, String body) throws Exception {
                RequestHelper rh = new RequestHelper(ap);
                HashMap<String, Integer> columns = rh.getColumnIndexMap(body);
                String[][] data = rh.parseRows(columns.size(), body);
                // a new list: the shown adapter keeps the old one until show() hands this one over
                grades = new ArrayList<>();
                for (int i = 0; i < data.length; i++) {
                    Grade grade = new Grade();
                    grade.setGrade_id(rh.getCell(columns, data, i, "grade_id"));
                    grade.setGrade_name(rh.getCell(columns, data, i, "grade_name"));
                    grade.setmTheClass(new ArrayList<Classes>());
                    grades.add(grade);
                }
                loadClasses();
            }
        });
    }

    private void loadClasses() {
        RequestHelper helper = new RequestHelper(ap);
        post(helper.buildCmdRequest("get_user_class"), helper.buildJson("user_id", ap.getUserInfo().getUserId(),
                "school_term", ap.getUserInfo().getCur_school_term(), "school_year", ap.getUserInfo().getCur_school_year()), new Reply() {
            @Override
            void onResult(JSONObject result, String body) throws Exception {
                RequestHelper rh = new RequestHelper(ap);
                HashMap<String, Integer> columns = rh.getColumnIndexMap(body);
                String[][] data = rh.parseRows(columns.size(), body);
                List<Classes> classes = new ArrayList<>();
                for (int i = 0; i < data.length; i++) {
                    Classes c = new Classes();
                    c.setClass_id(rh.getCell(columns, data, i, "class_id"));
                    c.setClass_name(rh.getCell(columns, data, i, "class_name"));
                    c.setClass_no(rh.getCell(columns, data, i, "class_no"));
                    c.setGrade_no(rh.getCell(columns, data, i, "grade_no"));
                    for (Grade grade : grades) {
                        // A class is filed under the grade whose grade_id equals its grade_no; a
                        // class with no matching grade is dropped and gets no state request.
                        if (grade.getGrade_id().equals(c.getGrade_no())) {
                            grade.getmTheClass().add(c);
                            classes.add(c);
                        }
                    }
                }
                // All state requests are enqueued before any reply can run on the main thread, so
                // the counter cannot reach zero early.
                pending = classes.size();
                for (Classes c : classes) {
                    loadState(c);
                }
                // With no classes no state request runs, so show() is called here directly.
                if (classes.isEmpty()) {
                    show();
                }
            }
        });
    }

    private void loadState(final Classes c) {
        RequestHelper helper = new RequestHelper(ap);
        post(helper.buildCmdRequest("get_roll_call_check"), helper.buildJson("user_id", ap.getUserInfo().getUserId(), "class_section", classSection,
                "attend_class_dt", date, "class_id", c.getClass_id()), new Reply() {
            @Override
            void onResult(JSONObject result, String body) throws Exception {
                String state = JsonUtils.optString(result, "state");
                // "none" means roll call has not been taken and becomes "0"; any other state is
                // kept as the server sent it.
                c.setStatus(state.equals("none") ? "0" : state);
                if (--pending == 0) {
                    show();
                }
            }
        });
    }

    /** Shows the grades that hold classes, expanded. */
    private void show() {
        // Walks backwards so that remove(i) does not shift entries that have not been checked yet.
        for (int i = grades.size() - 1; i >= 0; i--) {
            if (grades.get(i).getmTheClass().isEmpty()) {
                grades.remove(i);
            }
        }
        // The adapter gets date, period and classSection so that opening a class can pass them on.
        listView.setAdapter(new ClassPointAdapter(this, grades, date, period, classSection));
        for (int i = 0; i < grades.size(); i++) {
            listView.expandGroup(i);
        }
    }

    /** Posts one signed request; a reply with code "0" goes to onResult, anything else is toasted. */
    private void post(JSONObject cmd, JSONObject cond, final Reply reply) {
        RequestHelper helper = new RequestHelper(ap);
        String sign = helper.computeSignature(helper.putCond(cmd, cond));
        new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build()
                .create(ApiService.class).getResponse(helper.putCond(cmd, cond).toString(), helper.getCurrentTime(), sign).enqueue(reply);
    }

    /**
     * Subclasses get only parsed replies with code "0"; a code other than "0", an unparsable body
     * or a thrown exception in onResult is shown as a toast instead.
     */
    abstract class Reply implements Callback<String> {
        abstract void onResult(JSONObject result, String body) throws Exception;

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            try {
                JSONObject result = new JSONObject(response.body());
                if (JsonUtils.optString(result, "code").equals("0")) {
                    onResult(result, response.body());
                } else {
                    Toast.makeText(ClassPointAct.this, JsonUtils.optString(result, "msg"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(ClassPointAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            Toast.makeText(ClassPointAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
