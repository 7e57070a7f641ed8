/*
 * Loads the current user's teaching evaluation results for the current school year and term, and
 * lists them in an expandable list, each with its classes. initViews sends one signed request
 * through Retrofit and parses the reply into the shared evaluations list, which the adapter
 * displays. The callbacks report back through a Handler that either refreshes the list, shows a
 * toast or reissues the request. The name and time headers sort the same list in place, with each
 * click reversing that column's order.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.EvaluationQuery;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.BanJi;
import melrator.xzd.ihere.com.Bean.EvaluationTeaching;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.EvaluationAdapter3;

public class NewEvaluationAct extends BaseActivity implements View.OnClickListener{

	TextView titleView;

	ExpandableListView listView;
	TextView hintView;
	private EvaluationAdapter3 adapter;
	/**
	 * Shared with the adapter. Filled by the response callback and sorted in place by onClick, so
	 * each change is followed by notifyDataSetChanged.
	 */
	private List<EvaluationTeaching> evaluations = new ArrayList<EvaluationTeaching>();
	MyApplication app;
	/**
	 * Applies callback results to the views. what 1 shows the list or the empty hint, what 2
	 * toasts the String in obj, and what 3 reruns the request.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// An empty reply shows the hint view and hides the list instead of showing an
				// empty list.
				if(evaluations.size() == 0){
					hintView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
				}else{
					hintView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				String s = (String)msg.obj;
				Toast.makeText(NewEvaluationAct.this, s, Toast.LENGTH_LONG).show();
				break;
				case 3:
					NewEvaluationAct.this.initViews();
					break;
			default:
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_new_evaluation);
		app= (MyApplication) getApplicationContext();
		bindListeners();
	}

	/**
	 * The adapter is attached before initViews runs, so the response handler always has an adapter
	 * to notify.
	 */
	private void bindListeners() {
		hintView=(TextView)findViewById(R.id.tishi);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("评教结果");

		nameSortView = (TextView) findViewById(R.id.name);
		nameSortView.setOnClickListener(this);
		timeSortView = (TextView) findViewById(R.id.time);
		timeSortView.setOnClickListener(this);
		listView= (ExpandableListView) findViewById(R.id.ev_lv);
		listView.setGroupIndicator(null);
		adapter=new EvaluationAdapter3(NewEvaluationAct.this, evaluations);
		listView.setAdapter(adapter);
		initViews();
	}
	/**
	 * Uses a scalars converter so the reply body arrives as a raw JSON string, which onResponse
	 * parses by hand.
	 */
	public void initViews(){
		try {
			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(app.getUrl().getApiUrl() + "/")
					.addConverterFactory(ScalarsConverterFactory.create())
					.build();
			ApiService apiService =retrofit.create(ApiService.class);
			//得到请求体对象
			RequestHelper requestHelper = new RequestHelper(app);
			JSONObject reqBody = requestHelper.buildCmdRequest("teaching_evaluation_list");
			JSONObject reqData = new JSONObject();
			reqData.put("school_year", app.getUserInfo().getCur_school_year());
			// The term and user id are appended to "" so they are sent as strings.
			reqData.put("school_term", app.getUserInfo().getCur_school_term()+"");
			reqData.put("user_id", app.getUserInfo().getUserId()+"");
			// The signature is computed over the command and condition objects combined by
			// putCond. The body actually sent comes from a second putCond call on the same two
			// objects.
			String sign = requestHelper.computeSignature(requestHelper.putCond(reqBody,reqData));
			Call<String> data = apiService.getResponse(requestHelper.putCond(reqBody,reqData).toString(),requestHelper.getCurrentTime(),sign);
			data.enqueue(new Callback<String>() {
				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					try {
						String result = response.body();
						JSONObject obj = new JSONObject(result);
						// A code of "0" means success. Any other code sends the reply's "msg" text
						// to the handler as a toast.
						if(JsonUtils.optString(obj, "code").equals("0")){
							JSONArray array = JsonUtils.optJsonArray(obj, "data");
							// Each entry becomes an EvaluationTeaching whose "classes" array
							// becomes its BanJi list. Entries are appended, so any earlier items
							// in evaluations remain.
							for(int i = 0 ; i < array.length();i++){
								JSONObject object = array.getJSONObject(i);
								EvaluationTeaching e = new EvaluationTeaching();
								e.setTime(JsonUtils.optString(object, "AddDate"));
								e.setSurveyName(JsonUtils.optString(object, "surveyName"));
								e.setProcess_id(JsonUtils.optString(object, "process_id"));
								e.setSchool_term(JsonUtils.optString(object, "school_term"));
								e.setSchool_year(JsonUtils.optString(object, "school_year"));
								JSONArray juArray = JsonUtils.optJsonArray(object, "classes");
								List<BanJi> mList = new ArrayList<BanJi>();
								for(int j = 0 ; j < juArray.length();j++){
									JSONObject eobject = juArray.getJSONObject(j);
									BanJi b = new BanJi();
									b.setClass_name(JsonUtils.optString(eobject, "class_name"));
									b.setGrade_id(JsonUtils.optString(eobject, "grade_id"));
									b.setClass_id(JsonUtils.optString(eobject, "class_id"));
									mList.add(b);
								}
								e.setmList(mList);
								evaluations.add(e);
							}
							// The view changes are left to the handler rather than made in the
							// callback.
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 2;
							msg.obj = JsonUtils.optString(obj, "msg");
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						msg.obj = e.getMessage();
						handler.sendMessage(msg);
					}
				}
				@Override
				public void onFailure(Call<String> call, Throwable t) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = t.getMessage();
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 2;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.name:
			// Order depends on nameSortOrder before the flip below. On the first click the flag is
			// 0, so names sort ascending and the flag becomes 1. On the next click names sort
			// descending and the flag returns to 0.
			Collections.sort(evaluations, new Comparator() {

				@Override
				public int compare(Object lhs, Object rhs) {
					return compareByName((EvaluationTeaching)lhs, (EvaluationTeaching)rhs);
				}
				public int compareByName(EvaluationTeaching stu1,EvaluationTeaching stu2){
					if(nameSortOrder == 1)
						return stu2.getSurveyName().compareTo(stu1.getSurveyName());
					else
						return stu1.getSurveyName().compareTo(stu2.getSurveyName());
				}
			});
			// The arrow drawn beside the name header follows the order just applied; setBounds is
			// needed because setCompoundDrawables draws nothing without bounds.
			Drawable drawable1;
			if (nameSortOrder == 1) {
				drawable1 = getResources().getDrawable(R.drawable.pai_xu_xia);// 下箭头
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				nameSortView.setCompoundDrawables(null, null, drawable1, null);
				nameSortOrder = 0;
			} else {
				drawable1 = getResources().getDrawable(R.drawable.pai_xu);// 上箭头
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				nameSortView.setCompoundDrawables(null, null, drawable1, null);
				nameSortOrder = 1;
			}
			// The other column gets the grey arrow and black text, and the active column turns
			// orangea.
			drawable1 = getResources().getDrawable(R.drawable.pai_xu_hui);// 灰色箭头
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
			timeSortView.setCompoundDrawables(null, null, drawable1, null);

			nameSortView.setTextColor(getResources().getColor(R.color.orangea));
			timeSortView.setTextColor(getResources().getColor(R.color.black));
			adapter.notifyDataSetChanged();

			break;
		case R.id.time:
			// Compares school_year followed by school_term as one string, so the order is plain
			// string order. With equal years, a term of "1" sorts before "2" when ascending. It
			// toggles through timeSortOrder in the same way as the name sort.
			Collections.sort(evaluations, new Comparator() {

				@Override
				public int compare(Object lhs, Object rhs) {
					return compareByTime((EvaluationTeaching)lhs, (EvaluationTeaching)rhs);
				}
				public int compareByTime(EvaluationTeaching stu1,EvaluationTeaching stu2){
					if(timeSortOrder == 1)
						return (stu2.getSchool_year()+stu2.getSchool_term()).compareTo(stu1.getSchool_year()+stu1.getSchool_term());
					else
						return (stu1.getSchool_year()+stu1.getSchool_term()).compareTo(stu2.getSchool_year()+stu2.getSchool_term());
				}
			});
			Drawable drawable;
			if (timeSortOrder == 1) {
				drawable = getResources().getDrawable(R.drawable.pai_xu_xia);// 下箭头
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				timeSortView.setCompoundDrawables(null, null, drawable, null);
				timeSortOrder = 0;
			} else {
				drawable = getResources().getDrawable(R.drawable.pai_xu);// 上箭头
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				timeSortView.setCompoundDrawables(null, null, drawable, null);
				timeSortOrder = 1;
			}
			// The name header is reset to the grey arrow so that only the time column shows an
			// active arrow.
			drawable = getResources().getDrawable(R.drawable.pai_xu_hui);// 灰色
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			nameSortView.setCompoundDrawables(null, null, drawable, null);

			timeSortView.setTextColor(getResources().getColor(R.color.orangea));
			nameSortView.setTextColor(getResources().getColor(R.color.black));
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	/**
	 * Each flag is 0 or 1 and belongs to one column. A click on one column leaves the other
	 * column's flag unchanged.
	 */
	int nameSortOrder = 0;
	int timeSortOrder = 0;
	TextView nameSortView;
	TextView timeSortView;

}
