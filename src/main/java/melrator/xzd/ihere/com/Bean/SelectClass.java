/*
 * Serializable class option with id, name and number as strings plus a selection flag;
 * SelectObject groups these under a grade.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class SelectClass implements Serializable {
	private static final long serialVersionUID = 1L;
	String class_id, class_name, class_no;
	/**
	 * Defaults to false; setSelect changes only this class, not its parent group.
	 */
	boolean isSelect;

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getClass_no() {
		return class_no;
	}

	public void setClass_no(String class_no) {
		this.class_no = class_no;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		this.isSelect = select;
	}
}
