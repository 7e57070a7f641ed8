package melrator.xzd.ihere.com.Activity.SchoolManage.Repair;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.c.a.b.c_2;
import com.c.a.b.d_2;

import melrator.xzd.ihere.com.R;

/**
 * 图片预览
 */
public class PhotoDisplayActivity extends Activity {

    private d_2 imageLoader;
    LinearLayout rootLayout;
    private c_2 displayOptions;
    private ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photodisplay);
        // Any tap on the root layout closes the preview.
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
        imageLoader = d_2.a();
        displayOptions = new c_2.a_2().a(R.drawable.portrait).b(R.drawable.portrait).c(R.drawable.portrait)
                .b(true).c(true).a(Bitmap.Config.RGB_565).a();
        photoView = (ImageView) this.findViewById(R.id.iv_photo);
        // The "url" extra is passed to imageLoader unchanged.
        String url = this.getIntent().getStringExtra("url");
        imageLoader.a(url, photoView, displayOptions);
    }

}
