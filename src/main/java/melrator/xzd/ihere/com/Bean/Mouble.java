/*
 * Describes one function module entry: its target action, two pictures with matching int resource
 * ids, display grouping and ordering, platform, status and URL data. Every accessor stores or
 * returns its field unchanged, and nothing here links a Drawable to its resource id or checks the
 * value codes noted on the fields. Moubles groups these entries by display group.
 */
package melrator.xzd.ihere.com.Bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class Mouble implements Serializable {
	/**
	 * Fixed serialization version; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -7502048672832111377L;
	private String action;// 跳转到的类
	/**
	 * picture with rid and pictures with rids form two parallel slots, each a Drawable plus an int
	 * id. Setting one member of a pair leaves the other unchanged.
	 */
	private Drawable picture;
	private Drawable pictures;
	/**
	 * The int fields start at 0 when never set, while the String fields start as null, so 0 and
	 * null are what a reader sees for unset values.
	 */
	private int rid;
	private int rids;
	/**
	 * The String mouble_id and the int id are separate fields with their own accessors; setting
	 * one does not update the other.
	 */
	String mouble_id;
	int id;// 功能模块id
	int platform;// 所属平台

	String function_type_id;// 模块Logo类型ID（0表示app/1表示部落客 2表示此处只出现文本，不选择logo
	String module_type;// 所属图片所在ID
	String module_place;// 所属图片位置ID
	String module_name;// 模块名称
	String module_logo;// 功能模块Logo（简化版）
	/**
	 * Order values are strings, so a text comparison would put "10" before "9"; numeric ordering
	 * needs parsing first.
	 */
	String display_module;// 此功能模块的显示顺序
	String display_order;// 此功能模块的优先顺序
	String display_group;// 显示分组
	String adr_class_name;// android该功能模块跳转类名
	String module_object;// 0管理者 1老师 2家长
	/**
	 * Held as an int while most other codes here are Strings, so comparisons on it are numeric
	 * rather than textual.
	 */
	int status;// 0:停用 1:启用
	String create_date;// 出处时间
	String last_update_time;// 修改时间（精确到秒）
	String disable_desc;// 停用原因描述
	String summary;// 摘要

	String module_url;// 访问URL（JS模块对应的URL）

	String is_judge_auth;// 是否判断授权（0:不判断 1:判断）

	String text_closed;// 提示信息

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public String getModule_name() {
		return module_name;
	}

	public void setModule_name(String module_name) {
		this.module_name = module_name;
	}

	public String getModule_logo() {
		return module_logo;
	}

	public void setModule_logo(String module_logo) {
		this.module_logo = module_logo;
	}

	public String getAdr_class_name() {
		return adr_class_name;
	}

	public void setAdr_class_name(String adr_class_name) {
		this.adr_class_name = adr_class_name;
	}

	public String getFunction_type_id() {
		return function_type_id;
	}

	public void setFunction_type_id(String function_type_id) {
		this.function_type_id = function_type_id;
	}

	public String getDisplay_module() {
		return display_module;
	}

	public void setDisplay_module(String display_module) {
		this.display_module = display_module;
	}

	public String getDisplay_order() {
		return display_order;
	}

	public void setDisplay_order(String display_order) {
		this.display_order = display_order;
	}

	public String getDisplay_group() {
		return display_group;
	}

	public void setDisplay_group(String display_group) {
		this.display_group = display_group;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getLast_update_time() {
		return last_update_time;
	}

	public void setLast_update_time(String last_update_time) {
		this.last_update_time = last_update_time;
	}

	public String getDisable_desc() {
		return disable_desc;
	}

	public void setDisable_desc(String disable_desc) {
		this.disable_desc = disable_desc;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getIs_judge_auth() {
		return is_judge_auth;
	}

	public void setIs_judge_auth(String is_judge_auth) {
		this.is_judge_auth = is_judge_auth;
	}

	public Drawable getPicture() {
		return picture;
	}

	public void setPicture(Drawable picture) {
		this.picture = picture;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public Drawable getPictures() {
		return pictures;
	}

	public void setPictures(Drawable pictures) {
		this.pictures = pictures;
	}

	public int getRids() {
		return rids;
	}

	public void setRids(int rids) {
		this.rids = rids;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getModule_type() {
		return module_type;
	}

	public void setModule_type(String module_type) {
		this.module_type = module_type;
	}

	public String getModule_place() {
		return module_place;
	}

	public void setModule_place(String module_place) {
		this.module_place = module_place;
	}

	public String getModule_url() {
		return module_url;
	}

	public void setModule_url(String module_url) {
		this.module_url = module_url;
	}

	public String getModule_object() {
		return module_object;
	}

	public void setModule_object(String module_object) {
		this.module_object = module_object;
	}

	public String getText_closed() {
		return text_closed;
	}

	public void setText_closed(String text_closed) {
		this.text_closed = text_closed;
	}

	public String getMouble_id() {
		return mouble_id;
	}

	public void setMouble_id(String mouble_id) {
		this.mouble_id = mouble_id;
	}

}
