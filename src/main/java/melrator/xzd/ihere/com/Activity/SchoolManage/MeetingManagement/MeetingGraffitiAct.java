/*
 * Lets the user draw red strokes over one image and return an edited copy to the calling screen.
 * The image comes from the "image" extra. An http path is downloaded on a worker thread, which
 * hands control to the handler. A local path is decoded at once. In both cases a null bitmap shows
 * a toast and closes the screen two seconds later. setupDrawing makes a scaled, mutable copy,
 * binds the canvas to it, and lets touch moves draw lines on it. Enter saves that copy to external
 * storage and returns an ImageItem only when the item's selectable flag is true, which any drawn
 * stroke sets.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.ImageItem;

public class MeetingGraffitiAct extends Activity implements View.OnClickListener{

    Button exitButton;
    Button enterButton;
    Button deleteButton;
    ImageItem imageItem;
    ImageView imageView;
    File imageFile;
    /**
     * sourceBitmap holds the decoded original. displayBitmap ends up as the scaled copy that
     * strokes are drawn onto and that saveBitmap writes out.
     */
    private Bitmap sourceBitmap, displayBitmap;
    /**
     * Bound to displayBitmap in setupDrawing. The touch listener draws through it, so it must
     * exist before the first touch.
     */
    private Canvas canvas;
    private Paint paint;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                displayBitmap = sourceBitmap;
                if (displayBitmap != null) {
                    setupDrawing();
                } else {
                    Toast.makeText(MeetingGraffitiAct.this, "当前图片无法获取!", Toast.LENGTH_LONG).show();
                    // The two-second delay lets the toast be seen before the activity closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏透明
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.act_meeting_graffiti);

        // The item must be present, because initViews reads its path straight away and would throw
        // on null.
        imageItem = (ImageItem)getIntent().getSerializableExtra("image");
        //initView
        initViews();
    }

    private void initViews(){
        exitButton = findViewById(R.id.photo_bt_exit);
        exitButton.setOnClickListener(this);
        enterButton = findViewById(R.id.photo_bt_enter);
        enterButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.photo_bt_del);
        deleteButton.setOnClickListener(this);
        imageView = findViewById(R.id.image);

        if (imageItem.getPath().length() > 4 && imageItem.getPath().substring(0, 4).equals("http")) {
            // Returns at once. Drawing is set up later, when the handler gets what 0.
            loadBitmapFromUrl(imageItem.getPath());

        } else {

            imageFile = new File(imageItem.getPath());
            // A missing or unreadable file raises IOException and leaves sourceBitmap null, which
            // leads to the toast-and-finish branch below.
            try (FileInputStream fis = new FileInputStream(imageFile.getPath())) {
                sourceBitmap = BitmapFactory.decodeStream(fis);
            } catch (IOException e) {
                e.printStackTrace();
            }
            displayBitmap = sourceBitmap;
            if (displayBitmap != null) {
                setupDrawing();
            } else {
                Toast.makeText(MeetingGraffitiAct.this, "当前图片无法获取!", Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.photo_bt_exit:
                finish();
                break;
            case R.id.photo_bt_enter:
                // Only a selectable item produces a result. Touch moves set the flag, so an item
                // that arrives unselectable and is never drawn on closes with no result set.
                if (imageItem.getSelectable()) {
                    // Milliseconds since the epoch serve as a unique file name.
                    String fileName = String.valueOf(System.currentTimeMillis());
                    String path = Environment.getExternalStorageDirectory() + "/" + fileName + ".jpg";

                    saveBitmap(path);
                    // saveBitmap swallows its errors, so a zero length (also what File.length
                    // gives for a missing file) is the only failure signal. The screen then closes
                    // without a result.
                    if (new File(path).length() == 0) {
                        finish();
                        break;
                    }

                    ImageItem image = new ImageItem();
                    image.setOriginal(imageItem.getOriginal());
                    image.setUrl(imageItem.getUrl());
                    image.setLocalPath(imageItem.getLocalPath());
                    image.setThumbUrl(imageItem.getThumbUrl());
                    image.setMime(imageItem.getMime());
                    image.setLabel(imageItem.getLabel());
                    image.setAuthor(imageItem.getAuthor());
                    image.setTime(imageItem.getTime());
                    image.setTag(imageItem.getTag());
                    image.setVideo(false);
                    image.setSelectable(true);
                    image.setPath(path);
                    // Takes the text from the last slash on, slash included: for ".../123.jpg" the
                    // folder name is "/123.jpg".
                    image.setFolderName(image.getPath().substring(image.getPath().lastIndexOf("/")));

                    Intent intent = new Intent(this, MeetingPreviewPictureAct.class);
                    intent.putExtra("image", image);
                    // Both the new edited item and the untouched incoming item go back under
                    // result code 0.
                    intent.putExtra("imageitems",imageItem);
                    setResult(0, intent);

                }
                finish();
                break;

            case R.id.photo_bt_del:
                finish();
                break;
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupDrawing() {
        // Canvas needs a mutable bitmap, hence the ARGB_8888 copy before scaling.
        displayBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        displayBitmap = scaleToScreen(displayBitmap);
        canvas = new Canvas(displayBitmap);
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(10);

        canvas.drawBitmap(displayBitmap, new Matrix(), paint);
        imageView.setImageBitmap(displayBitmap);

        imageView.setOnTouchListener(new View.OnTouchListener() {

            // Kept inside the listener. Each DOWN and MOVE updates them, so every new segment
            // starts where the last one ended.
            int lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // Touch coordinates are in ImageView space and go straight to the bitmap's
                        // canvas with no mapping between them.
                        canvas.drawLine(lastX, lastY, x, y, paint);
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                        // Setting the same bitmap again makes the view redraw with the new stroke.
                        imageView.setImageBitmap(displayBitmap);
                        // Marks the image as edited, which lets the Enter button return a result.
                        imageItem.setSelectable(true);
                        break;
                }
                // Returning true consumes ACTION_DOWN; without it the MOVE events that follow
                // would not arrive.
                return true;
            }
        });
    }

    /*
     * 按比例缩放图片
     *
     * @param origin 原图
     *
     * @return 新的bitmap
     */
    private Bitmap scaleToScreen(Bitmap origin) {
        int height = origin.getHeight();
        int width = origin.getWidth();

        int screenHeight=this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        int screenWidth=this.getWindow().getWindowManager().getDefaultDisplay().getWidth();

        float scaleWidth = ((float)screenWidth)/ width;
        float scaleHeifht = ((float)screenHeight)/height;
        // The smaller ratio is picked so the whole image fits. For a 2000×1000 image on a
        // 1080×1920 screen: width 0.54, height 1.92, so the scale is 0.54 and the result is
        // 1080×540. Small images get scaled up.
        float scale = 1;
        if(scaleHeifht < scaleWidth){
            scale = scaleHeifht;
        }else{
            scale = scaleWidth;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);// 缩放
        // filter true smooths the resampling.
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        return newBM;
    }

    /**
     * Writes the edited bitmap as PNG, overwriting an existing file. The quality value 100 has no
     * effect for PNG. Failures are only printed; the caller checks the written file.
     */
    public void saveBitmap(String path) {
        File f = new File(path);
        if (!f.exists()) {
            try {
                f.createNewFile();
                FileOutputStream fOut = new FileOutputStream(f);
                displayBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                FileOutputStream fOut = new FileOutputStream(f);
                displayBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadBitmapFromUrl(final String url) {

        // The network read runs off the main thread. Its result reaches the UI only through the
        // handler message.
        new Thread(new Runnable() {

            @Override
            public void run() {
                //要下载的图片URL
                URL picUrl = null;

                try {

                    // A malformed URL leaves picUrl null. The openConnection call below then
                    // throws NullPointerException, which the catch absorbs, so sourceBitmap stays
                    // null and the handler shows the toast.
                    picUrl = new URL(url);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                HttpURLConnection conn = null;
                try {
                    //获得连接
                    conn = (HttpURLConnection) picUrl
                            .openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    //得到数据流，解析得到图片，数据流随后关闭
                    try (InputStream is = conn.getInputStream()) {
                        sourceBitmap = BitmapFactory.decodeStream(is);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Sent after the finally block on every path, success or failure. The handler then
                // reads sourceBitmap on its own thread.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

}
