/*
 * Shows a full-screen contact popup for one course entry, with the teacher's name and mobile
 * number and actions to call, send an SMS or open a timetable. The constructor stores the Course
 * and a teacherMode flag, and onCreate reads both once to fill the texts and attach listeners only
 * to actions whose data is present. onClick switches on the view id to start a dialer, SMS or
 * NewCurriculumAct intent, and closes the dialog on every path. teacherMode decides whether the
 * timetable opened is the teacher's or the class's.
 */
package melrator.xzd.ihere.com.View;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import melrator.xzd.ihere.com.Activity.EducationManage.Curriculum.NewCurriculumAct;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.R;

public class CourseContactDialog extends Dialog implements View.OnClickListener {

    TextView nameView;
    TextView curriculumView;
    TextView phoneView;
    TextView messageView;
    TextView cancelView;
    /**
     * Full-screen container; a tap on it falls to the default branch of onClick and closes the
     * dialog.
     */
    FrameLayout rootLayout;
    /**
     * Used to launch intents and read colours; the phone action casts it to Activity, so it must
     * be an Activity for permission requests.
     */
    private Context context;
    Course course;
    /**
     * When true the timetable link targets the course's teacher, otherwise its class.
     */
    boolean teacherMode;


    public CourseContactDialog(Context context, Course course, boolean teacherMode) {
        super(context, R.style.DateDialog);
        this.context = context;
        this.course = course;
        this.teacherMode = teacherMode;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_sms_optin);
        // On Lollipop and later the content is laid out under a transparent status bar; older
        // versions fall back to a translucent status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            //透明状态栏 @顶部
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        nameView = (TextView) findViewById(R.id.studentname);
        curriculumView = (TextView) findViewById(R.id.curriculum_text);
        phoneView = (TextView) findViewById(R.id.ivphone);
        messageView = (TextView) findViewById(R.id.ivmessage);
        cancelView = (TextView) findViewById(R.id.cancle);

        cancelView.setOnClickListener(this);

        rootLayout = (FrameLayout) findViewById(R.id.layout);
        rootLayout.setOnClickListener(this);

        // The number is appended only when present, e.g. teacher "Li" with mobile "123" shows
        // "Li:123", and with no mobile shows "Li".
        nameView.setText(course.getTeacher_name() + (TextUtils.isEmpty(course.getMobile_number()) ? "" : ":" + course.getMobile_number()));
        // Reads as "jump to X timetable", where X is the teacher name in teacher mode or the class
        // name otherwise.
        curriculumView.setText("跳转到 " + (teacherMode ? course.getTeacher_name() : course.getClass_name()) + " 课程表");

        // In class mode the link is always clickable; in teacher mode it needs a teacher name,
        // otherwise it stays greyed and has no listener.
        if (!TextUtils.isEmpty(course.getTeacher_name()) || !teacherMode) {
            curriculumView.setOnClickListener(this);
        } else {
            curriculumView.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // Call and SMS both need the mobile number, so without one they are greyed and never reach
        // onClick.
        if (!TextUtils.isEmpty(course.getMobile_number())) {
            phoneView.setOnClickListener(this);
            messageView.setOnClickListener(this);
        } else {
            phoneView.setTextColor(context.getResources().getColor(R.color.gray));
            messageView.setTextColor(context.getResources().getColor(R.color.gray));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivphone:    //电话
                // ACTION_CALL dials directly, so the CALL_PHONE runtime permission is checked
                // first.
                int hasReadPower = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                if (hasReadPower != PackageManager.PERMISSION_GRANTED) {
                    // True after an earlier denial without "don't ask again"; the user is then
                    // sent to this app's system settings page instead of being asked again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("当前应用无拨打电话权限\n您将无法正常拨打电话！")
                                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                        intent.setData(uri);
                                        context.startActivity(intent);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    } else {
                        // The result goes to the host Activity's onRequestPermissionsResult with
                        // request code 1; no call is placed on this click.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    }
                } else {
                    // Only reached with permission granted; the number comes straight from the
                    // course.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + course.getMobile_number()));
                    context.startActivity(intent);
                }
                break;
            case R.id.ivmessage:
                // Opens the SMS composer addressed to the course number; no permission is needed
                // for this intent.
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + course.getMobile_number()));
                context.startActivity(intent);
                break;
            case R.id.curriculum_text:
                // The target screen receives either a Teacher under "teacherModel" or a Classes
                // object under "classModel", each filled with the ids it needs from the course.
                if (teacherMode) {
                    Teacher teacher = new Teacher();
                    teacher.setTeacher_name(course.getTeacher_name());
                    teacher.setUser_id(course.getUser_id());
                    Intent intent1 = new Intent();
                    intent1.setClass(context, NewCurriculumAct.class);
                    intent1.putExtra("teacherModel", teacher);
                    context.startActivity(intent1);
                } else {
                    Classes classes = new Classes();
                    classes.setClass_id(course.getClass_id());
                    classes.setClass_name(course.getClass_name());
                    classes.setGrade_id(course.getGrade_id());
                    Intent intent1 = new Intent();
                    intent1.setClass(context, NewCurriculumAct.class);
                    intent1.putExtra("classModel", classes);
                    context.startActivity(intent1);
                }
                break;
            case R.id.cancle:
                dismiss();
                break;

            default:
                dismiss();
                break;
        }
        // Runs after every branch, so any handled click also closes this dialog, including after
        // launching the settings prompt.
        dismiss();
    }
}
