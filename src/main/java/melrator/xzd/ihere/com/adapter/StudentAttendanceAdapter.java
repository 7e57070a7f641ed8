/*
 * Shows every student of one class as a row in one of three layouts chosen by the mode string:
 * photo ("0"), name ("1") or seat ("2"). getView first shows only the chosen layout and fills it,
 * loading the photo from a signed URL in photo mode. It then styles all three layouts by the
 * student's attendance state, so whichever layout is visible gets matching colors. Rows are
 * recycled through a holder kept in the view tag.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 学生考勤适配器，用于展示某一班级下的所有学生的考勤状态
 */
public class StudentAttendanceAdapter extends BaseAdapter {

    Context context;// 上下文
    List<Student> students;// 考勤学生列表
    /**
     * getView compares this with "0", "1" and "2". Any other value leaves the layout visibility as
     * the inflated or recycled row already had it.
     */
    String mode;// 考勤模式，包括：照片点名模式，姓名点名模式，座位点名模式

    /**
     * Supplies the school and account used in the photo URL and its signature.
     */
    private MyApplication app;

    private ImageLoader photoLoader;// 图片加载器，用于下载学生对应的照片

    /**
     * Joined with the school id and account to form the input of the inner signature.
     */
    private String salt = "YOUR_SIGN_SALT";// 盐

    public StudentAttendanceAdapter(Context context, List<Student> students, String mode) {
        this.context = context;
        this.students = students;
        this.mode = mode;
        app = (MyApplication) context.getApplicationContext();
        // A single loader is created for each adapter and reused for every row.
        photoLoader = new ImageLoader();
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when students are added or removed.
        return position;
    }

    // 视图持有器，view的内部类，目的是减少findViewById()的次数，提高运行效率
    class StudentViewHolder {
        public ImageView photo;
        public TextView photoState;
        public TextView photoName;
        public LinearLayout photoLayout;
        public TextView nameText;
        public TextView nameState;
        public LinearLayout nameLayout;
        public TextView seatNo;
        public TextView seatState;
        public LinearLayout seatLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        StudentViewHolder holder;

        if (convertView == null) {
            // The views of all three layouts are looked up together, because the status styling
            // below touches them whatever the mode is.
            holder = new StudentViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_to_details, null);
            // 照片模式对应的控件
            holder.photo = (ImageView) convertView.findViewById(R.id.photo_student_image);
            holder.photoState = (TextView) convertView.findViewById(R.id.photo_state);
            holder.photoName = (TextView) convertView.findViewById(R.id.photo_student_name);
            holder.photoLayout = (LinearLayout) convertView.findViewById(R.id.layout_photo);
            // 姓名模式对应的控件
            holder.nameText = (TextView) convertView.findViewById(R.id.name_student_name);
            holder.nameState = (TextView) convertView.findViewById(R.id.name_state);
            holder.nameLayout = (LinearLayout) convertView.findViewById((R.id.layout_name));
            // 座位模式对应的控件
            holder.seatNo = (TextView) convertView.findViewById(R.id.seat_stident_seat);
            holder.seatState = (TextView) convertView.findViewById(R.id.seat_state);
            holder.seatLayout = (LinearLayout) convertView.findViewById(R.id.layout_seat);

            convertView.setTag(holder);
        } else {
            holder = (StudentViewHolder) convertView.getTag();
        }

        /**
         * ***************************初始化界面显示******************************
         */
        // 不同点名模式要加载的界面控件显示颜色不一样，这里需要控制一下
        if (mode.equals("0")) {
            // Each mode shows exactly one layout and hides the other two with GONE, so the hidden
            // layouts take no space in the row.
            holder.photoLayout.setVisibility(View.VISIBLE);
            holder.nameLayout.setVisibility(View.GONE);
            holder.seatLayout.setVisibility(View.GONE);

            // 加载图片
            long timestamp = new Date().getTime();
            // A new timestamp on every bind makes each URL different. The sign parameter signs the
            // timestamp joined with an inner signature of school id, account and salt, so it
            // changes along with the timestamp.
            String url = "http://203.0.113.1:20001/api/userpic?school_id=" + app.getSchool().getSchool_id() + "&account_id="
                    + app.getAccount() + "&student_id=" + students.get(position).getStudent_id() + "&timestamp=" + timestamp + "&sign="
                    + SignUtils.sign(timestamp + SignUtils.sign("" + app.getSchool().getSchool_id() + app.getAccount() + salt));
            photoLoader.display(holder.photo, ServerSetting.apply(url), BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait), app.getSchool().getSchool_id() + students.get(position).getStudent_id(), context);

