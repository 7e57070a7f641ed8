/*
 * Lists per-student score SMS records, showing name, message content and a send status colored red
 * for 失败, green for 成功 and a default color otherwise. Failed rows show a resend control. It reads
 * a per-student send count from shared preferences and warns how many times the message was sent;
 * 继续重发 then stores the count plus one and calls sendSms. sendSms posts a signed resend_exam_sms
 * request with the student, the logged-in teacher's term data and the class, exam and course ids
 * given to the constructor, then reports to the Handler as message 3 on success or 2 on failure. A
 * details control opens MsgAct for the row.
 */
package melrator.xzd.ihere.com.adapter;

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
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.Utils.api.ApiService;

public class ScoreSmsAdapter extends BaseAdapter {
    Context context;
    private List<ChengjiBean> chengjiList;
    /**
     * Fixed for the adapter's lifetime and sent unchanged with every resend, whichever row started
     * it.
     */
    private String classId, examId, courseId;
    /**
     * Receives resend results: what 3 with the server msg on success, what 2 with the server msg
     * or an error message otherwise.
     */
    Handler handler;
    private LayoutInflater inflater;
    private MyApplication app;
    /**
     * One spinner is shared by all rows: shown before a resend and dismissed in both request
     * callbacks.
     */
    private ProgressDialog progressDialog;

    public ScoreSmsAdapter(Context context, List<ChengjiBean> chengjiList, String classId,
                           String examId, String courseId, Handler handler) {
        this.context = context;
        this.chengjiList = chengjiList;
        this.classId = classId;
        this.examId = examId;
        this.courseId = courseId;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
        app = (MyApplication) context.getApplicationContext();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("正在发送");
        progressDialog.setMessage("请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    public int getCount() {
        // chengjiList must be non-null; each record is one row.
        return chengjiList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the record; code that needs the record must index chengjiList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.threetextview, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tvname);
            holder.scoreText = (TextView) convertView.findViewById(R.id.tvchengji);
            holder.statusText = (TextView) convertView.findViewById(R.id.tvsucess);
            holder.resendButton = (TextView) convertView.findViewById(R.id.tvreset);
            holder.detailButton = (TextView) convertView.findViewById(R.id.xiangqing);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The status text decides both the color and whether resend is visible; a null status
        // throws at the equals below.
        holder.statusText.setText(chengjiList.get(position).getStatus());
        holder.nameText.setText(chengjiList.get(position).getStudent_name());

        // Visibility and color are set in every branch because a recycled row may have shown a
        // different status.
        if (chengjiList.get(position).getStatus().equals("失败")) {
            holder.resendButton.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.reds));
        }
        else if(chengjiList.get(position).getStatus().equals("成功")){
            holder.resendButton.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.greena));
        }
        else {
            holder.resendButton.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.actionbarbg));
        }

        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MsgAct.class);
                // The record is cast to Serializable for the extra, and type "0" goes with it.
                intent.putExtra("list", (Serializable) chengjiList.get(position));
                intent.putExtra("type", "0");
                context.startActivity(intent);
            }
        });
        holder.scoreText.setText(chengjiList.get(position).getSms_content());
        holder.resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is keyed only by the student id and defaults to "1", so the first
                // warning reads 1 time.
                final String sentCount = (String) SharedPrefsUtil.getPreference(chengjiList.get(position).getStudent_id(), "1");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(chengjiList.get(position).getStudent_name() + "同学已发送" + sentCount + "次，请核实家长号码或通过其他渠道告知");
                builder.setTitle("提示");
                builder.setPositiveButton("继续重发", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        progressDialog.show();
                        //保存已经发送的次数
                        int time = Integer.parseInt(sentCount) + 1;
                        // Saved before the request is sent, so the count grows even if the send
                        // fails. Example: stored "2" gives time 3, saved as "3". parseInt throws
                        // if the stored value is not a number.
                        SharedPrefsUtil.putPreference(chengjiList.get(position).getStudent_id(), time + "");
                        sendSms(chengjiList.get(position).getStudent_id(), chengjiList.get(position).getSms_content());
                    }
                });
                // 确认 only closes the dialog and sends nothing.
                builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView nameText, scoreText, statusText, resendButton, detailButton;
    }

    /**
     * Builds a new Retrofit client for each call. Both callbacks dismiss the shared progress
     * dialog that the resend handler shows first.
     */
    public void sendSms(final String studentId, String content) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cmd = requestHelper.buildCmdRequest("resend_exam_sms");
        // Teacher id, name, user id and the current school year and term are read from the user
        // info at call time; the other fields come from the arguments and the constructor.
        JSONObject cond = requestHelper.buildJson(
                "student_id", studentId,
                "teacher_id", app.getUserInfo().getTeacher_id(),
                "school_year", app.getUserInfo().getCur_school_year(),
                "school_term", app.getUserInfo().getCur_school_term(),
                "sms_comment", content,
                "oper_user_id", app.getUserInfo().getUserId(),
                "teacher_name", app.getUserInfo().getName(),
                "class_id", classId,
                "stu_exam_id", examId,
                "course_id", courseId);
        // The signature covers the merged command and condition; the body is built by the same
        // putCond call, so the signed and the sent content share inputs.
        String sig = requestHelper.computeSignature(requestHelper.putCond(cmd, cond));

        apiService.getResponse(requestHelper.putCond(cmd, cond).toString(), requestHelper.getCurrentTime(), sig).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before parsing, so the spinner closes even when parsing throws.
                progressDialog.dismiss();
                try {
                    String str = response.body();
                    JSONObject object = new JSONObject(str);
                    // Code "0" sends msg as what 3; any other code sends msg as what 2.
                    if (object.getString("code").equals("0")) {
                        String msg = object.getString("msg");
                        Message message = new Message();
                        message.what = 3;
                        message.obj = msg;
                        handler.sendMessage(message);
                    } else {
                        String msg = object.getString("msg");
                        Message message = new Message();
                        message.what = 2;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // A null body or malformed JSON is reported as what 2 with the exception
                    // message.
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failures also close the spinner and report what 2 with the throwable's
                // message.
                progressDialog.dismiss();
                t.printStackTrace();
                Message message = new Message();
                message.what = 2;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }
}
