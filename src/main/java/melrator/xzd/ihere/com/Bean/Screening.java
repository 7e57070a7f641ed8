/*
 * Groups a list of Conditions under a type_name and key; the class has only the default
 * constructor, so all three fields start null until set.
 */
package melrator.xzd.ihere.com.Bean;

import java.util.List;

public class Screening {
	String type_name, key;
	List<Conditions> mList;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public List<Conditions> getmList() {
		return mList;
	}

	public void setmList(List<Conditions> mList) {
		this.mList = mList;
	}

}
