/*
 * Carries an id, a priority and an expected number of hours, all as strings with plain getters and
 * setters.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Leavle implements Serializable {

	private static final long serialVersionUID = -6308237895599167278L;
	private String id;
	private String priority;
	/**
	 * Hours are stored as text, so a caller must parse them and handle null or non-numeric input.
	 */
	private String expect_take_hours;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getPriority() {
		return priority;
	}

	public void setExpect_take_hours(String expect_take_hours) {
		this.expect_take_hours = expect_take_hours;
	}

	public String getExpect_take_hours() {
		return expect_take_hours;
	}

}
