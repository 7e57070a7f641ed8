/*
 * Shows and edits a teacher's organisational details: two department/office positions, school
 * entry and work dates, post status, specialty, motto and up to three life photos. The Teacher
 * from the intent fills the views at once in bindListeners. Every onResume then refetches the
 * record with get_teacher_info, replaces the teacher field and redraws through handler message 2.
 * Tapping post status or a position loads option lists with loadOptions, and each reply posts
 * message 1 so the handler can open the matching picker once its data is in. On submit, the view
 * values are compared with the teacher, and only when something differs does submitChanges send
 * edit_teacher_info, mapping picked names back to option ids.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import melrator.xzd.ihere.com.Bean.DeptOffice;
import melrator.xzd.ihere.com.Bean.Options;
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;
import melrator.xzd.ihere.com.View.BirthDateDialog;
import melrator.xzd.ihere.com.View.BirthPickerDialog;
import melrator.xzd.ihere.com.View.WheelPickerDialog2;

/**
 * One onClick method serves every view this activity registers as a listener, and it tells them
 * apart by view id.
 */
public class EditOrgOthersAct extends BaseActivity implements View.OnClickListener {

    /**
     * Starts as the intent copy and is replaced by a freshly built Teacher on each successful
     * load; onClick and submitChanges compare against whichever copy is current at that moment.
     */
    Teacher teacher;
    /**
     * Both values are only ever compared with "1", and bindListeners calls equals on them
     * directly, so the launching intent must supply both extras.
     */
    String editMode, roleFlag;

    TextView position1View, position2View, admissionTimeView, workTimeView, postStatusView;

    ImageView photoViewA, photoViewB, photoViewC;
    EditText specialtyEdit, mottoEdit;
    TextView submitButton;
    ImageView position1ImageView, position2ImageView, postStatusImageView;
    /**
     * Tells the handler which picker the next message 1 serves: 1 is post status, 2 is the first
     * position and 3 is the second; while it is -1 no branch matches and message 1 does nothing.
     */
    int pickerType = -1;
    /**
     * Kept so that a later completed load does not stack a second dialog over one that is still
     * showing.
     */
    WheelPickerDialog2 deptOfficeDialog;
    /**
     * Counts the option loads still outstanding for the department/office picker; onClick sets it
     * to 2 before its two requests, and the handler counts it down once per reply.
     */
    private int pendingDeptOfficeLoads;
    private ImageLoader photoLoader;

