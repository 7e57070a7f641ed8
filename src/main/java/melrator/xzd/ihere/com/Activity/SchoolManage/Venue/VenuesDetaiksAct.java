/*
 * Shows one venue application in detail and offers the actions that fit the viewer's role and the
 * application's status. Each time the screen resumes, it starts a worker thread that queues a
 * "place_apply_detail" request. The response goes as message 2 to the shared handler, which copies
 * the returned fields into the venues object and calls bindListeners to fill the views and choose
 * which buttons are visible. The confirm, revoke and reject buttons send
 * "change_place_apply_status" through changeStatus. That result comes back as message 1, and on
 * success the screen broadcasts refreshAction and closes. Views must be looked up in onCreate
 * before any response arrives, because bindListeners writes to them without checks.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Venue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Executor;
import melrator.xzd.ihere.com.Bean.Venues;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.MyListView;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.DeletableImageAdapter;
import melrator.xzd.ihere.com.adapter.ExecutorAdapter;

/**
 * 场地申请详情
 */

public class VenuesDetaiksAct extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the comma-separated category names from the application. It is hidden when there are
     * none.
     */
    GridView gridView;                      //类别
    TextView addressText;                   //申请场地
    TextView timeText;                      //申请时间
    TextView statusText;                    //审核状态
    TextView contentText;                   //申请事由
    MyListView listView;                    //责任人
    /**
     * Visible only to the applicant while the status is "未确认" or "已确认", and only when topType is
     * "0". It holds the edit and revoke buttons.
     */
    LinearLayout myBtnLayout;               //申请人按钮布局
    /**
     * Holds the cancel and reject buttons. It is shown only for topType "2" while the application
     * is not rejected, ended or evaluated.
     */
    LinearLayout btnLayout;                 //按钮布局
    /**
     * Shown only when the status is "已评价". It then displays the three ratings, the evaluation text
     * and the photos.
     */
    LinearLayout evaluationLayout;          //评价布局
    RatingBar timeRatingBar;                //响应时间
    RatingBar serviceRatingBar;             //现场服务
    RatingBar healthRatingBar;              //环境卫生
    TextView evaluationContent;             //评价内容
    GridView photoGridView;

    TextView evaluateButton;                //评价
    TextView confirmButton;                 //确认
    TextView editButton;                    //编辑
    TextView cancelApplyButton;             //撤销申请
    TextView cancelButton;                  //取消
    TextView rejectButton;                  //否决
    LoadingDialog loadingDialog;            //进度条

    /**
     * Read from the launching intent. The values "0", "1" and "2" choose separate button rules in
     * bindListeners; any other value leaves the buttons as the layout defines them.
     */
    String topType;                         //决定显示哪些按钮: "0" / "1" / "2"

    /**
     * Starts as the object passed in the intent, which supplies the id for the detail request. A
     * successful detail response overwrites its fields in place, and the edit and evaluate screens
     * receive it in that state.
     */
    Venues venues;                          //申请信息

    ArrayAdapter<String> gridAdapter;       //类别
    List<String> gridItems = new ArrayList<>();

    ExecutorAdapter executorAdapter;        //负责人
    List<Executor> executors = new ArrayList<>();

    /**
     * Built from the venues attachment paths each time an evaluated application is bound. It is
     * cleared first, so reloads do not duplicate entries.
     */
    DeletableImageAdapter photoAdapter;     //图片
    List<ImageItem> attachments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_venues_details);

        // The caller must supply both extras. Later code reads topType and venues.getId() without
        // null checks.
        topType = getIntent().getStringExtra("topType");
        venues = (Venues) getIntent().getSerializableExtra("venues");

        // Views are bound here, once. onResume reloads the data every time the screen returns, for
        // example after editing or evaluating.
        initViews14();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new dialog is created on every resume. Whichever dialog is current is the one that the
        // response paths dismiss.
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        // The thread only builds and queues the Retrofit call. Retrofit delivers the callbacks on
        // the Android main thread, and they pass the body on through the handler.
        new Thread(new DetailFetchThread()).start();
    }

    /**
     * Its run() method is used only through the Thread wrapper in onResume.
     */
    public class DetailFetchThread extends Thread {
        @Override
        public void run() {
            initViews();
        }
    }

    /**
     * Sends the detail request for venues.getId(). A successful HTTP callback posts message 2
     * carrying the raw body. A network failure only dismisses the dialog and shows nothing else.
     */
    private void initViews() {
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(ap);
        JSONObject cmd = requestHelper.buildCmdRequest("place_apply_detail");
        JSONObject cond = requestHelper.buildJson("id", venues.getId());
        ap.getUrl().getApiUrl();
        // The signature covers the combined command plus condition JSON, which is then also sent
        // as a string together with the current time.
        String signature = requestHelper.computeSignature(requestHelper.putCond(cmd, cond));
        Call<String> call = apiService.getResponse(requestHelper.putCond(cmd, cond).toString(), requestHelper.getCurrentTime(), signature);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseJson = response.body();

                    // msg.what 2 sends the body to the handler branch that parses the detail
                    // response.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = responseJson;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
            }
        });
    }

    /**
     * Created on the main thread as a field initializer, so handleMessage runs on the main thread
     * and may touch views. Message 1 carries a status-change result and message 2 carries a detail
     * result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String result = null;
            switch (msg.what) {
                // Status-change result. The dialog is dismissed, and the server's msg is shown
                // whatever the code.
                case 1:
                    result = (String) msg.obj;
                    try {
                        JSONObject resultJson = new JSONObject(result);

                        String code = resultJson.getString("code");

                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();

                        if (code.equals("0")) {
                            Toast.makeText(VenuesDetaiksAct.this, resultJson.getString("msg"), Toast.LENGTH_LONG).show();

                            // A code of "0" tells listeners registered for refreshAction to
                            // reload, then closes this screen.
                            LocalBroadcastManager.getInstance(VenuesDetaiksAct.this).sendBroadcast(new Intent(refreshAction));
                            finish();
                        } else {
                            Toast.makeText(VenuesDetaiksAct.this, resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                    break;

                // Detail result. Parse errors are caught and logged, and bindListeners still runs
                // afterwards, so the views show whatever venues holds at that point.
                case 2:
                    result = (String) msg.obj;
                    try {
                        JSONObject resultJson = new JSONObject(result);

                        String code = resultJson.getString("code");
                        // Only code "0" updates venues. Any other code leaves the object as it
                        // came from the intent.
                        if (code.equals("0")) {
                            JSONArray data = JsonUtils.optJsonArray(resultJson, "data");
                            // Every element writes into the same venues object, so with several
                            // elements the last one wins.
                            for (int m = 0; m < data.length(); m++) {
                                JSONObject json = data.getJSONObject(m);

                                venues.setId(JsonUtils.optString(json, "id"));
                                venues.setTeaching_place_id(JsonUtils.optString(json, "teaching_place_id"));
                                venues.setPlace_name(JsonUtils.optString(json, "place_name"));
                                venues.setStatus(JsonUtils.optString(json, "status"));
                                venues.setRemark(JsonUtils.optString(json, "remark"));
                                venues.setBegin_time(JsonUtils.optString(json, "begin_time"));
                                venues.setEnd_time(JsonUtils.optString(json, "end_time"));
                                venues.setPerson_liables(JsonUtils.optString(json, "person_liables"));
                                venues.setCreate_time(JsonUtils.optString(json, "create_time"));
                                venues.setCate_names(JsonUtils.optString(json, "cate_names"));
                                venues.setUser_id(JsonUtils.optString(json, "user_id"));

                                venues.setResponse_time(JsonUtils.optString(json, "response_time"));
                                venues.setField_service(JsonUtils.optString(json, "field_service"));
                                venues.setEnvironment_hygiene(JsonUtils.optString(json, "environment_hygiene"));
                                venues.setBuilding(JsonUtils.optString(json, "building"));
                                venues.setFloor(JsonUtils.optString(json, "floor"));
                                venues.setEvent_name(JsonUtils.optString(json, "event_name"));
                                venues.setDesc(JsonUtils.optString(json, "desc"));
                                venues.setUser_ids(JsonUtils.optString(json, "user_ids"));

                                List<String> fileList = new ArrayList<>();
                                // An empty or missing ATTACHMENT_count counts as 0. A non-numeric
                                // value throws, which skips the remaining fields and the
                                // attachment list.
                                int attachmentCount = Integer.parseInt(TextUtils.isEmpty(JsonUtils.optString(json, "ATTACHMENT_count")) ? "0" : JsonUtils.optString(json, "ATTACHMENT_count"));
                                if (attachmentCount > 0) {
                                    // File paths are read only when the count is positive, and
                                    // empty strings are skipped. For example, the values ["a.jpg",
                                    // ""] with a count of 2 give a one-item list.
                                    JSONArray attachments = JsonUtils.optJsonArray(json, "ATTACHMENT_File");
                                    for (int s = 0; s < attachments.length(); s++) {
                                        if (!TextUtils.isEmpty(attachments.getString(s)))
                                            fileList.add(attachments.getString(s));
                                    }
                                }
                                // A fresh list is set per element, so an application without
                                // attachments ends up with an empty list rather than keeping
                                // earlier paths.
                                venues.setATTACHMENT_File(fileList);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bindListeners();
                    break;

            }
        }
    };

    /**
     * Copies venues into every view and sets which layouts are visible, then dismisses the loading
     * dialog. It runs after every detail response, so each list is cleared before it is refilled.
     */
    private void bindListeners() {
        gridItems.clear();
        // The names are split on commas with no trimming. For example, "A,B" gives two grid cells,
        // and an empty value hides the grid.
        String[] cates = TextUtils.isEmpty(venues.getCate_names()) ? new String[]{} : venues.getCate_names().split(",");
        for (int a = 0; a < cates.length; a++) {
            gridItems.add(cates[a]);
        }
        if (gridItems.size() > 0) {
            gridAdapter = new ArrayAdapter<>(
                    this,
                    R.layout.venues_grid_item,
                    gridItems);
            gridView.setAdapter(gridAdapter);
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
        }
        addressText.setText(venues.getPlace_name());
        // Joins the full begin_time with end_time from character 11 onward. For a value shaped
        // like yyyy-MM-dd HH:mm, only the HH:mm part of the end time is shown.
        timeText.setText(venues.getBegin_time() + "-" + venues.getEnd_time().substring(11));
        statusText.setText(venues.getStatus());
        // Known status texts get a matching color. An unlisted non-null status keeps its text with
        // the default color, and a null status shows "未知".
        if (venues.getStatus() != null) {
            switch (venues.getStatus()) {
                case "未确认":
                    statusText.setTextColor(Color.parseColor("#F59E42"));
                    statusText.setText("未确认");
                    break;
                case "已确认":
                    statusText.setTextColor(Color.parseColor("#ADD273"));
                    statusText.setText("已确认");
                    break;
                case "已结束":
                    statusText.setTextColor(Color.parseColor("#ADD273"));
                    statusText.setText("已结束");
                    break;
                case "已评价":
                    statusText.setTextColor(Color.parseColor("#ADD273"));
                    statusText.setText("已评价");
                    break;
                case "已否决":
                    statusText.setTextColor(Color.parseColor("#F63434"));
                    statusText.setText("已否决");
                    break;
                case "已撤销":
                    statusText.setTextColor(Color.parseColor("#F59E42"));
                    statusText.setText("已撤销");
                    break;
            }
        } else {
            statusText.setTextColor(Color.parseColor("#F63434"));
            statusText.setText("未知");
        }
        contentText.setText(venues.getRemark());

        executors.clear();
        try {
            // person_liables is parsed as a JSON array string of objects with real_name and
            // mobile_number. If parsing fails, the list stays empty and is hidden.
            JSONArray liables = new JSONArray(venues.getPerson_liables());
            for (int i = 0; i < liables.length(); i++) {
                JSONObject object = liables.getJSONObject(i);
                Executor executor = new Executor();
                executor.setReal_name(JsonUtils.optString(object, "real_name"));
                executor.setMobile_number(JsonUtils.optString(object, "mobile_number"));
                executors.add(executor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (executors.size() > 0) {
            executorAdapter = new ExecutorAdapter(this, executors);
            listView.setAdapter(executorAdapter);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }

        // The evaluated state takes priority over topType. Its ratings come from numeric strings
        // parsed with Float.parseFloat.
        if ("已评价".equals(venues.getStatus())) {
            evaluationLayout.setVisibility(View.VISIBLE);
            evaluateButton.setVisibility(View.GONE);

            timeRatingBar.setRating(Float.parseFloat(venues.getResponse_time()));
            serviceRatingBar.setRating(Float.parseFloat(venues.getField_service()));
            healthRatingBar.setRating(Float.parseFloat(venues.getEnvironment_hygiene()));
            evaluationContent.setText(venues.getDesc());

            attachments.clear();
            if (venues.getATTACHMENT_File().size() > 0) {
                for (int c = 0; c < venues.getATTACHMENT_File().size(); c++) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setPath(venues.getATTACHMENT_File().get(c));
                    attachments.add(imageItem);
                }
            }
            // The "1" argument and the shared handler are passed to the adapter as they stand. The
            // photo grid is refilled only in this evaluated branch.
            photoAdapter = new DeletableImageAdapter(this, attachments, "1", handler);
            photoGridView.setAdapter(photoAdapter);
        } else {
            evaluationLayout.setVisibility(View.GONE);

            // Applicant view. Only the applicant, matched by user_id against the logged-in user's
            // id, gets any buttons: evaluate once the status is "已结束", or edit and revoke while it
            // is "未确认" or "已确认".
            if (topType.equals("0")) {
                confirmButton.setVisibility(View.GONE);
                btnLayout.setVisibility(View.GONE);
                if (venues.getUser_id().equals(ap.getUserInfo().getUserId())) {
                    if ("已结束".equals(venues.getStatus())) {
                        evaluateButton.setVisibility(View.VISIBLE);
                        myBtnLayout.setVisibility(View.GONE);
                    } else if ("未确认".equals(venues.getStatus()) || "已确认".equals(venues.getStatus())) {
                        evaluateButton.setVisibility(View.GONE);
                        myBtnLayout.setVisibility(View.VISIBLE);
                    } else {
                        evaluateButton.setVisibility(View.GONE);
                        myBtnLayout.setVisibility(View.GONE);
                    }
                } else {
                    evaluateButton.setVisibility(View.GONE);
                    myBtnLayout.setVisibility(View.GONE);
                }
            } else if (topType.equals("1")) {
                evaluateButton.setVisibility(View.GONE);
                myBtnLayout.setVisibility(View.GONE);
                btnLayout.setVisibility(View.GONE);
                if ("未确认".equals(venues.getStatus())) {
                    confirmButton.setVisibility(View.VISIBLE);
                } else {
                    confirmButton.setVisibility(View.GONE);
                }
            } else if (topType.equals("2")) {
                confirmButton.setVisibility(View.GONE);
                evaluateButton.setVisibility(View.GONE);
                myBtnLayout.setVisibility(View.GONE);
                if ("已否决".equals(venues.getStatus()) || "已结束".equals(venues.getStatus()) || "已评价".equals(venues.getStatus()))
                    btnLayout.setVisibility(View.GONE);
                else btnLayout.setVisibility(View.VISIBLE);
            }
        }
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /**
     * Looks up every view and registers this activity as the click listener for the six action
     * buttons. R.id.back handled in onClick gets its listener from elsewhere.
     */
    private void initViews14() {
        setTitleText("场地申请详情");

        gridView = (GridView) findViewById(R.id.grid_view);
        addressText = (TextView) findViewById(R.id.address);
        timeText = (TextView) findViewById(R.id.time);
        statusText = (TextView) findViewById(R.id.type);
        contentText = (TextView) findViewById(R.id.content_text);
        listView = (MyListView) findViewById(R.id.my_listview);
        myBtnLayout = (LinearLayout) findViewById(R.id.my_btn_layout);
        btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
        evaluationLayout = (LinearLayout) findViewById(R.id.pingjia_layout);
        timeRatingBar = (RatingBar) findViewById(R.id.time_ratingbar);
        serviceRatingBar = (RatingBar) findViewById(R.id.service);
        healthRatingBar = (RatingBar) findViewById(R.id.health);
        evaluationContent = (TextView) findViewById(R.id.pingjia_content);
        photoGridView = (GridView) findViewById(R.id.photo_grid_view);

        // The ids pingjia, queren, bianji, chexiao, quxiao and foujue are matched again in
        // onClick, so renaming one needs both places changed.
        evaluateButton = (TextView) findViewById(R.id.pingjia);
        evaluateButton.setOnClickListener(this);

        confirmButton = (TextView) findViewById(R.id.queren);
        confirmButton.setOnClickListener(this);

        editButton = (TextView) findViewById(R.id.bianji);
        editButton.setOnClickListener(this);

        cancelApplyButton = (TextView) findViewById(R.id.chexiao);
        cancelApplyButton.setOnClickListener(this);

        cancelButton = (TextView) findViewById(R.id.quxiao);
        cancelButton.setOnClickListener(this);

        rejectButton = (TextView) findViewById(R.id.foujue);
        rejectButton.setOnClickListener(this);
    }

    /**
     * Edit and evaluate open other screens and pass the current venues. Confirm, revoke and reject
     * each show a dialog and send a status code through changeStatus, while cancel simply closes
     * the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The "1" flag is passed to ApplyVenuesAct together with the application being edited.
            case R.id.bianji:
                Intent intent = new Intent(this, ApplyVenuesAct.class);
                intent.putExtra("flag", "1");
                intent.putExtra("venues", venues);
                startActivity(intent);
                break;
            case R.id.pingjia:
                Intent intent1 = new Intent(this, EvaluationAct.class);
                intent1.putExtra("venues", venues);
                startActivity(intent1);
                break;
            // Confirm sends status "10".
            case R.id.queren:
                loadingDialog = new LoadingDialog(this, "数据加载中...");
                loadingDialog.show();
                new Thread(new StatusChangeTask("10")).start();
                break;
            // Revoke sends status "30".
            case R.id.chexiao:
                loadingDialog = new LoadingDialog(this, "数据加载中...");
                loadingDialog.show();
                new Thread(new StatusChangeTask("30")).start();
                break;
            case R.id.quxiao:
                finish();
                break;
            // The back control broadcasts refreshAction before finishing, like the hardware back
            // key.
            case R.id.back:
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(refreshAction));
                finish();
                break;
            // Reject sends status "20".
            case R.id.foujue:
                loadingDialog = new LoadingDialog(this, "数据加载中...");
                loadingDialog.show();
                new Thread(new StatusChangeTask("20")).start();
                break;
        }
    }

    /**
     * On the first back-key press, without auto-repeat, it broadcasts refreshAction and finishes.
     * The event is still passed to super, which handles back as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(refreshAction));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This must match the action that list screens register for in order to reload. It is a field
     * initializer, so it is set before any handler or click uses it.
     */
    String refreshAction = "com.oa.abc.FEAGMENT_REFRESH";

    /**
     * Carries a single status code from onClick to changeStatus on a worker thread.
     */
    private class StatusChangeTask implements Runnable {
        String status;

        public StatusChangeTask(String status) {
            this.status = status;
        }

        @Override
        public void run() {
            changeStatus(status);
        }
    }

    /**
     * Sends the id together with the new status code. A successful HTTP callback posts message 1
     * with the raw body. A network failure dismisses the dialog and shows a toast on the main
     * thread.
     */
    private void changeStatus(String status) {
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(ap);
        JSONObject cmd = requestHelper.buildCmdRequest("change_place_apply_status");
        // The condition object holds both keys, for example {"id": venues.getId(), "status": "10"}
        // for confirm.
        JSONObject cond = requestHelper.buildJson("id", venues.getId(), "status", status);
        ap.getUrl().getApiUrl();
        String signature = requestHelper.computeSignature(requestHelper.putCond(cmd, cond));
        Call<String> call = apiService.getResponse(requestHelper.putCond(cmd, cond).toString(), requestHelper.getCurrentTime(), signature);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseJson = response.body();

                    Message msg = new Message();
                    // msg.what 1 routes the body to the status-result branch, which dismisses the
                    // dialog and may finish the screen.
                    msg.what = 1;
                    msg.obj = responseJson;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                Toast.makeText(VenuesDetaiksAct.this, "网络请求失败", Toast.LENGTH_LONG).show();
            }
        });
    }

}
