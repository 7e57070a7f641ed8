/*
 * Holds a title, a count and a name list, all as strings, with plain accessors. The count is never
 * parsed, and the names sit in one string, so any splitting into names is left to the caller.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class CurrentAttendance implements Serializable {
    /**
     * 标题
     */
    String title;
    /**
     * 数量
     */
    String num_text;
    /**
     * 名字列表
     */
    String name_list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNum_text() {
        return num_text;
    }

    public void setNum_text(String num_text) {
        this.num_text = num_text;
    }

    public String getName_list() {
        return name_list;
    }

    public void setName_list(String name_list) {
        this.name_list = name_list;
    }
}
