/*
 * Binds a list of per-student score SMS records to rows that show the student's name, the message
 * text and a success or failure mark, and lets the teacher resend a failed message. A row's detail
 * link opens MsgAct with that row's bean. Its resend link asks for confirmation, raises a
 * per-student send counter kept in shared preferences, and starts SmsSendThread, which calls
 * sendSms. sendSms posts a signed send_class_sms request and reports the outcome to the caller's
 * Handler as what 3 on success or what 2 with an error text, while one shared progress dialog
 * covers the wait.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ResultsQuery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration.MsgAct;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.ChengjiBean;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;

public class ScoreSmsAdapter extends BaseAdapter {
    /**
     * Backing rows, held by reference from the constructor; getCount and getView index this list
     * directly.
     */
    private List<ChengjiBean> scores;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives the send outcomes from sendSms: what 3 with the server text on success, what 2 with
     * an error text otherwise.
     */
    Handler handler;
    private MyApplication app;
    /**
     * One spinner dialog, created up front and reused for every resend; it is shown on confirm and
     * dismissed by whichever sendSms path ends the attempt.
     */
    private ProgressDialog progressDialog;
    /**
     * classId and examId go into every send request as class_id and stu_exam_id.
     */
    private String classId;
    private String examId;

    /**
     * View holder stored in each row's tag so a recycled row skips the five findViewById lookups.
     */
    class ItemHolder{
        TextView nameView;
        TextView scoreView;
        TextView successView;
        TextView resetView;
        TextView detailView;
    }

    public ScoreSmsAdapter(Context context, List<ChengjiBean> scores, String classId, String examId, Handler handler){
        this.context = context;
        this.scores = scores;
        this.classId = classId;
        this.examId = examId;
        this.handler = handler;
        inflater = LayoutInflater.from(this.context);
        app = (MyApplication)context.getApplicationContext();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("正在发送");
        progressDialog.setMessage("请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    public int getCount() {
        return scores.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, not the bean at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ItemHolder itemHolder;
        if(view == null){
            view = inflater.inflate(R.layout.threetextview, null);
            itemHolder = new ItemHolder();
            itemHolder.nameView = (TextView)view.findViewById(R.id.tvname);
            itemHolder.scoreView = (TextView)view.findViewById(R.id.tvchengji);
            itemHolder.successView = (TextView)view.findViewById(R.id.tvsucess);
            itemHolder.resetView = (TextView)view.findViewById(R.id.tvreset);
            itemHolder.detailView = (TextView)view.findViewById(R.id.xiangqing);

            view.setTag(itemHolder);
        }else{
            itemHolder = (ItemHolder)view.getTag();
        }
        itemHolder.nameView.setText(scores.get(position).getStudent_name());
        // Flag 2 marks a failed send: the resend link is shown and the status is red; any other
        // flag value counts as success. Both branches set visibility and colour because a recycled
        // row would otherwise keep the previous row's state.
        if(scores.get(position).getFlag() == 2){
            itemHolder.resetView.setVisibility(View.VISIBLE);
            itemHolder.successView.setTextColor(context.getResources().getColor(R.color.red));
            itemHolder.successView.setText("失败");
        }else{
            itemHolder.resetView.setVisibility(View.GONE);
            itemHolder.successView.setTextColor(context.getResources().getColor(R.color.greena));
            itemHolder.successView.setText("成功");
        }
        // Listeners are set again on every call so a recycled row acts on its current position,
        // not the one it was first built for.
        itemHolder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MsgAct.class);
                // The bean goes to MsgAct as a Serializable extra under the key list, with type
                // set to the string 0.
                intent.putExtra("list", (Serializable) scores.get(position));
                intent.putExtra("type", "0");
                context.startActivity(intent);
            }
        });
        itemHolder.scoreView.setText(scores.get(position).getSms_content());
        itemHolder.resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Per-student resend counter keyed by student_id, read as a string that defaults
                // to 1 when nothing is stored; for example a first resend prompt shows 1, and
                // continuing stores 2.
                final String count = (String)SharedPrefsUtil.getPreference(scores.get(position).getStudent_id(), "1");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(scores.get(position).getStudent_name() + "同学已发送" + count + "次，请核实家长号码或通过其他渠道告知");
                builder.setTitle("提示");
                builder.setPositiveButton("继续重发", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The dialog is shown before the thread starts, so it is already visible
                        // when the asynchronous reply dismisses it.
                        progressDialog.show();
                        // The counter is written before the request is sent, so it counts
                        // attempts, not deliveries; parseInt needs the stored value to be numeric.
                        SharedPrefsUtil.putPreference(scores.get(position).getStudent_id(), (Integer.parseInt(count) + 1) + "");
                        new SmsSendThread(scores.get(position).getStudent_id(), scores.get(position).getSms_content()).start();
                    }
                });
                // The negative button only closes the prompt: no request is sent and the counter
                // stays as it was.
                builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        return view;
    }

    /**
     * Runs on SmsSendThread and builds a fresh Retrofit client for each call. It only enqueues the
     * request, so it returns before the server answers.
     */
    public void sendSms(String student_id, String smsContent){
        try{
            // Retrofit requires a base URL ending in a slash, hence the appended one.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(app.getUrl().getApiUrl() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            ApiService jsonPostService = retrofit.create(ApiService.class);
            RequestHelper helper = new RequestHelper(app);
            // Conditions: the student, the teacher and the current school year and term from the
            // logged-in user, the message text, and this adapter's class and exam ids.
            JSONObject msgObj = new JSONObject();
            msgObj.put("student_id", student_id);
            msgObj.put("teacher_id", app.getUserInfo().getTeacher_id());
            msgObj.put("school_year", app.getUserInfo().getCur_school_year());
            msgObj.put("school_term", app.getUserInfo().getCur_school_term());
            msgObj.put("sms_content", smsContent);
            msgObj.put("oper_user_id", app.getUserInfo().getUserId());
            msgObj.put("teacher_name", app.getUserInfo().getName());
            msgObj.put("class_id", classId);
            msgObj.put("stu_exam_id", examId);
            JSONObject pageInfo = new JSONObject();
            try {
                pageInfo.put("limit", "100");
                pageInfo.put("pageIdx", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The signature covers the command wrapped with its conditions. The body is rebuilt
            // from the same inputs, so both must match for the signature to fit the body sent.
            String sign = helper.computeSignature(helper.putCond(helper.buildCmdRequest("send_class_sms"), msgObj));
            Call<String> call = jsonPostService.getResponse(helper.putCond(helper.buildCmdRequest("send_class_sms"), msgObj).toString(), helper.getCurrentTime(), sign);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Retrofit delivers this callback on the Android main thread. The dialog is
                    // dismissed before parsing, so it closes on every reply, including ones that
                    // fail to parse.
                    progressDialog.dismiss();
                    try{
                        String result = response.body();
                        JSONObject root = new JSONObject(result);
                        // Success is keyed on msm_code equal to 0, and the server's msg goes to
                        // the handler as what 3; any other code sends the same msg field as what
                        // 2.
                        if(JsonUtils.optString(root, "msm_code").equals("0")){
                            String dataObj = JsonUtils.optString(root, "msg");
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = dataObj;
                            handler.sendMessage(msg);
                        }else{
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = JsonUtils.optString(root, "msg");
                            handler.sendMessage(msg);
                        }
                    }catch (Exception ex){
                        // A null body or malformed JSON ends here and is reported as what 2 with
                        // the exception message.
                        ex.printStackTrace();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = ex.getMessage();
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Network or conversion failure: the dialog closes and the throwable's message
                    // goes out as what 2.
                    progressDialog.dismiss();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = t.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception ex){
            // Reached if building the client or the JSON conditions throws before enqueueing; the
            // dialog is closed but no message goes to the handler.
            ex.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * sendSms only enqueues, so the dialog is dismissed when the reply or the failure arrives.
     */
    public class SmsSendThread extends Thread{
        String studentId;
        String smsContent;
        public SmsSendThread(String studentId, String smsContent){
            this.studentId = studentId;
            this.smsContent = smsContent;
        }

        @Override
        public void run() {
            // Only calls sendSms; the thread ends once the request is enqueued.
            sendSms(studentId, smsContent);
        }
    }
}
