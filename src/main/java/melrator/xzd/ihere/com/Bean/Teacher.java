/*
 * Serializable record of one staff member's profile: about fifty text fields plus two lists, each
 * read and written through a getter/setter pair that copies the value with no checks. Every text
 * field starts as an empty string, so an unset field reads as "" rather than null, while the two
 * lists start as null until their setters run. Setters store exactly what they receive, including
 * null, and the list getters hand back the stored reference itself. A caller that edits a returned
 * list therefore changes this object's state.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class Teacher implements Serializable{

	/**
	 * Fixed serialVersionUID: instances serialized earlier stay readable as long as the field set
	 * stays compatible; changing this value makes them fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2209375500055794026L;
	
	/**
	 * Fields are package-private, so classes in this package can bypass the setters. Dates, ages,
	 * flags and phone numbers are all held as text, and none is parsed or validated here. The ""
	 * defaults only hold until a setter passes null, so callers should still null-check.
	 */
	String teacher_id="",user_id="",sort_no="",mobile_number="",
			pic_name="",industry_no="",	teacher_name="",teacher_old_name="",
			teacher_image="",age="",sex="",	political_landscape="",	health="",
			date_birth="",place_birth="",nationality="",document_type="",
			document_num="",native_place="",national="",home_address="",
			marital_status="",admission_time="",work_time="",post_status="",
			staff_source="",teaching_staff_category="",whether_at="",employ_persons="",
			sign_contract="",is_full="",is_education="",is_certificate="",
			ability_apply="",is_normal="",is_participate="",participate_start_time="",
			participate_end_time="",is_special_teacher="",is_backbone_teachers="",
			is_psychological_teachers="",phone1="",phone2="",fixed_telephone="",
			e_mail="",wx="",qq="",expired_date="",specialty="",motto="",
	        picdir = "";
	
	/**
	 * No initializer, so getDept_list returns null until setDept_list runs and callers must
	 * null-check before iterating; for the whole object to serialize, the stored list and its
	 * elements must be serializable.
	 */
	List<DeptOffice> dept_list;
	/**
	 * Same rules as dept_list: null until set, and it must hold serializable content for this
	 * object to serialize.
	 */
	List<Options> life_photos;
	
	
	/**
	 * Each plain getter returns the field as stored, which is "" for a field never set and null if
	 * a setter was given null.
	 */
	public String getMobile_number() {
		return mobile_number;
	}
	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}
	public String getPic_name() {
		return pic_name;
	}
	public void setPic_name(String pic_name) {
		this.pic_name = pic_name;
	}
	public String getSort_no() {
		return sort_no;
	}
	public void setSort_no(String sort_no) {
		this.sort_no = sort_no;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	/**
	 * The expiry is text, and no comparison with the current date happens here.
	 */
	public String getExpired_date() {
		return expired_date;
	}
	public void setExpired_date(String expired_date) {
		this.expired_date = expired_date;
	}
	/**
	 * age is text, so arithmetic needs parsing, which fails on the "" default as well as on
	 * non-numeric input.
	 */
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	/**
	 * Returns the stored list itself, not a copy, so adding to or removing from it changes this
	 * teacher's photos.
	 */
	public List<Options> getLife_photos() {
		return life_photos;
	}
	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list show up
	 * here too.
	 */
	public void setLife_photos(List<Options> life_photos) {
		this.life_photos = life_photos;
	}
	public String getPicdir() {
		return picdir;
	}
	public void setPicdir(String picdir) {
		this.picdir = picdir;
	}
	/**
	 * Returns the live list or null; callers must not assume an empty list when nothing was set.
	 */
	public List<DeptOffice> getDept_list() {
		return dept_list;
	}
	/**
	 * Stores the reference as given and does not copy or filter it, so duplicates and null
	 * elements pass through.
	 */
	public void setDept_list(List<DeptOffice> dept_list) {
		this.dept_list = dept_list;
	}


	public String getIndustry_no() {
		return industry_no;
	}
	public void setIndustry_no(String industry_no) {
		this.industry_no = industry_no;
	}
	public String getTeacher_id() {
		return teacher_id;
	}
	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}
	public String getTeacher_name() {
		return teacher_name;
	}
	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}
	public String getTeacher_old_name() {
		return teacher_old_name;
	}
	public void setTeacher_old_name(String teacher_old_name) {
		this.teacher_old_name = teacher_old_name;
	}
	public String getTeacher_image() {
		return teacher_image;
	}
	public void setTeacher_image(String teacher_image) {
		this.teacher_image = teacher_image;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getPolitical_landscape() {
		return political_landscape;
	}
	public void setPolitical_landscape(String political_landscape) {
		this.political_landscape = political_landscape;
	}
	public String getHealth() {
		return health;
	}
	public void setHealth(String health) {
		this.health = health;
	}
	public String getDate_birth() {
		return date_birth;
	}
	public void setDate_birth(String date_birth) {
		this.date_birth = date_birth;
	}
	public String getPlace_birth() {
		return place_birth;
	}
	public void setPlace_birth(String place_birth) {
		this.place_birth = place_birth;
	}
	public String getNationality() {
		return nationality;
	}
	public void setNationality(String nationality) {
		this.nationality = nationality;
	}
	public String getDocument_type() {
		return document_type;
	}
	public void setDocument_type(String document_type) {
		this.document_type = document_type;
	}
	public String getDocument_num() {
		return document_num;
	}
	public void setDocument_num(String document_num) {
		this.document_num = document_num;
	}
	public String getNative_place() {
		return native_place;
	}
	public void setNative_place(String native_place) {
		this.native_place = native_place;
	}
	public String getNational() {
		return national;
	}
	public void setNational(String national) {
		this.national = national;
	}
	public String getHome_address() {
		return home_address;
	}
	public void setHome_address(String home_address) {
		this.home_address = home_address;
	}
	public String getMarital_status() {
		return marital_status;
	}
	public void setMarital_status(String marital_status) {
		this.marital_status = marital_status;
	}
	public String getAdmission_time() {
		return admission_time;
	}
	public void setAdmission_time(String admission_time) {
		this.admission_time = admission_time;
	}
	public String getWork_time() {
		return work_time;
	}
	public void setWork_time(String work_time) {
		this.work_time = work_time;
	}
	public String getPost_status() {
		return post_status;
	}
	public void setPost_status(String post_status) {
		this.post_status = post_status;
	}
	public String getStaff_source() {
		return staff_source;
	}
	public void setStaff_source(String staff_source) {
		this.staff_source = staff_source;
	}
	public String getTeaching_staff_category() {
		return teaching_staff_category;
	}
	public void setTeaching_staff_category(String teaching_staff_category) {
		this.teaching_staff_category = teaching_staff_category;
	}
	public String getWhether_at() {
		return whether_at;
	}
	public void setWhether_at(String whether_at) {
		this.whether_at = whether_at;
	}
	public String getEmploy_persons() {
		return employ_persons;
	}
	public void setEmploy_persons(String employ_persons) {
		this.employ_persons = employ_persons;
	}
	public String getSign_contract() {
		return sign_contract;
	}
	public void setSign_contract(String sign_contract) {
		this.sign_contract = sign_contract;
	}
	/**
	 * Flag fields such as is_full are strings, and this class does no conversion to boolean;
	 * callers compare the text and must treat "" as unset.
	 */
	public String getIs_full() {
		return is_full;
	}
	public void setIs_full(String is_full) {
		this.is_full = is_full;
	}
	public String getIs_education() {
		return is_education;
	}
	public void setIs_education(String is_education) {
		this.is_education = is_education;
	}
	public String getIs_certificate() {
		return is_certificate;
	}
	public void setIs_certificate(String is_certificate) {
		this.is_certificate = is_certificate;
	}
	public String getAbility_apply() {
		return ability_apply;
	}
	public void setAbility_apply(String ability_apply) {
		this.ability_apply = ability_apply;
	}
	public String getIs_normal() {
		return is_normal;
	}
	public void setIs_normal(String is_normal) {
		this.is_normal = is_normal;
	}
	public String getIs_participate() {
		return is_participate;
	}
	public void setIs_participate(String is_participate) {
		this.is_participate = is_participate;
	}
	/**
	 * Start and end times are independent strings, and nothing checks that the end follows the
	 * start or that both are present.
	 */
	public String getParticipate_start_time() {
		return participate_start_time;
	}
	public void setParticipate_start_time(String participate_start_time) {
		this.participate_start_time = participate_start_time;
	}
	public String getParticipate_end_time() {
		return participate_end_time;
	}
	public void setParticipate_end_time(String participate_end_time) {
		this.participate_end_time = participate_end_time;
	}
	public String getIs_special_teacher() {
		return is_special_teacher;
	}
	public void setIs_special_teacher(String is_special_teacher) {
		this.is_special_teacher = is_special_teacher;
	}
	public String getIs_backbone_teachers() {
		return is_backbone_teachers;
	}
	public void setIs_backbone_teachers(String is_backbone_teachers) {
		this.is_backbone_teachers = is_backbone_teachers;
	}
	public String getIs_psychological_teachers() {
		return is_psychological_teachers;
	}
	public void setIs_psychological_teachers(String is_psychological_teachers) {
		this.is_psychological_teachers = is_psychological_teachers;
	}
	/**
	 * Contact fields accept any text; there is no format check on phone numbers, e-mail or account
	 * ids.
	 */
	public String getPhone1() {
		return phone1;
	}
	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}
	public String getPhone2() {
		return phone2;
	}
	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}
	public String getFixed_telephone() {
		return fixed_telephone;
	}
	public void setFixed_telephone(String fixed_telephone) {
		this.fixed_telephone = fixed_telephone;
	}
	public String getE_mail() {
		return e_mail;
	}
	public void setE_mail(String e_mail) {
		this.e_mail = e_mail;
	}
	public String getWx() {
		return wx;
	}
	public void setWx(String wx) {
		this.wx = wx;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getSpecialty() {
		return specialty;
	}
	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}
	public String getMotto() {
		return motto;
	}
	public void setMotto(String motto) {
		this.motto = motto;
	}
	
}
