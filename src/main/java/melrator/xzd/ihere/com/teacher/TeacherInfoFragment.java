/*
 * Shows the current user's teacher profile as an expandable list with five fixed group headings.
 * onCreateView shows a loading dialog and starts loadTeacherInfo. Its Retrofit callback parses the
 * reply into the shared teacher field and posts a message to handler. Message 1 makes populateList
 * build a new TeacherInfoAdapter over that teacher, and message 2 shows a toast. onResume requests
 * the profile again and at once rebuilds the list from whatever teacher is already held. The
 * request's conditions all come from the application object, while the constructor's userId and
 * token only pass through to the adapter.
 */
package melrator.xzd.ihere.com.teacher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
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

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.DeptOffice;
import melrator.xzd.ihere.com.Bean.Options;
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.TeacherInfoAdapter;

/**
 * Lint's ValidFragment check is silenced because the only constructor takes userId and token as
 * parameters instead of reading them from fragment arguments.
 */
@SuppressLint("ValidFragment")
public class TeacherInfoFragment extends Fragment {
    ExpandableListView expandableListView;
    /**
     * Group headings handed to the adapter; populateList clears and refills it, so repeated calls
     * keep exactly five entries.
     */
    List<String> groups = new ArrayList<>();
    TeacherInfoAdapter adapter;
    // 老师对象
    Teacher teacher;
    /**
     * Passed unchanged to TeacherInfoAdapter along with userId; the profile request in
     * loadTeacherInfo uses neither of them.
     */
    String token;
    // MyApplication
    MyApplication app;
    // 加载
    LoadingDialog loadingDialog;

