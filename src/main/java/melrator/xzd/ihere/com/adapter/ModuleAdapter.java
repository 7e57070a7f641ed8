/*
 * Fills a list of module tiles, each showing a name and an icon, and routes taps and long presses
 * on that icon. getView binds a Mouble to a recycled ViewHolder, loads h5 icons from their logo
 * URL through ImageLoader and other icons from drawables chosen by status, then attaches both
 * listeners. A tap starts an activity picked by module type and id; for one id it first asks the
 * server and picks the screen from the reply. A long press opens a full-screen PopupWindow through
 * showPopup, whose options can store the module in a per-school, per-user table or open an
 * introduction, a web view or a preset screen. updatePopupPosition places the menu and its arrow
 * only after the popup has been laid out, and the listeners share the clickEnabled and popupWindow
 * fields.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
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
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.ImageUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.AdaptionSizeTextView;
import melrator.xzd.ihere.com.database.DatabaseManager;

/**
 * The adapter keeps the list it is given, not a copy, so later changes to that list show after
 * notifyDataSetChanged. The Context must be an Activity, because showPopup casts it to find the
 * view it shows the popup over.
 */
public class ModuleAdapter extends BaseAdapter {

    private Context context;
    private List<Mouble> modules;
    /**
     * Taken from the application context, so the app's Application class must be MyApplication or
     * the constructor throws ClassCastException.
     */
    MyApplication app;
    /**
     * Holds the popup from the most recent long press; each new long press replaces the reference.
     */
    private PopupWindow popupWindow;
    private Handler handler;
    List<List<Mouble>> sections = new ArrayList<>();
    public boolean editMode = false;
    /**
     * While false, taps on icons return at once without doing anything; the favourite option in
     * the popup sets it back to true.
     */
    private boolean clickEnabled = true;
    String flag;

