/*
 * Serializable bean of five string fields; picurl, sort and type can be read back, while
 * ATTACHMENT_ID and id only have setters.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Attachment implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts null until its setter runs.
	 */
	String ATTACHMENT_ID, id, picurl, sort, type;

	public void setATTACHMENT_ID(String ATTACHMENT_ID) {
		this.ATTACHMENT_ID = ATTACHMENT_ID;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
