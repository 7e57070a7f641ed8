/*
 * Shows one student's evaluation records as a sortable, searchable list, with a QR-code scan that
 * opens another student's record screen. onCreate reads the student passed in, shows a loading
 * dialog, sets up the list and its listeners, and then starts the query for that student's
 * records. Network results and errors reach the screen only as Handler messages: what 0 refreshes
 * the list and statistics, and what 1 closes the dialog and shows a toast. The list, the sorting
 * headers, the search box and both row buttons all work on shownStudents, which is the full record
 * list until a search that matches something replaces it.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.QueryEducation;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.SendSmsAct;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.ClassDetails;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.PermissionUtils;
import melrator.xzd.ihere.com.Utils.PhoneCallHelper;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.SwipeListView.SlideDeleteListView;
import melrator.xzd.ihere.com.View.SettingDialog;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;
import melrator.xzd.ihere.com.adapter.ClassDetailsAdapter;

/**
 * Description: 学生个人考评详情：考评记录列表、排序、搜索与扫码查询
 */

public class StudentDetailsAct extends BaseActivity implements View.OnClickListener{

	/**
	 * Comes from the "student" intent extra, and initViews reads only its student id, so a caller
	 * must pass a ClassDetails with a student id set.
	 */
	ClassDetails student;
	SlideDeleteListView listView;
	ClassDetailsAdapter adapter;
	/**
	 * Always shows totals for the full students list, even while a search result is on screen.
	 */
	TextView statsText;
	/**
	 * Closed by the handler on both success and error, and never shown again after that.
	 */
	LoadingDialog loadingDialog;
	TextView sortTimeView;		//按时间排序
	TextView sortClassView;		//按班级排序
	TextView sortProjectView;	//按项目排序
	TextView sortScoreView;		//按加减分排序
	ImageView qrCodeView;		//扫描二维码
	EditText searchEdit;

	/**
	 * Holds every record parsed by initViews and backs the first adapter; search results are
	 * copied out of it into new lists.
	 */
	List<ClassDetails> students = new ArrayList<ClassDetails>();
	// The list the current adapter shows: students, or the latest search result.
	List<ClassDetails> shownStudents = students;
	/**
	 * Kept in fields so filterStudents can attach the same row-button behaviour to each new
	 * adapter it creates.
	 */
	ClassDetailsAdapter.OnButtonOneClickListener buttonOneListener;
	ClassDetailsAdapter.OnButtonTwoClickListener buttonTwoListener;