    public ModuleAdapter(Context context, List<Mouble> modules,Handler handler, boolean editMode,String flag) {
        this.context = context;
        this.modules = modules;
        this.handler = handler;
        this.editMode = editMode;
        this.flag = flag;
        app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return modules.size();
    }
    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list is reordered or
        // changed.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        final Mouble mouble = modules.get(position);
        // A recycled row already carries its ViewHolder as a tag, so the findViewById lookups
        // happen only when a row is first inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layoutm, null);
            holder.nameText = (AdaptionSizeTextView) convertView.findViewById(R.id.dhrxmTV);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.badge = (TextView) convertView.findViewById(R.id.unread_msg_number);
            convertView.setTag(holder);
        }
        holder.nameText.setText(mouble.getModule_name());
        // The module type is compared with equals on the returned value, so every module must have
        // a non-null type or binding throws.
        if (mouble.getModule_type().equals("h5")) {
            // The ImageLoader singleton is configured right before displayImage so that it is set
            // up before its first use in this adapter.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
            ImageLoader.getInstance().displayImage(mouble.getModule_logo(),holder.icon,app.imageOptions);
        } else {
            // Status 1 takes getPicture and any other status takes getPictures, so the icon shown
            // depends on status as well as type.
            if (mouble.getStatus() == 1){
                holder.icon.setImageDrawable(mouble.getPicture());
            } else {
                holder.icon.setImageDrawable(mouble.getPictures());
            }
        }
        holder.icon.setTag(mouble);
          // Copied into a final local so the anonymous long-click listener can capture it, since
          // holder itself is reassigned above.
          final ViewHolder holderAlias = holder;
          // Both listeners are attached again on every bind, so a recycled row always acts on the
          // module now at this position rather than the one it showed before.
          holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The popup is kept in a field so the adapter can reach the open one.
                    // Returning true consumes the long press, so releasing it does not also tap.
                    popupWindow = showPopup(holderAlias.icon, mouble);
                    return true;
                }
         });
        holder.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!clickEnabled)return;
                // A one-element array lets the asynchronous Retrofit callback write its result
                // into a local captured by the inner class.
                final int[] module = new int[1];
                int Role = mouble.getStatus();

                // Only modules with status 1 and function type id "0" react to a tap; any other
                // combination falls through and the tap does nothing.
                if (Role==1&&mouble.getFunction_type_id().equals("0")){
                    // h5 modules open WebViewAct with the module URL and name; the native branch
                    // below dispatches on the numeric id.
                    if(mouble.getModule_type().equals("h5")){
                        Intent intent = new Intent(context,WebViewAct.class);
                        intent.putExtra("urltype","2");
                        intent.putExtra("appurl",mouble.getModule_url());
                        intent.putExtra("appmodulename",mouble.getModule_name());
                        context.startActivity(intent);
                    } else if (Role == 2) {
                        return;
                    } else {
                        // Native modules start an implicit intent built from the module's action
                        // string, and each listed id adds its own fixed extras to it.
                        if(mouble.getId()==9){
                            Intent intent = new Intent();
                            intent.setAction(mouble.getAction());
                            intent.putExtra("type", "2");
                            intent.putExtra("flag", "2");
                            context.startActivity(intent);
                        }else if (mouble.getId() == 50) {
                            // A new Retrofit instance is built on every tap; the base URL gets a
                            // trailing slash because Retrofit rejects base URLs without one, and
                            // the scalars converter returns the body as a raw String.
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(app.getUrl().getApiUrl()+"/")
                                    .addConverterFactory(ScalarsConverterFactory.create())
                                    .build();
                            ApiService api_service = retrofit.create(ApiService.class);
                            RequestHelper request_helper = new RequestHelper(app);
                            List<String> data_rows = new ArrayList<String>();
                            data_rows.add("function_type_id");
                            data_rows.add("user_id");
                            // Builds a getData command on get_user_function, filtered by the
                            // current user name and a fixed function id, asking for the
                            // function_type_id and user_id columns.
                            JSONObject cmd_arr = request_helper.buildTableCmdRequest("getData", "get_user_function", "m");
                            JSONObject cond = request_helper.buildJson("user_id", app.getUserInfo().getUserName(), "function_id", String.valueOf("18000151"));
                            JSONObject jsonArrayRow = request_helper.putRowData(request_helper.putCond(cmd_arr, cond), data_rows);
                            String ts = request_helper.getCurrentTime();
                            // The signature covers the timestamp together with the request JSON,
                            // and the same timestamp is sent with the request.
                            String sign = request_helper.computeSignatureAt(ts, jsonArrayRow);
                            Call<String> call = api_service.getResponse(request_helper.putRowData(request_helper.putCond(cmd_arr, cond), data_rows).toString(), ts, sign);
                            // Runs asynchronously; on Android Retrofit delivers these callbacks on
                            // the main thread, so starting activities here is allowed.
                            call.enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    try {

                                    String s = response.body();
                                    // A purely numeric body is used directly as the result: "1"
                                    // opens the module action, any other number opens the
                                    // attendance screen. A null body makes isDigitsOnly throw, and
                                    // an empty body passes the digits test but fails parseInt, so
                                    // both end in the catch with -1.
                                    if (TextUtils.isDigitsOnly(s)) {
                                        module[0] = Integer.parseInt(s);
                                    } else {
                                        if (s != "") {
                                            JSONObject mJsonObject = null;
                                            mJsonObject = new JSONObject(s);
                                            // Both lookups must succeed: a reply missing code or
                                            // results.record_count throws JSONException, which the
                                            // catch turns into -1.
                                            int code = mJsonObject.getInt("code");
                                            int record_count = mJsonObject.getJSONObject("results").getInt("record_count");
                                            // Code 0 with records above 0 gives 1, and code 0 with
                                            // records 0 or negative gives 0. Any other code gives
                                            // -1; for example {"code":0,"records":3,...} yields 1.
                                            if (code == 0) {
                                                if (mJsonObject.getInt("records") == 0) {
                                                    module[0] = 0;
                                                } else if (mJsonObject.getInt("records") > 0) {
                                                    module[0] = 1;
                                                } else {
                                                    module[0] = 0;
                                                }
                                            } else {
                                                module[0] = -1;
                                            }
                                        }
                                    }
                                } catch(Exception e){
                                    e.printStackTrace();
                                    module[0] = -1;
                                }
                                // Only a result of exactly 1 opens the module's own action.
                                // Results 0 and -1, and a non-JSON, non-numeric reply, all open
                                // CheckWorkAttendanceDetailsAct with flag "1".
                                if(module[0] == 1){
                                    Intent intent = new Intent();
                                    intent.setAction(mouble.getAction());
                                    context.startActivity(intent);
                                }else{
                                    Intent intent = new Intent(context,CheckWorkAttendanceDetailsAct.class);
                                    intent.putExtra("flag","1");
                                    context.startActivity(intent);
                                }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    t.printStackTrace();
                                    Intent intent = new Intent(context,CheckWorkAttendanceDetailsAct.class);
                                    intent.putExtra("flag","1");
                                    context.startActivity(intent);
                                }
                            });
                        } else if(mouble.getId() == 46){
                            Intent intent = new Intent();
                            intent.setAction(mouble.getAction());
                            intent.putExtra("type","bzrgjx");
                            context.startActivity(intent);
                        } else if(mouble.getId()==35){
                            Intent intent = new Intent();
                            intent.setAction(mouble.getAction());
                            intent.putExtra("type","hdpt");
                            context.startActivity(intent);
                        }else if(mouble.getId() == 40){
                            Intent intent = new Intent();
                            intent.setAction(mouble.getAction());
                            context.startActivity(intent);
                        }else if(mouble.getId()==45){
                            Intent intent = new Intent();
                            intent.setAction(mouble.getAction());
                            // Class id and name come from preferences keyed by school id plus
                            // teacher id plus a suffix, defaulting to an empty string. Ids 45 and
                            // 33 send them under "class_id", while id 32 sends them under
                            // "classid".
                            intent.putExtra("class_id",SharedPrefsUtil.getPreference(app.getSchool().getSchool_id()+app.getUserInfo().getTeacher_id()+"classid","").toString());
                            intent.putExtra("class_name",SharedPrefsUtil.getPreference(app.getSchool().getSchool_id()+app.getUserInfo().getTeacher_id()+"classsname","").toString());
                            context.startActivity(intent);
                        }else if(mouble.getId()==43) {
                            Intent intent = new Intent();
                            intent.setAction(mouble.getAction());
                            intent.putExtra("tag","grdygl");
                            context.startActivity(intent);
                        }else if(mouble.getId()==44) {
                            Intent intent = new Intent();
                            intent.setAction(mouble.getAction());
                            intent.putExtra("tag","bzrgjx");
                            context.startActivity(intent);
                        }else if(mouble.getId() == 13) {
                            Intent intent = new Intent();
                            intent.setAction(mouble.getAction());
                            intent.putExtra("tag","jw");
                            context.startActivity(intent);
                        }else if(mouble.getId() == 15) {
                            Intent intent = new Intent();
                            intent.setAction(mouble.getAction());
                            intent.putExtra("tag","kcb");
                            context.startActivity(intent);
                        }else if(mouble.getId() == 16) {
                            Intent intent = new Intent();
                            intent.setAction(mouble.getAction());
                            intent.putExtra("tag","jxxx");
                            context.startActivity(intent);
                        }else if(mouble.getId() == 31) {
                            Intent intent = new Intent();
                            intent.setAction(mouble.getAction());
                            intent.putExtra("tag","xs");
                            context.startActivity(intent);
                        } else if (mouble.getId() == 26) {
                            Intent intent = new Intent();
                            intent.setAction(mouble.getAction());
                            intent.putExtra("tag", "xxdy");
                            context.startActivity(intent);
                        } else if (mouble.getId() == 47) {
                            Intent intent = new Intent();
                            intent.setAction(mouble.getAction());
                            intent.putExtra("tag", "bjdy");
                            context.startActivity(intent);
                        } else if (mouble.getId() == 32) {
                            Intent intent = new Intent();
                            intent.setAction(mouble.getAction());
                            intent.putExtra("classid",SharedPrefsUtil.getPreference(app.getSchool().getSchool_id()+app.getUserInfo().getTeacher_id()+"classid","").toString());
                            intent.putExtra("class_name",SharedPrefsUtil.getPreference(app.getSchool().getSchool_id()+app.getUserInfo().getTeacher_id()+"classsname","").toString());
                            context.startActivity(intent);
                        } else if (mouble.getId() == 33) {
                            Intent intent = new Intent();
                            intent.setAction(mouble.getAction());
                            intent.putExtra("class_id",SharedPrefsUtil.getPreference(app.getSchool().getSchool_id()+app.getUserInfo().getTeacher_id()+"classid","").toString());
                            intent.putExtra("class_name",SharedPrefsUtil.getPreference(app.getSchool().getSchool_id()+app.getUserInfo().getTeacher_id()+"classsname","").toString());
                            context.startActivity(intent);
                        } else if(mouble.getAction()==null||mouble.getAction().equals("")){
                            Toast.makeText(context, "功能暂未开放!", Toast.LENGTH_LONG).show();
                        }else{
                            Intent intent = new Intent();
                            intent.setAction(mouble.getAction());
                            context.startActivity(intent);
                        }
                    }

                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so getView does not repeat findViewById on recycled rows.
     */
    static class ViewHolder {
        AdaptionSizeTextView nameText;
        ImageView icon;
        TextView badge;
    }

    /**
     * Builds and shows the long-press menu for one module and wires each option to its action. It
     * returns the popup so the caller can keep a reference to it.
     */
    @SuppressLint("ResourceAsColor")
    public PopupWindow showPopup(View v,final  Mouble mouble){
        PopupWindow popup;
        View layout;
        TextView tipText1;
        TextView tipText2;
        final TextView tipText;
        final TextView tipT2;
        // Status 1 inflates the pop layout, which has favourite, introduction and web options;
        // other statuses inflate pop_flag, which has introduction and preset options. The views a
        // layout lacks are left null and their listeners are skipped below.
        if (mouble.getStatus() == 1 || TextUtils.isEmpty(mouble.getStatus()+"")) {
            layout = LayoutInflater.from(v.getContext()).inflate(R.layout.pop, null);
            tipText = (TextView)layout.findViewById(R.id.tip_text);
            tipText1 = (TextView)layout.findViewById(R.id.tip_text1);
            tipText2 = (TextView)layout.findViewById(R.id.tip_text2);
            tipT2 = null;
        } else {
            layout = LayoutInflater.from(v.getContext()).inflate(R.layout.pop_flag, null);
            tipText1 = (TextView)layout.findViewById(R.id.tip_text1);
            tipT2 = (TextView)layout.findViewById(R.id.tip_t2);
            tipText = null;
            tipText2 = null;
        }
        RelativeLayout layout1 =(RelativeLayout)layout.findViewById(R.id.layout1);
        // The popup fills the screen and is focusable, and tapping anywhere on its background
        // dismisses it.
        popup = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        View contentView = layout;
        final View root = contentView;
        final View anchor = v;
        final PopupWindow popup1 = popup;
        // View sizes are zero until the first layout pass, so positioning waits for the global
        // layout callback, and the listener removes itself so the position is set only once.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                updatePopupPosition(popup1,root,anchor);
                // 移除观察者
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // The background drawable, outside touchability and focus are set together so touches
        // outside the content dismiss the popup and the back key reaches it.
        popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pop_bg)));
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setFocusable(true);
        // Returning false lets every touch continue to normal dispatch instead of being consumed
        // here.
        popup.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //进行显示
        popup.showAtLocation((View) ((Activity)context).findViewById(R.id.activity_main),Gravity.CENTER,0,0);
        if (tipText != null) {
            tipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickEnabled = true;
                    // Favourites live in a table named "m" + school id + "mouble" + user id, so
                    // each school and user pair has its own table. When tableExists reports true,
                    // this branch runs the CREATE TABLE and inserts the row without the duplicate
                    // check used in the else branch.
                    if(DatabaseManager.getInstance(context).tableExists(context, "m"+app.getSchool().getSchool_id()+"mouble"+app.getUserInfo().getUserId())){
                        DatabaseManager.getInstance(context).execute("CREATE TABLE 'm"+app.getSchool().getSchool_id()+"mouble" +app.getUserInfo().getUserId()+
                                "'(type varchar(1),id text,platform int,module_name text,function_type_id text,display_module text,display_group text,summary text,module_logo text,m_action text,picture_url text,appwebUrl text)");
                        ContentValues values = new ContentValues();
                        // h5 rows store the logo URL in picture_url and the page in appwebUrl.
                        // Native rows store id, platform, summary, action and the encoded drawable
                        // in module_logo.
                        if(mouble.getModule_type().equals("h5")){
                            values.put("type",mouble.getModule_type());
                            values.put("display_module",mouble.getDisplay_module());
                            values.put("display_group",mouble.getDisplay_group());
                            values.put("module_name",mouble.getModule_name());
                            values.put("function_type_id",mouble.getFunction_type_id());
                            values.put("picture_url",mouble.getModule_logo());
                            values.put("appwebUrl",mouble.getModule_url());
                        } else {
                            values.put("module_name",mouble.getModule_name());
                            values.put("function_type_id",mouble.getFunction_type_id());
                            values.put("display_module", mouble.getDisplay_module());
                            values.put("display_group",mouble.getDisplay_group());
                            values.put("type",mouble.getModule_type());
                            values.put("id",""+mouble.getId());
                            values.put("platform",mouble.getPlatform());
                            values.put("summary",mouble.getSummary());
                            values.put("module_logo", ImageUtils.encodeDrawable(mouble.getPicture()));
                            values.put("m_action",mouble.getAction());
                        }
                        DatabaseManager.getInstance(context).insertRow(context, values, "m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId());
                        // Announces the change by a broadcast with the menu action, so receivers
                        // of that action can reload the stored modules.
                        Intent intent = new Intent("com.abc.android.MENU_ACTION");
                        context.sendBroadcast(intent);
                    }else{
                        // Duplicates are detected by appwebUrl for h5 modules and by the id as a
                        // string for native ones; an already stored module only shows a toast.
                        if(mouble.getModule_type().equals("h5") ? !(DatabaseManager.getInstance(context).hasRecordOfType(mouble.getModule_type(), context, "m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId(),"appwebUrl",mouble.getModule_url())) : !(DatabaseManager.getInstance(context).hasRecordOfType(mouble.getModule_type(), context, "m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId(),"id",mouble.getId()+""))){
                            //将模块放入数据库
                            ContentValues values = new ContentValues();
                            if(mouble.getModule_type().equals("h5")){
                                values.put("type",mouble.getModule_type());
                                values.put("display_module",mouble.getDisplay_module());
                                values.put("display_group",mouble.getDisplay_group());
                                values.put("module_name",mouble.getModule_name());
                                values.put("function_type_id",mouble.getFunction_type_id());
                                values.put("picture_url",mouble.getModule_logo());
                                values.put("appwebUrl",mouble.getModule_url());
                            }else {
                                values.put("module_name",mouble.getModule_name());
                                values.put("function_type_id",mouble.getFunction_type_id());
                                values.put("display_module", mouble.getDisplay_module());
                                values.put("display_group",mouble.getDisplay_group());
                                values.put("type",mouble.getModule_type());
                                values.put("id",""+mouble.getId());
                                values.put("platform",mouble.getPlatform());
                                values.put("summary",mouble.getSummary());
                                values.put("module_logo", ImageUtils.encodeDrawable(mouble.getPicture()));
                                values.put("m_action",mouble.getAction());
                            }
                            DatabaseManager.getInstance(context).insertRow(context, values, "m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId());
                            Intent intent = new Intent("com.abc.android.MENU_ACTION");
                            context.sendBroadcast(intent);
                        }else{
                            Toast.makeText(context, "此功能已收藏!", Toast.LENGTH_LONG).show();
                        }
                    }
                    // The popup closes whether the module was stored or was already present.
                    popup.dismiss();
                }
            });
        }

        // The introduction view exists in both layouts, so this listener is attached without a
        // null check.
        tipText1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, IntroduceAct.class);//启动介绍界面
                intent.putExtra("type", mouble.getModule_type());
                // h5 modules pass an empty description and their logo URL. Native modules pass
                // their summary and an encoded drawable: getPictures for status 2, getPicture
                // otherwise.
                if(mouble.getModule_type().equals("h5")){
                    intent.putExtra("disable_desc", "");
                    intent.putExtra("picture_url", mouble.getModule_logo());
                }else {
                    intent.putExtra("disable_desc", mouble.getSummary());
                    if (mouble.getStatus() == 2) {
                        intent.putExtra("module_logo", ImageUtils.encodeDrawable(mouble.getPictures()));
                    } else {
                        intent.putExtra("module_logo", ImageUtils.encodeDrawable(mouble.getPicture()));
                    }
                }
                intent.putExtra("mouble_name", mouble.getModule_name());
                context.startActivity(intent);
                popup.dismiss();
            }
        });
        // Present only in the pop layout, so only status 1 modules get this web option.
        if (tipText2 != null) {
            tipText2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The web screen receives the school name and the user's name and id rather
                    // than anything from the module.
                    Intent intent = new Intent(context, WebviewActivity.class);
                    intent.putExtra("name", "userwebview");
                    intent.putExtra("schoolnamea", app.getSchool().getSchool_name());
                    intent.putExtra("username", app.getUserInfo().getUserName());
                    intent.putExtra("userid", app.getUserInfo().getUserId());
                    context.startActivity(intent);
                    popup.dismiss();
                }
            });
        }
        // Present only in the pop_flag layout, so this preset option appears only for modules
        // whose status is not 1.
        if (tipT2 != null) {
            tipT2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(context, PresetAct.class);//启动预设界面
                    intent.putExtra("context", mouble.getModule_name());//传递模块名称
                    intent.putExtra("describe", mouble.getSummary());//传递模块描述
                    intent.putExtra("id", String.valueOf(mouble.getId()));//传递模块ID
                    context.startActivity(intent);
                    popup.dismiss();
                }
            });
        }

        return popup;
    }

    /**
     * Places the menu beside the anchor icon and shows whichever arrow points at it. It compares
     * the anchor's window position with the popup root's size, so the root and the menu must
     * already have been measured.
     */
    private void updatePopupPosition(PopupWindow p, View rootView, View anchor) {
        View tv_up = rootView.findViewById(R.id.up_arrow);
        View tv_down = rootView.findViewById(R.id.down_arrow);
        View layout = rootView.findViewById(R.id.layout);


        int windowPos[] = new int[2];
        anchor.getLocationInWindow(windowPos);

        int anchorLeft = windowPos[0];
        int anchorTop = windowPos[1];
        int anchorRight = anchorLeft + anchor.getWidth();
        // Centres the arrow on the anchor: an anchor at left 100 and width 80 with an arrow width
        // of 20 gives 100 + 40 - 10 = 130.
        int anchorleft = (anchorLeft + anchor.getWidth()/2) - tv_up.getWidth()/2;
        int anchorBottom = anchorTop + anchor.getHeight();

        int screenWidth = rootView.getWidth();
        int screenHeight = rootView.getHeight();

        int textWidth = layout.getWidth();
        int textHeight = layout.getHeight();

        RelativeLayout.LayoutParams l_up = (RelativeLayout.LayoutParams) tv_up.getLayoutParams();
        RelativeLayout.LayoutParams l_down = (RelativeLayout.LayoutParams) tv_down.getLayoutParams();
        RelativeLayout.LayoutParams l_menu = (RelativeLayout.LayoutParams) layout.getLayoutParams();

        // An anchor in the lower half gets the menu above it; with a root height of 1600, an
        // anchor top of 900 exceeds 800 and takes this branch.
        if (anchorTop > screenHeight / 2) {
            // Anchor in the lower half: show the menu above it
            tv_up.setVisibility(View.INVISIBLE);
            tv_down.setVisibility(View.VISIBLE);

            // With arrows 30 high, the margin is 30 * 2 + 15 = 75; an anchor top of 900 and a menu
            // height of 300 then give 900 - 300 - 75 - 30 = 495.
            int margin = tv_down.getHeight() * 2 + 15;
            l_up.topMargin = anchorTop - textHeight - margin - tv_up.getHeight();
            l_down.leftMargin = anchorleft;
            // Judge screen
            if (anchorLeft > screenWidth / 2) {
                // In the right half the menu's right edge lines up with the anchor's right edge:
                // an anchorRight of 1000 and a menu width of 400 give a left margin of 600.
                l_menu.leftMargin = anchorRight - textWidth;
            } else {
                l_menu.leftMargin = anchorLeft;
            }
        } else {
            // Display below the anchor
            tv_up.setVisibility(View.VISIBLE);
            tv_down.setVisibility(View.INVISIBLE);

            // Below the anchor, the up arrow starts at the anchor's bottom edge and is centred
            // horizontally as computed above.
            l_up.topMargin = anchorBottom ;
            l_up.leftMargin = anchorleft;
            // Judge screen
            if (anchorLeft > screenWidth / 2) {
                l_menu.leftMargin = anchorRight - textWidth;
            } else {
                l_menu.leftMargin = anchorLeft;
            }
        }
        // The changed params are assigned back so each view requests a new layout with its
        // margins.
        tv_up.setLayoutParams(l_up);
        tv_down.setLayoutParams(l_down);
        layout.setLayoutParams(l_menu);
    }
}
