/*
 * Shows the students already chosen on the selection screen, sorted by the pinyin initial of each
 * name, with a letter side bar that jumps the list to a section. The list arrives as the "select"
 * extra, is sorted in bindListeners, then indexed and handed to PinyinStudentAdapter. Tapping a
 * row flips its select flag and broadcasts that student on the REFRESH action, so the selection
 * screen can mirror the change. Confirming broadcasts FINISH to close the selection screen, then
 * SELECT with only the students still flagged "1", and closes this screen.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.ClassLeaderManagement;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.SideBar;
import melrator.xzd.ihere.com.adapter.PinyinStudentAdapter;

public class SeeSelectAct extends BaseActivity implements View.OnClickListener {
	TextView title,selectlist,tvtijiao;
	EditText edittext;
	ListView listview;
	PinyinStudentAdapter adapter;
	SideBar sideBar;
	
	//已经选择的学生数据
	List<Student> slist = new ArrayList<>();
	
	/**
	 * Distinct initials for the side bar, rebuilt from slist in initViews; static, so it is shared
	 * by every instance of this class.
	 */
	static List<String> s1 = new ArrayList<String>();
	/**
	 * Floating letter label that the side bar shows while a letter is touched; it is added to the
	 * WindowManager, not to this activity's layout.
	 */
	private TextView mDialogText;
    private WindowManager mWindowManager;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_see_select);
		//把已选择的学生数据赋值给View
		slist = (List<Student>) getIntent().getSerializableExtra("select");
		initViews();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		title.setText("选中名单");
		
		backButton.setOnClickListener(this);
		edittext = (EditText) findViewById(R.id.edittext);
		listview = (ListView) findViewById(R.id.list);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				//如果选中，就不选中，没选中，就选中
				if(slist.get(position).getSelect().equals("0")){
					slist.get(position).setSelect("1");
				}else{
					slist.get(position).setSelect("0");
				}
				
				
				//发送广播保存学生数据(用于返回时再加载一次)
				Intent item = new Intent("com.abc.mouble.classmanagement.action.REFRESH");
				item.putExtra("student",slist.get(position));
				LocalBroadcastManager.getInstance(SeeSelectAct.this).sendBroadcast(item);
				
				adapter.notifyDataSetChanged();

			}
		});
		sideBar = (SideBar) findViewById(R.id.sideBar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position;
		            // An empty letter gives -1; when no section is found, only a letter containing
		            // "#" scrolls to the top, and any other letter leaves the list where it is.
		            if (s.length() > 0) {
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
		selectlist = (TextView)findViewById(R.id.selectlist);
		selectlist.setOnClickListener(this);
		tvtijiao = (TextView)findViewById(R.id.tvtijiao);
		tvtijiao.setOnClickListener(this);
		
		
		//绑定数据
		s1.clear();
		// With an empty list the side bar still gets the cleared s1, so it shows no letters.
		if(slist.size()>0){
			 bindListeners();
		        //生成拼音索引
		        s1.clear();
		        for (int i = 0; i < slist.size(); i++) {
		            String initial = getPinyinInitial(slist.get(i).getStudent_name());
		            s1.add(initial);
		        }
		        // Duplicate initials collapse before sorting: for 张三, 李四, 张伟 the initials Z, L, Z
		        // become the index L, Z. "#" sorts before any letter, since its char value is 35
		        // and 'A' is 65.
		        HashSet<String> hs = new HashSet<String>(s1);
		        s1.clear();
		        s1.addAll(hs);
		        // 显示索引
		        Collections.sort(s1);
		}
		sideBar.setList(s1);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        mDialogText.setBackgroundColor(getResources().getColor(R.color.gray));
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // The label is a separate non-touchable, non-focusable application window, so it floats
        // over the list without taking touches; onDestroy must remove it.
        mWindowManager.addView(mDialogText, lp);
        sideBar.setTextView(mDialogText);
        sideBar.invalidate();
        
        //加载学生数据
        adapter = new PinyinStudentAdapter(SeeSelectAct.this, slist, "0");
        listview.setAdapter(adapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.selectlist:
			finish();
			break;
		case R.id.tvtijiao://确定
			Intent item = new Intent(
	                "com.abc.mouble.classmanagement.FINISH");
			LocalBroadcastManager.getInstance(SeeSelectAct.this).sendBroadcast(item);
			
			// Only rows still flagged "1" are sent, so rows toggled off here are dropped from the
			// result.
			List<Student> mslist = new ArrayList<Student>();
			for(int i=0;i<slist.size();i++){
				if(slist.get(i).getSelect().equals("1")){
					mslist.add(slist.get(i));
				}
			}
			
			
			
			Intent item2 = new Intent(
	                "com.abc.mouble.classmanagement.action.SELECT");
			item2.putExtra("student",(Serializable)mslist);
			LocalBroadcastManager.getInstance(SeeSelectAct.this).sendBroadcast(item2);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the overlay window added in initViews, which does not go away with the
		// activity's own layout.
		if (mWindowManager != null && mDialogText != null) {
			mWindowManager.removeView(mDialogText);
		}
		super.onDestroy();
	}
	

	/**
	 * 操作列表
	 */
	 private void bindListeners(){
		 //排序
		 Collections.sort(slist, new Comparator<Student>() {  
		   // Names with the same initial compare equal, and Collections.sort is stable, so they
		   // keep their incoming order; a "#" initial sorts after every letter, and other initials
		   // compare alphabetically.
		   public int compare(Student stu1, Student stu2) {  
			   if(getPinyinInitial(stu1.getStudent_name()).equals(getPinyinInitial(stu2.getStudent_name()))){
			    	return 0;
			    }
			   if(getPinyinInitial(stu1.getStudent_name()).equals("@") || getPinyinInitial(stu2.getStudent_name()).equals("#")){
			    	return -1;
			    }if(getPinyinInitial(stu1.getStudent_name()).equals("#") || getPinyinInitial(stu2.getStudent_name()).equals("@")){
			    	return 1;
			    }else{  
			    	return getPinyinInitial(stu1.getStudent_name()).compareTo(getPinyinInitial(stu2.getStudent_name()));  
			    }  
		   }  
		 });  
	 }
	
	
	/**
	 * Returns one upper-case character for the first character of the name: the first letter of
	 * its first pinyin reading for a Chinese character, the upper-cased letter for a Latin letter,
	 * and "#" for anything else. The name must be non-empty, as charAt(0) throws on an empty
	 * string.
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
				// ASCII lower-case letters 97 to 122 shift down by 32 to upper case, so 'b' (98)
				// becomes 'B' (66).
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
    		  // pinyin4j returns lower-case readings with a tone digit, such as "zhang1" for 张;
    		  // only the first reading is used, and its first letter minus 32 gives 'Z'.
    		  result = String.valueOf((char) (pyStringArray[0].charAt(0)-32));
		}
		return result;
    }
	
	
	
}
