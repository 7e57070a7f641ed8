/*
 * Shows one meeting's details and adapts the screen to the current user's role. onCreate reads the
 * launch extras and calls initViews, which fetches the meeting detail into the shared meetingInfo
 * map. It then posts a message to messageHandler, which works out role, fills the views through
 * showMeetingDetail and, for roles "3" and "4", reports the meeting as read. loadMeetingData runs
 * from onResume once meetingInfo exists and refreshes site photos, statistics, minutes or the
 * user's own reply, depending on role. Every server call builds a signed command request through
 * RequestHelper and a new Retrofit ApiService, and onClick passes the loaded data on to other
 * screens.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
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

import melrator.xzd.ihere.com.Base.BaseFontAct;
import melrator.xzd.ihere.com.Bean.BumenPersonBean;
import melrator.xzd.ihere.com.Bean.Personalcontent;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.File.StringMapHolder;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.image.PreviewPictureAct;
import melrator.xzd.ihere.com.View.ExpandableTextView;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;
import melrator.xzd.ihere.com.adapter.MeetingImageAdapter;

/**
 * 会议查看详情
 */
public class MeetingToSeeAct extends BaseFontAct implements View.OnClickListener {

    /**
     * Opens the site-photo upload screen; it is shown only once the meeting's beginTime has passed
     * and role is "0" or "3".
     */
    ImageView addImageButton;

    /**
     * Meeting id, first taken from the launch extras (from meetingInfo when act is "0", else from
     * the meeting_list_id extra) and then overwritten by the detail response. The detail,
     * read-report, attachment and reply requests use it as their key.
     */
    private String meetingListId;
    /**
     * 会议名称
     */
    private String meetingName;
    /**
     * 会议日期
     */
    private String meetingDate;
    /**
     * 会议开始时间
     */
    private String beginTime;
    /**
     * 会议结束时间
     */
    private String endTime;
    /**
     * 会议内容
     */
    private String content;
    /**
     * 会议类型
     */
    private String category;
    /**
     * Like the other meeting string fields, this holds a value from the latest detail row only
     * long enough to be copied into meetingInfo. Apart from meetingListId, the rest of the class
     * reads meetingInfo, not these fields.
     */
    private String categoryId;
    /**
     * 投票状态
     */
    private String voteStatus;
    /**
     * 会议状态
     */
    private String meetingStatus;
    /**
     * 发起人
     */
    private String operator;
    /**
     * 二维码地址
     */
    private String qrCode;
    /**
     * 签到开始时间
     */
    private String signBeginTime;
    /**
     * 签到结束时间
     */
    private String signEndTime;
    /**
     * 创建时间
     */
    private String createTime;

    private String meetingPlace;

    private String activeFlag;

    private String operatorName;

    /**
     * JSON array of objects with user_id and teacher_name; it is used both to decide whether the
     * user counts as a host and to list recorder names.
     */
    private String recorders;

    /**
     * JSON array whose entries' dept_name values head the attendee list.
     */
    private String dept;

    private String isSms;

    /**
     * JSON array whose entries' teacher_name values are appended to the attendee list after the
     * departments.
     */
    private String points;

    /**
     * 会议信息
     */
    HashMap<String, String> meetingInfo;

    /**
     * 会议名称
     */
    TextView titleView;
    /**
     * 会议详情
     */
    TextView contentView;
    /**
     * 会议类型
     */
    TextView categoryView;
    /**
     * 会议发起人
     */
    TextView senderView;
    /**
     * 会议时间
     */
    TextView timeView;
    /**
     * 签到时间
     */
    TextView signTimeView;
    /**
     * 会议地点
     */
    TextView addressView;
    /**
     * 发起人Layout
     */
    LinearLayout senderLayout;
    /**
     * 通知统计情况
     */
    TextView notifyStatsView;

    /**
     * 通知反馈详情
     */
    TextView notifyDetailView;
    /**
     * 签到详情
     */
    TextView signDetailView;

    /**
     * 会议纪要Layout
     */
    LinearLayout minutesLayout;
    /**
     * 会议纪要
     */
    MyGridView minutesGrid;
    /**
     * 添加会议纪要图片
     */
    ImageView addMinutesImage;
    /**
     * 添加会议纪要
     */
    Button addMinutesButton;
    /**
     * 签到方式Layout
     */
    LinearLayout signTypeLayout;
    /**
     * 手动签到
     */
    Button manualSignButton;
    /**
     * 二维码签到
     */
    Button qrCodeButton;

    /**
     * 参与方式Layout
     */
    LinearLayout attendTypeLayout;
    /**
     * 发送
     */
    Button sendButton;
    /**
     * 回复Layout
     */
    LinearLayout replyLayout;
    /**
     * 回复信息
     */
    EditText replyEdit;
    /**
     * 扫码签到
     */
    Button scanSignButton;
    /**
     * 手动签到
     */
    Button manualCheckInButton;

    /**
     * Grid of site photos backed by photoList; tapping an item previews all photos, starting at
     * the tapped one.
     */
    MyGridView imageGrid;

    /**
     * Shown and hidden together with imageGrid, by the same beginTime test.
     */
    LinearLayout imageLayout;

    /**
     * 记录人列表
     */
    List<Personalcontent> recorderList = new ArrayList<>();

    /**
     * 参与部门及人员
     */
    List<BumenPersonBean> attendeeList = new ArrayList<>();

    /**
     * 文件列表
     */
    List<ImageItem> photoList = new ArrayList<>();

    /**
     * 角色:0为发起人或记录人(会议状态为2),1为其他人员(会议状态为2),2为会议状态为3,
     * 3为发起人或记录人(其他会议状态),4为其他人员(其他会议状态)
     */
    String role;
    /**
     * 启动来源(act参数),为0时会议信息由Intent传入
     */
    String mode;

