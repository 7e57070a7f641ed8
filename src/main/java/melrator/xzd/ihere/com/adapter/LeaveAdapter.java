/*
 * Lists students on leave, each with a photo, the seat number joined to the name, and an
 * attendance status label. For each row, getView builds a signed photo URL from the school id,
 * account and student id held by MyApplication. The URL is passed through ServerSetting.apply and
 * handed to ImageLoader with a portrait placeholder. Rows are reused through a LeaveViewHolder
 * tag.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Leave;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;
import melrator.xzd.ihere.com.Utils.SignUtils;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.View.MyImageView;

public class LeaveAdapter extends BaseAdapter {


    Context context;
    List<Leave> leaves;
    private MyApplication app;
    private ImageLoader imageLoader;
    private int timestamp;
    private String signKey = "YOUR_SIGN_KEY";
    public LeaveAdapter(Context context, List<Leave> leaves) {
        this.context = context;
        this.leaves = leaves;
        // The application context must be a MyApplication, because getView reads the school and
        // account from it on every bind.
        app = (MyApplication) context.getApplicationContext();
        imageLoader = new ImageLoader();
    }

    @Override
    public int getCount() {
        return leaves.size();
    }

    @Override
    public Object getItem(int position) {
        return leaves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeaveViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new LeaveViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.act_leave_item, null);
            viewHolder.studentImage = (MyImageView) convertView.findViewById(R.id.student_image);
            viewHolder.studentName = (TextView) convertView.findViewById(R.id.student_name);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LeaveViewHolder) convertView.getTag();
        }
        // The seat number and student name are joined with no separator.
        viewHolder.studentName.setText(leaves.get(position).getSeat_no()+leaves.get(position).getStudent_name());
        viewHolder.status.setText(leaves.get(position).getAttendance_status());
        // The status "请假逾期" (leave overdue) gets text_red and every other status gets text_orgin.
        // An empty status still gets a background here but is hidden just below.
        if (leaves.get(position).getAttendance_status().equals("请假逾期")){
            viewHolder.status.setBackgroundResource(R.drawable.text_red);
        }else {
            viewHolder.status.setBackgroundResource(R.drawable.text_orgin);
        }
        // INVISIBLE rather than GONE keeps the label's space, so the row layout stays the same
        // whether or not there is a status.
        if (leaves.get(position).getAttendance_status().equals("")){
            viewHolder.status.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.status.setVisibility(View.VISIBLE);
        }
        // This local long shadows the int field of the same name and holds the current time in
        // milliseconds. The inner sign call takes school id, account and signKey joined as one
        // string; the outer call signs the timestamp followed by that inner result, so the
        // signature changes on every bind.
        long timestamp = new Date().getTime();
        // Student photo URL, signed with the timestamp and the school/account key
        String url = "http://203.0.113.1:20001/api/userpic?school_id="
                + app.getSchool().getSchool_id()
                +"&account_id="+app.getAccount()
                +"&student_id="+leaves.get(position).getStudent_id()
                +"&timestamp="+timestamp
                +"&sign="+ SignUtils.sign(timestamp+
                SignUtils.sign(""+app.getSchool().getSchool_id()
                        +app.getAccount()
                        +signKey));
        // The fourth argument joins school id, account and student id without the timestamp, so it
        // stays the same for a student across binds even though the URL differs each time.
        imageLoader.display(viewHolder.studentImage, ServerSetting.apply(url),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait),
                app.getSchool().getSchool_id()+app.getAccount()+leaves.get(position).getStudent_id(),
                context);
        return convertView;
    }



    class LeaveViewHolder {
        MyImageView studentImage;
        TextView studentName;
        TextView status;
    }
}
