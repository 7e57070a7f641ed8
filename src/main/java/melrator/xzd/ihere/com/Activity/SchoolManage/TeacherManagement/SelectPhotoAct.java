/*
 * Lets the user pick one image from all image buckets found on the device and returns it to the
 * caller as the "image" extra with result code 1. Buckets are loaded through the ImageBucketHelper
 * singleton and flattened into one grid list. Leaving by the title back button or the hardware
 * back key also returns code 1, but with an empty ImageItem.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement;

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

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.ImageBucketHelper;
import melrator.xzd.ihere.com.Utils.File.ImageBucket;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.adapter.DeletableImageAdapter;

public class SelectPhotoAct extends BaseActivity{

    ImageBucketHelper folderLoader;
    GridView gridView;
    List<ImageBucket>folders;
    List<ImageItem>photos=new ArrayList<>();
    DeletableImageAdapter photoAdapter;
    /**
     * Passed to the adapter; any message it receives is ignored.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_seltct_photo);
        setTitleText("相片选择");
        folderLoader=ImageBucketHelper.getInstance();
        // init must come before getBuckets, and it is given the application context rather than
        // the activity.
        folderLoader.init(getApplicationContext());
        folders=folderLoader.getBuckets(false);
        // Flattening keeps bucket order, so a grid position indexes photos directly.
        for(int i=0;i<folders.size();i++){
            photos.addAll(folders.get(i).images);
        }
        gridView= (GridView) findViewById(R.id.gridview);
        photoAdapter=new DeletableImageAdapter(SelectPhotoAct.this,photos,"1",handler);
        gridView.setAdapter(photoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setResult delivers this intent to whichever activity started this one; the class
                // named on it plays no part in routing.
                Intent intent=new Intent(SelectPhotoAct.this,GeneralLightingAct.class);
                intent.putExtra("image",photos.get(position));
                setResult(1,intent);
                finish();
            }
        });
    }

    @Override
    public void back() {
        super.back();
        Intent intent=new Intent(SelectPhotoAct.this,GeneralLightingAct.class);
        intent.putExtra("image",new ImageItem());
        setResult(1,intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                Intent intent=new Intent(SelectPhotoAct.this,GeneralLightingAct.class);
                intent.putExtra("image",new ImageItem());
                setResult(1,intent);
                finish();
                // Returning false after finish still ends the activity; other keys go to the
                // default handling.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
