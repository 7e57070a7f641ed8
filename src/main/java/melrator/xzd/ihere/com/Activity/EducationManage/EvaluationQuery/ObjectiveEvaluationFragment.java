/*
 * Shows one class's objective teaching-evaluation results as an expandable list that can be sorted
 * by the A, B, C or D score columns and jumped through with a letter side bar. Loading is two
 * chained requests: onCreateView starts loadClasses, whose reply stores fuCode and posts message
 * 3, and the handler then calls loadObjectives. That reply fills objectives and posts message 1,
 * which rebuilds letterIndex and calls bindViews. Error replies and failures from either request
 * are posted as message 2 and shown as a toast. The objectives list is shared by the network
 * callback, the adapter, the side bar lookup and the sort clicks, and onDestroy removes the
 * floating letter view that bindViews adds to the window.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.EvaluationQuery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.BanJi;
import melrator.xzd.ihere.com.Bean.EvaluationTeaching;
import melrator.xzd.ihere.com.Bean.Objective;
import melrator.xzd.ihere.com.Bean.Options;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.SideBar;
import melrator.xzd.ihere.com.adapter.ObjectiveAdapter;

/**
 * Silences the lint check that wants fragments to have a usable no-argument constructor, because
 * the only constructor here takes the evaluation and the class index.
 */
