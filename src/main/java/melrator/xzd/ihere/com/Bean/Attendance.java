/*
 * Serializable bean of thirteen string fields: user id and name fields, rule and rule period
 * detail ids and name, a date with begin and end times, and split, text, text_color and
 * text_status. Each accessor copies its value in or out unchanged. real_name is the only field
 * with a setter but no getter.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Attendance implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Dates and times are plain strings, so nothing here checks their format or that begin_time
	 * comes before end_time.
	 */
	String another_name, attendance_date, begin_time, end_time, real_name, rule_id, rule_name, rule_period_detail_id, split, text, text_color, text_status, user_id;

	public String getAnother_name() {
		return another_name;
	}

	public void setAnother_name(String another_name) {
		this.another_name = another_name;
	}

	public String getAttendance_date() {
		return attendance_date;
	}

	public void setAttendance_date(String attendance_date) {
		this.attendance_date = attendance_date;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getRule_id() {
		return rule_id;
	}

	public void setRule_id(String rule_id) {
		this.rule_id = rule_id;
	}

	public String getRule_name() {
		return rule_name;
	}

	public void setRule_name(String rule_name) {
		this.rule_name = rule_name;
	}

	public String getRule_period_detail_id() {
		return rule_period_detail_id;
	}

	public void setRule_period_detail_id(String rule_period_detail_id) {
		this.rule_period_detail_id = rule_period_detail_id;
	}

	public String getSplit() {
		return split;
	}

	public void setSplit(String split) {
		this.split = split;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns the raw string as stored; this class does not turn it into a color.
	 */
	public String getText_color() {
		return text_color;
	}

	public void setText_color(String text_color) {
		this.text_color = text_color;
	}

	public String getText_status() {
		return text_status;
	}

	public void setText_status(String text_status) {
		this.text_status = text_status;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
