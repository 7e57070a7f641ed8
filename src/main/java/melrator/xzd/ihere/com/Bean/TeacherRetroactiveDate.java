/*
 * Bundles a Contact2, a month and a year as strings, and a list of PersonalAttendance entries into
 * one Serializable object.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;
import melrator.xzd.ihere.com.AddressBookTool.Contact2;

public class TeacherRetroactiveDate implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The setter keeps the caller's list itself, not a copy; for serialization to succeed, the
	 * list, each element and selectPersonnel must be serializable too.
	 */
	List<PersonalAttendance> mPersonalAttendanceDetails;
	String month, year;
	Contact2 selectPersonnel;

	public List<PersonalAttendance> getmPersonalAttendanceDetails() {
		return mPersonalAttendanceDetails;
	}

	public void setmPersonalAttendanceDetails(List<PersonalAttendance> mPersonalAttendanceDetails) {
		this.mPersonalAttendanceDetails = mPersonalAttendanceDetails;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public Contact2 getSelectPersonnel() {
		return selectPersonnel;
	}

	public void setSelectPersonnel(Contact2 selectPersonnel) {
		this.selectPersonnel = selectPersonnel;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
