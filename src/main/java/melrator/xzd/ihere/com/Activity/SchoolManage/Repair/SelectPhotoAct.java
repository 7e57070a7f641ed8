/*
 * Shows every image from all buckets of ImageBucketHelper in one grid and returns the tapped
 * ImageItem to the caller with result code 1. onCreate initializes the helper, flattens the
 * buckets into photos, then binds the adapter, and the "type" extra selects which screen class is
 * named in the result Intent. Both back() and the hardware back key return an empty ImageItem
 * instead. Callers therefore always receive result code 1 and must tell an empty item from a real
 * one.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Repair;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement.MeetingMinutesAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement.SceneUploadPhotosAct;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.ImageBucketHelper;
import melrator.xzd.ihere.com.Utils.File.ImageBucket;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.adapter.DeletableImageAdapter;

public class SelectPhotoAct extends BaseActivity {

    GridView gridView;
    ImageBucketHelper fileManager;
    List<ImageItem>photos=new ArrayList<>();
    List<ImageBucket>folders;
    DeletableImageAdapter adapter;

    @Override
    public void back() {
        super.back();
        // The Intent only carries data to setResult, and its target class is not started.
        Intent intent=new Intent(SelectPhotoAct.this,SelectPhotoAct.class);
        intent.putExtra("image", new ImageItem());
        SelectPhotoAct.this.setResult(1,intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_seltct_photo);
        setTitleText("相片选择");
        fileManager=ImageBucketHelper.getInstance();
        // init must run before getBuckets so the helper has a context to query.
        fileManager.init(getApplicationContext());
        folders = fileManager.getBuckets(false);
        // Concatenates each folder's images in bucket order, so a position in photos matches the
        // same grid position.
        for (int i = 0; i < folders.size(); i++) {
            photos.addAll(folders.get(i).images);//所有图片集合
        }
        gridView=(GridView)findViewById(R.id.gridview);
        adapter=new DeletableImageAdapter(SelectPhotoAct.this, photos,"1",handler);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type extra must be present. A value other than "0" to "3" leaves the tap
                // without effect and the screen open.
                if(getIntent().getStringExtra("type").equals("1")){
                    Intent intent = new Intent(SelectPhotoAct.this, EvaluationAct.class);
                    intent.putExtra("image", photos.get(position));
                    SelectPhotoAct.this.setResult(1,intent);
                    finish();
                }else if(getIntent().getStringExtra("type").equals("2")){
                    Intent intent = new Intent(SelectPhotoAct.this, SceneUploadPhotosAct.class);
                    intent.putExtra("image", photos.get(position));
                    SelectPhotoAct.this.setResult(1,intent);
                    finish();
                }else if(getIntent().getStringExtra("type").equals("3")){
                    Intent intent = new Intent(SelectPhotoAct.this, MeetingMinutesAct.class);
                    intent.putExtra("image", photos.get(position));
                    SelectPhotoAct.this.setResult(1,intent);
                    finish();
                }else if(getIntent().getStringExtra("type").equals("0")){
                    Intent intent = new Intent(SelectPhotoAct.this, ApplyAct.class);
                    intent.putExtra("image", photos.get(position));
                    SelectPhotoAct.this.setResult(1,intent);
                    finish();
                }
            }
        });
    }
    /**
     * Passed to the adapter, but it handles no messages.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back ahead of the default behavior so the caller gets an empty image, matching
        // back().
        if(keyCode== KeyEvent.KEYCODE_BACK){
            Intent intent=new Intent(SelectPhotoAct.this,ApplyAct.class);
            intent.putExtra("image", new ImageItem());
            SelectPhotoAct.this.setResult(1,intent);
            finish();
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
