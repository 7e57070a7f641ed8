/*
 * Shows a list of module groups, where each row holds one group's modules either as a grid through
 * ModuleAdapter (when type is "0") or as a list through ModuleListAdapter with its own click and
 * long-click handling. A click on an enabled list module turns its module type and id into an
 * Intent to start; for id 50 a signed network query runs first to choose the target. A long click,
 * or a click on a module whose status is not 1, opens a full-screen popup from createPopup. That
 * popup can save the module as a shortcut into a per-school, per-user SQLite table, open an
 * introduction, open a web view, or open a preset screen. positionPopup places the popup's arrows
 * and box once the popup has been laid out, and itemClickEnabled gates list clicks across these
 * paths.
 */
package melrator.xzd.ihere.com.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.IntroduceAct;
import melrator.xzd.ihere.com.Activity.PresetAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.TeachersAttendance.CheckWorkAttendanceDetailsAct;
import melrator.xzd.ihere.com.Activity.WebViewAct;
import melrator.xzd.ihere.com.Activity.WebviewActivity;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Mouble;
import melrator.xzd.ihere.com.Bean.Moubles;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.ImageUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.View.MyListView;
import melrator.xzd.ihere.com.database.DatabaseManager;

public class ModuleAdapter2 extends BaseAdapter {
    /**
     * Group list shown by this adapter. The constructor keeps the caller's list by reference, so
     * getCount and getItem always read the caller's current contents.
     */
    List<Moubles> modules = new ArrayList<Moubles>();
    /**
     * Passed to each ModuleAdapter built in getView, so a change only shows on rows bound after
     * it.
     */
    public boolean editMode = false;
    /**
     * Gate checked at the start of every list item click; the shortcut handler in createPopup sets
     * it back to true.
     */
    private boolean itemClickEnabled = true;
    Context context;
    /**
     * Holds the popup most recently built by createPopup; each long click or disabled-module click
     * replaces it.
     */
    private PopupWindow popupWindow;
    /**
     * Not used here directly; it is handed to every grid child adapter.
     */
    private Handler handler;
    /**
     * Filled from the constructor's ms argument and passed on to ModuleAdapter.
     */
    String tag;
    /**
     * Source of the API base URL, the current school and the current user, which the requests,
     * shared-preference keys and table names below all depend on.
     */
    MyApplication app;
    /**
     * Exactly "0" selects the grid layout; any other non-null value selects the list layout.
     */
    String type;

    /**
     * The application context is cast to MyApplication, so the host app must use that Application
     * class or construction fails with a ClassCastException.
     */
    public ModuleAdapter2(String type, Handler handler, List<Moubles> modules, Context context, String ms) {
        this.type = type;
        this.handler = handler;
        this.modules = modules;
        this.context = context;
        this.tag = ms;
        app = (MyApplication) context.getApplicationContext();

    }

