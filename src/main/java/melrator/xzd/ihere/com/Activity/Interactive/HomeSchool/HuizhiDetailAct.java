/*
 * Shows the receipt status of one home-school message as three groups of recipients: not read,
 * read without a note, and read with a note. onCreate first wires the text views, grids and list
 * to three shared person lists through initViews4, then starts one of two signed requests chosen
 * by the "name" extra. Both requests fill the same three lists from the JSON response and then
 * post message 0 to handler, which is the only place the counts and adapters are refreshed. A
 * parse error or network failure posts message 1 to show a toast instead. Tapping an entry in
 * either grid opens an SmsOptInDialog2 for that person's mobile number.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.HomeSchoolPerson;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.View.MyListView;
import melrator.xzd.ihere.com.View.SmsOptInDialog2;
import melrator.xzd.ihere.com.adapter.PersonGridAdapter;
import melrator.xzd.ihere.com.adapter.ContactAdapter;

/**
 * 回执详情
 *
 */
public class HuizhiDetailAct extends BaseActivity {

    /**
     * Grid of recipients who have not read the message. Its adapter shares unreadPersons, so
     * filling that list and calling notifyDataSetChanged is enough to redraw it.
     */
    MyGridView unreadGrid;
    PersonGridAdapter unreadAdapter;
    MyGridView readGrid;
    PersonGridAdapter readAdapter;
    MyListView replyList;
    ContactAdapter replyAdapter;

    private TextView tvUnread;
    private TextView tvRead;
    private TextView tvUnreadList, tvReadList, tvReadReplied;

    /**
     * The three lists are created once and handed to the adapters in initViews4, so they must be
     * filled in place rather than replaced. The response parsers only append to them and never
     * clear them, and each screen instance issues one request from onCreate.
     */
    List<HomeSchoolPerson> unreadPersons = new ArrayList<HomeSchoolPerson>();
    List<HomeSchoolPerson> readPersons = new ArrayList<HomeSchoolPerson>();
    List<HomeSchoolPerson> repliedPersons = new ArrayList<HomeSchoolPerson>();

