/*
 * Shows teachers' merged attendance counts for a date range and pushes each chosen teacher a
 * summary message. onCreate folds the incoming records together per user_id and sorts them into
 * two lists: selectedList holds every candidate, and sendList holds the recipients and feeds the
 * grid. Choosing goes through SelectPersonnelAct and comes back in onActivityResult, which
 * rebuilds both lists. Sending submits one sendMessage task per recipient to a thread pool. Each
 * reply posts to resultHandler, which counts completions, collects failures and reports once every
 * reply is in.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeachersAttendance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseFontAct;
import melrator.xzd.ihere.com.Bean.AttendanceDetails;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.View.TipPopup;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.PersonnelAdapter2;

/**
 * 消息推送界面
 */
public class BeingPushedAct extends BaseFontAct implements View.OnClickListener{
    MyGridView personnelGrid;//人员列表

    /**
     * sendList is what the grid shows and what the send button walks; selectedList keeps every
     * candidate with its select flag so the picker reopens with the last choices.
     */
    List<AttendanceDetails> sendList;//要发送的人的集合
    List<AttendanceDetails> selectedList;//可供选择的人员集合
    PersonnelAdapter2 adapter;//适配器

    String startDate;
    String endDate;
    CheckBox smsCheckBox;
    CheckBox wechatCheckBox;
    TextView selectPersonnelView;