    /**
     * The teacher extra must be a serialized Teacher whose dept and photo lists are non-null,
     * because bindListeners reads them straight away to fill the views before any network reply
     * arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindListeners, since that method looks up every view with
        // findViewById.
        setContentView(R.layout.act_edit_org_other);
        photoLoader = new ImageLoader();
        teacher = (Teacher) getIntent().getSerializableExtra("teacher");
        editMode = getIntent().getStringExtra("ld");
        roleFlag = getIntent().getStringExtra("js");
        // Runs after the extras are read, because it both picks click behaviour from them and
        // writes the intent copy into the views.
        bindListeners();
    }

    /**
     * Reloading here rather than in onCreate means that returning from any screen started by
     * onClick fetches the record again and redraws it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initViews();
    }

    private void initViews() {
        // A new Retrofit client is built per call; with the scalars converter the reply body
        // arrives as a raw String, which is then parsed with org.json below.
        ApiService api = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
        RequestHelper rh = new RequestHelper(app);
        JSONObject cmdObj = rh.buildCmdRequest("get_teacher_info");
        JSONObject condObj = rh.buildJson("school_year", app.getUserInfo().getCur_school_year(), "school_term", app.getUserInfo().getCur_school_term(),
                "teacher_id", teacher.getTeacher_id(), "school_id", app.getSchool().getSchool_id());
        // The signature is computed over the same command and condition JSON that is then sent as
        // the request body, together with the current time from RequestHelper.
        String api_token = rh.computeSignature(rh.putCond(cmdObj, condObj));
        api.getResponse(rh.putCond(cmdObj, condObj).toString(), rh.getCurrentTime(), api_token)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A missing body or a reply that is not valid JSON ends in the catch
                        // below, which only prints the error, so the views keep the data they
                        // already show.
                        String rspData = response.body();
                        try {
                            JSONObject obj = new JSONObject(rspData);
                            // Code "0" means success; any other code shows the server's msg as a
                            // toast and leaves the current teacher untouched.
                            if (obj.getString("code").equals("0")) {
                                JSONObject dataObj = JsonUtils.optJsonObject(obj, "data");
                                // A new Teacher replaces the intent copy and keeps the id that
                                // was asked for.
                                teacher = new Teacher();
                                teacher.setTeacher_id(condObj.optString("teacher_id"));
                                // picdir is read from the top level of the reply, not from data;
                                // it is later prefixed to each photo file name to build the image
                                // URL.
                                teacher.setPicdir(JsonUtils.optString(obj, "picdir"));
                                teacher.setIndustry_no(JsonUtils.optString(dataObj, "industry_no"));
                                teacher.setTeacher_name(JsonUtils.optString(dataObj, "teacher_name"));
                                teacher.setTeacher_old_name(JsonUtils.optString(dataObj, "used_name"));
                                teacher.setSex(JsonUtils.optString(dataObj, "sex"));
                                teacher.setPolitical_landscape(JsonUtils.optString(dataObj, "political_status"));
                                teacher.setHealth(JsonUtils.optString(dataObj, "health"));
                                teacher.setDate_birth(JsonUtils.optString(dataObj, "birth_day"));
                                teacher.setPlace_birth(JsonUtils.optString(dataObj, "birth_place"));
                                teacher.setNationality(JsonUtils.optString(dataObj, "country"));
                                teacher.setDocument_type(JsonUtils.optString(dataObj, "idcard_type"));
                                teacher.setDocument_num(JsonUtils.optString(dataObj, "IDCard"));
                                teacher.setNative_place(JsonUtils.optString(dataObj, "birth_place"));
                                teacher.setAge(JsonUtils.optString(dataObj, "age"));
                                teacher.setNational(JsonUtils.optString(dataObj, "nation"));
                                teacher.setHome_address(JsonUtils.optString(dataObj, "home_addr"));
                                teacher.setMarital_status(JsonUtils.optString(dataObj, "marital_status"));
                                // Each dept_office entry becomes one DeptOffice in reply order;
                                // the views use only the first two, as position 1 and position 2.
                                JSONArray deptArr = JsonUtils.optJsonArray(dataObj, "dept_office");
                                List<DeptOffice> deptList = new ArrayList<>();
                                for (int i = 0; i < deptArr.length(); i++) {
                                    JSONObject deptObj = deptArr.getJSONObject(i);
                                    DeptOffice deptOffice = new DeptOffice();
                                    deptOffice.setTeacher_dept_office_id(JsonUtils.optString(deptObj, "teacher_dept_office_id"));
                                    deptOffice.setDept_id(JsonUtils.optString(deptObj, "dept_id"));
                                    deptOffice.setDept_name(JsonUtils.optString(deptObj, "dept_name"));
                                    deptOffice.setOffice_id(JsonUtils.optString(deptObj, "office_id"));
                                    deptOffice.setOffice_name(JsonUtils.optString(deptObj, "office_name"));
                                    deptList.add(deptOffice);
                                }
                                teacher.setDept_list(deptList);
                                // These text values become the baseline that onClick compares the
                                // edited views against.
                                teacher.setAdmission_time(JsonUtils.optString(dataObj, "enter_school_time"));
                                teacher.setWork_time(JsonUtils.optString(dataObj, "work_time"));
                                teacher.setPost_status(JsonUtils.optString(dataObj, "position_status"));
                                teacher.setStaff_source(JsonUtils.optString(dataObj, "staff_source"));
                                teacher.setTeaching_staff_category(JsonUtils.optString(dataObj, "staff_type"));
                                teacher.setWhether_at(JsonUtils.optString(dataObj, "is_compilation"));
                                teacher.setEmploy_persons(JsonUtils.optString(dataObj, "human_form"));
                                teacher.setSign_contract(JsonUtils.optString(dataObj, "sign_contract_status"));
                                teacher.setIs_full(JsonUtils.optString(dataObj, "is_graduation_full_time"));
                                teacher.setIs_education(JsonUtils.optString(dataObj, "is_received_special_training"));
                                teacher.setIs_certificate(JsonUtils.optString(dataObj, "is_special_certificate"));
                                teacher.setAbility_apply(JsonUtils.optString(dataObj, "ability_technology_status"));
                                teacher.setIs_normal(JsonUtils.optString(dataObj, "is_free_normal_student"));
                                teacher.setIs_participate(JsonUtils.optString(dataObj, "is_basic_service"));
                                teacher.setParticipate_start_time(JsonUtils.optString(dataObj, "basic_service_begin"));
                                teacher.setParticipate_end_time(JsonUtils.optString(dataObj, "basic_service_end"));
                                teacher.setIs_special_teacher(JsonUtils.optString(dataObj, "is_special_teacher"));
                                teacher.setIs_backbone_teachers(JsonUtils.optString(dataObj, "is_backbone_county"));
                                teacher.setIs_psychological_teachers(JsonUtils.optString(dataObj, "is_mental_health_teacher"));
                                teacher.setPhone1(JsonUtils.optString(dataObj, "mobile_number_one"));
                                teacher.setPhone2(JsonUtils.optString(dataObj, "mobile_number_two"));
                                teacher.setFixed_telephone(JsonUtils.optString(dataObj, "fixed_telephone"));
                                teacher.setE_mail(JsonUtils.optString(dataObj, "email"));
                                teacher.setWx(JsonUtils.optString(dataObj, "wechat"));
                                teacher.setQq(JsonUtils.optString(dataObj, "qq"));
                                teacher.setExpired_date(JsonUtils.optString(dataObj, "expired_date"));
                                // speciality and maxim feed the two editable fields and are
                                // compared with their text again on submit.
                                teacher.setSpecialty(JsonUtils.optString(dataObj, "speciality"));
                                teacher.setMotto(JsonUtils.optString(dataObj, "maxim"));
                                // Photos sit under life_photos.info; each entry keeps its file
                                // name as the Options name and its attachment id as the Options
                                // id.
                                JSONObject photoObj = JsonUtils.optJsonObject(dataObj, "life_photos");
                                List<Options> photoList = new ArrayList<>();
                                JSONArray photoArr = JsonUtils.optJsonArray(photoObj, "info");
                                for (int i = 0; i < photoArr.length(); i++) {
                                    JSONObject phoObj = photoArr.getJSONObject(i);
                                    Options options = new Options();
                                    options.setName(JsonUtils.optString(phoObj, "file"));
                                    options.setId(JsonUtils.optString(phoObj, "attachement_id"));
                                    photoList.add(options);
                                }
                                teacher.setLife_photos(photoList);
                                // The redraw is posted only after the whole Teacher is built, so
                                // an exception partway through parsing never shows a half-filled
                                // record.
                                handler.sendEmptyMessage(2);
                            } else {
                                Toast.makeText(EditOrgOthersAct.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    // 1: picker options loaded, 2: teacher info loaded
    Handler handler = new Handler() {
        // Message 1 arrives once per loadOptions reply, whether it succeeded or not, and message 2
        // once per successful teacher load. The handler is built with the no-argument constructor
        // during activity construction, so it runs on the main thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Post status needs a single list, so its picker opens on the first reply.
                    if (pickerType == 1) {
                        if (postStatusOptions.size() > 0) {
                            // The dialog only writes the chosen name into postStatusView;
                            // submitChanges looks the id up again by that name.
                            BirthPickerDialog dialog1 = new BirthPickerDialog(EditOrgOthersAct.this, postStatusOptions);
                            dialog1.show();
                            dialog1.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                                @Override
                                public void onBirthSelected(String result) {
                                    postStatusView.setText(result);
                                }
                            });
                        } else {
                            Toast.makeText(EditOrgOthersAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                        }
                    } else if (pickerType == 2) {
                        // Both option lists must be in before the picker opens. With the counter
                        // at 2, the first reply brings it to 1 and returns, and the second brings
                        // it to 0 and falls through.
                        if (--pendingDeptOfficeLoads > 0) return;
                        // An empty list on either side, whether from a failed load or an empty
                        // result, shows the no-data toast instead of a picker.
                        if (deptOptions.size() > 0 && officeOptions.size() > 0) {
                            // A dialog that is already showing is left in place rather than
                            // replaced.
                            if (deptOfficeDialog == null || (deptOfficeDialog != null && !deptOfficeDialog.isShowing())) {
                                deptOfficeDialog = new WheelPickerDialog2(EditOrgOthersAct.this, deptOptions, officeOptions);
                                deptOfficeDialog.show();
                                deptOfficeDialog.setOnConfirmListener(new WheelPickerDialog2.OnConfirmListener() {
                                    @Override
                                    public void onConfirm(String result) {
                                        // The result is expected in dept/office form, since both
                                        // onClick and submitChanges split this text on "/" into
                                        // the department and office names.
                                        position1View.setText(result);
                                    }
                                });
                            } else {
                                return;
                            }
                        } else {
                            Toast.makeText(EditOrgOthersAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                        }
                    } else if (pickerType == 3) {
                        // Same wait-for-both rule as position 1; only the target view differs.
                        if (--pendingDeptOfficeLoads > 0) return;
                        if (deptOptions.size() > 0 && officeOptions.size() > 0) {
                            if (deptOfficeDialog == null || (deptOfficeDialog != null && !deptOfficeDialog.isShowing())) {
                                deptOfficeDialog = new WheelPickerDialog2(EditOrgOthersAct.this, deptOptions, officeOptions);
                                deptOfficeDialog.show();
                                deptOfficeDialog.setOnConfirmListener(new WheelPickerDialog2.OnConfirmListener() {
                                    @Override
                                    public void onConfirm(String result) {
                                        position2View.setText(result);
                                    }
                                });
                            } else {
                                return;
                            }
                        } else {
                            Toast.makeText(EditOrgOthersAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                        }
                    }
                    // The break sits after all three picker branches, so an unmatched pickerType
                    // simply falls out here.
                    break;
                case 2:
                    // Redraws from the teacher that initViews has just rebuilt.
                    refreshViews();
                    break;
            }
        }
    };

    /**
     * Option lists shared by loadOptions, the handler and submitChanges. They stay empty until
     * their picker is tapped, and submitChanges sends post status or positions only when the
     * matching lists hold data.
     */
    List<Options> postStatusOptions = new ArrayList<>(), deptOptions = new ArrayList<>(), officeOptions = new ArrayList<>();

