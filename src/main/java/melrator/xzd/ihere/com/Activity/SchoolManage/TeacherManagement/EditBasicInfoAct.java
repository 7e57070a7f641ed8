/*
 * Shows one teacher's basic record, received as a serialized Teacher extra, and lets the user edit
 * the name, former name, sex, political status and health. Tapping a choice field clears that
 * field's option list, sets pickerType and calls loadOptions. Its network callback fills the list
 * and then signals pickerHandler, which opens a picker dialog over that list. On submit, onClick
 * compares the on-screen values with the Teacher fields this user may change, and calls
 * bindListeners to post a signed edit request only if one of them differs. The "ld" and "js"
 * intent strings decide which fields and buttons are active.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import melrator.xzd.ihere.com.Bean.Options;
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.BirthPickerDialog;

public class EditBasicInfoAct extends BaseActivity implements View.OnClickListener{

    ImageView photoImage;
    TextView industryNoText;
    EditText nameEdit;
    EditText oldNameEdit;
    TextView ageText;
    TextView sexText;
    TextView politicalStatusText;
    TextView healthText;
    TextView titleText7;
    ImageView sexImage;
    ImageView politicalStatusImage;
    ImageView healthImage;

    TextView submitButton;

    /**
     * Comes from the "teacher" intent extra. Its getters fill the views and also act as the
     * baseline that submit compares against. Nothing here writes edits back into it, so the
     * baseline stays at the values the screen opened with. It is also handed on to
     * ResetPasswordAct.
     */
    Teacher teacher;
    /**
     * Taken from the "ld" extra and compared with equals, so the extra must be present. "1" keeps
     * the name editable, makes political status tappable and makes submit compare all five fields.
     */
    String leaderFlag;
    /**
     * Taken from the "js" extra and must be present. "1" shows the refresh button, which opens
     * ResetPasswordAct.
     */
    String roleType;
    // 0 = sex, 1 = political status, 2 = health
    int pickerType = -1;
    /**
     * Built with the default constructor while the activity is constructed, so messages are
     * handled on that thread, where dialogs and toasts are allowed. loadOptions sends what == 1
     * after both success and failure. pickerType is read when the message arrives, so if another
     * field was tapped in between, the dialog opens for the latest tap.
     */
    Handler pickerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if(pickerType == 0) {
                    if(sexOptions.size() > 0) {
                        // Whatever string the dialog returns is written into the text view.
                        // bindListeners later matches that text against option names to find the
                        // id it sends.
                        BirthPickerDialog birthPickerDialog = new BirthPickerDialog(EditBasicInfoAct.this, sexOptions);
                        birthPickerDialog.show();
                        birthPickerDialog.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String birth) {
                                sexText.setText(birth);
                            }
                        });
                    }else{
                        // A failed or empty load reaches this branch, because loadOptions signals
                        // even when no options were added.
                        Toast.makeText(EditBasicInfoAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if(pickerType == 2) {
                    if(healthOptions.size() > 0) {
                        BirthPickerDialog birthPickerDialog = new BirthPickerDialog(EditBasicInfoAct.this, healthOptions);
                        birthPickerDialog.show();
                        birthPickerDialog.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String birth) {
                                healthText.setText(birth);
                            }
                        });
                    }else{
                        Toast.makeText(EditBasicInfoAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if(pickerType == 1) {
                    if(politicalOptions.size() > 0) {
                        BirthPickerDialog birthPickerDialog = new BirthPickerDialog(EditBasicInfoAct.this, politicalOptions);
                        birthPickerDialog.show();
                        birthPickerDialog.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String birth) {
                                politicalStatusText.setText(birth);
                            }
                        });
                    }else{
                        Toast.makeText(EditBasicInfoAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };
    /**
     * These lists are filled only by loadOptions and are cleared on each tap of their field. A
     * list stays empty until its field is tapped, and bindListeners then leaves that field out of
     * the request.
     */
    List<Options> sexOptions = new ArrayList<>();
    List<Options> politicalOptions = new ArrayList<>();
    List<Options> healthOptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_basic);

        // None of the three extras is checked before initViews dereferences them.
        teacher = (Teacher) getIntent().getSerializableExtra("teacher");
        leaderFlag = getIntent().getStringExtra("ld");
        roleType = getIntent().getStringExtra("js");

        initViews();
    }

    private void initViews() {
        titleText.setText("教师信息");
        // titleText and refreshText are inherited from BaseActivity.
        if(roleType.equals("1")){
            refreshText.setVisibility(View.VISIBLE);
            refreshText.setOnClickListener(this);
            refreshText.setBackgroundDrawable(getResources().getDrawable(R.drawable.modification));
        }else{
            refreshText.setVisibility(View.INVISIBLE);
        }

        titleText7 = (TextView) findViewById(R.id.title_name);
        titleText7.setVisibility(View.VISIBLE);

        sexImage = (ImageView) findViewById(R.id.sex_image);
        sexImage.setVisibility(View.VISIBLE);
        politicalStatusImage = (ImageView) findViewById(R.id.political_status_image);
        politicalStatusImage.setVisibility(View.VISIBLE);
        healthImage = (ImageView) findViewById(R.id.health_image);
        healthImage.setVisibility(View.VISIBLE);

        photoImage = (ImageView) findViewById(R.id.image);
        industryNoText = (TextView) findViewById(R.id.industry_no);
        nameEdit = (EditText) findViewById(R.id.name);
        oldNameEdit = (EditText) findViewById(R.id.old_name);
        ageText = (TextView) findViewById(R.id.age);
        sexText = (TextView) findViewById(R.id.sex);
        // Sex and health are always tappable. Political status gets a listener only in the leader
        // branch below.
        sexText.setOnClickListener(this);
        politicalStatusText = (TextView) findViewById(R.id.political_status);
        healthText = (TextView) findViewById(R.id.health);
        healthText.setOnClickListener(this);

        // These texts double as the values submit compares against the Teacher getters. Age is
        // shown but never compared or sent.
        industryNoText.setText(teacher.getIndustry_no());
        nameEdit.setText(teacher.getTeacher_name());
        oldNameEdit.setText(teacher.getTeacher_old_name());
        sexText.setText(teacher.getSex());
        ageText.setText(teacher.getAge());
        politicalStatusText.setText(teacher.getPolitical_landscape());
        healthText.setText(teacher.getHealth());

        // For a non-leader, the name cannot take focus, the political-status arrow is hidden and
        // no click listener is set, so neither value can change on screen.
        if(!leaderFlag.equals("1")){
            nameEdit.setFocusable(false);
            politicalStatusImage.setVisibility(View.GONE);
        }else{
            politicalStatusText.setOnClickListener(this);
        }

        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.refresh:
                Intent intent = new Intent(EditBasicInfoAct.this, ResetPasswordAct.class);
                intent.putExtra("teacher",teacher);
                startActivity(intent);
                break;
            case R.id.sex:
                // loadOptions appends to the list it is given, so clearing first keeps repeated
                // taps from duplicating entries.
                sexOptions.clear();
                pickerType = 0;
                loadOptions("xb", sexOptions);
                break;
            case R.id.political_status:
                politicalOptions.clear();
                pickerType = 1;
                loadOptions("zzmm", politicalOptions);
                break;
            case R.id.health:
                healthOptions.clear();
                pickerType = 2;
                loadOptions("jkzk", healthOptions);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // With ld "1", all five fields are compared, whether or not the teacher is the
                // current user. With any other ld and the user's own record, only former name, sex
                // and health are compared, since the name and political status cannot change on
                // screen. With any other ld and someone else's record, no branch matches and
                // nothing happens, not even a toast. For example, when a leader changes only the
                // health text, the health comparison fails and bindListeners runs.
                if(leaderFlag.equals("1") && app.getUserInfo().getTeacher_id().equals(teacher.getTeacher_id())){
                    if(teacher.getPolitical_landscape().equals(politicalStatusText.getText().toString())
                    && teacher.getTeacher_name().equals(nameEdit.getText().toString())
                    && teacher.getTeacher_old_name().equals(oldNameEdit.getText().toString())
                    && teacher.getSex().equals(sexText.getText().toString())
                    && teacher.getHealth().equals(healthText.getText().toString())){
                        Toast.makeText(this,"当前暂未修改信息!", Toast.LENGTH_LONG).show();
                    }else{
                        bindListeners();
                    }
                }else if(leaderFlag.equals("1")) {
                    if(teacher.getPolitical_landscape().equals(politicalStatusText.getText().toString())
                            && teacher.getTeacher_name().equals(nameEdit.getText().toString())
                            && teacher.getTeacher_old_name().equals(oldNameEdit.getText().toString())
                            && teacher.getSex().equals(sexText.getText().toString())
                            && teacher.getHealth().equals(healthText.getText().toString())){
                        Toast.makeText(this,"当前暂未修改信息!", Toast.LENGTH_LONG).show();
                    }else{
                        bindListeners();
                    }
                }else if(app.getUserInfo().getTeacher_id().equals(teacher.getTeacher_id())){
                    if(teacher.getTeacher_old_name().equals(oldNameEdit.getText().toString())
                            && teacher.getSex().equals(sexText.getText().toString())
                            && teacher.getHealth().equals(healthText.getText().toString())){
                        Toast.makeText(this,"当前暂未修改信息!", Toast.LENGTH_LONG).show();
                    }else{
                        bindListeners();
                    }
                }
                break;
        }
    }

    /**
     * Builds and posts the edit request. Teacher id, the current user's school year and term, the
     * name and the used name are always sent, whether or not they changed.
     */
    private void bindListeners() {
        ApiService api = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(app);
        org.json.JSONObject cond = requestHelper.buildJson(new String[]{"teacher_id", teacher.getTeacher_id(),
                "school_year", app.getUserInfo().getCur_school_year(), "school_term", app.getUserInfo().getCur_school_term(),
                "teacher_name", nameEdit.getText().toString(), "used_name", oldNameEdit.getText().toString()});

        // Adds political_status as {title, value}, where value is the id of the option whose name
        // equals the shown text. The loop does not stop at the first match, so the last matching
        // option wins. The object is added only when a match is found. For example, options [{name
        // "X", id "7"}] with text "X" give {"title":"X","value":"7"}. If the text matches no
        // option, the field is omitted. An exception is only printed, and the request still goes
        // out without this field.
        if(politicalOptions.size() > 0){
            JSONObject jo = new JSONObject();
            try {
                jo.put("title",politicalStatusText.getText().toString());
                boolean flag = false;
                for(int i=0;i<politicalOptions.size();i++){
                    if(politicalOptions.get(i).getName().equals(politicalStatusText.getText().toString())){
                        jo.put("value",politicalOptions.get(i).getId());
                        flag = true;
                    }
                }
                if(flag){
                    cond.put("political_status",jo);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Uses the same matching and omission rules as political status, keyed "sex".
        if(sexOptions.size() > 0){
            JSONObject jo = new JSONObject();
            try {
                jo.put("title",sexText.getText().toString());
                boolean flag = false;
                for(int i=0;i<sexOptions.size();i++){
                    if(sexOptions.get(i).getName().equals(sexText.getText().toString())){
                        jo.put("value",sexOptions.get(i).getId());
                        flag = true;
                    }
                }
                if(flag){
                    cond.put("sex",jo);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Uses the same matching and omission rules, keyed "health".
        if(healthOptions.size() > 0){
            JSONObject jo = new JSONObject();
            try {
                jo.put("title",healthText.getText().toString());
                boolean flag = false;
                for(int i=0;i<healthOptions.size();i++){
                    if(healthOptions.get(i).getName().equals(healthText.getText().toString())){
                        jo.put("value",healthOptions.get(i).getId());
                        flag = true;
                    }
                }
                if(flag){
                    cond.put("health",jo);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The cond object is attached under the edit_teacher_info command, and the signature is
        // computed over the combined object. The signature is sent with the body and the current
        // time.
        JSONObject json = requestHelper.buildCmdRequest("edit_teacher_info");
        JSONObject jsonObject1 = requestHelper.putCond(json, cond);
        String signature = requestHelper.computeSignature(jsonObject1);
        retrofit2.Call<String> loader = api.getResponse(requestHelper.putCond(json, cond).toString(), requestHelper.getCurrentTime(), signature);
        loader.enqueue(new retrofit2.Callback<String>(){
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit returns a null body for a non-success HTTP status. Parsing it then
                // throws, which ends in the catch block and its failure toast.
                String responseStr = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // Code "0" means success: the server message is shown and the activity closes.
                    // Any other code shows the server message and keeps the screen open, so the
                    // user can retry.
                    if(jsonObject.getString("code").equals("0")){
                        Toast.makeText(EditBasicInfoAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        Toast.makeText(EditBasicInfoAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(EditBasicInfoAct.this, "提交失败!", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }

    /**
     * The tag selects which option set the server returns; onClick passes "xb", "zzmm" or "jkzk".
     * Results are appended to the list given, so the caller must clear it first.
     */
    private void loadOptions(String tag,List<Options> options) {
        ApiService api = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(app);
        org.json.JSONObject cond = requestHelper.buildJson(new String[]{"tag", tag});
        JSONObject json = requestHelper.buildCmdRequest("get_teacher_info_select");
        JSONObject jsonObject1 = requestHelper.putCond(json, cond);
        String signature = requestHelper.computeSignature(jsonObject1);
        retrofit2.Call<String> loader = api.getResponse(requestHelper.putCond(json, cond).toString(), requestHelper.getCurrentTime(), signature);
        loader.enqueue(new retrofit2.Callback<String>(){

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseStr = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    if(jsonObject.getString("code").equals("0")){
                        // Each result's "title" becomes the option name shown in the picker, and
                        // its "value" becomes the id that bindListeners sends.
                        JSONArray jsonArray = JsonUtils.optJsonArray(jsonObject, "results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Options options1 = new Options();
                            options1.setName(JsonUtils.optString(object, "title"));
                            options1.setId(JsonUtils.optString(object, "value"));
                            options.add(options1);
                        }
                    }else{
                        Toast.makeText(EditBasicInfoAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The signal is sent after parsing whether or not parsing succeeded, and the
                // handler decides from the list size.
                Message msg = new Message();
                msg.what = 1;
                pickerHandler.sendMessage(msg);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // On failure the list stays empty, so the handler shows its no-data toast instead
                // of a dialog.
                Message msg = new Message();
                msg.what = 1;
                pickerHandler.sendMessage(msg);
            }
        });
    }
}
