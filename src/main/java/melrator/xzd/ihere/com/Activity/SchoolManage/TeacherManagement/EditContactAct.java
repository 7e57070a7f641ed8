/*
 * Shows and edits a teacher's contact details (two mobile numbers, landline, email, WeChat, QQ)
 * and account expiry date, starting from the Teacher passed in the intent. onCreate reads that
 * teacher and the "ld" and "js" flags, then bindListeners fills the views and decides which fields
 * the user can change, from those flags and from whether the teacher is the logged-in user. On
 * submit, onClick compares only the fields the current mode can change against the teacher object,
 * and calls submitChanges only if something differs. When the screen comes back after another
 * activity, initViews fetches the teacher again from the server and replaces the shared teacher
 * field, so later comparisons use that copy.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement;

import android.content.Intent;
import android.os.Bundle;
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
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.DeptOffice;
import melrator.xzd.ihere.com.Bean.Options;
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.BirthDateDialog;

/**
 * 教职工通讯模块
 */
public class EditContactAct extends BaseActivity implements View.OnClickListener {
    /**
     * Teacher whose details are shown. Its values are the baseline that onClick compares the views
     * against to detect edits. initViews replaces it with a freshly built object.
     */
    Teacher teacher;
    TextView submitButton;
    EditText phone2Edit;
    EditText fixedTelephoneEdit;
    EditText emailEdit;
    EditText wxEdit;
    EditText qqEdit;
    TextView accountValidityView;
    ImageView accountValidityImage;
    TextView phone1View;
    /**
     * Value of the "ld" intent extra. Only the exact string "1" counts as set; any other value
     * takes the restricted branches.
     */
    String ldFlag;
    /**
     * Value of the "js" intent extra. "1" shows the reset-password button and turns on the
     * permission checks in bindListeners and onClick.
     */
    String editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views exist only after setContentView, and bindListeners must run after the extras
        // are read, because it reads teacher, ldFlag and editMode.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_contact);
        teacher = (Teacher) getIntent().getSerializableExtra("teacher");
        ldFlag = getIntent().getStringExtra("ld");
        editMode = getIntent().getStringExtra("js");
        bindListeners();
    }

    @Override
    protected void onRestart() {
        // Runs when the activity returns to the front, for example after ResetPasswordAct closes.
        // The data is then fetched again rather than reusing the intent's copy.
        super.onRestart();
        initViews();
    }

    // Reloads the shown teacher's info from the server
    private void initViews() {
        // A fresh Retrofit instance is built for each call. The scalars converter hands the raw
        // body back as a String, which is parsed by hand below.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        final ApiService service = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(app);
        JSONObject reqHead = helper.buildCmdRequest("get_teacher_info");
        JSONObject reqBody = helper.buildJson("school_year", app.getUserInfo().getCur_school_year(), "school_term", app.getUserInfo().getCur_school_term(),
                "teacher_id", teacher.getTeacher_id(),"school_id",app.getSchool().getSchool_id());
        // The signature and the sent payload both come from putCond(reqHead, reqBody), so the
        // server can check the signature against what it receives. The current time is sent along
        // with them.
        String reqSign = helper.computeSignature(helper.putCond(reqHead, reqBody));
        Call<String> call = service.getResponse(helper.putCond(reqHead, reqBody).toString(), helper.getCurrentTime(), reqSign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A null body, such as from an HTTP error status, fails in the JSONObject
                    // constructor and is only logged by the catch below.
                    String resJsonStr = response.body();
                    JSONObject resJson = new JSONObject(resJsonStr);
                    // Only the string "0" means success. Any other code shows the server's "msg"
                    // as a toast.
                    if (resJson.getString("code").equals("0")) {
                        JSONObject reqParamJson = JsonUtils.optJsonObject(resJson, "data");
                        // A new Teacher is built instead of updating the old one, so every field
                        // the intent supplied is replaced by the server's values, including ones
                        // the response leaves out.
                        teacher = new Teacher();
                        // The id is the one asked for, not from the response.
                        teacher.setTeacher_id(reqBody.optString("teacher_id"));//用户id
                        // picdir is read from the top level of the response, while every other
                        // field comes from the "data" object.
                        teacher.setPicdir(JsonUtils.optString(resJson, "picdir"));//图片路径
                        teacher.setIndustry_no(JsonUtils.optString(reqParamJson, "industry_no"));//工号
                        teacher.setTeacher_name(JsonUtils.optString(reqParamJson, "teacher_name"));//姓名
                        teacher.setTeacher_old_name(JsonUtils.optString(reqParamJson, "used_name"));//曾用名
                        teacher.setSex(JsonUtils.optString(reqParamJson, "sex"));//性别
                        teacher.setPolitical_landscape(JsonUtils.optString(reqParamJson, "political_status"));//政治面貌
                        teacher.setHealth(JsonUtils.optString(reqParamJson, "health"));//健康状况
                        teacher.setDate_birth(JsonUtils.optString(reqParamJson, "birth_day"));//出生年月
                        teacher.setPlace_birth(JsonUtils.optString(reqParamJson, "birth_place"));// 出生地
                        teacher.setNationality(JsonUtils.optString(reqParamJson, "country"));//国籍
                        teacher.setDocument_type(JsonUtils.optString(reqParamJson, "idcard_type"));//证件类型
                        teacher.setDocument_num(JsonUtils.optString(reqParamJson, "IDCard"));//证件号码
                        teacher.setNative_place(JsonUtils.optString(reqParamJson, "birth_place"));//籍贯
                        teacher.setAge(JsonUtils.optString(reqParamJson, "age"));//年龄
                        teacher.setNational(JsonUtils.optString(reqParamJson, "nation"));//民族
                        teacher.setHome_address(JsonUtils.optString(reqParamJson, "home_addr"));//家庭详细地址
                        teacher.setMarital_status(JsonUtils.optString(reqParamJson, "marital_status"));//婚姻状况
                        // Each dept_office entry becomes one DeptOffice holding its link id,
                        // department id and name, and office id and name.
                        JSONArray dept_list = JsonUtils.optJsonArray(reqParamJson, "dept_office");
                        List<DeptOffice> deptOfficeList = new ArrayList<>();
                        for (int i = 0; i < dept_list.length(); i++) {
                            JSONObject dept = dept_list.getJSONObject(i);
                            DeptOffice deptOffice = new DeptOffice();
                            deptOffice.setTeacher_dept_office_id(JsonUtils.optString(dept, "teacher_dept_office_id"));
                            deptOffice.setDept_id(JsonUtils.optString(dept, "dept_id"));
                            deptOffice.setDept_name(JsonUtils.optString(dept, "dept_name"));
                            deptOffice.setOffice_id(JsonUtils.optString(dept, "office_id"));
                            deptOffice.setOffice_name(JsonUtils.optString(dept, "office_name"));
                            deptOfficeList.add(deptOffice);
                        }
                        teacher.setDept_list(deptOfficeList);//部门列表
                        teacher.setAdmission_time(JsonUtils.optString(reqParamJson, "enter_school_time"));//入学时间
                        teacher.setWork_time(JsonUtils.optString(reqParamJson, "work_time"));//参加工作时间
                        teacher.setPost_status(JsonUtils.optString(reqParamJson, "position_status"));//岗位状态
                        teacher.setStaff_source(JsonUtils.optString(reqParamJson, "staff_source"));//教职工来源
                        teacher.setTeaching_staff_category(JsonUtils.optString(reqParamJson, "staff_type"));//教职工类别
                        teacher.setWhether_at(JsonUtils.optString(reqParamJson, "is_compilation"));//是否在编
                        teacher.setEmploy_persons(JsonUtils.optString(reqParamJson, "human_form"));//用人方式
                        teacher.setSign_contract(JsonUtils.optString(reqParamJson, "sign_contract_status"));//是否签订合同
                        teacher.setIs_full(JsonUtils.optString(reqParamJson, "is_graduation_full_time"));//是否全日制毕业
                        teacher.setIs_education(JsonUtils.optString(reqParamJson, "is_received_special_training"));//是否接受特岗教育培训
                        teacher.setIs_certificate(JsonUtils.optString(reqParamJson, "is_special_certificate"));//是否持有特岗教师资格证书
                        teacher.setAbility_apply(JsonUtils.optString(reqParamJson, "ability_technology_status"));//能力技能状况
                        teacher.setIs_normal(JsonUtils.optString(reqParamJson, "is_free_normal_student"));//是否免费师范生
                        teacher.setIs_participate(JsonUtils.optString(reqParamJson, "is_basic_service"));//是否参加基层服务
                        teacher.setParticipate_start_time(JsonUtils.optString(reqParamJson, "basic_service_begin"));//参加基层服务起始时间
                        teacher.setParticipate_end_time(JsonUtils.optString(reqParamJson, "basic_service_end"));//参加基层服务结束时间
                        teacher.setIs_special_teacher(JsonUtils.optString(reqParamJson, "is_special_teacher"));//是否特级教师
                        teacher.setIs_backbone_teachers(JsonUtils.optString(reqParamJson, "is_backbone_county"));//是否骨干教师
                        teacher.setIs_psychological_teachers(JsonUtils.optString(reqParamJson, "is_mental_health_teacher"));//是否心理健康教师
                        teacher.setPhone1(JsonUtils.optString(reqParamJson, "mobile_number_one"));//手机号码1
                        teacher.setPhone2(JsonUtils.optString(reqParamJson, "mobile_number_two"));//手机号码2
                        teacher.setFixed_telephone(JsonUtils.optString(reqParamJson, "fixed_telephone"));//固定电话
                        teacher.setE_mail(JsonUtils.optString(reqParamJson, "email"));//电子邮件
                        teacher.setWx(JsonUtils.optString(reqParamJson, "wechat"));//微信
                        teacher.setQq(JsonUtils.optString(reqParamJson, "qq"));//QQ
                        teacher.setExpired_date(JsonUtils.optString(reqParamJson, "expired_date"));//账号有效期
                        teacher.setSpecialty(JsonUtils.optString(reqParamJson, "speciality"));//特长
                        teacher.setMotto(JsonUtils.optString(reqParamJson, "maxim"));//人生格言
                        // Life photos sit under life_photos.info. Each entry's "file" becomes the
                        // Options name and "attachement_id" (spelled as the server sends it)
                        // becomes its id.
                        JSONObject optJsonObject = JsonUtils.optJsonObject(reqParamJson, "life_photos");
                        List<Options> optionsList = new ArrayList<>();
                        JSONArray info = JsonUtils.optJsonArray(optJsonObject, "info");
                        for (int i = 0; i < info.length(); i++) {
                            JSONObject fileJson = info.getJSONObject(i);
                            Options options = new Options();
                            options.setName(JsonUtils.optString(fileJson, "file"));
                            options.setId(JsonUtils.optString(fileJson, "attachement_id"));
                            optionsList.add(options);
                        }
                        teacher.setLife_photos(optionsList);
                        // Only the phone1 view is refreshed from the new data; the other views
                        // keep their text. For those fields, the next submit compares what is on
                        // screen with the newly fetched values.
                        phone1View.setText(teacher.getPhone1());
                    } else Toast.makeText(EditContactAct.this, resJson.getString("msg"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure is only logged, and the views keep their old contents.
                t.printStackTrace();
            }
        });
    }


    /**
     * Finds the views, fills them from teacher, and sets editing rights from the flags. It runs
     * once, from onCreate.
     */
    private void bindListeners() {
        setTitleText("教师信息");
        if (editMode.equals("1")) {
            // refreshText comes from BaseActivity. In edit mode it becomes the reset-password
            // button handled under R.id.refresh in onClick.
            refreshText.setVisibility(View.VISIBLE);
            refreshText.setOnClickListener(this);
            refreshText.setBackgroundDrawable(getResources().getDrawable(R.drawable.modification));
        }
        phone1View = (TextView) findViewById(R.id.phone1);
        phone2Edit = (EditText) findViewById(R.id.phone2);
        fixedTelephoneEdit = (EditText) findViewById(R.id.fixed_telephone);
        emailEdit = (EditText) findViewById(R.id.e_mail);
        wxEdit = (EditText) findViewById(R.id.wx);
        qqEdit = (EditText) findViewById(R.id.qq);
        accountValidityView = (TextView) findViewById(R.id.account_validity);

        // phone1 is shown in a TextView, not an EditText, so this screen never lets the user type
        // it.
        phone1View.setText(teacher.getPhone1());
        phone2Edit.setText(teacher.getPhone2());
        fixedTelephoneEdit.setText(teacher.getFixed_telephone());
        emailEdit.setText(teacher.getE_mail());
        wxEdit.setText(teacher.getWx());
        qqEdit.setText(teacher.getQq());
        accountValidityView.setText(teacher.getExpired_date());

        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        accountValidityImage = (ImageView) findViewById(R.id.account_validity_image);
        // Full edit rights apply when js is "1" and either ld is "1" or the teacher is the
        // logged-in user. Then the expiry date opens the date picker and the contact EditTexts
        // stay editable.
        if ((ldFlag.equals("1") && editMode.equals("1")) || (editMode.equals("1") && teacher.getTeacher_id().equals(app.getUserInfo().getTeacher_id()))) {
            accountValidityView.setOnClickListener(this);
        } else {
            // With js "1" but without those rights, the contact EditTexts are made unfocusable and
            // the expiry icon is hidden, but the expiry date can still be picked. When js is not
            // "1", nothing is locked and the expiry date gets no click listener.
            if (editMode.equals("1")) {
                accountValidityImage.setVisibility(View.GONE);
                phone2Edit.setFocusable(false);
                fixedTelephoneEdit.setFocusable(false);
                emailEdit.setFocusable(false);
                wxEdit.setFocusable(false);
                qqEdit.setFocusable(false);
                accountValidityView.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Passes the current teacher, which may be the copy refetched by initViews, to the
            // password reset screen.
            case R.id.refresh://重置密码
                Intent intent = new Intent(EditContactAct.this, ResetPasswordAct.class);
                intent.putExtra("teacher", teacher);
                startActivity(intent);
                break;
            case R.id.account_validity://账号有效期
                // The picked date only changes the text of accountValidityView. Nothing is sent
                // until submit, which compares that text with teacher's expired date.
                BirthDateDialog paDailog1 = new BirthDateDialog(this, 1);
                paDailog1.show();
                paDailog1.setOnDateSelectListener(new BirthDateDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String date) {
                        accountValidityView.setText(date);

                    }
                });
                break;
            case R.id.submit://提交
                // This uses the same rights test as bindListeners. With full rights all seven
                // fields are compared, and a change to any one of them sends the request.
                if ((ldFlag.equals("1") && editMode.equals("1")) || (editMode.equals("1") && teacher.getTeacher_id().equals(app.getUserInfo().getTeacher_id()))) {
                    if (teacher.getPhone1().equals(phone1View.getText().toString()) && teacher.getExpired_date().equals(accountValidityView.getText().toString()) &&
                            teacher.getPhone2().equals(phone2Edit.getText().toString()) && teacher.getFixed_telephone().equals(fixedTelephoneEdit.getText().toString()) &&
                            teacher.getE_mail().equals(emailEdit.getText().toString()) && teacher.getWx().equals(wxEdit.getText().toString()) && teacher.getQq().equals(qqEdit.getText().toString())) {
                        Toast.makeText(EditContactAct.this, "当前暂未修改信息!", Toast.LENGTH_LONG).show();
                    } else submitChanges();
                } else if (editMode.equals("1")) {
                    if (teacher.getPhone1().equals(phone1View.getText().toString()) && teacher.getExpired_date().equals(accountValidityView.getText().toString())) {
                        Toast.makeText(EditContactAct.this, "当前暂未修改信息!", Toast.LENGTH_LONG).show();
                    } else submitChanges();
                } else {
                    // When js is not "1", only the five contact EditTexts are compared. The expiry
                    // date cannot change here because it has no click listener.
                    if (teacher.getPhone2().equals(phone2Edit.getText().toString()) && teacher.getFixed_telephone().equals(fixedTelephoneEdit.getText().toString()) &&
                            teacher.getE_mail().equals(emailEdit.getText().toString()) && teacher.getWx().equals(wxEdit.getText().toString()) && teacher.getQq().equals(qqEdit.getText().toString())) {
                        Toast.makeText(EditContactAct.this, "当前暂未修改信息!", Toast.LENGTH_LONG).show();
                    } else submitChanges();
                }
                break;
        }
    }

    /**
     * Sends every contact field and the expiry date in one edit_teacher_info request, whichever
     * mode asked for it. The two mobile numbers are sent as objects holding the new and old
     * values.
     */
    private void submitChanges() {
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        final ApiService service = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(app);
        JSONObject phone1Json = new JSONObject();
        try {
            phone1Json.put("new", phone1View.getText().toString());
            // An empty stored number is sent as old "0" instead of an empty string. For example, a
            // teacher with no phone1 whose field now reads 13800000000 sends new "13800000000" and
            // old "0". A non-empty old number is sent as stored.
            phone1Json.put("old", teacher.getPhone1().equals("") ? "0" : teacher.getPhone1());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject phone2Json = new JSONObject();
        try {
            // phone2 follows the same new/old rule as phone1 above, with "0" standing in for an
            // empty stored number.
            phone2Json.put("new", phone2Edit.getText().toString());
            phone2Json.put("old", teacher.getPhone2().equals("") ? "0" : teacher.getPhone2());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject reqHead = helper.buildCmdRequest("edit_teacher_info");
        JSONObject reqBody = helper.buildJson("teacher_id", teacher.getTeacher_id(), "school_year", app.getUserInfo().getCur_school_year(),
                "school_term", app.getUserInfo().getCur_school_term(), "fixed_telephone", fixedTelephoneEdit.getText().toString(),
                "email", emailEdit.getText().toString(), "wechat", wxEdit.getText().toString(), "qq", qqEdit.getText().toString(),
                "expired_date", accountValidityView.getText().toString());
        try {
            // The mobile numbers are added as nested JSON objects after buildJson, which here
            // takes only flat key/value pairs.
            reqBody.put("mobile_number_one", phone1Json);
            reqBody.put("mobile_number_two", phone2Json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in initViews, the signature and the sent string come from the same combined head and
        // body.
        String reqSign = helper.computeSignature(helper.putCond(reqHead, reqBody));
        Call<String> call = service.getResponse(helper.putCond(reqHead, reqBody).toString(), helper.getCurrentTime(), reqSign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String resJsonStr = response.body();
                    JSONObject resJson = new JSONObject(resJsonStr);

                    // On success the server's message is shown and the activity finishes. Any
                    // screen that shows this teacher again must fetch fresh data to see the
                    // change.
                    if (resJson.getString("code").equals("0")) {
                        Toast.makeText(EditContactAct.this, resJson.getString("msg"), Toast.LENGTH_LONG).show();
                        finish();
                    } else Toast.makeText(EditContactAct.this, resJson.getString("msg"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // A response that is not valid JSON or lacks "code" or "msg" is logged and a failure message is shown.
                    e.printStackTrace();
                    Toast.makeText(EditContactAct.this, "提交失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure leaves the screen open with the user's edits kept, so
                // submitting again resends the same values.
                t.printStackTrace();
                Toast.makeText(EditContactAct.this, "提交失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
