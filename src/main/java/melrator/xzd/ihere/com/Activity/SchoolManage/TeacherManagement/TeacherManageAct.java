/*
 * Shows the school's teacher information screen as two tabs backed by fragments. On a fresh start
 * it requests the department list with its teachers and fills depts and teachers. It then posts to
 * handler, which starts two function-permission queries. Each query writes firstFunctionState or
 * secondFunctionState and posts message 3, and once both are set the handler builds the two tab
 * fragments one time and shows the selected one. Clicking a tab updates selectedTab, restyles the
 * buttons and swaps the visible fragment. On recreation the fragments tagged "0" and "1" are taken
 * back from the fragment manager instead of reloading.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.AddressBookTool.Department;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.teacher.TeacherInfoFragment;
import melrator.xzd.ihere.com.teacher.TeacherListFragment;

/**
 * 学校管理-教师信息
 */

public class TeacherManageAct extends FragmentActivity implements View.OnClickListener {
    TextView allInfoButton;
    TextView myInfoButton;
    LinearLayout backLayout;
    MyApplication app;
    /**
     * Created and shown only on a fresh start; on the restore path it stays null, and handler
     * message 3 is the only place it is dismissed.
     */
    LoadingDialog loadingDialog;
    private FragmentManager    fragmentManager;
    /**
     * Starts as a blank Fragment that was never added, so the first showCurrentFragment has
     * something harmless to hide; after that it refers to the tab fragment last shown.
     */
    private Fragment currentFragment = new Fragment();
    /**
     * Index 0 holds the list fragment and index 1 the info fragment; filled once by handler
     * message 3, or from the fragment manager on recreation, where an entry can be null.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * 0 for the all-info tab and 1 for the my-info tab; used as the index into fragments and saved
     * across recreation.
     */
    private int selectedTab = 0;

    /**
     * Filled by loadTeacherList: depts gets each department with its own member list, and teachers
     * gets every member of every department in one flat list, so a teacher listed under two
     * departments appears twice.
     */
    List<Department> depts = new ArrayList<>();
    List<Contact2> teachers = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        queryFunctionState(1500010202);
                        queryFunctionState(1500010204);
                        break;
                    case 2:
                        queryFunctionState(1500010202);
                        queryFunctionState(1500010204);
                        break;
                    case 3:
                        // Only the second query to finish passes, because both states must be
                        // non-empty; the size check stops any later message from adding a second
                        // pair. E.g. query A posts 3 while the other state is still null and
                        // nothing happens; query B posts 3 and the fragments are built.
                        if (!TextUtils.isEmpty(firstFunctionState)
                                && !TextUtils.isEmpty(secondFunctionState) &&
                                fragments.size() == 0) {
                            // The list fragment gets the same depts and teachers lists that
                            // loadTeacherList filled, along with both permission states.
                            fragments.add(new TeacherListFragment(TeacherManageAct.this, teachers, depts, firstFunctionState,secondFunctionState));
                            fragments.add(new TeacherInfoFragment(firstFunctionState,secondFunctionState));
                            // selectedTab is 0 here unless a tab was clicked before loading
                            // finished, so this normally adds the list fragment under tag "0".
                            showCurrentFragment();
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 第一个权限
     */
    String firstFunctionState = null;
    /**
     * 第二个权限
     */
    String secondFunctionState = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.act_teacher_info);
        // The application object supplies the API base URL and the user's school year, term and
        // user name used by both kinds of request.
        app = (MyApplication) getApplicationContext();
        allInfoButton = (TextView) findViewById(R.id.all_info);
        allInfoButton.setOnClickListener(this);
        myInfoButton = (TextView) findViewById(R.id.my_info);
        myInfoButton.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();

        backLayout = (LinearLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On recreation only the tab index comes back. The list and function queries are not
        // rerun, so teachers and depts stay empty. The fragments are found by the tags "0" and "1"
        // that showCurrentFragment gave them, and a tab never shown before has nothing under its
        // tag; with none shown yet, the lists are loaded again.
        if (savedInstanceState != null && fragmentManager.findFragmentByTag("0") != null) {
            // Falls back to tab 0 if the key is absent from the bundle.
            selectedTab = savedInstanceState.getInt(STATE_FRAGMENT_SHOW, 0);

            // Empties the list so the restored fragments sit at indices 0 and 1, matching
            // selectedTab.
            fragments.removeAll(fragments);
            fragments.add(fragmentManager.findFragmentByTag("0"));
            fragments.add(fragmentManager.findFragmentByTag("1"));
            // restoreFragments also repoints currentFragment, so the next tab click hides the
            // fragment that is really visible.
            restoreFragments();
            updateTabStyles();
        } else {
            // The dialog stays up until handler message 3 finds both permission states set.
            loadingDialog = new LoadingDialog(this, "数据加载中...");
            loadingDialog.show();
            loadTeacherList();
        }

    }

