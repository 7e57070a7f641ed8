/*
 * Lists teachers by name, inflating a row only when no recycled view is supplied. A holder kept in
 * the view's tag is reused on later binds.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.R;

public class TeacherRightAdapter extends ListBaseAdapter {

    Context context4;
    List<Teacher> teachers;

    public TeacherRightAdapter(Context context4, List<Teacher> teachers) {
        super(context4,teachers);
        this.context4 = context4;
        this.teachers = teachers;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        TeacherRightHolder teacherRightHolder;
        // The holder is created and tagged once per new row; recycled rows skip the view lookups.
        if (view == null) {
            teacherRightHolder = new TeacherRightHolder();
            view = LayoutInflater.from(context4).inflate(R.layout.item_curriculum_select_teacher_right, null);
            teacherRightHolder.nameView = (TextView) view.findViewById(R.id.name);
            teacherRightHolder.avatarView = (ImageView) view.findViewById(R.id.imageView);
            view.setTag(teacherRightHolder);
        } else {
            teacherRightHolder = (TeacherRightHolder) view.getTag();
        }
        // Only the name is bound on each call, and it is set each time so recycled rows show the
        // current teacher.
        teacherRightHolder.nameView.setText(teachers.get(position).getTeacher_name());
        return view;
    }

    class TeacherRightHolder {
        TextView nameView;
        ImageView avatarView;
    }

}
