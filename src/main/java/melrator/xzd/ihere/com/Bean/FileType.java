/*
 * Read-only pair of priority and type_name; with no setters, both fields stay null until assigned
 * directly.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class FileType implements Serializable {
	private static final long serialVersionUID = 1L;
	String priority, type_name;

	public String getPriority() {
		return priority;
	}

	public String getType_name() {
		return type_name;
	}
}