    /**
     * Most cases wrap meetingInfo in a StringMapHolder under the "meeting" extra, so the next
     * screen receives the whole meeting map. Every case except a refused empty reply reads
     * meetingInfo, so clicks rely on the detail, or the map passed in when act is "0", already
     * being present.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This button sits inside signTypeLayout, which is visible only for role "3".
            // meeting_shoudong_qian, visible only for role "0", opens the same ManuallySignAct
            // with the same extras.
            case R.id.shoudongbutton://手动签到
                Intent i = new Intent(this, ManuallySignAct.class);
                StringMapHolder holder = new StringMapHolder();
                holder.setMap(meetingInfo);
                Bundle bundle = new Bundle();
                bundle.putSerializable("meeting", holder);
                i.putExtras(bundle);
                startActivity(i);
                break;
            case R.id.erweima://生成二维码
                // The QR screen receives the full map, including the qr_code value from the detail
                // response.
                Intent qrCodeIntent = new Intent(this, MeetingSignQRCodeAct.class);
                StringMapHolder holder1 = new StringMapHolder();
                holder1.setMap(meetingInfo);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("meeting", holder1);
                qrCodeIntent.putExtras(bundle1);
                startActivity(qrCodeIntent);
                break;
            case R.id.send://会议回复
                // TextUtils.isEmpty treats both null and zero-length text as empty, so a blank
                // reply is refused before any request is built; a reply made only of spaces still
                // passes.
                if (TextUtils.isEmpty(replyEdit.getText())) {
                    Toast.makeText(this, "请输入回执内容!", Toast.LENGTH_LONG).show();
                } else {
                    // A new Retrofit instance is built for each call. The trailing slash appended
                    // to the API URL is needed because Retrofit requires a base URL ending in '/',
                    // and ScalarsConverterFactory lets the response arrive as a raw String.
                    ApiService service = new Retrofit.Builder()
                            .baseUrl(app.getUrl().getApiUrl() + "/")
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .build()
                            .create(ApiService.class);
                    RequestHelper helper = new RequestHelper(app);
                    // buildCmdRequest names the server command; buildJson is called with
                    // alternating keys and values, here three pairs ending with the typed reply.
                    JSONObject cmdObj = helper.buildCmdRequest("meeting_reply");
                    JSONObject dataObj = helper.buildJson("meeting_list_id",
                            meetingInfo.get("meeting_list_id"),
                            "user_id", app.getUserInfo().getUserId(),
                            "repmsg", replyEdit.getText().toString()
                    );
                    // putCond merges command and data twice, once for the signature and once for
                    // the body, so both come from the same two objects. The current time from
                    // getCurrentTime is sent as a separate argument.
                    String signature = helper.computeSignature(helper.putCond(cmdObj, dataObj));
                    service.getResponse(helper.putCond(cmdObj, dataObj).toString(), helper.getCurrentTime(), signature).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // For an unsuccessful HTTP status Retrofit's body() is null. The
                            // JSONObject constructor then throws and the catch below only logs it,
                            // so no toast appears.
                            String body = response.body();
                            try {
                                JSONObject j = new JSONObject(body);
                                Toast.makeText(MeetingToSeeAct.this, j.getString("msg"), Toast.LENGTH_LONG).show();
                                // Only code "0" closes the screen; other codes just show msg. A
                                // failed call shows its error message.
                                if (j.getString("code").equals("0")) {
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            t.printStackTrace();
                            Toast.makeText(MeetingToSeeAct.this, t.getMessage(), Toast.LENGTH_LONG).show();

                        }
                    });
                }
                break;
            // Scanning goes through CaptureActivity with a title extra and the meeting map. The
            // outcome returns through onActivityResult, which checks for the same number used here
            // as the request code.
            case R.id.meeting_saoma_qian://扫码签到
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("name", "会议签到");
                StringMapHolder holder2 = new StringMapHolder();
                holder2.setMap(meetingInfo);
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("meeting", holder2);
                intent.putExtras(bundle2);
                startActivityForResult(intent, 15926);
                break;
            case R.id.meeting_shoudong_qian:
                Intent manualSignIntent = new Intent(this, ManuallySignAct.class);
                StringMapHolder holder4 = new StringMapHolder();
                holder4.setMap(meetingInfo);
                Bundle bundle4 = new Bundle();
                bundle4.putSerializable("meeting", holder4);
                manualSignIntent.putExtras(bundle4);
                startActivity(manualSignIntent);
                break;
            // type "0" asks ReturnReceiptDetailsAct for notification feedback; the sign-in detail
            // case below passes "1" plus the total count.
            case R.id.tongzhi_xiang://通知反馈详情
                Intent feedbackIntent = new Intent(this, ReturnReceiptDetailsAct.class);
                feedbackIntent.putExtra("meeting_list_id", meetingInfo.get("meeting_list_id"));
                feedbackIntent.putExtra("type", "0");
                startActivity(feedbackIntent);
                break;
            case R.id.qiandao_xiang://详情(签到人数)
                Intent signDetailIntent = new Intent(this, ReturnReceiptDetailsAct.class);
                signDetailIntent.putExtra("meeting_list_id", meetingInfo.get("meeting_list_id"));
                signDetailIntent.putExtra("type", "1");
                // signCount stays "0" until loadMeetingStatistics succeeds and stores the sign
                // total, so an early tap sends "0".
                signDetailIntent.putExtra("num", signCount);
                startActivity(signDetailIntent);
                break;
            //添加会议纪要
            case R.id.add_minutes:
                Intent addMinutesIntent = new Intent(this, MeetingMinutesAct.class);
                addMinutesIntent.putExtra("mImageList", (Serializable) minutesList);
                StringMapHolder holder5 = new StringMapHolder();
                holder5.setMap(meetingInfo);
                Bundle bundle5 = new Bundle();
                bundle5.putSerializable("meeting", holder5);
                addMinutesIntent.putExtras(bundle5);
                startActivity(addMinutesIntent);
                break;
            case R.id.add_hyjy:
                Intent minutesIntent = new Intent(this, MeetingMinutesAct.class);
                minutesIntent.putExtra("mImageList", (Serializable) minutesList);
                StringMapHolder holder6 = new StringMapHolder();
                holder6.setMap(meetingInfo);
                Bundle bundle6 = new Bundle();
                bundle6.putSerializable("meeting", holder6);
                minutesIntent.putExtras(bundle6);
                startActivity(minutesIntent);
                break;
            //短信详情
            case R.id.duanxin_xiang:
                // The SMS detail screen gets only the meeting map; the counts shown here come from
                // loadMeetingStatistics.
                Intent msgIntent = new Intent(this, MeetingMSGAct.class);
                StringMapHolder msgHolder = new StringMapHolder();
                msgHolder.setMap(meetingInfo);
                Bundle msgBundle = new Bundle();
                msgBundle.putSerializable("meeting", msgHolder);
                msgIntent.putExtras(msgBundle);
                startActivity(msgIntent);
                break;
            case R.id.add_image:
                // The current photoList is handed to the upload screen. Because this button only
                // appears after beginTime, the photos are reloaded by onResume when the user comes
                // back.
                Intent addIntent = new Intent(this, SceneUploadPhotosAct.class);
                addIntent.putExtra("mImageList", (Serializable) photoList);
                StringMapHolder sceneHolder = new StringMapHolder();
                sceneHolder.setMap(meetingInfo);
                Bundle sceneBundle = new Bundle();
                sceneBundle.putSerializable("meeting", sceneHolder);
                addIntent.putExtras(sceneBundle);
                startActivity(addIntent);
                break;
        }
    }

    /**
     * Shown at the start of onCreate. It is closed one second after showMeetingDetail runs, or in
     * onDestroy if the screen closes first.
     */
    LoadingDialog loadingDialog;

