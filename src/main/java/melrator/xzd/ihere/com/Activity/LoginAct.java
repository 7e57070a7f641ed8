/*
 * Signs a user in to the chosen school, builds the module groups and then opens NewMainActivity.
 * Replies come back through NetUtils.ResultCallback with the request code each call was sent with.
 * login sends 1, saveUrl stores the URLs and sends 2, and signedIn stores the user and sends 10, 6
 * and the SMS check. Reply 10, whether it succeeds or fails, sends 4, and a good reply 4 builds
 * the groups and opens the home screen. Errors on this chain show a toast and enable the button
 * again, while errors on 6 are only printed. classId, set by reply 10, decides in saveModules
 * whether the class-teacher modules are kept.
 */
package melrator.xzd.ihere.com.Activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Mouble;
import melrator.xzd.ihere.com.Bean.URL;
import melrator.xzd.ihere.com.Bean.User;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.Base64Encoder;
import melrator.xzd.ihere.com.Utils.HmacUtils;
import melrator.xzd.ihere.com.Utils.ImageUtils;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.NetUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.Utils.SignUtils;
import melrator.xzd.ihere.com.Utils.TimeUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.database.DatabaseManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Sign-in for the chosen school. The account and password (prefs user/pwd) go through the chain
 * get_api_url (1) → mobile_login (2) → check_class_teacher (10) → get_module_list (4), with
 * getData dy_jiaxiao_login (6), check_school_sms_work and the push alias beside it; the module
 * groups are then in place and the home screen opens. It signs in by itself unless the user
 * signed out (pref tuichu "1").
 */
public class LoginAct extends Activity implements NetUtils.ResultCallback {

