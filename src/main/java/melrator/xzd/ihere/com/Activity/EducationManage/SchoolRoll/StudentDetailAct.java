/*
 * Shows a student's school-roll record as an expandable list of sections and then refreshes that
 * record from the server. onCreate takes a Student and a tag from the launching intent, picks the
 * section titles by tag, binds an adapter to them and calls initViews to start the request. The
 * Retrofit callback writes the reply into that same Student object and reports back through the
 * handler. Message 0 redraws the list, while message 1 shows an error toast and closes the screen.
 * With tag "xs" a title-bar button also opens a password-change screen for the student.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.SchoolRoll;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Attachment;
import melrator.xzd.ihere.com.Bean.Contact;
import melrator.xzd.ihere.com.Bean.Eyes;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.adapter.StudentInfoAdapter;

/**
 * 学籍 学生信息详情
 */
public class StudentDetailAct extends BaseActivity implements View.OnClickListener {

    /**
     * Arrives through the intent, is shown by the adapter and is overwritten field by field when a
     * successful reply is parsed, so it holds the server data once message 0 has been handled.
     */
    Student student;
    ExpandableListView detailList;
    StudentInfoAdapter adapter;
    /**
     * Decides the layout: "xs" gives seven sections plus the edit button, and any other value
     * gives five; it is also passed to the adapter.
     */
    String tag;
    /**
     * Section headers in display order; the adapter receives this list, so its size is the number
     * of groups drawn.
     */
    List<String> sectionTitles = new ArrayList<>();
    /**
     * Lets the first section open automatically only on the first message 0; later ones leave the
     * expansion state as the user set it.
     */
    boolean firstExpand = true;

