/*
 * Lists the per-recipient delivery records of one home-school message and lets the user resend
 * failed ones. Each row maps the record's status to a colored label, and a status of "已提交"
 * (submitted) is treated as failed and reveals a resend button. Resending asks for confirmation,
 * showing how many times the content was already sent from a count kept in SharedPrefsUtil by
 * content id. It then bumps that count and calls resendSms, which posts a signed request and
 * reports back to the caller's Handler. One LoadingDialog is shared by all rows: it is shown on
 * confirm and dismissed by either Retrofit callback.
 */
package melrator.xzd.ihere.com.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgAct;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Sms;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;

/**
 * 消息中心的家校通信
 */
public class SmsAdapter extends ListBaseAdapter{
    Context context;//上下文
    List<Sms> smsList;//短信列表
    String messageId;//通信ID
    String category; //类型
    String subtype;
    Handler handler;
    /**
     * Created once in the constructor and shared by every row. It is shown when a resend is
     * confirmed and dismissed in both callbacks of resendSms.
     */
    LoadingDialog loadingDialog;
    private MyApplication app;

    public SmsAdapter(Context context, List<Sms> smsList, String messageId, String category, String subtype, Handler handler) {
        super(context, smsList);
        this.context = context;
        this.smsList = smsList;
        this.handler = handler;
        this.category=category;
        this.subtype=subtype;
        this.messageId = messageId;
        loadingDialog = new LoadingDialog(context, "数据加载中...");
        // Requires MyApplication as the Application class, which supplies the API URL and the
        // sender's account and user info for resendSms.
        this.app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_msg_homeschool, null);
            holder.nameText=(TextView) convertView.findViewById(R.id.tvname);
            holder.scoreText=(TextView) convertView.findViewById(R.id.tvchengji);
            holder.statusText=(TextView) convertView.findViewById(R.id.tvsucess);
            holder.resetButton=(TextView) convertView.findViewById(R.id.tvreset);
            holder.detailButton=(TextView) convertView.findViewById(R.id.xiangqing);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The raw status is written first and kept only for statuses other than the two handled
        // below. Each branch sets both the resend button's visibility and the label color, so
        // recycled rows never keep a previous row's state.
        holder.statusText.setText(smsList.get(position).getStatus());
        holder.nameText.setText( smsList.get(position).getReal_name());
        if (smsList.get(position).getStatus().equals("已提交")){
            holder.statusText.setText("失败");
            holder.resetButton.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.reds));
        }else if (smsList.get(position).getStatus().equals("发送成功")){
            holder.statusText.setText("成功");
            holder.resetButton.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.greena));
        }else{
            holder.resetButton.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.actionbarbg));
        }

        // Opens MsgAct with the full content and type "1". Listeners are reset on every bind so
        // they refer to the current position.
        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,MsgAct.class);
                intent.putExtra("sms",smsList.get(position).getContent());
                intent.putExtra("type","1");
                context.startActivity(intent);
            }
        });
        holder.scoreText.setText(smsList.get(position).getContent());
        holder.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resend count is stored per content id as a decimal string and defaults to
                // "1" when absent. Confirming writes the parsed value plus one: a first resend
                // reads "1" and stores "2", and the next prompt then reports 2 sends.
                final String count =(String)SharedPrefsUtil.getPreference(smsList.get(position).getContent_id(),"1");
                AlertDialog.Builder normalDialog =new AlertDialog.Builder(context);
                normalDialog.setMessage( smsList.get(position).getReal_name() + "已发送" + count + "次，请核实号码或通过其他渠道告知");
                normalDialog.setTitle("提示");
                normalDialog.setPositiveButton("继续重发", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The count is stored before the request is sent, so it grows whether or
                        // not the resend then succeeds.
                        dialog.dismiss();
                        loadingDialog.show();
                        SharedPrefsUtil.putPreference(smsList.get(position).getContent_id(),Integer.parseInt(count)+1+"");
                        resendSms(messageId, smsList.get(position));
                    }
                });
                normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                normalDialog.create().show();
            }
        });
        return convertView;
    }

    /**
     * 重发短信
     */
    public void resendSms(String messageId, Sms sms){
        // A fresh Retrofit instance is built for each resend. Retrofit requires the trailing slash
        // on the base URL, and the scalars converter returns the body as a String.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService api = retrofit.create(ApiService.class);

        RequestHelper rHelper = new RequestHelper(app);
        JSONObject cmd = rHelper.buildCmdRequest("interactive_resend_sms");

        // Pairs the sender's account, mobile number and name from the application with the
        // recipient's account, number, name and content fields from the Sms record, plus the
        // message id.
        JSONObject cond = rHelper.buildJson("message_id", messageId, "send_account_id", app.getAccount(),"send_mobile_number", app.getUserInfo().getMobile_number(), "send_name", app.getUserInfo().getName(), "recv_account_id", sms.getAccount_id(), "recv_mobile_number", sms.getMobile_number(), "content_id", sms.getContent_id(), "recv_name", sms.getReal_name(), "content", sms.getContent(), "content_title", sms.getContent_title());

        JSONObject object = rHelper.putCond(cmd, cond);
        String sign = rHelper.computeSignature(object);

        Call<String> call = api.getResponse(rHelper.putCond(cmd, cond).toString() , rHelper.getCurrentTime(), sign);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // On Android, Retrofit delivers enqueue callbacks on the main thread, so the
                // dialog can be dismissed directly here.
                loadingDialog.dismiss();
                try {
                    String result = response.body();
                    JSONObject json= new JSONObject(result);
                    // Only code "0" counts as success and is reported with what 3 and the server's
                    // msg. Any other code, or a null or unparseable body or missing field caught
                    // below, is reported with what 1 and the message text.
                    if (json.getString("code").equals("0")) {
                        String data = json.getString("msg");
                        Message message = new Message();
                        message.what = 3;
                        message.obj = data;
                        handler.sendMessage(message);
                    } else {
                        String msg= json.getString("msg");
                        Message message = new Message();
                        message.what = 1;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj =e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failures are also reported with what 1, so the handler
                // gets one code for both server rejections and transport errors.
                loadingDialog.dismiss();
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj =t.getMessage();
                handler.sendMessage(message);
            }
        });
    }
    class ViewHolder{
        TextView nameText, scoreText, resetButton, detailButton, statusText;
    }
}
