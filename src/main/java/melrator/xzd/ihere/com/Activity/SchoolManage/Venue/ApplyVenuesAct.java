/*
 * Lets the user file a new venue-use request, or edit an existing one, depending on the "flag"
 * extra: "0" adds and "1" edits the passed Venues record. onCreate starts an asynchronous fetch of
 * event types and then wires the views. Results come back through the Handler, which fills the
 * spinner (what 1) or reports the submit outcome (what 2). Place and time come from a selector
 * screen through a local broadcast, which the receiver stores in type, date, startTime, endTime,
 * floorInfo and otherPlace for submitApply to read later. An SMS capability flag, read from
 * preferences or fetched from the server, gates the SMS checkbox.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Venue;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Date;
import melrator.xzd.ihere.com.Bean.EventType;
import melrator.xzd.ihere.com.Bean.FloorInfo;
import melrator.xzd.ihere.com.Bean.Venues;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.View.LoadingDialog;

public class ApplyVenuesAct extends BaseActivity implements View.OnClickListener {

    TextView addressView, timeView, applyButton;
    Spinner typeSpinner;
    EditText remarkEdit;
    CheckBox smsCheckBox;
    FloorInfo floorInfo;
    /**
     * Filled only by the receiver, so it stays null until a place and time have been chosen on the
     * selector screen.
     */
    Date date;
    //0：按楼层 1：其他场所
    String type;
    String otherPlace;
    //开始时间
    String startTime;
    //结束时间
    String endTime;
    /**
     * Position chosen in the spinner; it indexes both eventNames and eventTypes, which stay
     * parallel because every parsed item is added to both lists in the same loop step.
     */
    int selectedEventIndex = 0;

    List<String> eventNames = new ArrayList<>();
    List<EventType> eventTypes = new ArrayList<>();
    ArrayAdapter<String> typeAdapter;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Posted after the event-list request answers or its parsing fails, so the adapter
                // is rebuilt from whatever eventNames holds at that point.
                case 1:
                    typeAdapter = new ArrayAdapter<>(ApplyVenuesAct.this, R.layout.item_spinner_venues, eventNames);
                    typeAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
                    typeSpinner.setAdapter(typeAdapter);
                    // An empty list (a non-"0" code, a parse failure or no data) starts the
                    // event-list request again, so the request repeats until at least one name
                    // arrives.
                    if (eventNames.size() == 0) {
                        initViews();
                    }
                    //编辑时选中原有的活动类型
                    if (flag.equals("1")) {
                        // Selection is redone here because the same loop in bindListeners runs
                        // before the asynchronous list has arrived and so finds nothing to match.
                        for (int i = 0; i < eventNames.size(); i++) {
                            if (venues.getEvent_name().equals(eventNames.get(i))) {
                                typeSpinner.setSelection(i);
                            }
                        }
                    }
                    break;
                // Carries the raw body of an add or edit request; the loading dialog is dismissed
                // whichever code comes back.
                case 2:
                    String response2 = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(response2);
                        String code = object.getString("code");
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Code "0" is success: the server message is shown and the screen closes,
                        // while any other code shows the message and keeps the form open for
                        // another try.
                        if (code.equals("0")) {
                            Toast.makeText(ApplyVenuesAct.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(ApplyVenuesAct.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A body that is not valid JSON (including null) still dismisses the
                        // dialog, so the screen is not left blocked.
                        try {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Receives the "android.intent.action.SURE" local broadcast from the selector screen; its
     * extras replace the chosen place and time and redraw both text views.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            type = intent.getStringExtra("type");
            date = (Date) intent.getSerializableExtra("date");
            startTime = intent.getStringExtra("start_time");
            endTime = intent.getStringExtra("end_time");
            // Type "1" is a free-text place: floorInfo is reset to an empty object so values from
            // an earlier floor choice cannot be submitted with it.
            if (type.equals("1")) {
                otherPlace = intent.getStringExtra("other");
                addressView.setText(otherPlace);
                floorInfo = new FloorInfo();
            } else {
                floorInfo = (FloorInfo) intent.getSerializableExtra("selectFloorInfo");
                otherPlace = "";
                // The place name is appended in parentheses only when present, for example
                // building, floor and code followed by "(name)".
                if (!TextUtils.isEmpty(floorInfo.getPlace_name())) {
                    addressView.setText(floorInfo.getBuilding() + floorInfo.getFloor() + floorInfo.getCode() + "(" + floorInfo.getPlace_name() + ")");
                } else {
                    addressView.setText(floorInfo.getBuilding() + floorInfo.getFloor() + floorInfo.getCode());
                }
            }
            // Shown as year-month-day, then start-end; submitApply rebuilds the same date parts
            // with a single time for each of use_begin_time and use_end_time.
            timeView.setText(date.getYear() + "-" + date.getMonth() + "-" + date.getDay() + " " + startTime + "-" + endTime);
        }
    };

    //从上个页面带来的东西
    String flag;
    /**
     * Set only when flag is "1"; every edit path dereferences it, so an edit launch must carry the
     * "venues" extra.
     */
    Venues venues;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_apply_venues);
        // The flag extra is required: a launch without it fails on the equals call just below.
        flag = getIntent().getStringExtra("flag");
        floorInfo = new FloorInfo();
        if (flag.equals("1")) {
            venues = (Venues) getIntent().getSerializableExtra("venues");
            // In edit mode the original place id is copied into floorInfo so the selector screen
            // receives it through "selectFloorInfo".
            floorInfo.setTeaching_place_id(venues.getTeaching_place_id());
        }
        // The event-list request is only enqueued here, so its callback always runs after
        // bindListeners has found the views.
        initViews();
        bindListeners();
    }

    /**
     * Fetches the event type list with a signed "get_event_list" request and an empty body, then
     * always posts what 1 on success or parse error; onFailure posts nothing.
     */
    private void initViews() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject head = helper.buildCmdRequest("get_event_list");
        JSONObject body = new JSONObject();
        // The signature is computed over the same head-and-body object that is sent, so both must
        // be built identically.
        String sign = helper.computeSignature(helper.putCond(head, body));
        Call<String> call = service.getResponse(helper.putCond(head, body).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject o = new JSONObject(json);
                    String code = o.getString("code");
                    if (code.equals("0")) {
                        JSONArray dataArray = JsonUtils.optJsonArray(o, "data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jeson = dataArray.getJSONObject(i);
                            EventType item = new EventType();
                            item.setId(JsonUtils.optString(jeson, "id"));
                            item.setEvent_name(JsonUtils.optString(jeson, "event_name"));
                            item.setRemark(JsonUtils.optString(jeson, "remark"));
                            eventNames.add(JsonUtils.optString(jeson, "event_name"));
                            eventTypes.add(item);
                        }
                    }
                    android.os.Message message = new android.os.Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    android.os.Message message = new android.os.Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Finds the views, wires the listeners, fills the form in edit mode and registers the
     * receiver; unregistering happens in onDestroy.
     */
    private void bindListeners() {
        setTitleText("\u53d1\u8d77\u7533\u8bf7");
        addressView = (TextView) findViewById(R.id.venues_address);
        addressView.setOnClickListener(this);
        timeView = (TextView) findViewById(R.id.venues_time);
        timeView.setOnClickListener(this);
        typeSpinner = (Spinner) findViewById(R.id.venues_type);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedEventIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        applyButton = (TextView) findViewById(R.id.venues_apply);
        applyButton.setOnClickListener(this);
        remarkEdit = (EditText) findViewById(R.id.venues_edit);
        smsCheckBox = (CheckBox) findViewById(R.id.venues_sms_msg);
        // "-1" means no cached value, so the server is asked and smsEnabled stays true until that
        // answer arrives.
        if (SharedPrefsUtil.getPreference("isOpenSms", "-1").equals("-1")) {
            checkSmsStatus();
        } else {
            // A cached "1" enables SMS and any other stored value disables it.
            smsEnabled = SharedPrefsUtil.getPreference("isOpenSms", "1").equals("1") ? true : false;
        }
        smsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // When SMS is enabled, setChecked with the value already held does not fire the
                // listener again; when disabled, the box is forced back to unchecked and a notice
                // is shown.
                if (smsEnabled) {
                    smsCheckBox.setChecked(isChecked);
                } else {
                    smsCheckBox.setChecked(false);
                    Toast.makeText(ApplyVenuesAct.this, "\u5b66\u6821\u6682\u672a\u5f00\u901a\u77ed\u4fe1\u529f\u80fd,\u5982\u9700\u4f7f\u7528\u8bf7\u5f00\u901a!", Toast.LENGTH_LONG).show();
                }
            }
        });
        //如果有来自上个页面的东西，填充进来
        if (flag.equals("1")) {
            // Edit mode pre-fills the form from the Venues record instead of waiting for a
            // broadcast, so type stays null until the user picks a new place.
            titleText.setText("\u7f16\u8f91\u4fee\u6539");
            applyButton.setText("\u63d0\u4ea4");
            addressView.setText(venues.getBuilding() + venues.getFloor() + venues.getPlace_name());
            // The end time is cut from index 11, so a value shaped "yyyy-MM-dd HH:mm" shows only
            // "HH:mm" after the dash; a shorter string would throw here.
            timeView.setText(venues.getBegin_time() + "-" + venues.getEnd_time().substring(11));
            for (int i = 0; i < eventNames.size(); i++) {
                if (venues.getEvent_name().equals(eventNames.get(i))) {
                    typeSpinner.setSelection(i);
                }
            }
            remarkEdit.setText(venues.getRemark());
        }
        // Registered after the views exist because onReceive writes to addressView and timeView
        // directly.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SURE");
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in bindListeners so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Defaults to true, so until checkSmsStatus answers, the checkbox behaves as if SMS were
     * allowed.
     */
    boolean smsEnabled = true;

    /**
     * Sends "check_school_sms_work" with the school id and name; smsEnabled ends up true only when
     * code is "0" and flag is "1". The result is not written back to preferences here.
     */
    private void checkSmsStatus() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject head = helper.buildCmdRequest("check_school_sms_work");
        JSONObject body = helper.buildJson("center_school_id", ap.getSchool().getSchool_id()
                , "center_school_name", ap.getSchool().getSchool_name());
        String sign = helper.computeSignature(helper.putCond(head, body));
        Call<String> call = service.getResponse(helper.putCond(head, body).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject o = new JSONObject(json);
                    String code = o.getString("code");
                    if (code.equals("0")) {
                        if (o.getString("flag").equals("1")) {//为1可以发短信
                            smsEnabled = true;
                        } else {
                            smsEnabled = false;
                        }
                    } else {
                        smsEnabled = false;
                    }
                } catch (Exception e) {
                    // Any parse problem, such as a missing "flag" key, is treated as SMS
                    // unavailable.
                    smsEnabled = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                smsEnabled = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.venues_address:
                Intent selectVenuesIntent = new Intent(ApplyVenuesAct.this, SelectVenuesAdrAct.class);
                // The selector receives the mode under the key "flags" together with the current
                // floorInfo, and in edit mode also the original record.
                selectVenuesIntent.putExtra("flags", flag);
                selectVenuesIntent.putExtra("selectFloorInfo", floorInfo);
                if (flag.equals("1")) {
                    selectVenuesIntent.putExtra("venues", venues);
                }
                startActivity(selectVenuesIntent);
                break;
            case R.id.venues_apply:
                // Both text views must hold text, which in edit mode is already true from the
                // pre-filled record.
                if (!TextUtils.isEmpty(addressView.getText()) && !TextUtils.isEmpty(timeView.getText())) {
                    // Guards the eventTypes.get in submitApply: with an empty list the index 0 is
                    // not below size 0, so submission waits for the event types.
                    if (selectedEventIndex >= eventTypes.size()) {
                        Toast.makeText(ApplyVenuesAct.this, "\u6d3b\u52a8\u7c7b\u578b\u52a0\u8f7d\u4e2d...", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // A new dialog is created on each submit, and the response handling in the
                    // Handler and in submitApply dismisses this instance.
                    loadingDialog = new LoadingDialog(this, "\u6570\u636e\u52a0\u8f7d\u4e2d...");
                    loadingDialog.show();
                    submitApply();
                } else {
                    Toast.makeText(ApplyVenuesAct.this, "\u8bf7\u9009\u62e9\u573a\u5730\u548c\u4f7f\u7528\u65f6\u95f4", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发起和修改点击 提交申请
     */
    private void submitApply() {
        // Flag "0" sends "add_place_apply" with all fields; any other flag sends
        // "edit_place_apply" keyed by the record id.
        if (flag.equals("0")) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ap.getUrl().getApiUrl() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create()).build();
            ApiService service = retrofit.create(ApiService.class);
            RequestHelper helper = new RequestHelper(ap);
            JSONObject head = helper.buildCmdRequest("add_place_apply");
            JSONObject body = helper.buildJson("operator_user_id", ap.getUserInfo().getUserId()
                    , "operator_name", ap.getUserInfo().getName()
                    , "operator_number", ap.getUserInfo().getMobile_number()
                    , "operator_account_id", ap.getAccount()
                    , "event_id", eventTypes.get(selectedEventIndex).getId()
                    , "remark", remarkEdit.getText().toString()
                    , "use_begin_time", date.getYear() + "-" + date.getMonth() + "-" + date.getDay() + " " + startTime
                    , "use_end_time", date.getYear() + "-" + date.getMonth() + "-" + date.getDay() + " " + endTime);
            // The add path reads type, date, startTime and endTime, which only the receiver sets,
            // so it relies on a broadcast having arrived first.
            try {
                if (type.equals("1")) {
                    body.put("teaching_place_id", "0");
                    body.put("place_name", otherPlace);
                    body.put("person_liable", "0");
                } else {
                    body.put("teaching_place_id", floorInfo.getTeaching_place_id());
                    body.put("place_name", floorInfo.getPlace_name());
                    body.put("person_liable", floorInfo.getPerson_liable());
                }
                // In the add path send_sms is set after buildJson, while the edit path sets it
                // inside buildJson; both send "1" or "0".
                if (smsCheckBox.isChecked()) {
                    body.put("send_sms", "1");
                } else {
                    body.put("send_sms", "0");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every body.put above must happen before this point, because a field added after
            // signing would be sent without being covered by the signature.
            String sign = helper.computeSignature(helper.putCond(head, body));
            Call<String> call = service.getResponse(helper.putCond(head, body).toString(), helper.getCurrentTime(), sign);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        // The raw body goes to the Handler as what 2; a null body is handled there
                        // by its catch.
                        String json = response.body();
                        android.os.Message message = new android.os.Message();
                        message.what = 2;
                        message.obj = json;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Errors from dismissing are swallowed so that a failed request never throws
                    // from the callback.
                    t.printStackTrace();
                    try {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception ee) {
                    }
                }
            });
        } else {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ap.getUrl().getApiUrl() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create()).build();
            ApiService service = retrofit.create(ApiService.class);
            RequestHelper helper = new RequestHelper(ap);
            JSONObject head = helper.buildCmdRequest("edit_place_apply");
            // The edit request always carries the id, the operator fields, the event type, the
            // remark and the SMS choice; place and time are added only below.
            JSONObject body = helper.buildJson("id", venues.getId()
                    , "operator_user_id", ap.getUserInfo().getUserId()
                    , "operator_name", ap.getUserInfo().getName()
                    , "operator_number", ap.getUserInfo().getMobile_number()
                    , "operator_account_id", ap.getAccount()
                    , "event_id", eventTypes.get(selectedEventIndex).getId()
                    , "remark", remarkEdit.getText().toString()
                    , "send_sms", smsCheckBox.isChecked() ? "1" : "0"
            );
            try {
                // A null or empty type means no new place was picked, so the original place and
                // times are left out and only person_liable is resent from the record's user ids.
                if (TextUtils.isEmpty(type)) {
                    body.put("person_liable", venues.getUser_ids());
                } else {
                    // After a new pick, the same place mapping as the add path applies: type "1"
                    // sends place id "0" with the free-text name and person_liable "0".
                    if (type.equals("1")) {
                        body.put("teaching_place_id", "0");
                        body.put("place_name", otherPlace);
                        body.put("person_liable", "0");
                    } else {
                        body.put("teaching_place_id", floorInfo.getTeaching_place_id());
                        body.put("place_name", floorInfo.getPlace_name());
                        body.put("person_liable", floorInfo.getPerson_liable());
                    }
                    // Times are rebuilt from the broadcast date, so a new place choice always
                    // resends both the place and the time window.
                    body.put("use_begin_time", date.getYear() + "-" + date.getMonth() + "-" + date.getDay() + " " + startTime);
                    body.put("use_end_time", date.getYear() + "-" + date.getMonth() + "-" + date.getDay() + " " + endTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Signed after the conditional puts so the signature matches the body that is actually
            // sent.
            String sign = helper.computeSignature(helper.putCond(head, body));
            Call<String> call = service.getResponse(helper.putCond(head, body).toString(), helper.getCurrentTime(), sign);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        String json = response.body();
                        android.os.Message message = new android.os.Message();
                        message.what = 2;
                        message.obj = json;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    t.printStackTrace();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }

    }
}
