/*
 * Screen for creating, editing or approving an open-class application. onCreate reads the "tag"
 * extra, and initViews either fills in the current user as applicant or preloads every field from
 * the passed OpenClass. Subject, classes and place are chosen in other activities, and their
 * results come back through onActivityResult. The time is either a clock range or a range of
 * numbered periods, switched by timeType; period entries are fetched into sectionList and shown by
 * the handler in a wheel picker. submitApply validates the form and builds a create or edit
 * command, and sendRequest posts it; on success it broadcasts a refresh and finishes, and on
 * failure it reports through handler messages.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.OpenClass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration.SubjectsAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.Repair.SelectAddressAct;
import melrator.xzd.ihere.com.Base.BaseFontAct;
import melrator.xzd.ihere.com.Bean.BJDDJieciBean;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.Bean.FloorInfo;
import melrator.xzd.ihere.com.Bean.OpenClass;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.DateTimePickerDialog;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.WheelPickerDialog;

/**
 * The activity is the click listener for all of its picker views itself, and onClick tells them
 * apart by view id.
 */
public class OpenCourseApplicationAct extends BaseFontAct implements View.OnClickListener {
    /**
     * Shows the current user's name for a new application, or the record creator's name in edit
     * and approval modes; it is never sent.
     */
    private TextView applicantTextView;
private EditText topicEditText;
    private EditText summaryEditText;
    private TextView subjectTextView;
            private ImageView selectSubjectImage;
                private TextView timeTextView;
                private TextView sectionTextView;

    /**
     * Read only when timeType is "0"; its text is appended straight after the date when
     * submitting.
     */
    private TextView startTimeTextView;

    private TextView endTimeTextView;

    /**
     * Shown while timeType is "0", with sectionLayout hidden; the two mode handlers in onClick and
     * initViews always flip both together.
     */
    private LinearLayout timeLayout;

    /**
     * Holds the "yyyy-MM-dd" date for both modes. submitApply requires it whichever timeType is
     * set, because both the clock times and the period times are prefixed with it.
     */
    private TextView sectionDateTextView;

    /**
     * Holds a period as confirmed in the wheel picker. submitApply turns it back into a code and
     * begin time by matching this text against the names in sectionList.
     */
    private TextView startSectionTextView;

    private TextView endSectionTextView;

    private LinearLayout sectionLayout;
private TextView classTextView;
                private ImageView selectClassImage;
                    private TextView addressTextView;
                        private ImageView selectAddressImage;
                            private TextView applyTextView;

    /**
     * Reject and approve buttons, visible only when tag is "1"; applyTextView is shown in every
     * other mode instead.
     */
    LinearLayout approvalLayout;
    TextView rejectedTextView;
    TextView approvedTextView;

    /**
     * The record being edited or approved. It is set only when tag is not "0", and it is read by
     * initViews and by the edit branch of submitApply.
     */
    OpenClass openClass;

