/*
 * Lists sent teacher-to-teacher messages, ten per page, in a pull-to-refresh list, opens the
 * detail screen for a tapped row, and has a button that launches CampusNotificationLaunchAct.
 * loadMessages posts a signed request for the current pageIndex. Its callback appends parsed
 * CampusInformation rows to the shared messages list and posts a what code to handler, which
 * notifies the adapter or shows a toast. Pull-to-refresh and the MSG_REFRESH local broadcast both
 * clear the list and reload from page 1, and load-more raises pageIndex before requesting.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.SchoolCommunication;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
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
import melrator.xzd.ihere.com.adapter.InboxAdapter;

/**
 * Lint's ValidFragment check is suppressed because the class also has a constructor taking
 * MyApplication.
 */
@SuppressLint("ValidFragment")
public class OutboxFragment extends Fragment {
    /**
     * Shares the messages list object with this fragment, so list changes show once the adapter is
     * notified.
     */
    InboxAdapter adapter;
    private EditText searchBox;
    private TextView notificationButton;
    private ListView listView;
    private SwipeToLoadLayout swipeLayout;
    /**
     * One-based page number sent as pageIdx; both refresh paths reset it to 1, and load-more
     * raises it.
     */
    int pageIndex = 1;
    /**
     * Overwritten from the response's "total" field; onLoadMore requests another page only when it
     * equals 1.
     */
    int totalPages = 0;
    List<CampusInformation> messages = new ArrayList<CampusInformation>();
    /**
     * Null after the no-argument constructor until onCreateView takes the activity's Application
     * object; it provides the base URL and account id.
     */
    MyApplication application;
    /**
     * Lint's HandlerLeak check is suppressed for this anonymous Handler, which holds the fragment;
     * it runs on the looper of the thread that creates the fragment.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // A response can arrive after the fragment is detached, when getActivity()
                    // returns null, so the toast is skipped then.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    public OutboxFragment(){
    }

    public OutboxFragment(MyApplication myApplication){
        application = myApplication;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so root layout parameters are not resolved against container.
        View view = inflater.inflate(R.layout.act_outbox,null);
        if (application == null) {
            application = (MyApplication) getActivity().getApplication();
        }
        initViews(view);
        // The first page is requested after initViews, because the callback's notify needs the
        // adapter.
        loadMessages();
        //初始化广波播并注册
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MSG_REFRESH");
        // The receiver is registered here and unregistered in onDestroyView, which limits it to
        // the view's lifetime.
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
        // The outbox list uses InboxAdapter over the same CampusInformation items.
        adapter = new InboxAdapter(getActivity(), messages);
        listView.setAdapter(adapter);
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                messages.clear();
                pageIndex = 1;
                // No request is cancelled here, so a response sent before this refresh can still
                // append its rows to the cleared list.
                loadMessages();
                adapter.notifyDataSetChanged();
                // Notifies at once so the empty list shows, and stops the indicator without
                // waiting for the response.
                swipeLayout.setRefreshing(false);
            }
        });
        swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Any total other than 1, including 0 before the first response arrives, shows the
                // no-more toast instead of loading.
                if (totalPages != 1) {
                    Toast.makeText(getActivity(), "没有更多了！", Toast.LENGTH_LONG).show();
                    swipeLayout.setLoadingMore(false);

                } else {
                    pageIndex++;
                    loadMessages();
                    adapter.notifyDataSetChanged();
                    swipeLayout.setLoadingMore(false);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), SchoolMsgDetailAct.class);
                // Position i indexes messages directly, so the adapter must show rows in list
                // order.
                intent.putExtra("CampusInformation", messages.get(i));
                // The "Outbox" tag separates these entries from the inbox's "Inbox" entries in the
                // shared detail activity.
                intent.putExtra("tag", "Outbox");
                intent.putExtra("act", "0");
                getActivity().startActivity(intent);
            }
        });
        // Found after the list setup; it opens CampusNotificationLaunchAct with no extras.
        notificationButton = (TextView) view.findViewById(R.id.faqitongzhi);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),CampusNotificationLaunchAct.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Builds a new Retrofit client and RequestHelper on each call and appends results to messages,
     * so callers clear the list first when restarting from page 1.
     */
    private void loadMessages() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService api = retrofit.create(ApiService.class);
        final RequestHelper requestHelper = new RequestHelper(application);
        JSONObject jsonObject1 = requestHelper.buildDyCmdRequest("getData", "get_fsi_messages");//参数
        // MySendBox selects the sent box; both message-id bounds stay "0", so pages differ only by
        // pageIdx.
        JSONObject jsonObject2 = requestHelper.buildJson("acount_id", application.getAccount(),
                "get_type", "MySendBox",//发件箱 发送盒 MySendBox；收件箱 接收盒 MyGetBox
                "msg_type", "teacher_to_teacher",
                "last_message_id", "0",
                "first_message_id", "0");
        JSONObject jsonObject3 = new JSONObject();
        try {
            // Requests ten rows per page, with both paging values sent as strings.
            jsonObject3.put("limit", "10");
            jsonObject3.put("pageIdx", "" + pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The merged command, condition and paging object is signed. The same merge is rebuilt as
        // the request string and sent with the current time and the signature.
        String postData = requestHelper.computeSignature(requestHelper.putPage(requestHelper.putCond(jsonObject1, jsonObject2), jsonObject3));
        api.getResponse(requestHelper.putPage(requestHelper.putCond(jsonObject1, jsonObject2), jsonObject3).toString(),
                requestHelper.getCurrentTime(), postData).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = "";
                JSONObject rootJson = null;
                try {
                    // An unsuccessful HTTP response gives a null body, and the parse then throws
                    // into the catch that toasts the message.
                    body = response.body();
                    rootJson = new JSONObject(body);//根对象
                    // Read before record_count, so even an empty page updates the value onLoadMore
                    // checks.
                    totalPages = JsonUtils.optInt(rootJson, "total");
                    JSONObject redultJson = JsonUtils.optJsonObject(rootJson, "results");
                    int records_count = JsonUtils.optInt(redultJson, "record_count");
                    // A record_count of 0 or below shows the no-data toast instead of parsing
                    // rows.
                    if (records_count > 0) {
                        // Maps column names to indexes from the body; parseRows uses that column
                        // count to split rows, and getCell reads a named column for row i.
                        HashMap<String, Integer> keys = requestHelper.getColumnIndexMap(body);
                        String[][] result = requestHelper.parseRows(keys.size(), body);
                        if (result != null) {
                            for (int i = 0; i < result.length; i++) {
                                CampusInformation message = new CampusInformation();
                                message.setColor(requestHelper.getCell(keys, result, i, "color"));
                                message.setListnum(requestHelper.getCell(keys, result, i, "listnum"));
                                message.setMessage_id(requestHelper.getCell(keys, result, i, "message_id"));
                                message.setMsg_title(requestHelper.getCell(keys, result, i, "msg_title"));
                                message.setUsertype(requestHelper.getCell(keys, result, i, "usertype"));
                                message.setuName(requestHelper.getCell(keys, result, i, "uName"));
                                message.setStatus(requestHelper.getCell(keys, result, i, "status"));
                                message.setMsg(requestHelper.getCell(keys, result, i, "msg"));
                                message.setRead_flag(requestHelper.getCell(keys, result, i, "read_flag"));
                                message.setSend_time(requestHelper.getCell(keys, result, i, "send_time"));
                                message.setInfo_show_type(requestHelper.getCell(keys, result, i, "info_show_type"));
                                message.setUser_type_id(requestHelper.getCell(keys, result, i, "user_type_id"));
                                message.setMsgType(requestHelper.getCell(keys, result, i, "msgType"));
                                message.setType(requestHelper.getCell(keys, result, i, "type"));
                                message.setTotalCount(requestHelper.getCell(keys, result, i, "totalCount"));
                                message.setIsRead(requestHelper.getCell(keys, result, i, "isRead"));
                                message.setIsReply(requestHelper.getCell(keys, result, i, "isReply"));
                                try {
                                    // A malformed office array is caught locally, so the row is
                                    // still added without an office list.
                                    JSONArray officeArry = new JSONArray(requestHelper.getCell(keys, result, i, "office"));
                                    List<SearchViewOfficeBean> searchViewOfficeBeans = new ArrayList<>();
                                    for (int j = 0; j < officeArry.length(); j++) {
                                        JSONObject officeJson = officeArry.getJSONObject(j);
                                        SearchViewOfficeBean searchViewOfficeBean = new SearchViewOfficeBean();
                                        searchViewOfficeBean.setAccount_id(JsonUtils.optString(officeJson, "account_id"));
                                        searchViewOfficeBean.setTeacher_id(JsonUtils.optString(officeJson, "teacher_id"));
                                        searchViewOfficeBean.setOffice_id(JsonUtils.optString(officeJson, "office_id"));
                                        searchViewOfficeBean.setOffice_name(JsonUtils.optString(officeJson, "office_name"));
                                        searchViewOfficeBeans.add(searchViewOfficeBean);
                                    }
                                    message.setOffice(searchViewOfficeBeans);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                message.setRow(requestHelper.getCell(keys, result, i, "row"));
                                message.setPersonal(requestHelper.getCell(keys, result, i, "personal"));
                                message.setInfo_type(requestHelper.getCell(keys, result, i, "info_type"));
                                message.setRowCount(requestHelper.getCell(keys, result, i, "rowCount"));
                                message.setReadNum(requestHelper.getCell(keys, result, i, "readNum"));
                                message.setNoReadNum(requestHelper.getCell(keys, result, i, "noReadNum"));
                                message.setSend_name(requestHelper.getCell(keys, result, i, "send_name"));
                                // New rows go after those already loaded, so pages accumulate in
                                // request order.
                                messages.add(message);
                            }
                            Message msg = new Message();
                            msg.what = 0;
                            // A single what 0 message after the loop notifies the adapter once per
                            // page.
                            handler.sendMessage(msg);
                        } else {
                            //没有返回数据
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "暂无数据";
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = "暂无数据";
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // A parse error ends the page early; rows appended before it stay in messages
                    // without a what 0 notify.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures report the throwable's message, which may be null, as a toast.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
                t.printStackTrace();
            }
        });

    }

    /**
     * A broadcast resets to page 1 and clears the list before reloading. The adapter is notified
     * of the cleared list, and again when a response with rows arrives.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pageIndex = 1;
            messages.clear();
            adapter.notifyDataSetChanged();
            loadMessages();
        }
    };
}
