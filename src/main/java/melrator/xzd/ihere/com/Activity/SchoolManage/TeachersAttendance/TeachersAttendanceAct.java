/*
 * Shows a teacher attendance screen with two pages, a statistics page and a retroactive page,
 * switched by two header tabs. On a fresh start it fetches the attendance rule groups from the
 * server behind a loading dialog and turns them into departments with member contacts. Only then
 * does the handler build both pages and show the selected one. Each page is added to the fragment
 * manager with its index as its tag, which lets a recreated activity find the pages again and
 * restore the saved index. Back presses and the filter button reach the pages as local broadcasts,
 * and an ACTBACK local broadcast closes the screen.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeachersAttendance;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.AddressBookTool.Department;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseFragmentFountActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.attendance.statistic.RetroactiveFragment;
import melrator.xzd.ihere.com.attendance.statistic.TeacherAttendanceStatisticFragment;

/**
 * 教师考勤页面
 */
public class TeachersAttendanceAct extends BaseFragmentFountActivity implements View.OnClickListener{
    //全部、我的
    TextView allInfoText, myInfoText;
    //返回
    LinearLayout backLayout;
    //筛选
    LinearLayout filterLayout;//筛选按钮

    /**
     * Used for every add, show and hide, and for finding the pages by tags "0" and "1" after
     * recreation.
     */
    private FragmentManager fragmentManager;

    /**
     * Starts as a blank fragment that was never added, so the first showFragment call has
     * something to hide; after that it is the page last shown.
     */
    private Fragment currentFragment = new Fragment();//当前显示的fragment
    /**
     * Index 0 holds the statistics page and index 1 the retroactive page. It stays empty until the
     * handler gets a result from loadRules or the restore branch refills it.
     */
    private List<Fragment> fragments = new ArrayList<>();//fragmentList
    /**
     * Selected page, 0 or 1; saved in onSaveInstanceState and read back when pages are restored.
     */
    private int currentIndex = 0;//当前index

    MyApplication application;
    LoadingDialog loadingDialog;
    LocalBroadcastManager broadcastManager;
    /**
     * Set in onDestroy so that the handler drops a server result arriving after the screen is
     * gone.
     */
    private boolean destroyed = false;
    /**
     * Filled from the loadRules response and handed to the retroactive page when it is built.
     */
    List<Department> ruleGroups = new ArrayList<>();//规则集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag is only requested on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.act_teacher_attendance);
        application = (MyApplication) getApplicationContext();
        //获取fragmentManager
        fragmentManager = getSupportFragmentManager();

        initViews();

        //savedInstanceState不为空时，fragment恢复了
        if (savedInstanceState != null && fragmentManager.findFragmentByTag("1") != null) {
            // Restore runs only when tag "1" exists. showFragment adds a page only the first time
            // it is shown, so if the second tab was never opened only "0" exists, and the else
            // branch rebuilds both pages instead.
            currentIndex = savedInstanceState.getInt("STATE_FRAGMENT_SHOW", 0);
            // The list is emptied and refilled in index order, so that index 0 is the tag "0" page
            // and index 1 the tag "1" page, as showFragment expects.
            fragments.removeAll(fragments);
            //恢复了
            fragments.add(fragmentManager.findFragmentByTag("0"));
            fragments.add(fragmentManager.findFragmentByTag("1"));

            // The recovered pages are already attached, so this only sets which one is visible.
            restoreFragments();
        } else {
            // The dialog exists only when the pages are built anew. The handler that dismisses it
            // is reached only from loadRules, which also runs only in this branch.
            Fragment stalePage = fragmentManager.findFragmentByTag("0");
            // A lone tag "0" page can survive recreation. Removing it keeps the new statistics
            // page, which is added under the same tag, from sitting on top of a stale copy.
            if (stalePage != null) {
                fragmentManager.beginTransaction().remove(stalePage).commit();
            }
            loadingDialog=new LoadingDialog(this,"数据加载中...");
            loadingDialog.show();
            // loadRules returns at once; the pages appear only when the handler gets message 0 or
            // 1.
            loadRules();
        }

