/*
 * Serializable bean of eight strings, an isSelect flag and lists of StudentDetail and Student.
 * read, unread and mStudentDetailList have getters but no setters here, so they return null unless
 * they are filled by direct field access within the package or by deserialization.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class Classes implements Serializable {
	private static final long serialVersionUID = 1L;
	String class_id, class_name, class_no, grade_id, grade_no, read, status, unread;
	/**
	 * Starts false and changes only through setSelect.
	 */
	boolean isSelect;
	/**
	 * The getters return the stored list itself, so changes a caller makes to it change this
	 * object.
	 */
	List<StudentDetail> mStudentDetailList;
	/**
	 * setmStudentList keeps the caller's list by reference rather than copying it.
	 */
	List<Student> mStudentList;

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getClass_no() {
		return class_no;
	}

	public void setClass_no(String class_no) {
		this.class_no = class_no;
	}

	public String getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}

	public String getGrade_no() {
		return grade_no;
	}

	public void setGrade_no(String grade_no) {
		this.grade_no = grade_no;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		this.isSelect = select;
	}

	public List<StudentDetail> getmStudentDetailList() {
		return mStudentDetailList;
	}

	public List<Student> getmStudentList() {
		return mStudentList;
	}

	public void setmStudentList(List<Student> mStudentList) {
		this.mStudentList = mStudentList;
	}

	public String getRead() {
		return read;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUnread() {
		return unread;
	}
}
