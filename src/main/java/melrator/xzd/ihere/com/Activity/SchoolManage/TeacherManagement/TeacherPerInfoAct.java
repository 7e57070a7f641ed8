/*
 * Shows one teacher's details in an expandable list with five sections. The teacher comes in the
 * intent as a Contact2 under "personnel", together with the "ld" and "js" strings that are handed
 * on to TeacherInfoAdapter. Every onResume requests get_teacher_info for that teacher, fills a
 * Teacher from the response and posts message 1, so bindListeners builds the adapter. A non-zero
 * code, a parse error or a network failure posts message 2 instead, which shows the error text in
 * a toast and closes the screen.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.DeptOffice;
import melrator.xzd.ihere.com.Bean.Options;
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.TeacherInfoAdapter;

/**
 * 教师个人信息
 */

public class TeacherPerInfoAct extends BaseActivity {
    ExpandableListView listView;
    TeacherInfoAdapter adapter;
    /**
     * Null until the first successful response and replaced on each later one; bindListeners will
     * not build an adapter while it is null.
     */
    Teacher teacher;
    /**
     * Only its id is used, as the request's teacher_id and as the parsed Teacher's id.
     */
    Contact2 person;
    String ldExtra, jsExtra;
    /**
     * Group headers for the adapter, cleared before each refill so that repeated loads do not
     * duplicate them.
     */
    List<String> sectionTitles = new ArrayList<>();

