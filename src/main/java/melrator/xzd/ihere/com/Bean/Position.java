/*
 * Serializable flat record mixing class, grade, job, job type, student and school-term fields, all
 * stored as strings. JobClassification groups these under a name. Some fields, such as
 * grade_student_id, insert_time, job_type_id, real_name, remark and score, have setters only.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Position implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Counts and scores such as peoples and score are text, so they need parsing before
	 * arithmetic; classid and class_name are separate fields that nothing keeps in step.
	 */
	String class_name, classid, grade_id, grade_student_id, insert_time, job_id, job_name, job_type_id, job_type_name, leave_time, peoples, real_name, remark, school_term, school_year, score, status, stu_job_id, student_id, student_name, students;

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}

	public void setGrade_student_id(String grade_student_id) {
		this.grade_student_id = grade_student_id;
	}

	public void setInsert_time(String insert_time) {
		this.insert_time = insert_time;
	}

	public String getJob_id() {
		return job_id;
	}

	public void setJob_id(String job_id) {
		this.job_id = job_id;
	}

	public String getJob_name() {
		return job_name;
	}

	public void setJob_name(String job_name) {
		this.job_name = job_name;
	}

	public void setJob_type_id(String job_type_id) {
		this.job_type_id = job_type_id;
	}

	public String getJob_type_name() {
		return job_type_name;
	}

	public void setJob_type_name(String job_type_name) {
		this.job_type_name = job_type_name;
	}

	/**
	 * leave_time and insert_time are separate strings; only leave_time can be read back.
	 */
	public String getLeave_time() {
		return leave_time;
	}

	public void setLeave_time(String leave_time) {
		this.leave_time = leave_time;
	}

	/**
	 * peoples and students are distinct strings, each set on its own.
	 */
	public String getPeoples() {
		return peoples;
	}

	public void setPeoples(String peoples) {
		this.peoples = peoples;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * school_year and school_term are stored apart; code that needs a term within a year must read
	 * both.
	 */
	public String getSchool_term() {
		return school_term;
	}

	public void setSchool_term(String school_term) {
		this.school_term = school_term;
	}

	public String getSchool_year() {
		return school_year;
	}

	public void setSchool_year(String school_year) {
		this.school_year = school_year;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * stu_job_id and job_id are separate fields with their own setters, so one is never filled
	 * from the other.
	 */
	public String getStu_job_id() {
		return stu_job_id;
	}

	public void setStu_job_id(String stu_job_id) {
		this.stu_job_id = stu_job_id;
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

	public String getStudents() {
		return students;
	}

	public void setStudents(String students) {
		this.students = students;
	}
}
