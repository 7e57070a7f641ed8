/*
 * Shows the exam times of one invigilation, received in the intent under "examination", and opens
 * MyExamination for the tapped time. onCreate connects the list and its adapter to the shared
 * examTimes list before loadExamTimes runs. The reply callback fills that list and posts a message
 * to handler. What 0 refreshes the adapter; any other value shows msg.obj as a toast.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ExaminationQuery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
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
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.ListBaseAdapter;

/**
 * 监考查询: the exam times of one invigilation; a tap shows MyExamination for that exam time.
 */
public class ExaminationListAct extends BaseActivity {

    /**
     * Its exam_invigilate_id selects the rows, and the same object is passed on to MyExamination
     * with each tap.
     */
    Examination examination;
    /**
     * The adapter and the reply callback share this list; getView reads it by position.
     */
    List<ExaminationListModel> examTimes = new ArrayList<>();
    ListBaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_examination);
        setTitleText("监考查询");
        examination = (Examination) getIntent().getSerializableExtra("examination");
        ListView listView = (ListView) findViewById(R.id.listView);
        // A row view is inflated only when the list does not hand back one to reuse; the text is
        // set on every call.
        adapter = new ListBaseAdapter(this, examTimes) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_my_examination, null);
                }
                ExaminationListModel model = examTimes.get(position);
                ((TextView) view.findViewById(R.id.new_name)).setText(model.getCourse_name());
                ((TextView) view.findViewById(R.id.date)).setText(model.getExam_date());
                ((TextView) view.findViewById(R.id.time)).setText(model.getExam_begin_time() + "-" + model.getExam_end_time());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The next screen gets both the invigilation and the tapped exam time.
                Intent intent = new Intent(ExaminationListAct.this, MyExamination.class);
                intent.putExtra("examination", examination);
                intent.putExtra("examinationListModel", examTimes.get(position));
                startActivity(intent);
            }
        });
        loadExamTimes();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0 means at least one row was added; any other value carries the text to show.
            if (msg.what == 0) {
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(ExaminationListAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
            }
        }
    };

    private void loadExamTimes() {
        ApiService service = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject json = requestHelper.buildJson("exam_invigilate_id", examination.getExam_invigilate_id());
        // Asks only for the first page of up to 100 rows; no later pages are requested.
        JSONObject page = requestHelper.buildJson("limit", "100", "pageIdx", "1");
        JSONObject request = requestHelper.buildPagedTableRequest("getData", "get_exam_invigilate_time", "", json, page);
        service.getResponse(request.toString(), requestHelper.getCurrentTime(), requestHelper.computeSignature(request)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Message message = new Message();
                // Defaults to an error with "没有数据": a code "0" reply with no rows keeps that text,
                // a non-zero code replaces it with the server's msg, and an exception replaces it
                // with the exception message.
                message.what = 1;
                try {
                    String str = response.body();
                    JSONObject bodyJson = new JSONObject(str);
                    message.obj = "没有数据";
                    if (!JsonUtils.optString(bodyJson, "code").equals("0")) {
                        message.obj = JsonUtils.optString(bodyJson, "msg");
                    } else {
                        RequestHelper requestHelper = new RequestHelper(app);
                        HashMap<String, Integer> map = requestHelper.getColumnIndexMap(str);
                        String[][] result = requestHelper.parseRows(map.size(), str);
                        // A null result skips the loop, which leaves what at 1.
                        for (int i = 0; result != null && i < result.length; i++) {
                            ExaminationListModel model = new ExaminationListModel();
                            model.setExam_time_id(requestHelper.getCell(map, result, i, "exam_time_id"));
                            model.setCourse_name(requestHelper.getCell(map, result, i, "course_name"));
                            model.setExam_date(requestHelper.getCell(map, result, i, "exam_date"));
                            model.setExam_begin_time(requestHelper.getCell(map, result, i, "exam_begin_time"));
                            model.setExam_end_time(requestHelper.getCell(map, result, i, "exam_end_time"));
                            examTimes.add(model);
                        }
                        // Only a reply that added rows switches to the refresh message.
                        message.what = examTimes.isEmpty() ? 1 : 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.obj = e.getMessage();
                }
                handler.sendMessage(message);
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
}
