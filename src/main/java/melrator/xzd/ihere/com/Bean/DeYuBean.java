/*
 * Serializable holder for a class name and a grade id, both kept as strings; only grade_id has a
 * public getter.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class DeYuBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String class_name, grade_id;

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}
}
