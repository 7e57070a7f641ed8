/*
 * Carries one student's result for an exam or ability score, combining identifiers, the score and
 * its type, ranks, an average, percentile positions, visibility flags and notification settings.
 * Every value, numeric ones included, is a String that plain accessors store and return unchanged.
 * An unset property therefore reads back as null, and any arithmetic or comparison is left to the
 * caller. The class is Serializable and defines no clone or equality logic.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class StudentExp implements Serializable{

    /**
     * Fixed stream version; changing it makes previously serialized StudentExp objects fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -3971309766046073054L;
    String student_id;
    String grade_student_id;
    String stu_ability_score_id;
    String grade_id;
    String stu_exam_id;
    String student_name;
    String seat_no;
    String school_no;
    /**
     * score, assist_score, results and average are separate strings; nothing here adds them
     * together or derives one from another.
     */
    String score;
    String score_type;
    String remark;
    String last_update_time;
    String assist_score;

    /**
     * isSMS is a String rather than a boolean, so an unset value is null and callers decide which
     * text means yes.
     */
    public String getIsSMS() {
        return isSMS;
    }

    public void setIsSMS(String isSMS) {
        this.isSMS = isSMS;
    }

    String isSMS;//是否发送短信

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    String notice;

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    String course_id;

    public String getResults() {
        return results;
    }

    public void setResults(String results) {
        this.results = results;
    }

    String results;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    String comment;

    public String getGrade_rank() {
        return grade_rank;
    }

    public void setGrade_rank(String grade_rank) {
        this.grade_rank = grade_rank;
    }

    public String getClass_rank() {
        return class_rank;
    }

    public void setClass_rank(String class_rank) {
        this.class_rank = class_rank;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    /**
     * Ranks are stored, not computed: nothing here sorts students. Comparing "12" with "3" as text
     * puts "12" first, so parse the values before ranking.
     */
    String grade_rank;
    String class_rank;
    String average;

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    String course_name;

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    String class_name;

    /**
     * position_percent and position_actual_percent are set independently, and no conversion
     * between fractions and percentages happens in this class.
     */
    public String getPosition_percent() {
        return position_percent;
    }

    public void setPosition_percent(String position_percent) {
        this.position_percent = position_percent;
    }

    public String getPosition_actual_percent() {
        return position_actual_percent;
    }

    public void setPosition_actual_percent(String position_actual_percent) {
        this.position_actual_percent = position_actual_percent;
    }

    /**
     * parent_visible and visible are two independent strings. Setting one leaves the other
     * unchanged, and nothing here combines them into a single visibility decision.
     */
    public String getParent_visible() {
        return parent_visible;
    }

    public void setParent_visible(String parent_visible) {
        this.parent_visible = parent_visible;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    String position_percent;
    String position_actual_percent;
    String parent_visible;
    String visible;


    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getGrade_student_id() {
        return grade_student_id;
    }

    public void setGrade_student_id(String grade_student_id) {
        this.grade_student_id = grade_student_id;
    }

    public String getStu_ability_score_id() {
        return stu_ability_score_id;
    }

    public void setStu_ability_score_id(String stu_ability_score_id) {
        this.stu_ability_score_id = stu_ability_score_id;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getStu_exam_id() {
        return stu_exam_id;
    }

    public void setStu_exam_id(String stu_exam_id) {
        this.stu_exam_id = stu_exam_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getSeat_no() {
        return seat_no;
    }

    public void setSeat_no(String seat_no) {
        this.seat_no = seat_no;
    }

    public String getSchool_no() {
        return school_no;
    }

    public void setSchool_no(String school_no) {
        this.school_no = school_no;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScore_type() {
        return score_type;
    }

    public void setScore_type(String score_type) {
        this.score_type = score_type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Never refreshed automatically by the other setters; it changes only when setLast_update_time
     * is called.
     */
    public String getLast_update_time() {
        return last_update_time;
    }

    public void setLast_update_time(String last_update_time) {
        this.last_update_time = last_update_time;
    }

    public String getAssist_score() {
        return assist_score;
    }

    public void setAssist_score(String assist_score) {
        this.assist_score = assist_score;
    }


}
