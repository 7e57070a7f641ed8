/*
 * Binds Student records to grid cells, used by ClassStudentAdapter's nested grid. Each cell shows
 * the student name, a dash, the seat number and a suffix character. Cells are highlighted when the
 * student's isSelect flag is true.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;

public class StudentGridAdapter extends BaseAdapter {
    Context context;
    List<Student> students;

    public StudentGridAdapter(Context context, List<Student> students) {
        this.context = context;
        this.students = students;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        // Inflates only when no recycled cell is given; a recycled cell brings its ItemHolder
        // through the tag.
        if (convertView == null) {
            itemHolder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_child_class_item, null);
            itemHolder.titleText = (TextView) convertView
                    .findViewById(R.id.class_title);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        // For example, a student named A with seat_no 3 shows "A-3" followed by the suffix
        // character.
        itemHolder.titleText.setText(students.get(position).getStudent_name() + "-" + students.get(position).getSeat_no() + "号");

        // The flag is read at bind time, so a change to isSelect shows only once the grid is bound
        // again. Both branches set the background and the text colour, so a recycled cell never
        // keeps the previous student's highlight.
        if(students.get(position).isSelect()){
            itemHolder.titleText.setBackgroundResource(R.drawable.text_bg_origh);
            itemHolder.titleText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            itemHolder.titleText.setBackgroundResource(R.drawable.text_bg_gray);
            itemHolder.titleText.setTextColor(context.getResources().getColor(R.color.black));
        }

        return convertView;
    }

    class ItemHolder {
        TextView titleText;
    }

}
