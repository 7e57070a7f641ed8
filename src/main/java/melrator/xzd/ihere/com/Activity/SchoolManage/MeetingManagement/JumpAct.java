/*
 * Shows the outcome of sending meeting SMS messages and offers two exits: the back button only
 * closes this screen, while the other button hands the received meeting map on to MeetingMSGAct
 * and then closes this screen.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.StringMapHolder;

/**
 * 短信发送结果
 */
public class JumpAct extends BaseActivity {

    TextView backButton5;
    TextView seeSmsButton;


    HashMap<String, String> meetingInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_jump);
        // The caller must put a StringMapHolder under "meeting"; if the extras are missing or hold
        // another type, this line throws and the screen fails to open.
        meetingInfo = ((StringMapHolder) getIntent().getExtras().get("meeting")).getMap();
        setTitleText("短信发送情况查看");
        backButton5 = (TextView) findViewById(R.id.back_first);
        backButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        seeSmsButton = (TextView) findViewById(R.id.see_sms);
        seeSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps the same map in a new holder under the same "meeting" key, so
                // MeetingMSGAct can read it the same way this screen did.
                Intent mIntent = new Intent(JumpAct.this,MeetingMSGAct.class);
                StringMapHolder smh = new StringMapHolder();
                smh.setMap(meetingInfo);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("meeting",smh);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                // Finishing here removes this result screen from the back stack, so pressing back
                // in MeetingMSGAct skips it.
                finish();
            }
        });
    }

}
