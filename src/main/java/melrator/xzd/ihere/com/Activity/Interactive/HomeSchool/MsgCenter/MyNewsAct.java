/*
 * Shows the received messages as a paged list, 20 per page, with pull-to-refresh and load-more.
 * loadMessages sends a signed request for the current page. Its callback appends the parsed
 * messages to the shared list and posts to the handler, which either refreshes the adapter or
 * shows an error toast. A counter that each refresh increases lets stale replies be dropped, and
 * undoPage rolls the page number back after a failed load-more. A local broadcast from the detail
 * screen marks a message as read in place.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgCenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseFragmentFountActivity;
import melrator.xzd.ihere.com.Bean.GroupingModule;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.MessageAdapter;

public class MyNewsAct extends BaseFragmentFountActivity {
    MyApplication application;
    private SwipeToLoadLayout refreshLayout;
    private ListView listView;
    /**
     * Backs the adapter. Load callbacks append to it, a refresh clears it, the read receiver edits
     * it, and list clicks index into it.
     */
    List<GroupingModule> messages = new ArrayList<GroupingModule>();
    MessageAdapter adapter;
    LocalBroadcastManager localBroadcastManager;

    /**
     * Must equal MsgDetailAct's readAction.
     */
    String action = "melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgCenter.Read";

    /**
     * page is the 1-based page last requested and total is the count the server reported.
     * loadGeneration goes up on each refresh so that older replies can be recognised.
     */
    int page = 1;
    int total = 0;
    int loadGeneration = 0;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    String errMsg = (String) msg.obj;
                    Toast.makeText(MyNewsAct.this, errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Sets isRead to "1" on every message whose id matches "msg_id". An absent or empty id is
     * ignored.
     */
    BroadcastReceiver readReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && !TextUtils.isEmpty(intent.getStringExtra("msg_id"))){
                for(int i=0; i<messages.size(); i++){
                    if(messages.get(i).getMessage_id().equals(intent.getStringExtra("msg_id")))
                        messages.get(i).setIsRead("1");
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.act_my_news);

        application = (MyApplication) getApplicationContext();

        initViews();
        loadMessages();

        // The receiver is registered here and unregistered in onDestroy. A read broadcast sent
        // while this activity is gone is not seen.
        localBroadcastManager = LocalBroadcastManager.getInstance(MyNewsAct.this);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(action);
        localBroadcastManager.registerReceiver(readReceiver,intentFilter);



    }

    private void initViews(){
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        listView = (ListView) findViewById(R.id.swipe_target);
        // The sent list passes "1" here instead of "0".
        adapter = new MessageAdapter(this, messages, "0");
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list, restarts at page 1 and bumps the generation, so replies to
                // earlier requests are discarded in onResponse. The notify right after shows the
                // now-empty list, because the load is asynchronous. The spinner is stopped at once
                // rather than when the reply arrives.
                messages.clear();
                page =1 ;
                loadGeneration++;
                loadMessages();
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: with total 45, page 1 gives 20 < 45 and page 2 is loaded, page 2 gives
                // 40 < 45 and page 3 is loaded, page 3 gives 60 >= 45 and loading stops. Before
                // any reply total is 0, so nothing more is loaded.
                if(page*20 >= total){
                    Toast.makeText(MyNewsAct.this, "没有更多了！", Toast.LENGTH_LONG).show();
                    refreshLayout.setLoadingMore(false);
                }else{
                    // The page is bumped before the request so loadMessages asks for the next
                    // page. undoPage undoes this if the request fails.
                    page++;
                    loadMessages();
                    adapter.notifyDataSetChanged();
                    refreshLayout.setLoadingMore(false);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped GroupingModule as the serializable "msg" extra that
                // MsgDetailAct reads.
                Intent intent = new Intent(MyNewsAct.this, MsgDetailAct.class);
                intent.putExtra("msg", messages.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps the broadcast manager from holding and calling a destroyed
        // activity.
        localBroadcastManager.unregisterReceiver(readReceiver);
        super.onDestroy();
    }

    /**
     * Steps the page back only when the failed request belongs to the current generation, was not
     * page 1, and the page has not moved since. Example: the page goes from 2 to 3 and the request
     * for 3 fails, so the page returns to 2 and the next load-more asks for 3 again. After a
     * refresh, or once another load-more has reached 4, nothing changes.
     */
    private void undoPage(int requestGeneration, int requestPage){
        if(requestGeneration == loadGeneration && requestPage > 1 && page == requestPage)
            page = requestPage - 1;
    }

    public void loadMessages(){
        Retrofit retrofit = new Retrofit.Builder().baseUrl(application.getUrl().getApiUrl() + "/").
                addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(application);

        JSONObject cmd = helper.buildCmdRequest("single_message_center");
        JSONObject cond = helper.buildJson("account_id", application.getAccount(), "type", "receive");
        JSONObject config = new JSONObject();
        try{
            // The limit of 20 must match the 20 used in the load-more check.
            config.put("limit", "20");
            config.put("pageIdx", page);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // The signature is computed over the same composed request that is sent as the body.
        String sign = helper.computeSignature(helper.putPage(helper.putCond(cmd, cond), config));
        Call<String> call = service.getResponse(helper.putPage(helper.putCond(cmd, cond), config).toString(), helper.getCurrentTime(), sign);
        // Captures the generation and page as they are when sent, for comparison when the reply
        // arrives.
        final int requestGeneration = loadGeneration;
        final int requestPage = page;
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply from before a refresh is dropped with no toast and no page rollback.
                if(requestGeneration != loadGeneration) return;
                try{
                    String str = response.body();
                    JSONObject json = new JSONObject(str);
                    if(JsonUtils.optString(json, "code").equals("0")) {
                        JSONArray array = JsonUtils.optJsonArray(json, "results");
                        for(int i=0; i<array.length(); i++){
                            JSONObject temp = array.getJSONObject(i);
                            GroupingModule msg = new GroupingModule();
                            msg.setMessage_id(JsonUtils.optString(temp, "message_id"));
                            msg.setTitle(JsonUtils.optString(temp, "title"));
                            msg.setContent(JsonUtils.optString(temp, "content"));
                            msg.setCreatedate(JsonUtils.optString(temp, "createdate"));
                            msg.setReal_name(JsonUtils.optString(temp, "real_name"));
                            msg.setIsRead(JsonUtils.optString(temp, "isRead"));
                            // The detail screen formats datetime, so it is filled from createdate.
                            msg.setDatetime(msg.getCreatedate());
                            msg.setPlatform_extend(JsonUtils.optString(temp, "platform_extend"));
                            // module_id is read from the platform_extend JSON. If that is not
                            // JSON, the module id stays unset and the detail screen hides its
                            // module button.
                            try {
                                msg.setModule_id(JsonUtils.optString(new JSONObject(msg.getPlatform_extend()), "module_id"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            messages.add(msg);
                        }
                        // total is updated from every successful page and drives the load-more
                        // check.
                        total = JsonUtils.optInt(json, "total");
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }else{
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(json, "msg");
                        // Rolls the page back before the error is posted, so a retry asks for the
                        // same page.
                        undoPage(requestGeneration, requestPage);
                        handler.sendMessage(message);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = ex.getMessage();
                    undoPage(requestGeneration, requestPage);
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure is not checked against the generation here. undoPage still
                // applies its own check, but the toast is shown either way.
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                undoPage(requestGeneration, requestPage);
                handler.sendMessage(message);
            }
        });
    }
}
