/*
 * Binds each Proctor in the list to one exam row, using a view holder so recycled rows skip the
 * layout lookups.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Proctor;
import melrator.xzd.ihere.com.R;

public class ExamListAdapter extends ListBaseAdapter {

    Context context;
    List<Proctor> proctors;

    /**
     * The list is passed to ListBaseAdapter and also kept here as proctors, which getView reads by
     * position.
     */
    public ExamListAdapter(Context context, List<Proctor> list) {
        super(context, list);
        this.context = context;
        this.proctors = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ExamViewHolder holder;
        View view = convertView;

        if (convertView == null) {

            holder = new ExamViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.item_my_examination, null);

            holder.newName = (TextView) view.findViewById(R.id.new_name);
            holder.oldName = (TextView) view.findViewById(R.id.old_name);
            holder.teacherName = (TextView) view.findViewById(R.id.teacher_name);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.time = (TextView) view.findViewById(R.id.time);

            view.setTag(holder);

        } else {
            holder = (ExamViewHolder) convertView.getTag();
        }

        holder.newName.setText(proctors.get(position).getKaoshi_name());
        // The exam place is wrapped as "[原 place]", and the time is shown as begin-end, so begin
        // 08:00 and end 10:00 give "08:00-10:00".
        holder.oldName.setText("[原 " + proctors.get(position).getExam_place() + "]");
        holder.teacherName.setText(proctors.get(position).getTeacher_name());
        holder.date.setText(proctors.get(position).getExam_date());
        holder.time.setText(proctors.get(position).getExam_begin_time() + "-" + proctors.get(position).getExam_end_time());
        return view;
    }

    class ExamViewHolder {

        TextView newName, oldName;
        TextView teacherName;
        TextView time;
        TextView date;
    }
}
