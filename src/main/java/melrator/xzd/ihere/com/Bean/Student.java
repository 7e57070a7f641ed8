/*
 * Holds one student's record as a flat set of String properties covering enrolment, identity,
 * family, health, contact and card details, plus three lists of related Attachment, Eyes and
 * Contact objects. Each getter and setter stores and returns its value unchanged, with no parsing,
 * validation or cross-field updates. An unset property reads back as null, and the boolean
 * selection flag reads back as false. Instances are Serializable, and clone yields a shallow copy
 * that shares the same strings and list objects with the original.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * Implementing Cloneable is what lets the clone override call Object.clone; without it that call
 * would throw CloneNotSupportedException and clone would return null instead of a copy.
 */
public class Student implements Serializable,Cloneable{


    /**
     * Fixed stream version. Keeping it the same lets data serialized before a field was added or
     * removed still deserialize, with any absent field left at its default. Changing it makes
     * previously serialized Student objects fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = -5606040175801091304L;
    /**
     * Fields carry no access modifier, so any class in this package can read or write them
     * directly and bypass the accessors. That gives the same result as the accessors, because each
     * one is a plain read or write of a single field.
     */
    String account_id;
    String class_id;
    String class_name;
    String student_id;
    String student_name;
    /**
     * seat_no, school_no and student_id are separate identifiers kept as text, so a value such as
     * "007" keeps its leading zeros; nothing here converts them to numbers.
     */
    String seat_no;
    String grade_id;
    String school_name;
    String school_no;
    String student_type;
    String guardian_name;
    String user_relation_name;
    String enter_school_time;//入学时间
    String enter_school_way;//入学方式
    String stu_source_name;//生源情况
    String used_name;
    String birth_day;//出生日期
    String domicile_place;//户籍所在地
    String sex;
    String IDCard;//身份证
    String pic_path;
    String political_status;//政治面貌
    String nation_name;//民族
    String name_pinyin;
    String country;
    String mobile_number;
    String qq;
    String wechat;
    String two_dimensional_code;//学生二维码
    String reg_finish;//是否注册完成
    String difficulty_level;//教育困难等级
    String low_income_card_type;//低收入证明卡类型
    String low_income_idcard;//低收入卡卡号
    /**
     * The is_* flags are Strings, not booleans. Nothing in this class converts or checks them, so
     * readers must compare against whatever encoding the producer used, and an unset flag is null
     * rather than false.
     */
    String is_migrant_workers_children;//是否为农民工子女
    String is_martyr_or_give_special_children;//是否为烈士子女
    String is_orphan;//是否为孤儿
    String is_enjoy_a_help;//是否享受一助
    String is_need_apply_funding;//是否需要申请助学金
    String is_stay_at_home_children;//是否是留守儿童
    String is_only_child;//是否是独生子女
    String police_station;//派出所名称
    String police_city;//派出所所在市
    String police_country;//派出所所在县（区）
    String community;
    String present_addr;
    String mid_term_score;
    String sign_up_no;
    String is_walking_class;
    String library_card_no;
    /**
     * Primitive selection flag, false by default and never null. It is separate from the String
     * field select declared further down, even though both are written through methods named
     * setSelect.
     */
    boolean isSelect;

    String attendance_state;
    String user_id;//用户id

    /**
     * mobile_number is independent of student_mobile, guardian_mobile, tel_num and home_tel. Each
     * setter touches only its own field, so a value set on one of them never shows up in another
     * and callers must pick which one to read.
     */
    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    /**
     * school_id is declared after its accessors; Java resolves fields by name regardless of
     * declaration order, so the scattered field declarations in this class can be moved without
     * changing behaviour.
     */
    String school_id;

    /**
     * Returns a shallow copy: Object.clone copies each field's value, so the copy's
     * attachment_list, eyes_list and contact_list refer to the very same list objects as the
     * original. Adding to a list through the copy therefore shows up in the original. Reassigning
     * a field on the copy, for example setSelect(true) or setEyes_list(otherList), leaves the
     * original's field as it was.
     */
    @Override
    public Object clone(){
        // Starts as null so the method still has something to return when the catch branch runs.
        Student stu = null;
        try{
            stu = (Student)super.clone();
        }catch(CloneNotSupportedException e) {
            // Reached only if Object.clone refuses to copy, which it does for classes that are not
            // Cloneable. The stack trace is printed and the method falls through to return null,
            // so callers receive null rather than an exception.
            e.printStackTrace();
        }
        return stu;
    }


