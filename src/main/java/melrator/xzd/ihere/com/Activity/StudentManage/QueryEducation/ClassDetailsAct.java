/*
 * Shows one class's evaluation records for a single detail item, lets the user search them by
 * student name, sort them by any of three columns, and scan a QR code to open a student's details.
 * onCreate reads the intent extras, bindListeners wires the views and the adapter over
 * displayDetails, and initViews sends a signed request whose callback fills both record lists and
 * the score totals. The callback then posts message 0 or 1 to the handler, which refreshes the
 * list and summary and dismisses the loading dialog. The two lists, the two sums and the three
 * sort flags are shared by the callbacks, the search and the sort clicks.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.QueryEducation;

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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.ClassDetails;
import melrator.xzd.ihere.com.Bean.Education;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.PermissionUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.SettingDialog;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;
import melrator.xzd.ihere.com.adapter.ClassDetailsAdapter2;

public class ClassDetailsAct extends BaseActivity implements View.OnClickListener {

	ListView listView;
	ClassDetailsAdapter2 adapter;
	TextView tongjiText;
	TextView studentNameText;
	TextView projectText;
	TextView scoreText;
	ImageView qrCodeView;
	EditText searchEdit;
	LoadingDialog loadingDialog;
	List<ClassDetails> allDetails = new ArrayList<ClassDetails>();// 存放所有原始数据
	/**
	 * The adapter draws this list, so search and sorting change it in place with clear, add and
	 * sort. It holds the same ClassDetails objects as allDetails, not copies.
	 */
	List<ClassDetails> displayDetails = new ArrayList<ClassDetails>();// 存放搜索结果
	Education education;
	/**
	 * Records above zero add to positiveScoreSum; zero and negative records add to
	 * negativeScoreSum. For example, scores +3, -2 and 0 give 3/-2.
	 */
	int positiveScoreSum = 0;
	int negativeScoreSum = 0;
	/**
	 * Created as a field on the activity's main thread, so the work below runs on that thread.
	 * Message 0 means the load succeeded; message 1 carries an error text in obj to show as a
	 * toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();

				// The count comes from allDetails, so the summary does not change when a search
				// narrows the list.
				tongjiText.setText("考评人次  " + allDetails.size() + "  " + "正向分/负向分  "
						+ positiveScoreSum + "/" + negativeScoreSum);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 1: {
				// 加载数据失败
				adapter.notifyDataSetChanged();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String message = (String) msg.obj;
				Toast toast = Toast.makeText(ClassDetailsAct.this, message,
						Toast.LENGTH_LONG);
				toast.show();
				break;
			}

			}
		}
	};
	/**
	 * timeType 1 fills startWeek and endWeek, and 2 fills startTime and endTime. Any other value
	 * leaves all four null and sends no time range.
	 */
	String detailId;
	int timeType;
	String startWeek;
	String endWeek;
	String startTime;
	String endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_class_details);

		// bindListeners reads the class name from education, so this extra must be present before
		// that call.
		education = (Education) getIntent().getSerializableExtra("education");
		detailId = getIntent().getStringExtra("detail_id");
		timeType = getIntent().getIntExtra("time_num", 0);
		if (timeType == 1) {
			startWeek = getIntent().getStringExtra("start_week");
			endWeek = getIntent().getStringExtra("end_week");
		} else if (timeType == 2) {
			startTime = getIntent().getStringExtra("start_time");
			endTime = getIntent().getStringExtra("end_time");
		}
		// Must run before initViews and before any response arrives, because the handler uses
		// adapter, tongjiText and loadingDialog.
		bindListeners();
		loadingDialog = new LoadingDialog(this, "数据加载中...");
		loadingDialog.show();
		initViews();
	}

	private void initViews() {
		// The trailing slash is added because Retrofit requires a base URL that ends in "/".
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(ap.getUrl().getApiUrl() + "/")
				.addConverterFactory(ScalarsConverterFactory.create()).build();
		ApiService apiService = retrofit.create(ApiService.class);
		RequestHelper requestHelper = new RequestHelper(ap);

		JSONObject cmd = requestHelper.buildCmdRequest("get_class_dy_detail");

		JSONObject cond = requestHelper.buildJson("school_year", ap.getUserInfo().getCur_school_year(), "school_term", ap.getUserInfo().getCur_school_term(),
				"class_id", education.getClass_id(), "detail_id", detailId);
		try {
			// Both the week range and the time range go to the server under the same start_time
			// and end_time keys; timeType only picks the source fields.
			if (timeType == 1) {
				cond.put("start_time", startWeek);
				cond.put("end_time", endWeek);
			} else if (timeType == 2) {
				cond.put("start_time", startTime);
				cond.put("end_time", endTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONObject page = new JSONObject();
		try {
			// Only the first page, with at most 60 rows, is requested, so allDetails never holds
			// more than that.
			page.put("limit", "60");
			page.put("pageIdx", "1");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The body passed to getResponse is rebuilt from the same cmd, cond and page, so it
		// matches the text the signature was computed over.
		String signature = requestHelper.computeSignature(requestHelper
				.putPage(requestHelper.putCond(cmd, cond), page));

		Call<String> call = apiService.getResponse(requestHelper.putPage(
				requestHelper.putCond(cmd, cond), page).toString(),
				requestHelper.getCurrentTime(), signature);
		call.enqueue(new retrofit2.Callback<String>() {

			@Override
			public void onResponse(Call<String> call,
					Response<String> response) {
				try {
					// A null or non-JSON body throws here and is reported through message 1 by the
					// catch below.
					String s = response.body();
					JSONObject json = new JSONObject(s);
					String code = JsonUtils.optString(json, "code");
					if (code.equals("0")) {
						JSONArray records = JsonUtils.optJsonArray(json,
								"results");
						for (int i = 0; i < records.length(); i++) {
							JSONObject record = records.getJSONObject(i);
							ClassDetails cd = new ClassDetails();
							cd.setStudent_name(JsonUtils.optString(record,
									"student_name"));
							cd.setStudent_id(JsonUtils.optString(record,
									"student_id"));
							cd.setXnxq(JsonUtils.optString(record, "xnxq"));
							cd.setDspName(JsonUtils.optString(record, "dspName"));
							cd.setJiajianfen(JsonUtils
									.optString(record, "jiajianfen"));
							cd.setClass_name(education.getClass_name());
							// jiajianfen must parse as an integer. A non-numeric value throws into
							// the catch; the rows added before it stay in both lists while message
							// 1 is sent.
							if (Integer.parseInt(JsonUtils.optString(record,
									"jiajianfen")) > 0) {
								positiveScoreSum += Integer.parseInt(JsonUtils
										.optString(record, "jiajianfen"));
							} else {
								negativeScoreSum += Integer.parseInt(JsonUtils
										.optString(record, "jiajianfen"));
							}
							// The same object goes into both lists, so sorting or filtering
							// displayDetails never loses a record from allDetails.
							allDetails.add(cd);
							displayDetails.add(cd);
						}
						Message m = new Message();
						m.what = 0;
						handler.sendMessage(m);

					} else {
						Message m = new Message();
						m.what = 1;
						m.obj = JsonUtils.optString(json, "msg");
						handler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = 1;
					m.obj = e.getMessage();
					handler.sendMessage(m);
				}

			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				t.printStackTrace();
				Message m = new Message();
				m.what = 1;
				m.obj = t.getMessage();
				handler.sendMessage(m);
			}
		});

	}

	private void bindListeners() {
		setTitleText(education.getClass_name());
		studentNameText = (TextView) findViewById(R.id.student_name);
		studentNameText.setOnClickListener(this);

		projectText = (TextView) findViewById(R.id.project);
		projectText.setOnClickListener(this);

		scoreText = (TextView) findViewById(R.id.score);
		scoreText.setOnClickListener(this);

		qrCodeView = (ImageView) findViewById(R.id.erweima);
		qrCodeView.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.edittext);
		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Only the keyboard's search action runs the filter; any other editor
						// action shows a prompt. Returning false lets the default handling
						// continue.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							filterStudents(searchEdit.getText().toString());
						} else {
							Toast toast = Toast.makeText(ClassDetailsAct.this,
									"请输入搜索关键字!!!", Toast.LENGTH_LONG);
							toast.show();
						}
						return false;
					}
				});

		// 为EditText绑定回车键，回车时隐藏软键盘
		searchEdit.setOnKeyListener(enterKeyListener);

		listView = (ListView) findViewById(R.id.listView1);
		adapter = new ClassDetailsAdapter2(this, displayDetails);
		listView.setAdapter(adapter);
		tongjiText = (TextView) findViewById(R.id.tongji_text);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ClassDetailsAct.this,
						StudentDetailsAct.class);
				// position indexes displayDetails, the list the adapter shows, so it follows the
				// current filter and sort.
				intent.putExtra("student", displayDetails.get(position));
				startActivity(intent);

			}
		});
	}

	// / 执行学生搜索的过滤的方法
	private void filterStudents(String key) {
		// Rebuilds the shown list from allDetails in load order, so any earlier column sort is
		// lost. The match is a case-sensitive substring test on the trimmed name; for example, the
		// key "Li" keeps "Li Ming". An empty key restores every record.
		displayDetails.clear();
		if (!TextUtils.isEmpty(key)) {
			for (ClassDetails s : allDetails) {
				if (s.getStudent_name().trim().contains(key)) {
					displayDetails.add(s);
				}
			}
		} else {
			displayDetails.addAll(allDetails);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	// 在搜索输入框捕获回车事件，并隐藏软键盘
	private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Returns true for Enter, consuming both the key-down and key-up events. Other keys
			// return false and pass through to the EditText.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager imm = (InputMethodManager) ClassDetailsAct.this
						.getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				return true;
			}
			return false;
		}
	};

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.back) {
			this.finish();
		} else if (viewId == R.id.erweima) {
			// Without camera permission, a dialog offers to open the app's permission settings
			// instead of starting the scanner.
			if (PermissionUtils.hasCameraPermission()) {
				// Request code 306 is matched in onActivityResult, together with result code 307
				// from the scanner.
				startActivityForResult(
						new Intent(ClassDetailsAct.this, CaptureActivity.class)
								.putExtra("name", "扫码"), 306);
			} else {
				final SettingDialog dialog = new SettingDialog(this, "提示",
						"没相机权限，请到应用程序权限管理开启权限", "去设置", "取消");
				dialog.show();
				dialog.setSureListener(new SettingDialog.OnSureListener() {
					@Override
					public void onSure() {
						PermissionUtils.gotoPermission(ClassDetailsAct.this);
					}
				});
				dialog.setCancelListener(new SettingDialog.OnCancelListener() {
					@Override
					public void onCancel() {
						dialog.dismiss();
					}
				});
			}
		} else if (viewId == R.id.student_name) {
			// Each column keeps its own flag. A flag of 0 sorts ascending and sets it to 1; a flag
			// of 1 sorts descending and resets it to 0. The chosen column turns orange, and the
			// other two get the grey icon and black text.
			Collections.sort(displayDetails, new Comparator() {
				@Override
				public int compare(final Object o1, final Object o2) {
					return this.compareByName((ClassDetails) o1,
							(ClassDetails) o2);
				}

				public int compareByName(final ClassDetails c1,
						final ClassDetails c2) {
					if (studentNameSortOrder == 1) {
						// String.compareTo orders by UTF-16 code units, not by locale collation.
						return c2.getStudent_name().compareTo(
								c1.getStudent_name());
					}
					return c1.getStudent_name().compareTo(c2.getStudent_name());
				}
			});
			Drawable nowDrawable;
			// After a descending sort the column shows pai_xu_xia; after an ascending sort it
			// shows pai_xu.
			if (studentNameSortOrder == 1) {
				nowDrawable = getResources().getDrawable(R.drawable.pai_xu_xia);
				nowDrawable.setBounds(0, 0, nowDrawable.getMinimumWidth(),
						nowDrawable.getMinimumHeight());
				studentNameText.setCompoundDrawables(null, null, nowDrawable,
						null);
				studentNameSortOrder = 0;
			} else {
				nowDrawable = getResources().getDrawable(R.drawable.pai_xu);
				nowDrawable.setBounds(0, 0, nowDrawable.getMinimumWidth(),
						nowDrawable.getMinimumHeight());
				studentNameText.setCompoundDrawables(null, null, nowDrawable,
						null);
				studentNameSortOrder = 1;
			}
			// One drawable instance with fixed bounds is shared by both inactive column headers.
			Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			projectText.setCompoundDrawables(null, null, drawable, null);
			scoreText.setCompoundDrawables(null, null, drawable, null);

			studentNameText.setTextColor(getResources().getColor(R.color.orangea));
			projectText.setTextColor(getResources().getColor(R.color.black));
			scoreText.setTextColor(getResources().getColor(R.color.black));
			adapter.notifyDataSetChanged();
		} else if (viewId == R.id.project) {
			Collections.sort(displayDetails, new Comparator() {
				@Override
				public int compare(final Object o1, final Object o2) {
					return this.compareByProject((ClassDetails) o1,
							(ClassDetails) o2);
				}

				public int compareByProject(final ClassDetails c1,
						final ClassDetails c2) {
					// Orders by the item name from dspName, using the same toggle and header
					// styling as the name column.
					if (projectSortOrder == 1) {
						return c2.getDspName().compareTo(c1.getDspName());
					}
					return c1.getDspName().compareTo(c2.getDspName());
				}
			});
			Drawable nowDrawable;
			if (projectSortOrder == 1) {
				nowDrawable = getResources().getDrawable(R.drawable.pai_xu_xia);
				nowDrawable.setBounds(0, 0, nowDrawable.getMinimumWidth(), nowDrawable.getMinimumHeight());
				projectText.setCompoundDrawables(null, null, nowDrawable, null);
				projectSortOrder = 0;
			} else {
				nowDrawable = getResources().getDrawable(R.drawable.pai_xu);
				nowDrawable.setBounds(0, 0, nowDrawable.getMinimumWidth(), nowDrawable.getMinimumHeight());
				projectText.setCompoundDrawables(null, null, nowDrawable, null);
				projectSortOrder = 1;
			}
			Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			studentNameText.setCompoundDrawables(null, null, drawable, null);
			scoreText.setCompoundDrawables(null, null, drawable, null);
			projectText.setTextColor(getResources().getColor(R.color.orangea));
			studentNameText.setTextColor(getResources().getColor(R.color.black));
			scoreText.setTextColor(getResources().getColor(R.color.black));
			adapter.notifyDataSetChanged();
		} else if (viewId == R.id.score) {
			Collections.sort(displayDetails, new Comparator() {
				@Override
				public int compare(final Object o1, final Object o2) {
					return this.compareByScore((ClassDetails) o1,
							(ClassDetails) o2);
				}

				public int compareByScore(final ClassDetails c1,
						final ClassDetails c2) {
					// Compares the parsed integer scores. For example, with 3 and -2, ascending
					// order gives -2 then 3, and the next click reverses it.
					if (scoreSortOrder == 1) {
						return Integer.parseInt(c2.getJiajianfen())
								- Integer.parseInt(c1.getJiajianfen());
					}
					return Integer.parseInt(c1.getJiajianfen())
							- Integer.parseInt(c2.getJiajianfen());
				}
			});
			Drawable nowDrawable;
			if (scoreSortOrder == 1) {
				nowDrawable = getResources().getDrawable(R.drawable.pai_xu_xia);
				nowDrawable.setBounds(0, 0, nowDrawable.getMinimumWidth(),
						nowDrawable.getMinimumHeight());
				scoreText.setCompoundDrawables(null, null, nowDrawable, null);
				scoreSortOrder = 0;
			} else {
				nowDrawable = getResources().getDrawable(R.drawable.pai_xu);
				nowDrawable.setBounds(0, 0, nowDrawable.getMinimumWidth(),
						nowDrawable.getMinimumHeight());
				scoreText.setCompoundDrawables(null, null, nowDrawable, null);
				scoreSortOrder = 1;
			}
			Drawable drawable = getResources()
					.getDrawable(R.drawable.pai_xu_hui);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			projectText.setCompoundDrawables(null, null, drawable, null);
			studentNameText.setCompoundDrawables(null, null, drawable, null);
			scoreText
					.setTextColor(getResources().getColor(R.color.orangea));
			studentNameText.setTextColor(getResources().getColor(R.color.black));
			projectText.setTextColor(getResources().getColor(R.color.black));
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Sort direction flags read by the comparators in onClick; each flips between 0 and 1 on every
	 * click of its column.
	 */
	int studentNameSortOrder = 0;
	int projectSortOrder = 0;
	int scoreSortOrder = 0;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a scanner return with request code 306 and result code 307 is handled; the scanned
		// text comes in the "RESULT" extra.
		if (requestCode == 306 && resultCode == 307) {
			handleScanResult(data.getStringExtra("RESULT"));
		}
	}

	/**
	 * Sends the scanned text as key_word in a student_inside query for the current year and term.
	 * A record count of "0" shows an invalid-code toast. Otherwise the first row's student_id
	 * opens StudentDetailsAct with only that field set. No loading dialog is shown here; the
	 * handler dismisses one only if it is showing.
	 */
	public void handleScanResult(String result) {
		Retrofit retrofit = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/")
				.addConverterFactory(ScalarsConverterFactory.create()).build();
		ApiService apiService = retrofit.create(ApiService.class);
		RequestHelper requestHelper = new RequestHelper(ap);

		JSONObject cmd = requestHelper.buildDyCmdRequest("getData", "student_inside");

		JSONObject cond = requestHelper.buildJson("school_year", ap.getUserInfo().getCur_school_year(), "school_term", ap.getUserInfo().getCur_school_term(), "key_word", result);

		// This signature covers the command and conditions only; unlike the list request, no page
		// object is added.
		String signature = requestHelper.computeSignature(requestHelper.putCond(cmd, cond));

		Call<String> call = apiService.getResponse(requestHelper.putCond(cmd, cond).toString(), requestHelper.getCurrentTime(), signature);
		call.enqueue(new retrofit2.Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				try {
					String s = response.body();
					JSONObject json = new JSONObject(s);
					String code = JsonUtils.optString(json, "code");
					if (code.equals("0")) {
						JSONObject results = JsonUtils.optJsonObject(json, "results");
						String recordCount = JsonUtils.optString(results, "record_count");
						if (recordCount.equals("0")) {
							Message m = new Message();
							m.what = 1;
							m.obj="无效的二维码";
							handler.sendMessage(m);

						}else{
							// A fresh RequestHelper is created inside the callback; it hides the
							// outer one, which the callback does not use.
							RequestHelper requestHelper = new RequestHelper(ap);
							HashMap<String, Integer> indexMap = requestHelper.getColumnIndexMap(s);
							// Each row is parsed into the number of columns in indexMap. getCell
							// then reads row 0 by column name through that map.
							String[][] arr = requestHelper.parseRows(indexMap.size(), s);
							// If no rows come back even though the count is not "0", nothing is
							// shown and no message is sent.
							if (arr != null && arr.length > 0) {
								ClassDetails d = new ClassDetails();
								d.setStudent_id(requestHelper.getCell(indexMap, arr, 0, "student_id"));
								Intent intent = new Intent(ClassDetailsAct.this,
										StudentDetailsAct.class);
								intent.putExtra("student", d);
								startActivity(intent);

							}
						}
					} else {
						// Any code other than "0" shows the server's msg text through the
						// handler's failure branch.
						Message m = new Message();
						m.what = 1;
						m.obj = JsonUtils.optString(json, "msg");
						handler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = 1;
					m.obj = e.getMessage();
					handler.sendMessage(m);
				}

			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				t.printStackTrace();
				// A network failure reports the throwable's message the same way as the list
				// request does.
				Message m = new Message();
				m.what = 1;
				m.obj = t.getMessage();
				handler.sendMessage(m);
			}
		});
	}
}
