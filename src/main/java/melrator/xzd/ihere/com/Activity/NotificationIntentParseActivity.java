/*
 * Turns a tapped push notification into the screen it points at and, when the app is not already
 * running but login details are saved, signs the user in again before opening that screen.
 * onCreate rebuilds the saved school and the target intent, then starts a chain of server requests
 * whose answers all come back through onSuccess, told apart by request type: 1 brings the school's
 * URLs, 2 is the login, 10 the class data, 6 the account data and 4 the module list. The type 4
 * branch groups the modules into the application object and opens the target over its parent back
 * stack. Failures end on the login screen after a short delay.
 */
package melrator.xzd.ihere.com.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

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

@SuppressWarnings({"unused","unchecked"})
public class NotificationIntentParseActivity extends Activity implements NetUtils.ResultCallback {
    // Package name passed to ReflectUtil to look up the mouble_* array resources by name in the
    // type 4 branch.
    public static String appPackage = "melrator.xzd.ihere.com";
    UMessage pushMessage;
    Intent pushIntent;
    // These start as empty strings and are sent unchanged as the imei, imsi and iccid fields of
    // the login request.
    String imei = "";
    String imsi = "", iccid = "";
    MyApplication app;
    private PushAgent pushAgent;
    // Column name to column index for loginTable, filled by parseLoginTable from the type 1
    // answer.
    private HashMap<String, Integer> loginColumns = new HashMap<String, Integer>();
    // Column name to column index for moduleTable, filled by parseModuleTable for the type 3 and 6
    // answers.
    private HashMap<String, Integer> moduleColumns = new HashMap<String, Integer>();
    // Rows of the type 1 answer, one string per cell; stays null until a parse with a non-zero
    // record count.
    public String[][] loginTable;
    public String[][] moduleTable;
    // The four display groups built in the type 4 branch, in school, teaching, student and
    // interaction order, handed to the application object.
    List<List<Mouble>> moduleGroups = new ArrayList<List<Mouble>>();
    List<Mouble> schoolModules = new ArrayList<Mouble>(), teachingModules = new ArrayList<Mouble>();
    List<Mouble> studentModules = new ArrayList<Mouble>(), interactionModules = new ArrayList<Mouble>();
    // Native modules from the type 4 answer; after matching against local resources it is replaced
    // by the matched ones followed by the h5 ones.
    List<Mouble> moduleList = new ArrayList<Mouble>();
    List<Mouble> h5Modules = new ArrayList<Mouble>();
    private ReflectUtil resourceHelper = ReflectUtil.getInstance();
    // Set by the type 10 answer; when it stays empty the type 4 branch drops modules of one
    // display group.
    private String classId;
    private String className;

