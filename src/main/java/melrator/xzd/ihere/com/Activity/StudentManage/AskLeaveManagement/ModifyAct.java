/*
 * Lets a user edit a leave record passed in under the intent extra "leave", then send the edited
 * record back to the server. onCreate copies the record's pictures, fills the form and starts two
 * requests: one sets smsStatus for the auto-cancel checkbox, the other loads attendance states.
 * Term dates and course sections load on the first tap of a date or section field. Network
 * callbacks post Messages to uiHandler: 0 opens a date picker, 1 shows an error, 2 refreshes the
 * state grid, 3 opens the section wheel, and 5 removes a picture. Confirm checks the form in
 * section mode or date mode, and submitLeave sends it as a multipart upload.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.AskLeaveManagement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.BJDDJieciBean;
import melrator.xzd.ihere.com.Bean.Leave;
import melrator.xzd.ihere.com.Bean.State;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.PermissionUtils;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.SignUtils;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.SelectImage.SelectPhotoAct;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.View.MyImageView;
import melrator.xzd.ihere.com.View.MyListView;
import melrator.xzd.ihere.com.View.SmsOptInDialog2;
import melrator.xzd.ihere.com.View.WheelPickerDialog;
import melrator.xzd.ihere.com.View.SelectPhotoPopup;
import melrator.xzd.ihere.com.View.SettingDialog;
import melrator.xzd.ihere.com.View.DateTimePickerDialog;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.StateAdapter;
import melrator.xzd.ihere.com.adapter.MinutesFileAdapter2;

/**
 * Function: 修改请假记录
 */
public class ModifyAct extends BaseActivity implements View.OnClickListener {
    /**
     * The record being edited. It must be present in the intent, because onCreate reads its
     * picture list right away. Its event_id and grade_student_id identify the record on submit,
     * and its picList tells the server's existing pictures apart from newly added files.
     */
    Leave leave;
    MyImageView studentImage;
    TextView studentName;
    TextView contactView;
    MyGridView stateGrid;
    StateAdapter stateAdapter;
    TextView accordingWhatView;
    LinearLayout whatLayout;
    TextView startMonthView;
    TextView startWhatView;
    TextView endMonthView;
    TextView endWhatView;
    TextView accordingDateView;
    LinearLayout dateLayout;
    TextView startDateView;
    TextView startTimeView;
    TextView endDateView;
    TextView endTimeView;
    EditText remarkInput;
    ImageView addImageView;
    MyListView materialList;
    MinutesFileAdapter2 materialAdapter;
    CheckBox smsCheckBox;
    TextView confirmButton;
    TextView cancelButton;

