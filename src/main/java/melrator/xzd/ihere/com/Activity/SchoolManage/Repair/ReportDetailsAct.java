/*
 * Shows one repair request and lets the viewer act on it according to the role in the "topType"
 * extra: the reporter can rate finished work, the repairer can accept it, post progress notes and
 * complete it, and the third role can hand it over. onCreate either takes a Repair from the intent
 * or fetches it by id, and only then does bindListeners find the views, fill them and choose which
 * panels and buttons are visible. Each action in onClick builds a signed command request and sends
 * it with Retrofit. On success it replaces the shared statusLogs list with the log the server
 * returns, then updates the screen through the handler's message codes. A separate check decides
 * whether SMS options may be used and keeps the answer in smsEnabled.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Repair;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Items;
import melrator.xzd.ihere.com.Bean.Repair;
import melrator.xzd.ihere.com.Bean.StatusLog;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.image.PreviewPictureAct;
import melrator.xzd.ihere.com.View.ApplyDialog;
import melrator.xzd.ihere.com.View.DeleteConfirmDialog;
import melrator.xzd.ihere.com.adapter.DeletableImageAdapter;
import melrator.xzd.ihere.com.adapter.StatusLogAdapter;

/**
 * Every view field below stays null until bindListeners runs, and bindListeners runs only once the
 * Repair data is present, so onClick, the handler and onActivityResult all assume that call has
 * already happened. The repair's status, the role in topType and the statusLogs list together
 * decide which request a button sends.
 */
public class ReportDetailsAct extends BaseActivity implements View.OnClickListener {

    /**
     * Views for the place, category and description, the three progress-note tabs and the shared
     * action button; each one is looked up in bindListeners, not in onCreate.
     */
    TextView addressText,itemsText,descriptionText,timeButton,toolButton,abnormalButton,applyButton;
    GridView gridView;
    ListView stateList;
    /**
     * Both adapters are created in bindListeners over the pictureItems and statusLogs lists. The
     * grid and the log list are refreshed by changing those same list objects and calling
     * notifyDataSetChanged.
     */
    DeletableImageAdapter pictureAdapter;
    StatusLogAdapter statusAdapter;

    LinearLayout buttonLayout,evaluationLayout,processLayout,statusLayout,transferLayout;
    ImageView happyIcon,normalIcon,unhappyIcon;
    EditText evaluationEdit,processEdit,transferEdit;
    TextView deleteButton,selectButton,selectName,statusText;
    CheckBox transferSmsCheck;
    /**
     * Set in onCreate, either deserialized from the intent or created empty and filled by
     * loadRepairDetail. Its status string ("00", "10", "20", "30" or "40") drives the layout in
     * bindListeners and the branch chosen in onClick, and accepting a repair sets it locally to
     * "10".
     */
    Repair repair;
    /**
     * Role read from the intent: bindListeners treats "0" as the reporter, "1" as the repairer and
     * "2" as the transfer view, and onCreate uses "0" to pick which id extra to load by. For any
     * other value no branch in bindListeners changes panel visibility.
     */
    String topType;//判断接收消息的
    /**
     * Kept in step with pictureUrls: for each attachment path bindListeners adds one ImageItem
     * here and the same path there, so a grid position is also the index into the URL list passed
     * to the preview screen.
     */
    List<ImageItem> pictureItems = new ArrayList<>();
    List<String> pictureUrls = new ArrayList<>();
    /**
     * Reversed copy of the repair's status log, shared with statusAdapter. The entry at index 0 is
     * the last element of the server's array, and the code reads it as the current state, for
     * example to see whether a rating exists or to fill a progress note. Every successful action
     * clears and refills this list rather than assigning a new one, because the adapter holds this
     * same object.
     */
    List<StatusLog> statusLogs = new ArrayList<>();

    /**
     * Action of the local broadcast sent after a successful rating, completion, acceptance or
     * transfer, so any receiver registered for this action can reload its repair data.
     */
    String refreshAction = "com.oa.abc.REPAIR_REFRESH";

