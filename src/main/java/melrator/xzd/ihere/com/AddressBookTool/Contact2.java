/*
 * A serializable contact record with thirteen string fields, written under two naming schemes.
 * Several accessor names reach the same field, so whichever setter runs last wins, and each getter
 * returns that value under both names. checked starts as "0". deptTag and extra have setters but
 * no getters.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import java.io.Serializable;

public class Contact2 implements Serializable {
	/**
	 * A fixed serialVersionUID lets Java serialization read an instance back without checking a
	 * computed class hash.
	 */
	private static final long serialVersionUID = 1L;
	// AddressBookAct fills id, name, phone, title, fax and mobile; RadioPersonAct the same values under the
	// teacher/dept names, which stand for these fields: teacherId = id, teacherName = name, mobileNumber = phone,
	// userId = title, deptId = fax, deptName = mobile, sex = sortKey, industryNo = organization, picName = remark.
	String avatar, checked = "0", deptTag, extra, fax, id, mobile, name, organization, phone, remark, sortKey, title;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getChecked() {
		return checked;
	}

	/**
	 * Returns the same checked value as getChecked.
	 */
	public String getSelectState() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	/**
	 * Reads fax, so setFax and setDeptId overwrite each other.
	 */
	public String getDeptId() {
		return fax;
	}

	public void setDeptId(String deptId) {
		this.fax = deptId;
	}

	/**
	 * Writes mobile: after setMobile("a") and then setDeptName("b"), getMobile returns "b".
	 */
	public void setDeptName(String deptName) {
		this.mobile = deptName;
	}

	public void setDeptTag(String deptTag) {
		this.deptTag = deptTag;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * setIndustryNo and setOrganization write the same field, and no getter reads it.
	 */
	public void setIndustryNo(String industryNo) {
		this.organization = industryNo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMobileNumber(String mobileNumber) {
		this.phone = mobileNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * setPicName and setRemark write the same field, and no getter reads it.
	 */
	public void setPicName(String picName) {
		this.remark = picName;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * setSex and setSortKey write the same field, and no getter reads it.
	 */
	public void setSex(String sex) {
		this.sortKey = sex;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * Reads id, the same value getId returns.
	 */
	public String getTeacherId() {
		return id;
	}

	public void setTeacherId(String teacherId) {
		this.id = teacherId;
	}

	public String getTeacherName() {
		return name;
	}

	public void setTeacherName(String teacherName) {
		this.name = teacherName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Writes title, so getTitle returns the user id once this is called.
	 */
	public void setUserId(String userId) {
		this.title = userId;
	}
}
