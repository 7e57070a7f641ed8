/*
 * A place picker that loads a building, floor and place tree from the server and returns either a
 * chosen place or free text to the caller through setResult. onCreate reads the preselected
 * FloorInfo, builds the views, and then fires the get_place_list request. The response fills the
 * shared buildings list and posts to the handler. The handler refreshes the adapter, toggles the
 * isSelect flags, or shows errors. selectMode records whether the answer is a tree place or typed
 * text, and the request button packages the result according to the caller's "source" extra.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Repair;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.EducationManage.OpenClass.OpenCourseApplicationAct;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Building;
import melrator.xzd.ihere.com.Bean.BuildingInfo;
import melrator.xzd.ihere.com.Bean.FloorInfo;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.View.CustomExpandableListView;
import melrator.xzd.ihere.com.adapter.BuildingExpandableAdapter;

/**
 * Registered as the click listener of other_text and request, so those taps, and the back id if it
 * arrives, dispatch through onClick.
 */
public class SelectAddressAct extends BaseActivity implements View.OnClickListener {
    /**
     * Shared tree: the adapter holds this same list instance, the network callback appends to it,
     * and every selection change edits its string isSelect flags ("0"/"1") in place. That is why
     * each change is followed by notifyDataSetChanged.
     */
    List<Building> buildings=new ArrayList<>();
    CustomExpandableListView buildingListView;
    BuildingExpandableAdapter addressAdapter;
    EditText other;
    TextView address;
    TextView other_text;
    TextView request;
    /**
     * Seeded from the caller's selectFloorInfo extra and replaced in handler case 0; returned when
     * selectMode is not 1. Its teaching_place_id is read directly during parsing and in case 0, so
     * it must be non-null by then.
     */
    FloorInfo selectedFloor;

    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // msg.obj must be a FloorInfo. Matching is by teaching_place_id over every
                    // building and floor, so it is the tree's own objects whose flags change.
                    selectedFloor= (FloorInfo) msg.obj;
                    other_text.setTextColor(getResources().getColor(R.color.black));
                    for (int i=0;i<buildings.size();i++){
                        for (int j=0;j<buildings.get(i).getmList().size();j++){
                            for (int k=0;k<buildings.get(i).getmList().get(j).getmList().size();k++){
                                if (selectedFloor.getTeaching_place_id().equals(buildings.get(i).getmList().get(j).getmList().get(k).getTeaching_place_id())){
                                    // Toggle rule: tapping an unselected place selects it and
                                    // clears every other place. Tapping the selected one again
                                    // unselects it, but selectedFloor and the address text stay as
                                    // they were.
                                    if (buildings.get(i).getmList().get(j).getmList().get(k).getIsSelect().equals("0")){
                                        // selectMode must become 0 before other.setText("").
                                        // Otherwise the TextWatcher, which copies other into
                                        // address in mode 1, would overwrite the place name just
                                        // shown with an empty string.
                                        selectMode=0;
                                        buildings.get(i).getmList().get(j).getmList().get(k).setIsSelect("1");
                                        // Line breaks in place_name are removed before the name is
                                        // shown.
                                        address.setText(buildings.get(i).getmList().get(j).getmList().get(k).getPlace_name().replace("\n",""));
                                        other.setText("");
                                    }else{
                                        buildings.get(i).getmList().get(j).getmList().get(k).setIsSelect("0");
                                    }
                                }else{
                                    buildings.get(i).getmList().get(j).getmList().get(k).setIsSelect("0");
                                }
                            }
                        }
                    }
                    addressAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    String obj1= (String) msg.obj;
                    // Example: "2&&0" sets building 2 and its floor 0 to "1", and every other
                    // building and all their floors to "0". Place flags are not touched, and a
                    // non-numeric part makes parseInt throw.
                    String[] ids=obj1.split("&&");//ids[0] 为父元素位置，ids[1]为子元素位置
                    for (int i=0;i<buildings.size();i++){
                        if (i==Integer.parseInt(ids[0])){
                            buildings.get(i).setIsSelect("1");
                            for (int j=0;j<buildings.get(i).getmList().size();j++){
                                if (j==Integer.parseInt(ids[1])){
                                    buildings.get(i).getmList().get(j).setIsSelect("1");
                                }else{
                                    buildings.get(i).getmList().get(j).setIsSelect("0");
                                }
                            }
                        }else{
                            buildings.get(i).setIsSelect("0");
                            for (int j=0;j<buildings.get(i).getmList().size();j++){
                                buildings.get(i).getmList().get(j).setIsSelect("0");
                            }
                        }
                    }
                    addressAdapter.notifyDataSetChanged();
                    break;
                // Posted once parsing has filled buildings, so the list appears with any
                // preselected place already flagged.
                case 2:
                    addressAdapter.notifyDataSetChanged();
                    break;
                // Text comes from the server's msg, an exception message, or a Retrofit failure.
                case 3:
                    String obj= (String) msg.obj;
                    Toast.makeText(SelectAddressAct.this,obj,Toast.LENGTH_LONG).show();
                    break;
                    default:
                        break;
            }
        }
    };

    /**
     * -1 means nothing chosen on this screen yet, 0 means a tree place was tapped, 1 means "other"
     * text mode. Only 1 changes what initViews returns.
     */
    int selectMode=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_address);
        Intent intent=getIntent();
        selectedFloor= (FloorInfo) intent.getSerializableExtra("selectFloorInfo");

        // Must run before bindListeners: the adapter, address and other_text that the response
        // path and handler touch are created here.
        initViews10();
        bindListeners();
        // Accordion behaviour: expanding one building collapses every other group, so at most one
        // stays open.
        buildingListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                int groupCount = buildingListView.getExpandableListAdapter().getGroupCount();
                for (int j = 0; j < groupCount; j++) {
                    if (j!=i){
                        buildingListView.collapseGroup(j);//关闭除了当前展开的组之外的其它组
                    }
                }
            }
        });
    }

    /**
     * Despite its name, this sends the get_place_list request. The scalars converter returns the
     * raw body string, which is parsed by hand below.
     */
    private void bindListeners() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(ap);
        JSONObject baseRequest = helper.buildCmdRequest("get_place_list");
        JSONObject cond = new JSONObject();
        // The signature is computed over the request with cond attached. The same combination is
        // then serialized as the body and sent with the current time, and the three travel
        // together.
        String signature = helper.computeSignature(helper.putCond(baseRequest, cond));

        String baseRequestJson = helper.putCond(baseRequest, cond).toString();
        String currentTime = helper.getCurrentTime();
        Call<String> call = apiService.getResponse(baseRequestJson, currentTime, signature);

        // enqueue runs asynchronously, and results reach the UI only through handler messages.
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Code "0" means success; any other code shows the server's msg instead of
                    // building the tree.
                    if (jsonObject.getString("code").equals("0")){
                        JSONArray jsonArray=jsonObject.getJSONArray("results");
                        // Nesting is results[] → building_info[] → floor_info[], mirrored as
                        // Building → BuildingInfo → FloorInfo. Every flag starts at "0" except the
                        // place matching the preselected id.
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jo=jsonArray.getJSONObject(i);
                            Building building=new Building();
                            building.setBuilding(jo.getString("building"));
                            building.setIsSelect("0");
                            JSONArray jsonArray2=jo.getJSONArray("building_info");
                            List<BuildingInfo> buildingInfos=new ArrayList<>();
                            for (int j=0;j<jsonArray2.length();j++){
                                JSONObject jo2=jsonArray2.getJSONObject(j);
                                BuildingInfo buildingInfo=new BuildingInfo();
                                buildingInfo.setFloor(jo2.getString("floor"));
                                buildingInfo.setIsSelect("0");
                                JSONArray jsonArray3=jo2.getJSONArray("floor_info");
                                List<FloorInfo> floorInfos=new ArrayList<>();
                                for (int k=0;k<jsonArray3.length();k++){
                                    JSONObject jo3=jsonArray3.getJSONObject(k);
                                    FloorInfo floorInfo=new FloorInfo();
                                    floorInfo.setTeaching_place_id(jo3.getString("teaching_place_id"));
                                    floorInfo.setPlace_name(jo3.getString("place_name"));
                                    floorInfo.setBuilding(jo3.getString("building"));
                                    floorInfo.setBearing(jo3.getString("bearing"));
                                    floorInfo.setFloor(jo3.getString("floor"));
                                    floorInfo.setTeaching_place_type_id(jo3.getString("teaching_place_type_id"));
                                    floorInfo.setTeaching_building_id(jo3.getString("teaching_building_id"));
                                    floorInfo.setCode(jo3.getString("code"));
                                    floorInfo.setSeat_count(jo3.getString("seat_count"));
                                    floorInfo.setCan_order(jo3.getString("can_order"));
                                    floorInfo.setIs_xingzhengban_place(jo3.getString("is_xingzhengban_place"));
                                    floorInfo.setIs_zouban_place(jo3.getString("is_zouban_place"));
                                    // With no preselected id, nothing in the tree starts selected.
                                    if (selectedFloor.getTeaching_place_id()!=null){
                                        if (selectedFloor.getTeaching_place_id().equals(jo3.getString("teaching_place_id"))){
                                            floorInfo.setIsSelect("1");
                                        }else{
                                            floorInfo.setIsSelect("0");
                                        }
                                    }else{
                                        floorInfo.setIsSelect("0");
                                    }
                                    floorInfos.add(floorInfo);
                                }
                                buildingInfo.setmList(floorInfos);
                                buildingInfos.add(buildingInfo);
                            }
                            building.setmList(buildingInfos);
                            buildings.add(building);
                        }
                        // The refresh is posted only after the whole tree has been built; a
                        // partial parse never reaches what 2.
                        Message message=new Message();
                        message.what=2;
                        handler.sendMessage(message);
                    }else{
                        Message message=new Message();
                        message.what=3;
                        message.obj=jsonObject.getString("msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message=new Message();
                    message.what=3;
                    message.obj=e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message=new Message();
                message.what=3;
                message.obj=t.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    private void initViews10() {
        buildingListView= (CustomExpandableListView) findViewById(R.id.select_address_elv);
        // Passing null removes the default expand arrow from groups.
        buildingListView.setGroupIndicator(null);
        // The adapter gets the same buildings list and the handler, so the handler's flag edits
        // show up on notifyDataSetChanged.
        addressAdapter=new BuildingExpandableAdapter(this,buildings,handler);
        buildingListView.setAdapter(addressAdapter);
        setTitleText("选择位置");

        other= (EditText) findViewById(R.id.other);
        address= (TextView) findViewById(R.id.address);
        other_text= (TextView) findViewById(R.id.other_text);
        other_text.setOnClickListener(this);
        request= (TextView) findViewById(R.id.request);
        request.setOnClickListener(this);

        other.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only in mode 1 does typing update address; in modes -1 and 0 typed text is not
                // shown there.
                switch (selectMode){
                    case 1:
                        address.setText(other.getText().toString());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back returns type "0", meaning no choice. Source "0" targets ApplyAct and anything else
        // OpenCourseApplicationAct. The intent is only carried as result data with code 3, which
        // every exit path uses.
        switch (v.getId()){
            case R.id.back:
                Intent intent=getIntent();
                if (intent.getStringExtra("source").equals("0")){
                    Intent intent1=new Intent(SelectAddressAct.this,ApplyAct.class);
                    intent1.putExtra("type","0");
                    setResult(3, intent1);
                    finish();
                }else{
                    Intent intent1=new Intent(SelectAddressAct.this,OpenCourseApplicationAct.class);
                    intent1.putExtra("type","0");
                    setResult(3, intent1);
                    finish();
                }
                break;
            case R.id.other_text:
                // Entering free-text mode highlights other_text and clears flags at all three
                // levels so no place looks chosen. selectedFloor itself is kept but is ignored
                // while selectMode is 1.
                other_text.setTextColor(getResources().getColor(R.color.actionbarbg));
                selectMode=1;
                for (int i=0;i<buildings.size();i++){
                    buildings.get(i).setIsSelect("0");
                    for (int j=0;j<buildings.get(i).getmList().size();j++){
                        buildings.get(i).getmList().get(j).setIsSelect("0");
                        for (int k=0;k<buildings.get(i).getmList().get(j).getmList().size();k++){
                            buildings.get(i).getmList().get(j).getmList().get(k).setIsSelect("0");
                        }
                    }
                }
                addressAdapter.notifyDataSetChanged();
                break;
            case R.id.request:
                initViews();
                break;
        }
    }

    /**
     * Builds and returns the result. The "source" extra picks the target class as in the back
     * case. Mode 1 returns type "1" with the typed text, or "其他" when it is empty. Any other mode
     * returns type "2" with selectedFloor, which is still the caller's original place if none was
     * tapped.
     */
    public void initViews(){
        Intent intent=getIntent();
        if (intent.getStringExtra("source").equals("0")){
            if (selectMode==1){
                if (!TextUtils.isEmpty(other.getText().toString())){
                    Intent intent1=new Intent(this,ApplyAct.class);
                    intent1.putExtra("type","1");
                    intent1.putExtra("other",other.getText().toString());
                    setResult(3, intent1);
                    finish();
                }else{
                    Intent intent1=new Intent(this,ApplyAct.class);
                    intent1.putExtra("type","1");
                    intent1.putExtra("other","其他");
                    setResult(3, intent1);
                    finish();
                }
            }else{
                Intent intent2=new Intent(this,ApplyAct.class);
                intent2.putExtra("type","2");
                intent2.putExtra("selectFloorInfo",selectedFloor);
                setResult(3, intent2);
                finish();
            }
        }else{
            // Same branching as above for the non-"0" source; only the target class differs.
            if (selectMode==1){
                if (!TextUtils.isEmpty(other.getText().toString())){
                    Intent intent1=new Intent(this,OpenCourseApplicationAct.class);
                    intent1.putExtra("type","1");
                    intent1.putExtra("other",other.getText().toString());
                    setResult(3, intent1);
                    finish();
                }else{
                    Intent intent1=new Intent(this,OpenCourseApplicationAct.class);
                    intent1.putExtra("type","1");
                    intent1.putExtra("other","其他");
                    setResult(3, intent1);
                    finish();
                }
            }else{
                Intent intent2=new Intent(this,OpenCourseApplicationAct.class);
                intent2.putExtra("type","2");
                intent2.putExtra("selectFloorInfo",selectedFloor);
                setResult(3, intent2);
                finish();
            }
        }
    }
}
