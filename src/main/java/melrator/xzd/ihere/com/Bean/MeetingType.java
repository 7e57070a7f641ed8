/*
 * Selectable id and name option; isSelect starts false and changes only through setSelect, so a
 * fresh list has nothing selected.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class MeetingType implements Serializable {
	private static final long serialVersionUID = 1L;
	String id, name;
	boolean isSelect;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		this.isSelect = select;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
