/*
 * Shows a paged list of print requests for the current user, filtered by a status chosen at
 * construction, with pull-to-refresh, load-more, a text search, and a detail screen on tap.
 * loadPrints appends one page of up to 15 items to prints and posts message 0 on success, or
 * message 1 with error text. The handler then toggles the empty view, stops whichever swipe
 * indicator loadAction names, reapplies any saved search, redraws and closes the loading dialog.
 * Two broadcast receivers, active between onStart and onStop, either reload from page one or
 * replace one item in place.
 */
package melrator.xzd.ihere.com.department;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

import melrator.xzd.ihere.com.Activity.SchoolManage.Print.SeePrintAct;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Print;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.PrintListAdapter;

@SuppressLint("ValidFragment")
public class PrintFragment extends Fragment {
    /**
     * Chosen by the caller. loadPrints maps "0" to server status 50, "1" to 0, and any other value
     * to 60.
     */
    String status = "0";
    /**
     * Passed through to every adapter and to the detail screen.
     */
    String isManager = "0";
    TextView emptyView;
    SwipeToLoadLayout swipeLayout;
    ListView listView;
    PrintListAdapter adapter;
    /**
     * Records which swipe gesture started the running load: 0 for refresh, 1 for load more. The
     * first load leaves it at -1, so no indicator is stopped then. A reload triggered by broadcast
     * keeps the last value.
     */
    int loadAction = -1;
    /**
     * Backs the adapter whenever no search is active. Pages are appended to it, and a refresh
     * clears it first.
     */
    List<Print> prints = new ArrayList<>();
    // The last query passed to search(), applied again when a load finishes
    String searchQuery;
    /**
     * Message 0 means a load finished, message 1 means it failed or returned an error with text in
     * obj, and message 2 means there is no further page.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String msgString;
            switch (msg.what) {
                case 0:
                    if(prints.size() > 0){
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    if(loadAction == 0){
                        swipeLayout.setRefreshing(false);
                    }else if(loadAction == 1){
                        swipeLayout.setLoadingMore(false);
                    }
                    // The current adapter may hold an older filtered copy, so the filter is run
                    // again over the updated prints. getActivity is checked because filterPrints
                    // builds an adapter from it.
                    if (!TextUtils.isEmpty(searchQuery) && getActivity() != null) {
                        filterPrints(searchQuery);
                    }
                    adapter.notifyDataSetChanged();
                    // The dialog is created in onCreateView before the first load, so it is never
                    // null here.
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                case 1:
                    if(prints.size() > 0){
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    if(loadAction == 0){
                        swipeLayout.setRefreshing(false);
                    }else if(loadAction == 1){
                        swipeLayout.setLoadingMore(false);
                    }
                    if (!TextUtils.isEmpty(searchQuery) && getActivity() != null) {
                        filterPrints(searchQuery);
                    }
                    adapter.notifyDataSetChanged();
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    // Does the same as message 0, then toasts the error text, but only while the
                    // fragment is attached.
                    msgString = (String) msg.obj;
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), msgString, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    // No request was made, so only the load-more indicator needs stopping,
                    // followed by a no-more-items toast.
                    swipeLayout.setLoadingMore(false);
                    Toast.makeText(getActivity(), "没有更多了！",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    LoadingDialog loadingDialog;
    MyApplication myApp;
    View rootView = null;
    /**
     * Reloads from page one. Any dialog still showing is dismissed before the field is replaced,
     * so it is not left on screen. The list is then cleared so the new first page is not appended
     * after old pages.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = new LoadingDialog(getActivity(), "数据加载中...");
            loadingDialog.show();
            pageIndex = 1;
            prints.clear();
            loadPrints();
        }
    };
    /**
     * Replaces the first loaded print that has the same print_manage_id with the one carried in
     * the "print" extra. An id that is not in the list changes nothing.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                Print print = (Print) intent.getSerializableExtra("print");
                for(int i=0;i<prints.size();i++){
                    if(print.getPrint_manage_id().equals(prints.get(i).getPrint_manage_id())){
                        prints.set(i, print);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };


    /*broadcast about print*/
    private String printRefreshAction = "PRINT_REFRESH";



