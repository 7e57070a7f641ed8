/*
 * Lists the attendance periods of one rule and lets a manager change a period's status over the
 * network. getView shows the rule name on the first row, the period's time range, and up to two
 * coloured status labels taken by cutting the text, colour and status strings at the entry's
 * separator. Tapping a label runs a chain: loadStatusOptions fetches the allowed statuses, a
 * StatusDialog lets the user pick one, changeStatus submits it, and refreshDetail fetches the day
 * again and posts it to the handler as message 2. The loadingDialog and statusList fields are
 * shared across these steps, and context must be an Activity because errors are shown through
 * TipPopup.
 */
package melrator.xzd.ihere.com.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Attendance;
import melrator.xzd.ihere.com.Bean.Status;
import melrator.xzd.ihere.com.Bean.TeacherAttendance;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.StatusDialog;
import melrator.xzd.ihere.com.View.TipPopup;
import melrator.xzd.ihere.com.View.WithBackgroundTextView;

public class TeacherAttendanceAdapter extends BaseAdapter {
    Context context;
    List<Attendance> attendanceList;
    /**
     * Receives the refreshed day list from refreshDetail as a Message with what == 2; the owner of
     * the handler decides how to redraw.
     */
    Handler handler;
    /**
     * Holds the loading dialog currently shown. Each tap or status choice replaces it, and the
     * callbacks that end the chain dismiss whichever one is stored here.
     */
    LoadingDialog loadingDialog;
    /**
     * Supplies the API base URL for every request and the logged-in user id sent as
     * manager_user_id.
     */
    MyApplication app;
    /**
     * Shared by every tap: it is cleared before each options request, filled by the response, and
     * handed to the StatusDialog.
     */
    List<Status> statusList = new ArrayList<>();

    public TeacherAttendanceAdapter(Context context, List<Attendance> attendanceList,Handler handler) {
        this.context = context;
        this.attendanceList = attendanceList;
        this.handler = handler;
        // The cast requires the application object to be a MyApplication; otherwise the
        // constructor throws ClassCastException.
        app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return attendanceList.size();
    }

