/*
 * Shows the device's image buckets in a grid. Tapping a bucket opens ImageGridActivity with that
 * bucket's images and closes this screen. Buckets come from the shared ImageBucketHelper, which
 * must be given a context before getBuckets is called.
 */
package melrator.xzd.ihere.com.Utils.File;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.Serializable;
import java.util.List;

import melrator.xzd.ihere.com.R;

public class TestPicActivity extends Activity {
    BucketAdapter adapter;
    List<ImageBucket> buckets;
    GridView bucketGrid;
    /**
     * Static, so it is shared by every instance and replaced on each load.
     */
    public static Bitmap placeholderBitmap;
    ImageBucketHelper imageHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
        imageHelper=ImageBucketHelper.getInstance();
        imageHelper.init(getApplicationContext());
        loadBuckets();
        setupGrid();

    }

    private void loadBuckets(){
        // Passing false reuses buckets the shared helper has already loaded in this process
        // instead of querying the media store again.
        buckets=imageHelper.getBuckets(false);
        placeholderBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused);

    }

    private void setupGrid(){
        bucketGrid= (GridView) findViewById(R.id.gridview);
        adapter=new BucketAdapter(this,buckets);
        bucketGrid.setAdapter(adapter);
        bucketGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> gridView, View view, int i, long l) {
                Intent intent=new Intent(TestPicActivity.this,ImageGridActivity.class);
                // The bucket's image list is passed under "imagelist". finish removes this screen,
                // so going back skips it.
                intent.putExtra("imagelist",(Serializable) buckets.get(i).images);
                startActivity(intent);
                finish();
            }
        });


    }

}
