/*
 * Lets the user collect photos from the camera or the gallery, then returns compressed copies to
 * the calling screen. imageItems starts with an item whose path is "paizhao". Tapping that item
 * opens a popup to take or pick a photo, and tapping any other item opens PhotoActivity at that
 * position. onActivityResult grows or replaces the list by request code: 0 for the camera, 1 for
 * the gallery, 3 for PhotoActivity. Submitting compresses every item after index 0 into the
 * external cache dir and returns their FileInfo list with result code 1.
 */
package melrator.xzd.ihere.com.Utils.File;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement.MeetingMinutesAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.Print.ApplyPrintAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.Repair.ApplyAct;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.FileInfo;
import melrator.xzd.ihere.com.R;

public class SelectPhotoAct extends BaseActivity {
    /**
     * Index 0 holds the "paizhao" add slot, so the counts shown to the user are size minus one.
     */
    private ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
    private ImageGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo);
        setTitleText("");
        countText= (TextView) findViewById(R.id.refresh);
        countText.setVisibility(View.VISIBLE);
        // This runs before the add slot is added, so the count starts at 0.
        countText.setText(imageItems.size()+""+"");
        submitButton=(Button)findViewById(R.id.result);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindListeners();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After clearing, nothing sits past index 0, so bindListeners returns an empty
                // file list.
                imageItems.clear();
                bindListeners();
            }
        });

        ImageItem item=new ImageItem();
        item.setPath("paizhao");
        imageItems.add(item);

        imageGrid= (GridView) findViewById(R.id.image_gv);
        adapter=new ImageGridAdapter(this,imageItems);
        imageGrid.setAdapter(adapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> gridView, View view, int i, long l) {
                if (imageItems.get(i).getPath().equals("paizhao")) {
                    new ImagePickerPopup(SelectPhotoAct.this, imageGrid);
                } else {
                    Intent intent = new Intent(SelectPhotoAct.this, PhotoActivity.class);
                    // PhotoActivity gets the whole list, add slot included, plus the tapped
                    // position. Its answer comes back under request code 3.
                    intent.putExtra("image", imageItems);
                    intent.putExtra("item", i);
                    startActivityForResult(intent, 3);
                }
            }
        });
    }
    public void initViews() {
            // When the camera permission is missing it is requested with code 1, and
            // onRequestPermissionsResult opens the camera once it is granted.
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                openCamera();
            }
            }
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Only request code 1 is handled, and only on API 23 or higher, where runtime
                // permissions apply.
                if (requestCode == 1 && Build.VERSION.SDK_INT >= 23) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                    } else {
                        openCamera();
                    }
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
    TextView countText;
    Button submitButton;
    GridView imageGrid;
    private void openCamera() {
        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is named by the current time in milliseconds at the external storage root. It
        // is kept in a field so the result handler knows which file the camera wrote.
        photoFile=new File(Environment.getExternalStorageDirectory(),String.valueOf(System.currentTimeMillis())+".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri = FileProvider.getUriForFile(this, "melrator.xzd.ihere.com.myfileProvider", photoFile));
        this.startActivityForResult(intent,0);
    }
    File photoFile;
    Uri photoUri;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result except the camera's needs the result intent, so a null one is dropped. The
        // camera case goes on because its photo is found through photoFile.
        if (requestCode != 0 && data == null) {
            return;
        }
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(photoUri, "image/*");
                    intent.putExtra("scale", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // 通知系统
                    Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent2.setData(photoUri);
                    // Broadcasts a media scan for the new photo's URI so the system indexes the
                    // file.
                    sendBroadcast(intent2);

                    ImageItem item=new ImageItem();
                    // The stored value is the file path, not the content URI, because
                    // bindListeners decodes it with BitmapFactory.decodeFile.
                    item.setPath(photoFile.getPath());
                    imageItems.add(item);
                   adapter.notifyDataSetChanged();
                    // For example, the add slot plus two photos gives size 3 and shows 2.
                    countText.setText((imageItems.size()-1)+""+"");
                }
                break;
            case 1:
                ArrayList<ImageItem> item2 = (ArrayList<ImageItem>) data.getSerializableExtra("image");
                imageItems.addAll(item2);
                adapter.notifyDataSetChanged();
                countText.setText((imageItems.size()-1)+""+"");
                break;
            case 3:
                imageItems.clear();
                // The list becomes a new object while the old adapter still points at the cleared
                // list, so a fresh adapter is bound to the grid.
                imageItems = (ArrayList<ImageItem>) data.getSerializableExtra("image");
                adapter= new ImageGridAdapter(this, imageItems);
                imageGrid.setAdapter(adapter);
                countText.setText((imageItems.size()-1)+""+"");
                break;
        }
    }
    public void bindListeners() {
        List<FileInfo> list = new ArrayList<FileInfo>();
        // Starts at 1 to skip the add slot.
        for (int j = 1; j < imageItems.size(); j++) {
            Bitmap ret = decodeSampledBitmap(imageItems.get(j).getPath());
            // The upload gets a compressed copy; the picked photo itself stays as it is.
            File file = new File(getExternalCacheDir(), new File(imageItems.get(j).getPath()).getName());
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileOutputStream replaces any earlier content of the cache file. A failed write
                // is only printed, and the FileInfo below is still added.
                FileOutputStream out = new FileOutputStream(file);
                ret.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFile_path(file.getPath());
            fileInfo.setFile_name(file.getName());
            list.add(fileInfo);

        }
        // The flag extra chooses the class named in the result intent: "1" gives ApplyPrintAct,
        // "0" gives ApplyAct and "2" gives MeetingMinutesAct. Each branch returns result code 1
        // and finishes; any other flag leaves the activity open.
        if (getIntent().getStringExtra("flag").equals("1")) {
            Intent i = new Intent(SelectPhotoAct.this, ApplyPrintAct.class);
            i.putExtra("file", (Serializable) list);
            setResult(1, i);
            finish();
        } else if (getIntent().getStringExtra("flag").equals("0")) {
            Intent i = new Intent(SelectPhotoAct.this, ApplyAct.class);
            i.putExtra("file", (Serializable) list);
            setResult(1, i);
            finish();
        } else if (getIntent().getStringExtra("flag").equals("2")) {
            Intent i = new Intent(SelectPhotoAct.this, MeetingMinutesAct.class);
            i.putExtra("file", (Serializable) list);
            setResult(1, i);
            finish();
        }
    }
        public static Bitmap decodeSampledBitmap(String pathName) {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are decoded.
            Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);

            opts.inJustDecodeBounds = false;
            int w = opts.outWidth;
            int h = opts.outHeight;

            float hh = 800f;
            float ww = 480f;
            int be = 1;
            // The sample factor compares the width with 480 when width is at least height, and the
            // height with 800 otherwise. For example, 3000x2000 gives (int)(3000/480)=6, 1080x1920
            // gives (int)(1920/800)=2, and 400x300 keeps 1.
            if (w >= h && w > ww) {
                be = (int) (opts.outWidth / ww);
            } else if (w < h && h > hh) {
                be = (int) (opts.outHeight / hh);
            }
            if (be <= 0) {
                be = 1;
            }
            opts.inSampleSize = be;

            bitmap = BitmapFactory.decodeFile(pathName, opts);
            return compressBitmap(bitmap);
        }
            /**
             * Encodes the bitmap as JPEG and lowers quality by steps of ten from 100 until the
             * bytes are at most 100 KB or quality 0 has been tried. It then decodes those bytes
             * back into a new Bitmap.
             */
            public static Bitmap compressBitmap(Bitmap image) {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 90;
            // The size uses integer KB, so 102400 bytes gives 100 and stops while 103424 gives 101
            // and continues. After quality 0 is tried, options is -10 and the loop ends whatever
            // the size.
            while (baos.toByteArray().length / 1024 > 100 && options >= 0) {

                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }

            ByteArrayInputStream isBm=new ByteArrayInputStream(baos.toByteArray());
            Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
            return bitmap;
        }
    /**
     * A full-screen popup shown at the bottom of the parent, offering camera, gallery and cancel.
     */
    public class ImagePickerPopup extends PopupWindow {

        public ImagePickerPopup(Context context, View parent){
            View view = View.inflate(context, R.layout.item_popupwindows, null);

            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));

            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

            ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            // A background drawable set together with focusable and outside-touchable lets a touch
            // outside the content dismiss the popup.
            setBackgroundDrawable(new BitmapDrawable());

            setFocusable(true);

            setOutsideTouchable(true);

            setContentView(view);

            showAtLocation(parent, Gravity.BOTTOM, 0, 0);

            update();
            Button selectButton = (Button) view.findViewById(R.id.item_popupwindows_camera);

            Button selectFromXiangce = (Button) view.findViewById(R.id.item_popupwindows_Photo);

            Button cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);

            selectButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                        // Goes through the permission check in initViews rather than opening the
                        // camera directly.
                        initViews();

                    dismiss();
                }

            });

            selectFromXiangce.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(SelectPhotoAct.this, ImageGridActivity.class);
                    // Request code 1 sends the gallery result to the branch of onActivityResult
                    // that appends items.
                    startActivityForResult(intent, 1);
                    dismiss();
                }

            });
            cancelButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    dismiss();

                }

            });

        }

    }
}
