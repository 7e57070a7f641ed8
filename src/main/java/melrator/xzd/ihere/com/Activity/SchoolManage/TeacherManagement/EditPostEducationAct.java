/*
 * Shows a teacher's post and education details, lets the user change them, and sends the changes
 * to the server. onCreate reads a Teacher and two mode strings from the launching intent, and
 * initViews fills each field from the Teacher and sets which fields respond to taps. Tapping a
 * field whose option list is still empty records the field in pickerType and calls loadOptions.
 * The reply fills that list and messages the handler, which opens the picker for the recorded
 * field; later taps open the picker straight from the filled list. On submit, onClick compares
 * every field with the Teacher's values, and if any differ bindListeners turns each shown title
 * back into its option id and posts the edit.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import melrator.xzd.ihere.com.Bean.Options;
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.View.BirthDateDialog;
import melrator.xzd.ihere.com.View.BirthPickerDialog;

/**
 * 功能：编辑岗位学历信息页面
 */

public class EditPostEducationAct extends BaseActivity implements View.OnClickListener {

    /**
     * Each field shows one value as plain text, and that text is the only record of the user's
     * choice: submit compares it with the Teacher getters, and bindListeners sends it (the two
     * dates) or matches it against an option list's names to find the id it sends. submitButton is
     * a TextView used as a button, and its click reaches the R.id.submit case of onClick.
     */
    TextView staffSource, // 教职工来源
            teachingStaffCategory, // 教职工类别
            whetherAt, // 是否本校在编
            employPersons, // 用人形式
            signContract, // 劳动合同签订情况
            isFull, // 是否全日制毕业
            isEducation, // 是否接受特殊教育培训
            isCertificate, // 是否有特殊教育教师资格证
            abilityApply, // 信息技术应用能力
            isNormal, // 是否免费师范生
            isParticipate, // 是否参加基层服务项目
            participateStartTime, // 基层服务开始时间
            participateEndTime, // 基层服务结束时间
            isSpecialTeacher,
            isBackboneTeachers, // 是否县级骨干教师
            isPsychologicalTeachers, // 是否心理健康教师
            submitButton;
    /**
     * Visible only when ldMode is "1", the same case in which whetherAt and signContract get click
     * listeners; otherwise initViews hides both with GONE.
     */
    ImageView whetherAtImage, signContractImage;
    /**
     * The record passed in as the "teacher" extra. Its getters give the starting text for every
     * field and the baseline that submit compares against, its teacher id is sent with the edit,
     * and the whole object is passed on to ResetPasswordAct.
     */
    Teacher teacher;
    /**
     * Read from the "ld" and "js" extras and only ever compared with "1". initViews and the submit
     * branch call equals on them directly, so the launching intent must supply both. jsMode "1"
     * shows refreshText; ldMode "1" makes whetherAt and signContract editable and adds them to the
     * change check.
     */
    String  ldMode, jsMode;
    /**
     * Records which field's picker the handler should open after a load finishes. onClick sets it
     * to 1 through 14 just before calling loadOptions, and it holds the field of the most recent
     * load request; -1, or any value outside 1 to 14, matches no branch, so a message then does
     * nothing.
     */
    int pickerType = -1;

