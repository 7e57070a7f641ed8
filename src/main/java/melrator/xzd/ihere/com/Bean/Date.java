/*
 * Describes one calendar day as year, month and day strings, with a selection flag and two lists
 * of per-day records, and supports cloning. The class name matches java.util.Date, so code that
 * uses both must fully qualify one of them.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class Date implements Serializable, Cloneable {
    private static final long serialVersionUID = 480090828710625869L;

    /**
     * 年
     */
    String year;
    /**
     * 月
     */
    String month;
    /**
     * 日
     */
    String day;
    /**
     * 是否是选中时间
     */
    boolean isSelect;

    List<Event> mList;

    /**
     * super.clone copies the fields shallowly, so a clone shares both lists with the original, and
     * a change made through one shows in the other. Because the class implements Cloneable, the
     * catch branch is not reached in practice.
     */
    @Override
    public Object clone() {
        Date date = null;
        try {
            date = (Date) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return date;
    }

    List<PersonalAttendanceDetails> mPersonalAttendanceDetails;

    public List<PersonalAttendanceDetails> getmPersonalAttendanceDetails() {
        return mPersonalAttendanceDetails;
    }

    public void setmPersonalAttendanceDetails(List<PersonalAttendanceDetails> mPersonalAttendanceDetails) {
        this.mPersonalAttendanceDetails = mPersonalAttendanceDetails;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public List<Event> getmList() {
        return mList;
    }

    public void setmList(List<Event> mList) {
        this.mList = mList;
    }
}
