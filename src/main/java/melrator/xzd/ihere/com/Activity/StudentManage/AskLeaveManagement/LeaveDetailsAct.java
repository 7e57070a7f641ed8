/*
 * Shows one leave passed as a serialized Leave. Its summary row reuses LeaveRecordAdapter with a
 * one-element list, so it looks like a row in the lists. The reason comes from getRemark. Each
 * entry of getPicList gets its own full-width ImageView that is 400 pixels high. ImageLoader fills
 * each view, with the portrait drawable as its bitmap argument.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.AskLeaveManagement;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Leave;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;
import melrator.xzd.ihere.com.View.MyListView;
import melrator.xzd.ihere.com.adapter.LeaveRecordAdapter;

/**
 * One leave ("leave" extra): its record row as in the lists, the reason and the attached pictures.
 */
public class LeaveDetailsAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_leave_details);
        Leave leave = (Leave) getIntent().getSerializableExtra("leave");
        // Seat number and name are joined with no separator, so seat "12" and a name give "12"
        // followed by the name.
        setTitleText(leave.getSeat_no() + leave.getStudent_name());
        ((MyListView) findViewById(R.id.leave_list)).setAdapter(new LeaveRecordAdapter(this, Collections.singletonList(leave)));
        ((TextView) findViewById(R.id.shiyou)).setText(leave.getRemark());
        LinearLayout pictures = (LinearLayout) findViewById(R.id.cailiao);
        ImageLoader imageLoader = new ImageLoader();
        // The picture list must be non-null; an empty list adds no views.
        for (int i = 0; i < leave.getPicList().size(); i++) {
            ImageView picture = new ImageView(this);
            pictures.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
            // The key is distinct per picture, e.g. event 57's second picture uses "leave57_1".
            imageLoader.display(picture, leave.getPicList().get(i), BitmapFactory.decodeResource(getResources(), R.drawable.portrait), "leave" + leave.getEvent_id() + "_" + i, this);
        }
    }
}
