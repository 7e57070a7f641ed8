/*
 * Lets the user choose where a venue application takes place: either a bookable room from a
 * building, floor and room tree fetched from the server, or a free-text "other" address. onCreate
 * reads the incoming extras, builds the views, then sends the place-list request; its callback
 * fills the shared buildings list and posts message 2 so the handler refreshes the list. The
 * handler is also given to the adapter. Messages 0 and 1 carry a chosen room or an "i&&j"
 * building/floor index pair and rewrite the isSelect flags in the tree. selectMode and
 * selectedFloor hold the current choice, and submit() reads them to start NewCalendarAct with type
 * "1" for "other" or type "2" for a room. Any local broadcast with the
 * "android.intent.action.FINISH" action closes the screen.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Venue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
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
import melrator.xzd.ihere.com.Bean.Building;
import melrator.xzd.ihere.com.Bean.BuildingInfo;
import melrator.xzd.ihere.com.Bean.FloorInfo;
import melrator.xzd.ihere.com.Bean.Venues;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.CustomExpandableListView;
import melrator.xzd.ihere.com.adapter.BuildingExpandableAdapter;

//申请场地  选择其他校园建筑/校外地址
public class SelectVenuesAdrAct extends BaseActivity implements View.OnClickListener {
    /**
     * addressText shows the current choice, otherText is the tappable "other" option, and
     * otherInput takes the free-text address used in that mode.
     */
    TextView addressText, requestText, otherText;
    EditText otherInput;

    BuildingExpandableAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so the callback, the handler and onClick
     * change it in place and then call notifyDataSetChanged. Every level carries an isSelect flag
     * of "1" or "0".
     */
    List<Building> buildings = new ArrayList<>();

    Venues venues;
    CustomExpandableListView expandList;

    /**
     * -1 means nothing is chosen, 0 means a room from the tree, and 1 means the free-text "other"
     * address.
     */
    int selectMode = -1;
    /**
     * Starts as the room passed in under "selectFloorInfo" and is then replaced by taps. It is
     * null when no room is chosen.
     */
    FloorInfo selectedFloor;
    String flags;  //为"1"时一并传递venues

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_venues_address);
        flags = getIntent().getStringExtra("flags");
        selectedFloor = (FloorInfo) getIntent().getSerializableExtra("selectFloorInfo");
        if(flags.equals("1")){
            // venues is read only when flags is "1". submit() forwards it under the same
            // condition, so otherwise it stays null and is never sent.
            venues = (Venues) getIntent().getSerializableExtra("venues");
        }

        // initViews creates the adapter that message 2 refreshes, so it runs before the request is
        // sent.
        initViews();
        loadPlaceList();

        // Expanding one building collapses every other group, so at most one building is open at a
        // time.
        expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int count = expandList.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (i != groupPosition) {
                        expandList.collapseGroup(i);
                    }
                }
            }
        });

        // Registered here and removed in onDestroy, so a finish broadcast only reaches this screen
        // while it exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("android.intent.action.FINISH"));


    }

    /**
     * The scalars converter makes the response body a raw String, which is parsed by hand below.
     * Callbacks are delivered on the main thread, so they may touch views and the list directly.
     */
    private void loadPlaceList() {
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        RequestHelper helper = new RequestHelper(application);
        JSONObject object = new JSONObject();
        object = helper.buildCmdRequest("get_place_list");
        JSONObject params = new JSONObject();
        // The signature is computed over the same command-plus-empty-condition JSON that is sent
        // as the first request argument.
        String data = helper.computeSignature(helper.putCond(object, params));
        Call<String> call = apiService.getResponse(helper.putCond(object, params).toString(), helper.getCurrentTime(), data);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // 结构: 楼 -> 楼层 -> 场地，只保留可预约的场地
                String result = response.body();
                try {
                    JSONObject object = new JSONObject(result);
                    // Any code other than "0" shows the server's msg as a toast and adds nothing
                    // to the list.
                    if (object.getString("code").equals("0")) {
                        JSONArray results = object.getJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject rs = results.getJSONObject(i);
                            Building bd = new Building();
                            bd.setBuilding(rs.getString("building"));
                            bd.setIsSelect("0");
                            JSONArray buildinginfos = rs.getJSONArray("building_info");
                            List<BuildingInfo> buildinginfoss = new ArrayList<>();
                            for (int j = 0; j < buildinginfos.length(); j++) {
                                JSONObject obj = buildinginfos.getJSONObject(j);
                                BuildingInfo bi = new BuildingInfo();
                                bi.setFloor(obj.getString("floor"));
                                bi.setIsSelect("0");

                                JSONArray floor_info = obj.getJSONArray("floor_info");
                                List<FloorInfo> floor_infos = new ArrayList<>();
                                for (int k = 0; k < floor_info.length(); k++) {
                                    JSONObject o = floor_info.getJSONObject(k);
                                    FloorInfo fi = new FloorInfo();
                                    fi.setTeaching_place_id(o.getString("teaching_place_id"));
                                    fi.setPlace_name(o.getString("place_name"));
                                    fi.setBuilding(o.getString("building"));
                                    fi.setBearing(o.getString("bearing"));
                                    fi.setFloor(o.getString("floor"));
                                    fi.setTeaching_place_type_id(o.getString("teaching_place_type_id"));
                                    fi.setTeaching_building_id(o.getString("teaching_building_id"));
                                    fi.setCode(o.getString("code"));
                                    fi.setSeat_count(o.getString("seat_count"));
                                    fi.setCan_order(o.getString("can_order"));
                                    fi.setIs_xingzhengban_place(o.getString("is_xingzhengban_place"));
                                    fi.setIs_zouban_place(o.getString("is_zouban_place"));
                                    fi.setPerson_liable(o.getString("person_liable"));
                                    fi.setCate_names(o.getString("cate_names"));
                                    // A room whose teaching_place_id matches the room passed in
                                    // starts as selected, so the earlier choice shows highlighted.
                                    // selectMode stays -1 here, but submit() still accepts that
                                    // preselected room because it only checks selectedFloor
                                    // outside "other" mode.
                                    if (selectedFloor != null) {
                                        if (selectedFloor.getTeaching_place_id() != null) {
                                            if (selectedFloor.getTeaching_place_id().equals(o.getString("teaching_place_id"))) {
                                                fi.setIsSelect("1");
                                            } else {
                                                fi.setIsSelect("0");
                                            }
                                        } else {
                                            fi.setIsSelect("0");
                                        }
                                    } else {
                                        fi.setIsSelect("0");
                                    }

                                    // Only rooms with can_order "0" are kept. A floor with no kept
                                    // rooms is dropped, and so is a building with no kept floors.
                                    // For example, a building whose two floors hold only can_order
                                    // "1" rooms never appears.
                                    if (o.getString("can_order").equals("0")) {
                                        floor_infos.add(fi);
                                    }

                                }
                                bi.setmList(floor_infos);
                                if (floor_infos.size() > 0) {
                                    buildinginfoss.add(bi);
                                }
                            }
                            bd.setmList(buildinginfoss);
                            if (buildinginfoss.size() > 0) {
                                buildings.add(bd);
                            }
                        }

                    } else {
                        Toast.makeText(SelectVenuesAdrAct.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A parse error stops at the current item. Buildings finished earlier stay in
                    // the list, and message 2 is still sent.
                    e.printStackTrace();
                }
                // Sent on success, on failure and after errors alike, so the list is always
                // refreshed. Results are appended to buildings without clearing it first.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(2);
            }
        });
    }

    private void initViews() {
        expandList = (CustomExpandableListView) findViewById(R.id.select_address_elv);
        // Passing null removes the default expand arrow from each group row.
        expandList.setGroupIndicator(null);
        adapter = new BuildingExpandableAdapter(SelectVenuesAdrAct.this, buildings, handler);
        expandList.setAdapter(adapter);
        setTitleText("选择位置");
        otherInput = (EditText) findViewById(R.id.other);
        addressText = (TextView) findViewById(R.id.address);
        otherText = (TextView) findViewById(R.id.other_text);
        otherText.setOnClickListener(this);
        requestText = (TextView) findViewById(R.id.request);
        requestText.setOnClickListener(this);


        otherInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only in "other" mode does typing update the label. Case 0 sets selectMode to 0
                // before clearing this field, so that clear does not blank the room name just
                // written.
                if (selectMode == 1) {
                    addressText.setText(otherInput.getText().toString());
                }
            }
        });
    }

    /**
     * Created without a looper argument while the activity is constructed, so messages run on the
     * main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    selectedFloor = (FloorInfo) msg.obj;
                    // A room that cannot be ordered is refused with a toast, and selectedFloor is
                    // dropped. Otherwise the whole tree is walked. The matching room toggles: if
                    // unselected it becomes the choice with its name as the label (newlines
                    // removed), and if already selected it is cleared. Every other room is
                    // unselected, so tapping the same room twice leaves nothing chosen.
                    if (selectedFloor.getCan_order().equals("0")) {
                        // Resets the "other" option's colour, since a room tap leaves "other"
                        // mode.
                        otherText.setTextColor(getResources().getColor(R.color.black));
                        for (int i = 0; i < buildings.size(); i++) {
                            for (int j = 0; j < buildings.get(i).getmList().size(); j++) {
                                for (int k = 0; k < buildings.get(i).getmList().get(j).getmList().size(); k++) {
                                    if (selectedFloor.getTeaching_place_id().equals(buildings.get(i).getmList().get(j).getmList().get(k).getTeaching_place_id())) {
                                        if (buildings.get(i).getmList().get(j).getmList().get(k).getIsSelect().equals("0")) {
                                            selectMode = 0;
                                            buildings.get(i).getmList().get(j).getmList().get(k).setIsSelect("1");
                                            addressText.setText(buildings.get(i).getmList().get(j).getmList().get(k).getPlace_name().replace("\n", ""));
                                            otherInput.setText("");
                                        } else {
                                            selectMode = -1;
                                            addressText.setText("");
                                            buildings.get(i).getmList().get(j).getmList().get(k).setIsSelect("0");
                                        }
                                    } else {
                                        buildings.get(i).getmList().get(j).getmList().get(k).setIsSelect("0");
                                    }
                                }
                            }
                        }
                        // After a toggle-off there is no valid room, so submit() will ask the user
                        // to choose one.
                        if (selectMode == -1) {
                            selectedFloor = null;
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(SelectVenuesAdrAct.this, "当前选择位置不可预约,请重选!!", Toast.LENGTH_LONG).show();
                        selectedFloor = null;
                    }
                    break;
                case 1:
                    //设置选中的building 以及其子项目
                    String buildingAndFloor = (String) msg.obj;
                    // msg.obj is "groupIndex&&childIndex". For example, "2&&0" marks building 2
                    // and its floor 0 as selected and clears every other building and floor. Room
                    // flags are left untouched.
                    String[] msgs = buildingAndFloor.split("&&");
                    for (int i = 0; i < buildings.size(); i++) {
                        if (i == Integer.parseInt(msgs[0])) {
                            buildings.get(i).setIsSelect("1");
                            for (int j = 0; j < buildings.get(i).getmList().size(); j++) {
                                if (j == Integer.parseInt(msgs[1])) {
                                    buildings.get(i).getmList().get(j).setIsSelect("1");
                                } else {
                                    buildings.get(i).getmList().get(j).setIsSelect("0");
                                }
                            }
                        } else {
                            buildings.get(i).setIsSelect("0");
                            for (int j = 0; j < buildings.get(i).getmList().size(); j++) {
                                buildings.get(i).getmList().get(j).setIsSelect("0");
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;

                case 2:
                    //加载结束，刷新列表
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver cannot call finish on a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.other_text:
                // Switching to "other" highlights this option, sets the label to "其他", and clears
                // isSelect at all three levels. selectedFloor is kept, but submit() ignores it in
                // this mode.
                otherText.setTextColor(getResources().getColor(R.color.actionbarbg));
                selectMode = 1;
                addressText.setText("其他");
                for (int i = 0; i < buildings.size(); i++) {
                    buildings.get(i).setIsSelect("0");
                    for (int j = 0; j < buildings.get(i).getmList().size(); j++) {
                        buildings.get(i).getmList().get(j).setIsSelect("0");
                        for (int k = 0; k < buildings.get(i).getmList().get(j).getmList().size(); k++) {
                            buildings.get(i).getmList().get(j).getmList().get(k).setIsSelect("0");
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.request:
                submit();
                break;
        }
    }

    /**
     * In "other" mode the typed text is sent, or "其他" when the field is empty, so that mode always
     * proceeds. Otherwise selectedFloor must be non-null, which can be the room passed in even if
     * nothing was tapped. This screen stays open after starting NewCalendarAct until the finish
     * broadcast arrives.
     */
    public void submit() {
        if (selectMode == 1) {
            if (!TextUtils.isEmpty(otherInput.getText().toString())) {
                Intent intent = new Intent(SelectVenuesAdrAct.this, NewCalendarAct.class);
                intent.putExtra("type", "1");
                intent.putExtra("flags", flags);
                if(flags.equals("1")){
                    intent.putExtra("venues", venues);
                }
                intent.putExtra("other", otherInput.getText().toString());
                startActivity(intent);
            } else {
                Intent intent = new Intent(SelectVenuesAdrAct.this, NewCalendarAct.class);
                intent.putExtra("type", "1");
                intent.putExtra("other", "其他");
                intent.putExtra("flags", flags);
                if(flags.equals("1")){
                    intent.putExtra("venues", venues);
                }
                startActivity(intent);
            }

        } else {
            if (selectedFloor != null) {
                Intent intent = new Intent(SelectVenuesAdrAct.this, NewCalendarAct.class);
                intent.putExtra("type", "2");
                intent.putExtra("selectFloorInfo", selectedFloor);
                intent.putExtra("flags", flags);
                if(flags.equals("1")){
                    intent.putExtra("venues", venues);
                }
                startActivity(intent);
            } else {
                Toast.makeText(this, "请选择场地!!!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
