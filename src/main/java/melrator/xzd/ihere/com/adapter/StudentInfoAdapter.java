/*
 * Shows one student's profile as an expandable list. Each group header is a title from
 * groupTitles, and each group has exactly one child: a section layout filled from the shared
 * Student. getGroupView reuses header views through a ViewHolder kept in the view tag.
 * getChildView inflates a new section layout on every call, choosing it by group position and by
 * whether groupTitles has seven entries, then binds fields from the Student and its attachment,
 * contact and eyes lists. All images go through the single ImageLoader made in the constructor,
 * and the portrait URL is signed from a timestamp, the school id, the account and signSalt;
 * showTerm formats one term's measurements for the characteristics section.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Eyes;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.SignUtils;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;

/**
 * One instance serves one student. Every getChildView call reads groupTitles.size() again, so the
 * section mapping follows the list's size at the time of each call, not at construction.
 */
public class StudentInfoAdapter extends BaseExpandableListAdapter {
    /**
     * Used to inflate every header and section layout, to decode the default bitmaps, and, through
     * getApplicationContext, to reach MyApplication.
     */
    Context context;
    /**
     * Compared with "xs" in getGroupView, so it must be non-null before any header is drawn, or
     * equals throws a NullPointerException.
     */
    String userType;
    /**
     * Its size picks the section mapping: 7 adds the guardian and card sections, and exactly 5
     * also turns on the reduced binding that hides rows. getGroupCount treats null as zero groups,
     * but getGroup, getGroupView and getChildView index or size it directly, so it must be
     * non-null once groups are shown.
     */
    List<String> groupTitles;
    /**
     * The one record every child shows; getChildView reads its lists without null checks in
     * several sections.
     */
    Student student;
    /**
     * Supplies the school id and account used in the portrait URL, its signature and the image
     * cache key.
     */
    MyApplication app;
    /**
     * Shared by every section that shows a picture; each display call gets the view, the URL, a
     * default bitmap, a key string and the context.
     */
    private ImageLoader imageLoader;
    /**
     * Appended after the school id and account to form the input of the inner signature in the
     * portrait URL.
     */
    private String signSalt = "YOUR_SIGN_SALT";

