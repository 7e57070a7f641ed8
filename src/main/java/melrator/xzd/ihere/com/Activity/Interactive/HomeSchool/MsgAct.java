/*
 * Previews one SMS text passed in the intent and closes itself when the close button is tapped.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;

/**
 * 短信内容
 *
 */


public class MsgAct extends BaseActivity {

    TextView closeButton;
    TextView contentView;

    String smsContent;
    String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg_homeschool_detail);
        type = getIntent().getStringExtra("type");
        setTitleText("短信预览");
        initViews();
    }

    private void initViews() {
        contentView = (TextView) findViewById(R.id.liuyan);
        // The "sms" extra is shown only when the "type" extra does not end in "0". MsgDetailAct
        // passes "1", so its text is shown; a type ending in "0" leaves the layout's own text.
        if (!type.endsWith("0")) {
            smsContent = getIntent().getStringExtra("sms");
            contentView.setText(smsContent);
        }


        closeButton = (TextView) findViewById(R.id.requse);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
