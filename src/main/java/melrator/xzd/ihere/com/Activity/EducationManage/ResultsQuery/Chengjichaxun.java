/*
 * Shows, for one class and exam given in the intent, which students' score SMS messages were sent
 * and which were not, by querying "check_sms_status" with the current school year and term.
 * Loading runs through LoadTask on a new thread at start, on swipe refresh and on the refresh
 * button. The callback fills beanList with sent entries (flag 1) followed by unsent ones (flag 2)
 * and tells handler, which builds a new ScoreSmsAdapter and stops the progress indicators. Tapping
 * a row opens MsgAct with that entry.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ResultsQuery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration.MsgAct;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.ChengjiBean;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;

/**
 * 成绩短信
 */
public class Chengjichaxun extends BaseActivity {
	private ListView listView;

	/**
	 * Created in bindListeners, cleared before each reload and again in the callback before
	 * parsing.
	 */
	private List<ChengjiBean> beanList;
	private MyApplication app;

	/**
	 * One Runnable is reused; each reload starts a new Thread that runs it.
	 */
	private LoadTask loaderTask;
	private ProgressDialog progressDialog;

	TextView refreshButton;

	private ScoreSmsAdapter resultsAdapter;
	String beginDate, endDate;
	TextView examNameView;
	SwipeToLoadLayout swipeLayout;
	/**
	 * Case 1 sets the exam name, creates a new adapter with the intent ids and this handler,
	 * dismisses the dialog and stops refreshing; it is sent after success, parse errors and
	 * network failure alike. Case 3 toasts obj and turns the refresh animation back on after 500
	 * ms. Case 2 only toasts obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				examNameView.setText("考试名称:"
						+ getIntent().getStringExtra("stu_exam_name")
						+ "\n");
				resultsAdapter = new ScoreSmsAdapter(Chengjichaxun.this,
						beanList, getIntent().getStringExtra("class_id"),
						getIntent().getStringExtra("stu_exam_id"),
						handler);
				listView.setAdapter(resultsAdapter);
				progressDialog.dismiss();
				swipeLayout.setRefreshing(false);

				break;
			case 3:
				String s = (String) msg.obj;
				// This Handler is created inside handleMessage on the main thread, so the delayed
				// runnable also runs there.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						swipeLayout.setRefreshing(true);
					}
				}, 500);
				Toast.makeText(Chengjichaxun.this, "" + s, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				String ss = (String) msg.obj;
				Toast.makeText(Chengjichaxun.this, "" + ss, Toast.LENGTH_SHORT)
						.show();
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chengjirelsut);
		app = (MyApplication) getApplicationContext();
		app.addActivity(this);

		// The dialog shown here is dismissed only by handler case 1.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载数据中");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		// initViews2 runs before bindListeners creates beanList; its click listener reads beanList
		// only when clicked.
		initViews2();

		loaderTask = new LoadTask();
		new Thread(loaderTask).start();
		bindListeners();
	}

	private void bindListeners() {
		swipeLayout = (SwipeToLoadLayout) this.findViewById(R.id.swipeToLoadLayout);
		beanList = new ArrayList<ChengjiBean>();
		listView = (ListView) findViewById(R.id.swipe_target);
		swipeLayout
				.setOnRefreshListener(new OnRefreshListener() {

					@Override
					public void onRefresh() {
						// The list is cleared before each reload.
						beanList.clear();
						new Thread(loaderTask).start();
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Chengjichaxun.this, MsgAct.class);
				// The cast requires ChengjiBean to implement Serializable, otherwise it throws
				// ClassCastException.
				intent.putExtra("list", (Serializable) beanList.get(position));
				intent.putExtra("type", "0");
				startActivity(intent);

			}
		});
	}

	private void initViews2() {
		refreshButton = (TextView) findViewById(R.id.refreshs);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.show();
				beanList.clear();
				new Thread(loaderTask).start();
			}
		});
		beginDate = getIntent().getStringExtra("begin_date");
		endDate = getIntent().getStringExtra("end_date");
		examNameView = (TextView) findViewById(R.id.tvexamname);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("短信发送结果查询");
	}

	/**
	 * Builds and enqueues the status request; it runs on the loader thread and returns once the
	 * call is queued.
	 */
	private void initViews() {

		try {
			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(app.getUrl().getApiUrl() + "/")
					.addConverterFactory(ScalarsConverterFactory.create())
					.build();
			ApiService apiService = retrofit.create(ApiService.class);

			RequestHelper requestHelper = new RequestHelper(app);

			// 生成请求数据体json
			JSONObject contentJson = new JSONObject();

			contentJson
					.put("school_year", app.getUserInfo().getCur_school_year());
			contentJson
					.put("school_term", app.getUserInfo().getCur_school_term());
			contentJson.put("class_id", getIntent().getStringExtra("class_id"));
			contentJson.put("stu_exam_id", getIntent().getStringExtra("stu_exam_id"));
			contentJson.put("stu_exam_name", getIntent().getStringExtra("stu_exam_name"));

			// 生成签名
			String sign = requestHelper.computeSignature(requestHelper.putCond(
					requestHelper.buildCmdRequest("check_sms_status"), contentJson));
			Call<String> call = apiService.getResponse(requestHelper.putCond(
					requestHelper.buildCmdRequest("check_sms_status"), contentJson).toString(),
					requestHelper.getCurrentTime(), sign);
			call.enqueue(new retrofit2.Callback<String>() {

				@Override
				public void onResponse(Call<String> call,
									   Response<String> response) {
					try {
						beanList.clear();
						String responese = response.body();
						JSONObject jsonObject = new JSONObject(responese);
						// Expects data.have_send and data.no_have_send, each with a count string
						// and a students array; getJSONObject and getString throw on missing keys,
						// which sends the flow to the catch.
						JSONObject jsonObjectData=jsonObject.getJSONObject("data");
						JSONObject send = jsonObjectData.getJSONObject("have_send");
						JSONObject nosend = jsonObjectData.getJSONObject("no_have_send");
						String sendCount = send.getString("have_send_count");
						String nulSend = nosend.getString("no_have_send_count");
						// Students are read only when the count string is not "0"; for example
						// have_send_count "3" and no_have_send_count "0" give three beans with
						// flag 1.
						if (!"0".equals(sendCount)){
							JSONArray jsonArray=send.getJSONArray("students");
							for (int i=0; i<jsonArray.length();i++){
								JSONObject object=jsonArray.getJSONObject(i);
								String grade_student_id=object.getString("grade_student_id");
								String scoreForStudentId=object.getString("student_id");
								String otherscont=object.getString("sms_content");
								String mName=object.getString("student_name");
								String id=object.getString("id");
								ChengjiBean bean=new ChengjiBean(scoreForStudentId,grade_student_id,otherscont,mName,id,1);
								beanList.add(bean);
							}
						}

						if (!"0".equals(nulSend)){
							JSONArray jsonArray=nosend.getJSONArray("students");
							for (int i=0; i<jsonArray.length();i++){
								JSONObject object=jsonArray.getJSONObject(i);
								String grade_student_id=object.getString("grade_student_id");
								String scoreForStudentId=object.getString("student_id");
								String otherscont=object.getString("sms_content");
								String mName=object.getString("student_name");
								String id=object.getString("id");
								ChengjiBean bean=new ChengjiBean(scoreForStudentId,grade_student_id,otherscont,mName,id,2);
								beanList.add(bean);
							}
						}
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						Message message = new Message();
						message.what = 1;
						message.obj = e.getMessage();
						handler.sendMessage(message);
					}
				}

				@Override
				public void onFailure(Call<String> call,
									  Throwable t) {
					// Sends 1 to stop the dialog and refresh, then 2 so the failure text is
					// toasted.
					Message message = new Message();
					message.what = 1;
					message.obj = t.getMessage();
					handler.sendMessage(message);
					handler.obtainMessage(2, t.getMessage()).sendToTarget();
				}
			});
		} catch (Exception localException) {
		}
	}

	/**
	 * Only builds and enqueues the request off the main thread; the response is handled in the
	 * Retrofit callback.
	 */
	private class LoadTask implements Runnable {
		public void run() {
			initViews();
		}
	}
}
