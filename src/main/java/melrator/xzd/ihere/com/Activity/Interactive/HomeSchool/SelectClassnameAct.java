/*
 * Lets the user pick target classes, grouped by grade, and returns the picks to the caller. The
 * grade list lives in the AllDataBean singleton and is passed to GradeClassExpandableAdapter
 * together with the handler. Tick changes such as toggling one class or a whole grade are handled
 * as handler messages. Loading is chained: initViews fetches grades, then message 3 calls
 * loadClasses. loadClasses attaches each class to its grade and pre-ticks those passed in
 * "selectClassList", then message 4 refreshes the list. Confirming returns the ticked classes with
 * flag "0" and result code 4. Leaving by back returns flag "1", and onDestroy clears every tick in
 * the singleton.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.AllDataBean;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Grade;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.adapter.GradeClassExpandableAdapter;

public class SelectClassnameAct extends BaseActivity implements View.OnClickListener
{
	private ExpandableListView class_list;
	private Button surebtn;
	GradeClassExpandableAdapter adapter;
	/**
	 * Classes already chosen before this screen opened, passed in as "selectClassList".
	 * loadClasses ticks any loaded class whose class_id appears here.
	 */
	List<Classes> selectclasslist;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select);

		selectclasslist = (List<Classes>) getIntent().getSerializableExtra("selectClassList");

		setTitleText("选择班级");

		bindListeners();

		// The singleton outlives this screen, so grades from an earlier visit are dropped before
		// new ones are fetched and appended.
		AllDataBean.getInstance().mGradeList.clear();

		initViews();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Resets the select flag of every class in the singleton, so ticks from this visit do not
		// carry into the next one.
		for (int i = 0 ; i < AllDataBean.getInstance().mGradeList.size() ; i++)
		{
			for (int j = 0 ; j< AllDataBean.getInstance().mGradeList.get(i).getmTheClass().size(); j++)
			{
				AllDataBean.getInstance().mGradeList.get(i).getmTheClass().get(j).setSelect(false);
			}
		}
	}

	public void initViews()
	{
		ApiService apiService = new Retrofit.Builder()
				.baseUrl(ap.getUrl().getApiUrl() + "/")
				.addConverterFactory(ScalarsConverterFactory.create())
				.build()
				.create(ApiService.class);

		RequestHelper helper = new RequestHelper(ap);

		// The grade query uses an empty condition object. The signature covers the same combined
		// JSON that is sent as the body.
		JSONObject cmd = helper.buildDyCmdRequest("getData", "grade");
		JSONObject cond = new JSONObject();
		String resultSign = helper.computeSignature(helper.putCond(cmd, cond));

		Call<String> call = apiService.getResponse(helper.putCond(cmd, cond).toString(), helper.getCurrentTime(), resultSign);
		call.enqueue(new Callback<String>()
		{
			@Override
			public void onResponse(Call<String> call, Response<String> response)
			{
				try
				{
					String body = response.body();
					RequestHelper helper = new RequestHelper(ap);
					HashMap<String, Integer> columns = helper.getColumnIndexMap(body);
					String[][] rows = helper.parseRows(columns.size(), body);

					if (rows != null)
					{
						for (int i = 0 ; i < rows.length ; i++)
						{
							Grade grade = new Grade();
							grade.setGrade_id(helper.getCell(columns, rows, i, "grade_id"));
							grade.setGrade_name(helper.getCell(columns, rows, i, "grade_name"));
							// Each grade starts with an empty class list, which loadClasses fills
							// later.
							grade.setmTheClass(new ArrayList<Classes>());
							AllDataBean.getInstance().mGradeList.add(grade);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// Sent even after a parse error, so class loading still runs over whatever grades
				// were added.
				Message message = new Message();
				message.what = 3;
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(Call<String> call, Throwable t)
			{
				t.printStackTrace();
				Message message = new Message();
				message.what = 1;
				message.obj = t.getMessage();
				handler.sendMessage(message);
			}
		});
	}

	private void bindListeners()
	{
		surebtn = findViewById(R.id.surebtn);
		surebtn.setOnClickListener(this);
		class_list = findViewById(R.id.selectclassname);
		adapter = new GradeClassExpandableAdapter(this, AllDataBean.getInstance().mGradeList, handler);
		class_list.setAdapter(adapter);
		class_list.setGroupIndicator(null);
	}

	private void loadClasses()
	{
		ApiService apiService = new Retrofit.Builder()
				.baseUrl(ap.getUrl().getApiUrl() + "/")
				.addConverterFactory(ScalarsConverterFactory.create())
				.build()
				.create(ApiService.class);

		RequestHelper helper = new RequestHelper(ap);

		// Fetches the user's classes for the current school year and term.
		JSONObject cmd = helper.buildCmdRequest("get_user_class");
		JSONObject cond = helper.buildJson(
				"school_year", ap.getUserInfo().getCur_school_year(),
				"school_term", ap.getUserInfo().getCur_school_term()
				, "user_id", ap.getUserInfo().getUserId()
		);
		String resultSign = helper.computeSignature(helper.putCond(cmd, cond));

		Call<String> call = apiService.getResponse(helper.putCond(cmd, cond).toString(), helper.getCurrentTime(), resultSign);
		call.enqueue(new Callback<String>()
		{
			@Override
			public void onResponse(Call<String> call, Response<String> response)
			{
				try
				{
					String body = response.body();
					RequestHelper helper = new RequestHelper(ap);
					HashMap<String, Integer> columns = helper.getColumnIndexMap(body);
					String[][] rows = helper.parseRows(columns.size(), body);

					if (rows != null)
					{
						for (int i = 0 ; i < rows.length ; i++)
						{
							Classes theClass = new Classes();
							theClass.setGrade_id(helper.getCell(columns, rows, i, "grade_id"));
							theClass.setClass_name(helper.getCell(columns, rows, i, "class_name"));
							theClass.setClass_no(helper.getCell(columns, rows, i, "class_no"));
							theClass.setClass_id(helper.getCell(columns, rows, i, "class_id"));
							theClass.setGrade_no(helper.getCell(columns, rows, i, "grade_no"));

							boolean type = false;
							// Linear scan over the preselected list: a class is ticked if any
							// entry shares its class_id.
							for (int m = 0 ; m < selectclasslist.size() ; m++)
							{
								if (helper.getCell(columns, rows, i, "class_id").equals(selectclasslist.get(m).getClass_id()))
								{
									type = true;
								}
							}
							if (type)
							{
								theClass.setSelect(true);
							}
							else
							{
								theClass.setSelect(false);
							}
							// In "bzrgjx" mode, only the class whose id is stored under the
							// preference key school_id + teacher_id + "classid" is kept. For
							// example, school "S" and teacher "T" read key "STclassid". A kept
							// class is added to each grade whose grade_id equals the class's
							// grade_no. A class that matches no grade is dropped.
							if (getIntent().getStringExtra("type").equals("bzrgjx"))
							{
								String classID = SharedPrefsUtil.getPreference(ap.getSchool().getSchool_id() + ap.getUserInfo().getTeacher_id() + "classid", "").toString();// 获取班级
								if (classID.equals(helper.getCell(columns, rows, i, "class_id")))
								{
									for (int j = 0 ; j < AllDataBean.getInstance().mGradeList.size() ; j++)
									{
										if (AllDataBean.getInstance().mGradeList.get(j).getGrade_id().equals(theClass.getGrade_no()))
										{
											AllDataBean.getInstance().mGradeList.get(j).getmTheClass().add(theClass);
										}
									}
								}
							}
							else
							{
								for (int j = 0 ; j < AllDataBean.getInstance().mGradeList.size() ; j++)
								{
									if (AllDataBean.getInstance().mGradeList.get(j).getGrade_id().equals(theClass.getGrade_no()))
									{
										AllDataBean.getInstance().mGradeList.get(j).getmTheClass().add(theClass);
									}
								}
							}
						}

						// In "bzrgjx" mode, grades left with no classes are removed through the
						// iterator, which allows deleting while iterating without a
						// ConcurrentModificationException.
						if (getIntent().getStringExtra("type").equals("bzrgjx"))
						{
							Iterator<Grade> iterator = AllDataBean.getInstance().mGradeList.iterator();
							while (iterator.hasNext())
							{
								Grade selectList = iterator.next();
								if (selectList.getmTheClass().size() == 0)
								{
									iterator.remove();
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Reports the error and returns early, so message 4 is not sent. Case 1 still
					// refreshes the adapter, so any classes added before the error appear.
					Message message = new Message();
					message.what = 1;
					message.obj = e.getMessage();
					handler.sendMessage(message);
					return;
				}

				Message message = new Message();
				message.what = 4;
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(Call<String> call, Throwable t)
			{
				t.printStackTrace();
				Message message = new Message();
				message.what = 1;
				message.obj = t.getMessage();
				handler.sendMessage(message);
			}
		});
	}

	@Override
	public void onClick(View view)
	{
		// Restarts FaqiTongzhi directly instead of returning a result. It copies the title,
		// content and the two int extras from the starting intent and adds name "3".
		if (view.getId() == R.id.back)
		{
			Intent intent = new Intent(SelectClassnameAct.this, FaqiTongzhi.class);
			intent.putExtra("biaoti", getIntent().getStringExtra("biaoti"));
			intent.putExtra("content", getIntent().getStringExtra("content"));
			intent.putExtra("huizhi", getIntent().getExtras().getInt("huizhi"));
			intent.putExtra("duanxin", getIntent().getExtras().getInt("duanxin"));
			intent.putExtra("name", "3");
			startActivity(intent);
			finish();
		}
		else if (view.getId() == R.id.surebtn)
		{
			// Collects ticked classes across all grades, in grade order and then class order.
			List<Classes> nameClasses = new ArrayList<Classes>();
			for (int j = 0 ; j < AllDataBean.getInstance().mGradeList.size() ; j++)
			{
				for (int i = 0 ; i < AllDataBean.getInstance().mGradeList.get(j).getmTheClass().size() ; i++)
				{
					if (AllDataBean.getInstance().mGradeList.get(j).getmTheClass().get(i).isSelect())
					{
						nameClasses.add(AllDataBean.getInstance().mGradeList.get(j).getmTheClass().get(i));
					}
				}
			}

			if (nameClasses.size() > 0)
			{
				Intent intent = new Intent(this, FaqiTongzhi.class);
				intent.putExtra("flag", "0");
				// Result code 4 with flag "0" carries the list as a Serializable extra. With
				// nothing ticked, the screen stays open and asks for a choice.
				intent.putExtra("select", (Serializable) nameClasses);
				setResult(4, intent);
				finish();
			}
			else
			{
				Toast.makeText(this, "请选择发送班级!", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void back()
	{
		super.back();
		finishWithoutSelection();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// finishWithoutSelection already closes the screen. Returning false without calling
			// super.onKeyDown leaves the key unconsumed.
			finishWithoutSelection();
		}
		return false;
	}

	private void finishWithoutSelection()
	{
		// Flag "1" with result code 4 tells the caller that no selection was made; no class list
		// is attached.
		Intent intent = new Intent(SelectClassnameAct.this, FaqiTongzhi.class);
		intent.putExtra("flag", "1");
		setResult(4, intent);
		finish();
	}

	/**
	 * Bound to the main looper, so adapter updates and toasts run on the UI thread whichever
	 * thread sends the message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					String errMsg = (String) msg.obj;
					adapter.notifyDataSetChanged();
					Toast.makeText(SelectClassnameAct.this, "发生错误:" + errMsg, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					loadClasses();
					break;// 加载班级信息
				case 4:
					adapter.notifyDataSetChanged();
					break;// 刷新组信息
				case 5:
					// Toggles by class_id: the new state is the inverse of the flag on the passed
					// object. It is applied to every matching class in every grade.
					Classes theclass = (Classes) msg.obj;
					for (int k = 0 ; k < AllDataBean.getInstance().mGradeList.size() ; k++)
					{
						for (int t = 0 ; t < AllDataBean.getInstance().mGradeList.get(k).getmTheClass().size() ; t++)
						{
							if (AllDataBean.getInstance().mGradeList.get(k).getmTheClass().get(t).getClass_id().equals(theclass.getClass_id()))
							{
								if (theclass.isSelect())
								{
									AllDataBean.getInstance().mGradeList.get(k).getmTheClass().get(t).setSelect(false);
								}
								else
								{
									AllDataBean.getInstance().mGradeList.get(k).getmTheClass().get(t).setSelect(true);
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
					break;
				case 6:
					// obj is a grade index into mGradeList, and every class in that grade is
					// ticked.
					int gradeToSelect = (Integer) msg.obj;
					for (int a = 0 ; a < AllDataBean.getInstance().mGradeList.get(gradeToSelect).getmTheClass().size() ; a++)
					{
						AllDataBean.getInstance().mGradeList.get(gradeToSelect).getmTheClass().get(a).setSelect(true);
					}
					adapter.notifyDataSetChanged();
					break;
				case 7:
					// Inverts each class separately, so a grade with ticks [true, false] becomes
					// [false, true] rather than all ticked or all cleared.
					int gradeToToggle = (Integer) msg.obj;
					for (int a = 0 ; a < AllDataBean.getInstance().mGradeList.get(gradeToToggle).getmTheClass().size() ; a++)
					{
						if (AllDataBean.getInstance().mGradeList.get(gradeToToggle).getmTheClass().get(a).isSelect())
						{
							AllDataBean.getInstance().mGradeList.get(gradeToToggle).getmTheClass().get(a).setSelect(false);
						}
						else
						{
							AllDataBean.getInstance().mGradeList.get(gradeToToggle).getmTheClass().get(a).setSelect(true);
						}
					}
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};

}
