/*
 * Serializable bean of three strings, with main_agenda set-only. Its simple name is the same as
 * java.util.Calendar, so a file using both must name one of them in full.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Calendar implements Serializable {
	private static final long serialVersionUID = 1L;
	String dates, main_agenda, week;

	public String getDates() {
		return dates;
	}

	public void setDates(String dates) {
		this.dates = dates;
	}

	public void setMain_agenda(String main_agenda) {
		this.main_agenda = main_agenda;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}
}
