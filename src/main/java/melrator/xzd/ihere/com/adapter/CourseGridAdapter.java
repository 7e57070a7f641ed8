/*
 * Builds one timetable row for each HashMap entry. Every call inflates a fresh row layout, sets
 * the section name and, except for the "午休时间" row, the "bt"/"et" times, then fills up to seven
 * cells from Course values stored under the keys "1" to "7". A cell whose course name is "停课",
 * "自习" or "安排考试" is drawn orange with white text, with no badge and no click. Any other course
 * gets the sky background, black text, an optional slanted badge from getSpecial(), a two-line
 * label and a click listener that opens CourseContactDialog. The showTeacher flag set at
 * construction decides whether the label and the dialog use teacher or class data.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.CourseContactDialog;
import melrator.xzd.ihere.com.View.SlantedTextView;

/**
 * 课表内容的适配器
 */
public class CourseGridAdapter extends ListBaseAdapter {
    /**
     * Same Context that is passed to the superclass; getView uses it to inflate rows and to build
     * the contact dialogs.
     */
    Context context5;
    /**
     * Same list reference that is handed to the superclass. Each entry must hold a String under
     * "name" and, for non-lunch rows, Strings under "bt" and "et"; keys "1" to "7" may hold Course
     * values.
     */
    List<HashMap> items2;
    /**
     * When true, labels and dialogs use the teacher name; when false, they use the class name.
     */
    boolean showTeacher;

