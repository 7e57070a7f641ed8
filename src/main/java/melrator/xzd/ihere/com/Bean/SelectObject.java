/*
 * Serializable grade-level option with an id, a name, a selection flag and a list of SelectClass
 * entries.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class SelectObject implements Serializable {
	private static final long serialVersionUID = 1L;
	String grade_id, name;
	boolean isSelect;
	List<SelectClass> mList;

	public String getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}

	public boolean isSelect() {
		return isSelect;
	}

	/**
	 * Sets only this object's flag; the SelectClass flags in mList stay unchanged, so callers must
	 * keep group and child selection in sync.
	 */
	public void setSelect(boolean select) {
		this.isSelect = select;
	}

	public List<SelectClass> getmList() {
		return mList;
	}

	public void setmList(List<SelectClass> mList) {
		this.mList = mList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