    /**
     * Replaced with a new adapter on each successful photo load rather than being notified of
     * changes.
     */
    MeetingImageAdapter photoAdapter;

    /**
     * Filled by showMeetingDetail with comma-joined recorder names and with department and person
     * names.
     */
    ExpandableTextView recorderText, attendeeText;

    /**
     * 短信情况
     */
    TextView smsStatsView;

    /**
     * Created with the no-argument constructor, so it handles messages on the thread that built
     * the activity, the main thread. initViews sends what=1 once meetingInfo is rebuilt from the
     * server, and this is the only place role is derived from fresh detail data.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // With meeting_status "2" the user gets role "0" if they are the operator or any
                // listed recorder, otherwise "1". For example, when the current user id matches
                // the second recorder's user_id, isHost becomes true and role is "0".
                if (meetingInfo.get("meeting_status").equals("2")) {
                    // isHost starts from the operator match, and the recorder loop can only turn
                    // it true. If recorders is not a JSON array, the exception is logged and
                    // isHost keeps the operator result.
                    boolean isHost = meetingInfo.get("operator").equals(app.getUserInfo().getUserId());//是否是操作人
                    String recordsJson = meetingInfo.get("recorders");
                    try {
                        JSONArray array = new JSONArray(recordsJson);
                        for (int i = 0; i < array.length(); i++) {
                            String username = array.getJSONObject(i).getString("user_id");
                            if (username.equals(app.getUserInfo().getUserId())) {
                                isHost = true;
                            }
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    if (isHost) {
                        role = "0";
                    } else {
                        role = "1";
                    }
                } else if (meetingInfo.get("meeting_status").equals("3")) {
                    // Status "3" gives role "2" to everyone, with no host check.
                    role = "2";
                } else {
                    // Any other status repeats the same host test but maps the user to "3" for
                    // host and "4" otherwise.
                    boolean isHost = meetingInfo.get("operator").equals(app.getUserInfo().getUserId());//是否是操作人
                    String recordsJson = meetingInfo.get("recorders");
                    try {
                        JSONArray array = new JSONArray(recordsJson);
                        for (int i = 0; i < array.length(); i++) {
                            String username = array.getJSONObject(i).getString("user_id");
                            if (username.equals(app.getUserInfo().getUserId())) {
                                isHost = true;
                            }
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    if (isHost) {
                        role = "3";
                    } else {
                        role = "4";
                    }
                }
                // This must come after role is assigned, because showMeetingDetail chooses the
                // visible sections from role.
                showMeetingDetail();
                // Opened with only an id, the first onResume had nothing to load.
                if (!mode.equals("0")) {
                    loadMeetingData();
                }
                // Since this handler only ever assigns "0" to "4", the read report goes out only
                // for roles "3" and "4".
                if (!role.equals("0") &&
                        !role.equals("1") &&
                        !role.equals("2")) {
                    bindListeners();
                }
            }
        }
    };

    /**
     * Built up by showMeetingDetail with a trailing comma after each name, which is stripped just
     * before the text is shown.
     */
    StringBuilder recorderNames = new StringBuilder();
    StringBuilder attendeeNames = new StringBuilder();

    /**
     * Holds the minutes attachments. loadMinutesAttachments clears and refills it, the minutes
     * grid's click listener reads it, and the add-minutes buttons pass it on.
     */
    List<ImageItem> minutesList = new ArrayList<>();

    /**
     * Replaced on each successful minutes load, just as photoAdapter is for photos.
     */
    MeetingImageAdapter minutesAdapter;