    /**
     * Keeps its own references to the context and list besides passing them to the superclass, so
     * getView reads them directly.
     */
    public CourseGridAdapter(Context context, List<HashMap> items, boolean showTeacher) {
        super(context, items);
        context5 = context;
        this.items2 = items;
        this.showTeacher = showTeacher;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The anonymous listeners below capture this final map and look the Course up again at
        // click time, so they see whatever the map holds then.
        final HashMap item = items2.get(i);
        // The holder only groups this call's view lookups and is never set as a tag. The
        // convertView argument is overwritten just below, so every row is inflated anew and no
        // styling or listener from an earlier row can carry over.
        CourseViewHolder holder = new CourseViewHolder();
        // A "name" equal to "午休时间" selects the lunch-row layout; a missing "name" key throws a
        // NullPointerException here.
        if (item.get("name").equals("午休时间")) {
            view = LayoutInflater.from(context5).inflate(R.layout.item_curriculum1, null);
        } else {
            view = LayoutInflater.from(context5).inflate(R.layout.item_curriculum, null);
            // Time views are looked up only for the regular layout, so beginDate and endDate stay
            // null for the lunch row.
            holder.beginDate = (TextView) view.findViewById(R.id.begindate);
            holder.endDate = (TextView) view.findViewById(R.id.enddate);
        }
        // Both layouts must provide the section name view, seven cell views and seven slanted
        // badge views under these ids.
        holder.sectionName = (TextView) view.findViewById(R.id.section_name);
        holder.week1 = (TextView) view.findViewById(R.id.zhou1);
        holder.week2 = (TextView) view.findViewById(R.id.zhou2);
        holder.week3 = (TextView) view.findViewById(R.id.zhou3);
        holder.week4 = (TextView) view.findViewById(R.id.zhou4);
        holder.week5 = (TextView) view.findViewById(R.id.zhou5);
        holder.week6 = (TextView) view.findViewById(R.id.zhou6);
        holder.week7 = (TextView) view.findViewById(R.id.zhou7);
        holder.weekSpecial1 = (SlantedTextView) view.findViewById(R.id.zhou1_slv);
        holder.weekSpecial2 = (SlantedTextView) view.findViewById(R.id.zhou2_slv);
        holder.weekSpecial3 = (SlantedTextView) view.findViewById(R.id.zhou3_slv);
        holder.weekSpecial4 = (SlantedTextView) view.findViewById(R.id.zhou4_slv);
        holder.weekSpecial5 = (SlantedTextView) view.findViewById(R.id.zhou5_slv);
        holder.weekSpecial6 = (SlantedTextView) view.findViewById(R.id.zhou6_slv);
        holder.weekSpecial7 = (SlantedTextView) view.findViewById(R.id.zhou7_slv);

        // The cast assumes "name" holds a String; any other type throws ClassCastException.
        holder.sectionName.setText((String) item.get("name"));

        // Same test as the layout choice above; without it the lunch row's null time views would
        // be dereferenced.
        if (!item.get("name").equals("午休时间")) {
            holder.beginDate.setText((String) item.get("bt"));
            holder.endDate.setText((String) item.get("et"));
        }

        // A missing value leaves the cell as inflated, with no text, background or listener set by
        // this code. Keys "1" to "7" map one-to-one onto week1..week7 and
        // weekSpecial1..weekSpecial7.
        if (item.get("1") != null) {
            // The cast requires every value under a numeric key to be a Course.
            Course course = (Course) item.get("1");

            // These three names mark a non-teaching slot. The cell shows only that name, the badge
            // is hidden and no listener is attached, so a tap does nothing. A null course name
            // throws here.
            if (course.getCourse_name().equals("停课") || course.getCourse_name().equals("自习") || course.getCourse_name().equals("安排考试")) {
                holder.weekSpecial1.setVisibility(View.GONE);
                holder.week1.setBackgroundResource(R.color.orangea);
                holder.week1.setTextColor(Color.parseColor("#FFFFFF"));
                holder.week1.setText(course.getCourse_name());
            } else {
                holder.week1.setBackgroundResource(R.color.sky_background);
                holder.week1.setTextColor(Color.parseColor("#000000"));

                // The badge is shown only when getSpecial() is neither null nor empty, since
                // TextUtils.isEmpty treats both as empty; otherwise it is hidden.
                if (!TextUtils.isEmpty(course.getSpecial())) {
                    holder.weekSpecial1.setVisibility(View.VISIBLE);
                    holder.weekSpecial1.setSlantedText(course.getSpecial());
                } else {
                    holder.weekSpecial1.setVisibility(View.GONE);
                }

                // The label is two parts joined by "\n". With teacher name T and course name C it
                // reads "T\nC" when showTeacher is true; with class name K it reads "K\nC" when it
                // is false. A null part prints as "null" through string concatenation.
                if (showTeacher) {
                    holder.week1.setText(course.getTeacher_name() + "\n" + course.getCourse_name());
                } else {
                    holder.week1.setText(course.getClass_name() + "\n" + course.getCourse_name());
                }

                // Each tap opens a new CourseContactDialog for the course under "1", passing the
                // same showTeacher flag so the dialog matches the label.
                holder.week1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Course course = (Course) item.get("1");
                        new CourseContactDialog(context5, course, showTeacher).show();
                    }
                });
            }
        }

        // Cell "2" repeats the cell "1" steps on week2 and weekSpecial2. A change to the styling
        // or to the list of special names has to be made in all seven blocks, or the cells will
        // differ.
        if (item.get("2") != null) {
            Course course = (Course) item.get("2");

            if (course.getCourse_name().equals("停课") || course.getCourse_name().equals("自习") || course.getCourse_name().equals("安排考试")) {
                holder.weekSpecial2.setVisibility(View.GONE);
                holder.week2.setBackgroundResource(R.color.orangea);
                holder.week2.setTextColor(Color.parseColor("#FFFFFF"));
                holder.week2.setText(course.getCourse_name());
            } else {
                holder.week2.setBackgroundResource(R.color.sky_background);
                holder.week2.setTextColor(Color.parseColor("#000000"));

                if (!TextUtils.isEmpty(course.getSpecial())) {
                    holder.weekSpecial2.setVisibility(View.VISIBLE);
                    holder.weekSpecial2.setSlantedText(course.getSpecial());
                } else {
                    holder.weekSpecial2.setVisibility(View.GONE);
                }

                if (showTeacher) {
                    holder.week2.setText(course.getTeacher_name() + "\n" + course.getCourse_name());
                } else {
                    holder.week2.setText(course.getClass_name() + "\n" + course.getCourse_name());
                }
                // The listener re-reads key "2" when clicked instead of using this block's local
                // course variable.
                holder.week2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Course course = (Course) item.get("2");
                        new CourseContactDialog(context5, course, showTeacher).show();
                    }
                });
            }
        }

        // Cell "3": the same orange-notice or regular-course handling, applied to week3 and
        // weekSpecial3.
        if (item.get("3") != null) {
            Course course = (Course) item.get("3");

            if (course.getCourse_name().equals("停课") || course.getCourse_name().equals("自习") || course.getCourse_name().equals("安排考试")) {
                holder.weekSpecial3.setVisibility(View.GONE);
                holder.week3.setBackgroundResource(R.color.orangea);
                holder.week3.setTextColor(Color.parseColor("#FFFFFF"));
                holder.week3.setText(course.getCourse_name());
            } else {
                holder.week3.setBackgroundResource(R.color.sky_background);
                holder.week3.setTextColor(Color.parseColor("#000000"));

                if (!TextUtils.isEmpty(course.getSpecial())) {
                    holder.weekSpecial3.setVisibility(View.VISIBLE);
                    holder.weekSpecial3.setSlantedText(course.getSpecial());
                } else {
                    holder.weekSpecial3.setVisibility(View.GONE);
                }

                if (showTeacher) {
                    holder.week3.setText(course.getTeacher_name() + "\n" + course.getCourse_name());
                } else {
                    holder.week3.setText(course.getClass_name() + "\n" + course.getCourse_name());
                }
                holder.week3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Course course = (Course) item.get("3");
                        new CourseContactDialog(context5, course, showTeacher).show();
                    }
                });
            }
        }

        // Cell "4": the same handling, applied to week4 and weekSpecial4.
        if (item.get("4") != null) {
            Course course = (Course) item.get("4");

            if (course.getCourse_name().equals("停课") || course.getCourse_name().equals("自习") || course.getCourse_name().equals("安排考试")) {
                holder.weekSpecial4.setVisibility(View.GONE);
                holder.week4.setBackgroundResource(R.color.orangea);
                holder.week4.setTextColor(Color.parseColor("#FFFFFF"));
                holder.week4.setText(course.getCourse_name());
            } else {
                holder.week4.setBackgroundResource(R.color.sky_background);
                holder.week4.setTextColor(Color.parseColor("#000000"));

                if (!TextUtils.isEmpty(course.getSpecial())) {
                    holder.weekSpecial4.setVisibility(View.VISIBLE);
                    holder.weekSpecial4.setSlantedText(course.getSpecial());
                } else {
                    holder.weekSpecial4.setVisibility(View.GONE);
                }

                if (showTeacher) {
                    holder.week4.setText(course.getTeacher_name() + "\n" + course.getCourse_name());
                } else {
                    holder.week4.setText(course.getClass_name() + "\n" + course.getCourse_name());
                }
                holder.week4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Course course = (Course) item.get("4");
                        new CourseContactDialog(context5, course, showTeacher).show();
                    }
                });
            }
        }

        // Cell "5": the same handling, applied to week5 and weekSpecial5.
        if (item.get("5") != null) {
            Course course = (Course) item.get("5");

            if (course.getCourse_name().equals("停课") || course.getCourse_name().equals("自习") || course.getCourse_name().equals("安排考试")) {
                holder.weekSpecial5.setVisibility(View.GONE);
                holder.week5.setBackgroundResource(R.color.orangea);
                holder.week5.setTextColor(Color.parseColor("#FFFFFF"));
                holder.week5.setText(course.getCourse_name());
            } else {
                holder.week5.setBackgroundResource(R.color.sky_background);
                holder.week5.setTextColor(Color.parseColor("#000000"));

                if (!TextUtils.isEmpty(course.getSpecial())) {
                    holder.weekSpecial5.setVisibility(View.VISIBLE);
                    holder.weekSpecial5.setSlantedText(course.getSpecial());
                } else {
                    holder.weekSpecial5.setVisibility(View.GONE);
                }

                if (showTeacher) {
                    holder.week5.setText(course.getTeacher_name() + "\n" + course.getCourse_name());
                } else {
                    holder.week5.setText(course.getClass_name() + "\n" + course.getCourse_name());
                }
                holder.week5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Course course = (Course) item.get("5");
                        new CourseContactDialog(context5, course, showTeacher).show();
                    }
                });
            }
        }

        // Cell "6": the same handling, applied to week6 and weekSpecial6.
        if (item.get("6") != null) {
            Course course = (Course) item.get("6");

            if (course.getCourse_name().equals("停课") || course.getCourse_name().equals("自习") || course.getCourse_name().equals("安排考试")) {
                holder.weekSpecial6.setVisibility(View.GONE);
                holder.week6.setBackgroundResource(R.color.orangea);
                holder.week6.setTextColor(Color.parseColor("#FFFFFF"));
                holder.week6.setText(course.getCourse_name());
            } else {
                holder.week6.setBackgroundResource(R.color.sky_background);
                holder.week6.setTextColor(Color.parseColor("#000000"));

                if (!TextUtils.isEmpty(course.getSpecial())) {
                    holder.weekSpecial6.setVisibility(View.VISIBLE);
                    holder.weekSpecial6.setSlantedText(course.getSpecial());
                } else {
                    holder.weekSpecial6.setVisibility(View.GONE);
                }

                if (showTeacher) {
                    holder.week6.setText(course.getTeacher_name() + "\n" + course.getCourse_name());
                } else {
                    holder.week6.setText(course.getClass_name() + "\n" + course.getCourse_name());
                }
                holder.week6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Course course = (Course) item.get("6");
                        new CourseContactDialog(context5, course, showTeacher).show();
                    }
                });
            }
        }
        // Cell "7", the last column: the same handling, applied to week7 and weekSpecial7.
        if (item.get("7") != null) {
            Course course = (Course) item.get("7");

            if (course.getCourse_name().equals("停课") || course.getCourse_name().equals("自习") || course.getCourse_name().equals("安排考试")) {
                holder.weekSpecial7.setVisibility(View.GONE);
                holder.week7.setBackgroundResource(R.color.orangea);
                holder.week7.setTextColor(Color.parseColor("#FFFFFF"));
                holder.week7.setText(course.getCourse_name());
            } else {
                holder.week7.setBackgroundResource(R.color.sky_background);
                holder.week7.setTextColor(Color.parseColor("#000000"));

                if (!TextUtils.isEmpty(course.getSpecial())) {
                    holder.weekSpecial7.setVisibility(View.VISIBLE);
                    holder.weekSpecial7.setSlantedText(course.getSpecial());
                } else {
                    holder.weekSpecial7.setVisibility(View.GONE);
                }

                if (showTeacher) {
                    holder.week7.setText(course.getTeacher_name() + "\n" + course.getCourse_name());
                } else {
                    holder.week7.setText(course.getClass_name() + "\n" + course.getCourse_name());
                }
                holder.week7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Course course = (Course) item.get("7");
                        new CourseContactDialog(context5, course, showTeacher).show();
                    }
                });
            }
        }
        // Returns the newly inflated view; the caller's convertView is never reused.
        return view;
    }


    /**
     * Plain field bag filled in getView. Lunch rows leave beginDate and endDate null.
     */
    class CourseViewHolder {
        TextView sectionName, week1, week2, week3, week4, week5, week6, week7;
        TextView beginDate, endDate;

        SlantedTextView weekSpecial1, weekSpecial2, weekSpecial3, weekSpecial4, weekSpecial5, weekSpecial6, weekSpecial7;
    }

}
