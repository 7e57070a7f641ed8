/*
 * Serializable node holding one building label, a string selection flag and a list of BuildingInfo
 * children, so a building-to-floor tree can be passed or saved as one object.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class Building implements Serializable {
    private static final long serialVersionUID = -9213533612346457391L;
    /**
     * 楼栋
     */
    String building;
    /**
     * 是否是选中状态
     */
    String isSelect;

    /**
     * mList is null until setmList is called; serializing a Building writes the list too, so each
     * element must also be serializable.
     */
    List<BuildingInfo> mList;

    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public List<BuildingInfo> getmList() {
        return mList;
    }

    public void setmList(List<BuildingInfo> mList) {
        this.mList = mList;
    }
}
