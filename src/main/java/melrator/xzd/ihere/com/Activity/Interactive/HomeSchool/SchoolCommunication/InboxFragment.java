/*
 * Shows received teacher-to-teacher messages, ten per page, in a pull-to-refresh list, and opens a
 * detail screen for a tapped row. loadMessages sends a signed request for the current pageIndex.
 * Its asynchronous callback turns each returned row into a CampusInformation and appends it to the
 * shared messages list, then posts to handler: what 0 notifies the adapter and what 1 shows a
 * toast. Pull-to-refresh and the MSG_REFRESH local broadcast both clear the list and start again
 * from page 1, while load-more raises pageIndex. loadGeneration lets a callback drop its rows when
 * a pull-to-refresh began after its request was sent.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.SchoolCommunication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.CampusInformation;
import melrator.xzd.ihere.com.Bean.SearchViewOfficeBean;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.CampusInformationAdapter;

public class InboxFragment extends Fragment {
    /**
     * Built over the same messages list object, so rows appended or cleared in messages appear
     * after a notifyDataSetChanged call.
     */
    CampusInformationAdapter adapter;
    private EditText searchBox;
    private ListView listView;
    private SwipeToLoadLayout swipeLayout;
    /**
     * One-based page number sent as pageIdx; reset to 1 by both refresh paths and raised by one on
     * load-more.
     */
    int pageIndex = 1;
    /**
     * Overwritten from the response's "total" field on each parsed response; onLoadMore reads it
     * to decide whether to request another page.
     */
    int totalPages = 0;
    /**
     * Raised by each pull-to-refresh; for example, a page-2 request sent while this is 3 is
     * ignored if a refresh has moved it to 4 before the response arrives.
     */
    private int loadGeneration = 0;
    List<CampusInformation> messages = new ArrayList<CampusInformation>();
    /**
     * Set by the one-argument constructor, or taken from the host activity in onCreateView when
     * still null; it supplies the API base URL and the account id.
     */
    MyApplication application = null;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment; network
     * callbacks report back only through its what codes.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // msg.obj holds either the fixed no-data text or an exception's message, which
                    // can be null.
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Leaves application null, so onCreateView falls back to the activity's Application object.
     */
    public InboxFragment(){
    }

    public InboxFragment(MyApplication myApplication){
        application = myApplication;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root parameters are not resolved against
        // container.
        View view = inflater.inflate(R.layout.act_inbox,null);
        if (application == null) {
            application = (MyApplication) getActivity().getApplication();
        }
        initViews(view);
        // The first page is requested only after initViews has created the adapter, which the
        // callback's what 0 message depends on.
        loadMessages();
        //初始化广波播并注册
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MSG_REFRESH");
        // Registered here and unregistered in onDestroyView, so broadcasts reach the receiver only
        // while the view exists.
        localBroadcastManager.registerReceiver(refreshReceiver,intentFilter);
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    private void initViews(View view) {
        searchBox = (EditText) view.findViewById(R.id.edittext);
        listView = view.findViewById(R.id.swipe_target);
        swipeLayout = view.findViewById(R.id.swipeToLoadLayout);
        adapter = new CampusInformationAdapter(getActivity(), messages);
        listView.setAdapter(adapter);
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Raising the generation before clearing makes any response still in flight for
                // the old list skip its rows.
                loadGeneration++;
                messages.clear();
                pageIndex = 1;
                loadMessages();
                // The cleared list shows at once, and the refresh indicator stops without waiting
                // for the response.
                adapter.notifyDataSetChanged();
                swipeLayout.setRefreshing(false);
            }
        });
        swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page is requested only when the last response reported total equal to
                // 1; any other value, including the initial 0 before any response, shows the
                // no-more toast.
                if(totalPages != 1){
                    Toast.makeText(getActivity(),"没有更多了！",Toast.LENGTH_LONG).show();
                    swipeLayout.setLoadingMore(false);

                }else {
                    pageIndex++ ;
                    loadMessages();
                    adapter.notifyDataSetChanged();
                    swipeLayout.setLoadingMore(false);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(),SchoolMsgDetailAct.class);
                // Position i indexes messages directly, so the adapter must present rows in list
                // order.
                intent.putExtra("CampusInformation",messages.get(i));
                // The "Inbox" tag is what tells this list's entries apart from the outbox's
                // "Outbox" entries when they are opened in the same detail activity.
                intent.putExtra("tag","Inbox");
                intent.putExtra("act","0");
                getActivity().startActivity(intent);
            }
        });

    }
    /**
     * A new Retrofit client and RequestHelper are built on every call. Rows are appended to
     * messages, so a caller that wants to start over must clear the list and set pageIndex first.
     */
    public void loadMessages(){
        // Captured before the request goes out so the callback can compare it with the current
        // loadGeneration.
        final int generation = loadGeneration;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService api = retrofit.create(ApiService.class);
        final RequestHelper requestHelper = new RequestHelper(application);
        JSONObject jsonObject1 = requestHelper.buildDyCmdRequest("getData", "get_fsi_messages");//参数
        // MyGetBox selects the received box; both message-id bounds are fixed at "0", so the pages
        // differ only through pageIdx.
        JSONObject jsonObject2 = requestHelper.buildJson("acount_id", application.getAccount(),
                "get_type", "MyGetBox",//发件箱 发送盒 MySendBox；收件箱 接收盒 MyGetBox
                "msg_type", "teacher_to_teacher",
                "last_message_id", "0",
                "first_message_id", "0");
        JSONObject jsonObject3 = new JSONObject();
        try {
            // Ten rows per page; both paging values are sent as strings.
            jsonObject3.put("limit","10");
            jsonObject3.put("pageIdx",""+pageIndex);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The signature is computed over the merged command, condition and paging object. The same
        // merge is repeated to produce the request string, which is sent with the current time and
        // this signature.
        String postData = requestHelper.computeSignature(requestHelper.putPage(requestHelper.putCond(jsonObject1,jsonObject2),jsonObject3));
        api.getResponse(requestHelper.putPage(requestHelper.putCond(jsonObject1,jsonObject2),jsonObject3).toString(),
                requestHelper.getCurrentTime(),postData).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse (Call < String > call, Response < String > response){
                // Stops here for a load that was issued before the latest pull-to-refresh.
                if (generation != loadGeneration) {
                    return;
                }
                String body = "";
                JSONObject rootJson = null;
                try {
                    // For an unsuccessful HTTP response, Retrofit returns a null body, and parsing
                    // it throws into the catch below, which toasts the message.
                    body = response.body();
                    rootJson = new JSONObject(body);//根对象
                    totalPages = JsonUtils.optInt(rootJson, "total");

                    JSONObject redultJson = JsonUtils.optJsonObject(rootJson, "results");
                    // A record_count of 0 or below skips parsing and shows the no-data toast.
                    int records_count = JsonUtils.optInt(redultJson,"record_count");
                    if (records_count > 0) {
                        // Column names are mapped to indexes from the body, parseRows splits the
                        // rows using that column count, and getCell reads one named column of row
                        // i.
                        HashMap<String,Integer> keys = requestHelper.getColumnIndexMap(body);
                        String[][] result = requestHelper.parseRows(keys.size(),body);
                        if(result != null) {
                            for (int i = 0; i < result.length; i++) {
                                CampusInformation message = new CampusInformation();
                                message.setColor(requestHelper.getCell(keys,result,i,"color"));
                                message.setListnum(requestHelper.getCell(keys,result,i,"listnum"));
                                message.setMessage_id(requestHelper.getCell(keys,result,i,"message_id"));
                                message.setMsg_title(requestHelper.getCell(keys,result,i,"msg_title"));
                                message.setUsertype(requestHelper.getCell(keys,result,i,"usertype"));
                                message.setuName(requestHelper.getCell(keys,result,i,"uName"));
                                message.setStatus(requestHelper.getCell(keys,result,i,"status"));
                                message.setMsg(requestHelper.getCell(keys,result,i,"msg"));
                                message.setRead_flag(requestHelper.getCell(keys,result,i,"read_flag"));
                                message.setSend_time(requestHelper.getCell(keys,result,i,"send_time"));
                                message.setInfo_show_type(requestHelper.getCell(keys,result,i,"info_show_type"));
                                message.setUser_type_id(requestHelper.getCell(keys,result,i,"user_type_id"));
                                message.setMsgType(requestHelper.getCell(keys,result,i,"msgType"));
                                message.setType(requestHelper.getCell(keys,result,i,"type"));
                                message.setTotalCount(requestHelper.getCell(keys,result,i,"totalCount"));
                                message.setIsRead(requestHelper.getCell(keys,result,i,"isRead"));
                                message.setIsReply(requestHelper.getCell(keys,result,i,"isReply"));
                                try {
                                    // The office cell holds a JSON array. If it does not parse,
                                    // the catch keeps the row, so it is still added with its other
                                    // fields but without an office list.
                                    JSONArray officeArry = new JSONArray(requestHelper.getCell(keys,result,i,"office"));
                                    List<SearchViewOfficeBean> searchViewOfficeBeans = new ArrayList<>();
                                    for (int j = 0 ; j < officeArry.length(); j++){
                                        JSONObject officeJson = officeArry.getJSONObject(j);
                                        SearchViewOfficeBean searchViewOfficeBean = new SearchViewOfficeBean();
                                        searchViewOfficeBean.setAccount_id(JsonUtils.optString(officeJson,"account_id"));
                                        searchViewOfficeBean.setTeacher_id(JsonUtils.optString(officeJson,"teacher_id"));
                                        searchViewOfficeBean.setOffice_id(JsonUtils.optString(officeJson,"office_id"));
                                        searchViewOfficeBean.setOffice_name(JsonUtils.optString(officeJson,"office_name"));
                                        searchViewOfficeBeans.add(searchViewOfficeBean);
                                    }
                                    message.setOffice(searchViewOfficeBeans);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                message.setRow(requestHelper.getCell(keys,result,i,"row"));
                                message.setPersonal(requestHelper.getCell(keys,result,i,"personal"));
                                message.setInfo_type(requestHelper.getCell(keys,result,i,"info_type"));
                                message.setRowCount(requestHelper.getCell(keys,result,i,"rowCount"));
                                message.setReadNum(requestHelper.getCell(keys,result,i,"readNum"));
                                message.setNoReadNum(requestHelper.getCell(keys,result,i,"noReadNum"));
                                message.setSend_name(requestHelper.getCell(keys,result,i,"send_name"));
                                // Appended after rows already loaded, which is how later pages
                                // accumulate below earlier ones.
                                messages.add(message);
                            }
                            Message msg = new Message();
                            msg.what = 0;
                            // One what 0 message after the whole page, so the adapter is notified
                            // once per response.
                            handler.sendMessage(msg);
                        }else {
                            //没有返回数据
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "暂无数据";
                            handler.sendMessage(msg);
                        }
                    }else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = "暂无数据";
                        handler.sendMessage(msg);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    // Any parse or field error ends the whole page; rows already appended stay in
                    // messages but are not notified here.
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure (Call < String > call, Throwable t){
                // Transport failures, such as no connection or a timeout, report the throwable's
                // message as a toast.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
                t.printStackTrace();
            }
        });

    }
    //接收MSG_REFRESH 刷新数据
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The page is reset and the list cleared before reloading. The emptied list is shown
            // at once, and new rows arrive when a response posts what 0.
            pageIndex = 1;
            messages.clear();
            adapter.notifyDataSetChanged();
            loadMessages();
        }
    };
}