        // The filter button is looked up after both branches; the tab cases in onClick use it, and
        // they can only run after onCreate returns.
        filterLayout=(LinearLayout)findViewById(R.id.shuaixuan);
        filterLayout.setOnClickListener(this);

        // Registered with the local manager and unregistered in onDestroy.
        broadcastManager=LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("android.intent.action.ACTBACK");
        broadcastManager.registerReceiver(finishReceiver,intentFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads when it restores the pages.
        outState.putInt("STATE_FRAGMENT_SHOW", currentIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // The dialog is null when the activity was restored, hence the null check.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Unregistering is wrapped so that a failure here cannot break the rest of teardown.
        try {
            broadcastManager.unregisterReceiver(finishReceiver);//解绑广播
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取规则列表
    private void loadRules(){
        // The scalars converter delivers the body as a raw String, which is parsed below with
        // org.json. The slash is appended because Retrofit requires a base URL that ends in one.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper request = new RequestHelper(application);
        // The command name is sent with content naming the user's current school term and year.
        JSONObject cmdjson = request.buildCmdRequest("get_teacher_attend_rule_detail");
        JSONObject contentjson = request.buildJson("school_term", application.getUserInfo().getCur_school_term(),
                "school_year", application.getUserInfo().getCur_school_year());
        // The signature is computed over the merged command and content JSON; the same merge is
        // sent as the body, together with the current time.
        String sign = request.computeSignature(request.putCond(cmdjson, contentjson));

        Call<String> call = service.getResponse(request.putCond(cmdjson, contentjson).toString(),
                request.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result=response.body();
                    JSONObject resJson=new JSONObject(result);
                    // Only a code of "0" counts as success; any other code sends message 1.
                    if (JsonUtils.optString(resJson,"code").equals("0")) {
                        JSONArray jsonArray = JsonUtils.optJsonArray(resJson, "results");
                        for (int i=0; i < jsonArray.length(); i++) {
                            JSONObject subJson = jsonArray.getJSONObject(i);

                            // Each rule becomes a Department named by rule_name with rule_id as
                            // its id.
                            Department department=new Department();
                            department.setName(JsonUtils.optString(subJson,"rule_name"));
                            department.setId(JsonUtils.optString(subJson,"rule_id"));

                            JSONArray subArray=JsonUtils.optJsonArray(subJson,"child");
                            List<Contact2> contacts=new ArrayList<>();
                            // Each child becomes a Contact2: rule_id goes to extra, name to
                            // avatar, teacher_name to name, user_id to title and teacher_id to id.
                            for (int j = 0; j < subArray.length(); j++) {
                                JSONObject teaJson=subArray.getJSONObject(j);
                                Contact2 contact=new Contact2();
                                contact.setExtra(JsonUtils.optString(teaJson,"rule_id"));
                                contact.setAvatar(JsonUtils.optString(teaJson, "name"));
                                contact.setName(JsonUtils.optString(teaJson, "teacher_name"));
                                contact.setTitle(JsonUtils.optString(teaJson, "user_id"));
                                contact.setId(JsonUtils.optString(teaJson, "teacher_id"));
                                contacts.add(contact);
                            }
                            department.setMembers(contacts);
                            ruleGroups.add(department);
                        }
                        // Example: results holding two rules, the first with three children, leave
                        // ruleGroups with two departments, the first having three members, and
                        // then send message 0.
                        handler.sendEmptyMessage(0);
                    }else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    // A parse error partway through the loop keeps the rules already added, so the
                    // pages are still built, from a partial list.
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // Network failure takes the same path as a bad code: the pages are built with
                // whatever ruleGroups holds, possibly nothing.
                handler.sendEmptyMessage(1);
            }
        });
        // Sent right after enqueue, before any response; the handler's default branch ignores this
        // message.
        Message msg=new Message();
        msg.what=3;
        msg.obj="";
        handler.sendMessage(msg);
    }

    /**
     * Created as a field while the activity is constructed, so its messages are handled on the
     * main thread, where fragment transactions and dialog calls belong.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Late results after onDestroy would commit transactions on a dead activity, so they
            // are dropped.
            if (destroyed) {
                return;
            }
            switch (msg.what){
                case 0://规则加载成功
                    // Success and failure build the same two pages in the same order; only the
                    // contents of ruleGroups differ.
                    fragments.add(new TeacherAttendanceStatisticFragment(TeachersAttendanceAct.this));
                    fragments.add(new RetroactiveFragment(TeachersAttendanceAct.this,ruleGroups));
                    showFragment();
                    // The dialog is non-null here because loadRules runs only in the fresh-start
                    // branch that creates it.
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                case 1://规则加载失败，仍显示页面
                    fragments.add(new TeacherAttendanceStatisticFragment(TeachersAttendanceAct.this));
                    fragments.add(new RetroactiveFragment(TeachersAttendanceAct.this,ruleGroups));
                    showFragment();
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    BroadcastReceiver finishReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the screen when any local sender broadcasts ACTBACK.
            finish();
        }
    };

    private void initViews() {
        //全部
        allInfoText = (TextView) findViewById(R.id.all_info);
        allInfoText.setOnClickListener(this);
        //我的
        myInfoText = (TextView) findViewById(R.id.my_info);
        myInfoText.setOnClickListener(this);
        //回退
        backLayout = (LinearLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_info://查看所有

                // The filter is shown only on the statistics page; INVISIBLE on the other page
                // keeps its space, so the header does not shift.
                currentIndex = 0;
                filterLayout.setVisibility(View.VISIBLE);
                allInfoText.setBackgroundResource(R.drawable.g_whiteleft);
                myInfoText.setBackgroundResource(R.drawable.g_orangeright);
                allInfoText.setTextColor(getResources().getColor(R.color.orangea));
                myInfoText.setTextColor(getResources().getColor(R.color.white));

                showFragment();
                break;
            case R.id.my_info://我的
                currentIndex = 1;
                filterLayout.setVisibility(View.INVISIBLE);
                allInfoText.setBackgroundResource(R.drawable.g_orangeleft);
                myInfoText.setBackgroundResource(R.drawable.g_whiteright);
                allInfoText.setTextColor(getResources().getColor(R.color.white));
                myInfoText.setTextColor(getResources().getColor(R.color.orangea));

                showFragment();
                break;
            case R.id.back://回退
                back();
                break;
            case  R.id.shuaixuan://筛选
                // The activity does nothing else here; the pages react to this local broadcast.
                Intent i=new Intent("android.intent.action.SHUAIXUAN");
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                break;
        }
    }

    /**
     * 返回键盘监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //按返回键
            back();
            // Consuming the back key keeps the activity from finishing by itself; closing then
            // depends on the ACTBACK broadcast.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void back() {
        // Each page gets its own back action, chosen by the selected index.
        if (currentIndex==0) {
            Intent intent = new Intent("android.intent.action.STATISTICALFRAGMENTBACK");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            Intent intent=new Intent("android.intent.action.STATISTICALFRAGMENTBACK1");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * 展示对应位置的fragment
     */
    private void showFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The first show adds the page under its index as a tag, the tag onCreate looks up on
        // restore; later shows only unhide it.
        if (!fragments.get(currentIndex).isAdded()) {
            transaction.hide(currentFragment).add(R.id.content, fragments.get(currentIndex), currentIndex + "");
        } else {
            transaction.hide(currentFragment).show(fragments.get(currentIndex));
        }
        // Updated before commit so that the next call hides this page.
        currentFragment = fragments.get(currentIndex);
        transaction.commit();
    }

    /**
     * 恢复fragment
     */
    private void restoreFragments() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            // Exactly the saved page is shown and every other page is hidden.
            if (i == currentIndex) {
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commit();
        // Set so that the next showFragment hides the restored page.
        currentFragment = fragments.get(currentIndex);
    }
}