@SuppressLint("ValidFragment")
public class ObjectiveEvaluationFragment extends Fragment implements View.OnClickListener  {
    LinearLayout contentLayout;
    LinearLayout tipLayout;
    SideBar sideBar;
    private WindowManager windowManager;
    /**
     * Inflated from list_position in bindViews and added straight to the window, not to the
     * layout, so it floats over the list and must be removed in onDestroy.
     */
    private TextView floatingLetter;//握着选中的字母
    ExpandableListView listView;
    ObjectiveAdapter adapter;
    //a排序
    TextView tvSortA;
    //b排列
    TextView tvSortB;
    //c排列
    TextView tvSortC;
    //d排列
    TextView tvSortD;
    /**
     * Static, so one list is shared by every instance of this fragment; it holds one side bar
     * letter per objective, in the order the objectives had when the reply arrived.
     */
    static List<String> letterIndex = new ArrayList<>();
    /**
     * Filled by the objective reply callback, then read by the adapter, reordered in place by the
     * sort clicks and searched by the side bar listener.
     */
    List<Objective> objectives=new ArrayList<>();
    /**
     * Set from the class reply and sent back as FUCode in the objective request, so loadObjectives
     * needs loadClasses to have succeeded first.
     */
    String fuCode;
    View rootView;
    MyApplication app;
    /**
     * Index into evaluation.getmList(); loadObjectives reads grade_id from that entry, so it must
     * be in range for that list.
     */
    int classIndex;
    EvaluationTeaching evaluation;
    /**
     * The two arguments are kept in fields and used only once loading starts in onCreateView.
     */
    public ObjectiveEvaluationFragment(EvaluationTeaching evaluation,int classIndex){
        this.evaluation=evaluation;
        this.classIndex=classIndex;
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * network callbacks hand their results over as messages and the view work runs there.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the screen was left finds the fragment detached.
            if (getActivity() == null) {
                return;
            }
            // Message codes: 1 means objectives were filled, 2 carries error text in obj, and 3
            // means fuCode is ready and the second request can start.
            switch (msg.what) {
                case 1:
                    // letterIndex is rebuilt only when objectives arrived; with an empty reply it
                    // keeps whatever entries it already held.
                    if (objectives.size() > 0) {
                        letterIndex.clear();
                        for (int i = 0; i < objectives.size(); i++) {
                            // An empty or null rowno becomes "#" so every objective still has a
                            // side bar entry.
                            letterIndex.add(emptyToHash(objectives.get(i).getRowno()));
                        }
                    }
                    // Binding waits for this message because bindViews sizes the list, the group
                    // expansion and the tip/content switch from objectives.
                    bindViews(rootView);
                    break;
                case 2:
                    String text = (String) msg.obj;
                    Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    // Second step of the chain: runs after the class reply stored fuCode.
                    loadObjectives();
                    break;
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept in a field because bindViews later looks up the list, the sort headers and the side
        // bar inside this same root.
        rootView = inflater.inflate(R.layout.fragment_obj, null);
        // Must be set before loadClasses, which reads the API URL and the user id from app;
        // without it the request building throws and is only printed.
        app=(MyApplication) getActivity().getApplicationContext();
        loadClasses();
        contentLayout=(LinearLayout)rootView.findViewById(R.id.layout);
        tipLayout=(LinearLayout)rootView.findViewById(R.id.tishi);
        // Until a reply binds the views, the tip layout is shown and the content hidden.
        tipLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        return rootView;
    }

    private void loadObjectives(){
        try {
            // Retrofit requires the base URL to end in "/", hence the appended slash; the scalars
            // converter returns the body as a raw String that is parsed by hand below.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
            ApiService service = retrofit.create(ApiService.class);
            RequestHelper requestHelper = new RequestHelper(app);
            JSONObject root = requestHelper.buildCmdRequest("teaching_evaluation_objective");
            JSONObject data=new JSONObject();
            // process_id and user_id match the class request; grade_id comes from the chosen class
            // entry and FUCode from the class reply.
            data.put("process_id",evaluation.getProcess_id());
            data.put("grade_id",evaluation.getmList().get(classIndex).getGrade_id());
            data.put("user_id",app.getUserInfo().getUserId()+"");
            data.put("FUCode",fuCode);
            // putCond is called twice with the same root and data: once to compute the signature
            // and once to build the body that is sent with it.
            String newSign = requestHelper.computeSignature(requestHelper.putCond(root, data));

            retrofit2.Call<String> call = service.getResponse((requestHelper.putCond(root, data)).toString(), requestHelper.getCurrentTime(), newSign);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        String result = response.body();
                        JSONObject resultJson=new JSONObject(result);
                        // Only code "0" counts as success; any other code sends the server's msg
                        // text to be shown as a toast.
                        if(JsonUtils.optString(resultJson,"code").equals("0")){
                            JsonUtils.optJsonArray(resultJson, "results");
                            RequestHelper requestHelper=new RequestHelper(app);
                            // Rows come back as positional cells; titleMap maps each column name
                            // to its index and getCell reads a named cell of row i through it.
                            HashMap<String, Integer> titleMap =requestHelper.getColumnIndexMap(result);
                            String[][] elements=requestHelper.parseRows(titleMap.size(), result);
                            // A view made again asks again; its reply replaces the earlier objectives.
                            objectives.clear();
                            // With no rows, objectives stays empty and message 1 is still sent, so
                            // bindViews shows the tip layout.
                            if(elements!=null) {
                                for (int i=0;i<elements.length;i++) {
                                    Objective objective=new Objective();
                                    objective.setClass_name(requestHelper.getCell(titleMap,elements,i,"class_name"));
                                    objective.setFICode(requestHelper.getCell(titleMap,elements,i,"FICode"));
                                    objective.setA(requestHelper.getCell(titleMap,elements,i,"A"));
                                    objective.setB(requestHelper.getCell(titleMap,elements,i,"B"));
                                    objective.setC(requestHelper.getCell(titleMap,elements,i,"C"));
                                    objective.setD(requestHelper.getCell(titleMap,elements,i,"D"));
                                    objective.setFIName(requestHelper.getCell(titleMap,elements,i,"FIName"));
                                    objective.setRowno(requestHelper.getCell(titleMap,elements,i,"rowno"));
                                    String fdesc=requestHelper.getCell(titleMap,elements,i,"FDesc");
                                    // FDesc is split on runs of whitespace into option names; for
                                    // example "Good  Fair Poor" gives three options, and an empty
                                    // FDesc gives one option with an empty name.
                                    String[] list=fdesc.split("\\s+");
                                    List<Options> mList=new ArrayList<>();
                                    for(int j=0;j<list.length;j++){
                                        Options options=new Options();
                                        options.setName(list[j]);
                                        mList.add(options);
                                    }
                                    objective.setmList(mList);
                                    String json=requestHelper.getCell(titleMap,elements,i,"data_json");
                                    // The literal replace removes every pair of consecutive
                                    // backslash characters before parsing, so "x\\y" becomes "xy".
                                    json=json.replace("\\\\","");
                                    JSONObject dataObject=new JSONObject(json);
                                    JSONArray array=JsonUtils.optJsonArray(dataObject,"data");
                                    // data_json keeps the third entry of the fifth element of the
                                    // "data" array; for data [[..],[..],[..],[..],["p","q","7"]]
                                    // it becomes "7", and a shorter "data" array or a fifth
                                    // element with two or fewer entries gives "0".
                                    if(array.length()>4) {
                                        // getJSONArray throws if the fifth element is not an
                                        // array; the catch below then reports the error,
                                        // objectives keeps the rows added so far and message 1 is
                                        // not sent.
                                        JSONArray pList = array.getJSONArray(4);
                                        if (pList.length() > 2) {
                                            objective.setData_json(pList.getString(2));
                                        } else {
                                            objective.setData_json("0");
                                        }
                                    }else{
                                        objective.setData_json("0");
                                    }
                                    objective.setCount(requestHelper.getCell(titleMap,elements,i,"count"));
                                    objectives.add(objective);
                                }
                            }
                            Message msg=new Message();
                            msg.what=1;
                            messageHandler.sendMessage(msg);
                        }else{
                            Message msg=new Message();
                            msg.what=2;
                            msg.obj=JsonUtils.optString(resultJson,"msg");
                            messageHandler.sendMessage(msg);
                        }
                    }catch (Exception e) {
                        // Any parse failure, including a body that is not JSON, is shown as a
                        // toast with the exception message.
                        e.printStackTrace();
                        Message msg=new Message();
                        msg.what=2;
                        msg.obj=e.getMessage();
                        messageHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Network failures reach the same toast path as error replies.
                    Message msg=new Message();
                    msg.what=2;
                    msg.obj=t.getMessage();
                    messageHandler.sendMessage(msg);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Used for side bar letters: null or "" returns "#", any other string is returned unchanged,
     * so "B" stays "B".
     */
    public String emptyToHash(String str) {
        if (TextUtils.isEmpty(str)) {
            return "#";
        }
        return str;
    }
    /**
     * First request of the chain, sent from onCreateView with only user_id and process_id; its
     * success posts message 3 instead of binding anything.
     */
    public void loadClasses(){
        try {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
            ApiService service = retrofit.create(ApiService.class);
            RequestHelper requestHelper = new RequestHelper(app);
            JSONObject root = requestHelper.buildCmdRequest("teaching_evaluation_class");
            JSONObject data=new JSONObject();
            data.put("user_id",app.getUserInfo().getUserId()+"");
            data.put("process_id",evaluation.getProcess_id());
            String newSign = requestHelper.computeSignature(requestHelper.putCond(root, data));

            retrofit2.Call<String> call = service.getResponse((requestHelper.putCond(root, data)).toString(), requestHelper.getCurrentTime(), newSign);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        String result = response.body();
                        JSONObject resultJson=new JSONObject(result);
                        if(JsonUtils.optString(resultJson,"code").equals("0")) {
                            // Stored before message 3 is posted, so loadObjectives, run by the
                            // handler, already sees the new code.
                            fuCode=JsonUtils.optString(resultJson,"FUCode");
                            Message msg=new Message();
                            msg.what=3;
                            messageHandler.sendMessage(msg);
                        }else{
                            Message msg=new Message();
                            msg.what=2;
                            msg.obj=JsonUtils.optString(resultJson,"msg");
                            messageHandler.sendMessage(msg);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        Message msg=new Message();
                        msg.what=2;
                        msg.obj=e.getMessage();
                        messageHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Message msg=new Message();
                    msg.what=2;
                    msg.obj=t.getMessage();
                    messageHandler.sendMessage(msg);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 绑定控件
     * @param view
     */
    private void bindViews(View view) {
        tvSortA = (TextView) view.findViewById(R.id.tv_a);
        tvSortA.setOnClickListener(this);
        tvSortB = (TextView) view.findViewById(R.id.tv_b);
        tvSortB.setOnClickListener(this);
        tvSortC = (TextView) view.findViewById(R.id.tv_c);
        tvSortC.setOnClickListener(this);
        tvSortD = (TextView) view.findViewById(R.id.tv_d);
        tvSortD.setOnClickListener(this);
        listView = (ExpandableListView) view.findViewById(R.id.listView1);
        // A null indicator hides the default expand arrow on each group.
        listView.setGroupIndicator(null);
        adapter = new ObjectiveAdapter(getActivity(), objectives);
        listView.setAdapter(adapter);
        //设置默认全部展开
        for(int i=0;i<objectives.size();i++){
            // Every group is expanded once, right after the adapter is set, so all option rows are
            // visible at first.
            listView.expandGroup(i);
        }
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false leaves the click to the list's default handling, so tapping a
                // group still collapses or expands it.
                return false;
            }
        });
        //应用SideBar控件
        sideBar = (SideBar) view.findViewById(R.id.all_sideBar);
        //使用自己定义的布局来设置显示
        sideBar.setList(letterIndex);
        floatingLetter = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.list_position, null);
        // The view is added hidden, and the side bar receives it below through setTextView.
        floatingLetter.setVisibility(View.INVISIBLE);
        floatingLetter.setBackgroundColor(getResources().getColor(R.color.gray));
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        // The floating letter is a quarter of the screen width, for example 270 pixels on a
        // 1080-pixel-wide display.
        width = (width / 4);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        windowManager.addView(floatingLetter,lp);
        sideBar.setTextView(floatingLetter);
        sideBar.invalidate();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
//                设置字母索引位置
                for (int i=0;i<letterIndex.size();i++){
                    // The comparison uses the raw rowno, not the "#"-mapped letter kept in
                    // letterIndex.
                    if(s.equals(objectives.get(i).getRowno())) {
                        listView.setSelectedGroup(i);
                    }
                }

            }
        });
        // Looked up again from the passed view; it is the same root that onCreateView used for
        // these layouts.
        contentLayout=(LinearLayout)view.findViewById(R.id.layout);
        tipLayout=(LinearLayout)view.findViewById(R.id.tishi);
        // An empty result keeps the tip visible, and any rows switch to the list content.
        if(objectives.size()==0) {
            tipLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }else{
            tipLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 销毁时必须将悬浮窗移除
        if (windowManager != null) {
            windowManager.removeViewImmediate(floatingLetter);
        }
    }

