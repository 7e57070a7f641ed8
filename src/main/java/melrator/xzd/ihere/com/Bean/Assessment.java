/*
 * Serializable bean of three strings and an isSelect flag that starts false; object has a setter
 * but no getter here.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Assessment implements Serializable {
	private static final long serialVersionUID = 1L;
	String id, object, title;
	boolean isSelect;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The boolean property uses the is/set accessor form, so its property name is select.
	 */
	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		this.isSelect = select;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