    /**
     * Created on the main thread with the no-argument constructor, so messages sent from the
     * network callbacks are handled on the main looper, where views may be changed. The what code
     * picks the reaction: 1 shows msg.obj as a long toast, 2 to 5 refresh the log list after a
     * successful action, and 3 to 5 also change which panels are shown.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1://提示错误信息
                    String error = (String) msg.obj;
                    Toast.makeText(ReportDetailsAct.this, error, Toast.LENGTH_LONG).show();
                    break;
                case 2://时间预估,准备工具,异常情况
                    statusAdapter.notifyDataSetChanged();
                    break;
                case 3://评价提交成功
                    statusAdapter.notifyDataSetChanged();
                    evaluationLayout.setVisibility(View.GONE);
                    applyButton.setVisibility(View.GONE);
                    break;
                case 4://完成报修成功
                    statusAdapter.notifyDataSetChanged();
                    processLayout.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                    break;
                case 5://受理成功
                    statusAdapter.notifyDataSetChanged();
                    // After a repair is accepted a confirmation dialog decides what happens next:
                    // confirming turns the screen into the repairer's in-repair view with the send
                    // and complete buttons, and cancelling closes the screen.
                    DeleteConfirmDialog dialog = new DeleteConfirmDialog(ReportDetailsAct.this);
                    dialog.show();
                    dialog.setOnConfirmListener(new DeleteConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            statusLayout.setVisibility(View.GONE);
                            transferLayout.setVisibility(View.GONE);
                            evaluationLayout.setVisibility(View.GONE);
                            processLayout.setVisibility(View.VISIBLE);
                            buttonLayout.setVisibility(View.VISIBLE);
                            deleteButton.setVisibility(View.VISIBLE);
                            applyButton.setVisibility(View.VISIBLE);
                            deleteButton.setText("发送");
                            applyButton.setText("完成报修");
                            // The local status becomes "10" so that the send and complete branches
                            // in onClick, which both test for "10", match from now on without
                            // reloading the repair from the server.
                            repair.setStatus("10");
                        }
                    });
                    dialog.setCancelListener(new DeleteConfirmDialog.CancelListener() {
                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                    break;
            }

        }
    };

    /**
     * Whether SMS may be chosen when completing or transferring a repair. It starts true and is
     * overwritten either from the stored "isOpenSms" preference or by the reply handled in
     * initViews; until that asynchronous reply arrives it stays true. It is passed to ApplyDialog
     * and read by the transfer checkbox listener.
     */
    boolean smsEnabled = true;
    /**
     * Asks the server whether the current school has SMS enabled, sending the school id and name
     * with the "check_school_sms_work" command. Only a reply with code "0" and flag "1" sets
     * smsEnabled to true. Any other code or flag, an unparsable body or a network failure sets it
     * to false. No view is touched here, so it can run before bindListeners.
     */
    private void initViews(){
        // Retrofit requires a base URL ending in "/", so one is appended; the scalars converter
        // hands the body over as a plain String for org.json to parse.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject cmdRequest = helper.buildCmdRequest("check_school_sms_work");
        JSONObject dataRequest = helper.buildJson("center_school_id", ap.getSchool().getSchool_id(),
                "center_school_name", ap.getSchool().getSchool_name());
        // The signature is computed over the merged command and data objects, and the same merge
        // is sent as the request body, so both are built from identical inputs.
        String signature = helper.computeSignature(helper.putCond(cmdRequest, dataRequest));
        service.getResponse(helper.putCond(cmdRequest, dataRequest).toString(),
                helper.getCurrentTime(),
                signature).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    // A missing body or text that is not JSON throws here and ends in the catch
                    // block, which sets smsEnabled to false.
                    JSONObject object = new JSONObject(result);
                    //如果code等于"0"，说明请求成功
                    if (object.getString("code").equals("0")) {
                        if (object.getString("flag").equals("1")) {
                            //flag为"1"时   已开通・需要短信
                            smsEnabled = true;
                        } else {
                            smsEnabled = false;
                        }
                    } else {
                        smsEnabled = false;
                    }
                } catch (Exception e) {
                    smsEnabled = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                smsEnabled = false;
                t.printStackTrace();
            }
        });
    }

    /**
     * Reads the role, settles smsEnabled and then obtains the repair. With "act" equal to "0" the
     * caller passed a whole Repair, so the views are bound at once. Otherwise an empty Repair is
     * created and filled by loadRepairDetail, which binds the views only after its request
     * succeeds. The layout is set first because bindListeners looks every view up in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_report_details);
        topType = getIntent().getStringExtra("topType");
        //判断学校是否开通了短信功能
        if(SharedPrefsUtil.getPreference("isOpenSms","-1").equals("-1")){
            // The preference is read with the default "-1", so "-1" here means no value is stored
            // and the server is asked instead.
            initViews();
        }else {
            // A stored value other than "-1" is used directly: "1" enables SMS and anything else
            // disables it.
            smsEnabled = SharedPrefsUtil.getPreference("isOpenSms", "1").equals("1");
        }
        if(getIntent().getStringExtra("act").equals("0")){
            repair = (Repair) getIntent().getSerializableExtra("repair");
            bindListeners();
        }else{
            repair = new Repair();
            // A reporter gets the id from the "evaluation_id" extra and every other role from
            // "repair_id"; both end up in the same "id" field of the request.
            if(topType.equals("0")){
                //表示报修人
                loadRepairDetail(getIntent().getStringExtra("evaluation_id"));
            }else{
                loadRepairDetail(getIntent().getStringExtra("repair_id"));
            }
        }
    }

    /**
     * 获取报修详情
     */
    private void loadRepairDetail(String id){
        // Fetches one repair by id with the "get_repair_list_detail" command and copies the
        // reply's fields into the existing repair object. On success it calls bindListeners. A
        // non-"0" code, a parse error or a network failure shows a toast and closes the screen, so
        // bindListeners is never reached with partly copied data.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject cmdRequest = helper.buildCmdRequest("get_repair_list_detail");
        JSONObject dataRequest = helper.buildJson(new String[]{"id",id});
        String signature = helper.computeSignature(helper.putCond(cmdRequest, dataRequest));
        service.getResponse(helper.putCond(cmdRequest, dataRequest).toString(),
                helper.getCurrentTime(),
                signature).enqueue(new Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                // An empty or null body becomes "", which the JSONObject constructor rejects, so
                // it ends in the catch block and the screen closes with the parser's message.
                String result = TextUtils.isEmpty(response.body()) ? "" : response.body();
                try {
                    JSONObject object = new JSONObject(result);
                    //如果code等于"0"，说明请求成功
                    if (JsonUtils.optString(object, "code").equals("0")) {
                        // Every element of "results" writes into the same repair object, so if the
                        // array holds more than one entry the fields of the last one remain.
                        JSONArray array = object.getJSONArray("results");
                        for (int i = 0; i < array.length(); i++){
                            JSONObject colleges = array.getJSONObject(i);
                            // Each getString throws when its key is absent, so a reply lacking any
                            // of these fields closes the screen through the catch block.
                            repair.setId(colleges.getString("id"));
                            repair.setCreate_time(colleges.getString("create_time"));
                            repair.setStatus(colleges.getString("status"));
                            repair.setDescription(colleges.getString("description"));
                            repair.setMobile(colleges.getString("mobile"));
                            List<String> stringList = new ArrayList<>();
                            // The attachment array is read only when "ATTACHMENT_count" parses to
                            // a number above zero; for 0 the list stays empty, and a count that is
                            // not a number throws and closes the screen.
                            if(Integer.parseInt(colleges.getString("ATTACHMENT_count"))>0){
                                JSONArray jsonArray = colleges.getJSONArray("ATTACHMENT_File");
                                // Each element of the array is read as a string by org.json, so
                                // commas and escapes inside a path are kept as they are.
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    stringList.add(jsonArray.getString(j));
                                }
                            }
                            // An empty list is stored even without attachments, so bindListeners
                            // can take its size directly.
                            repair.setATTACHMENT_File(stringList);
                            repair.setPlace(colleges.getString("place"));
                            repair.setSend_sms(colleges.getString("send_sms"));
                            // The status log is copied field by field into StatusLog objects in
                            // server order; bindListeners later reverses that order for display.
                            JSONArray logArray = colleges.getJSONArray("status_log");
                            List<StatusLog> statusList = new ArrayList<>();
                            for (int k = 0; k < logArray.length(); k++){
                                JSONObject statusObject = logArray.getJSONObject(k);
                                StatusLog log = new StatusLog();
                                log.setStatus(statusObject.getString("status"));
                                log.setOperator_type(statusObject.getString("operator_type"));
                                log.setOperator(statusObject.getString("operator"));
                                log.setOperator_number(statusObject.getString("operator_number"));
                                log.setTime(statusObject.getString("time"));
                                log.setDescription(statusObject.getString("description"));
                                log.setIs_external(statusObject.getString("is_external"));
                                log.setDirector(statusObject.getString("director"));
                                log.setDirector_number(statusObject.getString("director_number"));
                                statusList.add(log);
                            }
                            repair.setStatusList(statusList);
                            repair.setCate_id(colleges.getString("cate_id"));
                            repair.setCate_name(colleges.getString("cate_name"));
                            repair.setRepair_name(colleges.getString("repair_name"));
                            repair.setTeacher_id(colleges.getString("teacher_id"));
                            repair.setRepair_number(colleges.getString("repair_number"));
                            repair.setUser_id(colleges.getString("user_id"));
                            repair.setReal_name(colleges.getString("real_name"));
                            repair.setMobile_number(colleges.getString("mobile_number"));
                            repair.setPid(colleges.getString("pid"));
                            repair.setP_cate_name(colleges.getString("p_cate_name"));
                            repair.setTeaching_place_id(colleges.getString("teaching_place_id"));
                            repair.setBuilding(colleges.getString("building"));
                            repair.setFloor(colleges.getString("floor"));
                            repair.setUpdate_time(colleges.getString("update_time"));
                            repair.setUser_type_id(colleges.getString("user_type_id"));
                            repair.setUser_type_text(colleges.getString("user_type_text"));
                        }
                        // Called once after all fields are set, because it reads them straight
                        // into the views and chooses the layout from status, user_id and the log.
                        bindListeners();
                    }else{
                        // A non-"0" code shows the server's "msg" text and closes the screen,
                        // since there is no repair to display.
                        Toast.makeText(ReportDetailsAct.this, JsonUtils.optString(object, "msg"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ReportDetailsAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // A network failure also closes the screen after showing the throwable's message.
                Toast.makeText(ReportDetailsAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Finds every view, fills place, category and description, loads the attachment grid and the
     * status log, and then picks the visible panels and buttons from topType, the repair status
     * and, for a reporter, whether the repair is theirs. The category line joins parent and child
     * names, so p_cate_name "Electrical" and cate_name "Lamp" show as "Electrical-Lamp". It must
     * run once, after repair is complete: the picture and log lists are appended to, never
     * cleared, here.
     */
    private void bindListeners(){
        setTitleText("报修详情");
        buttonLayout = (LinearLayout) findViewById(R.id.btn_layout);
        deleteButton = (TextView) findViewById(R.id.delet);
        deleteButton.setOnClickListener(this);
        applyButton = (TextView) findViewById(R.id.apply);
        applyButton.setOnClickListener(this);

        addressText = (TextView) findViewById(R.id.address);
        addressText.setText(repair.getPlace());
        itemsText = (TextView) findViewById(R.id.items);
        itemsText.setText(repair.getP_cate_name()+"-"+repair.getCate_name());
        descriptionText = (TextView) findViewById(R.id.description);
        descriptionText.setText(repair.getDescription());

        if(repair.getATTACHMENT_File().size()>0){
            for (int i = 0; i < repair.getATTACHMENT_File().size(); i++) {
                ImageItem item = new ImageItem();
                item.setPath(repair.getATTACHMENT_File().get(i));
                pictureItems.add(item);
                pictureUrls.add(item.getPath());
            }
        }
        gridView = (GridView) findViewById(R.id.grid_view);
        pictureAdapter = new DeletableImageAdapter(this,pictureItems,"1",handler);
        gridView.setAdapter(pictureAdapter);
        // The grid is hidden when there are no attachments, so no empty picture area is left on
        // screen.
        if(pictureItems.size()==0){
            gridView.setVisibility(View.GONE);
        }else{
            gridView.setVisibility(View.VISIBLE);
        }
        // Tapping a picture opens the preview at that position with the whole URL list, relying on
        // pictureUrls having the same order as the grid items.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ReportDetailsAct.this, PreviewPictureAct.class);
                intent.putExtra("image_index",position);
                intent.putExtra("image_urls", (Serializable) pictureUrls);
                startActivity(intent);
            }
        });

        // The server's log is appended and then reversed, so a log [A, B, C] becomes [C, B, A] and
        // index 0 holds the last server entry.
        statusLogs.addAll(repair.getStatusList());
        Collections.reverse(statusLogs);
        stateList = (ListView) findViewById(R.id.state_list);
        statusAdapter = new StatusLogAdapter(this,statusLogs);
        stateList.setAdapter(statusAdapter);
        evaluationLayout = (LinearLayout) findViewById(R.id.evaluation_layout);
        happyIcon = (ImageView) findViewById(R.id.manyi);
        happyIcon.setOnClickListener(this);
        normalIcon = (ImageView) findViewById(R.id.yiban);
        normalIcon.setOnClickListener(this);
        unhappyIcon = (ImageView) findViewById(R.id.hencha);
        unhappyIcon.setOnClickListener(this);
        evaluationEdit = (EditText) findViewById(R.id.evaluation_edit);

        processLayout = (LinearLayout) findViewById(R.id.process_layout);
        timeButton = (TextView) findViewById(R.id.time);
        timeButton.setOnClickListener(this);
        toolButton = (TextView) findViewById(R.id.tool);
        toolButton.setOnClickListener(this);
        abnormalButton = (TextView) findViewById(R.id.abnormal);
        abnormalButton.setOnClickListener(this);
        processEdit = (EditText) findViewById(R.id.process_edit);

        statusLayout = (LinearLayout) findViewById(R.id.status_layout);
        transferLayout = (LinearLayout) findViewById(R.id.transfer_layout);
        statusText = (TextView) findViewById(R.id.status_text);
        selectName = (TextView) findViewById(R.id.select_name);
        selectButton = (TextView) findViewById(R.id.select);
        selectButton.setOnClickListener(this);
        transferEdit = (EditText) findViewById(R.id.transfer_edit);
        // From here the layout depends on the role. Within this method the status and transfer
        // panels can become visible only in the "2" branch, the evaluation panel only for the
        // reporter and the process panel only for the repairer.
        transferSmsCheck = (CheckBox) findViewById(R.id.transfer_sms);
        //判断是那种情况
        if(topType.equals("0")){
            //表示报修人
            statusLayout.setVisibility(View.GONE);
            transferLayout.setVisibility(View.GONE);
            // Only the reporter whose user_id equals the id from getUserInfo() gets any buttons; a
            // different reporter sees the details with every action panel hidden.
            if(repair.getUser_id().equals(ap.getUserInfo().getUserId())){
                //判断状态为是否已完成
                if(repair.getStatus().equals("20") || repair.getStatus().equals("40")){
                    // Statuses "20" and "40" can be rated. The shared button is labelled for
                    // rating and the delete button hidden, while the rating panel's visibility
                    // depends on the newest log entry.
                    processLayout.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    //判断状态里面是否已经提交了评价
                    if(statusLogs.get(0).getStatus().equals("已评价")){
                        // If the entry at index 0 already records a rating, the panel and button
                        // stay hidden, so a second rating cannot be started from this screen.
                        evaluationLayout.setVisibility(View.GONE);
                        applyButton.setVisibility(View.GONE);
                        applyButton.setText("评价");
                    }else{
                        evaluationLayout.setVisibility(View.VISIBLE);
                        applyButton.setVisibility(View.VISIBLE);
                        applyButton.setText("评价");
                    }
                }else{
                    // Any other status, such as "00" or "10", leaves the reporter with no action
                    // yet.
                    processLayout.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                    evaluationLayout.setVisibility(View.GONE);
                }
            }else{
                processLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                evaluationLayout.setVisibility(View.GONE);
            }
        }else if(topType.equals("1")){
            //表示维修人
            statusLayout.setVisibility(View.GONE);
            transferLayout.setVisibility(View.GONE);
            evaluationLayout.setVisibility(View.GONE);
            // For the repairer, "00" offers only the accept button, "10" shows the note panel with
            // the send and complete buttons, and any other status hides all actions.
            if(repair.getStatus().equals("00")){
                processLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setText("受理");
            }else if(repair.getStatus().equals("10")){
                processLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                applyButton.setVisibility(View.VISIBLE);
                deleteButton.setText("发送");
                applyButton.setText("完成报修");
            }else{
                processLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }
        }else if(topType.equals("2")){
            //简单阅读转交
            statusLayout.setVisibility(View.VISIBLE);
            // The label and its colour follow the status code: "00" not accepted, "10" in repair,
            // "20" completed, "30" terminated and "40" dispatched externally; an unknown code
            // leaves the label unchanged.
            if(repair.getStatus().equals("00")){
                statusText.setText("未受理");
                statusText.setTextColor(getResources().getColor(R.color.viewfinder_laser));
            }else if(repair.getStatus().equals("10")){
                statusText.setText("维修中");
                statusText.setTextColor(getResources().getColor(R.color.actionbarbg));
            }else if(repair.getStatus().equals("20")){
                statusText.setText("已完成");
                statusText.setTextColor(getResources().getColor(R.color.greena));
            }else if(repair.getStatus().equals("30")){
                statusText.setText("已终止");
                statusText.setTextColor(getResources().getColor(R.color.gray));
            }else if(repair.getStatus().equals("40")){
                statusText.setText("已外派");
                statusText.setTextColor(getResources().getColor(R.color.viewfinder_laser));
            }
            evaluationLayout.setVisibility(View.GONE);
            processLayout.setVisibility(View.GONE);
            // Only open repairs ("00" or "10") can be handed over, so only then are the transfer
            // panel and its button shown.
            if(repair.getStatus().equals("00") || repair.getStatus().equals("10")){
                transferLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setText("转交");
            }else{
                transferLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The repairer picked in SelectItemsAct, returned through onActivityResult. While its id is
     * empty or null, the transfer request counts nobody as picked from the list, sends teacher id
     * "0" and takes the name from selectName instead.
     */
    Items selectedItems = new Items();
    /**
     * Chosen rating, one of three fixed labels, starting at the first. The rating request maps it
     * to status "1", "2" or "3" and also puts it at the front of the description.
     */
    String satisfaction = "满意";
    int selectedTab = -1;//判断现在是在哪个按钮切换 -1表示都不是 0表示时间预估，1表示准备工具，2表示异常情况
    /**
     * Handles every click: the rating icons and note tabs only change local state and backgrounds,
     * while the delete and apply buttons send requests. The request a shared button sends is
     * chosen again on each click from topType and the repair status, so changing the status
     * locally is enough to change what the button does.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            // Request code 4 is the one onActivityResult checks; the current selection is passed
            // along with type "1".
            case R.id.select://点击选择
                Intent intent = new Intent(ReportDetailsAct.this, SelectItemsAct.class);
                intent.putExtra("type","1");
                intent.putExtra("selectItems",selectedItems);
                startActivityForResult(intent,4);
                break;
            case R.id.manyi://满意
                // Clicking the rating that is already chosen does nothing; otherwise the new
                // rating is stored and exactly one icon gets its "on" background.
                if(!satisfaction.equals("满意")){
                    satisfaction = "满意";
                    happyIcon.setBackgroundResource(R.drawable.happy_on);
                    normalIcon.setBackgroundResource(R.drawable.putong_off);
                    unhappyIcon.setBackgroundResource(R.drawable.unhappy_off);
                }
                break;
            case R.id.yiban://一般
                if(!satisfaction.equals("一般")){
                    satisfaction = "一般";
                    happyIcon.setBackgroundResource(R.drawable.happy_off);
                    normalIcon.setBackgroundResource(R.drawable.putong_on);
                    unhappyIcon.setBackgroundResource(R.drawable.unhappy_off);
                }
                break;
            case R.id.hencha://很差
                if(!satisfaction.equals("很差")){
                    satisfaction = "很差";
                    happyIcon.setBackgroundResource(R.drawable.happy_off);
                    normalIcon.setBackgroundResource(R.drawable.putong_off);
                    unhappyIcon.setBackgroundResource(R.drawable.unhappy_on);
                }
                break;
            case R.id.time://时间预估
                // The three note tabs act as one choice that may also be empty. Clicking the
                // chosen tab sets selectedTab to -1 and greys only that button, which is enough
                // because the other two are already grey. Clicking another tab selects it and
                // greys the rest, so clicking time twice goes 0 then -1.
                if(selectedTab!=0){
                    selectedTab = 0;
                    timeButton.setBackgroundResource(R.drawable.text_bg_m);
                    timeButton.setTextColor(getResources().getColor(R.color.actionbarbg));
                    toolButton.setBackgroundResource(R.drawable.text_hui);
                    toolButton.setTextColor(getResources().getColor(R.color.white));
                    abnormalButton.setBackgroundResource(R.drawable.text_hui);
                    abnormalButton.setTextColor(getResources().getColor(R.color.white));
                }else{
                    selectedTab = -1;
                    timeButton.setBackgroundResource(R.drawable.text_hui);
                    timeButton.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.tool:
                if(selectedTab!=1){
                    selectedTab = 1;
                    timeButton.setBackgroundResource(R.drawable.text_hui);
                    timeButton.setTextColor(getResources().getColor(R.color.white));
                    toolButton.setBackgroundResource(R.drawable.text_bg_m);
                    toolButton.setTextColor(getResources().getColor(R.color.actionbarbg));
                    abnormalButton.setBackgroundResource(R.drawable.text_hui);
                    abnormalButton.setTextColor(getResources().getColor(R.color.white));
                }else{
                    selectedTab = -1;
                    toolButton.setBackgroundResource(R.drawable.text_hui);
                    toolButton.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.abnormal:
                if(selectedTab!=2){
                    selectedTab = 2;
                    timeButton.setBackgroundResource(R.drawable.text_hui);
                    timeButton.setTextColor(getResources().getColor(R.color.white));
                    toolButton.setBackgroundResource(R.drawable.text_hui);
                    toolButton.setTextColor(getResources().getColor(R.color.white));
                    abnormalButton.setBackgroundResource(R.drawable.text_bg_m);
                    abnormalButton.setTextColor(getResources().getColor(R.color.actionbarbg));
                }else{
                    selectedTab = -1;
                    abnormalButton.setBackgroundResource(R.drawable.text_hui);
                    abnormalButton.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.delet:
                //表示维修人点击发送
                if(topType.equals("1") && repair.getStatus().equals("10")){//10表示维修中
                    // Sends a progress note. The request repeats the status and operator fields of
                    // the newest log entry (index 0). Its description is the typed text followed
                    // by the chosen tab's label, so "Part ordered" with selectedTab 1 becomes
                    // "Part ordered准备工具  ". With no tab chosen (-1) only the typed text is sent.
                    Retrofit retrofit = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl()+"/")
                            .addConverterFactory(ScalarsConverterFactory.create()).build();
                    ApiService service = retrofit.create(ApiService.class);
                    //每次发送只带上当前选中的标签
                    processNotes.setLength(0);
                    if(selectedTab == 0){
                        processNotes.append("时间预估  ");
                    }else if(selectedTab == 1){
                        processNotes.append("准备工具  ");
                    }else if(selectedTab == 2){
                        processNotes.append("异常情况  ");
                    }
                    RequestHelper helper = new RequestHelper(ap);
                    JSONObject cmdRequest = helper.buildCmdRequest("repair_process");
                    JSONObject dataRequest = helper.buildJson("id",repair.getId(),
                            "status",statusLogs.get(0).getStatus(),
                            "operator_type",statusLogs.get(0).getOperator_type(),
                            "operator",statusLogs.get(0).getOperator(),
                            "operator_number",statusLogs.get(0).getOperator_number(),
                            "description",processEdit.getText().toString()+processNotes.toString());
                    String thisTime = helper.getCurrentTime();//使用相同的时间戳生成签章
                    // thisTime is both signed and sent, so the signature and the request always
                    // carry the same timestamp.
                    String signature = helper.computeSignatureAt(thisTime, helper.putCond(cmdRequest, dataRequest));
                    service.getResponse(helper.putCond(cmdRequest, dataRequest).toString(),thisTime,signature).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String result = response.body();
                            try{
                                JSONObject object = new JSONObject(result);
                                //如果code等于"0"，说明已经添加成功
                                if(object.getString("code").equals("0")){
                                    // On code "0" the returned "data" array becomes the new log,
                                    // replacing statusLogs in place and reversed as in
                                    // bindListeners. Code 2 then only refreshes the list, leaving
                                    // layout and status as they are, so further notes can be sent.
                                    JSONArray array = object.getJSONArray("data");
                                    List<StatusLog> statusList = new ArrayList<>();
                                    for (int k = 0; k < array.length(); k++){
                                        JSONObject statusObject = array.getJSONObject(k);
                                        StatusLog log = new StatusLog();
                                        log.setStatus(statusObject.getString("status"));
                                        log.setOperator_type(statusObject.getString("operator_type"));
                                        log.setOperator(statusObject.getString("operator"));
                                        log.setOperator_number(statusObject.getString("operator_number"));
                                        log.setTime(statusObject.getString("time"));
                                        log.setDescription(statusObject.getString("description"));
                                        log.setIs_external(statusObject.getString("is_external"));
                                        log.setDirector(statusObject.getString("director"));
                                        log.setDirector_number(statusObject.getString("director_number"));
                                        statusList.add(log);
                                    }
                                    //添加成功后刷新界面
                                    statusLogs.clear();
                                    statusLogs.addAll(statusList);
                                    Collections.reverse(statusLogs);
                                    Message message = new Message();
                                    message.what = 2;//不提示
                                    handler.sendMessage(message);
                                }else{
                                    // Any other code posts the server's "msg" as a code 1 toast,
                                    // and a parse error or network failure posts the exception
                                    // message the same way.
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = object.getString("msg");
                                    handler.sendMessage(message);
                                }
                            }catch (Exception e){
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
                break;
            case R.id.apply:
                // Reporter rating a completed or dispatched repair. The request carries the user's
                // name, mobile number ("" when missing), user id, the repair id, the rating code
                // and a description of the rating label, a space and the typed comment. The middle
                // rating with comment "slow" gives status "2" and description "一般 slow".
                if(topType.equals("0") && (repair.getStatus().equals("20") || repair.getStatus().equals("40"))){
                    Retrofit retrofit = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl()+"/")
                            .addConverterFactory(ScalarsConverterFactory.create()).build();
                    ApiService service = retrofit.create(ApiService.class);
                    RequestHelper helper = new RequestHelper(ap);
                    JSONObject cmdRequest = helper.buildCmdRequest("repair_evaluate");
                    JSONObject dataRequest = helper.buildJson("operator",ap.getUserInfo().getName(),
                            "operator_number",TextUtils.isEmpty(ap.getUserInfo().getMobile_number())?"":ap.getUserInfo().getMobile_number(),
                            "id",repair.getId(),
                            "status",
                            satisfaction.equals("满意")?"1":satisfaction.equals("一般")?"2":"3",
                            "user_id",ap.getUserInfo().getUserId(),
                            "description",satisfaction+" "+evaluationEdit.getText().toString());
                    String thisTime = helper.getCurrentTime();//使用相同的时间戳生成签章
                    String signature = helper.computeSignatureAt(thisTime, helper.putCond(cmdRequest, dataRequest));
                    service.getResponse(helper.putCond(cmdRequest, dataRequest).toString(),thisTime,signature).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String result = response.body();
                            try{
                                JSONObject object = new JSONObject(result);
                                //如果code等于"0"，说明已经添加成功
                                if(object.getString("code").equals("0")){
                                    JSONArray array = object.getJSONArray("data");
                                    List<StatusLog> statusList = new ArrayList<>();
                                    for (int k = 0; k < array.length(); k++){
                                        JSONObject statusObject = array.getJSONObject(k);
                                        StatusLog log = new StatusLog();
                                        log.setStatus(statusObject.getString("status"));
                                        log.setOperator_type(statusObject.getString("operator_type"));
                                        log.setOperator(statusObject.getString("operator"));
                                        log.setOperator_number(statusObject.getString("operator_number"));
                                        log.setTime(statusObject.getString("time"));
                                        log.setDescription(statusObject.getString("description"));
                                        log.setIs_external(statusObject.getString("is_external"));
                                        log.setDirector(statusObject.getString("director"));
                                        log.setDirector_number(statusObject.getString("director_number"));
                                        statusList.add(log);
                                    }
                                    //添加成功发送广播   然后刷新了界面
                                    statusLogs.clear();
                                    statusLogs.addAll(statusList);
                                    Collections.reverse(statusLogs);
                                    //发送广播
                                    LocalBroadcastManager.getInstance(ReportDetailsAct.this).sendBroadcast(new Intent(refreshAction));
                                    // After the log is replaced and the refresh broadcast sent,
                                    // code 3 hides the rating panel and its button, so the same
                                    // screen cannot submit a second rating.
                                    Message message = new Message();
                                    message.what = 3;
                                    handler.sendMessage(message);
                                }else{
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = object.getString("msg");
                                    handler.sendMessage(message);
                                }
                            }catch (Exception e){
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
                }else if(topType.equals("1") && repair.getStatus().equals("10")){//表示完成维修   10表示维修中
                    // Repairer finishing a repair in status "10": ApplyDialog collects the closing
                    // description and an SMS choice, and is told through smsEnabled whether SMS is
                    // available. The request is built only inside onApply, once the dialog reports
                    // its values.
                    ApplyDialog applyDialog = new ApplyDialog(ReportDetailsAct.this,smsEnabled);
                    applyDialog.show();
                    applyDialog.setOnApplyListener(new ApplyDialog.ApplyListener() {
                        @Override
                        public void onApply(String description, boolean isSms) {
                            Retrofit retrofit = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl()+"/")
                                    .addConverterFactory(ScalarsConverterFactory.create()).build();
                            ApiService service = retrofit.create(ApiService.class);
                            RequestHelper helper = new RequestHelper(ap);
                            JSONObject cmdRequest = helper.buildCmdRequest("complete_repair");
                            // is_sms is "1" when the dialog's SMS choice is on and "0" otherwise;
                            // the dialog's description is sent unchanged.
                            JSONObject dataRequest = helper.buildJson("operator",ap.getUserInfo().getName(),
                                    "operator_number",TextUtils.isEmpty(ap.getUserInfo().getMobile_number())?"":ap.getUserInfo().getMobile_number(),
                                    "id",repair.getId(),
                                    "is_sms",isSms?"1":"0",
                                    "description",description);
                            String thisTime = helper.getCurrentTime();//使用相同的时间戳生成签章
                            String signature = helper.computeSignatureAt(thisTime, helper.putCond(cmdRequest, dataRequest));
                            service.getResponse(helper.putCond(cmdRequest, dataRequest).toString(),thisTime,signature).enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    String result = response.body();
                                    try{
                                        JSONObject object = new JSONObject(result);
                                        //如果code等于"0"，说明已经添加成功
                                        if(object.getString("code").equals("0")){
                                            JSONArray array = object.getJSONArray("data");
                                            List<StatusLog> statusList = new ArrayList<>();
                                            for (int k = 0; k < array.length(); k++){
                                                JSONObject statusObject = array.getJSONObject(k);
                                                StatusLog log = new StatusLog();
                                                log.setStatus(statusObject.getString("status"));
                                                log.setOperator_type(statusObject.getString("operator_type"));
                                                log.setOperator(statusObject.getString("operator"));
                                                log.setOperator_number(statusObject.getString("operator_number"));
                                                log.setTime(statusObject.getString("time"));
                                                log.setDescription(statusObject.getString("description"));
                                                log.setIs_external(statusObject.getString("is_external"));
                                                log.setDirector(statusObject.getString("director"));
                                                log.setDirector_number(statusObject.getString("director_number"));
                                                statusList.add(log);
                                            }
                                            //添加成功发送广播   然后刷新了界面
                                            statusLogs.clear();
                                            statusLogs.addAll(statusList);
                                            Collections.reverse(statusLogs);
                                            //发送广播
                                            LocalBroadcastManager.getInstance(ReportDetailsAct.this).sendBroadcast(new Intent(refreshAction));
                                            // Code 4 refreshes the log and hides the note panel
                                            // and both buttons, ending the repairer's actions on
                                            // this screen.
                                            Message message = new Message();
                                            message.what = 4;
                                            handler.sendMessage(message);
                                        }else{
                                            Message message = new Message();
                                            message.what = 1;
                                            message.obj = object.getString("msg");
                                            handler.sendMessage(message);
                                        }
                                    }catch (Exception e){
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
                    });
                }else if(topType.equals("1") && repair.getStatus().equals("00")){//表示受理   00表示未受理
                    // Repairer accepting a new repair: status "10" is sent with the operator's
                    // name, number and the repair id. On success code 5 shows the dialog that
                    // either switches to the in-repair view or closes the screen.
                    Retrofit retrofit = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl()+"/")
                            .addConverterFactory(ScalarsConverterFactory.create()).build();
                    ApiService service = retrofit.create(ApiService.class);
                    RequestHelper helper = new RequestHelper(ap);
                    JSONObject cmdRequest = helper.buildCmdRequest("handle_repair");
                    JSONObject dataRequest = helper.buildJson("operator",ap.getUserInfo().getName(),
                            "operator_number",TextUtils.isEmpty(ap.getUserInfo().getMobile_number())?"":ap.getUserInfo().getMobile_number(),
                            "id",repair.getId(),
                            "status","10");
                    String thisTime = helper.getCurrentTime();//使用相同的时间戳生成签章
                    String signature = helper.computeSignatureAt(thisTime, helper.putCond(cmdRequest, dataRequest));
                    service.getResponse(helper.putCond(cmdRequest, dataRequest).toString(),thisTime,signature).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String result = response.body();
                            try{
                                JSONObject object = new JSONObject(result);
                                //如果code等于"0"，说明已经添加成功
                                if(object.getString("code").equals("0")){
                                    JSONArray array = object.getJSONArray("data");
                                    List<StatusLog> statusList = new ArrayList<>();
                                    for (int k = 0; k < array.length(); k++){
                                        JSONObject statusObject = array.getJSONObject(k);
                                        StatusLog log = new StatusLog();
                                        log.setStatus(statusObject.getString("status"));
                                        log.setOperator_type(statusObject.getString("operator_type"));
                                        log.setOperator(statusObject.getString("operator"));
                                        log.setOperator_number(statusObject.getString("operator_number"));
                                        log.setTime(statusObject.getString("time"));
                                        log.setDescription(statusObject.getString("description"));
                                        log.setIs_external(statusObject.getString("is_external"));
                                        log.setDirector(statusObject.getString("director"));
                                        log.setDirector_number(statusObject.getString("director_number"));
                                        statusList.add(log);
                                    }
                                    //添加成功发送广播   然后刷新了界面
                                    statusLogs.clear();
                                    statusLogs.addAll(statusList);
                                    Collections.reverse(statusLogs);
                                    //发送广播
                                    LocalBroadcastManager.getInstance(ReportDetailsAct.this).sendBroadcast(new Intent(refreshAction));
                                    Message message = new Message();
                                    message.what = 5;
                                    handler.sendMessage(message);
                                }else{
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = object.getString("msg");
                                    handler.sendMessage(message);
                                }
                            }catch (Exception e){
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
                }else if(topType.equals("2")){
                    //表示转交发送细信息
                    Retrofit retrofit = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl()+"/")
                            .addConverterFactory(ScalarsConverterFactory.create()).build();
                    // Handing the repair over. The target is the repairer picked from the list
                    // when selectedItems has an id; otherwise the teacher id is "0" and the name
                    // is read back from selectName by dropping its three-character prefix, so
                    // "已选:abc" gives "abc". is_sms follows the checkbox, which onActivityResult
                    // keeps unchecked for a name from the "other" extra.
                    ApiService service = retrofit.create(ApiService.class);
                    RequestHelper helper = new RequestHelper(ap);
                    JSONObject cmdRequest = helper.buildCmdRequest("transfer_repair");
                    JSONObject dataRequest = helper.buildJson("id",repair.getId(),
                            "operator_teacher_id",ap.getUserInfo().getUserId(),
                            "operator",ap.getUserInfo().getName(),
                            "operator_number",TextUtils.isEmpty(ap.getUserInfo().getMobile_number())?"":ap.getUserInfo().getMobile_number(),
                            "description",transferEdit.getText().toString(),
                            "repair_teacher_id",!TextUtils.isEmpty(selectedItems.getId())?selectedItems.getTeacher_id():"0",
                            "repair_teacher_name",!TextUtils.isEmpty(selectedItems.getId())?selectedItems.getReal_name():selectName.getText().toString().substring(3),
                            "is_sms",transferSmsCheck.isChecked()?"1":"0");
                    String thisTime = helper.getCurrentTime();//使用相同的时间戳生成签章
                    String signature = helper.computeSignatureAt(thisTime, helper.putCond(cmdRequest, dataRequest));
                    service.getResponse(helper.putCond(cmdRequest, dataRequest).toString(),thisTime,signature).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String result = response.body();
                            try{
                                JSONObject object = new JSONObject(result);
                                //如果code等于"0"，说明转交成功
                                if(object.getString("code").equals("0")){
                                    JSONArray array = object.getJSONArray("data");
                                    List<StatusLog> statusList = new ArrayList<>();
                                    for (int k = 0; k < array.length(); k++){
                                        JSONObject statusObject = array.getJSONObject(k);
                                        StatusLog log = new StatusLog();
                                        log.setStatus(statusObject.getString("status"));
                                        log.setOperator_type(statusObject.getString("operator_type"));
                                        log.setOperator(statusObject.getString("operator"));
                                        log.setOperator_number(statusObject.getString("operator_number"));
                                        log.setTime(statusObject.getString("time"));
                                        log.setDescription(statusObject.getString("description"));
                                        log.setIs_external(statusObject.getString("is_external"));
                                        log.setDirector(statusObject.getString("director"));
                                        log.setDirector_number(statusObject.getString("director_number"));
                                        statusList.add(log);
                                    }
                                    //添加成功发送广播   然后刷新了界面
                                    statusLogs.clear();
                                    statusLogs.addAll(statusList);
                                    Collections.reverse(statusLogs);
                                    //发送广播
                                    LocalBroadcastManager.getInstance(ReportDetailsAct.this).sendBroadcast(new Intent(refreshAction));
                                    // This callback updates the views itself rather than posting
                                    // to the handler, which works because Retrofit delivers
                                    // callbacks on the main thread. The label shows the
                                    // transferred text and the transfer panel and buttons
                                    // disappear.
                                    statusAdapter.notifyDataSetChanged();
                                    statusText.setText("已转派");
                                    statusText.setTextColor(getResources().getColor(R.color.greena));
                                    transferLayout.setVisibility(View.GONE);
                                    buttonLayout.setVisibility(View.GONE);
                                }else{
                                    // A non-"0" code shows the server message. A parse error
                                    // shows the exception message.
                                    Toast.makeText(ReportDetailsAct.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            }catch (Exception e){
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
                break;
        }
    }

    /**
     * Holds the tab label of a progress note; the send branch empties it before appending, so each
     * note carries at most one label.
     */
    StringBuffer processNotes = new StringBuffer();
    /**
     * Receives the choice made in SelectItemsAct for request code 4. Type "1" carries a name in
     * the "other" extra and gets no SMS, so the checkbox is hidden, unchecked and made
     * unclickable. Type "2" carries an Items for a repairer picked from the list, which replaces
     * selectedItems and may get an SMS. Null data leaves the current choice as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if(requestCode == 4 && data != null){//从转交中选择人
            String type = data.getStringExtra("type");
            if(type.equals("1")){
                //此类人员不发短信
                selectName.setVisibility(View.VISIBLE);
                transferSmsCheck.setVisibility(View.GONE);
                transferSmsCheck.setChecked(false);
                transferSmsCheck.setClickable(false);
                // The name is shown behind the "已选:" prefix, which the transfer request later
                // strips with substring(3).
                String username = data.getStringExtra("other");
                selectName.setText("已选:"+username);
                // A name typed in replaces a repairer picked before, so transfer sends this name.
                selectedItems = new Items();
            }else if(type.equals("2")){
                //表示维修员
                selectName.setVisibility(View.VISIBLE);
                transferSmsCheck.setVisibility(View.VISIBLE);
                transferSmsCheck.setClickable(true);
                selectedItems = (Items) data.getSerializableExtra("selectItems");
                selectName.setText("已选:"+selectedItems.getReal_name());
                // A new listener is set on each pick, replacing the previous one. When smsEnabled
                // is true, setChecked with the same state does nothing more, because
                // CompoundButton only notifies on a change. When it is false and the box gets
                // checked, setChecked(false) calls the listener once more with false, which
                // matches neither branch, so the calls do not loop.
                transferSmsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // When the school has no SMS enabled, the box is unchecked and a toast is shown.
                        if(smsEnabled){
                            transferSmsCheck.setChecked(isChecked);
                        }else if(isChecked){
                            transferSmsCheck.setChecked(false);
                            Toast.makeText(ReportDetailsAct.this, "学校暂未开通短信功能,如需使用请开通!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }
}
