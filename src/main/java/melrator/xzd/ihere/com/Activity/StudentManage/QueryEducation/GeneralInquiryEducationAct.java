/*
 * Queries moral-education routine records. A right-hand sliding menu collects a target (whole
 * school, grades or classes), a time span (semester, week range or day range) and a set of
 * assessment items, and the ensure button sends them to the server, which returns per-class totals
 * shown page by page in a swipe list. A name search or a scanned QR code instead looks up
 * individual students and opens their detail screen. Network callbacks only fill the shared lists
 * and post a numbered Message to messageHandler, which makes every view change on the main thread.
 * When tag is "bzrgjx" the user's class is fetched first and the filter is limited to it before
 * the conditions load.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.QueryEducation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Assessment;
import melrator.xzd.ihere.com.Bean.ClassDetails;
import melrator.xzd.ihere.com.Bean.Education;
import melrator.xzd.ihere.com.Bean.SelectClass;
import melrator.xzd.ihere.com.Bean.SelectObject;
import melrator.xzd.ihere.com.Bean.WeekDay;
import melrator.xzd.ihere.com.Utils.PermissionUtils;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.CustomExpandableListView;
import melrator.xzd.ihere.com.View.DateTimePickerDialog;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.View.SettingDialog;
import melrator.xzd.ihere.com.View.Slidingmenu.SlidingMenu;
import melrator.xzd.ihere.com.View.WarpLinearLayout;
import melrator.xzd.ihere.com.View.WeekPickerDialog;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;
import melrator.xzd.ihere.com.adapter.EducationAdapter;
import melrator.xzd.ihere.com.adapter.SelectObjectExpandableAdapter;
import melrator.xzd.ihere.com.adapter.SelectObjectGridAdapter;
import melrator.xzd.ihere.com.adapter.StudentDetailAdapter;

/**
 * One activity-wide click listener: every button on the main screen and in the drawer routes to
 * onClick, which dispatches by view id.
 */
