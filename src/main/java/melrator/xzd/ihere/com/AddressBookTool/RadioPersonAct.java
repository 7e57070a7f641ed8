/*
 * Shows a two-page teacher picker: one page built from the flat list of all teachers and one built
 * from the department list. onCreate wires the tabs, shows a loading dialog and sends one signed
 * request for the user's current school year and term. The response callback turns each department
 * and its users into Department and Contact2 objects, then posts a message to the handler. On
 * success the handler builds both pages, and on failure it shows the error. When a teacher is
 * chosen it broadcasts that teacher and closes. The static checked list is shared by every
 * instance, is cleared on each successful load and is rebuilt when the pages are built.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;

public class RadioPersonAct extends FragmentActivity implements View.OnClickListener {

    /**
     * Points at the most recently created instance; it is set in onCreate.
     */
    static RadioPersonAct instance;

    LinearLayout backButton;
    TextView personalTab;
    TextView departmentTab;
    ViewPager viewPager;

    List<Fragment> fragments;
    MyApplication app;
    /**
     * Static, so it outlives the activity and is shared between instances. Each load refills it
     * with teachers whose checked flag is "1", keeping one entry per teacher id.
     */
    static List<Contact2> checkedTeachers = new ArrayList<>();
    /**
     * Both selection lists start empty here; the back button tests their sizes.
     */
    List<Contact2> selectedTeachers = new ArrayList<>();
    List<Department> selectedDepartments = new ArrayList<>();
    private MainPagerAdapter pagerAdapter;

    LoadingDialog loadingDialog;

    /**
     * Message codes: 0 carries a chosen Contact2, 1 carries error text, and 5 means the lists are
     * loaded. Any other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // obj must be a Contact2. It is sent under "student" through
                    // LocalBroadcastManager, so only receivers in this process get it, and then
                    // the activity closes.
                    Contact2 teacher = (Contact2) msg.obj;
                    //下面就是返回导航页面要干的事了
                    Intent intent = new Intent("com.abc.activity.addressbook.RADIOSELECT");
                    intent.putExtra("student", teacher);
                    LocalBroadcastManager.getInstance(RadioPersonAct.this).sendBroadcast(intent);
                    finish();
                    break;
                case 1:
                    // obj holds the server's msg, an exception message or a network failure
                    // message. The dialog is dismissed only while it is still showing.
                    String error = (String) msg.obj;
                    Toast.makeText(RadioPersonAct.this, error, Toast.LENGTH_LONG).show();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 5:
                    // Pages are built only here, after the response has filled allTeachers and
                    // departments, because both fragments are handed those lists and this handler.
                    // Page 0 is the all-teachers page.
                    fragments = new ArrayList<>();
                    fragments.add(new ContactListFragment2(allTeachers, handler));
                    fragments.add(new DepartmentFragment(departments, handler));

                    pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);

                    // A teacher who belongs to two departments appears twice in allTeachers, once
                    // per department. So after collecting every entry flagged "1",
                    // removeDuplicates reduces the list to one entry per teacher id.
                    for (int index = 0; index < allTeachers.size(); index++) {
                        if (allTeachers.get(index).getChecked().equals("1")) {
                            checkedTeachers.add(allTeachers.get(index));
                        }
                    }
                    checkedTeachers = removeDuplicates(checkedTeachers);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Both lists are filled by the response callback before message 5 is posted; the fragments
     * read them after that.
     */
    List<Department> departments = new ArrayList<>();
    List<Contact2> allTeachers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag exists only from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        instance = this;
        setContentView(R.layout.act_radio_person);
        app = (MyApplication) getApplicationContext();
        app.addActivity(this);

        // initViews must run first so the tabs and pager exist. The dialog must be created before
        // loadDepartments, because the handler dismisses it on every outcome.
        initViews();
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        loadDepartments();
    }

    /**
     * Sends the get_dept_list_user command asynchronously with enqueue. Results reach the screen
     * only through handler messages 5 (success) and 1 (any error).
     */
    private void loadDepartments() {
        // The scalars converter makes the body arrive as raw JSON text, which is parsed by hand
        // below. The base URL gets a trailing slash because Retrofit requires base URLs to end
        // with one.
        ApiService service = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        RequestHelper helper = new RequestHelper(app);
        JSONObject httpData = helper.buildCmdRequest("get_dept_list_user");
        JSONObject data = helper.buildJson("school_year", app.getUserInfo().getCur_school_year(), "school_term", app.getUserInfo().getCur_school_term());

        // The signature is computed from putCond(httpData, data), the same combination whose
        // string form is sent as the first argument, together with the current time.
        final String signString = helper.computeSignature(helper.putCond(httpData, data));

        Call<String> call = service.getResponse(helper.putCond(httpData, data).toString(), helper.getCurrentTime(), signString);

        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                String json = response.body();
                try {
                    JSONObject responseObj = new JSONObject(json);
                    // Only code "0" counts as success; any other code shows the server's msg text.
                    if (responseObj.getString("code").equals("0")) {
                        // The shared list is emptied here so that message 5 rebuilds it from this
                        // response alone.
                        checkedTeachers.clear();

                        JSONArray departmentArray = JsonUtils.optJsonArray(responseObj, "results");
                        for (int index = 0; index < departmentArray.length(); index++) {
                            JSONObject departmentObj = departmentArray.getJSONObject(index);
                            Department department = new Department();
                            department.setId((String) departmentObj.opt("dept_id"));
                            department.setName((String) departmentObj.opt("dept_name"));
                            // An empty dept_tag falls back to "年段班级管理". The same rule sets each
                            // member's deptTag, so a department and its members carry the same
                            // tag.
                            department.setSelected(departmentObj.getString("dept_tag").equals("") ? "年段班级管理" : departmentObj.getString("dept_tag"));

                            JSONArray userArray = JsonUtils.optJsonArray(departmentObj, "dept_user");
                            List<Contact2> members = new ArrayList<>();
                            for (int i = 0; i < userArray.length(); i++) {
                                JSONObject userObj = userArray.getJSONObject(i);
                                Contact2 teacher = new Contact2();
                                // Each teacher copies its department's id, name and tag. The same
                                // person listed in two departments therefore becomes two Contact2
                                // objects that differ only in these fields.
                                teacher.setDeptId((String) departmentObj.opt("dept_id"));
                                teacher.setDeptName((String) departmentObj.opt("dept_name"));
                                teacher.setDeptTag(departmentObj.getString("dept_tag").equals("") ? "年段班级管理" : departmentObj.getString("dept_tag"));

                                teacher.setTeacherId((String) userObj.opt("teacher_id"));
                                teacher.setTeacherName((String) userObj.opt("teacher_name"));
                                teacher.setSex((String) userObj.opt("sex"));
                                teacher.setIndustryNo((String) userObj.opt("industry_no"));
                                teacher.setUserId((String) userObj.opt("user_id"));
                                teacher.setMobileNumber((String) userObj.opt("mobile_number"));
                                teacher.setPicName((String) userObj.opt("pic_name"));


                                // Each teacher goes into both the department's own member list and
                                // the flat allTeachers list used by page 0.
                                members.add(teacher);
                                allTeachers.add(teacher);
                            }
                            department.setMembers(members);
                            departments.add(department);
                        }

                        // Example: tags "" and "教务" become "年段班级管理" and "教务". That gives
                        // hasNianduan true and hasOther false, so the first department and each of
                        // its members are retagged "其他". If any department is already tagged "其他",
                        // nothing is renamed.
                        boolean hasOther = false;
                        boolean hasNianduan = false;
                        for (int index = 0; index < departments.size(); index++) {
                            if (departments.get(index).getSelected().equals("其他")) {
                                hasOther = true;
                            }
                            if (departments.get(index).getSelected().equals("年段班级管理")) {
                                hasNianduan = true;
                            }
                        }
                        // Without an "其他" group, the class-management group and its members are shown as "其他"
                        if (hasNianduan && !hasOther) {
                            for (int index = 0; index < departments.size(); index++) {
                                if (departments.get(index).getSelected().equals("年段班级管理")) {
                                    departments.get(index).setSelected("其他");
                                    for (int i = 0; i < departments.get(index).getMembers().size(); i++) {
                                        departments.get(index).getMembers().get(i).setDeptTag("其他");
                                    }
                                }

                            }
                        }

                        // Posted only after every department has been parsed and retagged, so the
                        // pages never see a partial list.
                        Message message = new Message();
                        message.what = 5;
                        handler.sendMessage(message);


                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = responseObj.getString("msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    /**
     * The TreeSet compares only teacher ids, so for each id it keeps the first element added and
     * drops later ones. The result is sorted by id in String order. Example: ids "7", "12", "7"
     * give ["12", "7"], because "1" sorts before "7".
     */
    private static ArrayList<Contact2> removeDuplicates(List<Contact2> originalArray) {
        Set<Contact2> set = new TreeSet<>(new Comparator<Contact2>() {

            @Override
            public int compare(Contact2 o1, Contact2 o2) {
                return o1.getTeacherId().compareTo(o2.getTeacherId());
            }
        });
        set.addAll(originalArray);
        return new ArrayList<>(set);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void initViews() {
        backButton = (LinearLayout) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        personalTab = (TextView) findViewById(R.id.tvpersonal);
        personalTab.setOnClickListener(this);
        departmentTab = (TextView) findViewById(R.id.tvbumen);
        departmentTab.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.tabpager);
        // Page changes call updateTabStyle, so swiping keeps the tab colors in step with tapping
        // the tabs.
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onClick(View v) {
        // When either selection list is empty, the shared checked list is cleared before the
        // screen closes.
        if (v.getId() == R.id.back) {
            if (selectedTeachers.size() == 0 || selectedDepartments.size() == 0) {
                checkedTeachers.clear();
            }
            finish();
        } else if (v.getId() == R.id.tvpersonal) {
            viewPager.setCurrentItem(0);
            updateTabStyle(0);
        } else if (v.getId() == R.id.tvbumen) {
            viewPager.setCurrentItem(1);
            updateTabStyle(1);
        }
    }

    /**
     * Index 0 gives the personal tab a white-left background with orange text and the department
     * tab an orange-right background with white text; index 1 swaps this. Any other index changes
     * nothing.
     */
    public void updateTabStyle(int index) {
        switch (index) {
            case 0:
                personalTab.setBackgroundResource(R.drawable.g_whiteleft);
                departmentTab.setBackgroundResource(R.drawable.g_orangeright);
                personalTab.setTextColor(getResources().getColor(R.color.orangea));
                departmentTab.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                personalTab.setBackgroundResource(R.drawable.g_orangeleft);
                departmentTab.setBackgroundResource(R.drawable.g_whiteright);
                departmentTab.setTextColor(getResources().getColor(R.color.orangea));
                personalTab.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Only onPageSelected acts; the scroll callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            updateTabStyle(index);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
}
