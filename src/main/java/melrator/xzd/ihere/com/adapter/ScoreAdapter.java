/*
 * Binds each StudentExp to a score_item row with seat, name and score views kept in a ViewHolder.
 * The score EditText never opens the system keyboard, and when it gains focus it posts what 2 with
 * its position to the Handler. The score shown is always taken from the model, so what a user
 * types persists only if it is written back to the StudentExp.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.StudentExp;
import melrator.xzd.ihere.com.R;

/**
 * 成绩录入的学生行: seat, name and the score field exp, typed into with the screen's own keypad.
 * A field that takes focus posts what 2 with its position (save the previous row, move here).
 */
public class ScoreAdapter extends BaseAdapter {

    Context context;
    List<StudentExp> students;
    /**
     * Receives a what 2 message each time a score field gains focus.
     */
    Handler handler;

    public ScoreAdapter(Context context, List<StudentExp> students, Handler handler) {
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
        ViewHolder holder;
        // The first bind inflates the row and stores its views in the tag; later binds reuse the
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.score_item, null);
            holder.seatView = (TextView) convertView.findViewById(R.id.num);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.scoreEdit = (EditText) convertView.findViewById(R.id.exp);
            // Set once per inflated row; the field still takes focus and a cursor, but the system
            // keyboard stays closed.
            holder.scoreEdit.setShowSoftInputOnFocus(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With the old listener, and its old position, removed first, no focus change during the
        // rebind below can post the previous row's position.
        holder.scoreEdit.setOnFocusChangeListener(null);
        holder.seatView.setText(students.get(position).getSeat_no());
        holder.nameView.setText(students.get(position).getStudent_name());
        // Overwritten from the model on every bind, so a recycled field never shows another
        // student's typed text.
        holder.scoreEdit.setText(students.get(position).getScore());
        holder.scoreEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Message msg = new Message();
                    msg.what = 2;
                    // The position is boxed to an Integer; it is the one captured in this bind.
                    msg.obj = position;
                    // Posted only on gaining focus; losing focus sends nothing.
                    handler.sendMessage(msg);
                }
            }
        });
        return convertView;
    }

    /**
     * Keeps the three views of one row so rebinding needs no findViewById.
     */
    class ViewHolder {
        TextView seatView;
        TextView nameView;
        EditText scoreEdit;
    }
}
