/*
 * Serializable department option with id, name, dept_tag and a selection flag that starts false;
 * setters store strings without checks.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class SelectDepartment implements Serializable {
	private static final long serialVersionUID = 1L;
	String dept_id, dept_name, dept_tag;
	boolean isSelect;

	public String getDept_id() {
		return dept_id;
	}

	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}

	public String getDept_name() {
		return dept_name;
	}

	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}

	public String getDept_tag() {
		return dept_tag;
	}

	public void setDept_tag(String dept_tag) {
		this.dept_tag = dept_tag;
	}

	public boolean isSelect() {
		return isSelect;
	}

	/**
	 * Changes only this object's flag; selecting one department does not clear the others, so
	 * single-choice behaviour must come from the caller.
	 */
	public void setSelect(boolean select) {
		this.isSelect = select;
	}
}