    /**
     * Requests every department with its members for the user's current school year and term. The
     * command and conditions are merged by putCond, and one timestamp is used both to sign that
     * payload and to send it. The response is parsed into depts and teachers before message 1 is
     * posted; a non-zero code, a parse error or a network failure posts message 2.
     */
    private void loadTeacherList() {
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmdRequest = helper.buildCmdRequest("get_dept_list_user");
        JSONObject json = helper.buildJson("school_year", app.getUserInfo().getCur_school_year(),
                "school_term", app.getUserInfo().getCur_school_term());
        String timestamp = helper.getCurrentTime();
        String signature = helper.computeSignatureAt(timestamp, helper.putCond(cmdRequest, json));
        Call<String> call = apiService.getResponse(helper.putCond(cmdRequest, json).toString(), timestamp, signature);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject object = new JSONObject(json);
                    if (object.getString("code").equals("0")) {
                        JSONArray array = JsonUtils.optJsonArray(object,"results");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            Department department = new Department();
                            department.setId((String) jsonObject.opt("dept_id"));
                            department.setName((String) jsonObject.opt("dept_name"));
                            // An empty dept_tag falls back to 年段班级管理, so every parsed department
                            // has a non-empty tag for the checks below. A missing dept_tag makes
                            // getString throw, ending the parse in the catch with only the
                            // departments already added.
                            department.setSelected(jsonObject.getString("dept_tag").equals("") ? "年段班级管理" :jsonObject.getString("dept_tag") );
                            JSONArray array1 = JsonUtils.optJsonArray(jsonObject,"dept_user");
                            List<Contact2> list = new ArrayList<>();
                            for (int j = 0; j < array1.length(); j++) {
                                JSONObject jsonObject1 = array1.getJSONObject(j);
                                Contact2 contact = new Contact2();
                                // The contact's fax, mobile, sortKey, organization, title, phone
                                // and remark fields carry dept_id, dept_name, sex, industry_no,
                                // user_id, mobile_number and pic_name respectively; any code
                                // reading these Contact2 objects has to follow this mapping.
                                contact.setFax((String) jsonObject.opt("dept_id"));
                                contact.setMobile((String) jsonObject.opt("dept_name"));
                                department.setSelected(jsonObject.getString("dept_tag").equals("") ? "年段班级管理" :jsonObject.getString("dept_tag") );
                                contact.setId((String) jsonObject1.opt("teacher_id"));
                                contact.setName((String) jsonObject1.opt("teacher_name"));
                                contact.setSortKey((String) jsonObject1.opt("sex"));
                                contact.setOrganization((String) jsonObject1.opt("industry_no"));
                                contact.setTitle((String) jsonObject1.opt("user_id"));
                                contact.setPhone((String) jsonObject1.opt("mobile_number"));
                                contact.setRemark((String) jsonObject1.opt("pic_name"));
                                list.add(contact);
                                // Each contact goes into both its department's member list and the
                                // flat teachers list.
                                teachers.add(contact);
                            }
                            department.setMembers(list);
                            depts.add(department);
                        }
                        // flag records that some department is tagged 年段班级管理, and flag2 records
                        // that some department is tagged 其他.
                        boolean flag = false;
                        boolean flag2 = false;
                        for (int i = 0; i < depts.size(); i++) {
                            if (depts.get(i).getSelected().equals("其他")) {
                                flag2 = true;
                            }
                            if (depts.get(i).getSelected().equals("年段班级管理")) {
                                flag = true;
                            }
                        }
                        // When default-tagged departments exist but none is tagged 其他, they and
                        // their members are retagged 其他. E.g. tags [年段班级管理, 行政] become [其他, 行政],
                        // while [年段班级管理, 其他] stays unchanged.
                        if (flag && !flag2) {
                            /**
                             * 将年段班级管理改成其他
                             */
                            for (int i = 0; i < depts.size(); i++) {
                                if (depts.get(i).getSelected().equals("年段班级管理")) {
                                    depts.get(i).setSelected("其他");
                                    for (int j = 0; j < depts.get(i).getMembers().size(); j++) {
                                        depts.get(i).getMembers().get(j).setDeptTag("其他");
                                    }
                                }
                            }
                        }
                        // Posting through handler moves the next step, the permission queries,
                        // onto the main thread.
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = object.getString("msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure, including a body that isn't JSON, ends in message 2 as
                    // well.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Bundle key for selectedTab, written in onSaveInstanceState and read back in onCreate.
     */
    final static String STATE_FRAGMENT_SHOW = "STATE_FRAGMENT_SHOW";

    /**
     * 保存当前显示的fragment
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        /**
         * 保存当前fragment的位置, 如果有:输入的editext等, 需要自己保存, 以便恢复
         */
        outState.putInt(STATE_FRAGMENT_SHOW, selectedTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // An unrecognised view id keeps the current tab but still restyles and reshows it.
        switch (v.getId()) {
            case R.id.all_info:
                selectedTab = 0;
                break;
            case R.id.my_info:
                selectedTab = 1;
                break;
        }
        updateTabStyles();
        showCurrentFragment();
    }

    /**
     * With tab 0 selected, the left button is white with orangea text and the right button orange
     * with white text; tab 1 swaps the two looks.
     */
    private void updateTabStyles() {
        if (selectedTab == 0) {
            allInfoButton.setBackgroundResource(R.drawable.g_whiteleft);
            myInfoButton.setBackgroundResource(R.drawable.g_orangeright);
            allInfoButton.setTextColor(getResources().getColor(R.color.orangea));
            myInfoButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            allInfoButton.setBackgroundResource(R.drawable.g_orangeleft);
            myInfoButton.setBackgroundResource(R.drawable.g_whiteright);
            allInfoButton.setTextColor(getResources().getColor(R.color.white));
            myInfoButton.setTextColor(getResources().getColor(R.color.orangea));
        }
    }

    /**
     * Adds the selected fragment under tag "0" or "1" the first time and only shows it afterwards,
     * hiding the current fragment either way. If a tab is clicked before message 3 has filled
     * fragments, get throws IndexOutOfBoundsException and the catch leaves the screen as it was.
     */
    private void showCurrentFragment() {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!fragments.get(selectedTab).isAdded()) {
                transaction.hide(currentFragment)
                        .add(R.id.content, fragments.get(selectedTab), "" + selectedTab);
            } else {
                transaction.hide(currentFragment)
                        .show(fragments.get(selectedTab));
            }
            currentFragment = fragments.get(selectedTab);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only on recreation: shows the selected tab's fragment and hides the other, skipping
     * null entries for tabs that were never added.
     */
    private void restoreFragments() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) == null) {
                continue;
            }
            if (i == selectedTab) {
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commit();
        // Only a non-null fragment replaces currentFragment; otherwise it stays the blank
        // Fragment.
        if (fragments.get(selectedTab) != null) {
            currentFragment = fragments.get(selectedTab);
        }
    }

