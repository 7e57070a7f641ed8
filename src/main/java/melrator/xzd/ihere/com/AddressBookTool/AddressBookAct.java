/*
 * Lets the user pick teachers, one by one or by whole department, from a list fetched from the
 * server, and then broadcasts the choice. onCreate reads the preselection from the intent, binds
 * the views and calls loadData; onSuccess parses each department and its users into departs and
 * allUsers, marks who starts checked, and posts message 4 so the handler builds both tabs. Later
 * check changes arrive through messageHandler or selectReceiver, which keep the static
 * selectedUsers list in step by id. Submit drops users already covered by a selected department
 * and sends a local SUBMIT broadcast.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.NetUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.View.LoadingDialog;

public class AddressBookAct extends FragmentActivity implements View.OnClickListener, NetUtils.ResultCallback {
    LinearLayout backLayout, statsLayout, bottomLayout;
    /**
     * Points at the latest created screen; it is set in onCreate.
     */
    static AddressBookAct instance;
    // 选中的个人
    static List<Contact2> selectedUsers = new ArrayList<>();
    /**
     * Index 0 must be the ContactListFragment and index 1 the ContactGroupFragment, because the
     * handler and the receiver cast by position.
     */
    List<Fragment> fragments;
    TextView totalCountView, selectedCountView, selectListView, submitView, personalTab, departTab;
    private MainPagerAdapter pagerAdapter;
    ViewPager tabPager;
    LoadingDialog loadingDialog;
    /**
     * Departments parsed from the server reply, each holding its own member contacts; this list
     * feeds the department tab.
     */
    List<Department> departs = new ArrayList<>();
    /**
     * Preselected people from the "personalcontentList" extra; onSuccess compares them by title
     * (user_id) when flag is "0" and by id (teacher_id) otherwise.
     */
    List<Contact2> personalContent;
    /**
     * Holds every member of every department, so a teacher who belongs to two departments appears
     * twice; the counts deduplicate it by id.
     */
    List<Contact2> allUsers = new ArrayList<>();
    /**
     * Preselected departments, read only when type is "1"; while it stays null, onSuccess skips
     * the department match.
     */
    List<Department> departList;
    MyApplication app;
    /**
     * Defaults to "2" when the intent has no flag; "2" hides the stats and bottom bars and makes
     * onSuccess leave everyone unchecked.
     */
    String flag = "2";
    /**
     * "0" reads only preselected people from the intent, "1" also reads preselected departments;
     * any other value reads neither.
     */
    String type;
    // 已经选中的会话里的联系人部门
    List<Department> selectedDepart = new ArrayList<>();

    //Handler发送消息更新人数统计以及成员列表
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {

        // The Handler is created with no looper argument while the activity is built, so it runs
        // on the main thread. Code 1 comes from the personal tab, 0 from the department tab, 2 and
        // 3 add or remove a department, and 4 is posted once when loading ends.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //更新个人人数
                    Contact2 pp = (Contact2) msg.obj;

                    // Passes the changed contact back to the personal tab at index 0 so its row
                    // shows the new state.
                    if (fragments != null) {
                        ContactListFragment clf = (ContactListFragment) fragments.get(0);
                        clf.updateContact(pp);
                    }
                    // Checked "0" means the contact was unticked, so the entry with the same id is
                    // taken out of the selection.
                    if (pp.getChecked().equals("0")) {
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            if (pp.getId().equals(selectedUsers.get(i).getId())) {
                                selectedUsers.remove(i);
                            }
                        }
                    } else {
                        // t records whether the id is already selected, so ticking the same person
                        // twice leaves a single entry.
                        boolean t = false;
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            if (pp.getId().equals(selectedUsers.get(i).getId())) {
                                t = true;
                            }
                        }
                        // t为false 则说明用户表中没有该id 直接添加

                        if (!t) {
                            selectedUsers.add(pp);
                        }
                    }
                    // The "选N人" counter always shows the current size of the selection list.
                    selectedCountView.setText("选" + selectedUsers.size() + "人");
                    break;
                // Works the same way as code 1, but the change came from the department tab, so it
                // is forwarded to the fragment at index 1.
                case 0:
                    //更新群组人数
                    Contact2 p = (Contact2) msg.obj;
                    if (fragments != null) {
                        ContactGroupFragment cg = (ContactGroupFragment) fragments.get(1);
                        cg.updateContact(p);
                    }

                    if (p.getChecked().equals("0")) {
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            if (p.getId().equals(selectedUsers.get(i).getId())) {
                                selectedUsers.remove(i);
                            }
                        }
                    } else {
                        boolean t = false;
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            if (p.getId().equals(selectedUsers.get(i).getId())) {
                                t = true;
                            }
                        }
                        // t为false 则说明用户表中没有该id 直接添加
                        if (!t) {
                            selectedUsers.add(p);
                        }
                    }
                    selectedCountView.setText("选" + selectedUsers.size() + "人");
                    break;
                case 2:
                    //更新选择的部门
                    Department de = (Department) msg.obj;
                    // This local flag hides the flag field inside this case; it stays true only
                    // when no selected department has the same id.
                    boolean flag = true;
                    for (int i = 0; i < selectedDepart.size(); i++) {
                        if (de.getId().equals(selectedDepart.get(i).getId())) {
                            // A department that is already selected is replaced by the incoming
                            // object, so its latest member state is kept instead of a second entry
                            // being added.
                            selectedDepart.set(i, de);
                            flag = false;
                        }
                    }
                    if (flag) {
                        selectedDepart.add(de);
                    }
                    break;
                case 3:
                    //删除选择的部门
                    Department dde = (Department) msg.obj;
                    for (int i = 0; i < selectedDepart.size(); i++) {
                        if (selectedDepart.get(i).getId().equals(dde.getId())) {
                            selectedDepart.remove(i);
                        }
                    }
                    break;
                case 4:
                    // Runs after onSuccess has finished, even when parsing failed or the server
                    // code was not "0", so the dialog is always dismissed here or in the catch.
                    // Example: teacher A in departments X and Y puts two entries in allUsers, but
                    // the total reads "总1人".
                    try {
                        //初始化界面
                        totalCountView.setText("总" + deduplicateUsers(allUsers).size() + "人");
                        // Starts the selection from the contacts that onSuccess marked "1", then
                        // removes duplicates, because the same teacher can be marked in several
                        // departments.
                        for (int i = 0; i < allUsers.size(); i++) {
                            if (allUsers.get(i).getChecked().equals("1")) {
                                selectedUsers.add(allUsers.get(i));
                            }
                        }
                        selectedUsers = deduplicateUsers(selectedUsers);
                        selectedCountView.setText("选" + selectedUsers.size() + "人");
                        // Both fragments share messageHandler and the flag value; they are added
                        // in this order to match the index casts above.
                        fragments.add(new ContactListFragment(allUsers, messageHandler, AddressBookAct.this.flag));
                        fragments.add(new ContactGroupFragment(departs, messageHandler, AddressBookAct.this.flag));
                        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
                        tabPager.setAdapter(pagerAdapter);
                        tabPager.setCurrentItem(0);
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Handles local "android.intent.action.REFRESH" broadcasts that carry a Contact2 under "pp".
     * Both tabs are updated because the change did not come from either of them, and then the same
     * add or remove by id as codes 0 and 1 follows.
     */
    BroadcastReceiver selectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            Contact2 pp = (Contact2) arg1.getSerializableExtra("pp");

            Contact2 p = pp;
            if (fragments != null) {
                ContactGroupFragment cg = (ContactGroupFragment) fragments.get(1);
                cg.updateContact(p);
                ContactListFragment clf = (ContactListFragment) fragments.get(0);
                clf.updateContact(pp);
            }
            if (p.getChecked().equals("0")) {
                for (int i = 0; i < selectedUsers.size(); i++) {
                    if (p.getId().equals(selectedUsers.get(i).getId())) {
                        selectedUsers.remove(i);
                    }
                }
            } else {
                boolean t = false;
                for (int i = 0; i < selectedUsers.size(); i++) {
                    if (p.getId().equals(selectedUsers.get(i).getId())) {
                        t = true;
                    }
                }
                // t为false 则说明用户表中没有该id 直接添加
                if (!t) {
                    selectedUsers.add(p);
                }
            }
            selectedCountView.setText("选" + selectedUsers.size() + "人");
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; a grant does nothing, and a denial or an empty result
        // shows a toast.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "授权失败！", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Translucent status bar flag, applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The dialog is shown before the request is sent and is closed either by handler code 4 or
        // by onFailure2.
        loadingDialog = new LoadingDialog(AddressBookAct.this, "数据加载中...");
        loadingDialog.show();

        instance = this;
        setContentView(R.layout.act_address_book);
        app = (MyApplication) this.getApplicationContext();
        // Registers this screen with the application object.
        app.addActivity(this);
        // Extras that are empty or missing leave type as null and flag as "2".
        if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
            type = getIntent().getStringExtra("type");
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("flag"))) {
            flag = getIntent().getStringExtra("flag");
        }

        // With type "1" the preselected departments are copied into selectedDepart, so they count
        // as already chosen before any tick.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("0")) {
                personalContent = (List<Contact2>) getIntent().getSerializableExtra("personalcontentList");
            } else if (type.equals("1")) {
                departList = (List<Department>) getIntent().getSerializableExtra("depart_list");
                selectedDepart.addAll(departList);
                personalContent = (List<Contact2>) getIntent().getSerializableExtra("personalcontentList");
            }
        }
        // The fragment list starts empty and is filled only when handler code 4 runs.
        fragments = new ArrayList<Fragment>();
        bindViews();
        loadData();
        // 动态注册

        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Listens for REFRESH through the local broadcast manager; onDestroy unregisters the same
        // receiver.
        IntentFilter mFilter01 = new IntentFilter();// 创建IntentFilter对象
        mFilter01.addAction("android.intent.action.REFRESH");
        // 注册Broadcast Receiver
        mLocalBroadcastManager.registerReceiver(selectReceiver, mFilter01);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate, so no broadcast reaches a
        // destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(selectReceiver);
        super.onDestroy();
    }

    /**
     * Builds the "get_dept_list_user" command for the user's current school year and term, signs
     * it, and sends it with method id 1. onSuccess and onFailure2 use that id to recognise the
     * reply.
     */
    private void loadData() {


        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject req = requestHelper
                .buildCmdRequest(
                        "get_dept_list_user");
        req = requestHelper.putCond(req,
                requestHelper.buildJson("school_year",
                        app.getUserInfo().getCur_school_year(),
                        "school_term",
                        app.getUserInfo().getCur_school_term()));
        String sign = requestHelper.buildSignedQuery(req);
        NetUtils.requestUrl(1, AddressBookAct.this, sign, app.getUrl().getApiUrl());
    }

    /**
     * 移除集合中重复的联系人
     */
    private static ArrayList<Contact2> deduplicateUsers(
            List<Contact2> srcList) {
        // The TreeSet treats contacts with equal ids as one and keeps the first it sees, because
        // add does not replace an equal element. The result is sorted by id as strings: ids "9"
        // and "10" come out as "10", "9".
        TreeSet<Contact2> set = new TreeSet<Contact2>(
                new Comparator() {
                    @Override
                    public int compare(Object obj0, Object obj1) {
                        return compareById((Contact2) obj0, (Contact2) obj1);
                    }

                    public int compareById(Contact2 obj0, Contact2 obj1) {
                        return obj0.getId().compareTo(obj1.getId());
                    }
                });
        set.addAll(srcList);
        return new ArrayList<Contact2>(set);
    }

    /**
     * Must run after flag has been read in onCreate, because flag decides the visibility of the
     * two bars.
     */
    private void bindViews() {
        backLayout = (LinearLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(this);
        personalTab = (TextView) findViewById(R.id.tvpersonal);
        personalTab.setOnClickListener(this);
        departTab = (TextView) findViewById(R.id.tvbumen);
        departTab.setOnClickListener(this);
        totalCountView = (TextView) findViewById(R.id.tvall);
        selectedCountView = (TextView) findViewById(R.id.tvischeck);
        selectListView = (TextView) findViewById(R.id.selectlist);
        selectListView.setOnClickListener(this);
        submitView = (TextView) findViewById(R.id.tvtijiao);
        submitView.setOnClickListener(this);
        tabPager = (ViewPager) findViewById(R.id.tabpager);
        tabPager.setOnPageChangeListener(pageChangeListener);
        statsLayout = (LinearLayout) findViewById(R.id.lntongji);
        bottomLayout = (LinearLayout) findViewById(R.id.lnbottom);
        // Mode "2" hides both the count summary and the bottom bar with the selection and submit
        // buttons.
        if (flag.equals("2")) {
            statsLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            statsLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // The selection list is static and would otherwise carry over into the next opening of
            // this screen. It is cleared when no people or no departments were preselected.
            if (!flag.equals("2")) {
                if (personalContent.size() == 0 || departList == null || departList.size() == 0) {
                    selectedUsers.clear();
                }
            }
            finish();
        } else if (v.getId() == R.id.tvpersonal) {
            tabPager.setCurrentItem(0);
            selectTab(0);
        } else if (v.getId() == R.id.tvbumen) {
            tabPager.setCurrentItem(1);
            selectTab(1);
        } else if (v.getId() == R.id.selectlist) {
            // Opens the selection view with the chosen people, the chosen departments, and the
            // deduplicated total as a string.
            Intent intent = new Intent(AddressBookAct.this, SeeSelectAct.class);
            intent.putExtra("select", (Serializable) selectedUsers);
            intent.putExtra("selectDepart", (Serializable) selectedDepart);
            intent.putExtra("all", "" + deduplicateUsers(allUsers).size());
            startActivity(intent);
        } else if (v.getId() == R.id.tvtijiao) {
            //刷新后选中的人
            //已经选中部门 并且把已经选中的部门人删除
            //查找重复
            if (!TextUtils.isEmpty(getIntent().getStringExtra("name"))) {

                Intent intent = new Intent("android.intent.action.SUBMIT");
                intent.putExtra("selecta", (Serializable) selectedUsers);
                // Removes each selected person who is a member of a selected department, matched
                // by id, so they are sent only through that department. Example: department X with
                // members A and B, plus individuals A and C, leaves only C under "select".
                for (int i = 0; i < selectedDepart.size(); i++) {
                    for (int j = 0; j < selectedDepart.get(i).getMembers().size(); j++) {
                        for (int b = 0; b < selectedUsers.size(); b++) {
                            if (selectedDepart.get(i).getMembers().get(j).getId().equals(selectedUsers.get(b).getId())) {
                                selectedUsers.remove(b);
                            }
                        }
                    }
                }
                intent.putExtra("select", deduplicateUsers(selectedUsers));
                intent.putExtra("selectDepart", (Serializable) selectedDepart);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();

            } else {
                // Same trimming as above, without the "selecta" extra.
                for (int i = 0; i < selectedDepart.size(); i++) {
                    for (int j = 0; j < selectedDepart.get(i).getMembers().size(); j++) {
                        for (int b = 0; b < selectedUsers.size(); b++) {
                            if (selectedDepart.get(i).getMembers().get(j).getId().equals(selectedUsers.get(b).getId())) {
                                selectedUsers.remove(b);
                            }
                        }
                    }
                }
                // The SUBMIT broadcast is local, so only receivers registered with
                // LocalBroadcastManager in this app get it.
                Intent intent = new Intent("android.intent.action.SUBMIT");

                intent.putExtra("select", deduplicateUsers(selectedUsers));
                intent.putExtra("selectDepart", (Serializable) selectedDepart);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();
            }
        }
    }

    /**
     * 改变tab选中状态
     */
    public void selectTab(int position) {
        // Position 0 gives the personal tab the white left background and orange text; position 1
        // gives that styling to the department tab and switches the personal tab to orange.
        switch (position) {
            case 0:
                personalTab.setBackgroundResource(R.drawable.g_whiteleft);
                departTab.setBackgroundResource(R.drawable.g_orangeright);
                personalTab.setTextColor(getResources().getColor(R.color.orangea));
                departTab.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                personalTab.setBackgroundResource(R.drawable.g_orangeleft);
                departTab.setBackgroundResource(R.drawable.g_whiteright);
                departTab.setTextColor(getResources().getColor(R.color.orangea));
                personalTab.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps the tab styling in step when the user swipes pages instead of tapping a tab.
            selectTab(arg0);
        }
    };

    @Override
    public void onSuccess(int method, String result) {
        // Only method 1, the request from loadData, is handled. Each entry of "results" becomes a
        // Department, and each of its "dept_user" entries becomes a Contact2 that is also added to
        // allUsers.
        if (method == 1) {
            Department department;
            Contact2 contact;
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("code").equals("0")) {
                    //成功 解析 teacher表
                    JSONArray jsonArray = jsonObject.getJSONArray("results");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // jsonObject is reused for the current department entry, so later lookups
                        // of dept_id and dept_tag read from that department.
                        jsonObject = jsonArray.getJSONObject(i);
                        department = new Department();
                        department.setId(JsonUtils.optString(jsonObject, "dept_id"));
                        department.setName(JsonUtils.optString(jsonObject, "dept_name"));
                        // An empty dept_tag falls back to the fixed label "年段班级管理".
                        department.setSelected(jsonObject.getString("dept_tag").equals("") ? "年段班级管理" : jsonObject.getString("dept_tag"));

                        JSONArray ja = JsonUtils.optJsonArray(jsonObject, "dept_user");
                        List<Contact2> list = new ArrayList<>();
                        for (int a = 0; a < ja.length(); a++) {
                            JSONObject userObject = ja.getJSONObject(a);
                            contact = new Contact2();
                            // Contact fields hold other data: fax holds the dept_id, mobile the
                            // dept_name, sortKey the sex, organization the industry_no, title the
                            // user_id and remark the pic_name.
                            contact.setFax(jsonObject.getString("dept_id"));
                            contact.setMobile(jsonObject.getString("dept_name"));
                            department.setSelected(jsonObject.getString("dept_tag").equals("") ? "年段班级管理" : jsonObject.getString("dept_tag"));

                            contact.setId(userObject.getString("teacher_id"));
                            contact.setName(userObject.getString("teacher_name"));
                            contact.setSortKey(userObject.getString("sex"));
                            contact.setOrganization(userObject.getString("industry_no"));
                            contact.setTitle(userObject.getString("user_id"));
                            contact.setPhone(userObject.getString("mobile_number"));
                            contact.setRemark(userObject.getString("pic_name"));

                            // 初始化人是否选中
                            // 传入的群组联系人 存在  并且在这个部门内

                            if (departList != null) { // 存在群组并且群组里面含有部门

                                // 当前部门是否存在部门列表里
                                boolean s = false;
                                // s becomes true when this department's id is among the
                                // preselected departments; in that case every member is checked,
                                // whatever the preselected people are.
                                for (int m = 0; m < departList.size(); m++) {
                                    if (departList.get(m).getId().equals(jsonObject.getString("dept_id"))) {
                                        s = true;
                                    }
                                }

                                // 部门存在 则该人员选中
                                if (s) {
                                    contact.setChecked("1");
                                } else {
                                    // 部门不存在
                                    if (flag.equals("0")) { // 个人

                                        // With flag "0", a member is checked when some preselected
                                        // person's title equals this member's user_id.
                                        boolean t = false;
                                        for (int n = 0; n < personalContent.size(); n++) {
                                            if (personalContent.get(n).getTitle().equals(userObject.getString("user_id"))) {
                                                t = true;
                                            }
                                        }

                                        if (t) {
                                            contact.setChecked("1");
                                        } else {
                                            contact.setChecked("0");
                                        }
                                    } else {
                                        //群组
                                        boolean t = false;
                                        // With any other flag, members are matched by id against
                                        // teacher_id instead.
                                        for (int n = 0; n < personalContent.size(); n++) {
                                            if (personalContent.get(n).getId().equals(userObject.getString("teacher_id"))) {
                                                t = true;
                                            }
                                        }
                                        if (t) {
                                            contact.setChecked("1");
                                        } else {
                                            contact.setChecked("0");
                                        }
                                    }

                                }

                            } else {
                                //群组不存在或者部门不存在
                                if (flag.equals("0")) {
                                    // With no preselected departments, flag "0" matches on user_id
                                    // and flag "1" matches on teacher_id.
                                    boolean t = false;
                                    for (int t2 = 0; t2 < personalContent.size(); t2++) {
                                        if (personalContent.get(t2).getTitle().equals(userObject.getString("user_id"))) {
                                            t = true;
                                        }
                                    }

                                    if (t) {
                                        contact.setChecked("1");
                                    } else {
                                        contact.setChecked("0");
                                    }
                                } else if (flag.equals("1")) {
                                    boolean t = false;
                                    for (int t2 = 0; t2 < personalContent.size(); t2++) {
                                        if (personalContent.get(t2).getId().equals(userObject.getString("teacher_id"))) {
                                            t = true;
                                        }
                                    }

                                    if (t) {
                                        contact.setChecked("1");
                                    } else {
                                        contact.setChecked("0");
                                    }
                                } else {
                                    // Any other flag, for example the default "2", leaves every
                                    // member unchecked.
                                    contact.setChecked("0");
                                }
                            }

                            // The same contact object goes into its department's members and into
                            // allUsers; a teacher in two departments becomes two separate objects.
                            list.add(contact);
                            allUsers.add(contact);

                        }
                        department.setMembers(list);
                        departs.add(department);
                    }
                } else {
                    Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Parse errors are only logged; contacts parsed before the error stay in departs
                // and allUsers.
                e.printStackTrace();
            }
            // Code 4 is sent whether parsing succeeded or not, so the UI is built and the loading
            // dialog is closed in every case.
            Message message = new Message(); // 全部类表加在完成发送
            message.what = 4;
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onFailure2(int method, String errMsg) {
        // Only the loadData request is handled, and the dialog is dismissed first whatever the
        // error.
        if (method == 1) {
            loadingDialog.dismiss();
            // "fails" is the timeout marker; any other errMsg is read as an HTTP status, and 400,
            // 404 and 500 each get their own message.
            if (errMsg.equals("fails")) {
                Toast.makeText(AddressBookAct.this, "网络异常,请求超时!",
                        Toast.LENGTH_LONG).show();
            } else {
                if (Integer.parseInt(errMsg) == 400) {
                    Toast.makeText(AddressBookAct.this,
                            "错误码:400\n请求无响应!", Toast.LENGTH_LONG).show();
                } else if (Integer.parseInt(errMsg) == 404) {
                    Toast.makeText(AddressBookAct.this,
                            "错误码:404\n请求无响应!", Toast.LENGTH_LONG).show();
                } else if (Integer.parseInt(errMsg) == 500) {
                    Toast.makeText(AddressBookAct.this,
                            "错误码:500\n请求无响应!", Toast.LENGTH_LONG).show();
                } else {
                    // Any other status gets a generic retry message.
                    Toast.makeText(AddressBookAct.this, "网络请求失败,请重试!",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
