/*
 * Lets the user collect up to five meeting-minute photos and send them to the meeting attachment
 * API. The grid's list imageItems holds photos first. While there are fewer than five photos, two
 * placeholder items follow them, marked by their extra text: a counter reading "n/5" and a camera
 * entry reading "打开相机". A photo's extra is empty. Camera, picker, preview and delete paths each
 * change the list and then re-derive those placeholders before notifying the adapter. The upload
 * button first sends deletion requests for selectable items, then one signed multipart upload
 * whose reply goes through messageHandler and closes the screen on code "0".
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.SchoolManage.Repair.SelectPhotoAct;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.File.StringMapHolder;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.PhotoGridAdapter;

/**
 * 会议纪要上传现场照片
 */
public class MeetingMinutesAct extends BaseActivity {

    /**
     * Meeting fields passed in under the "meeting" extra; only "meeting_list_id" is read, and only
     * for the upload request.
     */
    HashMap<String, String> meetingInfo;

    List<ImageItem> pendingImages;
    /**
     * Backing list shared with PhotoGridAdapter. Every change must be followed by
     * adapter.notifyDataSetChanged and must keep the counter/camera pair at the end while the
     * photo count is below five.
     */
    List<ImageItem> imageItems;

    MyGridView imageGrid;
    PhotoGridAdapter adapter;
    TextView uploadButton;
    /**
     * Created only when an upload starts; handler cases 1 and 3 dismiss it, so they expect an
     * upload to have been started first.
     */
    LoadingDialog loadingDialog;

    //相机拍摄图片存储路径
    File cameraFile;
    //拍照
    Uri photoUri;

