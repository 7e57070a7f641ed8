/*
 * Serializable record of id, event name and remark; only id has a getter, and the other two fields
 * are package-private and set through setters.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class EventType implements Serializable {
	private static final long serialVersionUID = 1L;
	String event_name, id, remark;

	public void setEvent_name(String event_name) {
		this.event_name = event_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
