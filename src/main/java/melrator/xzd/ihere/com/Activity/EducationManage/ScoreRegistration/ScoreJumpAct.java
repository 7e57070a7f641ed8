/*
 * Shows the teacher how many parents were sent score SMS messages and offers two choices: close
 * this screen, or open SMSSeeAct for the same exam, class and course. The count is the size of the
 * "fa_list" extra, and the three other extras are forwarded unchanged.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.AddClass;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.Bean.StudentExp;
import melrator.xzd.ihere.com.R;

public class ScoreJumpAct extends BaseActivity {
    TextView titleView;
    List<StudentExp> studentList;
    TextView contentView;
    TextView backButton4;
    TextView seeSmsButton;
    AddClass examInfo;
    Classes classInfo;
    Course courseInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_jump);
        // The size of this list is used directly in the message text, so the "fa_list" extra must
        // be present.
        studentList = (List<StudentExp>) getIntent().getSerializableExtra("fa_list");
        examInfo = (AddClass) getIntent().getSerializableExtra("addClass");
        classInfo = (Classes) getIntent().getSerializableExtra("banji");
        courseInfo = (Course) getIntent().getSerializableExtra("course");
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText("短信发送情况查看");
        contentView = (TextView)findViewById(R.id.content);
        // The message combines the logged-in user's name with the list size. For example, a list
        // of 30 entries states that 30 parents were sent a message.
        contentView.setText(ap.getUserInfo().getName() + "老师，您总共给"+studentList.size()+"位学生家长发送，欲知道短信发送情况，请点击“详情查看”按钮");
        backButton4 = (TextView)findViewById(R.id.back_first);
        backButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        seeSmsButton = (TextView)findViewById(R.id.see_sms);
        seeSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the exam, class and course under the same keys SMSSeeAct reads. The
                // following finish() removes this screen, so going back from SMSSeeAct skips it.
                Intent intent = new Intent(ScoreJumpAct.this,SMSSeeAct.class);
                intent.putExtra("addClass", examInfo);
                intent.putExtra("banji", classInfo);
                intent.putExtra("course", courseInfo);
                startActivity(intent);
                finish();
            }
        });
    }
}
