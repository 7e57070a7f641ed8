/*
 * Serializable day of attendance: a date, a rule name and the Attendance list for that day; the
 * setter keeps the caller's list reference, so the list is shared, not copied.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class PersonalAttendanceDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	String date, rule_name;
	List<Attendance> mList;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<Attendance> getmList() {
		return mList;
	}

	public void setmList(List<Attendance> mList) {
		this.mList = mList;
	}

	public String getRule_name() {
		return rule_name;
	}

	public void setRule_name(String rule_name) {
		this.rule_name = rule_name;
	}
}
