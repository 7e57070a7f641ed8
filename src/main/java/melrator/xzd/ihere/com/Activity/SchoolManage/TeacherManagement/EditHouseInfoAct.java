/*
 * Shows a teacher's personal details, which arrive as a serialized Teacher in the launching
 * intent, and lets the user change them and send the changes to the server. onCreate reads the
 * extras and initView copies the teacher's values into nine edit fields. Tapping a choice field
 * clears that field's option list, sets selectorType, and calls loadOptions; its asynchronous
 * reply fills the list and signals optionsHandler, which opens a picker that writes back into the
 * field. Birth place and native place share a three-wheel address popup. Submit sends a request
 * only when some field differs from the teacher's stored values.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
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

import melrator.xzd.ihere.com.Bean.Options;
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.SelectCity.BaseWheelActivity;
import melrator.xzd.ihere.com.View.SelectCity.WheelView;
import melrator.xzd.ihere.com.View.SelectCity.WheelAdapterView;
import melrator.xzd.ihere.com.View.BirthPickerDialog;
import melrator.xzd.ihere.com.View.BirthDateDialog;
import melrator.xzd.ihere.com.adapter.CityAdapter;

/**
 * Inherits titleText, rightButton, app and the province, city and district data and
 * current-selection fields that this class reads without declaring them.
 */
public class EditHouseInfoAct extends BaseWheelActivity implements View.OnClickListener{

    /**
     * Its getters supply the starting text of every field and are also the baseline that the
     * submit check compares against.
     */
    Teacher teacher;
    String roleType;
    /**
     * Only the exact string "1" shows the right-hand title button and routes its clicks to
     * onClick.
     */
    String modifiable;
    TextView submitButton;

    EditText birthDayEdit;
    EditText birthPlaceEdit;
    EditText countryEdit;
    EditText idCardTypeEdit;
    EditText idCardEdit;
    EditText nativePlaceEdit;
    EditText nationEdit;
    EditText homeAddrEdit;
    EditText maritalStatusEdit;


    /**
     * The extras must be read before initView, because initView reads both teacher and modifiable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_house);
        teacher = (Teacher)this.getIntent().getSerializableExtra("teacher");
        roleType = this.getIntent().getStringExtra("ld");
        modifiable = this.getIntent().getStringExtra("js");
        initView();
    }



    private void initView() {
        titleText.setText("教师信息");
        if(modifiable.equals("1")){
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
            rightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.modification));
        }
        birthDayEdit = (EditText)findViewById(R.id.birth_day);
        birthDayEdit.setOnClickListener(this);

        birthPlaceEdit = (EditText)findViewById(R.id.birth_place);
        birthPlaceEdit.setOnClickListener(this);

        countryEdit = (EditText)findViewById(R.id.country);
        countryEdit.setOnClickListener(this);
        idCardTypeEdit = (EditText)findViewById(R.id.idcard_type);
        idCardTypeEdit.setOnClickListener(this);
        // The ID number field gets no click listener, so unlike the other fields no picker is
        // attached to it.
        idCardEdit = (EditText)findViewById(R.id.IDCard);

        nativePlaceEdit = (EditText)findViewById(R.id.jiguan);
        nativePlaceEdit.setOnClickListener(this);
        nationEdit = (EditText)findViewById(R.id.nation);
        nationEdit.setOnClickListener(this);
        homeAddrEdit = (EditText)findViewById(R.id.home_addr);
        homeAddrEdit.setOnClickListener(this);
        maritalStatusEdit = (EditText)findViewById(R.id.marital_status);
        maritalStatusEdit.setOnClickListener(this);


        // These values are the same ones the submit check compares against, so a field counts as
        // changed only when its text differs from the matching getter.
        birthDayEdit.setText(teacher.getDate_birth());
        birthPlaceEdit.setText(teacher.getPlace_birth());
        countryEdit.setText(teacher.getNationality());
        idCardTypeEdit.setText(teacher.getDocument_type());
        idCardEdit.setText(teacher.getDocument_num());
        nativePlaceEdit.setText(teacher.getNative_place());
        nationEdit.setText(teacher.getNational());
        homeAddrEdit.setText(teacher.getHome_address());
        maritalStatusEdit.setText(teacher.getMarital_status());

        submitButton = (TextView)findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
    }

    /**
     * 1: country
     * 2: ID card type
     * 3: nation
     * 4: marital status
     */
    int selectorType = -1;
    /**
     * Each list holds the options from the latest load for one field. loadOptions appends to it,
     * and submitEdit later searches it to turn the field's text into an option id.
     */
    List<Options> countryOptions = new ArrayList<>();
    List<Options> idCardTypeOptions = new ArrayList<>();
    List<Options> nationOptions = new ArrayList<>();
    List<Options> maritalStatusOptions = new ArrayList<>();
    /**
     * Runs once per loadOptions call, after success, error code or failure alike. selectorType
     * picks which list and field to use; its initial -1 matches no branch. An empty list means the
     * load failed or returned nothing, so a toast replaces the picker. Once the screen is
     * closing, nothing is shown.
     */
    Handler optionsHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(isFinishing() || isDestroyed()) return;

