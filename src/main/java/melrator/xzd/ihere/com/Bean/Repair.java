/*
 * Serializable repair record with category, place, requester, contact, status and timing fields, a
 * list of attachment strings and a list of StatusLog entries. Every scalar is a String, send_sms
 * and status included. Setters store values without checks, and both lists are kept by reference.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class Repair implements Serializable {
	private static final long serialVersionUID = 1L;
	List<String> ATTACHMENT_File;
	/**
	 * mobile and mobile_number are different fields, as are id and pid, and cate_name and
	 * P_cate_name; each pair is set separately.
	 */
	String P_cate_name, building, cate_id, cate_name, create_time, description, floor, id, mobile, mobile_number, pid, place, real_name, repair_name, repair_number, send_sms, status, teacher_id, teaching_place_id, update_time, user_id, user_type_id, user_type_text;
	List<StatusLog> statusList;

	/**
	 * Returns the stored attachment list itself, or null if it was never set.
	 */
	public List<String> getATTACHMENT_File() {
		return ATTACHMENT_File;
	}

	public void setATTACHMENT_File(List<String> ATTACHMENT_File) {
		this.ATTACHMENT_File = ATTACHMENT_File;
	}

	public String getP_cate_name() {
		return P_cate_name;
	}

	public void setP_cate_name(String P_cate_name) {
		this.P_cate_name = P_cate_name;
	}

	/**
	 * building and floor have setters only; place has both, and none of the three is derived from
	 * another.
	 */
	public void setBuilding(String building) {
		this.building = building;
	}

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Sets only mobile; getMobile_number reads the other field, so a value set here is not
	 * returned by it.
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile_number() {
		return mobile_number;
	}

	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getRepair_name() {
		return repair_name;
	}

	public void setRepair_name(String repair_name) {
		this.repair_name = repair_name;
	}

	public String getRepair_number() {
		return repair_number;
	}

	public void setRepair_number(String repair_number) {
		this.repair_number = repair_number;
	}

	/**
	 * send_sms is a string flag; any value, empty included, is stored as is, so callers compare
	 * its text.
	 */
	public String getSend_sms() {
		return send_sms;
	}

	public void setSend_sms(String send_sms) {
		this.send_sms = send_sms;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns the StatusLog list as set; changes through it affect the same list the caller passed
	 * in.
	 */
	public List<StatusLog> getStatusList() {
		return statusList;
	}

	public void setStatusList(List<StatusLog> statusList) {
		this.statusList = statusList;
	}

	public String getTeacher_id() {
		return teacher_id;
	}

	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}

	public String getTeaching_place_id() {
		return teaching_place_id;
	}

	public void setTeaching_place_id(String teaching_place_id) {
		this.teaching_place_id = teaching_place_id;
	}

	/**
	 * update_time has no getter while create_time does; the two are set independently.
	 */
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * user_type_id is write-only here; user_type_text is read separately and is not derived from
	 * it.
	 */
	public void setUser_type_id(String user_type_id) {
		this.user_type_id = user_type_id;
	}

	public String getUser_type_text() {
		return user_type_text;
	}

	public void setUser_type_text(String user_type_text) {
		this.user_type_text = user_type_text;
	}
}
