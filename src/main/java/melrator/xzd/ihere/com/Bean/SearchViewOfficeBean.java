/*
 * Serializable office entry keyed by account, teacher and office ids, with only office_name
 * exposed through a getter.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class SearchViewOfficeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String account_id, office_id, office_name, teacher_id;

	/**
	 * Needed because declaring the four-argument constructor removes the implicit default one;
	 * every field stays null.
	 */
	public SearchViewOfficeBean() {
	}

	/**
	 * Parameter order is account_id, teacher_id, office_id, office_name, which differs from the
	 * field declaration order, so teacher_id goes second.
	 */
	public SearchViewOfficeBean(String account_id, String teacher_id, String office_id, String office_name) {
		this.account_id = account_id;
		this.teacher_id = teacher_id;
		this.office_id = office_id;
		this.office_name = office_name;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public void setOffice_id(String office_id) {
		this.office_id = office_id;
	}

	public String getOffice_name() {
		return office_name;
	}

	public void setOffice_name(String office_name) {
		this.office_name = office_name;
	}

	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}
}
