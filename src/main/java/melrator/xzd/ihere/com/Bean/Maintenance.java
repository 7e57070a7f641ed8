/*
 * Serializable category node with the same id, name, mobile, parent and teacher fields as Items,
 * plus a list of Items beneath it. Only cate_name and mList have getters; the other fields are
 * readable only within this package.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class Maintenance implements Serializable {
	private static final long serialVersionUID = 1L;
	String cate_id, cate_name, id, mobile_number, parent_id, real_name, teacher_id;
	List<Items> mList;

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Items> getmList() {
		return mList;
	}

	/**
	 * The list is stored by reference, so edits made through getmList change the caller's list
	 * too.
	 */
	public void setmList(List<Items> mList) {
		this.mList = mList;
	}

	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}
}
