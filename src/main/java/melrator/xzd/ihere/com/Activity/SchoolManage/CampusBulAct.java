/*
 * Lists school notices in a pull-to-refresh list. onCreate injects views, binds
 * CampusMessageAdapter to the shared campusList and starts a load; a pull-to-refresh clears the
 * list, sets loadType to 0 and loads again. initViews sends a signed get_notice request, and its
 * callback turns the reply's column map and rows into CamPus objects appended to campusList. The
 * callback does not touch views itself: it posts messages to uiHandler, which switches between the
 * list and the empty tip, stops the swipe indicators and notifies the adapter.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.CamPus;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.CampusMessageAdapter;

/**
 * @Title: CampusBulAct
 * @Package melrator.xzd.ihere.com.Activity.SchoolManage
 * @Description: 校园公告
 */
@ContentView(value = R.layout.act_campus)
public class CampusBulAct extends BaseActivity {
    /**
     * Shown in place of the list when no notices are held.
     */
    @ViewInject(value = R.id.tishi)
    TextView emptyTipView;

    SwipeToLoadLayout swipeLayout;
    ListView listView;

    CampusMessageAdapter adapter;

    // 记录开始刷新的标志，        used for Loading more and SwipeRefreshLayout
    private int currentPage = 1;
    /**
     * Pull-to-refresh sets this to 0, so message 1 stops the refreshing indicator; 1 would stop
     * the load-more indicator instead, and the initial -1 stops neither.
     */
    int loadType = -1;
    int resultCount = 0;

    //返回数据的数组
    public String[][] noticeRows;
    //返回数据字段的map
    private HashMap<String, Integer> fieldIndexes = new HashMap<>();

    /**
     * Backing list of the adapter; responses append to it, so it must be cleared before a fresh
     * load.
     */
    List<CamPus> campusList = new ArrayList<>();


    /**
     * Created on the thread that builds the activity, so the list and indicator changes in
     * handleMessage happen on that thread. Message 1 refreshes the views after a load, and message
     * 2 reports that there is nothing more to show.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:/** 在获取所有的数据之后，在主线程中加载用户每一个组件的对应的文字  **/
                    // An empty list hides the ListView and shows the tip view.
                    if (campusList.size() <= 0) {
                        emptyTipView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyTipView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    if (CampusBulAct.this.loadType == 0) {
                        CampusBulAct.this.swipeLayout.setRefreshing(false);
                    } else if (CampusBulAct.this.loadType == 1) {
                        CampusBulAct.this.swipeLayout.setLoadingMore(false);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Stops the load-more indicator and toasts a fixed "no more" text.
                    swipeLayout.setLoadingMore(false);
                    Toast.makeText(CampusBulAct.this, "没有更多了！", Toast.LENGTH_LONG).show();
                    break;
            }

            super.handleMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils injection sets the content view from the ContentView annotation and fills
        // emptyTipView, so it must run before the findViewById calls below.
        x.view().inject(this);
        setTitleText("校园公告");
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        listView = (ListView) findViewById(R.id.swipe_target);

        adapter = new CampusMessageAdapter(campusList, this);
        listView.setAdapter(adapter);

        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying before the request keeps the refreshed results from being
                // appended after the old ones.
                campusList.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                loadType = 0;
                initViews();
            }
        });

        initViews();

    }

    private void initViews() {
        // Formats the current moment as the query's end time, in "yyyy-MM-dd HH:mm:ss" form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(application);
        JSONObject obj = helper.buildCmdRequest("get_notice");

        // The query asks for notices from a fixed start date up to now, ten per page, always page
        // "1".
        JSONObject cond = helper.buildJson("startTime", "2010-09-01", "endTime", sdf.format(new Date()),
                "show_number", "10", "pageNow", "1");

        // Signs the merged command-and-condition object, then sends that object's string form with
        // a fresh timestamp.
        String sign = helper.computeSignature(helper.putCond(obj, cond));

        Call<String> call =
                service.getCenterInfo(
                        helper.putCond(obj, cond).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    String rs = response.body();
                    RequestHelper helper1 = new RequestHelper(application);
                    // The column-name map comes from the reply, and its size tells parseRows how
                    // many cells each row has, so each getCell can look a field up by name.
                    fieldIndexes = helper1.getColumnIndexMap(rs);
                    noticeRows = helper1.parseRows(fieldIndexes.size(), rs);

                    // Each row becomes one CamPus appended to campusList. A null result means
                    // there are no rows, and the server's msg text, if it can be read, goes into a
                    // message 2.
                    if (noticeRows != null) {
                        for (int i = 0; i < noticeRows.length; i++) {
                            CamPus camPus = new CamPus();
                            camPus.setNotify_id(helper1.getCell(fieldIndexes, noticeRows, i, "notify_id"));
                            camPus.setSend_user_id(helper1.getCell(fieldIndexes, noticeRows, i, "send_user_id"));
                            camPus.setMsg_title(helper1.getCell(fieldIndexes, noticeRows, i, "msg_title"));
                            camPus.setMsg(helper1.getCell(fieldIndexes, noticeRows, i, "msg"));
                            camPus.setDept_name(helper1.getCell(fieldIndexes, noticeRows, i, "dept_name"));
                            camPus.setSend_time(helper1.getCell(fieldIndexes, noticeRows, i, "send_time"));
                            camPus.setActive_flag(helper1.getCell(fieldIndexes, noticeRows, i, "active_flag"));
                            camPus.setClass_id(helper1.getCell(fieldIndexes, noticeRows, i, "class_id"));
                            campusList.add(camPus);
                        }
                    } else {
                        String log = "";
                        try {
                            JSONObject msgObject = new JSONObject(rs);
                            log = msgObject.getString("msg");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = log;
                        uiHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    uiHandler.sendMessage(msg);
                    }
                // Runs after either branch, so message 1 follows any message 2 and the empty tip
                // and indicators are updated in every case.
                Message msg = new Message();
                msg.what = 1;
                uiHandler.sendMessage(msg);

                }


            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                uiHandler.sendMessage(msg);
            }
        });
    }


}
