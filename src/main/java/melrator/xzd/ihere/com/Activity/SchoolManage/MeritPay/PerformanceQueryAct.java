/*
 * Lists the teacher's performance records page by page and opens the detail screen for a tapped
 * record. initViews sends a signed get_teacher_performance_record request for the page in
 * pageIndex and appends the results to wages. It then reports to handler: what 0 means success, 1
 * means an error with its text in obj, and 2 means there are no more pages. Pull-to-refresh clears
 * wages and restarts at page 1. Load-more advances pageIndex while it is below totalPages.
 * refreshMode tells the handler which spinner to stop. Tapping the time header re-sorts wages by
 * numeric id, switching direction on each tap.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeritPay;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Wage;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.WageAdapter;

public class PerformanceQueryAct extends BaseActivity implements View.OnClickListener {

    SwipeToLoadLayout refreshLayout;
    ListView listView;
    WageAdapter adapter;
    private List<Wage> wages = new ArrayList<Wage>();
    /**
     * A 1-based page number sent as pageIdx. It is raised before a load-more request and lowered
     * again by the handler if that request fails.
     */
    int pageIndex = 1;
    LinearLayout emptyLayout;
    /**
     * Overwritten from the response's "total" and compared with pageIndex in onLoadMore, so it
     * acts as the page count.
     */
    int totalPages = 1;
    /**
     * -1 for the first load, 0 for pull-to-refresh and 1 for load-more. The handler uses it to
     * decide which indicator to stop.
     */
    int refreshMode = -1;
    TextView timeView;
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_performance);
        type=getIntent().getStringExtra("Type");
        setTitleText("绩效查询");
        bindListeners();
        // bindListeners has to run first so that emptyLayout, listView and adapter exist when the
        // handler gets the first result.
        initViews();
    }
    private void initViews() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService api = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(ap);
        JSONObject cmd = requestHelper.buildCmdRequest("get_teacher_performance_record");
        JSONObject cond = requestHelper.buildJson("teacher_id", ap.getUserInfo().getTeacher_id());
        JSONObject page = new JSONObject();
        try {
            // Asks for 12 records per page. Both the limit and the page index are sent as strings.
            page.put("limit", "12");
            page.put("pageIdx", "" + pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The signature covers exactly the cond- and page-merged JSON sent as the body, so both
        // are built by the same calls.
        String sign = requestHelper.computeSignature(requestHelper.putPage(requestHelper.putCond(cmd, cond), page));
        Call<String> call = api.getResponse(requestHelper.putPage(requestHelper.putCond(cmd, cond), page).toString(), requestHelper.getCurrentTime(), sign);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // A null or malformed body makes the JSONObject constructor throw. The catch
                // reports that as message 1 with the exception text.
                String result = response.body();
                try {
                    JSONObject json = new JSONObject(result);
                    if (JsonUtils.optString(json, "code").equals("0")) {
                        JSONArray records = JsonUtils.optJsonArray(json, "results");
                        // New records are appended to the existing list. A refresh clears the list
                        // before the request, so only load-more pages accumulate.
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject record = records.getJSONObject(i);
                            Wage wage = new Wage();
                            wage.setData_json(JsonUtils.optString(record, "data_json"));
                            wage.setId(JsonUtils.optString(record, "id"));
                            wage.setRecord_name(JsonUtils.optString(record, "record_name"));
                            wages.add(wage);
                        }
                        // Updated on every successful page, so onLoadMore always compares against
                        // the latest total.
                        totalPages = JsonUtils.optInt(json, "total");
                        // Success and failure both go through the handler, which updates
                        // visibility, spinners and the adapter in one place.
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtils.optString(json, "msg");
                        handler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });

    }
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the activity and
     * runs the view updates there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // The empty tip replaces the list whenever wages is empty after a load.
                    if (wages.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    // Only the indicator for the request in progress is stopped. For the first
                    // load (refreshMode -1) neither one is touched.
                    if (refreshMode == 0) {
                        refreshLayout.setRefreshing(false);
                    } else if (refreshMode == 1) {
                        refreshLayout.setLoadingMore(false);
                    }
                    adapter.notifyDataSetChanged();

                    break;
                case 1:
                    if (wages.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }

                    if (refreshMode == 0) {
                        refreshLayout.setRefreshing(false);
                    } else if (refreshMode == 1) {
                        refreshLayout.setLoadingMore(false);
                        // A failed load-more undoes the pageIndex++ from onLoadMore, so the next
                        // pull up asks for the same page again.
                        pageIndex--;
                    }
                    adapter.notifyDataSetChanged();

                    // obj holds the server msg, the exception text or the failure message set by
                    // initViews.
                    String dataString = (String) msg.obj;
                    Toast.makeText(PerformanceQueryAct.this, dataString, Toast.LENGTH_LONG).show();
                    break;
                // Posted by onLoadMore when no further page exists. It only stops the load-more
                // spinner; the list is left as it is.
                case 2:
                    refreshLayout.setLoadingMore(false);
                    Toast.makeText(PerformanceQueryAct.this, "没有更多了！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };


    private void bindListeners() {
        timeView=(TextView)findViewById(R.id.time);
        timeView.setOnClickListener(this);
        emptyLayout = (LinearLayout) findViewById(R.id.tishi);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        listView = (ListView) findViewById(R.id.swipe_target);
        adapter = new WageAdapter(PerformanceQueryAct.this, wages);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and the adapter notified before the request, so the screen
                // shows no rows until page 1 arrives.
                wages.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                refreshMode = 0;
                initViews();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, with totalPages 3 and pageIndex 2, pageIndex becomes 3 and page 3
                // is fetched. At pageIndex 3, no request is sent and message 2 is posted instead.
                if (pageIndex < totalPages) {
                    pageIndex++;
                    refreshMode = 1;
                    initViews();
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PerformanceQueryAct.this, MeritPayDetailsAct.class);
                // type "1" gives MeritPayDetailsAct its performance title. act "0" makes it render
                // this Wage directly without another request.
                intent.putExtra("wage", (Serializable) wages.get(position));
                intent.putExtra("type", "1");
                intent.putExtra("act", "0");
                startActivity(intent);
            }
        });
        timeView=(TextView)findViewById(R.id.time);
        timeView.setOnClickListener(this);
        emptyLayout = (LinearLayout) findViewById(R.id.tishi);
    }


    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.time) {
            // Sorts wages in place by the integer value of each id. An id that parseInt cannot
            // read makes the sort throw NumberFormatException.
            Collections.sort(wages, new Comparator() {
                @Override

                public int compare(Object o, Object o1) {
                    Wage p1 = (Wage) o;
                    Wage p2 = (Wage) o1;
                    return compareWages(p1, p2);
                }

                public int compareWages(Wage wage1, Wage wage2) {
                    // With sortAscending at 1 the comparator returns id2 - id1, so larger ids come
                    // first. For example, ids 5 and 9 give 9 - 5 = 4, which places 9 before 5.
                    // With sortAscending at 0 the order is reversed.
                    if (sortAscending == 1) {
                        return Integer.parseInt(wage2.getId()) - Integer.parseInt(wage1.getId());
                    } else {
                        return Integer.parseInt(wage1.getId()) - Integer.parseInt(wage2.getId());
                    }

                }

            });
            // After sorting, the flag flips and the arrow icon on the right of the header is
            // swapped, so the next tap sorts the other way.
            if (sortAscending == 1) {
                Drawable dra = getResources().getDrawable(R.drawable.pai_xu);
                dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
                timeView.setCompoundDrawables(null, null, dra, null); // 设置图片在右边
                sortAscending = 0;
            } else {
                Drawable dra = getResources().getDrawable(R.drawable.pai_xu_xia);
                dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
                timeView.setCompoundDrawables(null, null, dra, null); // 设置图片在右边
                sortAscending = 1;
            }
            timeView.setTextColor(getResources().getColor(R.color.orangea));
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Starts at 1, so the first tap puts the largest ids first. The comparator reads it and
     * onClick toggles it.
     */
    int sortAscending = 1;
}
