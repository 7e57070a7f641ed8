/*
 * Builds the form for creating, editing or resending a print request and sends it to the server.
 * onCreate reads the mode and the manager flag from the intent and builds the form, prefilling it
 * from the passed Print when the mode isn't "0". It then loads the file-type and priority lists
 * asynchronously; their callbacks post to messageHandler, which refreshes the two spinners and
 * reselects the request's values. Pickers report back through local broadcasts and activity
 * results into fields that save, apply and delete later read. Each of those sends a signed command
 * and, on code "0", broadcasts PRINT_REFRESH and closes.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Print;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.AddressBookTool.RadioPersonAct;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.FileInfo;
import melrator.xzd.ihere.com.Bean.FileType;
import melrator.xzd.ihere.com.Bean.FileType_Result;
import melrator.xzd.ihere.com.Bean.Leavle;
import melrator.xzd.ihere.com.Bean.Leavle_Result;
import melrator.xzd.ihere.com.Bean.Print;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.FileDownloadHelper;
import melrator.xzd.ihere.com.Utils.File.SelectFileAct;
import melrator.xzd.ihere.com.Utils.File.SelectPhotoAct;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.MyListView;
import melrator.xzd.ihere.com.adapter.MinutesFileAdapter;

/**
 * app (server URL and user info) and titleText (the header) are inherited from BaseActivity, since
 * this class uses them without declaring them.
 */
public class ApplyPrintAct extends BaseActivity implements View.OnClickListener {

    TextView saveButton;
    TextView deleteButton;
    TextView applyButton;
    /**
     * Only mode "1" shows this row; the other modes hide it and show applyButton instead.
     */
    LinearLayout buttonLayout;
    /**
     * submitPerson and teacherId name the applicant. initViews18 sets them from the user or the
     * request, and studentReceiver replaces them. Every save and apply sends the pair as both the
     * submit fields and the take fields.
     */
    String submitPerson;
    String teacherId;

    TextView applyNameText;
    Spinner fileTypeSpinner;
    ArrayAdapter<String> fileTypeAdapter;
    Spinner prioritySpinner;
    ArrayAdapter<String> priorityAdapter;
    TextView timeText;
    TextView usePeopleText;
    EditText pageNumEdit;
    EditText printNumEdit;
    EditText printDemandEdit;
    RadioGroup radioGroup;
    RadioButton onlineRadio;
    RadioButton paperRadio;
    RadioButton emailRadio;
    RadioButton qqWxRadio;
    LinearLayout fileLayout;
    ImageView addFileImage;
    MyListView fileNameList;
    /**
     * Built over selectedFiles, so each change to that list is followed by notifyDataSetChanged.
     * It also receives fileHandler, whose cases handle removals, alpha changes and notices.
     */
    MinutesFileAdapter fileAdapter;

    // 0为新增，1为编辑，2为重发
    String type;
    // 是否具有管理权限
    String isManager;
    /**
     * Null in mode "0". Only the prefill paths, delete and save read it.
     */
    Print print;
    /**
     * One name per fileTypes entry at the same index, so a spinner position indexes both lists.
     * The two lists are filled once, in bindListeners' callback.
     */
    List<String> fileTypeNames=new ArrayList<>();
    List<FileType> fileTypes=new ArrayList<>();
    /**
     * One label per priorityLevels entry at the same index: the level name followed by its hours.
     * For example, a level "A" with "4" hours shows as A(4个小时).
     */
    List<String> priorityNames=new ArrayList<>();
    List<Leavle> priorityLevels=new ArrayList<>();
    /**
     * Attachments uploaded only when online submission is checked. They are filled from the
     * request's attachments, the two pickers and adapter removals, and deduplicated by path after
     * each pick.
     */
    List<FileInfo> selectedFiles = new ArrayList<>();
    /**
     * Passed to the photo picker as its starting selection.
     */
    List<FileInfo> selectedPhotos = new ArrayList<>();

