/*
 * Binds Student records to grid cells inflated from item_gv_student, showing school number, sex,
 * name, seat number, class name and a photo. On each bind, getView builds a signed photo request
 * URL from the current time, the student id, and the school id and account held by the application
 * object. That URL is passed through ServerSetting.apply and handed to an ImageLoader, with the
 * portrait drawable as the placeholder bitmap. updateStudents swaps the backing list and redraws
 * the grid.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.SignUtils;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;

public class StudentGridAdapter2 extends BaseAdapter {

    Context context;
    List<Student> students;
    /**
     * The application object is read on every bind for its school and account. A school must
     * therefore be set before the grid first draws, because getSchool() is dereferenced directly.
     */
    private MyApplication app;
    private ImageLoader imageLoader;
    /**
     * Appended after school id and account as input to the inner SignUtils.sign call.
     */
    private String signKey = "YOUR_SIGN_SALT";

    public StudentGridAdapter2(Context context, List<Student> students) {
        super();
        this.context = context;
        this.students = students;
        app = (MyApplication) context.getApplicationContext();
        // One loader is shared by all cells of this adapter.
        imageLoader = new ImageLoader();
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int i) {
        return students.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Stores the new list reference without copying it. notifyDataSetChanged makes the grid query
     * getCount and getView again.
     */
    public void updateStudents(List<Student> students) {
        this.students = students;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_gv_student, null);
            holder.studentId = (TextView) view.findViewById(R.id.tv_student_id);
            holder.sex = (TextView) view.findViewById(R.id.tv_sex);
            holder.studentName = (TextView) view.findViewById(R.id.tv_student_name);
            holder.seatNo = (TextView) view.findViewById(R.id.tv_seat_no);
            holder.className = (TextView) view.findViewById(R.id.tv_class_name);
            holder.photo = (ImageView) view.findViewById(R.id.student_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Milliseconds since the epoch. The value goes into both the timestamp parameter and the
        // signature, so each bind produces a new URL.
        long time = new Date().getTime();
        // The signature is nested. The inner hash covers school id, account and signKey joined as
        // text, because the expression starts from a String literal. The outer hash covers the
        // time followed by that inner hash.
        String url = "http://203.0.113.10:20001/api/userpic?school_id="+ app.getSchool().getSchool_id() + "&account_id=" + app.getAccount() + "&student_id=" + students.get(i).getStudent_id() + "&timestamp=" + time + "&sign="
                + SignUtils.sign(time + SignUtils.sign("" + app.getSchool().getSchool_id() + app.getAccount() + signKey));
        // A fresh placeholder bitmap is decoded from resources on every bind. The school id and
        // student id together form the fourth argument.
        imageLoader.display(holder.photo, ServerSetting.apply(url), BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait), app.getSchool().getSchool_id() + students.get(i).getStudent_id(), context);
        holder.studentId.setText(students.get(i).getSchool_no());
        holder.sex.setText(students.get(i).getSex());
        holder.studentName.setText(students.get(i).getStudent_name());
        // TextUtils.isEmpty is true for both null and "". In that case the text is cleared, so a
        // recycled cell does not keep the previous student's seat number.
        if (!TextUtils.isEmpty(students.get(i).getSeat_no())) {
            holder.seatNo.setText(students.get(i).getSeat_no());
        } else {
            holder.seatNo.setText("");
        }
        holder.className.setText(students.get(i).getClass_name());
        return view;
    }

    class ViewHolder {
        TextView studentId;
        TextView sex;
        TextView studentName;
        TextView seatNo;
        TextView className;
        ImageView photo;
    }

}
