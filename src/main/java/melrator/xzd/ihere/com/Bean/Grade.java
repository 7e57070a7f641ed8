/*
 * Serializable grade with an id, a name and its list of Classes; clone gives a copy whose list can
 * be changed without touching the original's list.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Grade implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	String grade_id, grade_name;
	List<Classes> mTheClass;

	/**
	 * The copy is shallow, so the Classes objects are shared, and mTheClass must be non-null or
	 * the ArrayList copy throws NullPointerException; null is returned only if super.clone fails,
	 * which implementing Cloneable prevents.
	 */
	@Override
	public Object clone() {
		Grade grade = null;
		try {
			grade = (Grade) super.clone();
			// Its own list: callers remove classes from a clone of the shared grades.
			grade.mTheClass = new ArrayList<Classes>(mTheClass);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return grade;
	}

	public String getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}

	public String getGrade_name() {
		return grade_name;
	}

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}

	public List<Classes> getmTheClass() {
		return mTheClass;
	}

	public void setmTheClass(List<Classes> mTheClass) {
		this.mTheClass = mTheClass;
	}
}
