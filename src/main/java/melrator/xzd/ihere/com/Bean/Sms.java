/*
 * Holds one message record as nine string fields with getters and setters, and converts or checks
 * nothing itself; being Serializable, an instance can be written by Java serialization, for
 * example as an Intent extra.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Sms implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * All fields are package-private strings, null until set, dates and status included;
	 * createdate and user_id_fk have setters but no getters here, so they are read back only
	 * through serialization or same-package code.
	 */
	String account_id, content, content_id, content_title, createdate, mobile_number, real_name, status, user_id_fk;

	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getContent_title() {
		return content_title;
	}

	public void setContent_title(String content_title) {
		this.content_title = content_title;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getMobile_number() {
		return mobile_number;
	}

	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUser_id_fk(String user_id_fk) {
		this.user_id_fk = user_id_fk;
	}
}
