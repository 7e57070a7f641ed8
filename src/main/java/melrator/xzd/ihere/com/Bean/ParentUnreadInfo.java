/*
 * Holds one parent account's read state: account id, student name, mobile number, relation code
 * and relation name, and a read flag. All are Strings passed through their accessors unchanged.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

/**
 * 首页切换家长查看未读信息，显示所有家长的未读信息
 */
public class ParentUnreadInfo implements Serializable {
    private static final long serialVersionUID = 162129982456488898L;

    String account_id;

    String student_name;

    String mobile_number;

    String user_relation;

    String user_relation_name;

    /**
     * Stored as text and never derived here, so callers decide which strings mean read or unread
     * and must handle null before comparing.
     */
    String read_flag;

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getUser_relation() {
        return user_relation;
    }

    public void setUser_relation(String user_relation) {
        this.user_relation = user_relation;
    }

    public String getUser_relation_name() {
        return user_relation_name;
    }

    public void setUser_relation_name(String user_relation_name) {
        this.user_relation_name = user_relation_name;
    }

    public String getRead_flag() {
        return read_flag;
    }

    public void setRead_flag(String read_flag) {
        this.read_flag = read_flag;
    }

}
