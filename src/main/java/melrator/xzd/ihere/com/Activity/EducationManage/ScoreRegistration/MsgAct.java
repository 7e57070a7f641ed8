/*
 * Previews an SMS text chosen by the "type" extra. It shows either the sms_content of a
 * ChengjiBean passed as "list" or a plain string passed as "sms". The close view only finishes the
 * screen.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.ChengjiBean;
import melrator.xzd.ihere.com.R;

public class MsgAct extends BaseActivity {
    TextView msg;
    TextView close;
    ChengjiBean chengji;
    String sms;
    String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg);
        setTitleText("短信预览");
        msg=findViewById(R.id.liuyan);
        type=getIntent().getStringExtra("type");
        // Only the last character of type decides the branch: "10" takes the bean path, while "1"
        // or "01" reads the sms string.
        if(type.endsWith("0")) {
            chengji = (ChengjiBean) getIntent().getSerializableExtra("list");
            msg.setText(chengji.getSms_content());
        }else {
            sms=getIntent().getStringExtra("sms");
            msg.setText(sms);
        }
        close=findViewById(R.id.requse);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
