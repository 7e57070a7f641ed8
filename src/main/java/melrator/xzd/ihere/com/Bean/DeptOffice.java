/*
 * Serializable holder pairing a department with an office by id and name, plus a separate
 * teacher_dept_office_id; setters store strings without checks.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class DeptOffice implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * dept_id and office_id have setters but no getters; as package-private fields they can still
	 * be read by classes in this package.
	 */
	String dept_id, dept_name, office_id, office_name, teacher_dept_office_id;

	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}

	public String getDept_name() {
		return dept_name;
	}

	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}

	public void setOffice_id(String office_id) {
		this.office_id = office_id;
	}

	public String getOffice_name() {
		return office_name;
	}

	public void setOffice_name(String office_name) {
		this.office_name = office_name;
	}

	public String getTeacher_dept_office_id() {
		return teacher_dept_office_id;
	}

	public void setTeacher_dept_office_id(String teacher_dept_office_id) {
		this.teacher_dept_office_id = teacher_dept_office_id;
	}
}
