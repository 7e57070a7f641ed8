/*
 * Lets a user replace up to three life photos of the teacher passed in the intent, then uploads
 * each replacement. On creation the current photos are shown from the teacher's picdir. Tapping a
 * slot opens SelectPhotoPopup, which records the slot in selectedIndex and then starts either the
 * camera through bindListeners (request 0) or SelectPhotoAct (request 1). onActivityResult shrinks
 * the returned image with decodeSampledBitmap, writes it back to its file and stores it in
 * firstPhoto, secondPhoto or thirdPhoto. Submit gathers the filled slots, and initViews sends one
 * signed multipart request per photo, with results routed through messageHandler.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement;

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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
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
import melrator.xzd.ihere.com.Bean.Teacher;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.BitmapCache;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.image.ImageFileUtils;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.SelectPhotoPopup;

public class GeneralLightingAct extends BaseActivity implements View.OnClickListener {
    private ImageLoader photoLoader;
    /**
     * Read from the "teacher" extra in onCreate; its getLife_photos() list must be non-null, and
     * the ids in it become the attachement_id of uploads.
     */
    Teacher teacher;

    /**
     * Slots a, b and c; every click case and result branch maps index 0, 1 and 2 to these in that
     * order.
     */
    ImageView imageViewA;
    ImageView imageViewB;
    ImageView imageViewC;

    /**
     * Replacement photo for each slot; null means the slot was not changed, and only non-null ones
     * are uploaded on submit. Each one's name holds the existing photo's id or "0".
     */
    ImageItem firstPhoto;
    ImageItem secondPhoto;
    ImageItem thirdPhoto;
    TextView submitView;
    LoadingDialog loadingDialog;
    /**
     * Rebuilt from the three slots on every submit and read by initViews.
     */
    List<ImageItem> selectedPhotos = new ArrayList<>();
    BitmapCache imageCache;
    /**
     * Camera output location, set by bindListeners and read back when request 0 returns, so both
     * must still hold the same file by then.
     */
    File tempPhotoFile;
    Uri tempPhotoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_general);
        photoLoader = new ImageLoader();
        // Cast without a check; initViews12 dereferences it at once, so the extra must be present.
        teacher = (Teacher) getIntent().getSerializableExtra("teacher");
        imageCache = new BitmapCache();
        initViews12();
    }

    private void initViews12() {
        setTitleText("教师信息");

        imageViewA = (ImageView) findViewById(R.id.image_a);
        imageViewA.setOnClickListener(this);
        imageViewB = (ImageView) findViewById(R.id.image_b);
        imageViewB.setOnClickListener(this);
        imageViewC = (ImageView) findViewById(R.id.image_c);
        imageViewC.setOnClickListener(this);
        // Each slot shows the life photo at the same index, built as picdir plus name, with the
        // add_photos drawable as placeholder; the fourth argument prefixes the slot digit to the
        // name, e.g. "1" + "b.jpg" gives "1b.jpg". Slots beyond the list size keep the layout's
        // image.
        if(teacher.getLife_photos().size() > 0){
            String photoA = teacher.getPicdir() + teacher.getLife_photos().get(0).getName();
            photoLoader.display(imageViewA, photoA, BitmapFactory.decodeResource(getResources(),
                    R.drawable.add_photos), "0" + teacher.getLife_photos().get(0).getName(), this);
        }
        if(teacher.getLife_photos().size() > 1){
            String imgPathB = teacher.getPicdir() + teacher.getLife_photos().get(1).getName();
            photoLoader.display(imageViewB, imgPathB, BitmapFactory.decodeResource(getResources(),
                    R.drawable.add_photos), "1" + teacher.getLife_photos().get(1).getName(), this);
        }
        if(teacher.getLife_photos().size() > 2){
            String imgPathC = teacher.getPicdir() + teacher.getLife_photos().get(2).getName();
            photoLoader.display(imageViewC, imgPathC, BitmapFactory.decodeResource(getResources(),
                    R.drawable.add_photos), "2" + teacher.getLife_photos().get(2).getName(), this);
        }

        submitView = (TextView) findViewById(R.id.submit);
        submitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Cleared first so repeated submits do not pile up entries; order is a, b, c, so
                // with only b and c replaced the list is [secondPhoto, thirdPhoto] and they upload
                // as file0 and file1.
                selectedPhotos.clear();
                if (firstPhoto != null) {
                    selectedPhotos.add(firstPhoto);
                }
                if (secondPhoto != null) {
                    selectedPhotos.add(secondPhoto);
                }
                if (thirdPhoto != null) {
                    selectedPhotos.add(thirdPhoto);
                }
                // With nothing replaced no request is made and the screen stays open.
                if (selectedPhotos.size() > 0) {
                    loadingDialog = new LoadingDialog(this, "数据加载中...");
                    loadingDialog.show();
                    initViews();
                } else {
                    Toast.makeText(GeneralLightingAct.this, "当前暂未修改生活照!", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.image_a:
                final SelectPhotoPopup popup = new SelectPhotoPopup(GeneralLightingAct.this);
                popup.setClippingEnabled(false);
                popup.showAtLocation((View) GeneralLightingAct.this.findViewById(R.id.general_main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                popup.setSourceListener(new SelectPhotoPopup.OnSourceListener() {
                    @Override
                    public void onSourceSelected(int selection) {
                        // Set before the camera or picker starts so onActivityResult can route the
                        // image into slot a; selection 0 means camera, any other value the picker.
                        selectedIndex = 0;
                        if (selection == 0) {
                            bindListeners();
                        } else {
                            Intent intent = new Intent(GeneralLightingAct.this, SelectPhotoAct.class);
                            startActivityForResult(intent, 1);
                        }
                        popup.dismiss();

                    }
                });
                break;
            case R.id.image_b:
                final SelectPhotoPopup popuup = new SelectPhotoPopup(GeneralLightingAct.this);
                popuup.setClippingEnabled(false);
                popuup.showAtLocation((View) GeneralLightingAct.this.findViewById(R.id.general_main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                popuup.setSourceListener(new SelectPhotoPopup.OnSourceListener() {
                    @Override
                    public void onSourceSelected(int selection) {
                        selectedIndex = 1;
                        if (selection == 0) {
                            bindListeners();
                        } else {
                            Intent intent = new Intent(GeneralLightingAct.this, SelectPhotoAct.class);
                            startActivityForResult(intent, 1);
                        }
                        popuup.dismiss();

                    }
                });
                break;
            case R.id.image_c:
                final SelectPhotoPopup popuuup = new SelectPhotoPopup(GeneralLightingAct.this);
                popuuup.setClippingEnabled(false);
                popuuup.showAtLocation((View) GeneralLightingAct.this.findViewById(R.id.general_main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                popuuup.setSourceListener(new SelectPhotoPopup.OnSourceListener() {
                    @Override
                    public void onSourceSelected(int selection) {
                        selectedIndex = 2;
                        if (selection == 0) {
                            bindListeners();
                        } else {
                            Intent intent = new Intent(GeneralLightingAct.this, SelectPhotoAct.class);
                            // Only slot c passes type "20" to the picker; slots a and b start it
                            // without extras.
                            intent.putExtra("type","20");
                            startActivityForResult(intent, 1);
                        }
                        popuuup.dismiss();

                    }
                });
                break;
        }
    }

    /**
     * Despite its name, sends the uploads: one request per entry in selectedPhotos, each with its
     * own Retrofit client, RequestHelper, timestamp and signature.
     */
    public void initViews() {
        for (int i = 0; i < selectedPhotos.size(); i++) {
            // Holds only the current photo, so the inner loop runs once per request.
            List<ImageItem> imageInfos = new ArrayList<>();
            imageInfos.add(selectedPhotos.get(i));
            ApiService retrofitApi = new Retrofit.Builder()
                    .baseUrl(ap.getUrl().getApiUrl() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build()
                    .create(ApiService.class);

            RequestHelper requestHelper = new RequestHelper(ap);
            JSONObject cmd = requestHelper.buildCmdRequest("upload_teacher_file");
            // The photo's name, either the existing life photo id or "0", is sent as
            // attachement_id together with the teacher id and the current school year and term.
            JSONObject cond = requestHelper.buildJson("teacher_id", teacher.getTeacher_id(),
                    "school_year", ap.getUserInfo().getCur_school_year(), "school_term",
                    ap.getUserInfo().getCur_school_term(), "attachement_id",
                    selectedPhotos.get(i).getName());

            String stamp = requestHelper.getCurrentTime();
            // The signature covers the timestamp and the merged cmd/cond JSON; putCond(cmd, cond)
            // is called again for the body text, so the signed and the sent JSON both come from
            // these two objects.
            String sign = requestHelper.computeSignatureAt(stamp, requestHelper.putCond(cmd, cond));
            Map<String, RequestBody> params = new HashMap<>();
            for (int j = 0; j < imageInfos.size(); j++) {
                File file;
                // Paths starting with "http" are remote; the file is then looked up in the local
                // image directory under the name ImageFileUtils derives from the URL. The length
                // check keeps substring(0, 4) from throwing on short paths.
                if ((imageInfos.get(j).getPath().length() > 4) && (imageInfos.get(j).getPath().substring(0, 4).equals("http"))) {

                    String url = ImageFileUtils.getImageDir();
                    file = new File(url + File.separator + ImageFileUtils.getFileName(imageInfos.get(j).getPath()));
                } else {
                    file = new File(imageInfos.get(j).getPath());
                }
                RequestBody body = RequestBody.create(MediaType.parse("files"), file);
                // The key embeds the file name after the part name, e.g.
                // file0";filename="123.jpg", so where the key is written inside the part's quoted
                // name a filename attribute follows; i is the photo's index in selectedPhotos.
                params.put("file" + i + "\";filename=\"" + file.getName(), body);
            }
            retrofitApi.upload(
                    RequestBody.create(MediaType.parse("text/plain"), requestHelper.putCond(cmd, cond).toString()),
                    RequestBody.create(MediaType.parse("text/plain"), stamp),
                    RequestBody.create(MediaType.parse("text/plain"), sign), params).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    try {
                        // The raw response text goes to messageHandler as code 2, which toasts its
                        // msg field.
                        String body = response.body();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = body;
                        messageHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    t.printStackTrace();
                    // Code 2 without a body shows "上传失败!"; the dialog is closed and other
                    // uploads still run.
                    messageHandler.sendEmptyMessage(2);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
        // Code 3 is queued as soon as every request has been enqueued, not after their callbacks,
        // so the dialog closes and the activity finishes while uploads may still run; code 2
        // messages that arrive later still show their toast.
        Message msg = new Message();
        msg.what = 3;
        messageHandler.sendMessage(msg);
    }

    /**
     * Despite its name, starts the camera: the photo is written to a new file in the external
     * storage root named by the current milliseconds, and the result arrives as request 0.
     */
    public void bindListeners() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tempPhotoFile = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
        tempPhotoUri = Uri.fromFile(tempPhotoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
        startActivityForResult(intent, 0);
    }

    /**
     * Sets the bitmap only when both view and bitmap are present, so a failed load leaves the
     * slot's previous image.
     */
    BitmapCache.OnBitmapLoadedListener imageLoadCallback = new BitmapCache.OnBitmapLoadedListener() {
        @Override
        public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };
    /**
     * Slot chosen in the popup: 0, 1 or 2 for a, b and c. While it is still -1, a result fills no
     * slot.
     */
    int selectedIndex=-1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the camera and request 1 is SelectPhotoAct; both shrink the image,
        // overwrite its file with the result and fill the slot given by selectedIndex.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(tempPhotoUri, "image/*");
                    intent.putExtra("scale", true);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
                    // Asks the media scanner to index the new photo file.
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(tempPhotoUri);
                    sendBroadcast(scanIntent);
                    try {
                        // The camera's full-size output is replaced in place by the downsampled,
                        // recompressed bitmap, encoded again at quality 100; an IOException is
                        // only logged and the slot is still filled with the path.
                        Bitmap bitmap = decodeSampledBitmap(tempPhotoFile.getPath());
                        File file = new File(tempPhotoFile.getPath());
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ImageItem imageInfo = new ImageItem();
                    imageInfo.setPath(tempPhotoFile.getPath());
                    // The name becomes the id of the existing photo at this index, or "0" when the
                    // teacher has none there, and is later sent as attachement_id.
                    if (selectedIndex == 0) {
                        firstPhoto = imageInfo;
                        // The view is tagged with the new path, and loadImage then draws the image
                        // through imageLoadCallback.
                        imageViewA.setTag(firstPhoto.getPath());
                        if(teacher.getLife_photos().size() > 0){
                            firstPhoto.setName(teacher.getLife_photos().get(0).getId());
                        }else{
                            firstPhoto.setName("0");
                        }

                        imageCache.loadImage(imageViewA, firstPhoto.thumbPath, firstPhoto.path, imageLoadCallback);
                    } else if (selectedIndex == 1) {
                        secondPhoto = imageInfo;
                        imageViewB.setTag(secondPhoto.getPath());
                        if(teacher.getLife_photos().size() > 1){
                            secondPhoto.setName(teacher.getLife_photos().get(1).getId());
                        }else{
                            secondPhoto.setName("0");
                        }

                        imageCache.loadImage(imageViewB, secondPhoto.thumbPath, secondPhoto.path, imageLoadCallback);
                    } else if (selectedIndex == 2) {
                        thirdPhoto = imageInfo;
                        imageViewC.setTag(thirdPhoto.getPath());
                        if(teacher.getLife_photos().size() > 2){
                            thirdPhoto.setName(teacher.getLife_photos().get(2).getId());
                        }else{
                            thirdPhoto.setName("0");
                        }
                        imageCache.loadImage(imageViewC, thirdPhoto.thumbPath, thirdPhoto.path, imageLoadCallback);
                    }
                }
                break;
            case 1:
                // Only a non-null result whose image has a non-empty path is used.
                if (data != null) {
                    if(!TextUtils.isEmpty(((ImageItem) data.getSerializableExtra("image")).getPath())){
                        try {
                            Bitmap bitmap = decodeSampledBitmap(((ImageItem) data.getSerializableExtra("image")).getPath());
                            // Overwrites the picked file itself with the shrunken version.
                            File file = new File(((ImageItem) data.getSerializableExtra("image")).getPath());
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            FileOutputStream fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The slot keeps the ImageItem from the picker, so its thumbPath and path
                        // are used as supplied.
                        ImageItem temp = (ImageItem) data.getSerializableExtra("image");
                        if (temp.getPath() !=null) {
                            if (selectedIndex == 0) {
                                firstPhoto = temp;
                                imageViewA.setTag(firstPhoto.getPath());
                                if(teacher.getLife_photos().size() > 0){
                                    firstPhoto.setName(teacher.getLife_photos().get(0).getId());
                                }else{
                                    firstPhoto.setName("0");
                                }

                                imageCache.loadImage(imageViewA, firstPhoto.thumbPath, firstPhoto.path, imageLoadCallback);
                            } else if (selectedIndex == 1) {
                                secondPhoto = temp;
                                imageViewB.setTag(secondPhoto.getPath());
                                if(teacher.getLife_photos().size() > 1){
                                    secondPhoto.setName(teacher.getLife_photos().get(1).getId());
                                }else{
                                    secondPhoto.setName("0");
                                }

                                imageCache.loadImage(imageViewB, secondPhoto.thumbPath, secondPhoto.path, imageLoadCallback);
                            } else if (selectedIndex == 2) {
                                thirdPhoto = temp;
                                imageViewC.setTag(thirdPhoto.getPath());
                                if(teacher.getLife_photos().size() > 2){
                                    thirdPhoto.setName(teacher.getLife_photos().get(2).getId());
                                }else{
                                    thirdPhoto.setName("0");
                                }

                                imageCache.loadImage(imageViewC, thirdPhoto.thumbPath, thirdPhoto.path, imageLoadCallback);
                            }
                        }
                    }


                }

                break;
        }

    }

    /**
     * Two passes: the first, with inJustDecodeBounds, only reads the size, and the second decodes
     * with a sample size chosen against a 480x800 target. Example: a 3264x2448 landscape image
     * gives 3264 / 480 = 6.8, truncated to 6; a 2448x3264 portrait gives 3264 / 800 = 4.08, so 4.
     * Square images match neither branch and decode at full size.
     */
    public static Bitmap decodeSampledBitmap(String pathName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        options.inJustDecodeBounds = false;
        int width = options.outWidth;
        int height = options.outHeight;
        float reqWidth = 480f;
        float reqHeight = 800f;
        int inSampleSize = 1;
        if (width > height && width > reqWidth) {
            inSampleSize = (int) (options.outWidth / reqWidth);
        } else if (width < height && height > reqHeight) {
            inSampleSize = (int) (options.outHeight / reqHeight);
        }
        // Keeps the sample size at least 1.
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        options.inSampleSize = inSampleSize;
        bitmap = BitmapFactory.decodeFile(pathName, options);
        return compressBitmap(bitmap);
    }

    /**
     * Re-encodes as JPEG, first at quality 100, then at 90, 80 and so on while the result is over
     * 100 KB; the loop stops once under the limit or after quality 0 has been tried. The returned
     * bitmap is decoded from the last encoding, so it carries that quality loss but not the byte
     * size.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        // Integer division means anything up to 103423 bytes counts as 100 KB and ends the loop.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset(); // 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Created on the activity's thread; code 2 toasts the server's msg field, or "上传失败!" when the
     * body is missing or not JSON, and code 3 closes the dialog and the activity.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 2:
                    String body = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(body);
                        Toast.makeText(GeneralLightingAct.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(GeneralLightingAct.this, "上传失败!", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 3:
                    // loadingDialog is set only by submit, and that is the only path that queues
                    // code 3.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    finish();
                    break;

            }
        }

    };
}