    /**
     * Filled only by loadAttendanceStates and shown by stateAdapter. The grid's click handler
     * keeps exactly one entry selected; submitLeave sends the code of the selected one.
     */
    List<State> attendStates = new ArrayList<>();
    /**
     * 0 picks the range by course section (whatLayout); 1 picks it by date and time (dateLayout).
     * The two toggle buttons switch it, and confirm branches on it.
     */
    int accordingMode = 0;
    /**
     * Holds both the server paths copied from the leave and the local files added by camera or
     * picker. The list is shared with materialAdapter, so every change must be followed by
     * notifyDataSetChanged.
     */
    List<ImageItem> pictures = new ArrayList<>();
    /**
     * Confirm replaces this with a new dialog before each submit, and the callbacks dismiss
     * whichever instance is current when they run.
     */
    LoadingDialog loadingDialog;
    private ImageLoader imageLoader;
    private String signSecret = "YOUR_SIGN_SECRET";
    private long timestamp;
    /**
     * Day parts used in section mode. They keep the "yyyy-MM-dd " form with its trailing space,
     * and the date picker in uiHandler case 0 updates them.
     */
    String startMonthDate = "";
    String endMonthDate = "";
    /**
     * Day parts used in date mode, in the "yyyy-MM-dd" form without the space. The picker in
     * uiHandler case 0 updates them as well.
     */
    String startDateValue = "";
    String endDateValue = "";
    /**
     * Set by bindListeners just before the camera starts, and read back in onActivityResult case 0
     * to find the photo.
     */
    Uri photoUri;
    File photoFile;
    /**
     * Used only for the first labels of the four date views, so those labels carry two trailing
     * spaces. Later picks are labelled by formatDateText, which adds none.
     */
    SimpleDateFormat monthDayFormat;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify);
        // onCreate needs this extra; the loop below dereferences it with no check.
        leave = (Leave) getIntent().getSerializableExtra("leave");
        imageLoader = new ImageLoader();
        loadingDialog = new LoadingDialog(this,"加载中...");
        monthDayFormat = new SimpleDateFormat("MM月dd日  ");
        // currentDate gives the first labels; currentTime, in "yyyy-MM-dd HH:mm" form, is where
        // every date picker opens.
        currentDate = new Date(System.currentTimeMillis());
        currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        // The trailing space separates a section day from its time when confirm joins them; the
        // time fields of the other days bring their own.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd ", Locale.CHINA);
        // All four day values default to today, so confirm gives a usable range even if the user
        // never opens a date picker.
        startMonthDate = sdf.format(new Date());
        endMonthDate = sdf.format(new Date());
        startDateValue = sdf.format(new Date()).trim();
        endDateValue = sdf.format(new Date()).trim();

        //加载已有的请假材料图片
        ImageView kk = new ImageView(this);
        // Pictures already on the leave are copied into pictures, so they show on the form; the
        // leave keeps them, and submit sends only the new ones. kk is never added to the layout and only serves as the view argument
        // of display.
        for (int i = 0; i < leave.getPicList().size(); i++) {
            ImageItem item = new ImageItem();
            item.setPath(leave.getPicList().get(i));
            pictures.add(item);
            imageLoader.display(kk,leave.getPicList().get(i), BitmapFactory.decodeResource(getResources(), R.drawable.portrait),leave.getPicList().get(i),this);

        }
        // The order matters. initViews16 reads imageLoader, monthDayFormat and currentDate, set
        // above, and it creates stateAdapter, which uiHandler case 2 needs once
        // loadAttendanceStates answers.
        initViews16();
        initViews();
        loadAttendanceStates();
    }

    /**
     * Asks the server whether auto-cancel is enabled and stores the answer in smsStatus. "3" means
     * code 0 with a non-"0" rows_affected, "2" means code 0 with "0", and "1" covers any other
     * code, parse errors and failures. Until the answer comes, smsStatus stays "0" and the
     * checkbox refuses to be checked.
     */
    public void initViews(){
        //创建retrofit对象
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        // 创建 网络请求接口 的实例
        ApiService request = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(ap);
        JSONObject header = helper.buildCmdRequest("check_schol_auto_cancle");
        JSONObject body = helper.buildJson();
        // 对发送请求进行封装
        String sign = helper.computeSignature(helper.putCond(header, body));


        Call<String> call = request.getResponse(helper.putCond(header, body).toString(),helper.getCurrentTime(),sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // 请求成功时回调
                try{
                    String responseStr = response.body();
                    JSONObject object = new JSONObject(responseStr);

                    if (JsonUtils.optString(object,"code").equals("0")){
                        if (!JsonUtils.optString(object,"rows_affected").equals("0")){
                            smsStatus = "3";
                        }else{
                            smsStatus = "2";
                        }
                    }else{
                        smsStatus = "1";
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    smsStatus = "1";
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // 请求失败时回调
                t.printStackTrace();
                smsStatus = "1";
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each date field loads the term dates on first use and each section field loads the
        // sections; later taps post the message directly. Either way the message carries the
        // tapped view, which decides what uiHandler updates.
        int id = view.getId();
        if (id == R.id.add_image) {
            final SelectPhotoPopup pop = new SelectPhotoPopup(ModifyAct.this);
            pop.setClippingEnabled(false);
            pop.showAtLocation((View) findViewById(R.id.in_main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Type 0 starts the camera through bindListeners, whose result comes back as request
            // 0. Any other type opens SelectPhotoAct, whose result comes back as request 1. The
            // popup is dismissed after either choice.
            pop.setSourceListener(new SelectPhotoPopup.OnSourceListener() {
                @Override
                public void onSourceSelected(int type) {
                    if (type == 0) {
                        bindListeners();
                    } else {
                        //打开图片选择界面
                        Intent intent = new Intent(ModifyAct.this, SelectPhotoAct.class);
                        intent.putExtra("type", "3");
                        startActivityForResult(intent, 1);
                    }
                    pop.dismiss();
                }
            });
        } else if (id == R.id.contact) {
            new SmsOptInDialog2(this,leave.getMobile_number(),leave.getStudent_name()).show();
        } else if (id == R.id.according_what) {
            if (accordingMode != 0) {
                accordingWhatView.setBackgroundResource(R.drawable.text_orgin);
                accordingWhatView.setTextColor(getResources().getColor(R.color.white));
                accordingDateView.setBackgroundResource(R.drawable.text_gray_r);
                accordingDateView.setTextColor(getResources().getColor(R.color.black));
                accordingMode = 0;
                whatLayout.setVisibility(View.VISIBLE);
                dateLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.start_month) {
            // Empty termStart or termEnd means the term dates have not loaded yet. loadTermDates
            // posts message 0 itself once they arrive.
            if (TextUtils.isEmpty(termStart) || TextUtils.isEmpty(termEnd)){
                loadTermDates(startMonthView);
            }else{
                Message message = new Message();
                message.what = 0;
                message.obj = startMonthView;
                uiHandler.sendMessage(message);
            }
        } else if (id == R.id.start_what) {
            // loadCourseSections appends to sections, so it runs only while the list is empty. If
            // the server returns no rows the list stays empty, and every tap asks again.
            if (sections.size() == 0){
                loadCourseSections(startWhatView);
            }else{
                Message message = new Message();
                message.what = 3;
                message.obj = startWhatView;
                uiHandler.sendMessage(message);
            }
        } else if (id == R.id.end_month) {
            if (TextUtils.isEmpty(termStart) || TextUtils.isEmpty(termEnd)){
                loadTermDates(endMonthView);
            }else{
                Message message = new Message();
                message.what = 0;
                message.obj = endMonthView;
                uiHandler.sendMessage(message);
            }
        } else if (id == R.id.end_what) {
            if (sections.size() == 0){
                loadCourseSections(endWhatView);
            }else{
                Message message = new Message();
                message.what = 3;
                message.obj = endWhatView;
                uiHandler.sendMessage(message);
            }
        } else if (id == R.id.according_date) {
            if (accordingMode == 0) {
                accordingDateView.setBackgroundResource(R.drawable.text_orgin);
                accordingDateView.setTextColor(getResources().getColor(R.color.white));
                accordingWhatView.setBackgroundResource(R.drawable.text_gray_r);
                accordingWhatView.setTextColor(getResources().getColor(R.color.black));
                accordingMode = 1;
                whatLayout.setVisibility(View.GONE);
                dateLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.start_date) {
            if (TextUtils.isEmpty(termStart) || TextUtils.isEmpty(termEnd)){
                loadTermDates(startDateView);
            }else{
                Message message = new Message();
                message.what = 0;
                message.obj = startDateView;
                uiHandler.sendMessage(message);
            }
        } else if (id == R.id.start_time) {
            // The picker spans only one fixed day, so only its time matters. substring(10) keeps
            // the space and the time: "1900-01-01 08:30" gives " 08:30". That leading space lets
            // confirm join startDateValue with the time directly.
            DateTimePickerDialog picker = new DateTimePickerDialog(ModifyAct.this,
                    new DateTimePickerDialog.DateSelectListener(){ // 时间选择监听器
                        @Override
                        public void onDateSelected(String date) {
                            startTimeView.setText(date.substring(10)); // 显示选择的时间
                        }
                    }, "1900-01-01 00:00", "1900-01-02 00:00");
            picker.setTimeOnly();
            picker.setScrollLoop(true);
            if (startTimeView.getText().toString().equals("")) {
                picker.show("1900-01-01 00:00");
            } else {
                picker.show("1900-01-01 " + startTimeView.getText().toString());
            }
        } else if (id == R.id.end_date) {
            if (TextUtils.isEmpty(termStart) || TextUtils.isEmpty(termEnd)){
                loadTermDates(endDateView);
            }else{
                Message message = new Message();
                message.what = 0;
                message.obj = endDateView;
                uiHandler.sendMessage(message);
            }
        } else if (id == R.id.end_time) {
            DateTimePickerDialog picker = new DateTimePickerDialog(ModifyAct.this,
                    new DateTimePickerDialog.DateSelectListener(){ // 时间选择监听器
                        @Override
                        public void onDateSelected(String date) {
                            endTimeView.setText(date.substring(10)); // 显示选择的时间
                        }
                    }, "1900-01-01 00:00", "1900-01-02 00:00");
            picker.setTimeOnly();
            picker.setScrollLoop(true);
            if (endTimeView.getText().toString().equals("")) {
                picker.show("1900-01-01 00:00");
            } else {
                picker.show("1900-01-01 " + endTimeView.getText().toString());
            }
        } else if (id == R.id.confim) {
            // Section mode. Each day and section label must be set. A section name is looked up in
            // sections, and the last entry with that name wins.
            if (accordingMode == 0) {
                if(TextUtils.isEmpty(startMonthView.getText().toString()) || TextUtils.isEmpty(startWhatView.getText().toString())
                        ||TextUtils.isEmpty(endMonthView.getText().toString()) || TextUtils.isEmpty(endWhatView.getText().toString())){
                    Toast.makeText(ModifyAct.this, "请选择时间节次!", Toast.LENGTH_LONG).show();
                    return;
                }
                StringBuffer startBuf = new StringBuffer();
                String startAttTime = "";
                String startClassSections = "";
                String startClassTextSections = "";
                for (int i = 0; i < sections.size(); i++) {
                    if (startWhatView.getText().toString().equals(sections.get(i).getName())) {
                        startAttTime = sections.get(i).getBegin_time();
                        startClassSections = sections.get(i).getCode();
                        startClassTextSections = sections.get(i).getName();
                    }
                }

                // A section whose time is empty or "00:00:00" is refused. Without this check, the
                // day alone would be sent as the begin time.
                if (startAttTime.equals("00:00:00") || TextUtils.isEmpty(startAttTime)){
                    Toast.makeText(ModifyAct.this, "开始节次未设置时间,请重新选择!", Toast.LENGTH_LONG).show();
                    return;
                }
                // The day and the section time are joined, for example "yyyy-MM-dd " with
                // "08:00:00" gives "yyyy-MM-dd 08:00:00". The end side below uses the end
                // section's end_time in the same way.
                startBuf.append(startMonthDate + startAttTime);

                StringBuffer attTimeBuf = new StringBuffer();
                String endAttTime = "";
                String endClassSections = "";
                String endClassTextSections = "";
                for (int i = 0; i < sections.size(); i++) {
                    if (endWhatView.getText().toString().equals(sections.get(i).getName())) {
                        endAttTime = sections.get(i).getEnd_time();
                        endClassSections = sections.get(i).getCode();
                        endClassTextSections = sections.get(i).getName();
                    }
                }

                if (endAttTime.equals("00:00:00") || TextUtils.isEmpty(endAttTime)){
                    Toast.makeText(ModifyAct.this, "结束节次未设置时间,请重新选择!", Toast.LENGTH_LONG).show();
                    return;
                }
                attTimeBuf.append(endMonthDate + endAttTime);

                // Plain string comparison works as a time comparison here because both sides share
                // one zero-padded layout. An end equal to the start is refused as well.
                if (startBuf.toString().compareTo(attTimeBuf.toString()) >= 0){
                    Toast.makeText(ModifyAct.this, "请假结束时间必须大于开始时间!", Toast.LENGTH_LONG).show();
                    return;
                }
                loadingDialog = new LoadingDialog(ModifyAct.this,"加载中...");
                loadingDialog.show();
                submitLeave(startBuf.toString(),startClassSections,startClassTextSections,
                        attTimeBuf.toString(),endClassSections,endClassTextSections);


            } else {
                // Date mode joins the trimmed day with the time label, for example "yyyy-MM-dd"
                // and " 08:30" give "yyyy-MM-dd 08:30". Empty strings are sent for the section
                // fields.
                if(TextUtils.isEmpty(startDateView.getText().toString()) || TextUtils.isEmpty(startTimeView.getText().toString())
                        ||TextUtils.isEmpty(endDateView.getText().toString()) || TextUtils.isEmpty(endTimeView.getText().toString())){
                    Toast.makeText(ModifyAct.this, "请选择日期时间!", Toast.LENGTH_LONG).show();
                    return;
                }

                StringBuffer lbfday = new StringBuffer();
                lbfday.append(startDateValue + startTimeView.getText().toString());

                StringBuffer ubfday = new StringBuffer();
                ubfday.append(endDateValue + endTimeView.getText().toString());

                if (lbfday.toString().compareTo(ubfday.toString()) >= 0){
                    Toast.makeText(ModifyAct.this, "请假结束时间必须大于开始时间!", Toast.LENGTH_LONG).show();
                    return;
                }
                loadingDialog = new LoadingDialog(ModifyAct.this,"加载中...");
                loadingDialog.show();
                submitLeave(lbfday.toString(),"","",ubfday.toString(),"","");

            }
        } else if (id == R.id.cancel) {
            finish();
        }
    }

    /**
     * Sends the edited record with command "edit_stu_leave_record". The text parts are the header
     * and body, the time and the signature; the new picture files go in a map. On code 0 it
     * broadcasts LEAVE_REFRESH locally but stays open. Every outcome shows a toast and dismisses
     * the loading dialog.
     */
    private void submitLeave(String startDateTime, String startClassSections, String startClassTextSections,
                             String endDateTime, String endClassSections, String endClassTextSections) {
        //创建retrofit对象
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        // 创建 网络请求接口 的实例
        ApiService request = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(ap);
        JSONObject header = helper.buildCmdRequest("edit_stu_leave_record");
        JSONObject body = helper.buildJson(
                "event_id",leave.getEvent_id(),
                "attend_class_dt_begin", startDateTime,
                "class_section_begin",startClassSections,
                "class_section_text_begin",startClassTextSections,
                "attend_class_dt_end", endDateTime,
                "class_section_end",endClassSections,
                "class_section_text_end",endClassTextSections,
                "remark", remarkInput.getText().toString(),
                "grade_student_id", leave.getGrade_student_id(),
                "submit_account_id", ap.getAccount(),
                "is_auto_cancle",smsCheckBox.isChecked() ? "1" : "0");

        // If several states were selected, the last one's code would overwrite the earlier ones.
        // If none is selected, attend_state_code is left out of the body.
        for (int i = 0; i < attendStates.size(); i++) {
            if (attendStates.get(i).isSelect()) {
                try {
                    body.put("attend_state_code",attendStates.get(i).getAttendance_state_code());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 对发送请求进行封装
        String sign = helper.computeSignature(helper.putCond(header, body));

        Map<String, RequestBody> map = new HashMap<>();

        // The part name carries a closing quote and a filename attribute, so that as a multipart
        // part name it yields name="file0"; filename="<path>". The index i keeps names unique:
        // file0, file1, and so on. The pictures copied from the leave in onCreate are server
        // addresses that the leave keeps; only the files added here are read from disk.
        for (int i = 0; i < pictures.size(); i++) {
            if (leave.getPicList().contains(pictures.get(i).getPath())) continue;
            RequestBody requestBody = RequestBody.create(MediaType.parse("files"), new File(pictures.get(i).getPath()));
            map.put("file" + i + "\";filename=\"" + pictures.get(i).getPath(), requestBody);
        }

        Call<String> call = request.upload(RequestBody.create(MediaType.parse("text/plain"), helper.putCond(header, body).toString()),
                RequestBody.create(MediaType.parse("text/plain"), helper.getCurrentTime()),
                RequestBody.create(MediaType.parse("text/plain"), sign),
                map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // 请求成功时回调
                try{
                    String responseStr = response.body();
                    JSONObject object = new JSONObject(responseStr);

                    // The server's msg is shown whatever the code, so both success and refusal
                    // reach the user.
                    Toast.makeText(ModifyAct.this,JsonUtils.optString(object,"msg"),Toast.LENGTH_LONG).show();

                    if (JsonUtils.optString(object,"code").equals("0")){
                        Intent intent = new Intent("android.intent.action.LEAVE_REFRESH");
                        LocalBroadcastManager.getInstance(ModifyAct.this).sendBroadcast(intent);
                    }
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(ModifyAct.this,e.getMessage(),Toast.LENGTH_LONG).show();
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // 请求失败时回调
                t.printStackTrace();
                Toast.makeText(ModifyAct.this,t.getMessage(),Toast.LENGTH_LONG).show();
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }
        });


    }
    /**
     * Request 0 is the camera and request 1 is the photo picker. Case 1 checks only that data is
     * present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both cases shrink the image with decodeSampledBitmap and write it back over the same
        // file at JPEG quality 100, so the upload is the reduced image rather than the original.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK){
                    Intent resultData = new Intent("com.android.camera.action.CROP");
                    resultData.setDataAndType(photoUri, "image/*");
                    resultData.putExtra("scale", true);
                    resultData.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
                    // Announces the new photo file to the media scanner, so it shows up in the
                    // device gallery.
                    Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanner.setData(photoUri);
                    this.sendBroadcast(scanner);

                    Bitmap bitmap = null;
                    try {
                        bitmap = decodeSampledBitmap(photoFile.getPath());
                        File file = new File(photoFile.getPath());
                        if (!file.exists())
                            file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The camera item takes the path chosen in bindListeners. That path is never
                    // null, so each successful shot adds one entry.
                    ImageItem item = new ImageItem();
                    item.setPath(photoFile.getPath());
                    if (item.getPath() != null){
                        pictures.add(item);
                        materialAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1:
                // The picker's item is read from the "image" extra three times. Its file is
                // rewritten in place before the item is added.
                if (data != null) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = decodeSampledBitmap(((ImageItem)data.getSerializableExtra("image")).getPath());
                        File file = new File(((ImageItem)data.getSerializableExtra("image")).getPath());
                        if (!file.exists())
                            file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ImageItem item = (ImageItem)data.getSerializableExtra("image");
                    if (item.getPath() != null){
                        pictures.add(item);
                        materialAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Decodes in two passes. The first reads only the size. Landscape width over 480 gives ratio
     * width/480, and portrait height over 800 gives height/800, both truncated; 4000x3000 gives 8
     * and 3000x4000 gives 5. Square images always get 1. BitmapFactory rounds inSampleSize down to
     * a power of two, so 5 decodes as 4. The result then goes through compressBitmap.
     */
    public static Bitmap decodeSampledBitmap(String pathName) {
        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;// 只解析图片边沿，获取宽高
        BitmapFactory.decodeFile(pathName, bitmapOptions);
        bitmapOptions.inJustDecodeBounds = false;

        // 按宽高计算采样率
        int outWidth = bitmapOptions.outWidth;
        int outHeight = bitmapOptions.outHeight;
        int ratio;
        if (outWidth > outHeight && outWidth > 480f) {
            ratio = (int) (bitmapOptions.outWidth / 480f);
        } else if (outWidth < outHeight && outHeight > 800f) {
            ratio = (int) (bitmapOptions.outHeight / 800f);
        } else {
            ratio = 1;
        }

        // Integer truncation can yield 0 for sizes just over a limit divided into a fraction under
        // one. This keeps the sample size at least 1.
        bitmapOptions.inSampleSize = ratio > 0 ? ratio : 1;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, bitmapOptions);
        bitmap = compressBitmap(bitmap);
        return bitmap;
    }

    public static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
        // Quality drops by 10 per pass until the JPEG is 100 KB or less, using integer KB, and
        // stops after quality 0 in any case. For
        // example, 103,423 bytes counts as 100 and stops the loop, while 103,424 counts as 101 and
        // goes on. The bitmap returned is decoded from that lossy encoding. Callers re-encode it
        // at quality 100, so the file they write is not held to this size.
        while (bos.toByteArray().length / 1024 > 100 && options > 0) {
            bos.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
        }

        // The bytes of the last encoding pass are decoded again, so the returned bitmap carries
        // that pass's quality loss.
        ByteArrayInputStream isBm = new ByteArrayInputStream(bos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, null);

        return bitmap;
    }

    // 拍照，没有相机权限时提示去设置
    public void bindListeners() {
        // With permission, the photo is written to a new file named by the current milliseconds in
        // the external storage root. The result returns as request 0. Without permission, a dialog
        // offers to open the permission settings.
        if(PermissionUtils.hasCameraPermission()){
            //有相机权限
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoFile = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
            photoUri = Uri.fromFile(photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 0);
        }else{
            //没有相机权限
            final SettingDialog dialog = new SettingDialog(ModifyAct.this,"提示","没相机权限，请到应用程序权限管理开启权限", "去设置", "取消");
            dialog.show();
            dialog.setSureListener(new SettingDialog.OnSureListener() {
                @Override
                public void onSure() {
                    PermissionUtils.gotoPermission(ModifyAct.this);
                }
            });
            dialog.setCancelListener(new SettingDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
        }
    }
    /*
    * 加载学期时间
    * */
    public void loadTermDates(final TextView textView){
        //创建retrofit对象
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        // 创建 网络请求接口 的实例
        ApiService request = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(ap);
        JSONObject header = helper.buildCmdRequest("get_cur_school_term_date");
        JSONObject body = helper.buildJson();
        // 对发送请求进行封装
        String sign = helper.computeSignature(helper.putCond(header, body));

        Call<String> call = request.getResponse(helper.putCond(header, body).toString(),helper.getCurrentTime(),sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // 请求成功时回调
                try{
                    String responseStr = response.body();
                    JSONObject object = new JSONObject(responseStr);

                    if (JsonUtils.optString(object,"code").equals("0")){
                        JSONArray array = JsonUtils.optJsonArray(object,"results");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            termStart = JsonUtils.optString(jsonObject,"start_time");
                            termEnd = JsonUtils.optString(jsonObject,"end_time");
                        }
                        Message message = new Message();
                        message.what = 0;
                        message.obj = textView;
                        uiHandler.sendMessage(message);
                    }else{
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(object,"msg");
                        uiHandler.sendMessage(message);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    uiHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // 请求失败时回调
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                uiHandler.sendMessage(message);
            }
        });
    }
    /*
    * 加载考勤状态
    * */
    public void loadAttendanceStates(){
        //创建retrofit对象
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        // 创建 网络请求接口 的实例
        ApiService request = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(ap);
        JSONObject header = helper.buildCmdRequest("get_stu_attendance_state");
        JSONObject body = helper.buildJson();
        // 对发送请求进行封装
        String sign = helper.computeSignature(helper.putCond(header, body));
        Call<String> call = request.getResponse(helper.putCond(header, body).toString(),helper.getCurrentTime(),sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // 请求成功时回调
                try{
                    String responseStr = response.body();
                    JSONObject object = new JSONObject(responseStr);

                    if (JsonUtils.optString(object,"code").equals("0")){
                        JSONArray array = JsonUtils.optJsonArray(object,"results");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);

                            State state = new State();
                            state.setAttendance_state(JsonUtils.optString(jsonObject,"attendance_state"));
                            state.setAttendance_state_code(JsonUtils.optString(jsonObject,"attendance_state_code"));

                            if (JsonUtils.optString(jsonObject,"attendance_state").equals(leave.getAttendance_state())){
                                state.setSelect(true);
                            }else
                                state.setSelect(false);
                            attendStates.add(state);
                        }
                        Message message = new Message();
                        message.what = 2;
                        uiHandler.sendMessage(message);
                    }else{
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(object,"msg");
                        uiHandler.sendMessage(message);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    uiHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // 请求失败时回调
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                uiHandler.sendMessage(message);
            }
        });
    }

    /**
     * Created with the activity, so it runs on the thread that built the activity. Callbacks post
     * here instead of touching views themselves, and MinutesFileAdapter2 receives it in
     * initViews16 to post case 5.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (TextUtils.isEmpty(termStart) || TextUtils.isEmpty(termEnd)){
                        Toast.makeText(ModifyAct.this, "获取当前学年学期时间失败!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The message's obj must be one of the four date views; a callback or onClick
                    // supplies it.
                    final TextView dateTv = (TextView)msg.obj;
                    DateTimePickerDialog picker = new DateTimePickerDialog(ModifyAct.this,
                            new DateTimePickerDialog.DateSelectListener(){ // 日期选择监听器
                                @Override
                                public void onDateSelected(String date) {
                                    dateTv.setText(formatDateText(date));

                                    // The target view is found by identity, so a new date view
                                    // needs its own branch here. Otherwise only its label changes.
                                    // The section days keep the space before the section time, the
                                    // other days only "yyyy-MM-dd".
                                    if (dateTv == startMonthView){
                                        startMonthDate = date.substring(0, 11);
                                    }else if (dateTv == endMonthView){
                                        endMonthDate = date.substring(0, 11);
                                    }else if (dateTv == startDateView){
                                        startDateValue = date.substring(0, 10);
                                    }else if (dateTv == endDateView){
                                        endDateValue = date.substring(0, 10);
                                    }

                                }
                            },
                            termStart.substring(0, termStart.length() - 3),termEnd.substring(0, termEnd.length() - 3));
                    picker.setTimeVisible(false);
                    picker.setScrollLoop(true);
                    picker.show(currentTime);
                    break;
                case 1:
                    // Shows the server message or exception text. It also dismisses the loading
                    // dialog, in case a submit is in progress.
                    String error = (String)msg.obj;
                    Toast.makeText(ModifyAct.this, error, Toast.LENGTH_LONG).show();
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                case 2:
                    stateAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    // The wheel shows sections. The chosen name becomes the label, and confirm
                    // later looks that name up again in sections.
                    final TextView classTv = (TextView)msg.obj;
                    WheelPickerDialog dialog = new WheelPickerDialog(ModifyAct.this,sections);
                    dialog.show();
                    dialog.setConfirmListener(new WheelPickerDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(String text) {
                            classTv.setText(text);
                        }
                    });
                    break;
                case 5:
                    // 删除材料图片
                    int position = (int)msg.obj;
                    // obj must be a valid index into pictures. Removing a copied picture only
                    // takes it off the form; the leave keeps it.
                    pictures.remove(position);
                    materialAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * "0" means pending, "1" means the check failed, "2" means the school has auto-cancel off, and
     * "3" means it is on. initViews sets it and the checkbox listener reads it.
     */
    String smsStatus = "0";
    /**
     * Both stay empty until loadTermDates succeeds, so emptiness doubles as a "not loaded" flag in
     * onClick and in uiHandler case 0.
     */
    String termStart = "";
    String termEnd = "";
    String currentTime;
    Date currentDate;
    /**
     * 将yyyy-MM-dd HH:mm转换成MM月dd日格式，解析失败时原样返回
     */
    public static String formatDateText(String time) {
        // parse with a ParsePosition returns null instead of throwing. format(null) then throws,
        // and the catch returns the input unchanged. A well-formed "yyyy-MM-dd HH:mm" becomes the
        // "MM月dd日" form.
        try {
            ParsePosition pos = new ParsePosition(0);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date strtodate1 = sdf1.parse(time, pos);
            return new SimpleDateFormat("MM月dd日").format(strtodate1);
        } catch (Exception e) {
            return time;
        }
    }
    /**
     * Sections of the current term, filled only by loadCourseSections. uiHandler case 3 reads them
     * for the wheel, and confirm reads them to turn a name into its code and times.
     */
    List<BJDDJieciBean> sections = new ArrayList<>();

    /**
     * Requests "get_courses_schedule" for the user's current school year and term, with week_day
     * "0". The reply's ctime holds a table: Cols describe the columns, and element 3 of each entry
     * is the column name. A map from name to index lets each Data row be read by the names "cs",
     * "name", "bt" and "et".
     */
    private void loadCourseSections(final TextView textView) {
        //创建retrofit对象
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        // 创建 网络请求接口 的实例
        ApiService request = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(ap);
        JSONObject header = helper.buildCmdRequest("get_courses_schedule");
        JSONObject body = helper.buildJson(
                "school_year",ap.getUserInfo().getCur_school_year(),
                "school_term",ap.getUserInfo().getCur_school_term(),
                "user_id",ap.getUserInfo().getUserId(),
                "week_day","0"
        );
        // 对发送请求进行封装
        String sign = helper.computeSignature(helper.putCond(header, body));
        Call<String> call = request.getResponse(helper.putCond(header, body).toString(),helper.getCurrentTime(),sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // 请求成功时回调
                try{
                    String responseStr = response.body();
                    JSONObject object = new JSONObject(responseStr);

                    if (JsonUtils.optString(object,"code").equals("0")){

                        JSONObject ctime = JsonUtils.optJsonObject(object,"ctime");
                        // record_count sets how many Data rows are read. If a needed column is
                        // missing, colsMap.get returns null and unboxing throws, which ends in the
                        // catch and posts message 1.
                        int count = JsonUtils.optInt(ctime,"record_count");
                        if (count > 0){
                            JSONArray arrCols = JsonUtils.optJsonArray(ctime,"Cols");
                            Map<String,Integer> colsMap = new HashMap<>();
                            for (int j = 0; j < arrCols.length(); j++) {
                                colsMap.put(((JSONArray) arrCols.opt(j)).optString(3), j);
                            }
                            JSONArray arrData = JsonUtils.optJsonArray(ctime,"Data");
                            for (int i = 0; i < count; i++){
                                JSONArray c = (JSONArray) arrData.opt(i);
                                BJDDJieciBean bean = new BJDDJieciBean(c.optString(colsMap.get("cs")),
                                        c.optString(colsMap.get("name")),
                                        c.optString(colsMap.get("bt")),
                                        c.optString(colsMap.get("et")));
                                sections.add(bean);
                            }
                        }
                        Message message = new Message();
                        message.what = 3;
                        message.obj = textView;
                        uiHandler.sendMessage(message);
                    }else{
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(object,"msg");
                        uiHandler.sendMessage(message);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    uiHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // 请求失败时回调
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                uiHandler.sendMessage(message);
            }
        });
    }

    /**
     * Finds and wires every view. It also fills the name, remark and first date labels from the
     * leave and the current day, and creates both adapters over the shared lists.
     */
    private void initViews16() {
        setTitleText("请假修改");

        studentImage = (MyImageView) findViewById(R.id.student_image);
        // The avatar URL carries the school, account and student ids, this timestamp, and a
        // signature of the timestamp combined with a signature over the ids and signSecret. The
        // image is cached under school id plus student id.
        timestamp = new Date().getTime();
        //学生头像
        String userpicUrl = "http://203.0.113.10:20001/api/userpic?school_id="+ap.getSchool().getSchool_id()+"&account_id="+ap.getAccount()
                +"&student_id="+leave.getStudent_id()+"&timestamp="+timestamp +"&sign=" + SignUtils.sign(timestamp + SignUtils.sign("" + ap.getSchool().getSchool_id() + ap.getAccount() + signSecret));
        imageLoader.display(studentImage,ServerSetting.apply(userpicUrl), BitmapFactory.decodeResource(getResources(), R.drawable.portrait),ap.getSchool().getSchool_id()+leave.getStudent_id(),this);

        studentName = (TextView) findViewById(R.id.student_name);
        studentName.setText(leave.getStudent_name());
        contactView = (TextView) findViewById(R.id.contact);
        contactView.setOnClickListener(this);

        stateGrid = (MyGridView) findViewById(R.id.state_grid);
        stateAdapter = new StateAdapter(this, attendStates);
        stateGrid.setAdapter(stateAdapter);
        stateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Tapping the selected state does nothing, and tapping another one selects it
                // alone. So once a state is selected, there is always exactly one and it cannot be
                // cleared.
                if (!attendStates.get(pos).isSelect()) {
                    for (int i = 0; i < attendStates.size(); i++) {
                        if (i == pos) {
                            attendStates.get(i).setSelect(true);
                        } else
                            attendStates.get(i).setSelect(false);
                    }
                    stateAdapter.notifyDataSetChanged();

                }
            }
        });

        accordingWhatView = (TextView) findViewById(R.id.according_what);
        accordingWhatView.setOnClickListener(this);
        whatLayout = (LinearLayout) findViewById(R.id.what_layout);
        startMonthView = (TextView) findViewById(R.id.start_month);
        startMonthView.setOnClickListener(this);
        startMonthView.setText(monthDayFormat.format(currentDate));
        startWhatView = (TextView) findViewById(R.id.start_what);
        startWhatView.setOnClickListener(this);
        endMonthView = (TextView) findViewById(R.id.end_month);
        endMonthView.setOnClickListener(this);
        endMonthView.setText(monthDayFormat.format(currentDate));
        endWhatView = (TextView) findViewById(R.id.end_what);
        endWhatView.setOnClickListener(this);
        accordingDateView = (TextView) findViewById(R.id.according_date);
        accordingDateView.setOnClickListener(this);
        dateLayout = (LinearLayout) findViewById(R.id.date_layout);
        startDateView = (TextView) findViewById(R.id.start_date);
        startDateView.setOnClickListener(this);
        startDateView.setText(monthDayFormat.format(currentDate));
        startTimeView = (TextView) findViewById(R.id.start_time);
        startTimeView.setOnClickListener(this);
        endDateView = (TextView) findViewById(R.id.end_date);
        endDateView.setOnClickListener(this);
        endDateView.setText(monthDayFormat.format(currentDate));
        endTimeView = (TextView) findViewById(R.id.end_time);
        endTimeView.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.confim);
        confirmButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        remarkInput = (EditText) findViewById(R.id.shiyou);
        remarkInput.setText(leave.getRemark());
        addImageView = (ImageView) findViewById(R.id.add_image);
        addImageView.setOnClickListener(this);
        materialList = (MyListView) findViewById(R.id.cailiao);
        // The adapter gets uiHandler so that removing a picture goes through case 5, which edits
        // pictures and refreshes the list.
        materialAdapter = new MinutesFileAdapter2(ModifyAct.this, pictures, uiHandler);
        materialList.setAdapter(materialAdapter);
        smsCheckBox = (CheckBox) findViewById(R.id.sms_msg);
        // The box can stay checked only while smsStatus is "3". In every other state it is
        // unchecked again with a toast; "2" means the school has not enabled auto-cancel. Because
        // setChecked is called from inside the listener, a change it makes runs the listener
        // again.
        smsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (smsStatus.equals("0")){
                    //正在获取学校的自动销假开通状态
                    Toast.makeText(ModifyAct.this,"正在获取学校自动销假开通状态,请稍后选择!",Toast.LENGTH_LONG).show();
                    smsCheckBox.setChecked(false);
                }else if (smsStatus.equals("1")){
                    //开通状态获取失败
                    Toast.makeText(ModifyAct.this,"学校自动销假开通状态获取失败!如需重新获取,请退出当前页面重试!",Toast.LENGTH_LONG).show();
                    smsCheckBox.setChecked(false);
                }else if (smsStatus.equals("3")){
                    //已经开通
                    smsCheckBox.setChecked(isChecked);
                }else{
                    //学校暂未开通自动销假功能
                    smsCheckBox.setChecked(false);
                    Toast.makeText(ModifyAct.this,"学校暂未开通自动销假功能,如需使用请开通!",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
