/*
 * Lists students' exam scores for publishing. Each row shows the name, seat number, score and
 * class rank, plus icons for whether a comment exists and whether SMS sending is on. Taps on the
 * comment area and the SMS area are not handled here. Instead they post messages to the caller's
 * Handler with what 3 or 1 and the row position as obj, so the Handler's owner must index the same
 * list to find the student. A tap on the preview text opens PreviewAct with the student as an
 * extra.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration.PreviewAct;
import melrator.xzd.ihere.com.Bean.StudentExp;
import melrator.xzd.ihere.com.R;

/**
 * Function : 成绩管理发布
 */
public class ScoreAdapter2 extends BaseAdapter {

    Context context;
    List<StudentExp> students;
    /**
     * Receives the comment and SMS taps; the adapter never acts on them itself.
     */
    Handler handler;

    public ScoreAdapter2(Context context, List<StudentExp> students, Handler handler) {
        this.context = context;
        this.students = students;
        this.handler = handler;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ScoreHolder holder = null;
        if (convertView == null) {
            holder = new ScoreHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.release_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.seatView = (TextView) convertView.findViewById(R.id.num);
            holder.expView = (TextView) convertView.findViewById(R.id.exp);
            holder.rankView = (TextView) convertView.findViewById(R.id.paiming);
            holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.liuyan);
            holder.previewView = (TextView) convertView.findViewById(R.id.yulan);
            holder.visibleView = (ImageView) convertView.findViewById(R.id.visible);
            holder.smsLayout = (LinearLayout) convertView.findViewById(R.id.sms_layout);
            convertView.setTag(holder);
        } else {
            holder = (ScoreHolder) convertView.getTag();
        }

        // An empty comment shows the plain comment icon; any other text shows the highlighted one.
        if (students.get(position).getComment().equals("")) {
            holder.imageView.setBackgroundResource(R.drawable.leave_word);
        } else {
            holder.imageView.setBackgroundResource(R.drawable.leave_word_on);
        }
        // Only the exact string "0" counts as SMS off; any other value shows the on icon.
        if (students.get(position).getIsSMS().equals("0")) {
            holder.visibleView.setBackgroundResource(R.drawable.pitch_off);
        } else {
            holder.visibleView.setBackgroundResource(R.drawable.pitch_on);
        }
        holder.nameView.setText(students.get(position).getStudent_name());
        holder.seatView.setText(students.get(position).getSeat_no());
        holder.expView.setText(students.get(position).getScore());
        holder.rankView.setText(students.get(position).getClass_rank());
        // Posts message 3 carrying the row position as an Integer. The listener is set again on
        // every bind, so a recycled row reports its current position.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = position;
                handler.sendMessage(msg);
            }
        });
        // The student object itself is passed under "stu", not its position.
        holder.previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PreviewAct.class);
                intent.putExtra("stu", students.get(position));
                context.startActivity(intent);
            }
        });
        // Posts message 1 with the row position, in the same way as the comment tap.
        holder.smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = position;
                handler.sendMessage(msg);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's nine views; they are found once per inflated row and then read back from
     * the tag.
     */
    class ScoreHolder {
        ImageView imageView;
        TextView nameView;
        TextView seatView;
        TextView expView;
        TextView rankView;
        LinearLayout commentLayout;
        TextView previewView;
        ImageView visibleView;
        LinearLayout smsLayout;
    }
}