    /**
     * The application context must be a MyApplication, otherwise the cast throws
     * ClassCastException while the adapter is built.
     */
    public StudentInfoAdapter(Context context, List<String> groupTitles, Student student, String userType) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.student = student;
        this.userType = userType;
        this.app = (MyApplication) context.getApplicationContext();
        imageLoader = new ImageLoader();
    }
    /**
     * The group count is the number of titles; the titles list alone decides how many sections
     * appear.
     */
    @Override
    public int getGroupCount() {
        // A null list yields zero groups instead of throwing, so an adapter built before titles
        // exist shows an empty list.
        return groupTitles != null ? groupTitles.size() : 0;
    }
    /**
     * Each group holds its whole section as a single child view, so the count is 1 whatever the
     * position.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }
    /**
     * Returns the title string; an index outside the list throws IndexOutOfBoundsException from
     * List.get.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }
    /**
     * Every child of every group is the same Student, because each section is a different view
     * onto one record.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return student ;
    }
    /**
     * Group ids are just positions; with hasStableIds false the list does not rely on them
     * surviving a data change.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    /**
     * Child ids are the child position, which is always 0 given one child per group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    /**
     * False tells the list that ids may move between data sets, so it does not try to keep
     * expanded state tied to ids.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }
    /**
     * Caches the four header subviews in the header's tag so a recycled header skips the
     * findViewById lookups; only getGroupView builds or reads it.
     */
    class ViewHolder{
        ImageView icon; //图标
        TextView nameView; //名称
        TextView promptView; //提示文字
        TextView editView; //编辑按钮
    }
    /**
     * Builds or reuses a header row, sets its expand icon and title colour from the expanded flag,
     * and writes the title for the position.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        ViewHolder groupHolder = null;
        // A null view means no recycled header is available, so the layout is inflated and its
        // subviews are looked up once.
        if (view == null) {
            groupHolder = new ViewHolder();
            // Inflating with a null root means layout params declared on the layout's root element
            // are not applied from the list parent.
            view = LayoutInflater.from(context).inflate(R.layout.item_my_group,null);
            groupHolder.icon = ((ImageView) view.findViewById(R.id.im)); //图标
            groupHolder.nameView = ((TextView) view.findViewById(R.id.name)); //名称
            groupHolder.promptView = ((TextView) view.findViewById(R.id.prompt)); //提示文字
            groupHolder.editView = ((TextView) view.findViewById(R.id.edit)); //编辑按钮
            // The else branch casts the tag back to ViewHolder, so any view passed in here must
            // have been produced by this method.
            view.setTag(groupHolder);
        } else {
            groupHolder = (ViewHolder) view.getTag();
        }
        // b is the expanded flag. Expanded uses the xia_la icon and an orange title (#f4a449);
        // collapsed uses shang_la and black. Both states set both properties, because a recycled
        // header may still carry the other state.
        if (b) { //展开
            groupHolder.icon.setBackgroundResource(R.drawable.xia_la);
            groupHolder.nameView.setTextColor(Color.parseColor("#f4a449"));
        } else {
            groupHolder.icon.setBackgroundResource(R.drawable.shang_la);
            groupHolder.nameView.setTextColor(Color.parseColor("#000000"));
        }
        // Reads the title straight from the list, so the header text and getGroup always agree for
        // the same position.
        groupHolder.nameView.setText(groupTitles.get(groupPosition));
        // The prompt text is hidden on every header. INVISIBLE keeps its space in the row, unlike
        // GONE.
        groupHolder.promptView.setVisibility(View.INVISIBLE);
        // The user type "xs" is tested here, and both branches leave the edit control INVISIBLE,
        // so it still takes up space in the row.
        if(userType.equals("xs")){ //学生
            groupHolder.editView.setVisibility(View.INVISIBLE);
        }else{
            groupHolder.editView.setVisibility(View.INVISIBLE);

        }
        return view;
    }
    /**
     * Builds one section view. The layout is chosen by groupTitles.size() (7 or any other size)
     * and by groupPosition. Attachment image paths are collected from the Student, then the
     * section's fields are bound. The binding branch is chosen by whether the size is exactly 5,
     * then by position.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        //基本信息
        ImageView im = null;
        // Every view is a local that starts null and is assigned only when its section's layout is
        // inflated. The binding branch for a position must therefore match the layout inflated for
        // that same position, or it calls methods on null.
        TextView name = null;
        TextView chineseName = null;
        TextView oldName = null;
        TextView sex = null;
        TextView className = null;
        TextView xuehao = null;
        TextView zuohao = null;
        LinearLayout rxfsL = null;
        TextView rxfs = null;
        LinearLayout zzmmL = null;
        TextView zzmm = null;
        //户籍信息
        LinearLayout countryL = null;
        // Views ending in L are the row containers around a value. Setting one GONE removes both
        // the label and the value from the section.
        TextView country = null;
        TextView mz = null;
        LinearLayout hjsfdedL = null;
        TextView hjsfded = null;
        LinearLayout posmcsrqL = null;//出生日期
        TextView  posmcsrq = null;//出生日期
        LinearLayout documentTypeL = null;//证件类型
        TextView documentType = null;//证件类型
        LinearLayout idcardnumberL = null;
        TextView  idcardnumber = null;
        LinearLayout copyFileL = null;//复印件
        ImageView  copyFile = null;//复印件
        LinearLayout jgL = null;
        TextView  jg = null;
        LinearLayout hkszdL = null;
        TextView  hkszd = null;
        LinearLayout jcsL = null;
        TextView  jcs = null;
        LinearLayout fzhzL = null;//户主户口簿
        ImageView fzhz = null;//户主户口簿
        LinearLayout zshzbL = null;//本人户口页
        ImageView zshzb = null;//本人户口页
        LinearLayout sqzssfL = null;//是否留守儿童
        TextView   sqzssf = null;//是否留守儿童
        LinearLayout sfdshL = null;//是否独生子女
        TextView sfdsh = null;//是否独生子女
        LinearLayout hwhqL = null;//是否华侨
        TextView hwhq = null;//是否华侨
        LinearLayout sfsxblL = null;//是否申请助学补助
        TextView sfsxbl = null;//是否申请助学补助
        LinearLayout sfyxbzL = null;//是否享有补助
        TextView sfyxbz = null;//是否享有补助
        LinearLayout sfkrL = null;//是否孤儿
        TextView sfkr = null;//是否孤儿
        LinearLayout ymfgzrydzfL = null;
        TextView ymfgzrydzf = null;
        LinearLayout jzfgzrydzfL = null;
        TextView   jzfgzrydzf = null;
        LinearLayout zjyxzjzL = null;//证件有效期
        TextView  zjyxzjz = null;//证件有效期
        //监护人信息
        TextView contactName = null;
        // The three guardian slots use the suffixes none, 1 and 2, which map to list indexes 0, 1
        // and 2 in the binding code.
        TextView contactName1 = null;
        TextView contactName2 = null;
        TextView relation = null;
        TextView relation1 = null;
        TextView relation2 = null;
        TextView name_phone = null;
        TextView name1_phone = null;
        TextView name2_phone = null;
        TextView   card_type = null;
        TextView   card_type1 = null;
        TextView   card_type2 = null;
        TextView   card_no = null;
        TextView   card_no1 = null;
        TextView   card_no2 = null;
        TextView   work_nature = null;
        TextView   work_nature1 = null;
        TextView   work_nature2 = null;
        TextView   work_addr = null;
        TextView   work_addr1 = null;
        TextView   work_addr2 = null;
        TextView low_income_idcard = null;
        TextView low_income_card_type = null;
        TextView present_addr = null;
        TextView mailing_addr = null;
        TextView home_addr = null;
        TextView postcode = null;
        TextView home_page_addr = null;
        //入学信息
        LinearLayout admissionDateLayout = null;
        // The entrance fields have row containers so the reduced five-group binding can hide the
        // date, the number and the results while keeping the school row.
        TextView admissionDate = null;
        TextView admissionSchool = null;
        LinearLayout applicationNumberLayout = null;//报名号
        TextView applicationNumber = null;//报名号
        LinearLayout resultsLayout = null;
        TextView results = null;
        //联系方式
        TextView phone = null;
        // Contact and commute fields: the distance and travel mode are filled with empty-value
        // handling, and the rest are copied as given.
        TextView wechat = null;
        TextView mail = null;
        TextView qq = null;
        TextView  zxfs = null;//走读方式
        TextView  juli = null;//距离
        TextView  dtgj = null;//到达工具
        //特征信息
        TextView eyesightTime1 = null;
        // Time and value pairs for two terms, filled by showTerm from the first two eyes-list
        // entries.
        TextView eyesight1 = null;//视力1
        TextView eyesightTime2 = null;
        TextView eyesight2 = null;

        TextView heightTime1 = null;
        TextView height1 = null;//身高1
        TextView heightTime2 = null;
        TextView height2 = null;

        TextView weightTime1 = null;
        TextView weight1 = null;//体重1
        TextView weightTime2 = null;
        TextView weight2 = null;

        LinearLayout healthL = null;//健康
        TextView health = null;//健康
        LinearLayout diseaseL = null;//疾病史
        TextView   disease = null;//疾病史
        LinearLayout disabilityL = null;//残疾类型
        TextView   disability = null;//残疾类型
        LinearLayout bloodL = null;//血型
        TextView   blood = null;//血型
        TextView speciality = null;//特长爱好
        ImageView  lifePhoto1 = null;
        ImageView   lifePhoto2 = null;
        ImageView  lifePhoto3 = null;
        //一卡通信息
        TextView libraryCardNumber = null;//图书证号
        // The card section exists only in the seven-group mapping, at position 6.
        TextView wisdomId = null;//智慧ID
        TextView twoDimensionalCode = null;//二维码

        // Starts as the passed-in view. Every matching branch below replaces it with a new
        // inflation; a position that matches no branch returns the passed view, which may be null.
        View convertView = view;

        // 7 组时含监护人信息和一卡通信息，其余情况只有 5 组
        if (groupTitles.size() == 7) {
            // Seven-title mapping: 0 basic, 1 household, 2 guardians and addresses, 3 entrance, 4
            // contact and commute, 5 characteristics, 6 card.
            if (groupPosition == 0) {
                // A new layout is inflated on every call and the recycled view is never reused, so
                // no stale values carry over between sections at the cost of an inflate per bind.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_student_basic_info, null);

                im = convertView.findViewById(R.id.student_image);
                name = convertView.findViewById(R.id.student_name);
                chineseName = convertView.findViewById(R.id.student_name_chinese);
                oldName = convertView.findViewById(R.id.student_old_name);
                sex = convertView.findViewById(R.id.student_sex);
                className = convertView.findViewById(R.id.class_name);
                xuehao = convertView.findViewById(R.id.student_school_no);
                zuohao= convertView.findViewById(R.id.student_seat_no);

                rxfsL = convertView.findViewById(R.id.student_entrance_way_layout);
                rxfs = convertView.findViewById(R.id.student_entrance_way);
                zzmmL = convertView.findViewById(R.id.student_politics_status_layout);
                zzmm = convertView.findViewById(R.id.student_politics_status);
            } else if (groupPosition == 1) {
                // The household layout has a row container for most values so the five-group
                // binding can hide them one by one.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_student_household_info, null);

                countryL = convertView.findViewById(R.id.student_nationality_layout);
                country = convertView.findViewById(R.id.student_nationality);
                mz = convertView.findViewById(R.id.student_national);
                hjsfdedL = convertView.findViewById(R.id.student_native_place_layout);
                hjsfded = convertView.findViewById(R.id.student_native_place);
                posmcsrqL = convertView.findViewById(R.id.student_birth_day_layout);
                posmcsrq = convertView.findViewById(R.id.student_birth_day);
                documentTypeL = convertView.findViewById(R.id.student_document_type_layout);
                documentType = convertView.findViewById(R.id.student_document_type);
                idcardnumberL =  convertView.findViewById(R.id.student_document_num_layout);
                idcardnumber = convertView.findViewById(R.id.student_document_num);
                copyFileL =  convertView.findViewById(R.id.student_document_file_layout);
                copyFile =  convertView.findViewById(R.id.student_document_file);
                jgL =  convertView.findViewById(R.id.student_domicile_layout);
                jg =  convertView.findViewById(R.id.student_domicile);
                hkszdL =  convertView.findViewById(R.id.police_station_layout);
                hkszd =  convertView.findViewById(R.id.police_station);
                jcsL =  convertView.findViewById(R.id.detailed_address_layout);
                jcs =  convertView.findViewById(R.id.detailed_address);
                fzhzL =  convertView.findViewById(R.id.head_household_layout);
                fzhz =  convertView.findViewById(R.id.head_household);
                zshzbL =  convertView.findViewById(R.id.oneself_file_layout);
                zshzb =  convertView.findViewById(R.id.oneself_file);
                sqzssfL =  convertView.findViewById(R.id.whether_stay_layout);
                sqzssf =  convertView.findViewById(R.id.whether_stay);
                sfdshL =  convertView.findViewById(R.id.whether_only_layout);
                sfdsh =  convertView.findViewById(R.id.whether_only);
                hwhqL =  convertView.findViewById(R.id.overseas_chinese_outside_layout);
                hwhq =  convertView.findViewById(R.id.overseas_chinese_outside);
                sfsxblL =  convertView.findViewById(R.id.need_subsidies_layout);
                sfsxbl =  convertView.findViewById(R.id.need_subsidies);
                sfyxbzL =  convertView.findViewById(R.id.whether_enjoy_supplement_layout);
                sfyxbz =  convertView.findViewById(R.id.whether_enjoy_supplement);
                sfkrL =  convertView.findViewById(R.id.whether_orphan_layout);
                sfkr =  convertView.findViewById(R.id.whether_orphan);
                ymfgzrydzfL =  convertView.findViewById(R.id.whether_move_children_layout);
                ymfgzrydzf =  convertView.findViewById(R.id.whether_move_children);
                jzfgzrydzfL =  convertView.findViewById(R.id.whether_martyr_child_layout);
                jzfgzrydzf =  convertView.findViewById(R.id.whether_martyr_child);
                zjyxzjzL =  convertView.findViewById(R.id.validity_identity_documents_layout);
                zjyxzjz =  convertView.findViewById(R.id.validity_identity_documents);
            } else if (groupPosition == 2) {
                // Finds the three guardian slots, then the low-income and address fields that
                // share this layout.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_student_contact_info, null);
                contactName = convertView.findViewById(R.id.first_contact_name);
                relation = convertView.findViewById(R.id.first_contact);
                name_phone = convertView.findViewById(R.id.first_phone_num);
                card_type = convertView.findViewById(R.id.first_document_type);
                card_no = convertView.findViewById(R.id.first_document_num);
                work_nature =  convertView.findViewById(R.id.first_nature_work);
                work_addr =  convertView.findViewById(R.id.first_work_units);
                contactName1 = convertView.findViewById(R.id.second_contact_name);
                relation1 = convertView.findViewById(R.id.second_contact);
                name1_phone = convertView.findViewById(R.id.second_phone_num);
                card_type1 = convertView.findViewById(R.id.second_document_type);
                card_no1 = convertView.findViewById(R.id.second_document_num);
                work_nature1 =  convertView.findViewById(R.id.second_nature_work);
                work_addr1 =  convertView.findViewById(R.id.second_work_units);
                contactName2 = convertView.findViewById(R.id.third_contact_name);
                relation2 = convertView.findViewById(R.id.third_contact);
                name2_phone = convertView.findViewById(R.id.third_phone_num);
                card_type2 = convertView.findViewById(R.id.third_document_type);
                card_no2 = convertView.findViewById(R.id.third_document_num);
                work_nature2 =  convertView.findViewById(R.id.third_nature_work);
                work_addr2 =  convertView.findViewById(R.id.third_work_units);
                low_income_idcard = convertView.findViewById(R.id.low_hous_id_num);
                low_income_card_type = convertView.findViewById(R.id.low_type);
                present_addr = convertView.findViewById(R.id.current_address);
                mailing_addr= convertView.findViewById(R.id.correspondence_address);
                home_addr = convertView.findViewById(R.id.home_address);
                postcode= convertView.findViewById(R.id.zip_code);
                home_page_addr= convertView.findViewById(R.id.home_page_address);
            } else if (groupPosition == 3) {
                // Entrance section at position 3 in the seven-title mapping.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_entrance_info, null);
                admissionDateLayout = convertView.findViewById(R.id.admission_date_layout);
                admissionDate = convertView.findViewById(R.id.admission_date);
                admissionSchool = convertView.findViewById(R.id.admission_school);
                applicationNumberLayout = convertView.findViewById(R.id.application_number_layout);
                applicationNumber = convertView.findViewById(R.id.application_number);
                resultsLayout = convertView.findViewById(R.id.results_layout);
                results = convertView.findViewById(R.id.results);
            } else if (groupPosition == 4) {
                // Contact and commute section at position 4 in the seven-title mapping.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_student_contact_studying_way_info, null);
                phone = convertView.findViewById(R.id.phone_num);
                mail = convertView.findViewById(R.id.email);
                wechat = convertView.findViewById(R.id.wechat);
                qq = convertView.findViewById(R.id.qq);
                zxfs = convertView.findViewById(R.id.studying_way);
                juli = convertView.findViewById(R.id.distance);
                dtgj = convertView.findViewById(R.id.traffic_tools);
            } else if (groupPosition == 5) {
                // Characteristics section: two terms of eyesight, height and weight with their
                // time labels, the health rows, three life photos and the speciality text.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_student_characteristics_info, null);
                eyesightTime1 = convertView.findViewById(R.id.eyesight_last_term_time);
                eyesight1 = convertView.findViewById(R.id.eyesight_last_term);
                eyesightTime2 = convertView.findViewById(R.id.eyesight_next_term_time);
                eyesight2 = convertView.findViewById(R.id.eyesight_next_term);

                heightTime1 = convertView.findViewById(R.id.height_last_term_time);
                height1 = convertView.findViewById(R.id.height_last_term);
                heightTime2 = convertView.findViewById(R.id.height_next_term_time);
                height2 = convertView.findViewById(R.id.height_next_term);

                weightTime1 = convertView.findViewById(R.id.weight_last_term_time);
                weight1 = convertView.findViewById(R.id.weight_last_term);
                weightTime2 = convertView.findViewById(R.id.weight_next_term_time);
                weight2 = convertView.findViewById(R.id.weight_next_term);
                //健康
                healthL = convertView.findViewById(R.id.health_layout);
                health = convertView.findViewById(R.id.health);
                //疾病史
                diseaseL = convertView.findViewById(R.id.important_history_layout);
                disease = convertView.findViewById(R.id.important_history);
                disabilityL = convertView.findViewById(R.id.disability_types_layout);
                disability = convertView.findViewById(R.id.disability_types);
                bloodL = convertView.findViewById(R.id.blood_type_layout);
                blood = convertView.findViewById(R.id.blood_type);

                lifePhoto1 = convertView.findViewById(R.id.life_image1);
                lifePhoto2 = convertView.findViewById(R.id.life_image2);
                lifePhoto3 = convertView.findViewById(R.id.life_image3);

                speciality = convertView.findViewById(R.id.specialty);
            } else if (groupPosition == 6) {
                // Card section, reached only with seven titles, for the library card, the card id
                // and the code text.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_card_info, null);
                libraryCardNumber = convertView.findViewById(R.id.library_card_number);
                wisdomId = convertView.findViewById(R.id.smart_card_ID);
                twoDimensionalCode = convertView.findViewById(R.id.Qr_code);
            }
        } else {
            // Any title count other than 7 uses this mapping: 0 basic, 1 household, 2 entrance, 3
            // contact and commute, 4 characteristics, with no guardian or card layout.
            if (groupPosition == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_student_basic_info, null);

                im = convertView.findViewById(R.id.student_image);
                name = convertView.findViewById(R.id.student_name);
                chineseName = convertView.findViewById(R.id.student_name_chinese);
                oldName = convertView.findViewById(R.id.student_old_name);
                sex = convertView.findViewById(R.id.student_sex);
                className = convertView.findViewById(R.id.class_name);
                xuehao = convertView.findViewById(R.id.student_school_no);
                zuohao= convertView.findViewById(R.id.student_seat_no);

                rxfsL = convertView.findViewById(R.id.student_entrance_way_layout);
                rxfs = convertView.findViewById(R.id.student_entrance_way);
                zzmmL = convertView.findViewById(R.id.student_politics_status_layout);
                zzmm = convertView.findViewById(R.id.student_politics_status);
            } else if (groupPosition == 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_student_household_info, null);

                countryL = convertView.findViewById(R.id.student_nationality_layout);
                country = convertView.findViewById(R.id.student_nationality);
                mz = convertView.findViewById(R.id.student_national);
                hjsfdedL = convertView.findViewById(R.id.student_native_place_layout);
                hjsfded = convertView.findViewById(R.id.student_native_place);
                posmcsrqL = convertView.findViewById(R.id.student_birth_day_layout);
                posmcsrq = convertView.findViewById(R.id.student_birth_day);
                documentTypeL = convertView.findViewById(R.id.student_document_type_layout);
                documentType = convertView.findViewById(R.id.student_document_type);
                idcardnumberL =  convertView.findViewById(R.id.student_document_num_layout);
                idcardnumber = convertView.findViewById(R.id.student_document_num);
                copyFileL =  convertView.findViewById(R.id.student_document_file_layout);
                copyFile =  convertView.findViewById(R.id.student_document_file);
                jgL =  convertView.findViewById(R.id.student_domicile_layout);
                jg =  convertView.findViewById(R.id.student_domicile);
                hkszdL =  convertView.findViewById(R.id.police_station_layout);
                hkszd =  convertView.findViewById(R.id.police_station);
                jcsL =  convertView.findViewById(R.id.detailed_address_layout);
                jcs =  convertView.findViewById(R.id.detailed_address);
                fzhzL =  convertView.findViewById(R.id.head_household_layout);
                fzhz =  convertView.findViewById(R.id.head_household);
                zshzbL =  convertView.findViewById(R.id.oneself_file_layout);
                zshzb =  convertView.findViewById(R.id.oneself_file);
                sqzssfL =  convertView.findViewById(R.id.whether_stay_layout);
                sqzssf =  convertView.findViewById(R.id.whether_stay);
                sfdshL =  convertView.findViewById(R.id.whether_only_layout);
                sfdsh =  convertView.findViewById(R.id.whether_only);
                hwhqL =  convertView.findViewById(R.id.overseas_chinese_outside_layout);
                hwhq =  convertView.findViewById(R.id.overseas_chinese_outside);
                sfsxblL =  convertView.findViewById(R.id.need_subsidies_layout);
                sfsxbl =  convertView.findViewById(R.id.need_subsidies);
                sfyxbzL =  convertView.findViewById(R.id.whether_enjoy_supplement_layout);
                sfyxbz =  convertView.findViewById(R.id.whether_enjoy_supplement);
                sfkrL =  convertView.findViewById(R.id.whether_orphan_layout);
                sfkr =  convertView.findViewById(R.id.whether_orphan);
                ymfgzrydzfL =  convertView.findViewById(R.id.whether_move_children_layout);
                ymfgzrydzf =  convertView.findViewById(R.id.whether_move_children);
                jzfgzrydzfL =  convertView.findViewById(R.id.whether_martyr_child_layout);
                jzfgzrydzf =  convertView.findViewById(R.id.whether_martyr_child);
                zjyxzjzL =  convertView.findViewById(R.id.validity_identity_documents_layout);
                zjyxzjz =  convertView.findViewById(R.id.validity_identity_documents);
            } else if (groupPosition == 2) {
                // Entrance moves to position 2 here because the guardian section is absent from
                // this mapping.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_entrance_info, null);
                admissionDateLayout = convertView.findViewById(R.id.admission_date_layout);
                admissionDate = convertView.findViewById(R.id.admission_date);
                admissionSchool = convertView.findViewById(R.id.admission_school);
                applicationNumberLayout = convertView.findViewById(R.id.application_number_layout);
                applicationNumber = convertView.findViewById(R.id.application_number);
                resultsLayout = convertView.findViewById(R.id.results_layout);
                results = convertView.findViewById(R.id.results);
            } else if (groupPosition == 3) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_student_contact_studying_way_info, null);
                phone = convertView.findViewById(R.id.phone_num);
                mail = convertView.findViewById(R.id.email);
                wechat = convertView.findViewById(R.id.wechat);
                qq = convertView.findViewById(R.id.qq);
                zxfs = convertView.findViewById(R.id.studying_way);
                juli = convertView.findViewById(R.id.distance);
                dtgj = convertView.findViewById(R.id.traffic_tools);
            } else if (groupPosition == 4) {
                // Characteristics move to position 4 in this mapping and use the same view ids as
                // the seven-title branch.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_student_characteristics_info, null);
                eyesightTime1 = convertView.findViewById(R.id.eyesight_last_term_time);
                eyesight1 = convertView.findViewById(R.id.eyesight_last_term);
                eyesightTime2 = convertView.findViewById(R.id.eyesight_next_term_time);
                eyesight2 = convertView.findViewById(R.id.eyesight_next_term);

                heightTime1 = convertView.findViewById(R.id.height_last_term_time);
                height1 = convertView.findViewById(R.id.height_last_term);
                heightTime2 = convertView.findViewById(R.id.height_next_term_time);
                height2 = convertView.findViewById(R.id.height_next_term);

                weightTime1 = convertView.findViewById(R.id.weight_last_term_time);
                weight1 = convertView.findViewById(R.id.weight_last_term);
                weightTime2 = convertView.findViewById(R.id.weight_next_term_time);
                weight2 = convertView.findViewById(R.id.weight_next_term);
                //健康
                healthL = convertView.findViewById(R.id.health_layout);
                health = convertView.findViewById(R.id.health);
                //疾病史
                diseaseL = convertView.findViewById(R.id.important_history_layout);
                disease = convertView.findViewById(R.id.important_history);
                disabilityL = convertView.findViewById(R.id.disability_types_layout);
                disability = convertView.findViewById(R.id.disability_types);
                bloodL = convertView.findViewById(R.id.blood_type_layout);
                blood = convertView.findViewById(R.id.blood_type);

                lifePhoto1 = convertView.findViewById(R.id.life_image1);
                lifePhoto2 = convertView.findViewById(R.id.life_image2);
                lifePhoto3 = convertView.findViewById(R.id.life_image3);
                speciality = convertView.findViewById(R.id.specialty);
            }
        }

        // The three life-photo paths are built on every call whatever section is shown. Each
        // starts with the student's picture directory, and a matching attachment's picurl is
        // appended.
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        StringBuffer sb3 = new StringBuffer();
        sb1.append(student.getPicdir());
        sb2.append(student.getPicdir());
        sb3.append(student.getPicdir());

        // Path for the identity document copy image in the household section.
        StringBuffer copyFileSb = new StringBuffer();
        copyFileSb.append(student.getPicdir());

        // Path for the household-register owner page image.
        StringBuffer fangzhuSb = new StringBuffer();
        fangzhuSb.append(student.getPicdir());
        // Path for the student's own household-register page image.
        StringBuffer zishengSb = new StringBuffer();
        zishengSb.append(student.getPicdir());

        // With a null attachment list every path stays as the bare directory. Each attachment is
        // tested against every category, and a second match for the same slot appends its url
        // right after the first. Example: picdir "/p/" and one attachment of type 生活照 with sort
        // "2" and picurl "a.jpg" give sb2 "/p/a.jpg", while sb1 and sb3 stay "/p/".
        if(student.getAttachment_list()!=null){
            for(int i=0;i<student.getAttachment_list().size();i++){
                // getSort is read only when the type is 生活照, because && stops at a false type
                // test. getType must be non-null for every attachment, or equals throws.
                if(student.getAttachment_list().get(i).getType().equals("生活照") && student.getAttachment_list().get(i).getSort().equals("1")){
                 sb1.append(student.getAttachment_list().get(i).getPicurl());
                }
                if(student.getAttachment_list().get(i).getType().equals("生活照")&&student.getAttachment_list().get(i).getSort().equals("2")){
                    sb2.append(student.getAttachment_list().get(i).getPicurl());
                }if(student.getAttachment_list().get(i).getType().equals("生活照")&&student.getAttachment_list().get(i).getSort().equals("3")){
                    sb3.append(student.getAttachment_list().get(i).getPicurl());
                }
                // Types 证件复印件, 户主户口簿 and 本人户口页 each feed one household image path regardless of
                // sort.
                if(student.getAttachment_list().get(i).getType().equals("证件复印件")){
                    copyFileSb.append(student.getAttachment_list().get(i).getPicurl());
                }
                if(student.getAttachment_list().get(i).getType().equals("户主户口簿")){
                    fangzhuSb.append(student.getAttachment_list().get(i).getPicurl());
                }
                if(student.getAttachment_list().get(i).getType().equals("本人户口页")){
                    zishengSb.append(student.getAttachment_list().get(i).getPicurl());
                }
            }
        }

        // The reduced binding runs only when there are exactly 5 titles. Any other count falls
        // through to the position chain below, which uses the seven-title positions.
        if (groupTitles.size() == 5) {
            if (groupPosition == 0) {
                // Entrance way and political status rows are hidden in this mode. Their texts are
                // still set below but cannot be seen.
                rxfsL.setVisibility(View.GONE);
                zzmmL.setVisibility(View.GONE);
                // Milliseconds since the epoch, taken at each bind, so the portrait URL and its
                // signature change on every call.
                long timestamp=new Date().getTime();
                // The sign parameter nests two SignUtils.sign calls. The inner one signs the
                // school id, account and signSalt joined as text; the outer one signs the
                // timestamp text followed by that inner result. Example: timestamp 1000, school id
                // 7, account "a" gives sign("1000" + sign("7a" + signSalt)).
                String headportraitUrl = "http://203.0.113.1:20001/api/userpic?school_id="+app.getSchool().getSchool_id()+
                        "&account_id="+app.getAccount()+
                        "&student_id="+student.getStudent_id()+
                        "&timestamp="+timestamp+
                        "&sign="+SignUtils.sign(timestamp+SignUtils.sign(""+app.getSchool().getSchool_id()+app.getAccount()+signSalt));
                // The URL goes through ServerSetting.apply before loading, and the portrait
                // drawable is the default bitmap. The key comes from the school id and student id,
                // not from the URL, so it stays the same while the timestamp changes.
                imageLoader.display(im, ServerSetting.apply(headportraitUrl), BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait),app.getSchool().getSchool_id()+student.getStudent_id(), context);
                name.setText(student.getStudent_name());
                chineseName.setText(student.getName_pinyin());
                oldName.setText(student.getUsed_name());
                sex.setText(student.getSex());
                className.setText(student.getClass_name());
                zuohao.setText(student.getSeat_no());
                xuehao.setText(student.getSchool_no());
                rxfs.setText(student.getEnter_school_way());
                zzmm.setText(student.getPolitical_status());
            } else if (groupPosition == 1) {
                // Every household row with a container is hidden here, so among the values bound
                // below only mz, which has no row handle, can still appear; the rest are set but
                // invisible.
                countryL.setVisibility(View.GONE);
                hjsfdedL.setVisibility(View.GONE);
                posmcsrqL.setVisibility(View.GONE);
                documentTypeL.setVisibility(View.GONE);
                idcardnumberL.setVisibility(View.GONE);
                copyFileL.setVisibility(View.GONE);
                jgL.setVisibility(View.GONE);
                hkszdL.setVisibility(View.GONE);
                jcsL.setVisibility(View.GONE);
                fzhzL.setVisibility(View.GONE);
                zshzbL.setVisibility(View.GONE);
                sqzssfL.setVisibility(View.GONE);
                sfdshL.setVisibility(View.GONE);
                hwhqL.setVisibility(View.GONE);
                sfsxblL.setVisibility(View.GONE);
                sfyxbzL.setVisibility(View.GONE);
                sfkrL.setVisibility(View.GONE);
                ymfgzrydzfL.setVisibility(View.GONE);
                jzfgzrydzfL.setVisibility(View.GONE);
                zjyxzjzL.setVisibility(View.GONE);
                country.setText(student.getCountry());
                mz.setText(student.getNation_name());
                hjsfded.setText(student.getBirth_place());
                posmcsrq.setText(student.getBirth_day());
                documentType.setText(student.getIdcard_type_name());
                idcardnumber.setText(student.getIDCard());
                // Document images use the built path as both URL and key, with add_photos as the
                // default bitmap when nothing loads.
                imageLoader.display(copyFile, copyFileSb.toString(), BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photos),copyFileSb.toString(), context);
                jg.setText(student.getDomicile_place());
                hkszd.setText(student.getPolice_station());
                jcs.setText(student.getCommunity());
                imageLoader.display(fzhz, fangzhuSb.toString(), BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photos),fangzhuSb.toString(), context);
                imageLoader.display(zshzb, zishengSb.toString(), BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photos),zishengSb.toString(), context);
                sqzssf.setText(student.getIs_stay_at_home_children());
                sfdsh.setText(student.getIs_only_child());
                // The overseas-Chinese value is not written in this mode; its row was hidden
                // above.
                sfsxbl.setText(student.getIs_need_apply_funding());
                sfyxbz.setText(student.getIs_enjoy_a_help());
                sfkr.setText(student.getIs_orphan());
                ymfgzrydzf.setText(student.getIs_martyr_or_give_special_children());
                jzfgzrydzf.setText(student.getIs_migrant_workers_children());
                zjyxzjz.setText(student.getIdcard_valid_period());
            } else if (groupPosition == 2) {
                // Only the school name stays visible in the entrance section for the five-title
                // mode.
                admissionDateLayout.setVisibility(View.GONE);
                applicationNumberLayout.setVisibility(View.GONE);
                resultsLayout.setVisibility(View.GONE);
                admissionSchool.setText(student.getSchool_name());
            } else if (groupPosition == 3) {
                // Contact fields are copied as returned by the Student getters.
                phone.setText(student.getTel_num());
                mail.setText(student.getEmail());
                wechat.setText(student.getWechat());
                qq.setText(student.getQq());
                zxfs.setText(student.getIs_live_at_school());
                // TextUtils.isEmpty treats null and "" alike, giving a blank field; otherwise the
                // kilometre unit is appended, so "3" becomes "3公里".
                juli.setText(TextUtils.isEmpty(student.getGo_school_distance())?"":student.getGo_school_distance()+"公里");
                // Null or empty becomes "", and any other value is shown as given.
                dtgj.setText(TextUtils.isEmpty(student.getGo_school_way())?"":student.getGo_school_way());
            } else if (groupPosition == 4) {
                // The health, disease, disability and blood rows are hidden in this mode, though
                // their texts are still set further down.
                healthL.setVisibility(View.GONE);
                diseaseL.setVisibility(View.GONE);
                disabilityL.setVisibility(View.GONE);
                bloodL.setVisibility(View.GONE);
                // Eyesight, height and weight of the last two terms come from entries 0 and 1 of
                // the eyes list; a term with no entry is left blank.
                if (student.getEyes_list().size() > 0) {
                    showTerm(student.getEyes_list().get(0), eyesightTime1, eyesight1, heightTime1, height1, weightTime1, weight1);
                }
                // Both checks call getEyes_list() directly, so the Student must return a non-null
                // list here; extra entries past index 1 are never shown.
                if (student.getEyes_list().size() > 1) {
                    showTerm(student.getEyes_list().get(1), eyesightTime2, eyesight2, heightTime2, height2, weightTime2, weight2);
                }

                // Life photos use their built paths as URL and key. A slot with no matching
                // attachment passes the bare directory path and relies on the add_photos default.
                imageLoader.display(lifePhoto1, sb1.toString(), BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photos),sb1.toString(), context);
                imageLoader.display(lifePhoto2, sb2.toString(), BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photos),sb2.toString(), context);
                imageLoader.display(lifePhoto3, sb3.toString(), BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photos),sb3.toString(), context);

                health.setText(student.getHealth_state());
                disease.setText(student.getDisease_history());
                disability.setText(student.getDisability_type());
                blood.setText(student.getBlood_type());
                speciality.setText(student.getSpeciality());
            }
        } else if (groupPosition == 0) {
            // Reached for position 0 with any count other than 5. It builds the same signed
            // portrait URL as the reduced mode but leaves the entrance way and political status
            // rows visible.
            long timestamp=new Date().getTime();
            String headportraitUrl = "http://203.0.113.1:20001/api/userpic?school_id="+app.getSchool().getSchool_id()+
                    "&account_id="+app.getAccount()+
                    "&student_id="+student.getStudent_id()+
                    "&timestamp="+timestamp+
                    "&sign="+SignUtils.sign(timestamp+SignUtils.sign(""+app.getSchool().getSchool_id()+app.getAccount()+signSalt));
            imageLoader.display(im, ServerSetting.apply(headportraitUrl), BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait),app.getSchool().getSchool_id()+student.getStudent_id(), context);
            name.setText(student.getStudent_name());
            chineseName.setText(student.getName_pinyin());
            oldName.setText(student.getUsed_name());
            sex.setText(student.getSex());
            className.setText(student.getClass_name());
            zuohao.setText(student.getSeat_no());
            xuehao.setText(student.getSchool_no());
            rxfs.setText(student.getEnter_school_way());
            zzmm.setText(student.getPolitical_status());
        } else if (groupPosition == 1) {
            // Full household binding: no rows are hidden, and the overseas-Chinese value is filled
            // from getGatqw.
            country.setText(student.getCountry());
            mz.setText(student.getNation_name());
            hjsfded.setText(student.getBirth_place());
            posmcsrq.setText(student.getBirth_day());
            documentType.setText(student.getIdcard_type_name());
            idcardnumber.setText(student.getIDCard());
            imageLoader.display(copyFile, copyFileSb.toString(), BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photos),copyFileSb.toString(), context);
            jg.setText(student.getDomicile_place());
            hkszd.setText(student.getPolice_station());
            jcs.setText(student.getCommunity());
            imageLoader.display(fzhz, fangzhuSb.toString(), BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photos),fangzhuSb.toString(), context);
            imageLoader.display(zshzb, zishengSb.toString(), BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photos),zishengSb.toString(), context);
            sqzssf.setText(student.getIs_stay_at_home_children());
            sfdsh.setText(student.getIs_only_child());
            hwhq.setText(student.getGatqw());
            sfsxbl.setText(student.getIs_need_apply_funding());
            sfyxbz.setText(student.getIs_enjoy_a_help());
            sfkr.setText(student.getIs_orphan());
            ymfgzrydzf.setText(student.getIs_migrant_workers_children());
            jzfgzrydzf.setText(student.getIs_martyr_or_give_special_children());
            zjyxzjz.setText(student.getIdcard_valid_period());
        } else if (groupPosition == 2) {
            // Fills up to three guardian slots from contact-list indexes 0 to 2. With two contacts
            // the third slot keeps whatever text the layout declares, and contacts past the third
            // are not shown. The list must be non-null, since size() is called without a check.
            if(student.getContact_list().size()>0){
                contactName.setText(student.getContact_list().get(0).getName());
                relation .setText(student.getContact_list().get(0).getTitle());
                name_phone  .setText(student.getContact_list().get(0).getContact_tel());
                card_type .setText(student.getContact_list().get(0).getCard_type());
                card_no .setText(student.getContact_list().get(0).getCard_no());
                work_nature .setText(student.getContact_list().get(0).getWork_nature());
                work_addr .setText(student.getContact_list().get(0).getWork_addr());
            }
            if (student.getContact_list().size()>1){
                contactName1.setText(student.getContact_list().get(1).getName());
                relation1 .setText(student.getContact_list().get(1).getTitle());
                name1_phone  .setText(student.getContact_list().get(1).getContact_tel());
                card_type1 .setText(student.getContact_list().get(1).getCard_type());
                card_no1 .setText(student.getContact_list().get(1).getCard_no());
                work_nature1 .setText(student.getContact_list().get(1).getWork_nature());
                work_addr1 .setText(student.getContact_list().get(1).getWork_addr());
            }
            if (student.getContact_list().size()>2){
                contactName2.setText(student.getContact_list().get(2).getName());
                relation2 .setText(student.getContact_list().get(2).getTitle());
                name2_phone  .setText(student.getContact_list().get(2).getContact_tel());
                card_type2 .setText(student.getContact_list().get(2).getCard_type());
                card_no2 .setText(student.getContact_list().get(2).getCard_no());
                work_nature2 .setText(student.getContact_list().get(2).getWork_nature());
                work_addr2 .setText(student.getContact_list().get(2).getWork_addr());
            }
            // The low-income and address fields are written whatever the contact count.
            low_income_idcard.setText(student.getLow_income_idcard());
            low_income_card_type.setText(student.getLow_income_card_type());
            present_addr.setText(student.getPresent_addr());
            mailing_addr.setText(student.getMailing_addr());
            home_addr.setText(student.getHome_addr());
            postcode.setText(student.getPostcode());
            home_page_addr.setText(student.getHome_page_addr());
        } else if (groupPosition == 3) {
            // Full entrance binding: date, school, application number and mid-term score are all
            // shown.
            admissionDate.setText(student.getEnter_school_time());
            admissionSchool.setText(student.getSchool_name());
            applicationNumber.setText(student.getSign_up_no());
            results.setText(student.getMid_term_score());
        } else if (groupPosition == 4) {
            // Same contact and commute binding as the five-title mode, with the same handling of
            // empty distance and travel mode.
            phone.setText(student.getTel_num());
            mail.setText(student.getEmail());
            wechat.setText(student.getWechat());
            qq.setText(student.getQq());
            zxfs.setText(student.getIs_live_at_school());
            juli.setText(TextUtils.isEmpty(student.getGo_school_distance())?"":student.getGo_school_distance()+"公里");
            dtgj.setText(TextUtils.isEmpty(student.getGo_school_way())?"":student.getGo_school_way());
        } else if (groupPosition == 5) {
            // As in the five-group characteristics section, a term with no entry is left blank.
            if (student.getEyes_list().size() > 0) {
                // showTerm writes a time label, vision, height and weight for one entry; index 0
                // fills the first column and index 1 the second.
                showTerm(student.getEyes_list().get(0), eyesightTime1, eyesight1, heightTime1, height1, weightTime1, weight1);
            }
            if (student.getEyes_list().size() > 1) {
                showTerm(student.getEyes_list().get(1), eyesightTime2, eyesight2, heightTime2, height2, weightTime2, weight2);
            }
            // The three life photos load here after the measurements, each with add_photos as the
            // default bitmap.
            imageLoader.display(lifePhoto1, sb1.toString(), BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photos),sb1.toString(), context);
            imageLoader.display(lifePhoto2, sb2.toString(), BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photos),sb2.toString(), context);
            imageLoader.display(lifePhoto3, sb3.toString(), BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photos),sb3.toString(), context);

            health.setText(student.getHealth_state());
            disease.setText(student.getDisease_history());
            disability.setText(student.getDisability_type());
            blood.setText(student.getBlood_type());
            speciality.setText(student.getSpeciality());
        } else if (groupPosition == 6) {
            // Card fields are plain text copies; the code field shows the text value, not an
            // image.
            libraryCardNumber.setText(student.getLibrary_card_no());
            wisdomId.setText(student.getWisdomID());
            twoDimensionalCode.setText(student.getTwo_dimensional_code());
        }
        // The view is newly inflated for every matched position, so the list never hands back a
        // view built earlier.
        return convertView;
    }
    /**
     * Shows one term's eyesight, height and weight. Each time label is school year and school term
     * concatenated with no separator. Left and right vision are joined by a slash, for example
     * "5.0" and "4.9" give "5.0/4.9". An empty height or weight shows blank; otherwise the unit is
     * appended, so "150" becomes "150厘米" and "40" becomes "40公斤".
     */
    private void showTerm(Eyes term, TextView eyesightTime, TextView eyesight, TextView heightTime, TextView height,
                          TextView weightTime, TextView weight) {
        // The same time label is written to all three measurement rows, so eyesight, height and
        // weight always show the same term.
        String time = term.getSchool_year() + term.getSchool_term();
        eyesightTime.setText(time);
        // Vision is joined with no empty check, so a term with two empty readings still shows a
        // lone slash.
        eyesight.setText(term.getLeft_vision() + "/" + term.getRight_vision());
        heightTime.setText(time);
        height.setText(TextUtils.isEmpty(term.getHeight()) ? "" : term.getHeight() + "厘米");
        weightTime.setText(time);
        weight.setText(TextUtils.isEmpty(term.getWeight()) ? "" : term.getWeight() + "公斤");
    }

    /**
     * Every child reports as not selectable, so the list treats the section views as display-only
     * rows.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


}
