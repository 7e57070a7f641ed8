/*
 * Loads the open-class list for review with the user id and auth "manager", then shows it in a
 * list that can be filtered by search text. The Retrofit callback fills two lists, allList
 * (everything) and displayList (what the adapter shows), and reports back through handler, which
 * refreshes the adapter and reapplies any typed search. Reloads come from onCreate, the swipe
 * gesture and the "com.abc.android.OPEN_CLASS_REFRESH" broadcast. Tapping a row opens
 * OpenClassDetailsAct with that item.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.OpenClass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseFragmentFountActivity;
import melrator.xzd.ihere.com.Bean.OpenClass;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.OpenClassAdapter;

public class TaskOpenClassAct extends BaseFragmentFountActivity {
	/**
	 * displayList is the same list instance given to the adapter, so it is changed in place and
	 * needs notifyDataSetChanged; allList keeps the unfiltered server result that filterList reads
	 * from.
	 */
	List<OpenClass> displayList = new ArrayList<OpenClass>();
	List<OpenClass> allList = new ArrayList<OpenClass>();
	OpenClassAdapter adapter;
	private EditText searchInput;
	MyApplication app;
	private TextView delPhoneView, peopleView, dateView;
	/**
	 * Receives results from loadData's callback: what 0 follows a successful load, which refilled
	 * displayList with every item, so a non-empty search text is applied again; what 1 carries a
	 * text in obj (server msg or exception message) for a toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				if (!TextUtils.isEmpty(searchInput.getText().toString())) {
					filterList(searchInput.getText().toString());
				}
				break;
			case 1:
				String ss = (String) msg.obj;
				Toast.makeText(TaskOpenClassAct.this, ss, Toast.LENGTH_LONG)
						.show();
				break;
			}

		}
	};
	private ListView listView;
	private SwipeToLoadLayout swipeLayout;

	/**
	 * loadData only enqueues the request, so this notifyDataSetChanged runs before new data
	 * arrives; the redraw with the new data comes from handler's what 0.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadData();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_task_open_class);
		app = (MyApplication) getApplicationContext();
		initViews();
		loadData();
		// Registered here and unregistered in onDestroy; senders must broadcast exactly this
		// action string.
		IntentFilter intentFilter = new IntentFilter("com.abc.android.OPEN_CLASS_REFRESH");
		registerReceiver(refreshReceiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}
	private void initViews() {
		searchInput = (EditText) this.findViewById(R.id.edittext);
		searchInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Filters on any editor action; returning false lets the default handling
						// of the action continue.
						filterList(searchInput.getText().toString());
						return false;
					}
				});
		searchInput.setOnKeyListener(keyListener);
		delPhoneView = (TextView) findViewById(R.id.delPhone);
		peopleView = (TextView) findViewById(R.id.open_class_people);
		dateView = (TextView) findViewById(R.id.open_class_date);
		listView = (ListView) findViewById(R.id.swipe_target);
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
		// The same "2" is passed as the "act" extra when a row is opened.
		adapter = new OpenClassAdapter(this, displayList, "2");
		listView.setAdapter(adapter);
		swipeLayout
				.setOnRefreshListener(new OnRefreshListener() {

					@Override
					public void onRefresh() {
						// allList is kept until the response arrives; the refresh indicator is
						// stopped at once rather than when the request finishes.
						displayList.clear();
						loadData();
						adapter.notifyDataSetChanged();
						swipeLayout.setRefreshing(false);
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TaskOpenClassAct.this,
						OpenClassDetailsAct.class);
				// position indexes displayList, the adapter's list, so it stays correct while a
				// filter is active; putExtra needs OpenClass to be Serializable or Parcelable.
				intent.putExtra("openclass", displayList.get(position));
				intent.putExtra("act", "2");
				startActivity(intent);
			}
		});

	}

	/**
	 * 按照搜索关键字显示
	 */
	private void filterList(String key) {
		// An empty key restores every item; otherwise an item stays when its trimmed title or
		// summary contains the key, case-sensitively, so "Math" matches " Math week " but not
		// "math".
		if (TextUtils.isEmpty(key)) {
			displayList.clear();
			displayList.addAll(allList);
		} else {
			displayList.clear();
			for (OpenClass item : allList) {
				String title = item.getTitle();
				String remark = item.getSummary();
				if (title.trim().contains(key) || remark.trim().contains(key)) {
					displayList.add(item);
				}
			}
		}
		if (adapter != null) {
			adapter.setOpenClasses(displayList);
		}
	}

	/**
	 * Consumes every Enter key event, down and up, and hides the soft keyboard if the input method
	 * is active; all other keys pass through.
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);
				}
				return true;
			}

			return false;
		}
	};

	/**
	 * Builds a new Retrofit client per call with the scalars converter, so the body arrives as a
	 * raw String. The command "open_class_list" and content are merged by putCond twice, once for
	 * the signature and once for the sent body, so both merges must give the same JSON for the
	 * signature to match.
	 */
	public void loadData() {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(app.getUrl().getApiUrl() + "/")
				.addConverterFactory(ScalarsConverterFactory.create()).build();
		ApiService apiService = retrofit.create(ApiService.class);

		RequestHelper requestHelper = new RequestHelper(app);
		JSONObject cmdJson = requestHelper.buildCmdRequest("open_class_list");
		// 生成请求数据体json
		JSONObject contentJson = requestHelper.buildJson("user_id", app
				.getUserInfo().getUserId(), "auth", "manager");
		// 生成签名
		String sign = requestHelper.computeSignature(requestHelper.putCond(cmdJson, contentJson));
		Call<String> call = apiService.getResponse(requestHelper.putCond(cmdJson, contentJson).toString(),
				requestHelper.getCurrentTime(), sign);
		call.enqueue(new retrofit2.Callback<String>() {
			@Override
			public void onResponse(Call<String> call,
					Response<String> response) {
				String result = response.body();
				try {
					JSONObject all = new JSONObject(result);
					// Only code "0" replaces the data; both lists are cleared and refilled with
					// the same OpenClass instances.
					if (JsonUtils.optString(all, "code").equals("0")) {
						displayList.clear();
						allList.clear();
						JSONArray results = JsonUtils.optJsonArray(all, "results");
						// Every field is copied as a string with JsonUtils.optString, and the
						// evaluation list and mList start empty.
						for (int t = 0; t < results.length(); t++) {
							JSONObject obj = results.getJSONObject(t);
							OpenClass openClass = new OpenClass();
							openClass.setOpen_class_id(JsonUtils.optString(obj,
									"open_class_id"));
							openClass
									.setCode_type(JsonUtils.optString(obj, "code_type"));
							openClass.setCode(JsonUtils.optString(obj, "code"));
							openClass.setTitle(JsonUtils.optString(obj, "title"));
							openClass
									.setSummary(JsonUtils.optString(obj, "summary"));
							openClass.setLevel(JsonUtils.optString(obj, "level"));
							openClass.setLevel_text(JsonUtils.optString(obj,
									"level_text"));
							openClass.setPrize(JsonUtils.optString(obj, "prize"));
							openClass.setTime_type(JsonUtils.optString(obj,
									"time_type"));
							openClass.setBegin_time_text(JsonUtils.optString(obj,
									"begin_time_text"));
							openClass.setEnd_time_text(JsonUtils.optString(obj,
									"end_time_text"));
							openClass.setBegin_time(JsonUtils.optString(obj,
									"begin_time"));
							openClass
									.setEnd_time(JsonUtils.optString(obj, "end_time"));
							openClass.setSign_begin_time(JsonUtils.optString(obj,
									"sign_begin_time"));
							openClass.setSign_end_time(JsonUtils.optString(obj,
									"sign_end_time"));
							openClass.setType(JsonUtils.optString(obj, "type"));
							openClass.setSchool_name(JsonUtils.optString(obj,
									"school_name"));
							openClass.setTeacher_name(JsonUtils.optString(obj,
									"teacher_name"));
							openClass.setRemark(JsonUtils.optString(obj, "remark"));
							openClass.setIsPass(JsonUtils.optString(obj, "IsPass"));
							openClass.setCourse_id(JsonUtils.optString(obj,
									"course_id"));
							openClass
									.setBegin_time_type_value(JsonUtils.optString(obj,
											"begin_time_type_value"));
							openClass.setTeaching_place_id(JsonUtils.optString(obj,
									"teaching_place_id"));
							openClass.setCourse_name(JsonUtils.optString(obj,
									"course_name"));
							openClass.setClass_name(JsonUtils.optString(obj,
									"class_name"));
							openClass.setPlace_name(JsonUtils.optString(obj,
									"place_name"));
							openClass.setWebapp_url(JsonUtils.optString(obj,
									"webapp_url"));
							openClass.setCreate_time(JsonUtils.optString(obj,
									"create_time"));
							openClass.setStatus(JsonUtils.optString(obj, "status"));
							openClass.setStatus_color(JsonUtils.optString(obj,
									"status_color"));
							openClass.setAuth_user_name(JsonUtils.optString(obj,
									"auth_user_name"));
							openClass.setAuth_time(JsonUtils.optString(obj,
									"auth_time"));
							openClass.setAuth_content(JsonUtils.optString(obj,
									"auth_content"));
							openClass.setCreate_user_name(JsonUtils.optString(obj,
									"create_user_name"));
							openClass.setIsEva(JsonUtils.optString(obj, "IsEva"));
							openClass
									.setClass_id(JsonUtils.optString(obj, "class_id"));
							openClass.setStatus_text(JsonUtils.optString(obj,
									"status_text"));
							openClass
									.setEvaluationList(new ArrayList<>());
							openClass.setmList(new ArrayList<>());
							displayList.add(openClass);
							allList.add(openClass);
						}
						Message message = new Message();
						message.what = 0;

						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = 1;
						message.obj = JsonUtils.optString(all, "msg");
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
				t.printStackTrace();
				Message message = new Message();
				message.what = 1;
				message.obj = t.getMessage();
				handler.sendMessage(message);
			}
		});

	}
}
