/*
 * Lists the teacher's salary records page by page, with pull-to-refresh, load-more, a tap-to-sort
 * time header and a tap on a row to open the detail screen. The layout comes from the xUtils
 * @ContentView annotation, applied by the injection in onCreate. Gson parses each response into a
 * Wage_Result, whose total feeds totalPages and whose results are appended to wages. initViews
 * sends the signed get_teacher_salary_record request for pageIndex. The callback reports to
 * handler: what 0 means success, 1 means failure with its text in obj, and 2 means there are no
 * more pages. refreshMode tells the handler which spinner to stop.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeritPay;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Wage;
import melrator.xzd.ihere.com.Bean.Wage_Result;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.WageAdapter;

@ContentView(R.layout.act_wages)
public class WagesAct extends BaseActivity implements View.OnClickListener {

    SwipeToLoadLayout refreshLayout;
    ListView listView;
    WageAdapter adapter;
    /**
     * Shared by the adapter, the network callback and the sort, which all work on this one list
     * instance.
     */
    List<Wage> wages = new ArrayList<Wage>();
    int pageIndex = 1;
    LinearLayout emptyLayout;
    int totalPages = 1;
    /**
     * -1 for the first load, 0 for pull-to-refresh and 1 for load-more. The handler uses it to
     * decide which indicator to stop.
     */
    int refreshMode = -1;
    TextView timeView;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    if (wages.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    // The first load (refreshMode -1) stops no indicator. Only the one for the
                    // request in progress is reset.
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
                        // A failed load-more rolls back the pageIndex++ from onLoadMore, so the
                        // same page is requested next time.
                        pageIndex--;
                    }
                    adapter.notifyDataSetChanged();

                    String dataString = (String) msg.obj;
                    Toast.makeText(WagesAct.this, dataString, Toast.LENGTH_LONG).show();
                    break;
                // Posted by onLoadMore once pageIndex has reached totalPages. It only stops the
                // load-more spinner.
                case 2:
                    refreshLayout.setLoadingMore(false);
                    Toast.makeText(WagesAct.this, "没有更多了！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injection sets the content view from @ContentView. It must come before
        // bindListeners, whose findViewById calls need the layout.
        x.view().inject(this);
        setTitleText("工资条");
        bindListeners();
        initViews();
    }

    private void initViews() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService api = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(ap);
        JSONObject cmd = requestHelper.buildCmdRequest("get_teacher_salary_record");
        JSONObject cond = requestHelper.buildJson("teacher_id", ap.getUserInfo().getTeacher_id());
        JSONObject page = new JSONObject();
        try {
            page.put("limit", "12");
            page.put("pageIdx", "" + pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The signature covers the same cond- and page-merged JSON that is sent as the body.
        String sign = requestHelper.computeSignature(requestHelper.putPage(requestHelper.putCond(cmd, cond), page));
        Call<Wage_Result> call = api.getWage(requestHelper.putPage(requestHelper.putCond(cmd, cond), page).toString(), requestHelper.getCurrentTime(), sign);
        call.enqueue(new retrofit2.Callback<Wage_Result>() {
            @Override
            public void onResponse(Call<Wage_Result> call, Response<Wage_Result> response) {
                try {
                    Wage_Result re = response.body();
                    // A null body is reported with a fixed failure text, just as an exception in
                    // the catch below is.
                    if (re != null) {
                        // total arrives as a string. A non-numeric value throws here, so neither
                        // totalPages nor wages changes for that response.
                        totalPages = Integer.parseInt(re.getTotal());
                        // Results are appended, so a load-more page goes below earlier pages. A
                        // refresh has already cleared the list.
                        wages.addAll(re.getResults());

                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = "数据拉取失败";
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = "数据拉取失败";
                    handler.sendMessage(msg);
                }


            }

            @Override
            public void onFailure(Call<Wage_Result> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                // A network failure shows the throwable's own message instead of the fixed failure
                // text.
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });

    }

    private void bindListeners() {
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        listView = (ListView) findViewById(R.id.swipe_target);
        adapter = new WageAdapter(WagesAct.this, wages);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared and the adapter notified before the request, so no rows show
                // until page 1 arrives.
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
                // For example, with totalPages 2 and pageIndex 1, page 2 is fetched. A further
                // pull finds 2 < 2 false and posts message 2.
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
                Intent intent = new Intent(WagesAct.this, MeritPayDetailsAct.class);
                // type "0" gives MeritPayDetailsAct its salary title. act "0" makes it render this
                // Wage without fetching it again.
                intent.putExtra("wage",wages.get(position) );
                intent.putExtra("type","0");
                intent.putExtra("act","0");
                startActivity(intent);
            }
        });
        timeView=(TextView)findViewById(R.id.time);
        timeView.setOnClickListener(this);
        // Looked up after the request listeners are set but before initViews runs, so it exists
        // before any response reaches the handler.
        emptyLayout = (LinearLayout) findViewById(R.id.tishi);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.time) {
            // Sorts wages in place by the integer value of id. An id that parseInt cannot read
            // makes the sort throw NumberFormatException.
            Collections.sort(wages, new Comparator() {
                @Override

                public int compare(Object o, Object o1) {
                    Wage p1 = (Wage) o;
                    Wage p2 = (Wage) o1;
                    return compareWages(p1, p2);
                }

                public int compareWages(Wage wagex, Wage storey2) {
                    // With sortAscending at 1 the comparator returns id2 - id1, so larger ids come
                    // first. For example, ids 3 and 8 give 8 - 3 = 5, which places 8 before 3. At
                    // 0 the order is reversed.
                    if (sortAscending == 1) {
                        return Integer.parseInt(storey2.getId()) - Integer.parseInt(wagex.getId());
                    } else {
                        return Integer.parseInt(wagex.getId()) - Integer.parseInt(storey2.getId());
                    }
                }

            });
            // After sorting, the flag flips and the header arrow icon is swapped, so the next tap
            // reverses the order.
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
     * Starts at 1, so the first tap orders by largest id first. The comparator reads it and
     * onClick toggles it.
     */
    int sortAscending = 1;
}
