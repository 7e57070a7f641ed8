/*
 * Opens a deep link by turning the incoming URI into a target Intent with IntentRouter, then
 * either starts it at once or first rebuilds the logged-in session from stored credentials. The
 * session is rebuilt through a chain of NetUtils requests whose replies all arrive in onSuccess
 * and are told apart by request id. Reply 1 (API URLs) sends the mobile login (2) and the SMS
 * check. Reply 2 sends the class-teacher check (10) and the table login (6), and reply 10 sends
 * the module request (4). Reply 4 builds the module groups on MyApplication and finally opens the
 * target Intent behind its parent stack. Failures and non-zero result codes fall back to LoginAct
 * after a short delay.
 */
package melrator.xzd.ihere.com.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Mouble;
import melrator.xzd.ihere.com.Bean.School;
import melrator.xzd.ihere.com.Bean.URL;
import melrator.xzd.ihere.com.Bean.User;
import melrator.xzd.ihere.com.Bean.WebUrlBean;
import melrator.xzd.ihere.com.Utils.ActivityUtil;
import melrator.xzd.ihere.com.Utils.Base64Encoder;
import melrator.xzd.ihere.com.Utils.HmacUtils;
import melrator.xzd.ihere.com.Utils.ImageUtils;
import melrator.xzd.ihere.com.Utils.IntentRouter;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.NetUtils;
import melrator.xzd.ihere.com.Utils.ReflectUtil;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.Utils.SignUtils;
import melrator.xzd.ihere.com.Utils.TimeUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.database.DatabaseManager;

/**
 * Reply handlers share state through fields: the parsed target Intent, the two column-name maps
 * with their row tables, the class id and the module lists. Each reply must therefore be handled
 * in the order the chain sends them.
 */
