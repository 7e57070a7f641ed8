/*
 * Shows the score list of one exam, course and class, so a teacher can choose which students'
 * parents get the score text message and then publish it. On start, and whenever the filter popup
 * changes the six option flags, bindListeners empties the shared students list and refills it from
 * the server; the handler then builds a fresh ScoreAdapter2 over it. The handler is also given to
 * the adapter and reacts to message 1 (toggle one student's SMS flag and sync it to the server)
 * and message 3 (open the leave-message screen, whose result is written back in onActivityResult).
 * The column headers re-sort the same list in place, each flipping its own order field. Publishing
 * sends the same filter flags, then passes the students whose flag is not "0" to ScoreJumpAct.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.AddClass;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.Bean.StudentExp;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.View.SmsFilterPopup;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.ScoreAdapter2;

//成绩短信发布
public class ReleaseAct extends BaseActivity implements View.OnClickListener {

	ListView listView;

	/**
	 * Rebuilt after every load and every sort rather than refreshed, so adapter code must not rely
	 * on keeping the same instance.
	 */
	ScoreAdapter2 adapter;

	AddClass addClass;
	Classes classes;
	Course course;  //选中的课程

	TextView classNameView;
	TextView courseNameView;
	LinearLayout nameLayout;
	LinearLayout expLayout;
	TextView paimingView;
	TextView numView;
	TextView liuyanView;
	TextView visibleView;
	TextView fabuView;
	TextView seeSmsView, smsEditView;

	LoadingDialog loadingDialog;

	/**
	 * Index of the row whose leave-message screen is open; set by message 3 and read back in
	 * onActivityResult.
	 */
	int selectedPosition;

	/**
	 * The one list shared by the adapter, the sorts and the publish step; it is cleared and
	 * refilled in place, never replaced, while loading.
	 */
	List<StudentExp> students = new ArrayList<>();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Nothing in this class posts what 1 or 3; those arrive through the handler passed to
			// ScoreAdapter2, with the row position in obj. 4 and 101 come from the load and toggle
			// callbacks.
			switch (msg.what) {
				case 1:
					// The position is an index into students in its current sort order.
					int position = (Integer) msg.obj;
					// Kept as a final reference so the callbacks undo the change on this same
					// student even if the list is re-sorted before the reply arrives.
					final StudentExp stu = students.get(position);
					// The flag is a string, "0" for off and anything else for on; any value other
					// than "0" becomes "0", so "1" and "2" both toggle to "0".
					if (students.get(position).getIsSMS().equals("0")) {
						students.get(position).setIsSMS("1");
					} else {
						students.get(position).setIsSMS("0");
					}
					// The new flag is shown before the server answers; each failure path below
					// flips it back.
					adapter.notifyDataSetChanged();
					//短信状态传到服务器
					retrofit2.Retrofit mRetrofit = new retrofit2.Retrofit.Builder()
							.baseUrl(ap.getUrl().getApiUrl() + "/")
							.addConverterFactory(ScalarsConverterFactory.create())
							.build();
					ApiService api = mRetrofit.create(ApiService.class);
					RequestHelper helper = new RequestHelper(ap);
					// Tells the server whether this student's result is visible to the parent,
					// sending the already-toggled value.
					JSONObject base = helper.buildCmdRequest("set_parent_visible");
					JSONObject params = helper.buildJson("stu_exam_id", students.get(position).getStu_exam_id(),
							"course_id", students.get(position).getCourse_id(), "grade_student_id", students.get(position).getGrade_student_id(),
							"parent_visible", students.get(position).getIsSMS());
					// The signature covers the merged command and parameters, and the same merged
					// object is sent as the request string together with the current time.
					String sign = helper.computeSignature(helper.putCond(base, params));
					api.getResponse(helper.putCond(base, params).toString(), helper.getCurrentTime(), sign)
							.enqueue(new retrofit2.Callback<String>() {

								@Override
								public void onResponse(Call<String> call, Response<String> response) {
									try {
										String json = response.body();
										JSONObject object = new JSONObject(json);
										// Any code other than "0" counts as a rejection: the
										// message is shown and the flag is flipped back.
										if (!object.getString("code").equals("0")) {
											String msg = object.getString("msg");
											Toast.makeText(ReleaseAct.this, msg, Toast.LENGTH_SHORT).show();
											// 服务器拒绝时恢复原状态
											if (stu.getIsSMS().equals("0")) {
												stu.setIsSMS("1");
											} else {
												stu.setIsSMS("0");
											}
											adapter.notifyDataSetChanged();
										}
									} catch (Exception e) {
										e.printStackTrace();
										// An unreadable reply also undoes the toggle, then posts
										// 101 so the error text appears as a toast.
										stu.setIsSMS(stu.getIsSMS().equals("0") ? "1" : "0");
										adapter.notifyDataSetChanged();

										Message message = new Message();
										message.what = 101;
										message.obj = e.getMessage();
										handler.sendMessage(message);
									}
								}

								@Override
								public void onFailure(Call<String> call, Throwable t) {
									t.printStackTrace();
									stu.setIsSMS(stu.getIsSMS().equals("0") ? "1" : "0");
									adapter.notifyDataSetChanged();

									Message message = new Message();
									message.what = 101;
									message.obj = t.getMessage();
									handler.sendMessage(message);
								}
							});
					break;
				case 3:
					// The row index is stored first because the result comes back later, through
					// onActivityResult.
					selectedPosition = (Integer) msg.obj;
					Intent intent = new Intent(ReleaseAct.this, LeaveMsgAct.class);
					intent.putExtra("stu", students.get(selectedPosition));
					startActivityForResult(intent, 0);
					break;
				case 4:
					// The reply to a list load: a new adapter over the refilled list, then the
					// loading dialog shown in onCreate is closed.
					adapter = new ScoreAdapter2(ReleaseAct.this, students, handler);
					listView.setAdapter(adapter);
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					break;
				case 101:
					// Error path used by both loading and toggling; the dialog is closed only if
					// it is still up, so this is harmless after the first load.
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					Toast.makeText(ReleaseAct.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Six flags, in order: school year, school term, class rank, highest score, minimum score and
	 * average. Both the list request and the publish request send them under the same keys; the
	 * filter popup swaps in a new array.
	 */
	String[] filterOptions = new String[]{"0", "0", "0", "0", "0", "0"};//参数

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 0 that carries data is applied, to the row stored in
		// selectedPosition.
		if (resultCode == 0 && data != null) {
			String comment = data.getStringExtra("comment");
			students.get(selectedPosition).setComment(comment);
			// Each returned comment is appended to the notice, so notice "A" with comment "B"
			// becomes "A,老师留言:B", and a second comment "C" gives "A,老师留言:B,老师留言:C".
			students.get(selectedPosition).setNotice(students.get(selectedPosition).getNotice() + ",老师留言" + ":" + comment);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each sort field holds 1 when the next tap on its header sorts descending and 0 when it sorts
	 * ascending; the tap flips the value after sorting, so taps alternate.
	 */
	int scoreSortOrder = 1;
	int rankSortOrder = 1;
	int nameSortOrder = 1;
	int seatSortOrder = 1;
	/**
	 * Filled only when publishing succeeds, with the students whose flag is not "0", and cleared
	 * first so repeated publishes do not add duplicates.
	 */
	List<StudentExp> smsRecipients = new ArrayList<>();
	int commentSortOrder = 1;
	int smsSortOrder = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_release);
		setTitleText("成绩短信发送");
		// These three extras must be present: classes and course are read right away below, and
		// all three go into every request and every screen opened from here, under the same keys.
		addClass = (AddClass) getIntent().getSerializableExtra("addClass");
		classes = (Classes) getIntent().getSerializableExtra("banji");
		course = (Course) getIntent().getSerializableExtra("course");

		listView = (ListView) findViewById(R.id.list);
		listView.setItemsCanFocus(true);

		classNameView = (TextView) findViewById(R.id.class_name);
		classNameView.setText(classes.getClass_name());
		courseNameView = (TextView) findViewById(R.id.course_name);
		courseNameView.setText(course.getCourse_name());
		nameLayout = (LinearLayout) findViewById(R.id.name);
		nameLayout.setOnClickListener(this);

		expLayout = (LinearLayout) findViewById(R.id.exp);
		expLayout.setOnClickListener(this);

		paimingView = (TextView) findViewById(R.id.paiming);
		paimingView.setOnClickListener(this);

		numView = (TextView) findViewById(R.id.num);
		numView.setOnClickListener(this);

		liuyanView = (TextView) findViewById(R.id.liuyan);
		liuyanView.setOnClickListener(this);

		visibleView = (TextView) findViewById(R.id.visible);
		visibleView.setOnClickListener(this);

		seeSmsView = (TextView) findViewById(R.id.see_sms);
		seeSmsView.setOnClickListener(this);

		smsEditView = (TextView) findViewById(R.id.sms_bianji);
		smsEditView.setOnClickListener(this);

		fabuView = (TextView) findViewById(R.id.fabu);
		fabuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initViews();
			}
		});

		// Shown before the first load; handler message 4 or 101 closes it.
		loadingDialog = new LoadingDialog(this, "数据加载中...");
		loadingDialog.show();
		// bindListeners is what loads the student list, despite its name.
		bindListeners();
	}

	/**
	 * initViews is what publishes the score messages, despite its name; the fabu button calls it.
	 */
	private void initViews() {
		retrofit2.Retrofit mRetrofit = new retrofit2.Retrofit.Builder()
				.baseUrl(ap.getUrl().getApiUrl() + "/")
				.addConverterFactory(ScalarsConverterFactory.create())
				.build();
		ApiService api = mRetrofit.create(ApiService.class);
		RequestHelper helper = new RequestHelper(ap);
		// Publishes the messages for this exam and course with the current filter flags, sending
		// the teacher and operator ids and the current school year and term.
		JSONObject base = helper.buildCmdRequest("send_stu_score_sms");
		JSONObject params = helper.buildJson("stu_exam_id", addClass.getStu_exam_id(), "teacher_id", ap.getUserInfo().getTeacher_id(),
				"oper_user_id", ap.getUserInfo().getUserId(),
				"school_year", ap.getUserInfo().getCur_school_year(), "school_term", ap.getUserInfo().getCur_school_term(),
				"course_id", course.getCourse_id(),"is_school_year",filterOptions[0],
				"is_school_term",filterOptions[1],"is_class_rank",filterOptions[2],
				"is_highest_score",filterOptions[3],"is_Minimum_score",filterOptions[4],"is_average",filterOptions[5]);
		String sign = helper.computeSignature(helper.putCond(base, params));
		api.getResponse(helper.putCond(base, params).toString(), helper.getCurrentTime(), sign)
				.enqueue(new retrofit2.Callback<String>() {

					@Override
					public void onResponse(Call<String> call, Response<String> response) {
						try {
							String json = response.body();
							JSONObject object = new JSONObject(json);
							// Recipients come from the local flags at this moment, which the
							// toggle requests have already synced one by one.
							if (object.getString("code").equals("0")) {
								smsRecipients.clear();
								for (int i=0;i<students.size();i++) {
									if (!students.get(i).getIsSMS().equals("0")) {
										smsRecipients.add(students.get(i));
									}
								}
								Intent intent = new Intent(ReleaseAct.this, ScoreJumpAct.class);
								// The ArrayList is sent as a Serializable extra, so the next
								// screen receives a copy, not this list.
								intent.putExtra("fa_list", (Serializable) smsRecipients);
								intent.putExtra("addClass", addClass);
								intent.putExtra("banji", classes);
								intent.putExtra("course", course);
								startActivity(intent);

							} else {
								String msg = object.getString("msg");
								Toast.makeText(ReleaseAct.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Call<String> call, Throwable t) {
						t.printStackTrace();
					}
				});

	}

	private void bindListeners() {
		// students is created with a value, so this branch always runs and the list is emptied in
		// place; the adapter is told right away so it does not keep showing stale rows while the
		// request is running.
		if (students != null) {
			students.removeAll(students);
			if (adapter != null) adapter.notifyDataSetChanged();
		} else {
			students = new ArrayList<>();
		}
		retrofit2.Retrofit mRetrofit = new retrofit2.Retrofit.Builder()
				.baseUrl(ap.getUrl().getApiUrl() + "/")
				.addConverterFactory(ScalarsConverterFactory.create())
				.build();
		ApiService api = mRetrofit.create(ApiService.class);
		RequestHelper helper = new RequestHelper(ap);
		// Fetches the ranked score rows for this exam, course and grade, using the same six filter
		// flags as publishing.
		JSONObject base = helper.buildCmdRequest("get_score_paiming_list");
		JSONObject params = helper.buildJson("stu_exam_id", addClass.getStu_exam_id(),
				"course_id", course.getCourse_id(), "grade_id", classes.getGrade_id(),
				"school_year", ap.getUserInfo().getCur_school_year(), "school_term", ap.getUserInfo().getCur_school_term(),
				"is_school_year",filterOptions[0],"is_school_term",filterOptions[1],
				"is_class_rank",filterOptions[2],"is_highest_score",filterOptions[3],
				"is_Minimum_score",filterOptions[4],"is_average",filterOptions[5]);
		String sign = helper.computeSignature(helper.putCond(base, params));
		api.getResponse(helper.putCond(base, params).toString(), helper.getCurrentTime(), sign)
				.enqueue(new retrofit2.Callback<String>() {

					@Override
					public void onResponse(Call<String> call, Response<String> response) {
						try {
							String json = response.body();
							JSONObject object = new JSONObject(json);
							if (object.getString("code").equals("0")) {
									// An empty "analyse" means the analysis has not been run yet,
									// so the screen closes instead of showing rows. A non-"0" code
									// leaves the list empty and shows the server message.
									String preseve = object.getString("analyse");
								if (preseve.equals("")){
									Toast.makeText(ReleaseAct.this, "请先进行成绩分析，再进行成绩发布", Toast.LENGTH_SHORT).show();
									loadingDialog.dismiss();
									finish();
								}else{
									// Each row reads its fields with getString, so a missing key
									// throws, skips the rest and ends up in the 101 error path
									// with the rows added so far left in the list.
									JSONArray jsonArray = object.getJSONArray("data");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject object1 = jsonArray.getJSONObject(i);
										StudentExp studentExp = new StudentExp();
										// Every row carries the whole analyse text, plus the exam,
										// course and class ids from the intent extras, which the
										// toggle request later reads back.
										studentExp.setResults(preseve);
										studentExp.setStudent_name(object1.getString("student_name"));
										studentExp.setIsSMS(object1.getString("isSMS"));
										studentExp.setSeat_no(object1.getString("seat_no"));
										studentExp.setGrade_student_id(object1.getString("grade_student_id"));
										studentExp.setScore(object1.getString("score"));
										studentExp.setClass_rank(object1.getString("class_rank"));
										studentExp.setComment(object1.getString("comment"));
										studentExp.setNotice(object1.getString("notice"));
										studentExp.setStu_exam_id(addClass.getStu_exam_id());
										studentExp.setCourse_name(course.getCourse_name());
										studentExp.setCourse_id(course.getCourse_id());
										studentExp.setClass_name(classes.getClass_name());
										students.add(studentExp);
									}
									// The adapter is built in handler message 4 only after the
									// loop has filled the list.
									Message message = new Message();
									message.what = 4;
									handler.sendMessage(message);

								}

							} else {
								// optString gives an empty string when there is no msg, so the
								// toast may be blank.
								handler.obtainMessage(101, object.optString("msg")).sendToTarget();
							}

						} catch (Exception e) {
							e.printStackTrace();
							handler.obtainMessage(101, e.getMessage()).sendToTarget();
						}
					}

					@Override
					public void onFailure(Call<String> call, Throwable t) {
						t.printStackTrace();
						handler.obtainMessage(101, t.getMessage()).sendToTarget();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backs_back:
				finish();
				break;
			case R.id.sms_bianji:
				final SmsFilterPopup popup = new SmsFilterPopup(
						ReleaseAct.this, filterOptions,addClass.getStu_exam_name());

				popup.setClippingEnabled(false);
				// The popup starts from the current flags and the exam name and is placed at the
				// bottom, centered, on the release_main view.
				popup.showAtLocation((View) findViewById(R.id.release_main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				popup.setListener(new SmsFilterPopup.FilterListener() {
					@Override
					public void onOptionsChanged(String[] options) {
						// The popup's array replaces filterOptions, so the next publish uses it
						// too; the list is then reloaded with the new flags.
						filterOptions = options;
						bindListeners();
						popup.dismiss();
					}
				});
				break;
			case R.id.see_sms:
				//跳转到短信明细
				Intent intent = new Intent(this, SMSSeeAct.class);
				intent.putExtra("addClass", addClass);
				intent.putExtra("banji", classes);
				intent.putExtra("course", course);
				startActivity(intent);
				break;

			case R.id.name: //排序
				// The sorts act on the shared list in place, so later handler positions and
				// selectedPosition refer to the new order.
				Collections.sort(students, new Comparator() {
					public int compare(Object arg0, Object arg1) {
						StudentExp user1 = (StudentExp) arg0;
						StudentExp user2 = (StudentExp) arg1;
						return compareStudents(user1, user2);
					}
					public int compareStudents(StudentExp user1, StudentExp user2) {
						// With order 1 the arguments are swapped, so names sort in descending
						// string order; order 0 is ascending.
						if (nameSortOrder == 1) {
							return user2.getStudent_name().compareTo(user1.getStudent_name());
						} else {
							return user1.getStudent_name().compareTo(user2.getStudent_name());
						}
					}

				});

				if (nameSortOrder == 1) {
					nameSortOrder = 0;
				} else {
					nameSortOrder = 1;
				}
				// A new adapter is set, not notified, which also puts the list back to its first
				// row.
				adapter = new ScoreAdapter2(ReleaseAct.this, students, handler);
				listView.setAdapter(adapter);
				break;
			case R.id.exp:
				Collections.sort(students, new Comparator() {
					public int compare(Object arg0, Object arg1) {
						StudentExp user1 = (StudentExp) arg0;
						StudentExp user2 = (StudentExp) arg1;
						return compareStudents(user1, user2);
					}
					public int compareStudents(StudentExp user1, StudentExp user2) {
						if (scoreSortOrder == 1) {
							// Scores are parsed as doubles, so every score must be a number; order
							// 1 gives the highest score first.
							return Double.compare(Double.parseDouble(user2.getScore()), Double.parseDouble(user1.getScore()));
						} else {
							return Double.compare(Double.parseDouble(user1.getScore()), Double.parseDouble(user2.getScore()));
						}
					}

				});
				if (scoreSortOrder == 1) {
					scoreSortOrder = 0;
				} else {
					scoreSortOrder = 1;
				}
				adapter = new ScoreAdapter2(ReleaseAct.this, students, handler);
				listView.setAdapter(adapter);
				break;

			case R.id.paiming:
				Collections.sort(students, new Comparator() {
					public int compare(Object arg0, Object arg1) {
						StudentExp user1 = (StudentExp) arg0;
						StudentExp user2 = (StudentExp) arg1;
						return compareStudents(user1, user2);
					}
					public int compareStudents(StudentExp user1, StudentExp user2) {
						if (rankSortOrder == 1) {
							// Ranks must parse as integers; order 1 puts the largest rank number
							// first, for example ranks 1, 5, 3 become 5, 3, 1.
							return Integer.parseInt(user2.getClass_rank()) - Integer.parseInt(user1.getClass_rank());
						} else {
							return Integer.parseInt(user1.getClass_rank()) - Integer.parseInt(user2.getClass_rank());
						}
					}

				});
				if (rankSortOrder == 1) {
					rankSortOrder = 0;
				} else {
					rankSortOrder = 1;
				}
				adapter = new ScoreAdapter2(ReleaseAct.this, students, handler);
				listView.setAdapter(adapter);

				break;
			case R.id.num:
				Collections.sort(students, new Comparator() {
					public int compare(Object arg0, Object arg1) {
						StudentExp user1 = (StudentExp) arg0;
						StudentExp user2 = (StudentExp) arg1;
						return compareStudents(user1, user2);
					}
					public int compareStudents(StudentExp user1, StudentExp user2) {
						if (seatSortOrder == 1) {
							// Rows with an empty seat number sort after all numbered rows.
							if (user2.getSeat_no().equals("") || user1.getSeat_no().equals("")) {
								return Boolean.compare(user1.getSeat_no().equals(""), user2.getSeat_no().equals(""));
							} else {
								// In descending order, seats "12", "3" and "" come out as 12, 3,
								// then the empty seat.
								return Integer.parseInt(user2.getSeat_no()) - Integer.parseInt(user1.getSeat_no());
							}
						} else {
							if (user1.getSeat_no().equals("") || user2.getSeat_no().equals("")) {
								return Boolean.compare(user1.getSeat_no().equals(""), user2.getSeat_no().equals(""));
							} else {
								return Integer.parseInt(user1.getSeat_no()) - Integer.parseInt(user2.getSeat_no());
							}
						}
					}

				});
				if (seatSortOrder == 1) {
					seatSortOrder = 0;
				} else {
					seatSortOrder = 1;
				}
				adapter = new ScoreAdapter2(ReleaseAct.this, students, handler);
				listView.setAdapter(adapter);

				break;
			case R.id.liuyan:
				Collections.sort(students, new Comparator() {
					public int compare(Object arg0, Object arg1) {
						StudentExp user1 = (StudentExp) arg0;
						StudentExp user2 = (StudentExp) arg1;
						return compareStudents(user1, user2);
					}
					public int compareStudents(StudentExp user1, StudentExp user2) {
						if (commentSortOrder == 1) {
							// Comments are compared as strings, so each student needs a non-null
							// comment; order 1 is descending.
							return user2.getComment().compareTo(user1.getComment());
						} else {
							return user1.getComment().compareTo(user2.getComment());
						}
					}

				});
				if (commentSortOrder == 1) {
					commentSortOrder = 0;
				} else {
					commentSortOrder = 1;
				}
				adapter = new ScoreAdapter2(ReleaseAct.this, students, handler);
				listView.setAdapter(adapter);


				break;
			case R.id.visible:
				Collections.sort(students, new Comparator() {
					public int compare(Object arg0, Object arg1) {
						StudentExp user1 = (StudentExp) arg0;
						StudentExp user2 = (StudentExp) arg1;
						return compareStudents(user1, user2);
					}
					public int compareStudents(StudentExp user1, StudentExp user2) {
						if (smsSortOrder == 1) {
							// Flags are parsed as integers, so order 1 puts students whose flag is
							// "1" before those whose flag is "0", and order 0 does the reverse.
							return Integer.parseInt(user2.getIsSMS())-Integer.parseInt(user1.getIsSMS());
						} else {
							return Integer.parseInt(user1.getIsSMS())-Integer.parseInt(user2.getIsSMS());
						}
					}

				});
				if (smsSortOrder == 1) {
					smsSortOrder = 0;
				} else {
					smsSortOrder = 1;
				}
				adapter = new ScoreAdapter2(ReleaseAct.this, students, handler);
				listView.setAdapter(adapter);

				break;
		}
	}
}
