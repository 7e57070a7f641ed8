/*
 * Shows one message passed in the "msg" extra and reports it to the server as read. Once the
 * server answers with code "0", it sends a local broadcast carrying the message id, which the
 * received-message list uses to flip its read flag. When the message has a module id, a button
 * opens the related module, built from the message's platform_extend JSON.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgCenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseFontAct;
import melrator.xzd.ihere.com.Bean.GroupingModule;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.Utils.IntentRouter;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;

public class MsgDetailAct extends BaseFontAct {
    GroupingModule message;
    private TextView titleText, contextText, sendPeopleText, sendTimeText, checkFunction;
    /**
     * This must be the same action string that MyNewsAct registers its receiver for, or the read
     * state is never updated there.
     */
    String readAction = "melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgCenter.Read";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg_detail);
        setTitleText("消息详情");

        // Without the extra, no view is filled and no read request is sent.
        message = (GroupingModule) getIntent().getSerializableExtra("msg");
        if(message != null) {
            initViews();
            markAsRead();
        }

    }

    /**
     * Sends the signed command "single_message_set_read" with the message id and account id. The
     * reply is handled asynchronously and does not block the screen.
     */
    private void markAsRead(){
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").
                addConverterFactory(ScalarsConverterFactory.create()).build() ;
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);

        JSONObject cmd = helper.buildCmdRequest("single_message_set_read");
        JSONObject cond =helper.buildJson("message_id", message.getMessage_id(), "account_id", app.getAccount());

        // The signature and the sent body both come from putCond(cmd, cond), so both calls must
        // use the same arguments or the signature won't match the payload.
        String sign = helper.computeSignature(helper.putCond(cmd, cond));
        Call<String> call = service.getResponse(helper.putCond(cmd, cond).toString(), helper.getCurrentTime(), sign);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String str = response.body();
                    JSONObject json = new JSONObject(str);
                    // Only code "0" triggers the broadcast. Other codes, an empty body or a parse
                    // error are only logged, so the list keeps showing the message as unread.
                    if(JsonUtils.optString(json, "code").equals("0")){
                        // A local broadcast stays inside the app process and reaches MyNewsAct if
                        // it is still alive.
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MsgDetailAct.this);
                        Intent intent = new Intent(readAction);
                        intent.putExtra("msg_id", message.getMessage_id());
                        localBroadcastManager.sendBroadcast(intent);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void initViews(){
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(message.getTitle());

        contextText = (TextView) findViewById(R.id.context_text);
        contextText.setText(message.getContent());

        sendPeopleText = (TextView) findViewById(R.id.send_people);
        sendPeopleText.setText(message.getReal_name());

        sendTimeText = (TextView) findViewById(R.id.send_time);
        sendTimeText.setText(DateUtils.formatChineseDateTime(message.getDatetime()));

        checkFunction = (TextView) findViewById(R.id.check_function);
        // An empty or null module id hides the button, and no click handler is set.
        if(TextUtils.isEmpty(message.getModule_id())){
            checkFunction.setVisibility(View.GONE);
        }else{
            checkFunction.setVisibility(View.VISIBLE);
            checkFunction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        JSONObject json = new JSONObject();
                        // platform_extend is nested under the key "extra" before routing. If it is
                        // not valid JSON, the exception is caught and nothing opens.
                        json.put("extra", new JSONObject(message.getPlatform_extend()));
                        Intent intent = IntentRouter.buildModuleIntent(MsgDetailAct.this, json.toString());
                        startActivity(intent);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }
    }


}
