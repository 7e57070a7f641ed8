/*
 * Loads the current user's open classes with auth "self", lets the user search them, and opens the
 * application screen for a new one. loadOpenClasses sends a signed "open_class_list" request; on
 * success the callback rebuilds allClasses and displayedClasses from the results and posts message
 * 0, whose handler refreshes the list and reapplies any search text still in the box.
 * filterClasses narrows displayedClasses from allClasses, and the adapter draws displayedClasses,
 * so list positions refer to that filtered list. A swipe refresh or a broadcast with action
 * "com.abc.android.OPEN_CLASS_REFRESH" reloads; the receiver is registered in onCreate and removed
 * in onDestroy.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.OpenClass;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseFragmentFountActivity;
import melrator.xzd.ihere.com.Bean.OpenClass;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.OpenClassAdapter;

/**
 * 我的公开课
 */

public class MyOpenClassAct extends BaseFragmentFountActivity implements View.OnClickListener{
    /**
     * Obtained by casting getApplicationContext; supplies the API base URL and user id and is
     * passed to RequestHelper.
     */
    MyApplication app;

    OpenClassAdapter adapter;
    /**
     * What the adapter shows: either every entry of allClasses or the subset matching the search
     * text.
     */
    List<OpenClass> displayedClasses = new ArrayList<>();
    /**
     * The full last server result, kept so a search can be changed or cleared without a new
     * request.
     */
    List<OpenClass> allClasses = new ArrayList<>();

