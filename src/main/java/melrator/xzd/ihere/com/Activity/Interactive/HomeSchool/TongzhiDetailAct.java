/*
 * Shows one home-school notice's title and body from the intent extras and offers two links, each
 * opened with the notice's message_id. The receipts link is always there. The SMS link shows only
 * when info_type is "SMS".
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;

/**
 * 通知详情: one home-school notice, with its receipts and, for an SMS notice, its SMS sending
 * details.
 */
public class TongzhiDetailAct extends BaseActivity implements View.OnClickListener {

    /**
     * Kept from the intent for both links.
     */
    String messageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tongzhi_detail);
        setTitleText("通知详情");
        messageId = getIntent().getStringExtra("message_id");
        ((TextView) findViewById(R.id.tvtitle)).setText(getIntent().getStringExtra("msg_title"));
        ((TextView) findViewById(R.id.tvbody)).setText(getIntent().getStringExtra("msg"));
        findViewById(R.id.tvhuizhi).setOnClickListener(this);
        View sms = findViewById(R.id.tvduanxin);
        sms.setOnClickListener(this);
        // Comparing on the literal means a missing info_type also hides the SMS link.
        sms.setVisibility("SMS".equals(getIntent().getStringExtra("info_type")) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvhuizhi) {
            Intent intent = new Intent(this, HuizhiDetailAct.class);
            // The receipts screen gets name "1" together with the notice id.
            intent.putExtra("name", "1");
            intent.putExtra("message_id", messageId);
            startActivity(intent);
        } else if (v.getId() == R.id.tvduanxin) {
            Intent intent = new Intent(this, MsgDetailAct.class);
            intent.putExtra("message_id", messageId);
            // The SMS screen gets the same title and text, read again from this screen's intent.
            intent.putExtra("msg_title", getIntent().getStringExtra("msg_title"));
            intent.putExtra("msg", getIntent().getStringExtra("msg"));
            startActivity(intent);
        }
    }
}
