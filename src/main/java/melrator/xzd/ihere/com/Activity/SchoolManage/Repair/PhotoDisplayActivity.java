/*
 * Shows the image at the "url" extra in full view; tapping the root layout closes the screen.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Repair;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melrator.xzd.ihere.com.R;

/**
 * 图片预览
 */
public class PhotoDisplayActivity extends Activity {

    private ImageLoader imageLoader;
    LinearLayout rootLayout;
    private DisplayImageOptions displayOptions;
    private ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photodisplay);
        loadPhoto();
        rootLayout = (LinearLayout) findViewById(R.id.layout);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 加载图片
     */
    public void loadPhoto(){
        // Uses one placeholder drawable while loading, for a null or empty URL and on failure;
        // images are cached in memory and on disk and decoded as RGB_565, which takes two bytes
        // per pixel and has no alpha.
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.portrait).showImageForEmptyUri(R.drawable.portrait).showImageOnFail(R.drawable.portrait)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        photoView = (ImageView) this.findViewById(R.id.iv_photo);
        String url = this.getIntent().getStringExtra("url");
        imageLoader.displayImage(url, photoView, displayOptions);
    }

}
