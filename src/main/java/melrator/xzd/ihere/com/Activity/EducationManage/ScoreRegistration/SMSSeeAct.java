/*
 * Fetches and lists, for one exam and one class, the delivery status of each parent SMS that
 * carried a student's score, and opens a row's detail in MsgAct on tap. The exam, class and course
 * arrive as intent extras. loadSmsStatus sends a signed request through Retrofit, and its callback
 * refills the shared resultList. The callback then posts codes 1 or 2 to the handler, which
 * redraws the list and closes the loading dialog and refresh indicator. onCreate calls
 * loadSmsStatus before initViews, so the handler's use of adapter and refreshLayout relies on the
 * asynchronous response arriving after initViews has assigned them.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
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
import melrator.xzd.ihere.com.Bean.ChengjiBean;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.ScoreSmsAdapter;

public class SMSSeeAct extends BaseActivity {

    /**
     * Created in initViews over resultList, and given the class, exam and course ids plus the
     * handler, so the adapter can post messages to this activity.
     */
    private ScoreSmsAdapter adapter;
    /**
     * Reassigned on every refresh-button tap, so the handler always dismisses the dialog most
     * recently shown.
     */
    private LoadingDialog loadingDialog;
    /**
     * Shared by reference with the adapter, so it is only cleared and refilled in place and never
     * reassigned.
     */
    List<ChengjiBean> resultList = new ArrayList<>();
    /**
     * Created on the main thread while the activity is constructed, so every case runs on the UI
     * thread. Code 1 redraws the list and exam name, closes the dialog and stops the refresh
     * indicator. Code 2 toasts, then redraws the list, closes the dialog and stops the refresh
     * indicator. Code 3 only toasts.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    // Only code 1 sets the exam name, so an error reply leaves the label as the
                    // layout defines it.
                    examNameView.setText("考试名称:" + examClass.getStu_exam_name());
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    refreshLayout.setRefreshing(false);
                    break;
                case 2:
                    String error1 = (String) msg.obj;
                    // msg.obj can be null when an exception has no message, and "" + null then
                    // shows the text "null".
                    Toast.makeText(SMSSeeAct.this, "" + error1, Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    refreshLayout.setRefreshing(false);
                    break;
                case 3:
                    String error = (String) msg.obj;
                    Toast.makeText(SMSSeeAct.this, "" + error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    String beginDate;
    String endDate;
    SwipeToLoadLayout refreshLayout;
    ListView listView;
    TextView refreshButton;
    TextView examNameView;
    AddClass examClass;
    Classes classInfo;
    Course courseInfo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chengjirelsut);
        ap.addActivity(this);
        // These keys match the extras ScoreJumpAct puts. The exam and class must be present,
        // because initViews and loadSmsStatus dereference them without a null check.
        examClass = (AddClass) getIntent().getSerializableExtra("addClass");
        classInfo = (Classes) getIntent().getSerializableExtra("banji");
        courseInfo = (Course) getIntent().getSerializableExtra("course");

        // Shown before the first request and closed only by handler codes 1 or 2, so every
        // response path must post one of them.
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        bindListeners();
        loadSmsStatus();
        initViews();
    }

    private void initViews() {
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        listView = (ListView) findViewById(R.id.swipe_target);
        // Needs classInfo, examClass and courseInfo, so it can only run after onCreate has read
        // the extras.
        adapter = new ScoreSmsAdapter(SMSSeeAct.this,resultList,classInfo.getClass_id(),examClass.getStu_exam_id(),courseInfo.getCourse_id(),handler);
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the list and redrawing before the reload removes stale rows while the
                // pull-to-refresh request is pending.
                resultList.clear();
                adapter.notifyDataSetChanged();
                loadSmsStatus();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SMSSeeAct.this, MsgAct.class);
                // The bean is passed as an extra, so ChengjiBean must be Serializable or
                // Parcelable. The tapped position indexes resultList directly because the adapter
                // is built over the same list.
                intent.putExtra("list", resultList.get(position));
                intent.putExtra("type", "0");
                startActivity(intent);

            }
        });
    }

    private void bindListeners() {
        refreshButton = (TextView) findViewById(R.id.refreshs);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is stored in the field so that the handler's dismiss targets this
                // one.
                loadingDialog = new LoadingDialog(SMSSeeAct.this, "数据加载中...");
                loadingDialog.show();
                loadSmsStatus();
            }
        });
        // Read from the extras "begin_date" and "end_date". ScoreJumpAct does not put these, so
        // they are null when the activity is opened from there.
        beginDate = getIntent().getStringExtra("begin_date");
        endDate = getIntent().getStringExtra("end_date");

        examNameView = (TextView) findViewById(R.id.tvexamname);
        setTitleText("短信发送结果查询");
    }

    private void loadSmsStatus() {
        // A new Retrofit client is built on each call. The scalars converter makes the body arrive
        // as a raw String for manual JSON parsing, and the trailing "/" satisfies Retrofit's rule
        // that a base URL must end in a slash.
        ApiService that = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        // The command header and the class_id and stu_exam_id body are merged by putCond. The
        // signature is computed over that merged object, which is rebuilt with the same arguments
        // for the request text, so the signed and sent JSON match.
        JSONObject header = helper.buildCmdRequest("get_send_stu_score_sms_status");
        JSONObject body = helper.buildJson("class_id",classInfo.getClass_id(),"stu_exam_id",examClass.getStu_exam_id());
        String sing = helper.computeSignature(helper.putCond(header,body));
        that.getResponse(helper.putCond(header, body).toString(),helper.getCurrentTime(),sing)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String responseObj = response.body();
                            JSONObject result = new JSONObject(responseObj);
                            String code = result.getString("code");
                            // "0" marks success. Any other code is shown to the user through the
                            // server's msg field.
                            if (code.equals("0")) {
                                resultList.clear();
                                // A non-numeric data_count throws NumberFormatException, which
                                // lands in the catch block as code 2.
                                int totalCount = Integer.parseInt(result.getString("data_count"));
                                // When data_count is "0", code 2 with the no-data text is sent and
                                // then code 1. Both pass through the same handler queue in order:
                                // toast and redraw first, then a second redraw that also sets the
                                // exam name.
                                if(totalCount > 0) {
                                    JSONArray jsonArray = result.getJSONArray("data");
                                    // Iterates over the data array's own length, not data_count,
                                    // so a mismatched count does not cause an out-of-range read.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = (JSONObject)jsonArray.get(i);
                                        ChengjiBean bean = new ChengjiBean();
                                        // Every field is required. A missing one throws out of the
                                        // loop: rows already added stay in resultList, and code 1
                                        // is never sent, so code 2 notifies the adapter instead.
                                        bean.setId(object.getString("id"));
                                        bean.setStatus(object.getString("status"));
                                        bean.setStudent_id(object.getString("student_id"));
                                        bean.setStudent_name(object.getString("student_name"));
                                        bean.setSms_content(object.getString("sms_content"));
                                        bean.setGrade_student_id(object.getString("grade_student_id"));
                                        resultList.add(bean);
                                    }
                                }else{
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = "暂无短信发送数据!";
                                    handler.sendMessage(msg);
                                }
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }else{
                                Message msg = new Message();
                                msg.what = 2;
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

}
