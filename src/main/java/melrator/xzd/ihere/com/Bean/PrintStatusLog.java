/*
 * Read-only operator, status and time strings; with no setters, each stays null until assigned
 * directly.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class PrintStatusLog implements Serializable {
	private static final long serialVersionUID = 1L;
	String operator, status, time;

	public String getOperator() {
		return operator;
	}

	public String getStatus() {
		return status;
	}

	public String getTime() {
		return time;
	}
}
