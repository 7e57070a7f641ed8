/*
 * Pairs one display group name with the list of Mouble entries in that group. The getter returns
 * the stored list itself, and both fields are null until set.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页多分组List
 */
public class Moubles implements Serializable {
    private static final long serialVersionUID = 1L;
    String disgroup;
    List<Mouble> mList;

    public String getDisgroup() {
        return disgroup;
    }

    public void setDisgroup(String disgroup) {
        this.disgroup = disgroup;
    }

    public List<Mouble> getmList() {
        return mList;
    }

    public void setmList(List<Mouble> mList) {
        this.mList = mList;
    }

}
