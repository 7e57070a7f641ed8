/*
 * Holds one class's name, id and summary figures as strings, and implements Serializable so an
 * entry can be passed between components.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Education implements Serializable {
    /**
     * Changing this number stops earlier serialized instances from loading.
     */
    private static final long serialVersionUID = 7794923297726935667L;
    /**
     * 班级名称
     */
    String class_name;
    /**
     * 班级号
     */
    String class_id;
    /**
     * 班级人数
     */
    String renshu;
    /**
     * 人次
     */
    String renci;
    /**
     * 分数
     */
    String score;

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    /**
     * renshu, renci and score are strings, so they must be parsed before any numeric comparison;
     * compared as text, "10" sorts before "9".
     */
    public String getRenshu() {
        return renshu;
    }

    public void setRenshu(String renshu) {
        this.renshu = renshu;
    }

    public String getRenci() {
        return renci;
    }

    public void setRenci(String renci) {
        this.renci = renci;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
