/*
 * Holds one message: id, title, content, creation and display times, sender real name, a read
 * flag, a platform extension string, a module id and top values. All fields are Strings passed
 * through their accessors unchanged and start as null.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Msg implements Serializable {

    private static final long serialVersionUID = 2119371499691679256L;
    /**
     * Seven Strings share one declaration. isRead here is text, unlike the int isRead in
     * HomeSchoolBean, so it is compared as a string, not as a number.
     */
    String message_id, title, content, createdate, real_name, isRead, datetime;
    String platform_extend;
    String module_id;
    /**
     * top and top_time are set independently, and nothing here keeps top_time in step with top.
     */
    String top;
    String top_time;

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getTop_time() {
        return top_time;
    }

    public void setTop_time(String top_time) {
        this.top_time = top_time;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getPlatform_extend() {
        return platform_extend;
    }

    public void setPlatform_extend(String platform_extend) {
        this.platform_extend = platform_extend;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

}
