/*
 * Plain holder for one row of exam statistics: class, course and teacher names, then a first group
 * of figures and a second group with the same figures prefixed jidu_, plus publish_list_id. The
 * first group is join_Exam_people and average, with youxiulv, hegelv and xuekunshenglv each paired
 * with a _people count. Every value is a String, counts and rates included, and the class neither
 * computes nor checks any of them. Callers store and read whatever text they receive. It does not
 * implement Serializable, so it cannot be written with Java object serialization.
 */
package melrator.xzd.ihere.com.Bean;

public class ThreeRate {
    /**
     * No field has an initializer, so every getter returns null until its setter runs.
     */
    String class_name;
    String course_name;
    String teacher_name;
    /**
     * A head count held as text; arithmetic on it needs parsing, which fails on null or
     * non-numeric input.
     */
    String join_Exam_people;
    /**
     * average is stored as given and is not derived from any count, so it can disagree with the
     * other fields.
     */
    String average;
    String youxiulv_people;
    /**
     * youxiulv sits beside youxiulv_people but is never computed from it. If both are set, nothing
     * keeps them consistent, and the same holds for hegelv and xuekunshenglv with their counts.
     */
    String youxiulv;
    String hegelv_people;
    String hegelv;
    String xuekunshenglv;
    String xuekunshenglv_people;

    /**
     * The jidu_ fields repeat the first group one for one under their own names; setting a value
     * in one group leaves the other group unchanged.
     */
    String jidu_join_Exam_people;
    String jidu_average;
    String jidu_youxiulv_people;
    String jidu_youxiulv;
    String jidu_hegelv_people;
    String jidu_hegelv;
    String jidu_xuekunshenglv_people;
    String jidu_xuekunshenglv;
    /**
     * publish_list_id is stored as given, with no link to any other field checked here.
     */
    String publish_list_id;

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    /**
     * Returns the raw string, possibly null, so callers formatting a table must supply their own
     * placeholder.
     */
    public String getJoin_Exam_people() {
        return join_Exam_people;
    }

    public void setJoin_Exam_people(String join_Exam_people) {
        this.join_Exam_people = join_Exam_people;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getYouxiulv_people() {
        return youxiulv_people;
    }

    public void setYouxiulv_people(String youxiulv_people) {
        this.youxiulv_people = youxiulv_people;
    }

    public String getYouxiulv() {
        return youxiulv;
    }

    public void setYouxiulv(String youxiulv) {
        this.youxiulv = youxiulv;
    }

    public String getHegelv_people() {
        return hegelv_people;
    }

    public void setHegelv_people(String hegelv_people) {
        this.hegelv_people = hegelv_people;
    }

    public String getHegelv() {
        return hegelv;
    }

    public void setHegelv(String hegelv) {
        this.hegelv = hegelv;
    }

    public String getXuekunshenglv() {
        return xuekunshenglv;
    }

    public void setXuekunshenglv(String xuekunshenglv) {
        this.xuekunshenglv = xuekunshenglv;
    }

    public String getXuekunshenglv_people() {
        return xuekunshenglv_people;
    }

    public void setXuekunshenglv_people(String xuekunshenglv_people) {
        this.xuekunshenglv_people = xuekunshenglv_people;
    }

    public String getJidu_join_Exam_people() {
        return jidu_join_Exam_people;
    }

    public void setJidu_join_Exam_people(String jidu_join_Exam_people) {
        this.jidu_join_Exam_people = jidu_join_Exam_people;
    }

    public String getJidu_average() {
        return jidu_average;
    }

    public void setJidu_average(String jidu_average) {
        this.jidu_average = jidu_average;
    }

    public String getJidu_youxiulv_people() {
        return jidu_youxiulv_people;
    }

    public void setJidu_youxiulv_people(String jidu_youxiulv_people) {
        this.jidu_youxiulv_people = jidu_youxiulv_people;
    }

    public String getJidu_youxiulv() {
        return jidu_youxiulv;
    }

    public void setJidu_youxiulv(String jidu_youxiulv) {
        this.jidu_youxiulv = jidu_youxiulv;
    }

    public String getJidu_hegelv_people() {
        return jidu_hegelv_people;
    }

    public void setJidu_hegelv_people(String jidu_hegelv_people) {
        this.jidu_hegelv_people = jidu_hegelv_people;
    }

    public String getJidu_hegelv() {
        return jidu_hegelv;
    }

    public void setJidu_hegelv(String jidu_hegelv) {
        this.jidu_hegelv = jidu_hegelv;
    }

    public String getJidu_xuekunshenglv_people() {
        return jidu_xuekunshenglv_people;
    }

    public void setJidu_xuekunshenglv_people(String jidu_xuekunshenglv_people) {
        this.jidu_xuekunshenglv_people = jidu_xuekunshenglv_people;
    }

    public String getJidu_xuekunshenglv() {
        return jidu_xuekunshenglv;
    }

    public void setJidu_xuekunshenglv(String jidu_xuekunshenglv) {
        this.jidu_xuekunshenglv = jidu_xuekunshenglv;
    }

    public String getPublish_list_id() {
        return publish_list_id;
    }

    public void setPublish_list_id(String publish_list_id) {
        this.publish_list_id = publish_list_id;
    }
}