    /**
     * Receives the outcome of loadTeacherInfo on the main thread, where the adapter is set or the
     * toast shown.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    bindListeners();
                    break;
                case 2:
                    String str = (String) msg.obj;
                    Toast.makeText(TeacherPerInfoAct.this, str, Toast.LENGTH_LONG).show();
                    // finish runs right after the toast, so any load error closes the screen.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_teacher_per_info);
        // The intent must carry the Contact2 under "personnel", because loadTeacherInfo reads its
        // id.
        person = (Contact2) getIntent().getSerializableExtra("personnel");
        ldExtra = getIntent().getStringExtra("ld");
        jsExtra = getIntent().getStringExtra("js");
        initViews();
    }

    private void initViews() {
        setTitleText("教师信息");
        listView = (ExpandableListView) findViewById(R.id.ex_lv);
        // Passing null removes the default group expand indicator.
        listView.setGroupIndicator(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here, not in onCreate, fetches the record again each time the screen returns to
        // the foreground.
        loadTeacherInfo();
    }

    private void bindListeners() {
        // Nothing is built until a teacher has been parsed and the list view exists.
        if (teacher != null && listView != null) {
            sectionTitles.clear();
            sectionTitles.add("基础信息");
            sectionTitles.add("户籍信息");
            sectionTitles.add("组织及其他信息");
            sectionTitles.add("岗位及教育");
            sectionTitles.add("联系信息");
            // A new adapter is made on each load, so the list shows the latest Teacher.
            adapter = new TeacherInfoAdapter(this, sectionTitles, teacher, ldExtra, jsExtra);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Requests the teacher's record for the current school year, term and school. The merged
     * command and conditions are signed with computeSignature, rebuilt by putCond for sending and
     * sent with the current time.
     */
    private void loadTeacherInfo() {
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject cmdRequest = helper.buildCmdRequest("get_teacher_info");
        JSONObject json = helper.buildJson("school_year", ap.getUserInfo().getCur_school_year(),
                "school_term", ap.getUserInfo().getCur_school_term(),
                "teacher_id", person.getId(), "school_id", ap.getSchool().getSchool_id());
        String signature = helper.computeSignature(helper.putCond(cmdRequest, json));
        Call<String> call = apiService.getResponse(helper.putCond(cmdRequest, json).toString(), helper.getCurrentTime(), signature);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String s = response.body();
                try {
                    JSONObject object = new JSONObject(s);
                    // Everything except picdir is read from the data object; picdir is read from
                    // the top level of the response.
                    if (object.getString("code").equals("0")) {
                        JSONObject jsonObject = JsonUtils.optJsonObject(object, "data");
                        teacher = new Teacher();
                        teacher.setTeacher_id(person.getId());
                        teacher.setPicdir(JsonUtils.optString(object, "picdir"));
                        teacher.setIndustry_no(JsonUtils.optString(jsonObject, "industry_no"));
                        teacher.setTeacher_name(JsonUtils.optString(jsonObject, "teacher_name"));
                        teacher.setTeacher_old_name(JsonUtils.optString(jsonObject, "used_name"));
                        teacher.setSex(JsonUtils.optString(jsonObject, "sex"));
                        teacher.setPolitical_landscape(JsonUtils.optString(jsonObject, "political_status"));
                        teacher.setHealth(JsonUtils.optString(jsonObject, "health"));
                        teacher.setDate_birth(JsonUtils.optString(jsonObject, "birth_day"));
                        teacher.setPlace_birth(JsonUtils.optString(jsonObject, "birth_place"));
                        teacher.setNationality(JsonUtils.optString(jsonObject, "country"));
                        teacher.setDocument_type(JsonUtils.optString(jsonObject, "idcard_type"));
                        teacher.setDocument_num(JsonUtils.optString(jsonObject, "IDCard"));
                        // native_place is filled from birth_place, the same key used for
                        // place_birth.
                        teacher.setNative_place(JsonUtils.optString(jsonObject, "birth_place"));
                        teacher.setAge(JsonUtils.optString(jsonObject, "age"));
                        teacher.setNational(JsonUtils.optString(jsonObject, "nation"));
                        teacher.setHome_address(JsonUtils.optString(jsonObject, "home_addr"));
                        teacher.setMarital_status(JsonUtils.optString(jsonObject, "marital_status"));
                        // Each dept_office entry becomes a DeptOffice holding its dept and office
                        // ids and names, kept in response order.
                        JSONArray array = JsonUtils.optJsonArray(jsonObject, "dept_office");
                        List<DeptOffice> deptOfficeList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject1 = array.getJSONObject(i);
                            DeptOffice office = new DeptOffice();
                            office.setTeacher_dept_office_id(JsonUtils.optString(jsonObject1, "teacher_dept_office_id"));
                            office.setDept_id(JsonUtils.optString(jsonObject1, "dept_id"));
                            office.setDept_name(JsonUtils.optString(jsonObject1, "dept_name"));
                            office.setOffice_id(JsonUtils.optString(jsonObject1, "office_id"));
                            office.setOffice_name(JsonUtils.optString(jsonObject1, "office_name"));
                            deptOfficeList.add(office);
                        }
                        teacher.setDept_list(deptOfficeList);
                        teacher.setAdmission_time(JsonUtils.optString(jsonObject, "enter_school_time"));
                        teacher.setWork_time(JsonUtils.optString(jsonObject, "work_time"));
                        teacher.setPost_status(JsonUtils.optString(jsonObject, "position_status"));
                        teacher.setStaff_source(JsonUtils.optString(jsonObject, "staff_source"));
                        teacher.setTeaching_staff_category(JsonUtils.optString(jsonObject, "staff_type"));
                        teacher.setWhether_at(JsonUtils.optString(jsonObject, "is_compilation"));
                        teacher.setEmploy_persons(JsonUtils.optString(jsonObject, "human_form"));
                        teacher.setSign_contract(JsonUtils.optString(jsonObject, "sign_contract_status"));
                        teacher.setIs_full(JsonUtils.optString(jsonObject, "is_graduation_full_time"));
                        teacher.setIs_education(JsonUtils.optString(jsonObject, "is_received_special_training"));
                        teacher.setIs_certificate(JsonUtils.optString(jsonObject, "is_special_certificate"));
                        teacher.setAbility_apply(JsonUtils.optString(jsonObject, "ability_technology_status"));
                        teacher.setIs_normal(JsonUtils.optString(jsonObject, "is_free_normal_student"));
                        teacher.setIs_participate(JsonUtils.optString(jsonObject, "is_basic_service"));
                        teacher.setParticipate_start_time(JsonUtils.optString(jsonObject, "basic_service_begin"));
                        teacher.setParticipate_end_time(JsonUtils.optString(jsonObject, "basic_service_end"));
                        teacher.setIs_special_teacher(JsonUtils.optString(jsonObject, "is_special_teacher"));
                        teacher.setIs_backbone_teachers(JsonUtils.optString(jsonObject, "is_backbone_county"));
                        teacher.setIs_psychological_teachers(JsonUtils.optString(jsonObject, "is_mental_health_teacher"));
                        teacher.setPhone1(JsonUtils.optString(jsonObject, "mobile_number_one"));
                        teacher.setPhone2(JsonUtils.optString(jsonObject, "mobile_number_two"));
                        teacher.setFixed_telephone(JsonUtils.optString(jsonObject, "fixed_telephone"));
                        teacher.setE_mail(JsonUtils.optString(jsonObject, "email"));
                        teacher.setWx(JsonUtils.optString(jsonObject, "wechat"));
                        teacher.setQq(JsonUtils.optString(jsonObject, "qq"));
                        teacher.setExpired_date(JsonUtils.optString(jsonObject, "expired_date"));
                        teacher.setSpecialty(JsonUtils.optString(jsonObject, "speciality"));
                        teacher.setMotto(JsonUtils.optString(jsonObject, "maxim"));
                        // Life photos come from the info array inside life_photos; each becomes an
                        // Options with the file in name and attachement_id in id.
                        JSONObject jsonObject2 = JsonUtils.optJsonObject(jsonObject, "life_photos");
                        List<Options> options = new ArrayList<>();
                        JSONArray array1 = JsonUtils.optJsonArray(jsonObject2, "info");
                        for (int i = 0; i < array1.length(); i++) {
                            JSONObject jsonObject1 = array1.getJSONObject(i);
                            Options option = new Options();
                            option.setName(JsonUtils.optString(jsonObject1, "file"));
                            option.setId(JsonUtils.optString(jsonObject1, "attachement_id"));
                            options.add(option);
                        }
                        teacher.setLife_photos(options);
                        // Message 1 is posted only after the whole Teacher has been filled, so the
                        // adapter is built from a complete object.
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = object.getString("msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // A parse exception closes the screen through message 2, with the exception's
                    // message as the toast text.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure takes the same toast-and-close path, with the throwable's
                // message as the text.
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });


    }

}
