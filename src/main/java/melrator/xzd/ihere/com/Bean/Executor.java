/*
 * Serializable pair of real name and mobile number, both stored as given strings with no format or
 * null check.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Executor implements Serializable {
	private static final long serialVersionUID = 1L;
	String mobile_number, real_name;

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
}
