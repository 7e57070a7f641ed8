/*
 * Serializable record of range_id, title and visible; visible is a String rather than a boolean,
 * so callers must compare its text instead of testing a flag.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class FenShuDuan implements Serializable {
	private static final long serialVersionUID = 1L;
	String range_id, title, visible;

	public String getRange_id() {
		return range_id;
	}

	public void setRange_id(String range_id) {
		this.range_id = range_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}
}
