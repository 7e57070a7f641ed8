/*
 * Holds one status-history entry as nine plain strings (operator fields, director fields,
 * is_external, status, time and description), with no parsing or checking.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class StatusLog implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Even is_external and time are plain text, so callers compare them as strings; director,
	 * director_number and is_external can be set but not read back through this class.
	 */
	String description, director, director_number, is_external, operator, operator_number, operator_type, status, time;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public void setDirector_number(String director_number) {
		this.director_number = director_number;
	}

	public void setIs_external(String is_external) {
		this.is_external = is_external;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getOperator_number() {
		return operator_number;
	}

	public void setOperator_number(String operator_number) {
		this.operator_number = operator_number;
	}

	public String getOperator_type() {
		return operator_type;
	}

	public void setOperator_type(String operator_type) {
		this.operator_type = operator_type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
