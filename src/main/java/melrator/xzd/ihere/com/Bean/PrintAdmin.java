/*
 * Pairs a dept_tag string with a list of SelectDepartment entries; writing this object also
 * serializes that list, so its elements must be serializable too.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class PrintAdmin  implements Serializable{
	private static final long serialVersionUID = 522125230060210791L;
	String dept_tag;
	List<SelectDepartment> mList;
	public String getDept_tag() {
		return dept_tag;
	}
	public void setDept_tag(String dept_tag) {
		this.dept_tag = dept_tag;
	}
	public List<SelectDepartment> getmList() {
		return mList;
	}
	public void setmList(List<SelectDepartment> mList) {
		this.mList = mList;
	}
}
