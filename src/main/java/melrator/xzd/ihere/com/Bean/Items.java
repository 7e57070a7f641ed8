/*
 * Serializable row combining category fields, an item id and name, a parent id, a teacher_id, a
 * real name and a mobile number; Maintenance holds a list of these.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Items implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * isSelect is a String here, not a boolean as in MeetingType or Rule, so a selection state is
	 * whatever text the caller stores.
	 */
	String cate_id, cate_name, id, isSelect, item_name, mobile_number, parent_id, real_name, teacher_id;

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(String select) {
		this.isSelect = select;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getMobile_number() {
		return mobile_number;
	}

	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}

	/**
	 * parent_id can only be set; no getter reads it back.
	 */
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getTeacher_id() {
		return teacher_id;
	}

	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}
}