    MyApplication app;
    EditText userEdit;
    EditText pwdEdit;
    Button loginButton;
    /**
     * The class_id from the last row of reply 10; while it is null or empty, saveModules leaves
     * out the 班主任工具箱 modules.
     */
    private String classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        app = (MyApplication) getApplicationContext();
        userEdit = (EditText) findViewById(R.id.login_user);
        pwdEdit = (EditText) findViewById(R.id.login_pwd);
        loginButton = (Button) findViewById(R.id.login_btn);
        // The fields are filled from the stored account and password, which the auto sign-in check
        // below depends on.
        userEdit.setText(SharedPrefsUtil.getPreference("user", "").toString());
        pwdEdit.setText(SharedPrefsUtil.getPreference("pwd", "").toString());
        ((TextView) findViewById(R.id.login_school)).setText(app.getSchool().getSchool_name());
        ((TextView) findViewById(R.id.login_copyright)).setText(app.getSchool().getCopy_right());
        // The loader is set up before displayImage is used for the school logo.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ImageLoader.getInstance().displayImage(app.getSchool().getLogo(), (ImageView) findViewById(R.id.login_logo), app.imageOptions);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap clears the signed-out flag, so later launches sign in by themselves again.
                SharedPrefsUtil.putPreference("tuichu", "0");
                login();
            }
        });
        findViewById(R.id.login_change_school).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing school passes the typed account and type "1" and closes this screen.
                Intent intent = new Intent(LoginAct.this, SeletSchoolActivity.class);
                intent.putExtra("user", userEdit.getText().toString());
                intent.putExtra("type", "1");
                startActivity(intent);
                finish();
            }
        });
        if (!"1".equals(SharedPrefsUtil.getPreference("tuichu", "").toString())
                && userEdit.length() > 0 && pwdEdit.length() > 0) {
            login();
        }
    }

    private void login() {
        // With either field empty nothing is sent and the button stays enabled.
        if (userEdit.length() == 0 || pwdEdit.length() == 0) {
            return;
        }
        // The button stays disabled until fail runs or the screen finishes; the credentials are
        // saved before the request, so they are kept even when sign-in fails.
        loginButton.setEnabled(false);
        SharedPrefsUtil.putPreference("user", userEdit.getText().toString());
        SharedPrefsUtil.putPreference("pwd", pwdEdit.getText().toString());
        RequestHelper helper = new RequestHelper(app);
        JSONObject request = helper.putCond(helper.buildCmdRequest("get_api_url"),
                helper.buildJson("school_id", app.getSchool().getSchool_id()));
        // Code 1 routes the reply to saveUrl.
        NetUtils.requestApi(1, this, helper.buildSignedQuery(request));
    }

    @Override
    public void onSuccess(int what, String json) {
        try {
            if (what == 1) {
                saveUrl(json);
            } else if (what == 2) {
                signedIn(new JSONObject(json));
            } else if (what == 10) {
                // Each class row overwrites classId and the two prefs keyed by school id plus
                // teacher id, so with rows for classes A and then B, B is kept; module loading
                // follows even when there are no rows.
                JSONArray classes = JsonUtils.optJsonArray(new JSONObject(json), "results");
                for (int i = 0; classes != null && i < classes.length(); i++) {
                    JSONObject row = classes.getJSONObject(i);
                    classId = row.getString("class_id");
                    SharedPrefsUtil.putPreference(app.getSchool().getSchool_id() + app.getUserInfo().getTeacher_id() + "classid", classId);
                    SharedPrefsUtil.putPreference(app.getSchool().getSchool_id() + app.getUserInfo().getTeacher_id() + "classsname", row.getString("class_name"));
                }
                loadModuleList();
            } else if (what == 4) {
                JSONObject object = new JSONObject(json);
                // Here the code is read as an int, while saveUrl compares it as a string.
                if (object.getInt("code") == 0) {
                    saveModules(object.getJSONArray("results"));
                    startActivity(new Intent(this, NewMainActivity.class));
                    finish();
                } else {
                    fail(JsonUtils.optString(object, "msg"));
                }
            } else if (what == 6) {
                RequestHelper helper = new RequestHelper(app);
                HashMap<String, Integer> columns = helper.getColumnIndexMap(json);
                String[][] rows = helper.parseRows(columns.size(), json);
                // Each row overwrites the token and the user type name, so the last row wins.
                for (int i = 0; i < rows.length; i++) {
                    app.setToken(helper.getCell(columns, rows, i, "account_id"));
                    app.getUserInfo().setUserTypeName(helper.getCell(columns, rows, i, "UserTypeName"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse error in reply 6 is only printed; any other code shows a toast and enables
            // the button again.
            if (what != 6) {
                fail(e.getMessage());
            }
        }
    }

    @Override
    public void onFailure2(int what, String json) {
        // A failed class check still goes on to the module list, with classId left unchanged, so
        // class-teacher modules are dropped unless a class was set before.
        if (what == 10) {
            loadModuleList();
        } else if (what != 6) {
            fail(json);
        }
    }

    private void fail(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        loginButton.setEnabled(true);
    }

    private void saveUrl(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        if (!object.getString("code").equals("0")) {
            fail(JsonUtils.optString(object, "msg"));
            return;
        }
        RequestHelper helper = new RequestHelper(app);
        HashMap<String, Integer> c = helper.getColumnIndexMap(json);
        String[][] r = helper.parseRows(c.size(), json);
        // Each row replaces the app's URL set, so the last row is the one used.
        for (int i = 0; i < r.length; i++) {
            URL url = new URL();
            url.setSchool_url_id(helper.getCell(c, r, i, "school_url_id"));
            url.setSchool_id(helper.getCell(c, r, i, "school_id"));
            url.setRemark(helper.getCell(c, r, i, "remark"));
            url.setBaseUrl(helper.getCell(c, r, i, "baseUrl"));
            url.setPicHead(helper.getCell(c, r, i, "picHead"));
            url.setPicsUrl(helper.getCell(c, r, i, "picsUrl"));
            url.setPicsQryUrl(helper.getCell(c, r, i, "picsQryUrl"));
            url.setLoginUrl(helper.getCell(c, r, i, "loginUrl"));
            url.setDaiBanGongWenUrl(helper.getCell(c, r, i, "daiBanGongWenUrl"));
            url.setGonggaotongzhiUrl(helper.getCell(c, r, i, "gonggaotongzhiUrl"));
            url.setApiUrl(helper.getCell(c, r, i, "apiUrl"));
            url.setStuPicsUrl(helper.getCell(c, r, i, "stuPicsUrl"));
            url.setChartPicsUrl(helper.getCell(c, r, i, "chartPicsUrl"));
            url.setWebEvaluateUrl(helper.getCell(c, r, i, "webEvaluateUrl"));
            url.setPaiKiUrl(helper.getCell(c, r, i, "paiKiUrl"));
            url.setKaoPingQueryUrl(helper.getCell(c, r, i, "kaoPingQueryUrl"));
            url.setAttendQueryUrl(helper.getCell(c, r, i, "attendQueryUrl"));
            url.setQingJiaPiJiaUrl(helper.getCell(c, r, i, "qingJiaPiJiaUrl"));
            url.setSchoolCalenda(helper.getCell(c, r, i, "schoolCalenda"));
            url.setSmsUrl(helper.getCell(c, r, i, "smsUrl"));
            url.setUpdateServerUrl(helper.getCell(c, r, i, "updateServerUrl"));
            url.setFavourUrl(helper.getCell(c, r, i, "favourUrl"));
            url.setPicKaoDscUrl(helper.getCell(c, r, i, "picKaoDscUrl"));
            url.setFamschinterUrl(helper.getCell(c, r, i, "famschinterUrl"));
            url.setOaUrl(helper.getCell(c, r, i, "oaUrl"));
            url.setScoreUrl(helper.getCell(c, r, i, "scoreUrl"));
            app.setUrl(url);
        }
        // The login request goes to the apiUrl just stored, and its reply comes back as code 2.
        NetUtils.requestUrl(2, this, buildLoginPayload(), app.getUrl().getApiUrl());
    }

    /**
     * mobile_login is not built by RequestHelper: request, time and an HMAC-SHA1 sign over the
     * URL-encoded text (spaces as %20).
     */
    private String buildLoginPayload() throws Exception {
        JSONObject cond = new JSONObject();
        cond.put("USERNAME", userEdit.getText().toString());
        cond.put("PASSWORD", pwdEdit.getText().toString());
        cond.put("imei", "");
        cond.put("imsi", "");
        cond.put("iccid", "");
        cond.put("mac", getMacAddress());
        JSONObject json = new JSONObject();
        json.put("request_type", "mobile_login");
        json.put("cond", cond);
        String request = "request=" + json.toString();
        String time = "&time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Request and time are appended as they are, while the sign is Base64 text passed through
        // URLEncoder so that characters such as '+' and '/' survive in the query.
        byte[] sign = HmacUtils.hmac(URLEncoder.encode(request + time).replace("+", "%20"), "YOUR_SIGN_KEY");
        return request + time + "&sign=" + URLEncoder.encode(new Base64Encoder().encode(sign));
    }

    private String getMacAddress() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // Colons are removed, so aa:bb:cc:dd:ee:ff is sent as aabbccddeeff; when there is no Wi-Fi
        // service, no connection info or no address, a fixed twelve-digit value is sent instead.
        return info == null || TextUtils.isEmpty(info.getMacAddress()) ? "000000000000" : info.getMacAddress().replace(":", "");
    }

    private void signedIn(JSONObject object) throws Exception {
        // A non-zero code shows the server's msg; a missing field in the lines below throws, and
        // onSuccess turns that into a toast before the user is set.
        if (object.getInt("code") != 0) {
            fail(object.getString("msg"));
            return;
        }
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
        PushAgent.getInstance(this).onAppStart();
        // sid and key are saved in prefs and also handed to the app as region and grade.
        SharedPrefsUtil.putPreference("apiUrl", app.getUrl().getApiUrl());
        SharedPrefsUtil.putPreference("sid", object.getString("sid"));
        SharedPrefsUtil.putPreference("key", object.getString("key"));
        app.setRegion(object.getString("sid"));
        app.setGrade(object.getString("key"));
        // Without an account id the user only sees a toast and no push alias is set; sign-in still
        // goes on.
        if (TextUtils.isEmpty(JsonUtils.optString(object, "account_id"))) {
            Toast.makeText(this, "家校账号不存在!", Toast.LENGTH_LONG).show();
        } else {
            app.setAccount(JsonUtils.optString(object, "account_id"));
            setPushAlias(SignUtils.sign("ym_" + app.getSchool().getSchool_id() + "_" + app.getAccount() + TimeUtils.getTimestamp()),
                    "ym_" + app.getSchool().getSchool_id());
        }
        RequestHelper helper = new RequestHelper(app);
        JSONObject teacher = helper.buildJson("user_id", app.getUserInfo().getUserId());
        // user_id is sent both as the table filter and as the cond; reply 10 then starts the
        // module list.
        NetUtils.requestUrl(10, this, helper.buildSignedQuery(helper.putCond(
                helper.buildTableRequest("check_class_teacher", "dy_jiaxiao_login", null, teacher), teacher)), app.getUrl().getApiUrl());
        // Requests 10, 6 and the SMS check are sent without waiting on each other, so reply 6 may
        // arrive after reply 4 has already opened the home screen.
        JSONObject page = new JSONObject();
        page.put("pageIdx", 1);
        page.put("limit", 10);
        JSONObject login = helper.buildJson("userID", user.getUserName(), "userPassWord", user.getPwd(), "userType", user.getUser_type_id());
        NetUtils.requestUrl(6, this, helper.buildSignedQuery(helper.putCond(
                helper.buildLoginTableRequest("getData", "dy_jiaxiao_login", null, page), login)), app.getUrl().getApiUrl());
        post("check_school_sms_work", helper.buildJson("center_school_id", app.getSchool().getSchool_id(),
                "center_school_name", app.getSchool().getSchool_name()), new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The SMS state stored per school is "1" on failure, on a parse error or on a
                // non-zero code, "3" when flag is "1", and "2" for any other flag.
                String state = "1";
                try {
                    JSONObject obj = new JSONObject(response.body());
                    if (obj.getString("code").equals("0")) {
                        state = obj.getString("flag").equals("1") ? "3" : "2";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SharedPrefsUtil.putPreference("isOpenSms" + app.getSchool().getSchool_id(), state);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                SharedPrefsUtil.putPreference("isOpenSms" + app.getSchool().getSchool_id(), "1");
            }
        });
    }

    /**
     * Sent after reply 10, so the class-teacher modules are kept when the user has a class.
     */
    private void loadModuleList() {
        RequestHelper helper = new RequestHelper(app);
        JSONObject request = helper.putCond(helper.buildCmdRequest("get_module_list"),
                helper.buildJson("flag", "1", "school_id", app.getSchool().getSchool_id()));
        // The module list comes from a fixed server passed through ServerSetting.apply, not from
        // the school's apiUrl.
        NetUtils.requestUrl(4, this, helper.buildSignedQuery(request), ServerSetting.apply("https://m.campus.example/api_abc/api-center.php"));
    }

    /**
     * Web modules become "h5" modules; native ones are matched by id against the module map
     * (mouble_id, mouble_class, mouble_logo, mouble_logo_gray) and dropped when absent. The first
     * sign-in of this user at this school stores four default favourites. The modules are then
     * put in the four groups by display_module.
     */
    private void saveModules(JSONArray results) throws Exception {
        // The four resource arrays are parallel: index j of ids belongs with index j of actions,
        // logos and gray logos.
        int[] ids = getResources().getIntArray(R.array.mouble_id);
        String[] actions = getResources().getStringArray(R.array.mouble_class);
        TypedArray logos = getResources().obtainTypedArray(R.array.mouble_logo);
        TypedArray grayLogos = getResources().obtainTypedArray(R.array.mouble_logo_gray);
        // The table name joins school id and user id, e.g. school 12 and user 345 give
        // "m12mouble345"; the FirstAdd pref uses the same prefix.
        String table = "m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId();
        // A missing or "0" FirstAdd pref marks this user's first module load at this school.
        boolean firstAdd = SharedPrefsUtil.getPreference(table + "FirstAdd", "0").toString().equals("0");
        DatabaseManager db = DatabaseManager.getInstance(this);
        if (firstAdd && db.tableExists(this, table)) {
            db.execute("CREATE TABLE '" + table + "'(type varchar(1),id text,platform int,module_name text,function_type_id text,display_module text,display_group text,summary text,module_logo text,m_action text,picture_url text,appwebUrl text)");
        }
        List<Mouble> natives = new ArrayList<Mouble>();
        List<Mouble> webs = new ArrayList<Mouble>();
        for (int i = 0; i < results.length(); i++) {
            JSONObject obj = results.getJSONObject(i);
            // Modules with status 0 are skipped entirely.
            if (obj.getInt("status") == 0) {
                continue;
            }
            Mouble mouble = new Mouble();
            mouble.setId(JsonUtils.optInt(obj, "id"));
            mouble.setPlatform(JsonUtils.optInt(obj, "platform"));
            mouble.setModule_name(JsonUtils.optString(obj, "module_name"));
            mouble.setModule_logo(JsonUtils.optString(obj, "module_logo"));
            mouble.setModule_url(JsonUtils.optString(obj, "module_url"));
            mouble.setAdr_class_name(JsonUtils.optString(obj, "adr_class_name"));
            // When is_judge_auth is "0" the function type is forced to "0", whatever the server
            // sends.
            mouble.setFunction_type_id(JsonUtils.optString(obj, "is_judge_auth").equals("0") ? "0" : JsonUtils.optString(obj, "function_type_id"));
            mouble.setDisplay_order(JsonUtils.optString(obj, "display_order"));
            mouble.setDisplay_module(JsonUtils.optString(obj, "display_module"));
            // An empty display_group becomes "其它".
            mouble.setDisplay_group(TextUtils.isEmpty(JsonUtils.optString(obj, "display_group")) ? "其它" : JsonUtils.optString(obj, "display_group"));
            mouble.setStatus(obj.getInt("status"));
            mouble.setCreate_date(JsonUtils.optString(obj, "create_date"));
            mouble.setLast_update_time(JsonUtils.optString(obj, "last_update_time"));
            mouble.setDisable_desc(JsonUtils.optString(obj, "disable_desc"));
            mouble.setSummary(JsonUtils.optString(obj, "summary"));
            // Web modules skip both the class check and the id match, so they are kept even
            // without a local resource.
            if (JsonUtils.optString(obj, "moduleType").equals("web")) {
                mouble.setModule_type("h5");
                webs.add(mouble);
                continue;
            }
            // Without a class, the native modules in the class-teacher group are dropped before
            // matching.
            if (TextUtils.isEmpty(classId) && mouble.getDisplay_group().equals("班主任工具箱")) {
                continue;
            }
            for (int j = 0; j < ids.length; j++) {
                // The first matching id wins and stops the search; a module matching no id is
                // never added.
                if (mouble.getId() == ids[j]) {
                    mouble.setPicture(logos.getDrawable(j));
                    mouble.setPictures(grayLogos.getDrawable(j));
                    mouble.setAction(actions[j]);
                    mouble.setRid(logos.getResourceId(j, 0));
                    mouble.setRids(grayLogos.getResourceId(j, 0));
                    mouble.setModule_type("android");
                    natives.add(mouble);
                    // The four default favourites are written only on the first load, and only
                    // from the native modules that matched.
                    if (firstAdd && (mouble.getModule_name().equals("课程表") || mouble.getModule_name().equals("校内沟通")
                            || mouble.getModule_name().equals("工资查询") || mouble.getModule_name().equals("校园通讯录"))) {
                        ContentValues values = new ContentValues();
                        values.put("type", mouble.getModule_type());
                        values.put("id", "" + mouble.getId());
                        values.put("platform", mouble.getPlatform());
                        values.put("module_name", mouble.getModule_name());
                        values.put("function_type_id", mouble.getFunction_type_id());
                        values.put("display_module", mouble.getDisplay_module());
                        values.put("display_group", mouble.getDisplay_group());
                        values.put("summary", mouble.getSummary());
                        // The drawable is stored as encoded text, so the favourites table keeps
                        // its own copy of the icon.
                        values.put("module_logo", ImageUtils.encodeDrawable(mouble.getPicture()));
                        values.put("m_action", mouble.getAction());
                        db.insertRow(this, values, table);
                    }
                    break;
                }
            }
        }
        // The typed arrays are recycled only after every lookup is done.
        logos.recycle();
        grayLogos.recycle();
        // Set to "1" after the first pass, so defaults are never inserted again even if none of
        // the four matched.
        SharedPrefsUtil.putPreference(table + "FirstAdd", "1");
        // Web modules come after native ones, so within each group the native modules come first
        // and each kind keeps the server's order.
        natives.addAll(webs);
        // A module whose display_module matches none of these four names ends up in no group;
        // groups keep this order, and a group may be empty.
        String[] names = {"校务管理", "教务管理", "学生管理", "互动平台"};
        List<List<Mouble>> groups = new ArrayList<List<Mouble>>();
        for (String name : names) {
            List<Mouble> group = new ArrayList<Mouble>();
            for (Mouble mouble : natives) {
                if (name.equals(mouble.getDisplay_module())) {
                    group.add(mouble);
                }
            }
            groups.add(group);
        }
        app.setMoubleGroups(groups);
    }

    /**
     * With no stored alias the new one is set and bound; a different stored alias is unbound and
     * deleted first; the same alias is left as it is.
     */
    private void setPushAlias(final String alias, final String aliasType) {
        PushAgent pushAgent = PushAgent.getInstance(this);
        String stored = SharedPrefsUtil.getPreference("alias", "").toString();
        // Equal aliases mean the current binding is kept and no server call is made.
        if (stored.equals(alias)) {
            return;
        }
        if (!TextUtils.isEmpty(stored)) {
            // With no callback the server unbind uses post's default one, which only prints
            // failures.
            post("single_message_app_unbind", new RequestHelper(app).buildJson("alias", stored), null);
            pushAgent.deleteAlias(stored, SharedPrefsUtil.getPreference("aliasType", "").toString(), new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                }
            });
        }
        pushAgent.setAlias(alias, aliasType, new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                // Only a successful set stores the alias and binds it on the server; on failure
                // the old stored alias stays, so the next sign-in repeats the change.
                if (!isSuccess) {
                    return;
                }
                SharedPrefsUtil.putPreference("alias", alias);
                SharedPrefsUtil.putPreference("aliasType", aliasType);
                post("single_message_app_bind", new RequestHelper(app).buildJson("device", "android",
                        "account_id", app.getAccount(), "alias", alias), null);
            }
        });
    }

    /**
     * A new Retrofit client is built on each call; the signature is computed for the same time
     * string that is sent, and a null callback is replaced by one that ignores replies and prints
     * failures.
     */
    private void post(String cmd, JSONObject cond, Callback<String> callback) {
        ApiService api = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject request = helper.putCond(helper.buildCmdRequest(cmd), cond);
        String time = helper.getCurrentTime();
        api.getResponse(request.toString(), time, helper.computeSignatureAt(time, request)).enqueue(
                callback != null ? callback : new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }
}
