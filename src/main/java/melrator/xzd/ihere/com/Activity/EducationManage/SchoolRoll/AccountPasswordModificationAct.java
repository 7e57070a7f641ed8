/*
 * Shows a student's login accounts and lets the operator reset their passwords. onCreate reads the
 * Student from the intent extra student, which must be present. bindListeners then attaches the
 * list adapter before initViews requests the account details. A successful reply appends {mobile
 * number, account id} pairs to accounts and posts what 0 so the handler refreshes the adapter;
 * every server message or error is posted as what 1 and shown as a toast. The reset button sends
 * one signed reset request per listed account.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.SchoolRoll;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.MyListView;
import melrator.xzd.ihere.com.adapter.AccountAdapter;

/**
* @describe 学籍 - 账号密码修改
*/
public class AccountPasswordModificationAct extends BaseActivity implements View.OnClickListener{

    private TextView schoolNoView;
    MyListView accountListView;
    private TextView resetButton;
    Student student;

    AccountAdapter accountAdapter;
    /**
     * Each entry is a two-element array: index 0 the mobile number, index 1 the account id used
     * for resets. It is handed to AccountAdapter empty and filled later, so the adapter is told to
     * refresh through the handler.
     */
    List<String[]> accounts = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_pwd_mod);
        student = (Student) getIntent().getSerializableExtra("student");
        setTitleText("账号密码修改");
        // The title bar's refresh text is shown and relabelled as a share action.
        refreshText.setVisibility(View.VISIBLE);
        refreshText.setText("分享");
        // bindListeners must run before initViews, because it creates accountAdapter, which the
        // handler refreshes once account details arrive.
        bindListeners();
        initViews();
    }

    private void bindListeners() {
        schoolNoView = findViewById(R.id.schoolno);
        schoolNoView.setText(student.getSchool_no());

        accountListView = findViewById(R.id.account_list);
        accountAdapter = new AccountAdapter(this, accounts);
        accountListView.setAdapter(accountAdapter);

        resetButton = findViewById(R.id.reset);
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                break;
            case R.id.reset:
                resetPasswords();
                break;
        }
    }

    // 重置密码
    private void resetPasswords() {
        // One request per account, all enqueued at once. With an empty list nothing is sent; with
        // three accounts, three toasts appear, one per reply, in whatever order the replies
        // arrive.
        for (int i = 0; i < accounts.size(); i++) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(app.getUrl().getApiUrl() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            ApiService api = retrofit.create(ApiService.class);
            RequestHelper helper = new RequestHelper(app);
            JSONObject cmd = helper.buildCmdRequest("reset_account_id_password");
            // Only index 1 of each entry, the account id, is sent, together with the logged-in
            // operator's account.
            JSONObject req = helper.buildJson("account_id", accounts.get(i)[1], "operate_account_id", app.getAccount());
            String sign = helper.computeSignature(helper.putCond(cmd, req));
            Call<String> call = api.getResponse(helper.putCond(cmd, req).toString(), helper.getCurrentTime(), sign);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        String result = response.body();
                        JSONObject root = new JSONObject(result);
                        // Posts the server's msg field without checking its code, so success and
                        // failure both show as a toast.
                        Message msg = new Message();
                        msg.what = 1;//重置密码失败or成功返回的结果
                        msg.obj = JsonUtils.optString(root, "msg");
                        handler.sendMessage(msg);
                    }catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = e.getMessage();//重置密码失败返回的结果
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    t.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = t.getMessage();
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Fetches the student's accounts and fills accounts from a reply whose code is 0.
     */
    public void initViews(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService api = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmd = helper.buildCmdRequest("get_student_id_account_detail");
        JSONObject req = helper.buildJson("student_id", student.getStudent_id());
        String sign = helper.computeSignature(helper.putCond(cmd, req));
        Call<String> call = api.getResponse(helper.putCond(cmd, req).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject root = new JSONObject(result);
                    if (JsonUtils.optString(root, "code").equals("0")) {
                        JSONArray results = JsonUtils.optJsonArray(root, "results");
                        int accountSize = results.length();
                        // With fewer than two results every account is kept, even one with an
                        // empty mobile number. For example, a single result with an empty number
                        // still yields one entry, while two results with one empty number yield
                        // only the other.
                        if(accountSize < 2){
                            for (int i = 0; i < results.length(); i++) {
                                // getString throws if either key is missing, which ends in the
                                // catch and a what 1 toast.
                                String[] account = {results.getJSONObject(i).getString("mobile_number"), results.getJSONObject(i).getString("account_id")};
                                accounts.add(account);
                            }
                        }else{//大于等于2个的时候，手机号码非空的显示出来
                            for (int i = 0; i < results.length(); i++) {
                                if(!TextUtils.isEmpty(results.getJSONObject(i).getString("mobile_number"))){
                                    String[] account = {results.getJSONObject(i).getString("mobile_number"), results.getJSONObject(i).getString("account_id")};
                                    accounts.add(account);
                                }
                            }
                        }

                        // what 0 carries no payload; the handler only refreshes the adapter.
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtils.optString(root, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = ex.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();//获取账号密码失败返回的结果
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Created with the Activity on the main thread, so the no-argument Handler uses the main
     * looper and its cases may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0://获取账号密码列表成功
                    accountAdapter.notifyDataSetChanged();
                    break;
                case 1://提示返回的信息
                    // what 1 always carries a string: the server's msg or an exception message,
                    // which may be null.
                    String msg_msg = (String) msg.obj;
                    Toast.makeText(AccountPasswordModificationAct.this, msg_msg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

}
