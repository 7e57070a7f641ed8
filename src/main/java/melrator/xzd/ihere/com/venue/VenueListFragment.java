/*
 * Lists place applications page by page, 15 rows per request, with the request's flag and status
 * conditions chosen from category and status. loadVenues appends each page's rows to venues and
 * then always sends handler message 1. That message updates the empty view, stops whichever swipe
 * indicator loadType names, reapplies any active search and refreshes the adapter. Pull-to-refresh
 * and the local refresh broadcast restart at page 1, while load-more advances page only while it
 * is below totalPages. search filters venues on the device into shownVenues, and row taps read
 * from that list, so the adapter and shownVenues are kept on the same list.
 */
package melrator.xzd.ihere.com.venue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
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

import melrator.xzd.ihere.com.Activity.SchoolManage.Venue.VenuesDetaiksAct;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Venues;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.MeetingListAdapter2;

public class VenueListFragment extends Fragment {
    SwipeToLoadLayout swipeLayout;
    ListView listView;
    MeetingListAdapter2 adapter;
    TextView emptyView;
    LoadingDialog loadingDialog;
    /**
     * Status selector given by the creator; together with category it picks the conditions
     * loadVenues sends.
     */
    String status = "0";
    /**
     * Every row loaded so far across pages; the adapter built in onCreateView holds this same
     * list, so changes made here show after a notify.
     */
    List<Venues> venues = new ArrayList<>();
    // The list the adapter shows (the filtered copy after a search); row taps index into it.
    List<Venues> shownVenues = venues;
    // The last query passed to search(), reapplied when a load finishes
    String searchQuery;
    /**
     * Page index sent as pageIdx, starting at 1; set back to 1 before each full reload.
     */
    private int page = 1;
    /**
     * 0 after a pull-to-refresh, 1 after load-more, -1 before either has happened; handler uses it
     * to stop the matching indicator.
     */
    int loadType = -1;
    /**
     * Taken from the reply's total field; it stays 0 until the first successful reply, so a
     * load-more before then gets the no-more toast.
     */
    int totalPages = 0;

    /**
     * Message 1 follows every load, whether it succeeded or failed; message 2 follows a load-more
     * attempted at or past the last page.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (venues.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                if (loadType == 0) {
                    swipeLayout.setRefreshing(false);
                } else if (loadType == 1) {
                    swipeLayout.setLoadingMore(false);
                }
                if (shownVenues != venues && getActivity() != null) {
                    filterVenues(searchQuery);
                }
                adapter.notifyDataSetChanged();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } else if (msg.what == 1) {
                // Emptiness is judged on the full venues list, whatever the search is currently
                // showing.
                if (venues.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                // With loadType -1, as on the first load, neither indicator is touched and only
                // the dialog marks progress.
                if (loadType == 0) {
                    swipeLayout.setRefreshing(false);
                } else if (loadType == 1) {
                    swipeLayout.setLoadingMore(false);
                }
                // A filtered copy is on screen, so it is rebuilt from the updated venues; without
                // this, new rows would reach venues but not the list. getActivity is checked
                // because filterVenues builds an adapter with it.
                if (shownVenues != venues && getActivity() != null) {
                    filterVenues(searchQuery);
                }
                adapter.notifyDataSetChanged();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } else if (msg.what == 2){
                // Only the load-more listener sends 2, so only that indicator needs stopping.
                swipeLayout.setLoadingMore(false);
                Toast.makeText(getActivity(), "没有更多了！", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * The query is saved so handler can reapply it after each load.
     */
    public void search(String charSequence){
        searchQuery = charSequence;
        filterVenues(charSequence);
    }

