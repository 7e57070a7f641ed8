/*
 * Shows the meeting photos full screen in a pager, one LocalImageFragment per photo, starting at
 * the index passed as "position". The caller's list arrives under "image" with its two trailing
 * placeholders, which setupViews strips first. The edit button sends the current photo to
 * MeetingGraffitiAct and swaps the returned image into the list. The confirm button hands the list
 * back under "mImageList" with result code 2.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.fragment.LocalImageFragment;

/**
 * 会议附件预览
 */
public class MeetingPreviewPictureAct extends FragmentActivity implements View.OnClickListener {

    List<ImageItem> images;
    private ViewPager viewPager;

    int position;
    String studentId = "";

    TextView graffitiButton, okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_meeting_image);
        position = getIntent().getIntExtra("position", 0);
        images = (List<ImageItem>) getIntent().getSerializableExtra("image");
        try {
            studentId = getIntent().getStringExtra("student_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupViews();
        viewPager.setCurrentItem(position);
    }

    private void setupViews() {
        // A non-empty extra on the last item marks the counter/camera pair. Removing both leaves
        // only photos, and since photos come first, the incoming position still points at the same
        // photo.
        if (!TextUtils.isEmpty(images.get(images.size() - 1).getExtra())) {
            images.remove(images.size() - 1);
            images.remove(images.size() - 1);
        }
        viewPager = (ViewPager) findViewById(R.id.image_view_pager);
        PictureAdapter mPagerAdapter = new PictureAdapter(getSupportFragmentManager(), images);
        viewPager.setAdapter(mPagerAdapter);

        graffitiButton = (TextView) findViewById(R.id.bj_image);
        graffitiButton.setOnClickListener(this);
        okButton = (TextView) findViewById(R.id.bj_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bj_image:
                Intent intent = new Intent(this, MeetingGraffitiAct.class);
                intent.putExtra("image", images.get(viewPager.getCurrentItem()));
                startActivityForResult(intent, 0);
                break;
            case R.id.bj_ok:
                // The caller reads only this result intent's extras; the component it names is
                // never started.
                Intent intent2 = new Intent(this, SceneUploadPhotosAct.class);
                intent2.putExtra("mImageList", (Serializable) images);
                setResult(2, intent2);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor returns the edited image under "image" and the original under "imageitems".
        // Every entry whose path matches the original is replaced at the same index.
        if (requestCode == 0 && data != null) {
            int currentPosition = viewPager.getCurrentItem();
            ImageItem image = (ImageItem) data.getSerializableExtra("image");
            ImageItem imageItem = (ImageItem) data.getSerializableExtra("imageitems");
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).getPath().equals(imageItem.getPath())) {
                    images.remove(i);
                    images.add(i, image);
                }
            }
            // A fresh adapter makes the pager rebuild its pages, since the state adapter would
            // otherwise keep the existing fragments. The page the user was on is then restored.
            PictureAdapter mPagerAdapter = new PictureAdapter(getSupportFragmentManager(), images);
            viewPager.setAdapter(mPagerAdapter);
            viewPager.setCurrentItem(currentPosition);
        }
    }

    private class PictureAdapter extends FragmentStatePagerAdapter {
        public List<ImageItem> items;  // 图片列表

        public PictureAdapter(FragmentManager fm, List<ImageItem> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return items == null ? 0 : items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return new LocalImageFragment(items.get(position));
        }
    }
}
