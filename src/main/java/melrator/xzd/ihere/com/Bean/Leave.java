/*
 * Holds one student leave record: student and contact data, audit and attendance states, begin,
 * end, confirm and cancel dates, an event id, a remark and a list of picture strings. Dates are
 * raw strings, so checks such as begin before end are left to callers. Every accessor passes its
 * value through unchanged.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class Leave implements Serializable {
	/**
	 * 	请假辅助数据
	 */
	private static final long serialVersionUID = 870918400963434735L;
	/**
	 * All sixteen names share one String declaration, so each starts as null until its setter
	 * runs. Nothing here checks that the dates or status codes are well formed.
	 */
	String student_name,seat_no,student_id,grade_student_id,active_flag,confirm_leave_date,
	audit_status,attendance_status,attendance_state,begin_date,end_date,real_name,office_name,
	mobile_number,cancle_date,event_id;

	/**
	 * Returns the stored list itself, not a copy, so a caller's edits change this record; it is
	 * null until setPicList runs.
	 */
	public List<String> getPicList() {
		return picList;
	}

	public void setPicList(List<String> picList) {
		this.picList = picList;
	}

	/**
	 * Declared after its accessors, which Java allows, because the order of members in a class
	 * body does not affect access to them.
	 */
	List<String> picList;
	String remark;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getEvent_id() {
		return event_id;
	}

	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}

	public String getMobile_number() {
		return mobile_number;
	}

	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}

	public String getStudent_name() {
		return student_name;
	}

	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}

	public String getSeat_no() {
		return seat_no;
	}

	public void setSeat_no(String seat_no) {
		this.seat_no = seat_no;
	}

	public String getStudent_id() {
		return student_id;
	}

	public void setStudent_id(String student_id) {
		this.student_id = student_id;
	}

	public String getGrade_student_id() {
		return grade_student_id;
	}

	public void setGrade_student_id(String grade_student_id) {
		this.grade_student_id = grade_student_id;
	}

	public String getAudit_status() {
		return audit_status;
	}

	public void setAudit_status(String audit_status) {
		this.audit_status = audit_status;
	}

	public String getAttendance_status() {
		return attendance_status;
	}

	/**
	 * attendance_status and attendance_state are separate fields with separate accessors; setting
	 * one leaves the other unchanged.
	 */
	public void setAttendance_status(String attendance_status) {
		this.attendance_status = attendance_status;
	}

	

	public String getBegin_date() {
		return begin_date;
	}

	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getAttendance_state() {
		return attendance_state;
	}

	public void setAttendance_state(String attendance_state) {
		this.attendance_state = attendance_state;
	}

	public String getConfirm_leave_date() {
		return confirm_leave_date;
	}

	public void setConfirm_leave_date(String confirm_leave_date) {
		this.confirm_leave_date = confirm_leave_date;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getOffice_name() {
		return office_name;
	}

	public void setOffice_name(String office_name) {
		this.office_name = office_name;
	}

	public String getCancle_date() {
		return cancle_date;
	}

	public void setCancle_date(String cancle_date) {
		this.cancle_date = cancle_date;
	}

	public String getActive_flag() {
		return active_flag;
	}

	public void setActive_flag(String active_flag) {
		this.active_flag = active_flag;
	}
	
	
}
