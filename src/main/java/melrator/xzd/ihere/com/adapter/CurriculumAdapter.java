/*
 * Renders a weekly timetable, one row per list entry, where each entry is a HashMap with the
 * section label under "name", start and end times under "bt" and "et", and an optional Course
 * under each key "1" through "7". A row labelled "午休时间" uses a separate layout that has no time
 * views, so the time fields are filled only for other rows. The teacherMode flag set at
 * construction decides whether a filled cell shows the teacher name or the class name above the
 * course name. The same flag is passed on to CourseContactDialog, which opens when a filled cell
 * is tapped.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.CourseContactDialog;

public class CurriculumAdapter extends ListBaseAdapter {

    /**
     * Used both to inflate row layouts and to build the contact dialog, so it must be a context
     * that can show a dialog.
     */
    Context context2;
    /**
     * The same list given to the superclass; getView reads the entry at each position and casts
     * its values by key.
     */
    List<HashMap> rows;
    // true: cells show the teacher name, false: the class name
    boolean teacherMode;

    public CurriculumAdapter(Context context2, List<HashMap> rows, boolean teacherMode) {
        super(context2, rows);
        this.context2 = context2;
        this.rows = rows;
        this.teacherMode = teacherMode;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final HashMap row = rows.get(position);
        // A new holder is built on every call and never stored as a tag, because the row view is
        // inflated afresh each time instead of reusing the recycled view.
        CourseHolder courseHolder = new CourseHolder();
        // Every row must carry a non-null "name", since equals is called on it directly and a
        // missing label throws NullPointerException.
        if (row.get("name").equals("午休时间")) {
            // This layout has no begindate or enddate views, so beginDateView and endDateView stay
            // null for break rows.
            view = LayoutInflater.from(context2).inflate(R.layout.item_curriculum1, null);
        } else {
            view = LayoutInflater.from(context2).inflate(R.layout.item_curriculum, null);
            courseHolder.beginDateView = (TextView) view.findViewById(R.id.begindate);
            courseHolder.endDateView = (TextView) view.findViewById(R.id.enddate);
        }
        // Both layouts must define section_name and zhou1 to zhou7, because these lookups run for
        // either row type.
        courseHolder.sectionNameView = (TextView) view.findViewById(R.id.section_name);
        courseHolder.day1View = (TextView) view.findViewById(R.id.zhou1);
        courseHolder.day2View = (TextView) view.findViewById(R.id.zhou2);
        courseHolder.day3View = (TextView) view.findViewById(R.id.zhou3);
        courseHolder.day4View = (TextView) view.findViewById(R.id.zhou4);
        courseHolder.day5View = (TextView) view.findViewById(R.id.zhou5);
        courseHolder.day6View = (TextView) view.findViewById(R.id.zhou6);
        courseHolder.day7View = (TextView) view.findViewById(R.id.zhou7);

        courseHolder.sectionNameView.setText((String) row.get("name"));
        // Repeats the layout test so the null time views of a break row are never touched.
        if(!row.get("name").equals("午休时间")){
            courseHolder.beginDateView.setText((String) row.get("bt"));
            courseHolder.endDateView.setText((String) row.get("et"));
        }
        // An absent day key leaves the cell with the layout's default text and no click listener.
        // Otherwise the text is built as "who" + newline + course, for example "Class 3\nMath"
        // when teacherMode is false.
        if (row.get("1") != null) {
            Course course = (Course) row.get("1");
            if (teacherMode) {
                courseHolder.day1View.setText(course.getTeacher_name() + "\n" + course.getCourse_name());
            } else {
                courseHolder.day1View.setText(course.getClass_name() + "\n" + course.getCourse_name());
            }
            // The click handler looks up the map entry again when tapped, so it opens whatever
            // Course sits under key "1" at that moment.
            courseHolder.day1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Course course = (Course) row.get("1");
                    new CourseContactDialog(context2, course, teacherMode).show();
                }
            });
        }
        // Days two to seven repeat the day-one steps with keys "2" to "7" and the matching cells
        // zhou2 to zhou7.
        if (row.get("2") != null) {
            Course course = (Course) row.get("2");
            if (teacherMode) {
                courseHolder.day2View.setText(course.getTeacher_name() + "\n" + course.getCourse_name());
            } else {
                courseHolder.day2View.setText(course.getClass_name() + "\n" + course.getCourse_name());
            }
            courseHolder.day2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Course course = (Course) row.get("2");
                    new CourseContactDialog(context2, course, teacherMode).show();
                }
            });
        }
        if (row.get("3") != null) {
            Course course = (Course) row.get("3");
            if (teacherMode) {
                courseHolder.day3View.setText(course.getTeacher_name() + "\n" + course.getCourse_name());
            } else {
                courseHolder.day3View.setText(course.getClass_name() + "\n" + course.getCourse_name());
            }
            courseHolder.day3View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Course course = (Course) row.get("3");
                    new CourseContactDialog(context2, course, teacherMode).show();
                }
            });
        }
        if (row.get("4") != null) {
            Course course = (Course) row.get("4");
            if (teacherMode) {
                courseHolder.day4View.setText(course.getTeacher_name() + "\n" + course.getCourse_name());
            } else {
                courseHolder.day4View.setText(course.getClass_name() + "\n" + course.getCourse_name());
            }
            courseHolder.day4View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Course course = (Course) row.get("4");
                    new CourseContactDialog(context2, course, teacherMode).show();
                }
            });
        }
        if (row.get("5") != null) {
            Course course = (Course) row.get("5");
            if (teacherMode) {
                courseHolder.day5View.setText(course.getTeacher_name() + "\n" + course.getCourse_name());
            } else {
                courseHolder.day5View.setText(course.getClass_name() + "\n" + course.getCourse_name());
            }
            courseHolder.day5View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Course course = (Course) row.get("5");
                    new CourseContactDialog(context2, course, teacherMode).show();
                }
            });
        }
        if (row.get("6") != null) {
            Course course = (Course) row.get("6");
            if (teacherMode) {
                courseHolder.day6View.setText(course.getTeacher_name() + "\n" + course.getCourse_name());
            } else {
                courseHolder.day6View.setText(course.getClass_name() + "\n" + course.getCourse_name());
            }
            courseHolder.day6View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Course course = (Course) row.get("6");
                    new CourseContactDialog(context2, course, teacherMode).show();
                }
            });
        }
        if (row.get("7") != null) {
            Course course = (Course) row.get("7");
            if (teacherMode) {
                courseHolder.day7View.setText(course.getTeacher_name() + "\n" + course.getCourse_name());
            } else {
                courseHolder.day7View.setText(course.getClass_name() + "\n" + course.getCourse_name());
            }
            courseHolder.day7View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Course course = (Course) row.get("7");
                    new CourseContactDialog(context2, course, teacherMode).show();
                }
            });
        }
        return view;
    }

    /**
     * Groups the looked-up views for one getView call only; unlike the other adapters, it is not
     * kept on the view as a tag.
     */
    class CourseHolder {
        TextView sectionNameView;
        TextView beginDateView;
        TextView endDateView;
        TextView day1View;
        TextView day2View;
        TextView day3View;
        TextView day4View;
        TextView day5View;
        TextView day6View;
        TextView day7View;
    }

}
