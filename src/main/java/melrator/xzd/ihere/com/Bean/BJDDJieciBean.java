/*
 * Serializable bean filled once through its constructor and read through four getters; it has no
 * setters.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class BJDDJieciBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String begin_time, code, end_time, name;

	/**
	 * The parameter order is code, name, begin_time, end_time, which differs from the field
	 * declaration order, so arguments must follow this signature.
	 */
	public BJDDJieciBean(String code, String name, String begin_time, String end_time) {
		this.code = code;
		this.name = name;
		this.begin_time = begin_time;
		this.end_time = end_time;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public String getCode() {
		return code;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getName() {
		return name;
	}
}
