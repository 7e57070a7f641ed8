/*
 * Shows one student's per-course scores and ranks for a single exam and lets a teacher go on to
 * send them by SMS. onCreate reads the exam, class and student from the Intent and calls
 * initViews. initViews posts a signed request to the API and, on success, fills rows with a header
 * row followed by one row per course, plus the course-name text, popup entries and subject slots
 * used later. bindListeners then hands rows to ScoreAdapter, which lays them out four cells per
 * row in the GridView. The edit and send buttons both ask the server whether the school's SMS
 * service is on before starting SendMsgAct with the collected data.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ResultsQuery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.ScoreUtil;
import melrator.xzd.ihere.com.Bean.YuLanClass;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.ClassPopupWindow;

/**
 * State is shared between onCreate, the score response and the button handlers. A button tapped
 * before the score response arrives sends rows, fields and the subject data as they stand at that
 * moment, so they may still be empty or null.
 */
public class NewScoreAct extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private ProgressDialog progressDialog; 
    /**
     * Once scores load, index 0 is the header row built from the titles array and indexes 1..n are
     * courses in server order. ScoreAdapter holds this same list object.
     */
    private List<NewScoreResultAt.ScoreRow> rows = new ArrayList<>();
    TextView sendButton;
	TextView editButton;
    /**
     * Display column keys. Null until a non-empty score response arrives; then it holds four
     * entries, whose count sets the cells per grid row and decides which cell shows the total.
     */
    String[] fields;
    private String gradeId;                  // 传入的年级ID
    private String stuExamId;                   //考试ID
    /**
     * Forwarded to SendMsgAct. The "" start value is overwritten in onCreate by the class_name
     * extra, which is null if the Intent lacks it.
     */
    private String className = "";
    /**
     * Starts as the exam name from stu_exam; both popup callbacks replace it with the value
     * returned by the popup.
     */
    private String stuName;
	LinearLayout sendLayout;
    ScoreAdapter adapter;
    String studentId;
    /**
     * Exam passed in as a Serializable extra. onCreate dereferences it at once, so the Intent must
     * carry it.
     */
    ScoreUtil stuExam;
	MyApplication app;
	/**
	 * Bound to the main looper, so messages posted from network callbacks show dialogs and toasts
	 * on the UI thread. Codes: 200 reports sent and failed counts in a dialog, 1 carries an
	 * Exception, 2 carries a text message.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message){
			switch (message.what) 
			{
				//成功
				case 200:
					progressDialog.cancel();
					String sendResult = "发送成功"+sentCount+"条,发送失败"+failedCount+"条";
					showMessage(sendResult); 
					break;
				//异常
				case 1:
					// The Exception comes from one of initViews' catch blocks; only its message is
					// shown.
					Exception e = (Exception)message.obj;
					Toast.makeText(NewScoreAct.this, "发生错误!"+e.getMessage(),Toast.LENGTH_SHORT).show();
					break;
				//失败
				case 2:
					// Case 2 falls through into default, which only breaks, so nothing more runs.
					String res = (String)message.obj;  
	        		Toast.makeText(NewScoreAct.this, ""+res,Toast.LENGTH_SHORT).show();  
				default:
					break;
			}
		}
	};
    int extraInt1 = 0;
    int extraInt2 = 0;
    int extraInt3 = 0;
    int extraInt4 = 0;
    int extraInt5 = 0;
    int extraInt6 = 0;
    int extraInt7 = 0;
    int extraInt8 = 0;
    int extraInt9 = 0;
    int extraInt10 = 0;
    int extraInt11 = 0;
    int extraInt12 = 0;
    int extraInt13 = 0;
    int extraInt14 = 0;

    String extraText = ""; 
    String classId = "";  
    /**
     * Per-item choices returned by the popup and passed to SendMsgAct. The send button uses these
     * three "1" defaults unless the popup has replaced them.
     */
    String[] types = new String[]{"1","1","1"}; 
    /**
     * Holds course names, not scores: the score response puts the name of course k into subject
     * score slot k, for k from 1 to 10.
     */
    NewScoreResultAt.ScoreRow contentText = new NewScoreResultAt.ScoreRow();
    /**
     * Every course name followed by a comma, for example "A,B,C," for three courses; the trailing
     * comma is kept when forwarded.
     */
    StringBuffer kemuText = new StringBuffer();    
    private String sExtra;	    
    /**
     * One entry per course with all flags 0, handed to ClassPopupWindow by the edit button.
     */
    List<YuLanClass> yuLanClasses = new ArrayList<YuLanClass>();
	/**
	 * Counts shown by handler case 200.
	 */
	private int sentCount = 0;
	private int failedCount = 0;
    /**
     * Modal dialog with one confirm button that only closes it.
     */
    private void showMessage(String message)
    {
    	new AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定", null).show();  
    }
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newscore_a);
        app = (MyApplication)getApplicationContext();
        app.addActivity(this);
        
        sExtra = getIntent().getStringExtra("s");
        gradeId = getIntent().getStringExtra("grade_id");
        className = getIntent().getStringExtra("class_name");
        classId = getIntent().getStringExtra("class_id");
        sExtra = getIntent().getStringExtra("s");
        gradeId = getIntent().getStringExtra("grade_id");        
        classId = getIntent().getStringExtra("class_id"); 

        sendButton = (TextView) findViewById(R.id.dxtz); 
		editButton = (TextView) findViewById(R.id.bianji);
		sendLayout = (LinearLayout)findViewById(R.id.layout_duanxin); 
		
			// getStringExtra("flaga").equals is called directly, so that extra must be present.
			// Only with "1" do the send and edit buttons get this activity as click listener;
			// otherwise the bar is hidden and they stay unwired.
			if(getIntent().getStringExtra("flaga").equals("1"))
			{
				sendLayout.setVisibility(View.VISIBLE);
				sendButton.setOnClickListener(this);
				editButton.setOnClickListener(this);
			}
			else
			{
				sendLayout.setVisibility(View.GONE);
			}
        
        gridView = (GridView) findViewById(R.id.main_table); 

        // stu_exam must be a ScoreUtil. Its id keys the score request and is forwarded to
        // SendMsgAct.
        stuExam = (ScoreUtil)getIntent().getSerializableExtra("stu_exam");
        stuExamId = stuExam.getStu_exam_id();
        studentId = getIntent().getStringExtra("student_id");
        setTitleText(stuExam.getStu_exam_name());
        stuName = stuExam.getStu_exam_name();
        
        // Called last, after gridView and stuExam are set, because the score callback uses both.
        initViews();
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		if(id == R.id.fanhui)
		{
			finish();
		}
		else if(id == R.id.bianji)
		{        
            new ArrayList<String>();
            
    		// The popup is given yuLanClasses and stuName; yuLanClasses is filled only by the
    		// score response, so an earlier tap passes an empty list.
    		final ClassPopupWindow popup = new ClassPopupWindow(this, yuLanClasses,stuName);
    		popup.setClippingEnabled(false);
    		popup.showAtLocation((View) findViewById(R.id.score_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    		// The popup's picks are stored before the request is built, so the Intent below
    		// carries them. The popup is dismissed right after enqueueing, without waiting for the
    		// reply.
    		popup.setOnPreviewListener(new ClassPopupWindow.OnPreviewListener() {
    			@Override
    			public void onPreview(String[] type,String stuname) {
    				types = type;
    				stuName = stuname;
    				try {
    					
    		            // A fresh Retrofit service per tap, with plain-string conversion. A slash
    		            // is appended because Retrofit requires the base URL to end in "/".
    		            ApiService service = new Retrofit.Builder()
    		                    .baseUrl(app.getUrl().getApiUrl()+"/")
    		                    .addConverterFactory(ScalarsConverterFactory.create())
    		                    .build()
    		                    .create(ApiService.class);
    		            
    		    		final RequestHelper jh = new RequestHelper(app);
    		           	// The SMS check is scoped by the current school's id and name.
    		           	JSONObject condArgs = new JSONObject();
    		           	condArgs.put("center_school_id", app.getSchool().getSchool_id());
    		           	condArgs.put("center_school_name", app.getSchool().getSchool_name());

    		           	JSONObject requestObject = jh.buildCmdRequest("check_school_sms_work");
    		           	requestObject = jh.putCond(requestObject, condArgs);
    		    		
    		           	// The signature covers requestObject, while the string actually sent is an
    		           	// identical request rebuilt from the same command and conditions, so both
    		           	// builds must stay in step if either changes.
    		           	String sign = jh.computeSignature(requestObject);
    		           	
    		           	String cmdStr = jh.putCond(jh.buildCmdRequest("check_school_sms_work"), condArgs).toString();
    		           	
    		           	// Sends the command string, the helper's current time and the signature;
    		           	// the reply arrives in the Callback below.
    		           	Call<String> requestCall = service.getResponse(cmdStr, jh.getCurrentTime(), sign);

    		           	requestCall.enqueue(new Callback<String>() {
    		           	@Override
    		               public void onResponse(Call<String> call, Response<String> response) {
    		               try {
    	            			String jsonStr = response.body();
    		            		JSONObject json = new JSONObject(jsonStr);
    		                   // Only code "0" together with flag "1" opens SendMsgAct. Code "0"
    		                   // with any other flag, or any other code, shows the server's msg.
    		                   if (JsonUtils.optString(json, "code").equals("0")) 
    		                   {
    		                	   if(JsonUtils.optString(json, "flag").equals("1"))
    		                	   {
    		                			Intent intent = new Intent(NewScoreAct.this,SendMsgAct.class);  
    		                			// rows is an ArrayList, so the Serializable cast holds.
    		                			// SendMsgAct receives the header row at index 0 along with
    		                			// the courses.
    		                			intent.putExtra("contentList", (Serializable)rows);    		                	 
    		         				    intent.putExtra("fields", fields);
    		         	                intent.putExtra("types",types); 
    		                			intent.putExtra("class_name",className);
    		                			intent.putExtra("stu_name",stuName);
    		                			intent.putExtra("stu_exam_id",stuExamId);
    		                			intent.putExtra("content_text",contentText);
    		                			intent.putExtra("class_id",classId);  
    		                			intent.putExtra("kemu_text",kemuText.toString());
    		                			intent.putExtra("type", "班级成绩");
    		                			startActivity(intent);
    		                	   }
    		                	   else
    		                	   {
    		    	        		Toast.makeText(NewScoreAct.this, JsonUtils.optString(json, "msg"), Toast.LENGTH_LONG).show();   
    		                	   }
    		                   } 
    		                   else {
	    		                	Toast.makeText(NewScoreAct.this, JsonUtils.optString(json, "msg"), Toast.LENGTH_LONG).show();  
    		                   }
    		                   } catch (Exception e) {
    		                	   e.printStackTrace();
    		    	        		Toast.makeText(NewScoreAct.this, e.getMessage(), Toast.LENGTH_LONG).show();   

    		                   }
    		               }

    		               @Override
    		               public void onFailure(Call<String> call, Throwable t) {
    		        		Toast.makeText(NewScoreAct.this, t.getMessage(), Toast.LENGTH_LONG).show();   

    		               }
    		           	});
    				 } catch (Exception e) 
    				 {
    					e.printStackTrace();
    				 }
    				  popup.dismiss();
    			}
    		});
    		// Back keeps the picks as well but sends nothing.
    		popup.setOnBackListener(new ClassPopupWindow.OnBackListener() {
    			@Override
    			public void onBack(String[] type,String stuname) {
    				stuName = stuname;
    				types = type;
    				popup.dismiss();
				}
    		});
		}
		else if(id ==  R.id.dxtz)
		{
        	// Same SMS check as the preview path, using types and stuName as they currently stand:
        	// the "1" defaults and the exam name unless the popup changed them.
        	try {

	            ApiService service = new Retrofit.Builder()
	                    .baseUrl(app.getUrl().getApiUrl()+"/")
	                    .addConverterFactory(ScalarsConverterFactory.create())
	                    .build()
	                    .create(ApiService.class);
	            
	    		final RequestHelper jh = new RequestHelper(app);
	           	JSONObject condArgs = new JSONObject();
	           	condArgs.put("center_school_id", app.getSchool().getSchool_id());
	           	condArgs.put("center_school_name", app.getSchool().getSchool_name());

	           	JSONObject requestObject = jh.buildCmdRequest("check_school_sms_work");
	           	requestObject = jh.putCond(requestObject, condArgs);
	    		
	           	String sign = jh.computeSignature(requestObject);
	           	
	           	String cmdStr = jh.putCond(jh.buildCmdRequest("check_school_sms_work"), condArgs).toString();
	           	
	           	Call<String> requestCall = service.getResponse(cmdStr, jh.getCurrentTime(), sign);

	           	requestCall.enqueue(new Callback<String>() {
	           	@Override
	               public void onResponse(Call<String> call, Response<String> response) {
	               try {
            			String jsonStr = response.body();
	            		JSONObject json = new JSONObject(jsonStr);
	                   // Same outcome rules as the preview path: only code "0" with flag "1" leads
	                   // to SendMsgAct.
	                   if (JsonUtils.optString(json, "code").equals("0")) 
	                   {
	                	   if(JsonUtils.optString(json, "flag").equals("1"))
	                	   {
	                			Intent intent = new Intent(NewScoreAct.this,SendMsgAct.class);  
	                			intent.putExtra("contentList", (Serializable)rows);    		                	 
	         				    intent.putExtra("fields", fields);
	         	                intent.putExtra("types",types); 
	                			intent.putExtra("class_name",className);
	                			intent.putExtra("stu_name",stuName);
	                			intent.putExtra("stu_exam_id",stuExamId);
	                			intent.putExtra("content_text",contentText);
	                			intent.putExtra("class_id",classId);  
	                			intent.putExtra("kemu_text",kemuText.toString());
	                			intent.putExtra("type", "班级成绩");
	                			startActivity(intent);
	                	   }
	                	   else
	                	   {
	    	        		Toast.makeText(NewScoreAct.this, JsonUtils.optString(json, "msg"), Toast.LENGTH_LONG).show();   
	                	   }
	                   } 
	                   else {
                		Toast.makeText(NewScoreAct.this, JsonUtils.optString(json, "msg"), Toast.LENGTH_LONG).show();  
	                   }
	                   } catch (Exception e) {
	                	   e.printStackTrace();
	    	        		Toast.makeText(NewScoreAct.this, e.getMessage(), Toast.LENGTH_LONG).show();   
	                   }
	               }

	               @Override
	               public void onFailure(Call<String> call, Throwable t) {
	        		Toast.makeText(NewScoreAct.this, t.getMessage(), Toast.LENGTH_LONG).show();   
	               }
	           	});
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
		}
	}
    /**
     * Requests this student's scores for the exam with the getData command m_get_stu_scores. Every
     * failure path posts to handler: what 2 for no data, a server msg or a network error, and what
     * 1 for an exception.
     */
    private void initViews()  {
        try {

	            ApiService service = new Retrofit.Builder()
	                    .baseUrl(app.getUrl().getApiUrl()+"/")
	                    .addConverterFactory(ScalarsConverterFactory.create())
	                    .build()
	                    .create(ApiService.class);

	            RequestHelper jh = new RequestHelper(app);

	            JSONObject condArgs = new JSONObject();

	            condArgs.put("exam_id", stuExam.getStu_exam_id());
	            // stu_id is taken from the school_no extra, not from student_id.
	            condArgs.put("stu_id", getIntent().getStringExtra("school_no"));

	            // Columns asked of the server. This local list hides the String[] field of the
	            // same name, which is set separately to the four display keys.
	            List<String> fields = new ArrayList<>();
	            fields.add("course_id");
	            fields.add("course_name");
	            fields.add("score");
	            fields.add("class_rank");  
	            fields.add("grade_rank");  
	            fields.add("position_percent");
	            fields.add("position_actual_percent");
	            
	            JSONObject requestObject = jh.buildDyCmdRequest("getData", "m_get_stu_scores");
	            requestObject = jh.putRowData(requestObject, fields);
	            requestObject = jh.putCond(requestObject, condArgs);

	            String sign = jh.computeSignature(requestObject);

	            // Rebuilt in the same order as requestObject, so the sent string matches what was
	            // signed.
	            String cmdStr = jh.putCond(jh.putRowData(jh.buildDyCmdRequest("getData", "m_get_stu_scores"), fields), condArgs).toString();

	            Call<String> requestCall = service.getResponse(cmdStr, jh.getCurrentTime(), sign);

	            requestCall.enqueue(new Callback<String>() {
	                @Override
	                public void onResponse(Call<String> call, Response<String> response) {
	                    try {

	                        String jsonStr = response.body();
	                        JSONObject json = new JSONObject(jsonStr);
	                        if (JsonUtils.optString(json, "code").equals("0")) {

	                        	JSONObject results = JsonUtils.optJsonObject(json, "results");
	                            String record_count = JsonUtils.optString(results, "record_count");

	                            // A missing or non-numeric record_count makes parseInt throw,
	                            // which the catch below turns into a what 1 message.
	                            int recordCount = Integer.parseInt(record_count.toString());
	                            // A count of zero or less posts the "no data" text and leaves rows
	                            // and the grid untouched.
	                            if(recordCount <1)
	                            {
	    							Message message = new Message();  
	    							message.what = 2;  
	    							message.obj = "当前暂无数据"; 
	    							handler.sendMessage(message);
	                            }
	                            else 
	                            {
                                    // Four display keys, so each grid row has four cells.
                                    NewScoreAct.this.fields = new String[]{"name","class_rank","grade_rank","total_score"};
		                            String[] titles = new String[]{"科目","班级排名","年段排名","分数"};
		                            // The header row goes in first, so course k ends up at rows
		                            // index k.
		                            NewScoreResultAt.ScoreRow row = new NewScoreResultAt.ScoreRow();
		                            row.setName(titles[0]);
		                            row.setClassRank(titles[1]);
		                            row.setGradeRank(titles[2]);
		                            row.setTotalScore(titles[3]);
		                            NewScoreAct.this.rows.add(row);
	                                RequestHelper jh = new RequestHelper(app);
	                                // The column index map is read from the response, and its size
	                                // is passed as the column count for parsing. Cells are then
	                                // looked up by column name through that map.
	                                HashMap<String, Integer> indexMap = jh.getColumnIndexMap(jsonStr);
	                                String[][] parsedRows = jh.parseRows(indexMap.size(), jsonStr);
	                                // With null parsed rows only the header is kept and the grid
	                                // shows a single row.
	                                if(parsedRows != null) {

	                                    for (int i = 0; i < parsedRows.length; i++) {
	                                        String name1, classRank, gradeRank,score;

	                                        name1 = jh.getCell(indexMap, parsedRows, i, "course_name");
	                                        kemuText.append(name1+",");
	                                        score = jh.getCell(indexMap, parsedRows, i, "score");
	                                        classRank = jh.getCell(indexMap, parsedRows, i, "class_rank");
	                                        // The response's score goes into the total-score slot,
	                                        // which the grid shows in the last column.
	                                        gradeRank = jh.getCell(indexMap, parsedRows, i, "grade_rank");
	                                        row = new NewScoreResultAt.ScoreRow();
	                                        row.setName(name1);
	                                        row.setGradeRank(gradeRank);
	                                        row.setClassRank(classRank);
	                                        row.setTotalScore(score);
	    	                                NewScoreAct.this.rows.add(row);
	        	                        	YuLanClass yuLanClass;
	        	                        	yuLanClass = new YuLanClass();
	        	                        	yuLanClass.setKemu(name1);
	        	                        	yuLanClass.setIsCheck(0);
	        	                        	yuLanClass.setIsClass(0);
	        	                        	yuLanClass.setIsGrade(0);
	        	                        	yuLanClasses.add(yuLanClass);
	                                    }
                                	
	                                }
	                                
                                // Starts at 1 to skip the header. Only indexes 1..10 are copied,
                                // so an eleventh and later courses do not reach contentText.
                                // Example: five courses fill slots 1..5 and leave 6..10 unset.
                                for (int i = 1; i < rows.size(); i++) 
                                {
                                	if(i == 1)contentText.setSubjectScore1(rows.get(i).getName());
                                	if(i == 2)contentText.setSubjectScore2(rows.get(i).getName());
                                	if(i == 3)contentText.setSubjectScore3(rows.get(i).getName());
                                	if(i == 4)contentText.setSubjectScore4(rows.get(i).getName());
                                	if(i == 5)contentText.setSubjectScore5(rows.get(i).getName());
                                	if(i == 6)contentText.setSubjectScore6(rows.get(i).getName());
                                	if(i == 7)contentText.setSubjectScore7(rows.get(i).getName());
                                	if(i == 8)contentText.setSubjectScore8(rows.get(i).getName());
                                	if(i == 9)contentText.setSubjectScore9(rows.get(i).getName());
                                	if(i == 10)contentText.setSubjectScore10(rows.get(i).getName());
								}
                                
                                // Runs only after fields is set and rows is filled, since
                                // bindListeners reads fields.length.
                                bindListeners();
                            }
	                        }
                        else {
							// A non-zero code sends the server's msg to handler as a text message.
							Message message = new Message();  
							message.what = 2;  
							message.obj = JsonUtils.optString(json, "msg"); 
							handler.sendMessage(message);
                        }
                    } catch (Exception e) {
						Message message = new Message();  
						message.what = 1;  
						message.obj = e; 
						handler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
					Message message = new Message();  
					message.what = 2;  
					message.obj = t.getMessage(); 
					handler.sendMessage(message);
                }
            });
	    } catch (Exception e) {
			Message message = new Message();  
			message.what = 1;  
			message.obj = e; 
			handler.sendMessage(message);
	    }
    }

    //根据数组绑定数据
    int columnCount = -1;
    /**
     * Records the column count and attaches a new adapter over rows. The adapter keeps the same
     * list object, so later changes must go into that list and be followed by
     * notifyDataSetChanged.
     */
    private void bindListeners() {

		columnCount = fields.length;
		adapter = new ScoreAdapter(NewScoreAct.this,rows);
		gridView.setAdapter(adapter);
    	adapter.notifyDataSetChanged();
	}

	/**
	 * Flattens rows into a grid of four cells per row: position i maps to row i/4 and column i%4.
	 * Example: a header plus three courses gives getCount 16, and position 9 is row 2, column 1,
	 * the second course's grade rank.
	 */
	class ScoreAdapter extends BaseAdapter {

		Context context;
        List<NewScoreResultAt.ScoreRow> rows;
		
		public ScoreAdapter(Context context,List<NewScoreResultAt.ScoreRow> rows){
            super();
            this.context = context;
            this.rows = rows;
        }
		
		@Override
		public int getCount() {
			// Four cells per row, matching the four display keys in fields.
			return  (rows.size())*4;
		}

		@Override
		public Object getItem(int i) {
			return rows.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
		
		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// View-holder reuse: a recycled cell keeps its holder in the tag, so only new cells
			// inflate item_b.
			if (convertView == null) {
				viewHolder = new ViewHolder(); 
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.item_b, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			int index = i%4;
			int number = i/4;
				
			// fields here is the activity's array, set before bindListeners creates this adapter.
			if(index < fields.length) 
			{
				if(index == 0){
					viewHolder.textView.setText(rows.get(number).getName());
				}

				// Column 1 shows the grade rank and column 2 the class rank.
				if(index == 1){
					viewHolder.textView.setText(rows.get(number).getGradeRank());
				}
				if(index == 2){
					viewHolder.textView.setText(rows.get(number).getClassRank());
				}
				// Column 3 first gets subject score 1, then the total-score branch below replaces
				// it, because fields.length - 1 is also 3.
				if(index == 3){
					viewHolder.textView.setText(rows.get(number).getSubjectScore1());
				}
				if(index == 4){
					viewHolder.textView.setText(rows.get(number).getSubjectScore2());
				}
				if(index == 5){
					viewHolder.textView.setText(rows.get(number).getSubjectScore3());
				}
				if(index == 6){
					viewHolder.textView.setText(rows.get(number).getSubjectScore4());
				}
				if(index == 7){
					viewHolder.textView.setText(rows.get(number).getSubjectScore5());
				}
				if(index == 8){
					viewHolder.textView.setText(rows.get(number).getSubjectScore6());
				}
				if(index == 9){
					viewHolder.textView.setText(rows.get(number).getSubjectScore7());
				}
				if(index == 10){
					viewHolder.textView.setText(rows.get(number).getSubjectScore8());
				}
				if(index == 11){
					viewHolder.textView.setText(rows.get(number).getSubjectScore9());
				}
				if(index == 12){
					viewHolder.textView.setText(rows.get(number).getSubjectScore10());
				}
				// With four fields this is column 3, so the total score is what the last column
				// shows.
				if(index == fields.length - 1){
					viewHolder.textView.setText(rows.get(number).getTotalScore());
				}
			}
			else
			{
				// Cells at or past the field count get empty text and a white background.
				viewHolder.textView.setBackgroundColor(Color.parseColor("#ffffff"));
				viewHolder.textView.setText("");
			}
			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}
	}

}
