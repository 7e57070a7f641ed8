/*
 * Lists the SMS send records for one message and lets the user reload them or open one record's
 * text in MsgAct. onCreate reads the message id, text and title from the intent and shows a
 * loading dialog. It then builds the views and adapter in bindListeners, and only after that sends
 * the signed interactive_sms_detail request in initViews. The response replaces the contents of
 * smsList, which the adapter shares, and handler applies the result. Message 0 redraws the list
 * and ends loading; message 1 ends loading with a toast.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.aspsine.swipetoloadlayout.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Sms;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.SmsAdapter;

/**
 * 短信发送详情
 *
 */

public class MsgDetailAct extends BaseActivity {

    SwipeToLoadLayout swipeLayout;
    ListView listView;
    SmsAdapter adapter;
    TextView examNameView, refreshView;
    /**
     * smsList is shared with SmsAdapter and is cleared and refilled in place, never replaced, so
     * the adapter always sees the current records.
     */
    List<Sms> smsList = new ArrayList<Sms>();
    LoadingDialog loadingDialog;
    String messageId, msgTitle, msg;


    /**
     * This handler is also handed to SmsAdapter. Message 0 stops the refresh indicator and redraws
     * the list; message 1 dismisses the loading dialog and shows msg.obj; message 3 turns the
     * refresh indicator on with a toast and is not sent anywhere in this class.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    swipeLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    // The isShowing check lets message 0 arrive when no dialog is up, as after a
                    // pull-to-refresh.
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                case 1:
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    String content = (String) msg.obj;
                    // Prefixing with "" turns a null message into the text "null" rather than
                    // passing null to makeText.
                    Toast.makeText(MsgDetailAct.this, "" + content, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    String info = (String) msg.obj;
                    swipeLayout.setRefreshing(true);
                    Toast.makeText(MsgDetailAct.this, "" + info, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg_homeschool);

        messageId = getIntent().getStringExtra("message_id");
        msg = getIntent().getStringExtra("msg");
        msgTitle = getIntent().getStringExtra("msg_title");

        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        setTitleText("短信发送详情");
        // bindListeners must run first, because it creates swipeLayout and adapter, which handler
        // message 0 uses when the response arrives.
        bindListeners();
        initViews();
    }

    private void initViews() {
        ApiService apiService = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject c = helper.buildCmdRequest("interactive_sms_detail");
        // The flag extra is passed through unchanged, and account_id comes from ap.
        JSONObject p = helper.buildJson("message_id", messageId, "account_id", ap.getAccount(), "flag", getIntent().getStringExtra("flag"));
        String sign = helper.computeSignature(helper.putCond(c, p));
        apiService.getResponse(helper.putCond(c, p).toString(), helper.getCurrentTime(), sign).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject obj = new JSONObject(body);
                    // Only a code of "0" counts as success. Any other code shows the server's msg
                    // field as a toast and leaves smsList as it was.
                    if (JsonUtils.optString(obj, "code").equals("0")) {
                        smsList.clear();
                        JSONArray array = JsonUtils.optJsonArray(obj, "data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject temp = (JSONObject) array.get(i);
                            Sms sms = new Sms();
                            sms.setUser_id_fk(JsonUtils.optString(temp, "user_id_fk"));
                            sms.setStatus(JsonUtils.optString(temp, "status"));
                            sms.setReal_name(JsonUtils.optString(temp, "real_name"));
                            sms.setContent(JsonUtils.optString(temp, "content"));
                            sms.setCreatedate(JsonUtils.optString(temp, "createdate"));
                            sms.setContent_title(JsonUtils.optString(temp, "content_title"));
                            sms.setMobile_number(JsonUtils.optString(temp, "mobile_number"));
                            sms.setAccount_id(JsonUtils.optString(temp, "account_id"));
                            sms.setContent_id(JsonUtils.optString(temp, "content_id"));
                            smsList.add(sms);
                        }

                        // An empty result sends message 1 and then message 0. The toast reports no
                        // data, and the list is still redrawn empty with the refresh indicator
                        // stopped.
                        if (smsList.size() == 0) {
                            Message m = new Message();
                            m.what = 1;
                            m.obj = "暂无短信发送数据!";
                            handler.sendMessage(m);
                        }

                        Message m = new Message();
                        m.what = 0;
                        handler.sendMessage(m);
                    } else {
                        Message m = new Message();
                        m.what = 1;
                        m.obj = JsonUtils.optString(obj, "msg");
                        handler.sendMessage(m);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 1;
                    m.obj = e.getMessage();
                    handler.sendMessage(m);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message m = new Message();
                m.what = 1;
                m.obj = t.getMessage();
                handler.sendMessage(m);
            }
        });
    }

    private void bindListeners() {
        examNameView = (TextView) findViewById(R.id.tvexamname);
        examNameView.setVisibility(View.GONE);

        refreshView = (TextView) findViewById(R.id.refresh);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new loading dialog is created and shown on each tap before the request is
                // repeated.
                loadingDialog = new LoadingDialog(MsgDetailAct.this, "数据加载中...");
                loadingDialog.show();
                initViews();
            }
        });

        swipeLayout = (SwipeToLoadLayout) this.findViewById(R.id.swipeToLoadLayout);
        listView = (ListView) this.findViewById(R.id.swipe_target);
        adapter = new SmsAdapter(this, smsList, messageId, msgTitle, msg, handler);
        listView.setAdapter(adapter);

        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list and sending message 0 empties the visible list at once.
                // Because message 0 also calls setRefreshing(false), the pull indicator stops
                // before the new request returns.
                smsList.clear();
                Message m = new Message();
                m.what = 0;
                handler.sendMessage(m);
                initViews();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens MsgAct with this record's content; type "1" makes MsgAct display it.
                Intent intent = new Intent(MsgDetailAct.this, MsgAct.class);
                intent.putExtra("sms", smsList.get(position).getContent());
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });

    }


}
