/*
 * Holds sixteen private string fields about one user, with accessors and no validation, so each
 * value is stored exactly as the caller gives it, null included.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * An explicit version id, so adding or removing fields keeps older serialized forms readable,
     * while changing a field's type would not.
     */
    private static final long serialVersionUID = 1L;
    /**
     * chkStr, key, sid and school_name have setters only, so they cannot be read back through this
     * class; serialization still writes them.
     */
    private String chkStr;
    /**
     * encryptPwd and pwd are separate fields; setting one never changes the other.
     */
    private String encryptPwd;
    private String userName;
    private String userId;
    /**
     * teacher_id sits beside userId as a separate value; neither is derived from the other.
     */
    private String teacher_id;
    private String key;
    private String sid;
    private String name;
    private String pwd;
    private String cur_school_year;
    private String cur_school_term;
    private String school_name;
    private String school_type;
    /**
     * user_type_id and userTypeName are stored independently, so whoever sets them keeps them
     * consistent.
     */
    private String user_type_id;
    private String mobile_number;
    private String userTypeName;

    public void setChkStr(String chkStr) {
        this.chkStr = chkStr;
    }

    public String getEncryptPwd() {
        return encryptPwd;
    }

    public void setEncryptPwd(String encryptPwd) {
        this.encryptPwd = encryptPwd;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getCur_school_year() {
        return cur_school_year;
    }

    public void setCur_school_year(String cur_school_year) {
        this.cur_school_year = cur_school_year;
    }

    public String getCur_school_term() {
        return cur_school_term;
    }

    public void setCur_school_term(String cur_school_term) {
        this.cur_school_term = cur_school_term;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getSchool_type() {
        return school_type;
    }

    public void setSchool_type(String school_type) {
        this.school_type = school_type;
    }

    public String getUser_type_id() {
        return user_type_id;
    }

    public void setUser_type_id(String user_type_id) {
        this.user_type_id = user_type_id;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getUserTypeName() {
        return userTypeName;
    }

    public void setUserTypeName(String userTypeName) {
        this.userTypeName = userTypeName;
    }
}
