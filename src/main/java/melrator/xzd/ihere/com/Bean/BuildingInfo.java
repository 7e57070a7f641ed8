/*
 * Middle level of the building tree: one floor label, a string selection flag and a list of
 * FloorInfo entries, serialized along with its parent Building.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class BuildingInfo implements Serializable {
    private static final long serialVersionUID = -7440455775771905169L;
    /**
     * 楼层
     */
    String floor;
    /**
     * 是否是选中状态
     */
    String isSelect;

    /**
     * mList is null until setmList is called, so callers must check for null before iterating.
     */
    List<FloorInfo> mList;

    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public List<FloorInfo> getmList() {
        return mList;
    }

    public void setmList(List<FloorInfo> mList) {
        this.mList = mList;
    }
}