    /**
     * Handles what == 1, which loadOptions sends once an options request finishes, whether it
     * succeeded or failed. It then opens the picker for the field recorded in pickerType. The
     * handler is created as a field initializer, so it is bound to the thread that constructs the
     * activity, which is the main thread. That is why it can show dialogs and toasts. A reply
     * that arrives after the screen is closing shows nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing() || isDestroyed()) return;
            // Each branch repeats the already-loaded path of the matching onClick case: 1 staff
            // source, 2 free normal student, 3 basic service, 4 mental health teacher, 5 staff
            // category, 7 employment form, 8 contract, 9 IT ability, while 6 and 10 to 14 all read
            // yesNoOptions and write into whetherAt, isFull, isEducation, isCertificate,
            // isSpecialTeacher and isBackboneTeachers in that order.
            if (msg.what == 1) {
                if (pickerType == 1) {
                    // The list can still be empty here if the request failed, the server returned
                    // an error code or an empty results array, or parsing threw before the first
                    // entry, so the no-data toast covers all of those.
                    if (staffSourceOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, staffSourceOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                // The picker hands back the chosen entry as a string, and only the
                                // text changes here; the option id is looked up again by name in
                                // bindListeners.
                                staffSource.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if (pickerType == 2) {
                    if (normalOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, normalOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                isNormal.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if (pickerType == 3) {
                    if (participateOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, participateOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                isParticipate.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if (pickerType == 4) {
                    if (psychologicalOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, psychologicalOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                isPsychologicalTeachers.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if (pickerType == 5) {
                    if (categoryOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, categoryOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                teachingStaffCategory.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if (pickerType == 6) {
                    // Type 6 is whetherAt, which can only reach this point in ld mode because its
                    // click listener is set only then.
                    if (yesNoOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, yesNoOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                whetherAt.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if (pickerType == 7) {
                    if (humanFormOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, humanFormOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                employPersons.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if (pickerType == 8) {
                    if (contractOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, contractOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                signContract.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if (pickerType == 9) {
                    if (abilityOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, abilityOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                abilityApply.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if (pickerType == 10) {
                    if (yesNoOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, yesNoOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                isFull.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if (pickerType == 11) {
                    if (yesNoOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, yesNoOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                isEducation.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if (pickerType == 12) {
                    if (yesNoOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, yesNoOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                isCertificate.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if (pickerType == 13) {
                    if (yesNoOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, yesNoOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                isSpecialTeacher.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if (pickerType == 14) {
                    if (yesNoOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, yesNoOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                isBackboneTeachers.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    /**
     * Each list starts empty and is filled in place by loadOptions, which appends one entry per
     * result with the server's title as name and value as id. onClick calls loadOptions for a list
     * only while it is empty, so a list that loaded successfully is reused for the rest of the
     * screen, and an empty reply leaves it empty so the next tap asks again. yesNoOptions serves
     * six fields under the same tag, so loading it for any one of them fills it for all six.
     */
    List<Options> staffSourceOptions = new ArrayList<>(), // 教职工来源
            categoryOptions = new ArrayList<>(), // 教职工类别
            yesNoOptions = new ArrayList<>(), // 是否选项
            humanFormOptions = new ArrayList<>(), // 用人形式
            contractOptions = new ArrayList<>(), // 签订劳动合同情况
            abilityOptions = new ArrayList<>(), // 信息技术应用能力
            normalOptions = new ArrayList<>(), // 是否免费师范生
            participateOptions = new ArrayList<>(), // 是否参加基层服务项目
            psychologicalOptions = new ArrayList<>(); // 是否心理健康教师

