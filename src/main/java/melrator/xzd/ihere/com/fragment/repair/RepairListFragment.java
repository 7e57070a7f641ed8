/*
 * Shows one paged list of repair records for a list type and status filter. The list is fetched
 * through signed JSON requests and reloaded by pull-to-refresh, load-more, a local broadcast or a
 * text search. loadRepairs builds the request for the chosen topType and status, and its Retrofit
 * callback appends parsed Repair objects to the shared repairs list. The callback then posts a
 * message to handler, which toggles the empty hint, stops the spinner that loadType names and
 * redraws the adapter. pageIndex, totalCount and loadType are shared state: the swipe listeners
 * set them before a load and the handler reads them after it. search and filterRepairs put a
 * filtered list in front of the adapter without touching repairs, and the handler reapplies the
 * saved query when new data arrives.
 */
package melrator.xzd.ihere.com.fragment.repair;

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

import melrator.xzd.ihere.com.Activity.SchoolManage.Repair.ReportDetailsAct;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Repair;
import melrator.xzd.ihere.com.Bean.StatusLog;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.RepairAdapter;

/**
 * Android lint's ValidFragment check flags fragments with a non-default constructor; it is
 * silenced because this class receives topType, status and app through its constructor rather than
 * through an arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class RepairListFragment extends Fragment {
    /**
     * The view references are assigned in onCreateView; the handler and filterRepairs dereference
     * them, so neither may run before the view exists.
     */
    SwipeToLoadLayout swipeLayout;
    ListView listView;
    /**
     * filterRepairs replaces this whenever a search yields rows, so the handler's
     * notifyDataSetChanged reaches whichever adapter is currently set on the list.
     */
    RepairAdapter adapter;
    TextView emptyText;
    /**
     * Status chosen by the owning screen and overwritten by the constructor. loadRepairs maps it
     * to a server status code, except that "1" under topType 0 switches to the user's own list
     * instead.
     */
    String statusFilter = "0";
    /**
     * Master list of every row loaded so far across pages. It is cleared when page 1 is requested
     * and appended to by each successful response, and the field is never reassigned, so the
     * adapter built on it in onCreateView keeps seeing the updates.
     */
    List<Repair> repairs = new ArrayList<>();
    // The list the adapter currently shows (the search result after a search)
    List<Repair> shownRepairs = repairs;
    // The last query passed to search(), reapplied when a load finishes
    String searchQuery;
    /**
     * The total from the latest response whose code is "0". Load-more compares pageIndex against
     * it, so before any such response it is 0 and load-more reports that nothing is left.
     */
    int totalCount = 0;
    /**
     * One-based page sent as pageIdx. Refresh and broadcast reset it to 1, load-more raises it,
     * and the handler lowers it again when a load-more request fails.
     */
    private int pageIndex = 1;
    /**
     * Which gesture started the current load: 0 for pull-to-refresh, 1 for load-more, -1 before
     * either has happened. The first load and broadcast reloads leave it unchanged, so with -1 the
     * handler stops no spinner.
     */
    int loadType = -1;
    /**
     * Created without a Looper argument, so it is tied to the thread that constructs the fragment.
     * The network callbacks report through three what codes: 0 means the load finished, including
     * server-side error codes; 1 means the request failed, with the error text in obj; 2 means no
     * further page is due.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The empty hint follows the full repairs list, not the search result held in
                    // shownRepairs.
                    if (repairs.size() > 0) {
                        emptyText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    // Only the spinner that matches loadType is stopped; when loadType is -1
                    // neither is touched.
                    if (loadType == 0) {
                        swipeLayout.setRefreshing(false);
                    } else if (loadType == 1) {
                        swipeLayout.setLoadingMore(false);
                    }
                    // A search result is in front of the adapter, so the saved query is rerun to
                    // rebuild it from the refreshed repairs and let new matching rows appear.
                    // getActivity is checked because filterRepairs builds a new adapter from it.
                    if (shownRepairs != repairs && getActivity() != null) {
                        filterRepairs(searchQuery);
                    }
                    // This runs after any adapter swap above, so it notifies the adapter now set
                    // on the list.
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // A failed request changes repairs only through the page-1 clear done before
                    // sending, so visibility and spinners get the same handling as on success.
                    if (repairs.size() > 0) {
                        emptyText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    if (loadType == 0) {
                        swipeLayout.setRefreshing(false);
                    } else if (loadType == 1) {
                        swipeLayout.setLoadingMore(false);
                    }
                    adapter.notifyDataSetChanged();
                    // The page that failed to load is requested again by the next load-more.
                    if (loadType == 1 && pageIndex > 1) {
                        // For example, a load-more that moved pageIndex from 2 to 3 and then
                        // failed puts it back to 2. A failed refresh keeps page 1, because
                        // loadType is 0 there.
                        pageIndex--;
                    }
                    String errorMessage = (String) msg.obj;
                    // The fragment may already be detached when the callback arrives, and the
                    // toast needs an activity as its context.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    // Sent by the load-more listener when no request was made, so only the
                    // load-more spinner has to be stopped.
                    swipeLayout.setLoadingMore(false);
                    Toast.makeText(getActivity(), "没有更多了！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * Lets other screens in the app ask for a reload through refreshAction. It is registered only
     * between onCreateView and onDestroyView.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching local broadcast reloads page 1 with the current filter. loadType is not
            // changed, so whichever spinner the last gesture started is the one that gets stopped.
            pageIndex = 1;
            loadRepairs();
        }
    };
    /**
     * Action that a sender must put on a local broadcast to make this list reload. It has to match
     * exactly, because it is the only action in the receiver's IntentFilter.
     */
    String refreshAction = "com.oa.abc.REPAIR_REFRESH";
    /**
     * Selects which request loadRepairs sends (0, 1 or 2; other values send nothing). It is also
     * passed to RepairAdapter and, as a string, to the detail screen.
     */
    int topType;
    /**
     * Supplies the API base URL and the signed-in user's ids for the requests.
     */
    MyApplication app;

    /**
     * Sets the list type, status filter and application object before onCreateView runs, because
     * the first loadRepairs call there reads all three.
     */
    public RepairListFragment(int topType, String status, MyApplication app) {
        this.topType = topType;
        this.statusFilter = status;
        this.app = app;
    }

    /**
     * Stores the query so later loads can reapply it, then filters only the rows already loaded;
     * no request is sent.
     */
    public void search(String query) {
        searchQuery = query;
        filterRepairs(query);
    }
    /**
     * Builds the rows that match filterStr and, if there is at least one, puts them in front of a
     * new adapter. An empty or null query selects all of repairs and points shownRepairs back at
     * repairs itself, which ends search mode for the handler.
     */
    private void filterRepairs(String filterStr) {
        ArrayList<Repair> filteredList = new ArrayList<>();
        // Matching is a case-sensitive substring test on the trimmed place or description. For
        // example, the query 101 matches a place of " Room 101 ".
        if (!TextUtils.isEmpty(filterStr)) {
            filteredList.clear();
            for (Repair contact : repairs) {
                String place = contact.getPlace();
                String description = contact.getDescription();
                if (place.trim().contains(filterStr) || description.trim().contains(filterStr)) {
                    filteredList.add(contact);
                }
            }
        } else {
            filteredList.addAll(repairs);
        }
        // When no row matches, the previous adapter, list and shownRepairs stay in place, so the
        // screen keeps showing the last non-empty result.
        if (filteredList.size() != 0) {
            shownRepairs = TextUtils.isEmpty(filterStr) ? repairs : filteredList;
            // A new adapter is built because the old one was bound to a different list. Item
            // clicks read shownRepairs, which now matches this adapter's list.
            adapter = new RepairAdapter(getActivity(), shownRepairs, topType);
            listView.setAdapter(adapter);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout's top-level layout attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_all, null);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        listView = (ListView) view.findViewById(R.id.swipe_target);
        // The first adapter is bound to repairs itself, so rows that loadRepairs appends appear on
        // the next notifyDataSetChanged.
        adapter = new RepairAdapter(getActivity(), repairs, topType);
        listView.setAdapter(adapter);
        // Pull-to-refresh empties the list, queues a redraw so the old rows disappear before any
        // response arrives, and then restarts from page 1 with loadType 0.
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                repairs.clear();
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
                pageIndex = 1;
                loadType = 0;
                loadRepairs();
            }
        });
        swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page is loaded only while pageIndex is below the last reported total.
                // For example, with totalCount 3, a pageIndex of 2 requests page 3, and at 3
                // message 2 is sent instead.
                if (pageIndex < totalCount) {
                    pageIndex++;
                    loadType = 1;
                    loadRepairs();
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        });
        // Opens the detail screen for the tapped row. The position is looked up in shownRepairs
        // because that is the list the current adapter displays.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ReportDetailsAct.class);
                // topType is sent as a string, and act is fixed at "0" for this list.
                intent.putExtra("topType", topType+"");
                intent.putExtra("act", "0");
                intent.putExtra("repair", shownRepairs.get(position));
                getActivity().startActivity(intent);
            }
        });
        // emptyText is found before loadRepairs starts, because the handler touches it when the
        // response arrives.
        emptyText = (TextView) view.findViewById(R.id.text_tishi);
        // Initial load of page 1. loadType is still -1 here, so the handler stops no spinner
        // afterwards.
        loadRepairs();
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app's
        // process with refreshAction trigger a reload.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(refreshAction);
        localBroadcastManager.registerReceiver(refreshReceiver, filter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; a recreated view registers the receiver
        // again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    /**
     * Sends one paged request for the current topType, statusFilter and pageIndex, and reports
     * back asynchronously through handler. Page 1 clears repairs before sending, so refreshes
     * replace the list while later pages append to it.
     */
    private void loadRepairs() {
        // topType 0 and 2 load the repair list (0 with status "1" loads the user's own), 1 loads the repair task list
        if (topType == 0) {
            // The clear happens before the request, so the list is already empty if the request
            // then fails.
            if (pageIndex == 1) {
                repairs.clear();
            }
            Retrofit retrofit = null;
            // Under topType 0, status "1" asks for the signed-in user's own repairs, filtered by
            // user_id instead of by status.
            if (statusFilter.equals("1")) {
                // A new Retrofit instance is built for every load. The scalars converter hands the
                // raw response text to the callback, which parses it with org.json.
                retrofit = new Retrofit.Builder()
                        .baseUrl(app.getUrl().getApiUrl() + "/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                ApiService apiService = retrofit.create(ApiService.class);
                RequestHelper requestHelper = new RequestHelper(app);
                // The request JSON is this command header with the condition block and the paging
                // block added by putCond and putPage.
                JSONObject head_json = requestHelper.buildCmdRequest("get_my_repair_list");
                JSONObject condition = requestHelper.buildJson(new String[]{"user_id", app.getUserInfo().getUserId()});
                JSONObject extends_json = new JSONObject();
                try {
                    // Pages hold 15 rows; limit and pageIdx both go to the server as strings.
                    extends_json.put("limit", "15");
                    extends_json.put("pageIdx", pageIndex + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This one timestamp feeds the signature and is also sent with the body, so both
                // must come from the same getCurrentTime call.
                String timeStamp = requestHelper.getCurrentTime();
                String sign = requestHelper.computeSignatureAt(timeStamp, requestHelper.putPage(requestHelper.putCond(head_json, condition), extends_json));
                // The body is built again from the same header, condition and paging pieces, then
                // sent to getResponse with the timestamp and signature.
                Call<String> call = apiService.getResponse(requestHelper.putPage(requestHelper.putCond(head_json, condition), extends_json).toString(), timeStamp, sign);
                // enqueue runs the request off the calling thread; on Android, Retrofit delivers
                // onResponse and onFailure on the main thread, where handler lives.
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // Text that is not JSON makes the JSONObject constructor throw, and
                            // the catch below absorbs it.
                            String result = response.body();
                            JSONObject resultJson = new JSONObject(result);
                            // For any code other than "0", the server's msg is shown, nothing is
                            // added and totalCount keeps its earlier value.
                            if (resultJson.getString("code").equals("0")) {
                                // total arrives as a string; a non-numeric value throws and skips
                                // the rest of the parsing.
                                totalCount = Integer.parseInt(resultJson.getString("total"));
                                if (totalCount > 0) {
                                    JSONArray repairArray = resultJson.getJSONArray("results");
                                    for (int i = 0; i < repairArray.length(); i++) {
                                        JSONObject object = repairArray.getJSONObject(i);
                                        Repair repair = new Repair();
                                        // Every field is read with getString, which throws when a
                                        // key is absent. Rows parsed before such a failure stay in
                                        // repairs.
                                        repair.setId(object.getString("id"));
                                        repair.setCreate_time(object.getString("create_time"));
                                        repair.setStatus(object.getString("status"));
                                        repair.setDescription(object.getString("description"));
                                        repair.setMobile(object.getString("mobile"));
                                        List<String> file = new ArrayList<>();
                                        // ATTACHMENT_File is split by hand. The array's text form
                                        // loses its brackets and is cut at commas, and each piece
                                        // then loses its surrounding quotes and every backslash.
                                        // For example, ["a.jpg","b.png"] yields a.jpg and b.png.
                                        if (Integer.parseInt(object.getString("ATTACHMENT_count")) > 0) {
                                            JSONArray fileArray = object.getJSONArray("ATTACHMENT_File");
                                            String str = fileArray.toString().substring(1, fileArray.toString().length() - 1);
                                            String[] splits = str.split(",");
                                            for (int j = 0; j < splits.length; j++)
                                                file.add(splits[j].substring(1, splits[j].length() - 1).replaceAll("\\\\", ""));
                                        }
                                        repair.setATTACHMENT_File(file);
                                        repair.setPlace(object.getString("place"));
                                        repair.setSend_sms(object.getString("send_sms"));
                                        // Each status_log entry becomes a StatusLog, in server
                                        // order. This list also reads is_external, director and
                                        // director_number, which the other request types do not
                                        // read.
                                        JSONArray statusArray = object.getJSONArray("status_log");
                                        List<StatusLog> statusLogList = new ArrayList<StatusLog>();
                                        for (int k = 0; k < statusArray.length(); k++) {
                                            JSONObject jsonObject = statusArray.getJSONObject(k);
                                            StatusLog statusLog = new StatusLog();
                                            statusLog.setStatus(jsonObject.getString("status"));
                                            statusLog.setOperator_type(jsonObject.getString("operator_type"));
                                            statusLog.setOperator(jsonObject.getString("operator"));
                                            statusLog.setOperator_number(jsonObject.getString("operator_number"));
                                            statusLog.setTime(jsonObject.getString("time"));
                                            statusLog.setDescription(jsonObject.getString("description"));
                                            statusLog.setIs_external(jsonObject.getString("is_external"));
                                            statusLog.setDirector(jsonObject.getString("director"));
                                            statusLog.setDirector_number(jsonObject.getString("director_number"));
                                            statusLogList.add(statusLog);
                                        }
                                        repair.setStatusList(statusLogList);

                                        // Category, reporter and location fields follow; building,
                                        // floor, update time and user type are read for topType 0
                                        // and 1 but not for topType 2.
                                        repair.setCate_id(object.getString("cate_id"));
                                        repair.setCate_name(object.getString("cate_name"));
                                        repair.setRepair_name(object.getString("repair_name"));
                                        repair.setTeacher_id(object.getString("teacher_id"));
                                        repair.setRepair_number(object.getString("repair_number"));
                                        repair.setUser_id(object.getString("user_id"));
                                        repair.setReal_name(object.getString("real_name"));
                                        repair.setMobile_number(object.getString("mobile_number"));
                                        repair.setPid(object.getString("pid"));
                                        repair.setP_cate_name(object.getString("p_cate_name"));
                                        repair.setTeaching_place_id(object.getString("teaching_place_id"));
                                        repair.setBuilding(object.getString("building"));
                                        repair.setFloor(object.getString("floor"));
                                        repair.setUpdate_time(object.getString("update_time"));
                                        repair.setUser_type_id(object.getString("user_type_id"));
                                        repair.setUser_type_text(object.getString("user_type_text"));
                                        // Rows are appended, so a later page extends the rows of
                                        // earlier pages.
                                        repairs.add(repair);
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The finish message is sent after both success and caught errors, so
                        // every response that reaches onResponse stops the spinner and redraws the
                        // view.
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // When the request cannot complete, the throwable's message goes to the
                        // handler, which shows it and rolls back a failed load-more page.
                        String error = t.getMessage();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                });
            } else {
                // Builds the same kind of signed request as the branch above, but with
                // get_repair_list and a status condition instead of user_id.
                retrofit = new Retrofit.Builder()
                        .baseUrl(app.getUrl().getApiUrl() + "/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                ApiService apiService = retrofit.create(ApiService.class);
                RequestHelper requestHelper = new RequestHelper(app);
                JSONObject head_json = requestHelper.buildCmdRequest("get_repair_list");
                // Status codes for this request: filter "0" sends "0", "2" sends "00", "3" sends
                // "20", and any other value sends "10". Filter "1" never reaches this line because
                // of the branch above.
                JSONObject condition = requestHelper.buildJson(new String[]{"status", statusFilter.equals("0")?"0":(statusFilter.equals("2"))?"00":(statusFilter.equals("3"))?"20":"10"});
                JSONObject extends_json = new JSONObject();
                try {
                    extends_json.put("limit", "15");
                    extends_json.put("pageIdx", pageIndex + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String timeStamp = requestHelper.getCurrentTime();
                // The signature covers the timestamp and the paged request, exactly as in the
                // user-list branch.
                String sign = requestHelper.computeSignatureAt(timeStamp, requestHelper.putPage(requestHelper.putCond(head_json, condition), extends_json));
                Call<String> call = apiService.getResponse(requestHelper.putPage(requestHelper.putCond(head_json, condition), extends_json).toString(), timeStamp, sign);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String result = response.body();
                            JSONObject resultJson = new JSONObject(result);
                            // Same rule as the user list: totalCount and the rows change only when
                            // code is "0".
                            if (resultJson.getString("code").equals("0")) {
                                totalCount = Integer.parseInt(resultJson.getString("total"));
                                if (totalCount > 0) {
                                    JSONArray repairArray = resultJson.getJSONArray("results");
                                    for (int i = 0; i < repairArray.length(); i++) {
                                        JSONObject object = repairArray.getJSONObject(i);
                                        Repair repair = new Repair();
                                        repair.setId(object.getString("id"));
                                        repair.setCreate_time(object.getString("create_time"));
                                        repair.setStatus(object.getString("status"));
                                        repair.setDescription(object.getString("description"));
                                        repair.setMobile(object.getString("mobile"));
                                        List<String> file = new ArrayList<>();
                                        if (Integer.parseInt(object.getString("ATTACHMENT_count")) > 0) {
                                            // Attachments are split with the same bracket, comma,
                                            // quote and backslash stripping as in the user-list
                                            // branch.
                                            JSONArray fileArray = object.getJSONArray("ATTACHMENT_File");
                                            String str = fileArray.toString().substring(1, fileArray.toString().length() - 1);
                                            String[] splits = str.split(",");
                                            for (int j = 0; j < splits.length; j++)
                                                file.add(splits[j].substring(1, splits[j].length() - 1).replaceAll("\\\\", ""));
                                        }
                                        repair.setATTACHMENT_File(file);
                                        repair.setPlace(object.getString("place"));
                                        repair.setSend_sms(object.getString("send_sms"));
                                        JSONArray statusArray = object.getJSONArray("status_log");
                                        List<StatusLog> statusLogList = new ArrayList<StatusLog>();
                                        // Only the six common status_log fields are read for this
                                        // list.
                                        for (int k = 0; k < statusArray.length(); k++) {
                                            JSONObject jsonObject = statusArray.getJSONObject(k);
                                            StatusLog statusLog = new StatusLog();
                                            statusLog.setStatus(jsonObject.getString("status"));
                                            statusLog.setOperator_type(jsonObject.getString("operator_type"));
                                            statusLog.setOperator(jsonObject.getString("operator"));
                                            statusLog.setOperator_number(jsonObject.getString("operator_number"));
                                            statusLog.setTime(jsonObject.getString("time"));
                                            statusLog.setDescription(jsonObject.getString("description"));
                                            statusLogList.add(statusLog);
                                        }
                                        repair.setStatusList(statusLogList);

                                        repair.setCate_id(object.getString("cate_id"));
                                        repair.setCate_name(object.getString("cate_name"));
                                        repair.setRepair_name(object.getString("repair_name"));
                                        repair.setTeacher_id(object.getString("teacher_id"));
                                        repair.setRepair_number(object.getString("repair_number"));
                                        repair.setUser_id(object.getString("user_id"));
                                        repair.setReal_name(object.getString("real_name"));
                                        repair.setMobile_number(object.getString("mobile_number"));
                                        repair.setPid(object.getString("pid"));
                                        repair.setP_cate_name(object.getString("p_cate_name"));
                                        repair.setTeaching_place_id(object.getString("teaching_place_id"));
                                        repair.setBuilding(object.getString("building"));
                                        repair.setFloor(object.getString("floor"));
                                        repair.setUpdate_time(object.getString("update_time"));
                                        repair.setUser_type_id(object.getString("user_type_id"));
                                        repair.setUser_type_text(object.getString("user_type_text"));
                                        // Appended after any rows from earlier pages of the same
                                        // filter.
                                        repairs.add(repair);
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sent even after a caught parsing error, so the pull or load-more spinner
                        // is released.
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Network failures take the same route as in the other branches, through
                        // what code 1.
                        String error = t.getMessage();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                });
            }
        } else if (topType == 1) {
            // topType 1 asks for the repair task list, filtered by status together with both the
            // user's user_id and teacher_id.
            if (pageIndex == 1) {
                repairs.clear();
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(app.getUrl().getApiUrl() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            ApiService apiService = retrofit.create(ApiService.class);
            RequestHelper requestHelper = new RequestHelper(app);
            JSONObject head_json = requestHelper.buildCmdRequest("get_repair_task_list");
            // Here the status mapping is shifted against topType 0: "0" sends "0", "1" sends "00",
            // "2" sends "20", and anything else sends "10". For example, a filter of "3" sends
            // "10".
            JSONObject condition = requestHelper.buildJson("status", statusFilter.equals("0")?"0":(statusFilter.equals("1"))?"00":(statusFilter.equals("2"))?"20":"10", "user_id", app.getUserInfo().getUserId(), "teacher_id", app.getUserInfo().getTeacher_id());
            JSONObject extends_json = new JSONObject();
            try {
                // Same 15-row pages as the other request types, with pageIdx taken from the shared
                // pageIndex.
                extends_json.put("limit", "15");
                extends_json.put("pageIdx", pageIndex + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String timeStamp = requestHelper.getCurrentTime();
            // The signature again uses the timestamp sent alongside the body.
            String sign = requestHelper.computeSignatureAt(timeStamp, requestHelper.putPage(requestHelper.putCond(head_json, condition), extends_json));
            Call<String> call = apiService.getResponse(requestHelper.putPage(requestHelper.putCond(head_json, condition), extends_json).toString(), timeStamp, sign);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        String result = response.body();
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.getString("code").equals("0")) {
                            // As with the other lists, totalCount is replaced only when code is
                            // "0", and load-more compares pageIndex against it.
                            totalCount = Integer.parseInt(resultJson.getString("total"));
                            if (totalCount > 0) {
                                JSONArray repairArray = resultJson.getJSONArray("results");
                                for (int i = 0; i < repairArray.length(); i++) {
                                    JSONObject object = repairArray.getJSONObject(i);
                                    Repair repair = new Repair();
                                    repair.setId(object.getString("id"));
                                    repair.setCreate_time(object.getString("create_time"));
                                    repair.setStatus(object.getString("status"));
                                    repair.setDescription(object.getString("description"));
                                    repair.setMobile(object.getString("mobile"));
                                    List<String> file = new ArrayList<>();
                                    // The attachment text is split the same way as for the other
                                    // lists, so file names that contain commas or quotes would be
                                    // cut at those characters.
                                    if (Integer.parseInt(object.getString("ATTACHMENT_count")) > 0) {
                                        JSONArray fileArray = object.getJSONArray("ATTACHMENT_File");
                                        String str = fileArray.toString().substring(1, fileArray.toString().length() - 1);
                                        String[] splits = str.split(",");
                                        for (int j = 0; j < splits.length; j++)
                                            file.add(splits[j].substring(1, splits[j].length() - 1).replaceAll("\\\\", ""));
                                    }
                                    repair.setATTACHMENT_File(file);
                                    repair.setPlace(object.getString("place"));
                                    repair.setSend_sms(object.getString("send_sms"));
                                    JSONArray statusArray = object.getJSONArray("status_log");
                                    List<StatusLog> statusLogList = new ArrayList<StatusLog>();
                                    // Reads the six common status_log fields; the director fields
                                    // are left unset for task rows.
                                    for (int k = 0; k < statusArray.length(); k++) {
                                        JSONObject jsonObject = statusArray.getJSONObject(k);
                                        StatusLog statusLog = new StatusLog();
                                        statusLog.setStatus(jsonObject.getString("status"));
                                        statusLog.setOperator_type(jsonObject.getString("operator_type"));
                                        statusLog.setOperator(jsonObject.getString("operator"));
                                        statusLog.setOperator_number(jsonObject.getString("operator_number"));
                                        statusLog.setTime(jsonObject.getString("time"));
                                        statusLog.setDescription(jsonObject.getString("description"));
                                        statusLogList.add(statusLog);
                                    }
                                    repair.setStatusList(statusLogList);

                                    repair.setCate_id(object.getString("cate_id"));
                                    repair.setCate_name(object.getString("cate_name"));
                                    repair.setRepair_name(object.getString("repair_name"));
                                    repair.setTeacher_id(object.getString("teacher_id"));
                                    repair.setRepair_number(object.getString("repair_number"));
                                    repair.setUser_id(object.getString("user_id"));
                                    repair.setReal_name(object.getString("real_name"));
                                    repair.setMobile_number(object.getString("mobile_number"));
                                    repair.setPid(object.getString("pid"));
                                    repair.setP_cate_name(object.getString("p_cate_name"));
                                    repair.setTeaching_place_id(object.getString("teaching_place_id"));
                                    repair.setBuilding(object.getString("building"));
                                    repair.setFloor(object.getString("floor"));
                                    repair.setUpdate_time(object.getString("update_time"));
                                    repair.setUser_type_id(object.getString("user_type_id"));
                                    repair.setUser_type_text(object.getString("user_type_text"));
                                    // Task rows are appended to the same shared repairs list the
                                    // other types use, so only one topType is ever loaded into a
                                    // given fragment.
                                    repairs.add(repair);
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posted after success or a caught error, so the handler redraws and stops the
                    // spinner.
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // The failure text goes to the handler, which toasts it and rolls back a
                    // failed load-more page.
                    String error = t.getMessage();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = error;
                    handler.sendMessage(msg);
                }
            });
        } else if (topType == 2) {
            // topType 2 sends the same get_repair_list command as topType 0, but with the topType
            // 1 status mapping and no user filter.
            if (pageIndex == 1) {
                repairs.clear();
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(app.getUrl().getApiUrl() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            ApiService apiService = retrofit.create(ApiService.class);
            RequestHelper requestHelper = new RequestHelper(app);
            JSONObject head_json = requestHelper.buildCmdRequest("get_repair_list");
            // Filter "0" sends "0", "1" sends "00", "2" sends "20", and any other value sends
            // "10".
            JSONObject condition = requestHelper.buildJson(new String[]{"status", statusFilter.equals("0")?"0":(statusFilter.equals("1"))?"00":(statusFilter.equals("2"))?"20":"10"});
            JSONObject extends_json = new JSONObject();
            try {
                extends_json.put("limit", "15");
                extends_json.put("pageIdx", pageIndex + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String timeStamp = requestHelper.getCurrentTime();
            // The signed body matches the other branches apart from the command and condition.
            String sign = requestHelper.computeSignatureAt(timeStamp, requestHelper.putPage(requestHelper.putCond(head_json, condition), extends_json));
            Call<String> call = apiService.getResponse(requestHelper.putPage(requestHelper.putCond(head_json, condition), extends_json).toString(), timeStamp, sign);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        String result = response.body();
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.getString("code").equals("0")) {
                            // totalCount and the rows change only for code "0"; other codes show
                            // the server's msg.
                            totalCount = Integer.parseInt(resultJson.getString("total"));
                            if (totalCount > 0) {
                                JSONArray repairArray = resultJson.getJSONArray("results");
                                for (int i = 0; i < repairArray.length(); i++) {
                                    JSONObject object = repairArray.getJSONObject(i);
                                    Repair repair = new Repair();
                                    repair.setId(object.getString("id"));
                                    repair.setCreate_time(object.getString("create_time"));
                                    repair.setStatus(object.getString("status"));
                                    repair.setDescription(object.getString("description"));
                                    repair.setMobile(object.getString("mobile"));
                                    List<String> file = new ArrayList<>();
                                    // Attachments are parsed with the same text splitting as in
                                    // the other branches.
                                    if (Integer.parseInt(object.getString("ATTACHMENT_count")) > 0) {
                                        JSONArray fileArray = object.getJSONArray("ATTACHMENT_File");
                                        String str = fileArray.toString().substring(1, fileArray.toString().length() - 1);
                                        String[] splits = str.split(",");
                                        for (int j = 0; j < splits.length; j++)
                                            file.add(splits[j].substring(1, splits[j].length() - 1).replaceAll("\\\\", ""));
                                    }
                                    repair.setATTACHMENT_File(file);
                                    repair.setPlace(object.getString("place"));
                                    repair.setSend_sms(object.getString("send_sms"));
                                    JSONArray statusArray = object.getJSONArray("status_log");
                                    List<StatusLog> statusLogList = new ArrayList<StatusLog>();
                                    // Only the six common status_log fields are read here.
                                    for (int k = 0; k < statusArray.length(); k++) {
                                        JSONObject jsonObject = statusArray.getJSONObject(k);
                                        StatusLog statusLog = new StatusLog();
                                        statusLog.setStatus(jsonObject.getString("status"));
                                        statusLog.setOperator_type(jsonObject.getString("operator_type"));
                                        statusLog.setOperator(jsonObject.getString("operator"));
                                        statusLog.setOperator_number(jsonObject.getString("operator_number"));
                                        statusLog.setTime(jsonObject.getString("time"));
                                        statusLog.setDescription(jsonObject.getString("description"));
                                        statusLogList.add(statusLog);
                                    }
                                    repair.setStatusList(statusLogList);

                                    // This response fills only the category, reporter and place
                                    // fields; building, floor, update time and user type stay
                                    // unset on these rows.
                                    repair.setCate_id(object.getString("cate_id"));
                                    repair.setCate_name(object.getString("cate_name"));
                                    repair.setRepair_name(object.getString("repair_name"));
                                    repair.setTeacher_id(object.getString("teacher_id"));
                                    repair.setRepair_number(object.getString("repair_number"));
                                    repair.setUser_id(object.getString("user_id"));
                                    repair.setReal_name(object.getString("real_name"));
                                    repair.setMobile_number(object.getString("mobile_number"));
                                    repair.setPid(object.getString("pid"));
                                    repair.setP_cate_name(object.getString("p_cate_name"));
                                    repair.setTeaching_place_id(object.getString("teaching_place_id"));
                                    repairs.add(repair);
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // As in the other branches, the finish message is sent even after a caught
                    // parsing error.
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A failure here also rolls pageIndex back in the handler when the load came
                    // from load-more.
                    String error = t.getMessage();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = error;
                    handler.sendMessage(msg);
                }
            });
        }
    }
}
