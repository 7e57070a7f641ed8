/*
 * Lets the user rate a venue on three star bars, write a text review and attach up to three
 * photos, then sends everything as one signed multipart upload. Photos come from the camera
 * (request code 0) or from SelectPhotoAct (request code 1). Each photo is shrunk by
 * decodeSampledBitmap and compressBitmap and written to a file before its path joins imagePath,
 * which DeletableImageAdapter shows. The adapter posts what 0 messages to mHandler to delete a
 * photo. The upload callback posts what 2 with the reply body, and mHandler then toasts the result
 * and finishes on success. loadingDialog is created on submit and closed by mHandler or by the
 * failure callback.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Venue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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

import melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement.SelectPhotoAct;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Venues;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.SelectPhotoPopup;
import melrator.xzd.ihere.com.adapter.DeletableImageAdapter;

public class EvaluationAct extends BaseActivity implements View.OnClickListener{
    GridView grid_view;
    DeletableImageAdapter deletableImageAdapter;
    /**
     * Photos picked so far, in display order. The image_select click refuses a new pick once it
     * holds 3, and mHandler removes entries from it by index.
     */
    List<ImageItem> imagePath = new ArrayList<>();
    ImageView image_select;//选择图片
    TextView submit;//提交
    EditText pingjia;//评价
    RatingBar time;//时效
    RatingBar health;//卫生
    RatingBar service;//服务

    /**
     * Venue being rated, read from the "venues" extra in onCreate. submitTest sends its id and
     * user_id, so it must be non-null before submit.
     */
    Venues venues;
    /**
     * Created fresh on each submit click. mHandler and both upload callbacks dereference it, so it
     * exists whenever a reply arrives.
     */
    LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_evaluation);
        venues = (Venues) getIntent().getSerializableExtra("venues");
        initViews();
    }

    private void initViews(){
        setTitleText("场地评价");
        image_select = findViewById(R.id.image_select);
        image_select.setOnClickListener(this);
        grid_view = findViewById(R.id.grid_view);
        // mHandler is handed to the adapter. mHandler's case 0 expects msg.obj to be the index of
        // the photo to drop.
        deletableImageAdapter = new DeletableImageAdapter(this,imagePath,"0",mHandler);
        grid_view.setAdapter(deletableImageAdapter);
        pingjia = findViewById(R.id.pingjia);
        time = findViewById(R.id.time);
        service = findViewById(R.id.service);
        health = findViewById(R.id.health);

        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.image_select://选择图片
                // The cap is checked before the picker opens, so with 3 photos neither the camera
                // nor the album is offered.
                if (imagePath.size() >= 3) {
                    Toast.makeText(this, "已达最大选中量!", Toast.LENGTH_LONG).show();
                }else {
                    //选择图片弹框
                    final SelectPhotoPopup selectPhotoPopup = new SelectPhotoPopup(this);
                    selectPhotoPopup.setClippingEnabled(false);
                    selectPhotoPopup.showAtLocation((View) findViewById(R.id.apply_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                    selectPhotoPopup.setSourceListener(new SelectPhotoPopup.OnSourceListener() {
                        @Override
                        public void onSourceSelected(int position) {
                            // Popup position 0 opens the camera and any other position opens the
                            // album. Request codes 0 and 1 select the matching branch in
                            // onActivityResult.
                            if (position == 0) {//拍照
                                takePhoto();
                            } else {//从相册选择
                                Intent intent = new Intent(EvaluationAct.this, SelectPhotoAct.class);
                                intent.putExtra("type", "1");
                                startActivityForResult(intent, 1);
                            }

                            selectPhotoPopup.dismiss();
                        }
                    });
                }
                break;
            case R.id.submit://提交
                loadingDialog = new LoadingDialog(this, "数据加载中...");
                loadingDialog.show();
                submitTest();
                break;
        }
    }
    /**
     * Built with the activity on the main thread, so its messages run there. what 0 deletes a
     * photo and what 2 handles the upload reply.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Casting to primitive int selects List.remove(int), which removes by index,
                    // not remove(Object).
                    int position = (int) msg.obj;
                    imagePath.remove(position);
                    deletableImageAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    String result1 = (String) msg.obj;
                    try {
                        JSONObject obj = new JSONObject(result1);
                        String code = obj.getString("code");
                        // Dismissed before the code check, so the dialog closes on success replies
                        // and on error replies alike.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // Code "0" means success: show the server message and close. Any other
                        // code shows the message and leaves the form filled for another try. A
                        // missing code or msg key lands in the catch.
                        if (code.equals("0")) {
                            Toast.makeText(EvaluationAct.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(EvaluationAct.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(EvaluationAct.this, "提交失败，请重试", Toast.LENGTH_LONG).show();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 提交数据
     */
    private void submitTest() {
        // Ten-second limits on connect, read and write apply to the whole multipart body, photos
        // included.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS).build();
        // Retrofit needs a base URL ending in '/', hence the appended slash. The scalars converter
        // hands the reply back as a raw String.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/").client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create()).build();

        ApiService service1 = retrofit.create(ApiService.class);


        RequestHelper helper = new RequestHelper(app);

        JSONObject cmd = helper.buildCmdRequest("place_apply_evaluate");
        // Arguments alternate key and value. getRating() is a float, so four stars are sent as
        // "4.0".
        JSONObject json1 = helper.buildJson("id", venues.getId(),"operator_user_id",venues.getUser_id(),
                "operator_account_id",app.getAccount(),"response_time",time.getRating() + "",
                "environment_hygiene",health.getRating() + "","desc",pingjia.getText().toString(),
                "field_service",service.getRating() + "");


        // Taken once, so the signature and timePart carry the same value.
        String timestamp = helper.getCurrentTime();
        // The signature covers the putCond text; part requestPart rebuilds that text from the same cmd and
        // json1 and must match it.
        String signature = helper.computeSignatureAt(timestamp, helper.putCond(cmd, json1));

        Map<String, RequestBody> photos = new HashMap<>();
        // Adds one part per photo. For i = 0 and a path /cache/1.jpg, the map key is
        // file0";filename="/cache/1.jpg, so the key text itself carries a filename field after the
        // part name.
        for (int i = 0; i < imagePath.size(); i++) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("files"),
                    new File(imagePath.get(i).getPath()));
            photos.put("file" + i + "\";filename=\"" + imagePath.get(i).getPath(), requestBody);
        }

        RequestBody requestPart = RequestBody.create(MediaType.parse("text/plain"),
                helper.putCond(cmd, json1).toString());
        RequestBody timePart = RequestBody.create(MediaType.parse("text/plain"), timestamp);
        RequestBody signPart = RequestBody.create(MediaType.parse("text/plain"), signature);
        // Sends three text parts (the signed request text, the timestamp and the signature) plus
        // the photo map. The map is empty when no photo was picked.
        Call<String> call = service1.upload(requestPart, timePart, signPart, photos);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Retrofit gives a null body for non-2xx replies. That null is still posted,
                    // and mHandler's JSON parse then falls into its retry toast.
                    String result1 = response.body();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = result1;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }



    /**
     * Target of the latest camera request. takePhoto writes it, and the request 0 result reads it.
     */
    File file;
    Uri uri;

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Named by the current time in milliseconds and placed in the external storage root, so
        // each shot gets its own file.
        file = new File(Environment.getExternalStorageDirectory(), String.valueOf(
                System.currentTimeMillis()) + ".jpg");
        uri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 0:     //拍照
                if (resultCode == RESULT_OK) {
                    Intent intent1 = new Intent("com.android.camera.action.CROP");
                    intent1.setDataAndType(uri, "image/*");
                    intent1.putExtra("scale", true);
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // Asks the media scanner to index the new photo so it shows up in the gallery.
                    Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intentBc.setData(uri);
                    this.sendBroadcast(intentBc);

                    try {
                        // Shrinks the shot and writes it back over the same file at quality 100,
                        // so the uploaded file is the reduced one. If this throws, the file is
                        // left as it was and is still added below.
                        Bitmap bitmap = decodeSampledBitmap(file.getPath());

                        File file1 = new File(file.getPath());
                        if (!file1.exists()) {
                            file1.createNewFile();
                        }
                        FileOutputStream b = null;
                        b = new FileOutputStream(file1);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b); // 把数据写入文件
                            b.flush();
                        } finally {
                            b.close();
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ImageItem imgItem = new ImageItem();
                    imgItem.setPath(file.getPath());

                    if (imgItem.getPath() != null) {
                        // When isPosition holds an index, that entry is dropped first. The new
                        // photo is always appended at the end, not put back in the old slot.
                        if (isPosition != -1) {
                            imagePath.remove(isPosition);
                            isPosition = -1;
                        }
                        imagePath.add(imgItem);
                        deletableImageAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1:     //从相册选择
                // Album result: the picked file is shrunk into a copy in the cache folder, and the
                // copy is what gets uploaded.
                if (data != null && ((ImageItem) data.getSerializableExtra("image")).getPath() != null) {
                    // Named by the current time and placed in the app cache folder, so an album
                    // pick never overwrites the user's original.
                    File file1 = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
                    try {
                        Bitmap bitmap = decodeSampledBitmap(((ImageItem) data.getSerializableExtra("image")).getPath());

                        if (!file1.exists()) {
                            file1.createNewFile();
                        }
                        FileOutputStream b = null;
                        b = new FileOutputStream(file1);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b); // 把数据写入文件
                        b.flush();
                        b.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Reads the extra again, and only its path is replaced below.
                    ImageItem imgItem = (ImageItem) data.getSerializableExtra("image");
                    // A zero length means the copy was not written (File.length is 0 for a missing
                    // file), so the original album path is kept.
                    if (file1.length() > 0) {
                        imgItem.setPath(file1.getPath());
                    }

                    if (isPosition != -1) {
                        imagePath.remove(isPosition);
                        isPosition = -1;
                    }
                    imagePath.add(imgItem);
                    deletableImageAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Index of a photo to replace on the next pick, where -1 means none. Both result branches
     * reset it to -1 after using it.
     */
    int isPosition = -1;


    /**
     * Decodes the file twice: first only its bounds, then its pixels at a sample size that brings
     * the longer side near 480 px for landscape or 800 px for portrait. The result then passes
     * through compressBitmap.
     */
    public static Bitmap decodeSampledBitmap(String pathName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        options.inJustDecodeBounds = false;//这里一定要将其设置回false，因为之前我们将其设置成了true
        int w = options.outWidth;
        int h = options.outHeight;
        float hh = 800f;
        float ww = 480f;
        int be = 1;
        // A 4000x3000 photo takes the first branch: 4000 / 480 = 8.33, truncated to 8, giving
        // about 500x375. Square images also use the 480 width limit, and images within the limits
        // keep be = 1.
        if (w >= h && w > ww) {
            be = (int) (options.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (options.outHeight / hh);
        }
        // If reading the bounds failed, both sizes are -1, neither branch runs and be stays 1. The
        // guard keeps inSampleSize at least 1.
        if (be <= 0)
            be = 1;
        options.inSampleSize = be;
        return compressBitmap(BitmapFactory.decodeFile(pathName, options));
    }

    /**
     * Re-encodes as JPEG, dropping quality by 10 each pass from 90, until the bytes are at most
     * 100 KB or quality 0 has been tried.
     */
    public static Bitmap compressBitmap(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);  //把数据压缩进 普通的流

        int options = 90;

        // Integer division by 1024 means any array under 103424 bytes counts as 100 KB or less and
        // stops the loop. Quality goes from 90 down to 0, so there are at most ten re-encodes;
        // after quality 0, options is -10 and the loop ends.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options = options - 10;
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // The caller gets a bitmap decoded from the compressed bytes, not the bytes themselves. It
        // carries the JPEG loss but must be encoded again to be saved.
        return BitmapFactory.decodeStream(isBm, null, null);

    }
}