public class IntentParseActivity extends Activity implements NetUtils.ResultCallback{
    /**
     * Application object that carries the school, user, URLs, account and module groups between
     * replies and to the activities started afterwards.
     */
    MyApplication app;
    /**
     * Target Intent built from the deep link in onCreate. Reply 4 launches it once the modules are
     * ready, so that reply assumes a URI was present.
     */
    Intent parsedIntent;
    /**
     * Package name passed to ReflectUtil when resolving the module array resources in reply 4.
     */
    public static String APP_PACKAGE = "melrator.xzd.ihere.com";
    /**
     * Device identifiers sent in the mobile login payload. Nothing in this class assigns them, so
     * they go out as empty strings unless set from elsewhere.
     */
    String imei = "";
    String imsi = "";
    String iccid = "";
    /**
     * Maps a column name from the reply-1 table to its position in dataRows. parseDataTable fills
     * it and getCellText reads it.
     */
    private HashMap<String, Integer> columnIndex = new HashMap<String, Integer>();
    /**
     * Same mapping for detailRows, filled by parseDetailTable for replies 3 and 6 and read through
     * getCellValue.
     */
    private HashMap<String, Integer> detailColumnIndex = new HashMap<String, Integer>();
    /**
     * Row-major string table, one row per record and one column per distinct column name. It stays
     * null until a reply with a non-zero record_count is parsed.
     */
    public String[][] detailRows;
    public String[][] dataRows;
    private PushAgent pushAgent;
    private String classId, className;
    /**
     * Four lists in a fixed order (school, jiao, stu, intera modules), handed to MyApplication at
     * the end of reply 4.
     */
    List<List<Mouble>> moduleGroups = new ArrayList<List<Mouble>>();
    List<Mouble> schoolModules = new ArrayList<Mouble>();
    List<Mouble> jiaoModules = new ArrayList<Mouble>();
    List<Mouble> stuModules = new ArrayList<Mouble>();
    List<Mouble> interaModules = new ArrayList<Mouble>();
    /**
     * Native module entries from reply 4. After matching against the resource arrays, it is
     * replaced by the matched entries followed by h5Moudles.
     */
    List<Mouble> moduleList = new ArrayList<Mouble>();
    /**
     * Modules whose moduleType is web. They skip resource matching and are appended after the
     * native ones.
     */
    List<Mouble> h5Moudles = new ArrayList<Mouble>();
    private ReflectUtil rh = ReflectUtil.getInstance();
    /**
     * Restores the cached school, then routes the deep link. With the main screen already running,
     * or with no usable stored session, the target is started directly. Otherwise the session
     * rebuild chain is started with request 1.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplicationContext();
        // The school is stored as a JSON string. Every key is read with getString, so one missing
        // key throws, and the whole cached school is skipped, leaving app.getSchool() unchanged.
        Object obj = SharedPrefsUtil.getPreference("school", "");
        String json = obj.toString();
        if(!json.equals("")){
            try {
                JSONObject object = new JSONObject(json);
                    School school = new School();
                    school.setSchool_id(object.getString("school_id"));
                    school.setSchool_name(object.getString("school_name"));
                    school.setUser_type_id(object.getString("user_type_id"));
                    school.setSchool_type(object.getString("school_type"));
                    school.setLogo(object.getString("logo"));
                    school.setWelcom_logo(object.getString("welcom_logo"));
                    school.setAbout_logo(object.getString("about_logo"));
                    school.setCopy_right(object.getString("copy_right"));
                    school.setAbout_content(object.getString("about_content"));
                    app.setSchool(school);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        // Without a data URI nothing is routed and the activity stays open with no content.
        Uri uri = intent.getData();
        if (uri != null) {
            String url = uri.toString();
            // A null result means the URL maps to no known screen, so the activity simply closes.
            parsedIntent = IntentRouter.parseIntent(IntentParseActivity.this, url, null);
            if(parsedIntent==null){
                finish();
                return;
            }
            // NEW_TASK is set because the Intent may be started outside this activity's task.
            parsedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When NewMainActivity is already running, the session is assumed to be live, so the
            // target opens on top without rebuilding anything.
            if(ActivityUtil.isActivityRunning(this,NewMainActivity.class)){
                startActivity(parsedIntent);
            }else {
                // A full re-login needs both the stored user name and password. If either is
                // empty, the target is opened as is.
                if(!TextUtils.isEmpty(SharedPrefsUtil.getPreference("user","").toString())&&
                        !TextUtils.isEmpty(SharedPrefsUtil.getPreference("pwd","").toString())){
                    // The school id is needed to ask for the API URLs. Without a cached school the
                    // rebuild cannot start, so the target is opened directly.
                    if(app.getSchool()!=null){
                        RequestHelper helper = new RequestHelper(app);
                        JSONObject cmd = helper.buildCmdRequest("get_api_url");
                        JSONObject cond = helper.buildJson("school_id",app.getSchool().getSchool_id());
                        // Request 1 asks the central API for this school's URL table, and its
                        // reply continues the chain in onSuccess.
                        String query = helper.buildSignedQuery(helper.putCond(cmd, cond));
                        NetUtils.requestApi(1, this, query);
                    } else {
                        // addParentStack adds the parent activities declared for the target's
                        // component, so Back from the target walks up that parent chain instead of
                        // leaving the app.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        stackBuilder.addParentStack(parsedIntent.getComponent());
                        stackBuilder.addNextIntent(parsedIntent);
                        stackBuilder.startActivities();
                    }
                } else {
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addParentStack(parsedIntent.getComponent());
                    stackBuilder.addNextIntent(parsedIntent);
                    stackBuilder.startActivities();
                }
            }
            // finish() runs on every path that had a URI, including right after request 1 is sent.
            finish();
        }
    }

    /**
     * Dispatches each network reply by the id it was requested with: 1 URL table, 2 mobile login,
     * 3 web URLs, 4 module list, 5 account, 6 table login, 10 class-teacher check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onSuccess(int requestId, String result) {
        if (requestId == 1) {
            // parseDataTable fills dataRows, and saveUrls turns them into the URL bean and sends
            // the next requests. On a non-zero code, dataRows stays null and saveUrls does nothing
            // further.
            parseDataTable(result);
            saveUrls();
        } else if (requestId == 2) {
            // Reply 2: a code of 0 means the login succeeded. Any missing field below makes
            // getString throw, and the catch block sends the user to LoginAct.
            try {
                JSONObject object = new JSONObject(result);
                int code = object.getInt("code");
                if (code == 0) {
                    User user = new User();
                    user.setChkStr(object.getString("chkStr"));
                    user.setEncryptPwd(object.getString("encryptPwd"));
                    user.setUserName(object.getString("userName"));
                    user.setUserId(object.getString("userId"));
                    user.setTeacher_id(object.getString("teacher_id"));
                    user.setKey(object.getString("key"));
                    user.setSid(object.getString("sid"));
                    user.setName(object.getString("name"));
                    user.setPwd(object.getString("pwd"));
                    user.setCur_school_year(object.getString("cur_school_year"));
                    user.setCur_school_term(object.getString("cur_school_term"));
                    user.setSchool_name(object.getString("school_name"));
                    user.setSchool_type(object.getString("school_type"));
                    user.setUser_type_id(object.getString("user_type_id"));
                    user.setMobile_number(object.getString("mobile_number"));
                    app.setUser(user);
                    // pushAgent must be set before setPushAlias runs, because the alias calls use
                    // it directly.
                    pushAgent = PushAgent.getInstance(this);
                    pushAgent.onAppStart();
                    // With no account id the push alias is not registered, but the rest of the
                    // session setup still continues.
                    if (TextUtils.isEmpty(JsonUtils.optString(object, "account_id"))) {
                        Toast.makeText(this, "家校账号不存在!", Toast.LENGTH_LONG).show();
                    } else {
                        app.setAccount(JsonUtils.optString(object, "account_id"));
                        setPushAlias(SignUtils.sign("ym_" + app.getSchool().getSchool_id() + "_" + app.getAccount() + TimeUtils.getTimestamp()), "ym_" + app.getSchool().getSchool_id());
                    }

                    // The API URL saved here comes from the bean that saveUrls set from reply 1.
                    SharedPrefsUtil.putPreference("apiUrl", app.getUrl().getApiUrl());
                    SharedPrefsUtil.putPreference("sid", object.getString("sid"));
                    SharedPrefsUtil.putPreference("key", object.getString("key"));
                    app.setRegion(object.getString("sid"));
                    app.setGrade(object.getString("key"));
                    // school_type is read as an int, so a non-numeric value throws and falls into
                    // the catch that sends the user to LoginAct.
                    app.setFontIndex(object.getInt("school_type"));
                    // These two requests are sent together. The module list is requested once
                    // reply 10 has been handled, because reply 4 reads classId, which only reply
                    // 10 sets.
                    loadClassTeacher();
                    loginUser();
                } else {
                    Toast.makeText(this, object.getString("msg"), Toast.LENGTH_LONG).show();
                    // The one-second delay lets the toast show before LoginAct replaces this
                    // screen.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(IntentParseActivity.this, LoginAct.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(IntentParseActivity.this, LoginAct.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
            }
        } else if (requestId == 3) {
            // Reply 3: each detail row becomes a WebUrlBean. Columns missing from the reply come
            // back as null from getCellValue, so the bean field is null.
            parseDetailTable(result);
            if (detailRows != null) {
                ArrayList<WebUrlBean> appwebUrls = new ArrayList<WebUrlBean>();
                for (int i = 0; i < detailRows.length; i++) {
                    WebUrlBean bean = new WebUrlBean();
                    bean.setModule_name(getCellValue(i, "module_name"));
                    bean.setModule_type(getCellValue(i, "module_type"));
                    bean.setModule_place(getCellValue(i, "module_place"));
                    bean.setModule_logo(getCellValue(i, "module_logo"));
                    bean.setModule_url(getCellValue(i, "module_url"));
                    // auth_code fills two bean fields: the value is set as both module_quxian and
                    // auth_code.
                    bean.setModule_quxian(getCellValue(i, "auth_code"));
                    bean.setModule_object(getCellValue(i, "module_object"));
                    bean.setText_closed(getCellValue(i, "text_closed"));
                    bean.setAuth_code(getCellValue(i, "auth_code"));
                    appwebUrls.add(bean);
                }
                app.setWebUrls(appwebUrls);
            }
        } else if (requestId == 4) {
            // Reply 4 builds the module list. Entries with status 0 are dropped in both branches,
            // and is_judge_auth "0" forces function_type_id to "0" so the module is treated as
            // needing no function permission.
            try {
                JSONObject object = new JSONObject(result);
                int code = object.getInt("code");
                if (code == 0) {
                    JSONArray array = object.getJSONArray("results");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = (JSONObject) array.opt(i);
                        // JsonUtils.optString is compared with equals, so it is relied on to
                        // return a non-null string for missing keys.
                        if(JsonUtils.optString(obj,"moduleType").equals("web")) {
                            if(obj.getInt("status")==0){
                                continue;
                            }
                            Mouble mouble = new Mouble();

                            mouble.setId(JsonUtils.optInt(obj, "id"));
                            mouble.setPlatform(JsonUtils.optInt(obj, "platform"));
                            mouble.setModule_name(JsonUtils.optString(obj, "module_name"));
                            mouble.setModule_logo(JsonUtils.optString(obj, "module_logo"));
                            mouble.setModule_url(JsonUtils.optString(obj, "module_url"));
                            mouble.setAdr_class_name(JsonUtils.optString(obj, "adr_class_name"));

                            mouble.setFunction_type_id(JsonUtils.optString(obj, "is_judge_auth").equals("0")?"0":JsonUtils.optString(obj,"function_type_id"));

                            mouble.setDisplay_order(JsonUtils.optString(obj, "display_order"));
                            mouble.setDisplay_module(JsonUtils.optString(obj, "display_module"));
                            // An empty display_group is replaced with a fixed default group label,
                            // so grouping never sees an empty string.
                            mouble.setDisplay_group(TextUtils.isEmpty(JsonUtils.optString(obj,"display_group"))?"其它":JsonUtils.optString(obj,"display_group"));
                            mouble.setStatus(JsonUtils.optInt(obj, "status"));
                            mouble.setCreate_date(JsonUtils.optString(obj, "create_date"));
                            mouble.setDisable_desc(TextUtils.isEmpty(JsonUtils.optString(obj, "disable_desc"))?"暂无此功能描述":JsonUtils.optString(obj, "disable_desc"));
                            mouble.setSummary(TextUtils.isEmpty(JsonUtils.optString(obj, "summary"))?"暂无此功能描述":JsonUtils.optString(obj, "summary"));
                            mouble.setModule_type("h5");
                            h5Moudles.add(mouble);
                        }else {
                            if (obj.getInt("status") == 0) {
                                continue;
                            }
                            Mouble mouble = new Mouble();
                            mouble.setId(JsonUtils.optInt(obj, "id"));
                            mouble.setPlatform(JsonUtils.optInt(obj, "platform"));
                            mouble.setModule_name(JsonUtils.optString(obj, "module_name"));
                            mouble.setModule_logo(JsonUtils.optString(obj, "module_logo"));
                            mouble.setAdr_class_name(JsonUtils.optString(obj, "adr_class_name"));

                            mouble.setFunction_type_id(JsonUtils.optString(obj, "is_judge_auth").equals("0")?"0":JsonUtils.optString(obj,"function_type_id"));

                            mouble.setDisplay_order(JsonUtils.optString(obj, "display_order"));
                            mouble.setDisplay_module(JsonUtils.optString(obj, "display_module"));
                            mouble.setDisplay_group(TextUtils.isEmpty(JsonUtils.optString(obj,"display_group"))?"其它":JsonUtils.optString(obj,"display_group"));
                            mouble.setStatus(JsonUtils.optInt(obj, "status"));
                            mouble.setCreate_date(JsonUtils.optString(obj, "create_date"));
                            mouble.setLast_update_time(JsonUtils.optString(obj, "last_update_time"));
                            mouble.setDisable_desc(JsonUtils.optString(obj, "disable_desc"));
                            mouble.setSummary(JsonUtils.optString(obj, "summary"));
                            // Modules in the class-teacher toolbox group are kept only when reply
                            // 10 set a classId. Any other group is always kept.
                            if (!TextUtils.isEmpty(classId) || !mouble.getDisplay_group().equals("班主任工具箱")) {
                                moduleList.add(mouble);
                            }
                        }
                    }
                    // The four resource arrays are parallel: index j of mouble_id matches index j
                    // of the logo, gray logo and class arrays. For example, if mouble_id[2] equals
                    // a module's id, that module gets mouble_logo[2], mouble_logo_gray[2] and
                    // mouble_class[2].
                    int[] mouble_id = getResources().getIntArray(rh.findArrayResource(APP_PACKAGE, "mouble_id"));
                    TypedArray mouble_logo = getResources().obtainTypedArray(rh.findArrayResource(APP_PACKAGE, "mouble_logo"));
                    TypedArray mouble_logo_gray = getResources().obtainTypedArray(rh.findArrayResource(APP_PACKAGE, "mouble_logo_gray"));
                    String[] mouble_class = getResources().getStringArray(rh.findArrayResource(APP_PACKAGE, "mouble_class"));
                    List<Mouble> list = new ArrayList<Mouble>();
                    // Only native modules whose id appears in mouble_id reach list. Unmatched ones
                    // are dropped when moduleList is rebuilt, and an id listed twice in the array
                    // adds the module twice.
                    for (int i = 0; i < moduleList.size(); i++) {
                        for (int j = 0; j < mouble_id.length; j++) {
                            if (moduleList.get(i).getId() == mouble_id[j]) {
                                moduleList.get(i).setPicture(mouble_logo.getDrawable(j));
                                moduleList.get(i).setPictures(mouble_logo_gray.getDrawable(j));
                                moduleList.get(i).setAction(mouble_class[j]);
                                moduleList.get(i).setRid(mouble_logo.getResourceId(j, 0));
                                moduleList.get(i).setRids(mouble_logo_gray.getResourceId(j, 0));

                                moduleList.get(i).setModule_type("android");

                                // The first-add flag is keyed per school and user. For school id
                                // "12" and user id "u7", the key is "m12moubleu7FirstAdd". While
                                // it is "0", four named modules are written to that user's module
                                // table.
                                String FirstAdd = SharedPrefsUtil.getPreference("m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId() + "FirstAdd","0").toString();
                                if(FirstAdd.equals("0")){
                                    if(moduleList.get(i).getModule_name().equals("课程表")||moduleList.get(i).getModule_name().equals("校内沟通")||
                                            moduleList.get(i).getModule_name().equals("工资查询")||moduleList.get(i).getModule_name().equals("校园通讯录")){
                                        // Both branches insert the same row into the table named
                                        // "m" + school id + "mouble" + user id. The logo is stored
                                        // as an encoded drawable, and the launch action as
                                        // m_action.
                                        if(DatabaseManager.getInstance(this).tableExists(this, "m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId())){
                                            DatabaseManager.getInstance(this).execute("CREATE TABLE 'm" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId() + "'(type varchar(1),id text,platform int,module_name text,function_type_id text,display_module text,display_group text,summary text,module_logo text,m_action text,picture_url text,appwebUrl text)");
                                            ContentValues values = new ContentValues();
                                            values.put("module_name", moduleList.get(i).getModule_name());
                                            values.put("function_type_id",moduleList.get(i).getFunction_type_id());
                                            values.put("display_module", moduleList.get(i).getDisplay_module());
                                            values.put("display_group", moduleList.get(i).getDisplay_group());
                                            values.put("type", moduleList.get(i).getModule_type());
                                            values.put("id", "" + moduleList.get(i).getId());
                                            values.put("platform", moduleList.get(i).getPlatform());
                                            values.put("summary", moduleList.get(i).getSummary());
                                            values.put("module_logo", ImageUtils.encodeDrawable(moduleList.get(i).getPicture()));
                                            values.put("m_action", moduleList.get(i).getAction());
                                            DatabaseManager.getInstance(this).insertRow(this, values, "m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId());
                                        }else {
                                            ContentValues values = new ContentValues();
                                            values.put("module_name", moduleList.get(i).getModule_name());
                                            values.put("function_type_id",moduleList.get(i).getFunction_type_id());
                                            values.put("display_module", moduleList.get(i).getDisplay_module());
                                            values.put("display_group", moduleList.get(i).getDisplay_group());
                                            values.put("type", moduleList.get(i).getModule_type());
                                            values.put("id", "" + moduleList.get(i).getId());
                                            values.put("platform", moduleList.get(i).getPlatform());
                                            values.put("summary", moduleList.get(i).getSummary());
                                            values.put("module_logo", ImageUtils.encodeDrawable(moduleList.get(i).getPicture()));
                                            values.put("m_action", moduleList.get(i).getAction());
                                            DatabaseManager.getInstance(this).insertRow(this, values, "m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId());
                                        }
                                    }
                                }
                                list.add(moduleList.get(i));
                            }
                        }
                    }
                    // The TypedArrays are recycled only after the loop, because drawables and
                    // resource ids are read from them inside it.
                    mouble_logo.recycle();
                    mouble_logo_gray.recycle();
                    // The flag is set to "1" after the first full pass, so the default rows are
                    // inserted on a single successful load per school and user.
                    SharedPrefsUtil.putPreference("m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId() + "FirstAdd", "1");
                    moduleList.clear();
                    moduleList.addAll(list);
                    moduleList.addAll(h5Moudles);

                    // Grouping is by display_module. A module whose value matches none of the four
                    // names appears in no group, but each match is checked separately.
                    for (int i = 0; i < moduleList.size(); i++) {
                        if (moduleList.get(i).getDisplay_module().equals("校务管理")) {
                            schoolModules.add(moduleList.get(i));
                        }
                        if (moduleList.get(i).getDisplay_module().equals("教务管理")) {
                            jiaoModules.add(moduleList.get(i));
                        }
                        if (moduleList.get(i).getDisplay_module().equals("学生管理")) {
                            stuModules.add(moduleList.get(i));
                        }
                        if (moduleList.get(i).getDisplay_module().equals("互动平台")) {
                            interaModules.add(moduleList.get(i));
                        }
                    }
                    moduleGroups.add(schoolModules);
                    moduleGroups.add(jiaoModules);
                    moduleGroups.add(stuModules);
                    moduleGroups.add(interaModules);
                    app.setMoubleGroups(moduleGroups);
                    // This is the end of the chain: the deep-link target opens with its parent
                    // stack over the now-populated session.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addParentStack(parsedIntent.getComponent());
                    stackBuilder.addNextIntent(parsedIntent);
                    stackBuilder.startActivities();
                    // Only this success path finishes here. The error branch below finishes from
                    // LoginAct's delayed runnable, and an exception only prints its stack trace.
                    finish();
                } else {
                    Toast.makeText(this, JsonUtils.optString(object, "msg"), Toast.LENGTH_LONG).show();
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(IntentParseActivity.this, LoginAct.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestId == 5) {
            // Reply 5: each row overwrites the account, so the last row's account_id is the one
            // used. The alias is registered only when rows were parsed.
            HashMap<String, Integer> data = new HashMap<String, Integer>();
            RequestHelper helper = new RequestHelper(app);
            data = helper.getColumnIndexMap(result);
            String[][] rows = helper.parseRows(data.size(), result);
            if (rows != null) {
                for (int i = 0; i < rows.length; i++) {
                    app.setAccount(helper.getCell(data, rows, i, "account_id"));
                }
                setPushAlias("ym_" + app.getSchool().getSchool_id() + "_" + app.getAccount(), "ym_" + app.getSchool().getSchool_id());
            }
        } else if (requestId == 6) {
            // Reply 6: the token and user type name are overwritten per row, so the last row wins.
            parseDetailTable(result);
            if (detailRows != null) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < detailRows.length; i++) {
                    app.setToken(getCellValue(i, "account_id"));
                    app.getUserInfo().setUserTypeName(getCellValue(i, "UserTypeName"));
                }
            }
        } else if (requestId == 10) {
            // Reply 10: class_id and class_name are stored under keys made from the school id plus
            // teacher id, and the last result row wins. A failed parse leaves classId as it was.
            try {
                JSONObject obj = new JSONObject(result);
                JSONArray arr = JsonUtils.optJsonArray(obj, "results");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject arrObj = (JSONObject) arr.get(i);
                    classId = arrObj.getString("class_id");
                    SharedPrefsUtil.putPreference(app.getSchool().getSchool_id() + app.getUserInfo().getTeacher_id() + "classid", classId);
                    className = arrObj.getString("class_name");
                    SharedPrefsUtil.putPreference(app.getSchool().getSchool_id() + app.getUserInfo().getTeacher_id() + "classsname", className);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The module request is sent whether or not the class-teacher reply parsed, so reply 4
            // always follows reply 10.
            loadModuleList();
        }
    }
    /**
     * Registers the push alias once and reuses it. With no stored alias, it sets the new one. With
     * a different stored alias, it unbinds that one on the server, deletes it from the push agent
     * and then sets the new one. With the same alias, it does nothing. The stored alias and type
     * are updated only in the set callback, which then binds the alias on the server.
     */
    private void setPushAlias(final String alias, final String aliasType) {
        if(TextUtils.isEmpty(SharedPrefsUtil.getPreference("alias","").toString())) {
            pushAgent.setAlias(alias, aliasType, new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    Log.e("message",s);
                    SharedPrefsUtil.putPreference("alias",alias);
                    SharedPrefsUtil.putPreference("aliasType",aliasType);
                    bindAlias(alias);
                }
            });
        }else {
            if(!SharedPrefsUtil.getPreference("alias","").toString().equals(alias)) {
                unbindAlias(SharedPrefsUtil.getPreference("alias","").toString());
                pushAgent.deleteAlias(SharedPrefsUtil.getPreference("alias","").toString(), SharedPrefsUtil.getPreference("aliasType","").toString(), new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {

                    }
                });

                pushAgent.setAlias(alias, aliasType, new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {
                        Log.e("message", s);
                        SharedPrefsUtil.putPreference("alias", alias);
                        SharedPrefsUtil.putPreference("aliasType", aliasType);
                        bindAlias(alias);
                    }
                });
            }
        }
    }

    /**
     * Tells the API server which account the alias belongs to. The base URL gets a trailing slash
     * because Retrofit needs one on base URLs, and the scalars converter keeps the body as a plain
     * string. The reply is not read.
     */
    void bindAlias(String alias){
        ApiService api = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create()).build()
                .create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cmd = requestHelper.buildCmdRequest("single_message_app_bind");
        JSONObject cond = requestHelper.buildJson("device", "android", "account_id", app.getAccount(),"alias",alias);

        JSONObject request = requestHelper.putCond(cmd, cond);
        // The request is signed by RequestHelper from the JSON together with the current time. The
        // server receives the JSON, the time and the signature as separate arguments.
        String sign = requestHelper.computeSignature(request);
        String time = requestHelper.getCurrentTime();
        Call<String> call = api.getResponse(request.toString(),time,sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }


        });
    }
    /**
     * Mirror of bindAlias for the old alias. It sends only the alias, and the reply is not read.
     */
    void unbindAlias(String alias){
        ApiService api = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create()).build()
                .create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cmd = requestHelper.buildCmdRequest("single_message_app_unbind");
        JSONObject cond = requestHelper.buildJson("alias",alias);

        JSONObject request = requestHelper.putCond(cmd, cond);
        String sign = requestHelper.computeSignature(request);
        String time = requestHelper.getCurrentTime();
        Call<String> call = api.getResponse(request.toString(),time,sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }


        });
    }
    /**
     * Looks up a reply-1 cell by column name, or returns null when the name is unknown.
     */
    public String getCellText(int row, String colName) {
        return getDataCell(row, indexOfColumn(colName));
    }

    public String getDataCell(int row, int col) {
        if (col == -1) {
            return null;
        } else {
            return dataRows[row][col];
        }
    }

    /**
     * HashMap.get returns null for an unknown name, and unboxing it into int throws a
     * NullPointerException. The catch turns that into -1, which getDataCell maps to null.
     */
    public int indexOfColumn(String colName) {
        int col = -1;
        try {
            col = columnIndex.get(colName);
        } catch (Exception e) {
        }
        return col;
    }
    public String getCellValue(int row, String colName) {
        return getDetailCell(row, indexOfDetailColumn(colName));
    }
    /**
     * A known column still indexes detailRows directly, so the row must be below the record count
     * of the last parsed detail reply.
     */
    public String getDetailCell(int row, int col) {
        if (col == -1) {
            return null;
        } else {
            return detailRows[row][col];
        }
    }
    public int indexOfDetailColumn(String colName) {
        int col = -1;
        try {
            col = detailColumnIndex.get(colName);
        } catch (Exception e) {
        }
        return col;
    }
    /**
     * Every failed request except 5 sends the user to LoginAct after two seconds, so a missing
     * account lookup does not break the session.
     */
    @Override
    public void onFailure2(int requestId, String result) {
        if (requestId != 5) {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(IntentParseActivity.this, LoginAct.class);
                    startActivity(intent);
                    finish();
                }
            }, 2000);
        }
    }
    /**
     * Stores the school's SMS status under "isOpenSms" + school id: "3" when code is 0 and flag is
     * "1", "2" when code is 0 with any other flag, and "1" for a non-zero code, a parse error or a
     * network failure.
     */
    public void checkSmsWork(){
        ApiService api = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create()).build()
                .create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cmd = requestHelper.buildCmdRequest("check_school_sms_work");
        JSONObject cond = requestHelper.buildJson("center_school_id", app.getSchool().getSchool_id(), "center_school_name", app.getSchool().getSchool_name());
        JSONObject request = requestHelper.putCond(cmd, cond);
        String sign = requestHelper.computeSignature(request);
        String time = requestHelper.getCurrentTime();
        Call<String> call = api.getResponse(request.toString(),time,sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String result = response.body();
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if(code.equals("0")){
                        boolean isOpen = obj.getString("flag").equals("1")?true:false;
                        if(isOpen){
                            SharedPrefsUtil.putPreference("isOpenSms"+app.getSchool().getSchool_id(), "3");
                        }else {
                            SharedPrefsUtil.putPreference("isOpenSms"+app.getSchool().getSchool_id(), "2");
                        }
                    }else {
                        SharedPrefsUtil.putPreference("isOpenSms"+app.getSchool().getSchool_id(), "1");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    SharedPrefsUtil.putPreference("isOpenSms"+app.getSchool().getSchool_id(), "1");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                SharedPrefsUtil.putPreference("isOpenSms"+app.getSchool().getSchool_id(), "1");
            }
        });
    }
    /**
     * Request 6 is the table login against dy_jiaxiao_login, using the user name, password and
     * user type from reply 2. The paging is fixed at the first page of 10 rows.
     */
    private void loginUser() {
        RequestHelper rh = new RequestHelper(app);
        JSONObject cond = rh.buildJson("userID", app.getUserInfo().getUserName(), "userPassWord",
                app.getUserInfo().getPwd(), "userType", app.getUserInfo().getUser_type_id());
        JSONObject page = new JSONObject();
        try {
            page.put("pageIdx", 1);
            page.put("limit", 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject cmd = rh.buildLoginTableRequest("getData", "dy_jiaxiao_login", null, page);
        JSONObject request = rh.putCond(cmd, cond);
        String query = rh.buildSignedQuery(request);
        NetUtils.requestUrl(6, this, query, app.getUrl().getApiUrl());
    }

    /**
     * Request 4 goes to a fixed central endpoint passed through ServerSetting rather than to the
     * school's API URL. flag "1" and the school id select the module list.
     */
    private void loadModuleList(){
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cmd = requestHelper.buildCmdRequest("get_module_list");
        JSONObject cond = requestHelper.buildJson("flag", "1", "school_id", app.getSchool().getSchool_id());
        JSONObject request = requestHelper.putCond(cmd, cond);
        String query = requestHelper.buildSignedQuery(request);
        NetUtils.requestUrl(4, this, query, ServerSetting.apply("https://m.campus.example/api_abc/api-center.php"));
    }
    /**
     * Only the last row's URL bean stays on the app, because each row replaces the previous one.
     * The follow-up requests are sent only when reply 1 produced rows.
     */
    private void saveUrls() {
        if (dataRows != null) {
            for (int i = 0; i < dataRows.length; i++) {
                URL url = new URL();
                url.setSchool_url_id(getCellText(i, "school_url_id"));
                url.setSchool_id(getCellText(i, "school_id"));
                url.setRemark(getCellText(i, "remark"));
                url.setBaseUrl(getCellText(i, "baseUrl"));
                url.setPicHead(getCellText(i, "picHead"));
                url.setPicsUrl(getCellText(i, "picsUrl"));
                url.setPicsQryUrl(getCellText(i, "picsQryUrl"));
                url.setLoginUrl(getCellText(i, "loginUrl"));
                url.setDaiBanGongWenUrl(getCellText(i, "daiBanGongWenUrl"));
                url.setGonggaotongzhiUrl(getCellText(i, "gonggaotongzhiUrl"));
                url.setApiUrl(getCellText(i, "apiUrl"));
                url.setStuPicsUrl(getCellText(i, "stuPicsUrl"));
                url.setChartPicsUrl(getCellText(i, "chartPicsUrl"));
                url.setWebEvaluateUrl(getCellText(i, "webEvaluateUrl"));
                url.setPaiKiUrl(getCellText(i, "paiKiUrl"));
                url.setKaoPingQueryUrl(getCellText(i, "kaoPingQueryUrl"));
                url.setAttendQueryUrl(getCellText(i, "attendQueryUrl"));
                url.setQingJiaPiJiaUrl(getCellText(i, "qingJiaPiJiaUrl"));
                url.setSchoolCalenda(getCellText(i, "schoolCalenda"));
                url.setSmsUrl(getCellText(i, "smsUrl"));
                url.setUpdateServerUrl(getCellText(i, "updateServerUrl"));
                url.setFavourUrl(getCellText(i, "favourUrl"));
                url.setPicKaoDscUrl(getCellText(i, "picKaoDscUrl"));
                url.setFamschinterUrl(getCellText(i, "famschinterUrl"));
                url.setOaUrl(getCellText(i, "oaUrl"));
                url.setScoreUrl(getCellText(i, "scoreUrl"));
                app.setUrl(url);
            }
            requestMobileLogin();
            checkSmsWork();
        }
    }

    /**
     * Request 2 sends the hand-built, signed login payload to the school's API URL taken from
     * reply 1.
     */
    private void requestMobileLogin() {
        NetUtils.requestUrl(2, IntentParseActivity.this, buildLoginPayload(),app.getUrl().getApiUrl());
    }
    /**
     * Builds "request=<json>&time=<yyyy-MM-dd HH:mm:ss>". The whole string is URL-encoded, with
     * "+" turned into "%20", then HMAC-signed. The digest is Base64-encoded, URL-encoded again and
     * appended as "&sign=". Any exception yields an empty string.
     */
    private String buildLoginPayload() {
        JSONObject json = new JSONObject();
        try {
            json.put("request_type", "mobile_login");
            JSONObject cond = new JSONObject();
            cond.put("USERNAME", SharedPrefsUtil.getPreference("user", "").toString());
            cond.put("PASSWORD", SharedPrefsUtil.getPreference("pwd", "").toString());
            cond.put("imei", imei);
            cond.put("imsi", imsi);
            cond.put("iccid", iccid);
            cond.put("mac", getMacAddress(IntentParseActivity.this));
            json.put("cond", cond);
            StringBuilder request = new StringBuilder();
            request.append("request=").append(json.toString());
            byte[] paraBytes;
            String time = "&time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // The space inside the time value is encoded as "%20", not "+", so the signed text
            // matches what the request=…&time=… string encodes to.
            String combinedBeforeSignString = URLEncoder.encode(request.toString() + time);
            combinedBeforeSignString = combinedBeforeSignString.replace("+", "%20");
            paraBytes = HmacUtils.hmac(combinedBeforeSignString, "YOUR_SIGN_KEY");
            String sign = "&sign=" + URLEncoder.encode((new Base64Encoder()).encode(paraBytes));
            request.append(time).append(sign);
            return request.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Reads a results object whose Cols entries carry the column name at element 3, and whose Data
     * rows are arrays in the same column order. For example, Cols
     * [[…,"module_name"],[…,"module_url"]] maps module_name→0 and module_url→1.
     */
    private void parseDetailTable(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.getString("code").equals("0")) {
                JSONObject results = obj.getJSONObject("results");
                int recordCount = results.getInt("record_count");
                if (recordCount != 0) {
                    JSONArray data = results.getJSONArray("Data");
                    JSONArray cols = results.getJSONArray("Cols");
                    for (int i = 0; i < cols.length(); i++) {
                        JSONArray col = (JSONArray) cols.opt(i);
                        detailColumnIndex.put(col.optString(3), i);
                    }
                    // The row width is the number of distinct names. If two columns share a name,
                    // the later index replaces the earlier one, and the last Data column is not
                    // copied.
                    detailRows = new String[recordCount][detailColumnIndex.size()];
                    // Rows are read up to record_count, not up to Data's length. A missing row
                    // makes opt return null, and the exception is caught, leaving the table partly
                    // filled.
                    for (int i = 0; i < recordCount; i++) {
                        JSONArray row = (JSONArray) data.opt(i);
                        for (int j = 0; j < detailColumnIndex.size(); j++) {
                            detailRows[i][j] = row.optString(j);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the Wi-Fi MAC without colons, or "000000000000" when there is no Wi-Fi service, no
     * connection info, an empty address or any exception.
     */
    public static String getMacAddress(Context context) {
        String macAddress = "000000000000";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = (wifi == null ? null : wifi.getConnectionInfo());
            if (null != info) {
                if (TextUtils.isEmpty(info.getMacAddress()))
                    macAddress = "000000000000";
                else
                    macAddress = info.getMacAddress().replace(":", "");
            }
            return macAddress;
        } catch (Exception e) {
            return "000000000000";
        }
    }
    /**
     * Same table layout as parseDetailTable, for reply 1. The column map is cleared first so names
     * from an earlier reply cannot point past the new rows. A non-zero code or a parse failure
     * shows a message and returns to LoginAct after one second.
     */
    private void parseDataTable(String result) {
        columnIndex.clear();
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.getString("code").equals("0")) {
                JSONObject results = obj.getJSONObject("results");
                int recordCount = results.getInt("record_count");
                if (recordCount != 0) {
                    JSONArray data = results.getJSONArray("Data");
                    JSONArray cols = results.getJSONArray("Cols");
                    for (int i = 0; i < cols.length(); i++) {
                        JSONArray col = (JSONArray) cols.opt(i);
                        columnIndex.put(col.optString(3), i);
                    }
                    dataRows = new String[recordCount][columnIndex.size()];
                    for (int i = 0; i < recordCount; i++) {
                        JSONArray row = (JSONArray) data.opt(i);
                        for (int j = 0; j < columnIndex.size(); j++) {
                            dataRows[i][j] = row.optString(j);
                        }
                    }
                }
            } else {
                Toast.makeText(IntentParseActivity.this, JsonUtils.optString(obj, "msg"), Toast.LENGTH_LONG).show();
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(IntentParseActivity.this, LoginAct.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(IntentParseActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(IntentParseActivity.this, LoginAct.class);
                    startActivity(intent);
                    finish();
                }
            }, 1000);
        }
    }
    /**
     * Request 10 checks whether the user is a class teacher. The same user_id condition goes into
     * the table request and is also attached with putCond, and the reply sets classId before the
     * module list is requested.
     */
    private void loadClassTeacher() {
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cond = requestHelper.buildJson("user_id",app.getUserInfo().getUserId());
        JSONObject cmd = requestHelper.buildTableRequest("check_class_teacher", "dy_jiaxiao_login", null, cond);
        JSONObject request = requestHelper.putCond(cmd, cond);
        String query = requestHelper.buildSignedQuery(request);
        NetUtils.requestUrl(10, this, query, app.getUrl().getApiUrl());
    }
}
