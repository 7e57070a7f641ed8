/*
 * Serializable bean of nine string fields, with getters for all of them except age and id, which
 * are set-only here. Accessors copy values unchanged, so card and phone values are kept exactly as
 * given, with no formatting or validation.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;
	String age, card_no, card_type, contact_tel, id, name, title, work_addr, work_nature;

	public void setAge(String age) {
		this.age = age;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getCard_type() {
		return card_type;
	}

	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}

	/**
	 * Kept as a string, so leading zeros and a leading plus sign come back unchanged.
	 */
	public String getContact_tel() {
		return contact_tel;
	}

	public void setContact_tel(String contact_tel) {
		this.contact_tel = contact_tel;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWork_addr() {
		return work_addr;
	}

	public void setWork_addr(String work_addr) {
		this.work_addr = work_addr;
	}

	public String getWork_nature() {
		return work_nature;
	}

	public void setWork_nature(String work_nature) {
		this.work_nature = work_nature;
	}
}
