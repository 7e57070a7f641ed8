/*
 * Shows the details of one school message, from one of two sources chosen by the "act" intent
 * extra. When it is "0", a CampusInformation object travels in the intent and is shown at once.
 * The "tag" extra then decides between the inbox layout and the layout with read counts. For any
 * other value, the message is fetched by message_id through initViews, and the result is passed to
 * messageHandler, which fills the same views the inbox branch fills. campusInfo is the shared
 * state: it is filled from the intent or from the response, and every network call and the reply
 * button read it afterwards.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.SchoolCommunication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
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
import melrator.xzd.ihere.com.Bean.CampusInformation;
import melrator.xzd.ihere.com.Bean.SearchViewOfficeBean;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;

/**
 * Implements OnClickListener so that initViews7 can register the activity itself as the reply
 * button's listener.
 */
public class SchoolMsgDetailAct extends BaseActivity implements View.OnClickListener{
    private EditText bodyView;
    private TextView titleView;
    private View divider;
    private RelativeLayout titleBodyLayout;
    private TextView tongzhiTitleView;
    private TextView numberView;
    private TextView readCountView;
    private TextView unreadCountView;
    private ImageView pictureView;
    private RelativeLayout tongzhiLayout;
    private LinearLayout msgLayout;
    private EditText replyEditText;
    private Button replyButton;
    /**
     * Holds the shown message and is filled in one of two ways: cast from the intent extra, or
     * filled field by field in the initViews callback. markInboxRead, bindListeners,
     * messageHandler and onClick all read it, so it must be set before any of them runs.
     */
    CampusInformation campusInfo;
    /**
     * Created only on the fetch path; messageHandler dismisses it in both of its cases.
     */
    LoadingDialog loadingDialog;
    /**
     * Set only on the fetch path, from the "message_id" extra, and sent as the query condition in
     * initViews.
     */
    String messageId;
    /**
     * Only the value "Inbox" is tested; any other value takes the branch that shows the read and
     * unread counts.
     */
    String boxType;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.xiaoneitongzhidetail);
        boxType = getIntent().getStringExtra("tag");
        setTitleText("通知详情");
        // Must run before the two height adjustments, because they read titleBodyLayout and
        // replyEditText, which stay null until initViews7 binds them.
        initViews7();
        adjustTitleBodyHeight();
        adjustReplyHeight();
        // "0" means the message arrived in the intent; any other value takes the fetch path in the
        // else branch.
        if(getIntent().getStringExtra("act").equals("0")) {
            campusInfo = (CampusInformation)getIntent().getSerializableExtra("CampusInformation");

            if(boxType.equals("Inbox")) {
                markInboxRead();
                tongzhiLayout.setVisibility(View.GONE);
                msgLayout.setVisibility(View.GONE);
                bodyView.setText(campusInfo.getMsg());
                titleView.setText(campusInfo.getMsg_title());
                String msgType = campusInfo.getInfo_show_type();
                // The isReply value is shown in the reply box, and the box's visibility then
                // follows from its text: if the value is empty, the box is hidden.
                replyEditText.setText(campusInfo.getIsReply());
                if(replyEditText.getText().toString().length()==0){
                    replyEditText.setVisibility(View.GONE);
                }else{
                    replyEditText.setVisibility(View.VISIBLE);
                }
                // The reply button appears only when the show type equals this literal and no
                // reply text exists yet. For example, a matching type with an empty isReply shows
                // the button; a matching type with any reply text hides it.
                if ("信息回复".equals(msgType)){
                    if(!TextUtils.isEmpty(replyEditText.getText().toString())){
                        replyButton.setVisibility(View.GONE);
                    }else{
                        replyButton.setVisibility(View.VISIBLE);
                    }
                }else{
                    replyButton.setVisibility(View.GONE);
                }
            }else {
                tongzhiLayout.setVisibility(View.VISIBLE);
                // Only an info_type of exactly "SMS" shows msgLayout; every other value hides it.
                if (campusInfo.getInfo_type().equals("SMS")){
                    msgLayout.setVisibility(View.VISIBLE);
                }else{
                    msgLayout.setVisibility(View.GONE);
                }

                replyEditText.setVisibility(View.GONE);
                replyButton.setVisibility(View.GONE);
                bodyView.setText(campusInfo.getMsg());
                titleView.setText(campusInfo.getMsg_title());
                // Despite its name, this sends a detail request for campusInfo's message_id and
                // writes the read and unread counts into the views of tongzhiLayout.
                bindListeners();
            }
        }else{
            // Shown before the request is queued; messageHandler dismisses it whether loading
            // succeeds or fails.
            loadingDialog = new LoadingDialog(this, "数据加载中...");
            loadingDialog.show();
            messageId = getIntent().getStringExtra("message_id");
            // An empty object is created here so that the response callback can fill it in place,
            // and messageHandler can then read it.
            campusInfo = new CampusInformation();
            initViews();
        }
    }
    /**
     * Builds a signed getData request for get_fsi_messages, filtered by the account and messageId,
     * and asks for page 1 with a limit of 10. It queues the request and turns the response into
     * campusInfo fields, then posts what 0 on success or what 1 on no data or any error.
     */
    public void initViews(){
        String baseUrl = ap.getUrl().getApiUrl();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService api = retrofit.create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(ap);
        JSONObject requestMsg;
        requestMsg = requestHelper.buildDyCmdRequest("getData", "get_fsi_messages");
        JSONObject cond = requestHelper.buildJson(
                "acount_id", ap.getAccount(),
                "get_type", "MyGetBox",
                "msg_type", "teacher_to_teacher",
                "last_message_id", "0",
                "first_message_id", "0",
                "message_id", messageId
        );

        JSONObject pageJson;
        pageJson = new JSONObject();
        try {
            pageJson.put("limit", "10");
            pageJson.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signature is computed over the cond- and page-augmented request JSON, built by the
        // same calls as the payload sent on the next line.
        String sign = requestHelper.computeSignature(requestHelper.putPage(requestHelper.putCond(requestMsg, cond), pageJson));
        Call<String> call = api.getResponse(requestHelper.putPage(requestHelper.putCond(requestMsg, cond), pageJson).toString(), requestHelper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject obj = new JSONObject(json);
                    // The count is read from the "results" object; a count of zero or less ends in
                    // what 1, just like a parse failure.
                    int recordCount = JsonUtils.optInt(JsonUtils.optJsonObject(obj, "results"), "record_count");
                    if (recordCount > 0) {
                        // Maps column names to indexes, so that getCell can look each field up by
                        // name in the parsed row array, which has as many columns as the map has
                        // entries.
                        HashMap<String, Integer> map = requestHelper.getColumnIndexMap(json);
                        String[][] rows = requestHelper.parseRows(map.size(), json);
                        if (rows != null) {
                            // Each row writes into the same campusInfo, so after the loop the
                            // object holds the values of the last row.
                            for (int i = 0; i < rows.length; i++) {
                                campusInfo.setColor(requestHelper.getCell(map, rows, i, "color"));
                                campusInfo.setListnum(requestHelper.getCell(map, rows, i, "listnum"));
                                campusInfo.setMessage_id(requestHelper.getCell(map, rows, i, "message_id"));
                                campusInfo.setMsg_title(requestHelper.getCell(map, rows, i, "msg_title"));
                                campusInfo.setUsertype(requestHelper.getCell(map, rows, i, "usertype"));
                                campusInfo.setuName(requestHelper.getCell(map, rows, i, "uName"));
                                campusInfo.setStatus(requestHelper.getCell(map, rows, i, "status"));
                                campusInfo.setMsg(requestHelper.getCell(map, rows, i, "msg"));
                                campusInfo.setRead_flag(requestHelper.getCell(map, rows, i, "read_flag"));
                                campusInfo.setSend_time(requestHelper.getCell(map, rows, i, "send_time"));
                                campusInfo.setInfo_show_type(requestHelper.getCell(map, rows, i, "info_show_type"));
                                campusInfo.setUser_type_id(requestHelper.getCell(map, rows, i, "user_type_id"));
                                campusInfo.setMsgType(requestHelper.getCell(map, rows, i, "msgType"));
                                campusInfo.setType(requestHelper.getCell(map, rows, i, "type"));
                                campusInfo.setTotalCount(requestHelper.getCell(map, rows, i, "totalCount"));
                                campusInfo.setIsRead(requestHelper.getCell(map, rows, i, "isRead"));
                                campusInfo.setIsReply(requestHelper.getCell(map, rows, i, "isReply"));
                                JSONObject officeObject = null;
                                // The office cell is parsed as a JSON array of office objects. If
                                // parsing fails, the error is only logged and setOffice is
                                // skipped, while the fields set before and after this block are
                                // still applied.
                                try {
                                    JSONArray officeArray = new JSONArray(requestHelper.getCell(map, rows, i, "office"));
                                    List<SearchViewOfficeBean> list = new ArrayList<SearchViewOfficeBean>();
                                    for (int k = 0; k < officeArray.length(); k++) {
                                        officeObject = officeArray.getJSONObject(k);
                                        SearchViewOfficeBean bean = new SearchViewOfficeBean();
                                        bean.setAccount_id(JsonUtils.optString(officeObject, "account_id"));
                                        bean.setTeacher_id(JsonUtils.optString(officeObject, "teacher_id"));
                                        bean.setOffice_id(JsonUtils.optString(officeObject, "office_id"));
                                        bean.setOffice_name(JsonUtils.optString(officeObject, "office_name"));
                                        list.add(bean);
                                    }
                                    campusInfo.setOffice(list);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                campusInfo.setRow(requestHelper.getCell(map, rows, i, "row"));
                                campusInfo.setPersonal(requestHelper.getCell(map, rows, i, "personal"));
                                campusInfo.setInfo_type(requestHelper.getCell(map, rows, i, "info_type"));
                                campusInfo.setRowCount(requestHelper.getCell(map, rows, i, "rowCount"));
                                campusInfo.setReadNum(requestHelper.getCell(map, rows, i, "readNum"));
                                campusInfo.setNoReadNum(requestHelper.getCell(map, rows, i, "noReadNum"));
                                campusInfo.setSend_name(requestHelper.getCell(map, rows, i, "send_name"));

                            }

                            // what 0 is posted only when rows were parsed; a null rows result and
                            // a zero record count both post what 1.
                            Message message = new Message();
                            message.what = 0;
                            messageHandler.sendMessage(message);
                        }else{
                            Message message = new Message();
                            message.what = 1;
                            message.obj = "暂无数据";
                            messageHandler.sendMessage(message);
                        }
                    }else{
                        Message message = new Message();
                        message.what = 1;
                        message.obj = "暂无数据";
                        messageHandler.sendMessage(message);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable e) {
                Message message = new Message();
                message.what = 1;
                message.obj = e.getMessage();
                messageHandler.sendMessage(message);
                e.printStackTrace();

            }
        });
    }
    // what == 0: details loaded and shown; what == 1: loading failed, the screen closes
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Case 0 repeats the inbox branch of onCreate with the fetched data; case 1 shows a
            // fixed toast and closes the activity.
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The read report is sent here rather than in onCreate, because on this path
                    // message_id is known only after the response fills campusInfo.
                    markInboxRead();
                    tongzhiLayout.setVisibility(View.GONE);
                    msgLayout.setVisibility(View.GONE);
                    bodyView.setText(campusInfo.getMsg());
                    titleView.setText(campusInfo.getMsg_title());
                    String msgType = campusInfo.getInfo_show_type();
                    replyEditText.setText(campusInfo.getIsReply());
                    if(replyEditText.getText().toString().length()==0){
                        replyEditText.setVisibility(View.GONE);
                    }else{
                        replyEditText.setVisibility(View.VISIBLE);
                    }
                    if ("信息回复".equals(msgType)){
                        if(!TextUtils.isEmpty(replyEditText.getText().toString())){
                            replyButton.setVisibility(View.GONE);
                        }else{
                            replyButton.setVisibility(View.VISIBLE);
                        }
                    }else{
                        replyButton.setVisibility(View.GONE);
                    }
                    // The check guards against dismissing a dialog that is no longer showing.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 1:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(SchoolMsgDetailAct.this, "详情获取失败!", Toast.LENGTH_LONG).show();
                    // Closes the screen after a failed load, so an empty detail view is never left
                    // open.
                    finish();
                    break;
            }
        }
    };

    /**
     * Posts detail_fsi_messages for the current message and, on success, shows the read and unread
     * counts and their total.
     */
    private void bindListeners(){
        String baseUrl = ap.getUrl().getApiUrl();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService api = retrofit.create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(ap);
        JSONObject requestMsg = requestHelper.buildCmdRequest("detail_fsi_messages");
        // Uses the message_id of the campusInfo taken from the intent; this method is called only
        // on that path.
        JSONObject cond = requestHelper.buildJson(
                "message_id", campusInfo.getMessage_id()
        );
        String sign = requestHelper.computeSignature(requestHelper.putCond(requestMsg, cond));
        Call<String> call = api.getResponse(requestHelper.putCond(requestMsg, cond).toString(), requestHelper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject obj = new JSONObject(json);
                    // Both counts are top-level fields of the response. For example, 3 unread and
                    // 5 read give "(已读 5", "未读 3)" and "8人".
                    int rec_count = JsonUtils.optInt(obj, "teacherUnreadCount");
                    int rec_count1 = JsonUtils.optInt(obj, "teacherReadCount");
                    // The views are updated directly in the callback, which relies on Retrofit
                    // delivering callbacks on the Android main thread by default.
                    readCountView.setText("(已读 "+rec_count1);
                    unreadCountView.setText("未读 "+rec_count+")");
                    numberView.setText((rec_count+rec_count1)+"人");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable e) {
                e.printStackTrace();
            }
        });
    }
    // Reports to the server that the current user has read this message
    private void markInboxRead(){
        // Sends the read report for the current user and campusInfo's message_id. The response is
        // only parsed; nothing on screen depends on it, and failures are only logged.
        String baseUrl = ap.getUrl().getApiUrl();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService api = retrofit.create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(ap);
        JSONObject requestMsg = requestHelper.buildCmdRequest("inbox_fsi_messages_read");
        // The receiving user is the logged-in user from the user info, so the report marks the
        // message as read for that user only.
        JSONObject cond = requestHelper.buildJson(
                "recv_user_id", ap.getUserInfo().getUserId(),
                "message_id", campusInfo.getMessage_id()

        );
        String sign = requestHelper.computeSignature(requestHelper.putCond(requestMsg, cond));
        Call<String> call = api.getResponse(requestHelper.putCond(requestMsg, cond).toString(), requestHelper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    new JSONObject(json);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable e) {
                e.printStackTrace();
            }
        });
    }
    /**
     * Sets the reply box to 28% of the display height; for example, a 2000 px tall display gives a
     * box 560 px tall after the cast truncates.
     */
    private void adjustReplyHeight(){
        WindowManager wm = getWindowManager();

       int height = wm.getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams lp1 = replyEditText.getLayoutParams();
      replyEditText.getLayoutParams();
        // The cast to int drops the fraction, so 1999 px gives 559 px rather than 559.72.
        lp1.height = (int) (height * 0.28);
        replyEditText.setLayoutParams(lp1);

    }
    /**
     * Sets the title and body area to 48% of the display height; for example, 2000 px gives 960
     * px.
     */
    private void adjustTitleBodyHeight(){
        WindowManager wm = getWindowManager();

        wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        ViewGroup.LayoutParams lp1 = titleBodyLayout.getLayoutParams();
        titleBodyLayout.getLayoutParams();
        lp1.height = (int) (height * 0.48);
        // Both adjustments change the existing layout params object and set it back, so its other
        // layout values are kept.
        titleBodyLayout.setLayoutParams(lp1);

    }
    /**
     * Of the ids handled here, only faqibutton gets a listener in initViews7; the back and layout
     * ids take effect only if a listener is registered for them elsewhere.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back){
            finish();
        }else if(v.getId() == R.id.rltongzhi){
        }else if(v.getId() == R.id.msg_layout){
        }else if(v.getId() == R.id.faqibutton){
            // Passes the whole campusInfo to ReplayMsgAct as the "msg" extra, then closes this
            // screen, so going back from the reply screen skips this one.
            Intent intent = new Intent(SchoolMsgDetailAct.this,ReplayMsgAct.class);
            intent.putExtra("msg",campusInfo);
            startActivity(intent);
            finish();
        }
    }
    /**
     * Binds every view field by id and must run before any method that touches them. It registers
     * this activity as the click listener for replyButton only.
     */
    private void initViews7(){
        titleView = (TextView)findViewById(R.id.tvtitle);
        divider = findViewById(R.id.xian);
        bodyView = (EditText)findViewById(R.id.tvbody);
        titleBodyLayout = (RelativeLayout)findViewById(R.id.rltitlebody);
        tongzhiTitleView = (TextView)findViewById(R.id.tvtongzhi);
        numberView = (TextView)findViewById(R.id.tvnumber);
        readCountView = (TextView)findViewById(R.id.tvyidu);
        unreadCountView = (TextView)findViewById(R.id.tvweidu);
        pictureView = (ImageView)findViewById(R.id.ivtupian);
        tongzhiLayout = (RelativeLayout)findViewById(R.id.rltongzhi);
        msgLayout = (LinearLayout)findViewById(R.id.msg_layout);
        replyEditText = (EditText)findViewById(R.id.edtext);
        replyButton = (Button)findViewById(R.id.faqibutton);
        replyButton.setOnClickListener(this);
    }
}