    @Override
    public Object getItem(int i) {
        return attendanceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        // Returning false makes whole rows non-clickable in the ListView, so interaction happens
        // only through the two status labels' own listeners.
        return false;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_teacher_attendance, null);
            viewHolder.typeText = view.findViewById(R.id.text_type);
            viewHolder.timeText = view.findViewById(R.id.text_time);
            viewHolder.status1View = view.findViewById(R.id.status1);
            viewHolder.splitText = view.findViewById(R.id.text_spilt);
            viewHolder.status2View = view.findViewById(R.id.status2);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        //对视图进行赋值
        if (position == 0){
            // Only the first period in the list shows the rule name, so within a group the rule
            // title appears once at the top and the other rows leave that column blank.
            viewHolder.typeText.setText(attendanceList.get(position).getRule_name());
        }else {
            viewHolder.typeText.setText("");
        }
        // For example, with another_name "Morning" and split "-", the row reads "Morning "
        // followed by the formatted begin time, "-", and the formatted end time.
        viewHolder.timeText.setText(attendanceList.get(position).getAnother_name()+" "+DateUtils.formatTime(attendanceList.get(position).getBegin_time())+attendanceList.get(position).getSplit()+DateUtils.formatTime(attendanceList.get(position).getEnd_time()));
        //text和text_color按split分成两个状态
        viewHolder.status1View.setText("");
        viewHolder.splitText.setText("");
        viewHolder.status2View.setText("");
        viewHolder.status1View.setWithBackgroundColor(Color.TRANSPARENT);
        viewHolder.status2View.setWithBackgroundColor(Color.TRANSPARENT);
        try {
            // Example: with split "/", text "Normal/Late" and text_color "#4CAF50/#F44336", the
            // row shows "Normal" on a green label, "/" between, and "Late" on a red label.
            // String.split treats the separator as a regular expression.
            viewHolder.status1View.setText(attendanceList.get(position).getText().split(attendanceList.get(position).getSplit())[0]);
            viewHolder.splitText.setText(attendanceList.get(position).getSplit());
            viewHolder.status2View.setText(attendanceList.get(position).getText().split(attendanceList.get(position).getSplit())[1]);
            viewHolder.status1View.setWithBackgroundColor(Color.parseColor(attendanceList.get(position).getText_color()
                    .split(attendanceList.get(position).getSplit())[0]));
            viewHolder.status2View.setWithBackgroundColor(Color.parseColor(attendanceList.get(position).getText_color()
                    .split(attendanceList.get(position).getSplit())[1]));
        } catch (Exception e) {
            // A one-part text, a missing colour part or an unparsable colour throws here, and the
            // steps already done stay on screen. For example, text without the separator shows
            // "Normal" and the separator, with no second label and both backgrounds transparent.
            e.printStackTrace();
        }
        //第一个状态文本点击监听
        viewHolder.status1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog stays up until loadStatusOptions finishes, whether it ends in
                // an error, an empty option list, or the status dialog opening.
                loadingDialog = new LoadingDialog(context,"加载中...");
                loadingDialog.show();
                // Clearing here keeps options from an earlier tap out of the new dialog, because
                // the response appends to this same list.
                statusList.clear();
                // The status code sent is the first part of text_status, which matches the first
                // label. Position is captured as final, so the listener acts on the entry this row
                // showed when it was last bound.
                loadStatusOptions(attendanceList.get(position),attendanceList.get(position)
                        .getText_status().split(attendanceList.get(position).getSplit())[0]);
            }
        });
        //第二个状态文本点击监听
        viewHolder.status2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog = new LoadingDialog(context,"加载中...");
                loadingDialog.show();
                statusList.clear();
                // This runs the same flow as the first label, but with the second part of
                // text_status.
                loadStatusOptions(attendanceList.get(position),attendanceList.get(position)
                        .getText_status().split(attendanceList.get(position).getSplit())[1]);
            }
        });
        return view;
    }

    /**
     * Asks the server, with command "get_teacher_attend_status", which statuses may replace the
     * given one. It then shows them in a StatusDialog whose selection calls changeStatus for the
     * same attendance entry.
     */
    private void loadStatusOptions(final Attendance attendance,final String status){
        // A new Retrofit instance is built on each call. The scalars converter delivers the body
        // as a raw String, which is then parsed here with org.json.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cmd = requestHelper.buildCmdRequest("get_teacher_attend_status");
        JSONObject cond = requestHelper.buildJson("status",status);
        // The signature is computed from putCond(cmd, cond). The request then sends the string
        // form of putCond(cmd, cond), the current time and this signature.
        String sign = requestHelper.computeSignature(requestHelper.putCond(cmd,cond));
        Call<String> call = apiService.getResponse(requestHelper.putCond(cmd,cond).toString(),
                requestHelper.getCurrentTime(),sign);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so the callbacks can show and dismiss dialogs directly.
        call.enqueue(new Callback<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    String responseStr = response.body();
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // A "code" of "0" counts as success; any other value closes the loading dialog
                    // and shows the server's "msg" instead.
                    if (JsonUtils.optString(jsonObject,"code").equals("0")){
                        JSONArray jsonArray = JsonUtils.optJsonArray(jsonObject,"list");
                        for (int i = 0;i < jsonArray.length();i++){
                            JSONObject json = jsonArray.getJSONObject(i);
                            Status statusBean = new Status();
                            statusBean.setId(JsonUtils.optString(json,"id"));
                            statusBean.setText(JsonUtils.optString(json,"text"));
                            // The first option is marked as selected, so the dialog opens with a
                            // default choice.
                            if (i == 0){
                                statusBean.setSelect(true);
                            }else {
                                statusBean.setSelect(false);
                            }
                            statusList.add(statusBean);
                        }
                        // With no options the status dialog is not opened, and the user is told
                        // there is no status to change to.
                        if (statusList.size() <= 0){
                            if (loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            new TipPopup((Activity) context).showTip("无可修改状态！");
                            return;
                        }else {
                            if (loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                        }
                        //创建弹框
                        StatusDialog statusDialog = new StatusDialog(context,statusList);
                        statusDialog.show();
                        //弹框的点击监听
                        statusDialog.setStatusSelectListener(new StatusDialog.OnStatusSelectListener() {
                            @Override
                            public void onStatusSelected(Status status) {
                                // A null selection shows a message asking the user to change the
                                // status again, and no request is sent.
                                if (status != null){
                                    // A non-null choice opens a new loading dialog that stays up
                                    // through changeStatus and refreshDetail.
                                    loadingDialog = new LoadingDialog(context,"加载中...");
                                    loadingDialog.show();
                                    changeStatus(attendance,status);
                                }else {
                                    if (loadingDialog != null && loadingDialog.isShowing()){
                                        loadingDialog.dismiss();
                                    }
                                    new TipPopup((Activity) context).showTip("修改状态返回失败，请重新修改！");
                                }
                            }
                        });
                    }else {
                        if (loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        String str_msg = JsonUtils.optString(jsonObject,"msg");
                        new TipPopup((Activity) context).showTip(str_msg);
                    }
                } catch (Exception e) {
                    // Parsing failures, such as a null or non-JSON body, end here: the loading
                    // dialog closes and the exception message is shown.
                    e.printStackTrace();
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    new TipPopup((Activity) context).showTip(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure closes the loading dialog and shows the throwable's message.
                t.printStackTrace();
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                new TipPopup((Activity) context).showTip(t.getMessage());
            }
        });
    }

    /**
     * Submits the chosen status for one period with command "teacher_attend_sign". The request
     * carries the period's rule, detail id, date and times, the teacher's user_id, and the
     * logged-in manager's id taken from app.
     */
    private void changeStatus(final Attendance attendance, Status status) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cmd = requestHelper.buildCmdRequest("teacher_attend_sign");
        JSONObject cond = requestHelper.buildJson("status",status.getId(),
                "end_time", attendance.getEnd_time(),"rule_period_detail_id",attendance.getRule_period_detail_id(),
                "attendance_date",attendance.getAttendance_date(),"rule_id",attendance.getRule_id(),
                "begin_time",attendance.getBegin_time(),"user_id",attendance.getUser_id(),"manager_user_id",app.getUserInfo().getUserId());
        String sign = requestHelper.computeSignature(requestHelper.putCond(cmd,cond));
        Call<String> call = apiService.getResponse(requestHelper.putCond(cmd,cond).toString(),
                requestHelper.getCurrentTime(),sign);
        call.enqueue(new Callback<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    String responseStr = response.body();
                    JSONObject jsonObject = new JSONObject(responseStr);
                    if (JsonUtils.optString(jsonObject,"code").equals("0")){
                        // On success the loading dialog stays open, because refreshDetail takes
                        // over and dismisses it after the refreshed list is posted or the refresh
                        // fails.
                        refreshDetail(attendance);
                    }else {
                        // A rejection ends the chain here, so the dialog is closed and the
                        // server's message is shown.
                        if (loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        String str_msg = JsonUtils.optString(jsonObject,"msg");
                        new TipPopup((Activity) context).showTip(str_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    new TipPopup((Activity) context).showTip(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                new TipPopup((Activity) context).showTip(t.getMessage());
            }
        });
    }

    /**
     * Fetches the same user's detail for the same attendance date again, with command
     * "get_teacher_attend_statistic_detail". It rebuilds the result as TeacherAttendance groups
     * with Attendance children, the same shape this adapter's rows are built from.
     */
    private void refreshDetail(final Attendance attendance) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cmd = requestHelper.buildCmdRequest("get_teacher_attend_statistic_detail");
        JSONObject cond = requestHelper.buildJson("user_id",attendance.getUser_id(),"date",attendance.getAttendance_date());
        String sign = requestHelper.computeSignature(requestHelper.putCond(cmd,cond));
        Call<String> call = apiService.getResponse(requestHelper.putCond(cmd,cond).toString(),
                requestHelper.getCurrentTime(),sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    String responseStr = response.body();
                    JSONObject jsonObject = new JSONObject(responseStr);
                    if (JsonUtils.optString(jsonObject,"code").equals("0")){
                        // This local list is separate from the attendanceList field, so this
                        // adapter's own rows change only if the handler's owner rebuilds the
                        // adapters from the posted list.
                        List<TeacherAttendance> attendanceList = new ArrayList<>();
                        String rule_id = JsonUtils.optString(jsonObject,"rule_id");
                        JSONArray jsonArray = JsonUtils.optJsonArray(jsonObject,"list");
                        // Each element of "list" becomes one group holding a date and rule_name.
                        // Each element of its "child" array becomes an Attendance filled with
                        // every field that getView and changeStatus read.
                        for (int i = 0;i < jsonArray.length();i++){
                            JSONObject json = jsonArray.getJSONObject(i);
                            TeacherAttendance teacherAttendance = new TeacherAttendance();
                            teacherAttendance.setDate(JsonUtils.optString(json,"date"));
                            teacherAttendance.setRule_name(JsonUtils.optString(json,"rule_name"));
                            List<Attendance> attendances = new ArrayList<>();
                            JSONArray jsonArray1 = JsonUtils.optJsonArray(json,"child");
                            for (int j = 0;j < jsonArray1.length();j++){
                                JSONObject jsChild = jsonArray1.getJSONObject(j);
                                Attendance attendanceBean = new Attendance();
                                attendanceBean.setRule_id(JsonUtils.optString(jsChild,"rule_id"));
                                attendanceBean.setRule_name(JsonUtils.optString(jsChild,"rule_name"));
                                attendanceBean.setRule_period_detail_id(JsonUtils.optString(jsChild,"rule_period_detail_id"));
                                attendanceBean.setReal_name(JsonUtils.optString(jsChild,"real_name"));
                                attendanceBean.setUser_id(JsonUtils.optString(jsChild,"user_id"));
                                attendanceBean.setAttendance_date(JsonUtils.optString(jsChild,"attendance_date"));
                                attendanceBean.setAnother_name(JsonUtils.optString(jsChild,"another_name"));
                                attendanceBean.setBegin_time(JsonUtils.optString(jsChild,"begin_time"));
                                attendanceBean.setEnd_time(JsonUtils.optString(jsChild,"end_time"));
                                attendanceBean.setSplit(JsonUtils.optString(jsChild,"split"));
                                attendanceBean.setText(JsonUtils.optString(jsChild,"text"));
                                attendanceBean.setText_color(JsonUtils.optString(jsChild,"text_color"));
                                attendanceBean.setText_status(JsonUtils.optString(jsChild,"text_status"));
                                attendances.add(attendanceBean);
                            }
                            teacherAttendance.setmList(attendances);
                            attendanceList.add(teacherAttendance);
                        }
                        // The list is posted as what == 2 before the loading dialog closes; the
                        // handler's side decides what message 2 triggers.
                        Message message = new Message();
                        message.what = 2;
                        message.obj = attendanceList;
                        handler.sendMessage(message);
                        if (loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }else {
                        // By this point changeStatus has already succeeded, so every error from
                        // here on is prefixed with a note that the status change worked but the
                        // refresh failed.
                        if (loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        String str_msg = JsonUtils.optString(jsonObject,"msg");
                        new TipPopup((Activity) context).showTip("状态修改成功,刷新失败!"+str_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    new TipPopup((Activity) context).showTip("状态修改成功,刷新失败!"+e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                new TipPopup((Activity) context).showTip("状态修改成功,刷新失败!"+t.getMessage());
            }
        });
    }

    /**
     * Caches the five row views so a recycled row skips findViewById. The status views are
     * WithBackgroundTextView so each one's fill colour can be set per status.
     */
    class ViewHolder{
        TextView typeText;
        TextView timeText;
        WithBackgroundTextView status1View;
        TextView splitText;
        WithBackgroundTextView status2View;
    }
}
