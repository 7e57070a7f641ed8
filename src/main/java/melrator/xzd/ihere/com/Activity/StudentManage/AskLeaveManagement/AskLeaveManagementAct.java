/*
 * Lists a class's students for leave attendance and lets the user sort them by column. onResume
 * clears the list and the absentee names, resets the seat and status sort flags, shows a loading
 * dialog and calls initViews. initViews sends a signed get_stu_leave_list request for the class
 * and the current school year and term. The callback fills leaveList and absentNames, then
 * messages the handler: what 0 shows the names, sorts by seat then status and refreshes the grid;
 * what 1 shows a toast. onClick re-sorts the same shared list for header clicks and opens the
 * statistics screen.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.AskLeaveManagement;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Leave;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.LeaveAdapter;

public class AskLeaveManagementAct extends BaseActivity implements View.OnClickListener{

    LinearLayout leaveLayout;
    TextView studentNamesText,nameText,seatNoText,statusText;
    GridView gridView;
    LeaveAdapter leaveAdapter;
    String classId,className;
    LoadingDialog loadingDialog;
    /**
     * Holds the latest request. Callbacks whose call is not this one are dropped, so a response
     * from an earlier onResume cannot add rows to a list that has since been cleared.
     */
    Call<String> leaveCall;
    /**
     * Holds the names of students with a non-empty attendance_status, each followed by "、".
     */
    StringBuffer absentNames=new StringBuffer();//所有请假考勤学生的名字存储
    /**
     * Shared with LeaveAdapter; after each change, notifyDataSetChanged makes the grid read it
     * again.
     */
    List<Leave> leaveList=new ArrayList<Leave>();

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                case 0:
                    // The trailing "、" is cut off: for "A、B、" (4 chars) the text becomes "A、B". An
                    // empty buffer shows the no-leave message instead.
                    if(absentNames.toString().length()>1){
                        //加载成功显示学生名字
                        studentNamesText.setText(absentNames.toString().substring(0,absentNames.toString().length()-1));
                    }else{
                        studentNamesText.setText("当前暂无请假数据");
                    }
                    //默认以座号排列
                    Collections.sort(leaveList, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            return compareSeatNo((Leave) o1, (Leave) o2);
                        }

                        public int compareSeatNo(Leave s1, Leave s2) {
                            if(seatSortOrder==1){
                                return Integer.parseInt(s2.getSeat_no())-Integer.parseInt(s1.getSeat_no());
                            }else{
                                return Integer.parseInt(s1.getSeat_no())-Integer.parseInt(s2.getSeat_no());
                            }

                        }
                    });
                    // Flipping the flag to 1 means the next seat header click sorts descending,
                    // the reverse of the order just shown.
                    if(seatSortOrder==1){
                        seatSortOrder=0;
                    }else{
                        seatSortOrder=1;
                    }

                    //默认已请假在上面

                    Collections.sort(leaveList, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            return compareStatus((Leave) o1, (Leave) o2);
                        }

                        public int compareStatus(Leave s1, Leave s2) {
                            // statusSortOrder is 1 after onResume, so the load sorts status
                            // descending. An empty status compares lowest, so students with any
                            // status come first.
                            if(statusSortOrder==1){
                                return s2.getAttendance_status().compareTo(s1.getAttendance_status());
                            }else{
                                return s1.getAttendance_status().compareTo(s2.getAttendance_status());
                            }

                        }
                    });
                    // On load this always takes the first branch: the status header gets the
                    // pai_xu_xia icon, and the flag becomes 0 so the next status click sorts
                    // ascending.
                    if(statusSortOrder==1){
                        Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        statusText.setCompoundDrawables(null, null, drawable, null);
                        statusSortOrder=0;
                    }else{
                        Drawable drawable = getResources().getDrawable(R.drawable.pai_xu);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        statusText.setCompoundDrawables(null, null, drawable, null);
                        statusSortOrder=1;
                    }
                    // A single grey icon instance goes on both inactive headers, and black text
                    // marks them inactive against the orange status header.
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    seatNoText.setCompoundDrawables(null, null, drawable, null);
                    nameText.setCompoundDrawables(null, null, drawable, null);

                    statusText.setTextColor(getResources().getColor(R.color.orangea));
                    seatNoText.setTextColor(getResources().getColor(R.color.black));
                    nameText.setTextColor(getResources().getColor(R.color.black));

                    // Called once, after both sorts, so the grid redraws in the final order.
                    leaveAdapter.notifyDataSetChanged();

                    if(loadingDialog.isShowing())loadingDialog.dismiss();
                    break;
                case 1:
                    // obj carries either the server's msg or the exception's message.
                    String msg1=(String)msg.obj;
                    Toast.makeText(AskLeaveManagementAct.this, msg1, Toast.LENGTH_LONG).show();
                    if(loadingDialog.isShowing())loadingDialog.dismiss();
                    break;
            }
        }
    };

    //排序标记
    int nameSortOrder=0;
    /**
     * Each flag sets the direction of the next sort on its column: 1 sorts descending, 0
     * ascending, and every sort toggles it. onResume resets only the seat and status flags, so
     * nameSortOrder keeps its value across resumes.
     */
    int seatSortOrder=0;
    int statusSortOrder=1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_leave);

        // classId goes into the request; className becomes the title and is passed on to the
        // statistics screen.
        className=getIntent().getStringExtra("class_name");
        classId=getIntent().getStringExtra("class_id");
        setTitleText(className);
        // Views and the adapter are bound once here, while onResume reloads the data every time
        // the screen comes back to the front.
        bindListeners();
    }
    @Override
    protected void onResume(){
        super.onResume();
        //loading show
        if(loadingDialog!=null&&loadingDialog.isShowing())loadingDialog.dismiss();
        // Drops pending messages from an earlier load so a stale sort or toast does not run
        // against the freshly cleared list.
        handler.removeCallbacksAndMessages(null);
        loadingDialog=new LoadingDialog(this,"加载中...");
        loadingDialog.show();
        //reset options
        //重置座号排序按钮
        seatSortOrder=0;
        statusSortOrder=1;
        //clear old data
        leaveList.clear();
        absentNames.setLength(0);//clear
        // Only starts the fetch; rows appear once the handler receives what 0.
        initViews();
    }
    private void initViews(){
        //retrofit 加载
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        //http请求处理接口
        ApiService service = retrofit.create(ApiService.class);

        //请求辅助类
        RequestHelper helper = new RequestHelper(ap);

        //请求参数
        JSONObject head, body;
        head = helper.buildCmdRequest("get_stu_leave_list");//请求头部
        body = helper.buildJson(
                "class_id", classId,
                "school_year", ap.getUserInfo().getCur_school_year(),
                "school_term", ap.getUserInfo().getCur_school_term()
        );//请求body
        // The signature is computed over the merged head and body, which are merged again for the
        // request string and sent with the current time.
        final String sign = helper.computeSignature(helper.putCond(head, body));//生成的签名

        Call<String> call = service.getResponse(helper.putCond(head, body).toString(), helper.getCurrentTime(), sign);
        // Recorded before enqueue so the callbacks can tell whether they belong to the latest
        // request.
        leaveCall = call;
        //请求加入队列
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                if (call != leaveCall) return;
                String responseData;
                JSONObject result;
                try {
                    //获取响应
                    responseData = response.body();
                    //转换成JSONObject对象
                    result = new JSONObject(responseData);
                    //判断请求是否成功
                    if (JsonUtils.optString(result, "code").equals("0")) {
                        //读取数据
                        JSONArray array = JsonUtils.optJsonArray(result, "results");

                        // Rows are only collected here; sorting and display happen later in the
                        // handler.
                        for(int i=0;i<array.length();i++){
                            JSONObject o=array.getJSONObject(i);
                            Leave l=new Leave();
                            l.setSeat_no(JsonUtils.optString(o,"seat_no"));
                            l.setStudent_name(JsonUtils.optString(o,"student_name"));
                            l.setStudent_id(JsonUtils.optString(o,"student_id"));
                            l.setGrade_student_id(JsonUtils.optString(o,"grade_student_id"));
                            l.setAudit_status(JsonUtils.optString(o,"audit_status"));
                            l.setAttendance_status(JsonUtils.optString(o,"attendance_status"));
                            l.setMobile_number(JsonUtils.optString(o,"mobile_number"));
                            leaveList.add(l);
                            // Only rows with a non-empty attendance_status contribute a name, but
                            // every row is still added to the list.
                            if(!TextUtils.isEmpty(JsonUtils.optString(o,"attendance_status")))
                                absentNames.append(JsonUtils.optString(o,"student_name")).append("、");
                        }
                        //进行加载显示
                        Message message=new Message();
                        message.what=0;
                        handler.sendMessage(message);
                    } else {
                        //提示信息
                        Message message=new Message();
                        message.what=1;
                        message.obj=JsonUtils.optString(result,"msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //提示信息
                    Message message=new Message();
                    message.what=1;
                    message.obj=e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                // A failure of a superseded request is ignored, just as its responses are.
                if (call != leaveCall) return;
                t.printStackTrace();
                //提示信息
                Message message=new Message();
                message.what=1;
                message.obj=t.getMessage();
                handler.sendMessage(message);
            }
        });
    }
    private void bindListeners(){
        leaveLayout=(LinearLayout)findViewById(R.id.leave_class_layout);
        leaveLayout.setOnClickListener(this);

        studentNamesText=(TextView)findViewById(R.id.student_names);

        nameText=(TextView)findViewById(R.id.name);
        nameText.setOnClickListener(this);
        seatNoText=(TextView)findViewById(R.id.seat_no);
        seatNoText.setOnClickListener(this);
        statusText=(TextView)findViewById(R.id.status);
        statusText.setOnClickListener(this);

        gridView=(GridView)findViewById(R.id.leave_mygrid);

        //adapter
        leaveAdapter=new LeaveAdapter(this,leaveList);
        gridView.setAdapter(leaveAdapter);

        //itemlistener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //传递单个对象
                Intent detailIntent=new Intent(AskLeaveManagementAct.this,IndividualOperationAct.class);
                // position indexes the shared list, which matches the grid's order because the
                // adapter reads that same list.
                detailIntent.putExtra("leave", leaveList.get(position));
                startActivity(detailIntent);
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leave_class_layout:
                //请假统计
                Intent leaveIntent=new Intent(this,ClassLeaveHandlingAct.class);
                leaveIntent.putExtra("class_name", className);
                leaveIntent.putExtra("class_id", classId);
                startActivity(leaveIntent);
                break;
            case R.id.name:
                //以名字排序
                Collections.sort(leaveList, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return compareName((Leave) o1, (Leave) o2);
                    }

                    public int compareName(Leave s1, Leave s2) {
                        if(nameSortOrder==1){
                            return s2.getStudent_name().compareTo(s1.getStudent_name());
                        }else{
                            return s1.getStudent_name().compareTo(s2.getStudent_name());
                        }
                    }
                });
                //样式
                if(nameSortOrder==1){
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameText.setCompoundDrawables(null, null, drawable, null);
                    nameSortOrder=0;
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameText.setCompoundDrawables(null, null, drawable, null);
                    nameSortOrder=1;
                }
                // The same grey drawable instance marks both of the other headers as inactive.
                Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                seatNoText.setCompoundDrawables(null, null, drawable, null);
                statusText.setCompoundDrawables(null, null, drawable, null);

                nameText.setTextColor(getResources().getColor(R.color.orangea));
                seatNoText.setTextColor(getResources().getColor(R.color.black));
                statusText.setTextColor(getResources().getColor(R.color.black));

                leaveAdapter.notifyDataSetChanged();
                break;
            case R.id.seat_no:
                //以座号排列
                Collections.sort(leaveList, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return compareSeatNo((Leave) o1, (Leave) o2);
                    }

                    public int compareSeatNo(Leave s1, Leave s2) {
                        if(seatSortOrder==1){
                            return Integer.parseInt(s2.getSeat_no())-Integer.parseInt(s1.getSeat_no());
                        }else{
                            return Integer.parseInt(s1.getSeat_no())-Integer.parseInt(s2.getSeat_no());
                        }

                    }
                });
                //样式
                if(seatSortOrder==1){
                    Drawable drawable1 = getResources().getDrawable(R.drawable.pai_xu_xia);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    seatNoText.setCompoundDrawables(null, null, drawable1, null);
                    seatSortOrder=0;
                }else{
                    Drawable drawable1 = getResources().getDrawable(R.drawable.pai_xu);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    seatNoText.setCompoundDrawables(null, null, drawable1, null);
                    seatSortOrder=1;
                }
                Drawable drawable1 = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                nameText.setCompoundDrawables(null, null, drawable1, null);
                statusText.setCompoundDrawables(null, null, drawable1, null);

                seatNoText.setTextColor(getResources().getColor(R.color.orangea));
                nameText.setTextColor(getResources().getColor(R.color.black));
                statusText.setTextColor(getResources().getColor(R.color.black));

                leaveAdapter.notifyDataSetChanged();
                break;
            case R.id.status:
                //以请假状态排序

                Collections.sort(leaveList, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return compareStatus((Leave) o1, (Leave) o2);
                    }

                    public int compareStatus(Leave s1, Leave s2) {
                        if(statusSortOrder==1){
                            return s2.getAttendance_status().compareTo(s1.getAttendance_status());
                        }else{
                            return s1.getAttendance_status().compareTo(s2.getAttendance_status());
                        }

                    }
                });
                //样式
                if(statusSortOrder==1){
                    Drawable drawable2 = getResources().getDrawable(R.drawable.pai_xu_xia);
                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    statusText.setCompoundDrawables(null, null, drawable2, null);
                    statusSortOrder=0;
                }else{
                    Drawable drawable2 = getResources().getDrawable(R.drawable.pai_xu);
                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    statusText.setCompoundDrawables(null, null, drawable2, null);
                    statusSortOrder=1;
                }
                Drawable drawable2 = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                seatNoText.setCompoundDrawables(null, null, drawable2, null);
                nameText.setCompoundDrawables(null, null, drawable2, null);

                statusText.setTextColor(getResources().getColor(R.color.orangea));
                seatNoText.setTextColor(getResources().getColor(R.color.black));
                nameText.setTextColor(getResources().getColor(R.color.black));

                // Redraws the grid from the re-sorted shared list.
                leaveAdapter.notifyDataSetChanged();
                break;
        }
    }
}