    /** 功能查询 */
    private void queryFunctionState(final int functionId) {
        // Asks the server whether the user has the given function. The answer goes into
        // firstFunctionState for id 1500010202 and into secondFunctionState for any other id. The
        // values are "1" for a positive record count, "0" for zero or negative, "-1" on a non-zero
        // code, exception or network failure, or the number itself for an all-digits body. Message
        // 3 is posted on success, error and failure alike.
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        // These columns are added by putRowData to the payload that is both signed and sent.
        List<String> fieldsNeed = new ArrayList<>();
        fieldsNeed.add("function_type_id");
        fieldsNeed.add("user_id");
        JSONObject cmdRequest = helper.buildTableCmdRequest("getData", "get_user_function",
                "m");
        JSONObject json = helper.buildJson("user_id", app.getUserInfo().getUserName(),
                "function_id", String.valueOf(functionId));
        String timestamp = helper.getCurrentTime();
        String signature = helper.computeSignatureAt(timestamp,
                helper.putRowData(helper.putCond(cmdRequest, json), fieldsNeed));
        Call<String> call = apiService.getResponse(
                helper.putRowData(helper.putCond(cmdRequest, json), fieldsNeed).toString(), timestamp, signature);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseBody = response.body();
                    // An all-digits body is stored as its integer value, e.g. "007" becomes "7".
                    // An empty body also counts as all digits, so parseInt throws and the catch
                    // stores "-1", as it does for a number too large for an int.
                    if (TextUtils.isDigitsOnly(responseBody)) {
                        // 返回数字
                        if (functionId == 1500010202) {
                            firstFunctionState = "" + Integer.parseInt(responseBody);
                        } else {
                            secondFunctionState = "" + Integer.parseInt(responseBody);
                        }
                    } else if (responseBody != "") {
                        // 返回JSON串
                        JSONObject object = new JSONObject(responseBody);
                        int code = object.getInt("code");
                        object.getJSONObject("results")
                                .getInt("record_count");
                        // A missing results, record_count or records field makes getJSONObject or
                        // getInt throw, and the catch stores "-1".
                        if (code == 0) {
                            // 请求成功
                            if (object.getInt("records") == 0) {
                                // 没有权限
                                if (functionId == 1500010202) {
                                    firstFunctionState = "0";
                                } else {
                                    secondFunctionState = "0";
                                }
                            } else if (object.getInt("records") > 0) {
                                // 有权限
                                if (functionId == 1500010202) {
                                    firstFunctionState = "1";
                                } else {
                                    secondFunctionState = "1";
                                }
                            } else {
                                if (functionId == 1500010202) {
                                    firstFunctionState = "0";
                                } else {
                                    secondFunctionState = "0";
                                }
                            }
                        } else {
                            // 请求失败
                            if (functionId == 1500010202) {
                                firstFunctionState = "-1";
                            } else {
                                secondFunctionState = "-1";
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (functionId == 1500010202) {
                        firstFunctionState = "-1";
                    } else {
                        secondFunctionState = "-1";
                    }
                }
                // Posted after every response, so the handler can check whether the other query
                // has finished too.
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure is recorded as "-1", which still counts as a set state for
                // handler message 3.
                t.printStackTrace();
                if (functionId == 1500010202) {
                    firstFunctionState = "-1";
                } else {
                    secondFunctionState = "-1";
                }
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        });
    }
}
