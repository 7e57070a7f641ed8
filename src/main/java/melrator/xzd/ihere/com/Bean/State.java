/*
 * Holds one attendance state's display text and code plus a selection flag. The flag starts false
 * and, not being transient, is serialized along with the text and code.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class State implements Serializable{
	private static final long serialVersionUID = 2606086801520602952L;
	String attendance_state, attendance_state_code;
	boolean isSelect;
	
	public String getAttendance_state_code() {
		return attendance_state_code;
	}

	public void setAttendance_state_code(String attendance_state_code) {
		this.attendance_state_code = attendance_state_code;
	}

	public String getAttendance_state() {
		return attendance_state;
	}

	public void setAttendance_state(String attendance_state) {
		this.attendance_state = attendance_state;
	}

	public boolean isSelect() {
		return isSelect;
	}

	/**
	 * Named setSelect with isSelect as the getter, so bean tools see the property as select.
	 */
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	
}