    /**
     * Formatted once in onCreate in the picker's "yyyy-MM-dd HH:mm" pattern, and used as the date
     * picker's initial selection while no date has been chosen.
     */
    String currentDateTime;
    /**
     * Null until a subject is picked or preloaded; submitApply refuses to send while it is null
     * and otherwise sends only its course id.
     */
    Course selectedCourse;
    /**
     * For a preloaded record the entries carry only ids, so the visible class names come from the
     * record's class_name text, not from this list.
     */
    List<Classes> selectedClasses = new ArrayList<>();
    /**
     * Passed to the class picker and read back from its result. Only 0 makes submitApply send
     * class_grade_id; a result without the extra sets -1, which matches neither branch in
     * onActivityResult or submitApply.
     */
    int classesTag = 0;//0有班级，1有地点
    /**
     * Created anew by each sendRequest; it is dismissed on success there, or by handler message 2
     * on failure.
     */
    LoadingDialog loadingDialog;
    /**
     * "0" opens a new application, "1" opens approval with reject and approve buttons, and any
     * other value opens editing with the apply button.
     */
    String tag = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_apply_open_class);

        // Selects the mode for the whole screen; initViews branches on the same value.
        tag = getIntent().getStringExtra("tag");
        if(tag.equals("0")){
            setTitleText("公开课申请");
        }else{
            setTitleText("公开课编辑");
            // Must be read before initViews runs, because every non-"0" mode fills the form from
            // it there.
            openClass = (OpenClass) getIntent().getSerializableExtra("openclass");
        }


        // Same pattern that the date picker returns, so toDateOnly and the picker's
        // setSelectedDate can both take it.
        currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());

        // Runs after tag and openClass are set, since it reads both.
        initViews();

    }

    /**
     * Binds the views and registers this activity as the click listener on the tappable ones. The
     * applicant, topic, summary, subject, class and address fields get no listener; subject, class
     * and place are chosen through their image buttons.
     */
    private void initViews(){
        applicantTextView = findViewById(R.id.shenqingren);
        topicEditText = findViewById(R.id.keti);
        summaryEditText = findViewById(R.id.jianyaoneirong);
        subjectTextView = findViewById(R.id.xueke);
        selectSubjectImage = findViewById(R.id.select_subject);
        selectSubjectImage.setOnClickListener(this);
        timeTextView = findViewById(R.id.time);
        timeTextView.setOnClickListener(this);
        sectionTextView = findViewById(R.id.jieci);
        sectionTextView.setOnClickListener(this);

        startTimeTextView = findViewById(R.id.start_time);
        startTimeTextView.setOnClickListener(this);
        endTimeTextView = findViewById(R.id.end_time);
        endTimeTextView.setOnClickListener(this);
        timeLayout = findViewById(R.id.select_time_layout);
        sectionDateTextView = findViewById(R.id.jieci_date);
        sectionDateTextView.setOnClickListener(this);
        startSectionTextView = findViewById(R.id.start_jieci);
        startSectionTextView.setOnClickListener(this);
        endSectionTextView = findViewById(R.id.end_jieci);
        endSectionTextView.setOnClickListener(this);
        sectionLayout = findViewById(R.id.select_jieci_layout);
        classTextView = findViewById(R.id.shangkebanji);
        selectClassImage = findViewById(R.id.select_class);
        selectClassImage.setOnClickListener(this);
        addressTextView = findViewById(R.id.didian);
        selectAddressImage = findViewById(R.id.select_address);
        selectAddressImage.setOnClickListener(this);
        applyTextView = findViewById(R.id.open_class_apply );
        applyTextView.setOnClickListener(this);

        approvalLayout = findViewById(R.id.shenhe_btn_layout);
        rejectedTextView = findViewById(R.id.rejected);
        rejectedTextView.setOnClickListener(this);
        approvedTextView = findViewById(R.id.approved);
        approvedTextView.setOnClickListener(this);

        // New application: only the applicant name is filled; the other fields start empty and
        // timeType keeps "0".
        if(tag.equals("0")){
            approvalLayout.setVisibility(View.GONE);
            applyTextView.setVisibility(View.VISIBLE);
            applicantTextView.setText(app.getUserInfo().getName());
        }else {
            if(tag.equals("1")){
                approvalLayout.setVisibility(View.VISIBLE);
                applyTextView.setVisibility(View.GONE);
            }else{
                approvalLayout.setVisibility(View.GONE);
                applyTextView.setVisibility(View.VISIBLE);
            }
            // Edit or approval mode: every field is prefilled from openClass so submitApply can
            // resend it unchanged.
            applicantTextView.setText(openClass.getCreate_user_name());
            topicEditText.setText(openClass.getTitle());
            summaryEditText.setText(openClass.getSummary());
            subjectTextView.setText(openClass.getCourse_name());
            // A fresh Course carrying only the name and id is enough, because the form shows the
            // name and submitApply reads only the id.
            selectedCourse = new Course();
            selectedCourse.setCourse_name(openClass.getCourse_name());
            selectedCourse.setCourse_id(openClass.getCourse_id());

            // The stored time_type "2" selects period mode, local timeType "1"; any other value
            // selects clock mode. The request codes differ from the local ones: begin_time_type
            // "2" is sent for periods and "1" for clock times.
            if(openClass.getTime_type().equals("2")){//节次
                timeType = "1";

                // The bright check icon marks the chosen mode and the grey one the other; onClick
                // repeats this same pairing when the user switches.
                Drawable drawable = getResources().getDrawable(R.drawable.gou_liang);
                drawable.setBounds(0,0 , drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                sectionTextView.setCompoundDrawables(drawable,null,null,null);
                Drawable unDrawable = getResources().getDrawable(R.drawable.gou_hui);
                unDrawable.setBounds(0, 0, unDrawable.getMinimumWidth(), unDrawable.getMinimumHeight());//这一步必须要做,否则不会显示.
                timeTextView.setCompoundDrawables(unDrawable, null, null, null);
                timeLayout.setVisibility(View.GONE);
                sectionLayout.setVisibility(View.VISIBLE);
                // Fetches the period list now, so that submitApply can map the preloaded period
                // names to codes even if the user never opens the period picker.
                preloadSections();
                // For a begin_time shaped "yyyy-MM-dd HH:mm...", the first 10 characters are the
                // date, as the date picker writes it. Shorter values leave the field empty, so
                // submit asks for a date.
                sectionDateTextView.setText(openClass.getBegin_time().length() > 11 ? openClass.getBegin_time().substring(0,10) : "");
                // The record's display texts for its start and end periods are shown as they are;
                // submitApply later matches them against sectionList names.
                startSectionTextView.setText(openClass.getBegin_time_text());
                endSectionTextView.setText(openClass.getEnd_time_text());
            }else{
                timeType = "0";

                Drawable drawable = getResources().getDrawable(R.drawable.gou_liang);
                drawable.setBounds(0,0 , drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                timeTextView.setCompoundDrawables(drawable,null,null,null);
                Drawable unDrawable = getResources().getDrawable(R.drawable.gou_hui);
                unDrawable.setBounds(0, 0, unDrawable.getMinimumWidth(), unDrawable.getMinimumHeight());//这一步必须要做,否则不会显示.
                sectionTextView.setCompoundDrawables(unDrawable, null, null, null);
                timeLayout.setVisibility(View.VISIBLE);
                sectionLayout.setVisibility(View.GONE);
                // The date is loaded in clock mode too, because submitApply prefixes it to both
                // clock times.
                sectionDateTextView.setText(openClass.getBegin_time().length() > 11 ? openClass.getBegin_time().substring(0,10) : "");
                // Characters 10 to 16 are " HH:mm" with its leading space, as the time picker
                // writes it. Joined to the date above, they give "yyyy-MM-dd HH:mm" on submit.
                startTimeTextView.setText(openClass.getBegin_time().length() >= 16 ? openClass.getBegin_time().substring(10,16) : "");
                // The end time is sliced the same way from end_time; a shorter value leaves the
                // field empty, so submitApply asks for an end time.
                endTimeTextView.setText(openClass.getEnd_time().length() >= 16 ? openClass.getEnd_time().substring(10,16) : "");
            }
            classTextView.setText(openClass.getClass_name());
            // class_id is a comma-separated id list. A non-empty value means real classes, rebuilt
            // as Classes objects holding only an id; for example, "12,15" gives two entries, "12"
            // and "15". An empty value means a free-text class entry.
            if(!TextUtils.isEmpty(openClass.getClass_id())){
                classesTag = 0;
                String[] class_ids = openClass.getClass_id().split(",");
                selectedClasses.clear();
                for(int i = 0;i < class_ids.length;i++){//班级
                    Classes classes = new Classes();
                    classes.setClass_id(class_ids[i]);
                    selectedClasses.add(classes);
                }
            }else{
                classesTag = 1;
            }

            addressTextView.setText(openClass.getPlace_name());
            // A place id of "0" is treated as no chosen place, so floorInfo keeps the empty
            // FloorInfo from its field initializer. Otherwise a FloorInfo holding only the id is
            // enough for submitApply, which sends just that id.
            if(!openClass.getTeaching_place_id().equals("0")) {
                floorInfo = new FloorInfo();
                floorInfo.setTeaching_place_id(openClass.getTeaching_place_id());
            }
        }

    }
    @Override
    public void onClick(View v) {
        // Each case is either a mode switch, a picker, an activity launched for a result, or a
        // submit action.
        switch (v.getId()){
            case R.id.select_subject://学科选择
                // The subject picker is started with request 1, but onActivityResult branches on
                // the result code, so that picker must answer with result code 1.
                Intent intent = new Intent(this, SubjectsAct.class);
                intent.putExtra("flag", "1");
                startActivityForResult(intent, 1);
                break;
            case R.id.time:
                // Acts only when switching modes, so a repeated tap changes nothing. Values typed
                // into the hidden layout are kept but ignored by submitApply.
                if (!timeType.equals("0")) {
                    timeType = "0";
                    Drawable drawable = getResources().getDrawable(R.drawable.gou_liang);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    timeTextView.setCompoundDrawables(drawable, null, null, null);
                    Drawable unDrawable = getResources().getDrawable(R.drawable.gou_hui);
                    unDrawable.setBounds(0, 0, unDrawable.getMinimumWidth(), unDrawable.getMinimumHeight());//这一步必须要做,否则不会显示.
                    sectionTextView.setCompoundDrawables(unDrawable, null, null, null);
                    timeLayout.setVisibility(View.VISIBLE);
                    sectionLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.jieci:
                if (!timeType.equals("1")) {
                    timeType = "1";
                    Drawable drawable = getResources().getDrawable(R.drawable.gou_liang);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    sectionTextView.setCompoundDrawables(drawable, null, null, null);
                    Drawable unDrawable = getResources().getDrawable(R.drawable.gou_hui);
                    unDrawable.setBounds(0, 0, unDrawable.getMinimumWidth(), unDrawable.getMinimumHeight());//这一步必须要做,否则不会显示.
                    timeTextView.setCompoundDrawables(unDrawable, null, null, null);
                    timeLayout.setVisibility(View.GONE);
                    sectionLayout.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.start_time:
                // The range spans a single day and the date wheels are hidden, so only hour and
                // minute are chosen. substring(10) keeps " HH:mm" of the returned value; for
                // example, "1900-01-01 08:30" gives " 08:30".
                DateTimePickerDialog startTimeDialog = new DateTimePickerDialog(OpenCourseApplicationAct.this, new DateTimePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String dateTime) {
                        startTimeTextView.setText(dateTime.substring(10));
                    }
                }, "1900-01-01 00:00", "1900-01-02 00:00");
                startTimeDialog.hideDateSection();
                startTimeDialog.setCycleEnabled(true);
                // The stored time already begins with a space, so prefixing "1900-01-01" rebuilds
                // "1900-01-01 08:30" and the picker reopens at the current choice.
                if (TextUtils.isEmpty(startTimeTextView.getText().toString()))
                    startTimeDialog.setSelectedDate("1900-01-01 00:00");
                else
                    startTimeDialog.setSelectedDate("1900-01-01" + startTimeTextView.getText().toString());
                break;
            case R.id.end_time:
                // Same single-day time picker as the start time, writing into the end field.
                DateTimePickerDialog endTimeDialog = new DateTimePickerDialog(OpenCourseApplicationAct.this, new DateTimePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String dateTime) {
                        endTimeTextView.setText(dateTime.substring(10));
                    }
                }, "1900-01-01 00:00", "1900-01-02 00:00");
                endTimeDialog.hideDateSection();
                endTimeDialog.setCycleEnabled(true);
                if (TextUtils.isEmpty(endTimeTextView.getText().toString()))
                    endTimeDialog.setSelectedDate("1900-01-01 00:00");
                else
                    endTimeDialog.setSelectedDate("1900-01-01" + endTimeTextView.getText().toString());
                break;
            case R.id.jieci_date:
                // Time wheels are turned off below, and toDateOnly reduces the returned
                // "yyyy-MM-dd HH:mm" to "yyyy-MM-dd".
                DateTimePickerDialog sectionDateDialog = new DateTimePickerDialog(OpenCourseApplicationAct.this, new DateTimePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String dateTime) {
                        sectionDateTextView.setText(toDateOnly(dateTime));
                    }
                }, "1970-1-1 00:00", "3000-12-30 23:59");

                sectionDateDialog.setShowTime(false);
                sectionDateDialog.setCycleEnabled(true);
                // Reopens at now when empty, otherwise at the chosen date plus " 00:00", which
                // restores the full pattern the picker expects.
                if (TextUtils.isEmpty(sectionDateTextView.getText().toString()))
                    sectionDateDialog.setSelectedDate(currentDateTime);
                else
                    sectionDateDialog.setSelectedDate(sectionDateTextView.getText().toString() + " 00:00");
                break;
            case R.id.start_jieci:
                // The picker is always opened from the handler through message 3, with the target
                // view in msg.obj. When sectionList is still empty, loadSections fetches it first
                // and posts that message itself.
                if(sectionList.size() == 0){
                    loadSections(startSectionTextView);
                }else{
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = startSectionTextView;
                    handler.sendMessage(msg);
                }

                break;
            case R.id.end_jieci:
                if(sectionList.size() == 0){
                    loadSections(endSectionTextView);
                }else{
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = endSectionTextView;
                    handler.sendMessage(msg);
                }

                break;
            case R.id.select_class:
                // The picker is told the current class mode, and it gets either the current class
                // list or, in free-text mode, the current address text.
                Intent classesIntent = new Intent(this, ApplyOpenClassSelectClassAct.class);
                classesIntent.putExtra("classes_tag", classesTag);
                if(classesTag == 0){
                    classesIntent.putExtra("classesList", (Serializable)selectedClasses);
                }else{
                    classesIntent.putExtra("classesAddress",  addressTextView.getText().toString());
                }

                startActivityForResult(classesIntent, 2);
                break;
            case R.id.select_address:
                // Passes the current floorInfo, which is null after a free-text place was chosen,
                // so the picker can show the present selection.
                Intent schoolIntent = new Intent(this, SelectAddressAct.class);
                schoolIntent.putExtra("selectFloorInfo", floorInfo);
                schoolIntent.putExtra("source", "1");
                startActivityForResult(schoolIntent, 3);
                break;
            // The apply button creates or edits through submitApply(1). The reject button just
            // closes the screen without sending anything, and the approve button goes through
            // submitApply(2).
            case R.id.open_class_apply:
                submitApply(1);
                break;
            case R.id.rejected:
                finish();
                break;
            case R.id.approved:
                submitApply(2);
                break;
        }
    }
    /**
     * Its initializer runs when the activity is constructed, so it is "0" until initViews or a
     * mode tap changes it.
     */
    String timeType = "0";//0 表示时间， 1 表示节次
    //submitType: 1 表示提交，2表示审批
    private void submitApply(int submitType){
        if (TextUtils.isEmpty(topicEditText.getText().toString().trim())) {
            Toast.makeText(this, "请输入主题", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(summaryEditText.getText().toString().trim())) {
            Toast.makeText(this, "请输入简要内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedCourse == null) {
            Toast.makeText(this, "请选择学科", Toast.LENGTH_SHORT).show();
            return;
        }
        // The date is required in both modes, since every begin and end time sent is built on it.
        if (TextUtils.isEmpty(sectionDateTextView.getText().toString())) {
            Toast.makeText(this, "请选择日期", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the fields of the active mode are checked; values in the hidden layout are neither
        // validated nor sent.
        if (timeType.equals("0")) {
            if (TextUtils.isEmpty(startTimeTextView.getText().toString())) {
                Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(endTimeTextView.getText().toString())) {
                Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (TextUtils.isEmpty(startSectionTextView.getText().toString())) {
                Toast.makeText(this, "请选择开始节次", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(endSectionTextView.getText().toString())) {
                Toast.makeText(this, "请选择结束节次", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Checks the visible text rather than selectedClasses, so a free-text class entry passes
        // as well.
        if (TextUtils.isEmpty(classTextView.getText().toString())) {
            Toast.makeText(this, "请选择上课班级", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(addressTextView.getText().toString())) {
            Toast.makeText(this, "请选择地点", Toast.LENGTH_SHORT).show();
            return;
        }

        if(submitType == 1){//申请
            RequestHelper helper = new RequestHelper(app);
            JSONObject cmdJson = helper.buildCmdRequest("create_open_class");
            JSONObject condJson = helper.buildJson(
                    "user_id", app.getUserInfo().getUserId(),
                    "create_user_id", app.getUserInfo().getUserId(),
                    "title", topicEditText.getText().toString(),
                    "school_year", app.getUserInfo().getCur_school_year(),
                    "school_term", app.getUserInfo().getCur_school_term(),
                    "summary", summaryEditText.getText().toString(),
                    "course_id", selectedCourse.getCourse_id()
            );

            try {
                condJson.put("class_name_text", classTextView.getText().toString());
                if(classesTag == 0){//班级
                    // Ids are joined with a trailing comma, which is then cut off. For example,
                    // ids "12" and "15" give "12,15," and then "12,15"; an empty list gives "".
                    StringBuffer stringBuffer = new StringBuffer();
                    for(int i = 0;i < selectedClasses.size();i++){
                        stringBuffer.append(selectedClasses.get(i).getClass_id());
                        stringBuffer.append(",");
                    }
                    String class_ids = stringBuffer.toString().length() > 0 ?
                            stringBuffer.toString().substring(0, stringBuffer.toString().length() - 1) :
                            "";
                    condJson.put("class_grade_id", class_ids);
                }
                condJson.put("teaching_place_text", addressTextView.getText().toString());
                // The place id is sent only when floorInfo exists; after a free-text place
                // floorInfo is null and only teaching_place_text goes out.
                if(floorInfo != null)
                    condJson.put("teaching_place_id", floorInfo.getTeaching_place_id());


                if(timeType.equals("0")){//时间
                    // Clock mode joins the date with the stored time, for example "yyyy-MM-dd"
                    // plus " 08:30", giving a "yyyy-MM-dd HH:mm" value.
                    condJson.put("begin_time_type", "1");
                    condJson.put("end_time_type", "1");
                    // Date and time are concatenated with no separator: the time carries the space
                    // in front, picked or loaded.
                    condJson.put("begin_time", sectionDateTextView.getText().toString() + startTimeTextView.getText().toString());
                    condJson.put("end_time", sectionDateTextView.getText().toString() + endTimeTextView.getText().toString());
                }else {//节次
                    condJson.put("begin_time_type", "2");
                    condJson.put("end_time_type", "2");
                    // Every sectionList entry whose name equals the chosen text puts its code and
                    // its date-prefixed begin time. A later match overwrites an earlier one, and
                    // no match leaves both keys unset.
                    for (int i = 0; i < sectionList.size(); i++) {
                        if (startSectionTextView.getText().toString().equals(sectionList.get(i).getName())) {
                            condJson.put("begin_time_type_value", sectionList.get(i).getCode());
                            condJson.put("begin_time", sectionDateTextView.getText().toString() + " " + sectionList.get(i).getBegin_time());
                        }
                    }

                    // Same lookup for the end period, taking each matching entry's end time
                    // instead of its begin time.
                    for (int i = 0; i < sectionList.size(); i++) {
                        if (endSectionTextView.getText().toString().equals(sectionList.get(i).getName())) {
                            condJson.put("end_time_type_value", sectionList.get(i).getCode());
                            condJson.put("end_time", sectionDateTextView.getText().toString() + " " + sectionList.get(i).getEnd_time());
                        }
                    }
                }


            } catch (Exception e) {
                // A failed put is only printed; the request is still sent with whichever keys were
                // added before the failure.
                e.printStackTrace();
            }

            sendRequest(helper, cmdJson, condJson);
        }else{//审批
            // The edit payload matches the create one except for the command, the added
            // open_class_id and the missing create_user_id.
            RequestHelper helper = new RequestHelper(app);
            JSONObject cmdJson = helper.buildCmdRequest("edit_open_class");
            JSONObject condJson = helper.buildJson(
                    "open_class_id", openClass.getOpen_class_id(),
                    "user_id", app.getUserInfo().getUserId(),
                    "title", topicEditText.getText().toString(),
                    "school_year", app.getUserInfo().getCur_school_year(),
                    "school_term", app.getUserInfo().getCur_school_term(),
                    "summary", summaryEditText.getText().toString(),
                    "course_id", selectedCourse.getCourse_id()
            );

            try {
                condJson.put("class_name_text", classTextView.getText().toString());
                if(classesTag == 0){//班级
                    StringBuffer stringBuffer = new StringBuffer();
                    for(int i = 0;i < selectedClasses.size();i++){
                        stringBuffer.append(selectedClasses.get(i).getClass_id());
                        stringBuffer.append(",");
                    }
                    String class_ids = stringBuffer.toString().length() > 0 ?
                            stringBuffer.toString().substring(0, stringBuffer.toString().length() - 1) :
                            "";
                    condJson.put("class_grade_id", class_ids);
                }
                condJson.put("teaching_place_text", addressTextView.getText().toString());
                if(floorInfo != null)
                    condJson.put("teaching_place_id", floorInfo.getTeaching_place_id());


                if(timeType.equals("0")){//时间
                    condJson.put("begin_time_type", "1");
                    condJson.put("end_time_type", "1");
                    condJson.put("begin_time", sectionDateTextView.getText().toString() + startTimeTextView.getText().toString());
                    condJson.put("end_time", sectionDateTextView.getText().toString() + endTimeTextView.getText().toString());
                }else {//节次
                    condJson.put("begin_time_type", "2");
                    condJson.put("end_time_type", "2");
                    // Same period lookup as the create branch: the last name match sets the code
                    // and time.
                    for (int i = 0; i < sectionList.size(); i++) {
                        if (startSectionTextView.getText().toString().equals(sectionList.get(i).getName())) {
                            condJson.put("begin_time_type_value", sectionList.get(i).getCode());
                            condJson.put("begin_time", sectionDateTextView.getText().toString() + " " + sectionList.get(i).getBegin_time());
                        }
                    }

                    for (int i = 0; i < sectionList.size(); i++) {
                        if (endSectionTextView.getText().toString().equals(sectionList.get(i).getName())) {
                            condJson.put("end_time_type_value", sectionList.get(i).getCode());
                            condJson.put("end_time", sectionDateTextView.getText().toString() + " " + sectionList.get(i).getEnd_time());
                        }
                    }
                }


            } catch (Exception e) {
                // As in the create branch, put errors do not stop the request.
                e.printStackTrace();
            }

            sendRequest(helper, cmdJson, condJson);
        }

    }
    /**
     * Shows a loading dialog and posts the command without blocking. The scalars converter hands
     * the reply back as a raw string for parsing here. The signature and the body are both built
     * from putCond over the same command and condition, so they describe the same payload.
     */
    private void sendRequest(RequestHelper helper, JSONObject cmdJson, JSONObject condJson) {
        loadingDialog = new LoadingDialog(this, "数据上传中...");
        loadingDialog.show();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService api = retrofit.create(ApiService.class);
        String sign = helper.computeSignature(helper.putCond(cmdJson, condJson));
        Call<String> getmstore = api.getResponse(
                helper.putCond(cmdJson, condJson).toString(), helper.getCurrentTime(), sign
        );
        getmstore.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    JSONObject json = new JSONObject(result);
                    String code = JsonUtils.optString(json, "code");
                    // Code "0" means success: the refresh action is broadcast, the dialog is
                    // dismissed and the screen closes. Any other code sends the server's msg to
                    // the handler as message 2.
                    if (code.equals("0")) {
                        Intent intent = new Intent("com.abc.android.OPEN_CLASS_REFRESH");
                        sendBroadcast(intent);
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        finish();
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        String error = JsonUtils.optString(json, "msg");
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // A body that cannot be parsed as JSON is reported like a server error,
                    // through message 2 with the exception text.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    String error = e.getMessage();
                    msg.obj = error;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures take the same path, so the loading dialog is always dismissed
                // by the handler.
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                String error = t.getMessage();
                msg.obj = error;
                handler.sendMessage(msg);
            }
        });
    }
    /**
     * Starts as an empty FloorInfo, becomes null after a free-text place, and is replaced by the
     * picker's choice for a building place.
     */
    FloorInfo floorInfo = new FloorInfo();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            selectedCourse = (Course) data.getSerializableExtra("course");
            subjectTextView.setText(selectedCourse.getCourse_name());
        }else if(resultCode == 2){
            if(data != null){
                // The old selection is dropped before the returned mode is read, so a free-text
                // result leaves no stale ids behind.
                selectedClasses.clear();
                classesTag = data.getIntExtra("classes_tag", -1);
                if(classesTag == 0){
                    // The returned list replaces the old one, and its names are joined with "、"
                    // with the last separator cut; for example, names A and B give "A、B".
                    selectedClasses = (List<Classes>) data.getSerializableExtra("classesList");
                    StringBuffer stringBuffer = new StringBuffer();
                    for(int i = 0;i < selectedClasses.size();i++){
                        stringBuffer.append(selectedClasses.get(i).getClass_name());
                        stringBuffer.append("、");
                    }
                    classTextView.setText(stringBuffer.toString().length() > 0 ?
                            stringBuffer.toString().substring(0, stringBuffer.toString().length() - 1) :
                            "");
                }else if(classesTag == 1){
                    // Free-text mode shows the returned "other" text as the class entry.
                    classTextView.setText(data.getStringExtra("other"));
                }
            }
        }else if(resultCode == 3){
            if(data != null) {
                String type = data.getStringExtra("type");
                // Type "1" is a free-text place: floorInfo becomes null, so submitApply sends no
                // place id.
                if(type.equals("1")){//类型选择
                    floorInfo = null;
                    String other = data.getStringExtra("other");
                    addressTextView.setText(other);
                }else if(type.equals("2")){
                    // Type "2" is a building place. Its label is building, floor and code, plus
                    // the place name in parentheses when one is present. It is shown only when the
                    // place has an id; otherwise floorInfo is replaced but the label stays as it
                    // was.
                    floorInfo = (FloorInfo) data.getSerializableExtra("selectFloorInfo");
                    if(!TextUtils.isEmpty(floorInfo.getTeaching_place_id())){
                        if(!TextUtils.isEmpty(floorInfo.getPlace_name())){
                            addressTextView.setText(
                                    floorInfo.getBuilding() +
                                            floorInfo.getFloor() +
                                            floorInfo.getCode() +
                                            "(" + floorInfo.getPlace_name() + ")");
                        }else{
                            addressTextView.setText(
                                    floorInfo.getBuilding() +
                                            floorInfo.getFloor() +
                                            floorInfo.getCode());
                        }
                    }
                }

            }
        }
    }


    /**
     * 加载节次列表
     */
    private void loadSections(TextView textView) {
        // Fetches the period schedule for the user's current year and term with week_day "0", and
        // fills sectionList. It then posts message 3 so the handler opens the picker for this
        // target; the view is copied to a final local so the callback can use it.
        final TextView target = textView;
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService api = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(app);
        JSONObject cmdJson = helper.buildCmdRequest("get_courses_schedule");
        JSONObject condJson = helper.buildJson("school_year", app.getUserInfo().getCur_school_year(), "school_term", app.getUserInfo().getCur_school_term(), "user_id", app.getUserInfo().getUserId()
                , "week_day", "0");
        String sign = helper.computeSignature(helper.putCond(cmdJson, condJson));
        Call<String> getmstore = api.getResponse(
                helper.putCond(cmdJson, condJson).toString(), helper.getCurrentTime(), sign);
        getmstore.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    JSONObject json = new JSONObject(result);
                    String code = JsonUtils.optString(json, "code");
                    if (code.equals("0")) {
                        // The reply holds "ctime" with a record_count, column descriptors in
                        // "Cols" whose element 3 is the column key, and rows as arrays in "Data".
                        // mapIdx maps each key to its column index, so rows are read by key
                        // whatever the column order; for example, if Cols[2][3] is "name", each
                        // row's index 2 is taken as the name.
                        JSONObject ctime = JsonUtils.optJsonObject(json, "ctime");
                        int nrecord_count = JsonUtils.optInt(ctime, "record_count");
                        if (nrecord_count > 0) {
                            JSONArray array = JsonUtils.optJsonArray(ctime, "Cols");
                            Map<String, Integer> mapIdx = new HashMap<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONArray item = (JSONArray) array.opt(i);
                                mapIdx.put(item.optString(3), i);
                            }
                            JSONArray records = JsonUtils.optJsonArray(ctime, "Data");
                            // The list is replaced only when records exist; with a count of zero
                            // it keeps its previous contents.
                            sectionList.clear();
                            for (int i = 0; i < nrecord_count; i++) {
                                JSONArray a = (JSONArray) records.opt(i);
                                BJDDJieciBean b = new BJDDJieciBean(a.optString(mapIdx.get("cs")), a.optString(mapIdx.get("name")), a.optString(mapIdx.get("bt")), a.optString(mapIdx.get("et")));
                                // Appends to sectionList, cleared just before this loop.
                                sectionList.add(b);
                            }
                        }

                        // Posted even when no records came back, so the picker opens with whatever
                        // sectionList holds.
                        Message message = new Message();
                        message.what = 3;
                        message.obj = target;
                        handler.sendMessage(message);
                    } else {
                        // Errors go to message 1, which only shows a toast, since no loading
                        // dialog is open on this path.
                        Message msg = new Message();
                        msg.what = 1;
                        String error = JsonUtils.optString(json, "msg");
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    String error = e.getMessage();
                    msg.obj = error;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                String error = t.getMessage();
                msg.obj = error;
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * 预加载节次列表
     */
    private void preloadSections() {
        // Sends the same request and parses it the same way as loadSections, but posts no message,
        // and any failure is only printed. If it fails, sectionList stays empty, so a later tap on
        // a period field fetches the list through loadSections.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService api = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(app);
        JSONObject cmdJson = helper.buildCmdRequest("get_courses_schedule");
        JSONObject condJson = helper.buildJson("school_year", app.getUserInfo().getCur_school_year(), "school_term", app.getUserInfo().getCur_school_term(), "user_id", app.getUserInfo().getUserId()
                , "week_day", "0");
        String sign = helper.computeSignature(helper.putCond(cmdJson, condJson));
        Call<String> getmstore = api.getResponse(
                helper.putCond(cmdJson, condJson).toString(), helper.getCurrentTime(), sign);
        getmstore.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    JSONObject json = new JSONObject(result);
                    String code = JsonUtils.optString(json, "code");
                    if (code.equals("0")) {
                        JSONObject ctime = JsonUtils.optJsonObject(json, "ctime");
                        int nrecord_count = JsonUtils.optInt(ctime, "record_count");
                        if (nrecord_count > 0) {
                            JSONArray array = JsonUtils.optJsonArray(ctime, "Cols");
                            Map<String, Integer> mapIdx = new HashMap<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONArray item = (JSONArray) array.opt(i);
                                mapIdx.put(item.optString(3), i);
                            }
                            JSONArray records = JsonUtils.optJsonArray(ctime, "Data");
                            sectionList.clear();
                            for (int i = 0; i < nrecord_count; i++) {
                                JSONArray a = (JSONArray) records.opt(i);
                                BJDDJieciBean b = new BJDDJieciBean(a.optString(mapIdx.get("cs")), a.optString(mapIdx.get("name")), a.optString(mapIdx.get("bt")), a.optString(mapIdx.get("et")));
                                sectionList.add(b);
                            }
                        }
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


    /**
     * Shared by preloadSections, loadSections, the wheel picker and submitApply, which maps the
     * chosen period names back to codes and times through it.
     */
    List<BJDDJieciBean> sectionList = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String result = (String) msg.obj;
                    Toast.makeText(OpenCourseApplicationAct.this, result, Toast.LENGTH_LONG).show();
                }
                break;
                case 2: {
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    String result = (String) msg.obj;
                    Toast.makeText(OpenCourseApplicationAct.this, result, Toast.LENGTH_LONG).show();
                }
                break;
                case 3: {
                    final TextView target = (TextView) msg.obj;
                    // The picker lists sectionList, and the confirmed value becomes the target's
                    // text; submitApply expects that text to equal a period name in sectionList.
                    WheelPickerDialog dialog = new WheelPickerDialog(OpenCourseApplicationAct.this,sectionList);
                    dialog.show();
                    dialog.setConfirmListener(new WheelPickerDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(String value) {
                            target.setText(value);
                        }
                    });
                }
                break;
            }
        }
    };


    /**
     * Parses a "yyyy-MM-dd HH:mm" value from position 0 and formats only its date part, padding
     * the fields. For example, "1970-1-1 00:00" gives "1970-01-01". If parsing fails, the null
     * date makes format throw, and the catch returns the input unchanged.
     */
    public static String toDateOnly(String dateTime){
        try {
            String format = "yyyy-MM-dd HH:mm";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            Date d1 = simpleDateFormat.parse(dateTime, new ParsePosition(0));
            format = "yyyy-MM-dd";
            simpleDateFormat = new SimpleDateFormat(format);
            dateTime = simpleDateFormat.format(d1);
        } catch (Exception err) {

        }
        return dateTime;
    }

}
