/*
 * Shows a meeting screen with three tabs (all, mine, records). Each tab is a ViewPager page
 * holding the decor view of a child activity run by a LocalActivityManager. onCreate prepares the
 * manager before initViews starts the children, and onDestroy tears them down. Tab clicks go
 * through selectTab, which restyles the labels and moves the pager. A scan button opens the
 * capture screen and toasts the returned JSON message, and an apply button opens the meeting setup
 * screen.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyViewPager;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;
import melrator.xzd.ihere.com.adapter.ViewPagerAdapter;

/**
 * 新建会议
 */
public class NewMeetingAct extends FragmentActivity implements View.OnClickListener {
	MyApplication application;
	
	private LocalActivityManager localActivityManager;
	private MyViewPager viewPager;
	/**
	 * The order of pages here fixes the indexes that selectTab uses: 0 is all, 1 is mine and 2 is
	 * records.
	 */
	private List<View> pageViews = new ArrayList<View>();
	ImageView refreshButton;
	
	private LinearLayout backButton;
	TextView allTab, myTab, recordTab;
	TextView applyButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);}
		setContentView(R.layout.act_newmeeting);
		application = (MyApplication)getApplicationContext();
		// dispatchCreate must run before initViews starts any child, so that saved state is handed
		// to the manager first.
		localActivityManager = new LocalActivityManager(this, true);
		localActivityManager.dispatchCreate(savedInstanceState);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, including the first, so receivers of this action can refresh each
		// time the screen comes back.
		sendBroadcast(new Intent("com.abc.android.OPEN_CLASS_REFRESH"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing isFinishing() tells the manager whether the children end for good or only with
		// this instance.
		localActivityManager.dispatchDestroy(isFinishing());
	}
	
	private void initViews() {
		backButton = (LinearLayout)findViewById(R.id.back);
		backButton.setOnClickListener(this);

		refreshButton = (ImageView) findViewById(R.id.refresh);
		refreshButton.setOnClickListener(this);

		allTab = (TextView)findViewById(R.id.all);
		allTab.setOnClickListener(this);
		myTab = (TextView)findViewById(R.id.my);
		myTab.setOnClickListener(this);
		recordTab = (TextView)findViewById(R.id.record);
		recordTab.setOnClickListener(this);

		applyButton = (TextView)findViewById(R.id.apply);
		applyButton.setOnClickListener(this);
		
		viewPager = (MyViewPager)findViewById(R.id.id_viewpager);
		// Each child gets its page index both as the "id" extra and as its manager key, so these
		// numbers must match the pager positions.
		pageViews.add(startTabActivity(0, new Intent(this, AllMeetingAct.class)));
		pageViews.add(startTabActivity(1, new Intent(this, MyMeetingAct.class)));
		pageViews.add(startTabActivity(2, new Intent(this, RecordMeetingAct.class)));
		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		viewPager.setCurrentItem(0);
	}
	
	/**
	 * 以ID方式向ViewPager加入Activity
	 */
	public View startTabActivity(int id, Intent intent) {
		// The index also serves as the manager key: id 2 is started under "2", and its window's
		// decor view becomes the page.
		intent.putExtra("id", id);
		return localActivityManager.startActivity(""+id, intent).getDecorView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.refresh:
			// Uses request code 1; a JSON string under "result" is read back when the result code
			// is 1.
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("name","会议列表签到");
			startActivityForResult(intent, 1);
			break;
		case R.id.all:
			selectTab(0);
			break;
		case R.id.my:
			selectTab(1);
			break;
		case R.id.record:
			selectTab(2);
			break;
		case R.id.apply:
			Intent i = new Intent(this,InitMeetingAct.class);
			i.putExtra("type", "0");
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the result code is checked, not the request code, so any launched activity
		// returning 1 is handled here.
		if(resultCode==1){
			try {
				String result=intent.getStringExtra("result");
				JSONObject dataObj=new JSONObject(result);
				Toast.makeText(this,dataObj.getString("msg"),Toast.LENGTH_LONG).show();	
			} catch (Exception e) {
				e.printStackTrace();
			}		
			
		}
	}
	
	/**
	 * Gives the chosen tab a white background and orangea text, and the other two orange
	 * backgrounds and white text. For example, index 1 gives a white middle segment between orange
	 * ends. An index outside 0 to 2 skips the styling but is still passed to the pager.
	 */
	public void selectTab(int index) {
		switch (index) {
		case 0:
			allTab.setBackgroundResource(R.drawable.g_whiteleft);
			myTab.setBackgroundResource(R.drawable.g_orangemiddle);
			recordTab.setBackgroundResource(R.drawable.g_orangeright);
			allTab.setTextColor(getResources().getColor(R.color.orangea));
			myTab.setTextColor(getResources().getColor(R.color.white));
			recordTab.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			allTab.setBackgroundResource(R.drawable.g_orangeleft);
			myTab.setBackgroundResource(R.drawable.g_whitemddle);
			recordTab.setBackgroundResource(R.drawable.g_orangeright);
			allTab.setTextColor(getResources().getColor(R.color.white));
			myTab.setTextColor(getResources().getColor(R.color.orangea));
			recordTab.setTextColor(getResources().getColor(R.color.white));
			break;
		case 2:
			allTab.setBackgroundResource(R.drawable.g_orangeleft);
			myTab.setBackgroundResource(R.drawable.g_orangemiddle);
			recordTab.setBackgroundResource(R.drawable.g_whiteright);
			allTab.setTextColor(getResources().getColor(R.color.white));
			myTab.setTextColor(getResources().getColor(R.color.white));
			recordTab.setTextColor(getResources().getColor(R.color.orangea));
			break;
		}
		// Runs after the styling, so the page shown matches the highlighted tab.
		viewPager.setCurrentItem(index);
	}
}
