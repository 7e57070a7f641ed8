/*
 * Lets an operator view and change each participant's attendance status for one meeting. onCreate
 * reads the meeting map from the Intent and wires the views, then loadData fetches the participant
 * rows. The response fills allList, displayList and the late, absent and leave lists with shared
 * map objects, and a Handler message then binds the grid and writes the counts. Typing filters
 * displayList by name or status label. Tapping a grid cell sends a meeting_sign request that, on
 * success, edits that shared map and moves it between counter lists; a side panel slides between a
 * narrow and a wide state.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.StringMapHolder;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.View.ModifyDialog;
import melrator.xzd.ihere.com.adapter.SignInAdapter;

/**
 * 手动签到
 */

public class ManuallySignAct extends Activity implements View.OnClickListener{
    /**
     * Grid of participants; a new adapter is bound to it when the load finishes and whenever the
     * name/photo mode changes.
     */
    GridView manuallyGrid;
    /**
     * Tabs: name and photo switch the cell layout, late, leave and absent pick the status applied
     * by a tap, and preTab runs the bulk sign-in.
     */
    TextView nameTab,photoTab,lateTab, leaveTab,absentTab,preTab;
    /**
     * Panel holding the four counters; collapsed it is screenWidth/10 wide and pinned to the right
     * edge, expanded it is screenWidth/6 wide.
     */
    LinearLayout summaryLayout;
    /**
     * Toggle icon for the panel; its image flips between unfold and pack as the panel changes
     * state.
     */
    ImageView noEntryIcon;
    MyApplication app;
    /**
     * String map taken from the launching Intent; its meeting_list_id goes into every request this
     * screen sends.
     */
    HashMap<String, String> meetingInfo;
    SignInAdapter adapter;
    /**
     * Display width in pixels, the base of every panel size and offset.
     */
    int screenWidth;
    EditText searchEdit;
    /**
     * Counter labels; short prefixes are used while the panel is collapsed and long ones while it
     * is expanded.
     */
    TextView totalText,lateText,absentText,leaveText;
    /**
     * Rows the grid shows: a subset of allList holding the same map objects, rebuilt in place by
     * filter.
     */
    ArrayList<HashMap<String ,String>> displayList = new ArrayList<>();
    /**
     * Every row loaded from the server, in response order; filter always starts from this list.
     */
    ArrayList<HashMap<String ,String>> allList = new ArrayList<>();
    /**
     * Passed to each new SignInAdapter to choose the name or photo cell form.
     */
    boolean isNameMode = true; // 是否是姓名模式
    /**
     * 0 means tapping a cell opens the status dialog; 2, 4 or 5, set by the late, absent and leave
     * tabs, is applied directly without a dialog.
     */
    int filterStatus = 0; // 筛选状态
    /**
     * Flipped by the toggle icon right after each animation starts, not when it ends.
     */
    int panelState = 0; // 0 收起   1 展开

