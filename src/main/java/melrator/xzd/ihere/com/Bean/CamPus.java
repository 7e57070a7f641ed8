/*
 * Holds one notice record entirely as strings, including the send time and the active flag, with
 * plain accessors and no logic; unlike several neighbouring beans, it does not implement
 * Serializable.
 */
package melrator.xzd.ihere.com.Bean;

public class CamPus {
    String notify_id;
    String send_user_id;
    String msg_title;
    String msg;
    String dept_name;
    String send_time;
    String active_flag;
    String class_id;

    public String getNotify_id() {
        return notify_id;
    }

    public void setNotify_id(String notify_id) {
        this.notify_id = notify_id;
    }

    public String getSend_user_id() {
        return send_user_id;
    }

    public void setSend_user_id(String send_user_id) {
        this.send_user_id = send_user_id;
    }

    public String getMsg_title() {
        return msg_title;
    }

    public void setMsg_title(String msg_title) {
        this.msg_title = msg_title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDept_name() {
        return dept_name;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public String getSend_time() {
        return send_time;
    }

    /**
     * send_time is kept as text, so any ordering or date comparison must be done by the caller
     * after parsing it.
     */
    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getActive_flag() {
        return active_flag;
    }

    /**
     * active_flag is a string, so callers compare it by value rather than testing it as a boolean.
     */
    public void setActive_flag(String active_flag) {
        this.active_flag = active_flag;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }
}
