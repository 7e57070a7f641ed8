/*
 * Lets the user rate a venue booking on three star bars, write a comment and attach up to three
 * photos, then uploads everything in one multipart request. Photos come from the camera (request
 * code 0) or from SelectPhotoAct (request code 1); each is downsampled and rewritten in place
 * before it joins selectedImages, the list the grid adapter shows. Submitting starts SubmitThread,
 * which builds a signed command and enqueues the upload. The response returns to the main thread
 * through handler as message 2, where the loading dialog is dismissed and the screen closes on
 * code "0". The adapter deletes a photo by sending message 0 to the same handler.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Repair;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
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

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Venues;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.SelectPhotoPopup;
import melrator.xzd.ihere.com.adapter.DeletableImageAdapter;

/**
 * 场地评价
 */
public class EvaluationAct extends BaseActivity implements View.OnClickListener {

    /**
     * Index of a selectedImages entry to replace with the next photo; -1 means a new photo is
     * appended instead.
     */
    int selectedIndex = -1;
    LoadingDialog loadingDialog;
    RatingBar timeRating;//响应速度评论
    RatingBar serviceRating;//场地服务评论
    RatingBar healthRating;//环境卫生评论
    EditText commentEdit;//评论内容
    TextView submitView;//提交评论

    GridView gridView;
    ImageView imageSelectView;
    List<ImageItem> selectedImages = new ArrayList<>();
    DeletableImageAdapter imageAdapter;
    Venues venues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_evaluation);
        // The venue booking being rated; its id and user id go into the request, so submitting
        // assumes this extra was supplied.
        venues= (Venues) getIntent().getSerializableExtra("venues");
        // Restores the camera output path after the activity is recreated, so the camera result in
        // onActivityResult can still find the photo that onSaveInstanceState recorded.
        if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
            imageFile = new File(savedInstanceState.getString("imageFile"));
            imageUri = Uri.fromFile(imageFile);
        }
        bindListeners();
    }

    private void bindListeners() {
        setTitleText("场地评价");

        imageSelectView = (ImageView) findViewById(R.id.image_select);
        imageSelectView.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.grid_view);
        // The adapter shares the selectedImages list and gets the handler, through which it asks
        // for a removal as message 0.
        imageAdapter = new DeletableImageAdapter(this, selectedImages, "0", handler);
        gridView.setAdapter(imageAdapter);

        commentEdit = (EditText) findViewById(R.id.pingjia);//评论内容
        timeRating = (RatingBar) findViewById(R.id.time);//响应速度评论
        serviceRating = (RatingBar) findViewById(R.id.service);//场地服务评论
        healthRating = (RatingBar) findViewById(R.id.health);//环境卫生评论
        submitView = (TextView) findViewById(R.id.submit);
        submitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.image_select:
                // Caps attachments at three; with three already chosen, only a toast is shown and
                // no picker opens.
                if (selectedImages.size() >= 3) {
                    Toast.makeText(this, "已达最大选中量!", Toast.LENGTH_LONG).show();
                } else {
                    final SelectPhotoPopup popup = new SelectPhotoPopup(this);
                    popup.setClippingEnabled(false);
                    popup.showAtLocation((View) findViewById(R.id.apply_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    popup.setSourceListener(new SelectPhotoPopup.OnSourceListener() {
                        @Override
                        public void onSourceSelected(int s) {
                            // Source 0 is the camera; any other value opens the in-app picker,
                            // whose result arrives under request code 1.
                            if (s == 0) {
                                openCamera();
                            } else {
                                Intent it = new Intent(EvaluationAct.this, SelectPhotoAct.class);
                                it.putExtra("type", "1");
                                startActivityForResult(it, 1);
                            }
                            popup.dismiss();
                        }
                    });
                }
                break;
            case R.id.submit://提交评论
                loadingDialog = new LoadingDialog(this, "数据加载中...");
                loadingDialog.show();
                // Request building and enqueueing run on a worker thread; the result still comes
                // back to the UI only through handler.
                new SubmitThread().start();//启动提交评论线程
                break;
        }
    }

    public class SubmitThread extends Thread {
        @Override
        public void run() {
            submitEvaluation();//提交评论
        }
    }

    private void submitEvaluation() {
        // Scalars converter means the response body arrives as a raw String, which message 2 later
        // parses as JSON.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        JSONObject cmd = helper.buildCmdRequest("place_apply_evaluate");
        // Ratings are floats sent as strings, e.g. 3.5 stars becomes "3.5".
        JSONObject params = helper.buildJson(
                "id", venues.getId(),//场地申请id
                "operator_user_id", venues.getUser_id(),//用户id
                "operator_account_id", ap.getAccount(),//当前账号id
                "response_time",""+timeRating.getRating(),//响应速度
                "field_service", ""+serviceRating.getRating(),//场地服务
                "environment_hygiene", ""+healthRating.getRating(),//环境卫生
                "desc", commentEdit.getText().toString());//评论内容
        this.ap.getUrl().getApiUrl();
        // The signature covers the combined command and params JSON, and the same JSON text is
        // sent as the first part below.
        String signature = helper.computeSignature(helper.putCond(cmd, params));
        Map<String, RequestBody> files = new HashMap<>();
        for (int i = 0; i < selectedImages.size(); i++) {
            RequestBody file = RequestBody.create(MediaType.parse("files"), new File(selectedImages.get(i).getPath()));
            // The map key carries the part name (file0, file1, ...) followed by a filename clause
            // holding the image path, so each file part gets both.
            files.put("file" + i + "\";filename=\"" +
                    selectedImages.get(i).getPath(), file);
        }
        Call<String> task = service.upload(RequestBody.create(MediaType.parse("text/plain"), helper.putCond(cmd, params).toString()),
                RequestBody.create(MediaType.parse("text/plain"), helper.getCurrentTime()),
                RequestBody.create(MediaType.parse("text/plain"), signature),
                files);
        task.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    // Posts the raw body to the main thread, where the dialog is dismissed and
                    // toasts are shown.
                    Message m = new Message();
                    m.what = 2;
                    m.obj = result;
                    handler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure only the dialog is closed; no message is shown to the user.
                t.printStackTrace();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Created when the activity is constructed, so it handles messages on the main thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case 0:
                    // Message 0 carries a list index in obj; that image is removed and the grid
                    // redrawn.
                    int index = (int) m.obj;
                    selectedImages.remove(index);
                    imageAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    String result = (String) m.obj;
                    try {
                        JSONObject res = new JSONObject(result);
                        // Code "0" means success: the server message is shown and the screen
                        // closes. Any other code shows the message and leaves the form open for
                        // another try.
                        String error = res.getString("code");
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (error.equals("0")) {
                            Toast.makeText(EvaluationAct.this, res.getString("msg"), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(EvaluationAct.this, res.getString("msg"), Toast.LENGTH_LONG).show();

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

    Uri imageUri;
    File imageFile;

    public void openCamera() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Names the file by the current time in milliseconds at the external storage root; camera
        // writes there because of EXTRA_OUTPUT, and imageFile keeps the path for the result.
        imageFile = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
        imageUri = Uri.fromFile(imageFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null) {
            outState.putString("imageFile", imageFile.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // A cancelled camera leaves the list unchanged.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(imageUri, "image/*");
                intent.putExtra("scale", true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Asks the media scanner to index the new photo so it shows up in the gallery.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(imageUri);
                this.sendBroadcast(mediaScanIntent);
                try {
                    // Replaces the full-size camera photo on disk with the downsampled,
                    // recompressed version before it is listed and uploaded.
                    Bitmap b = decodeSampledBitmap(this.imageFile.getPath());
                    File f = new File(this.imageFile.getPath());
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(f);
                    b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                ImageItem img = new ImageItem();
                img.setPath(this.imageFile.getPath());
                if (img.getPath() != null) {
                    if (this.selectedIndex != -1) {
                        this.selectedImages.remove(this.selectedIndex);
                        this.selectedIndex = -1;
                    }
                    this.selectedImages.add(img);
                    this.imageAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if (data == null) {
                    break;
                }
                // The picker returns an ImageItem under "image"; its file is rewritten in place
                // with a downsampled copy the same way as camera shots.
                if (((ImageItem) data.getSerializableExtra("image")).getPath() != null) {
                    try {
                        Bitmap b = decodeSampledBitmap(((ImageItem) data.getSerializableExtra("image")).getPath());
                        File f = new File(((ImageItem) data.getSerializableExtra("image")).getPath());
                        if (!f.exists()) {
                            f.createNewFile();
                        }
                        FileOutputStream out = new FileOutputStream(f);
                        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ImageItem image = (ImageItem) data.getSerializableExtra("image");
                    if (this.selectedIndex != -1) {
                        this.selectedImages.remove(this.selectedIndex);
                        this.selectedIndex = -1;
                    }
                    this.selectedImages.add(image);
                    this.imageAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Reads only the bounds first, then picks a whole-number sample size: landscape 2000x1500
     * gives 2000/480 = 4.16, so 4; portrait 1200x3000 gives 3000/800 = 3.75, so 3; a square image
     * or one within the limits stays at 1.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (width > height && width > 480) {
            inSampleSize = (int) (options.outWidth / 480f);
        } else if (width < height && height > 800) {
            inSampleSize = (int) (options.outHeight / 800f);
        }
        if (inSampleSize <= 0) inSampleSize = 1;
        options.inSampleSize = inSampleSize;
        return compressBitmap(BitmapFactory.decodeFile(path, options));
    }

    /**
     * Re-encodes as JPEG at quality 100, then 90, 80 and so on down to 0 while the output is above
     * 100 KB by integer kilobytes (103424 bytes or more), and decodes the last attempt back to a
     * Bitmap.
     */
    public static Bitmap compressBitmap(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        // Stops at the first quality that fits, or after the quality-0 attempt when options drops
        // to -10.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

}
