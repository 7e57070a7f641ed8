/*
 * Renders meeting records, each a string map, as rows of a vertical timeline and sends row button
 * presses to InitMeetingAct. getView fills a cached MeetingViewHolder, formats begin and end times
 * through DateUtils, maps meeting_status to a label and color, and decides whether the edit button
 * shows by comparing the current user id from MyApplication with the meeting's operator and
 * recorders. The edit listener calls fetchServerTime to compare the current time with the sign-in
 * start before choosing which extras to send. Click listeners read the shared meetings list by
 * position when pressed, so the list must still hold that index then.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement.InitMeetingAct;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.File.StringMapHolder;
import melrator.xzd.ihere.com.Utils.api.ApiService;

public class MeetingListAdapter extends BaseAdapter {
    /**
     * Replaced by the list passed to the constructor; the adapter keeps that reference, so changes
     * the owner makes to it appear after notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> meetings=new  ArrayList<HashMap<String, String>>();
    Context context;
    /**
     * Application object that supplies the logged-in user's id and the API base URL.
     */
    MyApplication app;

    public MeetingListAdapter(Context context, ArrayList<HashMap<String, String>> meetings) {
        this.context = context;
        this.meetings=meetings;
        // The context's application must be a MyApplication, or this cast throws.
        this.app=((MyApplication) context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return meetings.size();
    }

    @Override
    public Object getItem(int position) {
        return meetings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MeetingViewHolder holder;
        if (convertView == null) {
            holder = new MeetingViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_meeting_list, null);
            holder.topLineImage=convertView.findViewById(R.id.threeimage);
            holder.nodeImage=convertView.findViewById(R.id.oneimage);
            holder.editButton=convertView.findViewById(R.id.edit);
            holder.addButton= convertView.findViewById(R.id.add);
            holder.dateText=convertView.findViewById(R.id.datariqi);
            holder.titleText=convertView.findViewById(R.id.titile);
            holder.statusText=convertView.findViewById(R.id.type);
            holder.contentText=convertView.findViewById(R.id.neirong);
            holder.initiatorText=convertView.findViewById(R.id.faqiren);
            holder.sendTimeText=convertView.findViewById(R.id.sendtimea);
            convertView.setTag(holder);
        } else {
            holder = (MeetingViewHolder) convertView.getTag();
        }
        // The first row draws the starting node and hides the connector line above it; every other
        // row uses the middle node with the line visible, so the list reads as one continuous
        // timeline. Both branches set state because row views are recycled.
        if(position==0){
            holder.nodeImage.setBackgroundResource(R.drawable.jie_dian_one);
            holder.topLineImage.setVisibility(View.INVISIBLE);
        }else{
            holder.nodeImage.setBackgroundResource(R.drawable.jie_dian_two);
            holder.topLineImage.setVisibility(View.VISIBLE);
        }
        // Meetings whose begin time has passed get black date text, upcoming ones orange.
        boolean ifPast=DateUtils.isPast(meetings.get(position).get("beginTime"));
        if(ifPast){
            holder.dateText.setTextColor(Color.parseColor("#000000"));
        }
        else{
            holder.dateText.setTextColor(Color.parseColor("#F7963F"));
        }
        // Only a begin time longer than 16 characters, such as the 19-character yyyy-MM-dd
        // HH:mm:ss form, is reformatted; shorter values show create_time as it is.
        if(meetings.get(position).get("beginTime").length()>16){
        try {
            // For the 19-character form, substring(5, 10) gives MM-dd, substring(0, 10) gives
            // yyyy-MM-dd and substring(11, 16) gives HH:mm, so a row for today shows
            // MM-dd(weekday)HH:mm-HH:mm and other rows keep the year. endTime is cut with the same
            // indices, so it must share that layout. Any exception is printed and the date text is
            // left unchanged.
            boolean ifToday=DateUtils.isToday(meetings.get(position).get("beginTime"));
            if (ifToday){
                holder.dateText.setText(meetings.get(position).get("beginTime").substring(5, 10) + "(" + DateUtils.getChineseWeekday(meetings.get(position).get("beginTime")) + ")"+meetings.get(position).get("beginTime").substring(11, meetings.get(position).get("beginTime").length()-3)+"-"+meetings.get(position).get("endTime").substring(11, meetings.get(position).get("beginTime").length()-3));
            }
            else{
                holder.dateText.setText(meetings.get(position).get("beginTime").substring(0, 10) + "(" + DateUtils.getChineseWeekday(meetings.get(position).get("beginTime")) + ")"+meetings.get(position).get("beginTime").substring(11, meetings.get(position).get("beginTime").length()-3)+"-"+meetings.get(position).get("endTime").substring(11, meetings.get(position).get("beginTime").length()-3));
            }
        }catch (Exception e){e.printStackTrace();}}
        else {
            holder.dateText.setText(meetings.get(position).get("create_time"));}
        holder.titleText.setText(meetings.get(position).get("name"));
        holder.contentText.setText(meetings.get(position).get("content"));
        holder.initiatorText.setText("发起人:"+meetings.get(position).get("operator_name"));
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the meeting's creator has the sign-in start checked: beginTime.substring(0,
                // 11), the yyyy-MM-dd date plus a space, is joined with sign_beginTime (expected
                // as HH:mm:ss) and parsed. If the current time has reached it pepho is "1",
                // otherwise "0"; every other user gets "1". If parsing fails sign_begin_time stays
                // 0, the comparison passes, and pepho is "1".
                if(meetings.get(position).get("operator").equals(app.getUserInfo().getUserId()))
                {
                    // A result of 0 means no server time was available when fetchServerTime
                    // returned, so the device clock is used instead.
                    long server_time=fetchServerTime();
                    if(server_time==0L){
                        server_time=System.currentTimeMillis();
                    }
                    String signBeginTime=meetings.get(position).get("beginTime").substring(0,11)+meetings.get(position).get("sign_beginTime");
                    long sign_begin_time=0L;
                    try {
                        sign_begin_time=DateUtils.parseToMillis(signBeginTime, "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    if(server_time>=sign_begin_time){
                        // Each edit launch sends type "1" and the whole meeting map wrapped in a
                        // serializable StringMapHolder under "meeting"; only pepho differs between
                        // the branches.
                        Intent intent = new Intent(context, InitMeetingAct.class);
                        intent.putExtra("type", "1");
                        intent.putExtra("pepho", "1");
                        StringMapHolder sh=new StringMapHolder();
                        sh.setMap(meetings.get(position));
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("meeting",sh);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(context, InitMeetingAct.class);
                        intent.putExtra("type", "1");
                        intent.putExtra("pepho", "0");
                        StringMapHolder sh=new StringMapHolder();
                        sh.setMap(meetings.get(position));
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("meeting",sh);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }else{
                    Intent intent = new Intent(context, InitMeetingAct.class);
                    intent.putExtra("type","1");
                    intent.putExtra("pepho","1");
                    StringMapHolder sh=new StringMapHolder();
                    sh.setMap(meetings.get(position));
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("meeting",sh);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button opens the same activity with type "2" and the meeting map, and
                // sends no pepho.
                Intent intent = new Intent(context, InitMeetingAct.class);
                intent.putExtra("type","2");
                StringMapHolder sh=new StringMapHolder();
                sh.setMap(meetings.get(position));
                Bundle bundle=new Bundle();
                bundle.putSerializable("meeting",sh);
                intent.putExtras(bundle);

                context.startActivity(intent);
            }
        });
        // The add button is shown on every row regardless of status or user.
        holder.addButton.setVisibility(View.VISIBLE);
        // Send time shows only the first 10 characters of create_time, the yyyy-MM-dd part of a
        // longer timestamp; a null create_time leaves the field untouched.
        if (meetings.get(position).get("create_time") != null) {
            if (meetings.get(position).get("create_time").length() > 10) {
                holder.sendTimeText.setText(meetings.get(position).get("create_time").substring(0, 10));
            } else {
                holder.sendTimeText.setText( meetings.get(position).get("create_time"));
            }
        }
        // meeting_status must parse as an integer or parseInt throws. Codes 0 to 3 set a colored
        // label for not started, in progress, ended and cancelled; other numbers change nothing,
        // and a missing status shows an unknown label in red.
        if(meetings.get(position).get("meeting_status")!=null) {
            switch (Integer.parseInt(meetings.get(position).get("meeting_status"))) {
                case 0:
                    holder.statusText.setTextColor(Color.parseColor("#FE3E3E"));
                    holder.statusText.setText("未开始");
                    break;
                case 1:
                    holder.statusText.setTextColor(Color.parseColor("#F2952B"));
                    holder.statusText.setText("会议中");
                    break;
                case 2:
                    holder.statusText.setTextColor(Color.parseColor("#9ED05B"));
                    holder.statusText.setText("已结束");
                    break;
                case 3:
                    holder.statusText.setTextColor(Color.parseColor("#898989"));
                    holder.statusText.setText("已取消");
                    break;
            }
        }
        else{
            holder.statusText.setTextColor(Color.parseColor("#FE3E3E"));
            holder.statusText.setText("未知");
        }
        // For an ended meeting the operator and recorders are still checked, but both outcomes
        // hide the edit button.
        if ("2".equals(meetings.get(position).get("meeting_status"))) {
            boolean isOperator = meetings.get(position).get("operator").equals(app.getUserInfo().getUserId());
            String recorders = meetings.get(position).get("recorders");
            try {
                // recorders is read as a JSON array of objects that each carry a user_id; any
                // parse or lookup failure is caught and printed, leaving isOperator as it was.
                JSONArray persons = new JSONArray(recorders);
                for (int i = 0; i < persons.length(); i++) {
                    JSONObject person = persons.getJSONObject(i);
                    if (person.getString("user_id").equals(app.getUserInfo().getUserId()))
                        isOperator = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isOperator) {
                holder.editButton.setVisibility(View.GONE);
            } else {
                holder.editButton.setVisibility(View.GONE);
            }
        } else if ("3".equals(meetings.get(position).get("meeting_status"))) {
            // Cancelled meetings never show the edit button.
            holder.editButton.setVisibility(View.GONE);
        } else {
            // For meetings neither ended nor cancelled, edit shows only for the operator or a user
            // listed in recorders. A null operator skips both checks and hides the button.
            boolean isOperator = false;
            String recorders;
            if (meetings.get(position).get("operator") != null) {
                if (meetings.get(position).get("operator")
                        .equals(app.getUserInfo().getUserId())) {
                    isOperator = true;
                } else {
                    recorders = meetings.get(position).get("recorders");
                    try {
                        JSONArray persons = new JSONArray(recorders);
                        for (int i = 0; i < persons.length(); i++) {
                            JSONObject person = persons.getJSONObject(i);
                            if (person.getString("user_id").equals(app.getUserInfo().getUserId()))
                                isOperator = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isOperator) {
                holder.editButton.setVisibility(View.VISIBLE);
            } else {
                holder.editButton.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
    /**
     * Posts a get_serverTime command, signed by RequestHelper, to the API base URL and reads the
     * long in the response's results field. enqueue runs the call asynchronously and its callback
     * writes into the one-element array, so the method returns whatever time[0] holds when the
     * return line runs, starting from 0.
     */
    private long fetchServerTime(){
        final long[] time = {0L};
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() +"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService iService = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject params = requestHelper.buildCmdRequest("get_serverTime");
        JSONObject cond = new JSONObject();

        // The signature is computed over the same params-with-cond object that is sent, so both
        // putCond calls must produce identical content.
        String sign = requestHelper.computeSignature(requestHelper.putCond(params,cond));
        iService.getResponse(requestHelper.putCond(params,cond).toString(), requestHelper.getCurrentTime(),sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String message = response.body();
                            if(message != "") {
                                JSONObject jsonObject = new JSONObject(message);
                                time[0] =  jsonObject.getLong("results");
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
        return time[0];
    }

    /**
     * Holds a row's ten child views so a recycled row skips the findViewById lookups.
     */
    class MeetingViewHolder{
        TextView dateText;
        TextView titleText;
        ImageView topLineImage;
        ImageView nodeImage;
        ImageView editButton;
        ImageView addButton;
        TextView statusText;
        TextView contentText;
        TextView initiatorText;
        TextView sendTimeText;
    }
}
