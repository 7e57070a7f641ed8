/*
 * Lists students by name only, using one faqiitem row per Student with the position as the item
 * id. Rows are reused through a ViewHolder stored in the view tag.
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

public class StudentNameAdapter extends BaseAdapter {

    Context context;
    /**
     * The caller's list is held directly. getCount and getView both read it, so a change to it
     * shows once the list view rebinds.
     */
    List<Student> students;
    public StudentNameAdapter(Context context, List<Student> students) {
        super();
        this.context = context;
        this.students = students;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated, and its name view looked up, only when the list offers no recycled
        // view.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.faqiitem, null);
            holder.nameView = (TextView) view.findViewById(R.id.txtName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The name is set on every bind, because a recycled row still shows the student it
        // displayed before.
        holder.nameView.setText(students.get(i).getStudent_name());
        return view;
    }

    class ViewHolder {
        TextView nameView;
    }
}
