/*
 * Holds one record with an id, a record name and data_json, a string kept as is: nothing here
 * parses or checks its contents.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Wage implements Serializable {
	private static final long serialVersionUID = 1L;
	String data_json, id, record_name;

	public String getData_json() {
		return data_json;
	}

	public void setData_json(String data_json) {
		this.data_json = data_json;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecord_name() {
		return record_name;
	}

	public void setRecord_name(String record_name) {
		this.record_name = record_name;
	}
}
