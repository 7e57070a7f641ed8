/*
 * Builds a venue screen whose tabs depend on the current user's permissions. onCreate sets up a
 * LocalActivityManager and calls loadApplyAuth, which sends a signed place_apply_auth request for
 * the user id. Success, a non-zero code, a parse error or a network failure all end by sending
 * message 1 to the handler, which calls initViews. initViews embeds AllAct in every case, and
 * PerformAct and TaskAct only when their flag is "1". The resulting page count then decides which
 * select method styles the tab strip, both on load and on every tab click.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Venue;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.MyViewPager;
import melrator.xzd.ihere.com.adapter.ViewPagerAdapter2;

public class VenuesMsgAct extends FragmentActivity implements View.OnClickListener{

    LinearLayout backLayout;
    TextView applyText,allRepairText,myTaskText,taskManagementText;
    MyViewPager viewPager;
    ViewPagerAdapter2 pagerAdapter;
    MyApplication app;
    /**
     * Hosts the embedded tab activities. addTab turns each child's window into a plain View for
     * the pager, and onCreate and onDestroy forward lifecycle events to the manager.
     */
    private LocalActivityManager localActivityManager;
    List<View> pages=new ArrayList<View>();
    /**
     * Both flags default to "0", so if the auth request fails or returns a non-zero code, the
     * screen falls back to the single All page.
     */
    String isPersonLiable="0",isManager="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //4.4及以上版本设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.act_venues_msg);
        app=(MyApplication)getApplicationContext();
        localActivityManager=new LocalActivityManager(this,true);
        // Must run before any startActivity on the manager, which addTab calls later from
        // initViews; it hands savedInstanceState to the child activities.
        localActivityManager.dispatchCreate(savedInstanceState);

        // Views are not bound here; initViews waits for the auth result so the tab set matches the
        // user's flags.
        loadApplyAuth();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing() tells the manager whether to finish the child activities for good or only
        // destroy them, for example on a configuration change.
        localActivityManager.dispatchDestroy(isFinishing());
    }
    private void loadApplyAuth(){
        //retrofit 加载
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        //http请求处理接口
        ApiService service = retrofit.create(ApiService.class);

        //请求辅助类
        RequestHelper helper=new RequestHelper(app);

        //请求参数
        JSONObject head, body;
        head = helper.buildCmdRequest("place_apply_auth");//请求头部
        body = helper.buildJson("user_id", app.getUserInfo().getUserId());//请求body
        // The signature is computed over the merged head and body; the request merges them again
        // for its body string and sends it with the current time.
        final String sign= helper.computeSignature(helper.putCond(head,body));//生成的签名

        Call<String> call = service.getResponse(helper.putCond(head, body).toString(),helper.getCurrentTime(),sign);
        //请求加入队列
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                String responseData;
                JSONObject result;
                try {
                    //获取响应
                    responseData=response.body();
                    //转换成JSONObject对象
                    result=new JSONObject(responseData);
                    //判断请求是否成功
                    if(result.getString("code").equals("0")){
                        JSONObject object=result.getJSONObject("results");
                        isPersonLiable=object.getString("is_person_liable");
                        isManager=object.getString("is_manager");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent after the try block, so initViews still runs when the body is null or not
                // JSON and the exception has been printed.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                t.printStackTrace();
                // A network failure also builds the views, with the default flags, so the user
                // still gets the All page.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Created as a field on the main thread, so handleMessage, and with it initViews, runs on that
     * thread where views may be touched.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                initViews();
            }
        }
    };

    private void initViews(){
        backLayout=(LinearLayout)findViewById(R.id.back);
        backLayout.setOnClickListener(this);
        applyText=(TextView)findViewById(R.id.apply);
        applyText.setOnClickListener(this);
        allRepairText=(TextView)findViewById(R.id.all_repair);
        allRepairText.setOnClickListener(this);
        myTaskText=(TextView)findViewById(R.id.my_task);
        myTaskText.setOnClickListener(this);
        myTaskText=(TextView)findViewById(R.id.my_task);
        myTaskText.setOnClickListener(this);
        taskManagementText=(TextView)findViewById(R.id.task_management);
        taskManagementText.setOnClickListener(this);

        viewPager=(MyViewPager)this.findViewById(R.id.view_pager);
        //添加全部
        pages.add(addTab("0", new Intent(this, AllAct.class)));
        //添加我的
        if(isPersonLiable.equals("1")){
            pages.add(addTab("1", new Intent(this, PerformAct.class)));
        }
        //添加任务
        if(isManager.equals("1")){
            pages.add(addTab("2", new Intent(this, TaskAct.class)));
        }

        //初始化tabs
        if(pages.size()==3){
            myTaskText.setVisibility(View.VISIBLE);
            taskManagementText.setVisibility(View.VISIBLE);
            selectThreeTabs(0);
        }else if(pages.size()==2){
            if(isPersonLiable.equals("1")){
                taskManagementText.setVisibility(View.GONE);
                myTaskText.setVisibility(View.VISIBLE);
                selectTwoTabsWithApply(0);
            }else{
                myTaskText.setVisibility(View.GONE);
                taskManagementText.setVisibility(View.VISIBLE);
                selectTwoTabsWithTask(0);
            }
        }else if(pages.size()==1){
            myTaskText.setVisibility(View.GONE);
            taskManagementText.setVisibility(View.GONE);
            // With one page, All gets a standalone background instead of a left split segment.
            allRepairText.setBackgroundResource(R.drawable.text_while);
            allRepairText.setTextColor(getResources().getColor(R.color.orangea));
        }

        pagerAdapter=new ViewPagerAdapter2(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    public View addTab(String topType, Intent intent) {
        intent.putExtra("topType", topType);
        intent.putExtra("mouble", (Serializable)pages);
        // topType doubles as the id under which the manager tracks the child activity;
        // getDecorView returns that child's whole window to be used as a pager page.
        return localActivityManager.startActivity(topType, intent).getDecorView();
    }

    @Override
    public void onClick(View v) {
        // Tab clicks are mapped to page indexes by page count. In a two-page layout the single
        // visible optional tab, whether my task or task management, is index 1; the other tab is
        // GONE and cannot be clicked.
        switch (v.getId()){
            case R.id.all_repair:
                if(pages.size()==3){
                    selectThreeTabs(0);
                }else if(pages.size()==2){
                    if(isPersonLiable.equals("1")){
                        selectTwoTabsWithApply(0);
                    }else{
                        selectTwoTabsWithTask(0);
                    }
                }else if(pages.size()==1){
                    allRepairText.setBackgroundResource(R.drawable.text_while);
                    allRepairText.setTextColor(getResources().getColor(R.color.orangea));
                }
                break;
            case R.id.my_task:
                if(pages.size()==3){
                    selectThreeTabs(1);
                }else if(pages.size()==2) {
                    if(isPersonLiable.equals("1")){
                        selectTwoTabsWithApply(1);
                    }else{
                        selectTwoTabsWithTask(1);
                    }
                }else if(pages.size()==1){
                    allRepairText.setBackgroundResource(R.drawable.text_while);
                    allRepairText.setTextColor(getResources().getColor(R.color.orangea));
                }
                break;
            case R.id.task_management:
                if(pages.size()==3){
                    selectThreeTabs(2);
                }else if(pages.size()==2) {
                    if(isPersonLiable.equals("1")){
                        selectTwoTabsWithApply(1);
                    }else{
                        selectTwoTabsWithTask(1);
                    }
                }else if(pages.size()==1){
                    allRepairText.setBackgroundResource(R.drawable.text_while);
                    allRepairText.setTextColor(getResources().getColor(R.color.orangea));
                }
                break;
            case R.id.back:
                VenuesMsgAct.this.finish();
                break;
            case R.id.apply:
                Intent applyIntent=new Intent(VenuesMsgAct.this,ApplyVenuesAct.class);
                applyIntent.putExtra("flag","0");
                startActivity(applyIntent);
                break;
        }
    }
    //两个选项卡（全部、我的任务）切换
    public void selectTwoTabsWithApply(int index){
        // Index 0 highlights All with the white left segment and orange text; index 1 highlights
        // my task. Any other index changes no styling but still moves the pager.
        switch (index){
            case 0:
                allRepairText.setBackgroundResource(R.drawable.g_whiteleft);
                myTaskText.setBackgroundResource(R.drawable.g_orangeright);
                allRepairText.setTextColor(getResources().getColor(R.color.orangea));
                myTaskText.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                allRepairText.setBackgroundResource(R.drawable.g_orangeleft);
                myTaskText.setBackgroundResource(R.drawable.g_whiteright);
                allRepairText.setTextColor(getResources().getColor(R.color.white));
                myTaskText.setTextColor(getResources().getColor(R.color.orangea));
                break;
        }
        // For every index, styling happens first and then the pager and the apply button follow
        // the same index.
        viewPager.setCurrentItem(index);
        updateApplyVisibility(index);
    }
    //两个选项卡（全部、任务管理）切换
    public void selectTwoTabsWithTask(int index){
        // Same pattern as the apply variant, but the right segment is the task management tab.
        switch (index){
            case 0:
                allRepairText.setBackgroundResource(R.drawable.g_whiteleft);
                taskManagementText.setBackgroundResource(R.drawable.g_orangeright);
                allRepairText.setTextColor(getResources().getColor(R.color.orangea));
                taskManagementText.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                allRepairText.setBackgroundResource(R.drawable.g_orangeleft);
                taskManagementText.setBackgroundResource(R.drawable.g_whiteright);
                allRepairText.setTextColor(getResources().getColor(R.color.white));
                taskManagementText.setTextColor(getResources().getColor(R.color.orangea));
                break;
        }
        viewPager.setCurrentItem(index);
        updateApplyVisibility(index);
    }
    //三个选项卡切换
    public void selectThreeTabs(int index){
        // The middle tab uses its own middle drawables so the three segments join. The selected
        // segment is white with orange text; the others are orange with white text.
        switch (index){
            case 0:
                allRepairText.setBackgroundResource(R.drawable.g_whiteleft);
                myTaskText.setBackgroundResource(R.drawable.g_orangemiddle);
                taskManagementText.setBackgroundResource(R.drawable.g_orangeright);
                allRepairText.setTextColor(getResources().getColor(R.color.orangea));
                myTaskText.setTextColor(getResources().getColor(R.color.white));
                taskManagementText.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                allRepairText.setBackgroundResource(R.drawable.g_orangeleft);
                myTaskText.setBackgroundResource(R.drawable.g_whitemddle);
                taskManagementText.setBackgroundResource(R.drawable.g_orangeright);
                allRepairText.setTextColor(getResources().getColor(R.color.white));
                myTaskText.setTextColor(getResources().getColor(R.color.orangea));
                taskManagementText.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                allRepairText.setBackgroundResource(R.drawable.g_orangeleft);
                myTaskText.setBackgroundResource(R.drawable.g_orangemiddle);
                taskManagementText.setBackgroundResource(R.drawable.g_whiteright);
                allRepairText.setTextColor(getResources().getColor(R.color.white));
                myTaskText.setTextColor(getResources().getColor(R.color.white));
                taskManagementText.setTextColor(getResources().getColor(R.color.orangea));
                break;
        }
        viewPager.setCurrentItem(index);
        updateApplyVisibility(index);
    }
    //只有第一页显示申请按钮
    public void updateApplyVisibility(int index){
        // The apply button shows only on page 0, the All page.
        if(index==0){
            applyText.setVisibility(View.VISIBLE);
        }else{
            applyText.setVisibility(View.GONE);
        }
    }
}
