/*
 * Serializable holder pairing a rule name and a date with a list of Attendance entries; none of
 * the three has an initializer, so each reads as null until set.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description:教职员工考勤实体类
 */
public class TeacherAttendance implements Serializable{
    String rule_name;
    String date;
    /**
     * Keeps the caller's list reference, not a copy.
     */
    List<Attendance> mList;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRule_name() {
        return rule_name;
    }

    public void setRule_name(String rule_name) {
        this.rule_name = rule_name;
    }

    public List<Attendance> getmList() {
        return mList;
    }

    public void setmList(List<Attendance> mList) {
        this.mList = mList;
    }
}