    /**
     * Created on the activity's thread, so messages posted from the network callback are handled
     * on that thread's looper, where views may be touched. what 0 means the data is loaded; what 1
     * carries an error text in obj.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    // The size check keeps expandGroup(0) from running on an empty list.
                    if (sectionTitles.size() > 0 && firstExpand) {
                        detailList.expandGroup(0);
                        firstExpand = false;
                    }
                    break;
                case 1:
                    String errorMessage = (String) msg.obj;
                    Toast.makeText(StudentDetailAct.this, errorMessage, Toast.LENGTH_LONG).show();
                    // Every failure path ends here after the toast: a server code other than "0",
                    // a parse exception or a network failure.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_student_detail);

        // Both extras are required, because tag is compared with equals and student is
        // dereferenced for its name without null checks.
        tag = getIntent().getStringExtra("tag");

        student = (Student) getIntent().getSerializableExtra("student");

        // Uses the name from the intent's copy and is set only once, so a different name in the
        // server reply does not change the title.
        setTitleText(student.getStudent_name() + "学籍信息");

        // Only this branch adds the edit button and the home-school and card sections, giving
        // seven titles against five in the other branch.
        if (tag.equals("xs")) {
            refreshText.setVisibility(View.VISIBLE);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size first.
            Drawable img = getResources().getDrawable(R.drawable.modification);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            refreshText.setCompoundDrawables(img, null, null, null);
            // The listener is registered only here, so onClick is reached only when the tag is
            // "xs".
            refreshText.setOnClickListener(this);
            sectionTitles.add("学籍基本信息");
            sectionTitles.add("户籍信息");
            sectionTitles.add("家校及互动信息");
            sectionTitles.add("入学前信息");
            sectionTitles.add("学生个人联系及就读方式");
            sectionTitles.add("个人体征");
            sectionTitles.add("一卡通");
        } else {
            sectionTitles.add("学籍基本信息");
            sectionTitles.add("户籍信息");
            sectionTitles.add("入学前信息");
            sectionTitles.add("学生个人联系及就读方式");
            sectionTitles.add("个人体征");
        }
        detailList = (ExpandableListView) findViewById(R.id.student_detail);

        // The adapter gets the same titles list and Student instance that the callback later fills
        // and then asks it to redraw.
        adapter = new StudentInfoAdapter(this, sectionTitles, student, tag);
        detailList.setAdapter(adapter);

        // Must run after detailList and adapter are set, because message 0 from the callback uses
        // both.
        initViews();

    }

    @Override
    public void onClick(View view) {
        // Only the title-bar button is handled; clicks from any other view are ignored.
        if (view.getId() == R.id.refresh) {
            Intent intent = new Intent(StudentDetailAct.this, AccountPasswordModificationAct.class);
            // Passes the Student as it stands at click time: after a successful load it carries
            // the server values, and before that only the intent's.
            intent.putExtra("student", student);
            startActivity(intent);
        }
    }

    public void initViews() {

        // The scalars converter makes the body a raw String that is parsed by hand below; the
        // slash is added because Retrofit needs a base URL ending in '/'.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);

        // Builds the command envelope and the signature from the app's session data.
        final RequestHelper helper = new RequestHelper(app);

        //方法名
        JSONObject cmdJson = helper.buildCmdRequest("get_new_student_info");

        // 业务参数
        JSONObject condJson = helper.buildJson("school_year", app.getUserInfo().getCur_school_year(), "school_term", app.getUserInfo().getCur_school_term(), "student_id", student.getStudent_id(),
                "school_id", app.getSchool().getSchool_id());

        // The signature comes from putCond over the same command and condition objects whose
        // string form is sent on the next line, along with the current time.
        String md5 = helper.computeSignature(helper.putCond(cmdJson, condJson));

        // enqueue returns at once; the result arrives later in onResponse or onFailure, and the
        // screen shows the intent's data until then.
        service.getResponse(helper.putCond(cmdJson, condJson).toString(), helper.getCurrentTime(), md5).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // For an unsuccessful HTTP status the body is null, so building the JSONObject
                    // fails and the catch below reports it as message 1.
                    String responseStr = response.body();
                    JSONObject responseJson = new JSONObject(responseStr);
                    String responseFlag = JsonUtils.optString(responseJson, "code");
                    // "0" is the only success code; any other code shows the server's msg text and
                    // closes the screen.
                    if (responseFlag.equals("0")) {
                        student.setPicdir(JsonUtils.optString(responseJson, "picdir"));
                        JSONArray results = JsonUtils.optJsonArray(responseJson, "results");
                        // Every element writes into the same Student, so with several results the
                        // last one wins. For example, two results with class names A and B leave
                        // B.
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject result = results.getJSONObject(i);
                            student.setSchool_no(JsonUtils.optString(result, "school_no"));
                            student.setAccount_id(JsonUtils.optString(result, "account_id"));
                            student.setStudent_name(JsonUtils.optString(result, "student_name"));
                            student.setUsed_name(JsonUtils.optString(result, "used_name"));
                            student.setSex(JsonUtils.optString(result, "sex"));
                            student.setName_pinyin(JsonUtils.optString(result, "name_pinyin"));
                            student.setClass_name(JsonUtils.optString(result, "class_name"));//班级
                            student.setSeat_no(JsonUtils.optString(result, "seat_no"));
                            student.setEnter_school_way(JsonUtils.optString(result, "enter_school_way"));
                            student.setStu_source_name(JsonUtils.optString(result, "stu_source_name"));
                            student.setPolitical_status(JsonUtils.optString(result, "political_status"));
                            student.setCountry(JsonUtils.optString(result, "country"));
                            student.setNation_name(JsonUtils.optString(result, "nation_name"));
                            student.setBirth_place(JsonUtils.optString(result, "birth_place"));
                            student.setIdcard_type_name(JsonUtils.optString(result, "idcard_type_name"));
                            student.setIDCard(JsonUtils.optString(result, "IDCard"));
                            student.setBirth_day(JsonUtils.optString(result, "birth_day"));
                            student.setPolice_country(JsonUtils.optString(result, "police_country"));
                            student.setPolice_city(JsonUtils.optString(result, "police_city"));
                            student.setDomicile_place(JsonUtils.optString(result, "domicile_place"));
                            student.setPolice_station(JsonUtils.optString(result, "police_station"));
                            student.setCommunity(JsonUtils.optString(result, "community"));
                            student.setDisease_history(JsonUtils.optString(result, "disease_history"));//疾病史
                            student.setIs_only_child(JsonUtils.optString(result, "is_only_child"));
                            student.setIs_stay_at_home_children(JsonUtils.optString(result, "is_stay_at_home_children"));
                            student.setGatqw(JsonUtils.optString(result, "gatqw"));
                            student.setIs_need_apply_funding(JsonUtils.optString(result, "is_need_apply_funding"));
                            student.setIs_enjoy_a_help(JsonUtils.optString(result, "is_enjoy_a_help"));
                            student.setIs_orphan(JsonUtils.optString(result, "is_orphan"));
                            student.setIs_martyr_or_give_special_children(JsonUtils.optString(result, "is_martyr_or_give_special_children"));
                            student.setIs_migrant_workers_children(JsonUtils.optString(result, "is_migrant_workers_children"));

                            student.setIdcard_valid_period(JsonUtils.optString(result, "idcard_valid_period"));
                            student.setLow_income_idcard(JsonUtils.optString(result, "low_income_idcard"));
                            student.setLow_income_card_type(JsonUtils.optString(result, "low_income_card_type"));
                            student.setDifficulty_level(JsonUtils.optString(result, "difficulty_level"));
                            student.setPresent_addr(JsonUtils.optString(result, "present_addr"));
                            student.setMailing_addr(JsonUtils.optString(result, "mailing_addr"));
                            student.setHome_addr(JsonUtils.optString(result, "home_addr"));
                            student.setPostcode(JsonUtils.optString(result, "postcode"));
                            student.setHome_page_addr(JsonUtils.optString(result, "home_page_addr"));
                            student.setEnter_school_time(JsonUtils.optString(result, "enter_school_time"));
                            student.setSchool_name(JsonUtils.optString(result, "school_name"));
                            student.setSign_up_no(JsonUtils.optString(result, "sign_up_no"));
                            student.setMid_term_score(JsonUtils.optString(result, "mid_term_score"));
                            student.setTel_num(JsonUtils.optString(result, "tel_num"));
                            student.setEmail(JsonUtils.optString(result, "email"));
                            student.setWechat(JsonUtils.optString(result, "wechat"));
                            student.setQq(JsonUtils.optString(result, "qq"));
                            student.setIs_live_at_school(JsonUtils.optString(result, "is_live_at_school"));
                            student.setGo_school_distance(JsonUtils.optString(result, "go_school_distance"));
                            student.setGo_school_way(JsonUtils.optString(result, "go_school_way"));
                            student.setHealth_state(JsonUtils.optString(result, "health_state"));
                            student.setDisability_type(JsonUtils.optString(result, "disability_type"));
                            student.setBlood_type(JsonUtils.optString(result, "blood_type"));
                            student.setSpeciality(JsonUtils.optString(result, "speciality"));//特长
                            student.setTwo_dimensional_code(JsonUtils.optString(result, "two_dimensional_code"));
                            student.setLibrary_card_no(JsonUtils.optString(result, "library_card_no"));
                            student.setWisdomID(JsonUtils.optString(result, "wisdomID"));
                            student.setReg_finish(JsonUtils.optString(result, "reg_finish"));

                            // The guardian list and the vision, height and weight list are rebuilt
                            // for each result and replace the previous lists; they are not
                            // appended to them.
                            JSONArray guardians = JsonUtils.optJsonArray(result, "guardians");
                            List<Contact> contactList = new ArrayList<>();
                            for (int j = 0; j < guardians.length(); j++) {
                                JSONObject guardian = guardians.getJSONObject(j);
                                Contact contact = new Contact();
                                contact.setId(JsonUtils.optString(guardian, "id"));
                                contact.setTitle(JsonUtils.optString(guardian, "title"));
                                contact.setName(JsonUtils.optString(guardian, "name"));
                                contact.setAge(JsonUtils.optString(guardian, "age"));
                                contact.setWork_addr(JsonUtils.optString(guardian, "work_addr"));
                                contact.setContact_tel(JsonUtils.optString(guardian, "contact_tel"));
                                contact.setWork_nature(JsonUtils.optString(guardian, "work_nature"));
                                contact.setCard_type(JsonUtils.optString(guardian, "card_type"));
                                contact.setCard_no(JsonUtils.optString(guardian, "card_no"));
                                contactList.add(contact);
                            }
                            student.setContact_list(contactList);


                            JSONArray eyes_height_weights = JsonUtils.optJsonArray(result, "eyes_height_weight");
                            List<Eyes> eyesList = new ArrayList<>();
                            for (int k = 0; k < eyes_height_weights.length(); k++) {
                                JSONObject eyes_height_weight = eyes_height_weights.getJSONObject(k);
                                Eyes eyes = new Eyes();
                                eyes.setLeft_vision(JsonUtils.optString(eyes_height_weight, "left_vision"));
                                eyes.setRight_vision(JsonUtils.optString(eyes_height_weight, "right_vision"));
                                eyes.setHeight(JsonUtils.optString(eyes_height_weight, "height"));
                                eyes.setWeight(JsonUtils.optString(eyes_height_weight, "weight"));
                                eyes.setSchool_year(JsonUtils.optString(eyes_height_weight, "school_year"));
                                eyes.setSchool_term(JsonUtils.optString(eyes_height_weight, "school_term"));
                                eyesList.add(eyes);
                            }
                            student.setEyes_list(eyesList);
                        }

                        // Attachments are read once from the top level of the reply, not from each
                        // result.
                        JSONArray attachments = JsonUtils.optJsonArray(responseJson, "attachment");
                        List<Attachment> attachmentList = new ArrayList<>();
                        for (int i = 0; i < attachments.length(); i++) {
                            JSONObject attachmentOb = attachments.getJSONObject(i);
                            Attachment attachment = new Attachment();
                            attachment.setId(JsonUtils.optString(attachmentOb, "id"));
                            attachment.setPicurl(JsonUtils.optString(attachmentOb, "picurl"));
                            attachment.setATTACHMENT_ID(JsonUtils.optString(attachmentOb, "ATTACHMENT_ID"));
                            attachment.setType(JsonUtils.optString(attachmentOb, "type"));
                            attachment.setSort(JsonUtils.optString(attachmentOb, "sort"));
                            attachmentList.add(attachment);
                        }
                        student.setAttachment_list(attachmentList);

                        // Sent only after every field and list has been set, so the redraw never
                        // sees a half-filled Student.
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtils.optString(responseJson, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

}