	/**
	 * Added up once in the initViews callback, for display in statsText.
	 */
	int positiveScoreSum = 0;	//正向积分之和
	int negativeScoreSum = 0;	//负向积分之和

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.act_student_details);
		student = (ClassDetails) getIntent().getSerializableExtra("student");
		//设置标题栏
		setTitleText("个人详情");
		//数据加载对话框
		loadingDialog = new LoadingDialog(this, "数据加载中...");
		// bindListeners runs after this and before initViews, so the adapter exists by the time
		// the handler's what 0 message calls notifyDataSetChanged on it.
		loadingDialog.show();
		//绑定监听器
		bindListeners();
		//加载数据
		initViews();
    }
	
	/**
	 * 加载学生考评数据
	 */
	private void initViews() {
		// The scalars converter makes the response body arrive as a raw String, which the callback
		// parses with org.json.
		ApiService apiService = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl()+"/").addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
		RequestHelper requestHelper = new RequestHelper(ap);
    	// The command, data and paging parts are built separately and merged through putCond and
    	// putPage.
    	JSONObject cmdCond = requestHelper.buildCmdRequest("get_stu_school_dy");
        JSONObject dataCond = requestHelper.buildJson("student_id", student.getStudent_id());
		JSONObject pageCond = new JSONObject();
		try {
			// Only page 1 is requested, with a limit of 60, and no further page is fetched.
			pageCond.put("limit", "60");pageCond.put("pageIdx", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The signature is computed over JSON built the same way as the request body on the next
		// line, and it is sent together with the current time.
		String apiSign = requestHelper.computeSignature(requestHelper.putPage(requestHelper.putCond(cmdCond, dataCond), pageCond));
		Call<String> call = apiService.getResponse(requestHelper.putPage(requestHelper.putCond(cmdCond, dataCond), pageCond).toString(),requestHelper.getCurrentTime(),apiSign);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				try {
					String result1 = response.body();
					JSONObject jsonData = new JSONObject(result1);
					// A code of "0" means success; any other code sends the server's "msg" text to
					// the handler as an error.
					if(JsonUtils.optString(jsonData, "code").equals("0")) {
						JSONArray jsonRows = JsonUtils.optJsonArray(jsonData, "results");
						// Each row becomes a fresh ClassDetails, and the field names in the JSON
						// differ from the setters in some places, for example stuId and xqxn.
						for (int i = 0; i < jsonRows.length(); i++) {
							JSONObject jsonObject = jsonRows.getJSONObject(i);
							ClassDetails studentTemp = new ClassDetails();
							studentTemp.setStudent_name(JsonUtils.optString(jsonObject, "student_name"));
							studentTemp.setStudent_id(JsonUtils.optString(jsonObject, "stuId"));
							studentTemp.setXnxq(JsonUtils.optString(jsonObject, "xqxn"));
							studentTemp.setDspName(JsonUtils.optString(jsonObject, "dspName"));
							studentTemp.setJiajianfen(JsonUtils.optString(jsonObject, "score"));
							studentTemp.setClass_name(JsonUtils.optString(jsonObject, "class_name"));
							studentTemp.setMobile_number(JsonUtils.optString(jsonObject, "mobile_number"));
							studentTemp.setCrtdate(JsonUtils.optString(jsonObject, "crtdate"));
							// A score above zero goes to the positive sum, and zero or below goes
							// to the negative sum; scores 3, -2 and 0 give 3 and -2. A score that
							// does not parse throws here, before the row is added, and the catch
							// below reports the error.
							if(Integer.parseInt(JsonUtils.optString(jsonObject, "score")) > 0) {
								positiveScoreSum += Integer.parseInt(JsonUtils.optString(jsonObject, "score"));
							} else {
								negativeScoreSum += Integer.parseInt(JsonUtils.optString(jsonObject, "score"));
							}
							// Rows parsed before a failing row stay in students, but the list is
							// not refreshed, because only the what 0 message refreshes it.
							students.add(studentTemp);
						} 
						
						
						//通知Handler更新UI
						Message message = new Message();
						// Sent only after every row has been added, so the handler sees the
						// complete list and final sums.
						message.what = 0;
						handler.sendMessage(message);
					} else {
						//查询错误
						Message message = new Message();
						// The error text travels in obj as a String, which the handler's case 1
						// casts back.
						message.what = 1;
						message.obj = JsonUtils.optString(jsonData, "msg");
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					//查询错误
					Message message = new Message();
					// JSON parse errors and score-parse errors both end here, and the exception
					// message becomes the toast text.
					message.what = 1;
					message.obj = e.getMessage();
					handler.sendMessage(message);
				}
			}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				t.printStackTrace();
				//查询错误
				Message message = new Message();
				// Failures at the network level are reported the same way as server errors.
				message.what = 1;
				message.obj = t.getMessage();
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		listView = (SlideDeleteListView) findViewById(R.id.listView1);
		// The adapter wraps students itself, not a copy. Sorting the shown list in onClick and then
		// calling notifyDataSetChanged reorders the list on screen.
		adapter = new ClassDetailsAdapter(this, students);
		listView.setAdapter(adapter); 
		// The assignment inside the call stores the listener in a field and registers it in one
		// step.
		adapter.setButtonOneClickListener(buttonOneListener = new ClassDetailsAdapter.OnButtonOneClickListener() {
			
			@Override
			public void onButtonOneClick(int pos) {
				// 发送短信
				Intent intent = new Intent(StudentDetailsAct.this,SendSmsAct.class);
				// The SMS screen gets the record's id, student name, item name, creation time and
				// score, plus the name of the logged-in user.
				intent.putExtra("type", "dycgcx");
				// pos is used as an index into shownStudents, the list currently shown. The student id is
				// sent under the extra key teacher_id.
				intent.putExtra("teacher_id", shownStudents.get(pos).getStudent_id());
				intent.putExtra("teacher_name", ap.getUserInfo().getName());
				intent.putExtra("student_name", shownStudents.get(pos).getStudent_name());
				intent.putExtra("dsp_name", shownStudents.get(pos).getDspName());
				intent.putExtra("record_time", shownStudents.get(pos).getCrtdate());
				intent.putExtra("score", shownStudents.get(pos).getJiajianfen());
				startActivity(intent);
			}
			
		});
		adapter.setButtonTwoClickListener(buttonTwoListener = new ClassDetailsAdapter.OnButtonTwoClickListener() {
			
			@Override
			public void onButtonTwoClick(int pos) {
				//拨打电话
				PhoneCallHelper.callPhone(StudentDetailsAct.this, shownStudents.get(pos).getMobile_number());
			}
			
		});
		statsText = (TextView) findViewById(R.id.tongji_text);
		sortTimeView = (TextView) findViewById(R.id.man_time);
		sortTimeView.setOnClickListener(this);
		sortClassView = (TextView) findViewById(R.id.student_class);
		sortClassView.setOnClickListener(this);
		sortProjectView = (TextView) findViewById(R.id.project);
		sortProjectView.setOnClickListener(this);
		sortScoreView = (TextView) findViewById(R.id.score);
		sortScoreView.setOnClickListener(this);
		qrCodeView = (ImageView) findViewById(R.id.erweima);
		qrCodeView.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.edittext);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action runs the filter, and any other editor action
				// shows the prompt toast.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					filterStudents(searchEdit.getText().toString());
				}else{
					Toast.makeText(StudentDetailsAct.this, "请输入搜索关键字!!!", Toast.LENGTH_LONG).show();;
				}
				// Returning false leaves the editor action unconsumed, so the system's default
				// handling still runs.
				return false;
			}
		});
		// Handles the Enter key separately from the editor action.
		searchEdit.setOnKeyListener(keyListener);
	}
	
	/**
	 * Builds a new list rather than changing students, so students keeps every record; an empty
	 * keyword gives a full copy. When nothing matches, the method returns without changes, and the
	 * previous adapter and shownStudents stay on screen.
	 */
	private void filterStudents(String keyword) {
		ArrayList<ClassDetails> filterStudent=new ArrayList<>();
		if (TextUtils.isEmpty(keyword)) {
			//如果搜索框内容为空,则展示所有学生信息
			filterStudent.addAll(students);
		} else {
			//如果搜索框内容不为空则过滤数据
			filterStudent.clear();
			for (ClassDetails bean : students) {
				// The match is a case-sensitive substring test against the trimmed item name;
				// "abc" matches " xabcx " but not "ABC".
				if (bean.getDspName().trim().contains(keyword)) {
					//过滤的条件
					filterStudent.add(bean);
				}
			}
		}
		//返回结果不为空时则刷新列表
		if(filterStudent.size()!=0){
			// A new adapter is created, so the row listeners have to be attached again from the
			// saved fields.
			adapter=new ClassDetailsAdapter(StudentDetailsAct.this, filterStudent);
			adapter.setButtonOneClickListener(buttonOneListener);
			adapter.setButtonTwoClickListener(buttonTwoListener);
			// From here on, sorting and the row buttons work on this filtered list, not on
			// students.
			shownStudents = filterStudent;
			listView.setAdapter(adapter);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 处理请求结果，更新UI
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread whose Looper was current when the activity was constructed, which
			// is where the list and dialog are touched.
			switch (msg.what) {
			// Refreshes the existing adapter, whose backing list initViews has already filled in
			// place.
			case 0:
				//刷新列表
				adapter.notifyDataSetChanged();
				//设置统计信息
				statsText.setText("考评人次  "+students.size()+"  正向分/负向分  "+positiveScoreSum+"/"+negativeScoreSum);
				//关闭加载对话框
				if(loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			// Only closes the dialog and shows msg.obj, and the list keeps whatever it showed
			// before.
			case 1:
				//关闭加载对话框
				if(loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String errorInfo = (String) msg.obj;
				Toast.makeText(StudentDetailsAct.this, errorInfo, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	//EditText监听器
    private View.OnKeyListener keyListener=new View.OnKeyListener(){
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter only hides the soft keyboard; the search itself runs from the editor action
			// listener.
			if(keyCode == KeyEvent.KEYCODE_ENTER){
			    //隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				// Returning true consumes the Enter key so the EditText does not handle it itself.
				return true;
			}
			return false;
		}
    };
    
    //按时间、班级、项目、加减分排序标志位
    int classSortState = 0;
    /**
     * Each header has its own flag, and clicking one header does not reset the others. A flag of 0
     * sorts ascending and then becomes 1; a flag of 1 sorts descending and then becomes 0.
     */
    int timeSortState = 0;
    int projectSortState = 0;
    int scoreSortState = 0;
	@Override
	public void onClick(View v) {
		// All four sort branches share one pattern: sort shownStudents, flip that column's flag,
		// set its arrow icon and orange text, grey out the other three headers, and then refresh
		// the adapter.
		switch (v.getId()) {
		case R.id.man_time:
			// The comparator reads timeSortState while sorting, which happens before the flag is
			// flipped below. The first click therefore sorts ascending by the string from getXnxq,
			// and the second click sorts descending.
			Collections.sort(shownStudents, new Comparator(){
				@Override
				public int compare(Object o1, Object o2) {
					return compareDetails((ClassDetails) o1, (ClassDetails) o2);
				}
				public int compareDetails(ClassDetails lhs, ClassDetails rhs) {
					if (timeSortState == 1) {
						return rhs.getXnxq().compareTo(lhs.getXnxq());
					}
					return lhs.getXnxq().compareTo(rhs.getXnxq());
				}
			});
			//切换排序标志位
			if (timeSortState == 1) {
				Drawable red_bottom = getResources().getDrawable(R.drawable.pai_xu_xia);
				red_bottom.setBounds(0, 0, red_bottom.getMinimumWidth(),red_bottom.getMinimumHeight());
				sortTimeView.setCompoundDrawables(null, null, red_bottom, null);
				timeSortState = 0;
			}else {
				Drawable red_bottom = getResources().getDrawable(R.drawable.pai_xu);
				red_bottom.setBounds(0, 0, red_bottom.getMinimumWidth(),red_bottom.getMinimumHeight());
				sortTimeView.setCompoundDrawables(null, null, red_bottom, null);
				timeSortState = 1;
			}
			//重置其他排序图标
			Drawable another = getResources().getDrawable(R.drawable.pai_xu_hui);
			// A single grey drawable with its bounds set is shared by the three other headers.
			another.setBounds(0, 0, another.getMinimumWidth(),another.getMinimumHeight());
			sortClassView.setCompoundDrawables(null, null, another, null);
			sortScoreView.setCompoundDrawables(null, null, another, null);
			sortProjectView.setCompoundDrawables(null, null, another, null);
			//切换文字颜色
			sortTimeView.setTextColor(getResources().getColor(R.color.orangea));
			sortClassView.setTextColor(getResources().getColor(R.color.black));
			sortScoreView.setTextColor(getResources().getColor(R.color.black));
			sortProjectView.setTextColor(getResources().getColor(R.color.black));
			// The current adapter wraps shownStudents, so the reordering done in place shows up
			// without a new adapter.
			adapter.notifyDataSetChanged();
			break;
		case R.id.student_class:
			// Sorts by class name with String.compareTo, which orders by character code rather
			// than by locale.
			Collections.sort(shownStudents, new Comparator(){
				@Override
				public int compare(Object o1, Object o2) {
					return compareDetails((ClassDetails) o1, (ClassDetails) o2);
				}
				public int compareDetails(ClassDetails lhs, ClassDetails rhs) {
					if (classSortState == 1) {
						return rhs.getClass_name().compareTo(lhs.getClass_name());
					}
					return lhs.getClass_name().compareTo(rhs.getClass_name());
				}
			});
			//切换排序标志位
			if (classSortState == 1) {
				Drawable red_bottom = getResources().getDrawable(R.drawable.pai_xu_xia);
				red_bottom.setBounds(0, 0, red_bottom.getMinimumWidth(),red_bottom.getMinimumHeight());
				sortClassView.setCompoundDrawables(null, null, red_bottom, null);
				classSortState = 0;
			}else {
				Drawable red_bottom = getResources().getDrawable(R.drawable.pai_xu);
				red_bottom.setBounds(0, 0, red_bottom.getMinimumWidth(),red_bottom.getMinimumHeight());
				sortClassView.setCompoundDrawables(null, null, red_bottom, null);
				classSortState = 1;
			}
			//重置其他排序图标
			Drawable others = getResources().getDrawable(R.drawable.pai_xu_hui);
			others.setBounds(0, 0, others.getMinimumWidth(),others.getMinimumHeight());
			sortTimeView.setCompoundDrawables(null, null, others, null);
			sortScoreView.setCompoundDrawables(null, null, others, null);
			sortProjectView.setCompoundDrawables(null, null, others, null);
			//切换文字颜色
			sortClassView.setTextColor(getResources().getColor(R.color.orangea));
			sortTimeView.setTextColor(getResources().getColor(R.color.black));
			sortScoreView.setTextColor(getResources().getColor(R.color.black));
			sortProjectView.setTextColor(getResources().getColor(R.color.black));
			adapter.notifyDataSetChanged();
			break;
		case R.id.project:
			// Sorts by item name, the same field that the search box filters on.
			Collections.sort(shownStudents, new Comparator(){
				@Override
				public int compare(Object o1, Object o2) {
					return compareDetails((ClassDetails) o1, (ClassDetails) o2);
				}
				public int compareDetails(ClassDetails lhs, ClassDetails rhs) {
					if (projectSortState == 1) {
						return rhs.getDspName().compareTo(lhs.getDspName());
					}
					return lhs.getDspName().compareTo(rhs.getDspName());
				}
			});
			//切换排序标志位
			if (projectSortState == 1) {
				Drawable red_bottom = getResources().getDrawable(R.drawable.pai_xu_xia);
				red_bottom.setBounds(0, 0, red_bottom.getMinimumWidth(),red_bottom.getMinimumHeight());
				sortProjectView.setCompoundDrawables(null, null, red_bottom, null);
				projectSortState = 0;
			}else {
				Drawable red_bottom = getResources().getDrawable(R.drawable.pai_xu);
				red_bottom.setBounds(0, 0, red_bottom.getMinimumWidth(),red_bottom.getMinimumHeight());
				sortProjectView.setCompoundDrawables(null, null, red_bottom, null);
				projectSortState = 1;
			}
			//重置其他排序图标
			Drawable other = getResources().getDrawable(R.drawable.pai_xu_hui);
			other.setBounds(0, 0, other.getMinimumWidth(),other.getMinimumHeight());
			sortTimeView.setCompoundDrawables(null, null, other, null);
			sortScoreView.setCompoundDrawables(null, null, other, null);
			sortClassView.setCompoundDrawables(null, null, other, null);
			//切换文字颜色
			sortProjectView.setTextColor(getResources().getColor(R.color.orangea));
			sortTimeView.setTextColor(getResources().getColor(R.color.black));
			sortScoreView.setTextColor(getResources().getColor(R.color.black));
			sortClassView.setTextColor(getResources().getColor(R.color.black));
			adapter.notifyDataSetChanged();
			break;
		case R.id.score:
			// Scores are stored as strings and parsed on each comparison so they order by number;
			// as strings, "10" would sort before "9".
			Collections.sort(shownStudents, new Comparator(){
				@Override
				public int compare(Object o1, Object o2) {
					return compareDetails((ClassDetails) o1, (ClassDetails) o2);
				}
				public int compareDetails(ClassDetails lhs, ClassDetails rhs) {
					if (scoreSortState == 1) {
						// For scores 5 and -3, the descending branch returns -3 - 5 = -8, which
						// puts 5 first.
						return Integer.parseInt(rhs.getJiajianfen()) - Integer.parseInt(lhs.getJiajianfen());
					}
					return Integer.parseInt(lhs.getJiajianfen()) - Integer.parseInt(rhs.getJiajianfen());
				}
			});
			//切换排序标志位
			if (scoreSortState == 1) {
				Drawable red_bottom = getResources().getDrawable(R.drawable.pai_xu_xia);
				red_bottom.setBounds(0, 0, red_bottom.getMinimumWidth(),red_bottom.getMinimumHeight());
				sortScoreView.setCompoundDrawables(null, null, red_bottom, null);
				scoreSortState = 0;
			}else {
				Drawable red_bottom = getResources().getDrawable(R.drawable.pai_xu);
				red_bottom.setBounds(0, 0, red_bottom.getMinimumWidth(),red_bottom.getMinimumHeight());
				sortScoreView.setCompoundDrawables(null, null, red_bottom, null);
				scoreSortState = 1;
			}
			//重置其他排序图标
			Drawable res = getResources().getDrawable(R.drawable.pai_xu_hui);
			res.setBounds(0, 0, res.getMinimumWidth(),res.getMinimumHeight());
			sortTimeView.setCompoundDrawables(null, null, res, null);
			sortProjectView.setCompoundDrawables(null, null, res, null);
			sortClassView.setCompoundDrawables(null, null, res, null);
			//切换文字颜色
			sortScoreView.setTextColor(getResources().getColor(R.color.orangea));
			sortTimeView.setTextColor(getResources().getColor(R.color.black));
			sortProjectView.setTextColor(getResources().getColor(R.color.black));
			sortClassView.setTextColor(getResources().getColor(R.color.black));
			adapter.notifyDataSetChanged();
			break;
		case R.id.erweima:
			final SettingDialog dialog;
    		// Without camera permission, a dialog offers to open the permission settings instead
    		// of starting the scanner.
    		if (PermissionUtils.hasCameraPermission()) {
				Intent intent = new Intent(this, CaptureActivity.class);
				// Request code 306 is what onActivityResult checks to recognise the scan result.
				startActivityForResult(intent.putExtra("name", "扫码"), 306);
			}else {
				// Declared final above, so the cancel listener can dismiss this same dialog.
				dialog = new SettingDialog(this, "提示", "没相机权限，请到应用程序权限管理开启权限", "去设置", "取消");
				dialog.show();
				dialog.setSureListener(new SettingDialog.OnSureListener() {
					
					@Override
					public void onSure() {
						PermissionUtils.gotoPermission(StudentDetailsAct.this);
					}
				});
				dialog.setCancelListener(new SettingDialog.OnCancelListener() {
					
					@Override
					public void onCancel() {
						//点击取消关闭对话框
						dialog.dismiss();
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; the only thing tested is whether any result data came back.
		switch (requestCode) {
		case 306:
			//扫码被取消时没有结果数据
			if (data == null) {
				break;
			}
			//处理二维码扫描的结果数据
			String result = data.getStringExtra("RESULT");
			// The scanned text is sent to the server as a keyword, not matched against the local
			// list.
			searchByKeyword(result);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 根据扫码结果查询学生，并进入该学生的个人详情
	 * @param keyword
	 */
	public void searchByKeyword(String keyword) {
		// Queries with the logged-in user's current school year and term plus the scanned keyword,
		// and signs the request the same way initViews does.
		ApiService apiService = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl()+"/").addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
		RequestHelper requestHelper = new RequestHelper(ap);
        JSONObject cmdCond = requestHelper.buildDyCmdRequest("getData", "student_inside");
        //生成数据区JSON
        JSONObject dataCond = requestHelper.buildJson("school_year", ap.getUserInfo().getCur_school_year(), 
        		"school_term", ap.getUserInfo().getCur_school_term(), "key_word", keyword);
		String apiSign = requestHelper.computeSignature(requestHelper.putCond(cmdCond, dataCond));
		Call<String> call = apiService.getResponse(requestHelper.putCond(cmdCond, dataCond).toString(),requestHelper.getCurrentTime(),apiSign);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				try {
					String result = response.body();
					JSONObject jsonData = new JSONObject(result);
					if(JsonUtils.optString(jsonData, "code").equals("0")) {
						// A record count of "0" means the scanned code matched no student, and
						// that is reported as an invalid QR code.
						if(JsonUtils.optString(JsonUtils.optJsonObject(jsonData, "results"), "record_count").equals("0")) {
							//查询错误
							Message message = new Message();
							message.what = 1;
							message.obj = "无效的二维码";
							handler.sendMessage(message);

						}else {
							RequestHelper requestHelper = new RequestHelper(ap);
							// This response uses a column layout: a map from column name to index
							// plus a 2D string array of rows, read through getCell.
							HashMap<String, Integer> colMap = requestHelper.getColumnIndexMap(result);
							String[][] rows = requestHelper.parseRows(colMap.size(), result);
							// With no rows, the method returns without any message, so the user
							// sees nothing happen.
							if(rows == null || rows.length <= 0) return;
							ClassDetails studentTemp = new ClassDetails();
							// Only the first row's student_id is copied, which is the single field
							// that the new screen's initViews needs.
							studentTemp.setStudent_id (requestHelper.getCell(colMap, rows, 0, "student_id"));
							//进入当前扫描学生的个人详情
							Intent intent = new Intent(StudentDetailsAct.this,StudentDetailsAct.class);
							intent.putExtra("student", studentTemp);
							// Opens a new instance of this activity on top of the current one,
							// which stays in the back stack.
							startActivity(intent);
						}
					} else {
						//查询错误
						Message message = new Message();
						message.what = 1;
						message.obj = JsonUtils.optString(jsonData, "msg");
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					//查询错误
					Message message = new Message();
					// Parse and lookup exceptions in the scan flow are reported the same way as in
					// initViews.
					message.what = 1;
					message.obj = e.getMessage();
					handler.sendMessage(message);
				}
			}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				t.printStackTrace();
				//查询错误
				Message message = new Message();
				// A failed scan query shows a toast and leaves the current list unchanged.
				message.what = 1;
				message.obj = t.getMessage();
				handler.sendMessage(message);
			}
		});
	}
}
