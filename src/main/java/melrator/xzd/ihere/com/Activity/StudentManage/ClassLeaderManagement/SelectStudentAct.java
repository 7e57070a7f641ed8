/*
 * Lists the students of one class for picking, fetched from the server, deduplicated by student_id
 * and sorted by pinyin initial, with text search and a letter side bar. onCreate reads the class
 * and the already chosen students, binds views, shows a loading dialog and starts a thread that
 * sends the request. The response fills dlist and posts to handler: message 1 builds the list, 2
 * shows an error, and 0, sent on each tap or REFRESH broadcast, keeps slist in step with the row
 * flags. SeeSelectAct reviews slist and answers through REFRESH and FINISH broadcasts; confirming
 * sends slist on the SELECT action.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.ClassLeaderManagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Position;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.SideBar;
import melrator.xzd.ihere.com.adapter.PinyinStudentAdapter;

public class SelectStudentAct extends BaseActivity implements View.OnClickListener{
	TextView title,tvischeck,tvall,selectlist,tvtijiao;
	EditText edittext;
	ListView listview;
	PinyinStudentAdapter adapter;
	SideBar sideBar;
	MyApplication app;
	
	LoadingDialog loadingDialog; 
	
	Position person;
	/**
	 * Every row from the response, possibly several per student; search and clearing the search
	 * rebuild the shown list from it.
	 */
	List<Student> dlist = new ArrayList<>();//所有学生数据
	/**
	 * The list the adapter shows; search replaces its contents in place, so the adapter keeps the
	 * same list object.
	 */
	List<Student> mList = new ArrayList<>();//同学姓名拼音排序
	
	//已经选择的学生数据
	static List<Student> slist = new ArrayList<>();
	
	/**
	 * Distinct initials for the side bar, rebuilt when message 1 arrives.
	 */
	static List<String> s1 = new ArrayList<String>();
	private TextView mDialogText;
    private WindowManager mWindowManager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication)getApplicationContext();
		// bindListeners reads the class name from person, and the response handling and message 0
		// read slist, so both extras are needed before those run.
		person = (Position)getIntent().getSerializableExtra("person");
		slist = (List<Student>) getIntent().getSerializableExtra("mList");
		setContentView(R.layout.act_select_student);
		// Views must be bound before the request starts, since message 1 writes to the side bar,
		// labels and list.
		bindListeners();
		
		//加载数据
		loadingDialog = new LoadingDialog(SelectStudentAct.this, "数据加载中...");
		loadingDialog.show();
        //开启线程加载网络数据
        new Thread(new LoadStudentsThread()).start();
		
		// 注册广播
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(SelectStudentAct.this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.abc.mouble.classmanagement.action.REFRESH");
	    // REFRESH comes from taps in SeeSelectAct and FINISH from its confirm button; both
	    // receivers are unregistered in onDestroy.
	    broadcastManager.registerReceiver(refreshReceiver, filter);
	    
	    IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.abc.mouble.classmanagement.FINISH");
	    broadcastManager.registerReceiver(finishReceiver, filter1);
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(SelectStudentAct.this);
		broadcastManager.unregisterReceiver(refreshReceiver);
		broadcastManager.unregisterReceiver(finishReceiver);
		// The overlay exists only after message 1 ran, so after a failed load it is null and
		// nothing is removed.
		if(mWindowManager != null && mDialogText != null){
			mWindowManager.removeView(mDialogText);
		}
		super.onDestroy();
	}
	
	/**
	 * 加载班级学生数据
	 */
	private void initViews() {
		try{
			//获取班级学生及家长信息
			Retrofit retrofit = new Retrofit.Builder().baseUrl(application.getUrl().getApiUrl()+"/")
					.addConverterFactory(ScalarsConverterFactory.create())
					.build();
			ApiService modelService = retrofit.create(ApiService.class);
			RequestHelper requestHelper = new RequestHelper(application);
			// The command plus the condition object (school year and term from the user info,
			// class id from person) form the request body, and the signature is computed over that
			// same command-plus-condition object.
			JSONObject jsonOject = requestHelper.buildCmdRequest("get_parents_by_class");
			JSONObject cond = new JSONObject();
			cond.put("school_year",app.getUserInfo().getCur_school_year()); 
			cond.put("school_term",app.getUserInfo().getCur_school_term());
			cond.put("class_id",person.getClassid());
			String signature = requestHelper.computeSignature(requestHelper.putCond(jsonOject, cond));
			Call<String> call = modelService.getResponse(requestHelper.putCond(jsonOject, cond).toString(),requestHelper.getCurrentTime(),signature);
			call.enqueue(new Callback<String>() {
				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					try{
						String body=response.body();
						JSONObject jo = new JSONObject(body);
						// Code "0" means success; any other code sends the response's "msg" text
						// to message 2, which shows it as a toast.
						if(JsonUtils.optString(jo, "code").equals("0")){
							JSONArray ja = JsonUtils.optJsonArray(jo, "results");
							for(int j=0;j<ja.length();j++){
								JSONObject jobj = ja.getJSONObject(j);
								
								Student student = new Student();
								student.setStudent_id(JsonUtils.optString(jobj,"student_id"));
								student.setStudent_name(JsonUtils.optString(jobj,"student_name"));
								student.setUser_id(JsonUtils.optString(jobj,"user_id"));
								student.setAccount_id(JsonUtils.optString(jobj,"account_id"));
								student.setGuardian_name(JsonUtils.optString(jobj,"guardian_name"));
								student.setUser_relation_name(JsonUtils.optString(jobj,"user_relation_name"));
								
								//判断是否已经选中
								boolean ck = false;
								for(int t=0;t<slist.size();t++){
									if(slist.get(t).getStudent_id().equals(JsonUtils.optString(jobj,"student_id"))){
										ck = true;
									}
								}
								if(ck){
									student.setSelect("1");
								}else{
									student.setSelect("0");
								}
								
								
								dlist.add(student);
								
								
							}
							
							
							//发送回主线程赋值
							Message msg = new Message();
				            msg.what = 1;
				            handler.sendMessage(msg);
							
						}else{
							//发送回主线程赋值
							Message msg = new Message();
				            msg.what = 2;
				            msg.obj = JsonUtils.optString(jo, "msg");
				            handler.sendMessage(msg);
						}
						
					}catch(Exception e){
						// Parse errors, such as a body that is not JSON, reach the user through
						// message 2 with the exception text.
						e.printStackTrace();
			            Message msg = new Message();
			            msg.what = 2;
			            msg.obj = e.getMessage();
			            handler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(Call<String> call, Throwable t) {
					 //发送回主线程赋值
		            Message msg = new Message();
		            msg.what = 2;
		            msg.obj = t.getMessage();
		            handler.sendMessage(msg);
				}
			});
		}catch(Exception e){
		}
	}
	
	 /**
	  * Handles all messages on the main thread, where every view and list update in this class is
	  * made.
	  */
	 Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	switch (msg.what) {
				case 0://如果点击或取消，把当前学生选中或去除，并且设置已经选中学生
					Student stu = (Student)(msg.obj);
					// A row turned off removes the entries of slist with the same student_id; a
					// row turned on is added only if its id is not yet there, so slist holds each
					// id at most once.
					if(stu.getSelect().equals("0")){
						for(int i=0;i<slist.size();i++){
							if(stu.getStudent_id().equals(slist.get(i).getStudent_id())){
								slist.remove(i);
							}
						}
					}else{
						boolean ee = false;
						for(int i=0;i<slist.size();i++){
							if(stu.getStudent_id().equals(slist.get(i).getStudent_id())){
								ee = true;
							}
						}
						if(ee == false){
							slist.add(stu);
						}
					}
					// Shows the chosen count, for example "选3人" for three chosen students.
					tvischeck.setText("选"+slist.size()+"人");
					break;
				case 1:
					s1.clear();
					if(dlist.size()>0){
						// Duplicate rows collapse to one per student_id before the initial sort
						// groups them by letter.
						mList = dedupeStudents(dlist);
						
						//排序
						 sortByPinyin();
						
				        //生成拼音索引
				        s1.clear();
				        for (int i = 0; i < mList.size(); i++) {
				            String initial = getPinyinInitial(mList.get(i).getStudent_name());
				            s1.add(initial);
				        }
				        // For initials Z, L, Z the side bar gets L, Z; "#" sorts before any
				        // letter.
				        HashSet<String> hs = new HashSet<String>(s1);
				        s1.clear();
				        s1.addAll(hs);
				        // 显示索引
				        Collections.sort(s1);
					}
					sideBar.setList(s1);
			        mDialogText = (TextView) LayoutInflater.from(SelectStudentAct.this).inflate(R.layout.list_position, null);
			        mDialogText.setVisibility(View.INVISIBLE);
			        mDialogText.setBackgroundColor(getResources().getColor(R.color.gray));
			        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
			                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
			                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			                PixelFormat.TRANSLUCENT);
			        // Separate non-touchable, non-focusable window for the side bar's letter
			        // label; onDestroy removes it.
			        mWindowManager.addView(mDialogText, lp);
			        sideBar.setTextView(mDialogText);
			        sideBar.invalidate();
			        
			        tvall.setText("总"+mList.size()+"人");
					tvischeck.setText("选"+slist.size()+"人");
			        
			        //加载学生数据
			        adapter = new PinyinStudentAdapter(SelectStudentAct.this, mList, "0");
			        listview.setAdapter(adapter);
			        
			        if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					
					break;
				case 2:
					//关闭加载
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					String msg1 = (String) msg.obj;
					Toast.makeText(SelectStudentAct.this,msg1,Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
	        }
	    };
	
	/**
	 * 初始化控件
	 */
	private void bindListeners() {
		title = (TextView) findViewById(R.id.title);
		title.setText(person.getClass_name());
		
		edittext = (EditText) findViewById(R.id.edittext);
		//输入检索
		edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// filterStudents searches the full deduplicated list from dlist, and the result is
				// sorted by initial. An empty box restores the full sorted list from dlist.
				String text = edittext.getText().toString();
				if(text.length()>0){
					List<Student> listdata = filterStudents(text);
					mList.clear();
					mList.addAll(listdata);
					sortByPinyin();
					adapter.notifyDataSetChanged();
				}else{
					mList.clear();
					mList.addAll(dedupeStudents(dlist));
					//排序
					 sortByPinyin();
					adapter.notifyDataSetChanged();
				}

				// After each change the list scrolls back to the top, since old positions no
				// longer match the new rows.
				listview.setSelection(0);
				
				
			}
		});
		
		
		//点击列表
		listview = (ListView) findViewById(R.id.list);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				//如果选中，就不选中，没选中，就选中
				if(mList.get(position).getSelect().equals("0")){
					mList.get(position).setSelect("1");
				}else{
					mList.get(position).setSelect("0");
				}
				adapter.notifyDataSetChanged();
				
				//(用于部分反选时保存已经选中的学生)
				Message msg = new Message();
	            msg.what = 0;
	            msg.obj = mList.get(position);
	            handler.sendMessage(msg);

			}
		});
		sideBar = (SideBar) findViewById(R.id.sideBar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position;
		            if (s.length() > 0) {
		                // An empty letter gives -1; when no section is found, only a "#" letter
		                // scrolls to the top.
		                position = adapter.getSectionForPosition(s.charAt(0));
		            } else {
		                position = -1;
		            }
		            if (position != -1) {
		                listview.setSelection(position - 1);
		            } else {
		                if (s.contains("#")) {
		                    listview.setSelection(0);
		                }
		            }

			}
		});
		tvischeck = (TextView)findViewById(R.id.tvischeck);
		tvall = (TextView) findViewById(R.id.tvall);
		selectlist = (TextView)findViewById(R.id.selectlist);
		selectlist.setOnClickListener(this);
		tvtijiao = (TextView)findViewById(R.id.tvtijiao);
		tvtijiao.setOnClickListener(this);
	}

	/**
	 * 返回数据筛选
	 * @param filterStr
	 * @return List<Student>
	 */
	private List<Student> filterStudents(String filterStr) {
		List<Student> filterList = new ArrayList<Student>();
		// Searches the deduplicated dlist rather than the current mList, so both narrowing and
		// widening the text work from the whole class.
		List<Student> oldList = dedupeStudents(dlist);
		
		// Text starting with a digit, '/' or '+' is matched as a plain substring, either as typed
		// or with hyphens and spaces removed, so "1 2-3" also matches names containing "123".
		if (filterStr.matches("^([0-9]|[/+]).*")) {
			String stripped = filterStr.replaceAll("\\-|\\s","");
			for (Student student :  oldList) {
				if(student.getStudent_name()!=null){
					// 姓名检索
					if (student.getStudent_name().contains(stripped) || student.getStudent_name().contains(filterStr)) {
						if (!filterList.contains(student)) {
							filterList.add(student);
						}
					
					}
				}
			}
		} else {
			for (Student student : oldList) {
				if(student.getStudent_name()!=null){
					if(getPinyinInitial(student.getStudent_name())!=null){
						 //姓名检索
						boolean a = student.getStudent_name().toLowerCase(Locale.CHINESE).contains(filterStr.toLowerCase(Locale.CHINESE));
						boolean b = getPinyinInitial(student.getStudent_name()).toLowerCase(Locale.CHINESE).replace(" ", "").contains(filterStr.toLowerCase(Locale.CHINESE));
						boolean c = getPinyinInitial(student.getStudent_name()).toLowerCase(Locale.CHINESE).contains(filterStr.toLowerCase(Locale.CHINESE));
						if (a ||b ||c) {
							if (!filterList.contains(student)) {
								filterList.add(student);
							}
						}
						
					}
				}
			}
		}
		return filterList;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.selectlist:
			// Opens the review screen with the current chosen list; changes made there come back
			// as REFRESH broadcasts.
			Intent intent = new Intent(SelectStudentAct.this, SeeSelectAct.class);
			intent.putExtra("select",(Serializable)slist);
			startActivity(intent);
			break;
		case R.id.tvtijiao://确定
			Intent item2 = new Intent(
	                "com.abc.mouble.classmanagement.action.SELECT");
			// Sends the chosen students as they stand, including those passed in when this screen
			// opened.
			item2.putExtra("student",(Serializable)slist);
			LocalBroadcastManager.getInstance(SelectStudentAct.this).sendBroadcast(item2);
			finish();
			break;
		default:
			break;
		}
	}
	
	// 去除重复学生(通过TreeSet去除重复元素)
    private static ArrayList<Student> dedupeStudents(List<Student> studentList) {
        // The TreeSet keeps the first student added for each student_id and drops later ones with
        // an equal id; the result is ordered by id as strings, so "10" comes before "9".
        Set<Student> set = new TreeSet<Student>(new Comparator<Student>() {
			@Override
        	public int compare(Student s1, Student s2) {
				//字符串，则按照字符顺序升序排列 
				return s1.getStudent_id().compareTo(s2.getStudent_id()); 
            }
        });
        set.addAll(studentList);
        return new ArrayList<Student>(set);
    }
    
    //拼音排序
    private void sortByPinyin() {
        // Equal initials compare 0 and Collections.sort is stable, so rows stay in student_id
        // order within each letter; "#" goes after the letters.
        Collections.sort(mList, new Comparator<Student>() {  
    		public int compare(Student stu1, Student stu2) {  
    			if(getPinyinInitial(stu1.getStudent_name()).equals(getPinyinInitial(stu2.getStudent_name()))){
    				return 0;
    			}else if(getPinyinInitial(stu1.getStudent_name()).equals("@") || getPinyinInitial(stu2.getStudent_name()).equals("#")){
    		    	return -1;
    		    }else if(getPinyinInitial(stu1.getStudent_name()).equals("#") || getPinyinInitial(stu2.getStudent_name()).equals("@")){
    		    	return 1;
    		    }else{  
    		    	return getPinyinInitial(stu1.getStudent_name()).compareTo(getPinyinInitial(stu2.getStudent_name()));  
    		    }  
    		}  
    	});  
    }
    
    /**
     * Gives one upper-case character per name: the first letter of the first pinyin reading, the
     * upper-cased Latin letter, or "#"; the name must be non-empty.
     */
    public String getPinyinInitial(String chinese) {
    	String result;
    	//取出首字符
		char c = chinese.charAt(0);
		String[] pyStringArray;
		pyStringArray = PinyinHelper.toHanyuPinyinStringArray(c);
    	// 非汉字处理
		if (pyStringArray == null) {
			if (c >= 97 && c <= 122) {
				c -= 32;
			}
			// 是大写字母
			if (c >= 65 && c <= 90) {
				result =  String.valueOf(c);
			}else{
				result =  "#";
			}
    	  // 处理多音字情况，只取一个音
		} else {
    		  // For 李 the reading "li3" gives 'l' minus 32, which is 'L'.
    		  result = String.valueOf((char) (pyStringArray[0].charAt(0)-32));
		}
		return result;
    }
    
    
    /**
     * 广播 -- 刷新
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    	@Override
		public void onReceive(Context context, Intent intent) {
    		// Copies the flag from SeeSelectAct onto every shown row with the same student_id,
    		// then lets message 0 update slist with the broadcast's Student object.
    		Student student = (Student) intent.getSerializableExtra("student");
    		for(int i=0;i<mList.size();i++){
				if(student.getStudent_id().equals(mList.get(i).getStudent_id())){
					mList.get(i).setSelect(student.getSelect());
				}
			}
			adapter.notifyDataSetChanged();
			
			//(用于部分反选时保存已经选中的学生)
			Message msg = new Message();
            msg.what = 0;
            msg.obj = student;
            handler.sendMessage(msg);
    	}
    };
    
    /**
     * 广播 -- 关闭
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
    	@Override
		public void onReceive(Context context, Intent intent) {
    		// FINISH is sent by SeeSelectAct's confirm button, so both screens close together.
    		finish();
    	}
    };

	//开启线程加载网络数据
    public class LoadStudentsThread extends Thread {
        @Override
        public void run() {
            // Runs off the main thread; initViews only builds and enqueues the call, so this
            // thread ends once the request is queued.
            initViews();
        }
    }
	
}
