/*
 * Lets a user file a new repair request, or edit or delete an existing one, with a place, a
 * category, a description, an SMS flag and up to three photos. onCreate reads the mode and an
 * optional Repair, and bindListeners prefills and wires the form. The pickers, camera, gallery and
 * GraffitiAct report back through onActivityResult request codes, and new or edited photos pass
 * through decodeSampledBitmap and compressBitmap before joining the attachments list that the grid
 * adapter shares. Apply validates category and place, then submitRepair posts a signed multipart
 * request whose reply reaches handler as message 2. That handler broadcasts refreshAction and
 * closes the screen on code "0". smsEnabled, taken from a stored preference or from
 * checkSmsSupport, decides what the SMS checkbox may do.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Repair;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.FloorInfo;
import melrator.xzd.ihere.com.Bean.Items;
import melrator.xzd.ihere.com.Bean.Repair;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.image.ImageFileUtils;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.View.SelectPhotoPopup;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.DeletableImageAdapter;

public class ApplyAct extends BaseActivity implements View.OnClickListener {

    EditText descriptionEdit;
    CheckBox smsCheckBox;
    TextView deleteView, applyView;
    LinearLayout cePanel;
    TextView addressView, itemsView, peopleView;
    ImageView selectImageView;

    MyGridView attachmentGrid;
    List<ImageItem> attachments = new ArrayList<>();           //附件列表
    DeletableImageAdapter adapter;                     //图片适配器
    /**
     * Set once in onCreate from the "type" extra, and every mode check compares it with the
     * strings "0" and "1". Edit mode also needs the "repair" extra, because bindListeners reads
     * repair whenever type is not "0".
     */
    String type;                                   //判断:0新增    1  编辑
    Repair repair;                                               //维修对象
    LoadingDialog loadingDialog;
    /**
     * Has two uses: bindListeners reassigns it for each downloaded attachment, and initViews
     * points it at the new camera file, which onActivityResult case 0 later reads.
     */
    File photoFile;
    Uri photoUri;
    FloorInfo floorInfo = new FloorInfo();                //地址
    Items selectedItems = new Items();               //类型

    /**
     * Dispatches UI work on the main thread and is also handed to DeletableImageAdapter. what 0
     * removes the attachment whose index is in obj, 1 toasts the string in obj, 1000 only
     * refreshes the grid, and 2 handles a submit reply.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //删除附件
                    int index = (int) msg.obj;
                    attachments.remove(index);
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    Toast.makeText(ApplyAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 1000:
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // The refresh broadcast goes out before the reply is parsed, so receivers of
                    // refreshAction reload even when the server reports an error or the body can't
                    // be parsed.
                    LocalBroadcastManager.getInstance(ApplyAct.this).sendBroadcast(new Intent(refreshAction));
                    try {
                        String data = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(data);
                        String code = jsonObject.getString("code");
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Only code "0" closes the screen. Any other code leaves the form filled
                        // so the user can retry, and the server's msg is shown in both cases.
                        if (code.equals("0")) {
                            Toast.makeText(ApplyAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(ApplyAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Starts true so the checkbox works before checkSmsSupport answers. Afterwards it holds the
     * stored preference or the server's verdict.
     */
    boolean smsEnabled = true;
    /**
     * Position of the grid image sent to GraffitiAct, or -1 when the next edited image is a new
     * one. onActivityResult case 2 reads it and resets it.
     */
    int editIndex = -1;
    /**
     * Local broadcast action sent after a successful delete and after every submit reply.
     */
    String refreshAction = "com.oa.abc.REPAIR_REFRESH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_apply);
        type = getIntent().getStringExtra("type");
        // In edit mode the Repair must be loaded before bindListeners runs, since that method
        // reads it to prefill the form and to choose which views stay clickable.
        if (type.equals("1")) {
            repair = (Repair) getIntent().getSerializableExtra("repair");
        }
        bindListeners();
        // "-1" is the default returned when isOpenSms was never stored, and only then is the
        // server asked. A stored "1" enables SMS, and any other stored value disables it.
        if (SharedPrefsUtil.getPreference("isOpenSms", "-1").equals("-1")) {
            checkSmsSupport();
        } else {
            if (SharedPrefsUtil.getPreference("isOpenSms", "1").toString().equals("1")) {
                smsEnabled = true;
            } else {
                smsEnabled = false;
            }
        }
    }

    /**
     * Finds the views, attaches the adapter over the shared attachments list, and wires click
     * listeners by mode. New requests and edits with status "00" get every field, while other
     * edits get only delete and apply. In edit mode it then copies repair into the form and into
     * the two selection holders.
     */
    @SuppressLint("")
    private void bindListeners() {
        peopleView = findViewById(R.id.people);
        addressView = (TextView) findViewById(R.id.tv_address);
        deleteView = (TextView) findViewById(R.id.delet);
        itemsView = (TextView) findViewById(R.id.tv_items);
        cePanel = (LinearLayout) findViewById(R.id.linear_ce);
        selectImageView = (ImageView) findViewById(R.id.image_select);
        attachmentGrid = (MyGridView) findViewById(R.id.grid_view);
        // The adapter holds the attachments list itself, so every add or remove must be followed
        // by notifyDataSetChanged. It also receives handler so it can post messages back.
        adapter = new DeletableImageAdapter(ApplyAct.this, attachments, "0", handler);
        attachmentGrid.setAdapter(adapter);
        descriptionEdit = findViewById(R.id.edittext);
        smsCheckBox = (CheckBox) findViewById(R.id.sms_msg);
        applyView = (TextView) findViewById(R.id.apply);
        if (type.equals("0")) {
            addressView.setOnClickListener(this);
            itemsView.setOnClickListener(this);
            cePanel.setOnClickListener(this);
            selectImageView.setOnClickListener(this);
            deleteView.setOnClickListener(this);
            applyView.setOnClickListener(this);
        } else {
            if (repair.getStatus().equals("00")) {
                addressView.setOnClickListener(this);
                itemsView.setOnClickListener(this);
                cePanel.setOnClickListener(this);
                selectImageView.setOnClickListener(this);
                deleteView.setOnClickListener(this);
                applyView.setOnClickListener(this);
            } else {
                deleteView.setOnClickListener(this);
                applyView.setOnClickListener(this);
            }
        }
        if (type.equals("1")) {
            applyView.setText("");
            deleteView.setVisibility(View.VISIBLE);
            setTitleText("");
            if (repair.getStatus().equals("00")) {
                deleteView.setText("");
            } else {
                deleteView.setText("");
            }
            addressView.setText(repair.getPlace());
            // Seeding floorInfo and selectedItems from repair makes submitRepair send the existing
            // ids unless the user picks again. selectedItems takes repair's pid as its id, and
            // that id is what submitRepair checks to choose between picked and typed values.
            floorInfo.setTeaching_place_id(repair.getTeaching_place_id());
            floorInfo.setPlace_name(repair.getPlace());
            if (!TextUtils.isEmpty(repair.getP_cate_name())) {
                itemsView.setText(repair.getP_cate_name() + "-" + repair.getCate_name());
            } else {
                itemsView.setText(repair.getCate_name());
            }
            selectedItems.setCate_id(repair.getCate_id());
            selectedItems.setCate_name(repair.getCate_name());
            selectedItems.setTeacher_id(repair.getTeacher_id());
            selectedItems.setId(repair.getPid());
            peopleView.setVisibility(View.VISIBLE);
            peopleView.setText("" + repair.getRepair_name() + "  " + repair.getRepair_number());
            descriptionEdit.setText(repair.getDescription());
            // These setChecked calls run before the checkbox listener is attached below, so they
            // neither apply the SMS rules nor show the toast.
            if (repair.getSend_sms().equals("1")) {
                smsCheckBox.setChecked(true);
            } else {
                smsCheckBox.setChecked(false);
            }

            if (repair.getATTACHMENT_File().size() > 0) {
                // Each remote attachment is listed first with its URL as the path, then downloaded
                // to a file under external storage named from the URL. downloadAttachment swaps
                // the path to that file when it finishes. attachments is still empty when this
                // loop starts, so attachments.get(i) is the item just added for URL i.
                for (int i = 0; i < repair.getATTACHMENT_File().size(); i++) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setPath(repair.getATTACHMENT_File().get(i));
                    attachments.add(imageItem);
                    photoFile = new File(Environment.getExternalStorageDirectory() + "/" + ImageFileUtils.getFileName(repair.getATTACHMENT_File().get(i)));
                    try {
                        // If createNewFile throws, only this download is skipped, and the item
                        // keeps its URL path.
                        if (!photoFile.exists())
                            photoFile.createNewFile();
                        downloadAttachment(repair.getATTACHMENT_File().get(i), photoFile, attachments.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            setTitleText("");
            applyView.setText("");
            deleteView.setVisibility(View.GONE);
        }

        attachmentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an image records its position and opens it in GraffitiAct with request
                // 2. onActivityResult case 2 then removes that position and appends the edited
                // image, so the edited image moves to the end. For example, editing position 0 of
                // [a, b, c] yields [b, c, a'].
                editIndex = position;
                Intent intent = new Intent(ApplyAct.this, GraffitiAct.class);
                intent.putExtra("image", attachments.get(position));
                startActivityForResult(intent, 2);
            }
        });

        smsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // These rules run on every change. When SMS isn't enabled, the box is forced off
                // with a toast. In edit mode the user's choice stands only while status is "00"
                // and the chosen category's teacher differs from the repair's; otherwise the box
                // snaps back to repair's send_sms. setChecked calls the listener again only when
                // the value actually changes, so a revert triggers one more pass that settles on
                // the same value.
                if (smsEnabled) {
                    if (type.equals("0")) {
                        // This sets the same value as b, so in add mode the user's choice simply
                        // stands.
                        smsCheckBox.setChecked(b);
                    } else {
                        if (repair.getStatus().equals("00")) {                   //待维修
                            if (!selectedItems.getTeacher_id().equals(repair.getTeacher_id())) {
                                smsCheckBox.setChecked(b);
                            } else {
                                if (repair.getSend_sms().equals("1")) {
                                    smsCheckBox.setChecked(true);
                                } else {
                                    smsCheckBox.setChecked(false);
                                }
                            }
                        } else {
                            smsCheckBox.setChecked(false);
                            if (repair.getSend_sms().equals("1")) {
                                smsCheckBox.setChecked(true);
                            } else {
                                smsCheckBox.setChecked(false);
                            }
                        }
                    }
                } else {
                    smsCheckBox.setChecked(false);
                    Toast.makeText(ApplyAct.this, "学校暂未开通短信功能,如需使用请开通!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Asks the server whether SMS works for the user's school. Only code "0" with flag "1" enables
     * it; any other code or flag, an unparsable body or a network failure disables it. It sets
     * only smsEnabled and writes no preference, so it runs again on every open while isOpenSms is
     * unset.
     */
    private void checkSmsSupport() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService jsonService = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject cmd = helper.buildCmdRequest("check_school_sms_work");
        JSONObject param = helper.buildJson(
                "center_school_id", ap.getSchool().getSchool_id(),
                "center_school_name", ap.getSchool().getSchool_name());
        JSONObject request = helper.putCond(cmd, param);
        String sign = helper.computeSignature(request);
        String requestJson = helper.putCond(cmd, param).toString();
        Call<String> response = jsonService.getResponse(requestJson, helper.getCurrentTime(), sign);
        response.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String s = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("code").equals("0")) {
                        if (jsonObject.getString("flag").equals("1")) {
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
            }
        });
    }

    @SuppressLint({"ShowToast", "WrongConstant"})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.delet:
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(ap.getUrl().getApiUrl() + "/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                ApiService jsonService = retrofit.create(ApiService.class);
                RequestHelper helper = new RequestHelper(ap);
                JSONObject cmd = helper.buildCmdRequest("del_repair");
                // Delete sends is_end "0" for a repair still in status "00" and "1" for any other
                // status. operator_number falls back to an empty string when the user has no
                // mobile number.
                JSONObject param = helper.buildJson(
                        "id", repair.getId(),
                        "user_id", ap.getUserInfo().getUserId(),
                        "is_end", repair.getStatus().equals("00") ? "0" : "1",
                        "operator", ap.getUserInfo().getName(),
                        "operator_number", TextUtils.isEmpty(ap.getUserInfo().getMobile_number()) ? "" : ap.getUserInfo().getMobile_number());
                // One timestamp feeds both the signature and the request, so the two match.
                String timestamp = helper.getCurrentTime();
                JSONObject request = helper.putCond(cmd, param);
                String sign = helper.computeSignatureAt(timestamp, request);
                String requestJson = helper.putCond(cmd, param).toString();
                Call<String> response = jsonService.getResponse(requestJson, timestamp, sign);
                response.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String s = response.body();
                            JSONObject jsonObject = new JSONObject(s);
                            // Success broadcasts refreshAction and closes the screen, while an
                            // error code only shows msg. A network failure is only logged, and the
                            // screen stays as it was.
                            if (jsonObject.getString("code").equals("0")) {
                                LocalBroadcastManager.getInstance(ApplyAct.this).sendBroadcast(new Intent(refreshAction));
                                Toast.makeText(ApplyAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(ApplyAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
                break;
            case R.id.image_select:
                // Three attachments is the cap. It is checked only when adding, and grid edits
                // replace an image, so they keep the count.
                if (attachments.size() >= 3) {
                    Toast.makeText(ApplyAct.this, "已达最大选中量!", Toast.LENGTH_LONG).show();
                } else {
                    SelectPhotoPopup popup = new SelectPhotoPopup(ApplyAct.this);
                    popup.setClippingEnabled(false);
                    popup.showAtLocation((View) findViewById(R.id.apply_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    popup.setSourceListener(new SelectPhotoPopup.OnSourceListener() {
                        @Override
                        public void onSourceSelected(int source) {      //0相机  1相册
                            // The camera needs the CAMERA permission first. If it is missing, the
                            // request uses code 1, and onRequestPermissionsResult opens the camera
                            // once it is granted. The gallery goes through SelectPhotoAct with
                            // request 1.
                            if (source == 0) {
                                if (ContextCompat.checkSelfPermission(ApplyAct.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(ApplyAct.this, new String[]{Manifest.permission.CAMERA},
                                            1);
                                } else {
                                    initViews();
                                }
                            } else {
                                Intent intent2 = new Intent(ApplyAct.this, SelectPhotoAct.class);
                                intent2.putExtra("type", "0");
                                startActivityForResult(intent2, 1);
                            }
                            popup.dismiss();
                        }
                    });
                }
                break;
            case R.id.tv_address:
                // The address and category pickers receive the current selection and answer
                // through request codes 3 and 4.
                Intent intent = new Intent(ApplyAct.this, SelectAddressAct.class);
                intent.putExtra("selectFloorInfo", floorInfo);
                intent.putExtra("source", "0");
                startActivityForResult(intent, 3);
                break;
            case R.id.tv_items:
                intent = new Intent(ApplyAct.this, SelectItemsAct.class);
                intent.putExtra("type", "0");
                intent.putExtra("selectItems", selectedItems);
                startActivityForResult(intent, 4);
                break;
            case R.id.apply:
                // A category counts as given when a listed item is chosen or free text fills the
                // field. An address counts likewise when a place id is set or its text is
                // non-empty. The category check runs first, so when both are missing only the
                // first toast appears.
                if (TextUtils.isEmpty(selectedItems.getId()) && itemsView.getText().toString().equals("")) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(floorInfo.getTeaching_place_id()) || !addressView.getText().toString().equals("")) {
                    // The dialog is created here on every submit and closed by the reply handling,
                    // which depends on it existing.
                    loadingDialog = new LoadingDialog(ApplyAct.this, "");
                    loadingDialog.show();
                    submitRepair();
                } else {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds a signed multipart request. Edit mode calls edit_repair on the repair's id with the
     * default client and sends the repair owner's user_id. Add mode calls add_repair with
     * 10-second timeouts. Both send every attachment file and route the reply to handler as
     * message 2, or any failure as message 1 with the dialog closed.
     */
    private void submitRepair() {
        if (type.equals("1")) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ap.getUrl().getApiUrl() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            ApiService jsonService = retrofit.create(ApiService.class);
            RequestHelper helper = new RequestHelper(ap);
            JSONObject cmd = helper.buildCmdRequest("edit_repair");
            // An empty selectedItems id means the category was typed in, so cate_id and
            // repair_teacher_id go as "0" and cate_name is the field's text. The place works the
            // same way on teaching_place_id. replaceAll strips only the exact sequence of a
            // newline followed by a carriage return, so "A\n\rB" becomes "AB" while "A\r\nB" stays
            // as it is.
            JSONObject param = helper.buildJson(
                    "id", repair.getId(),
                    "cate_id", TextUtils.isEmpty(selectedItems.getId()) ? "0" : selectedItems.getCate_id(),
                    "cate_name", TextUtils.isEmpty(selectedItems.getId()) ? itemsView.getText().toString() : selectedItems.getCate_name().replaceAll("\n\r", ""),
                    "repair_teacher_id", TextUtils.isEmpty(selectedItems.getId()) ? "0" : selectedItems.getTeacher_id(),
                    "teaching_place_id", TextUtils.isEmpty(floorInfo.getTeaching_place_id()) ? "0" : floorInfo.getTeaching_place_id(),
                    "place_name", (TextUtils.isEmpty(floorInfo.getTeaching_place_id()) ? addressView.getText().toString() : floorInfo.getPlace_name()).replaceAll("\n\r", ""),
                    "description", descriptionEdit.getText().toString(),
                    "user_id", repair.getUser_id(),
                    "send_sms", smsCheckBox.isChecked() ? "1" : "0");
            String timestamp = helper.getCurrentTime();
            JSONObject request = helper.putCond(cmd, param);
            String sign = helper.computeSignatureAt(timestamp, request);

            Map<String, RequestBody> files = new HashMap<>();
            // Each attachment becomes a part keyed "file<i>", with a filename spliced into the key
            // after a closing quote. When the key is written as a quoted form-data name, this
            // produces a filename attribute, here the file's bare name.
            for (int i = 0; i < attachments.size(); i++) {
                File file = new File(attachments.get(i).getPath());
                RequestBody body = RequestBody
                        .create(MediaType.parse("files"), file);
                files.put("file" + i + "\";filename=\"" + file.getName(), body);
            }
            // The JSON, the timestamp and the signature go as plain-text parts alongside the
            // files.
            Call<String> call = jsonService.upload(
                    RequestBody.create(MediaType.parse("text/plain"), helper.putCond(cmd, param).toString()),
                    RequestBody.create(MediaType.parse("text/plain"), timestamp),
                    RequestBody.create(MediaType.parse("text/plain"), sign),
                    files
            );

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        // A null body throws here and is reported through message 1.
                        String s = response.body().toString();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = s;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                        // The dismiss runs at once, while the toast waits in the handler queue.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    t.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = t.getMessage();
                    handler.sendMessage(msg);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            // Only new requests set explicit 10-second connect, read and write timeouts, so an
            // upload that stalls longer than that ends in onFailure.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ap.getUrl().getApiUrl() + "/")
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            ApiService jsonService = retrofit.create(ApiService.class);
            RequestHelper helper = new RequestHelper(ap);
            JSONObject cmd = helper.buildCmdRequest("add_repair");
            // Add mode sends the logged-in user's id and mobile number and an empty status_log.
            // The category and place fallbacks are the same as in edit mode.
            JSONObject param = helper.buildJson(
                    "user_id", ap.getUserInfo().getUserId(),
                    "cate_id", TextUtils.isEmpty(selectedItems.getId()) ? "0" : selectedItems.getCate_id(),
                    "cate_name", TextUtils.isEmpty(selectedItems.getId()) ? itemsView.getText().toString() : selectedItems.getCate_name().replaceAll("\n\r", ""),
                    "repair_teacher_id", TextUtils.isEmpty(selectedItems.getId()) ? "0" : selectedItems.getTeacher_id(),
                    "status_log", "",
                    "teaching_place_id", TextUtils.isEmpty(floorInfo.getTeaching_place_id()) ? "0" : floorInfo.getTeaching_place_id(),
                    "place_name", (TextUtils.isEmpty(floorInfo.getTeaching_place_id()) ? addressView.getText().toString() : floorInfo.getPlace_name()).replaceAll("\n\r", ""),
                    "description", descriptionEdit.getText().toString(),
                    "send_sms", smsCheckBox.isChecked() ? "1" : "0",
                    "mobile", ap.getUserInfo().getMobile_number());
            String timestamp = helper.getCurrentTime();
            JSONObject request = helper.putCond(cmd, param);
            String sign = helper.computeSignatureAt(timestamp, request);
            Map<String, RequestBody> files = new HashMap<>();
            for (int i = 0; i < attachments.size(); i++) {
                File file = new File(attachments.get(i).getPath());
                RequestBody body = RequestBody
                        .create(MediaType.parse("files"), file);
                // Same key scheme as in edit mode, but here the spliced filename is the whole
                // stored path rather than the bare name.
                files.put("file" + i + "\";filename=\"" + attachments.get(i).getPath(), body);
            }
            Call<String> call = jsonService.upload(
                    RequestBody.create(MediaType.parse("text/plain"), helper.putCond(cmd, param).toString()),
                    RequestBody.create(MediaType.parse("text/plain"), timestamp),
                    RequestBody.create(MediaType.parse("text/plain"), sign),
                    files
            );
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        String s = response.body();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = s;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    t.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = t.getMessage();
                    handler.sendMessage(msg);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }


    /**
     * Fetches imageUrl on a new thread, decodes it to a Bitmap, re-encodes it as JPEG at quality
     * 100 into file, then points item at the file. Any failure is only logged and leaves item on
     * its URL; a malformed URL, for instance, leaves myFileUrl null, so openConnection throws. No
     * grid refresh is posted from here.
     */
    public void downloadAttachment(final String imageUrl, final File file, final ImageItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL myFileUrl = null;
                try {
                    myFileUrl = new URL(imageUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                try {
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(file);          //不管有没有都新建文件
                    // The image is decoded and re-encoded rather than copied byte for byte, so a
                    // successful copy is JPEG whatever format the server sent.
                    Bitmap mBitmap = BitmapFactory.decodeStream(is);
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    is.close();
                    // Set last, so the path points to the file only after it has been fully
                    // written.
                    item.setPath(file.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the camera permission request from the photo popup. The grant is acted on only
        // from API 23, and a denial or an empty result, as from a cancelled request, shows a
        // toast.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(ApplyAct.this, "", Toast.LENGTH_SHORT).show();
                } else {
                    initViews();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //打开相机进行拍摄
    public void initViews() {
        // The file is named by the current millis in the external storage root and shared with the
        // camera through the FileProvider authority. The camera writes the full-size photo there,
        // and onActivityResult case 0 reads photoFile afterwards.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoFile = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "melrator.xzd.ihere.com.myfileProvider", photoFile));           //输出位置、内容
        startActivityForResult(intent, 0);
    }

    /**
     * Request codes: 0 camera, 1 gallery, 2 GraffitiAct, 3 address, 4 category. Camera and gallery
     * results both go on to GraffitiAct, so every new photo reaches the list through case 2.
     */
    @SuppressLint("")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:                 //相机返回
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(photoUri, "image/*");
                    intent.putExtra("scale", true);
                    //将裁剪后的照片输出到用户指定目录
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    //发送广播通知图库更新
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);                                         //扫描
                    mediaScanIntent.setData(photoUri);                                                                                  //将拍摄的图片插入MediaStore中
                    sendBroadcast(mediaScanIntent);//扫描
                    ImageItem imageItem = new ImageItem();
                    // The photo the camera wrote to photoFile is the image taken forward, and it
                    // goes through GraffitiAct with request 2 like any other.
                    imageItem.setPath(photoFile.getPath());//取拍摄得到的照片用于显示
                    Intent intent2 = new Intent(ApplyAct.this, GraffitiAct.class);
                    intent2.putExtra("image", imageItem);
                    startActivityForResult(intent2, 2);
                }
                break;
            case 1:                 //相册返回
                if (data != null) {
                    // Only a result that carries a non-null path goes on to editing.
                    ImageItem item = (ImageItem) data.getSerializableExtra("image");
                    if (item.getPath() != null) {
                        Intent intent2 = new Intent(ApplyAct.this, GraffitiAct.class);
                        intent2.putExtra("image", item);
                        startActivityForResult(intent2, 2);
                    }
                }
                break;
            case 2:                 //涂鸦返回
                if (data != null) {
                    try {
                        // The edited file is read back downsampled and compressed, then written
                        // over itself at JPEG quality 100, so the stored attachment is no larger
                        // than the sampled size.
                        Bitmap bitmap = decodeSampledBitmap(((ImageItem) data.getSerializableExtra("image")).getPath());
                        File file = new File(((ImageItem) data.getSerializableExtra("image")).getPath());
                        if (!file.exists())
                            file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ImageItem item = (ImageItem) data.getSerializableExtra("image");
                    if (item.getPath() != null) {
                        // A pending grid edit removes the old entry before the edited one is
                        // appended. Without a pending edit the image is simply added.
                        if (editIndex != -1) {
                            attachments.remove(editIndex);
                            editIndex = -1;
                        }
                        attachments.add(item);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    editIndex = -1;             // closed without a result: the tapped image stays
                }
                break;
            case 3:                 //地址返回
                if (data != null) {
                    // This local type hides the mode field. Here it is the picker's answer: "1"
                    // for free text, "2" for a chosen place.
                    String type = data.getStringExtra("type");
                    if (type.equals("1")) {             //其它
                        String other = data.getStringExtra("other");
                        addressView.setText(other);
                        // Clearing floorInfo empties teaching_place_id, so submitRepair sends "0"
                        // along with the typed text.
                        floorInfo = new FloorInfo();
                    } else if (type.equals("2")) {       //选择地址
                        floorInfo = (FloorInfo) data.getSerializableExtra("selectFloorInfo");
                        // For example, building "A", floor "3", code "01" and place name "Lab"
                        // show as A301(Lab), and without a place name the bracket is dropped. A
                        // chosen place with no id leaves the old text shown.
                        if (!TextUtils.isEmpty(floorInfo.getTeaching_place_id())) {
                            if (!TextUtils.isEmpty(floorInfo.getPlace_name())) {
                                addressView.setText(floorInfo.getBuilding() + floorInfo.getFloor() + floorInfo.getCode() + "(" + floorInfo.getPlace_name() + ")");
                            } else {
                                addressView.setText(floorInfo.getBuilding() + floorInfo.getFloor() + floorInfo.getCode());
                            }
                        }
                    }
                }
                break;
            case 4:                 //类型返回
                if (data != null) {
                    // The same hiding applies as in case 3: "1" is typed text and "2" is a listed
                    // item.
                    String type = data.getStringExtra("type");
                    if (type.equals("1")) {             //其它
                        String other = data.getStringExtra("other");
                        // Typed text hides the contact line but leaves selectedItems as it was.
                        itemsView.setText(other);
                        peopleView.setVisibility(View.GONE);
                    } else if (type.equals("2")) {       //选择选项
                        // A listed item replaces selectedItems. The field shows its item and
                        // category names joined by a dash, and the contact line shows its real
                        // name and mobile number.
                        selectedItems = (Items) data.getSerializableExtra("selectItems");
                        itemsView.setText(selectedItems.getItem_name() + "-" + selectedItems.getCate_name());
                        peopleView.setVisibility(View.VISIBLE);
                        peopleView.setText("" + selectedItems.getReal_name() + "  " + selectedItems.getMobile_number());
                    }
                }
                break;
        }
    }

    /**
     * Reads only the bounds first, then decodes with a sample size taken from a 480-pixel width
     * limit for landscape or an 800-pixel height limit for portrait; square images are decoded at
     * full size. For 4000×3000, 4000/480 = 8.33 gives 8. For 3000×4000, 4000/800 gives 5, which
     * the decoder rounds down to the power of two 4. The decoded bitmap then passes through
     * compressBitmap.
     */
    public static Bitmap decodeSampledBitmap(String imagePath) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;                  //这个参数设置为true才有效
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        int height = 0;
        int width = 0;
        int inSampleSize = 1;
        options.inJustDecodeBounds = false;
        // If the bounds pass can't read the file, both sizes are -1, no branch matches, the sample
        // size stays 1 and the second decode returns null without compression.
        height = options.outHeight;
        width = options.outWidth;

        if (width > height && width > 480f) { // 如果宽度大的话根据宽度固定大小缩放
            inSampleSize = (int) (options.outWidth / 480f);
        } else if (width < height && height > 800f) { // 如果高度高的话根据高度固定大小缩放
            inSampleSize = (int) (options.outHeight / 800f);
        }

        options.inSampleSize = inSampleSize;
        // Keeps the sample size at 1 or more, the decoder's minimum.
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }
        // Decode bitmap with inSampleSize set
        Bitmap bm = BitmapFactory.decodeFile(imagePath, options);

        // 尝试压缩图片
        if (bm != null) {
            bm = compressBitmap(bm);
        }

        return bm;
    }

    /**
     * Encodes at quality 100, then, while the bytes exceed 100 KB, re-encodes at 90, 80 and so on
     * down to 0, and decodes the last attempt back to a Bitmap. Because of integer division, the
     * loop continues only from 101 KB, that is 103424 bytes, upward. For example, 400 KB at 100,
     * 150 KB at 90 and 90 KB at 80 stops at quality 80. The limit applies only to these bytes, and
     * a caller that encodes the result again at 100 may write a larger file.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        // options reaches -10 after the quality 0 attempt, which ends the loop even if the image
        // is still over 100 KB.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {   //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
    }

}
