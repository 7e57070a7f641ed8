/*
 * Hosts the open class screens as a tabbed pager whose pages are the decor views of child
 * activities, run through a LocalActivityManager. onCreate sets up the views and the manager, then
 * asks the server whether the user holds a function. The answer is stored in taskFunctionState,
 * and the handler then builds two or three pages and styles the tabs to match. Tab clicks choose a
 * styling method from the page count and tabMode, and each of these methods also moves the pager.
 * The scan button opens a QR scanner. Its result is parsed for flag, code and school_id and leads
 * either to the class detail screen or to a web view.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.OpenClass;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.WebViewAct;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.PermissionUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.MyViewPager;
import melrator.xzd.ihere.com.View.SettingDialog;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;
import melrator.xzd.ihere.com.adapter.ViewPagerAdapter;

public class OpenClassEvaluationAndTeachingAct extends FragmentActivity implements View.OnClickListener {
    private TextView openClassTab, applyTab, reviewTab, refreshButton;
    private LinearLayout backButton;
    private MyViewPager viewPager;
    /**
     * Page index matches tab index: 0 is OpenClassAct and 1 is MyOpenClassAct. Page 2,
     * TaskOpenClassAct, exists only when taskFunctionState is "1".
     */
    private List<View> pageViews = new ArrayList<View>();
    private LocalActivityManager activityManager;
    MyApplication application;

    /**
     * "1" adds the third page. "0" (no records) and "-1" (error or failure) leave two pages. The
     * value stays "0" until the response arrives.
     */
    String taskFunctionState = "0";
    /**
     * Set to "1" when the pager is built with two pages. onClick then styles the open class and
     * apply tabs together, and otherwise it uses the open class and review pair.
     */
    String tabMode = "0";

    /**
     * Passes the tab index as the "id" extra and starts the child under that index as its id
     * string. The returned decor view is what the pager shows as the page.
     */
    public View startTabActivity(int type, Intent intent) {
        intent.putExtra("id", type);
        return activityManager.startActivity("" + type, intent)
                .getDecorView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep the normal status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.act_open_class_evaluation_teaching);
        initViews();

        application = (MyApplication) getApplicationContext();

        // Single mode keeps only one child activity in the started state. The manager must exist
        // before loadTaskFunctionState, because the handler calls startTabActivity when the
        // response arrives.
        activityManager = new LocalActivityManager(this, true);
        activityManager.dispatchCreate(savedInstanceState);

        loadTaskFunctionState();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes isFinishing() so the child activities are finished together with this host.
        activityManager.dispatchDestroy(isFinishing());
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                // Sent after every response, whatever its outcome. With state "1" it builds three
                // pages and shows both extra tabs. Otherwise it builds two pages, sets tabMode "1"
                // and hides the review tab.
                case 0:
                    pageViews.add(startTabActivity(0, new Intent(OpenClassEvaluationAndTeachingAct.this, OpenClassAct.class)));
                    pageViews.add(startTabActivity(1, new Intent(OpenClassEvaluationAndTeachingAct.this, MyOpenClassAct.class)));
                    if(taskFunctionState.equals("1")) {
                        pageViews.add(startTabActivity(2, new Intent(OpenClassEvaluationAndTeachingAct.this, TaskOpenClassAct.class)));
                    }
                    if(pageViews.size() == 3){
                        applyTab.setVisibility(View.VISIBLE);
                        reviewTab.setVisibility(View.VISIBLE);
                        selectAllTabs(0);
                    }else if(pageViews.size() == 2){
                        tabMode = "1";
                        reviewTab.setVisibility(View.GONE);
                        applyTab.setVisibility(View.VISIBLE);
                        selectFirstTwoTabs(0);
                    }
                    viewPager.setAdapter(new ViewPagerAdapter(pageViews));
                    viewPager.setCurrentItem(0);
                    break;
                // Sent on transport failure. Because onFailure set the state to "-1", this builds
                // the two-page layout, then toasts the failure message.
                case 1:
                    pageViews.add(startTabActivity(0, new Intent(OpenClassEvaluationAndTeachingAct.this, OpenClassAct.class)));
                    pageViews.add(startTabActivity(1, new Intent(OpenClassEvaluationAndTeachingAct.this, MyOpenClassAct.class)));
                    if(taskFunctionState.equals("1")) {
                        pageViews.add(startTabActivity(2, new Intent(OpenClassEvaluationAndTeachingAct.this, TaskOpenClassAct.class)));
                    }
                    if(pageViews.size() == 3){
                        applyTab.setVisibility(View.VISIBLE);
                        reviewTab.setVisibility(View.VISIBLE);
                        selectAllTabs(0);
                    }else if(pageViews.size() == 2){
                        tabMode = "1";
                        reviewTab.setVisibility(View.GONE);
                        applyTab.setVisibility(View.VISIBLE);
                        selectFirstTwoTabs(0);
                    }
                    viewPager.setAdapter(new ViewPagerAdapter(pageViews));
                    viewPager.setCurrentItem(0);
                    String ss=(String) msg.obj;
                    Toast.makeText(OpenClassEvaluationAndTeachingAct.this, ss,
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void loadTaskFunctionState(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl() +"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper requestHelper= new RequestHelper(application);
        List<String> attList = new ArrayList<>();
        attList.add("function_type_id");
        attList.add("user_id");
        JSONObject dbhead = requestHelper.buildTableCmdRequest("getData", "get_user_function", "m");
        // Queries the get_user_function table for the user name and function_id 18000150, asking
        // for the function_type_id and user_id columns. One time value is both signed and sent, so
        // the signature and the timestamp agree.
        JSONObject anyCondition = requestHelper.buildJson( "user_id", application.getUserInfo().getUserName(), "function_id", String.valueOf("18000150"));
        String time = requestHelper.getCurrentTime();
        String sign= requestHelper.computeSignatureAt(time, requestHelper.putRowData(requestHelper.putCond(dbhead, anyCondition),attList));
        apiService.getResponse(requestHelper.putRowData(requestHelper.putCond(dbhead, anyCondition),attList).toString(), time, sign).enqueue(
                new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String result= response.body();
                        try{
                            int getDataAuthority;
                            // An all-digit body is taken as the state directly, for example "1"
                            // becomes "1".
                            if (TextUtils.isDigitsOnly(result))
                                taskFunctionState = Integer.parseInt(result) + "";
                            else if (result!="")
                            {
                                // For JSON, code 0 with a top-level "records" greater than 0 gives
                                // "1", zero or less gives "0", and a non-zero code gives "-1". For
                                // example, {"code":0,"records":2,"results":{"record_count":2}}
                                // gives "1". A missing key makes getInt throw, and the catch then
                                // sets "-1".
                                JSONObject jsonObject = new JSONObject(result);
                                getDataAuthority = jsonObject.getInt("code");
                                JSONObject resultsjsonObject = jsonObject.getJSONObject("results");
                                int record_count = resultsjsonObject.getInt("record_count");
                                if (getDataAuthority == 0) {
                                    if (jsonObject.getInt("records") == 0)
                                        taskFunctionState = "0";
                                    else if (jsonObject.getInt("records") > 0){
                                        taskFunctionState = "1";
                                    }
                                    else {
                                        taskFunctionState = "0";
                                    }
                                } else {
                                    taskFunctionState = "-1";
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            taskFunctionState = "-1";
                        }
                        // Posted outside the try, so the pager is built even after a parse error.
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        taskFunctionState = "-1";
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                    }
                });
    }

    private void initViews() {
        openClassTab = (TextView) this.findViewById(R.id.gongkaike);
        openClassTab.setOnClickListener(this);
        applyTab = (TextView) this.findViewById(R.id.wodeshenqing);
        applyTab.setOnClickListener(this);
        reviewTab = (TextView) this.findViewById(R.id.renwushenghe);
        reviewTab.setOnClickListener(this);
        refreshButton = (TextView) this.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);
        backButton = (LinearLayout) this.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        viewPager = (MyViewPager) this.findViewById(R.id.id_viewpager);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.gongkaike:
                if (pageViews.size() == 3){
                    selectAllTabs(0);
                }else if(pageViews.size() == 2) {
                    if(tabMode.equals("1"))
                        selectFirstTwoTabs(0);
                    else
                        selectOuterTabs(0);
                }else if(pageViews.size() ==1){
                    openClassTab.setBackgroundResource(R.drawable.text_while);
                    openClassTab.setTextColor(getResources().getColor(R.color.orangea));
                }
                break;
            case R.id.wodeshenqing:
                if (pageViews.size() == 3){
                    selectAllTabs(1);
                }else if(pageViews.size() == 2) {
                    if(tabMode.equals("1"))
                        selectFirstTwoTabs(1);
                    else
                        selectOuterTabs(1);
                }
                break;
            case R.id.renwushenghe:
                // With two pages the review tab selects index 1, the same page the apply tab
                // selects.
                if (pageViews.size() == 3){
                    selectAllTabs(2);
                }else if(pageViews.size() == 2) {
                    if(tabMode.equals("1"))
                        selectFirstTwoTabs(1);
                    else
                        selectOuterTabs(1);
                }
                break;
            case R.id.back:
                finish();
                break;

            case R.id.refresh:
                // Scanning needs the camera permission; otherwise offer to open the settings
                if (PermissionUtils.hasCameraPermission()) {
                    intent = new Intent(OpenClassEvaluationAndTeachingAct.this, CaptureActivity.class);
                    intent.putExtra("name", "公开课");
                    // 306 is the request code that onActivityResult matches for the scanner
                    // result.
                    startActivityForResult(intent, 306);
                } else {
                    final SettingDialog dialog = new SettingDialog(OpenClassEvaluationAndTeachingAct.this,
                            "提示", "没相机权限，请到应用程序权限管理开启权限", "去设置", "取消");
                    dialog.show();

                    // Confirming opens the permission settings through PermissionUtils. Cancelling
                    // only closes the dialog.
                    dialog.setSureListener(new SettingDialog.OnSureListener() {
                        @Override
                        public void onSure() {
                            PermissionUtils.gotoPermission(OpenClassEvaluationAndTeachingAct.this);
                        }
                    });
                    dialog.setCancelListener(new SettingDialog.OnCancelListener() {

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only scanner results are handled. A null data intent is ignored.
        if (requestCode == 306) {
            if (data != null) {
                // "contents" is the extra that holds the scanned text.
                String ResultString = data.getStringExtra("contents");
                // The scanned text carries flag=, code= and school_id= parameters
                if (ResultString.indexOf("flag=") != -1) {
                    // Each key takes the text after its last occurrence, cut at the next "&" or
                    // running to the end when none follows. For example,
                    // "flag=openClass&code=A1&school_id=7" gives flag
                    // "openClass", code "A1" and school_id "7".
                    String[] s = ResultString.split("flag=");
                    String flag = s[s.length - 1].indexOf("&") == -1 ? s[s.length - 1]
                            : s[s.length - 1].substring(0, s[s.length - 1].indexOf("&"));
                    if (flag.equals("openClass")) {
                        String[] s2 = ResultString.split("code=");
                        String code = s2[s2.length - 1].indexOf("&") == -1 ? s2[s2.length - 1]
                                : s2[s2.length - 1].substring(0, s2[s2.length - 1].indexOf("&"));
                        String[] s3 = ResultString.split("school_id=");
                        String school_id = s3[s3.length - 1].indexOf("&") == -1
                                ? s3[s3.length - 1]
                                : s3[s3.length - 1].substring(0,
                                s3[s3.length - 1].indexOf("&"));
                        // When the scanned school_id equals the current school, the detail screen
                        // opens with the code and act "3". Otherwise the whole scanned text goes
                        // to WebViewAct. Both paths finish this activity.
                        if (school_id.equals(application.getSchool().getSchool_id())) {
                            Intent intent = new Intent(OpenClassEvaluationAndTeachingAct.this,
                                    OpenClassDetailsAct.class);
                            intent.putExtra("codes", code);
                            intent.putExtra("act", "3");
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(
                                    OpenClassEvaluationAndTeachingAct.this, WebViewAct.class);
                            intent.putExtra("urltype", "3");
                            intent.putExtra("appurl",
                                    ResultString + "@school_name@teacher_name");
                            intent.putExtra("appmodulename", "");
                            startActivity(intent);
                            finish();
                        }
                    } else
                        Toast.makeText(OpenClassEvaluationAndTeachingAct.this, "无效的二维码!", Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(OpenClassEvaluationAndTeachingAct.this, "无效的二维码!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Two-tab styling for open class and apply. The selected tab gets the white drawable and
     * orange text, and the other gets orange with white text. Any other i only moves the pager.
     */
    public void selectFirstTwoTabs(int i) {
        switch (i) {
            case 0:
                openClassTab.setBackgroundResource(R.drawable.g_whiteleft);
                applyTab.setBackgroundResource(R.drawable.g_orangeright);
                openClassTab.setTextColor(getResources().getColor(R.color.orangea));
                applyTab.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                openClassTab.setBackgroundResource(R.drawable.g_orangeleft);
                applyTab.setBackgroundResource(R.drawable.g_whiteright);
                openClassTab.setTextColor(getResources().getColor(R.color.white));
                applyTab.setTextColor(getResources().getColor(R.color.orangea));
                break;
            default:
                break;
        }
        viewPager.setCurrentItem(i);
    }

    /**
     * The same two-tab styling as selectFirstTwoTabs, but pairing the open class tab with the
     * review tab.
     */
    public void selectOuterTabs(int i) {
        switch (i) {
            case 0:
                openClassTab.setBackgroundResource(R.drawable.g_whiteleft);
                reviewTab.setBackgroundResource(R.drawable.g_orangeright);
                openClassTab.setTextColor(getResources().getColor(R.color.orangea));
                reviewTab.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                openClassTab.setBackgroundResource(R.drawable.g_orangeleft);
                reviewTab.setBackgroundResource(R.drawable.g_whiteright);
                openClassTab.setTextColor(getResources().getColor(R.color.white));
                reviewTab.setTextColor(getResources().getColor(R.color.orangea));
                break;
            default:
                break;
        }
        viewPager.setCurrentItem(i);
    }

    /**
     * Three-tab styling using left, middle and right drawables. Only the tab at i is white with
     * orange text, and the pager moves to i.
     */
    public void selectAllTabs(int i) {
        switch (i) {
            case 0:
                openClassTab.setBackgroundResource(R.drawable.g_whiteleft);
                applyTab.setBackgroundResource(R.drawable.g_orangemiddle);
                reviewTab.setBackgroundResource(R.drawable.g_orangeright);
                openClassTab.setTextColor(getResources().getColor(R.color.orangea));
                applyTab.setTextColor(getResources().getColor(R.color.white));
                reviewTab.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                openClassTab.setBackgroundResource(R.drawable.g_orangeleft);
                applyTab.setBackgroundResource(R.drawable.g_whitemddle);
                reviewTab.setBackgroundResource(R.drawable.g_orangeright);
                openClassTab.setTextColor(getResources().getColor(R.color.white));
                applyTab.setTextColor(getResources().getColor(R.color.orangea));
                reviewTab.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                openClassTab.setBackgroundResource(R.drawable.g_orangeleft);
                applyTab.setBackgroundResource(R.drawable.g_orangemiddle);
                reviewTab.setBackgroundResource(R.drawable.g_whiteright);
                openClassTab.setTextColor(getResources().getColor(R.color.white));
                applyTab.setTextColor(getResources().getColor(R.color.white));
                reviewTab.setTextColor(getResources().getColor(R.color.orangea));
                break;
            default:
                break;
        }
        viewPager.setCurrentItem(i);
    }
}
