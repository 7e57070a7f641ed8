/*
 * Serializable bean of sixteen string fields covering class, course, grade, teacher and user ids
 * and names, plus week_day, class_section, half_day and begin and end times. begin_time, end_time,
 * grade_no, half_day and name have setters only; the other eleven fields can also be read.
 * Accessors store and return values unchanged.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Course implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * week_day and class_section are strings, so comparing them orders by text, where "10" comes
	 * before "2"; parse them first if numeric order is needed.
	 */
	String begin_time, class_id, class_name, class_section, course_id, course_name, end_time, grade_id, grade_no, half_day, mobile_number, name, special, teacher_name, user_id, week_day;

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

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

	public String getClass_section() {
		return class_section;
	}

	public void setClass_section(String class_section) {
		this.class_section = class_section;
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

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}

	public void setGrade_no(String grade_no) {
		this.grade_no = grade_no;
	}

	public void setHalf_day(String half_day) {
		this.half_day = half_day;
	}

	/**
	 * Returns the number exactly as stored; this bean does no formatting.
	 */
	public String getMobile_number() {
		return mobile_number;
	}

	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpecial() {
		return special;
	}

	public void setSpecial(String special) {
		this.special = special;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getWeek_day() {
		return week_day;
	}

	public void setWeek_day(String week_day) {
		this.week_day = week_day;
	}
}