    /**
     * Only stores the values; app, the list view and the dialog are all assigned later in
     * onCreateView.
     */
    public TeacherInfoFragment(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    String userId;

    /**
     * Inflates without a parent, assigns app and the list view, then fires the first profile
     * request. app has to be assigned before loadTeacherInfo, because that method reads the API
     * URL, user info and school from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // UI资源
        View view = inflater.inflate(R.layout.fm_my, null);

        // MyApplication
        app = (MyApplication) getActivity().getApplicationContext();

        // UI资源
        expandableListView = view.findViewById(R.id.ex_lv);
        // 去掉箭头
        expandableListView.setGroupIndicator(null);

        // 加载数据
        loadingDialog = new LoadingDialog(getActivity(), "数据加载中...");
        // Both messages dismiss this dialog: 1 after filling the list, 2 after its toast.
        loadingDialog.show();
        loadTeacherInfo();
        return view;
    }

    /**
     * On first display this runs after onCreateView, so the profile is requested a second time,
     * and populateList does nothing because teacher is still null. On later resumes the old
     * teacher is drawn at once and redrawn when the new reply reaches handler.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadTeacherInfo();
        populateList();
    }

    /**
     * 加载教师信息
     */
    private void loadTeacherInfo() {
        // 接口对象
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        // 请求开头
        RequestHelper requestHelper = new RequestHelper(app);
        // The command body and the cond object are merged by putCond twice: once to compute the
        // signature and once for the body actually sent, with getCurrentTime's value passed
        // alongside the sign.
        JSONObject dataBody = requestHelper.buildCmdRequest("get_teacher_info");

        // 查询条件
        JSONObject cond = requestHelper.buildJson("school_year", app.getUserInfo().getCur_school_year(),
                "school_term", app.getUserInfo().getCur_school_term(),
                "teacher_id", app.getUserInfo().getTeacher_id(), "school_id", app.getSchool().getSchool_id());

        // 计算签名
        String sign = requestHelper.computeSignature(requestHelper.putCond(dataBody, cond));
        // 请求网络
        apiService.getResponse(requestHelper.putCond(dataBody, cond).toString(), requestHelper.getCurrentTime(), sign)
                .enqueue(new Callback<String>() {
                    // Any exception while parsing, such as a body that is not JSON, lands in the
                    // catch below and is reported as message 2 carrying the exception text.
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String json = response.body();
                            JSONObject retJson = new JSONObject(json);
                            // Only code "0" counts as success; getString throws when code is
                            // absent, which also ends in message 2.
                            if (retJson.getString("code").equals("0")) {
                                JSONObject jsonData = JsonUtils.optJsonObject(retJson, "data");
                                // A new Teacher replaces the field on each success; its id comes
                                // from the app's user info rather than from the reply.
                                teacher = new Teacher();
                                teacher.setTeacher_id(app.getUserInfo().getTeacher_id());
                                // picdir is read from the top level of the reply, while the fields
                                // that follow are read from the data object.
                                teacher.setPicdir(JsonUtils.optString(retJson, "picdir"));
                                teacher.setIndustry_no(JsonUtils.optString(jsonData, "industry_no"));
                                teacher.setTeacher_name(JsonUtils.optString(jsonData, "teacher_name"));
                                teacher.setTeacher_old_name(JsonUtils.optString(jsonData, "used_name"));
                                teacher.setSex(JsonUtils.optString(jsonData, "sex"));
                                teacher.setPolitical_landscape(JsonUtils.optString(jsonData, "political_status"));
                                teacher.setHealth(JsonUtils.optString(jsonData, "health"));
                                teacher.setDate_birth(JsonUtils.optString(jsonData, "birth_day"));
                                teacher.setPlace_birth(JsonUtils.optString(jsonData, "birth_place"));
                                teacher.setNationality(JsonUtils.optString(jsonData, "country"));
                                teacher.setDocument_type(JsonUtils.optString(jsonData, "idcard_type"));
                                teacher.setDocument_num(JsonUtils.optString(jsonData, "IDCard"));
                                teacher.setNative_place(JsonUtils.optString(jsonData, "birth_place"));
                                teacher.setNational(JsonUtils.optString(jsonData, "nation"));
                                teacher.setHome_address(JsonUtils.optString(jsonData, "home_addr"));
                                teacher.setMarital_status(JsonUtils.optString(jsonData, "marital_status"));
                                teacher.setAge(JsonUtils.optString(jsonData, "age"));
                                // 所在部门
                                JSONArray deptJsonArray = JsonUtils.optJsonArray(jsonData, "dept_office");
                                List<DeptOffice> deptOffices = new ArrayList();
                                // Each dept_office element becomes one DeptOffice; getJSONObject
                                // throws for an element that is not an object, which abandons the
                                // whole parse and sends message 2.
                                for (int i = 0; i < deptJsonArray.length(); i++) {
                                    JSONObject deptJsonObject = deptJsonArray.getJSONObject(i);
                                    DeptOffice deptOffice = new DeptOffice();
                                    deptOffice.setTeacher_dept_office_id(JsonUtils.optString(deptJsonObject, "teacher_dept_office_id"));
                                    deptOffice.setDept_id(JsonUtils.optString(deptJsonObject, "dept_id"));
                                    deptOffice.setDept_name(JsonUtils.optString(deptJsonObject, "dept_name"));
                                    deptOffice.setOffice_id(JsonUtils.optString(deptJsonObject, "office_id"));
                                    deptOffice.setOffice_name(JsonUtils.optString(deptJsonObject, "office_name"));
                                    deptOffices.add(deptOffice);
                                }
                                teacher.setDept_list(deptOffices);
                                teacher.setAdmission_time(JsonUtils.optString(jsonData, "enter_school_time"));
                                teacher.setWork_time(JsonUtils.optString(jsonData, "work_time"));
                                teacher.setPost_status(JsonUtils.optString(jsonData, "position_status"));
                                teacher.setStaff_source(JsonUtils.optString(jsonData, "staff_source"));
                                teacher.setTeaching_staff_category(JsonUtils.optString(jsonData, "staff_type"));
                                teacher.setWhether_at(JsonUtils.optString(jsonData, "is_compilation"));
                                teacher.setEmploy_persons(JsonUtils.optString(jsonData, "human_form"));
                                teacher.setSign_contract(JsonUtils.optString(jsonData, "sign_contract_status"));
                                teacher.setIs_full(JsonUtils.optString(jsonData, "is_graduation_full_time"));
                                teacher.setIs_education(JsonUtils.optString(jsonData, "is_received_special_training"));
                                teacher.setIs_certificate(JsonUtils.optString(jsonData, "is_special_certificate"));
                                teacher.setAbility_apply(JsonUtils.optString(jsonData, "ability_technology_status"));
                                teacher.setIs_normal(JsonUtils.optString(jsonData, "is_free_normal_student"));
                                teacher.setIs_participate(JsonUtils.optString(jsonData, "is_basic_service"));
                                teacher.setParticipate_start_time(JsonUtils.optString(jsonData, "basic_service_begin"));
                                teacher.setParticipate_end_time(JsonUtils.optString(jsonData, "basic_service_end"));
                                teacher.setIs_special_teacher(JsonUtils.optString(jsonData, "is_special_teacher"));
                                teacher.setIs_backbone_teachers(JsonUtils.optString(jsonData, "is_backbone_county"));
                                teacher.setIs_psychological_teachers(JsonUtils.optString(jsonData, "is_mental_health_teacher"));
                                teacher.setPhone1(JsonUtils.optString(jsonData, "mobile_number_one"));
                                teacher.setPhone2(JsonUtils.optString(jsonData, "mobile_number_two"));
                                teacher.setFixed_telephone(JsonUtils.optString(jsonData, "fixed_telephone"));
                                teacher.setE_mail(JsonUtils.optString(jsonData, "email"));
                                teacher.setWx(JsonUtils.optString(jsonData, "wechat"));
                                teacher.setQq(JsonUtils.optString(jsonData, "qq"));
                                teacher.setExpired_date(JsonUtils.optString(jsonData, "expired_date"));
                                teacher.setSpecialty(JsonUtils.optString(jsonData, "speciality"));
                                teacher.setMotto(JsonUtils.optString(jsonData, "maxim"));
                                // 获取生活照的JSONArray
                                JSONObject photo = JsonUtils.optJsonObject(jsonData, "life_photos");
                                List<Options> life_photos = new ArrayList<>();
                                // Photos sit one level deeper, in the info array inside the
                                // life_photos object; each entry's file name and attachment id are
                                // stored as an Options.
                                JSONArray photo_arr = JsonUtils.optJsonArray(photo, "info");
                                for (int i = 0; i < photo_arr.length(); i++) {
                                    JSONObject jsonObject = photo_arr.getJSONObject(i);
                                    Options option = new Options();
                                    option.setName(JsonUtils.optString(jsonObject, "file"));
                                    option.setId(JsonUtils.optString(jsonObject, "attachement_id"));
                                    life_photos.add(option);
                                }
                                teacher.setLife_photos(life_photos);

                                // Results go through handler instead of touching views here;
                                // handler's activity check then drops them if the fragment has
                                // left its activity.
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 2;
                                // The server's msg text becomes the toast shown by handler.
                                message.obj = retJson.getString("msg");
                                handler.sendMessage(message);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Message message = new Message();
                            message.what = 2;
                            message.obj = ex.getMessage();
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A network or call failure takes the same path as a server error: a toast
                        // with the throwable's message, then the dialog closes.
                        t.printStackTrace();
                        Message message = new Message();
                        message.what = 2;
                        message.obj = t.getMessage();
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Lint's HandlerLeak warning is silenced; this inner handler is created with the fragment and
     * processes messages on the looper of the thread that constructs it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment has left its activity has nothing to show
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // Success: the list is rebuilt from the teacher the callback just filled.
                case 1:
                    populateList();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 2:
                    // obj is whatever String the sender supplied: the server's msg or an exception
                    // message, which can be null.
                    String message = (String) msg.obj;
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 填充数据源
     */
    private void populateList() {
        // Nothing is drawn until a teacher has arrived and the view exists, so the call from
        // onResume before the first reply is a no-op.
        if (teacher != null && expandableListView != null) {
            // Cleared first so each call ends with exactly these five headings, in this order.
            groups.clear();
            groups.add("基础信息");
            groups.add("户籍信息");
            groups.add("组织及其他信息");
            groups.add("岗位及教育");
            groups.add("联系信息");
            // A fresh adapter is built on every call, holding the current teacher, userId and
            // token, rather than updating the previous one.
            adapter = new TeacherInfoAdapter(getActivity(), groups, teacher, userId,token);
            expandableListView.setAdapter(adapter);
        }
    }
}
