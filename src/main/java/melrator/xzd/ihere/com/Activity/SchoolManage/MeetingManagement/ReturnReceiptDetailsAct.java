/*
 * Shows one meeting's attendees in an expandable list, either grouped by reply status or by
 * sign-in status depending on the "type" intent extra. onCreate picks the mode and starts one
 * signed request through ApiService; the callback sorts each returned person into a per-group
 * list, appends those lists to groupData in a fixed order and writes a summary into statusText. It
 * then posts message 0 to the handler, which builds the adapter and expands every group; any error
 * posts message 1, which shows a toast. Group toggles are written to the "meeting_el" preferences,
 * keyed by group position.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.adapter.ReturnExpandableAdapter;

public class ReturnReceiptDetailsAct extends BaseActivity {

    ExpandableListView returnMeetingList;
    /**
     * One inner list per group, each holding one map per person; the loaders append groups in a
     * fixed order, so a group's index here is its position in the list view.
     */
    List<List<HashMap<String, String>>> groupData;
    ReturnExpandableAdapter adapter;
    String meetingListId;
    TextView statusText;
    private SharedPreferences prefs;
    /**
     * Number of people expected at the meeting, as text, taken from the "num" extra in sign-in
     * mode; it stays "0" in reply mode.
     */
    String expectedCount = "0";
    /**
     * Message 0 means groupData is filled and can be shown; message 1 carries a text in obj to
     * show as a toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The adapter is created only once a load has succeeded, so it always sees the
                    // finished groups and the current receiptType.
                    adapter = new ReturnExpandableAdapter(ReturnReceiptDetailsAct.this, groupData, receiptType);
                    returnMeetingList.setAdapter(adapter);
                    // Every group starts expanded, whatever state was saved earlier.
                    for (int i=0;i<groupData.size();i++) {
                        returnMeetingList.expandGroup(i);
                    }
                    break;

                case 1:
                    String info = (String) msg.obj;
                    Toast.makeText(ReturnReceiptDetailsAct.this, info, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * Reply-mode groups, filled from the "no_read", "no_replay" and "replay" parts of the response
     * and shown in the order unread, unreplied, replied.
     */
    List<HashMap<String, String>> unreadList = new ArrayList<HashMap<String, String>>();
    List<HashMap<String, String>> repliedList = new ArrayList<HashMap<String, String>>();
    List<HashMap<String, String>> unrepliedList = new ArrayList<HashMap<String, String>>();

    // 已签到人员
    List<HashMap<String, String>> signedInList = new ArrayList<HashMap<String, String>>();
    // 请假人员
    List<HashMap<String, String>> leaveList = new ArrayList<HashMap<String, String>>();
    // 迟到人员
    List<HashMap<String, String>> lateList = new ArrayList<HashMap<String, String>>();
    // 旷会人员
    List<HashMap<String, String>> absentList = new ArrayList<HashMap<String, String>>();

    /**
     * "0" selects reply details; any other value selects sign-in details.
     */
    String receiptType;
    /**
     * Column name to column index, rebuilt from each sign-in response.
     */
    private HashMap<String, Integer> col = new HashMap<String, Integer>();
    /**
     * Sign-in rows as parsed from the response, read cell by cell by row index and column name
     * through col.
     */
    public String[][] rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_return_details);
        // receiptType is used without a null check here and in the click listener, so the starting
        // intent must carry a "type" extra.
        receiptType = getIntent().getStringExtra("type");
        groupData = new ArrayList<List<HashMap<String, String>>>();
        statusText = (TextView) findViewById(R.id.text);
        meetingListId = getIntent().getStringExtra("meeting_list_id");
        prefs = getSharedPreferences("meeting_el", MODE_PRIVATE);
        returnMeetingList = (ExpandableListView) findViewById(R.id.return_meeting_el);
        returnMeetingList.setGroupIndicator(null);
        // 选项中的分组关闭、展开
        returnMeetingList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (receiptType.equals("0")) {
                    // 是否是最后一个的标志
                    if (groupPosition == 2) {
                        // In reply mode group 2 holds the people who replied; returning true
                        // consumes the click, so that group can't be collapsed or expanded by
                        // tapping.
                        return true;
                    } else {
                        // 保存选中/未选中状态 : 1:展开 2:关闭
                        if (parent.isGroupExpanded(groupPosition)) {
                            // The value saved is the state the group is about to take: tapping an
                            // expanded group stores "2" (closed), tapping a closed one stores "1"
                            // (open).
                            prefs.edit().putString(groupPosition + "", "2").commit();
                        } else {
                            prefs.edit().putString(groupPosition + "", "1").commit();
                        }
                        // Returning false lets the list view perform the normal toggle after the
                        // state has been saved.
                        return false;
                    }
                } else {
                    if (groupPosition == 0) {
                        // In sign-in mode the fixed group is index 0, the signed-in people,
                        // because bindListeners adds that list first.
                        return true;
                    } else {
                        // 保存选中/未选中状态 : 1:展开 2:关闭
                        if (parent.isGroupExpanded(groupPosition)) {
                            prefs.edit().putString(groupPosition + "", "2").commit();
                        } else {
                            prefs.edit().putString(groupPosition + "", "1").commit();
                        }
                        return false;
                    }
                }
            }
        });
        // Each mode starts its own request; both leave statusText hidden.
        if (receiptType.equals("0")) {
            setTitleText("回执详情");
            statusText.setVisibility(View.GONE);
            initViews();
        } else {
            setTitleText("签到详情");
            statusText.setVisibility(View.GONE);
            // An empty or missing "num" extra becomes "0", so no "not signed in" count is ever
            // shown for it.
            expectedCount = TextUtils.isEmpty(getIntent().getStringExtra("num")) ? "0" : getIntent().getStringExtra("num");
            bindListeners();
        }
    }

    /**
     * Click handler that closes the screen.
     */
    public void back(View v) {
        finish();
    }

    /**
     * 初始化回执状态的视图
     */
    private void initViews() {
        // The scalars converter makes the response body arrive as a plain String, which the
        // callback parses itself.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()  ;
        ApiService api = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(application);
        // The command name selects the server action; the only condition is the meeting id.
        JSONObject cmdRequest = requestHelper.buildCmdRequest("meeting_replay_detail");
        JSONObject json = requestHelper.buildJson(new String[] { "meeting_list_id", meetingListId });
        JSONObject finalRequest = requestHelper.putCond(cmdRequest, json);
        // The signature is computed over the combined command and condition object.
        String signature = requestHelper.computeSignature(finalRequest);
        // The body, the current time and the signature travel together; the body is built by the
        // same putCond call on the same two objects that were signed.
        Call<String> call = api.getResponse(requestHelper.putCond(cmdRequest, json).toString(), requestHelper.getCurrentTime(), signature);
        // enqueue runs the request in the background, so groupData stays empty until the callback
        // fills it and posts message 0.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseString = response.body();
                try {
                    // Any missing key or body that isn't a JSON object throws here or below, and
                    // the catch turns the exception's message into a toast.
                    JSONObject resultJson = new JSONObject(responseString);
                    JSONObject noReadJson = resultJson.getJSONObject("no_read");

                    // Unread list
                    if (!noReadJson.getString("count").equals("0")) {
                        // The info array is read only when count is not "0", so an empty section
                        // leaves its list empty without touching "info".
                        JSONArray noReadArray = noReadJson.getJSONArray("info");
                        for (int e=0;e<noReadArray.length();e++) {
                            JSONObject n = noReadArray.getJSONObject(e);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("user_id", n.getString("user_id"));
                            map.put("sign_in_date", n.getString("sign_in_date"));
                            map.put("mobile_number", n.getString("mobile_number"));
                            map.put("teacher_name", n.getString("teacher_name"));
                            map.put("teacher_id", n.getString("teacher_id"));
                            unreadList.add(map);
                        }
                    }

                    // Not replied list
                    JSONObject noReplayJson = resultJson.getJSONObject("no_replay");
                    // Same handling as the unread section; these people read the notice but did
                    // not reply.
                    if (!noReplayJson.getString("count").equals("0")) {
                        JSONArray noReplayArray = noReplayJson.getJSONArray("info");
                        for (int a=0;a<noReplayArray.length();a++) {
                            JSONObject u = noReplayArray.getJSONObject(a);
                            HashMap<String, String> mapU = new HashMap<String, String>();
                            mapU.put("user_id", u.getString("user_id"));
                            mapU.put("sign_in_date", u.getString("sign_in_date"));
                            mapU.put("mobile_number", u.getString("mobile_number"));
                            mapU.put("teacher_name", u.getString("teacher_name"));
                            mapU.put("teacher_id", u.getString("teacher_id"));
                            unrepliedList.add(mapU);
                        }
                    }

                    // Replied list
                    JSONObject replayJson = resultJson.getJSONObject("replay");
                    // Replied entries are the only ones that also carry "repmsg", the reply text.
                    if (!replayJson.getString("count").equals("0")) {
                        JSONArray replayArray = replayJson.getJSONArray("info");
                        for (int b=0;b<replayArray.length();b++) {
                            JSONObject m = replayArray.getJSONObject(b);
                            HashMap<String, String> mapM = new HashMap<String, String>();
                            mapM.put("user_id", m.getString("user_id"));
                            mapM.put("sign_in_date", m.getString("sign_in_date"));
                            mapM.put("mobile_number", m.getString("mobile_number"));
                            mapM.put("teacher_name", m.getString("teacher_name"));
                            mapM.put("teacher_id", m.getString("teacher_id"));
                            // Kept under "repmsg" so the adapter can show the reply beside the
                            // person.
                            mapM.put("repmsg", m.getString("repmsg"));
                            repliedList.add(mapM);
                        }
                    }
                    // Adding order fixes the group indices the click listener relies on: 0 unread,
                    // 1 unreplied, 2 replied.
                    groupData.add(unreadList);
                    groupData.add(unrepliedList);
                    groupData.add(repliedList);
                    // Everyone who replied or was recorded as not replying counts as read; for
                    // example 3 replied, 2 unreplied and 4 unread give "已读5人" and "未读4人".
                    String string = "已读" + (repliedList.size() + unrepliedList.size()) + "人     </font><font color='#FE0000'>未读" + unreadList.size() + "人</font>";
                    statusText.setText(Html.fromHtml(string));
                    // A new Message is built for each post.
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = e.getMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.obj = t.getMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 初始化签到状态视图
     */
    private void bindListeners() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()  ;
        ApiService api = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(application);
        // Same request pattern as initViews, with a command that returns the meeting's people and
        // their sign-in status.
        JSONObject cmdRequest = requestHelper.buildCmdRequest("get_meeting_people");
        JSONObject json = requestHelper.buildJson(new String[] { "meeting_list_id", meetingListId });
        JSONObject finalRequest = requestHelper.putCond(cmdRequest, json);
        String signature = requestHelper.computeSignature(finalRequest);
        Call<String> call = api.getResponse(requestHelper.putCond(cmdRequest, json).toString(), requestHelper.getCurrentTime(), signature);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseString = response.body();
                try {
                    JSONObject resultJson = new JSONObject(responseString);
                    // Only code "0" is handled as success; otherwise the server's "msg" text is
                    // shown as a toast.
                    if (resultJson.getString("code").equals("0")) {
                        RequestHelper requestHelper = new RequestHelper(application);
                        // The column map comes first because parseRows needs the column count to
                        // split the rows.
                        col = requestHelper.getColumnIndexMap(responseString);
                        rows = requestHelper.parseRows(col.size(), responseString);
                        // A null or empty result skips the loop, yet the four empty groups are
                        // still added below.
                        if (rows != null) {
                            if (rows.length != 0) {
                                for (int i=0;i<rows.length;i++) {
                                    HashMap<String, String> mapRows = new HashMap<String, String>();
                                    mapRows.put("user_id", requestHelper.getCell(col, rows, i, "user_id"));
                                    mapRows.put("sign_in_date", requestHelper.getCell(col, rows, i, "sign_in_date"));
                                    mapRows.put("mobile_number", requestHelper.getCell(col, rows, i, "mobile_number"));
                                    mapRows.put("teacher_name", requestHelper.getCell(col, rows, i, "teacher_name"));
                                    mapRows.put("teacher_id", requestHelper.getCell(col, rows, i, "teacher_id"));
                                    mapRows.put("sign_in_status", requestHelper.getCell(col, rows, i, "sign_in_status"));
                                    // Per the status comments, 1 is signed in, 4 absent, 2 late
                                    // and 5 on leave; a row with any other status goes into no
                                    // group and is not counted.
                                    if (requestHelper.getCell(col, rows, i, "sign_in_status").equals("1")) {
                                        // 已签到人员
                                        signedInList.add(mapRows);
                                    } else if (requestHelper.getCell(col, rows, i, "sign_in_status").equals("4")) {
                                        // 获取旷会人员
                                        absentList.add(mapRows);
                                    } else if (requestHelper.getCell(col, rows, i, "sign_in_status").equals("2")) {
                                        // 获取迟到人员
                                        lateList.add(mapRows);
                                    } else if (requestHelper.getCell(col, rows, i, "sign_in_status").equals("5")) {
                                        // 获取请假人员
                                        leaveList.add(mapRows);
                                    }
                                }
                            }
                        }
                        // Order fixes the group indices: 0 signed in, 1 on leave, 2 late, 3
                        // absent.
                        groupData.add(signedInList);
                        groupData.add(leaveList);
                        groupData.add(lateList);
                        groupData.add(absentList);
                        StringBuilder statusString = new StringBuilder();
                        // Each part of the summary is added only when its group is not empty.
                        if (signedInList.size() != 0) {
                            statusString.append("已签到" + signedInList.size() + "人    ");
                        }
                        if (leaveList.size() != 0) {
                            statusString.append(" <font color='#F2952B'>请假" + leaveList.size() + "人    </font>");
                        }
                        if (lateList.size() != 0) {
                            statusString.append("<font color='#FE0000'>迟到" + lateList.size() + "人    </font>");
                        }
                        if (absentList.size() != 0) {
                            statusString.append("<font color='#FE0000'> 旷会" + absentList.size() + "人</font>");
                        }

                        // A non-numeric expectedCount throws NumberFormatException here, which the
                        // catch below shows as a toast before anything is displayed.
                        int total = Integer.parseInt(expectedCount);
                        // Current counts everyone in one of the four groups.
                        int current = signedInList.size() + leaveList.size() + lateList.size() + absentList.size();
                        // For example, 20 expected with 12 signed in, 2 on leave, 1 late and 3
                        // absent gives 18 counted and "未签到2人"; when nobody is missing, no such
                        // part is added.
                        if (total > current) {
                            statusString.append("<font color='#FE0000'> 未签到" + (total - current) + "人</font>");
                        }
                        // Html.fromHtml turns the font tags of the summary into styled text.
                        statusText.setText(Html.fromHtml(statusString.toString()));
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else {
                        // The server's own message is shown in place of the list.
                        Message msg = new Message();
                        msg.obj = resultJson.getString("msg");
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Covers JSON errors, a body that won't parse and the number parse above, all
                    // reported by toast.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = e.getMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Same failure path as in initViews: toast only, no groups shown.
                Message msg = new Message();
                msg.obj = t.getMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }
}
