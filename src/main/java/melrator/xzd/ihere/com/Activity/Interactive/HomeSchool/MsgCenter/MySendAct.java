/*
 * Shows the messages the user sent as a paged list, 20 per page, with pull-to-refresh and
 * load-more. It builds the same request as the received list but with type "send". loadMessages
 * appends the parsed messages to the shared list and posts to the handler, which refreshes the
 * adapter or shows an error toast. There is no generation counter, no page rollback and no read
 * receiver, so every reply that arrives is appended and the page number stays where load-more left
 * it.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgCenter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class MySendAct extends BaseFragmentFountActivity {
    MyApplication application;
    private SwipeToLoadLayout refreshLayout;
    private ListView listView;
    /**
     * Backs the adapter. Load callbacks append to it, a refresh clears it, and list clicks index
     * into it.
     */
    List<GroupingModule> messages = new ArrayList<GroupingModule>();
    MessageAdapter adapter;

    /**
     * page is the 1-based page last requested and total is the count from the latest successful
     * reply.
     */
    int page = 1;
    int total = 0;

    /**
     * what 0 refreshes the list; what 1 shows the String in obj as a toast.
     */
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
                    Toast.makeText(MySendAct.this, errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Reuses the received list's layout, so the view ids below are the same ones.
        setContentView(R.layout.act_my_news);

        application = (MyApplication) getApplicationContext();

        initViews();
        loadMessages();


    }

    private void initViews(){
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        listView = (ListView) findViewById(R.id.swipe_target);
        // "1" here, against "0" in MyNewsAct, is the only difference in how the adapter is set up.
        adapter = new MessageAdapter(this, messages, "1");
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list and restarts at page 1. A reply to a request sent before the
                // refresh is still appended when it arrives. The spinner is stopped at once.
                messages.clear();
                page =1 ;
                loadMessages();
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: with total 30, page 1 gives 20 < 30 and page 2 is loaded, page 2 gives
                // 40 >= 30 and loading stops. Before the first reply total is 0, so nothing more
                // is loaded.
                if(page*20 >= total){
                    Toast.makeText(MySendAct.this, "没有更多了！", Toast.LENGTH_LONG).show();
                    refreshLayout.setLoadingMore(false);
                }else{
                    // The page is bumped before the request, and it stays bumped even if that
                    // request fails.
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
                // Opens the shared detail screen, which also sends a read request for this sent
                // message.
                Intent intent = new Intent(MySendAct.this, MsgDetailAct.class);
                intent.putExtra("msg", messages.get(position));
                startActivity(intent);
            }
        });
    }

    public void loadMessages(){
        Retrofit retrofit = new Retrofit.Builder().baseUrl(application.getUrl().getApiUrl() + "/").
                addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(application);

        JSONObject cmd = helper.buildCmdRequest("single_message_center");
        // type "send" selects the user's own messages. The command and paging match the received
        // list.
        JSONObject cond = helper.buildJson("account_id", application.getAccount(), "type", "send");
        JSONObject config = new JSONObject();
        try{
            // The limit of 20 must match the 20 in the load-more check.
            config.put("limit", "20");
            config.put("pageIdx", page);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // The signature is computed over the same composed request that is sent as the body.
        String sign = helper.computeSignature(helper.putPage(helper.putCond(cmd, cond), config));
        Call<String> call = service.getResponse(helper.putPage(helper.putCond(cmd, cond), config).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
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
                            // If platform_extend is not JSON, the module id stays unset and the
                            // detail screen hides its module button.
                            try {
                                msg.setModule_id(JsonUtils.optString(new JSONObject(msg.getPlatform_extend()), "module_id"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            messages.add(msg);
                        }
                        // total is refreshed from every successful page.
                        total = JsonUtils.optInt(json, "total");
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }else{
                        // Any code other than "0" shows the server's "msg" text, and the list is
                        // left unchanged.
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(json, "msg");
                        handler.sendMessage(message);
                    }
                }catch(Exception ex){
                    // A missing or unparsable body ends here and shows the exception's message.
                    ex.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = ex.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure shows the throwable's message. Any rows already loaded stay
                // in place.
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }


}
