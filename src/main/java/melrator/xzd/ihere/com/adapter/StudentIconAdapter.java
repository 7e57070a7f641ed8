/*
 * Shows students either as an avatar plus seat and name, or as the seat number alone, depending on
 * iconMode. Each bind builds a signed, timestamped avatar URL. That URL goes to ImageLoader
 * together with a default portrait bitmap and a stable cache key. Count and item lookup are left
 * to ListBaseAdapter.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.SignUtils;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;

/**
 * 道德评价，选择学生(显示头像和名字)
 */
public class StudentIconAdapter extends ListBaseAdapter{
    Context context12;
    List<Student> students;
    private ImageLoader imageLoader;
    private MyApplication app;
    private boolean iconMode;   //true时显示头像和姓名,false时显示座位号
    private String signSalt = "YOUR_SIGN_SALT";

    public StudentIconAdapter(Context context, List<Student> students, boolean iconMode) {
        super(context, students);
        this.context12 = context;
        this.students = students;
        this.iconMode=iconMode;
        app = (MyApplication) context.getApplicationContext();
        imageLoader = new ImageLoader();
    }

    /**
     * Switching the mode redraws every row, because getView is where the visibility of the icon,
     * name and seat views is set.
     */
    public void setIconMode(boolean iconMode) {
        this.iconMode = iconMode;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        StudentHolder holder;
        if(convertView==null){
            holder = new StudentHolder();
            convertView = LayoutInflater.from(context12).inflate(R.layout.item_moral_education_appraisal_select_student_icon,null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.seatView = (TextView) convertView.findViewById(R.id.name1);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iconImageView);
            convertView.setTag(holder);
        }else {
            holder = (StudentHolder) convertView.getTag();
        }
        // Both branches set the visibility of all three views, so a recycled row always follows
        // the current mode.
        if(iconMode){
            //显示
            holder.iconView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.seatView.setVisibility(View.GONE);
        }else {
            //不显示
            holder.iconView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.seatView.setVisibility(View.VISIBLE);
        }
        // A null or empty seat number is shown as "0".
        holder.seatView.setText(TextUtils.isEmpty(students.get(i).getSeat_no())?"0":students.get(i).getSeat_no());
        // The name text is the seat number (or "0") followed directly by the student name with no
        // separator. For example, seat "12" and name X give "12X".
        holder.nameView.setText((TextUtils.isEmpty(students.get(i).getSeat_no())?"0":students.get(i).getSeat_no())+ students.get(i).getStudent_name());
        // The current time in milliseconds goes into both the URL and the signature, so each bind
        // produces a different URL.
        long time = new Date().getTime();
        // The signature nests two SignUtils.sign calls. The inner one signs school id, account and
        // signSalt joined together, and the outer one signs the timestamp followed by that inner
        // result.
        String url = "http://203.0.113.10:20001/api/userpic?school_id="+app.getSchool().getSchool_id()+"&account_id="+app.getAccount()+
                "&student_id="+this.students.get(i).getStudent_id()+"&timestamp="+time+"&sign="+ SignUtils.sign(time+SignUtils.sign(""+app.getSchool().getSchool_id()+app.getAccount()+signSalt));
        // The cache key is the school id joined with the student id, so it stays the same across
        // binds even though the URL's timestamp changes. The portrait placeholder is decoded from
        // resources again on every bind.
        imageLoader.display(holder.iconView, ServerSetting.apply(url), BitmapFactory.decodeResource(context12.getResources(), R.drawable.portrait), app.getSchool().getSchool_id()+students.get(i).getStudent_id(),context12);
        return convertView;
    }

    class StudentHolder{
        ImageView iconView;
        TextView nameView,seatView;
    }
}
