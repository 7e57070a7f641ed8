/*
 * Carries one teaching place record: ids for the place, its type and its building, plus name,
 * building, bearing, floor, code, seat count, can_order and two is_ place flags, category names,
 * person_liable and a selection flag. Every field is a String passed straight through its getter
 * and setter, so nothing here checks, parses or defaults a value. Each field starts as null until
 * its setter runs.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class FloorInfo implements Serializable {

    /**
     * Fixed serialization version; changing it makes instances serialized under the old value fail
     * to deserialize.
     */
    private static final long serialVersionUID = 7628223614790473311L;
    String teaching_place_id;
    String place_name;
    String building;
    String bearing;
    String floor;
    String teaching_place_type_id;
    String teaching_building_id;
    String code;
    /**
     * Kept as text like every other field, so a caller that needs a number must parse it and
     * handle null or non-numeric values itself.
     */
    String seat_count;
    String can_order;
    String is_xingzhengban_place;
    String is_zouban_place;
    /**
     * Selection flag stored as text, and nothing here limits its values, so code that compares it
     * must agree on the exact strings used.
     */
    String isSelect;
    String cate_names;
    String person_liable;

    public String getPerson_liable() {
        return person_liable;
    }

    public void setPerson_liable(String person_liable) {
        this.person_liable = person_liable;
    }

    public String getCate_names() {
        return cate_names;
    }

    public void setCate_names(String cate_names) {
        this.cate_names = cate_names;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    public String getTeaching_place_id() {
        return teaching_place_id;
    }

    public void setTeaching_place_id(String teaching_place_id) {
        this.teaching_place_id = teaching_place_id;
    }

    public String getPlace_name() {
        return place_name;
    }

    public void setPlace_name(String place_name) {
        this.place_name = place_name;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getBearing() {
        return bearing;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getTeaching_place_type_id() {
        return teaching_place_type_id;
    }

    public void setTeaching_place_type_id(String teaching_place_type_id) {
        this.teaching_place_type_id = teaching_place_type_id;
    }

    public String getTeaching_building_id() {
        return teaching_building_id;
    }

    public void setTeaching_building_id(String teaching_building_id) {
        this.teaching_building_id = teaching_building_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSeat_count() {
        return seat_count;
    }

    public void setSeat_count(String seat_count) {
        this.seat_count = seat_count;
    }

    public String getCan_order() {
        return can_order;
    }

    public void setCan_order(String can_order) {
        this.can_order = can_order;
    }

    public String getIs_xingzhengban_place() {
        return is_xingzhengban_place;
    }

    public void setIs_xingzhengban_place(String is_xingzhengban_place) {
        this.is_xingzhengban_place = is_xingzhengban_place;
    }

    public String getIs_zouban_place() {
        return is_zouban_place;
    }

    public void setIs_zouban_place(String is_zouban_place) {
        this.is_zouban_place = is_zouban_place;
    }
}