    private TextView delPhoneView;//清除手机号搜索框 不做处理
    private TextView peopleView;
    private TextView dateView;//公开课日期
    private SwipeToLoadLayout refreshLayout;
    private ListView listView;
    private EditText searchEdit;
    private TextView applyButton;
    /**
     * Created during construction, so it runs on the main thread; what 0 follows a successful
     * reload, what 1 carries a String in obj to toast.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    adapter.notifyDataSetChanged();
                    if (!android.text.TextUtils.isEmpty(searchEdit.getText().toString())) {
                        // The callback has just refilled displayedClasses with every class, so
                        // re-running the filter here keeps an active search in force after a
                        // reload.
                        filterClasses(searchEdit.getText().toString());
                    }
                    break;
                case 1:
                    String content = (String)msg.obj;
                    Toast.makeText(MyOpenClassAct.this,content,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The request is asynchronous, so the notifyDataSetChanged below runs before the
            // reply; the fresh rows appear when message 0 arrives.
            loadOpenClasses();
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_open_class);
        app = (MyApplication) getApplicationContext();
        initViews();
        // initViews must come first: it creates the adapter and searchEdit, both of which the
        // handler touches when the reply lands.
        loadOpenClasses();
        IntentFilter filter = new IntentFilter("com.abc.android.OPEN_CLASS_REFRESH");
        registerReceiver(refreshReceiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(refreshReceiver);
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.edittext);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Filtering happens on the keyboard action, not per keystroke; returning false
                // lets the editor carry on with its default handling.
                filterClasses(searchEdit.getText().toString());
                return false;
            }
        });
        searchEdit.setOnKeyListener(keyListener);
        delPhoneView= (TextView) findViewById(R.id.delPhone);
        peopleView= (TextView) findViewById(R.id.open_class_people);
        peopleView.setOnClickListener(this);
        dateView= (TextView) findViewById(R.id.open_class_date);
        dateView.setOnClickListener(this);

        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        listView = (ListView) findViewById(R.id.swipe_target);

        // The adapter is built on displayedClasses itself, so changes to that list show after
        // notifyDataSetChanged.
        adapter = new OpenClassAdapter(MyOpenClassAct.this,displayedClasses,"1");

        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied at once and refilled only when the reply arrives;
                // setRefreshing(false) below stops the spinner without waiting for it.
                displayedClasses.clear();
                loadOpenClasses();
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyOpenClassAct.this,OpenClassDetailsAct.class);
                // position indexes displayedClasses, which matches the rows on screen even while a
                // search is active.
                intent.putExtra("openclass",displayedClasses.get(position));
                intent.putExtra("act","1");
                startActivity(intent);
            }
        });
        applyButton= (TextView) findViewById(R.id.open_course_application);
        applyButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No action here; peopleView is also routed to this listener but has no case, so its
            // clicks fall through and do nothing.
            case R.id.open_class_date:// 暂无操作
            {
            }

            break;
            case R.id.open_course_application:// 申请
            {
                Intent intent = new Intent(this, OpenCourseApplicationAct.class);
                intent.putExtra("tag", "0");
                startActivity(intent);
            }

            break;
        }

    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            switch (keyCode) {
                // Enter is consumed by returning true after hiding the keyboard when the input
                // method is active; every other key returns false and passes on.
                case KeyEvent.KEYCODE_ENTER:
                    // 判断软键盘是否处于弹出状态（默认为隐藏状态）
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        // 隐藏软键盘
                        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    }
                    return true;
            }
            return false;
        }
    };
    /**
     * Rebuilds displayedClasses from allClasses in server order. An empty or null query restores
     * every class; otherwise a class stays when its trimmed title or trimmed summary contains the
     * query as a case-sensitive substring. Example: query "英语" keeps a class titled "初二英语阅读" and
     * drops one whose title and summary both lack that text.
     */
    private void filterClasses(String query) {
        if (android.text.TextUtils.isEmpty(query)) {
            displayedClasses.clear();
            displayedClasses.addAll(allClasses);
        } else {
            displayedClasses.clear();
            for (OpenClass oc : allClasses) {
                String title = oc.getTitle();
                String summary = oc.getSummary();
                if (title.trim().contains(query) || summary.trim().contains(query)) {
                    displayedClasses.add(oc);
                }
            }
        }
        // The adapter is null before initViews has run; otherwise it is handed displayedClasses
        // again.
        if (adapter != null) {
            adapter.setOpenClasses(displayedClasses);
        }
    }
    public void loadOpenClasses() {
        Retrofit retrofit =  new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())//支持返回String类型，不适用Gson解析
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        //获取请求类
        RequestHelper requestHelper = new RequestHelper(app);
        //组织请求命令关键字
        JSONObject cmdObject = requestHelper.buildCmdRequest("open_class_list");
        //组织请求参数
        JSONObject paramObject = requestHelper.buildJson("user_id",app.getUserInfo().getUserId(),"auth","self");
        //获取签名
        String esSign = requestHelper.computeSignature(requestHelper.putCond(cmdObject,paramObject));
        //发起请求
        Call<String> call = apiService.getResponse(requestHelper.putCond(cmdObject,paramObject).toString(), requestHelper.getCurrentTime(), esSign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //1.网络请求成功
                String result = response.body();
                try {
                    JSONObject object = new JSONObject(result);
                    // Success is signalled by code "0"; any other code takes the else branch and
                    // toasts the server's msg text.
                    if(JsonUtils.optString(object,"code").equals("0")){
                        //2.成功返回了正确结果
                        displayedClasses.clear();
                        allClasses.clear();
                        JSONArray array = JsonUtils.optJsonArray(object,"results");
                        //3.遍历数组
                        for (int i=0;i<array.length();i++){
                            //4.获取第i个对象
                            JSONObject jsonObject = array.getJSONObject(i);
                            OpenClass openClass = new OpenClass();
                            openClass.setOpen_class_id(JsonUtils.optString(jsonObject,"open_class_id"));
                            openClass.setCode_type(JsonUtils.optString(jsonObject,"code_type"));
                            openClass.setCode(JsonUtils.optString(jsonObject,"code"));
                            openClass.setTitle(JsonUtils.optString(jsonObject,"title"));
                            openClass.setSummary(JsonUtils.optString(jsonObject,"summary"));
                            openClass.setLevel(JsonUtils.optString(jsonObject,"level"));
                            openClass.setLevel_text(JsonUtils.optString(jsonObject,"level_text"));
                            openClass.setPrize(JsonUtils.optString(jsonObject,"prize"));
                            openClass.setTime_type(JsonUtils.optString(jsonObject,"time_type"));
                            openClass.setCourse_id(JsonUtils.optString(jsonObject,"course_id"));
                            openClass.setBegin_time_type_value(JsonUtils.optString(jsonObject,"begin_time_type_value"));
                            openClass.setTeaching_place_id(JsonUtils.optString(jsonObject,"teaching_place_id"));
                            openClass.setBegin_time_text(JsonUtils.optString(jsonObject,"begin_time_text"));
                            openClass.setEnd_time_text(JsonUtils.optString(jsonObject,"end_time_text"));
                            openClass.setBegin_time(JsonUtils.optString(jsonObject,"begin_time"));
                            openClass.setEnd_time(JsonUtils.optString(jsonObject,"end_time"));
                            openClass.setSign_begin_time(JsonUtils.optString(jsonObject,"sign_begin_time"));
                            openClass.setSign_end_time(JsonUtils.optString(jsonObject,"sign_end_time"));
                            openClass.setType(JsonUtils.optString(jsonObject,"type"));
                            openClass.setSchool_name(JsonUtils.optString(jsonObject,"school_name"));
                            openClass.setTeacher_name(JsonUtils.optString(jsonObject,"teacher_name"));
                            openClass.setRemark(JsonUtils.optString(jsonObject,"remark"));
                            // The keys "IsPass" and "IsEva" are capitalised, unlike the others,
                            // and are read exactly as spelled.
                            openClass.setIsPass(JsonUtils.optString(jsonObject,"IsPass"));
                            openClass.setCourse_name(JsonUtils.optString(jsonObject,"course_name"));
                            openClass.setClass_name(JsonUtils.optString(jsonObject,"class_name"));
                            openClass.setPlace_name(JsonUtils.optString(jsonObject,"place_name"));
                            openClass.setWebapp_url(JsonUtils.optString(jsonObject,"webapp_url"));
                            openClass.setCreate_time(JsonUtils.optString(jsonObject,"create_time"));
                            openClass.setStatus(JsonUtils.optString(jsonObject,"status"));
                            openClass.setStatus_color(JsonUtils.optString(jsonObject,"status_color"));
                            openClass.setAuth_user_name(JsonUtils.optString(jsonObject,"auth_user_name"));
                            openClass.setAuth_time(JsonUtils.optString(jsonObject,"auth_time"));
                            openClass.setAuth_content(JsonUtils.optString(jsonObject,"auth_content"));
                            openClass.setCreate_user_name(JsonUtils.optString(jsonObject,"create_user_name"));
                            openClass.setIsEva(JsonUtils.optString(jsonObject,"IsEva"));
                            openClass.setClass_id(JsonUtils.optString(jsonObject,"class_id"));
                            openClass.setStatus_text(JsonUtils.optString(jsonObject,"status_text"));

                            // Each class starts with empty evaluation and mList lists; nothing in
                            // this reply fills them.
                            openClass.setEvaluationList(new ArrayList<>());
                            openClass.setmList(new ArrayList<>());
                            // The same object goes into both lists, so a change to one entry is
                            // seen through either list.
                            displayedClasses.add(openClass);
                            allClasses.add(openClass);

                        }
                        Message message = new Message();
                        message.what=0;
                        handler.sendMessage(message);

                    }else {
                        //1.请求失败
                        Message message = new Message();
                        message.what=1;
                        message.obj=JsonUtils.optString(object,"msg");
                        handler.sendMessage(message);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    //请求失败
                    Message message = new Message();
                    message.what=1;
                    message.obj=e.getMessage();
                    handler.sendMessage(message);

                }


            }

            // Transport failures such as no connection or a timeout arrive here instead of
            // onResponse and are toasted the same way, with both lists left untouched.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                //2.网络请求失败
                t.printStackTrace();
                //请求失败
                Message message = new Message();
                message.what=1;
                message.obj=t.getMessage();
                handler.sendMessage(message);
            }
        });
    }
}
