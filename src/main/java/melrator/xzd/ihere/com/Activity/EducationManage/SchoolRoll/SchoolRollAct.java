/*
 * Runs a student-roll lookup screen: a right-side sliding menu holds a grade/class tree and three
 * filter groups, and the chosen classes and filters are sent to the server to fetch pages of
 * students shown as a list or a grid. The "tag" extra picks the mode: "jw" loads the full grade
 * tree and waits for the user to pick classes, while any other value asks the server for the
 * user's own class, trims the tree to it and loads its students. Network callbacks only post
 * Messages, and messageHandler applies them to the shared lists, paging counters and views.
 * Students can also be found by text search or by scanning a QR code.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.SchoolRoll;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.AllDataBean;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Conditions;
import melrator.xzd.ihere.com.Bean.Grade;
import melrator.xzd.ihere.com.Bean.Screening;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.PermissionUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.CustomExpandableListView;
import melrator.xzd.ihere.com.View.Slidingmenu.SlidingMenu;
import melrator.xzd.ihere.com.View.SettingDialog;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;
import melrator.xzd.ihere.com.adapter.GradeClassExpandableAdapter;
import melrator.xzd.ihere.com.adapter.ScreeningAdapter;
import melrator.xzd.ihere.com.adapter.StudentGridAdapter2;
import melrator.xzd.ihere.com.adapter.StudentListAdapter3;

/**
 * Implements View.OnClickListener so the title button, sort headers, display toggle, QR button and
 * the menu's reset and ensure buttons all go through one onClick switch on the view id.
 */
public class SchoolRollAct extends BaseActivity implements View.OnClickListener{

    /**
     * Holds the "tag" intent extra; "jw" selects whole-school browsing and server-side search, any
     * other value selects the own-class mode with local search, and the value is passed on to
     * StudentDetailAct.
     */
    String mode;
    /**
     * Right-side menu that holds the grade tree, the filter groups and the reset/ensure buttons;
     * handler case 0 closes it when students arrive.
     */
    SlidingMenu slidingMenu;
    //年级班级
    CustomExpandableListView gradeListView;
    /**
     * Shares gradeList and messageHandler with this activity; handler cases 5, 6 and 7 change the
     * selection flags inside gradeList and then refresh this adapter.
     */
    GradeClassExpandableAdapter gradeAdapter;
    //筛选框
    CustomExpandableListView screeningListView;
    /**
     * Shares screeningList and messageHandler; handler case 4 flips condition flags inside
     * screeningList and then invalidates this adapter.
     */
    ScreeningAdapter screeningAdapter;
    //重置或确定
    TextView resetButton;
    TextView ensureButton;
    //搜索框相关
    EditText searchEdit;
    TextView clearButton;

    /**
     * Opens the QR scanner when the camera permission is granted; its result comes back through
     * onActivityResult with request code 306.
     */
    ImageView qrCodeButton;
    //排序
    LinearLayout sortLayout;
    TextView classNameView;
    TextView nameView;
    TextView seatNoView;
    TextView schoolNoView;
    //切换显示来
    ImageView displayImage;
    //异常提示
    TextView abnormalPrompt;
    //提示
    TextView hintText;
    //布局相关
    SwipeToLoadLayout refreshLayout;
    ListView listView;
    StudentListAdapter3 studentListAdapter;
    GridView gridView;
    StudentGridAdapter2 studentGridAdapter;

