/*
 * Serializable record of one contact entry: account, content, mobile number, read flag, student
 * name and two relation fields. Only content, mobile_number and student_name have getters.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class HomeSchoolPerson implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * All values are strings, read_flag included, so its state is compared as text; the
	 * setter-only fields are package-private and readable within this package.
	 */
	String account_id, content, mobile_number, read_flag, student_name, user_relation, user_relation_name;

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMobile_number() {
		return mobile_number;
	}

	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}

	public void setRead_flag(String read_flag) {
		this.read_flag = read_flag;
	}

	public String getStudent_name() {
		return student_name;
	}

	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}

	public void setUser_relation(String user_relation) {
		this.user_relation = user_relation;
	}

	public void setUser_relation_name(String user_relation_name) {
		this.user_relation_name = user_relation_name;
	}
}
