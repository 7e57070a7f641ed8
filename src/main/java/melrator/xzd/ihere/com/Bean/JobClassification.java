/*
 * Named group of Position entries; the setter keeps the caller's list rather than a copy, so edits
 * on either side are shared.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class JobClassification implements Serializable {
	private static final long serialVersionUID = 1L;
	List<Position> mList;
	String name;

	public List<Position> getmList() {
		return mList;
	}

	public void setmList(List<Position> mList) {
		this.mList = mList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
