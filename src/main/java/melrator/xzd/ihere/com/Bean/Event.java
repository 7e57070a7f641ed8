/*
 * Holds a start and an end time as plain strings; nothing here parses them or checks that start
 * comes before end.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Event implements Serializable {
	private static final long serialVersionUID = 1L;
	String end_time, start_time;

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
}
