/*
 * Holds one scheduled exam's course name, date, begin and end times and a time id, all as strings,
 * serializable as a unit.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class ExaminationListModel implements Serializable {
    private static final long serialVersionUID = 7684997454552664964L;
    String course_name;
    String exam_date;
    /**
     * Nothing here checks that the begin time precedes the end time; comparing times as text only
     * works with zero-padded values, since "09:00" sorts before "10:00" but "9:00" sorts after it.
     */
    String exam_begin_time;
    String exam_end_time;
    String exam_time_id;

    public String getExam_time_id() {
        return exam_time_id;
    }

    public void setExam_time_id(String exam_time_id) {
        this.exam_time_id = exam_time_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getExam_date() {
        return exam_date;
    }

    public void setExam_date(String exam_date) {
        this.exam_date = exam_date;
    }

    public String getExam_begin_time() {
        return exam_begin_time;
    }

    public void setExam_begin_time(String exam_begin_time) {
        this.exam_begin_time = exam_begin_time;
    }

    public String getExam_end_time() {
        return exam_end_time;
    }

    public void setExam_end_time(String exam_end_time) {
        this.exam_end_time = exam_end_time;
    }
}
