/*
 * Shows the signed-in user's meetings in a list that can be searched, sorted three ways and opened
 * for detail. A refresh broadcast triggers reloadMeetings, which sends a signed request through
 * Retrofit. It turns each returned row into a string map and puts that same map object into both
 * allMeetings and displayedMeetings. The search box rebuilds displayedMeetings from allMeetings,
 * while the three header buttons sort displayedMeetings in place and flip their own order flags.
 * Tapping a row picks a view type from the meeting status and the user's role, then hands the row
 * map to MeetingToSeeAct.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.StringMapHolder;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.MeetingListAdapter;

public class MyMeetingAct extends FragmentActivity implements View.OnClickListener{
    ListView meetingListView;
    /**
     * The adapter is built over this exact list object, so it must be cleared and refilled in
     * place, never reassigned, or the list view would stop seeing updates.
     */
    ArrayList<HashMap<String, String>> displayedMeetings = new ArrayList<>();
    /**
     * Holds every row of the last successful load; filtering reads from it and never changes its
     * order, so a sort applied to the visible list is lost on the next filter.
     */
    ArrayList<HashMap<String, String>> allMeetings = new ArrayList<>(); // 保存所有会议
    TextView meetingTimeButton;
    TextView meetingStatusButton;
    TextView createTimeButton;  // 创建时间按钮
    EditText searchEditText;
    TextView clearButton;
    MeetingListAdapter meetingAdapter;

    /**
     * Receives numbered messages from the load callbacks; only code 1 does anything here: it
     * refreshes the list and marks the meeting-time header as active with the downward sort icon
     * and orange text.
     */
    @SuppressLint("HandlerLeak")  Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    meetingAdapter.notifyDataSetChanged();
                    Drawable drawablea = getResources().getDrawable(R.drawable.pai_xu_xia);
	                /*这一步必须要做,否则不会显示.*/
                    drawablea.setBounds(0, 0, drawablea.getMinimumWidth(), drawablea.getMinimumHeight());
                    meetingTimeButton.setCompoundDrawables(null, null, drawablea, null);
                    meetingTimeButton.setTextColor(getResources().getColor(R.color.orangea));
                    break;
                default:
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.act_all_meeting);

        // The application object supplies the API address and the current user id, which both
        // loading and the item permission check rely on.
        application = (MyApplication) getApplicationContext();
        meetingTimeButton = findViewById(R.id.meeting_time);
        meetingTimeButton.setOnClickListener(this);

        meetingStatusButton = findViewById(R.id.status);
        meetingStatusButton.setOnClickListener(this);

        createTimeButton = findViewById(R.id.by_the_time);
        createTimeButton.setOnClickListener(this);

        searchEditText = findViewById(R.id.edittext);
        clearButton = findViewById(R.id.delPhone);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Filters on every keystroke, so results follow typing without needing Enter; the
            // clear button shows only while the box holds text.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchEditText.getText().toString().length() == 0) {
                    clearButton.setVisibility(View.GONE);
                }
                else
                    clearButton.setVisibility(View.VISIBLE);

                filterMeetings(searchEditText.getText().toString());
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });
        searchEditText.setOnKeyListener(enterKeyListener); //添加事件监听器

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                // Setting the text to empty also fires onTextChanged, which already restores the
                // full list and hides this button, so the list is rebuilt twice per tap.
                searchEditText.setText("");
                filterMeetings(searchEditText.getText().toString());
            }
        });

        meetingListView = (ListView) findViewById(R.id.swipe_target);
        meetingAdapter = new MeetingListAdapter(this,displayedMeetings);
        meetingListView.setAdapter(meetingAdapter);
        // Each tap sends the row's full map, wrapped in a StringMapHolder, under "meeting" with
        // act "0". The type extra comes from meeting_status and the user's role: status 2 gives 0
        // or 1, status 3 gives 2, and any other status gives 3 or 4. In each pair the lower number
        // means the user is the operator or a recorder.
        meetingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONArray recArray;
                // The "-999" id marks the placeholder row added when the server reports no
                // meetings, so taps on it open nothing.
                if (displayedMeetings.get(position).get("meeting_list_id").equals("-999"))
                    return;
                if (displayedMeetings.get(position).get("meeting_status").equals("2")) {
                    boolean has_permission = false;
                    // The user counts as permitted when they are the meeting's operator or appear
                    // among its recorders.
                    if (displayedMeetings.get(position).get("operator").equals(application.getUserInfo().getUserId()))
                        has_permission = true;  // 我发起的会议
	                // recorders holds a JSON array of objects with a user_id, and any match grants
	                // permission. Example: operator "u1", recorders [{"user_id":"u7"}] and current
	                // user u7 give type 0 for a status 2 meeting. If the text does not parse, the
	                // catch keeps whatever the operator check decided.
	                String recs = displayedMeetings.get(position).get("recorders");// 可能有参与
	                try {
		                recArray = new JSONArray(recs);
		                for (int i = 0; i < recArray.length(); i++) {
			                JSONObject perJson;
			                perJson = recArray.getJSONObject(i);
			                if (perJson.getString("user_id").equals(application.getUserInfo().getUserId())) {
				                has_permission = true;
			                }
		                }
	                } catch (Exception e) {
		                e.printStackTrace();
	                }
                    if (has_permission) {
                        Intent intent = new Intent(MyMeetingAct.this, MeetingToSeeAct.class);
                        intent.putExtra("act", "0");
                        intent.putExtra("type", "0");
	                    StringMapHolder stringMapHolder = new StringMapHolder();
	                    stringMapHolder.setMap(displayedMeetings.get(position));
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("meeting", stringMapHolder);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MyMeetingAct.this, MeetingToSeeAct.class);
                        intent.putExtra("act", "0");
                        intent.putExtra("type", "1");

	                    StringMapHolder stringMapHolder = new StringMapHolder();
	                    stringMapHolder.setMap(displayedMeetings.get(position));
	                    Bundle bundle = new Bundle();
	                    bundle.putSerializable("meeting", stringMapHolder);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (displayedMeetings.get(position).get("meeting_status").equals("3")) {
                    Intent intent = new Intent(MyMeetingAct.this, MeetingToSeeAct.class);
                    intent.putExtra("act", "0");
                    intent.putExtra("type", "2");

	                StringMapHolder stringMapHolder = new StringMapHolder();
	                stringMapHolder.setMap(displayedMeetings.get(position));
	                Bundle bundle = new Bundle();
	                bundle.putSerializable("meeting", stringMapHolder);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    boolean has_permission = false;
                    if (displayedMeetings.get(position).get("operator").equals(application.getUserInfo().getUserId()))
                        has_permission = true;
	                String recs = displayedMeetings.get(position).get("recorders");  // 可能有权限
	                try {
		                recArray = new JSONArray(recs);
		                for (int i = 0; i < recArray.length(); i++) {
			                JSONObject perJson;
			                perJson = recArray.getJSONObject(i);
			                if (perJson.getString("user_id").equals(application.getUserInfo().getUserId())) {
				                has_permission = true;
			                }
		                }
	                } catch (Exception e) {
		                e.printStackTrace();
	                }
                    if (has_permission) {
                        Intent intent = new Intent(MyMeetingAct.this, MeetingToSeeAct.class);
                        intent.putExtra("act", "0");
                        intent.putExtra("type", "3");
	                    StringMapHolder stringMapHolder = new StringMapHolder();
	                    stringMapHolder.setMap(displayedMeetings.get(position));
	                    Bundle bundle = new Bundle();
	                    bundle.putSerializable("meeting", stringMapHolder);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MyMeetingAct.this, MeetingToSeeAct.class);
                        intent.putExtra("act", "0");
                        intent.putExtra("type", "4");
	                    StringMapHolder stringMapHolder = new StringMapHolder();
	                    stringMapHolder.setMap(displayedMeetings.get(position));
	                    Bundle bundle = new Bundle();
	                    bundle.putSerializable("meeting", stringMapHolder);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }//end onItemClick
        });
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity. Its onReceive is the only caller of reloadMeetings in this class, so each
        // matching broadcast triggers a fresh load.
        IntentFilter intentFilter = new IntentFilter("com.abc.android.OPEN_CLASS_REFRESH"); // 刷新当前列表
        registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must pair with the registerReceiver in onCreate; leaving it out would leak the receiver
        // along with the destroyed activity.
        unregisterReceiver(refreshReceiver);
    }

    // 刷新当前列表
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
			reloadMeetings();
        }
    };

    // Enter监听
    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        // Enter on the search box only closes the soft keyboard. Returning true consumes the key,
        // so the EditText never receives it. No key action is checked, so both press and release
        // pass through here.
        @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                return true;
            }
            else
                return false;
        }
    };

    MyApplication application;
    /**
     * Order flags, one per header. With 1, the next tap sorts highest or latest first and then
     * sets the flag to 0. With 0, it sorts ascending and sets the flag back to 1, so taps
     * alternate.
     */
    int meetingTimeOrder = 1, statusOrder = 1, createTimeOrder = 1;
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meeting_time:
                // 会议时间排序
                Collections.sort(displayedMeetings, new Comparator() {
                    @Override public int compare(final Object a, final Object b) {
                        return compareByBeginTime((HashMap) a, (HashMap) b);
                    }

                    public int compareByBeginTime(HashMap<String, String> map1, HashMap<String, String> map2) {
	                    if (meetingTimeOrder == 1)
                            return map2.get("beginTime").compareTo(map1.get("beginTime"));
                        else
                            return map1.get("beginTime").compareTo(map2.get("beginTime"));
                    }
                });

                // The icon reflects the sort just applied: the downward icon after a descending
                // sort, the plain one after an ascending sort.
                if (meetingTimeOrder == 1) {
                    // setCompoundDrawables draws with the drawable's own bounds, which are empty
                    // until set, hence setBounds from the minimum size before each assignment.
                    Drawable drawablea = getResources().getDrawable(R.drawable.pai_xu_xia);
                    drawablea.setBounds(0, 0, drawablea.getMinimumWidth(), drawablea.getMinimumHeight());
                    meetingTimeButton.setCompoundDrawables(null, null, drawablea, null);
                    meetingTimeOrder = 0;
                } else {
                    Drawable drawablea = getResources().getDrawable(R.drawable.pai_xu);
                    drawablea.setBounds(0, 0, drawablea.getMinimumWidth(), drawablea.getMinimumHeight());
                    meetingTimeButton.setCompoundDrawables(null, null, drawablea, null);
                    meetingTimeOrder = 1;
                }
                // The other two headers get the grey icon and black text, so only the active sort
                // stands out.
                Drawable drawableb = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawableb.setBounds(0, 0, drawableb.getMinimumWidth(), drawableb.getMinimumHeight());

                meetingStatusButton.setCompoundDrawables(null, null, drawableb, null);
                createTimeButton.setCompoundDrawables(null, null, drawableb, null);

                meetingTimeButton.setTextColor(getResources().getColor(R.color.orangea));
                meetingStatusButton.setTextColor(getResources().getColor(R.color.black));
                createTimeButton.setTextColor(getResources().getColor(R.color.black));

                // Sorting rearranges the shared list in place; this notify makes the list view
                // redraw in the new order.
                meetingAdapter.notifyDataSetChanged();
	            break;
            case R.id.status:
                // 按照当前状态排序
                Collections.sort(displayedMeetings, new Comparator() {
                    @Override public int compare(final Object a, final Object b) {
                        return compareByStatus((HashMap) a, (HashMap) b);
                    }

                    public int compareByStatus(HashMap<String, String> map1, HashMap<String, String> map2) {
	                    if (statusOrder == 1)
                            return Integer.parseInt(map2.get("meeting_status")) - Integer.parseInt(map1.get("meeting_status"));
                        else
                            return Integer.parseInt(map1.get("meeting_status")) - Integer.parseInt(map2.get("meeting_status"));
                    }
                });

                if (statusOrder == 1) {
                    Drawable drawable_status = getResources().getDrawable(R.drawable.pai_xu_xia);
                    drawable_status.setBounds(0, 0, drawable_status.getMinimumWidth(), drawable_status.getMinimumHeight());
                    meetingStatusButton.setCompoundDrawables(null, null, drawable_status, null);
                    statusOrder = 0;
                } else {
                    Drawable drawable_status = getResources().getDrawable(R.drawable.pai_xu);
                    drawable_status.setBounds(0, 0, drawable_status.getMinimumWidth(), drawable_status.getMinimumHeight());
                    meetingStatusButton.setCompoundDrawables(null, null, drawable_status, null);
                    statusOrder = 1;
                }

                // 调整时间排序
                Drawable drawabletime = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawabletime.setBounds(0, 0, drawabletime.getMinimumWidth(), drawabletime.getMinimumHeight());

                meetingTimeButton.setCompoundDrawables(null, null, drawabletime, null);
                createTimeButton.setCompoundDrawables(null, null, drawabletime, null);

                meetingStatusButton.setTextColor(getResources().getColor(R.color.orangea));
                meetingTimeButton.setTextColor(getResources().getColor(R.color.black));
                createTimeButton.setTextColor(getResources().getColor(R.color.black));

                meetingAdapter.notifyDataSetChanged();
	            break;
            case R.id.by_the_time:
                // 创建时间排序
                Collections.sort(displayedMeetings, new Comparator() {
                    @Override public int compare(final Object a, final Object b) {
                        return compareByCreateTime((HashMap) a, (HashMap) b);
                    }

                    public int compareByCreateTime(HashMap<String, String> map1, HashMap<String, String> map2) {
	                    if (createTimeOrder == 1)
                            return map2.get("create_time").compareTo(map1.get("create_time"));
                        else
                            return map1.get("create_time").compareTo(map2.get("create_time"));
                    }
                });

                if (createTimeOrder == 1) {
                    Drawable drawablec = getResources().getDrawable(R.drawable.pai_xu_xia);
                    drawablec.setBounds(0, 0, drawablec.getMinimumWidth(), drawablec.getMinimumHeight());
                    createTimeButton.setCompoundDrawables(null, null, drawablec, null);
                    createTimeOrder = 0;
                } else {
                    Drawable drawablec = getResources().getDrawable(R.drawable.pai_xu);
                    drawablec.setBounds(0, 0, drawablec.getMinimumWidth(), drawablec.getMinimumHeight());
                    createTimeButton.setCompoundDrawables(null, null, drawablec, null);
                    createTimeOrder = 1;
                }

                Drawable drawabled = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawabled.setBounds(0, 0, drawabled.getMinimumWidth(), drawabled.getMinimumHeight());

                meetingTimeButton.setCompoundDrawables(null, null, drawabled, null);
                meetingStatusButton.setCompoundDrawables(null, null, drawabled, null);

                createTimeButton.setTextColor(getResources().getColor(R.color.orangea));
                meetingTimeButton.setTextColor(getResources().getColor(R.color.black));
                meetingStatusButton.setTextColor(getResources().getColor(R.color.black));

                meetingAdapter.notifyDataSetChanged();
	            break;
            default:
	            break;
        }
    }//end  onClick

    // 过滤显示的会议
    private void filterMeetings(String query) {
        // An empty query restores every loaded meeting.
        if (TextUtils.isEmpty(query)) {
            displayedMeetings.clear();
            displayedMeetings.addAll(allMeetings);
        } else {
            displayedMeetings.clear();
            for (HashMap<String, String> meeting : allMeetings) {
                String name = meeting.get("name");
                String beginTime = meeting.get("beginTime");
                String content = meeting.get("content");
                String operator_name = meeting.get("operator_name");
                String create_time = meeting.get("create_time");

                // A row is kept if the query is a case-sensitive substring of its trimmed name,
                // begin time, content, operator name or creation time; one hit is enough. Example:
                // query "10:" keeps any meeting whose begin or creation time contains "10:".
                if (name.trim().contains(query) ||
                        beginTime.trim().contains(query) ||
                        content.trim().contains(query) ||
                        operator_name.trim().contains(query) ||
                        create_time.trim().contains(query)) {
                    displayedMeetings.add(meeting);
                }
            }
        }
        // Guards calls that could run before onCreate has built the adapter.
        if (meetingAdapter != null) {
            meetingAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * Fetches the user's meetings and replaces both lists. The request runs asynchronously, and
	 * all list and view changes happen in its callback.
	 */
	private void reloadMeetings() {
		// The scalars converter delivers the response body as a raw String, which is then parsed
		// as JSON by hand. The appended slash gives the base URL the trailing slash Retrofit
		// requires.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(application.getUrl().getApiUrl() + "/")
				.addConverterFactory(ScalarsConverterFactory.create())
				.build();
		ApiService apiService = retrofit.create(ApiService.class);
		RequestHelper request = new RequestHelper(application);
		// The command asks for meetings whose operator is the current user, with user_type
		// "operator". The signature is computed over the same request-plus-condition JSON that is
		// sent, so both must be built from identical inputs.
		final JSONObject reqHead = request.buildCmdRequest("get_teacher_meeting");

		JSONObject cond = request.buildJson("operator", application.getUserInfo().getUserId(), "user_type", "operator");
		String digest = request.computeSignature(request.putCond(reqHead, cond));
		String json = request.putCond(reqHead, cond).toString();   // 拼接json
		String track = request.getCurrentTime();
		// The request text, a timestamp from getCurrentTime and the signature go out together in
		// one getResponse call.
		Call<String> call = apiService.getResponse(json, track, digest);
		call.enqueue(new retrofit2.Callback<String>() {
			@Override public void onResponse(Call<String> call, Response<String> response) {
				String resHead = response.body();
				try {
					// An empty body posts code 2 and closes the activity.
					if (resHead.length() == 0) {
						Message message = new Message();
						message.obj = "会议信息读取失败!";
						message.what = 2;
						handler.sendMessage(message);
						finish();
					}
					JSONObject obj = new JSONObject(resHead);
					// Code "0" marks success. Both lists are cleared before refilling, so a reload
					// never keeps rows from the previous one.
					if (obj.getString("code").equals("0")) {
						displayedMeetings.clear();
						allMeetings.clear();
						JSONObject results = JsonUtils.optJsonObject(obj, "results");
						String record_count = (String) results.opt("record_count");
						HashMap<String, String> map;
						// With zero records, a single placeholder row is shown through a plain
						// SimpleAdapter bound to name and content only, replacing the meeting
						// adapter.
						if (record_count.equals("0")) {
							map = new HashMap<>();
							map.put("name", "无有效的会议信息");
							map.put("content", "（暂无会议信息）");
							map.put("meeting_list_id", "-999");
							displayedMeetings.add(map);
							SimpleAdapter listAdapter = new SimpleAdapter(
									MyMeetingAct.this,
									displayedMeetings,
									R.layout.meetinglist,
									new String[] { "name", "content" },
									new int[] { R.id.ItemTitle, R.id.ItemText }
							);
							meetingListView.setAdapter(listAdapter);
						} else {
							// Restores the meeting adapter when an earlier empty load swapped in
							// the SimpleAdapter.
							if (meetingListView.getAdapter() != meetingAdapter) {
								meetingListView.setAdapter(meetingAdapter);
							}
							RequestHelper requestHelper = new RequestHelper(application);
							// The size of the key-to-index map from getColumnIndexMap is passed to
							// parseRows as len. getCell then reads one named value from row i
							// using that map.
							HashMap<String, Integer> keysIndex = requestHelper.getColumnIndexMap(resHead);
							int len = keysIndex.size();
							String[][] rowsData = requestHelper.parseRows(len, resHead);
							if (rowsData != null) {
								for (int i = 0; i < rowsData.length; i++) {
									map = new HashMap<>();
									map.put("meeting_list_id", requestHelper.getCell(keysIndex, rowsData, i, "meeting_list_id"));
									map.put("name", requestHelper.getCell(keysIndex, rowsData, i, "name"));
									map.put("meeting_date", requestHelper.getCell(keysIndex, rowsData, i, "meeting_date"));
									map.put("beginTime", requestHelper.getCell(keysIndex, rowsData, i, "beginTime"));
									map.put("endTime", requestHelper.getCell(keysIndex, rowsData, i, "endTime"));
									map.put("content", requestHelper.getCell(keysIndex, rowsData, i, "content"));
									map.put("vote_status", requestHelper.getCell(keysIndex, rowsData, i, "vote_status"));
									map.put("meeting_status", requestHelper.getCell(keysIndex, rowsData, i, "meeting_status"));
									map.put("operator", requestHelper.getCell(keysIndex, rowsData, i, "operator"));
									map.put("qr_code", requestHelper.getCell(keysIndex, rowsData, i, "qr_code"));
									map.put("sign_beginTime", requestHelper.getCell(keysIndex, rowsData, i, "sign_beginTime"));
									map.put("sign_endTime", requestHelper.getCell(keysIndex, rowsData, i, "sign_endTime"));
									map.put("create_time", requestHelper.getCell(keysIndex, rowsData, i, "create_time"));
									map.put("meeting_place", requestHelper.getCell(keysIndex, rowsData, i, "meeting_place"));
									map.put("active_flag", requestHelper.getCell(keysIndex, rowsData, i, "active_flag"));
									map.put("operator_name", requestHelper.getCell(keysIndex, rowsData, i, "operator_name"));
									map.put("recorders", requestHelper.getCell(keysIndex, rowsData, i, "recorders"));
									map.put("dept", requestHelper.getCell(keysIndex, rowsData, i, "dept"));
									map.put("points", requestHelper.getCell(keysIndex, rowsData, i, "points"));
									map.put("is_sms", requestHelper.getCell(keysIndex, rowsData, i, "is_sms"));
									// The category fields sit in their own try, so a failure
									// reading them still lets the row be added without them.
									try {
										map.put("meeting_category", requestHelper.getCell(keysIndex, rowsData, i, "meeting_category"));
										map.put("meeting_category_id", requestHelper.getCell(keysIndex, rowsData, i, "meeting_category_id"));
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The same map object goes into both lists, so a change to a
									// row is seen through either list.
									displayedMeetings.add(map);
									allMeetings.add(map);
								}
							}
						}
						// Code 1 makes the handler refresh the list and highlight the meeting-time
						// header.
						Message message1 = new Message();
						message1.what = 1;
						handler.sendMessage(message1);
					} else {
						// A non-zero code still refreshes the list, then posts the server's msg
						// text under code 2.
						Message message3 = new Message();
						message3.what = 1;
						handler.sendMessage(message3);
						Message message2 = new Message();
						message2.obj = obj.getString("msg");
						message2.what = 2;
						handler.sendMessage(message2);
					}
				} catch (Exception e) {
					// Any parse or lookup failure refreshes the list, then posts a generic error
					// under code 3.
					e.printStackTrace();
					Message message3 = new Message();
					message3.what = 1;
					handler.sendMessage(message3);
					Message message2 = new Message();
					message2.obj = "会议列表获取失败,请重试或联系维护人员进行反馈!";
					message2.what = 3;
					handler.sendMessage(message2);
				}
			}

			// A network failure posts the throwable's message under code 3 and leaves both lists
			// untouched.
			@Override public void onFailure(Call<String> call, Throwable t) {
				Message message2 = new Message();
				message2.what = 3;
				message2.obj = t.getMessage();
				handler.sendMessage(message2);
			}
		});//end  new retrofit2.Callback
	}
}//end main
