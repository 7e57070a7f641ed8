/*
 * Holds one class_name string, readable here but with no setter.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class StudentDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	String class_name;

	public String getClass_name() {
		return class_name;
	}
}
