/*
 * Serializable bean with an int flag and six strings, built either empty or through the
 * six-argument constructor. No setter writes flag, so a bean made with the empty constructor keeps
 * flag at 0.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class ChengjiBean implements Serializable {
	private static final long serialVersionUID = 1L;
	int flag;
	String grade_student_id, id, sms_content, status, student_id, student_name;

	public ChengjiBean() {
	}

	/**
	 * The argument order is student_id, grade_student_id, sms_content, student_name, id, flag,
	 * which differs from the field order; status is not among them and stays null.
	 */
	public ChengjiBean(String student_id, String grade_student_id, String sms_content, String student_name, String id, int flag) {
		this.student_id = student_id;
		this.grade_student_id = grade_student_id;
		this.sms_content = sms_content;
		this.student_name = student_name;
		this.id = id;
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}

	public void setGrade_student_id(String grade_student_id) {
		this.grade_student_id = grade_student_id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSms_content() {
		return sms_content;
	}

	public void setSms_content(String sms_content) {
		this.sms_content = sms_content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStudent_id() {
		return student_id;
	}

	public void setStudent_id(String student_id) {
		this.student_id = student_id;
	}

	public String getStudent_name() {
		return student_name;
	}

	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}
}
