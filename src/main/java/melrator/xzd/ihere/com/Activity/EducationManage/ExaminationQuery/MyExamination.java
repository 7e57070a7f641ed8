/*
 * Fetches the invigilation duties for an exam and shows them as a list. onCreate reads two
 * optional intent extras. When "examinationListModel" is absent the screen runs standalone,
 * queries as the logged-in user and offers a button that opens ExaminationListAct. When it is
 * present the query uses that exam time instead. bindListeners sends one signed, paged
 * "get_exam_invigilator_layout" request, and its callback fills the shared proctors list. The
 * callback then posts what 0 (refresh the list) or what 1 (toast a text) to handler, which first
 * dismisses the loading dialog.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ExaminationQuery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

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
import melrator.xzd.ihere.com.Bean.Examination;
import melrator.xzd.ihere.com.Bean.ExaminationListModel;
import melrator.xzd.ihere.com.Bean.Proctor;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.ExamListAdapter;

/**
 * 我的监考安排
 */

public class MyExamination extends BaseActivity {
    private ListView listView;
    ExamListAdapter adapter;
    ExaminationListModel examinationListModel;
    Examination examination;
    LoadingDialog loadingDialog;

    /**
     * This is the same list instance given to the adapter in initViews, so the callback appends to
     * it rather than replacing it, and a notify is enough to show the new rows.
     */
    private List<Proctor> proctors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_examination);
        examination = (Examination) getIntent().getSerializableExtra("examination");
        // The home screen's module gives no invigilation: the server then takes the current one.
        if (examination == null) {
            examination = new Examination();
        }
        // A non-null model means the caller picked a specific exam time; it decides the title,
        // whether the query button is added and which request parameters bindListeners sends.
        examinationListModel = (ExaminationListModel) getIntent().getSerializableExtra("examinationListModel");

        if (examinationListModel == null) {
            setTitleText("我的监考安排");
            refreshText.setText("监考查询");
            // The inherited refreshText view is used as a button that opens the exam list and
            // passes on the current examination, which may be the blank one created above.
            refreshText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MyExamination.this, ExaminationListAct.class);
                    intent.putExtra("examination", examination);
                    startActivity(intent);
                }
            });
        } else {
            setTitleText("监考安排");
        }

        // initViews must run before bindListeners, because a response can reach handler, and
        // handler uses the adapter created there.
        initViews();

        bindListeners();

    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        adapter = new ExamListAdapter(this, proctors);
        listView.setAdapter(adapter);
    }

    /**
     * what 0 means rows were added to proctors; what 1 carries a String in obj to toast.
     * loadingDialog is created in bindListeners before the request is sent, so it exists by the
     * time any message arrives.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;

                case 1:
                    String string = (String) msg.obj;
                    Toast.makeText(MyExamination.this, string, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void bindListeners() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        // A "/" is appended to the configured API url for the base url, and the scalars converter
        // delivers the body as a raw String that the callback parses by hand.
        Retrofit restAdapter = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = restAdapter.create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(app);

        JSONObject json;
        if (examinationListModel == null) {

            // Standalone mode sends the user's name and id with exam_time_id "0". The other branch
            // sends empty user fields and the chosen exam time id. Both branches send
            // exam_invigilate_id from examination.
            json = requestHelper.buildJson("user_name", app.getUserInfo().getUserName(), "user_id", app.getUserInfo().getUserId(), "exam_time_id", "0",
                    "exam_invigilate_id", examination.getExam_invigilate_id());
        } else {
            json = requestHelper.buildJson("user_name", "", "user_id", "", "exam_time_id", examinationListModel.getExam_time_id(),
                    "exam_invigilate_id", examination.getExam_invigilate_id());
        }

        // Only page 1 with a limit of 100 rows is requested, and no further page is ever asked
        // for.
        JSONObject extra = new JSONObject();
        try {
            extra.put("limit", "100");
            extra.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request is built twice with identical arguments: once to compute the signature, and
        // once as the body sent with it. Any change must go into both calls.
        String signature = requestHelper.computeSignature(requestHelper.buildPagedTableRequest("getData", "get_exam_invigilator_layout", "", json,
                extra));

        Call<String> call = service.getResponse(requestHelper.buildPagedTableRequest("getData", "get_exam_invigilator_layout", "", json, extra).toString(),
                requestHelper.getCurrentTime(), signature);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String str = response.body();

                    // A null or non-JSON body throws here, and the catch below turns the exception
                    // message into a toast.
                    JSONObject bodyJson = new JSONObject(str);
                    String code = JsonUtils.optString(bodyJson, "code");
                    if (code.equals("0")) {
                        JsonUtils.optJsonArray(bodyJson, "results");

                        RequestHelper requestHelper = new RequestHelper(app);
                        // The map goes from column name to column index, and its size is the
                        // column count parseRows uses to split rows. getCell then reads row i's
                        // cell by column name.
                        HashMap<String, Integer> map = requestHelper.getColumnIndexMap(str);
                        String[][] result = requestHelper.parseRows(map.size(), str);
                        if (result != null) {

                            for (int i = 0; i < result.length; i++) {

                                Proctor proctor = new Proctor();

                                proctor.setSeat_layout_kaoshi_id(requestHelper.getCell(map, result, i, "seat_layout_kaoshi_id"));
                                proctor.setTeacher_name(requestHelper.getCell(map, result, i, "teacher_name"));
                                proctor.setCourse_name(requestHelper.getCell(map, result, i, "course_name"));
                                proctor.setExam_date(requestHelper.getCell(map, result, i, "exam_date"));
                                proctor.setExam_begin_time(requestHelper.getCell(map, result, i, "exam_begin_time"));
                                proctor.setExam_end_time(requestHelper.getCell(map, result, i, "exam_end_time"));
                                proctor.setExam_place(requestHelper.getCell(map, result, i, "exam_place"));
                                proctor.setKaoshi_name(requestHelper.getCell(map, result, i, "kaoshi_name"));

                                // Rows are appended to the existing list, in the order the server
                                // returned them.
                                proctors.add(proctor);
                            }
                            // Both an empty result and a null result end in the "没有数据" toast
                            // instead of a refresh.
                            if (result.length == 0) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = "没有数据";
                                handler.sendMessage(message);
                            } else {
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
                        // A code other than "0" shows the server's "msg" field.
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(bodyJson, "msg");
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
                // Network or conversion failures are reported the same way, as a toast of the
                // throwable's message.
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }
}