    /**
     * Compared with sendList.size() in resultHandler, so the count only means "all done" while
     * sendList keeps its size until every reply has arrived.
     */
    int completedCount = 0;//已结束的回调次数
    List<AttendanceDetails> failedList;//记录发送失败的人员
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_being_pushed);
        setTitleText("消息推送");

        sendList = new ArrayList<>();
        selectedList = new ArrayList<>();
        failedList = new ArrayList<>();
        startDate = getIntent().getStringExtra("start_date");
        endDate = getIntent().getStringExtra("end_date");

        List<AttendanceDetails> mList = (List<AttendanceDetails>) getIntent().getSerializableExtra("mList");

        //进行滤重,将所有人的考勤数据相加
        for (int i=0;i<mList.size();i++){
            // For each i, j walks down from the end so removing entry j never shifts an index
            // still to be visited. Entries with the same user_id are added into entry i and then
            // dropped. Example: three records for one user with zhengchang "2", "3" and "1" end as
            // one record with "6". A count that is not an integer makes Integer.parseInt throw,
            // and onCreate fails.
            for (int j = mList.size()-1; j>i ;j--){
                if (mList.get(i).getUser_id().equals(mList.get(j).getUser_id())){
                    mList.get(i).setZhengchang(""+(Integer.parseInt(mList.get(i).getZhengchang())+Integer.parseInt(mList.get(j).getZhengchang())));//正常
                    mList.get(i).setQingjia(""+(Integer.parseInt(mList.get(i).getQingjia())+Integer.parseInt(mList.get(j).getQingjia())));//请假
                    mList.get(i).setChidao(""+(Integer.parseInt(mList.get(i).getChidao())+Integer.parseInt(mList.get(j).getChidao())));//迟到
                    mList.get(i).setZaotui(""+(Integer.parseInt(mList.get(i).getZaotui())+Integer.parseInt(mList.get(j).getZaotui())));
                    mList.get(i).setWeiqiantui(""+(Integer.parseInt(mList.get(i).getWeiqiantui())+Integer.parseInt(mList.get(j).getWeiqiantui())));
                    mList.get(i).setWeiqiandao(""+(Integer.parseInt(mList.get(i).getWeiqiandao())+Integer.parseInt(mList.get(j).getWeiqiandao())));
                    mList.remove(j);
                }
            }
        }

        //按姓名排序
        selectedList = sortedUnique(mList);
        // Called twice, so the two lists are separate ArrayLists that hold the same
        // AttendanceDetails objects; clearing one leaves the other intact.
        sendList = sortedUnique(mList);

        // Everyone starts selected, so by default every merged teacher gets the message. One index
        // serves both lists because both come from the same sort of the same input.
        for (int i = 0; i< selectedList.size(); i++){//将集合全部设置为选中状态
            selectedList.get(i).setSelect(true);
            sendList.get(i).setSelect(true);
        }

        personnelGrid = (MyGridView) findViewById(R.id.personnel_grid);
        // onActivityResult refills this same sendList object rather than replacing it, then calls
        // notifyDataSetChanged to refresh the grid.
        adapter = new PersonnelAdapter2(this,sendList,"0");
        personnelGrid.setAdapter(adapter);


        smsCheckBox = (CheckBox) findViewById(R.id.wsly);
        wechatCheckBox = (CheckBox) findViewById(R.id.ptdx);

        selectPersonnelView = (TextView) findViewById(R.id.select_personnel);
        selectPersonnelView.setOnClickListener(this);

        sendView = (TextView) findViewById(R.id.send);
        sendView.setOnClickListener(this);
    }

    //点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_personnel:
                Intent intent = new Intent(this,SelectPersonnelAct.class);
                intent.putExtra("mList", (Serializable) selectedList);
                startActivityForResult(intent,0);
                break;

            case R.id.send:
                // An empty list would start no requests, so resultHandler would never reach its
                // count and never dismiss the loading dialog.
                if (sendList.size() == 0) {
                    Toast.makeText(this, "请选择发送人员!", Toast.LENGTH_LONG).show();
                    return;
                }

                loadingDialog = new LoadingDialog(this, "发送中...");
                loadingDialog.show();

                // Totals from an earlier send are cleared so the summary covers this batch only.
                completedCount = 0;
                failedList.clear();

                // At most four tasks run at once. Each task only enqueues an asynchronous call, so
                // results arrive later through Retrofit callbacks, not when the task ends.
                ExecutorService fixedThreadPool = Executors.newFixedThreadPool(4);

                for (int i = 0; i < sendList.size(); i++) {
                    final int position = i; //匿名内部类中使用的局部变量必须为final,将值拷贝出来
                    fixedThreadPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(sendList.get(position),
                                    sendList.get(position).getReal_name() + "老师," + "从(" + startDate + ")到(" + endDate + ")," + "您的考勤汇总信息如下:"+"正常"+
                                            sendList.get(position).getZhengchang()+"天"+"、请假"+sendList.get(position).getQingjia()+"天"+"、迟到"+sendList.get(position).getChidao()+"次,"+"早退"+
                                            sendList.get(position).getZaotui()+"次,"+"未签到"+sendList.get(position).getWeiqiandao()+"次,"+
                                            "未签退"+sendList.get(position).getWeiqiantui()+"次。详情请打开APP查询。");
                        }
                    });
                }

                // shutdown stops the pool from taking new work but lets the tasks already
                // submitted run; each click creates a new pool.
                fixedThreadPool.shutdown();
                break;
        }
    }

    /**
     * Sends one teacher's message and reports the outcome to resultHandler: what 0 for success, or
     * what 1 with the teacher in obj for a failure.
     */
    private void sendMessage(final AttendanceDetails ad, String content) {

        ApiService getResponse = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ApiService.class);

        RequestHelper helper = new RequestHelper(app);

        JSONObject cmd = helper.buildCmdRequest("single_send_message_service");

        JSONObject cond = helper.buildJson(
                "message_type", "teacher_to_teacher",
                "send_obj_id", app.getUserInfo().getUserId(),
                "send_obj_type", "bscenter_user_id",
                "recv_obj_id", ad.getUser_id(),
                "recv_obj_type", "bscenter_user_id");

        try {
            // platform lists channels separated by commas and always starts with app. Both boxes
            // checked gives "app,sms,wechat", only smsCheckBox gives "app,sms,", and neither gives
            // "app,". If a put throws, the exception is only printed and the request is still sent
            // with what cond holds.
            StringBuffer sb = new StringBuffer();
            sb.append("app,");
            if (smsCheckBox.isChecked()) {
                sb.append("sms,");
            }
            if (wechatCheckBox.isChecked()) {
                sb.append("wechat");
            }
            cond.put("platform", sb.toString());
            JSONObject json_param = new JSONObject();
            json_param.put("title", "教师考勤");
            json_param.put("content", content);
            cond.put("json_param", json_param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The signature covers the same combined cmd and cond that is sent as the request body, so
        // cond must be complete before this line.
        String sign = helper.computeSignature(helper.putCond(cmd,cond));
        getResponse.getResponse(helper.putCond(cmd, cond).toString(), helper.getCurrentTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String apiResult = response.body();
                    JSONObject result = new JSONObject(apiResult);
                    String code = JsonUtils.optString(result, "code");
                    // Only a code of "0" counts as success. Any other code, or an exception while
                    // reading the body, reports ad as failed.
                    if (code.equals("0")) {
                        resultHandler.sendEmptyMessage(0);//发送成功
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = ad;
                        resultHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = ad;
                    resultHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = ad;
                resultHandler.sendMessage(message);
            }
        });
    }

    //声明handler
    @SuppressLint("HandlerLeak")
    Handler resultHandler = new Handler() {
        // The Handler is created with the activity, so completedCount and failedList are changed
        // on that thread and not on the pool threads.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    completedCount++;//每次回调计数加一
                    // The summary appears once, on whichever reply is the last. Example: with
                    // three teachers and one failure, it shows after the third reply.
                    if (completedCount == sendList.size()) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (failedList.size() == 0) {
                            new TipPopup(BeingPushedAct.this).showTip("发送完成,无教师信息发送失败!");
                        } else {
                            StringBuffer reportName = new StringBuffer();
                            for (int i = 0; i < failedList.size(); i++) {
                                reportName.append(failedList.get(i).getReal_name());
                                reportName.append(",");
                            }
                            // Names are joined with trailing commas and the last comma is cut off,
                            // so failures A and B give "A,B". This branch only runs with at least
                            // one name, so the buffer is never empty here.
                            new TipPopup(BeingPushedAct.this).showTip(reportName.toString().substring(0, reportName.toString().length() - 1) + "教师信息发送失败!");
                        }
                    }
                    break;

                case 1:
                    // Like the success case, except the teacher in msg.obj is recorded before the
                    // count is checked, so it is listed even when it is the last reply.
                    completedCount++;
                    AttendanceDetails failedTeacher = (AttendanceDetails) msg.obj;
                    failedList.add(failedTeacher);
                    if (completedCount == sendList.size()) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (failedList.size() == 0) {
                            new TipPopup(BeingPushedAct.this).showTip("发送完成,无教师信息发送失败!");
                        } else {
                            StringBuffer reportName = new StringBuffer();
                            for (int i = 0; i < failedList.size(); i++) {
                                reportName.append(failedList.get(i).getReal_name());
                                reportName.append(",");
                            }
                            new TipPopup(BeingPushedAct.this).showTip(reportName.toString().substring(0, reportName.toString().length() - 1) + "教师信息发送失败!");
                        }
                    }
                    break;
            }
        }
    };
    TextView sendView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Confirm and back in SelectPersonnelAct both return a "tag" extra. "0" means cancel and
        // leaves both lists untouched.
        if (requestCode == 0 && data != null){ //请求码

            if (data.getStringExtra("tag").equals("1")){//如果点击了确定按钮
                List<AttendanceDetails> mList = (List<AttendanceDetails>) data.getSerializableExtra("mList");
                // selectedList takes every returned person with its flag; sendList is refilled in
                // place with only the selected ones.
                selectedList.clear();
                selectedList.addAll(mList);//将最新的集合更新到之前的集合
                sendList.clear();//再清空上次选中的
                for (int i = 0;i < mList.size();i++) {//将选中的加到集合中
                    if (mList.get(i).isSelect()) {
                        sendList.add(mList.get(i));
                    }
                }
                adapter.notifyDataSetChanged();//更新显示
            }

        }
    }

    /**
     * Entries the comparator finds equal, that is, with the same real_name and user_id, are kept
     * once, as the first one added.
     */
    private static ArrayList<AttendanceDetails> sortedUnique(List<AttendanceDetails> list){//去重,排序
        // Entries are ordered by real_name, then user_id, so two teachers with the same name
        // both stay. A null real_name throws.
        Set<AttendanceDetails> set = new TreeSet<>(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByName((AttendanceDetails) o1 , (AttendanceDetails) o2);
            }

            // A null user_id on the first of two same-named entries also throws.
            public int compareByName(AttendanceDetails first, AttendanceDetails second) {
                int byName = first.getReal_name().compareTo(second.getReal_name());
                return byName != 0 ? byName : first.getUser_id().compareTo(second.getUser_id());
            }
        });
        set.addAll(list);
        return new ArrayList(set);
    }

}
