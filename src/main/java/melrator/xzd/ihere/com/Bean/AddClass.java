/*
 * Serializable bean made of string fields, one int grade_id and two lists of Classes and Teacher
 * objects. Every accessor stores or returns its value unchanged, with no checks. Several fields
 * have setters but no getters in this class.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class AddClass implements Serializable {
	/**
	 * With this id pinned, serialized copies stay readable after compatible edits; change it only
	 * when the field layout changes in a way old data cannot fit.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All of these start null; dates and scores are kept as text, and nothing here parses or
	 * validates them.
	 */
	String begin_date, class_id_list, course_id, course_name, end_date, full_score, grade_name, grade_no, remark, stu_exam_id, stu_exam_name, stu_exam_type_id, user_id, user_ids;
	/**
	 * An int, unlike the other ids, so an unset value reads as 0 rather than null.
	 */
	int grade_id;
	/**
	 * Stored by reference: setmList keeps the caller's own list, so later edits to that list show
	 * through getmList.
	 */
	List<Classes> mList;
	/**
	 * Writing this bean with Java serialization needs every element of both lists to be
	 * Serializable as well, or it fails with NotSerializableException.
	 */
	List<Teacher> tList;

	public String getBegin_date() {
		return begin_date;
	}

	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}

	public void setClass_id_list(String class_id_list) {
		this.class_id_list = class_id_list;
	}

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getFull_score() {
		return full_score;
	}

	public void setFull_score(String full_score) {
		this.full_score = full_score;
	}

	public void setGrade_id(int grade_id) {
		this.grade_id = grade_id;
	}

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}

	public void setGrade_no(String grade_no) {
		this.grade_no = grade_no;
	}

	/**
	 * Returns null until setmList has been called.
	 */
	public List<Classes> getmList() {
		return mList;
	}

	public void setmList(List<Classes> mList) {
		this.mList = mList;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStu_exam_id() {
		return stu_exam_id;
	}

	public void setStu_exam_id(String stu_exam_id) {
		this.stu_exam_id = stu_exam_id;
	}

	public String getStu_exam_name() {
		return stu_exam_name;
	}

	public void setStu_exam_name(String stu_exam_name) {
		this.stu_exam_name = stu_exam_name;
	}

	public void setStu_exam_type_id(String stu_exam_type_id) {
		this.stu_exam_type_id = stu_exam_type_id;
	}

	public void settList(List<Teacher> tList) {
		this.tList = tList;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_ids(String user_ids) {
		this.user_ids = user_ids;
	}
}
