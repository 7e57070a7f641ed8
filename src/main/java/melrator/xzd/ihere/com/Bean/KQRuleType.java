/*
 * Wraps one list of TimeStatus entries. No serialVersionUID is declared, so the runtime computes
 * one from the class shape.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class KQRuleType implements Serializable{
    List<TimeStatus> mList;

    public List<TimeStatus> getmList() {
        return mList;
    }

    public void setmList(List<TimeStatus> mList) {
        this.mList = mList;
    }
}
