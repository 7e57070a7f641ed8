/*
 * Named group of EvaluationChild entries; OpenClass keeps a list of these.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class Evaluation implements Serializable {
	private static final long serialVersionUID = 1L;
	List<EvaluationChild> mList;
	String name;

	public List<EvaluationChild> getmList() {
		return mList;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show here too.
	 */
	public void setmList(List<EvaluationChild> mList) {
		this.mList = mList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