    /**
     * The extras are read before initViews because initViews immediately uses teacher, jsMode and
     * ldMode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_post_edu);
        // The extra is cast straight to Teacher, so the caller must put a serialized Teacher under
        // "teacher"; initViews dereferences it right away.
        teacher = (Teacher) getIntent().getSerializableExtra("teacher");
        ldMode = getIntent().getStringExtra("ld");
        jsMode = getIntent().getStringExtra("js");
        initViews();
    }

    /**
     * Binds every field, attaches click listeners, writes the Teacher's values into the fields and
     * applies the two modes. whetherAt and signContract are bound without listeners; they become
     * clickable only in the ld branch at the end.
     */
    private void initViews() {
        setTitleText("教师信息");
        // jsMode "1" turns refreshText into a visible action with the modification drawable, and
        // its clicks go to this class's onClick; any other value keeps it INVISIBLE, so it still
        // takes up its space in the layout.
        if (jsMode.equals("1")) {
            refreshText.setVisibility(View.VISIBLE);
            refreshText.setOnClickListener(this);
            refreshText.setBackgroundDrawable(getResources().getDrawable(R.drawable.modification));
        } else {
            refreshText.setVisibility(View.INVISIBLE);
        }

        staffSource = (TextView) findViewById(R.id.staff_source);
        staffSource.setOnClickListener(this);
        teachingStaffCategory = (TextView) findViewById(R.id.teaching_staff_category);
        teachingStaffCategory.setOnClickListener(this);
        // No listener here: whetherAt is tappable only when ldMode is "1", which is set at the end
        // of initViews.
        whetherAt = (TextView) findViewById(R.id.whether_at);
        employPersons = (TextView) findViewById(R.id.employ_persons);
        employPersons.setOnClickListener(this);
        // Like whetherAt, signContract gets its click listener only in ld mode.
        signContract = (TextView) findViewById(R.id.sign_contract);
        isFull = (TextView) findViewById(R.id.is_full);
        isFull.setOnClickListener(this);
        isEducation = (TextView) findViewById(R.id.is_education);
        isEducation.setOnClickListener(this);
        isCertificate = (TextView) findViewById(R.id.is_certificate);
        isCertificate.setOnClickListener(this);
        abilityApply = (TextView) findViewById(R.id.ability_apply);
        abilityApply.setOnClickListener(this);
        isNormal = (TextView) findViewById(R.id.is_normal);
        isNormal.setOnClickListener(this);
        isParticipate = (TextView) findViewById(R.id.is_participate);
        isParticipate.setOnClickListener(this);
        // The two date fields open date dialogs rather than option pickers, and their text is sent
        // as is in bindListeners.
        participateStartTime = (TextView) findViewById(R.id.participate_start_time);
        participateStartTime.setOnClickListener(this);
        participateEndTime = (TextView) findViewById(R.id.participate_end_time);
        participateEndTime.setOnClickListener(this);
        isSpecialTeacher = (TextView) findViewById(R.id.is_special_teacher);
        isSpecialTeacher.setOnClickListener(this);
        isBackboneTeachers = (TextView) findViewById(R.id.is_backbone_teachers);
        isBackboneTeachers.setOnClickListener(this);
        isPsychologicalTeachers = (TextView) findViewById(R.id.is_psychological_teachers);
        isPsychologicalTeachers.setOnClickListener(this);

        // 赋值
        staffSource.setText(teacher.getStaff_source());
        // Together with staffSource above, these texts are the exact baseline the submit check
        // compares with; the comparison is by string equality, so any difference in the text, even
        // from a picker returning a differently spelled name, counts as a change.
        teachingStaffCategory.setText(teacher.getTeaching_staff_category());
        whetherAt.setText(teacher.getWhether_at());
        employPersons.setText(teacher.getEmploy_persons());
        signContract.setText(teacher.getSign_contract());
        isFull.setText(teacher.getIs_full());
        isEducation.setText(teacher.getIs_education());
        isCertificate.setText(teacher.getIs_certificate());
        abilityApply.setText(teacher.getAbility_apply());
        isNormal.setText(teacher.getIs_normal());
        isParticipate.setText(teacher.getIs_participate());
        participateStartTime.setText(teacher.getParticipate_start_time());
        participateEndTime.setText(teacher.getParticipate_end_time());
        isSpecialTeacher.setText(teacher.getIs_special_teacher());
        isBackboneTeachers.setText(teacher.getIs_backbone_teachers());
        isPsychologicalTeachers.setText(teacher.getIs_psychological_teachers());

        // These images are only shown or hidden here; none of them is given a click listener.
        whetherAtImage = (ImageView) findViewById(R.id.whether_at_image);
        signContractImage = (ImageView) findViewById(R.id.sign_contract_image);

        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        // Outside ld mode, whetherAt and signContract stay read-only and their images are removed
        // with GONE, which also lets the submit check skip those two fields.
        if (!ldMode.equals("1")) {
            whetherAtImage.setVisibility(View.GONE);
            signContractImage.setVisibility(View.GONE);
        } else {
            whetherAt.setOnClickListener(this);
            signContract.setOnClickListener(this);
        }
    }