    /**
     * Created while the Activity is constructed, so it is bound to the main thread and its
     * messages can touch views; loadData reports its results through it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Load finished, even with zero rows: a fresh adapter is bound over displayList
                // and the counters get the short labels, matching the panel's initial narrow
                // state.
                case 0:
                    adapter = new SignInAdapter(ManuallySignAct.this, displayList, isNameMode);
                    manuallyGrid.setAdapter(adapter);
                    totalText.setText("总\n" + allList.size());
                    lateText.setText("迟\n" + lateList.size());
                    absentText.setText("旷\n" + absentList.size());
                    leaveText.setText("假\n" + leaveList.size());
                    break;
                // Error: msg.obj holds the server message or the exception text, shown as a long
                // toast.
                case 1:
                    String err = (String) msg.obj;
                    Toast.makeText(ManuallySignAct.this, err, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, hence the version guard.
        if(Build.VERSION.SDK_INT >= 19){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//设置状态栏透明(4.4以上版本)
        }
        setContentView(R.layout.act_manually);
        app = (MyApplication) getApplicationContext();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The width is in pixels; all panel geometry below divides this value with integer
        // division.
        screenWidth = wm.getDefaultDisplay().getWidth();

        // The launching Intent must carry a StringMapHolder under "meeting"; an Intent with no
        // extras makes getExtras() return null, and this line then throws.
        StringMapHolder holder = (StringMapHolder) getIntent().getExtras().get("meeting");
        meetingInfo = holder.getMap();

        summaryLayout = (LinearLayout) findViewById(R.id.layout);
        // Initial collapsed geometry: width screenWidth/10 and left margin (screenWidth/10)*9.
        // With 1080 px the panel is 108 px wide and starts at 972, touching the right edge.
        // Division happens before multiplication, so 1085 px still gives 108 and 972.
        RelativeLayout.LayoutParams params_s = new RelativeLayout.LayoutParams(screenWidth / 10,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params_s.setMargins(screenWidth / 10 * 9,0,0,0);
        summaryLayout.setLayoutParams(params_s);
        noEntryIcon = (ImageView) findViewById(R.id.no_entry);
        totalText = (TextView) findViewById(R.id.total_num);
        lateText = (TextView) findViewById(R.id.chidao_shu);
        absentText = (TextView) findViewById(R.id.kuanghui_shu);
        leaveText = (TextView) findViewById(R.id.qingjia_shu);
        noEntryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // panelState is switched as soon as an animation starts, so a second tap during
                // the 500 ms run starts the opposite animation at once.
                if(panelState == 0){
                    btnTranslates(summaryLayout);
                    panelState = 1;
                } else {
                    btnTranslate(summaryLayout);
                    panelState = 0;
                }

            }
        });

        // initViews must run before loadData's result reaches the handler, because case 0 needs
        // manuallyGrid to be set.
        initViews();
        loadData();
        // The watcher refilters on every change, including deletions back to an empty box, which
        // restores the full list.
        searchEdit = (EditText) findViewById(R.id.edittext);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(searchEdit.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Enter hides the soft keyboard instead of reaching the field; see keyListener.
        searchEdit.setOnKeyListener(keyListener);
    }

    private void filter(String str){
        // Empty query: show every loaded row again.
        if (TextUtils.isEmpty(str)) {
            displayList.clear();
            displayList.addAll(allList);
        } else {
            displayList.clear();
            // A row matches if its teacher_name or the label for its sign_in_status contains the
            // query. For example, "迟" matches every status-2 row through 迟到, plus any name
            // containing that character.
            for (HashMap<String ,String> item: allList) {
                String name = item.get("teacher_name");
                String status = "";
                // Codes 0 to 5 map to not signed, signed, late, left early, absent and on leave.
                // Any other code leaves the label empty, so only the name can match.
                if(item.get("sign_in_status").equals("0")) {
                    status = "未签到";
                } else if(item.get("sign_in_status").equals("1")) {
                    status = "已签到";
                } else if(item.get("sign_in_status").equals("2")) {
                    status = "迟到";
                } else if(item.get("sign_in_status").equals("3")) {
                    status = "早退";
                } else if(item.get("sign_in_status").equals("4")) {
                    status = "旷会";
                } else if(item.get("sign_in_status").equals("5")) {
                    status = "请假";
                }

                // Substring test; the query is used as typed, while the name and label are trimmed
                // first.
                if (name.trim().contains(str) || status.trim().contains(str)) {
                    displayList.add(item);
                }
            }
        }

        // displayList was refilled in place and is the same list object the adapter was built
        // with, so notifying is enough. Before the load completes there is no adapter yet.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }
    /**
     * Collapses the panel. While it keeps its expanded layout, the view animation shifts the drawn
     * panel right by screenWidth/6 - screenWidth/10; for 1080 px that is 180 - 108 = 72 px, moving
     * its left edge from 900 to 972, the collapsed position. It only moves where the view is
     * drawn, so the real layout params are set when it ends.
     */
    public void btnTranslate(View view) {
        //距离X轴平移的距离
        TranslateAnimation animation = new TranslateAnimation(0, screenWidth / 6 - screenWidth / 10, 0, 0);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Short labels and the unfold icon go in at the start, so the panel already shows
                // them during the slide.
                totalText.setText("总\n" + allList.size());
                lateText.setText("迟\n" + lateList.size());
                absentText.setText("旷\n" + absentList.size());
                leaveText.setText("假\n" + leaveList.size());
                noEntryIcon.setImageResource(R.drawable.unfold);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Applies the collapsed layout for real; the animation is cleared first so its
                // translation is not drawn on top of the new margin.
                RelativeLayout.LayoutParams params_s = new RelativeLayout.LayoutParams(screenWidth / 10,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params_s.setMargins(screenWidth / 10 * 9,0,0,0);
                summaryLayout.clearAnimation();//千万不要掉这一步
                summaryLayout.setLayoutParams(params_s);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Expands the panel by animating the left margin from (screenWidth/10)*9 down to
     * (screenWidth/6)*5, e.g. 972 to 900 for 1080 px, with fresh layout params of width
     * screenWidth/6 on each frame. Unlike btnTranslate, this changes the real layout every frame,
     * so nothing needs resetting at the end.
     */
    public void btnTranslates(View view) {
        //距离X轴平移的距离
        ValueAnimator animator = ValueAnimator.ofInt(screenWidth / 10 * 9, screenWidth / 6 * 5);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values, unboxed here into the current left margin.
                int distance = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params_s = new RelativeLayout.LayoutParams(screenWidth / 6,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params_s.setMargins(distance,0,0,0);
                summaryLayout.setLayoutParams(params_s);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Long labels and the pack icon appear only once the panel has reached its full
                // width.
                totalText.setText("总人数\n" + allList.size());
                lateText.setText("迟到\n" + lateList.size());
                absentText.setText("旷会\n" + absentList.size());
                leaveText.setText("请假\n" + leaveList.size());
                noEntryIcon.setImageResource(R.drawable.pack);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
    // 从服务器载入数据
    private void loadData(){
        // ScalarsConverterFactory makes the call return the raw body as a String, which is parsed
        // by hand below.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService api = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        // The body merges a header for the command get_meeting_people with content holding
        // meeting_list_id. The signature is computed over that same merged object, and the body,
        // the current time and the signature are passed together to getResponse.
        JSONObject headerInfo = helper.buildCmdRequest("get_meeting_people");
        JSONObject content = helper.buildJson(new String[]{"meeting_list_id", meetingInfo.get("meeting_list_id")});
        String signature = helper.computeSignature(helper.putCond(headerInfo, content));
        Call<String> httpCall = api.getResponse(helper.putCond(headerInfo,content).toString(),
                helper.getCurrentTime(),signature);
        // Asynchronous: onCreate returns before the rows arrive, and the results reach the views
        // only through handler.
        httpCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    JSONObject statusObject = new JSONObject(result);
                    // Code "0" means success; any other code comes with a readable msg.
                    if (statusObject.getString("code").equals("0")) {
                        HashMap<String, Integer> columns = new HashMap<>();
                        RequestHelper help = new RequestHelper(app);
                        // getColumnIndexMap maps column names to indexes, so getCell reads each
                        // row by name regardless of column order.
                        columns = help.getColumnIndexMap(result);// 获取列的映射
                        String[][] data = help.parseRows(columns.size(), result);// 获取数据
                        // An empty result still falls through to message 0, so an empty adapter is
                        // bound and every counter shows 0.
                        if(data == null || data.length == 0) {
                            // 无数据

                        } else { // 有数据
                            // Lists are appended to, not cleared; loadData runs once, from
                            // onCreate.
                            for(int i=0;i<data.length;i++){
                                HashMap<String ,String> item = new HashMap<String ,String>();
                                item.put("user_id",help.getCell(columns,data,i, "user_id"));
                                item.put("sign_in_date",help.getCell(columns,data,i, "sign_in_date"));
                                item.put("mobile_number",help.getCell(columns,data,i, "mobile_number"));
                                item.put("teacher_name",help.getCell(columns,data,i, "teacher_name"));
                                item.put("teacher_id",help.getCell(columns,data,i, "teacher_id"));
                                item.put("sign_in_status",help.getCell(columns,data,i, "sign_in_status"));
                                // The one map object goes into displayList, allList and at most
                                // one counter list, so a later status edit on it is seen in all of
                                // them.
                                displayList.add(item);
                                allList.add(item);
                                // Only statuses 2, 4 and 5 are counted; rows with 0, 1 or 3 appear
                                // only in the two main lists.
                                if(help.getCell(columns, data,i, "sign_in_status").equals("2")){
                                    lateList.add(item);
                                }else if(help.getCell(columns, data,i, "sign_in_status").equals("4")){
                                    absentList.add(item);
                                }else if(help.getCell(columns, data,i, "sign_in_status").equals("5")){
                                    leaveList.add(item);
                                }
                            }
                        }

                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else { // 失败
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = statusObject.getString("msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception, such as a body that is not valid JSON or lacks a field, is
                    // reported as an error message.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                    return;
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failure: the throwable's message is toasted through the
                // handler.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * All six tabs route to onClick; grid taps are handled here.
     */
    private void initViews() {

        nameTab = (TextView) findViewById(R.id.name);
        nameTab.setOnClickListener(this);
        photoTab = (TextView) findViewById(R.id.photo);
        photoTab.setOnClickListener(this);
        lateTab = (TextView) findViewById(R.id.rb_late);
        lateTab.setOnClickListener(this);
        leaveTab = (TextView) findViewById(R.id.zaotuia);
        leaveTab.setOnClickListener(this);
        absentTab = (TextView) findViewById(R.id.rb_lack);
        absentTab.setOnClickListener(this);
        preTab = (TextView) findViewById(R.id.rb_pre);
        preTab.setOnClickListener(this);

        //GridView item的点击事件
        manuallyGrid = (GridView) findViewById(R.id.manually_gv);
        manuallyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view,final int position,long id){
                // Dialog mode: the user picks the new status for the participant named in the
                // tapped cell.
                if(filterStatus == 0){
                    final ModifyDialog dialog = new ModifyDialog(ManuallySignAct.this, displayList.get(position).get("teacher_name"));
                    dialog.show();
                    dialog.setOnSelectListener(new ModifyDialog.OnSelectListener() {
                        @Override
                        public void onSelected(int status) {
                            // -1 from the dialog means nothing was chosen.
                            if(status == -1)
                                return;

                            final int selected_status = status;
                            // Picking the current status sends no request.
                            if(displayList.get(position).get("sign_in_status").equals(selected_status +""))
                                return;

                            // Captured before the request so the counter list to remove from is
                            // known; sign_in_status must be numeric or parseInt throws.
                            final int origin_status = Integer.parseInt(displayList.get(position).get("sign_in_status"));
                            // The map itself is kept, not the position, so the response updates
                            // the right row even if a search rebuilds displayList meanwhile.
                            final HashMap<String ,String> entry = displayList.get(position);
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(app.getUrl().getApiUrl() + "/")
                                    .addConverterFactory(ScalarsConverterFactory.create())
                                    .build();
                            ApiService api = retrofit.create(ApiService.class);
                            RequestHelper helper = new RequestHelper(app);
                            JSONObject headerInfo = helper.buildCmdRequest("meeting_sign");
                            // buildJson takes alternating key and value strings; operator is the
                            // logged-in user's id.
                            JSONObject content = helper.buildJson("user_id",displayList.get(position).get("user_id"),
                                    "meeting_list_id",meetingInfo.get("meeting_list_id"),"sign_in_status",""+status,
                                    "operator", app.getUserInfo().getUserId());
                            String signature = helper.computeSignature(helper.putCond(headerInfo, content));


                            Call<String> httpCall = api.getResponse(helper.putCond(headerInfo,content).toString(), helper.getCurrentTime(),signature);
                            httpCall.enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    String result = response.body();
                                    try {
                                        final JSONObject statusObject = new JSONObject(result);
                                        if (statusObject.getString("code").equals("0")) {
                                            // Because entry is shared, this one write updates
                                            // displayList, allList and any counter list at once.
                                            entry.put("sign_in_status",""+selected_status);
                                            adapter.notifyDataSetChanged();
                                            // Removes the first counter entry with the same
                                            // user_id from the old status's list, then adds entry
                                            // to the new status's list. Example: late (2) to leave
                                            // (5) drops the row from lateList and adds it to
                                            // leaveList, so the late count falls by one and leave
                                            // rises by one. Moving to 0, 1 or 3 only removes.
                                            if(origin_status == 2){
                                                for(int i=0;i<lateList.size();i++){
                                                    if(lateList.get(i).get("user_id").equals(entry.get("user_id"))){
                                                        lateList.remove(i);
                                                        break;
                                                    }
                                                }
                                            } else if(origin_status == 4){
                                                for(int i=0;i<absentList.size();i++){
                                                    if(absentList.get(i).get("user_id").equals(entry.get("user_id"))){
                                                        absentList.remove(i);
                                                        break;
                                                    }
                                                }
                                            } else if(origin_status == 5){
                                                for(int i=0;i<leaveList.size();i++){
                                                    if(leaveList.get(i).get("user_id").equals(entry.get("user_id"))){
                                                        leaveList.remove(i);
                                                        break;
                                                    }
                                                }
                                            }

                                            if(selected_status == 2){
                                                lateList.add(entry);
                                            } else if(selected_status == 4){
                                                absentList.add(entry);
                                            } else if(selected_status == 5){
                                                leaveList.add(entry);
                                            }
                                        } else {
                                            Toast.makeText(ManuallySignAct.this, statusObject.getString("msg"), Toast.LENGTH_LONG).show();
                                        }
                                        //数量刷新
                                        if(summaryLayout.getWidth() == screenWidth/10){
                                            // A width of exactly screenWidth/10 means collapsed
                                            // and gets the short labels; any other width,
                                            // including mid-animation, gets the long ones.
                                            // totalText is not touched, since a status change does
                                            // not alter the total.
                                            lateText.setText("迟\n" + lateList.size());
                                            absentText.setText("旷\n" + absentList.size());
                                            leaveText.setText("假\n" + leaveList.size());
                                        } else {
                                            lateText.setText("迟到\n" + lateList.size());
                                            absentText.setText("旷会\n" + absentList.size());
                                            leaveText.setText("请假\n" + leaveList.size());
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(ManuallySignAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    Toast.makeText(ManuallySignAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                } else { // 筛选模式
                    // Filter mode: a tap applies filterStatus directly, without a dialog; a row
                    // already in that status is skipped.
                    if(displayList.get(position).get("sign_in_status").equals(""+filterStatus)){
                        return;
                    }

                    final int origin_status = Integer.parseInt(displayList.get(position).get("sign_in_status"));
                    final HashMap<String ,String> entry = displayList.get(position);
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(app.getUrl().getApiUrl() + "/")
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .build();
                    ApiService api = retrofit.create(ApiService.class);
                    RequestHelper helper = new RequestHelper(app);
                    JSONObject headerInfo = helper.buildCmdRequest("meeting_sign");
                    JSONObject content = helper.buildJson("user_id",displayList.get(position).get("user_id"),
                            "meeting_list_id",meetingInfo.get("meeting_list_id"),"sign_in_status",""+filterStatus,
                            "operator", app.getUserInfo().getUserId());
                    String signature = helper.computeSignature(helper.putCond(headerInfo, content));


                    Call<String> httpCall = api.getResponse(helper.putCond(headerInfo,content).toString(), helper.getCurrentTime(),signature);
                    httpCall.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String result = response.body();
                            try {
                                final JSONObject statusObject = new JSONObject(result);
                                if (statusObject.getString("code").equals("0")) {
                                    // Same update as the dialog branch, with filterStatus as the
                                    // new status.
                                    entry.put("sign_in_status",""+filterStatus);
                                    adapter.notifyDataSetChanged();
                                    // Counter bookkeeping mirrors the dialog branch: remove by
                                    // user_id from the old status's list, then add to the new one.
                                    if(origin_status == 2){
                                        for(int i=0;i<lateList.size();i++){
                                            if(lateList.get(i).get("user_id").equals(entry.get("user_id"))){
                                                lateList.remove(i);
                                                break;
                                            }
                                        }
                                    } else if(origin_status == 4){
                                        for(int i=0;i<absentList.size();i++){
                                            if(absentList.get(i).get("user_id").equals(entry.get("user_id"))){
                                                absentList.remove(i);
                                                break;
                                            }
                                        }
                                    } else if(origin_status == 5){
                                        for(int i=0;i<leaveList.size();i++){
                                            if(leaveList.get(i).get("user_id").equals(entry.get("user_id"))){
                                                leaveList.remove(i);
                                                break;
                                            }
                                        }
                                    }

                                    if(filterStatus == 2){
                                        lateList.add(entry);
                                    } else if(filterStatus == 4){
                                        absentList.add(entry);
                                    } else if(filterStatus == 5){
                                        leaveList.add(entry);
                                    }
                                } else {
                                    Toast.makeText(ManuallySignAct.this, statusObject.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                                //数量刷新
                                if(summaryLayout.getWidth() == screenWidth/10){
                                    // Same width test as in the dialog branch picks short or long
                                    // labels.
                                    lateText.setText("迟\n" + lateList.size());
                                    absentText.setText("旷\n" + absentList.size());
                                    leaveText.setText("假\n" + leaveList.size());
                                } else {
                                    lateText.setText("迟到\n" + lateList.size());
                                    absentText.setText("旷会\n" + absentList.size());
                                    leaveText.setText("请假\n" + leaveList.size());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(ManuallySignAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Toast.makeText(ManuallySignAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        });
    }
    private View.OnKeyListener keyListener = new View.OnKeyListener(){
        @Override
        public boolean onKey(View v,int keyCode,KeyEvent event){
            // Only Enter is consumed, on both key down and key up; returning false for other keys
            // lets the EditText handle them normally.
            if(keyCode == KeyEvent.KEYCODE_ENTER ){
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                // Hides the keyboard attached to this view's window token, with no extra flags.
                if(imm.isActive()){
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Counter lists for late (2), absent (4) and leave (5). They hold the same maps as allList and
     * are kept in step by user_id when a status changes.
     */
    ArrayList<HashMap<String ,String>> lateList = new ArrayList<>();
    ArrayList<HashMap<String ,String>> absentList = new ArrayList<>();
    ArrayList<HashMap<String ,String>> leaveList = new ArrayList<>();
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The name and photo tabs rebuild the adapter with the new mode over the current
            // displayList, so an active search stays applied.
            case R.id.name:
                isNameMode = true;
                adapter = new SignInAdapter(ManuallySignAct.this, displayList, isNameMode);
                manuallyGrid.setAdapter(adapter);
                nameTab.setBackgroundResource(R.drawable.g_whiteleft);
                photoTab.setBackgroundResource(R.drawable.g_orangeright);
                nameTab.setTextColor(getResources().getColor(R.color.orangea));
                photoTab.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.photo:
                nameTab.setBackgroundResource(R.drawable.g_orangeleft);
                photoTab.setBackgroundResource(R.drawable.g_whiteright);
                photoTab.setTextColor(getResources().getColor(R.color.orangea));
                nameTab.setTextColor(getResources().getColor(R.color.white));
                isNameMode = false;
                adapter = new SignInAdapter(ManuallySignAct.this, displayList, isNameMode);
                manuallyGrid.setAdapter(adapter);
                break;
            // Status tabs only set filterStatus and highlight themselves; the status is sent when
            // a cell is tapped.
            case R.id.rb_late:
                filterStatus = 2;
                lateTab.setBackgroundColor(Color.parseColor("#EE2020"));
                lateTab.setTextColor(getResources().getColor(R.color.white));
                leaveTab.setBackgroundColor(Color.parseColor("#ffffff"));
                leaveTab.setTextColor(getResources().getColor(R.color.black));
                absentTab.setBackgroundColor(Color.parseColor("#ffffff"));
                absentTab.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.zaotuia:
                filterStatus = 5;
                leaveTab.setBackgroundColor(Color.parseColor("#EE2020"));
                leaveTab.setTextColor(getResources().getColor(R.color.white));
                lateTab.setBackgroundColor(Color.parseColor("#ffffff"));
                lateTab.setTextColor(getResources().getColor(R.color.black));
                absentTab.setBackgroundColor(Color.parseColor("#ffffff"));
                absentTab.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.rb_lack:
                filterStatus = 4;
                absentTab.setBackgroundColor(Color.parseColor("#EE2020"));
                absentTab.setTextColor(getResources().getColor(R.color.white));
                lateTab.setBackgroundColor(Color.parseColor("#ffffff"));
                lateTab.setTextColor(getResources().getColor(R.color.black));
                leaveTab.setBackgroundColor(Color.parseColor("#ffffff"));
                leaveTab.setTextColor(getResources().getColor(R.color.black));
                break;
            // Bulk sign-in: each row in displayList (the filtered view, not allList) still at
            // status 0 gets its own meeting_sign request with status 1.
            case R.id.rb_pre:
                for(int i=0;i<displayList.size();i++){
                    // position is captured so the callback updates the row at this index of
                    // displayList when the response arrives.
                    final int position = i;
                    if(displayList.get(i).get("sign_in_status").equals("0")){
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(app.getUrl().getApiUrl() + "/")
                                .addConverterFactory(ScalarsConverterFactory.create())
                                .build();
                        ApiService api = retrofit.create(ApiService.class);
                        RequestHelper helper = new RequestHelper(app);
                        JSONObject headerInfo = helper.buildCmdRequest("meeting_sign");
                        JSONObject content = helper.buildJson("user_id", displayList.get(i).get("user_id"),
                                "operator", app.getUserInfo().getUserId(), "meeting_list_id", meetingInfo.get("meeting_list_id"),
                                "sign_in_status", "1");
                        String signature = helper.computeSignature(helper.putCond(headerInfo, content));


                        Call<String> httpCall = api.getResponse(helper.putCond(headerInfo, content).toString(), helper.getCurrentTime(), signature);
                        httpCall.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                String result = response.body();
                                try {
                                    final JSONObject statusObject = new JSONObject(result);
                                    if (statusObject.getString("code").equals("0")) {
                                        // No counter list changes, since status 1 is not counted.
                                        displayList.get(position).put("sign_in_status", "1");
                                    } else {
                                        Toast.makeText(ManuallySignAct.this, statusObject.getString("msg"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Failed requests in this path are dropped without a message.
                            @Override
                            public void onFailure(Call<String> call, Throwable t) {

                            }
                        });
                    }
                }
                // finish() follows straight after the requests are enqueued, so the screen closes
                // without waiting for any response.
                if(adapter != null)
                    adapter.notifyDataSetChanged();
                finish();
                break;
        }
    }
    /**
     * Public, void and taking a View, the form a layout's android:onClick handler needs; it closes
     * the screen.
     */
    public void back(View view){
        finish();
    }
}
