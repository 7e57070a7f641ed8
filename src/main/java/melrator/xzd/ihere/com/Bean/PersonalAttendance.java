/*
 * Serializable attendance entry for a date, with month and year held as separate strings, a
 * selection flag and a list of TeacherAttendance records.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class PersonalAttendance implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * date, mMonth and mYear are set independently, so nothing here ensures the date falls in the
	 * stored month and year.
	 */
	String date, mMonth, mYear;
	boolean isSelect;
	List<TeacherAttendance> mList;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		this.isSelect = select;
	}

	public List<TeacherAttendance> getmList() {
		return mList;
	}

	public void setmList(List<TeacherAttendance> mList) {
		this.mList = mList;
	}

	public String getmMonth() {
		return mMonth;
	}

	public void setmMonth(String mMonth) {
		this.mMonth = mMonth;
	}

	public String getmYear() {
		return mYear;
	}

	public void setmYear(String mYear) {
		this.mYear = mYear;
	}
}