    /*paging max 15 item.*/
    private int pageIndex = 1;
    /**
     * Read from the response's total field. Load-more fetches another page only while pageIndex is
     * below this value.
     */
    int totalCount = 0;

    public PrintFragment(String status, String isManager) {
        this.status = status;
        this.isManager = isManager;
    }

    /**
     * Saves the query so that each finished load reapplies it, then filters at once. An empty
     * query restores the full list.
     */
    public void search(String s) {
        searchQuery = s;
        filterPrints(s);
    }

    /**
     * Keeps a print when any of eight text fields, trimmed, contains s as a case-sensitive
     * substring. For example, s "A4" matches a print whose remark is " A4 colour ". With an empty
     * s every print is kept.
     */
    private void filterPrints(String s) {
        List<Print> tempList = new ArrayList<>();
        if (!TextUtils.isEmpty(s)) {
            tempList.clear();
            for (Print print : prints) {
                String file_type = print.getFile_type();
                String submit_person = print.getSubmit_person();
                String applicable_object = print.getApplicable_object();
                String status_ = print.getStatus();
                String response_quality = print.getResponse_quality();
                String expect_take_time = print.getExpect_take_time();
                String remark = print.getRemark();
                String priority = print.getPriority();
                if (file_type.trim().contains(s)
                        || submit_person.trim().contains(s)
                        || applicable_object.trim().contains(s)
                        || status_.trim().contains(s)
                        || response_quality.trim().contains(s)
                        || expect_take_time.trim().contains(s)
                        || priority.trim().contains(s)
                        || remark.trim().contains(s)) {
                    tempList.add(print);
                }
            }
        } else {
            tempList.addAll(prints);
        }
        // When nothing matches, no new adapter is set, so the list keeps showing what it showed
        // before.
        if (tempList.size() != 0) {
            // The field now points at the new adapter, so the handler's later notifyDataSetChanged
            // calls reach whichever list is on screen. An empty query binds prints itself rather
            // than a copy.
            adapter = new PrintListAdapter(TextUtils.isEmpty(s) ? prints : tempList, isManager, getActivity());
            listView.setAdapter(adapter);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built once per fragment instance and reused when the view is recreated, so
        // the first load and the listeners are not set up twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_print, null);
            // Shown before the first load and dismissed by the handler when the load reports back.
            loadingDialog = new LoadingDialog(getActivity(), "数据加载中...");
            loadingDialog.show();
            myApp = (MyApplication) getActivity().getApplicationContext();
            emptyView = rootView.findViewById(R.id.text_tishi);
            swipeLayout = rootView.findViewById(R.id.swipeToLoadLayout);
            listView = rootView.findViewById(R.id.swipe_target);
            adapter = new PrintListAdapter(prints, isManager, getActivity());
            listView.setAdapter(adapter);
            swipeLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Clearing before the request makes the response the whole list, starting
                    // again at page 1.
                    prints.clear();
                    pageIndex = 1;
                    loadAction = 0;
                    loadPrints();
                }
            });
            swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Asks for the next page only while pageIndex is below totalCount. For
                    // example, with totalCount 3 and pageIndex 2, page 3 is fetched. On the next
                    // gesture 3 < 3 fails, and message 2 ends the gesture.
                    if(pageIndex < totalCount){
                        pageIndex++;
                        loadAction = 1;
                        loadPrints();
                    }else {
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(getActivity(), SeePrintAct.class);
                    // getItemAtPosition reads from whichever adapter is currently set, so a tap in
                    // a filtered list opens the print that was tapped.
                    intent.putExtra("print", (Print) parent.getItemAtPosition(position));
                    intent.putExtra("is_manager", isManager);
                    intent.putExtra("act", "0");
                    getActivity().startActivity(intent);

                }
            });
            loadPrints();
        }
        return rootView;
    }

    /**
     * Receivers are registered here and unregistered in onStop. Broadcasts are therefore handled
     * only while the fragment is started, and each registration is paired with one unregistration.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(printRefreshAction);
        getActivity().registerReceiver(updateReceiver, filter);

        IntentFilter filter1 = new IntentFilter();
        // refreshReceiver listens on this full action name, while updateReceiver listens on
        // printRefreshAction; these are two different actions.
        filter1.addAction("android.intent.action.PRINT_REFRESH");
        getActivity().registerReceiver(refreshReceiver, filter1);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(updateReceiver);
        getActivity().unregisterReceiver(refreshReceiver);
    }


    /**
     * Requests page pageIndex of the user's prints with the mapped status and a limit of 15, then
     * appends the results to prints. Callers reset pageIndex and clear the list when starting
     * over. The signature covers the command with both the condition and the page attached.
     */
    private void loadPrints() {
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(myApp.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper request = new RequestHelper(myApp);
        JSONObject cmd = request.buildCmdRequest("get_print_list");
        // For example, status "1" sends server status "0", and status "2" sends "60".
        JSONObject cond = request.buildJson("user_id", myApp.getUserInfo().getUserId(), "status",
                status.equals("0")?"50":(status.equals("1")?"0":"60"));
        JSONObject page = new JSONObject();
        // Any exception here is only logged, and the request still goes out with whatever page
        // fields were set.
        try {
            page.put("limit", "15");
            page.put("pageIdx", "" + pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String parameter = request.computeSignature(request.putPage(request.putCond(cmd, cond), page));
        apiService.getResponse(request.putPage(request.putCond(cmd, cond), page).toString(),
                request.getCurrentTime(), parameter)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // The text to toast (message 1) when the list cannot be read; null on success
                        String error = null;
                        try {
                            String result = response.body();
                            JSONObject jsonObject = new JSONObject(result);
                            String code = JsonUtils.optString(jsonObject, "code");
                            // Only code "0" counts as success. Any other code turns the response's
                            // msg field into the toast text.
                            if (code.equals("0")) {
                                totalCount = JsonUtils.optInt(jsonObject, "total");
                                JSONArray jsonArray = JsonUtils.optJsonArray(jsonObject, "results");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    Print print = new Print();
                                    print.setPrint_manage_id(JsonUtils.optString(jsonObject1, "print_manage_id"));
                                    print.setFile_type(JsonUtils.optString(jsonObject1, "file_type"));
                                    print.setPriority(JsonUtils.optString(jsonObject1, "priority"));
                                    print.setApplicable_object(JsonUtils.optString(jsonObject1, "applicable_object"));
                                    print.setPage_number(JsonUtils.optString(jsonObject1, "page_number"));
                                    print.setPrint_count(JsonUtils.optString(jsonObject1, "print_count"));
                                    print.setRemark(JsonUtils.optString(jsonObject1, "remark"));
                                    print.setFile_submission(JsonUtils.optString(jsonObject1, "file_submission"));
                                    print.setStatus(JsonUtils.optString(jsonObject1, "status"));
                                    print.setSubmit_person(JsonUtils.optString(jsonObject1, "submit_person"));
                                    print.setResponse_quality(JsonUtils.optString(jsonObject1, "response_quality"));
                                    print.setExpect_take_time(JsonUtils.optString(jsonObject1, "expect_take_time"));
                                    print.setSubmit_teacher_id(JsonUtils.optString(jsonObject1, "submit_teacher_id"));
                                    // Each attachment entry is read as a string into the print's
                                    // attachment list.
                                    JSONArray jsonArray1 = JsonUtils.optJsonArray(jsonObject1, "ATTACHMENT_File");
                                    List<String> strings = new ArrayList<>();
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        strings.add(jsonArray1.getString(j));
                                    }
                                    print.setATTACHMENT_File(strings);
                                    // Appended rather than replaced, so load-more stacks pages in
                                    // order.
                                    prints.add(print);
                                }
                            } else {
                                error = JsonUtils.optString(jsonObject, "msg");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Concatenating with an empty string keeps error non-null even when
                            // the exception has no message, so message 1 is still chosen.
                            error = "" + e.getMessage();
                        }
                        Message message = new Message();
                        // A null error means success: message 0 only redraws, while message 1
                        // redraws and toasts. Rows added before an exception stay in the list.
                        message.what = error == null ? 0 : 1;
                        message.obj = error;
                        handler.sendMessage(message);
                    }

                    // A network failure takes the same error path as message 1 and leaves prints
                    // unchanged.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = t.getMessage();
                        handler.sendMessage(message);
                    }
                });
    }
}
