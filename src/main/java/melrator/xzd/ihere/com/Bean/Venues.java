/*
 * Holds one record about a place in 23 string fields (place name, building, floor, times, people,
 * status and more) and one list of attachment strings, through getters and setters; it converts
 * nothing, so times, ids and flags stay as text.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class Venues implements Serializable {
	/**
	 * Serializable with a fixed version id; the attachment list must be a serializable
	 * implementation for writing the object to succeed.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Null until set, so callers test it before iterating.
	 */
	List<String> ATTACHMENT_File;
	/**
	 * None of these strings is parsed here: begin_time, end_time, use_time, response_time and
	 * create_time carry no order check, and user_ids is one string rather than a list.
	 */
	String begin_time, building, cate_names, create_time, desc, end_time, environment_hygiene, event_name, field_service, floor, id, mobile_number, person_liables, place_name, real_name, remark, response_time, status, status_text, teaching_place_id, use_time, user_id, user_ids;

	public List<String> getATTACHMENT_File() {
		return ATTACHMENT_File;
	}

	/**
	 * Stores the caller's list without copying it, so later changes to that list show through this
	 * object.
	 */
	public void setATTACHMENT_File(List<String> ATTACHMENT_File) {
		this.ATTACHMENT_File = ATTACHMENT_File;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getCate_names() {
		return cate_names;
	}

	public void setCate_names(String cate_names) {
		this.cate_names = cate_names;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getEnvironment_hygiene() {
		return environment_hygiene;
	}

	public void setEnvironment_hygiene(String environment_hygiene) {
		this.environment_hygiene = environment_hygiene;
	}

	public String getEvent_name() {
		return event_name;
	}

	public void setEvent_name(String event_name) {
		this.event_name = event_name;
	}

	public String getField_service() {
		return field_service;
	}

	public void setField_service(String field_service) {
		this.field_service = field_service;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	/**
	 * id and teaching_place_id are separate strings; setting one does not touch the other.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * mobile_number has a setter but no getter, so it can be filled from data yet not read back
	 * through this class.
	 */
	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}

	public String getPerson_liables() {
		return person_liables;
	}

	public void setPerson_liables(String person_liables) {
		this.person_liables = person_liables;
	}

	public String getPlace_name() {
		return place_name;
	}

	public void setPlace_name(String place_name) {
		this.place_name = place_name;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getResponse_time() {
		return response_time;
	}

	public void setResponse_time(String response_time) {
		this.response_time = response_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * status_text likewise has only a setter; getStatus returns the separate status field, not
	 * this text.
	 */
	public void setStatus_text(String status_text) {
		this.status_text = status_text;
	}

	public String getTeaching_place_id() {
		return teaching_place_id;
	}

	public void setTeaching_place_id(String teaching_place_id) {
		this.teaching_place_id = teaching_place_id;
	}

	public String getUse_time() {
		return use_time;
	}

	public void setUse_time(String use_time) {
		this.use_time = use_time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_ids() {
		return user_ids;
	}

	public void setUser_ids(String user_ids) {
		this.user_ids = user_ids;
	}
}
