/*
 * Shows one teacher's profile as an expandable list of five sections: basic info, household,
 * organisation and others, post and education, and contact. The group position, 0 to 4, picks both
 * the child layout and the edit screen. Each group header shows an expand arrow, a prompt marker
 * when required fields of that section are empty, and an edit button that opens the section's
 * editor with the teacher, role and flag. Each group has exactly one child, a panel filled from
 * the same Teacher object. Rows are hidden when the viewer's role is not "1" and the viewer's
 * teacher id differs from the shown teacher's id.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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

import melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement.EditBasicInfoAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement.EditContactAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement.EditHouseInfoAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement.EditOrgOthersAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement.EditPostEducationAct;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.DeptOffice;
import melrator.xzd.ihere.com.Bean.Options;
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.SignUtils;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;

public class TeacherInfoAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate layouts, decode placeholder bitmaps from resources, start the edit
     * activities and pass to the image loader.
     */
    Context context;
    /**
     * Group titles shown in the headers; the list index is also the section selector, so entry 0
     * must be basic info through entry 4 contact, or headers and panels will not match.
     */
    List<String> groups;
    /**
     * The single record that every child panel reads and that every edit intent carries.
     */
    Teacher teacher;
    /**
     * Both strings are compared only with equals("1"): role decides the viewer's rights in the
     * header and panel logic, flag only unlocks contact editing for other teachers; both are also
     * forwarded to editors as the "ld" and "js" extras.
     */
    String role,flag;
    /**
     * Loads the portrait and up to three life photos asynchronously into the child panels, each
     * under a cache key built in getChildView.
     */
    private ImageLoader imageLoader;
    /**
     * Source of the signed-in user's teacher id, school and account, read on every header and
     * panel bind.
     */
    private MyApplication app;
    //签名盐值
    private String signSalt = "YOUR_SIGN_SALT";
    //新的时间戳
    private long lastTimestamp;

    /**
     * All five arguments are kept by reference; role, flag and the signed-in user's teacher id
     * must be non-null, because binding calls equals on them without null checks.
     */
    public TeacherInfoAdapter(Context context, List<String> groups,Teacher teacher,String role ,String flag) {
        this.context = context;
        this.groups = groups;
        this.teacher = teacher;
        this.role = role;
        this.flag = flag;
        // The cast fails with ClassCastException if the application object is not a MyApplication.
        app = (MyApplication) context.getApplicationContext();
        imageLoader=new ImageLoader();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so the list cannot track an item across data changes.
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The same teacher is returned for every group and child, because each panel is a view of
        // one record.
        return teacher;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // getChildrenCount is always 1, so this is 0 in practice.
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group; that child is the whole section panel.
        return 1;

    }

    @Override
    public int getGroupCount() {
        // A null groups list yields an empty list rather than a NullPointerException.
        return null != groups ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Header rows are recycled: a new row is inflated and tagged with its holder once, and
        // later calls fetch the holder from the tag.
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            // Inflating with a null parent means the layout's root layout params are not applied
            // by the inflater.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_my_group, null);
            holder.arrow = (ImageView) convertView.findViewById(R.id.im);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.prompt = (TextView) convertView.findViewById(R.id.prompt);
            holder.edit = (TextView) convertView.findViewById(R.id.edit);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Header text is the title at the same index that picks the section below.
        holder.name.setText(groups.get(groupPosition));

       /*分组右上角的提示图标显示表示当前信息未编辑完善，隐藏表示已编辑完善*/
        if (!role.equals("1") && !app.getUserInfo().getTeacher_id().equals(teacher.getTeacher_id())) {
            // Only positions 0 to 4 exist, so this branch leaves prompt and edit invisible on four
            // of five headers.
            if (groupPosition == 4) {       //当前为教师角色，查看其他账号老师资料，只有联系方式可能有编辑按钮和图标
                // A flag of "1" shows the contact edit button; the marker then appears if the
                // first phone or the expiry date is empty, for example phone "" with any date
                // shows it.
                if (flag.equals("1")) {
                    holder.edit.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(teacher.getPhone1()) || TextUtils.isEmpty(teacher.getExpired_date())) {
                        holder.prompt.setVisibility(View.VISIBLE);
                    } else {
                        holder.prompt.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.prompt.setVisibility(View.INVISIBLE);
                    holder.edit.setVisibility(View.INVISIBLE);
                }
            } else {//当前为教师角色，查看其他账号老师资料，其它分组没有编辑按钮和图标
                holder.prompt.setVisibility(View.INVISIBLE);
                holder.edit.setVisibility(View.INVISIBLE);
            }
        } else {
            // Rights branch: role "1" viewing self uses the per-section rules below, role "1"
            // viewing another hides only the marker, and a non-"1" role reaches here only when
            // viewing self.
            if (role.equals("1") && app.getUserInfo().getTeacher_id().equals(teacher.getTeacher_id())) {     //当前为领导人账号，查看自己老师资料
                // Basic info needs name, sex and political landscape; any one empty, for example
                // sex "", shows the marker.
                if (groupPosition == 0) {
                    if (TextUtils.isEmpty(teacher.getTeacher_name()) || TextUtils.isEmpty(teacher.getSex()) || TextUtils.isEmpty(teacher.getPolitical_landscape())) {
                        holder.prompt.setVisibility(View.VISIBLE);
                    } else {
                        holder.prompt.setVisibility(View.INVISIBLE);
                    }
                } else if (groupPosition == 1) {   //没有图标
                    holder.prompt.setVisibility(View.INVISIBLE);
                } else if (groupPosition == 2) {
                    // Organisation section is complete only when both admission time and work time
                    // are set.
                    if (TextUtils.isEmpty(teacher.getAdmission_time()) || TextUtils.isEmpty(teacher.getWork_time())) {
                        holder.prompt.setVisibility(View.VISIBLE);
                    } else {
                        holder.prompt.setVisibility(View.INVISIBLE);
                    }
                } else if (groupPosition == 3) {
                    // Post and education needs all four of these fields non-empty before the
                    // marker hides.
                    if (TextUtils.isEmpty(teacher.getIs_education()) || TextUtils.isEmpty(teacher.getIs_certificate())
                            || TextUtils.isEmpty(teacher.getAbility_apply()) || TextUtils.isEmpty(teacher.getIs_psychological_teachers())) {
                        holder.prompt.setVisibility(View.VISIBLE);
                    } else {
                        holder.prompt.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Position 4, and any higher position, checks e-mail, WeChat and QQ; phone and
                    // expiry are not part of this rule.
                    if (TextUtils.isEmpty(teacher.getE_mail()) || TextUtils.isEmpty(teacher.getWx()) || TextUtils.isEmpty(teacher.getQq())) {
                        holder.prompt.setVisibility(View.VISIBLE);
                    } else {
                        holder.prompt.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (role.equals("1")) { //当前为领导人，查看其他账号老师资料
                // Prompt is hidden but edit visibility is not set here, so it keeps the layout
                // default or a recycled row's state.
                holder.prompt.setVisibility(View.INVISIBLE);
            } else if (app.getUserInfo().getTeacher_id().equals(teacher.getTeacher_id())) {  //当前为教师角色，查看自己老师资料
                // These per-section rules repeat those of the role "1" self branch; a change to
                // one block must be mirrored in the other.
                if (groupPosition == 0) {
                    if (TextUtils.isEmpty(teacher.getTeacher_name()) || TextUtils.isEmpty(teacher.getSex()) || TextUtils.isEmpty(teacher.getPolitical_landscape())) {
                        holder.prompt.setVisibility(View.VISIBLE);
                    } else {
                        holder.prompt.setVisibility(View.INVISIBLE);
                    }
                } else if (groupPosition == 1) {   //没有图标
                    holder.prompt.setVisibility(View.INVISIBLE);
                } else if (groupPosition == 2) {
                    if (TextUtils.isEmpty(teacher.getAdmission_time()) || TextUtils.isEmpty(teacher.getWork_time())) {
                        holder.prompt.setVisibility(View.VISIBLE);
                    } else {
                        holder.prompt.setVisibility(View.INVISIBLE);
                    }
                } else if (groupPosition == 3) {
                    if (TextUtils.isEmpty(teacher.getIs_education()) || TextUtils.isEmpty(teacher.getIs_certificate())
                            || TextUtils.isEmpty(teacher.getAbility_apply()) || TextUtils.isEmpty(teacher.getIs_psychological_teachers())) {
                        holder.prompt.setVisibility(View.VISIBLE);
                    } else {
                        holder.prompt.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (TextUtils.isEmpty(teacher.getE_mail()) || TextUtils.isEmpty(teacher.getWx()) || TextUtils.isEmpty(teacher.getQq())) {
                        holder.prompt.setVisibility(View.VISIBLE);
                    } else {
                        holder.prompt.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        // A fresh listener is set on every bind so it captures the current groupPosition rather
        // than the one the recycled row was first built for.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupPosition == 0) {
                    // Every editor gets the same three extras; putting the teacher requires
                    // Teacher to be Serializable or Parcelable, and the editor receives a copy,
                    // not this adapter's object.
                    Intent intent = new Intent(context, EditBasicInfoAct.class);   //基本信息
                    intent.putExtra("teacher", teacher);
                    intent.putExtra("ld", role);
                    intent.putExtra("js", flag);
                    context.startActivity(intent);
                } else if (groupPosition == 1) {
                    Intent intent = new Intent(context, EditHouseInfoAct.class); //户籍信息
                    intent.putExtra("teacher", teacher);
                    intent.putExtra("ld", role);
                    intent.putExtra("js", flag);
                    context.startActivity(intent);
                } else if (groupPosition == 2) {
                    Intent intent = new Intent(context, EditOrgOthersAct.class);  //组织及其他
                    intent.putExtra("teacher", teacher);
                    intent.putExtra("ld", role);
                    intent.putExtra("js", flag);
                    context.startActivity(intent);
                } else if (groupPosition == 3) {
                    Intent intent = new Intent(context, EditPostEducationAct.class);  //岗位学历
                    intent.putExtra("teacher", teacher);
                    intent.putExtra("ld", role);
                    intent.putExtra("js", flag);
                    context.startActivity(intent);
                } else if (groupPosition == 4) {
                    Intent intent = new Intent(context, EditContactAct.class);    //联系方式
                    intent.putExtra("teacher", teacher);
                    intent.putExtra("ld", role);
                    intent.putExtra("js", flag);
                    context.startActivity(intent);
                }

            }
        });

        // The arrow drawable is chosen on each bind from isExpanded, so recycled rows always show
        // the current state.
        if (isExpanded) {
            holder.arrow.setBackgroundResource(R.drawable.xia_la);
        } else {
            holder.arrow.setBackgroundResource(R.drawable.shang_la);

        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Exactly one of these holders is created per call, chosen by groupPosition; the others
        // stay null and are never dereferenced in the same call.
        BasicInfoViewHolder basicHolder = null;
        HouseholdViewHolder householdHolder = null;
        OrgOthersViewHolder orgHolder = null;
        JobEducationViewHolder jobHolder = null;
        ContactViewHolder contactHolder = null;

        // A new panel is inflated on every call and convertView is never reused, so no earlier
        // visibility change carries over into a freshly built panel.
        if (groupPosition == 0) {
            basicHolder = new BasicInfoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_basic_info, null);
            basicHolder.portrait = (ImageView) convertView.findViewById(R.id.image);
            basicHolder.industryNo = (TextView) convertView.findViewById(R.id.industry_no);
            basicHolder.name = (TextView) convertView.findViewById(R.id.name);
            basicHolder.age = (TextView) convertView.findViewById(R.id.age);
            basicHolder.oldName = (TextView) convertView.findViewById(R.id.old_name);
            basicHolder.sex = (TextView) convertView.findViewById(R.id.sex);
            basicHolder.politicalStatus = (TextView) convertView.findViewById(R.id.political_status);
            basicHolder.health = (TextView) convertView.findViewById(R.id.health);
            basicHolder.healthLayout = (LinearLayout) convertView.findViewById(R.id.health_layout);
            convertView.setTag(basicHolder);
        } else if (groupPosition == 1) {
            householdHolder = new HouseholdViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_household_info, null);
            householdHolder.birthDay = (TextView) convertView.findViewById(R.id.birth_day);
            householdHolder.birthPlace = (TextView) convertView.findViewById(R.id.birth_place);
            householdHolder.country = (TextView) convertView.findViewById(R.id.country);
            householdHolder.idcardType = (TextView) convertView.findViewById(R.id.idcard_type);
            householdHolder.idCard = (TextView) convertView.findViewById(R.id.IDCard);
            householdHolder.nativePlace = (TextView) convertView.findViewById(R.id.jiguan);
            householdHolder.nation = (TextView) convertView.findViewById(R.id.nation);
            householdHolder.homeAddr = (TextView) convertView.findViewById(R.id.home_addr);
            householdHolder.maritalStatus = (TextView) convertView.findViewById(R.id.marital_status);
            householdHolder.birthDayLayout = (LinearLayout) convertView.findViewById(R.id.birth_day_layout);
            householdHolder.birthPlaceLayout = (LinearLayout) convertView.findViewById(R.id.birth_place_layout);
            householdHolder.countryLayout = (LinearLayout) convertView.findViewById(R.id.country_layout);
            householdHolder.typeLayout = (LinearLayout) convertView.findViewById(R.id.type_layout);
            householdHolder.cardLayout = (LinearLayout) convertView.findViewById(R.id.card_layout);
            householdHolder.maritalLayout = (LinearLayout) convertView.findViewById(R.id.marital_layout);
            convertView.setTag(householdHolder);
        } else if (groupPosition == 2) {
            orgHolder = new OrgOthersViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_org_others_info, null);
            orgHolder.imageA = (ImageView) convertView.findViewById(R.id.image_a);
            orgHolder.imageB = (ImageView) convertView.findViewById(R.id.image_b);
            orgHolder.imageC = (ImageView) convertView.findViewById(R.id.image_c);
            orgHolder.position1 = (TextView) convertView.findViewById(R.id.position1);
            orgHolder.position2 = (TextView) convertView.findViewById(R.id.position2);
            orgHolder.admissionTime = (TextView) convertView.findViewById(R.id.admission_time);
            orgHolder.workTime = (TextView) convertView.findViewById(R.id.work_time);
            orgHolder.postStatus = (TextView) convertView.findViewById(R.id.post_status);
            orgHolder.specialty = (TextView) convertView.findViewById(R.id.specialty);
            orgHolder.motto = (TextView) convertView.findViewById(R.id.motto);
            orgHolder.admissionTimeLayout = (LinearLayout) convertView.findViewById(R.id.admission_time_layout);
            orgHolder.workTimeLayout = (LinearLayout) convertView.findViewById(R.id.work_time_layout);
            orgHolder.postStatusLayout = (LinearLayout) convertView.findViewById(R.id.post_status_layout);
            convertView.setTag(orgHolder);
        } else if (groupPosition == 3) {
            jobHolder = new JobEducationViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_job_education_info, null);
            jobHolder.staffSource = (TextView) convertView.findViewById(R.id.staff_source);
            jobHolder.teachingStaffCategory = (TextView) convertView.findViewById(R.id.teaching_staff_category);
            jobHolder.whetherAt = (TextView) convertView.findViewById(R.id.whether_at);
            jobHolder.employPersons = (TextView) convertView.findViewById(R.id.employ_persons);
            jobHolder.signContract = (TextView) convertView.findViewById(R.id.sign_contract);
            jobHolder.isFull = (TextView) convertView.findViewById(R.id.is_full);
            jobHolder.isEducation = (TextView) convertView.findViewById(R.id.is_education);
            jobHolder.isCertificate = (TextView) convertView.findViewById(R.id.is_certificate);
            jobHolder.abilityApply = (TextView) convertView.findViewById(R.id.ability_apply);
            jobHolder.isNormal = (TextView) convertView.findViewById(R.id.is_normal);
            jobHolder.isParticipate = (TextView) convertView.findViewById(R.id.is_participate);
            jobHolder.participateStartTime = (TextView) convertView.findViewById(R.id.participate_start_time);
            jobHolder.participateEndTime = (TextView) convertView.findViewById(R.id.participate_end_time);
            jobHolder.isSpecialTeacher = (TextView) convertView.findViewById(R.id.is_special_teacher);
            jobHolder.isBackboneTeachers = (TextView) convertView.findViewById(R.id.is_backbone_teachers);
            jobHolder.isPsychologicalTeachers = (TextView) convertView.findViewById(R.id.is_psychological_teachers);
            jobHolder.staffSourceLayout = (LinearLayout) convertView.findViewById(R.id.staff_source_layout);
            jobHolder.teachingStaffCategoryLayout = (LinearLayout) convertView.findViewById(R.id.teaching_staff_category_layout);
            jobHolder.whetherAtLayout = (LinearLayout) convertView.findViewById(R.id.whether_at_layout);
            jobHolder.employPersonsLayout = (LinearLayout) convertView.findViewById(R.id.employ_persons_layout);
            jobHolder.signContractLayout = (LinearLayout) convertView.findViewById(R.id.sign_contract_layout);
            jobHolder.isFullLayout = (LinearLayout) convertView.findViewById(R.id.is_full_layout);
            jobHolder.isEducationLayout = (LinearLayout) convertView.findViewById(R.id.is_education_layout);
            jobHolder.isCertificateLayout = (LinearLayout) convertView.findViewById(R.id.is_certificate_layout);
            jobHolder.abilityApplyLayout = (LinearLayout) convertView.findViewById(R.id.ability_apply_layout);
            jobHolder.isNormalLayout = (LinearLayout) convertView.findViewById(R.id.is_normal_layout);
            jobHolder.isParticipateLayout = (LinearLayout) convertView.findViewById(R.id.is_participate_layout);
            jobHolder.participateStartTimeLayout = (LinearLayout) convertView.findViewById(R.id.participate_start_time_layout);
            jobHolder.participateEndTimeLayout = (LinearLayout) convertView.findViewById(R.id.participate_end_time_layout);
            jobHolder.isBackboneTeachersLayout = (LinearLayout) convertView.findViewById(R.id.is_backbone_teachers_layout);
            convertView.setTag(jobHolder);
        } else if (groupPosition == 4) {
            contactHolder = new ContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_info, null);
            contactHolder.phone1 = (TextView) convertView.findViewById(R.id.phone1);
            contactHolder.phone2 = (TextView) convertView.findViewById(R.id.phone2);
            contactHolder.fixedTelephone = (TextView) convertView.findViewById(R.id.fixed_telephone);
            contactHolder.eMail = (TextView) convertView.findViewById(R.id.e_mail);
            contactHolder.wx = (TextView) convertView.findViewById(R.id.wx);
            contactHolder.qq = (TextView) convertView.findViewById(R.id.qq);
            contactHolder.accountValidity = (TextView) convertView.findViewById(R.id.account_validity);
            convertView.setTag(contactHolder);
        }

        // Each text is set directly from a Teacher getter; a null value shows as empty text in a
        // TextView.
        if (groupPosition == 0) {
            basicHolder.industryNo.setText(teacher.getIndustry_no());
            basicHolder.name.setText(teacher.getTeacher_name());
            basicHolder.oldName.setText(teacher.getTeacher_old_name());
            basicHolder.age.setText(teacher.getAge());
            basicHolder.sex.setText(teacher.getSex());
            basicHolder.politicalStatus.setText(teacher.getPolitical_landscape());
            basicHolder.health.setText(teacher.getHealth());
            //处理加载头像
            lastTimestamp=new Date().getTime();
            // The outer signature signs the timestamp followed by an inner signature of school id,
            // account and salt; for timestamp 1000 the outer input is "1000" plus the inner
            // result.
            String url= "http://203.0.113.10:20001/api/userpic"
                    +"?school_id="+app.getSchool().getSchool_id()+
                    "&account_id="+app.getAccount()+
                    "&teacher_id="+teacher.getTeacher_id()+
                    "&timestamp="+lastTimestamp+
                    "&sign="+SignUtils.sign(lastTimestamp+SignUtils.sign(""+app.getSchool().getSchool_id()+app.getAccount()+signSalt));
            // The cache key is school id + account + teacher id with no timestamp, so it stays the
            // same across binds while the URL changes with each new timestamp; the portrait
            // drawable is the fallback bitmap.
            imageLoader.display(basicHolder.portrait,ServerSetting.apply(url), BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait),app.getSchool().getSchool_id()+app.getAccount()+teacher.getTeacher_id(),context);
        } else if (groupPosition == 1) {
            householdHolder.birthDay.setText(teacher.getDate_birth());
            householdHolder.birthPlace.setText(teacher.getPlace_birth());
            householdHolder.country.setText(teacher.getNationality());
            householdHolder.idcardType.setText(teacher.getDocument_type());
            householdHolder.idCard.setText(teacher.getDocument_num());
            householdHolder.nativePlace.setText(teacher.getPlace_birth());
            householdHolder.nation.setText(teacher.getNational());
            householdHolder.homeAddr.setText(teacher.getHome_address());
            householdHolder.maritalStatus.setText(teacher.getMarital_status());
        } else if (groupPosition == 2) {
            // The first department entry is shown as "dept/office", e.g. "Math" and "Grade 7" give
            // "Math/Grade 7"; if either part is empty, or the list is empty, the row is blank.
            if (teacher.getDept_list().size()>0){
                if (TextUtils.isEmpty(teacher.getDept_list().get(0).getDept_name())||TextUtils.isEmpty(teacher.getDept_list().get(0).getOffice_name())){
                    orgHolder.position1.setText("");
                }else {
                    orgHolder.position1.setText(teacher.getDept_list().get(0).getDept_name()+"/"+teacher.getDept_list().get(0).getOffice_name());
                }
            }else {
                orgHolder.position1.setText("");
            }
            // Same rule for the second entry; entries past index 1 are never shown.
            if (teacher.getDept_list().size()>1){
                if (TextUtils.isEmpty(teacher.getDept_list().get(1).getDept_name())||TextUtils.isEmpty(teacher.getDept_list().get(1).getOffice_name())){
                    orgHolder.position2.setText("");
                }else {
                    orgHolder.position2.setText(teacher.getDept_list().get(1).getDept_name()+"/"+teacher.getDept_list().get(1).getOffice_name());
                }
            }else {
                orgHolder.position2.setText("");
            }
            orgHolder.admissionTime.setText(teacher.getAdmission_time());
            orgHolder.workTime.setText(teacher.getWork_time());
            orgHolder.postStatus.setText(teacher.getPost_status());
            orgHolder.specialty.setText(teacher.getSpecialty());
            orgHolder.motto.setText(teacher.getMotto());

            // Up to three life photos fill image slots A to C; URL is picdir + file name, and the
            // key is the slot index prefixed to the name, e.g. picdir "p/" and "a.jpg" in slot 0
            // give URL "p/a.jpg" and key "0a.jpg".
            if (teacher.getLife_photos().size() > 0) {
                String url=teacher.getPicdir()+teacher.getLife_photos().get(0).getName();
                imageLoader.display(orgHolder.imageA,url, BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photos),"0"+teacher.getLife_photos().get(0).getName(),context);
            }
            if (teacher.getLife_photos().size() > 1) {
                String url=teacher.getPicdir()+teacher.getLife_photos().get(1).getName();
                imageLoader.display(orgHolder.imageB,url, BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photos),"1"+teacher.getLife_photos().get(1).getName(),context);
            }
            if (teacher.getLife_photos().size() > 2) {
                String url=teacher.getPicdir()+teacher.getLife_photos().get(2).getName();
                imageLoader.display(orgHolder.imageC,url, BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photos),"2"+teacher.getLife_photos().get(2).getName(),context);
            }
        } else if (groupPosition == 3) {
            // All sixteen fields are set here; special-teacher and psychological-teacher have no
            // hideable row below, so they stay visible to every viewer.
            jobHolder.staffSource.setText(teacher.getStaff_source());
            jobHolder.teachingStaffCategory.setText(teacher.getTeaching_staff_category());
            jobHolder.whetherAt.setText(teacher.getWhether_at());
            jobHolder.employPersons.setText(teacher.getEmploy_persons());
            jobHolder.signContract.setText(teacher.getSign_contract());
            jobHolder.isFull.setText(teacher.getIs_full());
            jobHolder.isEducation.setText(teacher.getIs_education());
            jobHolder.isCertificate.setText(teacher.getIs_certificate());
            jobHolder.abilityApply.setText(teacher.getAbility_apply());
            jobHolder.isNormal.setText(teacher.getIs_normal());
            jobHolder.isParticipate.setText(teacher.getIs_participate());
            jobHolder.participateStartTime.setText(teacher.getParticipate_start_time());
            jobHolder.participateEndTime.setText(teacher.getParticipate_end_time());
            jobHolder.isSpecialTeacher.setText(teacher.getIs_special_teacher());
            jobHolder.isBackboneTeachers.setText(teacher.getIs_backbone_teachers());
            jobHolder.isPsychologicalTeachers.setText(teacher.getIs_psychological_teachers());
        } else if (groupPosition == 4) {
            // The contact panel has no hiding step below, so all seven fields are shown to any
            // viewer.
            contactHolder.phone1.setText(teacher.getPhone1());
            contactHolder.phone2.setText(teacher.getPhone2());
            contactHolder.fixedTelephone.setText(teacher.getFixed_telephone());
            contactHolder.eMail.setText(teacher.getE_mail());
            contactHolder.wx.setText(teacher.getWx());
            contactHolder.qq.setText(teacher.getQq());
            contactHolder.accountValidity.setText(teacher.getExpired_date());
        }

        //教师角色查看其他老师资料时,隐藏相关内容
        if (groupPosition == 0) {
            // The test is true only when the role is not "1" and the viewer's teacher id differs,
            // the same case as the first branch in getGroupView.
            if (!(role.equals("1") || app.getUserInfo().getTeacher_id().equals(teacher.getTeacher_id()))) {/*当前人为教师角色，查看其他老师资料 身心健康隐藏*/
                basicHolder.healthLayout.setVisibility(View.GONE);

            }
        } else if (groupPosition == 1) {  /*当前人为教师角色，查看其他老师资料，隐藏户籍信息部分内容*/
            // Six household rows go; ethnicity, home address and the native-place text keep their
            // rows.
            if (!(role.equals("1") || app.getUserInfo().getTeacher_id().equals(teacher.getTeacher_id()))) {
                householdHolder.birthDayLayout.setVisibility(View.GONE);
                householdHolder.birthPlaceLayout.setVisibility(View.GONE);
                householdHolder.countryLayout.setVisibility(View.GONE);
                householdHolder.typeLayout.setVisibility(View.GONE);
                householdHolder.cardLayout.setVisibility(View.GONE);
                householdHolder.maritalLayout.setVisibility(View.GONE);
            }
        } else if (groupPosition == 2) {
            // Only the three date and status rows go; positions, photos, specialty and motto stay.
            if (!(role.equals("1") || app.getUserInfo().getTeacher_id().equals(teacher.getTeacher_id()))) {
                orgHolder.admissionTimeLayout.setVisibility(View.GONE);
                orgHolder.workTimeLayout.setVisibility(View.GONE);
                orgHolder.postStatusLayout.setVisibility(View.GONE);
            }
        } else if (groupPosition == 3) {
            // Fourteen rows are hidden; special-teacher and psychological-teacher have no layout
            // field here.
            if (!(role.equals("1") || app.getUserInfo().getTeacher_id().equals(teacher.getTeacher_id()))) {
                jobHolder.staffSourceLayout.setVisibility(View.GONE);
                jobHolder.teachingStaffCategoryLayout.setVisibility(View.GONE);
                jobHolder.whetherAtLayout.setVisibility(View.GONE);
                jobHolder.employPersonsLayout.setVisibility(View.GONE);
                jobHolder.signContractLayout.setVisibility(View.GONE);
                jobHolder.isFullLayout.setVisibility(View.GONE);
                jobHolder.isEducationLayout.setVisibility(View.GONE);
                jobHolder.isCertificateLayout.setVisibility(View.GONE);
                jobHolder.abilityApplyLayout.setVisibility(View.GONE);
                jobHolder.isNormalLayout.setVisibility(View.GONE);
                jobHolder.isParticipateLayout.setVisibility(View.GONE);
                jobHolder.participateStartTimeLayout.setVisibility(View.GONE);
                jobHolder.participateEndTimeLayout.setVisibility(View.GONE);
                jobHolder.isBackboneTeachersLayout.setVisibility(View.GONE);
            }
        }
        // For groups 0 to 4 the returned view is always the newly inflated panel.
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are display-only panels; edits go through the header's edit button.
        return false;
    }

    /**
     * Header row views: arrow shows expansion, prompt marks an incomplete section, edit opens that
     * section's editor.
     */
    class GroupViewHolder {
        ImageView arrow;
        TextView name;
        TextView prompt;
        TextView edit;

    }

    /**
     * Holds the basic-info panel views; healthLayout is the row hidden from other teachers.
     */
    class BasicInfoViewHolder {
        ImageView portrait;
        TextView industryNo;
        TextView name;
        TextView sex;
        TextView age;
        TextView oldName;
        TextView politicalStatus;
        TextView health;
        LinearLayout healthLayout;
    }

    /**
     * Holds the household panel views; the six layouts are the rows hidden from other teachers.
     */
    class HouseholdViewHolder {
        TextView birthDay;
        TextView birthPlace;
        TextView country;
        TextView idcardType;
        TextView idCard;
        TextView nativePlace;
        TextView nation;
        TextView homeAddr;
        TextView maritalStatus;
        LinearLayout birthDayLayout;
        LinearLayout birthPlaceLayout;
        LinearLayout countryLayout;
        LinearLayout typeLayout;
        LinearLayout cardLayout;
        LinearLayout maritalLayout;

    }

    /**
     * Holds the organisation panel views, including the three life-photo slots and the three
     * hideable rows.
     */
    class OrgOthersViewHolder {
        TextView position1;
        TextView position2;
        TextView admissionTime;
        TextView workTime;
        TextView postStatus;
        ImageView imageA;
        ImageView imageB;
        ImageView imageC;
        TextView specialty;
        TextView motto;
        LinearLayout admissionTimeLayout;
        LinearLayout workTimeLayout;
        LinearLayout postStatusLayout;
    }

    /**
     * Holds the post and education panel views; each layout field wraps the text view of the same
     * name.
     */
    class JobEducationViewHolder {
        TextView staffSource;
        TextView teachingStaffCategory;
        TextView whetherAt;
        TextView employPersons;
        TextView signContract;
        TextView isFull;
        TextView isEducation;
        TextView isCertificate;
        TextView abilityApply;
        TextView isNormal;
        TextView isParticipate;
        TextView participateStartTime;
        TextView participateEndTime;
        TextView isSpecialTeacher;
        TextView isBackboneTeachers;
        TextView isPsychologicalTeachers;
        LinearLayout staffSourceLayout;
        LinearLayout teachingStaffCategoryLayout;
        LinearLayout whetherAtLayout;
        LinearLayout employPersonsLayout;
        LinearLayout signContractLayout;
        LinearLayout isFullLayout;
        LinearLayout isEducationLayout;
        LinearLayout isCertificateLayout;
        LinearLayout abilityApplyLayout;
        LinearLayout isNormalLayout;
        LinearLayout isParticipateLayout;
        LinearLayout participateStartTimeLayout;
        LinearLayout participateEndTimeLayout;
        LinearLayout isBackboneTeachersLayout;

    }

    /**
     * Holds the contact panel views; accountValidity shows the teacher's expiry date.
     */
    class ContactViewHolder {
        TextView phone1;
        TextView phone2;
        TextView fixedTelephone;
        TextView eMail;
        TextView wx;
        TextView qq;
        TextView accountValidity;

    }

}
