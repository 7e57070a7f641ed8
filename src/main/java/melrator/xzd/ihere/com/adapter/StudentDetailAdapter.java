/*
 * Lists students by name and class, one row per ClassDetails entry, with no click handling. Rows
 * reuse their views through a StudentDetailHolder kept in the view tag. The name and class text
 * views are therefore looked up only when a row is first inflated. Each bind simply overwrites
 * both texts from the entry at that position.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.ClassDetails;
import melrator.xzd.ihere.com.R;

/**
 * Function : 学生名单
 */
public class StudentDetailAdapter extends BaseAdapter {

    Context context;
    List<ClassDetails> details;

    public StudentDetailAdapter(Context context, List<ClassDetails> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentDetailHolder holder = null;
        if (convertView == null) {
            holder = new StudentDetailHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_student_details, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.student_name);
            holder.classView = (TextView) convertView.findViewById(R.id.class_name);
            convertView.setTag(holder);
        } else {
            holder = (StudentDetailHolder) convertView.getTag();
        }

        holder.nameView.setText(details.get(position).getStudent_name());
        holder.classView.setText(details.get(position).getClass_name());

        return convertView;
    }

    /**
     * Holds the two text views of a row; it is created together with the inflated view and stored
     * as its tag.
     */
    class StudentDetailHolder {
        TextView nameView;
        TextView classView;
    }
}