public class GeneralInquiryEducationAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Right-hand drawer holding every filter control; its child views are found through it in
	 * initSlidingMenu, and messages 11 and 12 close it once a class query ends.
	 */
	SlidingMenu slidingMenu;
	TextView allSchoolTab;
	TextView periodTab;
	TextView classTab;
	MyGridView periodGrid;
	/**
	 * Grades from the conditions reply, each carrying its classes through getmList; it backs both
	 * the grade grid and the expandable class list, so the select flags set on its items are what
	 * both adapters draw.
	 */
	List<SelectObject> gradeList = new ArrayList<SelectObject>();
	SelectObjectGridAdapter gradeAdapter;
	CustomExpandableListView classExpandList;
	/**
	 * Created only when message 0 arrives, so it stays null until the filter conditions have
	 * loaded.
	 */
	SelectObjectExpandableAdapter classExpandAdapter;
	TextView semesterTab;
	TextView weekTab;
	TextView dayTab;
	LinearLayout dayLayout;
	TextView startDayTime;
	TextView endDayTime;
	LinearLayout weekLayout;
	TextView startWeekTime;
	TextView endWeekTime;
	/**
	 * Holds one TextView chip per assessment, rebuilt from scratch by refreshAssessmentViews on
	 * every change.
	 */
	WarpLinearLayout assessmentLayout;
	TextView resetButton;
	TextView ensureButton;
	
	/**
	 * Created anew on each ensure tap and each message 14; it is null before the first of those.
	 */
	LoadingDialog loadingDialog;
	
	/**
	 * Mode string from the starting Intent; "bzrgjx" limits the filter to the user's own class,
	 * any other value enables every filter mode. equals is called on the field itself, so the
	 * Intent must carry this extra.
	 */
	String tag;
	
	/**
	 * Help text shown whenever neither result list has content to show.
	 */
	TextView hintText;
	
	/**
	 * Wraps educationList; pull-to-refresh restarts at page 1 and load-more asks for the next
	 * page.
	 */
	SwipeToLoadLayout swipeLayout;
	/**
	 * Per-class results; studentList holds per-student search results, and the handler always
	 * hides one of the two whenever it shows the other.
	 */
	ListView educationList;
	ListView studentList;
	EditText searchEdit;
	ImageView qrImage;
	
	LinearLayout classSortLayout;
	TextView classNameSort;
	TextView manTimeSort;
	TextView scoreSort;
	
	LinearLayout personalSortLayout;
	TextView studentNameSort;
	TextView studentClassSort;
	LinearLayout statsLayout;
	TextView statsText;
	
	EducationAdapter educationAdapter;
	StudentDetailAdapter studentAdapter;
	
	/**
	 * 1-based page sent as pageIdx; load-more raises it before requesting, and every ensure tap or
	 * pull-to-refresh sets it back to 1.
	 */
	private int pageIndex = 1;
	/**
	 * Value of the reply's total field, compared with pageIndex to stop load-more; it is 0 until
	 * the first reply arrives.
	 */
	int totalPages = 0;
	/**
	 * Accumulates class rows across pages: cleared before an ensure query or a refresh, appended
	 * to by each bindListeners reply, and sorted in place by the column headers.
	 */
	List<Education> educations = new ArrayList<Education>();
	/**
	 * Filled by initViews from the name search and cleared at the start of each search.
	 */
	List<ClassDetails> students = new ArrayList<ClassDetails>();
	/**
	 * Grades ticked in the grid, kept in step with the isSelect flags of gradeList by message 2;
	 * sent only while filterMode is 1.
	 */
	List<SelectObject> selectedGrades = new ArrayList<SelectObject>();
	/**
	 * Classes ticked in the expandable list, maintained by messages 3, 4 and 5; sent only while
	 * filterMode is 2.
	 */
	List<SelectClass> selectedClasses = new ArrayList<SelectClass>();
	/**
	 * Week choices from the conditions reply, offered by both week pickers.
	 */
	List<WeekDay> weekDays = new ArrayList<WeekDay>();
	/**
	 * Set by the week pickers; bindListeners and the class detail Intent take start_week from the
	 * start choice and end_week from the end choice.
	 */
	WeekDay startWeekDay;
	WeekDay endWeekDay;
	/**
	 * Term date bounds from the conditions reply, given to both date pickers as their range and as
	 * the default selection.
	 */
	String startTime;
	String endTime;
	/**
	 * Every assessment item; all start selected, so selectedAssessments initially holds these same
	 * objects.
	 */
	List<Assessment> assessments = new ArrayList<Assessment>();
	/**
	 * Assessments currently ticked, kept in step with their isSelect flags by message 10 and the
	 * reset button; the ensure button refuses to query while it is empty.
	 */
	List<Assessment> selectedAssessments = new ArrayList<Assessment>();
	
	/**
	 * 0 whole school, 1 by grade, 2 by class; decides which id list bindListeners adds and which
	 * panel shows in the drawer.
	 */
	int filterMode = 0;
	/**
	 * 0 semester, 1 week range, 2 day range; decides which time keys bindListeners adds and which
	 * extras go to the class detail screen.
	 */
	int timeMode = 0;
	
	/**
	 * "0" after a pull-to-refresh and "1" after a load-more, so messages 11 and 12 stop the
	 * matching swipe indicator; it is empty until the first swipe, and an ensure query leaves it
	 * unchanged.
	 */
	String refreshMode = "";

	/**
	 * tag is read before initSlidingMenu because that method checks it; all result areas then
	 * start hidden with only the help text visible until a query answers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_genera_inquiry_edt);
		tag = getIntent().getStringExtra("tag");
		
		initView();
		
		initSlidingMenu();
		
		studentList.setVisibility(View.GONE);
		personalSortLayout.setVisibility(View.GONE);
		classSortLayout.setVisibility(View.GONE);
		educationList.setVisibility(View.GONE);
		statsLayout.setVisibility(View.GONE);
		hintText.setVisibility(View.VISIBLE);
		
		//如果是班主任管校，检测获取当前用户班主任对应班级
		if(tag.equals("bzrgjx")){
			// The lookup posts message 106 on success, and the handler then calls
			// loadSelectConditions, so teacherClassId is already known when the conditions are
			// filtered by it.
			checkClassTeacher();
		}else{
			loadSelectConditions();
		}
	}
	
	/**
	 *查询班主任对应班级
	 */
	private String teacherClassId = "";
	/**
	 * Class id and name of the current user as class teacher; when the reply lists several rows
	 * the last one wins, and the id stays empty if the reply has none.
	 */
	private String teacherClassName = "";
	/**
	 * Sends a signed check_class_teacher command for the current user id. Success posts 106 to
	 * continue with the conditions; a non-zero code, a parse error or a network failure posts 1
	 * with the text for a toast, and in those cases loadSelectConditions is not called.
	 */
	private void checkClassTeacher() {
		// A new Retrofit service is built per request from the configured API base URL, with the
		// scalars converter so the reply arrives as a raw String that is parsed by hand below.
		ApiService apiService = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/")
								.addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
		RequestHelper v = new RequestHelper(app);
		// buildDyCmdRequest takes a command plus a second name; this lookup and the scan lookup
		// use it, while the other requests use buildCmdRequest.
		JSONObject requestHeader = v.buildDyCmdRequest("check_class_teacher", "dy_jiaxiao_login");
		JSONObject postBody = v.buildJson("user_id", app.getUserInfo().getUserId());
		// The signature is computed over the same header-plus-body JSON that is sent as the first
		// argument, so both putCond calls must be given the same objects.
		String sign2  = v.computeSignature(v.putCond(requestHeader, postBody));
		apiService.getResponse(v.putCond(requestHeader, postBody).toString(),
							   v.getCurrentTime(),
							   sign2).enqueue(new retrofit2.Callback<String>(){

								@Override
								public void onResponse(Call<String> call,
										Response<String> response) {
									try {
										String result = response.body(); 
								        // A missing body makes this parse throw, which the catch
								        // below turns into message 1.
								        JSONObject jsonObject = new JSONObject(result);
								        String code = JsonUtils.optString(jsonObject, "code");
								        if(code.equals("0")){
								        	JSONArray resultArray = JsonUtils.optJsonArray(jsonObject,"results");
									        // Only the last row's class survives this loop, since
									        // each row overwrites both fields.
									        for(int i=0; i<resultArray.length();i++){
									        	JSONObject obj = (JSONObject) resultArray.get(i);
									        	teacherClassId = obj.getString("class_id");
									        	teacherClassName = obj.getString("class_name");
									        }
									        Message mes = new Message();
						   		 	   		mes.what = 106;
						   		 	   		messageHandler.sendMessage(mes);
								        }else{
								        	Message mes = new Message();
					   		 	   		mes.what = 1;
					   		 	   		mes.obj = JsonUtils.optString(jsonObject,"msg");
					   		 	   		messageHandler.sendMessage(mes);
								        }
									} catch (Exception e) {
										e.printStackTrace();
										Message msg = new Message();
										msg.what = 1;
										msg.obj = e.getMessage();
										messageHandler.sendMessage(msg);
									}
								}

								@Override
								public void onFailure(Call<String> call,
										Throwable arg1) {
									arg1.printStackTrace();
									Message mes = new Message();
				   		 	   		mes.what = 1;
				   		 	   		mes.obj = arg1.getMessage();
				   		 	   		messageHandler.sendMessage(mes);
								}
							});
	}
	
	/**
	 * Binds the main-screen views and listeners: the title bar's refresh button becomes the filter
	 * button, plus the sort headers, the search box, the QR button and both result lists.
	 */
	private void initView(){
		setTitleText("德育常规查询");
		// refreshText comes from BaseActivity; here it shows a filter icon and its clicks go to
		// onClick like every other button.
		refreshText.setVisibility(View.VISIBLE);
		Drawable shaixuan = getResources().getDrawable(R.drawable.suaixuan_text);
		// setCompoundDrawables draws nothing without bounds, so the icon is sized to its minimum
		// dimensions first.
		shaixuan.setBounds(0, 0, shaixuan.getMinimumWidth(),shaixuan.getMinimumHeight());
		refreshText.setCompoundDrawables(shaixuan, null, null, null);
		refreshText.setOnClickListener(this);
		
		classSortLayout =(LinearLayout)findViewById(R.id.layout_paixu_banji);
		classNameSort = (TextView)findViewById(R.id.class_name);
		classNameSort.setOnClickListener(this);
		manTimeSort = (TextView)findViewById(R.id.man_time);
		manTimeSort.setOnClickListener(this);
		scoreSort = (TextView)findViewById(R.id.score);
		scoreSort.setOnClickListener(this);
		
		personalSortLayout = (LinearLayout)findViewById(R.id.layout_paixu_geren);
		studentNameSort = (TextView)findViewById(R.id.student_name);
		studentNameSort.setOnClickListener(this);
		studentClassSort = (TextView)findViewById(R.id.student_class);
		studentClassSort.setOnClickListener(this);
		
		hintText = (TextView)findViewById(R.id.hint_text);
		// hintText must be bound before this call, which sets its text.
		showHelpText();
		
		statsLayout = (LinearLayout)findViewById(R.id.tongji_layout);
		statsText = (TextView)findViewById(R.id.tongji_text);
		
		//学生
		studentList = (ListView)findViewById(R.id.listView);
		studentAdapter = new StudentDetailAdapter(this, students);
		studentList.setAdapter(studentAdapter);
		// Opens the detail screen for the tapped student, using the list position as an index into
		// students.
		studentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(GeneralInquiryEducationAct.this,StudentDetailsAct.class);
				intent.putExtra("student", students.get(position));
				startActivity(intent);
			}
		});
		
		searchEdit = (EditText)findViewById(R.id.edittext);
		// A search action with text posts message 14, which shows the loading dialog and runs
		// initViews; any other editor action, or an empty box, only shows a toast asking for a
		// keyword. Returning false leaves the default handling of the action in place.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_SEARCH&& !TextUtils.isEmpty(searchEdit.getText())) {
		        	messageHandler.sendEmptyMessage(14);
		        } else {
		        	Toast.makeText(GeneralInquiryEducationAct.this, "请输入搜索关键字!!!", Toast.LENGTH_LONG).show();
		        }
		        return false;
		    }
		});
		// Enter is consumed by this listener only to hide the keyboard; the search itself starts
		// from the editor action above.
		searchEdit.setOnKeyListener(enterKeyListener);
		
		qrImage = (ImageView)findViewById(R.id.erweima);
		qrImage.setOnClickListener(this);
		
		//班级
		swipeLayout = (SwipeToLoadLayout)findViewById(R.id.swipeToLoadLayout);
		educationList = (ListView)findViewById(R.id.swipe_target);
		educationAdapter = new EducationAdapter(this, educations);
		educationList.setAdapter(educationAdapter);
		
		// pageIndex is raised first; once it passes totalPages while rows are shown, the indicator
		// stops with a last-page toast, otherwise the next page is requested and appended. With
		// total 3 and pageIndex 3, a swipe makes it 4 and shows the toast. With no rows loaded the
		// request is sent regardless.
		swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				pageIndex = pageIndex+1;
				if(pageIndex > totalPages && educations.size() > 0){
					swipeLayout.setLoadingMore(false);
					Toast.makeText(GeneralInquiryEducationAct.this, "当前已是最后一页！", Toast.LENGTH_LONG).show();
				}else{
					refreshMode = "1";
					bindListeners();
				}
			}
		});
		
		// Pull-to-refresh drops all rows and zeroes the four running totals before asking for page
		// 1 again, so the stats line counts only freshly loaded rows.
		swipeLayout.setOnRefreshListener(new OnRefreshListener() {

	            @Override
	            public void onRefresh() {
	            	educations.clear();
	            	educationAdapter.notifyDataSetChanged();
	            	totalStudents = 0;
	            	totalAttendances = 0;
	            	positiveScore = 0;
	            	negativeScore = 0;
	            	pageIndex = 1;
	            	refreshMode = "0";
					bindListeners();
	            }
	        });
		
		// Passes the tapped class with the active time mode and, for week or day mode, the same
		// bounds bindListeners sends, plus the selected assessment ids.
		educationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(GeneralInquiryEducationAct.this,ClassDetailsAct.class);
				intent.putExtra("education", educations.get(position));
				intent.putExtra("time_num",timeMode);
				// Week mode reads the stored WeekDay objects, while day mode reads the date labels
				// directly.
				if(timeMode == 1){
					intent.putExtra("start_week",startWeekDay.getStart_week());
					intent.putExtra("end_week",endWeekDay.getEnd_week());
				}else if(timeMode == 2){
					intent.putExtra("start_time",startDayTime.getText().toString());
					intent.putExtra("end_time",endDayTime.getText().toString());
				}
				// The selected assessment ids are joined and the trailing comma is cut, e.g. ids 4
				// and 9 give "4,9". With no assessment selected an empty string is passed.
				StringBuffer detailId = new StringBuffer();
				for(int i=0;i<selectedAssessments.size();i++){
					detailId.append(selectedAssessments.get(i).getId());
					detailId.append(",");
				}
				intent.putExtra("detail_id",detailId.toString().substring(0, Math.max(0, detailId.toString().length()-1)));
		 	   	startActivity(intent);
			}
		});
	}
	
	/**
	 * 显示帮助信息
	 */
	private void showHelpText() {
		String helpText = "<br /><br />帮助说明:<br /><br />1、本功能为德育常规查询,可以查询学生个人在校表现,也可以查询班级德育常规汇总数据。<br /><br />" +
                "2、班级常规汇总:点击“<img src='2131165672'>” ,或者从右边沿滑动即可设置筛选条件。<br /><br />" +
                "3、通过“<img src='2131165653'>” 扫描或者输入“学生姓名”搜索可以查看学生个人在校表现。";
		
		//img的src为drawable资源id
		CharSequence charSequence = Html.fromHtml(helpText, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // Bounds are set to the intrinsic size before returning, otherwise the inline
                // image has no size.
                int drawableId = Integer.parseInt(source);
                Drawable drawable = getResources().getDrawable(drawableId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        }, null);
        hintText.setText(charSequence);
	}
	
	/**
	 * 加载学生信息
	 */
	protected void initViews() {
		// Cleared before the request, so a failed search leaves no stale students behind.
		students.clear();
		ApiService apiService = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/")
								.addConverterFactory(ScalarsConverterFactory.create())
								.build().create(ApiService.class);
		RequestHelper v = new RequestHelper(app);
		JSONObject requestHeader = v.buildCmdRequest("getStudentsList");
		JSONObject postBody = v.buildJson("school_year", app.getUserInfo().getCur_school_year(),
											"school_term",app.getUserInfo().getCur_school_term(),
											"student_name",searchEdit.getText().toString());
		
		String sign2  = v.computeSignature(v.putCond(requestHeader, postBody));
		
		apiService.getResponse(v.putCond(requestHeader, postBody).toString(), v.getCurrentTime(), sign2).enqueue(new retrofit2.Callback<String>() {
			
			@Override
			public void onResponse(Call<String> call,
					Response<String> response) {
				try{
					String result = response.body(); 
			        JSONObject jsonObject = new JSONObject(result);
			        String code = JsonUtils.optString(jsonObject, "code");
			        if (code.equals("0")) {
			        	RequestHelper helper = new RequestHelper(app);
						HashMap<String, Integer> idx = helper.getColumnIndexMap(result);
						String[][] values = helper.parseRows(idx.size(), result);
						// A null table means no rows; message 13 is still posted so the empty
						// state is shown.
						if (values != null) {
							for (int i = 0; i < values.length; i++) {
								String class_name = helper.getCell(idx, values, i, "class_name");
								String student_id = helper.getCell(idx, values, i, "student_id");
								String student_name = helper.getCell(idx, values, i, "student_name");
								
								ClassDetails student = new ClassDetails();
								student.setClass_name(class_name);
								student.setStudent_id(student_id);
								student.setStudent_name(student_name);
								students.add(student);
							}
						}
						Message message = new Message();
		   				message.what = 13;
		   				messageHandler.sendMessage(message);
			        }else{
			        	Message mes = new Message();
		   		 	   	mes.what = 12;
		   		 	    mes.obj = JsonUtils.optString(jsonObject,"msg");
		   		 	   	messageHandler.sendMessage(mes);
			        }
				}catch(Exception e){
	   			 	e.printStackTrace();
	   			 	Message mes = new Message();
	   		 	    mes.what = 12;
	   		 	    mes.obj = e.getMessage();
	   		 	    messageHandler.sendMessage(mes);
				}
			}
			
			@Override
			public void onFailure(Call<String> arg0, Throwable arg1) {
				arg1.printStackTrace();
	   		 	Message mes = new Message();
	   		 	mes.what = 12;
	   		 	mes.obj = arg1.getMessage();
	   		 	messageHandler.sendMessage(mes);
			}
			
		});
	}
	
	/**
	 * Configures the right-side drawer and binds its filter controls; the drawer's own layout
	 * supplies every child view, so they are found through slidingMenu rather than the activity.
	 */
	private void initSlidingMenu() {
		slidingMenu = (SlidingMenu)findViewById(R.id.slidingmenulayout);
		slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindOffsetRes(R.dimen.teacher_slidingmenu_offset);
        slidingMenu.setFadeDegree(0.4f);
        slidingMenu.setMenu(R.layout.education_right_fragment);
        // A click on the drawer container closes the drawer when it is open.
        slidingMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(slidingMenu.isMenuShowing()){
					slidingMenu.toggle();
				}				
			}
		});
        resetButton = (TextView)slidingMenu.findViewById(R.id.reset);
        resetButton.setOnClickListener(this);
        ensureButton = (TextView)slidingMenu.findViewById(R.id.ensure);
        ensureButton.setOnClickListener(this);
        
        allSchoolTab = (TextView)slidingMenu.findViewById(R.id.accordance_all_school);
        allSchoolTab.setOnClickListener(this);
        periodTab = (TextView)slidingMenu.findViewById(R.id.accordance_period);
        periodTab.setOnClickListener(this);
        classTab = (TextView)slidingMenu.findViewById(R.id.accordance_class);
        classTab.setOnClickListener(this);
        
        periodGrid = (MyGridView)slidingMenu.findViewById(R.id.period_grid);
        gradeAdapter = new SelectObjectGridAdapter(GeneralInquiryEducationAct.this,gradeList);
        periodGrid.setAdapter(gradeAdapter);
        // Flips the grade's flag, then message 2 adds it to or removes it from selectedGrades; the
        // flag must change first because the handler decides by reading it.
        periodGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(gradeList.get(position).isSelect() == true){
					gradeList.get(position).setSelect(false);
				}else{
					gradeList.get(position).setSelect(true);
				}
				Message message = new Message();
				message.what = 2;
				message.obj = position;
				messageHandler.sendMessage(message);
				gradeAdapter.notifyDataSetChanged();
			}
		});
        
        classExpandList = (CustomExpandableListView)slidingMenu.findViewById(R.id.ex_list_class);
        classExpandList.setGroupIndicator(null);
        // Returning true consumes group clicks, so groups never collapse; message 0 expands them
        // all once the data arrives.
        classExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        
        semesterTab = (TextView)slidingMenu.findViewById(R.id.accordance_semester);
        semesterTab.setOnClickListener(this);
        weekTab = (TextView)slidingMenu.findViewById(R.id.accordance_week);
        weekTab.setOnClickListener(this);
        dayTab = (TextView)slidingMenu.findViewById(R.id.accordance_day);
        dayTab.setOnClickListener(this);
        dayLayout = (LinearLayout)slidingMenu.findViewById(R.id.layout_day);
        startDayTime = (TextView)slidingMenu.findViewById(R.id.start_day_time);
        startDayTime.setOnClickListener(this);
        endDayTime = (TextView)slidingMenu.findViewById(R.id.end_day_time);
        endDayTime.setOnClickListener(this);
        weekLayout = (LinearLayout)slidingMenu.findViewById(R.id.layout_week);
        startWeekTime = (TextView)slidingMenu.findViewById(R.id.start_week_time);
        startWeekTime.setOnClickListener(this);
        endWeekTime = (TextView)slidingMenu.findViewById(R.id.end_week_time);
        endWeekTime.setOnClickListener(this);
        
        assessmentLayout = (WarpLinearLayout)slidingMenu.findViewById(R.id.assessment_layout);
        
        //如果是班主任管校，筛选只能按照班级
        if(tag.equals("bzrgjx")){
        	allSchoolTab.setVisibility(View.GONE);
        	periodTab.setVisibility(View.GONE);
        	classTab.setBackground(getResources().getDrawable(R.drawable.text_orgin));
			classTab.setTextColor(getResources().getColor(R.color.white));
			periodGrid.setVisibility(View.GONE);
			classExpandList.setVisibility(View.VISIBLE);
			// filterMode starts at 2 here so bindListeners sends class ids, and the whole-school
			// and grade tabs are hidden so they cannot be chosen.
			filterMode = 2;
        }
	}
	
	/**
	 * 加载筛选条件
	 */
	private void loadSelectConditions() {
		ApiService apiService = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/")
								.addConverterFactory(ScalarsConverterFactory.create())
								.build().create(ApiService.class);
		RequestHelper v = new RequestHelper(app);
		JSONObject requestHeader = v.buildCmdRequest("dy_select_conditions");
		JSONObject postBody = v.buildJson("school_year", app.getUserInfo().getCur_school_year(),
										  "school_term",app.getUserInfo().getCur_school_term());
		String sign2  = v.computeSignature(v.putCond(requestHeader, postBody));
		apiService.getResponse(v.putCond(requestHeader, postBody).toString(),
							   v.getCurrentTime(),
							   sign2).enqueue(new retrofit2.Callback<String>(){

								@Override
								public void onResponse(Call<String> call,
										Response<String> response) {
									try {
								        String result = response.body(); 
								        JSONObject jsonObject = new JSONObject(result);
								        // The variable named msg holds the reply's code, not its
								        // message.
								        String msg = JsonUtils.optString(jsonObject, "code");							       
								        if(msg.equals("0")){
								        	JSONObject data = JsonUtils.optJsonObject(jsonObject,"data");
								        	//班级
								        	JSONArray gradeArray = JsonUtils.optJsonArray(data,"class_grade");
								        	for(int i=0;i<gradeArray.length();i++){
								        		JSONObject obj = gradeArray.getJSONObject(i);
								        		SelectObject selectObject = new SelectObject();
								        		selectObject.setGrade_id(JsonUtils.optString(obj, "grade_no"));
								        		selectObject.setName(JsonUtils.optString(obj, "grade_name"));
								        		selectObject.setSelect(false);
								        		
								        		JSONArray classArray = JsonUtils.optJsonArray(obj,"class");
								        		List<SelectClass> classes = new ArrayList<SelectClass>();
									        	for(int j=0;j<classArray.length();j++){
									        		JSONObject obj1 = classArray.getJSONObject(j);
									        		SelectClass selectClass = new SelectClass();
									        		selectClass.setClass_id(JsonUtils.optString(obj1, "class_id"));
									        		selectClass.setClass_name(JsonUtils.optString(obj1, "class_name"));
									        		selectClass.setClass_no(JsonUtils.optString(obj1, "class_no"));
									        		selectClass.setSelect(false);
									        		
									        		//针对班主任管校的标识，只选择班主任对应的班级
									        		if(tag.equals("bzrgjx")){
									        			if(JsonUtils.optString(obj1, "class_id").equals(teacherClassId)){
									        				classes.add(selectClass);
									        			}
									        		}else{
									        			classes.add(selectClass);
									        		}
									        	}
									        	selectObject.setmList(classes);
									        	// A grade is kept only when it has at least one
									        	// class, so in the bzrgjx mode only grades holding
									        	// teacherClassId survive, each with that single
									        	// class.
									        	if(classes.size() > 0){
									        		gradeList.add(selectObject);
									        	}
								        	}
								        	//周
								        	JSONArray weekArray = JsonUtils.optJsonArray(data,"weekday");
								        	for(int i=0;i<weekArray.length();i++){
								        		JSONObject obj = weekArray.getJSONObject(i);
								        		WeekDay weekDay = new WeekDay();
								        		weekDay.setWeek(JsonUtils.optString(obj, "week"));
								        		weekDay.setStart_week(JsonUtils.optString(obj, "start_week"));
								        		weekDay.setEnd_week(JsonUtils.optString(obj, "end_week"));
								        		weekDays.add(weekDay);
								        	}
									        //日
								        	startTime = JsonUtils.optString(data, "start_time");
								        	endTime = JsonUtils.optString(data, "end_time");
								        	//项目
								        	JSONArray assessmentArray = JsonUtils.optJsonArray(data,"dybg");
								        	for(int i=0;i<assessmentArray.length();i++){
								        		JSONObject obj = assessmentArray.getJSONObject(i);
								        		Assessment assessment = new Assessment();
								        		assessment.setId(JsonUtils.optString(obj, "id"));
								        		assessment.setTitle(JsonUtils.optString(obj, "title"));
								        		assessment.setObject(JsonUtils.optString(obj, "Object"));
								        		// Every item starts selected and the same object
								        		// goes into both lists, so a flag toggled through
								        		// one list is seen through the other.
								        		assessment.setSelect(true);
								        		assessments.add(assessment);
								        		selectedAssessments.add(assessment);
								        	}
								        	Message mes = new Message();
							   		 	   	mes.what = 0;
							   		 	    messageHandler.sendMessage(mes);
								        }else{									        
								        	Message mes = new Message();
							   		 	   	mes.obj = JsonUtils.optString(jsonObject,"msg");
							   		 	   	mes.what = 1;
							   		 	    messageHandler.sendMessage(mes);
								        }
									} catch (Exception e) {
										e.printStackTrace();
										Message msg = new Message();
										msg.what = 1;
										msg.obj = e.getMessage();
										messageHandler.sendMessage(msg);
									}
								}

								@Override
								public void onFailure(Call<String> call,
										Throwable arg1) {
									arg1.printStackTrace();
									Message mes = new Message();
				   		 	   		mes.what = 1;
				   		 	   		mes.obj = arg1.getMessage();
				   		 	   		messageHandler.sendMessage(mes);
								}
							});
	}

	/**
	 * Builds and sends the get_class_dy query from the drawer state: grade or class ids by
	 * filterMode, week or date bounds by timeMode, the selected assessment ids, and a paging block
	 * at pageIndex. Each reply row is appended to educations and added into the running totals;
	 * success posts 11, failures post 12. Callers reset educations, the totals and pageIndex first
	 * when starting over.
	 */
	public void bindListeners() {
		ApiService apiService = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/")
								.addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
		RequestHelper v = new RequestHelper(app);
		JSONObject requestHeader = v.buildCmdRequest("get_class_dy");
		JSONObject postBody = v.buildJson("school_year", app.getUserInfo().getCur_school_year(),
										  "school_term",app.getUserInfo().getCur_school_term());
		StringBuffer detailId;
		try {
			if(filterMode == 1){
				// Grade ids are joined without the trailing comma, e.g. grades 1 and 2 give "1,2".
				// With no id selected the key is left out.
				StringBuffer gradeNo = new StringBuffer();
				for(int i=0;i<selectedGrades.size();i++){
					gradeNo.append(selectedGrades.get(i).getGrade_id());
					gradeNo.append(",");
				}
				if(gradeNo.length() > 0) postBody.put("grade_no", gradeNo.toString().substring(0, gradeNo.toString().length()-1));
			}else if(filterMode == 2){
				// Class ids are joined the same way, and the key is left out when none is
				// selected.
				StringBuffer classId = new StringBuffer();
				for(int i=0;i<selectedClasses.size();i++){
					classId.append(selectedClasses.get(i).getClass_id());
					classId.append(",");
				}
				if(classId.length() > 0) postBody.put("class_id", classId.toString().substring(0, classId.toString().length()-1));
			}
			// Week mode reads both stored week choices; the ensure button proceeds only when both
			// week labels are filled, and a label is set in the same callback that stores its
			// WeekDay.
			if(timeMode == 1){
				postBody.put("start_week",startWeekDay.getStart_week());
				postBody.put("end_week",endWeekDay.getEnd_week());
			}else if(timeMode == 2){
				// The labels hold the first ten characters of each picked value.
				postBody.put("start_time",startDayTime.getText().toString());
				postBody.put("end_time",endDayTime.getText().toString());
			}
			detailId = new StringBuffer();
			for(int i=0;i<selectedAssessments.size();i++){
				detailId.append(selectedAssessments.get(i).getId());
				detailId.append(",");
			}
			// Ids are joined as above, so 4 and 9 give "4,9". With nothing selected substring(0,
			// -1) throws and the catch below skips detail_id; any exception in this block skips
			// the keys after it while the request is still sent.
			postBody.put("detail_id",detailId.toString().substring(0, detailId.toString().length()-1));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Paging block merged in by putPage: 60 rows per page, starting from pageIndex.
		JSONObject msg = new JSONObject();
		try {
			msg.put("limit","60");
			msg.put("pageIdx", pageIndex);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The signature covers the paged request, matching the body sent.
		String sign2  = v.computeSignature(v.putPage(v.putCond(requestHeader, postBody), msg));
		apiService.getResponse(v.putPage(v.putCond(requestHeader, postBody), msg).toString(),
				v.getCurrentTime(),
				sign2).enqueue(new retrofit2.Callback<String>(){
			
			@Override
			public void onResponse(Call<String> call,
					Response<String> response) {
				try {
					String result = response.body(); 
					JSONObject jsonObject = new JSONObject(result);
					String code = JsonUtils.optString(jsonObject, "code");
					if(code.equals("0")){
						JSONArray resultArray = JsonUtils.optJsonArray(jsonObject,"results");
						for(int i=0; i<resultArray.length();i++){
							JSONObject obj = resultArray.getJSONObject(i);
							Education education = new Education();
							education.setClass_name(JsonUtils.optString(obj, "class_name"));
							education.setClass_id(JsonUtils.optString(obj, "class_id"));
							education.setRenshu(JsonUtils.optString(obj, "renshu"));
							education.setRenci(JsonUtils.optString(obj, "renci"));
							education.setScore(JsonUtils.optString(obj, "score"));
							
							// Totals accumulate over every page loaded since the last reset:
							// renshu adds to totalStudents and renci to totalAttendances. A
							// non-numeric value throws, ending the loop and posting 12, while rows
							// added before it stay in educations.
							totalStudents = totalStudents + Integer.parseInt(JsonUtils.optString(obj, "renshu"));
							totalAttendances = totalAttendances + Integer.parseInt(JsonUtils.optString(obj, "renci"));
							// Scores above zero add to positiveScore and all others, zero
							// included, to negativeScore; scores 5, -3 and 0 give 5 and -3.
							if(Integer.parseInt(JsonUtils.optString(obj, "score")) > 0){
								positiveScore = positiveScore + Integer.parseInt(JsonUtils.optString(obj, "score"));
							}else{
								negativeScore = negativeScore + Integer.parseInt(JsonUtils.optString(obj, "score"));
							}
							educations.add(education);
						}
						// Replaced on every page; the load-more listener compares pageIndex with
						// it.
						totalPages = JsonUtils.optInt(jsonObject, "total");
						Message mes = new Message();
						mes.what = 11;
						messageHandler.sendMessage(mes);
					}else{									        
						Message mes = new Message();
						mes.what = 12;
						mes.obj = JsonUtils.optString(jsonObject,"msg");
						messageHandler.sendMessage(mes);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 12;
					msg.obj = e.getMessage();
					messageHandler.sendMessage(msg);
				}
			}
			
			@Override
			public void onFailure(Call<String> call,
					Throwable arg1) {
				arg1.printStackTrace();
				Message mes = new Message();
				mes.what = 12;
				mes.obj = arg1.getMessage();
				messageHandler.sendMessage(mes);
			}
		});
	}
	
	/**
	 * For each column, 1 means the next tap sorts descending and 0 ascending; a tap sorts with the
	 * current value and then flips it. The five flags are separate, so switching columns keeps
	 * each column's own next direction.
	 */
	int classNameSortOrder = 0;
	int manTimeSortOrder = 0;
	int scoreSortOrder = 0;
	int studentNameSortOrder = 0;
	int studentClassSortOrder = 0;
	
	/**
	 * Tab cases only restyle and switch a mode when it differs from the current one; nothing is
	 * queried until ensure is tapped.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		//显示菜单
		case R.id.refresh:
			slidingMenu.toggle();
			break;
		case R.id.erweima:
			// With the camera permission the scanner opens with request code 306, answered in
			// onActivityResult; without it a dialog offers to open the permission settings through
			// PermissionUtils.
			if(PermissionUtils.hasCameraPermission()){
				startActivityForResult(new Intent(GeneralInquiryEducationAct.this,CaptureActivity.class).putExtra("name", "扫码"), 306);
			}else{
				final SettingDialog settingDialog = new SettingDialog(GeneralInquiryEducationAct.this,"提示","没相机权限，请到应用程序权限管理开启权限","去设置","取消");
				settingDialog.show();
				settingDialog.setSureListener(new SettingDialog.OnSureListener() {
					
					@Override
					public void onSure() {
						PermissionUtils.gotoPermission(GeneralInquiryEducationAct.this);		
					}
				});
				settingDialog.setCancelListener(new SettingDialog.OnCancelListener() {
					
					@Override
					public void onCancel() {
						settingDialog.dismiss();		
					}
				});
			}
			break;
		//重置
		case R.id.reset:
			//分类重置
			if(filterMode != 0){
				allSchoolTab.setBackground(getResources().getDrawable(R.drawable.text_orgin));
				allSchoolTab.setTextColor(getResources().getColor(R.color.white));
				periodTab.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				periodTab.setTextColor(getResources().getColor(R.color.black));
				classTab.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				classTab.setTextColor(getResources().getColor(R.color.black));
				periodGrid.setVisibility(View.GONE);
				classExpandList.setVisibility(View.GONE);
				filterMode = 0;
			}
			for(int i=0;i<gradeList.size();i++){
				gradeList.get(i).setSelect(false);
				List<SelectClass> m = gradeList.get(i).getmList();
				for(int j= 0;j<m.size();j++){
					SelectClass selectClass = gradeList.get(i).getmList().get(j);
					selectClass.setSelect(false);
				}
			}
			selectedGrades.clear();
			selectedClasses.clear();
			gradeAdapter.notifyDataSetChanged();
			// classExpandAdapter is only created by message 0, once the conditions have loaded.
			if(classExpandAdapter != null) classExpandAdapter.notifyDataSetChanged();
			//时间重置
			if(timeMode != 0){
				semesterTab.setBackground(getResources().getDrawable(R.drawable.text_orgin));
				semesterTab.setTextColor(getResources().getColor(R.color.white));
				weekTab.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				weekTab.setTextColor(getResources().getColor(R.color.black));
				dayTab.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				dayTab.setTextColor(getResources().getColor(R.color.black));
				dayLayout.setVisibility(View.GONE);
				weekLayout.setVisibility(View.GONE);
				timeMode = 0;
			}
			startDayTime.setText("");
			endDayTime.setText("");
			startWeekTime.setText("");
			endWeekTime.setText("");
			//项目重置
			for(int i=0;i<assessments.size();i++){
				assessments.get(i).setSelect(true);
			}
			selectedAssessments.clear();
			selectedAssessments.addAll(assessments);
			refreshAssessmentViews();
			break;
		//选择全校
		case R.id.accordance_all_school:
			if(filterMode != 0){
				allSchoolTab.setBackground(getResources().getDrawable(R.drawable.text_orgin));
				allSchoolTab.setTextColor(getResources().getColor(R.color.white));
				periodTab.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				periodTab.setTextColor(getResources().getColor(R.color.black));
				classTab.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				classTab.setTextColor(getResources().getColor(R.color.black));
				periodGrid.setVisibility(View.GONE);
				classExpandList.setVisibility(View.GONE);
				filterMode = 0;
			}
			break;
		//选择年级
		case R.id.accordance_period:
			if(filterMode != 1){
				allSchoolTab.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				allSchoolTab.setTextColor(getResources().getColor(R.color.black));
				periodTab.setBackground(getResources().getDrawable(R.drawable.text_orgin));
				periodTab.setTextColor(getResources().getColor(R.color.white));
				classTab.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				classTab.setTextColor(getResources().getColor(R.color.black));
				periodGrid.setVisibility(View.VISIBLE);
				classExpandList.setVisibility(View.GONE);
				filterMode = 1;
			}
			break;
		//选择班级
		case R.id.accordance_class:
			if(filterMode != 2){
				allSchoolTab.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				allSchoolTab.setTextColor(getResources().getColor(R.color.black));
				periodTab.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				periodTab.setTextColor(getResources().getColor(R.color.black));
				classTab.setBackground(getResources().getDrawable(R.drawable.text_orgin));
				classTab.setTextColor(getResources().getColor(R.color.white));
				periodGrid.setVisibility(View.GONE);
				classExpandList.setVisibility(View.VISIBLE);
				filterMode = 2;
			}
			break;
		//选择学期
		case R.id.accordance_semester:
			if(timeMode != 0){
				semesterTab.setBackground(getResources().getDrawable(R.drawable.text_orgin));
				semesterTab.setTextColor(getResources().getColor(R.color.white));
				weekTab.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				weekTab.setTextColor(getResources().getColor(R.color.black));
				dayTab.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				dayTab.setTextColor(getResources().getColor(R.color.black));
				dayLayout.setVisibility(View.GONE);
				weekLayout.setVisibility(View.GONE);
				timeMode = 0;
			}
			break;
		//选择周
		case R.id.accordance_week:
			if(timeMode != 1){
				semesterTab.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				semesterTab.setTextColor(getResources().getColor(R.color.black));
				weekTab.setBackground(getResources().getDrawable(R.drawable.text_orgin));
				weekTab.setTextColor(getResources().getColor(R.color.white));
				dayTab.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				dayTab.setTextColor(getResources().getColor(R.color.black));
				dayLayout.setVisibility(View.GONE);
				weekLayout.setVisibility(View.VISIBLE);
				timeMode = 1;
			}
			break;
		//选择日
		case R.id.accordance_day:
			if(timeMode != 2){
				semesterTab.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				semesterTab.setTextColor(getResources().getColor(R.color.black));
				weekTab.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				weekTab.setTextColor(getResources().getColor(R.color.black));
				dayTab.setBackground(getResources().getDrawable(R.drawable.text_orgin));
				dayTab.setTextColor(getResources().getColor(R.color.white));
				dayLayout.setVisibility(View.VISIBLE);
				weekLayout.setVisibility(View.GONE);
				timeMode = 2;
			}
			break;
		//开始日期
		case R.id.start_day_time:
			// The picker is bounded by the term's startTime and endTime; the label keeps only the
			// first ten characters of the chosen value. An empty label preselects the term start,
			// otherwise the current label.
			DateTimePickerDialog startDateDialog = new DateTimePickerDialog(GeneralInquiryEducationAct.this,
																		    new DateTimePickerDialog.DateSelectListener(){

				@Override
				public void onDateSelected(String date) {
					startDayTime.setText(date.substring(0, 10));
				}
				
			},startTime+" 00:00",endTime+" 00:00");
			startDateDialog.setShowTime(false);
			startDateDialog.setShowDate(true);
			if(startDayTime.getText().toString().equals("")){
				startDateDialog.setSelectedDate(startTime+" 00:00");
			}else{
				startDateDialog.setSelectedDate(startDayTime.getText().toString()+" 00:00");
			}
			break;
		//结束日期
		case R.id.end_day_time:
			DateTimePickerDialog endDateDialog = new DateTimePickerDialog(GeneralInquiryEducationAct.this,
																		  new DateTimePickerDialog.DateSelectListener(){

				@Override
				public void onDateSelected(String date) {
					endDayTime.setText(date.substring(0, 10));
				}
				
			},startTime+" 00:00",endTime+" 00:00");
			endDateDialog.setShowTime(false);
			endDateDialog.setShowDate(true);
			// The end picker also falls back to the term start, not its end, when its label is
			// empty.
			if(endDayTime.getText().toString().equals("")){
				endDateDialog.setSelectedDate(startTime+" 00:00");
			}else{
				endDateDialog.setSelectedDate(endDayTime.getText().toString()+" 00:00");
			}
			break;
		//开始周
		case R.id.start_week_time:
			// Both week pickers offer the same weekDays list. The label shows the week name and
			// both bounds with their first five characters dropped by substring(5).
			WeekPickerDialog stardWeekPickerDialog = new WeekPickerDialog(GeneralInquiryEducationAct.this,weekDays);
			stardWeekPickerDialog.show();
			stardWeekPickerDialog.setOnWeekSelectedListener(new WeekPickerDialog.OnWeekSelectedListener() {
				
				@Override
				public void onWeekSelected(WeekDay day) {
					startWeekDay = day;
					startWeekTime.setText(day.getWeek()+"("+day.getStart_week().substring(5)+" ~ "+day.getEnd_week().substring(5)+")");
				}
			});
			break;
		//结束周
		case R.id.end_week_time:
			WeekPickerDialog endWeekPickerDialog = new WeekPickerDialog(GeneralInquiryEducationAct.this, weekDays);
			endWeekPickerDialog.show();
			endWeekPickerDialog.setOnWeekSelectedListener(new WeekPickerDialog.OnWeekSelectedListener() {

				@Override
				public void onWeekSelected(WeekDay day) {
					endWeekDay = day;
					endWeekTime.setText(day.getWeek()+"("+day.getStart_week().substring(5)+" ~ "+day.getEnd_week().substring(5)+")");
				}
			});
			break;
		//确定，进行查询
		case R.id.ensure:
			// The query runs only when target, time span and assessments are all complete; checks
			// go in that order and the first failing one picks the toast. In grade mode with no
			// grade ticked, the target toast appears even if the time is also missing.
			boolean isFinishClass = (filterMode == 0)||
									(filterMode == 1 && selectedGrades.size() > 0)||
									(filterMode == 2 && selectedClasses.size() > 0);
			boolean isFinishTime = (timeMode == 0)||
								   (timeMode == 1 && (!TextUtils.isEmpty(startWeekTime.getText().toString()) && !TextUtils.isEmpty(endWeekTime.getText().toString())))||
								   (timeMode == 2 && (!TextUtils.isEmpty(startDayTime.getText().toString()) && !TextUtils.isEmpty(endDayTime.getText().toString())));
			if(isFinishClass){
				if(isFinishTime){
					if(selectedAssessments.size() > 0){
						// Starting over: rows, totals and pageIndex are reset before the request.
						// refreshMode is untouched, so after an earlier swipe message 11 or 12
						// also stops that swipe's indicator.
						loadingDialog = new LoadingDialog(GeneralInquiryEducationAct.this,"数据加载中...");
						loadingDialog.show();
						educations.clear();
						educationAdapter.notifyDataSetChanged();
		            	totalStudents = 0;
		            	totalAttendances = 0;
		            	positiveScore = 0;
		            	negativeScore = 0;
		            	pageIndex = 1;
						bindListeners();
					}else{
						Toast.makeText(GeneralInquiryEducationAct.this, "请选择筛选考核项目!!!", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(GeneralInquiryEducationAct.this, "请选择筛选时间!!!", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(GeneralInquiryEducationAct.this, "请选择筛选对象!!!", Toast.LENGTH_LONG).show();
			}
			break;
		//班级名称排序
		case R.id.class_name:
			// Sorts the loaded rows in place by class name with String.compareTo; the direction
			// comes from classNameSortOrder before it is flipped below.
			Collections.sort(educations, new Comparator() {
				
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareEducations((Education) lhs, (Education)rhs);
				}
				
				public int compareEducations(Education lhs,Education rhs) {
					if(classNameSortOrder == 1){
						return rhs.getClass_name().compareTo(lhs.getClass_name());
					}else{
						return lhs.getClass_name().compareTo(rhs.getClass_name());
					}
				}
			});
			
			if(classNameSortOrder == 1){
				Drawable shaixuanjiang = getResources().getDrawable(R.drawable.pai_xu_xia);
				shaixuanjiang.setBounds(0, 0, shaixuanjiang.getMinimumWidth(),shaixuanjiang.getMinimumHeight());
				classNameSort.setCompoundDrawables(null, null, shaixuanjiang, null);
				classNameSortOrder = 0;
			}else{
				Drawable shaixuanshen = getResources().getDrawable(R.drawable.pai_xu);
				shaixuanshen.setBounds(0, 0, shaixuanshen.getMinimumWidth(),shaixuanshen.getMinimumHeight());
				classNameSort.setCompoundDrawables(null, null, shaixuanshen, null);
				classNameSortOrder = 1;
			}
			
			// The other two headers get the neutral icon and black text, so only the last sorted
			// column is highlighted; their own order flags stay as they were.
			Drawable shaixuan = getResources().getDrawable(R.drawable.pai_xu_hui);
			shaixuan.setBounds(0, 0, shaixuan.getMinimumWidth(),shaixuan.getMinimumHeight());
			manTimeSort.setCompoundDrawables(null, null, shaixuan, null);
			scoreSort.setCompoundDrawables(null, null, shaixuan, null);
			
			classNameSort.setTextColor(getResources().getColor(R.color.orangea));
			manTimeSort.setTextColor(getResources().getColor(R.color.black));
			scoreSort.setTextColor(getResources().getColor(R.color.black));
			educationAdapter.notifyDataSetChanged();
			break;
		//班级人次排序
		case R.id.man_time:
			// Sorts by renci parsed as an int, so "10" comes after "9", unlike a string sort.
			Collections.sort(educations, new Comparator() {
				
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareEducations((Education) lhs, (Education)rhs);
				}
				
				public int compareEducations(Education lhs,Education rhs) {
					if(manTimeSortOrder == 1){
						return Integer.parseInt(rhs.getRenci())-Integer.parseInt(lhs.getRenci());
					}else{
						return Integer.parseInt(lhs.getRenci())-Integer.parseInt(rhs.getRenci());
					}
				}
			});
			if(manTimeSortOrder == 1){
				Drawable shaixuanjiang = getResources().getDrawable(R.drawable.pai_xu_xia);
				shaixuanjiang.setBounds(0, 0, shaixuanjiang.getMinimumWidth(),shaixuanjiang.getMinimumHeight());
				manTimeSort.setCompoundDrawables(null, null, shaixuanjiang, null);
				manTimeSortOrder = 0;
			}else{
				Drawable shaixuanshen = getResources().getDrawable(R.drawable.pai_xu);
				shaixuanshen.setBounds(0, 0, shaixuanshen.getMinimumWidth(),shaixuanshen.getMinimumHeight());
				manTimeSort.setCompoundDrawables(null, null, shaixuanshen, null);
				manTimeSortOrder = 1;
			}
			Drawable shaixuan1 = getResources().getDrawable(R.drawable.pai_xu_hui);
			shaixuan1.setBounds(0, 0, shaixuan1.getMinimumWidth(),shaixuan1.getMinimumHeight());
			classNameSort.setCompoundDrawables(null, null, shaixuan1, null);
			scoreSort.setCompoundDrawables(null, null, shaixuan1, null);
			manTimeSort.setTextColor(getResources().getColor(R.color.orangea));
			classNameSort.setTextColor(getResources().getColor(R.color.black));
			scoreSort.setTextColor(getResources().getColor(R.color.black));
			educationAdapter.notifyDataSetChanged();
			break;
			//班级分数排序
		case R.id.score:
			// Scores are compared as ints, so negative scores sort below zero in ascending order.
			Collections.sort(educations, new Comparator() {
				
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareEducations((Education) lhs, (Education)rhs);
				}
				
				public int compareEducations(Education lhs,Education rhs) {
					if(scoreSortOrder == 1){
						return Integer.parseInt(rhs.getScore())-Integer.parseInt(lhs.getScore());
					}else{
						return Integer.parseInt(lhs.getScore())-Integer.parseInt(rhs.getScore());
					}
				}
			});
			if(scoreSortOrder == 1){
				Drawable shaixuanjiang = getResources().getDrawable(R.drawable.pai_xu_xia);
				shaixuanjiang.setBounds(0, 0, shaixuanjiang.getMinimumWidth(),shaixuanjiang.getMinimumHeight());
				scoreSort.setCompoundDrawables(null, null, shaixuanjiang, null);
				scoreSortOrder = 0;
			}else{
				Drawable shaixuanshen = getResources().getDrawable(R.drawable.pai_xu);
				shaixuanshen.setBounds(0, 0, shaixuanshen.getMinimumWidth(),shaixuanshen.getMinimumHeight());
				scoreSort.setCompoundDrawables(null, null, shaixuanshen, null);
				scoreSortOrder = 1;
			}
			Drawable shaixuan2 = getResources().getDrawable(R.drawable.pai_xu_hui);
			shaixuan2.setBounds(0, 0, shaixuan2.getMinimumWidth(),shaixuan2.getMinimumHeight());
			classNameSort.setCompoundDrawables(null, null, shaixuan2, null);
			manTimeSort.setCompoundDrawables(null, null, shaixuan2, null);
			scoreSort.setTextColor(getResources().getColor(R.color.orangea));
			classNameSort.setTextColor(getResources().getColor(R.color.black));
			manTimeSort.setTextColor(getResources().getColor(R.color.black));
			educationAdapter.notifyDataSetChanged();
			break;
		//按学生姓名排序
		case R.id.student_name:
			// The Object overload casts and delegates to the ClassDetails overload, which picks
			// the direction from studentNameSortOrder.
			Collections.sort(students, new Comparator() {
				
				@Override
				public int compare(Object lhs, Object rhs) {
					return compare((ClassDetails) lhs, (ClassDetails)rhs);
				}
				
				public int compare(ClassDetails lhs,ClassDetails rhs) {
					if(studentNameSortOrder == 1){
						return rhs.getStudent_name().compareTo(lhs.getStudent_name());
					}else{
						return lhs.getStudent_name().compareTo(rhs.getStudent_name());
					}
				}
			});
			if(studentNameSortOrder == 1){
				Drawable shaixuanjiang = getResources().getDrawable(R.drawable.pai_xu_xia);
				shaixuanjiang.setBounds(0, 0, shaixuanjiang.getMinimumWidth(),shaixuanjiang.getMinimumHeight());
				studentNameSort.setCompoundDrawables(null, null, shaixuanjiang, null);
				studentNameSortOrder = 0;
			}else{
				Drawable shaixuanshen = getResources().getDrawable(R.drawable.pai_xu);
				shaixuanshen.setBounds(0, 0, shaixuanshen.getMinimumWidth(),shaixuanshen.getMinimumHeight());
				studentNameSort.setCompoundDrawables(null, null, shaixuanshen, null);
				studentNameSortOrder = 1;
			}
			Drawable shaixuan3 = getResources().getDrawable(R.drawable.pai_xu_hui);
			shaixuan3.setBounds(0, 0, shaixuan3.getMinimumWidth(),shaixuan3.getMinimumHeight());
			studentClassSort.setCompoundDrawables(null, null, shaixuan3, null);
			studentNameSort.setTextColor(getResources().getColor(R.color.orangea));
			studentClassSort.setTextColor(getResources().getColor(R.color.black));
			studentAdapter.notifyDataSetChanged();
			break;
			//学生班级列排序
		case R.id.student_class:
			// Same pattern as the name sort, ordering students by class name with
			// String.compareTo.
			Collections.sort(students, new Comparator() {
				
				@Override
				public int compare(Object lhs, Object rhs) {
					return compare((ClassDetails) lhs, (ClassDetails)rhs);
				}
				
				public int compare(ClassDetails lhs,ClassDetails rhs) {
					if(studentClassSortOrder == 1){
						return rhs.getClass_name().compareTo(lhs.getClass_name());
					}else{
						return lhs.getClass_name().compareTo(rhs.getClass_name());
					}
				}
			});
			if(studentClassSortOrder == 1){
				Drawable shaixuanjiang = getResources().getDrawable(R.drawable.pai_xu_xia);
				shaixuanjiang.setBounds(0, 0, shaixuanjiang.getMinimumWidth(),shaixuanjiang.getMinimumHeight());
				studentClassSort.setCompoundDrawables(null, null, shaixuanjiang, null);
				studentClassSortOrder = 0;
			}else{
				Drawable shaixuanshen = getResources().getDrawable(R.drawable.pai_xu);
				shaixuanshen.setBounds(0, 0, shaixuanshen.getMinimumWidth(),shaixuanshen.getMinimumHeight());
				studentClassSort.setCompoundDrawables(null, null, shaixuanshen, null);
				studentClassSortOrder = 1;
			}
			Drawable shaixuan4 = getResources().getDrawable(R.drawable.pai_xu_hui);
			shaixuan4.setBounds(0, 0, shaixuan4.getMinimumWidth(),shaixuan4.getMinimumHeight());
			studentNameSort.setCompoundDrawables(null, null, shaixuan4, null);
			studentClassSort.setTextColor(getResources().getColor(R.color.orangea));
			studentNameSort.setTextColor(getResources().getColor(R.color.black));
			studentAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds every assessment chip from assessments: selected items are orange with white text,
	 * others grey with black. Each chip's tap posts message 10 with its index, and the handler
	 * toggles that item and calls back here, so the whole row is redrawn on each change.
	 */
	@SuppressLint("NewApi")
	private void refreshAssessmentViews() {

		assessmentLayout.removeAllViews();
		
		for(int i=0;i<assessments.size();i++){
			TextView txt = new TextView(GeneralInquiryEducationAct.this);
			// Line breaks in titles are removed, keeping each chip's text on one line.
			txt.setText(assessments.get(i).getTitle().replace("\n", ""));
			if(assessments.get(i).isSelect() == true){
				txt.setBackground(getResources().getDrawable(R.drawable.text_orgin));
				txt.setTextColor(getResources().getColor(R.color.white));
			}else{
				txt.setBackground(getResources().getDrawable(R.drawable.text_gray_r));
				txt.setTextColor(getResources().getColor(R.color.black));
			}
			// Padding and margins are raw pixel values rather than dp.
			txt.setPadding(15, 10, 15, 10);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 10, 10, 10);
			txt.setLayoutParams(lp);
			// Copied into a final local so the listener captures this chip's index.
			final int index = i;
			txt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Message mes = new Message();
					mes.what = 10;
					mes.obj = index;
					messageHandler.sendMessage(mes);
				}
			});
			assessmentLayout.addView(txt);
		}
	}
	
	/**
	 * Only request 306 with result code 307 is handled; the scanned text comes from the RESULT
	 * extra.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
			case 306:
				if(resultCode == 307){
					handleScanResult(data.getStringExtra("RESULT"));
				}
				break;
			default:
				break;
		}
    }
	
	/**
	 * 处理扫码的结果
	 */
	public void handleScanResult(String resultData) {
		ApiService apiService = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/")
								.addConverterFactory(ScalarsConverterFactory.create())
								.build().create(ApiService.class);
		RequestHelper v = new RequestHelper(app);
		JSONObject requestHeader = v.buildDyCmdRequest("getData","student_inside");
		JSONObject postBody = v.buildJson("school_year", app.getUserInfo().getCur_school_year(),
											"school_term",app.getUserInfo().getCur_school_term(),
											"key_word",resultData);
		String sign2  = v.computeSignature(v.putCond(requestHeader, postBody));
		
		apiService.getResponse(v.putCond(requestHeader, postBody).toString(), v.getCurrentTime(), sign2).enqueue(new retrofit2.Callback<String>() {
			
			@Override
			public void onResponse(Call<String> call,
					Response<String> response) {
				try{
					String result = response.body(); 
			        JSONObject jsonObject = new JSONObject(result);
			        String code = JsonUtils.optString(jsonObject, "code");
			        if (code.equals("0")) {
			        	JSONObject resultObject = JsonUtils.optJsonObject(jsonObject,"results");
			        	String record_count = JsonUtils.optString(resultObject, "record_count");
			        	if(record_count.equals("0")){
			        		Message mes = new Message();
				   		 	mes.what = 1;
				   		 	mes.obj = "无效的二维码";
				   		 	messageHandler.sendMessage(mes);
			        	}else{
			        		RequestHelper helper = new RequestHelper(app);
							HashMap<String, Integer> idx = helper.getColumnIndexMap(result);
							String[][] values = helper.parseRows(idx.size(), result);
							// Only student_id is copied; the other fields of the passed
							// ClassDetails stay unset.
							if (values != null && values.length > 0) {
								ClassDetails student = new ClassDetails();
								student.setStudent_id(helper.getCell(idx, values, 0, "student_id"));
								Intent intent = new Intent(GeneralInquiryEducationAct.this,StudentDetailsAct.class);
								intent.putExtra("student", student);
								startActivity(intent);
							}
			        	}
			        }else{
			        	Message mes = new Message();
		   		 	   	mes.what = 1;
		   		 	    mes.obj = JsonUtils.optString(jsonObject,"msg");
		   		 	   	messageHandler.sendMessage(mes);
			        }
				}catch(Exception e){
	   			 	e.printStackTrace();
	   			 	Message mes = new Message();
	   		 	    mes.what = 1;
	   		 	    mes.obj = e.getMessage();
	   		 	    messageHandler.sendMessage(mes);
				}
			}
			
			@Override
			public void onFailure(Call<String> arg0, Throwable arg1) {
				arg1.printStackTrace();
	   		 	Message mes = new Message();
	   		 	mes.what = 1;
	   		 	mes.obj = arg1.getMessage();
	   		 	messageHandler.sendMessage(mes);
			}
			
		});
	}
	
	/**
	 * All UI changes funnel through here, keyed by what: 0 conditions loaded, 1 toast, 2 to 5
	 * grade and class selection, 10 assessment toggle, 11 and 12 class query done or failed, 13
	 * student search done, 14 start a student search, 106 class teacher found. The expandable
	 * adapter receives this handler as well.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message message) { 
        	switch(message.what){
	            case 0:
	            	// Built here, after the conditions reply has filled gradeList; every group is
	            	// expanded because group clicks are consumed and could not open them.
	            	classExpandAdapter = new SelectObjectExpandableAdapter(GeneralInquiryEducationAct.this,gradeList,messageHandler);
					classExpandList.setAdapter(classExpandAdapter);
					for (int i = 0; i < gradeList.size(); i++) {
						classExpandList.expandGroup(i);
					}
					gradeAdapter.notifyDataSetChanged();
					refreshAssessmentViews();
	                break;
	            case 1:
	            	String msg = (String)message.obj;
	            	Toast.makeText(GeneralInquiryEducationAct.this, msg, Toast.LENGTH_LONG).show();
	            	break;
	            //年级选择
	            case 2:
	            	int gradePosition = (Integer)message.obj;
	            	// The grid listener already flipped the flag, so a true flag means the grade
	            	// was just ticked; removal matches by grade id.
	            	if(gradeList.get(gradePosition).isSelect() == true){
	            		selectedGrades.add(gradeList.get(gradePosition));
	            	}else{
	            		for(int i=0;i<selectedGrades.size();i++){
	            			if(gradeList.get(gradePosition).getGrade_id().equals(selectedGrades.get(i).getGrade_id())){
	            				selectedGrades.remove(i);
	            			}
	            		}
	            	}
	            	break;
	            //班级子选择
	            case 3:
	            	// Toggles every class entry in gradeList whose id equals the tapped class and
	            	// updates selectedClasses to match.
	            	SelectClass selectClass = (SelectClass)message.obj;
	            	for(int i=0;i<gradeList.size();i++){
	            		List<SelectClass> classList = gradeList.get(i).getmList();
	            		for(int j=0;j<classList.size();j++){
	            			if(selectClass.getClass_id().equals(classList.get(j).getClass_id())){
	            				if(gradeList.get(i).getmList().get(j).isSelect()){
	            					gradeList.get(i).getmList().get(j).setSelect(false);
	            					for(int m=0;m<selectedClasses.size();m++){
	            						if(selectClass.getClass_id().equals(selectedClasses.get(m).getClass_id())){
	            							selectedClasses.remove(m);
	            						}
	            					}
	            				}else{
	            					gradeList.get(i).getmList().get(j).setSelect(true);
	            					selectedClasses.add(selectClass);
	            				}
	            			}
	            		}
	            	}
	            	classExpandAdapter.notifyDataSetChanged();
	            	break;
	            //全选
	            case 4:
	            	// Select all for one grade: every class is flagged, and the id check adds each
	            	// to selectedClasses only if it is not already there.
	            	int position1 = (Integer)message.obj;
	            	for(int i=0;i<gradeList.get(position1).getmList().size();i++){
	            		gradeList.get(position1).getmList().get(i).setSelect(true);
	            		boolean flag1 = true;
	            		for(int j=0;j<selectedClasses.size();j++){
	            			if(gradeList.get(position1).getmList().get(i).getClass_id().equals(selectedClasses.get(j).getClass_id())){
	            				flag1 = false;
	            			}
	            		}
	            		if(flag1){
	            			selectedClasses.add(gradeList.get(position1).getmList().get(i));
	            		}
	            	}
	            	classExpandAdapter.notifyDataSetChanged();
	            	break;
	            //反选
	            case 5:
	            	// Inverts one grade: selected classes are unflagged and removed by id,
	            	// unselected ones are flagged and added.
	            	int position2 = (Integer)message.obj;
	            	for(int i=0;i<gradeList.get(position2).getmList().size();i++){
	            		if(gradeList.get(position2).getmList().get(i).isSelect()){
		            		gradeList.get(position2).getmList().get(i).setSelect(false);
		            		for(int j=0;j<selectedClasses.size();j++){
		            			if(gradeList.get(position2).getmList().get(i).getClass_id().equals(selectedClasses.get(j).getClass_id())){
		            				selectedClasses.remove(j);
		            			}
		            		}
	            		}else{
	            			gradeList.get(position2).getmList().get(i).setSelect(true);
	            			selectedClasses.add(gradeList.get(position2).getmList().get(i));
	            		}
	            	}
	            	classExpandAdapter.notifyDataSetChanged();
	            	break;
	            //考核项目
	            case 10:
	            	// Toggles one assessment by index; deselecting removes it by id and selecting
	            	// appends it, so the order of selectedAssessments, and of the ids sent,
	            	// follows the order of taps rather than of the chips.
	            	int position3 = (Integer)message.obj;
	            	if(assessments.get(position3).isSelect()){
	            		assessments.get(position3).setSelect(false);
	            		for(int i=0;i<selectedAssessments.size();i++){
	            			if(assessments.get(position3).getId().equals(selectedAssessments.get(i).getId())){
	            				selectedAssessments.remove(i);
	            			}
	            		}
	            	}else{
	            		assessments.get(position3).setSelect(true);
	            		selectedAssessments.add(assessments.get(position3));
	            	}
	            	refreshAssessmentViews();
	            	break;
	            case 11:
	            	// Stops the indicator of the last swipe kind before the result areas are
	            	// updated.
	            	if(refreshMode.equals("0")){
	            		swipeLayout.setRefreshing(false);
	            	}else if(refreshMode.equals("1")){
	            		swipeLayout.setLoadingMore(false);
	            	}
	            	educationAdapter.notifyDataSetChanged();
	            	studentList.setVisibility(View.GONE);
					personalSortLayout.setVisibility(View.GONE);
	            	// With rows, the class list and stats show; two classes with renshu 30 and 25
	            	// and renci 40 and 12 read as 2 classes and 55/52. Without rows the help text
	            	// returns.
	            	if(educations.size() > 0){
	            		classSortLayout.setVisibility(View.VISIBLE);
	            		educationList.setVisibility(View.VISIBLE);
		            	statsLayout.setVisibility(View.VISIBLE);
		            	statsText.setText("班级数  "+educations.size()+"  人数/人次  "+totalStudents+"/"+totalAttendances+"\n正向分/负向分  "+positiveScore+"/"+negativeScore);
		            	hintText.setVisibility(View.GONE);
		            	educationAdapter.notifyDataSetChanged();
	            	}else{
	            		classSortLayout.setVisibility(View.GONE);
	            		educationList.setVisibility(View.GONE);
		            	statsLayout.setVisibility(View.GONE);
		            	hintText.setVisibility(View.VISIBLE);
	            	}
	            	// loadingDialog is created only by the ensure tap and by message 14; a swipe
	            	// before either has none.
	            	if(loadingDialog != null && loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
	            	// The drawer is closed when the query was started from it, uncovering the
	            	// results.
	            	if(slidingMenu.isMenuShowing()){
						slidingMenu.toggle();
					}
	            	break;
	            // A failed class query hides both result areas, so rows from earlier pages are
	            // hidden though still held in educations.
	            case 12:
	            	if(refreshMode.equals("0")){
	            		swipeLayout.setRefreshing(false);
	            	}else if(refreshMode.equals("1")){
	            		swipeLayout.setLoadingMore(false);
	            	}
	            	studentList.setVisibility(View.GONE);
					personalSortLayout.setVisibility(View.GONE);
            		classSortLayout.setVisibility(View.GONE);
            		educationList.setVisibility(View.GONE);
	            	statsLayout.setVisibility(View.GONE);
	            	hintText.setVisibility(View.VISIBLE);
	            	if(loadingDialog != null && loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
	            	if(slidingMenu.isMenuShowing()){
						slidingMenu.toggle();
					}
	            	String error = (String)message.obj;
	            	Toast.makeText(GeneralInquiryEducationAct.this, error, Toast.LENGTH_LONG).show();
	            	break;
	            case 13:
	            	classSortLayout.setVisibility(View.GONE);
            		educationList.setVisibility(View.GONE);
	            	statsLayout.setVisibility(View.GONE);
	            	
	            	hintText.setVisibility(View.GONE);
	            	// A single match opens its detail screen at once, with the one-row list left
	            	// behind it.
	            	if(students.size() > 0){
	            		studentList.setVisibility(View.VISIBLE);
						personalSortLayout.setVisibility(View.VISIBLE);
		            	studentAdapter.notifyDataSetChanged();
		            	if(students.size()==1){
		            		Intent intent = new Intent(GeneralInquiryEducationAct.this,StudentDetailsAct.class);
							intent.putExtra("student", students.get(0));
							startActivity(intent);
		            	}
	            	}else{
	            		studentList.setVisibility(View.GONE);
						personalSortLayout.setVisibility(View.GONE);
	            		hintText.setVisibility(View.VISIBLE);
	            	}
	            	// loadingDialog is set here, because message 14 creates it before calling
	            	// initViews, and initViews is the only sender of 13.
	            	if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
	            	break;
	            case 14:
	            	// The dialog is shown before the search request so that message 13 or 12 can
	            	// dismiss it.
	            	loadingDialog = new LoadingDialog(GeneralInquiryEducationAct.this,"数据加载中...");
					loadingDialog.show();
	            	initViews();
	            	break;
	            case 106:
	            	//已获取班主任对应班级，加载筛选条件
	        		loadSelectConditions();
	            	break;
        	}
        }
    };
    
    /**
     * Consumes the Enter key, down and up alike, hiding the soft keyboard when the input method is
     * active; every other key falls through to default handling.
     */
    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				return true;
			} else {
				return false;
			}
		}
	};
	
	/**
	 * Running totals for the stats line, summed over every page since the last ensure tap or
	 * pull-to-refresh; load-more keeps adding to them.
	 */
	int totalStudents = 0;
	int totalAttendances = 0;
	int positiveScore = 0;
	int negativeScore = 0;
}
