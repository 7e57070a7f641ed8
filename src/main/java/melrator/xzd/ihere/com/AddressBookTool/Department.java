/*
 * Serializable holder for one department: an id, a display name, its list of Contact2 members and
 * a few string and boolean flags, with status starting at "0".
 */
package melrator.xzd.ihere.com.AddressBookTool;

import java.io.Serializable;
import java.util.List;

public class Department implements Serializable, Cloneable{
	
	private static final long serialVersionUID = -8247347325829775690L;
	String id;
	String name;
	List<Contact2> members;
	boolean expanded;
	String status = "0";
	String selected;
	String note;
	
	@Override
	public Object clone() {
		Department d = null;
		try{
			d = (Department)super.clone();
		}catch(CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	public boolean isExpanded() {
		return expanded;
	}
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	public String getSelected() {
		return selected;
	}
	public void setSelected(String selected) {
		this.selected = selected;
	}
	public void setNote(String note) {
		this.note = note;
	}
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
	public List<Contact2> getMembers() {
		return members;
	}
	public void setMembers(List<Contact2> members) {
		this.members = members;
	}
}