    /**
     * Every view is looked up and wired before initViews starts the request whose callbacks fill
     * those views. When the act extra is null, mode.equals throws; the catch then logs it and
     * finishes, as it does for any other setup exception.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_see_meeting);
        try {
            mode = getIntent().getStringExtra("act");
            setTitleText("会议详情");
            loadingDialog = new LoadingDialog(this, "加载中...");
            // The dialog covers the screen while the detail request is in flight.
            loadingDialog.show();
            addImageButton = (ImageView) findViewById(R.id.add_image);
            addImageButton.setOnClickListener(this);
            imageGrid = (MyGridView) findViewById(R.id.image_grid);
            imageLayout = (LinearLayout) findViewById(R.id.image_layout);
            minutesLayout = (LinearLayout) findViewById(R.id.jiyao_layout);
            minutesGrid = (MyGridView) findViewById(R.id.see_meeting_gv_jiyao);
            addMinutesButton = (Button) findViewById(R.id.add_minutes);
            addMinutesButton.setOnClickListener(this);
            addMinutesImage = (ImageView) findViewById(R.id.add_hyjy);
            addMinutesImage.setOnClickListener(this);
            attendTypeLayout = (LinearLayout) findViewById(R.id.meeting_canyu_type);
            sendButton = (Button) findViewById(R.id.send);
            sendButton.setOnClickListener(this);
            titleView = (TextView) findViewById(R.id.meeting_title);
            contentView = (TextView) findViewById(R.id.meeting_context);
            categoryView = (TextView) findViewById(R.id.meeting_category);
            senderView = (TextView) findViewById(R.id.faqiren);
            timeView = (TextView) findViewById(R.id.times);
            signTimeView = (TextView) findViewById(R.id.qian_times);
            notifyStatsView = (TextView) findViewById(R.id.tong);
            notifyDetailView = (TextView) findViewById(R.id.tongzhi_xiang);
            notifyDetailView.setOnClickListener(this);
            signDetailView = (TextView) findViewById(R.id.qiandao_xiang);
            signDetailView.setOnClickListener(this);
            replyLayout = (LinearLayout) findViewById(R.id.see_meeting_canhui);
            replyEdit = (EditText) findViewById(R.id.huizhi);
            signTypeLayout = (LinearLayout) findViewById(R.id.meeting_ll_type);
            manualSignButton = (Button) findViewById(R.id.shoudongbutton);
            manualSignButton.setOnClickListener(this);
            qrCodeButton = (Button) findViewById(R.id.erweima);
            qrCodeButton.setOnClickListener(this);
            scanSignButton = (Button) findViewById(R.id.meeting_saoma_qian);
            scanSignButton.setOnClickListener(this);
            manualCheckInButton = (Button) findViewById(R.id.meeting_shoudong_qian);
            manualCheckInButton.setOnClickListener(this);
            senderLayout = (LinearLayout) findViewById(R.id.see_meeting_faqi);
            recorderText = (ExpandableTextView) findViewById(R.id.jilu_text);
            attendeeText = (ExpandableTextView) findViewById(R.id.canyu_text);
            smsStatsView = (TextView) findViewById(R.id.duanxin_xiang);
            smsStatsView.setOnClickListener(this);
            addressView = (TextView) findViewById(R.id.address);
            // act "0" means the caller supplies both role, in the type extra, and the meeting map.
            // Any other act supplies only meeting_list_id.
            if (mode.equals("0")) {
                // In this branch meetingInfo is non-null right away, so the onResume that follows
                // onCreate already loads statistics and attachments using the caller's role. The
                // handler later replaces both role and meetingInfo with server data.
                role = getIntent().getStringExtra("type");
                StringMapHolder holder = (StringMapHolder) getIntent().getExtras().get("meeting");
                meetingInfo = holder.getMap();
                meetingListId = meetingInfo.get("meeting_list_id");
                // The detail is fetched even when the map was passed in, so the screen ends up
                // showing server data; an empty id toasts and closes the screen instead.
                if (!TextUtils.isEmpty(meetingListId)) {
                    initViews();
                } else {
                    Toast.makeText(this, "会议ID获取失败,无法获取详情", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                // Here meetingInfo stays null until the detail arrives, so onResume does nothing
                // until then and the handler does the first load.
                meetingListId = getIntent().getStringExtra("meeting_list_id");
                if (!TextUtils.isEmpty(meetingListId)) {
                    initViews();
                } else {
                    Toast.makeText(this, "会议ID获取失败,无法获取详情", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
            finish();
        }
    }

    private void initViews() {
        // Requests get_teacher_meeting_list_detail with the meeting id and the current user as
        // operator. Every failure path shows a toast and finishes, so the screen never stays open
        // without meetingInfo from this request.
        ApiService service = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmdObj = helper.buildCmdRequest("get_teacher_meeting_list_detail");
        JSONObject dataObj = helper.buildJson("id", meetingListId, "operator",
                app.getUserInfo().getUserId());
        String signature = helper.computeSignature(helper.putCond(cmdObj, dataObj));
        service.getResponse(helper.putCond(cmdObj, dataObj).toString(),
                helper.getCurrentTime(), signature).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body;
                // A null or empty body becomes "". The JSONObject constructor rejects it, so it
                // ends in the catch below, which shows the exception message and finishes.
                if (TextUtils.isEmpty(response.body())) {
                    body = "";
                } else {
                    body = response.body();
                }
                JSONObject j;
                try {
                    j = new JSONObject(body);
                    if (JsonUtils.optString(j, "code").equals("0")) {
                        // record_count is read from the results object as a String; "0" means no
                        // meeting matched, which closes the screen.
                        String recCount = (String) JsonUtils.optJsonObject(j, "results").opt("record_count");
                        HashMap<String, String> map = new HashMap<>();
                        if (recCount.equals("0")) {
                            Toast.makeText(MeetingToSeeAct.this, "会议详情获取失败！", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            RequestHelper helper = new RequestHelper(app);
                            // getColumnIndexMap maps column names to positions, parseRows splits
                            // the rows using that column count, and getCell reads one cell by row
                            // and column name.
                            HashMap<String, Integer> columnIndexMap = helper.getColumnIndexMap(body);
                            String[][] rows = helper.parseRows(columnIndexMap.size(), body);
                            if (rows != null) {
                                // Each row overwrites every field and builds a new meetingInfo, so
                                // with several rows the last row wins.
                                for (int i = 0; i < rows.length; i++) {
                                    meetingListId = helper.getCell(columnIndexMap, rows, i, "meeting_list_id");//id
                                    meetingName = helper.getCell(columnIndexMap, rows, i, "name");//会议名称
                                    meetingDate = helper.getCell(columnIndexMap, rows, i, "meeting_date");//会议日期
                                    beginTime = helper.getCell(columnIndexMap, rows, i, "beginTime");//会议开始时间
                                    endTime = helper.getCell(columnIndexMap, rows, i, "endTime");//会议结束时间
                                    content = helper.getCell(columnIndexMap, rows, i, "content");//会议内容
                                    operator = helper.getCell(columnIndexMap, rows, i, "operator");//发起人
                                    qrCode = helper.getCell(columnIndexMap, rows, i, "qr_code");//二维码地址
                                    signBeginTime = helper.getCell(columnIndexMap, rows, i, "sign_beginTime");//签到开始时间
                                    signEndTime = helper.getCell(columnIndexMap, rows, i, "sign_endTime");//签到结束时间
                                    createTime = helper.getCell(columnIndexMap, rows, i, "create_time");//创建时间
                                    meetingPlace = helper.getCell(columnIndexMap, rows, i, "meeting_place");//会议地点
                                    activeFlag = helper.getCell(columnIndexMap, rows, i, "active_flag");
                                    operatorName = helper.getCell(columnIndexMap, rows, i, "operator_name");//会议发起人
                                    recorders = helper.getCell(columnIndexMap, rows, i, "recorders");//记录人
                                    dept = helper.getCell(columnIndexMap, rows, i, "dept");//参会部门
                                    isSms = helper.getCell(columnIndexMap, rows, i, "is_sms");//短信通知
                                    points = helper.getCell(columnIndexMap, rows, i, "points");
                                    voteStatus = helper.getCell(columnIndexMap, rows, i, "vote_status");//投票状态
                                    category = helper.getCell(columnIndexMap, rows, i, "meeting_category");//会议类型
                                    categoryId = helper.getCell(columnIndexMap, rows, i, "meeting_category_id");//会议类型ID
                                    meetingStatus = helper.getCell(columnIndexMap, rows, i, "meeting_status");//会议状态
                                    meetingInfo = new HashMap<>();
                                    meetingInfo.put("meeting_list_id", meetingListId);
                                    meetingInfo.put("name", meetingName);
                                    meetingInfo.put("meeting_date", meetingDate);
                                    meetingInfo.put("beginTime", beginTime);
                                    meetingInfo.put("endTime", endTime);
                                    meetingInfo.put("content", content);
                                    meetingInfo.put("vote_status", voteStatus);
                                    meetingInfo.put("meeting_status", meetingStatus);
                                    meetingInfo.put("operator", operator);
                                    meetingInfo.put("qr_code", qrCode);
                                    meetingInfo.put("sign_beginTime", signBeginTime);
                                    meetingInfo.put("sign_endTime", signEndTime);
                                    meetingInfo.put("create_time", createTime);
                                    meetingInfo.put("meeting_place", meetingPlace);
                                    meetingInfo.put("active_flag", activeFlag);
                                    meetingInfo.put("operator_name", operatorName);
                                    meetingInfo.put("recorders", recorders);
                                    meetingInfo.put("dept", dept);
                                    meetingInfo.put("points", points);
                                    meetingInfo.put("is_sms", isSms);
                                    meetingInfo.put("meeting_category", category);
                                    meetingInfo.put("meeting_category_id", categoryId);
                                }
                                // The message carries no data; the handler reads the meetingInfo
                                // field that was just assigned.
                                Message msg = new Message();
                                msg.what = 1;
                                messageHandler.sendMessage(msg);
                            } else {
                                // A null row array is treated like a server error: the msg text is
                                // shown and the screen closes.
                                Toast.makeText(MeetingToSeeAct.this, JsonUtils.optString(j, "msg"), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                    } else {
                        Toast.makeText(MeetingToSeeAct.this, JsonUtils.optString(j, "msg"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MeetingToSeeAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure also closes the screen, because nothing can be shown without
                // the detail.
                t.printStackTrace();
                Toast.makeText(MeetingToSeeAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * 上报当前用户已读会议通知
     */
    private void bindListeners() {
        // Sends read_meeting_info for this meeting and user. The response is ignored and a failure
        // is only logged, so nothing on screen depends on this call.
        ApiService service = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmdObj = helper.buildCmdRequest("read_meeting_info");
        JSONObject dataObj = helper.buildJson("meeting_list_id", meetingListId, "user_id",
                app.getUserInfo().getUserId());
        String signature = helper.computeSignature(helper.putCond(cmdObj, dataObj));
        service.getResponse(helper.putCond(cmdObj, dataObj).toString(),
                helper.getCurrentTime(), signature).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Fills the text views from meetingInfo, parses the three JSON list fields into name strings
     * and lists, and then sets each section's visibility by role. It assumes role is set and that
     * the time fields are present.
     */
    private void showMeetingDetail() {
        contentView.setText(meetingInfo.get("content"));
        categoryView.setText(meetingInfo.get("meeting_category"));
        senderView.setText(meetingInfo.get("operator_name"));
        titleView.setText(meetingInfo.get("name"));
        // The first four characters of beginTime go to DateUtils.isToday. For a value of the form
        // yyyy-MM-dd HH:mm:ss, 19 characters long, substring(5, 16) keeps "MM-dd HH:mm" and
        // substring(0, 16) keeps everything but the seconds. In both branches substring(11, len -
        // 3) cuts endTime to "HH:mm", which needs endTime to be at least 14 characters.
        if (DateUtils.isToday(meetingInfo.get("beginTime").substring(0, 4))) {
            timeView.setText(meetingInfo.get("beginTime").substring(5, meetingInfo.get("beginTime").length() - 3)
                    + "-" +
                    meetingInfo.get("endTime").substring(11, meetingInfo.get("endTime").length() - 3));
        } else {
            timeView.setText(meetingInfo.get("beginTime").substring(0, meetingInfo.get("beginTime").length() - 3)
                    + "-" +
                    meetingInfo.get("endTime").substring(11, meetingInfo.get("endTime").length() - 3));
        }
        // Both sign times keep their date and drop the last three characters. For the yyyy-MM-dd
        // HH:mm:ss form this gives "yyyy-MM-dd HH:mm-yyyy-MM-dd HH:mm".
        String formatStr = meetingInfo.get("sign_beginTime").substring(0, meetingInfo.get("sign_beginTime").length() - 3) +
                "-" +
                meetingInfo.get("sign_endTime").substring(0, meetingInfo.get("sign_endTime").length() - 3);
        signTimeView.setText(formatStr);
        addressView.setText(meetingInfo.get("meeting_place"));
        String recordsJson = meetingInfo.get("recorders");
        try {
            // Each recorder becomes a Personalcontent in recorderList, and its name is appended
            // with a trailing comma. If a later entry fails, the exception is logged and the
            // entries parsed before it are kept.
            JSONArray array = new JSONArray(recordsJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Personalcontent content = new Personalcontent();
                content.setUser_id(object.getString("user_id"));
                content.setTeacher_name(object.getString("teacher_name"));
                recorderNames.append(object.getString("teacher_name")).append(",");
                recorderList.add(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String deptsJson = meetingInfo.get("dept");
        try {
            // Departments are stored as BumenPersonBean with the department name placed through
            // setTeacher_name, so departments and people share one list type.
            JSONArray array = new JSONArray(deptsJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                BumenPersonBean bean = new BumenPersonBean();
                bean.setTeacher_name(object.getString("dept_name"));
                attendeeNames.append(object.getString("dept_name")).append(",");
                attendeeList.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String pointsJson = meetingInfo.get("points");
        try {
            // People from points are appended after the departments to the same list and string,
            // so attendeeText shows departments first.
            JSONArray array = new JSONArray(pointsJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                BumenPersonBean bean = new BumenPersonBean();
                bean.setTeacher_name(object.getString("teacher_name"));
                attendeeNames.append(object.getString("teacher_name")).append(",");
                attendeeList.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The trailing comma is dropped only when the text is longer than one character. For
        // example, "A,B," becomes "A,B", and an empty string stays empty.
        if (recorderNames.toString().length() > 1) {
            recorderText.setText(recorderNames.toString().substring(0, recorderNames.toString().length() - 1));
        } else {
            recorderText.setText(recorderNames.toString());
        }
        if (attendeeNames.toString().length() > 1) {
            attendeeText.setText(attendeeNames.toString().substring(0, attendeeNames.toString().length() - 1));
        } else {
            attendeeText.setText(attendeeNames.toString());
        }
        // Role "0" shows minutes with their add controls, the manual check-in, sender,
        // notification and SMS views. "1" shows minutes and sender only, and "2" hides all of
        // these. "3" shows the sign-type buttons, sender, notification and SMS views. Any other
        // role shows only the attendance-type layout and the reply box.
        if (role.equals("0")) {//会议记录人或者创建者
            minutesLayout.setVisibility(View.VISIBLE);
            addMinutesButton.setVisibility(View.VISIBLE);
            addMinutesImage.setVisibility(View.VISIBLE);
            manualCheckInButton.setVisibility(View.VISIBLE);
            signTypeLayout.setVisibility(View.GONE);
            attendTypeLayout.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);
            senderLayout.setVisibility(View.VISIBLE);
            notifyDetailView.setVisibility(View.VISIBLE);
            smsStatsView.setVisibility(View.VISIBLE);
        } else if (role.equals("1")) {
            minutesLayout.setVisibility(View.VISIBLE);
            addMinutesButton.setVisibility(View.GONE);
            addMinutesImage.setVisibility(View.GONE);
            manualCheckInButton.setVisibility(View.GONE);
            signTypeLayout.setVisibility(View.GONE);
            attendTypeLayout.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);
            senderLayout.setVisibility(View.VISIBLE);
            notifyDetailView.setVisibility(View.GONE);
            smsStatsView.setVisibility(View.GONE);
        } else if (role.equals("2")) {
            minutesLayout.setVisibility(View.GONE);
            addMinutesButton.setVisibility(View.GONE);
            addMinutesImage.setVisibility(View.GONE);
            manualCheckInButton.setVisibility(View.GONE);
            signTypeLayout.setVisibility(View.GONE);
            attendTypeLayout.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);
            senderLayout.setVisibility(View.GONE);
            notifyDetailView.setVisibility(View.GONE);
            smsStatsView.setVisibility(View.GONE);
        } else if (role.equals("3")) {
            minutesLayout.setVisibility(View.GONE);
            addMinutesButton.setVisibility(View.GONE);
            addMinutesImage.setVisibility(View.GONE);
            manualCheckInButton.setVisibility(View.GONE);
            signTypeLayout.setVisibility(View.VISIBLE);
            attendTypeLayout.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);
            senderLayout.setVisibility(View.VISIBLE);
            notifyDetailView.setVisibility(View.VISIBLE);
            smsStatsView.setVisibility(View.VISIBLE);
        } else {
            minutesLayout.setVisibility(View.GONE);
            addMinutesButton.setVisibility(View.GONE);
            addMinutesImage.setVisibility(View.GONE);
            manualCheckInButton.setVisibility(View.GONE);
            signTypeLayout.setVisibility(View.GONE);
            attendTypeLayout.setVisibility(View.VISIBLE);
            replyLayout.setVisibility(View.VISIBLE);
            senderLayout.setVisibility(View.GONE);
            notifyDetailView.setVisibility(View.GONE);
            smsStatsView.setVisibility(View.GONE);
        }

        // Photos appear only once DateUtils.isPast reports beginTime as past, the same test
        // loadMeetingData uses before fetching them, so the grid and its data appear together.
        if (!DateUtils.isPast(meetingInfo.get("beginTime"))) {
            imageGrid.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
        } else {
            imageGrid.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.VISIBLE);
            if (role.equals("0") || role.equals("3")) {
                addImageButton.setVisibility(View.VISIBLE);
            } else {
                addImageButton.setVisibility(View.GONE);
            }
        }
        // The URL list is built at tap time from every minutes item's path, so reloads are
        // reflected. The tapped position becomes image_index, which the preview receives as its
        // starting index.
        minutesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < minutesList.size(); i++) {
                    urls.add(minutesList.get(i).getPath());
                }
                Intent intent = new Intent(MeetingToSeeAct.this, PreviewPictureAct.class);
                intent.putExtra("image_index", position);
                intent.putExtra("image_urls", (Serializable) urls);
                startActivity(intent);
            }
        });