    @Override
    public int getCount() {
        // One row per group, not per module; the modules of a group are spread over the row's
        // nested grid or list.
        return modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when groups are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the root layout parameters of new_list_item are not
            // applied from the list.
            view = LayoutInflater.from(context).inflate(R.layout.new_list_item, null);
            holder.gridLayout = (LinearLayout) view.findViewById(R.id.gv_layout);  //网格布局
            holder.listLayout = (LinearLayout) view.findViewById(R.id.lv_layout);   //列表布局
            holder.textLayout = (LinearLayout) view.findViewById(R.id.text_layout);

            holder.groupName = (TextView) view.findViewById(R.id.textView1);
            holder.titleText = (TextView) view.findViewById(R.id.text_title);

            holder.gridView = (MyGridView) view.findViewById(R.id.gridView1);
            holder.listView = (MyListView) view.findViewById(R.id.listview);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        //设置布局方式
        if (type.equals("0")){
            holder.gridLayout.setVisibility(View.VISIBLE);
            holder.listLayout.setVisibility(View.GONE);

            holder.groupName.setText(modules.get(position).getDisgroup());
            // editMode is read at this moment, so the grid only reflects the flag as it was when
            // this row was bound.
            ModuleAdapter adapter = new ModuleAdapter(context, modules.get(position).getmList(), handler, editMode,tag);
            holder.gridView.setAdapter(adapter);

        }else {
            holder.gridLayout.setVisibility(View.GONE);
            holder.listLayout.setVisibility(View.VISIBLE);

            holder.titleText.setText(modules.get(position).getDisgroup());
            // The list variant gets no handler or edit flag; all of its behaviour comes from the
            // listeners attached below.
            ModuleListAdapter adapter = new ModuleListAdapter(context,modules.get(position).getmList());
            holder.listView.setAdapter(adapter);

            // A final copy is needed because the anonymous listeners below must capture the
            // holder.
            final ViewHolder viewHolder = holder;

            // Listeners are replaced on every bind, so they always capture this row's outer
            // position (the group), while position2 picks the module inside that group.
            holder.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position2, long id) {
                    // Uses position2 as the child index to find the anchor row, then builds the
                    // popup for that module.
                    popupWindow = createPopup(viewHolder.listView.getChildAt(position2), modules.get(position).getmList().get(position2));
                    return true;
                }
            });
            holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                    // When the flag is false the click is dropped with no feedback.
                    if(itemClickEnabled==false){
                        return;
                    }
                    // Declared final so the network callback below can still reach the same module
                    // after the click returns.
                    final Mouble mouble = modules.get(position).getmList().get(position2);

                    // Status 1 means enabled. Any other status skips navigation and shows the
                    // popup with the preset option instead.
                    if(mouble.getStatus()==1) {
                        // Only function type "0" navigates; enabled modules with any other
                        // function type do nothing on click.
                        if (mouble.getFunction_type_id().equals("0")){
                            // h5 modules always open in WebViewAct with urltype "2" and their own
                            // URL and name, whatever their id.
                            if (mouble.getModule_type().equals("h5")){

                                Intent intent= new Intent(context, WebViewAct.class);
                                intent.putExtra("urltype","2");
                                intent.putExtra("appurl",mouble.getModule_url());
                                intent.putExtra("appmodulename", mouble.getModule_name());
                                context.startActivity(intent);
                            }else{
                                if (mouble.getStatus() != 2) {

                                    // For native modules the id picks the extras: each branch
                                    // starts an implicit Intent built from the module's action
                                    // string and adds only the extras that this id needs.
                                    if (mouble.getId()==9){
                                        Intent intent = new Intent();
                                        intent.setAction(mouble.getAction());
                                        intent.putExtra("type", "2");
                                        intent.putExtra("flag", "2");
                                        context.startActivity(intent);

                                    }else if (mouble.getId()==50){
                                        // One-element array so the anonymous callback can write
                                        // the outcome, which stays 0 unless the response sets it.
                                        final int[] result = new int[1];
                                        // A new Retrofit client is built per click; the scalars
                                        // converter delivers the body as a raw String, which is
                                        // parsed by hand below.
                                        Retrofit retrofit = new Retrofit.Builder()
                                                .baseUrl(app.getUrl().getApiUrl()+"/")
                                                .addConverterFactory(ScalarsConverterFactory.create())
                                                .build();
                                        ApiService api = retrofit.create(ApiService.class);
                                        RequestHelper helper = new RequestHelper(app);
                                        List<String> str = new ArrayList<String>();
                                        str.add("function_type_id");
                                        str.add("user_id");
                                        // The request asks the get_user_function table command for
                                        // rows that match this user and the given function id,
                                        // returning the function_type_id and user_id fields.
                                        JSONObject jo = helper.buildTableCmdRequest("getData", "get_user_function","m");
                                        JSONObject js =  helper.buildJson("user_id",app.getUserInfo().getUserName(),"function_id",String.valueOf("18000151"));

                                        String rtime = helper.getCurrentTime();
                                        // The signature is computed over the request time and the
                                        // same JSON that is sent as the body, so both must be
                                        // built the same way or the server sees a mismatched
                                        // signature.
                                        String input = helper.computeSignatureAt(rtime, helper.putRowData(helper.putCond(jo, js), str));
                                        api.getResponse(helper.putRowData(helper.putCond(jo, js), str).toString(),rtime,input).enqueue(new Callback<String>() {
                                            @Override
                                            public void onResponse(Call<String> call, Response<String> response) {
                                                try {
                                                    String s = response.body();
                                                    // A body made only of digits is taken as the result
                                                    // number itself; an empty body matches neither
                                                    // branch and leaves result 0.
                                                    if (TextUtils.isDigitsOnly(s)) {
                                                        result[0] = Integer.parseInt(s);
                                                    } else {
                                                        if (!s.equals("")) {
                                                            JSONObject jb = new JSONObject(s);
                                                            int code = jb.getInt("code");
                                                            // record_count is read but not used, yet a missing
                                                            // results object still throws and sends the flow to
                                                            // the catch, which sets -1.
                                                            int record_count = jb.getJSONObject("results").getInt("record_count");
                                                            // With code 0 any records value above 0 gives 1, and
                                                            // 0 or a negative value gives 0; a non-zero code
                                                            // gives -1. For example, code 0 with records 3 gives
                                                            // 1.
                                                            if (code == 0) {
                                                                if (jb.getInt("records") == 0) {
                                                                    result[0] = 0;
                                                                } else {
                                                                    if (jb.getInt("records") > 0) {
                                                                        result[0] = 1;
                                                                    } else {
                                                                        result[0] = 0;
                                                                    }
                                                                }

                                                            } else {
                                                                result[0] = -1;
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    result[0] = -1;
                                                }
                                                // Only result 1 opens the module's own action.
                                                // Results 0 and -1, and a digits-only body other
                                                // than 1, all open CheckWorkAttendanceDetailsAct
                                                // with flag "1".
                                                if (result[0] == 1) {
                                                    Intent intent = new Intent();
                                                    intent.setAction(mouble.getAction());
                                                    context.startActivity(intent);
                                                } else {
                                                    Intent intent = new Intent(context,CheckWorkAttendanceDetailsAct.class);
                                                    intent.putExtra("flag", "1");
                                                    context.startActivity(intent);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<String> call, Throwable t) {
                                                // A failed call falls back to the same detail screen
                                                // as a negative response, so the user always lands
                                                // somewhere.
                                                t.printStackTrace();
                                                Intent intent = new Intent(context,CheckWorkAttendanceDetailsAct.class);
                                                intent.putExtra("flag", "1");
                                                context.startActivity(intent);
                                            }
                                        });
                                    }
                                    else if(mouble.getId()==46)

                                    {
                                        Intent intent = new Intent();
                                        intent.setAction(mouble.getAction());
                                        intent.putExtra("type","bzrgjx");
                                        context.startActivity(intent);
                                    }
                                    else if(mouble.getId()==35)

                                    {
                                        Intent intent = new Intent();
                                        intent.setAction(mouble.getAction());
                                        intent.putExtra("type","hdpt");
                                        context.startActivity(intent);
                                    }
                                    else if (mouble.getId()==40) {
                                        Intent intent = new Intent();
                                        intent.setAction(mouble.getAction());
                                        context.startActivity(intent);
                                    }else if (mouble.getId()==45) {
                                        Intent intent = new Intent();
                                        intent.setAction(mouble.getAction());
                                        // Class id and name come from shared preferences keyed by
                                        // school id, then teacher id, then a suffix; missing keys
                                        // give empty strings.
                                        intent.putExtra("class_id", SharedPrefsUtil.getPreference(app.getSchool().getSchool_id() + app.getUserInfo().getTeacher_id() + "classid", "").toString());
                                        intent.putExtra("class_name", SharedPrefsUtil.getPreference(app.getSchool().getSchool_id() + app.getUserInfo().getTeacher_id() + "classsname", "").toString());
                                        context.startActivity(intent);
                                    }else if (mouble.getId()==43) {
                                        Intent intent = new Intent();
                                        intent.setAction(mouble.getAction());
                                        intent.putExtra("tag", "grdygl");
                                        context.startActivity(intent);
                                    }else if (mouble.getId()==44) {
                                        Intent intent = new Intent();
                                        intent.setAction(mouble.getAction());
                                        intent.putExtra("tag", "bzrgjx");
                                        context.startActivity(intent);
                                    }else if (mouble.getId()==13) {
                                        Intent intent = new Intent();
                                        intent.setAction(mouble.getAction());
                                        intent.putExtra("tag", "jw");
                                        context.startActivity(intent);
                                    }else if (mouble.getId()==15) {
                                        Intent intent = new Intent();
                                        intent.setAction(mouble.getAction());
                                        intent.putExtra("tag", "kcb");
                                        context.startActivity(intent);
                                    }else if (mouble.getId()==16) {
                                        Intent intent = new Intent();
                                        intent.setAction(mouble.getAction());
                                        intent.putExtra("tag", "jxxx");
                                        context.startActivity(intent);
                                    }else if (mouble.getId()==31) {
                                        Intent intent = new Intent();
                                        intent.setAction(mouble.getAction());
                                        intent.putExtra("tag", "xs");
                                        context.startActivity(intent);
                                    }else if (mouble.getId()==26) {
                                        Intent intent = new Intent();
                                        intent.setAction(mouble.getAction());
                                        intent.putExtra("tag", "xxdy");
                                        context.startActivity(intent);
                                    }else if (mouble.getId()==47) {
                                        Intent intent = new Intent();
                                        intent.setAction(mouble.getAction());
                                        intent.putExtra("tag", "bjdy");
                                        context.startActivity(intent);
                                    }else if (mouble.getId()==32) {
                                        Intent intent= new Intent();
                                        intent.setAction(mouble.getAction());
                                        // This branch sends the class id under the extra key
                                        // "classid", while ids 33 and 45 use "class_id".
                                        intent.putExtra("classid", SharedPrefsUtil.getPreference(app.getSchool().getSchool_id()+ app.getUserInfo().getTeacher_id()+"classid", "").toString());
                                        intent.putExtra("class_name",  SharedPrefsUtil.getPreference(app.getSchool().getSchool_id()+ app.getUserInfo().getTeacher_id()+"classsname", "").toString());
                                        context.startActivity(intent);
                                    }else if (mouble.getId()==33) {
                                        Intent intent= new Intent();
                                        intent.setAction(mouble.getAction());
                                        intent.putExtra("class_id", SharedPrefsUtil.getPreference(app.getSchool().getSchool_id()+ app.getUserInfo().getTeacher_id()+"classid", "").toString());
                                        intent.putExtra("class_name",  SharedPrefsUtil.getPreference(app.getSchool().getSchool_id()+ app.getUserInfo().getTeacher_id()+"classsname", "").toString());
                                        context.startActivity(intent);
                                    } else if((mouble.getAction()!=null)&&( !mouble.getAction().equals(""))) {
                                        Intent intent = new Intent();
                                        intent.setAction(mouble.getAction());
                                        context.startActivity(intent);
                                    }
                                    else  {
                                        Toast.makeText(context, "功能暂未开放!", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }else{
                        //禁用操作
                        popupWindow = createPopup(viewHolder.listView.getChildAt(position2), mouble);
                    }
                }
            });
        }
        // The group header is hidden for empty or null group names in both layouts, so ungrouped
        // modules show with no title.
        if (TextUtils.isEmpty(modules.get(position).getDisgroup())){
            holder.textLayout.setVisibility(View.GONE);
        }else {
            holder.textLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    //弹出popupWindow
    @SuppressLint("ResourceAsColor") public PopupWindow createPopup(View anchorView, final Mouble mouble) {
        PopupWindow popup;
        View mPopUpView = null;
        TextView mPopUpText = null;  //设置快捷方式
        TextView mPopUpText2 = null; //网页打开
        TextView mPopUpText3 = null; //模块介绍
        TextView mPopUpText4 = null; //预置
        View contentView;

        // Status 1 inflates the layout with the shortcut and web-open options; any other status
        // inflates pop_flag with the preset option, leaving the other fields null.
        if (mouble.getStatus() == 1 || TextUtils.isEmpty(""+mouble.getStatus())) {  //可用
            mPopUpView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.pop, null);
            mPopUpText = (TextView) mPopUpView.findViewById(R.id.tip_text);
            mPopUpText2 = (TextView) mPopUpView.findViewById(R.id.tip_text2);  //网页打开

        }else{
            mPopUpView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.pop_flag, null);
           mPopUpText4 = (TextView) mPopUpView.findViewById(R.id.tip_t2);     //预置.
        }

        // The introduction option is looked up in whichever layout was inflated, so both layouts
        // must contain tip_text1 or the listener setup below fails.
        mPopUpText3 = (TextView) mPopUpView.findViewById(R.id.tip_text1);  //模块介绍

        // MATCH_PARENT in both directions makes the popup cover the screen; its background acts as
        // the dimmed shadow around the option box.
        popup = new PopupWindow(mPopUpView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);

        contentView = mPopUpView;
        // Tapping anywhere on the popup root that a child does not consume closes it.
        mPopUpView.setOnClickListener(new View.OnClickListener() { //阴影部分监听
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

     //位置布局
        ViewTreeObserver vto = mPopUpView.getViewTreeObserver();
        final View finalContentView = contentView;
        final PopupWindow finalPopup = popup;
        // Views report zero size before layout, so positioning runs on the first global layout;
        // the listener then removes itself so it runs only once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                positionPopup(finalPopup, finalContentView, anchorView);
                ViewTreeObserver vto2 = finalContentView.getViewTreeObserver();
                vto2.removeGlobalOnLayoutListener(this);
            }
        });

        // The color resource is read through the adapter's context, not through the anchor's
        // context.
        popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pop_bg)));
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setFocusable(true);
        // Returning false lets every touch pass through to normal dispatch; the interceptor is in
        // place but does not change behaviour.
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The adapter's context must be an Activity whose layout contains activity_main, because
        // the popup is shown centered over that view.
        popup.showAtLocation((View) ((Activity) context).findViewById(R.id.activity_main), Gravity.CENTER, 0, 0);

        // Only the enabled layout has this option, so disabled modules cannot be saved as
        // shortcuts.
        if (mPopUpText != null) {  //设置快捷方式监听
            mPopUpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickEnabled = true;  //设置状态
                    //初始化表名
                    if (DatabaseManager.getInstance(context).tableExists(context, "m"+app.getSchool().getSchool_id()+"mouble"+app.getUserInfo().getUserId())) {  //建表
                        DatabaseManager.getInstance(context).execute("CREATE TABLE 'm"+app.getSchool().getSchool_id()+"mouble"+app.getUserInfo().getUserId()+"'(type varchar(1),id text,platform int,module_name text,function_type_id text,display_module text,display_group text,summary text,module_logo text,m_action text,picture_url text,appwebUrl text)");
                        ContentValues cv = new ContentValues();
                        // h5 rows store the logo URL and web URL, while native rows store the id,
                        // platform, summary, action and an encoded image of the module's drawable;
                        // the other group of columns stays null.
                        if (mouble.getModule_type().equals("h5")){
                            cv.put("type",mouble.getModule_type());
                            cv.put("display_module",mouble.getDisplay_module());
                            cv.put("display_group",mouble.getDisplay_group());
                            cv.put("module_name",mouble.getModule_name());
                            cv.put("function_type_id",mouble.getFunction_type_id());
                            cv.put("picture_url",mouble.getModule_logo());
                            cv.put("appwebUrl",mouble.getModule_url());
                        }   else  {
                            cv.put("module_name",mouble.getModule_name());
                            cv.put("function_type_id",mouble.getFunction_type_id());
                            cv.put("display_module",mouble.getDisplay_module());
                            cv.put("display_group",mouble.getDisplay_group());

                            cv.put("type",mouble.getModule_type());
                            cv.put("id", "" +mouble.getId());
                            cv.put("platform", mouble.getPlatform());
                            cv.put("summary", mouble.getSummary());
                            cv.put("module_logo", ImageUtils.encodeDrawable(mouble.getPicture()));
                            cv.put("m_action", mouble.getAction());
                        }
                        // After the insert a broadcast is sent so that listeners can refresh their
                        // menu.
                        DatabaseManager.getInstance(context).insertRow(context,cv,"m"+app.getSchool().getSchool_id()+"mouble"+app.getUserInfo().getUserId());

                        //发送广播
                        Intent intent=new Intent("com.abc.android.MENU_ACTION");
                        context.sendBroadcast(intent);
                    } else {   //不是第一次运行
                        //判断菜单是否收藏
                       boolean isturn = true;
                        // Duplicates are detected by appwebUrl for h5 modules and by the id, as
                        // text, for native ones, matching the column that identifies each kind of
                        // row.
                        if (mouble.getModule_type().equals("h5")){
                            isturn = DatabaseManager.getInstance(context).hasRecordOfType(mouble.getModule_type(), context, "m"+app.getSchool().getSchool_id()+"mouble"+app.getUserInfo().getUserId(), "appwebUrl", mouble.getModule_url());
                        }else{
                            isturn = DatabaseManager.getInstance(context).hasRecordOfType(mouble.getModule_type(), context, "m"+app.getSchool().getSchool_id()+"mouble"+app.getUserInfo().getUserId(), "id", "" + mouble.getId());

                        }
                        // The row values here are the same as in the first branch, so both must be
                        // kept in step when columns change.
                        if (!isturn) {
                            ContentValues cv = new ContentValues();
                            if (mouble.getModule_type().equals("h5")){
                                cv.put("type",mouble.getModule_type());
                                cv.put("display_module",mouble.getDisplay_module());
                                cv.put("display_group",mouble.getDisplay_group());
                                cv.put("module_name",mouble.getModule_name());
                                cv.put("function_type_id",mouble.getFunction_type_id());
                                cv.put("picture_url",mouble.getModule_logo());
                                cv.put("appwebUrl",mouble.getModule_url());
                            }   else  {
                                cv.put("module_name",mouble.getModule_name());
                                cv.put("function_type_id",mouble.getFunction_type_id());
                                cv.put("display_module",mouble.getDisplay_module());
                                cv.put("display_group",mouble.getDisplay_group());

                                cv.put("type",mouble.getModule_type());
                                cv.put("id", "" +mouble.getId());
                                cv.put("platform", mouble.getPlatform());
                                cv.put("summary", mouble.getSummary());
                                cv.put("module_logo", ImageUtils.encodeDrawable(mouble.getPicture()));
                                cv.put("m_action", mouble.getAction());
                            }

                            DatabaseManager.getInstance(context).insertRow(context,cv,"m"+app.getSchool().getSchool_id()+"mouble"+app.getUserInfo().getUserId());

                            //发送广播
                            Intent intent=new Intent("com.abc.android.MENU_ACTION");
                            context.sendBroadcast(intent);
                        } else {
                            // An already saved module only gets a toast; no row is written and no
                            // broadcast is sent.
                            Toast.makeText(context, "此功能已收藏!", Toast.LENGTH_LONG).show();
                        }
                    }

                    // The popup closes after every outcome, including the duplicate case.
                    popup.dismiss();
                    Log.e("shujuTime", "" + new Date().getTime());
                }
            });
        }
        //模块介绍
        mPopUpText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The introduction screen receives the module type so it can tell h5 and native
                // modules apart and read the matching extras.
                Intent intent = new Intent(context, IntroduceAct.class);//跳转模块介绍
                intent.putExtra("type",mouble.getModule_type());//H5模块区分
                // h5 modules send an empty description and the logo URL, while native modules send
                // the summary and an encoded drawable.
                if (mouble.getModule_type().equals("h5")){
                    intent.putExtra("disable_desc","");
                    intent.putExtra("picture_url",mouble.getModule_logo());
                }else {
                    intent.putExtra("disable_desc",mouble.getSummary());
                    // Status 2 modules send the image from getPictures; all other statuses send
                    // the one from getPicture.
                    if (mouble.getStatus() == 2) {
                        intent.putExtra("module_logo", ImageUtils.encodeDrawable(mouble.getPictures()));
                    }else {
                        intent.putExtra("module_logo", ImageUtils.encodeDrawable(mouble.getPicture()));
                    }
                }
                intent.putExtra("mouble_name",mouble.getModule_name());
                context.startActivity(intent);
                popup.dismiss();
            }
        });
        if (mPopUpText2 != null) {  //网页打开
            mPopUpText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The web-open extras come only from the current school and user, never from
                    // the clicked module.
                    Intent intent =new Intent(context,WebviewActivity.class);
                    intent.putExtra("name","userwebview");
                    intent.putExtra("schoolnamea",app.getSchool().getSchool_name());
                    intent.putExtra("username",app.getUserInfo().getUserName());
                    intent.putExtra("userid",app.getUserInfo().getUserId());
                    context.startActivity(intent);
                    popup.dismiss();
                }
            });
        }
        // Present only in the pop_flag layout, which is used for modules whose status is not 1.
        if (mPopUpText4 != null) {  //预置
            mPopUpText4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PresetAct.class);
                    // The preset screen gets the module name under the key "context" and the id
                    // converted to a String.
                    intent.putExtra("context", mouble.getModule_name());
                    intent.putExtra("describe", mouble.getSummary());
                    intent.putExtra("id", String.valueOf(mouble.getId()));
                    context.startActivity(intent);
                    popup.dismiss();
                }
            });
        }
        return popup;
    }

    /**
     * Reads the anchor's position in the window and the popup's measured sizes, then sets margins
     * on the arrows and the box. It must run after layout, since it relies on non-zero heights and
     * widths.
     */
    private void positionPopup(final PopupWindow popup, final View contentView, View anchorView) {

        final View upArrow = contentView.findViewById(R.id.up_arrow);
        final View downArrow = contentView.findViewById(R.id.down_arrow);
        View displayView = contentView.findViewById(R.id.layout);

        int[] location = new int[2];
        anchorView.getLocationInWindow(location);

        int anchorLeft = location[0];
        int anchorTop = location[1];

        // Bottom edge of the anchor row; used as the up arrow's top when the popup opens below the
        // anchor.
        int yPos = anchorTop + anchorView.getHeight();

        final int contentHeight = contentView.getHeight();
        final int contentWidth = contentView.getWidth();

        // Top for placing the box above the anchor: anchor top minus twice the arrow height minus
        // the box height. For example, 800 - 2*20 - 300 gives 460.
        final int llTop = anchorTop - downArrow.getHeight() * 2 -displayView.getHeight();
        // Left edge that lines up the box's right edge with the anchor's right edge. For example,
        // 600 + 200 - 400 gives 400.
        final int llLeft = anchorLeft + anchorView.getWidth() -displayView.getWidth();

        RelativeLayout.LayoutParams paramUpArrow = (RelativeLayout.LayoutParams) upArrow.getLayoutParams();
        RelativeLayout.LayoutParams paramDownArrow = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
        RelativeLayout.LayoutParams paramDisplayView = (RelativeLayout.LayoutParams) displayView.getLayoutParams();

        // Because the content fills the screen, this compares the anchor's top with half the
        // screen height. With a 1600 px content height, an anchor at 900 opens above and one at
        // 700 opens below.
        if(anchorTop > contentHeight / 2 ) {
            // Show popup on top of anchor
            upArrow.setVisibility(View.INVISIBLE);
            downArrow.setVisibility(View.VISIBLE);

            paramUpArrow.topMargin = llTop - 50;
            paramDownArrow.leftMargin = anchorLeft + 50;

            // An anchor in the right half gets the right-aligned box; one in the left half gets a
            // box starting 20 px right of the anchor. With a content width of 1080, anchorLeft 600
            // takes the first branch.
            if(anchorLeft > contentWidth / 2 ) {
                paramDisplayView.leftMargin = llLeft + 20;
            }
            else {
                paramDisplayView.leftMargin = anchorLeft + 20;
            }
        }
        else {
            // Show popup below anchor
            upArrow.setVisibility(View.VISIBLE);
            downArrow.setVisibility(View.INVISIBLE);

            // The up arrow sits 50 px above the anchor's bottom edge and 50 px right of its left
            // edge.
            paramUpArrow.topMargin = yPos -50;
            paramUpArrow.leftMargin = anchorLeft + 50;
            if(anchorLeft > contentWidth / 2 ) {
                paramDisplayView.leftMargin = llLeft + 20;
            }
            else {
                paramDisplayView.leftMargin = anchorLeft + 20;
            }
        }
        // Setting the params again applies the changed margins and requests a new layout; the
        // global layout listener has already removed itself, so this does not loop.
        upArrow.setLayoutParams(paramUpArrow);
        downArrow.setLayoutParams(paramDownArrow);
        displayView.setLayoutParams(paramDisplayView);
    }
    /**
     * Caches the row's nested views so that recycled rows skip findViewById; both the grid and
     * list fields are always filled because a single layout holds both.
     */
    static class ViewHolder {
        LinearLayout gridLayout;
        LinearLayout listLayout;
        LinearLayout textLayout;
        TextView groupName;
        TextView titleText;
        MyGridView gridView;
        MyListView listView;
    }

}