    public String getAttendance_state() {
        return attendance_state;
    }

    public void setAttendance_state(String attendance_state) {
        this.attendance_state = attendance_state;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_relation_name() {
        return user_relation_name;
    }

    public void setUser_relation_name(String user_relation_name) {
        this.user_relation_name = user_relation_name;
    }

    /**
     * There are two select properties. getSelect and setSelect(String) handle the String field
     * select, while isSelect() and setSelect(boolean) handle the boolean isSelect. The overload is
     * picked by argument type at compile time, so setSelect(true) and setSelect("true") write
     * different fields, and neither updates the other.
     */
    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    String select;



    public String getDisease_history() {
        return disease_history;
    }

    public void setDisease_history(String disease_history) {
        this.disease_history = disease_history;
    }

    String disease_history;

    /**
     * Returns the stored list itself rather than a copy, so changes made through the returned list
     * affect this object and any clone sharing it; null if the list was never set.
     */
    public List<Attachment> getAttachment_list() {
        return attachment_list;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to that list are
     * visible through the getter and to every clone made afterwards.
     */
    public void setAttachment_list(List<Attachment> attachment_list) {
        this.attachment_list = attachment_list;
    }

    /**
     * Serializing a Student also writes this list and every element in it, so the list's runtime
     * class and each element must be serializable for writeObject to succeed; the same holds for
     * eyes_list and contact_list.
     */
    List<Attachment> attachment_list;

    /**
     * picdir, pic_path and pic_file_name are three separate fields. Nothing here joins a directory
     * and a file name into a path, so callers that need a full location must combine them
     * themselves.
     */
    public String getPicdir() {
        return picdir;
    }

    public void setPicdir(String picdir) {
        this.picdir = picdir;
    }

    String picdir;

    /**
     * Same sharing rules as attachment_list: the getter hands out the live list, and the setter
     * stores the given list by reference. contact_list below behaves the same way.
     */
    public List<Eyes> getEyes_list() {
        return eyes_list;
    }

    public void setEyes_list(List<Eyes> eyes_list) {
        this.eyes_list = eyes_list;
    }

    List<Eyes> eyes_list;

    public List<Contact> getContact_list() {
        return contact_list;
    }

    public void setContact_list(List<Contact> contact_list) {
        this.contact_list = contact_list;
    }

    List<Contact> contact_list;

    public String getWisdomID() {
        return wisdomID;
    }

    public void setWisdomID(String wisdomID) {
        this.wisdomID = wisdomID;
    }

    String wisdomID;

    public String getReg_finish() {
        return reg_finish;
    }

    public void setReg_finish(String reg_finish) {
        this.reg_finish = reg_finish;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getBlood_type() {
        return blood_type;
    }

    public void setBlood_type(String blood_type) {
        this.blood_type = blood_type;
    }

    public String getDisability_type() {
        return disability_type;
    }

    public void setDisability_type(String disability_type) {
        this.disability_type = disability_type;
    }

    public String getHealth_state() {
        return health_state;
    }

    public void setHealth_state(String health_state) {
        this.health_state = health_state;
    }

    public String getGo_school_way() {
        return go_school_way;
    }

    public void setGo_school_way(String go_school_way) {
        this.go_school_way = go_school_way;
    }

    public String getGo_school_distance() {
        return go_school_distance;
    }

    public void setGo_school_distance(String go_school_distance) {
        this.go_school_distance = go_school_distance;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getTel_num() {
        return tel_num;
    }

    public void setTel_num(String tel_num) {
        this.tel_num = tel_num;
    }

    /**
     * Scores are kept as text, so ordering or arithmetic needs parsing by the caller. For example,
     * comparing "9" and "10" as strings puts "10" first, because '1' sorts before '9'.
     */
    public String getMid_term_score() {
        return mid_term_score;
    }

    public void setMid_term_score(String mid_term_score) {
        this.mid_term_score = mid_term_score;
    }

    public String getSign_up_no() {
        return sign_up_no;
    }

    public void setSign_up_no(String sign_up_no) {
        this.sign_up_no = sign_up_no;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getHome_page_addr() {
        return home_page_addr;
    }

    public void setHome_page_addr(String home_page_addr) {
        this.home_page_addr = home_page_addr;
    }

    public String getPresent_addr() {
        return present_addr;
    }

    public void setPresent_addr(String present_addr) {
        this.present_addr = present_addr;
    }

    public String getDifficulty_level() {
        return difficulty_level;
    }

    public void setDifficulty_level(String difficulty_level) {
        this.difficulty_level = difficulty_level;
    }

    public String getLow_income_card_type() {
        return low_income_card_type;
    }

    public void setLow_income_card_type(String low_income_card_type) {
        this.low_income_card_type = low_income_card_type;
    }

    public String getLow_income_idcard() {
        return low_income_idcard;
    }

    public void setLow_income_idcard(String low_income_idcard) {
        this.low_income_idcard = low_income_idcard;
    }

    public String getIdcard_valid_period() {
        return idcard_valid_period;
    }

    public void setIdcard_valid_period(String idcard_valid_period) {
        this.idcard_valid_period = idcard_valid_period;
    }

    public String getIs_migrant_workers_children() {
        return is_migrant_workers_children;
    }

    public void setIs_migrant_workers_children(String is_migrant_workers_children) {
        this.is_migrant_workers_children = is_migrant_workers_children;
    }

    public String getIs_martyr_or_give_special_children() {
        return is_martyr_or_give_special_children;
    }

    public void setIs_martyr_or_give_special_children(String is_martyr_or_give_special_children) {
        this.is_martyr_or_give_special_children = is_martyr_or_give_special_children;
    }

    public String getIs_orphan() {
        return is_orphan;
    }

    public void setIs_orphan(String is_orphan) {
        this.is_orphan = is_orphan;
    }

    public String getIs_enjoy_a_help() {
        return is_enjoy_a_help;
    }

    public void setIs_enjoy_a_help(String is_enjoy_a_help) {
        this.is_enjoy_a_help = is_enjoy_a_help;
    }

    public String getIs_need_apply_funding() {
        return is_need_apply_funding;
    }

    public void setIs_need_apply_funding(String is_need_apply_funding) {
        this.is_need_apply_funding = is_need_apply_funding;
    }

    public String getGatqw() {
        return gatqw;
    }

    public void setGatqw(String gatqw) {
        this.gatqw = gatqw;
    }

    public String getIs_stay_at_home_children() {
        return is_stay_at_home_children;
    }

    public void setIs_stay_at_home_children(String is_stay_at_home_children) {
        this.is_stay_at_home_children = is_stay_at_home_children;
    }

    public String getIs_only_child() {
        return is_only_child;
    }

    public void setIs_only_child(String is_only_child) {
        this.is_only_child = is_only_child;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getPolice_station() {
        return police_station;
    }

    public void setPolice_station(String police_station) {
        this.police_station = police_station;
    }

    public String getPolice_city() {
        return police_city;
    }

    public void setPolice_city(String police_city) {
        this.police_city = police_city;
    }

    public String getPolice_country() {
        return police_country;
    }

    public void setPolice_country(String police_country) {
        this.police_country = police_country;
    }

    public String getIdcard_type_name() {
        return idcard_type_name;
    }

    public void setIdcard_type_name(String idcard_type_name) {
        this.idcard_type_name = idcard_type_name;
    }

    public String getNation_name() {
        return nation_name;
    }

    public void setNation_name(String nation_name) {
        this.nation_name = nation_name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPolitical_status() {
        return political_status;
    }

    public void setPolitical_status(String political_status) {
        this.political_status = political_status;
    }

    public String getStu_source_name() {
        return stu_source_name;
    }

    public void setStu_source_name(String stu_source_name) {
        this.stu_source_name = stu_source_name;
    }

    public String getEnter_school_way() {
        return enter_school_way;
    }

    public void setEnter_school_way(String enter_school_way) {
        this.enter_school_way = enter_school_way;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    /**
     * Reads the primitive flag, so it never returns null; it stays false until setSelect(boolean)
     * is called with true.
     */
    public boolean isSelect() {
        return isSelect;
    }

    /**
     * The parameter is named select, which hides the String field of that name inside this method.
     * The assignment goes to isSelect, so the String field select is not changed by this call.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getSchool_year() {
        return school_year;
    }

    public void setSchool_year(String school_year) {
        this.school_year = school_year;
    }

    public String getSchool_term() {
        return school_term;
    }

    public void setSchool_term(String school_term) {
        this.school_term = school_term;
    }

    String school_year;
    String school_term;


    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getClass_no() {
        return class_no;
    }

    public void setClass_no(String class_no) {
        this.class_no = class_no;
    }

    public String getEnter_year() {
        return enter_year;
    }

    public void setEnter_year(String enter_year) {
        this.enter_year = enter_year;
    }

    /**
     * class_id, class_no and class_name, like enter_year and enter_school_time, are each set
     * independently; nothing here keeps them consistent with one another or with grade_id.
     */
    String class_no;
    String enter_year;

    public String getSeat_no() {
        return seat_no;
    }

    public void setSeat_no(String seat_no) {
        this.seat_no = seat_no;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getSchool_no() {
        return school_no;
    }

    public void setSchool_no(String school_no) {
        this.school_no = school_no;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getIs_verify() {
        return is_verify;
    }

    public void setIs_verify(String is_verify) {
        this.is_verify = is_verify;
    }

    public String getUsed_name() {
        return used_name;
    }

    public void setUsed_name(String used_name) {
        this.used_name = used_name;
    }

    public String getName_pinyin() {
        return name_pinyin;
    }

    public void setName_pinyin(String name_pinyin) {
        this.name_pinyin = name_pinyin;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Dates such as birth_day and enter_school_time are stored as text with no format check, so
     * code that parses them must know the format the producer wrote.
     */
    public String getBirth_day() {
        return birth_day;
    }

    public void setBirth_day(String birth_day) {
        this.birth_day = birth_day;
    }


    /**
     * nation and nation_name are separate fields, as are health_state and health_state_name. A
     * setter call on one leaves the other as it was, and neither getter falls back to its partner
     * when null.
     */
    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    String  nation;
    String  home_economy_status;

    public String getHome_economy_status() {
        return home_economy_status;
    }

    public void setHome_economy_status(String home_economy_status) {
        this.home_economy_status = home_economy_status;
    }

    public String getIs_live_at_school() {
        return is_live_at_school;
    }

    public void setIs_live_at_school(String is_live_at_school) {
        this.is_live_at_school = is_live_at_school;
    }

    String  is_live_at_school;

    public String getHealth_state_name() {
        return health_state_name;
    }

    public void setHealth_state_name(String health_state_name) {
        this.health_state_name = health_state_name;
    }

    String health_state_name;
    String idcard_type_name;//证件类型

    public String getBirth_place() {
        return birth_place;
    }

    public void setBirth_place(String birth_place) {
        this.birth_place = birth_place;
    }

    public String getDomicile_place() {
        return domicile_place;
    }

    public void setDomicile_place(String domicile_place) {
        this.domicile_place = domicile_place;
    }

    public String getIDCard() {
        return IDCard;
    }

    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    /**
     * home_addr, present_addr, mailing_addr and domicile_place are distinct properties; none of
     * them is copied from or substituted for another when one is unset.
     */
    public String getHome_addr() {
        return home_addr;
    }

    public void setHome_addr(String home_addr) {
        this.home_addr = home_addr;
    }

    String  home_addr;   //家庭住址
    String  home_tel;//家庭电话

    public String getHome_tel() {
        return home_tel;
    }

    public void setHome_tel(String home_tel) {
        this.home_tel = home_tel;
    }

    String  birth_place;//出生地

    public String getPic_path() {
        return pic_path;
    }

    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }

    public String getPic_file_name() {
        return pic_file_name;
    }

    public void setPic_file_name(String pic_file_name) {
        this.pic_file_name = pic_file_name;
    }

    String pic_file_name;

    public String getMailing_addr() {
        return mailing_addr;
    }

    public void setMailing_addr(String mailing_addr) {
        this.mailing_addr = mailing_addr;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEnter_school_time() {
        return enter_school_time;
    }

    public void setEnter_school_time(String enter_school_time) {
        this.enter_school_time = enter_school_time;
    }

    public String getStudent_type() {
        return student_type;
    }

    public void setStudent_type(String student_type) {
        this.student_type = student_type;
    }

    public String getIs_walking_class() {
        return is_walking_class;
    }

    public void setIs_walking_class(String is_walking_class) {
        this.is_walking_class = is_walking_class;
    }

    public String getLibrary_card_no() {
        return library_card_no;
    }

    public void setLibrary_card_no(String library_card_no) {
        this.library_card_no = library_card_no;
    }

    public String getTwo_dimensional_code() {
        return two_dimensional_code;
    }

    public void setTwo_dimensional_code(String two_dimensional_code) {
        this.two_dimensional_code = two_dimensional_code;
    }

    /**
     * The ICCard_* properties and the card dates are stored exactly as given, with no check that
     * they describe the same card or that any of them is set.
     */
    public String getICCard_no() {
        return ICCard_no;
    }

    public void setICCard_no(String ICCard_no) {
        this.ICCard_no = ICCard_no;
    }

    public String getICCard_uid() {
        return ICCard_uid;
    }

    public void setICCard_uid(String ICCard_uid) {
        this.ICCard_uid = ICCard_uid;
    }

    public String getCreate_card_Dt() {
        return create_card_Dt;
    }

    public void setCreate_card_Dt(String create_card_Dt) {
        this.create_card_Dt = create_card_Dt;
    }

    /**
     * begin_date and end_date are plain strings. Nothing here checks that end_date follows
     * begin_date or that a card is currently valid, so compare them only after parsing.
     */
    public String getBegin_date() {
        return begin_date;
    }

    public void setBegin_date(String begin_date) {
        this.begin_date = begin_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getICCard_pwd() {
        return ICCard_pwd;
    }

    public void setICCard_pwd(String ICCard_pwd) {
        this.ICCard_pwd = ICCard_pwd;
    }

    public String getICCard_status() {
        return ICCard_status;
    }

    public void setICCard_status(String ICCard_status) {
        this.ICCard_status = ICCard_status;
    }

    public String getICCard_type_id() {
        return ICCard_type_id;
    }

    public void setICCard_type_id(String ICCard_type_id) {
        this.ICCard_type_id = ICCard_type_id;
    }

    String mailing_addr;//通信地址
    String postcode;
    String email;
    String home_page_addr;

    String idcard_valid_period;//证件有效期
    String is_verify;
    String create_card_Dt;//办卡时间
    String ICCard_uid;//一卡通ID
    String ICCard_no;//一卡通号
    String begin_date;//卡生效日期
    String end_date;//卡失效日期
    String ICCard_pwd;//一卡通密码
    String ICCard_status;//卡状态
    String ICCard_type_id;//卡类型ID
    String speciality;
    String guardian_mobile;

    public String getStudent_mobile() {
        return student_mobile;
    }

    public void setStudent_mobile(String student_mobile) {
        this.student_mobile = student_mobile;
    }

    String student_mobile;//学生电话

    public String getGuardian_name() {
        return guardian_name;
    }

    public void setGuardian_name(String guardian_name) {
        this.guardian_name = guardian_name;
    }

    public String getGuardian_mobile() {
        return guardian_mobile;
    }

    public void setGuardian_mobile(String guardian_mobile) {
        this.guardian_mobile = guardian_mobile;
    }


    String  disability_type;//残疾类型
    String  tel_num;



    String  health_state;//健康状况
    String blood_type;
    /**
     * Like every other value here, it is kept as text, and nothing in this class parses it as a
     * number or a category code.
     */
    String  go_school_distance;//路程类别

    String  go_school_way;

    String gatqw;
}
