/*
 * Shows one page of ten file records at a time, fetched from the API with a signed command
 * request. bindListeners sends the request for the current page. onSuccess turns the tabular reply
 * into EduRes items in resList, the list the adapter also holds, then posts a message so the
 * handler updates the list, the page label or the empty tip. The loading flag is set before each
 * request and cleared by the handler or onFailure2, and onClick ignores paging taps while it is
 * set. The name extra picks which of two server commands is called.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.EduRes;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.NetUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.adapter.EduResAdapter;

@ContentView(value = R.layout.act_edu)
public class EduAct extends BaseActivity implements View.OnClickListener, NetUtils.ResultCallback {
    /**
     * One-based page number sent as pageNow; only onClick changes it, and the previous button
     * never takes it below 1.
     */
    int page = 1;
    /**
     * True from sending a request until the handler or onFailure2 deals with its outcome; onClick
     * checks it so two page requests never overlap.
     */
    boolean loading;
    String type;
    String name;
    EduResAdapter adapter;
    /**
     * The adapter is given this same list instance in initViews, so replies refill it in place;
     * assigning a new list here would leave the adapter showing stale data.
     */
    List<EduRes> resList = new ArrayList<>();
    ListView listView;
    TextView pageText, previousButton, nextButton, tipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Both extras come from the launching screen; name is used as the title and also decides
        // the query in bindListeners.
        type = getIntent().getStringExtra("Type");
        name = getIntent().getStringExtra("name");
        setTitleText(name);
        // initViews must run before bindListeners so the adapter and views exist before any reply
        // reaches the handler.
        initViews();
        bindListeners();

    }

    /**
     * Handler created with no looper binds to the thread that constructs the activity, so its UI
     * updates run there. Codes: 1 = rows loaded, 2 = server message in obj, 3 = empty page; every
     * code clears loading.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loading = false;
            switch (msg.what) {
                case 1:
                    tipText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // The int is turned into text because setText(int) would treat the number as a
                    // resource id.
                    pageText.setText(page+"");
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    Toast.makeText(EduAct.this, msg.obj.toString(), Toast.LENGTH_LONG)
                            .show();
                    break;
                case 3:
                    tipText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void initViews() {
        tipText=(TextView)findViewById(R.id.tishi);
        pageText = (TextView) findViewById(R.id.page);
        previousButton = (TextView) findViewById(R.id.previous);
        previousButton.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);
        adapter = new EduResAdapter(this, resList);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        RequestHelper helper = new RequestHelper(ap);
        JSONObject con;
        String method = "get_teacher_self_file";
        // The null check comes first so a missing name extra falls to the else branch. The name
        // 教科网资源 selects get_teacher_public_file with an empty file_name; any other name lists
        // get_teacher_self_file for the current account. buildJson takes alternating keys and
        // values; for page 3 it sends pageNumber "10" and pageNow "3".
        if (name != null && name.equals("教科网资源")) {
            con = helper.buildJson("begin_time", "", "end_time",
                    "", "pageNumber", "10", "pageNow", page + "", "file_name", "");
            method = "get_teacher_public_file";
        } else {
            con = helper.buildJson("begin_time", "", "end_time",
                    "", "pageNumber", "10", "pageNow", page + "", "account_id", ap.getAccount());
        }
        // The command header and the conditions are combined, then signed. Request code 1 is the
        // value onSuccess and onFailure2 check.
        JSONObject head = helper.buildCmdRequest(method);
        JSONObject object = helper.putCond(head, con);
        // Set before sending so a tap that arrives before the reply is ignored.
        loading = true;
        NetUtils.requestUrl(1, this, helper.buildSignedQuery(object), ap.getUrl().getApiUrl());
    }

    @Override
    public void onSuccess(int requestCode, String json) {
        if (requestCode == 1) {
            RequestHelper helper = new RequestHelper(ap);
            // The column-name-to-index map also gives the column count that parseRows needs. A
            // null row array sends the reply down the error branch below.
            resultMap = helper.getColumnIndexMap(json);
            resultArray = helper.parseRows(resultMap.size(), json);
            if (resultArray != null) {
                // The previous page's rows are dropped so only the current page is shown.
                if (resList.size() != 0) {
                    resList.removeAll(resList);
                }
                // Zero rows sends code 3, which hides the list and shows the tip instead.
                if (resultArray.length!=0){
                    // Each row becomes one EduRes, filled from nine named columns looked up
                    // through resultMap.
                    for (int i = 0; i < resultArray.length; i++) {
                        EduRes res = new EduRes();
                        res.setATTACHMENT_ID(helper.getCell(resultMap, resultArray, i, "ATTACHMENT_ID"));
                        res.setATTACHMENT_NAME(helper.getCell(resultMap, resultArray, i, "ATTACHMENT_NAME"));
                        res.setATTACHMENT_File(helper.getCell(resultMap, resultArray, i, "ATTACHMENT_File"));
                        res.setATTACHMENT_MD5(helper.getCell(resultMap, resultArray, i, "ATTACHMENT_MD5"));
                        res.setFile_Types(helper.getCell(resultMap, resultArray, i, "File_Types"));
                        res.setRst_id(helper.getCell(resultMap, resultArray, i, "rst_id"));
                        res.setRst_file_char(helper.getCell(resultMap, resultArray, i, "rst_file_char"));
                        res.setCreatedata(helper.getCell(resultMap, resultArray, i, "createdata"));
                        res.setReal_name(helper.getCell(resultMap, resultArray, i, "real_name"));
                        resList.add(res);
                    }
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }else {
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            } else {
                // content stays empty when the reply is not JSON or has no msg field; the
                // exception is logged and the toast is still posted.
                String content = "";
                try {
                    JSONObject object = new JSONObject(json);
                    content = object.getString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what = 2;
                message.obj = content;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onFailure2(int requestCode, String json) {
        if (requestCode == 1) {
            loading = false;
            if (json.equals("fails")) {
                Toast.makeText(EduAct.this, "网络异常,请求超时!",
                        Toast.LENGTH_LONG).show();
            } else if (Integer.parseInt(json) == 400) {
                Toast.makeText(EduAct.this, "错误码:400\n请求无响应!",
                        Toast.LENGTH_LONG).show();
            } else if (Integer.parseInt(json) == 404) {
                Toast.makeText(EduAct.this, "错误码:404\n请求无响应!",
                        Toast.LENGTH_LONG).show();
            } else if (Integer.parseInt(json) == 500) {
                Toast.makeText(EduAct.this, "错误码:500\n请求无响应!",
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(EduAct.this, "网络请求失败,请重试!",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Column map and row array of the last parsed reply, replaced on each success.
     */
    private HashMap<String, Integer> resultMap = new HashMap<>();
    public String[][] resultArray;

    @Override
    public void onClick(View v) {
        // Taps are dropped while a request is in flight, so the page number moves at most one step
        // per reply.
        if (loading) {
            return;
        }
        switch (v.getId()) {
            case R.id.previous:
                // At page 1 the previous button does nothing. From page 2 it moves to page 1 and
                // requests pageNow "1".
                if (page <= 1) {
                    break;
                }
                page--;
                bindListeners();
                break;
            case R.id.next:
                // There is no upper limit. A page past the end comes back with zero rows and shows
                // the tip through code 3.
                page++;
                bindListeners();
                break;
        }
    }
}
