/*
 * Holds a string-to-string HashMap inside one Serializable object, so the whole map can be stored
 * or passed as a single value.
 */
package melrator.xzd.ihere.com.Utils.File;

import java.io.Serializable;
import java.util.HashMap;

public class StringMapHolder implements Serializable {
	private static final long serialVersionUID = -1290008544587512071L;
	HashMap<String, String> map;

	public HashMap<String, String> getMap() {
		return map;
	}

	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}

}
