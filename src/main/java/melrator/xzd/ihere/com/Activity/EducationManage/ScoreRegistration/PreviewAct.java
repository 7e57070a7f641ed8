/*
 * Shows the notice text of the StudentExp passed as "stu" as a read-only preview, which the close
 * view dismisses.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.StudentExp;
import melrator.xzd.ihere.com.R;

public class PreviewAct extends BaseActivity {
    TextView msg;
    TextView close;
    StudentExp stu;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_p);
        setTitleText("留言预览");
        stu= (StudentExp) getIntent().getSerializableExtra("stu");
        close=findViewById(R.id.requse);
        msg=findViewById(R.id.liuyan);
        // The notice text is displayed as is and cannot be edited, unlike the comment box in
        // LeaveMsgAct.
        msg.setText(stu.getNotice());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
