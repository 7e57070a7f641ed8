/*
 * Shows one student's exam record, passed in as "stu", and lets the teacher edit a comment on it.
 * The submit view sends the comment in a signed Retrofit call built with RequestHelper. A response
 * code of "0" returns the text to the caller and closes the screen; any other code shows the
 * server's msg. The back method and the back key also return the current text under "comment".
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.StudentExp;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;

public class LeaveMsgAct extends BaseActivity {
    TextView  class_name;
    TextView name;
    TextView course_name;
    TextView score;
    EditText liuyan;
    TextView requse;
    /**
     * Every field shown on screen and every id sent in the request is read from this record.
     */
    StudentExp stu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_leave_msg);
        setTitleText("留言");
        // The "stu" extra must hold a StudentExp, because the cast and the getter calls below
        // depend on it.
        stu= (StudentExp) getIntent().getSerializableExtra("stu");

        liuyan=findViewById(R.id.liuyan);
        liuyan.setText(stu.getComment());
        class_name=findViewById(R.id.class_name);
        class_name.setText(stu.getClass_name());
        name=findViewById(R.id.name);
        name.setText(stu.getStudent_name());
        course_name=findViewById(R.id.course_name);
        course_name.setText(stu.getCourse_name());
        score=findViewById(R.id.score);
        score.setText(stu.getScore());
        requse=findViewById(R.id.requse);

        requse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new client is built on each click. The scalars converter delivers the body as
                // a raw String, which is parsed by hand below.
                ApiService api_service = new Retrofit.Builder()
                        .baseUrl(ap.getUrl().getApiUrl() + "/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build().create(ApiService.class);
                RequestHelper requestHelper = new RequestHelper(ap);
                JSONObject jsonR = requestHelper.buildCmdRequest("teacher_Leaving_comment");
                // Arguments alternate key and value: the three ids identify the exam entry, and
                // oper_user_id records who submitted it.
                JSONObject msg= requestHelper.buildJson("stu_exam_id", stu.getStu_exam_id(),"grade_student_id",stu.getGrade_student_id(),"course_id",stu.getCourse_id(),"comment",liuyan.getText().toString(),"oper_user_id",ap.getUserInfo().getUserId());

                // The signature is computed over the same merged command and payload whose string
                // form is sent on the next line.
                String requestMD5 = requestHelper.computeSignature(requestHelper.putCond(jsonR, msg));

                api_service.getResponse(requestHelper.putCond(jsonR, msg).toString(), requestHelper.getCurrentTime(), requestMD5).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String responseString = response.body();
                            JSONObject respObj = new JSONObject(responseString);
                            String code = respObj.getString("code");

                            // Only the exact string "0" counts as success; any other code goes to
                            // the else branch.
                            if (respObj.getString("code").equals("0")) {
                                Intent it=new Intent(LeaveMsgAct.this, ReleaseAct.class);
                                it.putExtra("comment",liuyan.getText().toString());
                                // Every exit path uses result code 0, the value of
                                // Activity.RESULT_CANCELED, together with the comment extra.
                                setResult(0,it);
                                LeaveMsgAct.this.finish();

                            } else {
                                String m = respObj.getString("msg");
                                Toast.makeText(LeaveMsgAct.this, m, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(LeaveMsgAct.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(LeaveMsgAct.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }
    @Override
    public void back(){
        Intent it=new Intent(LeaveMsgAct.this, ReleaseAct.class);
        it.putExtra("comment",liuyan.getText().toString());
        setResult(0,it);
        LeaveMsgAct.this.finish();
    }


   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Other keys go straight to the default handling below.
       if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
           Intent it=new Intent(LeaveMsgAct.this, ReleaseAct.class);
           it.putExtra("comment",liuyan.getText().toString());
           setResult(0,it);
           LeaveMsgAct.this.finish();
       }
       return super.onKeyDown(keyCode, event);
        }
}
