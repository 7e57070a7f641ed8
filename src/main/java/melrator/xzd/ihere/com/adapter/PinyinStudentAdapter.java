/*
 * Lists students with a photo, a name, an optional selection mark and alphabetical section headers
 * built from the pinyin initial of each name. getView builds a signed photo URL for every row and
 * hands it to ImageLoader with a per-student cache key. The mode string decides what is shown: "0"
 * shows the selection mark, any other mode hides it, and "2" turns off the headers.
 * getSectionForPosition and getPinyinInitial use the same initial rule, so an index bar can jump
 * to the row where a header appears.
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

import net.sourceforge.pinyin4j.PinyinHelper;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.SignUtils;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;

public class PinyinStudentAdapter extends BaseAdapter {
    List<Student> students;
    Context context;
    String mode;
    private ImageLoader photoLoader;
    private MyApplication app;
    private String signKey = "YOUR_SIGN_KEY";
    public PinyinStudentAdapter(Context context, List<Student> students, String mode) {
        this.context = context;
        this.students = students;
        this.mode = mode;
        this.app = (MyApplication) context.getApplicationContext();
        this.photoLoader = new ImageLoader();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PinyinStudentViewHolder holder;
        if (convertView == null) {
            holder = new PinyinStudentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.act_personal_item, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            holder.catalogText = (TextView) convertView.findViewById(R.id.catalog);
            holder.checkImage = (TextView) convertView.findViewById(R.id.tvischeck);
            holder.photoImage = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (PinyinStudentViewHolder) convertView.getTag();
        }
        long timestamp = new Date().getTime();
        // The signature is nested: the inner sign covers school id, account and signKey, and the
        // outer sign covers the current timestamp joined to that result. The timestamp changes on
        // every bind, so the URL is different each time.
        String url = "http://203.0.113.1:20001/api/userpic?school_id=" + app.getSchool().getSchool_id() + "&account_id=" + app.getAccount() + "&student_id=" + students.get(position).getStudent_id() + "&timestamp=" + timestamp + "&sign=" +
                SignUtils.sign(timestamp + SignUtils.sign("" + app.getSchool().getSchool_id() + app.getAccount() + signKey));
        // The cache key is school id plus student id rather than the URL, so it stays the same
        // although the timestamped URL changes.
        photoLoader.display(holder.photoImage, ServerSetting.apply(url), BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait), app.getSchool().getSchool_id() + students.get(position).getStudent_id(), context);
        holder.titleText.setText(students.get(position).getStudent_name());
        // In mode "0" a select value of "0" shows the unchecked drawable and any other value shows
        // the checked one. Other modes use INVISIBLE, which keeps the mark's space so names stay
        // lined up.
        if (mode.equals("0")) {
            if (students.get(position).getSelect().equals("0")) {
                holder.checkImage.setBackgroundResource(R.drawable.pitch_offa);
            }
            else {
                holder.checkImage.setBackgroundResource(R.drawable.pitch_ona);
            }
        } else {
            holder.checkImage.setVisibility(View.INVISIBLE);
        }
        // A header is shown on the first row and on each row whose initial differs from the row
        // before it. This only groups correctly when the list is already sorted by initial.
        if (!mode.equals("2")) {
            if (position == 0) {
                holder.catalogText.setVisibility(View.VISIBLE);
                holder.catalogText.setText(getPinyinInitial(students.get(position).getStudent_name()));
            } else {
                // Despite its name, next holds the initial of the row above.
                String next = getPinyinInitial(students.get(position - 1).getStudent_name());
                if (getPinyinInitial(students.get(position).getStudent_name()).equals(next)) {
                    holder.catalogText.setVisibility(View.GONE);
                } else {
                    holder.catalogText.setVisibility(View.VISIBLE);
                    holder.catalogText.setText(getPinyinInitial(students.get(position).getStudent_name()));
                }
            }
        } else {
            holder.catalogText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 获得指定字母在list中第一次出现的位置（下标加一），'!' 返回 0，找不到返回 -1
     */
    public int getSectionForPosition(int ch) {
        if (ch == 33) {
            return 0;
        }
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getPinyinInitial(students.get(i).getStudent_name());

            char first = sortStr.toUpperCase().charAt(0);
            if (first == ch) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Only the first character of the name is used. pinyin4j gives null for characters that are
     * not Chinese. ASCII lowercase is shifted by 32 to uppercase (for example 'b', 98, becomes
     * 'B', 66), and anything outside A–Z becomes "#". For a Chinese character, the first pinyin
     * reading is lowercase, so subtracting 32 from its first letter gives the capital ('z', 122,
     * becomes 'Z', 90). A character with several readings always takes the first one.
     */
    public String getPinyinInitial(String input) {
        String key = "";
        if (TextUtils.isEmpty(input)) {
            key = "#";
        } else {
            char temp = input.charAt(0);
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(temp);
            if (pinyinArray == null) {
                if (temp >= 97 && temp <= 122) {
                    temp = (char) (temp-32);
                }
                if (temp >= 65 && temp <= 90) {
                    key = String.valueOf(temp);
                } else {
                    key = "#";
                }

            } else {
                temp = (char) (pinyinArray[0].charAt(0) - 32);
                key = String.valueOf(temp);
            }
        }
        return key;
    }

    class PinyinStudentViewHolder {
        TextView catalogText;
        TextView titleText;
        TextView checkImage;
        ImageView photoImage;
    }
}
