/*
 * Loads the subjective questions of one class in an evaluation and shows each question with its
 * students' answers in an expanded list. The fragment makes two chained calls through request. The
 * first, sent while fuCode is still null, only fetches a code that is stored in fuCode. Handler
 * code 3 then calls request again with the second command, which also carries the class's grade_id
 * and that code. Every reply is passed to messageHandler as a message code: 1 binds the list, 2
 * shows a toast and 3 starts the second call. fuCode and subjectives are the state the two calls
 * share.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.EvaluationQuery;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.EvaluationTeaching;
import melrator.xzd.ihere.com.Bean.Subjective;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.SubjectiveExpandableAdapter;

/**
 * Subjective questions of one class's evaluation with the students' answers, the second page of
 * AssessmentDetailsAct. Like the objective page it first asks teaching_evaluation_class for FUCode.
 */
@SuppressLint("ValidFragment")
public class SubjectiveEvaluationFragment extends Fragment {
    View rootView;
    MyApplication app;
    EvaluationTeaching evaluation;
    int classIndex;
    /**
     * Null until the first reply; request checks it to tell the first call from the second, both
     * in what it sends and in how it reads the reply.
     */
    String fuCode;
    /**
     * Rows from the second reply are appended here and bindViews reads them; nothing in this class
     * clears the list.
     */
    List<Subjective> subjectives = new ArrayList<>();

    /**
     * classIndex picks the class in evaluation.getmList() whose grade_id goes into the second
     * request, so it must be a valid index there when that request is built.
     */
    public SubjectiveEvaluationFragment(EvaluationTeaching evaluation, int classIndex) {
        this.evaluation = evaluation;
        this.classIndex = classIndex;
    }

    /**
     * msg.what 1 binds the collected rows, 2 shows msg.obj as a toast, and 3 sends the second
     * request.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the screen was left finds the fragment detached.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    bindViews();
                    break;
                case 2:
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    // fuCode is set by now, so this call adds grade_id and FUCode and its reply is
                    // read as question rows.
                    request("teaching_evaluation_subjective");
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sub, null);
        app = (MyApplication) getActivity().getApplicationContext();
        // Starts the chain; rootView and app are assigned first because bindViews and the second
        // request both use them.
        request("teaching_evaluation_class");
        return rootView;
    }

    private void request(final String cmd) {
        try {
            // Retrofit needs a base URL that ends in '/', so one is appended to the stored API
            // address.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
            ApiService service = retrofit.create(ApiService.class);
            RequestHelper requestHelper = new RequestHelper(app);
            JSONObject root = requestHelper.buildCmdRequest(cmd);
            JSONObject data = new JSONObject();
            data.put("process_id", evaluation.getProcess_id());
            data.put("user_id", app.getUserInfo().getUserId() + "");
            // Only the second call adds these; once the first reply has given a code, the request
            // carries the grade_id of the class at classIndex together with that code.
            if (fuCode != null) {
                data.put("grade_id", evaluation.getmList().get(classIndex).getGrade_id());
                data.put("FUCode", fuCode);
            }
            String sign = requestHelper.computeSignature(requestHelper.putCond(root, data));
            service.getResponse(requestHelper.putCond(root, data).toString(), requestHelper.getCurrentTime(), sign).enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Message msg = new Message();
                    try {
                        String result = response.body();
                        JSONObject resultJson = new JSONObject(result);
                        // A non-zero code in either step ends the chain with a toast of the
                        // server's msg text.
                        if (!JsonUtils.optString(resultJson, "code").equals("0")) {
                            msg.what = 2;
                            msg.obj = JsonUtils.optString(resultJson, "msg");
                        } else if (fuCode == null) {
                            fuCode = JsonUtils.optString(resultJson, "FUCode");
                            msg.what = 3;
                        } else {
                            RequestHelper helper = new RequestHelper(app);
                            // The column map turns names into indexes, and parseRows builds rows
                            // as wide as the map; getCell then reads one cell by column name.
                            HashMap<String, Integer> titleMap = helper.getColumnIndexMap(result);
                            String[][] rows = helper.parseRows(titleMap.size(), result);
                            // A null result means no rows, so the list stays empty and bindViews
                            // shows the tishi view.
                            for (int i = 0; rows != null && i < rows.length; i++) {
                                Subjective subjective = new Subjective();
                                subjective.setQID(helper.getCell(titleMap, rows, i, "QID"));
                                subjective.setWebEvaluateId(helper.getCell(titleMap, rows, i, "webEvaluateId"));
                                subjective.setClassName(helper.getCell(titleMap, rows, i, "class_name"));
                                subjective.setQuestion(helper.getCell(titleMap, rows, i, "Question"));
                                subjective.setRowno(helper.getCell(titleMap, rows, i, "rowno"));
                                // The stu_feedback cell holds a JSON array as text, and each
                                // element becomes one answer; text that is not an array throws, so
                                // the reply ends as an error toast while rows added before it stay
                                // in the list.
                                JSONArray answers = new JSONArray(helper.getCell(titleMap, rows, i, "stu_feedback"));
                                List<String> feedback = new ArrayList<>();
                                for (int j = 0; j < answers.length(); j++) {
                                    feedback.add(answers.getString(j));
                                }
                                subjective.setStu_feedback(feedback);
                                subjectives.add(subjective);
                            }
                            msg.what = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = 2;
                        msg.obj = e.getMessage();
                    }
                    messageHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = t.getMessage();
                    messageHandler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        ExpandableListView listView = (ExpandableListView) rootView.findViewById(R.id.listView1);
        listView.setGroupIndicator(null);
        listView.setAdapter(new SubjectiveExpandableAdapter(getActivity(), subjectives));
        // Every group is expanded so the answers show without a tap.
        for (int i = 0; i < subjectives.size(); i++) {
            listView.expandGroup(i);
        }
        // With zero rows the tishi view shows and the list layout hides; with at least one row it
        // is the other way round.
        rootView.findViewById(R.id.tishi).setVisibility(subjectives.size() == 0 ? View.VISIBLE : View.GONE);
        ((LinearLayout) rootView.findViewById(R.id.layout)).setVisibility(subjectives.size() == 0 ? View.GONE : View.VISIBLE);
    }
}