    /**
     * Action a local broadcast must carry for refreshReceiver to reload from page 1.
     */
    String refreshAction = "com.oa.abc.FEAGMENT_REFRESH";
    /**
     * 搜索关键字过滤有关联的数据
     *
     * @param filterStr 关键字
     */
    private void filterVenues(String filterStr) {
//    搜索的数据源
        ArrayList<Venues> filterDateList = new ArrayList<>();
//    判断关键字是否为空，为空就把初始数据添加到搜索数据源内
        if (TextUtils.isEmpty(filterStr)) {
            // An empty or null query selects every loaded row.
            filterDateList.addAll(venues);
        } else {
            filterDateList.clear();
            //   不为空就遍历初始数据源内的数据
            for (Venues model : venues) {
                String name = model.getPlace_name();
                String content = model.getRemark();
                // Matching uses case-sensitive String.contains on the trimmed place name or
                // remark, and the query itself is not trimmed. For example, query "Hall" matches a
                // place named " Main Hall ", but "hall" does not.
                if (name.trim().contains(filterStr) || content.trim().contains(filterStr)) {
                    //      将有联系的数据添加到搜索源内
                    filterDateList.add(model);
                }
            }
        }
        //      判断搜索源是否为空，不是就设置为适配器的新数据源
        if (filterDateList.size() != 0){
            // A match builds a new adapter over the filtered copy (over venues itself for an empty
            // query), while venues keeps the full list. When nothing matches, the previous adapter
            // stays, so the list is left as it was.
            shownVenues = TextUtils.isEmpty(filterStr) ? venues : filterDateList;
            adapter = new MeetingListAdapter2(getActivity(), shownVenues, category);
            listView.setAdapter(adapter);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Reloads from page 1, which empties venues first; loadType is not changed here, so handler
     * acts on whatever value the last swipe set.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            page = 1;
            loadVenues();
        }
    };

    // 列表分类界面
    int category;

    /**
     * Empty constructor used when the system recreates the fragment; category and status are then
     * read from the arguments in onCreateView.
     */
    public VenueListFragment() {
    }

    /**
     * Besides setting the fields, stores category and status in the arguments so a recreated
     * instance can read them back; app is not kept there.
     */
    public VenueListFragment(int category, String status, MyApplication app) {
        this.category = category;
        this.status = status;
        this.app = app;
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putString("status", status);
        setArguments(args);
    }