    // android.app.TaskStackBuilder, used on several paths below, needs API level 16.
    @TargetApi(16)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast is safe only because the manifest's application class is MyApplication; the school,
        // user and URLs all live on this shared object.
        app = (MyApplication)getApplicationContext();
        String str = SharedPrefsUtil.getPreference("school", "").toString();
        if (!str.equals("")) {
            // 有默认学校
            try {
                // The saved school is a JSON object; a missing key makes getString throw, the
                // catch only logs it, and the application keeps whatever school it had.
                JSONObject object = new JSONObject(str);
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
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        String message = getIntent().getStringExtra("message");
        // A message that does not parse leaves pushMessage null; the intent is still built from
        // the raw string on the next line.
        try { pushMessage = new UMessage(new JSONObject(message)); } catch (Exception ex) { ex.printStackTrace(); }
        // With no intent to open there is nothing to do, so the screen closes at once and no
        // request is sent.
        if ((pushIntent = IntentRouter.buildModuleIntent(this, message)) == null) { finish(); return; }

        // setFlags replaces any flags the router set; NEW_TASK is needed to start the target from
        // this short-lived screen.
        pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the main screen is reported running the app is already signed in, so the target
        // opens directly with no back stack built.
        if(ActivityUtil.isActivityRunning(NotificationIntentParseActivity.this,NewMainActivity.class)){
            startActivity(pushIntent);
        }else if(!TextUtils.isEmpty(SharedPrefsUtil.getPreference("user", "").toString())&&!TextUtils.isEmpty(SharedPrefsUtil.getPreference("pwd", "").toString())){
            if (app.getSchool() != null) {
                RequestHelper requestHelper = new RequestHelper(app);
                JSONObject cond = requestHelper.buildJson("school_id", app.getSchool().getSchool_id());
                // Type 1 routes the answer to the first branch of onSuccess, which starts the rest
                // of the request chain.
                int requestType = 1;
                // This call only starts the chain; finish() below still runs, and the answers
                // reach this object because it was passed as the callback.
                NetUtils.requestApi(requestType, this, requestHelper.buildSignedQuery(requestHelper.putCond(requestHelper.buildCmdRequest("get_api_url"), cond)));
            } else {
                // Without a saved school the get_api_url request cannot be made, so the target
                // opens at once with the parent screens declared in the manifest behind it.
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
                taskStackBuilder.addParentStack(pushIntent.getComponent());
                taskStackBuilder.addNextIntent(pushIntent);
                taskStackBuilder.startActivities();
            }
        }else{
            // No saved credentials: open the target over its parent stack without logging in.
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
            taskStackBuilder.addParentStack(pushIntent.getComponent());
            taskStackBuilder.addNextIntent(pushIntent);
            taskStackBuilder.startActivities();
        }
        // Runs on every path, including the one waiting on a network answer.
        finish();
    }

    @Override
    public void onSuccess(int requestType, final String result) {
        // Dispatch on the request type given when the call was made; 1 leads to 2 and the SMS
        // check, 2 leads to 10 and 6, and 10 leads to 4.
        if (requestType == 1) {
            // A failed parse has already queued the login screen and leaves loginTable null, so
            // saveSchoolUrls then does nothing.
            parseLoginTable(result);
            saveSchoolUrls();
        } else if (requestType == 2) {
            try {
                JSONObject object = new JSONObject(result);
                int code = object.getInt("code");
                // Any non-zero code ends on the login screen with the server's message.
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
                    // The push agent is created only here, after a good login; bindAlias below
                    // relies on it being set.
                    pushAgent = PushAgent.getInstance(this);
                    pushAgent.onAppStart();
                    // With no account id the notice is shown but the flow still continues without
                    // binding an alias.
                    if (TextUtils.isEmpty(JsonUtils.optString(object, "account_id"))) {
                        Toast.makeText(NotificationIntentParseActivity.this, "家校账号不存在!", Toast.LENGTH_LONG).show();
                    } else {
                        app.setAccount(JsonUtils.optString(object, "account_id"));
                        String alias = "ym";
                        // For school "7", account "99" and timestamp T the alias is "ym_7_99"
                        // followed by T, then passed through SignUtils.sign; the alias type is
                        // "ym_7".
                        alias += "_" + app.getSchool().getSchool_id() + "_" + app.getAccount() + TimeUtils.getTimestamp();
                        alias = SignUtils.sign(alias);
                        bindAlias(alias, "ym_" + app.getSchool().getSchool_id());
                    }
                    // app.getUrl() was set from the type 1 answer in saveSchoolUrls, which must
                    // have run before this login request was sent.
                    SharedPrefsUtil.putPreference("apiUrl", app.getUrl().getApiUrl());
                    SharedPrefsUtil.putPreference("sid", object.getString("sid"));
                    SharedPrefsUtil.putPreference("key", object.getString("key"));
                    app.setRegion(object.getString("sid"));
                    app.setGrade(object.getString("key"));
                    // getInt throws when school_type is not a number; the catch below then sends
                    // the user to the login screen.
                    app.setFontIndex(object.getInt("school_type"));
                    // These requests go out back to back and each answer is handled in its own
                    // onSuccess branch; the module list (type 4) is requested once the type 10
                    // answer has been handled, and the type 4 branch opens the target screen.
                    fetchClassInfo();
                    fetchAccountData();
                } else {
                    backToLogin(object.getString("msg"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                backToLogin(ex.getMessage());
            }
        } else if (requestType == 3) {
            // Fills moduleTable; when the answer has no rows the table keeps its earlier value or
            // stays null.
            parseModuleTable(result);
            if (moduleTable != null) {
                ArrayList<WebUrlBean> list = new ArrayList<WebUrlBean>();
                // One WebUrlBean per row; a column absent from the answer gives a null field.
                for (int i = 0; i < moduleTable.length; i++) {
                    WebUrlBean webUrlBean = new WebUrlBean();
                    webUrlBean.setModule_name(getModuleValue(i, "module_name"));
                    webUrlBean.setModule_type(getModuleValue(i, "module_type"));
                    webUrlBean.setModule_place(getModuleValue(i, "module_place"));
                    webUrlBean.setModule_logo(getModuleValue(i, "module_logo"));
                    webUrlBean.setModule_url(getModuleValue(i, "module_url"));
                    // Both this field and the one set from auth_code below take the same auth_code
                    // column.
                    webUrlBean.setModule_quxian(getModuleValue(i, "auth_code"));
                    webUrlBean.setModule_object(getModuleValue(i, "module_object"));
                    webUrlBean.setText_closed(getModuleValue(i, "text_closed"));
                    webUrlBean.setAuth_code(getModuleValue(i, "auth_code"));
                    list.add(webUrlBean);
                }
                app.setWebUrls(list);
            }
        } else if (requestType == 4) {
            try {
                JSONObject object = new JSONObject(result);
                int code = object.getInt("code");
                if (code == 0) {
                    // Each entry is either a web module, kept as h5, or a native one that must
                    // match a local resource below to be kept.
                    JSONArray array = object.getJSONArray("results");
                    for (int i = 0; i < array.length(); i++) {
                        // An entry that is not a JSON object fails the cast and the catch sends
                        // the user to the login screen.
                        JSONObject o = (JSONObject) array.opt(i);
                        if (JsonUtils.optString(o, "moduleType").equals("web")) {
                            // Entries with status 0 are skipped; a missing status makes getInt
                            // throw and aborts the whole list.
                            if (o.getInt("status")!=0) {
                                Mouble mouble = new Mouble();
                                mouble.setId(JsonUtils.optInt(o, "id"));
                                mouble.setPlatform(JsonUtils.optInt(o, "platform"));
                                mouble.setModule_name(JsonUtils.optString(o, "module_name"));
                                mouble.setModule_logo(JsonUtils.optString(o, "module_logo"));
                                mouble.setModule_url(JsonUtils.optString(o, "module_url"));
                                mouble.setAdr_class_name(JsonUtils.optString(o, "adr_class_name"));
                                // When is_judge_auth is "0" the function type is forced to "0";
                                // otherwise the server's function_type_id is used.
                                mouble.setFunction_type_id(JsonUtils.optString(o,"is_judge_auth").equals("0")?"0" : JsonUtils.optString(o, "function_type_id"));
                                mouble.setDisplay_order(JsonUtils.optString(o, "display_order"));
                                mouble.setDisplay_module(JsonUtils.optString(o, "display_module"));
                                // An empty group name is replaced by a fixed default group;
                                // description and summary get a fixed default text too, but only
                                // for web modules.
                                mouble.setDisplay_group(TextUtils.isEmpty(JsonUtils.optString(o, "display_group"))?"其它":JsonUtils.optString(o, "display_group"));
                                mouble.setStatus(JsonUtils.optInt(o, "status"));
                                mouble.setCreate_date(JsonUtils.optString(o, "create_date"));
                                mouble.setDisable_desc(TextUtils.isEmpty(JsonUtils.optString(o, "disable_desc"))?"暂无此功能描述":JsonUtils.optString(o, "disable_desc"));
                                mouble.setSummary(TextUtils.isEmpty(JsonUtils.optString(o, "summary"))?"暂无此功能描述":JsonUtils.optString(o, "summary"));
                                mouble.setModule_type("h5");
                                h5Modules.add(mouble);
                            }
                        } else {
                            if (o.getInt("status")!=0) {
                                Mouble mouble = new Mouble();
                                mouble.setId(JsonUtils.optInt(o, "id"));
                                mouble.setPlatform(JsonUtils.optInt(o, "platform"));
                                mouble.setModule_name(JsonUtils.optString(o, "module_name"));
                                mouble.setModule_logo(JsonUtils.optString(o, "module_logo"));
                                mouble.setAdr_class_name(JsonUtils.optString(o, "adr_class_name"));
                                mouble.setFunction_type_id(JsonUtils.optString(o,"is_judge_auth").equals("0")?"0" : JsonUtils.optString(o, "function_type_id"));
                                mouble.setDisplay_order(JsonUtils.optString(o, "display_order"));
                                mouble.setDisplay_module(JsonUtils.optString(o, "display_module"));
                                mouble.setDisplay_group(TextUtils.isEmpty(JsonUtils.optString(o, "display_group"))?"其它":JsonUtils.optString(o, "display_group"));
                                mouble.setStatus(JsonUtils.optInt(o, "status"));
                                mouble.setCreate_date(JsonUtils.optString(o, "create_date"));
                                mouble.setLast_update_time(JsonUtils.optString(o, "last_update_time"));
                                mouble.setDisable_desc(JsonUtils.optString(o, "disable_desc"));
                                mouble.setSummary(JsonUtils.optString(o, "summary"));
                                // Rows in this one display group are kept only when classId is
                                // set, and only the type 10 response sets it; type 4 is requested
                                // only after that response has been handled.
                                if (!TextUtils.isEmpty(classId)){
                                    moduleList.add(mouble);
                                }else if(!mouble.getDisplay_group().equals("班主任工具箱")){
                                    moduleList.add(mouble);
                                }
                            }
                        }
                    }
                    // The four arrays are parallel: index j of mouble_ids pairs with logo j, grey
                    // logo j and class name j.
                    int[] mouble_ids = getResources().getIntArray(resourceHelper.findArrayResource(appPackage, "mouble_id"));
                    TypedArray mouble_logo = getResources().obtainTypedArray(resourceHelper.findArrayResource(appPackage, "mouble_logo"));
                    TypedArray mouble_logo_gray = getResources().obtainTypedArray(resourceHelper.findArrayResource(appPackage, "mouble_logo_gray"));
                    String[] mouble_class = getResources().getStringArray(resourceHelper.findArrayResource(appPackage, "mouble_class"));
                    List<Mouble> moubles = new ArrayList<Mouble>();
                    // Native modules whose id is not in mouble_ids are dropped; an id listed twice
                    // in mouble_ids adds the module twice.
                    for (int i = 0; i < moduleList.size(); i++) {
                        for (int j = 0; j < mouble_ids.length; j++) {
                            if (moduleList.get(i).getId() == mouble_ids[j]) {
                                moduleList.get(i).setPicture(mouble_logo.getDrawable(j));
                                moduleList.get(i).setPictures(mouble_logo_gray.getDrawable(j));
                                moduleList.get(i).setAction(mouble_class[j]);
                                moduleList.get(i).setRid(mouble_logo.getResourceId(j, 0));
                                moduleList.get(i).setRids(mouble_logo_gray.getResourceId(j, 0));
                                moduleList.get(i).setModule_type("android");
                                // The table and flag name is "m" + school id + "mouble" + user id,
                                // e.g. school 12 and user 34 give m12mouble34; the flag under that
                                // name plus "FirstAdd" defaults to "0".
                                String s = SharedPrefsUtil.getPreference("m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId()+ "FirstAdd", "0").toString();
                                if (s.equals("0")) {
                                    // Only these four module names get a row written, and only
                                    // while the flag is still "0".
                                    if(moduleList.get(i).getModule_name().equals("课程表")||moduleList.get(i).getModule_name().equals("校内沟通")
                                            ||moduleList.get(i).getModule_name().equals("工资查询")||moduleList.get(i).getModule_name().equals("校园通讯录")){
                                        if(DatabaseManager.getInstance(this)
                                                .tableExists(this,"m" + app.getSchool().getSchool_id() + "mouble"
                                                        + app.getUserInfo().getUserId())){
                                            DatabaseManager.getInstance(this)
                                                    .execute("CREATE TABLE 'm" + app.getSchool().getSchool_id() + "mouble"
                                                            + app.getUserInfo().getUserId() + "'" +
                                                            "(type varchar(1),id text,platform int,module_name text,function_type_id text," +
                                                            "display_module text,display_group text,summary text,module_logo text,m_action text,picture_url text," +
                                                            "appwebUrl text)");
                                            // The row holds the module's fields, with the logo
                                            // drawable passed through ImageUtils.encodeDrawable
                                            // for storage.
                                            ContentValues moublecValues = new ContentValues();
                                            moublecValues.put("module_name", moduleList.get(i).getModule_name());
                                            moublecValues.put("function_type_id", moduleList.get(i).getFunction_type_id());
                                            moublecValues.put("display_module", moduleList.get(i).getDisplay_module());
                                            moublecValues.put("display_group", moduleList.get(i).getDisplay_group());
                                            moublecValues.put("type", moduleList.get(i).getModule_type());
                                            moublecValues.put("id", moduleList.get(i).getId()+"");
                                            moublecValues.put("platform", moduleList.get(i).getPlatform());
                                            moublecValues.put("summary", moduleList.get(i).getSummary());
                                            moublecValues.put("module_logo", ImageUtils.encodeDrawable(moduleList.get(i).getPicture()));
                                            moublecValues.put("m_action", moduleList.get(i).getAction());
                                            DatabaseManager.getInstance(this).insertRow(this, moublecValues,"m" + app.getSchool().getSchool_id() + "mouble"
                                                    + app.getUserInfo().getUserId());
                                        }else {
                                            ContentValues moublecValues = new ContentValues();
                                            moublecValues.put("module_name", moduleList.get(i).getModule_name());
                                            moublecValues.put("function_type_id", moduleList.get(i).getFunction_type_id());
                                            moublecValues.put("display_module", moduleList.get(i).getDisplay_module());
                                            moublecValues.put("display_group", moduleList.get(i).getDisplay_group());
                                            moublecValues.put("type", moduleList.get(i).getModule_type());
                                            moublecValues.put("id", moduleList.get(i).getId()+"");
                                            moublecValues.put("platform", moduleList.get(i).getPlatform());
                                            moublecValues.put("summary", moduleList.get(i).getSummary());
                                            moublecValues.put("module_logo", ImageUtils.encodeDrawable(moduleList.get(i).getPicture()));
                                            moublecValues.put("m_action", moduleList.get(i).getAction());
                                            DatabaseManager.getInstance(this).insertRow(this, moublecValues,"m" + app.getSchool().getSchool_id() + "mouble"
                                                    + app.getUserInfo().getUserId());
                                        }
                                    }
                                }
                                moubles.add(moduleList.get(i));
                            }
                        }
                    }


                    // Set to "1" after the loop whether or not any row was written, so later
                    // logins skip the inserts.
                    SharedPrefsUtil.putPreference("m" + app.getSchool().getSchool_id() + "mouble"
                            + app.getUserInfo().getUserId()+ "FirstAdd", "1");
                    // moubles holds only the resource-matched native modules, so the list ends as
                    // those followed by the h5 modules.
                    moduleList.clear();
                    moduleList.addAll(moubles);
                    moduleList.addAll(h5Modules);

                    // A module whose display_module matches none of the four names ends up in no
                    // group; each module can match at most one.
                    for (int i = 0; i < moduleList.size(); i++) {
                        if (moduleList.get(i).getDisplay_module().equals("校务管理")) {
                            schoolModules.add(moduleList.get(i));
                        }
                        if (moduleList.get(i).getDisplay_module().equals("教务管理")) {
                            teachingModules.add(moduleList.get(i));
                        }
                        if (moduleList.get(i).getDisplay_module().equals("学生管理")) {
                            studentModules.add(moduleList.get(i));
                        }
                        if (moduleList.get(i).getDisplay_module().equals("互动平台")) {
                            interactionModules.add(moduleList.get(i));
                        }
                    }

                    // This order fixes the group indexes the application object receives.
                    moduleGroups.add(schoolModules);
                    moduleGroups.add(teachingModules);
                    moduleGroups.add(studentModules);
                    moduleGroups.add(interactionModules);
                    app.setMoubleGroups(moduleGroups);
                    // The target opens only after the groups are stored, with its manifest parent
                    // screens behind it.
                    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
                    taskStackBuilder.addParentStack(pushIntent.getComponent());
                    taskStackBuilder.addNextIntent(pushIntent);
                    taskStackBuilder.startActivities();
                    finish();
                } else {
                    backToLogin(JsonUtils.optString(object, "msg"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                backToLogin(ex.getMessage());
            }
        } else if (requestType == 5) {
            // Type 5 answers are turned into rows through RequestHelper instead of the login or
            // module tables.
            HashMap<String, Integer> columns = new HashMap<String, Integer>();
            RequestHelper requestHelper = new RequestHelper(app);
            columns = requestHelper.getColumnIndexMap(result);
            String[][] table = requestHelper.parseRows(columns.size(), result);
            if (table != null) {
                for (int i = 0; i < table.length; i++) {
                    // Each row overwrites the account, so the last row's account_id is the one
                    // kept.
                    app.setAccount(requestHelper.getCell(columns, table, i, "account_id"));
                }
                String alias = "ym";
                // Unlike the type 2 alias this one has no timestamp and is not signed, e.g.
                // "ym_7_99".
                alias += "_" + app.getSchool().getSchool_id() + "_" + app.getAccount();
                bindAlias(alias, "ym_" + app.getSchool().getSchool_id());
            }
        } else if (requestType == 6) {
            // Type 6 reuses the module table; for each row the token and user type name are
            // overwritten, so the last row wins.
            parseModuleTable(result);
            if (moduleTable != null) {
                new ArrayList<Object>();
                for (int i = 0; i < moduleTable.length; i++) {
                    app.setToken(getModuleValue(i, "account_id"));
                    app.getUserInfo().setUserTypeName(getModuleValue(i, "UserTypeName"));
                }
            }
        } else if (requestType == 10) {
            try {
                JSONObject object = new JSONObject(result);
                JSONArray array = JsonUtils.optJsonArray(object, "results");
                // Each result overwrites the class id and name, so the last entry is kept and
                // saved.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = (JSONObject) array.get(i);
                    classId = jo.getString("class_id");
                    // The preference key joins school id, teacher id and a suffix, e.g. school "7"
                    // and teacher "55" give "755classid".
                    SharedPrefsUtil.putPreference(app.getSchool().getSchool_id()+app.getUserInfo().getTeacher_id()+"classid",classId);
                    className = jo.getString("class_name");
                    SharedPrefsUtil.putPreference(app.getSchool().getSchool_id()+app.getUserInfo().getTeacher_id()+"classsname",className);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when parsing failed, so the module list still loads, and then classId is
            // null and the one group is filtered out.
            fetchModuleList();
        }
    }

    // Binds the push alias on three cases: none stored, binds it; a different one stored, replaces
    // it; the same one stored, does nothing.
    private void bindAlias(final String alias, final String aliasType) {
        if (TextUtils.isEmpty(SharedPrefsUtil.getPreference("alias", "").toString())) {
            // The callback stores the alias and tells the server whatever the success flag says.
            pushAgent.setAlias(alias, aliasType, new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    Log.e("message", s);
                    SharedPrefsUtil.putPreference("alias", alias);
                    SharedPrefsUtil.putPreference("aliasType", aliasType);
                    bindAliasOnServer(alias);
                }
            });
        } else if (!SharedPrefsUtil.getPreference("alias", "").toString().equals(alias)) {
            // Order: release the old alias on the server, delete it in the push agent, then set
            // and register the new one.
            unbindAliasOnServer(SharedPrefsUtil.getPreference("alias", "").toString());
            pushAgent.deleteAlias(SharedPrefsUtil.getPreference("alias", "").toString(), SharedPrefsUtil.getPreference("aliasType", "").toString(), new UTrack.ICallBack() {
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
                    bindAliasOnServer(alias);
                }
            });
        }
    }

    void bindAliasOnServer(final String alias) {
        // Retrofit needs the base URL to end in "/", hence the appended slash; the scalars
        // converter returns the body as a plain string.
        final ApiService apiService = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject header = requestHelper.buildCmdRequest("single_message_app_bind");
        // The server binding links this alias to the current account on the android device type.
        JSONObject cond = requestHelper.buildJson("device", "android", "account_id", app.getAccount(), "alias", alias);
        String sign = requestHelper.computeSignature(requestHelper.putCond(header, cond));
        // The answer body is ignored; a failure is only logged.
        apiService.getResponse(requestHelper.putCond(header, cond).toString(), requestHelper.getCurrentTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    void unbindAliasOnServer(final String alias) {
        final ApiService apiService = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject header = requestHelper.buildCmdRequest("single_message_app_unbind");
        // Only the old alias is sent; the account is not part of the unbind request.
        JSONObject cond = requestHelper.buildJson("alias", alias);
        String sign = requestHelper.computeSignature(requestHelper.putCond(header, cond));
        apiService.getResponse(requestHelper.putCond(header, cond).toString(), requestHelper.getCurrentTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public String getLoginValue(int row, String columnName) {
        // Returns null when the column name is unknown, and throws when the row is beyond
        // loginTable.
        return getLoginCell(row, getLoginColumnIndex(columnName));
    }

    public String getLoginCell(int row, int column) {
        if (column == -1) return null;
        return loginTable[row][column];
    }

    public int getLoginColumnIndex(String columnName) {
        int result = -1;
        try {
            // An unknown name gives a null Integer whose unboxing throws; the empty catch turns
            // that into -1.
            result = loginColumns.get(columnName);
        } catch (Exception ex) {
        }
        return result;
    }

    public String getModuleValue(int row, String columnName) {
        return getModuleCell(row, getModuleColumnIndex(columnName));
    }

    public String getModuleCell(int row, int column) {
        if (column == -1) return null;
        return moduleTable[row][column];
    }

    public int getModuleColumnIndex(String columnName) {
        int result = -1;
        try {
            // Same null-to-minus-one handling as getLoginColumnIndex, over the module columns.
            result = moduleColumns.get(columnName);
        } catch (Exception ex) {
        }
        return result;
    }

    /** Shows the message, then opens LoginAct one second later and closes this screen. */
    private void backToLogin(String message) {
        Toast.makeText(NotificationIntentParseActivity.this, message, Toast.LENGTH_LONG).show();
        openLoginAfter(1000);
    }

    /** Opens LoginAct after the delay and closes this screen. */
    private void openLoginAfter(long delayMillis) {
        // The runnable runs after the delay on the xUtils task controller, after onCreate has
        // already called finish().
        Runnable beginUpdatemList = new Runnable() {
            public void run() {
                Intent intent = new Intent(NotificationIntentParseActivity.this, LoginAct.class);
                startActivity(intent);
                finish();
            }
        };
        x.task().postDelayed(beginUpdatemList, delayMillis);
    }

    @Override
    public void onFailure2(int requestType, String data) {
        // Any failed request except type 5 sends the user to the login screen after two seconds.
        if (requestType != 5) {
            openLoginAfter(2000);
        }
    }

    // Asks the server whether school SMS works and saves the result under "isOpenSms" + school id,
    // e.g. "isOpenSms12" for school 12.
    public void checkSchoolSmsWork(){
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject header = requestHelper.buildCmdRequest("check_school_sms_work");
        JSONObject cond = requestHelper.buildJson("center_school_id",app.getSchool().getSchool_id(),"center_school_name",app.getSchool().getSchool_name());
        String signature = requestHelper.computeSignature(requestHelper.putCond(header, cond));
        Call<String> call = apiService.getResponse(requestHelper.putCond(header, cond).toString(),requestHelper.getCurrentTime(),signature);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    // Code "0" with flag "1" stores "3", code "0" with another flag stores "2";
                    // any other code stores "1".
                    if (jsonObject.getString("code").equals("0")){
                        if (jsonObject.getString("flag").equals("1")){
                            SharedPrefsUtil.putPreference("isOpenSms"+app.getSchool().getSchool_id(),"3");
                        }else {
                            SharedPrefsUtil.putPreference("isOpenSms"+app.getSchool().getSchool_id(),"2");
                        }
                    }else {
                        SharedPrefsUtil.putPreference("isOpenSms"+app.getSchool().getSchool_id(),"1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SharedPrefsUtil.putPreference("isOpenSms"+app.getSchool().getSchool_id(),"1");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                SharedPrefsUtil.putPreference("isOpenSms"+app.getSchool().getSchool_id(),"1");
            }
        });
    }
    private void fetchAccountData() {
        RequestHelper requestHelper = new RequestHelper(app);
        int interfaceType = 6;
        // The user name, password and type from the type 2 login are sent as the authentication
        // part of the request.
        JSONObject authInfo = requestHelper.buildJson("userID", app.getUserInfo().getUserName(), "userPassWord", app.getUserInfo().getPwd(), "userType", app.getUserInfo().getUser_type_id());
        JSONObject cond = new JSONObject();
        try {
            cond.put("pageIdx", 1);
            cond.put("limit", 10);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Asks for the first page of up to 10 rows of the getData request on dy_jiaxiao_login; the
        // answer comes back as type 6.
        String requestBody = requestHelper.buildSignedQuery(requestHelper.putCond(requestHelper.buildLoginTableRequest("getData", "dy_jiaxiao_login", null, cond), authInfo));
        NetUtils.requestUrl(interfaceType, this, requestBody, app.getUrl().getApiUrl());
    }

    private void fetchModuleList() {
        int interfaceType = 4;
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject header = requestHelper.buildCmdRequest("get_module_list");
        // Flag "1" and the school id select the module list; the answer comes back as type 4.
        JSONObject cond = requestHelper.buildJson("flag", "1", "school_id", app.getSchool().getSchool_id());
        String requestBody = requestHelper.buildSignedQuery(requestHelper.putCond(header, cond));
        // Unlike the other requests this one goes to a fixed endpoint passed through
        // ServerSetting.apply, not to the school's apiUrl.
        NetUtils.requestUrl(interfaceType, this, requestBody, ServerSetting.apply("https://m.school-app.example/api_abc/api-center.php"));
    }

    private void saveSchoolUrls() {
        if (loginTable != null) {
            // Each row overwrites the application's URL set, so the last row's URLs are the ones
            // kept.
            for (int i = 0; i < loginTable.length; i++) {
                URL url = new URL();
                url.setSchool_url_id(getLoginValue(i, "school_url_id"));
                url.setSchool_id(getLoginValue(i, "school_id"));
                url.setRemark(getLoginValue(i, "remark"));
                url.setBaseUrl(getLoginValue(i, "baseUrl"));
                url.setPicHead(getLoginValue(i, "picHead"));
                url.setPicsUrl(getLoginValue(i, "picsUrl"));
                url.setPicsQryUrl(getLoginValue(i, "picsQryUrl"));
                url.setLoginUrl(getLoginValue(i, "loginUrl"));
                url.setDaiBanGongWenUrl(getLoginValue(i, "daiBanGongWenUrl"));
                url.setGonggaotongzhiUrl(getLoginValue(i, "gonggaotongzhiUrl"));
                url.setApiUrl(getLoginValue(i, "apiUrl"));
                url.setStuPicsUrl(getLoginValue(i, "stuPicsUrl"));
                url.setChartPicsUrl(getLoginValue(i, "chartPicsUrl"));
                url.setWebEvaluateUrl(getLoginValue(i, "webEvaluateUrl"));
                url.setPaiKiUrl(getLoginValue(i, "paiKiUrl"));
                url.setKaoPingQueryUrl(getLoginValue(i, "kaoPingQueryUrl"));
                url.setAttendQueryUrl(getLoginValue(i, "attendQueryUrl"));
                url.setQingJiaPiJiaUrl(getLoginValue(i, "qingJiaPiJiaUrl"));
                url.setSchoolCalenda(getLoginValue(i, "schoolCalenda"));
                url.setSmsUrl(getLoginValue(i, "smsUrl"));
                url.setUpdateServerUrl(getLoginValue(i, "updateServerUrl"));
                url.setFavourUrl(getLoginValue(i, "favourUrl"));
                url.setPicKaoDscUrl(getLoginValue(i, "picKaoDscUrl"));
                url.setFamschinterUrl(getLoginValue(i, "famschinterUrl"));
                url.setOaUrl(getLoginValue(i, "oaUrl"));
                url.setScoreUrl(getLoginValue(i, "scoreUrl"));
                app.setUrl(url);
            }
            // Both calls read app.getUrl(), so they run only after a URL set exists; the login
            // answer comes back as type 2.
            requestLogin();
            checkSchoolSmsWork();
        }
    }

    private void requestLogin() {
        int interfaceType = 2;
        String requestBody = buildLoginRequest();
        NetUtils.requestUrl(interfaceType, this, requestBody, app.getUrl().getApiUrl());
    }

    private String buildLoginRequest() {
        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.put("request_type", "mobile_login");
            JSONObject condJSON = new JSONObject();
            condJSON.put("USERNAME", SharedPrefsUtil.getPreference("user", "").toString());
            condJSON.put("PASSWORD", SharedPrefsUtil.getPreference("pwd", "").toString());
            condJSON.put("imei", imei);
            condJSON.put("imsi", imsi);
            condJSON.put("iccid", iccid);
            condJSON.put("mac", NotificationIntentParseActivity.getMacAddress(this));
            requestJSON.put("cond", condJSON);
            String requestStr = "request=" + requestJSON.toString();
            // The time uses local time in "yyyy-MM-dd HH:mm:ss" form; its space is what the
            // encoding below has to handle.
            String timeStr = "&time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String unsignedStr = requestStr + timeStr;
            // The signature covers the URL-encoded form of "request=...&time=...", while the body
            // itself carries the unencoded text.
            String encodedUnsignedStr = URLEncoder.encode(unsignedStr);
            // URLEncoder encodes a space as "+", so for the date and time separator "+" is swapped
            // for "%20" before signing.
            encodedUnsignedStr = encodedUnsignedStr.replace("+", "%20");
            byte[] sign = HmacUtils.hmac(encodedUnsignedStr, "YOUR_SIGN_KEY");
            String encodedSign = new Base64Encoder().encode(sign);
            // Base64 output can hold "+", "/" and "=", so the signature is URL-encoded once more
            // before it joins the body.
            String encodedEncodedSign = URLEncoder.encode(encodedSign);
            String requestBody = requestStr + timeStr + "&sign=" + encodedEncodedSign;
            return requestBody;
        } catch (Exception ex) {
            // Any failure while building gives an empty body, which is still sent.
            return "";
        }
    }

    private void parseModuleTable(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String code = object.getString("code");
            if (code.equals("0")) {
                JSONObject resultObject = object.getJSONObject("results");
                int record_count = resultObject.getInt("record_count");
                // A zero record count leaves moduleTable at its earlier value; moduleColumns is
                // not cleared here, so names from an earlier parse stay in the map.
                if (record_count != 0) {
                    JSONArray data = resultObject.getJSONArray("Data");
                    JSONArray cols = resultObject.getJSONArray("Cols");
                    for (int i = 0; i < cols.length(); i++) {
                        JSONArray col = (JSONArray) cols.opt(i);
                        // Element 3 of each column descriptor is the column name; a repeated name
                        // keeps the later index.
                        moduleColumns.put(col.optString(3), i);
                    }
                    // The table is assigned before filling, so a row that fails mid-loop leaves a
                    // table with null cells.
                    moduleTable = new String[record_count][moduleColumns.size()];
                    for (int i = 0; i < record_count; i++) {
                        JSONArray row = (JSONArray) data.opt(i);
                        for (int j = 0; j < moduleColumns.size(); j++) {
                            moduleTable[i][j] = row.optString(j);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getMacAddress(Context context) {
        // Twelve zeros stand for an unknown address; colons are stripped, so "aa:bb:cc:dd:ee:ff"
        // gives "aabbccddeeff".
        String macAddress = "000000000000";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = (null == wifiManager ? null : wifiManager.getConnectionInfo());
            if (null != wifiInfo) {
                if (!TextUtils.isEmpty(wifiInfo.getMacAddress())) {
                    macAddress = wifiInfo.getMacAddress().replace(":", "");
                }
            }
        } catch (Exception ex) { }
        return macAddress;
    }

    private void parseLoginTable(String json) {
        // Unlike the module parser, column names from an earlier parse are dropped first.
        loginColumns.clear();
        try {
            JSONObject object = new JSONObject(json);
            String code = object.getString("code");
            if (code.equals("0")) {
                JSONObject resultObject = object.getJSONObject("results");
                int record_count = resultObject.getInt("record_count");
                if (record_count != 0) {
                    JSONArray data = resultObject.getJSONArray("Data");
                    JSONArray cols = resultObject.getJSONArray("Cols");
                    for (int i = 0; i < cols.length(); i++) {
                        JSONArray col = (JSONArray) cols.opt(i);
                        loginColumns.put(col.optString(3), i);
                    }
                    // The width is the number of distinct column names, and each row is read from
                    // positions 0 up to that width.
                    loginTable = new String[record_count][loginColumns.size()];
                    for (int i = 0; i < record_count; i++) {
                        JSONArray row = (JSONArray) data.opt(i);
                        for (int j = 0; j < loginColumns.size(); j++) {
                            loginTable[i][j] = row.optString(j);
                        }
                    }
                }
            } else {
                // A non-"0" code sends the user to the login screen with the server's message; any
                // parse error does the same with the exception message.
                backToLogin(JsonUtils.optString(object, "msg"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            backToLogin(ex.getMessage());
        }
    }

    private void fetchClassInfo() {
        int interfaceType = 10;
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cond = requestHelper.buildJson("user_id", app.getUserInfo().getUserId());
        // The same cond object is passed both inside the table request and through putCond; the
        // answer, with the class id and name, comes back as type 10.
        String requestBody = requestHelper.buildSignedQuery(requestHelper.putCond(requestHelper.buildTableRequest("check_class_teacher", "dy_jiaxiao_login", null, cond), cond));
        NetUtils.requestUrl(interfaceType, this, requestBody, app.getUrl().getApiUrl());
    }
}
