/*
 * Serializable holder of three strings with plain getters and setters that neither check nor
 * convert values, so every field stays null until it is set.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import java.io.Serializable;

public class StringTriple implements Serializable {
	/**
	 * A fixed version id lets stored instances still deserialize after changes that keep the field
	 * layout compatible.
	 */
	private static final long serialVersionUID = 1L;
	String first, second, third;

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getThird() {
		return third;
	}

	public void setThird(String third) {
		this.third = third;
	}
}