    /**
     * Besides looking up views, it fills them from the intent Teacher and decides which views are
     * clickable, based on editMode and on whether the record belongs to the signed-in teacher.
     */
    private void bindListeners() {
        setTitleText("教师信息");
        // When roleFlag is "1", the title bar's refresh view is shown with an edit icon, and its
        // click opens ResetPasswordAct for this teacher.
        if (roleFlag.equals("1")) {
            refreshText.setVisibility(View.VISIBLE);
            refreshText.setOnClickListener(this);
            refreshText.setBackgroundDrawable(getResources().getDrawable(R.drawable.modification));
        } else {
            refreshText.setVisibility(View.INVISIBLE);
        }

        photoViewA = (ImageView) findViewById(R.id.image_a);
        photoViewB = (ImageView) findViewById(R.id.image_b);
        photoViewC = (ImageView) findViewById(R.id.image_c);

        position1View = (TextView) findViewById(R.id.position1);
        position2View = (TextView) findViewById(R.id.position2);

        admissionTimeView = (TextView) findViewById(R.id.admission_time);
        workTimeView = (TextView) findViewById(R.id.work_time);
        postStatusView = (TextView) findViewById(R.id.post_status);

        specialtyEdit = (EditText) findViewById(R.id.specialty);
        mottoEdit = (EditText) findViewById(R.id.motto);

        // Slot 0 of the dept list fills position 1 as "dept/office", and the view is blanked when
        // either name is empty. Example: dept Math with office Head shows "Math/Head", while dept
        // Math with an empty office shows nothing.
        if (teacher.getDept_list().size() > 0) {
            if (!TextUtils.isEmpty(teacher.getDept_list().get(0).getDept_name()) && !TextUtils.isEmpty(teacher.getDept_list().get(0).getOffice_name())) {
                position1View.setText(teacher.getDept_list().get(0).getDept_name() + "/" + teacher.getDept_list().get(0).getOffice_name());
            } else {
                position1View.setText("");
            }
        } else {
            position1View.setText("");
        }

        // Slot 1 fills position 2 in the same way; with fewer than two entries the view stays
        // blank.
        if (teacher.getDept_list().size() > 1) {
            if (!TextUtils.isEmpty(teacher.getDept_list().get(1).getDept_name()) && !TextUtils.isEmpty(teacher.getDept_list().get(1).getOffice_name())) {
                position2View.setText(teacher.getDept_list().get(1).getDept_name() + "/" + teacher.getDept_list().get(1).getOffice_name());
            } else {
                position2View.setText("");
            }
        } else {
            position2View.setText("");
        }
        // Filled from the teacher so that, if left untouched, each view equals the value onClick
        // compares it with.
        admissionTimeView.setText(teacher.getAdmission_time());
        workTimeView.setText(teacher.getWork_time());
        postStatusView.setText(teacher.getPost_status());
        specialtyEdit.setText(teacher.getSpecialty());
        mottoEdit.setText(teacher.getMotto());
        // The two date fields get listeners here, so they are clickable in every mode below.
        admissionTimeView.setOnClickListener(this);
        workTimeView.setOnClickListener(this);

        position1ImageView = (ImageView) findViewById(R.id.position1_image);
        position2ImageView = (ImageView) findViewById(R.id.position2_image);
        postStatusImageView = (ImageView) findViewById(R.id.post_status_image);

        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        // Each photo slot is drawn only when that many photos exist. The URL is picdir plus the
        // file name, add_photos is the placeholder bitmap, and the fourth argument joins the slot
        // index with the file name, so "0" and "a.jpg" give "0a.jpg".
        if(teacher.getLife_photos().size()>0){
            String photoUrl = teacher.getPicdir()+teacher.getLife_photos().get(0).getName();
            photoLoader.display(photoViewA, photoUrl, BitmapFactory.decodeResource(getResources(), R.drawable.add_photos),
                    "0"+teacher.getLife_photos().get(0).getName(),EditOrgOthersAct.this);
        }

        if(teacher.getLife_photos().size()>1){
            String photoUrl = teacher.getPicdir()+teacher.getLife_photos().get(1).getName();
            photoLoader.display(photoViewB, photoUrl, BitmapFactory.decodeResource(getResources(), R.drawable.add_photos),
                    "1"+teacher.getLife_photos().get(1).getName(),EditOrgOthersAct.this);
        }

        if(teacher.getLife_photos().size()>2){
            String photoUrl = teacher.getPicdir()+teacher.getLife_photos().get(2).getName();
            photoLoader.display(photoViewC, photoUrl, BitmapFactory.decodeResource(getResources(), R.drawable.add_photos),
                    "2"+teacher.getLife_photos().get(2).getName(),EditOrgOthersAct.this);
        }

        // Three modes follow. editMode "1" on the signed-in teacher's own record enables photos,
        // positions and post status. Any other editMode hides the arrow icons and leaves only the
        // photos clickable. editMode "1" on someone else's record locks specialty and motto but
        // allows positions and post status.
        if (editMode.equals("1") && teacher.getTeacher_id().equals(app.getUserInfo().getTeacher_id())) {
            photoViewA.setOnClickListener(this);
            photoViewB.setOnClickListener(this);
            photoViewC.setOnClickListener(this);
            position1View.setOnClickListener(this);
            position2View.setOnClickListener(this);
            postStatusView.setOnClickListener(this);
        } else if (!editMode.equals("1")) {
            position1ImageView.setVisibility(View.GONE);
            position2ImageView.setVisibility(View.GONE);
            postStatusImageView.setVisibility(View.GONE);
            photoViewA.setOnClickListener(this);
            photoViewB.setOnClickListener(this);
            photoViewC.setOnClickListener(this);
        }else{
            // setFocusable(false) keeps the text visible but stops typing, which matches the
            // submit branch that leaves these two fields out in this mode.
            mottoEdit.setFocusable(false);
            specialtyEdit.setFocusable(false);
            position1View.setOnClickListener(this);
            position2View.setOnClickListener(this);
            postStatusView.setOnClickListener(this);
        }
    }

