/*
 * Serializable account entry with id, real name and status, all strings; no fixed set of status
 * values is enforced here, so callers must agree on its text.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class MeetingMSGActBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String account_id, real_name, status;

	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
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
}
