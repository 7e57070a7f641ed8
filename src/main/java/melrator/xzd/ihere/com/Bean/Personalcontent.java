/*
 * Holds one contact entry: initial letter, department, phone, two ids, name, industry_no, sex,
 * sort_no and picture name, plus two selection flags. The int ischeck and the public boolean
 * isselect are independent of each other, and no code here keeps them in step. The no-arg
 * constructor leaves every String null, ischeck 0 and isselect false, so fields are then filled
 * through setters.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Personalcontent implements Serializable{


	/**
	 * Fixed serialization id; changing it makes previously serialized instances fail to read back
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 5018738888764901212L;
	private String   letter; //首字母
    private String dept_name; //老师所属部门
    private String mobile_number;  //老师电话号
    private String user_id; //老师ID
    private String teacher_id;
    private String teacher_name; //老师名字
    private String industry_no;
    private String sex;       //老师性别
    private String sort_no;
    /**
     * Kept as an int, not a boolean, and no range is enforced, so any int can be stored.
     */
    private int ischeck;      //是否被选中
    private String pic_name;	//老师头像名字
    /**
     * Public field with no accessor, written and read directly; neither constructor sets it, so it
     * starts false.
     */
    public boolean isselect;

    public Personalcontent() {}

	/**
	 * Sets every field except isselect. Parameter order is not field order: pic_name comes before
	 * ischeck at the end, so positional callers must follow this list.
	 */
	public Personalcontent(String letter, String dept_name,
			String mobile_number, String user_id, String teacher_id,
			String teacher_name, String industry_no, String sex,
			String sort_no, String pic_name, int ischeck) {
		super();
		this.letter = letter;
		this.dept_name = dept_name;
		this.mobile_number = mobile_number;
		this.user_id = user_id;
		this.teacher_id = teacher_id;
		this.teacher_name = teacher_name;
		this.industry_no = industry_no;
		this.sex = sex;
		this.sort_no = sort_no;
		this.pic_name = pic_name;
		this.ischeck = ischeck;
	}


	public int getIscheck() {
		return ischeck;
	}

	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}

	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getDept_name() {
		return dept_name;
	}
	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}

	public String getMobile_number() {
		return mobile_number;
	}
	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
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

	public String getIndustry_no() {
		return industry_no;
	}
	public void setIndustry_no(String industry_no) {
		this.industry_no = industry_no;
	}

	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSort_no() {
		return sort_no;
	}
	public void setSort_no(String sort_no) {
		this.sort_no = sort_no;
	}
	public String getPic_name() {
		return pic_name;
	}
	public void setPic_name(String pic_name) {
		this.pic_name = pic_name;
	}
	
	
    
    
    
}