    //数据相关
    List<Grade> gradeList = new ArrayList<>();
    /**
     * Filter groups in a fixed order that loadStudents reads by index: 0 holds day/boarding, 1
     * holds male/female, 2 holds health states fetched from the server. Each condition's flag is
     * the string "1" or "0".
     */
    List<Screening> screeningList = new ArrayList<>();
    /**
     * Every student received for the current query across all loaded pages; in own-class mode
     * filterStudents rebuilds the visible list from it.
     */
    List<Student> allStudents= new ArrayList<>();
    /**
     * Students currently displayed; both adapters are built over this list, and sorting and local
     * filtering reorder or rebuild it.
     */
    List<Student> students = new ArrayList<>();
    /**
     * 1-based page requested next; ensure and a "jw" search reset it to 1 and load-more increments
     * it before each request.
     */
    int pageIndex = 1;
    /**
     * Overwritten from the response's "total" after each page; load-more only asks for another
     * page while this exceeds pageIndex. With total 3 and pageIndex 1, pages 2 and 3 are fetched,
     * then case 2 reports that nothing is left.
     */
    int pageCount = 1;
    /**
     * When non-null, load-more continues the text search with this key; when null it pages through
     * the ticked classes. Set by a "jw" search and cleared by ensure.
     */
    String searchKey = null;

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                //加载数据
                case 0:
                    // A load may start from the menu's ensure button, so the menu is closed before
                    // the result shows.
                    if (slidingMenu.isMenuShowing()){
                        slidingMenu.toggle();
                    }
                    studentListAdapter.notifyDataSetChanged();
                    studentGridAdapter.notifyDataSetChanged();
                    // An empty result swaps the list area for the hint text; a non-empty one also
                    // reveals the sort bar, which starts hidden in "jw" mode.
                    if (students.size()== 0){
                        hintText.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }else {
                        hintText.setVisibility(View.GONE);
                        sortLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                    // Stops the load-more spinner in both branches, so a page that adds nothing
                    // still ends the gesture.
                    refreshLayout.setLoadingMore(false);

                    break;
                //滑动、加载结束
                case 2:
                    // Reached from load-more when pageCount is not above pageIndex; no request is
                    // made, only the spinner stops and a toast is shown.
                    refreshLayout.setLoadingMore(false);
                    Toast.makeText(SchoolRollAct.this, "没有更多了！", Toast.LENGTH_LONG).show();
                    break;
                //异常提示
                case 101:
                    // msg.obj carries the server's "msg" text or an exception message from
                    // whichever request failed; it may be null when the source had no message.
                    String error = (String) msg.obj;
                    Toast.makeText(SchoolRollAct.this, "发生错误:"+error, Toast.LENGTH_SHORT).show();
                    break;
                //切换筛选条件的选中状态
                case 4:
                    // Toggles the flag of every condition, in any group, whose name equals the
                    // posted one; matching is by name, so the posted object need not be the same
                    // instance held in screeningList.
                    Conditions con = (Conditions) msg.obj;
                    for (int z=0; z<screeningList.size(); z++){
                        for (int y=0; y<screeningList.get(z).getmList().size(); y++){
                            if (con.getName().equals(screeningList.get(z).getmList().get(y).getName())){
                                if (screeningList.get(z).getmList().get(y).getIsSelect().equals("1")){
                                    screeningList.get(z).getmList().get(y).setIsSelect("0");
                                }else {
                                    screeningList.get(z).getmList().get(y).setIsSelect("1");
                                }
                            }

                        }
                    }
                    screeningAdapter.notifyDataSetInvalidated();
                    break;
                case 5:
                    // Toggles the selection of every class whose class_id equals the posted
                    // class's id, searching all grades, then redraws the tree.
                    Classes classes = (Classes) msg.obj;
                    for (int z=0; z<gradeList.size(); z++){
                        for (int y=0; y<gradeList.get(z).getmTheClass().size(); y++){
                            if (classes.getClass_id().equals(gradeList.get(z).getmTheClass().get(y).getClass_id())){
                                if (gradeList.get(z).getmTheClass().get(y).isSelect()){
                                    gradeList.get(z).getmTheClass().get(y).setSelect(false);
                                }else {
                                    gradeList.get(z).getmTheClass().get(y).setSelect(true);
                                }
                            }
                        }
                    }
                    gradeAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    // msg.obj is a group index into gradeList; every class in that grade becomes
                    // selected, whatever its previous state.
                    int pos = (int) msg.obj;
                    for (int a=0; a<gradeList.get(pos).getmTheClass().size(); a++){
                        gradeList.get(pos).getmTheClass().get(a).setSelect(true);
                    }
                    gradeAdapter.notifyDataSetChanged();
                    break;
                case 7:
                    // Inverts each class of the grade at the posted index one by one: with class A
                    // selected and B not, A becomes unselected and B selected.
                    int position = (int) msg.obj;
                    for (int k=0; k<gradeList.get(position).getmTheClass().size(); k++){
                        if (gradeList.get(position).getmTheClass().get(k).isSelect()){
                            gradeList.get(position).getmTheClass().get(k).setSelect(false);
                        }else {
                            gradeList.get(position).getmTheClass().get(k).setSelect(true);
                        }
                    }
                    gradeAdapter.notifyDataSetChanged();
                    break;
                //获取机构信息
                case 103:
                    // Asks AllDataBean for class data and passes this handler along so the reply
                    // comes back as a message here.
                    AllDataBean.getInstance().getClassData(application, messageHandler);
                    break;
                //机构信息返回
                case 104:
                    // Both branches rebuild gradeList from clone() of each grade in AllDataBean's
                    // shared list; in "jw" mode the whole tree is kept.
                    if (mode.equals("jw")){
                        gradeList.clear();
                        for (Grade grade : AllDataBean.getInstance().mGradeList){
                            gradeList.add((Grade) grade.clone());
                        }
                    }else {
                        gradeList.clear();
                        for (Grade grade : AllDataBean.getInstance().mGradeList){
                            gradeList.add((Grade) grade.clone());
                        }
                        // Own-class mode keeps only classes whose class_id equals classId and then
                        // drops grades left empty: grades G1 {c1, c2} and G2 {c3} with classId c3
                        // leave just G2 {c3}. Iterator.remove is used because removing through the
                        // list during a for-each would throw.
                        for (Grade grade : gradeList){
                            Iterator<Classes> studentIterator = grade.getmTheClass().iterator();
                            while (studentIterator.hasNext()){
                                if (!studentIterator.next().getClass_id().equals(classId)){
                                    studentIterator.remove();
                                }
                            }
                        }
                        Iterator<Grade> iterator = gradeList.iterator();
                        while (iterator.hasNext()){
                            if (iterator.next().getmTheClass().size()==0){
                                iterator.remove();
                            }
                        }
                    }
                    gradeAdapter.notifyDataSetChanged();
                    // Expands every group, and the click listener below returns true, which
                    // consumes header taps so the groups cannot be collapsed.
                    for (int h=0; h<gradeList.size(); h++){
                        gradeListView.expandGroup(h);
                    }
                    gradeListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            return true;
                        }
                    });
                    break;
                //筛选信息返回
                case 105:
                    // Sent by loadHealthStates after it appends the health conditions; the filter
                    // groups are redrawn and all expanded, with header taps consumed as for the
                    // grade tree.
                    screeningAdapter.notifyDataSetChanged();
                    for (int x=0; x<screeningList.size(); x++){
                        screeningListView.expandGroup(x);
                    }
                    screeningListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            return true;
                        }
                    });
                    break;
                //班主任所带班级返回后加载学生
                case 106:

                    // Reached once initViews has found the teacher's class. If the shared grade
                    // list is still empty it is requested first and the tree is not built here;
                    // otherwise the tree is trimmed to classId as in case 104.
                    if (AllDataBean.getInstance().mGradeList.size() == 0) {
                        AllDataBean.getInstance().getGradeData(application, messageHandler);
                    }else {
                        gradeList.clear();
                        for (Grade grade : AllDataBean.getInstance().mGradeList){
                            gradeList.add((Grade) grade.clone());
                        }
                        for (Grade grade : gradeList){
                            Iterator<Classes> studentIterator = grade.getmTheClass().iterator();
                            while (studentIterator.hasNext()){
                                if (!studentIterator.next().getClass_id().equals(classId)){
                                    studentIterator.remove();
                                }
                            }
                        }
                        Iterator<Grade> iterator = gradeList.iterator();
                        while (iterator.hasNext()){
                            if (iterator.next().getmTheClass().size()==0){
                                iterator.remove();
                            }
                        }

                        gradeAdapter.notifyDataSetChanged();
                        for (int y=0; y<gradeList.size(); y++){
                            gradeListView.expandGroup(y);
                        }
                        gradeListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                return true;
                            }
                        });
                    }

                    // The student request goes out in both branches, so the list can load before
                    // the grade tree is ready.
                    loadStudents(classId);


                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews3 creates the views and student adapters, initSlidingMenu
        // creates the menu adapters, and bindListeners fills screeningList, which loadStudents
        // later reads by index.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_school_roll);

        mode = getIntent().getStringExtra("tag");
        initViews3();
        initSlidingMenu();
        bindListeners();

        // "jw" mode hides the sort bar, shows the hint and clears the shared grade list before
        // requesting it, so the tree is filled only by the new reply.
        if (mode.equals("jw")){
            sortLayout.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
            AllDataBean.getInstance().mGradeList.clear();
            AllDataBean.getInstance().getGradeData(application, messageHandler);
        }else {
            sortLayout.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);
            // Any other mode first asks the server for the user's class; students are loaded from
            // handler case 106.
            initViews();
        }
    }

    /**
     * Class the user is found to teach; stays empty until initViews succeeds and is the fallback
     * class for load-more when no class is ticked.
     */
    String classId = "";
    String className;
    /**
     * Sends the "check_class_teacher" command with the user id. On code "0" it takes class_id and
     * class_name from the results array and posts 106; any other code, a parse error or a network
     * failure posts 101 with the reason.
     */
    private void initViews() {
        final ApiService apiService = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        final RequestHelper helper = new RequestHelper(application);
        JSONObject cmd = helper.buildDyCmdRequest("check_class_teacher", "dy_jiaxiao_login");
        JSONObject condData = helper.buildJson(
                "user_id", application.getUserInfo().getUserId());
        // The signature is computed over the same cond-filled command that is sent as the request
        // body, and the current time is sent alongside.
        String sign = helper.computeSignature(helper.putCond(cmd, condData));

        Call<String> call = apiService.getResponse(helper.putCond(cmd, condData).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String body = response.body();
                    JSONObject json = new JSONObject(body);
                    String code = JsonUtils.optString(json, "code");
                    if (code.equals("0")){
                        JSONArray jsonArray = JsonUtils.optJsonArray(json, "results");
                        // Each result overwrites classId and className, so with several classes
                        // the last one wins; with an empty array classId stays "" and 106 is still
                        // sent.
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            classId = jsonObject.getString("class_id");
                            className = jsonObject.getString("class_name");
                        }

                        Message message = new Message();
                        message.what = 106;
                        messageHandler.sendMessage(message);
                    }else {
                        Message message = new Message();
                        message.what = 101;
                        message.obj = JsonUtils.optString(json, "msg");
                        messageHandler.sendMessage(message);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 101;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 101;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }
        });

    }

    /**
     * Builds the three filter groups in the order loadStudents expects and starts the health-state
     * request; every built-in condition starts with flag "1".
     */
    private void bindListeners() {

        Screening screening1 = new Screening();
        screening1.setType_name("就读方式");
        List<Conditions> conditions1 = new ArrayList<>();
        Conditions dayStudent = new Conditions();
        dayStudent.setName("走读");
        // Within a group, position matters: loadStudents treats index 0 as day student and 1 as
        // boarding, and likewise 0 as male and 1 as female.
        dayStudent.setIsSelect("1");
        conditions1.add(dayStudent);
        Conditions boarding = new Conditions();
        boarding.setName("住校");
        boarding.setIsSelect("1");
        conditions1.add(boarding);
        screening1.setmList(conditions1);
        screeningList.add(screening1);

        Screening screening2 = new Screening();
        screening2.setType_name("性别");
        List<Conditions> conditions2 = new ArrayList<>();
        Conditions male = new Conditions();
        male.setName("男");
        male.setIsSelect("1");
        conditions2.add(male);
        Conditions female = new Conditions();
        female.setName("女");
        female.setIsSelect("1");
        conditions2.add(female);
        screening2.setmList(conditions2);
        screeningList.add(screening2);

        // The health group starts empty and is filled asynchronously by loadHealthStates, so it
        // must already sit at index 2 when that reply arrives.
        Screening screening3 = new Screening();
        screening3.setType_name("健康状况");
        List<Conditions> conditions3 = new ArrayList<>();
        screening3.setmList(conditions3);
        screeningList.add(screening3);

        loadHealthStates();
    }

    /**
     * Sets up the title, the search box, the QR button, the sort headers, the display toggle, the
     * list, the grid and load-more paging.
     */
    private void initViews3() {

        setTitleText("学籍查询");
        // refreshText comes from BaseActivity; it is shown with a filter icon and its clicks are
        // handled by onClick, whose R.id.refresh case toggles the sliding menu.
        refreshText.setVisibility(View.VISIBLE);
        Drawable nav_up2 = getResources().getDrawable(R.drawable.suaixuan_text);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the drawable's minimum size first.
        nav_up2.setBounds(0, 0, nav_up2.getMinimumWidth(), nav_up2.getMinimumHeight());
        refreshText.setCompoundDrawables(nav_up2, null, null, null);
        refreshText.setOnClickListener(this);


        searchEdit = (EditText) findViewById(R.id.edittext);
        clearButton = (TextView) findViewById(R.id.delPhone);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the box holds text.
                if (searchEdit.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only empties the box; the displayed list keeps its current filter until
                // the next search action.
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });




        searchEdit.setOnKeyListener(keyListener);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search runs only on the keyboard's search action. Returning false leaves the
                // editor's own handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    filterStudents(searchEdit.getText().toString());
                }

                return false;
            }
        });

        qrCodeButton = (ImageView) findViewById(R.id.erweima);
        qrCodeButton.setOnClickListener(this);

        sortLayout = (LinearLayout) findViewById(R.id.sort_layout);
        classNameView = (TextView) findViewById(R.id.tvclassname);
        classNameView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tvname);
        nameView.setOnClickListener(this);
        seatNoView = (TextView) findViewById(R.id.tvseatno);
        seatNoView.setOnClickListener(this);
        schoolNoView = (TextView) findViewById(R.id.tvschoolno);
        schoolNoView.setOnClickListener(this);

        displayImage = (ImageView) findViewById(R.id.display_img);
        displayImage.setOnClickListener(this);

        abnormalPrompt = (TextView) findViewById(R.id.abnormal_prompt);

        hintText = (TextView) findViewById(R.id.hint_text);
        // Needs hintText assigned just above, since showTips writes straight into it.
        showTips();

        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);

        listView = (ListView) findViewById(R.id.swipe_target);
        // The list and grid adapters are both built over the same students list, so each change to
        // that list is followed by notifying both.
        studentListAdapter = new StudentListAdapter3(SchoolRollAct.this, students);
        listView.setAdapter(studentListAdapter);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A new page is asked for only while the server's total is above the current
                // index; pageIndex is incremented first, so the request asks for the next page and
                // its rows are appended to the lists.
                if (pageCount > pageIndex){
					pageIndex ++;
                    // While a "jw" search is active, load-more keeps paging that search instead of
                    // the ticked classes.
                    if (searchKey != null){
                        searchStudents(searchKey);
                        return;
                    }
                    StringBuffer strClassId = new StringBuffer();
                    for (int i=0; i<gradeList.size(); i++){
                        for (int j=0; j<gradeList.get(i).getmTheClass().size(); j++){
                            if (gradeList.get(i).getmTheClass().get(j).isSelect()){
                                strClassId.append(gradeList.get(i).getmTheClass().get(j).getClass_id());
                                strClassId.append(",");
                            }
                        }
                    }
                    // Outside a search, each load-more page is requested for the classes currently ticked in the
                    // side menu, joined as "id1,id2" with the trailing comma cut off, or with none
                    // ticked for the class teacher's own class.
                    loadStudents(strClassId.length() > 0 ? strClassId.toString().substring(0, strClassId.toString().length()-1) : classId);

				}else {
					Message message = new Message();
					message.what = 2;
					messageHandler.sendMessage(message);
				}
            }
        });

        gridView = (GridView) findViewById(R.id.gridView);
        studentGridAdapter = new StudentGridAdapter2(SchoolRollAct.this, students);
        gridView.setAdapter(studentGridAdapter);
        //学生点击事件监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both views open the detail screen with the tapped Student, taken from students
                // by position, and the current mode.
                Intent intent = new Intent(SchoolRollAct.this, StudentDetailAct.class);
                intent.putExtra("student", students.get(position));
                intent.putExtra("tag", mode);
                startActivity(intent);
            }
        });
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SchoolRollAct.this, StudentDetailAct.class);
                intent.putExtra("student", students.get(position));
                intent.putExtra("tag", mode);
                startActivity(intent);
            }
        });
    }

    /**
     * In "jw" mode this starts a server search from page 1 with emptied lists and remembers the
     * key for load-more. Otherwise it filters the students already loaded, and an empty key
     * restores all of them.
     */
    private void filterStudents(String p) {
        if (mode.equals("jw")){
            pageIndex = 1;
            students.clear();
            allStudents.clear();
            searchKey = p;
            searchStudents(p);
        }else {
            if (TextUtils.isEmpty(p)) {
                students.clear();
                students.addAll(allStudents);
            } else {
                students.clear();
                for (Student s: allStudents) {
                    String name = s.getStudent_name();
                    String number = s.getSchool_no();
					// Matches by substring on the trimmed name or school number: the key "03"
					// keeps a student whose school number is "20190312".
					if (name.trim().contains(p) || number.trim().contains(p)) {
						students.add(s);
					}
                }
            }
            // The adapters were built over the students list itself and are handed that same list
            // again.
            if (studentListAdapter!= null){
                studentListAdapter.updateStudents(students);
            }
            if (studentGridAdapter!= null){
                studentGridAdapter.updateStudents(students);
            }
        }
    }

    /**
     * Enter hides the soft keyboard and is consumed, while the search itself runs from the IME
     * search action.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        // Only the Enter key is consumed; returning false for other keys lets normal typing
        // continue.
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
                return true;
            }
            return false;
        }
    };

    //提示
    private void showTips() {
        // The tips are HTML; line breaks come from br tags, and each img tag is resolved by the
        // ImageGetter below.
        hintText.setText(Html.fromHtml(
                "<br /><br />提示:<br /><br />• 可从屏幕右边向左滑动，或者选择<img src='2131165672'>进行学籍"
                        + "    查询<br /><br />• 本系统可以查询班级学籍、个人学籍<br /><br />• 班级学籍通过<img src='2131165672'>来查询  "
                        + "<br /><br />• 个人学籍通过“搜索栏”、“二维码”、<img src='2131165672'>方  式均可查询",
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        // Each img src value is parsed as an integer and loaded as a drawable
                        // resource id; Html needs bounds to draw it, and the intrinsic size keeps
                        // it at its natural size.
                        int i = Integer.parseInt(source);
                        Drawable drawable = getResources().getDrawable(i);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        return drawable;
                    }
                }, null));
    }

    //侧滑栏
    private void initSlidingMenu() {
        slidingMenu = (SlidingMenu) findViewById(R.id.slidingmenulayout);
        // The menu opens from the right and can be dragged from anywhere on the screen, matching
        // the tip about swiping from the right edge.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindOffsetRes(R.dimen.teacher_slidingmenu_offset);
        slidingMenu.setFadeDegree(0.4f);
        slidingMenu.setMenu(R.layout.right_fragment);
        // A tap on the menu container closes it if it is open.
        slidingMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (slidingMenu.isMenuShowing()) {
                    slidingMenu.toggle();
                }
            }
        });
        //侧滑栏的数据设置
        gradeListView = (CustomExpandableListView) slidingMenu.findViewById(R.id.grade_exlv);
        // Both menu adapters get messageHandler as well as the list they show; selection changes
        // are applied to gradeList and screeningList by handler cases 4 to 7.
        gradeAdapter = new GradeClassExpandableAdapter(this, gradeList, messageHandler);
        gradeListView.setAdapter(gradeAdapter);

        screeningListView = (CustomExpandableListView) slidingMenu.findViewById(R.id.slid_ep_iv);
        screeningAdapter = new ScreeningAdapter(this, screeningList, messageHandler);
        screeningListView.setAdapter(screeningAdapter);

        resetButton = (TextView) slidingMenu.findViewById(R.id.reset);
        resetButton.setOnClickListener(this);
        ensureButton = (TextView) slidingMenu.findViewById(R.id.ensure);
        ensureButton.setOnClickListener(this);
    }

    //布局切换
    private int gridShown = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh:
                slidingMenu.toggle();
                break;
            //显示模式切换
            case R.id.display_img:
                // The two views swap visibility, and gridShown records which one is shown.
                if (gridShown == 0) {
                    refreshLayout.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    gridShown = 1;
                } else {
                    refreshLayout.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    gridShown = 0;
                }
                break;
            //扫码查询
            case R.id.erweima:
                // With the camera permission the scanner opens with request code 306; without it,
                // a dialog offers to open the permission settings or to cancel.
                if (PermissionUtils.hasCameraPermission()){
                    startActivityForResult(new Intent(SchoolRollAct.this, CaptureActivity.class).putExtra("name", "扫码"), 306);
                } else {
                    final SettingDialog dialog = new SettingDialog(this, "提示", "没相机权限，请到应用程序权限管理开启权限","去设置","取消");
                    dialog.show();
                    dialog.setSureListener(new SettingDialog.OnSureListener() {
                        @Override
                        public void onSure() {
                            PermissionUtils.gotoPermission(SchoolRollAct.this);
                        }
                    });
                    dialog.setCancelListener(new SettingDialog.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                }
                break;
            // Reset unticks every class and sets every filter condition back to "1"; no request is
            // made until ensure is pressed.
            case R.id.reset:
                for (int j=0; j<gradeList.size(); j++){
                    for (int jj=0; jj<gradeList.get(j).getmTheClass().size(); jj++){
                        gradeList.get(j).getmTheClass().get(jj).setSelect(false);
                    }
                }
                gradeAdapter.notifyDataSetChanged();
                for (int x=0; x<screeningList.size(); x++){
                    for (int y=0; y<screeningList.get(x).getmList().size(); y++){
                        screeningList.get(x).getmList().get(y).setIsSelect("1");
                    }
                }
                screeningAdapter.notifyDataSetInvalidated();
                break;
            // Joins the ids of the ticked classes with commas and cuts the trailing comma: classes
            // 2 and 8 ticked give "2,8". With none ticked only a toast is shown and the current
            // list stays.
            case R.id.ensure:
                StringBuffer strClassId = new StringBuffer();
                for (int i=0; i<gradeList.size(); i++){
                    for (int j=0; j<gradeList.get(i).getmTheClass().size(); j++){
                        if (gradeList.get(i).getmTheClass().get(j).isSelect()){
                            strClassId.append(gradeList.get(i).getmTheClass().get(j).getClass_id());
                            strClassId.append(",");
                        }
                    }
                }
                // A new class query starts from page 1 with empty lists, and searchKey is cleared
                // so load-more pages through the classes instead of a search.
                if (strClassId.toString().length()>0){
                    students.clear();
                    allStudents.clear();
                    studentListAdapter.notifyDataSetChanged();
                    pageIndex = 1;
                    searchKey = null;
                    loadStudents(strClassId.toString().substring(0, strClassId.toString().length()-1));
                }else {
                    Toast.makeText(SchoolRollAct.this, "请选择班级!", Toast.LENGTH_LONG).show();
                }
                break;

            //排序相关
            case R.id.tvclassname:
                // Each header sorts the visible students in place by its own field. Its order flag
                // starts at 1, so the first tap sorts descending, shows the pai_xu icon and sets
                // the flag to 0; the next tap sorts ascending, shows pai_xu_xia and sets it back
                // to 1.
                Collections.sort(students, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareStudents((Student) obj1, (Student) obj2);
                    }

                    public int compareStudents (Student student1, Student student2){
                        if (sortClassOrder == 1)
                            return student2.getClass_name().compareTo(student1.getClass_name());  //降序
                        else
                            return student1.getClass_name().compareTo(student2.getClass_name());  //升序
                    }
                });
                if (sortClassOrder == 1){
                    Drawable nav_up2 = getResources().getDrawable(R.drawable.pai_xu);
                    nav_up2.setBounds(0, 0, nav_up2.getMinimumWidth(), nav_up2.getMinimumHeight());
                    classNameView.setCompoundDrawables(null, null, nav_up2, null);
                    sortClassOrder = 0;
                }else{
                    Drawable nav_up2 = getResources().getDrawable(R.drawable.pai_xu_xia);
                    nav_up2.setBounds(0, 0, nav_up2.getMinimumWidth(), nav_up2.getMinimumHeight());
                    classNameView.setCompoundDrawables(null, null, nav_up2, null);
                    sortClassOrder = 1;
                }
                // The active header turns orange, while the other three get the grey icon and
                // black text, so only one header shows a direction at a time.
                classNameView.setTextColor(getResources().getColor(R.color.orangea));

                Drawable nav = getResources().getDrawable(R.drawable.pai_xu_hui);
                nav.setBounds(0, 0, nav.getMinimumWidth(), nav.getMinimumHeight());
                nameView.setCompoundDrawables(null, null, nav, null);
                seatNoView.setCompoundDrawables(null,null, nav,null);
                schoolNoView.setCompoundDrawables(null, null, nav,null);
                nameView.setTextColor(getResources().getColor(R.color.black));
                seatNoView.setTextColor(getResources().getColor(R.color.black));
                schoolNoView.setTextColor(getResources().getColor(R.color.black));

                studentListAdapter.notifyDataSetChanged();
                studentGridAdapter.notifyDataSetChanged();
                break;
            case R.id.tvname:
                Collections.sort(students, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareStudents((Student) obj1, (Student) obj2);
                    }

                    public int compareStudents(Student student1,
                                               Student student2) {
                        if (sortNameOrder == 1)
                            return student2.getStudent_name().compareTo(
                                    student1.getStudent_name()); // 降序
                        else
                            return student1.getStudent_name().compareTo(
                                    student2.getStudent_name()); // 升序

                    }
                });
                if (sortNameOrder == 1) {
                    Drawable nav_up2 = getResources().getDrawable(R.drawable.pai_xu);
                    nav_up2.setBounds(0, 0, nav_up2.getMinimumWidth(),
                            nav_up2.getMinimumHeight());
                    nameView.setCompoundDrawables(null, null, nav_up2, null);
                    sortNameOrder = 0;
                } else {
                    Drawable nav_up2 = getResources().getDrawable(R.drawable.pai_xu_xia);
                    nav_up2.setBounds(0, 0, nav_up2.getMinimumWidth(),
                            nav_up2.getMinimumHeight());
                    nameView.setCompoundDrawables(null, null, nav_up2, null);
                    sortNameOrder = 1;
                }
                nameView.setTextColor(getResources().getColor(R.color.orangea));

                Drawable sj = getResources().getDrawable(R.drawable.pai_xu_hui);
                sj.setBounds(0, 0, sj.getMinimumWidth(),
                        sj.getMinimumHeight());
                classNameView.setCompoundDrawables(null, null, sj, null);
                seatNoView.setCompoundDrawables(null,null, sj,null);
                schoolNoView.setCompoundDrawables(null, null, sj,null);
                classNameView.setTextColor(getResources().getColor(R.color.black));
                seatNoView.setTextColor(getResources().getColor(R.color.black));
                schoolNoView.setTextColor(getResources().getColor(R.color.black));
                studentListAdapter.notifyDataSetChanged();
                studentGridAdapter.notifyDataSetChanged();
                break;
            case R.id.tvschoolno:
                Collections.sort(students, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareStudents((Student) obj1, (Student) obj2);
                    }

                    public int compareStudents(Student student1,
                                               Student student2) {
                        if (sortSchoolNoOrder == 1)
                            return student2.getSchool_no().compareTo(
                                    student1.getSchool_no());
                        else
                            return student1.getSchool_no().compareTo(
                                    student2.getSchool_no());

                    }
                });
                if (sortSchoolNoOrder == 1) {
                    Drawable nav_up2 = getResources().getDrawable(R.drawable.pai_xu);
                    nav_up2.setBounds(0, 0, nav_up2.getMinimumWidth(),
                            nav_up2.getMinimumHeight());
                    schoolNoView.setCompoundDrawables(null, null, nav_up2, null);
                    sortSchoolNoOrder = 0;
                } else {
                    Drawable nav_up2 = getResources().getDrawable(R.drawable.pai_xu_xia);
                    nav_up2.setBounds(0, 0, nav_up2.getMinimumWidth(),
                            nav_up2.getMinimumHeight());
                    schoolNoView.setCompoundDrawables(null, null, nav_up2, null);
                    sortSchoolNoOrder = 1;
                }
                schoolNoView.setTextColor(getResources().getColor(R.color.orangea));

                Drawable clo = getResources().getDrawable(R.drawable.pai_xu_hui);
                clo.setBounds(0, 0, clo.getMinimumWidth(),
                        clo.getMinimumHeight());
                classNameView.setCompoundDrawables(null, null, clo, null);
                nameView.setCompoundDrawables(null, null, clo,null);
                seatNoView.setCompoundDrawables(null,null, clo,null);
                classNameView.setTextColor(getResources().getColor(R.color.black));
                nameView.setTextColor(getResources().getColor(R.color.black));
                seatNoView.setTextColor(getResources().getColor(R.color.black));
                studentListAdapter.notifyDataSetChanged();
                studentGridAdapter.notifyDataSetChanged();
                break;
            case R.id.tvseatno:
                Collections.sort(students, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareStudents((Student) obj1, (Student) obj2);
                    }

                    public int compareStudents(Student student1,
                                               Student student2) {
                        // Seat numbers are parsed as integers, so "10" sorts after "9", unlike the
                        // string comparisons used for the other fields.
                        if (sortSeatOrder == 1)
                            return Integer.parseInt(student2.getSeat_no())
                                    - Integer.parseInt(student1.getSeat_no());
                        else
                            return Integer.parseInt(student1.getSeat_no())
                                    - Integer.parseInt(student2.getSeat_no());
                    }
                });
                if (sortSeatOrder == 1) {
                    Drawable nav_up2 = getResources().getDrawable(R.drawable.pai_xu);
                    nav_up2.setBounds(0, 0, nav_up2.getMinimumWidth(),
                            nav_up2.getMinimumHeight());
                    seatNoView.setCompoundDrawables(null, null, nav_up2, null);
                    sortSeatOrder = 0;
                } else {
                    Drawable nav_up2 = getResources().getDrawable(R.drawable.pai_xu_xia);
                    nav_up2.setBounds(0, 0, nav_up2.getMinimumWidth(),
                            nav_up2.getMinimumHeight());
                    seatNoView.setCompoundDrawables(null, null, nav_up2, null);
                    sortSeatOrder = 1;
                }
                seatNoView.setTextColor(getResources().getColor(R.color.orangea));

                Drawable fsh = getResources().getDrawable(R.drawable.pai_xu_hui);
                fsh.setBounds(0, 0, fsh.getMinimumWidth(),
                        fsh.getMinimumHeight());
                classNameView.setCompoundDrawables(null, null, fsh, null);
                nameView.setCompoundDrawables(null, null, fsh,null);
                schoolNoView.setCompoundDrawables(null,null, fsh,null);
                classNameView.setTextColor(getResources().getColor(R.color.black));
                nameView.setTextColor(getResources().getColor(R.color.black));
                schoolNoView.setTextColor(getResources().getColor(R.color.black));
                studentListAdapter.notifyDataSetChanged();
                studentGridAdapter.notifyDataSetChanged();
                break;

        }
    }
    /**
     * Sort direction per header: 1 means the next tap sorts descending and 0 means ascending; each
     * tap flips its own flag and leaves the others as they are.
     */
    int sortClassOrder = 1;
    int sortNameOrder = 1;
    int sortSeatOrder = 1;
    int sortSchoolNoOrder = 1;

    /**
     * Sends "get_health_state" with empty conditions. On code "0" each row becomes a condition in
     * the health group with flag "1", a name and a type id, and 105 redraws the filters; other
     * codes and failures post 101.
     */
    private void loadHealthStates(){
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        final RequestHelper helper = new RequestHelper(application);
        JSONObject cmd = helper.buildCmdRequest("get_health_state");
        JSONObject condData = new JSONObject();
        String sign = helper.computeSignature(helper.putCond(cmd, condData));

        Call<String> call = apiService.getResponse(helper.putCond(cmd, condData).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String body = response.body();
                    JSONObject json = new JSONObject(body);
                    String code = JsonUtils.optString(json, "code");
                    if (code.equals("0")){

                        RequestHelper helper = new RequestHelper(SchoolRollAct.this.application);
                        // Cells are looked up by column name through the map from
                        // getColumnIndexMap, whose size is passed to parseRows; when parseRows
                        // returns null no condition is added but 105 is still posted.
                        HashMap<String, Integer> map = helper.getColumnIndexMap(body);
                        String[][] results = helper.parseRows(map.size(), body);
                        if(results!=null){
                            for (int i = 0; i < results.length; i++) {
                                Conditions conditions = new Conditions();
                                conditions.setIsSelect("1");
                                conditions.setName(helper.getCell(map, results, i, "name"));
                                conditions.setType_id(helper.getCell(map, results, i, "health_state_id"));
                                screeningList.get(2).getmList().add(conditions);
                            }
                        }

                        Message message = new Message();
                        message.what = 105;
                        messageHandler.sendMessage(message);

                    }else {
                        Message message = new Message();
                        message.what = 101;
                        message.obj = JsonUtils.optString(json, "msg");
                        messageHandler.sendMessage(message);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 101;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 101;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Builds a "getStudentsList" request for the given comma-joined class ids, the current school
     * year and term, the filter groups and the current page. On success the rows are appended to
     * both student lists, pageCount is updated and message 0 refreshes the views.
     */
    public void loadStudents(String strClassId) {
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        RequestHelper helper = new RequestHelper(application);
        JSONObject cmd = helper.buildCmdRequest("getStudentsList");

        StringBuffer conditionStr = new StringBuffer();
        // Joins the type ids of the health states flagged "0": states with ids 3, 5 and 7 flagged
        // "0", "1" and "0" give "3,7"; with none flagged "0" the value is "".
        for (int i=0; i<screeningList.get(2).getmList().size(); i++){
            if (screeningList.get(2).getmList().get(i).getIsSelect().equals("0")){
                conditionStr.append(screeningList.get(2).getmList().get(i).getType_id());
                conditionStr.append(",");
            }
        }

        JSONObject con = helper.buildJson(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "health_state_ids", conditionStr.toString().length()>0?conditionStr.toString().substring(0, conditionStr.toString().length()-1):"",
                "class_id", strClassId);

        try {
            // Day/boarding maps onto is_live_at_school: both "0" sends ""; only the day student
            // flag "0" sends "0"; only the boarding flag "0" sends "1"; both "1" leaves the key
            // out.
            if (screeningList.get(0).getmList().get(0).getIsSelect().equals("0") && screeningList.get(0).getmList().get(1).getIsSelect().equals("0")) {
                con.put("is_live_at_school", "");
            }else {
                if (screeningList.get(0).getmList().get(0).getIsSelect().equals("0")){
                    con.put("is_live_at_school", "0");
                }else if (screeningList.get(0).getmList().get(1).getIsSelect().equals("0")){
                    con.put("is_live_at_school", "1");
                }
            }
            // Sex follows the same rule: both "0" sends "", male alone "0" sends the male value,
            // female alone "0" sends the female value, and both "1" leaves the key out.
            if (screeningList.get(1).getmList().get(0).getIsSelect().equals("0") && screeningList.get(1).getmList().get(1).getIsSelect().equals("0")){
                con.put("sex", "");
            }else {
                if (screeningList.get(1).getmList().get(0).getIsSelect().equals("0")){
                    con.put("sex", "男");
                }else if (screeningList.get(1).getmList().get(1).getIsSelect().equals("0")){
                    con.put("sex", "女");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page object asks for a limit of 60 rows, sent as a string, at the current pageIndex.
        JSONObject page = new JSONObject();
        try{
            page.put("limit", "60");
            page.put("pageIdx", pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The signature covers the command with its conditions and page object, the same content
        // that is sent as the request body.
        String sign = helper.computeSignature(helper.putPage(helper.putCond(cmd, con), page));

        Call<String> call = apiService.getResponse(helper.putPage(helper.putCond(cmd, con), page).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject json = new JSONObject(body);
                    String code = JsonUtils.optString(json, "code");
                    if (code.equals("0")) {

                        RequestHelper helper = new RequestHelper(SchoolRollAct.this.application);
                        HashMap<String, Integer> map = helper.getColumnIndexMap(body);
                        String[][] results = helper.parseRows(map.size(), body);
                        if(results!=null){
                            for (int i = 0; i < results.length; i++) {
                                Student studentItem = new Student();
                                studentItem.setGrade_id(helper.getCell(map, results, i, "grade_id"));
                                studentItem.setClass_id(helper.getCell(map, results, i, "class_id"));
                                studentItem.setSchool_year(helper.getCell(map, results, i, "school_year"));
                                studentItem.setClass_name(helper.getCell(map, results, i, "class_name"));
                                studentItem.setClass_no(helper.getCell(map, results, i, "class_no"));
                                studentItem.setEnter_year(helper.getCell(map, results, i, "enter_year"));
                                studentItem.setSeat_no(helper.getCell(map, results, i, "seat_no"));
                                studentItem.setStudent_id(helper.getCell(map, results, i, "student_id"));
                                studentItem.setSchool_no(helper.getCell(map, results, i, "school_no"));
                                studentItem.setStudent_name(helper.getCell(map, results, i, "student_name"));
                                studentItem.setIs_verify(helper.getCell(map, results, i, "is_verify"));
                                studentItem.setUsed_name(helper.getCell(map, results, i, "used_name"));
                                studentItem.setName_pinyin(helper.getCell(map, results, i, "name_pinyin"));
                                studentItem.setSex(helper.getCell(map, results, i, "sex"));
                                studentItem.setBirth_day(helper.getCell(map, results, i, "birth_day"));
                                studentItem.setNation(helper.getCell(map, results, i, "nation"));
                                studentItem.setHome_economy_status(helper.getCell(map, results, i, "home_economy_status"));
                                studentItem.setIs_live_at_school(helper.getCell(map, results, i, "is_live_at_school"));
                                studentItem.setHealth_state_name(helper.getCell(map, results, i, "health_state_name"));
                                studentItem.setBirth_place(helper.getCell(map, results, i, "birth_place"));
                                studentItem.setDomicile_place(helper.getCell(map, results, i, "domicile_place"));
                                studentItem.setIDCard(helper.getCell(map, results, i, "IDCard"));
                                studentItem.setHome_addr(helper.getCell(map, results, i, "home_addr"));
                                studentItem.setHome_tel(helper.getCell(map, results, i, "home_tel"));
                                studentItem.setPic_path(helper.getCell(map, results, i, "pic_path"));
                                studentItem.setPic_file_name(helper.getCell(map, results, i, "pic_file_name"));
                                studentItem.setMailing_addr(helper.getCell(map, results, i, "mailing_addr"));
                                studentItem.setPostcode(helper.getCell(map, results, i, "postcode"));
                                studentItem.setEmail(helper.getCell(map, results, i, "email"));
                                studentItem.setEnter_school_time(helper.getCell(map, results, i, "enter_school_time"));
                                studentItem.setStudent_type(helper.getCell(map, results, i, "student_type"));
                                studentItem.setIs_walking_class(helper.getCell(map, results, i, "is_walking_class"));
                                studentItem.setLibrary_card_no(helper.getCell(map, results, i, "library_card_no"));
                                studentItem.setTwo_dimensional_code(helper.getCell(map, results, i, "two_dimensional_code"));
                                studentItem.setICCard_no(helper.getCell(map, results, i, "ICCard_no"));
                                studentItem.setICCard_uid(helper.getCell(map, results, i, "ICCard_uid"));
                                studentItem.setCreate_card_Dt(helper.getCell(map, results, i, "create_card_Dt"));
                                studentItem.setBegin_date(helper.getCell(map, results, i, "begin_date"));
                                studentItem.setEnd_date(helper.getCell(map, results, i, "end_date"));
                                studentItem.setICCard_pwd(helper.getCell(map, results, i, "ICCard_pwd"));
                                studentItem.setICCard_status(helper.getCell(map, results, i, "ICCard_status"));
                                studentItem.setICCard_type_id(helper.getCell(map, results, i, "ICCard_type_id"));
                                studentItem.setGuardian_name(helper.getCell(map, results, i, "guardian_name"));
                                studentItem.setGuardian_mobile(helper.getCell(map, results, i, "guardian_mobile"));
                                studentItem.setStudent_mobile(helper.getCell(map, results, i, "student_mobile"));
                                // Each new student goes into both lists, so later local filtering
                                // can rebuild students from allStudents; earlier pages are kept,
                                // and callers that start a new query clear both lists first.
                                students.add(studentItem);
                                allStudents.add(studentItem);
                            }
                        }
                        // The server's "total" becomes pageCount, which the load-more listener
                        // compares with pageIndex.
                        pageCount = JsonUtils.optInt(json, "total");

                        //加载数据
                        Message message = new Message();
                        message.what = 0;
                        messageHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 101;
                        message.obj = JsonUtils.optString(json, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 101;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 101;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Same request and parsing as loadStudents, but the classes are every class in gradeList
     * whether ticked or not, and no filter groups are sent; the text decides whether to search by
     * school number or by name.
     */
    public void searchStudents(String searchText) {
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        RequestHelper helper = new RequestHelper(application);
        JSONObject cmd = helper.buildCmdRequest("getStudentsList");

        // Class ids 4 and 9 in the tree give "4,9"; an empty tree sends "".
        StringBuffer strClassId = new StringBuffer();
        for (int i=0; i<gradeList.size(); i++){
            for (int j=0; j<gradeList.get(i).getmTheClass().size(); j++){
                strClassId.append(gradeList.get(i).getmTheClass().get(j).getClass_id());
                strClassId.append(",");
            }
        }
        JSONObject con = helper.buildJson(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "class_id", TextUtils.isEmpty(strClassId.toString()) ? "" : strClassId.toString().substring(0, strClassId.toString().length()-1));

        try {
            // Text made only of ASCII letters and digits, the empty string included, is sent as
            // school_no; anything else, such as a name in Chinese characters, is sent as
            // student_name.
            if (Pattern.compile("[0-9a-zA-Z]*").matcher(searchText).matches()){
                con.put("school_no", searchText);
            }else {
                con.put("student_name", searchText);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject page = new JSONObject();
        try{
            page.put("limit", "60");
            page.put("pageIdx", pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sign = helper.computeSignature(helper.putPage(helper.putCond(cmd, con), page));

        Call<String> call = apiService.getResponse(helper.putPage(helper.putCond(cmd, con), page).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject json = new JSONObject(body);
                    String code = JsonUtils.optString(json, "code");
                    if (code.equals("0")) {

                        RequestHelper helper = new RequestHelper(SchoolRollAct.this.application);
                        HashMap<String, Integer> map = helper.getColumnIndexMap(body);
                        String[][] results = helper.parseRows(map.size(), body);
                        if(results!=null){
                            for (int i = 0; i < results.length; i++) {
                                Student studentItem = new Student();
                                studentItem.setGrade_id(helper.getCell(map, results, i, "grade_id"));
                                studentItem.setClass_id(helper.getCell(map, results, i, "class_id"));
                                studentItem.setSchool_year(helper.getCell(map, results, i, "school_year"));
                                studentItem.setClass_name(helper.getCell(map, results, i, "class_name"));
                                studentItem.setClass_no(helper.getCell(map, results, i, "class_no"));
                                studentItem.setEnter_year(helper.getCell(map, results, i, "enter_year"));
                                studentItem.setSeat_no(helper.getCell(map, results, i, "seat_no"));
                                studentItem.setStudent_id(helper.getCell(map, results, i, "student_id"));
                                studentItem.setSchool_no(helper.getCell(map, results, i, "school_no"));
                                studentItem.setStudent_name(helper.getCell(map, results, i, "student_name"));
                                studentItem.setIs_verify(helper.getCell(map, results, i, "is_verify"));
                                studentItem.setUsed_name(helper.getCell(map, results, i, "used_name"));
                                studentItem.setName_pinyin(helper.getCell(map, results, i, "name_pinyin"));
                                studentItem.setSex(helper.getCell(map, results, i, "sex"));
                                studentItem.setBirth_day(helper.getCell(map, results, i, "birth_day"));
                                studentItem.setNation(helper.getCell(map, results, i, "nation"));
                                studentItem.setHome_economy_status(helper.getCell(map, results, i, "home_economy_status"));
                                studentItem.setIs_live_at_school(helper.getCell(map, results, i, "is_live_at_school"));
                                studentItem.setHealth_state_name(helper.getCell(map, results, i, "health_state_name"));
                                studentItem.setBirth_place(helper.getCell(map, results, i, "birth_place"));
                                studentItem.setDomicile_place(helper.getCell(map, results, i, "domicile_place"));
                                studentItem.setIDCard(helper.getCell(map, results, i, "IDCard"));
                                studentItem.setHome_addr(helper.getCell(map, results, i, "home_addr"));
                                studentItem.setHome_tel(helper.getCell(map, results, i, "home_tel"));
                                studentItem.setPic_path(helper.getCell(map, results, i, "pic_path"));
                                studentItem.setPic_file_name(helper.getCell(map, results, i, "pic_file_name"));
                                studentItem.setMailing_addr(helper.getCell(map, results, i, "mailing_addr"));
                                studentItem.setPostcode(helper.getCell(map, results, i, "postcode"));
                                studentItem.setEmail(helper.getCell(map, results, i, "email"));
                                studentItem.setEnter_school_time(helper.getCell(map, results, i, "enter_school_time"));
                                studentItem.setStudent_type(helper.getCell(map, results, i, "student_type"));
                                studentItem.setIs_walking_class(helper.getCell(map, results, i, "is_walking_class"));
                                studentItem.setLibrary_card_no(helper.getCell(map, results, i, "library_card_no"));
                                studentItem.setTwo_dimensional_code(helper.getCell(map, results, i, "two_dimensional_code"));
                                studentItem.setICCard_no(helper.getCell(map, results, i, "ICCard_no"));
                                studentItem.setICCard_uid(helper.getCell(map, results, i, "ICCard_uid"));
                                studentItem.setCreate_card_Dt(helper.getCell(map, results, i, "create_card_Dt"));
                                studentItem.setBegin_date(helper.getCell(map, results, i, "begin_date"));
                                studentItem.setEnd_date(helper.getCell(map, results, i, "end_date"));
                                studentItem.setICCard_pwd(helper.getCell(map, results, i, "ICCard_pwd"));
                                studentItem.setICCard_status(helper.getCell(map, results, i, "ICCard_status"));
                                studentItem.setICCard_type_id(helper.getCell(map, results, i, "ICCard_type_id"));
                                studentItem.setGuardian_name(helper.getCell(map, results, i, "guardian_name"));
                                studentItem.setGuardian_mobile(helper.getCell(map, results, i, "guardian_mobile"));
                                studentItem.setStudent_mobile(helper.getCell(map, results, i, "student_mobile"));
                                students.add(studentItem);
                                allStudents.add(studentItem);
                            }
                        }
                        pageCount = JsonUtils.optInt(json, "total");

                        //加载数据
                        Message message = new Message();
                        message.what = 0;
                        messageHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 101;
                        message.obj = JsonUtils.optString(json, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 101;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 101;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner's request code is handled, and any result code is accepted as long as
        // an intent came back; the scanned text is read from its "RESULT" extra.
        if (requestCode == 306 && data != null) {
            String code = data.getStringExtra("RESULT");//得到扫描结果
            handleScanResult(code);
        }
    }

    /**
     * Sends the scanned text as key_word in a "getData" query for the current school year and
     * term. A record_count of "0" posts the invalid-code message; otherwise the first row's name
     * and id open the detail screen.
     */
    public void handleScanResult(String code) {
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        final RequestHelper helper = new RequestHelper(application);
        final JSONObject cmd = helper.buildDyCmdRequest("getData", "student_inside");
        JSONObject condData = helper.buildJson(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "key_word", code);
        String sign = helper.computeSignature(helper.putCond(cmd, condData));

        Call<String> response = apiService.getResponse(helper.putCond(cmd, condData).toString(), helper.getCurrentTime(),sign);
        response.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String body = response.body();
                    JSONObject json = new JSONObject(body);
                    String code = JsonUtils.optString(json, "code");
                    if (code.equals("0")){
                        // record_count is read from the "results" object, and only the exact
                        // string "0" counts as no match.
                        String recordCount = JsonUtils.optString(JsonUtils.optJsonObject(json, "results"), "record_count");
                        if (recordCount.equals("0")){
                            Message message = new Message();
                            message.what = 101;
                            message.obj = "无效的二维码";
                            messageHandler.sendMessage(message);
                        }else {
                            RequestHelper helper = new RequestHelper(SchoolRollAct.this.application);
                            HashMap<String, Integer> map = helper.getColumnIndexMap(body);
                            String[][] results = helper.parseRows(map.size(), body);
                            // Only the first row is used, and the Student passed on carries just
                            // its name and id.
                            if(results!=null && results.length>0){
                                Student studentItem = new Student();
                                studentItem.setStudent_name(helper.getCell(map, results, 0, "student_name"));
                                studentItem.setStudent_id(helper.getCell(map, results, 0, "student_id"));
                                Intent intent = new Intent(SchoolRollAct.this, StudentDetailAct.class);
                                intent.putExtra("student", studentItem);
                                intent.putExtra("tag", mode);
                                startActivity(intent);
                            }

                        }
                    }else {
                        Message message = new Message();
                        message.what = 101;
                        message.obj = JsonUtils.optString(json, "msg");
                        messageHandler.sendMessage(message);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 101;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 101;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }
        });
    }

}