    /**
     * Per-column sort direction: 0 makes the next click sort ascending and 1 descending; each
     * column keeps its own value, and choosing another column does not reset it.
     */
    int sortOrderA=0;
    int sortOrderB=0;
    int sortOrderC=0;
    int sortOrderD=0;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_a:
                // Cells are compared as decimals, so "10" sorts after "9"; when either cell is
                // empty the pair counts as equal. Non-empty cells must parse as numbers, or
                // parseDouble throws out of the click handler.
                Collections.sort(objectives, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    int result = 0;
                                    Objective user1 = (Objective) o1;
                                    Objective user2 = (Objective) o2;
                                    if(!TextUtils.isEmpty(user1.getA()) && !TextUtils.isEmpty(user2.getA())){
                                        // The comparator reads sortOrderA while sorting, so the
                                        // toggle below must come after the sort; swapping the
                                        // order would reverse the direction the icon shows.
                                        if(sortOrderA==1){
                                            result=Double.compare(Double.parseDouble(user2.getA()),Double.parseDouble(user1.getA()));
                                        }else{
                                            result=Double.compare(Double.parseDouble(user1.getA()),Double.parseDouble(user2.getA()));
                                        }
                                    }
                                    return result;
                                }
                }
                );
                // The icon shows the direction just applied: a descending sort sets pai_xu_xia and
                // resets to 0, and an ascending sort sets pai_xu and sets 1. From the starting 0,
                // the first click sorts ascending and the second descending.
                if(sortOrderA==1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
//                 / 这一步必须要做,否则不会显示.
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    tvSortA.setCompoundDrawables(null, null, drawable,null);
                    sortOrderA=0;
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu);
//                 / 这一步必须要做,否则不会显示.
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    tvSortA.setCompoundDrawables(null, null, drawable,null);
                    sortOrderA=1;
                }
                // One grey icon is shared by the three other headers, which are also reset to
                // black text, so only the clicked column looks active.
                Drawable drawableOne = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawableOne.setBounds(0, 0, drawableOne.getMinimumWidth(), drawableOne.getMinimumHeight());
                tvSortB.setCompoundDrawables(null, null, drawableOne, null);
                tvSortB.setTextColor(getResources().getColor(R.color.black));
                tvSortC.setCompoundDrawables(null, null, drawableOne, null);
                tvSortC.setTextColor(getResources().getColor(R.color.black));
                tvSortD.setCompoundDrawables(null, null, drawableOne, null);
                tvSortD.setTextColor(getResources().getColor(R.color.black));
                tvSortA.setTextColor(getResources().getColor(R.color.orangea));
                // The list was reordered in place, so the adapter only needs to be told to redraw.
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_b:
                // Same as the A column, but it reads getB and the toggle uses sortOrderB.
                Collections.sort(objectives, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                int result = 0;
                                Objective user1 = (Objective) o1;
                                Objective user2 = (Objective) o2;
                                if(!TextUtils.isEmpty(user1.getB()) && !TextUtils.isEmpty(user2.getB())){
                                    if(sortOrderB==1){
                                        result=Double.compare(Double.parseDouble(user2.getB()),Double.parseDouble(user1.getB()));
                                    }else{
                                        result=Double.compare(Double.parseDouble(user1.getB()),Double.parseDouble(user2.getB()));
                                    }
                                }
                                return result;

                            }
                        }
                );
                // Same toggle as A: a descending sort shows pai_xu_xia and resets sortOrderB to 0,
                // and an ascending one shows pai_xu and sets it to 1.
                if(sortOrderB==1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                    // setCompoundDrawables draws at the drawable's own bounds, so the bounds must
                    // be set to its size first.
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    tvSortB.setCompoundDrawables(null, null, drawable,null);
                    sortOrderB=0;
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    tvSortB.setCompoundDrawables(null, null, drawable,null);
                    sortOrderB=1;
                }
                // The three other headers get the grey icon and black text; B is marked active in
                // orange.
                Drawable drawableTwo = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawableTwo.setBounds(0, 0, drawableTwo.getMinimumWidth(), drawableTwo.getMinimumHeight());
                tvSortA.setCompoundDrawables(null, null, drawableTwo, null);
                tvSortA.setTextColor(getResources().getColor(R.color.black));
                tvSortC.setCompoundDrawables(null, null, drawableTwo, null);
                tvSortC.setTextColor(getResources().getColor(R.color.black));
                tvSortD.setCompoundDrawables(null, null, drawableTwo, null);
                tvSortD.setTextColor(getResources().getColor(R.color.black));
                tvSortB.setTextColor(getResources().getColor(R.color.orangea));
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_c:
                // Same comparison for the C column: numeric, empty cells counted as equal,
                // direction taken from sortOrderC before it is toggled.
                Collections.sort(objectives, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                int result = 0;
                                Objective user1 = (Objective) o1;
                                Objective user2 = (Objective) o2;
                                if(!TextUtils.isEmpty(user1.getC()) && !TextUtils.isEmpty(user2.getC())){
                                    if(sortOrderC==1){
                                        result=Double.compare(Double.parseDouble(user2.getC()),Double.parseDouble(user1.getC()));
                                    }else{
                                        result=Double.compare(Double.parseDouble(user1.getC()),Double.parseDouble(user2.getC()));
                                    }
                                }
                                return result;
                            }
                        }
                );
                // Descending sort shows pai_xu_xia and resets sortOrderC to 0; ascending shows
                // pai_xu and sets 1.
                if(sortOrderC==1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
//                 / 这一步必须要做,否则不会显示.
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    tvSortC.setCompoundDrawables(null, null, drawable,null);
                    sortOrderC=0;
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu);
//                 / 这一步必须要做,否则不会显示.
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    tvSortC.setCompoundDrawables(null, null, drawable,null);
                    sortOrderC=1;
                }
                // Resets A, B and D to the grey icon and black text so only C is highlighted.
                Drawable drawableThree = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawableThree.setBounds(0, 0, drawableThree.getMinimumWidth(), drawableThree.getMinimumHeight());
                tvSortA.setCompoundDrawables(null, null, drawableThree, null);
                tvSortA.setTextColor(getResources().getColor(R.color.black));
                tvSortB.setCompoundDrawables(null, null, drawableThree, null);
                tvSortB.setTextColor(getResources().getColor(R.color.black));
                tvSortD.setCompoundDrawables(null, null, drawableThree, null);
                tvSortD.setTextColor(getResources().getColor(R.color.black));
                tvSortC.setTextColor(getResources().getColor(R.color.orangea));
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_d:
                // Same comparison for the D column, driven by sortOrderD, which is read during the
                // sort and toggled after it.
                Collections.sort(objectives, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                int result = 0;
                                Objective user1 = (Objective) o1;
                                Objective user2 = (Objective) o2;
                                if(!TextUtils.isEmpty(user1.getD()) && !TextUtils.isEmpty(user2.getD())){
                                    if(sortOrderD==1){
                                        result=Double.compare(Double.parseDouble(user2.getD()),Double.parseDouble(user1.getD()));
                                    }else{
                                        result=Double.compare(Double.parseDouble(user1.getD()),Double.parseDouble(user2.getD()));
                                    }
                                }
                                return result;
                            }
                        }
                );
                // Descending sort shows pai_xu_xia and resets sortOrderD to 0; ascending shows
                // pai_xu and sets 1.
                if(sortOrderD==1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
//                 / 这一步必须要做,否则不会显示.
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    tvSortD.setCompoundDrawables(null, null, drawable,null);
                    sortOrderD=0;
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu);
//                 / 这一步必须要做,否则不会显示.
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    tvSortD.setCompoundDrawables(null, null, drawable,null);
                    sortOrderD=1;
                }
                // Resets A, B and C to the grey icon and black text so only D is highlighted.
                Drawable drawableFour = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawableFour.setBounds(0, 0, drawableFour.getMinimumWidth(), drawableFour.getMinimumHeight());
                tvSortA.setCompoundDrawables(null, null, drawableFour, null);
                tvSortA.setTextColor(getResources().getColor(R.color.black));
                tvSortB.setCompoundDrawables(null, null, drawableFour, null);
                tvSortB.setTextColor(getResources().getColor(R.color.black));
                tvSortC.setCompoundDrawables(null, null, drawableFour, null);
                tvSortC.setTextColor(getResources().getColor(R.color.black));
                tvSortD.setTextColor(getResources().getColor(R.color.orangea));
                // Redraws the list in the new D order; the expanded state of groups is left to the
                // list.
                adapter.notifyDataSetChanged();
                break;
        }
    }


}
