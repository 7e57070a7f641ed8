/*
 * Lets the user collect on-site photos for a meeting from the camera, from SelectPhotoAct or from
 * a preview screen, then uploads them in one signed multipart request. A single list, images,
 * backs the grid adapter. Real photos come first, and while fewer than five are present two tile
 * items follow: a counter whose extra reads like 3/5, and a camera tile. Each add or removal
 * re-balances these two tiles. Photos flagged with setVideo(true) count as already on the server,
 * so removing one goes through deletePhoto and the upload leaves them out. Network replies reach
 * uiHandler as message code 1 (upload body) or 3 (error text), which closes the loading dialog
 * opened by the upload tap.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.support.v4.content.ContextCompat;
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

import org.json.JSONArray;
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

public class SceneUploadPhotosAct extends BaseActivity{
    /**
     * Backs the grid and is handed by reference to PhotoGridAdapter, so it must be changed in
     * place (add, remove, clear) and then followed by notifyDataSetChanged; reassigning it would
     * leave the adapter on the old list. The code tells the two tiles from photos by their extra:
     * tiles carry a non-empty extra, photos are treated as having none.
     */
    List<ImageItem> images;
    /**
     * Tapping it runs the delete-then-upload sequence set up in onCreate.
     */
    TextView upArrow;
    /**
     * Is given uiHandler; message 0 on that handler removes the item at the position it carries.
     */
    PhotoGridAdapter adapter;
    MyGridView imageGrid;
    List<ImageItem> initialImages;
    /**
     * Read from the meeting extra; only meeting_list_id is used, as a field of the upload request.
     */
    HashMap<String,String> meetingParams;
    /**
     * Created anew on each upload tap; handler cases 1 and 3 dismiss it, and in this file only the
     * upload callbacks send those codes.
     */
    LoadingDialog loadingDialog;
    /**
     * Set by initViews before the camera starts, and read back in onActivityResult request 0 to
     * build the new item's path.
     */
    File cameraFile;
    Uri cameraUri;
    /**
     * Handles three codes: 0 removes the photo at the Integer position in obj, 1 parses an upload
     * reply string, and 3 shows an error text after closing the dialog.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

                case 0:
                    final int pos = (int) msg.obj;
                    // An item flagged as video stands for a photo already uploaded, since case 1
                    // sets the flag together with its attachment id. It must therefore be deleted
                    // on the server first, and deletePhoto removes it locally only after a success
                    // code.
                    if(images.get(pos).getVideo()){
                        deletePhoto(pos);
                    }else{
                        // Local-only photo: drop it and re-balance the two tiles, reading the
                        // remaining layout from the new size.
                        images.remove(pos);
                        // Only the two tiles are left, so the counter, now at index 0, shows 0/5.
                        if(images.size()==2){
                            images.get(0).setExtra((images.size()-2)+"/5");
                        }else if(images.size()==4){
                            // Index 3 with an empty extra is a photo, so this was the full
                            // five-photo layout. Append a counter reading 4/5 and the camera tile
                            // so adding becomes possible again.
                            if(TextUtils.isEmpty(images.get(3).getExtra())){
                                ImageItem image2=new ImageItem();
                                image2.setExtra(images.size()+"/5");
                                images.add(image2);
                                ImageItem image3=new ImageItem();
                                image3.setExtra("打开相机");
                                images.add(image3);
                            }else{
                                // Two photos plus tiles: the counter at index 2 reads 2/5.
                                images.get(images.size()-2).setExtra((images.size()-2)+"/5");
                            }
                        }else{
                            // Otherwise the tiles are present and the counter sits just before the
                            // camera tile. For example, size 5 after removal means three photos,
                            // so index 3 becomes 3/5; size 3 gives 1/5 at index 1.
                            images.get(images.size()-2).setExtra((images.size()-2)+"/5");
                        }

                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    // The dialog exists at this point because, in this file, code 1 is sent only
                    // from the upload callback.
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    try {
                        String s= (String) msg.obj;
                        JSONObject jsonObject=new JSONObject(s);
                        String code= JsonUtils.optString(jsonObject,"code");
                        // Code 0 means the whole upload succeeded, so the screen shows a toast and
                        // closes.
                        if(code.equals("0")){
                            Toast.makeText(SceneUploadPhotosAct.this,"",Toast.LENGTH_LONG).show();
                            finish();
                        }else{
                            // On any other code, the successed array lists the files the server
                            // accepted. Each entry is matched to a grid item by comparing
                            // file_name with the folder name sent as the part filename, e.g.
                            // /1234.jpg.
                            JSONArray jsonArray=JsonUtils.optJsonArray(jsonObject,"successed");

                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject object=jsonArray.getJSONObject(i);
                                for(int j=0;j<images.size();j++){
                                    if(JsonUtils.optString(object,"file_name").equals(images.get(j).getFolderName())){
                                        // Marking a match: selectable false keeps it out of the
                                        // delete requests sent on the next upload tap, and video
                                        // true keeps it out of the next file map and routes its
                                        // removal through deletePhoto. original stores the
                                        // server's attachment id, which deletePhoto sends.
                                        images.get(j).setSelectable(false);
                                        images.get(j).setVideo(true);
                                        images.get(j).setOriginal(JsonUtils.optString(object,"attachment_id"));
                                    }
                                }
                            }

                            adapter.notifyDataSetChanged();
                            Toast.makeText(SceneUploadPhotosAct.this,"",Toast.LENGTH_LONG).show();
                        }

                    }catch (Exception e){
                        // A reply that fails to parse lands here and its exception message is
                        // shown.
                        e.printStackTrace();
                        Toast.makeText(SceneUploadPhotosAct.this,e.getMessage(),Toast.LENGTH_LONG).show();
                    }

                    break;
                case 3:
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    // obj holds the error text passed on by the upload callbacks.
                    String s=(String)msg.obj;
                    Toast.makeText(SceneUploadPhotosAct.this,s,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scene_upload_photo);
        // Both fields are read from the same mImageList extra; images is the one the grid and
        // every other method use.
        initialImages=(List<ImageItem>) getIntent().getSerializableExtra("mImageList");
        images=(List<ImageItem>) getIntent().getSerializableExtra("mImageList");
        // Expects a StringMapHolder under meeting; if that extra is absent, s is null and getMap
        // throws.
        StringMapHolder s= (StringMapHolder) getIntent().getExtras().get("meeting");
        meetingParams=s.getMap();
        setTitleText("");
        //初始化图片显示列表
        if(images.size()==0){
            ImageItem image2=new ImageItem();
            image2.setExtra(images.size()+"/5");
            images.add(image2);
            ImageItem image3=new ImageItem();
            image3.setExtra("打开相机");
            images.add(image3);
        }else if(images.size()<5&&images.size()!=0){
            ImageItem image2=new ImageItem();
            image2.setExtra(images.size()+"/5");
            images.add(image2);
            ImageItem image3=new ImageItem();
            image3.setExtra("打开相机");
            images.add(image3);
        }
        imageGrid=(MyGridView)findViewById(R.id.image_grid);
        adapter=new PhotoGridAdapter(SceneUploadPhotosAct.this, images,uiHandler);
        imageGrid.setAdapter(adapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A non-empty extra marks one of the two tiles; an empty one marks a real photo,
                // which opens the preview.
                if(!TextUtils.isEmpty(images.get(position).getExtra())){
                    if(images.get(position).getExtra().equals("打开相机")){
                        // Camera tile: ask for the camera permission with request code 1 if it is
                        // not held. The result returns through onRequestPermissionsResult, which
                        // opens the camera on a grant.
                        if (ContextCompat.checkSelfPermission(SceneUploadPhotosAct.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(SceneUploadPhotosAct.this, new String[]{Manifest.permission.CAMERA
                            }, 1);
                        } else {
                            initViews();
                        }
                    }else{
                        // Counter tile: open SelectPhotoAct with type 2; its pick comes back as
                        // request code 1.
                        Intent intent;
                            intent=new Intent(SceneUploadPhotosAct.this, SelectPhotoAct.class);
                            intent.putExtra("type","2");
                            startActivityForResult(intent,1);
                    }
                }else{
                    // Real photo: pass the whole list, tiles included, and the tapped index to the
                    // preview screen. Its list comes back as request code 2 and replaces the
                    // contents of this one.
                    Intent intent=new Intent(SceneUploadPhotosAct.this,MeetingPreviewPictureAct.class);
                    intent.putExtra("image", (Serializable) images);
                    intent.putExtra("position",position);
                    startActivityForResult(intent,2);
                }
            }
        });

        upArrow=(TextView)findViewById(R.id.up_arrow);
        upArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Size 2 means only the two tiles remain, so there is nothing to send.
                if(images.size()==2){
                    Toast.makeText(SceneUploadPhotosAct.this,"未选取上传照片!",Toast.LENGTH_LONG).show();
                }else{
                    loadingDialog=new LoadingDialog(SceneUploadPhotosAct.this,"");
                    loadingDialog.show();
                    // A non-empty extra on the last item means the two tiles are present, so only
                    // the first size minus two items are photos; otherwise every item is a photo.
                    if(!TextUtils.isEmpty(images.get(images.size()-1).getExtra())){
                        for(int i=0;i<images.size()-2;i++){
                            // Each item still flagged selectable gets a del_meeting_attachment
                            // request carrying its original as the attachment id. Items that an
                            // earlier upload marked with a server id have selectable set false and
                            // are skipped.
                            if(images.get(i).getSelectable()){
                                // A fresh Retrofit service using the scalars converter, so replies
                                // arrive as raw strings and are parsed by hand below.
                                final ApiService apiService = new Retrofit.Builder()
                                        .baseUrl(app.getUrl().getApiUrl() + "/")
                                        .addConverterFactory(ScalarsConverterFactory.create())
                                        .build().create(ApiService.class);
                                final RequestHelper helper = new RequestHelper(app);
                                final JSONObject params = helper.buildCmdRequest("del_meeting_attachment");
                                final JSONObject data = helper.buildJson("attachment_id", images.get(i).getOriginal(),"user_id", app.getUserInfo().getUserId());
                                // The signature is computed over the result of putCond(params,
                                // data), the same value whose string form is sent alongside the
                                // current time.
                                final String sign = helper.computeSignature(helper.putCond(params, data));
                                apiService.getResponse(helper.putCond(params, data).toString(), helper.getCurrentTime(), sign).enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {

                                        try{
                                            String s =response.body();
                                            JSONObject jsonObject = new JSONObject(s);
                                            // Code 0 needs no further step.
                                            if (jsonObject.getString("code").equals("0")){


                                            }else{
                                                // Any other code sends the identical request once
                                                // more, reusing the same params, data and signature;
                                                // its reply is checked only for parse errors.
                                                apiService.getResponse(helper.putCond(params, data).toString(), helper.getCurrentTime(), sign).enqueue(new Callback<String>() {
                                                    @Override
                                                    public void onResponse(Call<String> call, Response<String> response) {

                                                        try{
                                                            String s =response.body();
                                                            JSONObject jsonObject = new JSONObject(s);
                                                            if (jsonObject.getString("code").equals("0")){


                                                            }
                                                        }catch(Exception e){
                                                            e.printStackTrace();
                                                            Toast.makeText(SceneUploadPhotosAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                                        }


                                                    }
                                                    @Override
                                                    public void onFailure(Call<String> call, Throwable t) {
                                                        Toast.makeText(SceneUploadPhotosAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        }catch(Exception e){
                                            e.printStackTrace();
                                            Toast.makeText(SceneUploadPhotosAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        Toast.makeText(SceneUploadPhotosAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }

                    }else{
                        // No tiles are present, so all items are checked; the body mirrors the
                        // branch above.
                        for(int i=0;i<images.size();i++){

                            if(images.get(i).getSelectable()){
                                final ApiService apiService = new Retrofit.Builder()
                                        .baseUrl(app.getUrl().getApiUrl() + "/")
                                        .addConverterFactory(ScalarsConverterFactory.create())
                                        .build().create(ApiService.class);
                                final RequestHelper helper = new RequestHelper(app);
                                final JSONObject params = helper.buildCmdRequest("del_meeting_attachment");
                                final JSONObject data = helper.buildJson("attachment_id", images.get(i).getOriginal() ,"user_id", app.getUserInfo().getUserId());
                                final String sign = helper.computeSignature(helper.putCond(params, data));
                                apiService.getResponse(helper.putCond(params, data).toString(), helper.getCurrentTime(), sign).enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {

                                        try{
                                            String s =response.body();
                                            JSONObject jsonObject = new JSONObject(s);
                                            if (jsonObject.getString("code").equals("0")){


                                            }else{
                                                apiService.getResponse(helper.putCond(params, data).toString(), helper.getCurrentTime(), sign).enqueue(new Callback<String>() {
                                                    @Override
                                                    public void onResponse(Call<String> call, Response<String> response) {

                                                        try{
                                                            String s =response.body();
                                                            JSONObject jsonObject = new JSONObject(s);
                                                            if (jsonObject.getString("code").equals("0")){


                                                            }
                                                        }catch(Exception e){
                                                            e.printStackTrace();
                                                            Toast.makeText(SceneUploadPhotosAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                                        }


                                                    }
                                                    @Override
                                                    public void onFailure(Call<String> call, Throwable t) {
                                                        Toast.makeText(SceneUploadPhotosAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        }catch(Exception e){
                                            e.printStackTrace();
                                            Toast.makeText(SceneUploadPhotosAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        Toast.makeText(SceneUploadPhotosAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }


                        }
                    }
                    // The upload is enqueued straight after the delete loop and does not wait for
                    // those requests to answer.
                    final ApiService apiService = new Retrofit.Builder()
                            .baseUrl(app.getUrl().getApiUrl() + "/")
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .build().create(ApiService.class);
                    final RequestHelper helper = new RequestHelper(app);
                    final JSONObject params = helper.buildCmdRequest("upload_meeting_attachment");
                    // upload_type is sent as the fixed value xczp, and meeting_list_id comes from
                    // the meeting extra.
                    final JSONObject data = helper.buildJson("upload_user", app.getUserInfo().getUserId(), "upload_type", "xczp", "meeting_list_id", meetingParams.get("meeting_list_id"));
                    app.getUrl().getApiUrl();
                    final String sign = helper.computeSignature(helper.putCond(params, data));
                    // Maps part keys to file bodies; only photos not yet on the server are added.
                    Map<String, RequestBody> fileMap = new HashMap<>();
                    // Same tile test as above, used to find how many items are photos.
                    if (!TextUtils.isEmpty(images.get(images.size()-1).getExtra())) {
                        for(int i=0;i<images.size()-2;i++){
                            // Items with video true were uploaded before (see handler case 1) and
                            // are left out.
                            if (!images.get(i).getVideo()) {
                                RequestBody fileBody = RequestBody.create(MediaType.parse("files"), new File(images.get(i).getPath()));
                                // The key splices a filename into the part header: written inside
                                // name quotes, index 0 with folder name /1234.jpg gives a part
                                // named file0 whose filename is /1234.jpg. Including the index i
                                // keeps keys unique, so no photo overwrites another in the map.
                                fileMap.put("file" + i + "\";filename=\"" + images.get(i).getFolderName(), fileBody);
                            }
                        }
                    } else {
                        for(int i=0;i<images.size();i++){
                            if (!images.get(i).getVideo()) {
                                RequestBody fileBody = RequestBody.create(MediaType.parse("files"), new File(images.get(i).getPath()));
                                fileMap.put("file" + i + "\";filename=\"" + images.get(i).getFolderName(), fileBody);
                            }
                        }
                    }

                    // Sends the signed JSON, the time and the signature as text parts, plus the
                    // file map. Replies are posted to uiHandler instead of being handled here.
                    apiService.upload(RequestBody.create(MediaType.parse("text/plain"), helper.putCond(params, data).toString()), RequestBody.create(MediaType.parse("text/plain"), helper.getCurrentTime()), RequestBody.create(MediaType.parse("text/plain"), sign), fileMap).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                // The body string goes out as code 1, where the handler tells full
                                // success from a partial one.
                                String s = response.body();
                                Message message = new Message();
                                message.what = 1;
                                message.obj = s;
                                uiHandler.sendMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message message = new Message();
                                // Code 3 carries the text shown in a toast after the dialog
                                // closes.
                                message.what = 3;
                                message.obj=e.getMessage();
                                uiHandler.sendMessage(message);
                            }

                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // A transport failure also goes out as code 3, with the throwable's
                            // message.
                            Message message = new Message();
                            message.what = 3;
                            message.obj=t.getMessage();
                            uiHandler.sendMessage(message);
                        }
                    });


                }
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        // Request code 1 is the camera permission asked for in the grid click; grantResults[0] is
        // that single permission.
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(SceneUploadPhotosAct.this, "", Toast.LENGTH_SHORT).show();
            } else {
                // Granted: go straight to the camera.
                initViews();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    public void initViews() {
        // Starts the system camera, which writes the full image to cameraFile; the result arrives
        // as request code 0.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file sits in the external storage root and is named by the current time in
        // milliseconds, e.g. 1234.jpg, which also yields the folder name /1234.jpg.
        cameraFile = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
        // The camera app gets a content URI from FileProvider under this authority instead of a
        // raw path. getUriForFile throws if cameraFile lies outside the paths configured for that
        // authority.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(SceneUploadPhotosAct.this, "melrator.xzd.ihere.com.myfileProvider", cameraFile));
        startActivityForResult(intent, 0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // Only a confirmed capture adds an item; a cancel leaves the list unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(cameraUri,"image/*");
                    intent.putExtra("scale", true);
                    // 指定裁剪后的图片位置
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    Intent intent2 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent2.setData(cameraUri);
                    sendBroadcast(intent2);
                    ImageItem imageItem=new ImageItem();
                    // The new item points at the file the camera wrote.
                    imageItem.setPath(cameraFile.getPath());
                    if(imageItem.getPath()!=null){
                        // The folder name keeps the leading slash, e.g. /1234.jpg. It is the
                        // filename sent in the upload and the key matched against successed in
                        // handler case 1.
                        String s= imageItem.getPath().substring(imageItem.getPath().lastIndexOf("/"));
                        imageItem.setFolderName(s);
                        // Not yet on the server, so it will be uploaded and its removal stays
                        // local.
                        imageItem.setVideo(false);
                        // New photos go to the front so the two tiles stay at the end.
                        images.add(0, imageItem);
                        // Size 7 means five photos plus both tiles, so the tiles are dropped and
                        // no more can be added. Otherwise the counter at size minus two is
                        // refreshed; e.g. size 5 gives 3/5 at index 3.
                        if(images.size()==7){
                            images.remove(images.size()-1);
                            images.remove(images.size()-1);
                        }else{
                            images.get(images.size()-2).setExtra((images.size()-2)+"/5");
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1:
                // A null data means the picker returned nothing, so the list is left as is.
                if (data != null) {
                    // The picked ImageItem arrives under the image extra and is handled like a
                    // camera shot: folder name from the path, insertion at the front, then the
                    // tile update.
                    ImageItem img=(ImageItem) data.getSerializableExtra("image");
                    if(img.getPath()!=null){
                        String s=img.getPath().substring(img.getPath().lastIndexOf("/"));
                        img.setFolderName(s);
                        img.setVideo(false);
                        images.add(0,img);
                        if(images.size()==7){
                            images.remove(images.size()-1);
                            images.remove(images.size()-1);
                        }else{
                            images.get(images.size()-2).setExtra((images.size()-2)+"/5");
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 2:
                if (data != null) {
                    // The list is cleared and refilled rather than replaced, because the adapter
                    // holds this same instance.
                    images.clear();
                    // The preview returns its list under mImageList; tiles are then added as in
                    // onCreate when fewer than five items came back.
                    List<ImageItem> imgs=(List<ImageItem>) data.getSerializableExtra("mImageList");
                    images.addAll(imgs);
                    if(images.size()==0){
                        ImageItem image2=new ImageItem();
                        image2.setExtra(images.size()+"/5");
                        images.add(image2);
                        ImageItem image3=new ImageItem();
                        image3.setExtra("打开相机");
                        images.add(image3);
                    }else if(images.size()<5&&images.size()!=0){
                        ImageItem image2=new ImageItem();
                        image2.setExtra(images.size()+"/5");
                        images.add(image2);
                        ImageItem image3=new ImageItem();
                        image3.setExtra("打开相机");
                        images.add(image3);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 删除照片
     * @param position 照片位置
     */
    private void deletePhoto(final int position) {
        // Sends the same request as the bulk deletes in the upload click, but here the local list
        // changes only once the server answers with code 0.
        final ApiService apiService = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ApiService.class);
        final RequestHelper helper = new RequestHelper(app);
        final JSONObject params = helper.buildCmdRequest("del_meeting_attachment");
        // original holds the attachment id the server returned for this photo in handler case 1.
        final JSONObject data = helper.buildJson("attachment_id", images.get(position).getOriginal(),"user_id", app.getUserInfo().getUserId());
        final String sign = helper.computeSignature(helper.putCond(params, data));
        apiService.getResponse(helper.putCond(params, data).toString(), helper.getCurrentTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try{
                    String s =response.body();
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("code").equals("0")){

                        // The removal and tile re-balancing repeat handler case 0 step for step;
                        // the size cases there apply unchanged.
                        images.remove(position);
                        if(images.size()==2){
                            images.get(0).setExtra((images.size()-2)+"/5");
                        }else if(images.size()==4){
                            if(TextUtils.isEmpty(images.get(3).getExtra())){
                                ImageItem image2=new ImageItem();
                                image2.setExtra(images.size()+"/5");
                                images.add(image2);
                                ImageItem image3=new ImageItem();
                                image3.setExtra("打开相机");
                                images.add(image3);
                            }else{
                                images.get(images.size()-2).setExtra((images.size()-2)+"/5");
                            }
                        }else{
                            images.get(images.size()-2).setExtra((images.size()-2)+"/5");
                        }
                        adapter.notifyDataSetChanged();

                    }else{
                        // Any other code shows the server's msg and keeps the photo in the grid.
                        Toast.makeText(SceneUploadPhotosAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(SceneUploadPhotosAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }


            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure also leaves the photo in place and shows the throwable's
                // message.
                Toast.makeText(SceneUploadPhotosAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
