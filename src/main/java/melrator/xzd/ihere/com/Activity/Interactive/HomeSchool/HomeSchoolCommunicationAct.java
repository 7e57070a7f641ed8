/*
 * Shows a paged list of home-school messages fetched from a signed JSON API, with pull-to-refresh,
 * pull-up paging and a local text search. onCreate reads the type extra, shows a loading dialog,
 * wires the views in initViews and fires the first request through bindListeners, which sends the
 * request despite its name. Each response appends parsed rows to the shared items list and posts
 * message 1 or 2 to messageHandler, which stops the swipe indicator chosen by refreshMode, hides
 * the dialog and reapplies the search. pageIndex, refreshMode and total are shared state: the
 * swipe listeners set them before a request and the callbacks read or change them after it.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.HomeSchoolBean;
import melrator.xzd.ihere.com.Bean.SearchViewOfficeBean;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.HomeSchoolAdapter;

/**
 * 家校沟通
 */
public class HomeSchoolCommunicationAct extends BaseActivity implements View.OnClickListener {


    private HomeSchoolAdapter adapter;
    private EditText searchInput;
    private Button launchButton;
    private TextView clearText;
    private LoadingDialog loadingDialog;

    /**
     * Holds every row loaded so far across pages. The adapter is built on this list, and
     * filterItems hands it to the adapter as is when the search box is empty; it is cleared only
     * on pull-to-refresh.
     */
    private List<HomeSchoolBean> items = new ArrayList<>();
    /**
     * Set from the response's total field after each successful request. Pull-up paging asks for
     * another page only while it equals 1, so after a response with total 0 the next pull-up shows
     * the no-more toast without sending a request.
     */
    int total = 1;//判断是否数据加载完全
    /**
     * One-based page number sent as pageIdx: reset to 1 on refresh, raised before a load-more
     * request and lowered again if that request fails.
     */
    private int pageIndex = 1;
    /**
     * -1 for the first load from onCreate, 0 for pull-to-refresh, 1 for load-more. messageHandler
     * uses it to stop the matching swipe indicator, so on the first load it touches neither
     * indicator and only dismisses the dialog.
     */
    int refreshMode = -1;
    /**
     * Forwarded unchanged to both screens opened from onClick.
     */
    String type;
    SwipeToLoadLayout swipeLayout;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home_school);
        type = getIntent().getStringExtra("type");
        setTitleText("家校沟通");
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        // Covers the first request only; messageHandler dismisses it on success and on failure
        // alike.
        loadingDialog.show();
        initViews();
        bindListeners();
    }

    //初始化
    private void initViews() {

        refreshText.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.contacts);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        refreshText.setCompoundDrawables(drawable, null, null, null);
        refreshText.setOnClickListener(this);

        clearText = (TextView) findViewById(R.id.delPhone);
        clearText.setOnClickListener(this);

        launchButton = (Button) findViewById(R.id.faqibutton);
        launchButton.setOnClickListener(this);

        searchInput = (EditText) findViewById(R.id.edittext);
        // Enter only hides the keyboard and is consumed; searching is done through the IME search
        // action handled below.
        searchInput.setOnKeyListener(enterKeyListener);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        filterItems(searchInput.getText().toString());
                        break;
                }
                // Returning false leaves the action to the editor's default handling as well.
                return false;
            }
        });

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        listView = (ListView) findViewById(R.id.swipe_target);
        //装载list至adapter中加载
        adapter = new HomeSchoolAdapter(this, items);
        listView.setAdapter(adapter);

        //下拉刷新
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Old rows are dropped and the adapter is shown the emptied list at once, so the
                // first page that arrives next fills items from scratch instead of being appended
                // to stale rows.
                items.clear();
                filterItems(searchInput.getText().toString());
                pageIndex = 1;
                refreshMode = 0;
                bindListeners();
            }
        });

        //上滑加载更多
        swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: after a response with total 1, a pull-up from page 2 requests page 3;
                // after total 0 it posts message 2, which stops the loading indicator and shows
                // the no-more toast.
                if (total == 1) {
                    pageIndex = pageIndex + 1;
                    refreshMode = 1;
                    bindListeners();
                } else {
                    Message mes = new Message();
                    mes.what = 2;
                    messageHandler.sendMessage(mes);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HomeSchoolCommunicationAct.this, TongzhiDetailAct.class);
                // The bean is taken from the adapter at the clicked position, and five of its
                // fields go to the detail screen as extras.
                intent.putExtra("message_id", ((HomeSchoolBean) adapter.getItem(position)).getMessage_id());
                intent.putExtra("personal", ((HomeSchoolBean) adapter.getItem(position)).getPersonal());
                intent.putExtra("info_type", ((HomeSchoolBean) adapter.getItem(position)).getInfo_type());
                intent.putExtra("msg_title", ((HomeSchoolBean) adapter.getItem(position)).getMsg_title());
                intent.putExtra("msg", ((HomeSchoolBean) adapter.getItem(position)).getMsg());
                startActivity(intent);
            }
        });
    }

    //请求数据
    private void bindListeners() {

        // A new client is built for each request with the scalars converter, so the body arrives
        // as a raw String that is parsed by hand in onResponse.
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        RequestHelper rh = new RequestHelper(app);

        JSONObject para1 = rh.buildDyCmdRequest("getData", "get_fsi_messages");
        // Asks for the account's send box of class-to-parents messages with both message-id bounds
        // at 0; para3 then asks for 15 rows of the current page.
        JSONObject para2 = rh.buildJson("acount_id", app.getAccount(),
                "get_type", "MySendBox",
                "msg_type", "class_to_parents",
                "last_message_id", "0",
                "first_message_id", "0");
        JSONObject para3 = new JSONObject();
        try {
            para3.put("limit", "15");
            para3.put("pageIdx", "" + pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The signature is computed over one request assembled from the three parts, and jo is a
        // second one assembled the same way; jo's text, the current time and the signature are
        // sent together.
        String sign = rh.computeSignature(rh.putPage(rh.putCond(para1, para2), para3));
        JSONObject jo = rh.putPage(rh.putCond(para1, para2), para3);
        apiService.getResponse(jo.toString(), rh.getCurrentTime(), sign).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject object = new JSONObject(result);
                    total = JsonUtils.optInt(object, "total");
                    RequestHelper rh = new RequestHelper(app);
                    // Rows come back as a table of strings plus a column-name map, and each field
                    // below is fetched by its column name through that map.
                    HashMap<String, Integer> map = rh.getColumnIndexMap(result);
                    String[][] resultArray = rh.parseRows(map.size(), result);
                    if (resultArray != null) {
                        for (int i = 0; i < resultArray.length; i++) {
                            HomeSchoolBean bean = new HomeSchoolBean();
                            bean.setListnum(rh.getCell(map, resultArray, i, "listnum"));

                            bean.setMessage_id(rh.getCell(map, resultArray, i, "message_id"));

                            bean.setMsg_title(rh.getCell(map, resultArray, i, "msg_title"));
                            bean.setUsertype(rh.getCell(map, resultArray, i, "usertype"));
                            bean.setuName(rh.getCell(map, resultArray, i, "uName"));
                            bean.setStatus(rh.getCell(map, resultArray, i, "status"));
                            bean.setMsg(rh.getCell(map, resultArray, i, "msg"));
                            bean.setRead_flag(rh.getCell(map, resultArray, i, "read_flag"));
                            bean.setSend_time(rh.getCell(map, resultArray, i, "send_time"));
                            bean.setInfo_show_type(rh.getCell(map, resultArray, i, "info_show_type"));
                            bean.setUser_type_id(rh.getCell(map, resultArray, i, "user_type_id"));
                            bean.setMsgType(rh.getCell(map, resultArray, i, "msgType"));
                            bean.setType(rh.getCell(map, resultArray, i, "type"));
                            bean.setPersonal(rh.getCell(map, resultArray, i, "personal"));
                            bean.setInfo_type(rh.getCell(map, resultArray, i, "info_type"));
                            bean.setReadNum(rh.getCell(map, resultArray, i, "readNum"));
                            bean.setNoReadNum(rh.getCell(map, resultArray, i, "noReadNum"));
                            bean.setSend_name(rh.getCell(map, resultArray, i, "send_name"));

                            // office holds a JSON array of offices. If it fails to parse or is
                            // empty, the bean gets no office list, and the inner catch keeps the
                            // bean from being dropped.
                            String officeStr = rh.getCell(map, resultArray, i, "office");
                            try {
                                JSONArray jsonArray = new JSONArray(officeStr);
                                if (jsonArray.length() > 0) {
                                    List<SearchViewOfficeBean> searchViewOfficeBeanArray = new ArrayList<>();
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                                        String account_id = jsonObject.getString("account_id");
                                        String teacher_id = jsonObject.getString("teacher_id");
                                        String office_id = jsonObject.getString("office_id");
                                        String office_name = jsonObject.getString("office_name");
                                        searchViewOfficeBeanArray.add(new SearchViewOfficeBean(account_id, teacher_id, office_id, office_name));
                                    }
                                    bean.setSearchViewOfficeBeanList(searchViewOfficeBeanArray);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            items.add(bean);
                        }
                    }
                } catch (Exception e) {
                    // An exception here stops parsing the rows that remain, but rows already added
                    // stay in items and message 1 is still posted.
                    e.printStackTrace();
                }
                // Posted after every response, including one whose body was null or failed to
                // parse, so the screen always leaves its loading state.
                Message mes = new Message();
                mes.what = 1;
                messageHandler.sendMessage(mes);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // A failed load-more lowers pageIndex again, so the next pull-up retries the same
                // page; a failed refresh keeps page 1.
                if (refreshMode == 1) {
                    pageIndex = pageIndex - 1;
                }
                // A failure reuses message 2, so the user sees the same no-more toast as when
                // paging is exhausted.
                Message mes = new Message();
                mes.what = 2;
                messageHandler.sendMessage(mes);
            }
        });
    }

    //消息管理
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 follows a response, and message 2 follows a failure or exhausted paging.
            // Both stop the indicator picked by refreshMode and dismiss the dialog; only message 2
            // shows the toast.
            switch (msg.what) {
                case 1:
                    // The list is hidden when no row at all has been loaded.
                    if (items.size() <= 0) {
                        listView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                    }
                    if (refreshMode == 0) {
                        swipeLayout.setRefreshing(false);
                    } else if (refreshMode == 1) {
                        swipeLayout.setLoadingMore(false);
                    }
                    // Shows the loaded rows again through the search still in the box.
                    filterItems(searchInput.getText().toString());
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 2:
                    if (refreshMode == 0) {
                        swipeLayout.setRefreshing(false);
                    } else if (refreshMode == 1) {
                        swipeLayout.setLoadingMore(false);
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(HomeSchoolCommunicationAct.this, "没有更多了！", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * filterStr only decides whether to filter; the matching itself compares against the search
     * box's current text. With an empty box, the adapter is given items itself, not a copy made
     * here. Otherwise it gets a new list of the rows whose trimmed title or trimmed msg contains
     * that text, matched case-sensitively.
     */
    private void filterItems(String filterStr) {
        List<HomeSchoolBean> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = items;
        } else {
            filterDateList.clear();
            for (HomeSchoolBean schoolBean : items) {
                String name = schoolBean.getMsg_title();
                String mobileNum = schoolBean.getMsg();
                // Example: typing 会 keeps a row titled 开会通知 and drops a row whose title and msg
                // both lack that character.
                if (name.trim().contains(searchInput.getText().toString()) || mobileNum.trim().contains(searchInput.getText().toString())) {
                    filterDateList.add(schoolBean);
                }
            }
        }
        if (adapter != null) {
            adapter.setData(filterDateList);
        }
    }

    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter is consumed whether or not the keyboard was showing, so the field never
            // receives it.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        // The refresh view opens person selection with flag 1, and the launch button opens the
        // compose screen with flag 0; both pass type along.
        if (v.getId() == R.id.refresh) {
            Intent intent = new Intent(this, SelectPersonalAct.class);
            intent.putExtra("flag", "1");
            intent.putExtra("type", type);
            startActivity(intent);
        } else if (v.getId() == R.id.faqibutton) {
            Intent intent = new Intent(this, FaqiTongzhi.class);
            intent.putExtra("flag", "0");
            intent.putExtra("type", type);
            startActivity(intent);
        } else if (v.getId() == R.id.delPhone) {
            // Clearing the box shows every loaded row again by giving items straight to the
            // adapter, without going through filterItems.
            searchInput.setText("");
            if (adapter != null) {
                adapter.setData(items);
            }
        }
    }
}
