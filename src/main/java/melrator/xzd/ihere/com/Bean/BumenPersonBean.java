/*
 * Carries one staff member's identity, contact and avatar fields plus two int check flags and a
 * public boolean selection flag; it only stores these values.
 */
package melrator.xzd.ihere.com.Bean;

public class BumenPersonBean {
    private String teacher_id;//老师id
    private String teacher_name;//老师名字
    private String industry_no;//科室
    private String user_id;//用户id
    private String sort_no;
    private String mobile_number;//电话号码
    private String sex;//性别
    private String pic_name;//头像地址
    /**
     * ischeck and shortIscheck are ints rather than booleans, so any int value is accepted; both
     * default to 0.
     */
    private int ischeck;
    private int shortIscheck;
    /**
     * isselect is public and has no accessors, so callers read and set it directly; it defaults to
     * false, and no constructor sets it.
     */
    public boolean isselect;

    /**
     * Leaves every string null and both ints 0.
     */
    public BumenPersonBean() {
    }

    /**
     * Fills the nine parameters in order, storing them as given, null included; shortIscheck stays
     * 0 and isselect stays false, so set those afterwards if needed.
     */
    public BumenPersonBean(String teacher_id, String teacher_name, String industry_no, String user_id, String sort_no, String mobile_number, String sex, String pic_name, int ischeck) {
        this.teacher_id = teacher_id;
        this.teacher_name = teacher_name;
        this.industry_no = industry_no;
        this.user_id = user_id;
        this.sort_no = sort_no;
        this.mobile_number = mobile_number;
        this.sex = sex;
        this.pic_name = pic_name;
        this.ischeck = ischeck;
    }

    public int getShortIscheck() {
        return shortIscheck;
    }

    public void setShortIscheck(int shortIscheck) {
        this.shortIscheck = shortIscheck;
    }

    public int getIscheck() {
        return ischeck;
    }

    public void setIscheck(int ischeck) {
        this.ischeck = ischeck;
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

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSort_no() {
        return sort_no;
    }

    public void setSort_no(String sort_no) {
        this.sort_no = sort_no;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPic_name() {
        return pic_name;
    }

    public void setPic_name(String pic_name) {
        this.pic_name = pic_name;
    }
}