    MyApplication app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all, null);
        // app is null only when the empty constructor was used, which is the signal to restore
        // from arguments, so such an instance must have been given arguments.
        if (app == null) {
            app = (MyApplication) getActivity().getApplicationContext();
            category = getArguments().getInt("category");
            status = getArguments().getString("status");
        }

        // LoadingDialog
        loadingDialog = new LoadingDialog(getActivity(), "数据加载中...");
        loadingDialog.show();

        swipeLayout = view.findViewById(R.id.swipeToLoadLayout);
        listView = view.findViewById(R.id.swipe_target);

        // Starts on the full venues list, which shownVenues also refers to by default.
        adapter = new MeetingListAdapter2(getActivity(), venues, category);
        listView.setAdapter(adapter);

        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                venues.clear();
                page = 1;
                loadType = 0;
                loadVenues();
            }
        });

        swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With totalPages 3, pulls at page 1 and 2 load pages 2 and 3; at page 3 handler
                // gets message 2 and shows the no-more toast.
                if (page < totalPages) {
                    page++;
                    loadType = 1;
                    loadVenues();
                } else {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), VenuesDetaiksAct.class);
                // category goes to the detail screen as a string extra.
                i.putExtra("topType", category + "");
                i.putExtra("venues", shownVenues.get(position));
                getActivity().startActivity(i);
            }
        });

        // TextView
        emptyView = view.findViewById(R.id.text_tishi);

        loadVenues();

        // Registered only with the local broadcast manager, so only broadcasts sent through
        // LocalBroadcastManager with refreshAction reach the receiver.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(refreshAction);
        // once per fragment: the pager runs onCreateView again whenever the page comes back
        broadcastManager.unregisterReceiver(refreshReceiver);
        broadcastManager.registerReceiver(refreshReceiver, filter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so no broadcast starts a reload while this
        // fragment has no views.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    private void loadVenues() {
        // Only page 1 starts from an empty list; later pages append.
        if (page == 1) {
            venues.clear();
            // Notifies at once so the adapter stops showing rows from a list that has just been
            // emptied, rather than waiting for the reply.
            adapter.notifyDataSetChanged();
        }
        // 接口对象
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        // 请求开头
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject dataBody = requestHelper.buildCmdRequest("get_place_apply_list");

        // 查询条件
        JSONObject cond = requestHelper.buildJson("user_id", app.getUserInfo().getUserId());

        try {
            // Category 0 with status "0" sends only flag 1, and its statuses "1" to "4" send flag
            // 0 with a different status code each. Category 1 always sends flag 2 and category 2
            // flag 0, each with a status for statuses "0" to "2". Any other combination leaves
            // those keys out.
            if (category == 0) {
                if (status.equals("0")) {
                    cond.put("flag", "1");
                } else if (status.equals("1")) {
                    cond.put("flag", "0");
                    cond.put("status", "0");
                } else if (status.equals("2")) {
                    cond.put("flag", "0");
                    cond.put("status", "00");
                } else if (status.equals("3")) {
                    cond.put("flag", "0");
                    cond.put("status", "70");
                } else if (status.equals("4")) {
                    cond.put("flag", "0");
                    cond.put("status", "30");
                }
            } else if (category == 1) {
                cond.put("flag", "2");
                if (status.equals("0")) {
                    cond.put("status", "00");
                } else if (status.equals("1")) {
                    cond.put("status", "10");
                } else if (status.equals("2")) {
                    cond.put("status", "70");
                }
            } else if (category == 2) {
                cond.put("flag", "0");
                if (status.equals("0")) {
                    cond.put("status", "60");
                } else if (status.equals("1")) {
                    cond.put("status", "20");
                } else if (status.equals("2")) {
                    cond.put("status", "70");
                }
            }
        } catch (Exception ex) {
            // A failed put is only logged; the request is still sent with whatever cond holds by
            // then.
            ex.printStackTrace();
        }
        // This local page object shadows the page field, so this.page supplies the index.
        JSONObject page = new JSONObject();
        try {
            // 15 rows per page; both values are sent as strings.
            page.put("limit", "15");
            page.put("pageIdx", this.page + "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 计算签名
        String sign = requestHelper.computeSignature(requestHelper.putPage(requestHelper.putCond(dataBody, cond), page));
        // 请求网络
        apiService.getResponse(requestHelper.putPage(requestHelper.putCond(dataBody, cond), page).toString(), requestHelper.getCurrentTime(), sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String json = response.body();
                            JSONObject retJson = new JSONObject(json);
                            // A nonzero code toasts the server's msg and adds no rows.
                            if (retJson.getString("code").equals("0")) {
                                JSONArray array = retJson.getJSONArray("results");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    // This local venues shadows the field, which is why the append
                                    // below goes through VenueListFragment.this.venues.
                                    Venues venues = new Venues();
                                    venues.setId(JsonUtils.optString(object, "id"));
                                    venues.setUser_id(JsonUtils.optString(object, "user_id"));
                                    venues.setUse_time(JsonUtils.optString(object, "use_time"));
                                    venues.setBegin_time(JsonUtils.optString(object, "begin_time"));
                                    venues.setEnd_time(JsonUtils.optString(object, "end_time"));
                                    venues.setTeaching_place_id(JsonUtils.optString(object, "teaching_place_id"));
                                    venues.setPlace_name(JsonUtils.optString(object, "place_name"));
                                    venues.setStatus(JsonUtils.optString(object, "status"));
                                    venues.setRemark(JsonUtils.optString(object, "remark"));
                                    venues.setReal_name(JsonUtils.optString(object, "real_name"));
                                    venues.setMobile_number(JsonUtils.optString(object, "mobile_number"));
                                    venues.setCreate_time(JsonUtils.optString(object, "create_time"));
                                    venues.setStatus_text(JsonUtils.optString(object, "status_text"));
                                    venues.setPerson_liables(JsonUtils.optString(object, "person_liables"));
                                    venues.setCate_names(JsonUtils.optString(object, "cate_names"));
                                    VenueListFragment.this.venues.add(venues);
                                }
                                // Overwritten by each successful page; load-more compares page
                                // with it.
                                totalPages = JsonUtils.optInt(retJson, "total");
                            } else {
                                Toast.makeText(getActivity(), retJson.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Sent whatever happened above, so the dialog and swipe indicators are
                        // released. After a failed page-1 load venues is empty and the empty view
                        // shows.
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message message = new Message();
                        // Same message as a reply, so the screen settles the same way with
                        // whatever rows venues still holds.
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                });
    }
}
