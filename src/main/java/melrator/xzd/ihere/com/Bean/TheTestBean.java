/*
 * Serializable record of one exam entry. It holds the exam's id, number and name, school year,
 * grade, term, begin and end dates, and a score marker. Each is a String with a plain getter and
 * setter. No field has an initializer, so each reads as null until its setter runs.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class TheTestBean implements Serializable{
    /**
     * Fixed serialVersionUID keeps previously serialized instances readable while the fields stay
     * compatible; changing it breaks deserialization of them.
     */
    private static final long serialVersionUID = -102636760512461875L;
    String stu_exam_id;
    String school_year;
    String grade_name;
    String school_term;
    String stu_exam_no;
    String stu_exam_name;
    /**
     * Dates are held as text with no parsing, and nothing checks that end_date falls after
     * begin_date.
     */
    String begin_date;
    String end_date;
    /**
     * hasScore is a String, not a boolean; the class does no conversion, so callers compare its
     * text and must handle null.
     */
    String hasScore;

    public String getStu_exam_id() {
        return stu_exam_id;
    }

    public void setStu_exam_id(String stu_exam_id) {
        this.stu_exam_id = stu_exam_id;
    }

    public String getSchool_year() {
        return school_year;
    }

    public void setSchool_year(String school_year) {
        this.school_year = school_year;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public String getSchool_term() {
        return school_term;
    }

    public void setSchool_term(String school_term) {
        this.school_term = school_term;
    }

    public String getStu_exam_no() {
        return stu_exam_no;
    }

    public void setStu_exam_no(String stu_exam_no) {
        this.stu_exam_no = stu_exam_no;
    }

    public String getStu_exam_name() {
        return stu_exam_name;
    }

    public void setStu_exam_name(String stu_exam_name) {
        this.stu_exam_name = stu_exam_name;
    }

    public String getBegin_date() {
        return begin_date;
    }

    public void setBegin_date(String begin_date) {
        this.begin_date = begin_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getHasScore() {
        return hasScore;
    }

    public void setHasScore(String hasScore) {
        this.hasScore = hasScore;
    }
}