    /**
     * Built while the activity is constructed, so its messages run on that thread and may touch
     * views. what 1 means file types arrived, 2 means priorities arrived, and 3 carries a String
     * shown as a long toast.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 文件类别
                    fileTypeAdapter.notifyDataSetChanged();
                    // Editing or copying shows the request's own file type once the list is there.
                    if (print != null && fileTypeNames.contains(print.getFile_type())) {
                        fileTypeSpinner.setSelection(fileTypeNames.indexOf(print.getFile_type()));
                    }
                    break;
                case 2:
                    // 紧急程度
                    priorityAdapter.notifyDataSetChanged();
                    // The loop has no break, so if several levels share the request's priority the
                    // last one stays selected. With no request, nothing is selected here.
                    for (int i = 0; print != null && i < priorityLevels.size(); i++) {
                        if (print.getPriority().equals(priorityLevels.get(i).getPriority())) {
                            prioritySpinner.setSelection(i);
                        }
                    }
                    break;
                case 3:
                    // The senders put either an exception's text or a failure message in obj.
                    String msg1 = (String) msg.obj;
                    Toast.makeText(ApplyPrintAct.this, msg1, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_apply_print);

        Intent intent = getIntent();
        // type and is_manager must both be present, since equals is called on each. Only mode "0"
        // skips reading the print extra.
        type = intent.getStringExtra("type");
        isManager = intent.getStringExtra("is_manager");
        if (!type.equals("0")) {
            print = (Print) intent.getSerializableExtra("print");
        }

        // initViews18 must run first: it creates the spinner adapters that the two loads' handler
        // messages notify, and it sets the applicant. The two loads are queued calls, so their
        // results are handled after this method returns.
        initViews18();
        bindListeners();
        initViews();

        // Both receivers live from here until onDestroy. ADDUSE fills the use field and
        // RADIOSELECT replaces the applicant.
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        IntentFilter intent_filter_use = new IntentFilter();
        intent_filter_use.addAction("com.abc.module.printing.ADDUSE");
        bm.registerReceiver(useReceiver, intent_filter_use);
        IntentFilter intent_filter_student = new IntentFilter();
        intent_filter_student.addAction("com.abc.activity.addressbook.RADIOSELECT");
        bm.registerReceiver(studentReceiver, intent_filter_student);
    }

    @Override
    protected void onDestroy() {
        // Removes the two receivers registered in onCreate, so no broadcast updates this screen's
        // views after it is destroyed.
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        bm.unregisterReceiver(useReceiver);
        bm.unregisterReceiver(studentReceiver);
        super.onDestroy();
    }
    /**
     * Loads the priority levels. It builds a get_file_priority command with an empty condition,
     * signs it and queues the call. The callback appends to priorityLevels and priorityNames, then
     * sends message 2 so the spinner shows them.
     */
    private void initViews() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService itemService = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject CMD_obj = helper.buildCmdRequest("get_file_priority");
        JSONObject Json_obj = new JSONObject();
        // The signature is computed over JSON_out. The text actually sent comes from a second
        // putCond call on the same two objects.
        JSONObject JSON_out=helper.putCond(CMD_obj,Json_obj);
        String sign= helper.computeSignature(JSON_out);
        // Sends three values: the condition text, the current time from the helper, and the
        // signature.
        Call<Leavle_Result> call = itemService.getLevel(helper.putCond(CMD_obj,Json_obj).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new Callback<Leavle_Result>() {
            @Override
            public void onResponse(Call<Leavle_Result> call, Response<Leavle_Result> response) {
                // A null body or null results list is reported through message 3. The handler is
                // still notified, so the spinner refreshes with whatever was appended, possibly nothing.
                try {
                    Leavle_Result result=response.body();
                    priorityLevels.addAll(result.getResults());
                    for (int i = 0; i < priorityLevels.size(); i++) {
                        // Builds the label from the level's priority and expected hours; for
                        // example, "B" with "24" becomes B(24个小时).
                        priorityNames.add(priorityLevels.get(i).getPriority()+"("+priorityLevels.get(i).getExpect_take_hours()+"个小时)");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Message errMsg = new Message();
                    errMsg.what = 3;
                    errMsg.obj = e.toString();
                    messageHandler.sendMessage(errMsg);
                }
                Message msg = new Message();
                msg.what = 2;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<Leavle_Result> call,  Throwable t) {
                // On a network failure only a toast appears. priorityLevels stays empty, so the
                // later save and apply guards refuse to submit.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }
        });
    }
    /**
     * Loads the file types the same way initViews loads priorities, using the get_file_type
     * command. The results fill fileTypes and fileTypeNames, and message 1 refreshes the file-type
     * spinner.
     */
    private void bindListeners() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService itemService = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject CMD_obj = helper.buildCmdRequest("get_file_type");
        JSONObject Json_obj = new JSONObject();
        JSONObject JSON_out=helper.putCond(CMD_obj,Json_obj);
        String sign= helper.computeSignature(JSON_out);
        Call<FileType_Result> call = itemService.getFileType(helper.putCond(CMD_obj,Json_obj).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new Callback<FileType_Result>() {
            @Override
            public void onResponse(Call<FileType_Result> call, Response<FileType_Result> response) {
                // Any parse failure is reported through message 3. Message 1 is sent anyway, so the spinner shows
                // whatever entries were added before the failure.
                try {
                    FileType_Result result=response.body();
                    fileTypes.addAll(result.getResults());
                    for (int i = 0; i < fileTypes.size(); i++) {
                        // Names stay in server order, so spinner position i refers to
                        // fileTypes.get(i).
                        fileTypeNames.add(fileTypes.get(i).getType_name());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Message errMsg = new Message();
                    errMsg.what = 3;
                    errMsg.obj = e.toString();
                    messageHandler.sendMessage(errMsg);
                }
                Message msg = new Message();
                msg.what = 1;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<FileType_Result> call,  Throwable t) {
                // fileTypes stays empty after a failure, which makes save and apply stop at their
                // loading guard.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }
        });
    }
    /**
     * Binds the views, wires the spinner, radio and click listeners, picks the applicant from the
     * mode and manager flag, and then prefills the form from print in modes "1" and "2". Both
     * spinners start empty because their lists are still loading.
     */
    private void initViews18() {

        applyNameText=(TextView) findViewById(R.id.apply_name);
        fileTypeSpinner=(Spinner) findViewById(R.id.file_type);
        // ArrayAdapter keeps the list it is given, so appending to fileTypeNames and calling
        // notifyDataSetChanged is enough to show new names.
        fileTypeAdapter = new ArrayAdapter<>(this,R.layout.item_spinner_print,fileTypeNames);
        fileTypeAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        fileTypeSpinner.setAdapter(fileTypeAdapter);
        prioritySpinner=(Spinner) findViewById(R.id.priority_level);
        priorityAdapter = new ArrayAdapter<>(this,R.layout.item_spinner_print,priorityNames);
        priorityAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        prioritySpinner.setAdapter(priorityAdapter);
        timeText=(TextView)findViewById(R.id.time);
        // Choosing a file type records fileTypeIndex. The listener then moves the priority spinner
        // to the level whose name equals that type's priority and recomputes the expected time.
        // Until priorities have loaded, only the index changes.
        fileTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                fileTypeIndex=i;
                if (priorityNames.size()>0){
                    // Loops over the size of priorityNames but reads priorityLevels, relying on
                    // the two lists having equal length.
                    for (int j = 0; j < priorityNames.size(); j++) {
                        if (fileTypes.get(i).getPriority().equals(priorityLevels.get(j).getPriority())){
                            prioritySpinner.setSelection(j);
                            priorityIndex=j;
                            //设置预计完成时间
                            long nowTime= System.currentTimeMillis();
                            // The expected time is now plus the level's hours in milliseconds; "4"
                            // adds 4*60*60*1000 = 14,400,000 ms. The multiplication is done in int
                            // before it is added to the long, and a non-numeric hours string makes
                            // parseInt throw.
                            long hours4= nowTime+ Integer.parseInt(priorityLevels.get(j).getExpect_take_hours())*60*60*1000;
                            Date date = new Date(hours4);
                            // Formatted to the minute in the device's default time zone.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String time1 = simpleDateFormat.format(date);
                            timeText.setText(time1);
                        }
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Picking a priority directly updates priorityIndex and the expected time the same way. A
        // later file-type pick can move it again.
        prioritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                priorityIndex=i;
                //设置预计完成时间
                long nowTime= System.currentTimeMillis();
                long hours4= nowTime+ Integer.parseInt(priorityLevels.get(i).getExpect_take_hours())*60*60*1000;
                Date date = new Date(hours4);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String time1 = simpleDateFormat.format(date);
                timeText.setText(time1);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Tapping opens AddUseAct. The chosen text comes back through useReceiver, not as an
        // activity result.
        usePeopleText=(TextView)findViewById(R.id.use_people);
        usePeopleText.setOnClickListener(this);
        pageNumEdit=(EditText)findViewById(R.id.page_num);
        printNumEdit=(EditText)findViewById(R.id.print_num);
        printDemandEdit=(EditText)findViewById(R.id.print_demand);
        radioGroup=(RadioGroup) findViewById(R.id.radio_group);
        onlineRadio=(RadioButton) findViewById(R.id.online);
        paperRadio=(RadioButton) findViewById(R.id.paper);
        emailRadio=(RadioButton) findViewById(R.id.email);
        qqWxRadio=(RadioButton) findViewById(R.id.qq_wx);
        fileLayout=(LinearLayout)findViewById(R.id.file_layout);
        // Only online submission shows the attachment area. Hiding it keeps selectedFiles, but the
        // non-online branches of save and apply send no files.
        onlineRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
               if (b==true){
                   fileLayout.setVisibility(View.VISIBLE);
               }else {
                   fileLayout.setVisibility(View.GONE);
               }
            }
        });
        addFileImage=(ImageView) findViewById(R.id.add_file);
        addFileImage.setOnClickListener(this);
        fileNameList=(MyListView) findViewById(R.id.file_name);
        // The adapter is created over the same selectedFiles list that later code clears and
        // refills in place.
        fileAdapter = new MinutesFileAdapter(ApplyPrintAct.this, selectedFiles,fileHandler);
        fileNameList.setAdapter(fileAdapter);
        buttonLayout=(LinearLayout) findViewById(R.id.button);
        deleteButton=(TextView) findViewById(R.id.delet);
        deleteButton.setOnClickListener(this);
        saveButton=(TextView) findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        applyButton=(TextView) findViewById(R.id.apply);
        applyButton.setOnClickListener(this);
        titleText=(TextView) findViewById(R.id.title);

        // Only managers get a clickable applicant field. In mode "0" the applicant is the current
        // user and in mode "1" the original submitter. In mode "2" managers keep the original
        // submitter.
        if (isManager.equals("1")){
            applyNameText.setOnClickListener(this);
            if (type.equals("0")) {
                teacherId = app.getUserInfo().getTeacher_id();
                submitPerson = app.getUserInfo().getName();
            } else if (type.equals("1")) {
                teacherId = print.getSubmit_teacher_id();
                submitPerson = print.getSubmit_person();
            } else if (type.equals("2")) {
                teacherId = print.getSubmit_teacher_id();
                submitPerson = print.getSubmit_person();
            }
        }else {
            // Non-managers resending in mode "2" become the applicant themselves, unlike managers,
            // who keep the request's submitter.
            if (type.equals("0")) {
                teacherId = app.getUserInfo().getTeacher_id();
                submitPerson = app.getUserInfo().getName();
            } else if (type.equals("1")) {
                teacherId = print.getSubmit_teacher_id();
                submitPerson = print.getSubmit_person();
            } else if (type.equals("2")) {
                teacherId = app.getUserInfo().getTeacher_id();
                submitPerson = app.getUserInfo().getName();
            }

        }
        // Shows the applicant chosen above; studentReceiver overwrites it if another person is
        // picked.
        applyNameText.setText(submitPerson);

        // Mode "0" shows only apply. Mode "1" shows the button row. Mode "2" prefills like an edit
        // but submits through apply as a new request.
        if (type.equals("0")){
            titleText.setText("印刷申请");
            buttonLayout.setVisibility(View.GONE);
            applyButton.setVisibility(View.VISIBLE);
        }else if (type.equals("1")){
            titleText.setText("印刷编辑");
            buttonLayout.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.GONE);
            // These loops match only if the names have already arrived. Otherwise the handler
            // selects them when the lists arrive.
            if (fileTypeNames.size()>0){
                for (int i = 0; i < fileTypeNames.size(); i++) {
                    if (print.getFile_type().equals(fileTypeNames.get(i))){
                        fileTypeSpinner.setSelection(i);
                    }
                }
            }
            if (priorityNames.size()>0){
                for (int i = 0; i < priorityNames.size(); i++) {
                    if (print.getPriority().equals(priorityNames.get(i))){
                        prioritySpinner.setSelection(i);
                    }
                }
            }
            // Shows the stored time without its last three characters. Any later spinner selection
            // rewrites timeText with a fresh now-plus-hours value.
            timeText.setText(print.getExpect_take_time().substring(0,print.getExpect_take_time().length()-3));
            usePeopleText.setText(print.getApplicable_object());
            pageNumEdit.setText(print.getPage_number());
            printNumEdit.setText(print.getPrint_count());
            printDemandEdit.setText(print.getRemark());
            if (print.getFile_submission().equals("在线提交")){
                onlineRadio.setChecked(true);
                // Each attachment URL is stored under XZDPrint/ by its last path segment; for
                // example, a URL ending in /docs/a.pdf gives a.pdf. A downloadIfMissing result
                // other than 2 adds that local path to selectedFiles.
                for (int i = 0; i < print.getATTACHMENT_File().size(); i++) {
                    String downUrl = print.getATTACHMENT_File().get(i);
                    String fileType_Name = print.getATTACHMENT_File().get(i).split("/")[print.getATTACHMENT_File().get(i).split("/").length-1];
                    FileDownloadHelper mFileDownloadHelper = new FileDownloadHelper();

                    // The path added below is rebuilt from external storage, the folder and the
                    // name, so it matches where downloadIfMissing was asked to put the file.
                    if (mFileDownloadHelper.downloadIfMissing("XZDPrint/", fileType_Name, downUrl) != 2) {

                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "XZDPrint/" + fileType_Name);

                        FileInfo filedata = new FileInfo();
                        filedata.setFile_name(file.getName());
                        filedata.setFile_path(file.getPath());
                        selectedFiles.add(filedata);


                    }
                }
                // A single refresh after the loop shows all added attachments at once.
                fileAdapter.notifyDataSetChanged();
            }else if (print.getFile_submission().equals("纸质送印")){
                paperRadio.setChecked(true);
            }else if (print.getFile_submission().equals("电子邮件")){
                emailRadio.setChecked(true);
            }else {
                qqWxRadio.setChecked(true);
            }
        }else if (type.equals("2")){
            titleText.setText("印刷申请");
            buttonLayout.setVisibility(View.GONE);
            applyButton.setVisibility(View.VISIBLE);
            // Same prefill as mode "1", including the attachment download, so a resend can upload
            // those files again with the new request.
            if (fileTypeNames.size()>0){
                for (int i = 0; i < fileTypeNames.size(); i++) {
                    if (print.getFile_type().equals(fileTypeNames.get(i))){
                        fileTypeSpinner.setSelection(i);
                    }
                }
            }
            if (priorityNames.size()>0){
                for (int i = 0; i < priorityNames.size(); i++) {
                    if (print.getPriority().equals(priorityNames.get(i))){
                        prioritySpinner.setSelection(i);
                    }
                }
            }
            timeText.setText(print.getExpect_take_time().substring(0,print.getExpect_take_time().length()-3));
            usePeopleText.setText(print.getApplicable_object());
            pageNumEdit.setText(print.getPage_number());
            printNumEdit.setText(print.getPrint_count());
            printDemandEdit.setText(print.getRemark());
            if (print.getFile_submission().equals("在线提交")){
                onlineRadio.setChecked(true);
                for (int i = 0; i < print.getATTACHMENT_File().size(); i++) {

                    String downUrl = print.getATTACHMENT_File().get(i);
                    String fileType_Name = print.getATTACHMENT_File().get(i).split("/")[print.getATTACHMENT_File().get(i).split("/").length-1];
                    FileDownloadHelper mFileDownloadHelper = new FileDownloadHelper();


                    if (mFileDownloadHelper.downloadIfMissing("XZDPrint/", fileType_Name, downUrl) != 2) {
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "XZDPrint/" + fileType_Name);

                        FileInfo filedata = new FileInfo();
                        filedata.setFile_name(file.getName());
                        filedata.setFile_path(file.getPath());
                        selectedFiles.add(filedata);

                    }
                }
                fileAdapter.notifyDataSetChanged();
            }else if (print.getFile_submission().equals("纸质送印")){
                paperRadio.setChecked(true);
            }else if (print.getFile_submission().equals("电子邮件")){
                emailRadio.setChecked(true);
            }else {
                qqWxRadio.setChecked(true);
            }
        }


    }

    /**
     * Handles every click registered to this activity. Save and apply validate in the same order
     * and stop at the first failing check, showing one toast for it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                this.finish();
                break;
            // 申请人：
            case R.id.apply_name:
                // Only managers reach this, since the listener is set only for them. The chosen
                // person comes back through RADIOSELECT to studentReceiver.
                Intent intent = new Intent(this, RadioPersonAct.class);
                startActivity(intent);
                break;
            // 适用对象
            case R.id.use_people:
                // Results come back as an ADDUSE local broadcast handled by useReceiver.
                Intent intent1=new Intent(this,AddUseAct.class);
                startActivity(intent1);
                break;
            // 附件
            case R.id.add_file:
                // showPopup positions the window relative to the view it receives; the apply
                // button is passed as that anchor.
                showPopup(applyButton);
                break;
            //删除
            case R.id.delet: {

                // The scalars converter returns the body as a raw String, which is parsed here
                // with JSONObject. Only the request id is sent. The server's msg is always
                // toasted, and code "0" also triggers the refresh broadcast and closes the screen.
                Retrofit retrofit178_6 = new Retrofit.Builder()
                        .baseUrl(app.getUrl().getApiUrl() + "/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                ApiService itemService = retrofit178_6.create(ApiService.class);
                RequestHelper helper = new RequestHelper(app);
                JSONObject CMD_obj = helper.buildCmdRequest("del_print");
                // print must be set here, so delete works only in the modes that received a
                // request.
                JSONObject Json_obj = helper.buildJson(new String[]{"print_manage_id", print.getPrint_manage_id()});
                JSONObject JSON_out=helper.putCond(CMD_obj,Json_obj);
                String sign= helper.computeSignature(JSON_out);
                Call<String> call = itemService.getResponse(helper.putCond(CMD_obj,Json_obj).toString(), helper.getCurrentTime(), sign);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String result_json=response.body();
                            JSONObject object = new JSONObject(result_json);

                            String msg = JsonUtils.optString(object, "msg");
                            Toast.makeText(ApplyPrintAct.this, msg, Toast.LENGTH_LONG).show();
                            // Uses Context.sendBroadcast, not the LocalBroadcastManager that the
                            // picker receivers use.
                            if (JsonUtils.optString(object, "code").equals("0")) {
                                Intent in = new Intent(
                                        "android.intent.action.PRINT_REFRESH");

                                sendBroadcast(in);
                                finish();
                            }

                        }catch (Exception e){
                            // A null body or non-JSON text ends up here, and its message is shown
                            // through message 3.
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = e.getMessage();
                            messageHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call,  Throwable t) {

                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = t.getMessage();
                        messageHandler.sendMessage(msg);
                    }
                });

                break;
            }
            //保存
            case R.id.save:
                // Stops before any field checks if either server list is empty. The payload reads
                // fileTypes and priorityLevels at the spinner indexes.
                if (fileTypes.isEmpty() || priorityLevels.isEmpty()) {
                    Toast.makeText(ApplyPrintAct.this,"文件类别或紧急程度未加载!!!",Toast.LENGTH_LONG).show();
                    break;
                }
                // Checks run in order: use object, page number, print count, requirements, then
                // the attachment rule for online submission. Only the first empty field is
                // reported.
                if(TextUtils.isEmpty(usePeopleText.getText().toString())){
                    Toast.makeText(ApplyPrintAct.this,"请选择适用对象!!!",Toast.LENGTH_LONG).show();
                }else if (TextUtils.isEmpty(pageNumEdit.getText().toString())){
                    Toast.makeText(ApplyPrintAct.this,"请输入印刷页码!!!",Toast.LENGTH_LONG).show();
                }else if (TextUtils.isEmpty(printNumEdit.getText().toString())){
                    Toast.makeText(ApplyPrintAct.this,"请输入印刷量!!!",Toast.LENGTH_LONG).show();
                }else if (TextUtils.isEmpty(printDemandEdit.getText().toString())){
                    Toast.makeText(ApplyPrintAct.this,"请输入印刷要求!!!",Toast.LENGTH_LONG).show();
                }else if (onlineRadio.isChecked()==true){
                    if(selectedFiles.size()>0){
                        // The upload gets 10-second connect, read and write timeouts. The other
                        // calls in this class use Retrofit's default client.
                        OkHttpClient okHttpClient =new OkHttpClient.Builder()
                                .connectTimeout(10, TimeUnit.SECONDS)
                                .readTimeout(10, TimeUnit.SECONDS)
                                .writeTimeout(10, TimeUnit.SECONDS)
                                .build();
                        Retrofit retrofit178_6 = new Retrofit.Builder()
                                .client(okHttpClient)
                                .baseUrl(app.getUrl().getApiUrl() + "/")
                                .addConverterFactory(ScalarsConverterFactory.create())
                                .build();
                        ApiService itemService111 = retrofit178_6.create(ApiService.class);
                        RequestHelper helper = new RequestHelper(app);
                        JSONObject CMD_obj = helper.buildCmdRequest("edit_print");
                        // This needs both server lists to be loaded, which is checked when save is
                        // tapped. The file_submission code is "00" for online upload, and
                        // the same teacherId and submitPerson fill both the submit and the take
                        // fields.
                        JSONObject Json_obj = helper.buildJson("print_manage_id", print.getPrint_manage_id(), "submit_teacher_id", teacherId, "operator_name",
                                app.getUserInfo().getName(), "submit_person", submitPerson, "take_teacher_id", teacherId, "take_people",
                                submitPerson, "file_type", fileTypes.get(fileTypeIndex).getType_name(), "priority", priorityLevels.get(priorityIndex).getPriority(), "expect_take_hours", priorityLevels.get(priorityIndex).getExpect_take_hours(),
                                "expect_take_time", timeText.getText().toString(), "applicable_object", usePeopleText.getText().toString(), "page_number", pageNumEdit.getText().toString(), "print_count", printNumEdit.getText().toString(),
                                "remark", printDemandEdit.getText().toString(), "file_submission", "00");
                        app.getUrl().getApiUrl();
                        JSONObject JSON_out=helper.putCond(CMD_obj,Json_obj);
                        String sign= helper.computeSignature(JSON_out);
                        //多图多文件
                        Map<String, RequestBody> bodyMap=new HashMap<>();
                        // Each file becomes one entry whose key appends a filename to the part
                        // name. File 0 named a.pdf uses the key file0";filename="a.pdf, and the
                        // index keeps keys distinct even when names repeat.
                        for (int d=0;d<selectedFiles.size();d++){
                            RequestBody photoRequestBody;
                            photoRequestBody = RequestBody.create(MediaType.parse("files"), new File(selectedFiles.get(d).getFile_path()));
                            bodyMap.put("file" + d + "\";" + "filename=\"" + selectedFiles.get(d).getFile_name(), photoRequestBody);
                        }
                        // The command text, time and signature go as plain-text parts beside the
                        // file map.
                        Call<String> call = itemService111.upload(
                                RequestBody.create(MediaType.parse("text/plain"), helper.putCond(CMD_obj,Json_obj).toString()),
                                RequestBody.create(MediaType.parse("text/plain"), helper.getCurrentTime()),
                                RequestBody.create(MediaType.parse("text/plain"), sign),
                                bodyMap);
                        call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call1, Response<String> response1) {
                                try {
                                    String result_json=response1.body();
                                    JSONObject object = new JSONObject(result_json);

                                    String msg = JsonUtils.optString(object, "msg");
                                    Toast.makeText(ApplyPrintAct.this, msg, Toast.LENGTH_LONG).show();
                                    if (JsonUtils.optString(object, "code").equals("0")) {
                                        Intent in = new Intent(
                                                "android.intent.action.PRINT_REFRESH");

                                        sendBroadcast(in);
                                        finish();
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                    Message msg = new Message();
                                    msg.what = 3;
                                    msg.obj = e.getMessage();
                                    messageHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call1, Throwable t) {

                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = t.getMessage();
                                messageHandler.sendMessage(msg);
                            }

                        });
                    }else {
                        Toast.makeText(ApplyPrintAct.this,"请选择提交文件或更换提交文件方式!!!",Toast.LENGTH_LONG).show();
                    }
                }else {
                    // Non-online submission sends no files. The code is "10" for paper, "20" for
                    // email, and "30" otherwise, which includes the case where no radio is
                    // checked.
                    Retrofit retrofit178_6 = new Retrofit.Builder()
                            .baseUrl(app.getUrl().getApiUrl() + "/")
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .build();
                    ApiService itemService101 = retrofit178_6.create(ApiService.class);
                    RequestHelper helper = new RequestHelper(app);
                    JSONObject CMD_obj = helper.buildCmdRequest("edit_print");
                    JSONObject Json_obj = helper.buildJson("print_manage_id", print.getPrint_manage_id(), "submit_teacher_id", teacherId, "operator_name",
                            app.getUserInfo().getName(), "submit_person", submitPerson, "take_teacher_id", teacherId, "take_people",
                            submitPerson, "file_type", fileTypes.get(fileTypeIndex).getType_name(), "priority", priorityLevels.get(priorityIndex).getPriority(), "expect_take_hours", priorityLevels.get(priorityIndex).getExpect_take_hours(),
                            "expect_take_time", timeText.getText().toString(), "applicable_object", usePeopleText.getText().toString(), "page_number", pageNumEdit.getText().toString(), "print_count", printNumEdit.getText().toString(),
                            "remark", printDemandEdit.getText().toString(), "file_submission", paperRadio.isChecked()==true?"10":emailRadio.isChecked()==true?"20":"30");

                    app.getUrl().getApiUrl();
                    JSONObject JSON_out=helper.putCond(CMD_obj,Json_obj);
                    String sign= helper.computeSignature(JSON_out);
                    Call<String> call = itemService101.getResponse(
                            helper.putCond(CMD_obj,Json_obj).toString(),
                            helper.getCurrentTime(), sign);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String result_json=response.body();
                                JSONObject object = new JSONObject(result_json);

                                String msg = JsonUtils.optString(object, "msg");
                                Toast.makeText(ApplyPrintAct.this, msg, Toast.LENGTH_LONG).show();
                                if (JsonUtils.optString(object, "code").equals("0")) {
                                    Intent in = new Intent(
                                            "android.intent.action.PRINT_REFRESH");

                                    sendBroadcast(in);
                                    finish();
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = e.getMessage();
                                messageHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = t.getMessage();
                            messageHandler.sendMessage(msg);
                        }

                    });
                }



                break;
            //申请
            case R.id.apply:
                // Same guards and payload as save, but it uses add_print and has no
                // print_manage_id, so the server gets a new request. The apply button is shown in
                // modes "0" and "2".
                if (fileTypes.isEmpty() || priorityLevels.isEmpty()) {
                    Toast.makeText(ApplyPrintAct.this,"文件类别或紧急程度未加载!!!",Toast.LENGTH_LONG).show();
                    break;
                }
                if(TextUtils.isEmpty(usePeopleText.getText().toString())){
                    Toast.makeText(ApplyPrintAct.this,"请选择适用对象!!!",Toast.LENGTH_LONG).show();
                }else if (TextUtils.isEmpty(pageNumEdit.getText().toString())){
                    Toast.makeText(ApplyPrintAct.this,"请输入印刷页码!!!",Toast.LENGTH_LONG).show();
                }else if (TextUtils.isEmpty(printNumEdit.getText().toString())){
                    Toast.makeText(ApplyPrintAct.this,"请输入印刷量!!!",Toast.LENGTH_LONG).show();
                }else if (TextUtils.isEmpty(printDemandEdit.getText().toString())){
                    Toast.makeText(ApplyPrintAct.this,"请输入印刷要求!!!",Toast.LENGTH_LONG).show();
                }else if (onlineRadio.isChecked()==true){
                    if(selectedFiles.size()>0){
                        OkHttpClient okHttpClient =new OkHttpClient.Builder()
                                .connectTimeout(10, TimeUnit.SECONDS)
                                .readTimeout(10, TimeUnit.SECONDS)
                                .writeTimeout(10, TimeUnit.SECONDS)
                                .build();
                        Retrofit retrofit178_6 = new Retrofit.Builder()
                                .baseUrl(app.getUrl().getApiUrl() + "/")
                                .client(okHttpClient)
                                .addConverterFactory(ScalarsConverterFactory.create())
                                .build();
                        ApiService itemService111 = retrofit178_6.create(ApiService.class);
                        RequestHelper helper = new RequestHelper(app);
                        JSONObject CMD_obj = helper.buildCmdRequest("add_print");
                        // Same field order as the save payload minus the id. teacherId and
                        // submitPerson come from the applicant rules in initViews18 or from
                        // studentReceiver.
                        JSONObject Json_obj = helper.buildJson("submit_teacher_id", teacherId, "operator_name",
                                app.getUserInfo().getName(), "submit_person", submitPerson, "take_teacher_id", teacherId, "take_people",
                                submitPerson, "file_type", fileTypes.get(fileTypeIndex).getType_name(), "priority", priorityLevels.get(priorityIndex).getPriority(), "expect_take_hours", priorityLevels.get(priorityIndex).getExpect_take_hours(),
                                "expect_take_time", timeText.getText().toString(), "applicable_object", usePeopleText.getText().toString(), "page_number", pageNumEdit.getText().toString(), "print_count", printNumEdit.getText().toString(),
                                "remark", printDemandEdit.getText().toString(), "file_submission", "00");
                        app.getUrl().getApiUrl();
                        JSONObject JSON_out=helper.putCond(CMD_obj,Json_obj);
                        String sign= helper.computeSignature(JSON_out);
                        //多图多文件
                        Map<String, RequestBody> bodyMap=new HashMap<>();
                        for (int d=0;d<selectedFiles.size();d++){
                            RequestBody photoRequestBody;
                            photoRequestBody = RequestBody.create(MediaType.parse("files"), new File(selectedFiles.get(d).getFile_path()));
                            bodyMap.put("file" + d + "\";" + "filename=\"" + selectedFiles.get(d).getFile_name(), photoRequestBody);
                        }
                        Call<String> call = itemService111.upload(
                                RequestBody.create(MediaType.parse("text/plain"), helper.putCond(CMD_obj,Json_obj).toString()),
                                RequestBody.create(MediaType.parse("text/plain"), helper.getCurrentTime()),
                                RequestBody.create(MediaType.parse("text/plain"), sign),
                                bodyMap);
                        call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call1, Response<String> response1) {
                                try {
                                    String result_json=response1.body();
                                    JSONObject object = new JSONObject(result_json);

                                    String msg = JsonUtils.optString(object, "msg");
                                    Toast.makeText(ApplyPrintAct.this, msg, Toast.LENGTH_LONG).show();
                                    if (JsonUtils.optString(object, "code").equals("0")) {
                                        Intent in = new Intent(
                                                "android.intent.action.PRINT_REFRESH");

                                        sendBroadcast(in);
                                        finish();
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                    Message msg = new Message();
                                    msg.what = 3;
                                    msg.obj = e.getMessage();
                                    messageHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call1,  Throwable t) {

                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj =t.getMessage();
                                messageHandler.sendMessage(msg);
                            }

                        });
                    }else {
                        Toast.makeText(ApplyPrintAct.this,"请选择提交文件或更换提交文件方式!!!",Toast.LENGTH_LONG).show();
                    }
                }else {
                    Retrofit retrofit178_6 = new Retrofit.Builder()
                            .baseUrl(app.getUrl().getApiUrl() + "/")
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .build();
                    ApiService itemService101 = retrofit178_6.create(ApiService.class);
                    RequestHelper helper = new RequestHelper(app);
                    JSONObject CMD_obj = helper.buildCmdRequest("add_print");
                    // The same payload as the online branch, except that file_submission carries
                    // the chosen method's code instead of "00".
                    JSONObject Json_obj = helper.buildJson("submit_teacher_id", teacherId, "operator_name",
                            app.getUserInfo().getName(), "submit_person", submitPerson, "take_teacher_id", teacherId, "take_people",
                            submitPerson, "file_type", fileTypes.get(fileTypeIndex).getType_name(), "priority", priorityLevels.get(priorityIndex).getPriority(), "expect_take_hours", priorityLevels.get(priorityIndex).getExpect_take_hours(),
                            "expect_take_time", timeText.getText().toString(), "applicable_object", usePeopleText.getText().toString(), "page_number", pageNumEdit.getText().toString(), "print_count", printNumEdit.getText().toString(),
                            "remark", printDemandEdit.getText().toString(), "file_submission", paperRadio.isChecked()==true?"10":emailRadio.isChecked()==true?"20":"30");

                    JSONObject JSON_out=helper.putCond(CMD_obj,Json_obj);
                    String sign= helper.computeSignature(JSON_out);
                    Call<String> call = itemService101.getResponse(
                            helper.putCond(CMD_obj,Json_obj).toString(),
                            helper.getCurrentTime(), sign);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String result_json=response.body();
                                JSONObject object = new JSONObject(result_json);

                                String msg = JsonUtils.optString(object, "msg");
                                Toast.makeText(ApplyPrintAct.this, msg, Toast.LENGTH_LONG).show();
                                if (JsonUtils.optString(object, "code").equals("0")) {
                                    Intent in = new Intent(
                                            "android.intent.action.PRINT_REFRESH");

                                    sendBroadcast(in);
                                    finish();
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = e.getMessage();
                                messageHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = t.getMessage();
                            messageHandler.sendMessage(msg);
                        }

                    });
                }

                break;
        }
    }
    /** 弹出的popupWindow */
    PopupWindow popupWindow;
    /** 弹出popupWindow */
    private void showPopup(final View parent) {
        // Returns early so a second tap can't open another popup over a showing one.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        // Inflated with no parent; the window size is set on the PopupWindow itself.
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.minutes_pop, null);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置popupWindow可获得焦点
        popupWindow.setFocusable(true);
        // 设置popupWindow的背景
        BitmapDrawable dw = new BitmapDrawable();
        // The popup gets an empty drawable as its background.
        popupWindow.setBackgroundDrawable(dw);
        // 设置popupWindow显示的动画
        popupWindow.setAnimationStyle(R.style.popwindow);
        int[] location = new int[2];
        // 获得parent的位置
        parent.getLocationOnScreen(location);
        // 设置popupWindow显示的位置
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        //绑定监听事件
        bindPopupListeners(layout);
        // 设置监听popupWindow消失事件
        popupWindow.setOnDismissListener(new PopupDismissListener());
        // 设置popupWindow背景渐暗效果
        setWindowAlpha(0.7f);
    }
    /** 更改窗口的透明度 */
    public void setWindowAlpha(float alpha) {
        //获得当前窗口的属性
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Alpha applies to the whole activity window. 0.7 dims it while the popup is open, and
        // PopupDismissListener restores 1.
        params.alpha = alpha;
        // FLAG_DIM_BEHIND is added on every call, including the restore to 1, and nothing here
        // clears it.
        getWindow().setAttributes(params);
        //设置背后变暗标志
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    /**
     * Handed to MinutesFileAdapter. what 0 carries a JSON string whose msg is toasted, 1 a boxed
     * Float alpha, 2 a boxed Integer position to remove, and -1 a no-files notice.
     */
    @SuppressLint("HandlerLeak")
    Handler fileHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Invalid JSON or a missing msg key is only logged, and no toast appears.
                    String json=(String)msg.obj;
                    try {
                        JSONObject obj=new JSONObject(json);
                        Toast.makeText(ApplyPrintAct.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                //设置窗口透明度
                case 1:
                    setWindowAlpha((float) msg.obj);
                    break;
                //移除文件
                case 2:
                    // The position must be inside selectedFiles or remove throws. The list view is
                    // refreshed right after so it matches.
                    int position=(int)msg.obj;
                    selectedFiles.remove(position);
                    fileAdapter.notifyDataSetChanged();
                    break;
                case -1:
                    Toast.makeText(ApplyPrintAct.this, "当前暂无选择文件", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**弹出框关闭的事件 */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            //恢复透明度
            setWindowAlpha(1f);

        }
    }
    /**
     * The student extra must hold a Contact2. Its name and id become the applicant, later sent as
     * both submitter and taker.
     */
    BroadcastReceiver studentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Contact2 selectItem = (Contact2) intent.getSerializableExtra("student");
            submitPerson = selectItem.getName();
            teacherId= selectItem.getId();
            applyNameText.setText(submitPerson);
        }
    };

    /**
     * Copies the use text into its field. A missing extra sets null, which the TextView shows as
     * empty, so the save and apply checks treat the field as unset.
     */
    BroadcastReceiver useReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null){
                String use= intent.getStringExtra("use");
                usePeopleText.setText(use);
            }
        }
    };
    /**
     * Last positions reported by the two spinner listeners, starting at 0. Save and apply use them
     * to index fileTypes and priorityLevels.
     */
    int fileTypeIndex=0;
    int priorityIndex=0;

    /**
     * Branches on resultCode, not requestCode. Result 1 adds the picked photos to the current
     * files. Result 2 replaces the list with the file picker's selection. Both end deduplicated by
     * path and refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            // 选择图片
            case 1:
                // The file extra is cast to List<FileInfo> without a check.
                List<FileInfo> pList = (List<FileInfo>) data.getSerializableExtra("file");

                selectedFiles.addAll(pList);
                // Clears and refills the same list object that was given to fileAdapter, rather
                // than assigning a new list to the field.
                List<FileInfo> uniquePhotos = deduplicateFiles(selectedFiles);
                selectedFiles.clear();
                selectedFiles.addAll(uniquePhotos);
                fileAdapter.notifyDataSetChanged();

                break;
            // 选择文件
            case 2:
                List<FileInfo> mList = (List<FileInfo>) data.getSerializableExtra("file");
                // The file picker was started with selectedFiles, so its returned list replaces
                // the current one instead of being appended.
                selectedFiles.clear();
                selectedFiles.addAll(mList);
                List<FileInfo> uniqueFiles = deduplicateFiles(selectedFiles);
                selectedFiles.clear();
                selectedFiles.addAll(uniqueFiles);
                fileAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }

    }

    // 去重方法
    private static ArrayList<FileInfo> deduplicateFiles(List<FileInfo> list) {
        // 创建一个TreeSet，并提供一个自定义的比较器，比较器基于文件路径进行比较
        Set<FileInfo> set = new TreeSet<>(new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo file1, FileInfo file2) {
                // Compares path strings, so the result is sorted by path and the first entry for
                // each path is kept. Paths b, a, b give a, b. Every entry needs a non-null path.
                return file1.getFile_path().compareTo(file2.getFile_path());
            }
        });

        // 将文件列表添加到set中，自动去除重复项
        set.addAll(list);

        // 将set中的元素转换回列表，实现列表的去重
        return new ArrayList<>(set);
    }

    /**
     * 对弹出的popupWindow中的子view进行点击监听
     */
    private void bindPopupListeners(RelativeLayout view) {
        // Both picker options act only while the popup is showing, and they dismiss it whether or
        // not external storage is mounted.
        TextView picture=(TextView)view.findViewById(R.id.file);
        TextView take_photo=(TextView)view.findViewById(R.id.photo);
        TextView cancel=(TextView)view.findViewById(R.id.cancel);
        //设置点击事件

        picture.setOnClickListener(new View.OnClickListener() {
            // 选择文件
            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {

                    Intent intent_photo = new Intent(ApplyPrintAct.this,
                            SelectFileAct.class);
                    // The file picker receives the current attachments as its starting list.
                    intent_photo.putExtra("file",(Serializable) selectedFiles);
                    intent_photo.putExtra("flag", "1");
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {

                        // Request code 2; onActivityResult decides by the result code the picker
                        // sets.
                        startActivityForResult(intent_photo, 2);
                    } else {
                        Toast.makeText(ApplyPrintAct.this, "请先挂载Sd卡",
                                Toast.LENGTH_SHORT).show();
                    }

                    popupWindow.dismiss();
                }
            }
        });
        take_photo.setOnClickListener(new View.OnClickListener() {
            //选择图片
            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {

                    Intent intent_photo = new Intent(ApplyPrintAct.this,
                            SelectPhotoAct.class);
                    // The photo picker receives selectedPhotos under the image key.
                    intent_photo.putExtra("image",(Serializable) selectedPhotos);
                    intent_photo.putExtra("flag", "1");
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                        startActivityForResult(intent_photo, 1);
                    } else {
                        Toast.makeText(ApplyPrintAct.this, "请先挂载Sd卡",
                                Toast.LENGTH_SHORT).show();
                    }

                    popupWindow.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            //取消
            @Override
            public void onClick(View view) {

                // Cancel only closes the popup. The dismiss listener then restores window alpha to
                // 1.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }
}
