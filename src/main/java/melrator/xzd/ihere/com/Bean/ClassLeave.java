/*
 * Groups a list of Leave entries under one title, serializable as a unit.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class ClassLeave implements Serializable {
    private static final long serialVersionUID = -1070826557449060235L;
    /**
     * 标题名称
     */
    String title_name;

    /**
     * mList is null until set, and serializing a ClassLeave writes the list with it.
     */
    List<Leave> mList;

    public String getTitle_name() {
        return title_name;
    }

    public void setTitle_name(String title_name) {
        this.title_name = title_name;
    }

    public List<Leave> getmList() {
        return mList;
    }

    public void setmList(List<Leave> mList) {
        this.mList = mList;
    }
}