    /**
     * Case 0 is not sent anywhere in this class; the handler is handed to PhotoGridAdapter, and
     * obj holds the position to delete. Case 1 carries the raw upload reply body and case 3 an
     * error text, both posted by the upload callback.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //删除照片
                case 0:
                    int pos = (int) msg.obj;
                    // An item with its video flag set is removed through the server first. Photos
                    // added by the camera or picker always get the flag false, so they are simply
                    // dropped from the list here.
                    if (imageItems.get(pos).getVideo()) {
                        deleteAttachment(pos);
                    } else {
                        imageItems.remove(pos);
                        // Re-derive the placeholders after removal. Size 2 means only the counter
                        // and camera items remain, so index 0 is the counter and it reads "0/5".
                        if (imageItems.size() == 2) {
                            imageItems.get(0).setExtra((imageItems.size() - 2) + "/5");
                        } else if (imageItems.size() == 4) {
                            // Size 4 has two readings. If index 3 is a photo, the list held five
                            // photos with no placeholders, so the pair is appended with the
                            // counter reading "4/5". Otherwise it is two photos plus the pair, and
                            // the counter at index 2 becomes "2/5".
                            if (TextUtils.isEmpty(imageItems.get(3).getExtra())) {
                                ImageItem selection = new ImageItem();
                                selection.setExtra(imageItems.size() + "/5");
                                imageItems.add(selection);
                                ImageItem selectPhoto = new ImageItem();
                                selectPhoto.setExtra("打开相机");
                                imageItems.add(selectPhoto);
                            } else {
                                imageItems.get(imageItems.size() - 2).setExtra((imageItems.size() - 2) + "/5");
                            }
                        } else {
                            // The pair is present here, e.g. 3 photos plus the pair is 5 items, so
                            // the counter at index 3 reads "3/5"; 1 photo plus the pair puts "1/5"
                            // at index 1.
                            imageItems.get(imageItems.size() - 2).setExtra((imageItems.size() - 2) + "/5");
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The body is expected to be JSON with "msg" and "code". The message is always
                    // shown and code "0" closes the screen. A body that fails to parse ends in the
                    // catch, and its exception text is shown instead.
                    String str = (String) msg.obj;
                    try {
                        JSONObject obj = new JSONObject(str);
                        Toast.makeText(MeetingMinutesAct.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                        String code = JsonUtils.optString(obj, "code");
                        if (code.equals("0")) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MeetingMinutesAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // Error path of the upload: obj is the exception or network failure message.
                case 3:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String m3 = (String) msg.obj;
                    Toast.makeText(MeetingMinutesAct.this, m3, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 删除附件
     *
     * @param position
     */
    private void deleteAttachment(final int position) {
        // Sends a signed del_meeting_attachment request for the item's original id. Only on reply
        // code "0" does it remove the item and rebuild the placeholders by the same rules as
        // handler case 0. The position is captured when the call is made, so the list must not be
        // reordered before the reply arrives.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(ap);
        // putCond merges the command and data objects; the signature is computed over that merged
        // JSON, and the same merge is sent as the request body together with the current time.
        JSONObject mainJson = requestHelper.buildCmdRequest("del_meeting_attachment");
        JSONObject dataJson = requestHelper.buildJson("attachment_id", imageItems.get(position).getOriginal(), "user_id", ap.getUserInfo().getUserId());
        String checkCode = requestHelper.computeSignature(requestHelper.putCond(mainJson, dataJson));
        apiService.getResponse(requestHelper.putCond(mainJson, dataJson).toString(), requestHelper.getCurrentTime(), checkCode).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String str = response.body();
                try {
                    JSONObject obj = new JSONObject(str);
                    if (obj.getString("code").equals("0")) {
                        // Removal waits for the server's confirmation; on any other code the item
                        // stays and the server's message is shown.
                        imageItems.remove(position);
                        if (imageItems.size() == 2) {
                            imageItems.get(0).setExtra((imageItems.size() - 2) + "/5");
                        } else if (imageItems.size() == 4) {
                            if (TextUtils.isEmpty(imageItems.get(3).getExtra())) {
                                ImageItem selection = new ImageItem();
                                selection.setExtra(imageItems.size() + "/5");
                                imageItems.add(selection);
                                ImageItem selectPhoto = new ImageItem();
                                selectPhoto.setExtra("打开相机");
                                imageItems.add(selectPhoto);
                            } else {
                                imageItems.get(imageItems.size() - 2).setExtra((imageItems.size() - 2) + "/5");
                            }
                        } else {
                            imageItems.get(imageItems.size() - 2).setExtra((imageItems.size() - 2) + "/5");
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(MeetingMinutesAct.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MeetingMinutesAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(MeetingMinutesAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scene_upload_photo);

        pendingImages = (List<ImageItem>) getIntent().getSerializableExtra("mImageList");
        imageItems = (List<ImageItem>) getIntent().getSerializableExtra("mImageList");
        // Throws if the "meeting" extra is missing or is not a StringMapHolder, so every caller
        // must supply it.
        meetingInfo = ((StringMapHolder) getIntent().getExtras().get("meeting")).getMap();
        setTitleText("");
        // Append the counter/camera pair whenever fewer than five photos arrive, e.g. 3 photos
        // give "3/5" at index 3 and the camera entry at index 4. With five or more nothing is
        // appended, so neither the camera nor the picker entry is shown.
        if (imageItems.size() == 0) {
            ImageItem mediaItem = new ImageItem();
            mediaItem.setExtra(imageItems.size() + "/5");
            imageItems.add(mediaItem);

            ImageItem mediaItem1 = new ImageItem();
            mediaItem1.setExtra("打开相机");
            imageItems.add(mediaItem1);
        } else if (imageItems.size() < 5 && imageItems.size() != 0) {
            ImageItem mediaItem = new ImageItem();
            mediaItem.setExtra(imageItems.size() + "/5");
            imageItems.add(mediaItem);

            ImageItem mediaItem1 = new ImageItem();
            mediaItem1.setExtra("打开相机");
            imageItems.add(mediaItem1);
        }
        imageGrid = (MyGridView) findViewById(R.id.image_grid);
        adapter = new PhotoGridAdapter(this, imageItems, messageHandler);
        imageGrid.setAdapter(adapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Placeholders carry extra text and photos don't, which decides what a tap does.
                // The camera entry starts the camera. The counter entry opens SelectPhotoAct in
                // mode "3" with request code 1. A photo opens the preview at that index with
                // request code 2.
                if (!TextUtils.isEmpty(imageItems.get(position).getExtra())) {

                    if (imageItems.get(position).getExtra().equals("打开相机")) {
                        // Camera use needs the runtime permission. Request code 1 is matched in
                        // onRequestPermissionsResult, which starts the camera once the permission
                        // is granted.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(MeetingMinutesAct.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MeetingMinutesAct.this, new String[]{Manifest.permission.CAMERA}, 1);
                        } else {
                            initViews();
                        }
                    } else {
                        Intent intent = new Intent(MeetingMinutesAct.this, SelectPhotoAct.class);
                        intent.putExtra("type", "3");
                        startActivityForResult(intent, 1);
                    }
                } else {
                    Intent intent = new Intent(MeetingMinutesAct.this, MeetingPreviewPictureAct.class);
                    // The whole list, placeholders included, is passed; the preview strips the
                    // trailing pair itself.
                    intent.putExtra("image", (Serializable) imageItems);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 2);
                }
            }
        });
        uploadButton = (TextView) findViewById(R.id.up_arrow);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two items means only the placeholders are left, so no photo was chosen. A full
                // list of five photos has no placeholders and goes on to upload.
                if (imageItems.size() == 2) {
                    Toast.makeText(MeetingMinutesAct.this, "未选取上传照片!", Toast.LENGTH_LONG).show();
                } else {
                    loadingDialog = new LoadingDialog(MeetingMinutesAct.this, "");
                    loadingDialog.show();
                    // A non-empty extra on the last item means the placeholder pair is present, so
                    // only the first size-2 items are photos.
                    if (!TextUtils.isEmpty(imageItems.get(imageItems.size() - 1).getExtra())) {
                        for (int i = 0; i < imageItems.size() - 2; i++) {
                            // Each selectable item gets a del_meeting_attachment request. A reply
                            // code other than "0" triggers one repeat of the same signed request,
                            // whose reply is only parsed. These calls are queued, and the upload
                            // below is sent without waiting for them.
                            if (imageItems.get(i).getSelectable()) {
                                Retrofit retrofit = new Retrofit.Builder()
                                        .baseUrl(ap.getUrl().getApiUrl() + "/")
                                        .addConverterFactory(ScalarsConverterFactory.create()).build();
                                ApiService apiService = retrofit.create(ApiService.class);
                                RequestHelper requestHelper = new RequestHelper(ap);
                                JSONObject mainJson = requestHelper.buildCmdRequest("del_meeting_attachment");
                                JSONObject dataJson = requestHelper.buildJson("attachment_id", imageItems.get(i).getOriginal(), "user_id", ap.getUserInfo().getUserId());
                                String checkCode = requestHelper.computeSignature(requestHelper.putCond(mainJson, dataJson));
                                apiService.getResponse(requestHelper.putCond(mainJson, dataJson).toString(), requestHelper.getCurrentTime(), checkCode).enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        try {
                                            String str = response.body();
                                            JSONObject obj = new JSONObject(str);
                                            if (!obj.getString("code").equals("0")) {
                                                apiService.getResponse(requestHelper.putCond(mainJson, dataJson).toString(), requestHelper.getCurrentTime(), checkCode).enqueue(new Callback<String>() {
                                                    @Override
                                                    public void onResponse(Call<String> call, Response<String> response) {
                                                        try {
                                                            String str = response.body();
                                                            JSONObject obj = new JSONObject(str);
                                                            obj.getString("code").equals("0");
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            Toast.makeText(MeetingMinutesAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<String> call, Throwable t) {
                                                        Toast.makeText(MeetingMinutesAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(MeetingMinutesAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        Toast.makeText(MeetingMinutesAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } else {
                        // No placeholders, meaning five photos, so every index is checked.
                        for (int i = 0; i < imageItems.size(); i++) {
                            if (imageItems.get(i).getSelectable()) {
                                Retrofit retrofit = new Retrofit.Builder()
                                        .baseUrl(ap.getUrl().getApiUrl() + "/")
                                        .addConverterFactory(ScalarsConverterFactory.create()).build();
                                ApiService apiService = retrofit.create(ApiService.class);
                                RequestHelper requestHelper = new RequestHelper(ap);
                                JSONObject mainJson = requestHelper.buildCmdRequest("del_meeting_attachment");
                                JSONObject dataJson = requestHelper.buildJson("attachment_id", imageItems.get(i).getOriginal(), "user_id", ap.getUserInfo().getUserId());
                                String checkCode = requestHelper.computeSignature(requestHelper.putCond(mainJson, dataJson));
                                apiService.getResponse(requestHelper.putCond(mainJson, dataJson).toString(), requestHelper.getCurrentTime(), checkCode).enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        try {
                                            String str = response.body();
                                            JSONObject obj = new JSONObject(str);
                                            if (!obj.getString("code").equals("0")) {
                                                apiService.getResponse(requestHelper.putCond(mainJson, dataJson).toString(), requestHelper.getCurrentTime(), checkCode).enqueue(new Callback<String>() {
                                                    @Override
                                                    public void onResponse(Call<String> call, Response<String> response) {
                                                        try {
                                                            String str = response.body();
                                                            JSONObject obj = new JSONObject(str);
                                                            obj.getString("code").equals("0");
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            Toast.makeText(MeetingMinutesAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<String> call, Throwable t) {
                                                        Toast.makeText(MeetingMinutesAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(MeetingMinutesAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        Toast.makeText(MeetingMinutesAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                    // One request carries all photos: three text parts for the merged JSON, the
                    // time and the signature, plus one file part per photo.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(ap.getUrl().getApiUrl() + "/")
                            .addConverterFactory(ScalarsConverterFactory.create()).build();
                    ApiService apiService = retrofit.create(ApiService.class);
                    RequestHelper requestHelper = new RequestHelper(ap);
                    JSONObject mainJson = requestHelper.buildCmdRequest("upload_meeting_attachment");
                    // upload_type "hyjy" and meeting_list_id attach the files to this meeting; the
                    // signature covers these fields.
                    JSONObject dataJson = requestHelper.buildJson("upload_user", ap.getUserInfo().getUserId(), "upload_type", "hyjy", "meeting_list_id", meetingInfo.get("meeting_list_id"));
                    ap.getUrl().getApiUrl();
                    String checkCode = requestHelper.computeSignature(requestHelper.putCond(mainJson, dataJson));
                    Map<String, RequestBody> params = new HashMap<>();
                    // Same placeholder test as above, inverted: an empty extra on the last item
                    // means there is no pair, so every item is a photo.
                    if (TextUtils.isEmpty(imageItems.get(imageItems.size() - 1).getExtra())) {
                        for (int i = 0; i < imageItems.size(); i++) {
                            // Items with the video flag set are not re-uploaded.
                            if (!imageItems.get(i).getVideo()) {
                                // The key also writes a filename into the part header. Key "file0"
                                // with folder name "/123.jpg" gives
                                // name="file0";filename="/123.jpg". The folder name keeps its
                                // leading slash because it is cut from the last "/" inclusive.
                                RequestBody file = RequestBody.create(MediaType.parse("files"), new File(imageItems.get(i).getPath()));
                                params.put("file" + i + "\";filename=\"" + imageItems.get(i).getFolderName(), file);
                            }
                        }
                    } else {
                        for (int i = 0; i < imageItems.size() - 2; i++) {
                            if (!imageItems.get(i).getVideo()) {
                                RequestBody file = RequestBody.create(MediaType.parse("files"), new File(imageItems.get(i).getPath()));
                                params.put("file" + i + "\";filename=\"" + imageItems.get(i).getFolderName(), file);
                            }
                        }
                    }
                    apiService.upload(RequestBody.create(MediaType.parse("text/plain"), requestHelper.putCond(mainJson, dataJson).toString()),
                            RequestBody.create(MediaType.parse("text/plain"), requestHelper.getCurrentTime()),
                            RequestBody.create(MediaType.parse("text/plain"), checkCode),
                            params).enqueue(new Callback<String>() {
                        // Both outcomes go through messageHandler, which dismisses the loading
                        // dialog: what 1 with the raw body, what 3 with the error text.
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String str = response.body();
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = str;
                                messageHandler.sendMessage(msg);
                            } catch (Exception e) {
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

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the camera permission asked for on the grid tap; on a grant the camera
        // starts directly. Results are acted on only at API level 23 and up.
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            } else {
                initViews();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void initViews() {
        // Starts the system camera, writing to a new JPEG named by the current milliseconds in the
        // external storage root, shared through the app's FileProvider authority. The file is kept
        // in cameraFile because request 0 reads its path back from there.
        Intent fromCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        cameraFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        //将File对象转换为Uri并启动照相程序
        Uri uri = FileProvider.getUriForFile(this, "melrator.xzd.ihere.com.myfileProvider", cameraFile);
        fromCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);  //将拍取的照片保存到指定URI
        startActivityForResult(fromCamera, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 0 is the camera, 1 the photo picker, 2 the preview.
        switch (requestCode) {
            case 0://相机回调
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(photoUri, "image/*");
                    intent.putExtra("scale", true);
                    //设置裁剪图片保存路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    //Android 多媒体扫描SD卡，否则看不到图片
                    Intent inte = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    inte.setData(photoUri);
                    this.sendBroadcast(inte);

                    // The captured file is added as a photo at the front, so the placeholders stay
                    // last.
                    ImageItem item = new ImageItem();
                    item.setPath(cameraFile.getPath());
                    if (item.getPath() != null) {
                        // The folder name is the file name with its leading slash, and the upload
                        // uses it as the filename.
                        item.setFolderName(item.getPath().substring(item.getPath().lastIndexOf("/")));
                        item.setVideo(false);
                        imageItems.add(0, item);
                        // Seven items means five photos plus the pair, so the pair is dropped to
                        // cap the list at five photos. Otherwise the counter at size-2 is
                        // refreshed, e.g. 3 photos plus the pair is 5 items, giving "3/5" at index
                        // 3.
                        if (imageItems.size() == 7) {
                            imageItems.remove(imageItems.size() - 1);
                            imageItems.remove(imageItems.size() - 1);
                        } else {
                            imageItems.get(imageItems.size() - 2).setExtra((imageItems.size() - 2) + "/5");
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1:
                if (data != null) {
                    // The picker returns one ImageItem under "image", which follows the same front
                    // insertion and five-photo cap as a camera shot.
                    ImageItem img = (ImageItem) data.getSerializableExtra("image");
                    if (img.getPath() != null) {
                        img.setFolderName(img.getPath().substring(img.getPath().lastIndexOf("/")));
                        img.setVideo(false);
                        imageItems.add(0, img);
                        if (imageItems.size() == 7) {
                            imageItems.remove(imageItems.size() - 1);
                            imageItems.remove(imageItems.size() - 1);
                        } else {
                            imageItems.get(imageItems.size() - 2).setExtra((imageItems.size() - 2) + "/5");
                        }

                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 2:
                if (data != null) {
                    // The preview returns the whole, possibly edited, photo list without
                    // placeholders, so the list is replaced and the pair re-added as in onCreate.
                    // If the preview is left without confirming, data is null and the list stays
                    // as it was.
                    imageItems.clear();
                    imageItems.addAll((List<ImageItem>) data.getSerializableExtra("mImageList"));
                    if (imageItems.size() == 0) {
                        ImageItem mediaItem = new ImageItem();
                        mediaItem.setExtra(imageItems.size() + "/5");
                        imageItems.add(mediaItem);

                        ImageItem mediaItem1 = new ImageItem();
                        mediaItem1.setExtra("打开相机");
                        imageItems.add(mediaItem1);
                    } else if (imageItems.size() < 5 && imageItems.size() != 0) {
                        ImageItem mediaItem = new ImageItem();
                        mediaItem.setExtra(imageItems.size() + "/5");
                        imageItems.add(mediaItem);

                        ImageItem mediaItem1 = new ImageItem();
                        mediaItem1.setExtra("打开相机");
                        imageItems.add(mediaItem1);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;

        }
    }
}
