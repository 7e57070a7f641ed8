/*
 * Opens one image for red freehand drawing and hands an ImageItem back to the caller with result
 * code 2. A path starting with "http" is downloaded on a worker thread and handed to setupCanvas
 * through handler message 0; any other path is decoded from disk directly, and a bitmap that fails
 * to load gives a toast and closes the screen after two seconds. setupCanvas draws on a scaled
 * copy, displayBitmap, so originalBitmap stays as loaded. Saving writes displayBitmap to a new
 * file at the external storage root and returns that path; exit and Back return the item without
 * the drawing.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Repair;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.image.ImageFileUtils;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;

/**
 * 图片涂鸦
 */
public class GraffitiAct extends Activity implements View.OnClickListener {

    /**
     * Local file behind imageItem; on exit it is rebuilt from the item's path before that path is
     * returned.
     */
    File imageFile;

    TextView titleView;
    Button exitButton;
    Button enterButton;
    Button deleteButton;
    ImageView imageView;
    ImageItem imageItem;

    private Paint paint;//笔
    private Canvas canvas;//画布
    private Bitmap displayBitmap;//编辑图片
    private Bitmap originalBitmap;//原始图片

    ImageLoader helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_graffiti);
        helper = new ImageLoader();
        imageItem = (ImageItem) getIntent().getSerializableExtra("image");
        initViews();
    }

    private void initViews() {
        this.exitButton = (Button) findViewById(R.id.photo_bt_exit);
        exitButton.setOnClickListener(this);
        this.enterButton = (Button) findViewById(R.id.photo_bt_enter);
        enterButton.setOnClickListener(this);
        this.deleteButton = (Button) findViewById(R.id.photo_bt_del);
        deleteButton.setOnClickListener(this);
        this.titleView = (TextView) findViewById(R.id.title);
        titleView.setText("编辑图片");

        this.imageView = (ImageView) findViewById(R.id.image);
        //判断是远程图片还是本机照片
        if (imageItem.getPath().length() > 4) {
            if (imageItem.getPath().substring(0, 4).equals("http")) {
                loadRemoteBitmap(imageItem.getPath());//加载远程图片
            } else {//加载本机图片
                imageFile = new File(this.imageItem.getPath());
                try {
                    originalBitmap = BitmapFactory.decodeStream(new FileInputStream(imageFile.getPath()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // A missing or undecodable file leaves the bitmap null, which takes the
                // toast-and-close branch.
                displayBitmap = originalBitmap;
                if (displayBitmap != null) {
                    setupCanvas();
                } else {
                    Toast.makeText(this, "当前图片无法获取!", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
            }
        } else {//加载本机图片
            imageFile = new File(this.imageItem.getPath());
            try {
                originalBitmap = BitmapFactory.decodeStream(new FileInputStream(imageFile.getPath()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            displayBitmap = originalBitmap;
            if (displayBitmap != null) {
                setupCanvas();
            } else {
                Toast.makeText(this, "当前图片无法获取!", Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            }
        }


    }

    /**
     * 异步加载图片
     */
    public void loadRemoteBitmap(final String remoteUrl) {
        // Network reads must stay off the main thread; the thread only fills originalBitmap and
        // signals message 0.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                try {
                    url = new URL(remoteUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream in = conn.getInputStream();
                    originalBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);//发送消息给handler
            }
        });
        thread.start();
    }

    /**
     * 消息机制实现异步加载图片
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    displayBitmap = originalBitmap;
                    if (displayBitmap != null) {
                        setupCanvas();
                    } else {
                        Toast.makeText(GraffitiAct.this, "当前图片无法获取!", Toast.LENGTH_LONG).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 2000);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.photo_bt_exit:
                // Same "http" test as initViews; a remote item's path is rewritten to a file in
                // ImageFileUtils' image directory, named by getFileName from the URL.
                if (imageItem.getPath().length() > 4) {
                    if (imageItem.getPath().substring(0, 4).equals("http")) {
                        String imageDir = ImageFileUtils.getImageDir();
                        imageFile = new File(imageDir + File.separator + ImageFileUtils.getFileName(imageItem.getPath()));
                    } else {
                        this.imageFile = new File(this.imageItem.getPath());
                    }
                } else {
                    this.imageFile = new File(this.imageItem.getPath());
                }
                this.imageItem.setPath(this.imageFile.getPath());
                Intent it = new Intent(GraffitiAct.this, ApplyAct.class);
                it.putExtra("image", this.imageItem);
                this.setResult(2, it);
                this.finish();
                break;
            case R.id.photo_bt_enter://保存图片
                // Until the image has loaded (or when it could not be loaded) there is nothing to save.
                if (displayBitmap == null) {
                    break;
                }
                // Each save goes to a new file named by the current time in milliseconds, so
                // earlier saves are not overwritten.
                String path = Environment.getExternalStorageDirectory() + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                if (!saveBitmap(path)) {
                    Toast.makeText(this, "保存失败!", Toast.LENGTH_LONG).show();
                    break;
                }
                ImageItem img = new ImageItem();
                img.setPath(path);
                // The caller receives only the new path; the drawing lives in the saved file.
                Intent it2 = new Intent(GraffitiAct.this, ApplyAct.class);
                it2.putExtra("image", img);
                this.setResult(2, it2);
                this.finish();
                break;
            // Finishes without setResult, so the caller gets the default cancelled result and no
            // item.
            case R.id.photo_bt_del:
                this.finish();
                break;
            default:
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupCanvas() {
        //获取原始图片的副本
        displayBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        displayBitmap = fitBitmap(displayBitmap);
        canvas = new Canvas(displayBitmap);
        paint = new Paint();
        paint.setColor(Color.RED);//设置画笔的颜色为红色
        paint.setStrokeWidth(10);
        canvas.drawBitmap(displayBitmap, new Matrix(), paint); // 把图片画进画布
        imageView.setImageBitmap(displayBitmap);
        // Drawing happens only here: each move draws a segment from the last point to the current
        // one, then the current point becomes the start of the next segment.
        imageView.setOnTouchListener(new View.OnTouchListener() { // 添加监听
            int startX;
            int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int newX = (int) event.getX();
                        int newY = (int) event.getY();
                        canvas.drawLine(startX, startY, newX, newY, paint);
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        imageView.setImageBitmap(displayBitmap);// 每次动一下都重新把图像刷进IMAGEVIEW里面
                        break;
                }
                // Returning true keeps the down, move and up events of a gesture coming to this
                // listener.
                return true;
            }
        });
    }

    //图片适当的放大或缩小
    private Bitmap fitBitmap(Bitmap roughBitmap) {
        int bitmapHeight = roughBitmap.getHeight();
        int bitmapWidth = roughBitmap.getWidth();
        int screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        int screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        float widthFactor = (float) screenWidth / (float) bitmapWidth;
        float heightFactor = (float) screenHeight / (float) bitmapHeight;
        Matrix matrix = new Matrix();
        if (heightFactor < widthFactor) {
            matrix.postScale(heightFactor, heightFactor);
        } else {
            matrix.postScale(widthFactor, widthFactor);
        }
        Bitmap improvedBitmap = Bitmap.createBitmap(roughBitmap, 0, 0, roughBitmap.getWidth(), roughBitmap.getHeight(), matrix, true);
        return improvedBitmap;
    }

    /**
     * Writes PNG, so the quality of 100 is ignored. An existing file at path is overwritten, and
     * both branches write the same bytes. Returns whether the image was written.
     */
    public boolean saveBitmap(String path) {
        OutputStream os = null;
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
                os = new FileOutputStream(file);
                boolean saved = displayBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.close();
                return saved;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                os = new FileOutputStream(file);
                boolean saved = displayBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.close();
                return saved;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when creating or writing the file threw an IOException.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the unedited item with result code 2, the same as exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent it = new Intent(GraffitiAct.this, ApplyAct.class);
            it.putExtra("image", this.imageItem);
            this.setResult(2, it);
            this.finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
