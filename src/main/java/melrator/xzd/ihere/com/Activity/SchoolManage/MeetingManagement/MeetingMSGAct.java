/*
 * Shows the per-account status list for one meeting, lets the user sort it by name or status, and
 * refreshes on demand. onCreate reads a parameter map from the "meeting" extra and shows a loading
 * dialog. initViews then sends a signed request with meeting_list_id. The Retrofit callback fills
 * meetingList and posts what 2 on success or what 1 with an error text. The handler pushes the
 * list into the adapter and dismisses the dialog. Header clicks reorder the shared list in place
 * and notify the adapter. Refresh clears the list and sends the request again.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.MeetingMSGActBean;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.StringMapHolder;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.MeetingMsgAdapter;

public class MeetingMSGAct extends BaseActivity implements View.OnClickListener{

    ListView listView;
    /**
     * Filled from the "meeting" extra. Only meeting_list_id is read here, but the whole map is
     * passed to the adapter.
     */
    HashMap<String,String> meetingParams =null;
    MeetingMsgAdapter adapter;

    /**
     * The same list instance is shared with the adapter. The callback appends to it, sort clicks
     * reorder it in place, and refresh clears it.
     */
    List<MeetingMSGActBean> meetingList = new ArrayList<>();

    LinearLayout nameSortLayout;
    LinearLayout typeSortLayout;
    LoadingDialog loadingDialog;
    private ImageView nameSortIcon;
    private ImageView statusSortIcon;
    TextView refreshText2;


    /**
     * what 1 carries an error string in obj; what 2 means meetingList has been filled. The adapter
     * is updated even for an empty result.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    String error = (String) msg.obj;
                    Toast.makeText(MeetingMSGAct.this,error, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    adapter.setMeetings(meetingList);
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_meeting_msg);
        // Expects extras holding a "meeting" holder; if either is absent, the dereference throws.
        StringMapHolder meeting = (StringMapHolder) this.getIntent().getExtras().get("meeting");
        if(meetingParams == null){
            meetingParams = meeting.getMap();
        }
        setTitleText("结果查询");
        listView = findViewById(R.id.list);
        loadingDialog = new LoadingDialog(this,"数据加载中...");
        // Shown before the request goes out. The handler dismisses it on both the success and the
        // error path.
        loadingDialog.show();
        initViews();
        // The request was only enqueued above, so its results come through the handler later,
        // after this adapter field is set.
        adapter = new MeetingMsgAdapter(this,meetingList,meetingParams,handler);
        listView.setAdapter(adapter);
        nameSortIcon = findViewById(R.id.iv_paixu_name);
        statusSortIcon = findViewById(R.id.iv_paixu_zt);
        nameSortLayout = findViewById(R.id.name_layout);
        nameSortLayout.setOnClickListener(this);
        typeSortLayout = findViewById(R.id.type_layout);
        typeSortLayout.setOnClickListener(this);

        refreshText2 = findViewById(R.id.shuaxin);
        refreshText2.setOnClickListener(this);
    }

    private void initViews() {
        // Built again on each call, refresh included. The trailing "/" is appended to the API URL,
        // and the scalars converter delivers the body as a raw String.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService bookService = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(ap);
        JSONObject head = requestHelper.buildCmdRequest("get_meeting_sms_status");
        JSONObject body = requestHelper.buildJson(new String[]{
                "meeting_list_id",meetingParams.get("meeting_list_id")
        });
        // putCond is called twice, once to sign and once to build the sent string. The signature
        // is computed over the first result.
        String sig = requestHelper.computeSignature(requestHelper.putCond(head, body));
        Call<String> call = bookService.getResponse(requestHelper.putCond(head, body).toString(), requestHelper.getCurrentTime(), sig);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // For an error response the body can be null. The JSONObject constructor then
                // throws inside the try, and the failure is reported as what 1.
                String data = response.body();
                try {
                    JSONObject jsonroot = new JSONObject(data);
                    String code = jsonroot.getString("code");
                    // The code is compared as a string. Anything other than "0" shows the server's
                    // "msg" text as a toast.
                    if(code.equals("0")){
                        JSONArray jsonArray = jsonroot.getJSONArray("data");
                        // getString throws if an element lacks real_name, account_id or status.
                        // That aborts the loop after earlier rows were already appended, and what
                        // 2 is never sent.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject =  jsonArray.getJSONObject(i);
                            String realName = jsonObject.getString("real_name");
                            String account_id = jsonObject.getString("account_id");
                            String status = jsonObject.getString("status");
                            MeetingMSGActBean msg = new MeetingMSGActBean();
                            msg.setAccount_id(account_id);
                            msg.setReal_name(realName);
                            msg.setStatus(status);
                            meetingList.add(msg);
                        }
                        // Sent even when the array is empty, so the adapter still gets an empty
                        // list and the dialog closes.
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = jsonroot.getString("msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }



    /**
     * 1 means the next click sorts ascending; 2 means the next click sorts names descending and
     * reverses the current order for status.
     * Each column keeps its own state.
     */
    int statusSortState = 1;
    int nameSortState = 1;



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.name_layout:
                // Orders by real_name using String.compareTo, which is UTF-16 code unit order
                // rather than locale collation. A null name would throw.
                Comparator comparator = new Comparator(){
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareName((MeetingMSGActBean) o1, (MeetingMSGActBean) o2);
                    }

                    public  int compareName(MeetingMSGActBean name1, MeetingMSGActBean name2){
                        return name1.getReal_name().compareTo(name2.getReal_name());
                    }
                };
                if(nameSortState==1){
                    // The icon is switched to reflect which direction the next click will use.
                    nameSortIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.pai_xu));
                    nameSortState=2;
                    Collections.sort(meetingList,comparator);
                }else {
                    nameSortIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.pai_xu_xia));
                    nameSortState=1;
                    // Sorts by name and then reverses, giving descending name order.
                    Collections.sort(meetingList,comparator);
                    Collections.reverse(meetingList);
                }

                // Sorting an empty list changes nothing, so the adapter is notified only when
                // there are rows.
                if(meetingList.size()>0) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.type_layout:
                Comparator comparator2 = new Comparator(){
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareStatus((MeetingMSGActBean) o1, (MeetingMSGActBean) o2);
                    }

                    public  int compareStatus(MeetingMSGActBean status1, MeetingMSGActBean status2){
                        return status1.getStatus().compareTo(status2.getStatus());
                    }
                };
                // The first click sorts by the status string in ascending order.
                if(statusSortState==1){
                    statusSortIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.pai_xu));
                    statusSortState=2;
                    Collections.sort(meetingList,comparator2);
                }else {
                    statusSortIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.pai_xu_xia));
                    statusSortState=1;
                    Collections.reverse(meetingList);
                }

                if(meetingList.size()>0) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.shuaxin:
                // A new dialog replaces the field, so the handler dismisses the most recent one.
                loadingDialog = new LoadingDialog(this,"数据加载中...");
                loadingDialog.show();
                // Cleared before the request goes out again, because the callback appends; without
                // this every refresh would duplicate the rows.
                meetingList.clear();
                initViews();
                break;
        }
    }
}