        // Same preview flow as the minutes grid, over photoList.
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < photoList.size(); i++) {
                    urls.add(photoList.get(i).getPath());
                }
                Intent intent = new Intent(MeetingToSeeAct.this, PreviewPictureAct.class);
                intent.putExtra("image_index", position);
                intent.putExtra("image_urls", (Serializable) urls);
                startActivity(intent);
            }
        });

        // The one-second sleep runs on a background thread, so the main thread is not blocked
        // while the dialog stays up. If the dialog has already been dismissed, nothing happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        try {
                            Thread.sleep(1000);
                            loadingDialog.dismiss();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private void loadMinutesAttachments() {
        // Requests attachments with upload_type "hyjy" for this meeting. On code "0" minutesList
        // is refilled and given a new adapter; other codes toast msg, parse errors are logged and
        // network failures are ignored.
        ApiService service = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmdObj = helper.buildCmdRequest("get_meeting_attachment");
        JSONObject dataObj = helper.buildJson("meeting_list_id", meetingListId, "upload_type", "hyjy");
        String signature = helper.computeSignature(helper.putCond(cmdObj, dataObj));
        service.getResponse(helper.putCond(cmdObj, dataObj).toString(),
                helper.getCurrentTime(), signature).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                JSONObject json;
                try {
                    json = new JSONObject(body);
                    if (json.getString("code").equals("0")) {
                        // Clearing first keeps repeated onResume loads from duplicating items.
                        minutesList.clear();
                        JSONArray array = json.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // Each server field is stored through the ImageItem setter shown, and
                            // every item is marked with setVideo(true). Within this class only the
                            // path, from file_path, is read back, for previews.
                            ImageItem mImageItem = new ImageItem();
                            mImageItem.setFolderName(object.getString("file_name"));
                            mImageItem.setPath(object.getString("file_path"));
                            mImageItem.setOriginal(object.getString("attachment_id"));
                            mImageItem.setUrl(object.getString("meeting_list_id"));
                            mImageItem.setLocalPath(object.getString("introduce"));
                            mImageItem.setThumbUrl(object.getString("upload_user"));
                            mImageItem.setMime(object.getString("insert_time"));
                            mImageItem.setLabel(object.getString("attachment_size"));
                            mImageItem.setAuthor(object.getString("attachment_type"));
                            mImageItem.setTime(object.getString("update_time"));
                            mImageItem.setTag(object.getString("active_flag"));
                            mImageItem.setVideo(true);
                            minutesList.add(mImageItem);
                        }
                        minutesAdapter = new MeetingImageAdapter(MeetingToSeeAct.this, minutesList);
                        minutesGrid.setAdapter(minutesAdapter);
                    } else {
                        Toast.makeText(MeetingToSeeAct.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    private void loadPhotoAttachments() {
        // Same flow as loadMinutesAttachments, but with upload_type "xczp", filling photoList and
        // imageGrid.
        ApiService service = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmdObj = helper.buildCmdRequest("get_meeting_attachment");
        JSONObject dataObj = helper.buildJson("meeting_list_id", meetingListId, "upload_type", "xczp");
        String signature = helper.computeSignature(helper.putCond(cmdObj, dataObj));
        service.getResponse(helper.putCond(cmdObj, dataObj).toString(),
                helper.getCurrentTime(), signature).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.getString("code").equals("0")) {
                        // Cleared first, so returning from the upload screen replaces the list
                        // instead of appending to it.
                        photoList.clear();
                        JSONArray array = json.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            ImageItem mImageItem = new ImageItem();
                            mImageItem.setFolderName(object.getString("file_name"));
                            mImageItem.setPath(object.getString("file_path"));
                            mImageItem.setOriginal(object.getString("attachment_id"));
                            mImageItem.setUrl(object.getString("meeting_list_id"));
                            mImageItem.setLocalPath(object.getString("introduce"));
                            mImageItem.setThumbUrl(object.getString("upload_user"));
                            mImageItem.setMime(object.getString("insert_time"));
                            mImageItem.setLabel(object.getString("attachment_size"));
                            mImageItem.setAuthor(object.getString("attachment_type"));
                            mImageItem.setTime(object.getString("update_time"));
                            mImageItem.setTag(object.getString("active_flag"));
                            mImageItem.setVideo(true);
                            photoList.add(mImageItem);
                        }
                        photoAdapter = new MeetingImageAdapter(MeetingToSeeAct.this, photoList);
                        imageGrid.setAdapter(photoAdapter);
                    } else {
                        Toast.makeText(MeetingToSeeAct.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Runs after onCreate and on every return from a child screen, so uploads, minutes and replies
     * made elsewhere show up. It is skipped while meetingInfo is still null, that is, before the
     * detail arrives when act is not "0".
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (meetingInfo != null) {
            loadMeetingData();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-showing dialog from outliving its activity's window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    private void loadMeetingData() {
        // Requires meetingInfo and role to be set; both onResume and the handler call it only
        // after meetingInfo is non-null.
        if (DateUtils.isPast(meetingInfo.get("beginTime"))) {
            loadPhotoAttachments();
        }
        // Role "4" loads only its own reply. Every other role loads statistics, and roles "0"
        // and "1" (the ones that show the minutes) also load minutes.
        if (!role.equals("4")) {
            loadMeetingStatistics();
            if (role.equals("0") || role.equals("1")) {
                loadMinutesAttachments();
            }
        } else {
            loadReplyContent();
        }
    }

    /**
     * Total number of people from the sign statistics, kept as a String and passed to the
     * sign-detail screen.
     */
    String signCount = "0";

    /**
     * 读取统计信息
     */
    private void loadMeetingStatistics() {
        // Requests meeting_Statistic with only the meeting id. On code "0" it expects read, sign
        // and sms objects and renders each as colored HTML into its view. A missing key throws,
        // the rest is skipped and the views already set keep their new text.
        ApiService service = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmdObj = helper.buildCmdRequest("meeting_Statistic");
        JSONObject dataObj = helper.buildJson(new String[]{"meeting_list_id", meetingInfo.get("meeting_list_id")});
        String signature = helper.computeSignature(helper.putCond(cmdObj, dataObj));
        service.getResponse(helper.putCond(cmdObj, dataObj).toString(),
                helper.getCurrentTime(), signature).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                try {
                    JSONObject j = new JSONObject(body);
                    if (j.getString("code").equals("0")) {
                        JSONObject readStats = j.getJSONObject("read");
                        // With readed 12 and no_read 3, the line shows the feedback heading, then
                        // the read count 12 in green and the unread count 3 in red.
                        String read = "已读" + readStats.getString("readed") + "      ";
                        String noRead = "未读" + readStats.getString("no_read");
                        String feedbackHtml = "通知反馈    <font color='#95C84C'>" + read + "</font><font color='#EF2223'>" + noRead + "</font>";
                        notifyDetailView.setText(Html.fromHtml(feedbackHtml));
                        JSONObject signStats = j.getJSONObject("sign");
                        String signHtml = "签到统计   <font color='#95C84C'>签到人数" + signStats.getString("signed") + " </font><font color='#EF2223'>    其他" + signStats.getString("no_sign") + "</font>";
                        signDetailView.setText(Html.fromHtml(signHtml));
                        JSONObject sms = j.getJSONObject("sms");
                        String smsHtml = "短信情况   <font color='#95C84C'>已发" + sms.getString("success") + " </font><font color='#F7963F'>    发送中" + sms.getString("sending") + " </font><font color='#EF2223'>    失败" + sms.getString("falses") + "</font>";
                        // The SMS line is hidden only when all three counts are empty strings. If
                        // any one is non-empty, the whole line is shown.
                        if (TextUtils.isEmpty(sms.getString("success"))
                                && TextUtils.isEmpty(sms.getString("sending"))
                                && TextUtils.isEmpty(sms.getString("falses"))) {
                            smsStatsView.setVisibility(View.GONE);
                        } else {
                            smsStatsView.setText(Html.fromHtml(smsHtml));
                        }
                        // Stored here so a later tap on the sign detail passes the real total
                        // instead of "0".
                        signCount = signStats.getString("count");
                        String statsHeadingHtml;
                        // Roles "1" and "4" get the shorter sign-only heading, and other roles get
                        // the combined heading. Both show the total in grey.
                        if (role.equals("1") || role.equals("4")) {

                            statsHeadingHtml = "签到统计情况:<font color='#909090'>总人数" + signStats.getString("count") + "</font>";
                        } else {
                            statsHeadingHtml = "通知反馈/签到统计情况:<font color='#909090'>总人数" + signStats.getString("count") + "</font>";
                        }
                        notifyStatsView.setText(Html.fromHtml(statsHeadingHtml));
                    } else {
                        // On a non-zero code both detail views show a failure text, while the
                        // heading and the SMS line keep whatever they showed before.
                        notifyDetailView.setText("数据获取失败");
                        signDetailView.setText("数据获取失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    private void loadReplyContent() {
        // Used only for role "4". It asks get_meeting_info for this meeting and user and puts the
        // user's saved reply into the reply box. Within the loop each row overwrites the text, so
        // the last row wins, and a non-zero code clears the box.
        ApiService service = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmdObj = helper.buildCmdRequest("get_meeting_info");
        JSONObject dataObj = helper.buildJson("meeting_list_id", meetingListId,
                "user_id", app.getUserInfo().getUserId());
        String signature = helper.computeSignature(helper.putCond(cmdObj, dataObj));
        service.getResponse(helper.putCond(cmdObj, dataObj).toString(),
                helper.getCurrentTime(), signature).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.getString("code").equals("0")) {
                        RequestHelper helper = new RequestHelper(app);
                        HashMap<String, Integer> columnIndexMap = helper.getColumnIndexMap(body);
                        String[][] rows = helper.parseRows(columnIndexMap.size(), body);
                        if (rows != null) {
                            for (int i = 0; i < rows.length; i++) {
                                replyEdit.setText(helper.getCell(columnIndexMap, rows, i, "repmsg"));
                            }
                        }
                    } else {
                        replyEdit.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }


    /**
     * Closes the screen. Its public void signature with a View parameter is the one Android
     * requires for an android:onClick handler.
     */
    public void back(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when resultCode equals 15926, the number also used as the request code when
        // the scanner was started. The result extra is parsed as JSON and its msg is shown; a
        // missing or malformed result is only logged.
        if (resultCode == 15926) {
            String resultStr = data.getStringExtra("result");
            try {
                JSONObject j = new JSONObject(resultStr);
                Toast.makeText(this, j.getString("msg"), Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }
}
