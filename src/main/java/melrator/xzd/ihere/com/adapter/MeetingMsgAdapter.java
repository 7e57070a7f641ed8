/*
 * Lists the per-recipient SMS delivery state of one meeting and lets the user resend to a
 * recipient. Each row shows the recipient's name and a status whose color depends on the status
 * text. The resend button posts resend_meeting_sms. When the server answers with code "0",
 * get_meeting_sms_status is fetched for the whole meeting and the list's contents are replaced in
 * place. Both requests read meeting_list_id from the extras map, are signed through RequestHelper
 * and run asynchronously through Retrofit, which returns the raw body as a string.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.MeetingMSGActBean;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;

public class MeetingMsgAdapter extends BaseAdapter{
    Context context;
    /**
     * The constructor overwrites this initial list with the caller's list. refreshStatus later
     * clears and refills that same object, so the caller sees the changes too.
     */
    List<MeetingMSGActBean> meetings=new ArrayList<>();
    HashMap<String,String> extras;
    Handler handler;
    MyApplication app;
    public MeetingMsgAdapter(Context context, List<MeetingMSGActBean> meetings, HashMap<String, String> extras,Handler handler) {
        this.context = context;
        this.meetings = meetings;
        this.extras = extras;
        this.handler = handler;
        app = (MyApplication) context.getApplicationContext();
    }
    /**
     * Swaps in a new list and redraws. Later refreshes clear and refill this new list instead of
     * the old one.
     */
    public void setMeetings(List<MeetingMSGActBean> meetings) {
        this.meetings = meetings;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return meetings.size();
    }

    @Override
    public Object getItem(int i) {
        return meetings.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        MeetingMsgHolder holder;
        if(convertView==null){
            holder = new MeetingMsgHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meetingmsg,null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.statusView = (TextView) convertView.findViewById(R.id.tvzhuangtai);
            holder.resendView = (TextView) convertView.findViewById(R.id.tvchongfa);
            convertView.setTag(holder);
        }else {
            holder = (MeetingMsgHolder) convertView.getTag();
        }
        holder.statusView.setText(meetings.get(i).getStatus());
        // A null or empty name hides the name view with INVISIBLE, which keeps its space, so the
        // status column stays aligned.
        if(TextUtils.isEmpty(meetings.get(i).getReal_name())){
            holder.nameView.setVisibility(View.INVISIBLE);
        }else {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(meetings.get(i).getReal_name());
        }
        // The status text sets both the color and whether the resend button shows. Of the three
        // checked values, only the first makes the button visible.
        if("发送失败".equals(meetings.get(i).getStatus())){
            holder.resendView.setVisibility(View.VISIBLE);
            holder.statusView.setTextColor(context.getResources().getColor(R.color.red));
        }else if("发送成功".equals(meetings.get(i).getStatus())){
            holder.resendView.setVisibility(View.INVISIBLE);
            holder.statusView.setTextColor(context.getResources().getColor(R.color.greena));
        }else if("等待回执".equals(meetings.get(i).getStatus())){
            holder.resendView.setVisibility(View.INVISIBLE);
            holder.statusView.setTextColor(context.getResources().getColor(R.color.orangea));
        }

        // A new listener is made on each bind and captures the current position i, so a recycled
        // row resends to its current recipient.
        holder.resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendSms(meetings.get(i).getAccount_id());
                // This redraw runs right after the request is queued, before any answer arrives.
                // New statuses arrive only later, through refreshStatus.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
    /**
     * A fresh Retrofit client is built on each call from the app's API URL plus "/", because
     * Retrofit requires its base URL to end with a slash.
     */
    private void resendSms(String accId ){
        Retrofit client = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl()+"/").addConverterFactory(ScalarsConverterFactory.create()).build();
        final ApiService service = client.create(ApiService.class);
        final RequestHelper helper = new RequestHelper(app);
        JSONObject req = helper.buildCmdRequest("resend_meeting_sms");
        JSONObject cond = helper.buildJson("meeting_list_id",extras.get("meeting_list_id"),
                "recv_account_id", accId,"operator",app.getUserInfo().getUserId());
        // The signed JSON and the request body come from two separate putCond calls on the same
        // req and cond objects.
        String sign = helper.computeSignature(helper.putCond(req,cond));
        retrofit2.Call<String> catch_call = service.getResponse(helper.putCond(req,cond).toString(), helper.getCurrentTime(),sign);
        catch_call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String res = response.body();
                    JSONObject object = new JSONObject(res);
                    // Only code "0" leads to a status refresh; any other code shows the server's
                    // msg as a toast.
                    if (object.getString("code").equals("0")) {
                        refreshStatus();
                    } else {
                        Toast.makeText(context, object.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "重发失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context, "重发失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reloads every recipient's status for the meeting and rebuilds the rows from the real_name,
     * account_id and status of each entry in data.
     */
    private void refreshStatus() {
        Retrofit client = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = client.create(ApiService.class);
        final RequestHelper helper = new RequestHelper(app);
        JSONObject req = helper.buildCmdRequest("get_meeting_sms_status");
        JSONObject cond = helper.buildJson("meeting_list_id",extras.get("meeting_list_id"));
        String sign = helper.computeSignature(helper.putCond(req, cond));
        Call<String> catch_call = service.getResponse(helper.putCond(req,cond).toString(), helper.getCurrentTime(), sign);
        catch_call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String res = response.body();
                    JSONObject object = new JSONObject(res);
                    if (object.getString("code").equals("0")) {
                        JSONArray dataArray = object.getJSONArray("data");
                        // Entries are parsed into a separate list first, so a JSONException
                        // partway through leaves the displayed list unchanged.
                        List<MeetingMSGActBean> fresh = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject data = dataArray.getJSONObject(i);
                            String real_name = data.getString("real_name");
                            String account_id = data.getString("account_id");
                            String status = data.getString("status");
                            MeetingMSGActBean meeting = new MeetingMSGActBean();
                            meeting.setAccount_id(account_id);
                            meeting.setReal_name(real_name);
                            meeting.setStatus(status);
                            fresh.add(meeting);
                        }
                        // Clearing and refilling keeps the same list object, rather than replacing
                        // the field, so whoever else holds the list sees the new entries.
                        meetings.clear();
                        meetings.addAll(fresh);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, object.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    // Parse errors here are only logged; no toast is shown for them.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    class MeetingMsgHolder{
        TextView nameView,statusView,resendView;
    }


}
