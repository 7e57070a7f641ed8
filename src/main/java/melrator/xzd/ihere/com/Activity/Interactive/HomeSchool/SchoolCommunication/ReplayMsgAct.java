/*
 * Shows the title and body of one message passed in the "msg" extra and lets the user send a text
 * reply. onCreate reads the message, finds the views through initViews6, and sizes the body area
 * and reply box from the screen height. It then hides the notice and message-list layouts and
 * fills the fields. The reply button calls sendReply, which posts a signed "upload_fsi_messages"
 * request that links the reply to the original through reply_sendid, and closes the screen when
 * the server reports success.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.SchoolCommunication;

import android.os.Bundle;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.CampusInformation;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;

public class ReplayMsgAct extends BaseActivity {

    private LinearLayout messageLayout;
    private RelativeLayout noticeLayout;
    private ImageView pictureImage;
    private TextView unreadText;
    private TextView readText;
    private TextView numberText;
    private TextView noticeText;
    private RelativeLayout bodyLayout2;
    private EditText bodyEdit;
    private View divider;
    private TextView titleText5;
    private EditText replyEdit;
    private Button replyButton;

    /**
     * Must be present in the launching intent, because onCreate and the reply button read it
     * without a null check.
     */
    CampusInformation message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiaoneitongzhidetail);
        message = (CampusInformation) getIntent().getSerializableExtra("msg");
        setTitleText("通知详情");
        // initViews6 must run first, because bindListeners and initViews resize views that it
        // finds.
        initViews6();
        bindListeners();
        initViews();
        {
            noticeLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);

            bodyEdit.setText(message.getMsg());
            titleText5.setText(message.getMsg_title());
            String post = message.getInfo_show_type();
            // The reply box is filled in advance with the message's isReply value.
            replyEdit.setText(message.getIsReply());
            replyEdit.setVisibility(View.VISIBLE);
            replyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the reply box to 28% of the screen height; for example, a 1920 px screen gives 537 px
     * after truncation.
     */
    private void initViews() {
        WindowManager windowManager = getWindowManager();
        int gao = windowManager.getDefaultDisplay().getHeight();

        ViewGroup.LayoutParams params2 = replyEdit.getLayoutParams();
        params2 = replyEdit.getLayoutParams();
        params2.height = (int) (gao * 0.28);
        replyEdit.setLayoutParams(params2);

    }
    /**
     * Sets the title-and-body area to 48% of the screen height; for example, a 1920 px screen
     * gives 921 px.
     */
    private void bindListeners() {
        WindowManager windowManager2 = getWindowManager();
        int kuan2 = windowManager2.getDefaultDisplay().getWidth();
        int gao2 = windowManager2.getDefaultDisplay().getHeight();

        ViewGroup.LayoutParams params3 = bodyLayout2.getLayoutParams();
        params3 = bodyLayout2.getLayoutParams();
        params3.height = (int) (gao2 * 0.48);
        bodyLayout2.setLayoutParams(params3);

    }
    private void initViews6() {
        titleText5 = (TextView) findViewById(R.id.tvtitle);
        divider = findViewById(R.id.xian);
        bodyEdit = (EditText) findViewById(R.id.tvbody);
        bodyLayout2 = (RelativeLayout) findViewById(R.id.rltitlebody);
        noticeText = (TextView) findViewById(R.id.tvtongzhi);
        numberText = (TextView) findViewById(R.id.tvnumber);
        readText = (TextView) findViewById(R.id.tvyidu);
        unreadText = (TextView) findViewById(R.id.tvweidu);
        pictureImage = (ImageView) findViewById(R.id.ivtupian);
        noticeLayout = (RelativeLayout) findViewById(R.id.rltongzhi);
        messageLayout = (LinearLayout) findViewById(R.id.msg_layout);
        replyEdit = (EditText) findViewById(R.id.edtext);
        replyButton = (Button) findViewById(R.id.faqibutton);

        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the original message id as the first argument, which becomes
                // reply_sendid, and an empty title.
                sendReply(message.getMessage_id(),replyEdit.getText().toString(),"");
            }
        });
    }
    /**
     * userId here holds the id of the message being answered; recv_user_id is sent empty, and the
     * reply is always plain text ("text", type "0", "普通信息").
     */
    public void sendReply( String userId, String content, String title) {

        //实例化请求服务接口类
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        //请求参数构建助手
        RequestHelper mHelper = new RequestHelper(ap);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //创建指令
        JSONObject jsonCmd = mHelper.buildDyCmdRequest("appendData", "upload_fsi_messages");
        //创建内容格式

        JSONObject jsonCondContext = mHelper.buildJson(
                "content_title", title,
                "task_start_time", simpleDateFormat.format(new Date(System.currentTimeMillis())),
                "send_user_role_id", "",
                "wechat_type", "0",
                "content_big", "",
                "reply_time", simpleDateFormat.format(new Date(System.currentTimeMillis())),
                "info_type", "text",
                "content_option", "",
                "ATTACHMENT", "",
                "info_show_type", "普通信息",
                "type", "0",
                "content_type", "simple",
                "send_user_id", ap.getUserInfo().getUserId(),
                "recv_user_id", "",
                "reply_sendid", userId,
                "msg_type", "teacher_to_teacher",
                "reply_time", simpleDateFormat.format(new Date(System.currentTimeMillis())),
                "expiry", simpleDateFormat.format(new Date(System.currentTimeMillis())),
                "send_form", "0",
                "content", content,
                "dept_id", ""
        );
        //数据签名
        String sign = mHelper.computeSignature(mHelper.putCond(jsonCmd, jsonCondContext));
        //请求参数（此处由成员名和参数值构成，需要做成json字符串的形式）
        String jsonReqNor = mHelper.putCond(jsonCmd, jsonCondContext).toString();
        //请求执行
        Call<String> call = apiService.getResponse(
                jsonReqNor,
                mHelper.getCurrentTime(),
                sign);
        // A response code of 0 shows the server message and closes the screen; any other code, a
        // bad body or a network failure only shows a message, so the reply can be sent again.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    int code = JsonUtils.optInt(jsonObject, "code");
                    String msg = JsonUtils.optString(jsonObject, "msg");
                    if (code != 0) {

                        Toast.makeText(ReplayMsgAct.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ReplayMsgAct.this, msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ReplayMsgAct.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(ReplayMsgAct.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
