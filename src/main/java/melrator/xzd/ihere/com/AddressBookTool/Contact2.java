package melrator.xzd.ihere.com.AddressBookTool;

import java.io.Serializable;

public class Contact2 implements Serializable {
	private static final long serialVersionUID = 1L;
	String avatar, checked = "0", deptId, deptName, deptTag, extra, fax, id, industryNo, mobile, mobileNumber, name, organization, phone, picName, remark, sex, sortKey, teacherId, teacherName, title, userId;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getChecked() {
		return checked;
	}

	public String getSelectState() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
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

	public void setIndustryNo(String industryNo) {
		this.industryNo = industryNo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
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

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