    /**
     * Dispatches every click in the screen by view id. Option fields share one pattern: an empty
     * list starts a load and defers the picker to the handler, and a filled list opens the picker
     * at once. Date fields open a date dialog, and submit runs the change check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens ResetPasswordAct with the same Teacher object; this screen stays open
            // underneath.
            case R.id.refresh:
                Intent intent = new Intent(EditPostEducationAct.this, ResetPasswordAct.class);
                intent.putExtra("teacher", teacher);
                startActivity(intent);
                break;
            // Closes the screen without saving; edits exist only in the fields, so they are lost.
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // The two branches differ only in whetherAt and signContract: outside ld mode
                // those fields have no listener and cannot change, so they are left out of the
                // check. Every field must equal its Teacher getter for the toast to show. For
                // example, if only isFull was changed, that one comparison is false, the whole
                // chain is false, and bindListeners sends the edit.
                if (!ldMode.equals("1")) {
                    if (teacher.getStaff_source().equals(staffSource.getText().toString()) &&
                            teacher.getTeaching_staff_category().equals(teachingStaffCategory.getText().toString()) &&
                            teacher.getEmploy_persons().equals(employPersons.getText().toString()) &&
                            teacher.getIs_full().equals(isFull.getText().toString()) &&
                            teacher.getIs_education().equals(isEducation.getText().toString()) &&
                            teacher.getIs_certificate().equals(isCertificate.getText().toString()) &&
                            teacher.getAbility_apply().equals(abilityApply.getText().toString()) &&
                            teacher.getIs_normal().equals(isNormal.getText().toString()) &&
                            teacher.getIs_participate().equals(isParticipate.getText().toString()) &&
                            teacher.getParticipate_start_time().equals(participateStartTime.getText().toString()) &&
                            teacher.getParticipate_end_time().equals(participateEndTime.getText().toString()) &&
                            teacher.getIs_special_teacher().equals(isSpecialTeacher.getText().toString()) &&
                            teacher.getIs_backbone_teachers().equals(isBackboneTeachers.getText().toString()) &&
                            teacher.getIs_psychological_teachers().equals(isPsychologicalTeachers.getText().toString())) {
                        Toast.makeText(EditPostEducationAct.this, "当前暂未修改信息!", Toast.LENGTH_LONG).show();
                    } else {
                        // 提交编辑
                        bindListeners();
                    }
                } else {
                    // In ld mode the check also includes whetherAt and signContract, the two
                    // fields this mode makes editable.
                    if (teacher.getStaff_source().equals(staffSource.getText().toString()) &&
                            teacher.getWhether_at().equals(whetherAt.getText().toString()) &&
                            teacher.getSign_contract().equals(signContract.getText().toString()) &&
                            teacher.getTeaching_staff_category().equals(teachingStaffCategory.getText().toString()) &&
                            teacher.getEmploy_persons().equals(employPersons.getText().toString()) &&
                            teacher.getIs_full().equals(isFull.getText().toString()) &&
                            teacher.getIs_education().equals(isEducation.getText().toString()) &&
                            teacher.getIs_certificate().equals(isCertificate.getText().toString()) &&
                            teacher.getAbility_apply().equals(abilityApply.getText().toString()) &&
                            teacher.getIs_normal().equals(isNormal.getText().toString()) &&
                            teacher.getIs_participate().equals(isParticipate.getText().toString()) &&
                            teacher.getParticipate_start_time().equals(participateStartTime.getText().toString()) &&
                            teacher.getParticipate_end_time().equals(participateEndTime.getText().toString()) &&
                            teacher.getIs_special_teacher().equals(isSpecialTeacher.getText().toString()) &&
                            teacher.getIs_backbone_teachers().equals(isBackboneTeachers.getText().toString()) &&
                            teacher.getIs_psychological_teachers().equals(isPsychologicalTeachers.getText().toString())) {
                        Toast.makeText(EditPostEducationAct.this, "当前暂未修改信息!", Toast.LENGTH_LONG).show();
                    } else {
                        // 提交编辑
                        bindListeners();
                    }
                }
                // Without this break the submit case would fall into the date dialog case below.
                break;
            // The dialog's result string is written straight into the field; no format check or
            // ordering against the end date is done here. The constructor argument 1 is passed
            // through unchanged.
            case R.id.participate_start_time:
                BirthDateDialog bd = new BirthDateDialog(EditPostEducationAct.this, 1);
                bd.show();
                bd.setOnDateSelectListener(new BirthDateDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String date) {
                        participateStartTime.setText(date);
                    }
                });
                break;
            // Same as the start date, writing into the end date field, which bindListeners sends
            // as basic_service_end.
            case R.id.participate_end_time:
                BirthDateDialog bd_2 = new BirthDateDialog(EditPostEducationAct.this, 1);
                bd_2.show();
                bd_2.setOnDateSelectListener(new BirthDateDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String date) {
                        participateEndTime.setText(date);
                    }
                });
                break;
            // If the list is still empty, pickerType is set to 1 before the request so the handler
            // knows which field to serve when the reply arrives; nothing opens on this tap. Once
            // the list holds entries, the picker opens immediately from the stored list with no
            // new request.
            case R.id.staff_source:
                if (staffSourceOptions.size() == 0) {
                    pickerType = 1;
                    loadOptions("jzgly", staffSourceOptions);
                } else {
                    if (staffSourceOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, staffSourceOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                staffSource.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Type 2: the normal student options load under their own tag into normalOptions, then
            // open in a picker that writes into isNormal.
            case R.id.is_normal:
                if (normalOptions.size() == 0) {
                    pickerType = 2;
                    loadOptions("mfsfs", normalOptions);
                } else {
                    if (normalOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, normalOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                isNormal.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Type 3: participation options fill participateOptions, and the chosen name is
            // written into isParticipate.
            case R.id.is_participate:
                if (participateOptions.size() == 0) {
                    pickerType = 3;
                    loadOptions("cjjcfw", participateOptions);
                } else {
                    if (participateOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, participateOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                isParticipate.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Type 4: mental health options fill psychologicalOptions, and the chosen name goes
            // into isPsychologicalTeachers.
            case R.id.is_psychological_teachers:
                if (psychologicalOptions.size() == 0) {
                    pickerType = 4;
                    loadOptions("xljcjs", psychologicalOptions);
                } else {
                    if (psychologicalOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, psychologicalOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                isPsychologicalTeachers.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Type 5: category options fill categoryOptions, and the chosen name goes into
            // teachingStaffCategory.
            case R.id.teaching_staff_category:
                if (categoryOptions.size() == 0) {
                    pickerType = 5;
                    loadOptions("jzglb", categoryOptions);
                } else {
                    if (categoryOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, categoryOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                teachingStaffCategory.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Type 6: this case is reachable only in ld mode. It uses the shared yes/no list under
            // tag "sf", so if any yes/no field was opened before, the picker opens directly.
            case R.id.whether_at:
                if (yesNoOptions.size() == 0) {
                    pickerType = 6;
                    loadOptions("sf", yesNoOptions);
                } else {
                    if (yesNoOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, yesNoOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                whetherAt.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Type 7: employment form options fill humanFormOptions, and the choice goes into
            // employPersons.
            case R.id.employ_persons:
                if (humanFormOptions.size() == 0) {
                    pickerType = 7;
                    loadOptions("yrxs", humanFormOptions);
                } else {
                    if (humanFormOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, humanFormOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                employPersons.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Type 8, ld mode only: contract options fill contractOptions, and the choice goes
            // into signContract.
            case R.id.sign_contract:
                if (contractOptions.size() == 0) {
                    pickerType = 8;
                    loadOptions("htqd", contractOptions);
                } else {
                    if (contractOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, contractOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                signContract.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Type 9: ability options fill abilityOptions, and the choice goes into abilityApply.
            case R.id.ability_apply:
                if (abilityOptions.size() == 0) {
                    pickerType = 9;
                    loadOptions("xxjsyy", abilityOptions);
                } else {
                    if (abilityOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, abilityOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                abilityApply.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Types 10 to 14, this case and the four below, share yesNoOptions and tag "sf" with
            // whetherAt; each differs only in the pickerType it records and the field the picker
            // writes into.
            case R.id.is_full:
                if (yesNoOptions.size() == 0) {
                    pickerType = 10;
                    loadOptions("sf", yesNoOptions);
                } else {
                    if (yesNoOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, yesNoOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                isFull.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.is_education:
                if (yesNoOptions.size() == 0) {
                    pickerType = 11;
                    loadOptions("sf", yesNoOptions);
                } else {
                    if (yesNoOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, yesNoOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                isEducation.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.is_certificate:
                if (yesNoOptions.size() == 0) {
                    pickerType = 12;
                    loadOptions("sf", yesNoOptions);
                } else {
                    if (yesNoOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, yesNoOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                isCertificate.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.is_special_teacher:
                if (yesNoOptions.size() == 0) {
                    pickerType = 13;
                    loadOptions("sf", yesNoOptions);
                } else {
                    if (yesNoOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, yesNoOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                isSpecialTeacher.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.is_backbone_teachers:
                if (yesNoOptions.size() == 0) {
                    pickerType = 14;
                    loadOptions("sf", yesNoOptions);
                } else {
                    if (yesNoOptions.size() > 0) {
                        BirthPickerDialog bpd = new BirthPickerDialog(EditPostEducationAct.this, yesNoOptions);
                        bpd.show();
                        bpd.setOnBirthSelectListener(new BirthPickerDialog.OnBirthSelectListener() {
                            @Override
                            public void onBirthSelected(String time) {
                                isBackboneTeachers.setText(time);
                            }
                        });
                    } else {
                        Toast.makeText(EditPostEducationAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Builds and sends the edit request. The plain fields are teacher id, the current school year
     * and term from the user info, and the two dates as typed text. Then, for each option field
     * whose list is loaded, the field's text is looked up by name, and a title/value object is
     * added under the field's server key only when a matching entry is found. A Retrofit instance
     * is built on each call against the application's API URL plus "/", with the scalars converter
     * so that both the body and the reply are raw strings.
     */
    private void bindListeners() {
        //定义Retrofit对象,网址为baseURL根目录,addconverFactory为解析工具
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        //定义请求服务(创建接口实现类对象)
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(application);
        // The command name "edit_teacher_info" selects the server action; the field values go in
        // requestContent, and the two are combined by putCond further down.
        JSONObject cmd = requestHelper.buildCmdRequest("edit_teacher_info");
        JSONObject requestContent = requestHelper.buildJson(new String[]{"teacher_id", teacher.getTeacher_id(),
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "basic_service_begin", participateStartTime.getText().toString(),
                "basic_service_end", participateEndTime.getText().toString()});
        // A JSONException from any put is caught once for the whole block, so the request still
        // goes out with whatever keys were added before the failure.
        try {
            // Pattern shared by every block below: if the list is loaded, start {title: shown
            // text}, scan all entries, and copy the id of each entry whose name equals the text.
            // The key is added only if something matched. For example, an isBackboneTeachers text
            // of "A" and a list entry named "A" with id "7" add is_backbone_county as
            // {"title":"A","value":"7"}. An empty list or an unmatched text leaves the key out
            // entirely.
            if (yesNoOptions.size() > 0) {
                JSONObject pl_arr = new JSONObject();
                pl_arr.put("title", isBackboneTeachers.getText().toString());
                boolean flag = false;
                // The loop does not stop at the first match, so if two entries share a name, the
                // id of the last one is the one sent.
                for (int i = 0; i < yesNoOptions.size(); i++) {
                    if (yesNoOptions.get(i).getName().equals(isBackboneTeachers.getText().toString())) {
                        pl_arr.put("value", yesNoOptions.get(i).getId());
                        flag = true;
                    }
                }
                if (flag) {
                    requestContent.put("is_backbone_county", pl_arr);
                }
            }

            // is_special_teacher comes from isSpecialTeacher and the shared yes/no list.
            if (yesNoOptions.size() > 0) {
                JSONObject pl_arr = new JSONObject();
                pl_arr.put("title", isSpecialTeacher.getText().toString());
                boolean flag = false;
                for (int i = 0; i < yesNoOptions.size(); i++) {
                    if (yesNoOptions.get(i).getName().equals(isSpecialTeacher.getText().toString())) {
                        pl_arr.put("value", yesNoOptions.get(i).getId());
                        flag = true;
                    }
                }
                if (flag) {
                    requestContent.put("is_special_teacher", pl_arr);
                }
            }

            // is_special_certificate comes from isCertificate.
            if (yesNoOptions.size() > 0) {
                JSONObject pl_arr = new JSONObject();
                pl_arr.put("title", isCertificate.getText().toString());
                boolean flag = false;
                for (int i = 0; i < yesNoOptions.size(); i++) {
                    if (yesNoOptions.get(i).getName().equals(isCertificate.getText().toString())) {
                        pl_arr.put("value", yesNoOptions.get(i).getId());
                        flag = true;
                    }
                }
                if (flag) {
                    requestContent.put("is_special_certificate", pl_arr);
                }
            }

            // is_received_special_training comes from isEducation.
            if (yesNoOptions.size() > 0) {
                JSONObject pl_arr = new JSONObject();
                pl_arr.put("title", isEducation.getText().toString());
                boolean flag = false;
                for (int i = 0; i < yesNoOptions.size(); i++) {
                    if (yesNoOptions.get(i).getName().equals(isEducation.getText().toString())) {
                        pl_arr.put("value", yesNoOptions.get(i).getId());
                        flag = true;
                    }
                }
                if (flag) {
                    requestContent.put("is_received_special_training", pl_arr);
                }
            }

            // is_graduation_full_time comes from isFull.
            if (yesNoOptions.size() > 0) {
                JSONObject pl_arr = new JSONObject();
                pl_arr.put("title", isFull.getText().toString());
                boolean flag = false;
                for (int i = 0; i < yesNoOptions.size(); i++) {
                    if (yesNoOptions.get(i).getName().equals(isFull.getText().toString())) {
                        pl_arr.put("value", yesNoOptions.get(i).getId());
                        flag = true;
                    }
                }
                if (flag) {
                    requestContent.put("is_graduation_full_time", pl_arr);
                }
            }

            // is_compilation comes from whetherAt. Because yesNoOptions may have been loaded by
            // another yes/no field, this key can be sent even outside ld mode, carrying the
            // unchanged text that initViews set.
            if (yesNoOptions.size() > 0) {
                JSONObject pl_arr = new JSONObject();
                pl_arr.put("title", whetherAt.getText().toString());
                boolean flag = false;
                for (int i = 0; i < yesNoOptions.size(); i++) {
                    if (yesNoOptions.get(i).getName().equals(whetherAt.getText().toString())) {
                        pl_arr.put("value", yesNoOptions.get(i).getId());
                        flag = true;
                    }
                }
                if (flag) {
                    requestContent.put("is_compilation", pl_arr);
                }
            }
            // From here on, each field has its own list, so a key is sent only if that field's
            // picker was loaded during this visit. A field the user never tapped is omitted even
            // if its text differs from nothing.
            if (psychologicalOptions.size() > 0) {
                JSONObject pl_arr = new JSONObject();
                pl_arr.put("title", isPsychologicalTeachers.getText().toString());
                boolean flag = false;
                for (int i = 0; i < psychologicalOptions.size(); i++) {
                    if (psychologicalOptions.get(i).getName().equals(isPsychologicalTeachers.getText().toString())) {
                        pl_arr.put("value", psychologicalOptions.get(i).getId());
                        flag = true;
                    }
                }
                if (flag) {
                    requestContent.put("is_mental_health_teacher", pl_arr);
                }
            }
            // is_basic_service comes from isParticipate, matched against participateOptions.
            if (participateOptions.size() > 0) {
                JSONObject pl_arr = new JSONObject();
                pl_arr.put("title", isParticipate.getText().toString());
                boolean flag = false;
                for (int i = 0; i < participateOptions.size(); i++) {
                    if (participateOptions.get(i).getName().equals(isParticipate.getText().toString())) {
                        pl_arr.put("value", participateOptions.get(i).getId());
                        flag = true;
                    }
                }
                if (flag) {
                    requestContent.put("is_basic_service", pl_arr);
                }
            }

            // is_free_normal_student comes from isNormal.
            if (normalOptions.size() > 0) {
                JSONObject pl_arr = new JSONObject();
                pl_arr.put("title", isNormal.getText().toString());
                boolean flag = false;
                for (int i = 0; i < normalOptions.size(); i++) {
                    if (normalOptions.get(i).getName().equals(isNormal.getText().toString())) {
                        pl_arr.put("value", normalOptions.get(i).getId());
                        flag = true;
                    }
                }
                if (flag) {
                    requestContent.put("is_free_normal_student", pl_arr);
                }
            }

            // ability_technology_status comes from abilityApply.
            if (abilityOptions.size() > 0) {
                JSONObject pl_arr = new JSONObject();
                pl_arr.put("title", abilityApply.getText().toString());
                boolean flag = false;
                for (int i = 0; i < abilityOptions.size(); i++) {
                    if (abilityOptions.get(i).getName().equals(abilityApply.getText().toString())) {
                        pl_arr.put("value", abilityOptions.get(i).getId());
                        flag = true;
                    }
                }
                if (flag) {
                    requestContent.put("ability_technology_status", pl_arr);
                }
            }

            // sign_contract_status comes from signContract, whose list can only be loaded in ld
            // mode because only then is the field clickable.
            if (contractOptions.size() > 0) {
                JSONObject pl_arr = new JSONObject();
                pl_arr.put("title", signContract.getText().toString());
                boolean flag = false;
                for (int i = 0; i < contractOptions.size(); i++) {
                    if (contractOptions.get(i).getName().equals(signContract.getText().toString())) {
                        pl_arr.put("value", contractOptions.get(i).getId());
                        flag = true;
                    }
                }
                if (flag) {
                    requestContent.put("sign_contract_status", pl_arr);
                }
            }

            // human_form comes from employPersons.
            if (humanFormOptions.size() > 0) {
                JSONObject pl_arr = new JSONObject();
                pl_arr.put("title", employPersons.getText().toString());
                boolean flag = false;
                for (int i = 0; i < humanFormOptions.size(); i++) {
                    if (humanFormOptions.get(i).getName().equals(employPersons.getText().toString())) {
                        pl_arr.put("value", humanFormOptions.get(i).getId());
                        flag = true;
                    }
                }
                if (flag) {
                    requestContent.put("human_form", pl_arr);
                }
            }

            // staff_source comes from staffSource.
            if (staffSourceOptions.size() > 0) {
                JSONObject pl_arr = new JSONObject();
                pl_arr.put("title", staffSource.getText().toString());
                boolean flag = false;
                for (int i = 0; i < staffSourceOptions.size(); i++) {
                    if (staffSourceOptions.get(i).getName().equals(staffSource.getText().toString())) {
                        pl_arr.put("value", staffSourceOptions.get(i).getId());
                        flag = true;
                    }
                }
                if (flag) {
                    requestContent.put("staff_source", pl_arr);
                }
            }

            // staff_type comes from teachingStaffCategory.
            if (categoryOptions.size() > 0) {
                JSONObject pl_arr = new JSONObject();
                pl_arr.put("title", teachingStaffCategory.getText().toString());
                boolean flag = false;
                for (int i = 0; i < categoryOptions.size(); i++) {
                    if (categoryOptions.get(i).getName().equals(teachingStaffCategory.getText().toString())) {
                        pl_arr.put("value", categoryOptions.get(i).getId());
                        flag = true;
                    }
                }
                if (flag) {
                    requestContent.put("staff_type", pl_arr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signature is computed over the combined command and content. putCond is then called
        // again to build the body, so the signed text and the sent text match only if putCond
        // gives the same result both times; getCurrentTime is sent next to them.
        String sign = requestHelper.computeSignature(requestHelper.putCond(cmd, requestContent));
        service.getResponse(requestHelper.putCond(cmd, requestContent).toString(),
                requestHelper.getCurrentTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseData = response.body();
                    JSONObject jsonObject = new JSONObject(responseData);
                    // Code "0" shows the server's message and closes the screen; any other code
                    // shows the message and keeps the screen so the user can retry. A null body or
                    // bad JSON is caught below, and then the user sees nothing.
                    if (jsonObject.getString("code").equals("0")) {
                        Toast.makeText(EditPostEducationAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(EditPostEducationAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure is only printed; the screen stays open with the user's edits
                // intact.
                t.printStackTrace();
            }
        });
    }

    /**
     * Requests the option list for one tag and appends each result into the list object the caller
     * passed, which is one of this activity's fields, so the field itself is filled and later
     * reads by onClick, the handler and bindListeners see the entries. The list is not cleared
     * first, so a second call for a list that already has entries would add duplicates; onClick
     * calls it only while the list is empty. Unlike bindListeners, this ends by messaging the
     * handler on every outcome.
     */
    private void loadOptions(String tag, List<Options> options) {
        //定义Retrofit对象,网址为baseURL根目录,addconverFactory为解析工具
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        //定义请求服务(创建接口实现类对象)
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(application);
        // The command "get_teacher_info_select" with only the tag as content; the tag decides
        // which list the server returns.
        JSONObject cmd = requestHelper.buildCmdRequest("get_teacher_info_select");
        JSONObject requestContent = requestHelper.buildJson(new String[]{
                "tag", tag});
        String sign = requestHelper.computeSignature(requestHelper.putCond(cmd, requestContent));
        service.getResponse(requestHelper.putCond(cmd, requestContent).toString(),
                requestHelper.getCurrentTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseData = response.body();
                    JSONObject jsonObject = new JSONObject(responseData);
                    if (jsonObject.getString("code").equals("0")) {
                        // Each result becomes one Options entry, with the title as name and the
                        // value as id. The name is what the picker shows and what bindListeners
                        // later matches the field text against; the id is what it sends.
                        JSONArray jsonArray = JsonUtils.optJsonArray(jsonObject, "results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            Options options_ = new Options();
                            options_.setName(JsonUtils.optString(json, "title"));
                            options_.setId(JsonUtils.optString(json, "value"));
                            options.add(options_);
                        }
                    } else {
                        // An error code leaves the list empty; the handler message that follows
                        // then shows the no-data toast after this message.
                        Toast.makeText(EditPostEducationAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after a success, an error code and a parse exception alike, so every
                // pending picker request gets an answer. While the screen is open the handler
                // either shows the picker or, if the list is still empty, the no-data toast. After an error code the user sees
                // the server message and then that toast. If parsing failed partway through, the
                // picker shows only the entries added before the failure.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // Sending the message on failure too means a tap that started a load always gets a
                // response from the handler, here the no-data toast because the list is still
                // empty.
                handler.sendEmptyMessage(1);
            }
        });
    }
}
