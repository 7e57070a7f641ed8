/*
 * A serializable holder for school-calendar week data: a calendar id, the current week, a week
 * value and start and end weeks. Every value is a String, so week numbers are not parsed or
 * range-checked.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class WeekDay implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized copies readable while the fields stay
	 * compatible; changing the constant makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 9101166127817569470L;
	String school_calendar_id;
	String now_week;
	String week;
	String start_week;
	String end_week;
	public String getSchool_calendar_id() {
		return school_calendar_id;
	}
	public void setSchool_calendar_id(String school_calendar_id) {
		this.school_calendar_id = school_calendar_id;
	}
	
	public String getNow_week() {
		return now_week;
	}
	public void setNow_week(String now_week) {
		this.now_week = now_week;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getStart_week() {
		return start_week;
	}
	public void setStart_week(String start_week) {
		this.start_week = start_week;
	}
	public String getEnd_week() {
		return end_week;
	}
	public void setEnd_week(String end_week) {
		this.end_week = end_week;
	}
}
