/*
 * Serializable bean of three strings; isSelect is text rather than a boolean, so its value is
 * whatever string the caller stores.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Conditions implements Serializable {
	private static final long serialVersionUID = 1L;
	String isSelect, name, type_id;

	public String getIsSelect() {
		return isSelect;
	}

	/**
	 * The parameter is named select but writes the field isSelect.
	 */
	public void setIsSelect(String select) {
		this.isSelect = select;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
}