            // 图片下方显示内容
            holder.photoState.setText(students.get(position).getAttendance_state());
            // The label joins seat number and name with a dash; for example, seat 12 gives "12-"
            // followed by the name.
            holder.photoName.setText(students.get(position).getSeat_no() + "-" + students.get(position).getStudent_name());

        } else if (mode.equals("1")) {
            holder.photoLayout.setVisibility(View.GONE);
            holder.nameLayout.setVisibility(View.VISIBLE);
            holder.seatLayout.setVisibility(View.GONE);

            holder.nameState.setText(students.get(position).getAttendance_state());
            holder.nameText.setText(students.get(position).getSeat_no() + "-" + students.get(position).getStudent_name());

        } else if (mode.equals("2")) {
            holder.photoLayout.setVisibility(View.GONE);
            holder.nameLayout.setVisibility(View.GONE);
            holder.seatLayout.setVisibility(View.VISIBLE);

            // Seat mode shows the seat number as the main text and the state below it.
            holder.seatNo.setText(students.get(position).getSeat_no());
            holder.seatState.setText(students.get(position).getAttendance_state());
        }
        /**
         * ***************************更新界面显示******************************
         */
        switch (students.get(position).getAttendance_state()) {
            // The switch runs after the mode block and in every mode. It therefore styles hidden
            // views too, and its settings override the ones above; for example, 未点名 clears the
            // seat state text that seat mode just filled in.
            case "未点名":
                // 未点名 hides the photo state strip and gives the name and seat views gray or black.
                holder.photoState.setVisibility(View.GONE);// 照片下方区域不显示，在座位点名模式时无用
                holder.nameState.setBackgroundResource(R.drawable.g_gray);
                holder.nameState.setTextColor(context.getResources().getColor(R.color.black));
                holder.seatNo.setTextColor(context.getResources().getColor(R.color.black));
                holder.seatState.setText("");// 座位号下方不显示文字，在姓名和照片模式时无用
                holder.seatLayout.setBackgroundResource(R.drawable.not_nameda);
                break;
            // 正常 and 销假 share the green style, 事假 uses orange, and 早退, 迟到 and 旷课 share red. Each
            // of these makes the photo state strip visible again, undoing a hide carried over from
            // a recycled 未点名 row.
            case "正常":
                holder.photoState.setVisibility(View.VISIBLE);
                holder.photoState.setBackgroundResource(R.color.greena);
                holder.nameState.setBackgroundResource(R.drawable.g_green);
                holder.nameState.setTextColor(context.getResources().getColor(R.color.white));
                holder.seatNo.setTextColor(context.getResources().getColor(R.color.white));
                holder.seatState.setTextColor(context.getResources().getColor(R.color.greena));
                holder.seatLayout.setBackgroundResource(R.drawable.named_accomplish);
                break;
            case "销假":
                holder.photoState.setVisibility(View.VISIBLE);
                holder.photoState.setBackgroundResource(R.color.greena);
                holder.nameState.setBackgroundResource(R.drawable.g_green);
                holder.nameState.setTextColor(context.getResources().getColor(R.color.white));
                holder.seatNo.setTextColor(context.getResources().getColor(R.color.white));
                holder.seatState.setTextColor(context.getResources().getColor(R.color.greena));
                holder.seatLayout.setBackgroundResource(R.drawable.named_accomplish);
                break;
            case "事假":
                holder.photoState.setVisibility(View.VISIBLE);
                holder.photoState.setBackgroundResource(R.color.orangea);
                holder.nameState.setBackgroundResource(R.drawable.text_bg_origh);
                holder.nameState.setTextColor(context.getResources().getColor(R.color.white));
                holder.seatNo.setTextColor(context.getResources().getColor(R.color.white));
                holder.seatState.setTextColor(context.getResources().getColor(R.color.orangea));
                holder.seatLayout.setBackgroundResource(R.drawable.named_leave);
                break;
            case "早退":
                holder.photoState.setVisibility(View.VISIBLE);
                holder.photoState.setBackgroundResource(R.color.reds);
                holder.nameState.setBackgroundResource(R.drawable.text_red);
                holder.nameState.setTextColor(context.getResources().getColor(R.color.white));
                holder.seatNo.setTextColor(context.getResources().getColor(R.color.white));
                holder.seatState.setTextColor(context.getResources().getColor(R.color.reds));
                holder.seatLayout.setBackgroundResource(R.drawable.named_abnormal);
                break;
            case "迟到":
                holder.photoState.setVisibility(View.VISIBLE);
                holder.photoState.setBackgroundResource(R.color.reds);
                holder.nameState.setBackgroundResource(R.drawable.text_red);
                holder.nameState.setTextColor(context.getResources().getColor(R.color.white));
                holder.seatNo.setTextColor(context.getResources().getColor(R.color.white));
                holder.seatState.setTextColor(context.getResources().getColor(R.color.reds));
                holder.seatLayout.setBackgroundResource(R.drawable.named_abnormal);
                break;
            case "旷课":
                holder.photoState.setVisibility(View.VISIBLE);
                holder.photoState.setBackgroundResource(R.color.reds);
                holder.nameState.setBackgroundResource(R.drawable.text_red);
                holder.nameState.setTextColor(context.getResources().getColor(R.color.white));
                holder.seatNo.setTextColor(context.getResources().getColor(R.color.white));
                holder.seatState.setTextColor(context.getResources().getColor(R.color.reds));
                holder.seatLayout.setBackgroundResource(R.drawable.named_abnormal);
                break;
            // A state not listed here changes no styling, so a recycled row keeps the colors of
            // whatever it showed before.
            default:
                break;
        }
        return convertView;
    }
}