    /**
     * Message 0 refreshes every count and list after a load, and message 1 shows msg.obj as a
     * toast. Both network callbacks reach the views only through these two messages.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    tvUnread.setText("未读  " + unreadPersons.size() + "人");
                    // The overall read total counts both read groups. For example, 3 entries
                    // without a note and 2 with a note show as 已读 5人, while the two list headings
                    // show 3 and 2.
                    int num = readPersons.size() + repliedPersons.size();
                    tvRead.setText("已读  " + num + "人");
                    tvUnreadList.setText("未读名单   " + unreadPersons.size() + "人");
                    tvReadList.setText("已读名单(未备注)   " + readPersons.size() + "人");
                    tvReadReplied.setText("已读名单(有备注)  " + repliedPersons.size() + "人");
                    unreadAdapter.notifyDataSetChanged();
                    readAdapter.notifyDataSetChanged();
                    replyAdapter.notifyDataSetChanged();

                    // Each empty group hides its own grid or list. Only GONE is set here, so a
                    // group that arrives non-empty keeps the visibility it has from the layout.
                    if (unreadPersons.size() == 0)
                        unreadGrid.setVisibility(View.GONE);
                    if (readPersons.size() == 0)
                        readGrid.setVisibility(View.GONE);
                    if (repliedPersons.size() == 0)
                        replyList.setVisibility(View.GONE);
                    break;
                case 1:
                    // msg.obj carries the exception or failure message from the callbacks.
                    String content = (String) msg.obj;
                    Toast.makeText(HuizhiDetailAct.this, content, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_homeschool_huizhi);
        setTitleText("回执详情");
        // Views and adapters must exist before either request starts, because handler message 0
        // writes to the text views and calls notifyDataSetChanged on all three adapters.
        initViews4();
        // A "name" extra equal to "1" selects the detail_fsi_messages request, which sends only
        // message_id. Any other value, including a missing extra, selects the
        // reply_fsi_messages_detail request in initViews, which also sends msg_type and class_id.
        if ("1".equals(getIntent().getStringExtra("name")))
            bindListeners();
        else
            initViews();
    }

    /**
     * 名单
     */
    private void bindListeners() {
        // A new Retrofit instance is built for each call against ap's API URL plus a trailing
        // slash. The scalars converter makes the body arrive as a plain String, which is then
        // parsed by hand with org.json.
        ApiService apiService = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject c = helper.buildCmdRequest("detail_fsi_messages");
        JSONObject p = helper.buildJson("message_id", getIntent().getStringExtra("message_id"));
        // The signature is computed over the combined command and parameter object. The same
        // combined object is serialized as the request payload, together with helper's current
        // time, so all three values describe one request.
        String sign = helper.computeSignature(helper.putCond(c, p));
        apiService.getResponse(helper.putCond(c, p).toString(), helper.getCurrentTime(), sign).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject obj = new JSONObject(body);
                    // Each of the three keys is optional: a missing key leaves its list empty,
                    // which message 0 then reports as 0人 and hides. parentUnreadInfo fills the
                    // unread group.
                    if (obj.has("parentUnreadInfo")) {
                        JSONArray array = obj.getJSONArray("parentUnreadInfo");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject temp = array.getJSONObject(i);
                            HomeSchoolPerson person = new HomeSchoolPerson();
                            person.setAccount_id(JsonUtils.optString(temp, "account_id"));
                            person.setMobile_number(JsonUtils.optString(temp, "mobile_number"));
                            person.setRead_flag(JsonUtils.optString(temp, "read_flag"));
                            person.setStudent_name(JsonUtils.optString(temp, "student_name"));
                            person.setUser_relation(JsonUtils.optString(temp, "user_relation"));
                            person.setUser_relation_name(JsonUtils.optString(temp, "user_relation_name"));
                            person.setContent(JsonUtils.optString(temp, "content"));
                            unreadPersons.add(person);
                        }
                    }
                    // parentUnReplyInfo feeds readPersons, the group shown as read without a note.
                    if (obj.has("parentUnReplyInfo")) {
                        JSONArray array = obj.getJSONArray("parentUnReplyInfo");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject temp = array.getJSONObject(i);
                            HomeSchoolPerson person = new HomeSchoolPerson();
                            person.setAccount_id(JsonUtils.optString(temp, "account_id"));
                            person.setMobile_number(JsonUtils.optString(temp, "mobile_number"));
                            person.setRead_flag(JsonUtils.optString(temp, "read_flag"));
                            person.setStudent_name(JsonUtils.optString(temp, "student_name"));
                            person.setUser_relation(JsonUtils.optString(temp, "user_relation"));
                            person.setUser_relation_name(JsonUtils.optString(temp, "user_relation_name"));
                            person.setContent(JsonUtils.optString(temp, "content"));
                            readPersons.add(person);
                        }
                    }
                    // parentReplyInfo feeds repliedPersons, the read-with-note group shown in the
                    // contact list.
                    if (obj.has("parentReplyInfo")) {
                        JSONArray array = obj.getJSONArray("parentReplyInfo");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject temp = array.getJSONObject(i);
                            HomeSchoolPerson person = new HomeSchoolPerson();
                            person.setAccount_id(JsonUtils.optString(temp, "account_id"));
                            person.setMobile_number(JsonUtils.optString(temp, "mobile_number"));
                            person.setRead_flag(JsonUtils.optString(temp, "read_flag"));
                            person.setStudent_name(JsonUtils.optString(temp, "student_name"));
                            person.setUser_relation(JsonUtils.optString(temp, "user_relation"));
                            person.setUser_relation_name(JsonUtils.optString(temp, "user_relation_name"));
                            person.setContent(JsonUtils.optString(temp, "content"));
                            repliedPersons.add(person);
                        }
                    }

                    // This is reached only when all three arrays parsed. If an exception stops the
                    // loops part way, the entries already added stay in the lists, but message 0
                    // is not sent, so the views are not refreshed with them.
                    Message m = new Message();
                    m.what = 0;
                    handler.sendMessage(m);

                } catch (Exception e) {
                    // A body that is not a JSON object makes the JSONObject constructor throw and
                    // lands here, so a bad response ends in a toast rather than a crash.
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 1;
                    m.obj = e.getMessage();
                    handler.sendMessage(m);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or call failures take the same toast path as parse errors.
                t.printStackTrace();
                Message m = new Message();
                m.what = 1;
                m.obj = t.getMessage();
                handler.sendMessage(m);
            }
        });

    }


    /**
     * 回执名单
     */
    private void initViews4() {
        // Text views for the two totals and the three list headings; all of them are written only
        // by handler message 0.
        tvRead = (TextView) findViewById(R.id.tvyidu);
        tvUnread = (TextView) findViewById(R.id.tvweidu);
        tvUnreadList = (TextView) findViewById(R.id.tvweidumingdan);
        tvReadList = (TextView) findViewById(R.id.tvyidumingdan);
        tvReadReplied = (TextView) findViewById(R.id.tvyiduyou);

        unreadGrid = (MyGridView) findViewById(R.id.weidugridview);
        // The adapters wrap the shared lists directly, so grid positions line up with indexes into
        // unreadPersons and readPersons in the click listeners.
        unreadAdapter = new PersonGridAdapter(HuizhiDetailAct.this, unreadPersons);
        unreadGrid.setAdapter(unreadAdapter);
        unreadGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (!TextUtils.isEmpty(unreadPersons.get(position).getMobile_number())) {

                    // A number containing commas is split, and one dialog is opened per part, all
                    // with the same student name. For example, "a,b" opens two dialogs, one for
                    // "a" and one for "b".
                    if (unreadPersons.get(position).getMobile_number().indexOf(",") != -1) {
                        String[] mobs = unreadPersons.get(position).getMobile_number().split(",");
                        for (String mob : mobs)
                            new SmsOptInDialog2(HuizhiDetailAct.this, mob.toString(), unreadPersons.get(position).getStudent_name()).show();
                    } else {
                        new SmsOptInDialog2(HuizhiDetailAct.this, unreadPersons.get(position).getMobile_number(), unreadPersons.get(position).getStudent_name()).show();
                    }

                } else {
                    // An empty or missing number still opens the dialog, passing that value
                    // unchanged.
                    new SmsOptInDialog2(HuizhiDetailAct.this, unreadPersons.get(position).getMobile_number(), unreadPersons.get(position).getStudent_name()).show();
                }
            }
        });

        readGrid = (MyGridView) findViewById(R.id.yidugridview);
        readAdapter = new PersonGridAdapter(HuizhiDetailAct.this, readPersons);
        readGrid.setAdapter(readAdapter);
        readGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Read entries are not split on commas, so a value holding several numbers reaches
                // the dialog as one string.
                new SmsOptInDialog2(HuizhiDetailAct.this, readPersons.get(position).getMobile_number(), readPersons.get(position).getStudent_name()).show();
            }
        });

        // The with-note group is a plain list with no click listener.
        replyList = (MyListView) findViewById(R.id.lvyidulist);
        replyAdapter = new ContactAdapter(this, repliedPersons);
        replyList.setAdapter(replyAdapter);
    }

    /**
     * 加载回执人员名单
     */
    public void initViews() {
        // Same request shape as bindListeners, but with the reply_fsi_messages_detail command.
        // message_id and class_id come from the intent, and msg_type is fixed to class_to_parents.
        ApiService apiService = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject c = helper.buildCmdRequest("reply_fsi_messages_detail");
        JSONObject p = helper.buildJson("message_id", getIntent().getStringExtra("message_id"), "msg_type", "class_to_parents", "class_id", getIntent().getStringExtra("class_id"));
        String sign = helper.computeSignature(helper.putCond(c, p));
        apiService.getResponse(helper.putCond(c, p).toString(), helper.getCurrentTime(), sign).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject obj = new JSONObject(body);
                    // The parsing below matches bindListeners key for key, so both requests fill
                    // the three groups the same way.
                    if (obj.has("parentUnreadInfo")) {
                        JSONArray array = obj.getJSONArray("parentUnreadInfo");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject temp = array.getJSONObject(i);
                            HomeSchoolPerson person = new HomeSchoolPerson();
                            person.setAccount_id(JsonUtils.optString(temp, "account_id"));
                            person.setMobile_number(JsonUtils.optString(temp, "mobile_number"));
                            person.setRead_flag(JsonUtils.optString(temp, "read_flag"));
                            person.setStudent_name(JsonUtils.optString(temp, "student_name"));
                            person.setUser_relation(JsonUtils.optString(temp, "user_relation"));
                            person.setUser_relation_name(JsonUtils.optString(temp, "user_relation_name"));
                            person.setContent(JsonUtils.optString(temp, "content"));
                            unreadPersons.add(person);
                        }
                    }
                    if (obj.has("parentUnReplyInfo")) {
                        JSONArray array = obj.getJSONArray("parentUnReplyInfo");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject temp = array.getJSONObject(i);
                            HomeSchoolPerson person = new HomeSchoolPerson();
                            person.setAccount_id(JsonUtils.optString(temp, "account_id"));
                            person.setMobile_number(JsonUtils.optString(temp, "mobile_number"));
                            person.setRead_flag(JsonUtils.optString(temp, "read_flag"));
                            person.setStudent_name(JsonUtils.optString(temp, "student_name"));
                            person.setUser_relation(JsonUtils.optString(temp, "user_relation"));
                            person.setUser_relation_name(JsonUtils.optString(temp, "user_relation_name"));
                            person.setContent(JsonUtils.optString(temp, "content"));
                            readPersons.add(person);
                        }
                    }
                    if (obj.has("parentReplyInfo")) {
                        JSONArray array = obj.getJSONArray("parentReplyInfo");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject temp = array.getJSONObject(i);
                            HomeSchoolPerson person = new HomeSchoolPerson();
                            person.setAccount_id(JsonUtils.optString(temp, "account_id"));
                            person.setMobile_number(JsonUtils.optString(temp, "mobile_number"));
                            person.setRead_flag(JsonUtils.optString(temp, "read_flag"));
                            person.setStudent_name(JsonUtils.optString(temp, "student_name"));
                            person.setUser_relation(JsonUtils.optString(temp, "user_relation"));
                            person.setUser_relation_name(JsonUtils.optString(temp, "user_relation_name"));
                            person.setContent(JsonUtils.optString(temp, "content"));
                            repliedPersons.add(person);
                        }
                    }

                    Message m = new Message();
                    m.what = 0;
                    handler.sendMessage(m);

                } catch (Exception e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 1;
                    m.obj = e.getMessage();
                    handler.sendMessage(m);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message m = new Message();
                m.what = 1;
                m.obj = t.getMessage();
                handler.sendMessage(m);
            }
        });
    }


}