            if(msg.what == 1){
                // The four branches follow one pattern: a non-empty list opens a picker over it,
                // and the string the picker reports replaces that field's text.
                if(selectorType == 1){
                    if(countryOptions.size() > 0){
                        // The listener is attached after show(), so it is in place before any
                        // selection the user can make.
                        BirthPickerDialog pickerDialog = new BirthPickerDialog(EditHouseInfoAct.this, countryOptions);
                        pickerDialog.show();
                        pickerDialog.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String birth) {

                                countryEdit.setText(birth);
                            }
                        });
                    }else {
                        Toast.makeText(EditHouseInfoAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }else if(selectorType == 2){
                    if (idCardTypeOptions.size() > 0){
                        BirthPickerDialog pickerDialog = new BirthPickerDialog(EditHouseInfoAct.this, idCardTypeOptions);
                        pickerDialog.show();
                        pickerDialog.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String birth) {

                                idCardTypeEdit.setText(birth);
                            }
                        });
                    }else {
                        Toast.makeText(EditHouseInfoAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }else if(selectorType == 3){
                    if (nationOptions.size() > 0){
                        BirthPickerDialog pickerDialog = new BirthPickerDialog(EditHouseInfoAct.this, nationOptions);
                        pickerDialog.show();
                        pickerDialog.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String birth) {

                                nationEdit.setText(birth);
                            }
                        });
                    }else {
                        Toast.makeText(EditHouseInfoAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }else if(selectorType == 4){
                    if (maritalStatusOptions.size() > 0){
                        BirthPickerDialog pickerDialog = new BirthPickerDialog(EditHouseInfoAct.this, maritalStatusOptions);
                        pickerDialog.show();
                        pickerDialog.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String birth) {

                                maritalStatusEdit.setText(birth);
                            }
                        });
                    }else {
                        Toast.makeText(EditHouseInfoAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches every click registered in initView, plus the refresh id.
        switch (v.getId()){
            // Opens the password screen with the same Teacher object as an extra.
            case R.id.refresh:
                Intent intent = new Intent(EditHouseInfoAct.this, ResetPasswordAct.class);
                intent.putExtra("teacher",teacher);
                startActivity(intent);
                break;
            case R.id.birth_day:
                // The date the dialog reports is written straight into the birth-day field,
                // replacing the teacher's value.
                BirthDateDialog dateDialog = new BirthDateDialog(EditHouseInfoAct.this,1);
                dateDialog.show();
                dateDialog.setOnDateSelectListener(new BirthDateDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String birth) {
                        birthDayEdit.setText(birth);
                    }
                });

                break;
            // Birth place and native place open the same popup. Its confirm button fills both
            // fields, whichever one was tapped.
            case R.id.birth_place:
                showAddressPicker();
                break;
            case R.id.jiguan:
                showAddressPicker();
                break;
            // Tapping the home address takes no action in this method.
            case R.id.home_addr:
                break;
            // The list is cleared first because loadOptions only appends, so a second tap would
            // otherwise duplicate every option. selectorType is set before the request so that the
            // handler knows which field the reply is for.
            case R.id.country:
                countryOptions.clear();
                selectorType = 1;
                loadOptions("gj",countryOptions);
                break;
            // Same sequence as the country case, with type 2 and the ID-type list.
            case R.id.idcard_type:
                idCardTypeOptions.clear();
                selectorType = 2;
                loadOptions("zjlx",idCardTypeOptions);
                break;
            // Same sequence, with type 3 and the nation list.
            case R.id.nation:
                nationOptions.clear();
                selectorType = 3;
                loadOptions("mz",nationOptions);
                break;
            // Same sequence, with type 4 and the marital-status list.
            case R.id.marital_status:
                maritalStatusOptions.clear();
                selectorType = 4;
                loadOptions("hyzk",maritalStatusOptions);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // All nine fields must equal the teacher's values for the no-change toast to
                // appear. A difference in any one field, including the typed ID number or home
                // address, leads to submitEdit.
                if(teacher.getDate_birth().equals(birthDayEdit.getText().toString())
                        && teacher.getPlace_birth().equals(birthPlaceEdit.getText().toString())
                        && teacher.getNationality().equals(countryEdit.getText().toString())
                        && teacher.getDocument_type().equals(idCardTypeEdit.getText().toString())
                        && teacher.getDocument_num().equals(idCardEdit.getText().toString())
                        && teacher.getNative_place().equals(nativePlaceEdit.getText().toString())
                        && teacher.getNational().equals(nationEdit.getText().toString())
                        && teacher.getHome_address().equals(homeAddrEdit.getText().toString())
                        && teacher.getMarital_status().equals(maritalStatusEdit.getText().toString())
                        ){
                    Toast.makeText(EditHouseInfoAct.this, "当前暂未修改信息!", Toast.LENGTH_LONG).show();
                }else {
                    submitEdit();
                }
                break;
        }
    }

    private WheelView wvProvince;
    private WheelView wvCity;
    private WheelView wvDtrict;
    private TextView btnSure;
    private CityAdapter cityAdapter;
    private CityAdapter districtAdapter;
    private CityAdapter provinceAdapter;

    /**
     * initProvinceData must run before the adapters are built, because it fills provinceNames and
     * the province-to-city and city-to-district maps. The wheels start on the first province and
     * that province's first city.
     */
    private void showAddressPicker() {
        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_time, null);
        initProvinceData();
        btnSure = (TextView) outerView.findViewById(R.id.btn_sure);
        TextView btnCancel = (TextView) outerView.findViewById(R.id.btn_quxiao);
        wvProvince = (WheelView) outerView.findViewById(R.id.wheel1);
        wvCity = (WheelView) outerView.findViewById(R.id.wheel2);
        wvDtrict = (WheelView) outerView.findViewById(R.id.wheel3);
        // 设置可以循环滚动
        wvProvince.setScrollCycle(true);
        wvCity.setScrollCycle(true);

        // The starting adapters index element 0 of the name array and of the first province's
        // cities, so both must be non-empty after initProvinceData.
        provinceAdapter = new CityAdapter(provinceNames, this);
        String[] cities = provinceCityMap.get(provinceNames[0]);
        cityAdapter = new CityAdapter(cities, this);
        String[] districts = cityDistrictMap.get(cities[0]);
        districtAdapter = new CityAdapter(districts,this);

        wvProvince.setAdapter(provinceAdapter);
        wvCity.setAdapter(cityAdapter);
        wvDtrict.setAdapter(districtAdapter);

        wvProvince.setSelection(0, true);
        wvCity.setSelection(0, true);
        wvDtrict.setSelection(0, true);

        // One listener serves all three wheels and tells them apart by reference, as the cascade
        // in wheelListener shows.
        wvProvince.setOnItemSelectedListener(wheelListener);
        wvCity.setOnItemSelectedListener(wheelListener);
        wvDtrict.setOnItemSelectedListener(wheelListener);
        wvProvince.setUnselectedAlpha(0.5f);
        wvCity.setUnselectedAlpha(0.5f);
        wvDtrict.setUnselectedAlpha(0.5f);

        // The final constructor argument makes the popup focusable, so it receives touches and key
        // events while it is open.
        final PopupWindow popupWindow = new PopupWindow(outerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inherited current selections are joined with no separator. For example,
                // province P, city C and district D give "PCD". An empty district adds nothing.
                birthPlaceEdit.setText(currentProvince+currentCity+currentDistrict);
                nativePlaceEdit.setText(currentProvince+currentCity+currentDistrict);

                popupWindow.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        // A background is set together with outside-touchable so that a touch outside the popup
        // dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(outerView, Gravity.BOTTOM, 0, 0);
        // The activity window is dimmed to 70% alpha while the popup is open.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        // Every way of closing the popup (confirm, cancel or an outside touch) ends here, so full
        // alpha is always restored.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Changing the province reloads the cities and then the districts, and changing the city
     * reloads the districts. Changing only the district updates currentDistrict and
     * currentDistrictCode.
     */
    private WheelAdapterView.OnItemSelectedListener wheelListener = new WheelAdapterView.OnItemSelectedListener() {
        @Override
        public void onNothingSelected(WheelAdapterView<?> wheel) {
        }

        @Override
        public void onItemSelected(WheelAdapterView<?> wheel, View itemView, int position, long id) {
            if (wheel == wvProvince) {
                onProvinceChanged();
            } else if (wheel == wvCity) {
                onCityChanged();
            } else if (wheel == wvDtrict) {
                currentDistrict = cityDistrictMap.get(currentCity)[position];
                // The code map is keyed by city name followed directly by district name. For
                // example, city C and district D give the key "CD".
                currentDistrictCode = districtCodeMap.get(currentCity + currentDistrict);
            }
        }
    };

    /**
     * Reads the city wheel's position, takes that entry from the current province's city array,
     * and resets currentDistrict to the first district before rebinding the district wheel.
     */
    private void onCityChanged() {
        int selectedItemPosition = wvCity.getSelectedItemPosition();
        if (provinceCityMap.get(currentProvince).length >= selectedItemPosition) {
            currentCity = provinceCityMap.get(currentProvince)[selectedItemPosition];
            String[] districts = cityDistrictMap.get(currentCity);
            if (districts == null) {
                // A city with no districts gets a single empty entry, so the wheel still has one
                // item and currentDistrict becomes "".
                districts = new String[] { "" };
            }
            currentDistrict = districts[0];
            districtAdapter.setCities(districts);
            wvDtrict.setAdapter(districtAdapter);
        }
    }

    /**
     * Sets currentProvince from the province wheel, rebinds the city wheel, and then calls
     * onCityChanged so that the city and district follow the new province.
     */
    private void onProvinceChanged() {
        int selectedItemPosition = wvProvince.getSelectedItemPosition();
        currentProvince = provinceNames[selectedItemPosition];
        String[] cities = provinceCityMap.get(currentProvince);
        if (cities == null) {
            cities = new String[]{""};
        }
        cityAdapter.setCities(provinceCityMap.get(provinceNames[selectedItemPosition]));
        wvCity.setAdapter(cityAdapter);
        onCityChanged();
    }

//    根据选项，修改信息
    private void submitEdit(){
        // The scalars converter hands the response body over as a raw string, which is parsed by
        // hand below. Retrofit requires the base URL to end with "/", hence the appended slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        final RequestHelper helper = new RequestHelper(app);
        // The text fields and the current school year and term from the user info are always sent.
        // The four choice fields are added below only under conditions.
        JSONObject cmd = helper.buildCmdRequest("edit_teacher_info");
        JSONObject dataJson = helper.buildJson("teacher_id",teacher.getTeacher_id(),"school_year", app.getUserInfo().getCur_school_year(), "school_term",app.getUserInfo().getCur_school_term(),
                "birth_day",birthDayEdit.getText().toString(),"birth_place",birthPlaceEdit.getText().toString(),
                "home_addr",homeAddrEdit.getText().toString(),"IDCard",idCardEdit.getText().toString());
        // A choice field is sent only if its options were loaded on this screen and its text
        // equals an option name. For example, options [{name "A", id "1"}] and text "A" give
        // "country": {"title":"A","value":"1"}. If the text matches no option, the field is left
        // out of the request. If several options match, the last one's id wins.
        if (countryOptions.size() > 0) {
            JSONObject object = new JSONObject();
            try {
                object.put("title",countryEdit.getText().toString());
                boolean hasValue = false;
                for (int i = 0;i < countryOptions.size();i++){
                    if(countryOptions.get(i).getName().equals(countryEdit.getText().toString())){
                        object.put("value",countryOptions.get(i).getId());
                        hasValue = true;
                    }
                }
                if(hasValue){
                    dataJson.put("country",object);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Same rule as for country, sent under "idcard_type".
        if (idCardTypeOptions.size() > 0){
            JSONObject object1 = new JSONObject();
            try {
                object1.put("title",idCardTypeEdit.getText().toString());
                boolean hasValue = false;
                for (int i = 0;i < idCardTypeOptions.size();i++){
                    if(idCardTypeOptions.get(i).getName().equals(idCardTypeEdit.getText().toString())){
                        object1.put("value",idCardTypeOptions.get(i).getId());
                        hasValue = true;
                    }
                }
                if(hasValue){
                    dataJson.put("idcard_type",object1);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Same rule as for country, sent under "nation".
        if (nationOptions.size() > 0){
            JSONObject object2 = new JSONObject();
            try {
                object2.put("title",nationEdit.getText().toString());
                boolean hasValue = false;
                for (int i = 0;i < nationOptions.size();i++){
                    if(nationOptions.get(i).getName().equals(nationEdit.getText().toString())){
                        object2.put("value",nationOptions.get(i).getId());
                        hasValue = true;
                    }
                }
                if(hasValue){
                    dataJson.put("nation",object2);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Same rule as for country, sent under "marital_status".
        if (maritalStatusOptions.size() > 0){
            JSONObject object3 = new JSONObject();
            try {
                object3.put("title",maritalStatusEdit.getText().toString());
                boolean hasValue = false;
                for (int i = 0;i < maritalStatusOptions.size();i++){
                    if(maritalStatusOptions.get(i).getName().equals(maritalStatusEdit.getText().toString())){
                        object3.put("value",maritalStatusOptions.get(i).getId());
                        hasValue = true;
                    }
                }
                if(hasValue){
                    dataJson.put("marital_status",object3);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // The signature is computed over the first putCond result. The request body comes from a
        // second putCond call with the same arguments, and the current time is passed as its own
        // parameter.
        JSONObject sign = helper.putCond(cmd,dataJson);
        String signature = helper.computeSignature(sign);

        Call<String> call = apiService.getResponse(helper.putCond(cmd, dataJson).toString(),helper.getCurrentTime(), signature);
        // The request runs asynchronously. Retrofit on Android delivers the callbacks on the main
        // thread, which is why they can show toasts and call finish directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String responseString = response.body();
                    JSONObject jsonResponse = new JSONObject(responseString);
                    // Code "0" means the edit was accepted: the server message is shown and the
                    // screen closes. Any other code keeps the screen open with the message. A null
                    // or non-JSON body shows a failure toast.
                    if(jsonResponse.getString("code").equals("0")){
                        Toast.makeText(EditHouseInfoAct.this, jsonResponse.getString("msg"), Toast.LENGTH_LONG).show();
                        finish();
                    }else {
                        Toast.makeText(EditHouseInfoAct.this, jsonResponse.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(EditHouseInfoAct.this, "提交失败，请稍后重试!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network or transport failure leaves the screen open with a retry toast.
                t.printStackTrace();
                Toast.makeText(EditHouseInfoAct.this, "提交失败，请稍后重试!", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * 根据tag ，获取下拉选项数据
     */
    private void loadOptions(String tag,final List<Options> options){
        // Builds the same kind of signed request as submitEdit, but its data carries only the tag
        // that names which option set to fetch.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        final RequestHelper helper = new RequestHelper(app);
        JSONObject cmd = helper.buildCmdRequest("get_teacher_info_select");
        JSONObject dataJson = helper.buildJson("tag",tag);

        JSONObject sign = helper.putCond(cmd,dataJson);
        String signature = helper.computeSignature(sign);

        Call<String> call = apiService.getResponse(helper.putCond(cmd, dataJson).toString(),helper.getCurrentTime(), signature);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String responseString = response.body();
                    JSONObject jsonResponse = new JSONObject(responseString);
                    // Each entry in "results" becomes an Options object, with "title" as its name
                    // and "value" as its id, and is appended to the list that the caller passed
                    // and cleared.
                    if(jsonResponse.getString("code").equals("0")){
                        JSONArray selectArray = JsonUtils.optJsonArray(jsonResponse,"results");
                        for (int i = 0;i < selectArray.length();i++){
                            JSONObject object = selectArray.getJSONObject(i);
                            Options options1 = new Options();
                            options1.setName(JsonUtils.optString(object,"title"));
                            options1.setId(JsonUtils.optString(object,"value"));
                            options.add(options1);
                        }

                    }else {
                        // A non-zero code shows the server message. The list then stays empty, so
                        // the handler also shows its no-data toast.
                        Toast.makeText(EditHouseInfoAct.this, jsonResponse.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    // An exception partway through the loop keeps the options already appended.
                    // The handler still runs and shows a picker over that partial list.
                    e.printStackTrace();
                }
                // Sent whether or not parsing succeeded, so while the screen is open the handler
                // always either opens the picker or shows the no-data toast.
                optionsHandler.sendEmptyMessage(1);

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // On a transport failure nothing is added, so the handler finds an empty list and
                // shows the no-data toast.
                optionsHandler.sendEmptyMessage(1);

            }
        });
    }
}
