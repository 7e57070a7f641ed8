/*
 * Holds a title and a list of GroupingModule; unlike the other beans it is not Serializable, so
 * Java serialization cannot write it.
 */
package melrator.xzd.ihere.com.Bean;

import java.util.List;

public class ClassificationMessageTimes {
    private String title;
    private List<GroupingModule> mList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<GroupingModule> getmList() {
        return mList;
    }

    public void setmList(List<GroupingModule> mList) {
        this.mList = mList;
    }
}