    /**
     * Repeats the view-filling part of bindListeners for the reloaded teacher but leaves all
     * listeners as they were.
     */
    private void refreshViews() {

        if (teacher.getDept_list().size() > 0) {
            if (!TextUtils.isEmpty(teacher.getDept_list().get(0).getDept_name()) && !TextUtils.isEmpty(teacher.getDept_list().get(0).getOffice_name())) {
                position1View.setText(teacher.getDept_list().get(0).getDept_name() + "/" + teacher.getDept_list().get(0).getOffice_name());
            } else {
                position1View.setText("");
            }
        } else {
            position1View.setText("");
        }
        if (teacher.getDept_list().size() > 1) {
            if (!TextUtils.isEmpty(teacher.getDept_list().get(1).getDept_name()) && !TextUtils.isEmpty(teacher.getDept_list().get(1).getOffice_name())) {
                position2View.setText(teacher.getDept_list().get(1).getDept_name() + "/" + teacher.getDept_list().get(1).getOffice_name());
            } else {
                position2View.setText("");
            }
        } else {
            position2View.setText("");
        }
        admissionTimeView.setText(teacher.getAdmission_time());
        workTimeView.setText(teacher.getWork_time());
        postStatusView.setText(teacher.getPost_status());
        specialtyEdit.setText(teacher.getSpecialty());
        mottoEdit.setText(teacher.getMotto());

        // Only slots backed by a photo are redrawn; the other slots keep whatever they already
        // show.
        if(teacher.getLife_photos().size()>0){
            String photoUrl = teacher.getPicdir()+teacher.getLife_photos().get(0).getName();
            photoLoader.display(photoViewA, photoUrl, BitmapFactory.decodeResource(getResources(), R.drawable.add_photos),
                    "0"+teacher.getLife_photos().get(0).getName(),EditOrgOthersAct.this);
        }

        if(teacher.getLife_photos().size()>1){
            String photoUrl = teacher.getPicdir()+teacher.getLife_photos().get(1).getName();
            photoLoader.display(photoViewB, photoUrl, BitmapFactory.decodeResource(getResources(), R.drawable.add_photos),
                    "1"+teacher.getLife_photos().get(1).getName(),EditOrgOthersAct.this);
        }

        if(teacher.getLife_photos().size()>2){
            String photoUrl = teacher.getPicdir()+teacher.getLife_photos().get(2).getName();
            photoLoader.display(photoViewC, photoUrl, BitmapFactory.decodeResource(getResources(), R.drawable.add_photos),
                    "2"+teacher.getLife_photos().get(2).getName(),EditOrgOthersAct.this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // R.id.refresh is the title bar view that bindListeners shows only when roleFlag is "1".
        if (id == R.id.refresh) {
            Intent pwd = new Intent(EditOrgOthersAct.this, ResetPasswordAct.class);
            pwd.putExtra("teacher", teacher);
            startActivity(pwd);
        } else if (id == R.id.image_a) {
            Intent generalA = new Intent(EditOrgOthersAct.this, GeneralLightingAct.class);
            generalA.putExtra("teacher", teacher);
            startActivity(generalA);
        } else if (id == R.id.image_b) {
            Intent generalB = new Intent(EditOrgOthersAct.this, GeneralLightingAct.class);
            generalB.putExtra("teacher", teacher);
            startActivity(generalB);
        } else if (id == R.id.image_c) {
            Intent generalC = new Intent(EditOrgOthersAct.this, GeneralLightingAct.class);
            generalC.putExtra("teacher", teacher);
            startActivity(generalC);
        } else if (id == R.id.back) {
            finish();
        } else if (id == R.id.submit) {
            // The check mirrors the three modes of bindListeners: each branch compares only the
            // fields that mode lets the user change, and submits when any of them differ.
            if (editMode.equals("1") && teacher.getTeacher_id().equals(app.getUserInfo().getTeacher_id())) {
                boolean sp1 = false, sp2 = false;
                // sp1 holds only when the text splits on "/" into at least two parts that match
                // slot 0's names. Example: "Math/Head" against dept Math and office Head gives
                // true, while an empty text splits into a single part and gives false.
                if (teacher.getDept_list().size() > 0 && position1View.getText().toString().split("/").length > 1 && teacher.getDept_list().get(0).getDept_name().equals(position1View.getText().toString().split("/")[0])
                        && teacher.getDept_list().get(0).getOffice_name().equals(position1View.getText().toString().split("/")[1])) {
                    sp1 =  true;
                }
                // With fewer than two dept entries sp2 stays false, so the no-change toast cannot
                // appear in this branch and submitChanges runs.
                if (teacher.getDept_list().size() > 1 && position2View.getText().toString().split("/").length > 1 && teacher.getDept_list().get(1).getDept_name().equals(position2View.getText().toString().split("/")[0])
                        && teacher.getDept_list().get(1).getOffice_name().equals(position2View.getText().toString().split("/")[1])) {
                    sp2 = true;
                } else {
                    sp2 = false;
                }
                // The toast appears only when every field equals its teacher value; String.equals
                // is exact, so even an added trailing space in motto counts as a change.
                if (sp2 && sp1 &&
                        teacher.getAdmission_time().equals(admissionTimeView.getText().toString()) &&
                        teacher.getWork_time().equals(workTimeView.getText().toString()) &&
                        teacher.getPost_status().equals(postStatusView.getText().toString()) &&
                        teacher.getMotto().equals(mottoEdit.getText().toString()) && teacher.getSpecialty().equals(specialtyEdit.getText().toString())) {
                    Toast.makeText(EditOrgOthersAct.this, "当前暂未修改信息!", Toast.LENGTH_LONG).show();
                } else {
                    submitChanges();
                }
            } else if (!editMode.equals("1")) {
                if (teacher.getAdmission_time().equals(admissionTimeView.getText().toString()) &&
                        teacher.getWork_time().equals(workTimeView.getText().toString()) &&
                        teacher.getMotto().equals(mottoEdit.getText().toString()) && teacher.getSpecialty().equals(specialtyEdit.getText().toString())) {
                    Toast.makeText(EditOrgOthersAct.this, "当前暂未修改信息!", Toast.LENGTH_LONG).show();
                } else {
                    submitChanges();
                }
            } else {
                // Specialty and motto are left out of this comparison because they are not
                // focusable in this mode.
                boolean sp1 = false, sp2 = false;
                if (teacher.getDept_list().size() > 0 && position1View.getText().toString().split("/").length > 1 && teacher.getDept_list().get(0).getDept_name().equals(position1View.getText().toString().split("/")[0])
                        && teacher.getDept_list().get(0).getOffice_name().equals(position1View.getText().toString().split("/")[1])) {
                    sp1 =  true;
                }
                if (teacher.getDept_list().size() > 1 && position2View.getText().toString().split("/").length > 1 && teacher.getDept_list().get(1).getDept_name().equals(position2View.getText().toString().split("/")[0])
                        && teacher.getDept_list().get(1).getOffice_name().equals(position2View.getText().toString().split("/")[1])) {
                    sp2 = true;
                } else {
                    sp2 = false;
                }
                if (sp1 && sp2 &&
                        teacher.getAdmission_time().equals(admissionTimeView.getText().toString()) &&
                        teacher.getWork_time().equals(workTimeView.getText().toString()) &&
                        teacher.getPost_status().equals(postStatusView.getText().toString())) {
                    Toast.makeText(EditOrgOthersAct.this, "当前暂未修改信息!", Toast.LENGTH_LONG).show();
                } else {
                    submitChanges();
                }
            }
        } else if (id == R.id.admission_time) {
            // Both date fields use the same dialog setup, and the picked string replaces the view
            // text, which is then sent exactly as shown.
            BirthDateDialog dateDialog = new BirthDateDialog(EditOrgOthersAct.this, 1);
            dateDialog.show();
            dateDialog.setOnDateSelectListener(new BirthDateDialog.DateSelectListener() {
                @Override
                public void onDateSelected(String result) {
                    admissionTimeView.setText(result);
                }
            });
        } else if (id == R.id.work_time) {
            BirthDateDialog dateDialog2 = new BirthDateDialog(EditOrgOthersAct.this, 1);
            dateDialog2.show();
            dateDialog2.setOnDateSelectListener(new BirthDateDialog.DateSelectListener() {
                @Override
                public void onDateSelected(String result) {
                    workTimeView.setText(result);
                }
            });
        } else if (id == R.id.post_status) {
            // Clearing before the load matters because loadOptions appends to the list; without it
            // a second tap would duplicate every option.
            pickerType = 1;
            postStatusOptions.clear();
            loadOptions("gwzk", postStatusOptions);
        } else if (id == R.id.position1) {
            pickerType = 2;
            // The counter is set before the two requests are enqueued, so the handler waits for
            // both replies before opening the picker.
            pendingDeptOfficeLoads = 2;
            deptOptions.clear();
            loadOptions("bm", deptOptions);
            officeOptions.clear();
            loadOptions("zw", officeOptions);
        } else if (id == R.id.position2) {
            pickerType = 3;
            pendingDeptOfficeLoads = 2;
            deptOptions.clear();
            loadOptions("bm", deptOptions);
            officeOptions.clear();
            loadOptions("zw", officeOptions);
        }

    }

    /**
     * Sends edit_teacher_info with the fields that are always present, taken from the views. It
     * then adds post status and positions only when their option lists are loaded, turning the
     * displayed names back into ids.
     */
    private void submitChanges() {

        ApiService api = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
        RequestHelper rh = new RequestHelper(app);
        JSONObject cmdObj = rh.buildCmdRequest("edit_teacher_info");
        JSONObject condObj = rh.buildJson("teacher_id", teacher.getTeacher_id(),
                "school_year", app.getUserInfo().getCur_school_year(), "school_term", app.getUserInfo().getCur_school_term(),
                "enter_school_time", admissionTimeView.getText().toString(), "work_time", workTimeView.getText().toString(),
                "speciality", specialtyEdit.getText().toString(), "maxim", mottoEdit.getText().toString());
        try {
            // The value sent is the id of the last option whose name equals the view text; with no
            // match, position_status is left out of the request.
            boolean postStatusFound = false;
            if (postStatusOptions.size() > 0) {
                JSONObject post_status = new JSONObject();
                post_status.put("title", postStatusView.getText().toString());
                for (int i = 0; i < postStatusOptions.size(); i++) {
                    if (postStatusOptions.get(i).getName().equals(postStatusView.getText().toString())) {
                        post_status.put("value", postStatusOptions.get(i).getId());
                        postStatusFound = true;
                    }
                }
                if (postStatusFound)
                    condObj.put("position_status", post_status);
            }
            // dept_office is sent whenever both lists are loaded, even if neither slot matches, in
            // which case it is an empty object.
            if (deptOptions.size() > 0 && officeOptions.size() > 0) {

                JSONObject deptObject = new JSONObject();
                JSONObject dept_office_one = new JSONObject();
                boolean officeOneFound = false;
                for (int i = 0; i < deptOptions.size(); i++) {
                    // The first slot is rebuilt by name lookup: the text before "/" picks the dept
                    // id and the text after it picks the office id. Example: "Math/Head" with
                    // options Math=3 and Head=7 gives dept_id 3 and office_id 7.
                    if (deptOptions.get(i).getName().equals(position1View.getText().toString().split("/")[0])) {
                        for (int j = 0; j < officeOptions.size(); j++) {
                            if (officeOptions.get(j).getName().equals(position1View.getText().toString().split("/")[1])) {
                                dept_office_one.put("dept_id", deptOptions.get(i).getId());
                                dept_office_one.put("office_id", officeOptions.get(j).getId());
                                // A slot that already exists keeps its teacher_dept_office_id,
                                // while a new slot sends "0".
                                if (teacher.getDept_list().size() > 0) {
                                    dept_office_one.put("teacher_dept_office_id", teacher.getDept_list().get(0).getTeacher_dept_office_id());
                                } else {
                                    dept_office_one.put("teacher_dept_office_id", "0");
                                }
                                officeOneFound = true;
                            }
                        }
                    }
                }
                if (officeOneFound)
                    deptObject.put("dept_office_one", dept_office_one);
                // The second slot follows the same lookup using position2View and dept list index
                // 1.
                JSONObject dept_office_two = new JSONObject();
                boolean officeTwoFound = false;
                for (int i = 0; i < deptOptions.size(); i++) {
                    if (deptOptions.get(i).getName().equals(position2View.getText().toString().split("/")[0])) {
                        for (int j = 0; j < officeOptions.size(); j++) {
                            if (officeOptions.get(j).getName().equals(position2View.getText().toString().split("/")[1])) {
                                dept_office_two.put("dept_id", deptOptions.get(i).getId());
                                dept_office_two.put("office_id", officeOptions.get(j).getId());
                                if (teacher.getDept_list().size() > 1) {
                                    dept_office_two.put("teacher_dept_office_id", teacher.getDept_list().get(1).getTeacher_dept_office_id());
                                } else {
                                    dept_office_two.put("teacher_dept_office_id", "0");
                                }
                                officeTwoFound = true;
                            }
                        }
                    }
                }
                if (officeTwoFound)
                    deptObject.put("dept_office_two", dept_office_two);
                condObj.put("dept_office", deptObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String api_token = rh.computeSignature(rh.putCond(cmdObj, condObj));
        api.getResponse(rh.putCond(cmdObj, condObj).toString(), rh.getCurrentTime(), api_token)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String rspData = response.body();
                        try {
                            JSONObject obj = new JSONObject(rspData);
                            // On success the server message is shown and the screen closes; on any
                            // other code the screen stays open with the entered values.
                            if (obj.getString("code").equals("0")) {
                                Toast.makeText(EditOrgOthersAct.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(EditOrgOthersAct.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(EditOrgOthersAct.this, "提交失败,请检查网络!", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Fetches the option list for tag with get_teacher_info_select and appends each results entry
     * to options, with title as the name and value as the id. Every outcome posts message 1, so
     * the department/office counter always reaches zero.
     */
    private void loadOptions(String tag, List<Options> options) {
        ApiService api = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
        RequestHelper rh = new RequestHelper(app);
        JSONObject cmdObj = rh.buildCmdRequest("get_teacher_info_select");
        JSONObject condObj = rh.buildJson("tag", tag);
        String api_token = rh.computeSignature(rh.putCond(cmdObj, condObj));
        api.getResponse(rh.putCond(cmdObj, condObj).toString(), rh.getCurrentTime(), api_token)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String rspData = response.body();
                        try {
                            JSONObject obj = new JSONObject(rspData);
                            if (obj.getString("code").equals("0")) {
                                JSONArray data = JsonUtils.optJsonArray(obj, "results");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject postObj = data.getJSONObject(i);
                                    Options options1 = new Options();
                                    options1.setName(JsonUtils.optString(postObj, "title"));
                                    options1.setId(JsonUtils.optString(postObj, "value"));
                                    // Entries are appended to the caller's list in place, which is
                                    // why each caller clears the list before calling.
                                    options.add(options1);
                                }
                            } else {
                                // A server error adds nothing to the list, so the handler shows
                                // its no-data toast when the list is still empty.
                                Toast.makeText(EditOrgOthersAct.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Posted outside the try so that the handler's counter is decremented even
                        // when parsing fails.
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        // A network failure also posts message 1, so the department/office picker
                        // is never left waiting on this reply.
                        handler.sendEmptyMessage(1);
                    }
                });
    }
}
