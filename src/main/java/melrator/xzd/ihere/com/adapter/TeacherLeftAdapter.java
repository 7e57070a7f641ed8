/*
 * Lists departments by name in a plain BaseAdapter. Each department's expanded flag decides the
 * row background, so the expanded entry stands out from the others. Rows are recycled through a
 * holder kept in the view's tag.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.AddressBookTool.Department;
import melrator.xzd.ihere.com.R;

public class TeacherLeftAdapter extends BaseAdapter {

    Context context;
    List<Department> items;

    public TeacherLeftAdapter(Context context, List<Department> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list must be non-null; the count and lookups read it directly.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they change whenever the list is reordered.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        TeacherLeftHolder teacherLeftHolder;
        if (view == null) {
            teacherLeftHolder = new TeacherLeftHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_curriculum_select_teacher_left, null);
            teacherLeftHolder.nameView = (TextView) view.findViewById(R.id.name);
            teacherLeftHolder.backgroundLayout = (LinearLayout) view.findViewById(R.id.bg);
            view.setTag(teacherLeftHolder);
        } else {
            teacherLeftHolder = (TeacherLeftHolder) view.getTag();
        }
        teacherLeftHolder.nameView.setText(items.get(position).getName());
        // Both branches set a colour, so a recycled row never keeps another department's
        // highlight. Expanded rows get an ARGB tint whose alpha is 0x11 of 0xFF, which makes it
        // mostly transparent. Other rows get opaque white.
        if (items.get(position).isExpanded()) {
            teacherLeftHolder.backgroundLayout.setBackgroundColor(Color.parseColor("#11112233"));
        } else {
            teacherLeftHolder.backgroundLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        }

        return view;
    }

    class TeacherLeftHolder {
        TextView nameView;
        LinearLayout backgroundLayout;
    }


}
