/*
 * Carries one evaluation record for a student in a class as strings: who was scored, for which
 * item, by whom, when and by how much. It has only getters and setters, and it implements
 * Serializable so the record can travel between components as one object.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

/***
 * @description:
 * 班级考评记录
 */
public class ClassDetails implements Serializable {
    /**
     * This fixed id keeps serialized records readable across builds with compatible fields;
     * changing it makes previously serialized ClassDetails fail to load.
     */
    private static final long serialVersionUID = 1361065798049404156L;
    /**
     * 学生姓名
     */
    String student_name;
    /**
     * 班级名称
     */
    String class_name;

    String dspName;
    /**
     * 学期
     */
    String xnxq;
    /**
     * 加减分
     */
    String jiajianfen;
    /**
     * 创建日期
     */
    String crtdate;
    /**
     * 学号
     */
    String student_id;
    /**
     * 手机号码
     */
    String mobile_number;
    /**
     * 扣分项目名称
     */
    String dst_name;
    /**
     * 扣分项目代码
     */
    String dst_id;
    /**
     * 扣减日期
     */
    String eva_date;
    /**
     * 扣减分数
     */
    String score;
    /**
     * 年级
     */
    String grade_name;
    /**
     * 扣减人姓名
     */
    String eva_user_name;

    /**
     * eva_id has no comment of its own; it is stored and returned like the other fields, and
     * nothing here checks that it has been set.
     */
    String eva_id;

    public String getEva_id() {
        return eva_id;
    }

    public void setEva_id(String eva_id) {
        this.eva_id = eva_id;
    }

    public String getEva_user_name() {
        return eva_user_name;
    }

    public void setEva_user_name(String eva_user_name) {
        this.eva_user_name = eva_user_name;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    /**
     * score, like jiajianfen, is a string, so a sign or decimal point is kept as sent; "-2" must
     * be parsed to -2 before any summing.
     */
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * eva_date and crtdate are separate strings, and nothing here enforces a date format or keeps
     * them consistent.
     */
    public String getEva_date() {
        return eva_date;
    }

    public void setEva_date(String eva_date) {
        this.eva_date = eva_date;
    }

    public String getDst_name() {
        return dst_name;
    }

    public void setDst_name(String dst_name) {
        this.dst_name = dst_name;
    }

    public String getDst_id() {
        return dst_id;
    }

    public void setDst_id(String dst_id) {
        this.dst_id = dst_id;
    }

    /**
     * Phone numbers are kept as strings, so a leading zero or plus sign survives unchanged.
     */
    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getCrtdate() {
        return crtdate;
    }

    public void setCrtdate(String crtdate) {
        this.crtdate = crtdate;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getXnxq() {
        return xnxq;
    }

    public void setXnxq(String xnxq) {
        this.xnxq = xnxq;
    }

    public String getDspName() {
        return dspName;
    }

    public void setDspName(String dspName) {
        this.dspName = dspName;
    }

    public String getJiajianfen() {
        return jiajianfen;
    }

    public void setJiajianfen(String jiajianfen) {
        this.jiajianfen = jiajianfen;
    }
}
