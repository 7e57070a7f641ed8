/*
 * Holds one option: an id, its text and an isSelect flag that starts false and changes only
 * through setSelect.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Status implements Serializable {
	private static final long serialVersionUID = 1L;
	String id, text;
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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
