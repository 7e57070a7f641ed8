/*
 * Composes a score notification text message, either for a whole class or for one student, shows
 * it in an edit box, and sends it to the server in pieces of at most 110 characters. onCreate
 * reads the intent extras and builds the preview text, and a text watcher keeps the fixed "内容:
 * " prefix in place while updating the part-count tip. Pressing send opens a confirm dialog, which
 * runs SmsSendThread on a new background thread. That thread builds the text for each recipient
 * and calls sendSms, which posts one signed Retrofit request per piece. Errors come back as toasts
 * through messageHandler, which runs on the main looper.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ResultsQuery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.CustomTextView;

public class SendMsgAct extends BaseActivity implements View.OnClickListener{

	EditText contentEdit;
	String className;
	TextView backButton2,titleText3;
	String examId,stuName,subjectText;
	MyApplication app;
	CustomTextView hintView;
	TextView contentHint,tipText,sendButton;
	private ProgressDialog progressDialog;
	/**
	 * Flags read by index: 0 is total score, 1 is class rank and 2 is grade rank. A value of "1"
	 * adds that item to the message.
	 */
	String[] typeFlags;
	/**
	 * Only the length matters here. In class mode the subject columns run from index 3 up to
	 * length minus 2.
	 */
	String[] fieldNames;
	String studentName,msgType;
	/**
	 * In class mode this holds one row per student. In single mode, row 1 holds the student's
	 * total and ranks, and each row from index 2 on supplies a name and a score that are appended.
	 */
	List<NewScoreResultAt.ScoreRow> contentList;
	/**
	 * Its subject score getters supply the label placed in front of each student's subject value
	 * in class mode.
	 */
	NewScoreResultAt.ScoreRow contentItem;
	/**
	 * Only onCreate uses this, to build the preview text.
	 */
	StringBuffer contentBuffer = new StringBuffer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_send_msg);
		app=(MyApplication)getApplicationContext();
		studentName=getIntent().getStringExtra("student_name");
		msgType=getIntent().getStringExtra("type");
		className=getIntent().getStringExtra("class_name");
		examId=getIntent().getStringExtra("stu_exam_id");
		stuName=getIntent().getStringExtra("stu_name");
		subjectText=getIntent().getStringExtra("kemu_text");
		typeFlags=getIntent().getStringArrayExtra("types");
		fieldNames=getIntent().getStringArrayExtra("fields");
		contentItem=(NewScoreResultAt.ScoreRow)getIntent().getSerializableExtra("content_text");
		contentList=(List<NewScoreResultAt.ScoreRow>) getIntent().getSerializableExtra("contentList");
		backButton2=(TextView)findViewById(R.id.fanhui);
		backButton2.setOnClickListener(this);
		titleText3=(TextView)findViewById(R.id.title);
		titleText3.setText("发送通知");
		sendButton=(TextView)findViewById(R.id.fasong);
		sendButton.setOnClickListener(this);
		hintView=(CustomTextView)findViewById(R.id.tishi_Custom);
		contentEdit=(EditText)findViewById(R.id.edt_content);
		contentHint=(TextView)findViewById(R.id.tvneirong);
		tipText=(TextView)findViewById(R.id.tishiss);
		if (msgType.equals("班级成绩")){
			hintView.setText("");
			hintView.appendDrawable(R.drawable.hint);
			hintView.append("班级:"+className+"  发送对象:"+contentList.size()+"人");
			// The class preview is a template: "xxx" stands for the student's name and each "*"
			// marks where that student's own value goes.
			contentBuffer.append("内容:     "+app.getSchool().getSchool_name()+"-xxx同学,"+stuName);
			if (typeFlags[0].equals("1")){
				contentBuffer.append("总分*,");
			}
			if (typeFlags[1].equals("1")){
				contentBuffer.append("班级排名*,");
			}
			if (typeFlags[2].equals("1")){
				contentBuffer.append("年段排名*,");
			}
			// A subject list such as "A,B," becomes "A*,B*,", so each subject gets a value marker.
			contentBuffer.append(subjectText.replace(",","*,"));
			// The last character is cut off and "。" is added. When the text ends with a comma,
			// this turns the trailing comma into the full stop.
			contentEdit.setText(contentBuffer.toString().substring(0,contentBuffer.toString().length()-1)+"。");
			contentHint.setVisibility(View.GONE);
			// The class template cannot be edited, because the real text is rebuilt per student in
			// SmsSendThread.
			contentEdit.setFocusable(false);
		}else{
			contentBuffer.append("内容:     "+app.getSchool().getSchool_name()+"-"+studentName+"同学,"+getIntent().getStringExtra("stu_name"));
			if (typeFlags[0].equals("1")){
				contentBuffer.append("总分"+contentList.get(1).getTotalScore()+",");
			}
			if (typeFlags[1].equals("1")){
				contentBuffer.append("班级排名"+contentList.get(1).getClassRank()+",");
			}
			if (typeFlags[2].equals("1")){
				// Removing ".00" turns "12.00%" into "12%". A rank that becomes "0%" is left out.
				if (!contentList.get(1).getGradeRank().replace(".00","").equals("0%")){
					contentBuffer.append("年段排名"+contentList.get(1).getGradeRank().replace(".00","")+",");
				}
			}
			// Rows before index 2 are skipped. Row 1 was read above for the total and ranks.
			for (int i=2;i<contentList.size();i++){
				contentBuffer.append(contentList.get(i).getName()+contentList.get(i).getTotalScore()+",");
			}
			// Every appended item ends with a comma, so the last one becomes "。".
			contentEdit.setText(contentBuffer.toString().substring(0,contentBuffer.toString().length()-1)+"。");
			contentHint.setVisibility(View.GONE);
		}
		// The part count is the text length minus 8, divided by 110 and rounded up. For example, a
		// length of 238 gives 230, which is 2 full parts plus 10 characters, so 3 parts.
		if (contentEdit.getText().toString().length()-8>110){
			int yuSize=(contentEdit.getText().toString().length()-8) % 110;
			int yShang=(contentEdit.getText().toString().length()-8) / 110;
			int count=yuSize!=0?yShang+1:yShang;
			tipText.setText("您当前的字数已超过110个字，系统将分"+count+"条发送本次考试信息。");
			tipText.setVisibility(View.VISIBLE);
		}else{
			tipText.setVisibility(View.GONE);
		}
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// If the user deletes into the prefix and the text gets shorter than 8, it is
				// reset to the bare prefix and the cursor moves to the end. That setText calls
				// this watcher again, and this time the prefix is found intact.
				if (contentEdit.getText().toString().length()<8){
					contentEdit.setText("内容:     ");
					contentEdit.setSelection(contentEdit.getText().toString().length());
				}
				// The hint is shown only while nothing follows the prefix.
				if (contentEdit.getText().toString().equals("内容:     ")){
					contentHint.setVisibility(View.VISIBLE);
				}else{
					contentHint.setVisibility(View.GONE);
				}
				// At this point the text is at least 8 characters long, so the substring cannot
				// fail. A damaged prefix is added again in front.
				if (!contentEdit.getText().toString().substring(0,8).equals("内容:     ")){
					contentEdit.setText("内容:     "+contentEdit.getText().toString());
				}
				// The same part count as in onCreate, recomputed after each edit.
				if (contentEdit.getText().toString().length()-8>110){
					int yshangSize=(contentEdit.getText().toString().length()-8) % 110;
					int yuShang=(contentEdit.getText().toString().length()-8) / 110;
					int count=yshangSize!=0?yuShang+1:yuShang;
					tipText.setText("您当前的字数已超过110个字，系统将分"+count+"条发送本次考试信息。");
					tipText.setVisibility(View.VISIBLE);
				}else{
					tipText.setVisibility(View.GONE);
				}
			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			// Both back ids simply close the screen.
			case R.id.back:
				finish();
				break;
			case R.id.fanhui:
				finish();
				break;
			case R.id.fasong:
				if (msgType.equals("班级成绩")){
					// With an empty class list, pressing send does nothing.
					if (contentList.size()!=0){
						AlertDialog.Builder builder=new AlertDialog.Builder(this);
						builder.setMessage("确认短信通知全班的家长吗？");
						builder.setTitle("提示");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								// The spinner is created before the thread starts, because
								// SmsSendThread dismisses it when it finishes.
								progressDialog = new ProgressDialog(SendMsgAct.this);
								progressDialog.setTitle("正在发送");
								progressDialog.setMessage("请稍候...");
								progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								progressDialog.show();
								// The runnable is wrapped in a plain Thread, so run executes off
								// the main thread.
								new Thread(new SmsSendThread(messageHandler)).start();
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
						builder.create().show();
					}
				}else{
					AlertDialog.Builder builder=new AlertDialog.Builder(this);
					builder.setMessage("确认短信通知"+studentName+"的家长吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							progressDialog = new ProgressDialog(SendMsgAct.this);
							progressDialog.setTitle("正在发送");
							progressDialog.setMessage("请稍候...");
							progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progressDialog.show();
							new Thread(new SmsSendThread(messageHandler)).start();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});
					builder.create().show();
				}

				break;

		}
	}
	/**
	 * Bound to the main looper, so the toasts posted from the Retrofit callbacks appear on the UI
	 * thread.
	 */
	Handler messageHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					// Case 1 expects an Exception in obj, and case 2 expects a String.
					Exception e=(Exception)msg.obj;
					Toast.makeText(SendMsgAct.this,"发生错误!"+e.getMessage().toString(),Toast.LENGTH_SHORT).show();
					break;
				case 2:
					String text=(String)msg.obj;
					Toast.makeText(SendMsgAct.this, ""+text, Toast.LENGTH_SHORT).show();
					break;
				// Case 200 closes the progress spinner.
				case 200:
					progressDialog.cancel();
					break;
			}
		};
	};
	/**
	 * 发送请求短信的线程
	 *
	 */
	public class SmsSendThread extends Thread {
		private Handler handler;
		public SmsSendThread(Handler handler){
			this.handler=handler;
		}
		@Override
		public void run() {
			// In class mode the message is rebuilt for each student from that student's row, and
			// the preview template is not used.
			if (msgType.equals("班级成绩")){
				for (int z=0;z<contentList.size();z++){
					StringBuffer subjectBuffer=new StringBuffer();
					NewScoreResultAt.ScoreRow bodyItem=contentList.get(z);
					subjectBuffer.append(bodyItem.getName() + "\u036C" + "同学," + stuName+",");
					if (typeFlags[0].equals("1")) {
						subjectBuffer.append("总分");
						// If a row has no total, its first subject score is used as the total.
						if (contentList.get(z).getTotalScore() == null){
							subjectBuffer.append(contentList.get(z).getSubjectScore1() + ",");
						}else{
							subjectBuffer.append(contentList.get(z).getTotalScore() + ",");
						}
					}
					if (typeFlags[1].equals("1")) {
						subjectBuffer.append("班级排名" + bodyItem.getClassRank() + ",");
					}
					if (typeFlags[2].equals("1")) {//年段排名
						if (!bodyItem.getGradeRank().replace(".00","").equals("0%")){
							subjectBuffer.append("年段排名"+bodyItem.getGradeRank().replace(".00","")+",");
						}
					}
					// Column y maps to subject getter y minus 2. For example, with 7 field names y
					// runs from 3 to 5, which covers subjects 1 to 3. Columns past 12 have no
					// branch and are skipped.
					for (int y = 3; y < fieldNames.length - 1; y++) {//各科成绩
						if (y == 3) {
							subjectBuffer.append(contentItem.getSubjectScore1());
							subjectBuffer.append(contentList.get(z).getSubjectScore1() + ",");
						}
						if (y == 4) {
							subjectBuffer.append(contentItem.getSubjectScore2());
							subjectBuffer.append(contentList.get(z).getSubjectScore2() + ",");
						}
						if (y == 5) {
							subjectBuffer.append(contentItem.getSubjectScore3());
							subjectBuffer.append(contentList.get(z).getSubjectScore3() + ",");
						}
						if (y == 6) {
							subjectBuffer.append(contentItem.getSubjectScore4());
							subjectBuffer.append(contentList.get(z).getSubjectScore4() + ",");
						}
						if (y == 7) {
							subjectBuffer.append(contentItem.getSubjectScore5());
							subjectBuffer.append(contentList.get(z).getSubjectScore5() + ",");
						}
						if (y == 8) {
							subjectBuffer.append(contentItem.getSubjectScore6());
							subjectBuffer.append(contentList.get(z).getSubjectScore6() + ",");
						}
						if (y == 9) {
							subjectBuffer.append(contentItem.getSubjectScore7());
							subjectBuffer.append(contentList.get(z).getSubjectScore7() + ",");
						}
						if (y == 10) {
							subjectBuffer.append(contentItem.getSubjectScore8());
							subjectBuffer.append(contentList.get(z).getSubjectScore8() + ",");
						}
						if (y == 11) {
							subjectBuffer.append(contentItem.getSubjectScore9());
							subjectBuffer.append(contentList.get(z).getSubjectScore9() + ",");
						}
						if (y == 12) {
							subjectBuffer.append(contentItem.getSubjectScore10());
							subjectBuffer.append(contentList.get(z).getSubjectScore10() + ",");
						}
					}
					try {
						// Charset names are matched case-insensitively, so "UTf-8" is read as
						// UTF-8.
						String allText=new String(subjectBuffer.toString().getBytes(),"UTf-8");
						// The class text has no "内容:" prefix, so the whole length counts when
						// splitting. For example, 230 characters are sent as 110, 110 and 10, each
						// piece tagged with this student's id.
						String allStr=allText.substring(0,allText.length()-1)+"。";
						int yushu=allStr.length()%110;
						int yuShang=allStr.length()/110;
						int size=yushu!=0?yuShang+1:yuShang;
						for (int x=0;x<size;x++){
							if (allStr.length()>110*(x+1)){
								sendSms(bodyItem.getStudentId(), allStr.substring(110 * x, 110 * (x+1)));
							} else {
								sendSms(bodyItem.getStudentId(), allStr.substring(110 * x, allStr.length()));
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// sendSms only queues its requests, so the spinner closes once every piece is
				// queued, not when the replies arrive.
				progressDialog.dismiss();
			}else{
				try {
					// Only the text after the "内容:     " prefix and the school name with its "-" is
					// sent. It goes out in 110-character pieces, so 250 characters become 110, 110 and 30.
					String editStr=contentEdit.getText().toString();
					String prefixStr="内容:     "+app.getSchool().getSchool_name()+"-";
					// If the user has edited the school name part, only the 8-character prefix is
					// stripped.
					String bodyStr=editStr.startsWith(prefixStr)?editStr.substring(prefixStr.length()):editStr.substring(8);
					String contentStr=new String(bodyStr.getBytes(),"UTf-8");
					int yushu=contentStr.length()%110;
					int yuShang=contentStr.length()/110;
					int size=yushu!=0?yuShang+1:yuShang;
					for (int y=0;y<size;y++){
						if (contentStr.length()>110*(y+1)){
							// The recipient is the single student whose id was passed in the
							// "student_id" extra.
							sendSms(getIntent().getStringExtra("student_id"), contentStr.substring(110 * y, 110 * (y + 1)));
						} else {
							sendSms(getIntent().getStringExtra("student_id"), contentStr.substring(110 * y, contentStr.length()));
						}
					}
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Sends one piece of the message. Each call builds its own Retrofit client, and the scalar
	 * converter returns the response body as a raw String.
	 */
	public void sendSms(String studentId,String msg){
		try {
			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(app.getUrl().getApiUrl() + "/")
					.addConverterFactory(ScalarsConverterFactory.create())
					.build();
			ApiService api = retrofit.create(ApiService.class);
			RequestHelper requestHelper = new RequestHelper(app);
			JSONObject mapData = new JSONObject();
			mapData.put("student_id", studentId);
			mapData.put("teacher_id", app.getUserInfo().getTeacher_id());
			mapData.put("school_year", app.getUserInfo().getCur_school_year());
			mapData.put("school_term", app.getUserInfo().getCur_school_term());
			mapData.put("sms_content", msg);
			mapData.put("oper_user_id", app.getUserInfo().getUserId());
			mapData.put("teacher_name",app.getUserInfo().getName());
			mapData.put("class_id",getIntent().getStringExtra("class_id"));
			mapData.put("stu_exam_id",examId);
			// The command is built twice from the same data, once to compute the signature and
			// once to send it, so the signature covers the same payload that is sent.
			String sign1 = requestHelper.computeSignature(requestHelper.putCond(requestHelper.buildCmdRequest("send_class_sms"), mapData));
			Call<String> call = api.getResponse(requestHelper.putCond(requestHelper.buildCmdRequest("send_class_sms"), mapData).toString(), requestHelper.getCurrentTime(), sign1);
			call.enqueue(new retrofit2.Callback<String>() {
				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					try {
						String res = response.body();
						JSONObject responseObject = new JSONObject(res);
						// A reply whose "code" is "0" counts as success and shows nothing. Any
						// other code shows the server's "msg" as a toast.
						if (!JsonUtils.optString(responseObject, "code").equals("0")) {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = JsonUtils.optString(responseObject, "msg");
							messageHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						// A body that is missing or is not JSON ends up here, and the user is
						// asked to try again.
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "请再操作一次";
						messageHandler.sendMessage(msg);
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Call<String> call, Throwable t) {
					// Network failures show the error text as a toast.
					Message msg = new Message();
					msg.what = 2;
					msg.obj = t.getMessage();
					messageHandler.sendMessage(msg);
				}
			});
		}catch (Exception e){

		}
	}
}
