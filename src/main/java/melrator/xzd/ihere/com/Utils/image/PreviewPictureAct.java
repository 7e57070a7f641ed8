/*
 * Full-screen activity that pages through images whose URLs arrive in the launching Intent.
 * onCreate reads the index, URL list and student id from extras, and initViews installs an adapter
 * that turns each URL into an ImageDetailFragment. The pager then jumps to the requested index. A
 * close icon finishes the activity.
 */
package melrator.xzd.ihere.com.Utils.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.fragment.ImageDetailFragment;

public class PreviewPictureAct extends FragmentActivity {


    private ViewPager viewPager;
    private ImageView closeButton;
    int imageIndex;
    ArrayList<String> imageUrls;
    /**
     * Starts as "" but is overwritten by the extra, which is null when the Intent has no
     * "student_id".
     */
    String studentId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐去标题栏（应用程序的名字）
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐去状态栏部分(电池等图标和一切修饰部分)
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_imagepager);
        // Defaults to the first page when no index is passed.
        imageIndex = getIntent().getIntExtra("image_index", 0);
        // Can be null when the extra is missing; the adapter then reports zero pages.
        imageUrls = getIntent().getStringArrayListExtra("image_urls");
        try {
            studentId = getIntent().getStringExtra("student_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
        // Must run after initViews, because the pager needs its adapter before the current item
        // can be set.
        viewPager.setCurrentItem(imageIndex);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.image_view_pager);
        PreviewPictureAct.ImagePagerAdapter adapter = new PreviewPictureAct.ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        viewPager.setAdapter(adapter);

        closeButton = (ImageView) findViewById(R.id.image_closf);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewPictureAct.this.finish();

            }
        });
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby fragments and saves the state of pages it
     * removes, which suits long image lists.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<String> imageUrls;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> imageUrls) {
            super(fm);
            this.imageUrls = imageUrls;
        }

        // 页数
        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.size();
        }

        // 指定位置的图片页
        @Override
        public Fragment getItem(int position) {
            String url = imageUrls.get(position);
            // Reads the outer activity's studentId at the moment each page is created, so every
            // page shares the same id.
            return ImageDetailFragment.newInstance(url, studentId);
        }

    }

}
