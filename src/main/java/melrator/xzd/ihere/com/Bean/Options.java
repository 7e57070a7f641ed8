/*
 * Serializable id and name pair, both strings set and read without checks and null until set.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Options implements Serializable {
	private static final long serialVersionUID = 1L;
	String id, name;

	public String getId() {
		return id;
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
}
