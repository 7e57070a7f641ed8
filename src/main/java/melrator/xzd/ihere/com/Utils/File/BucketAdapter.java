/*
 * Feeds a grid of image buckets where each cell shows a bucket's name, its image count and a
 * thumbnail of its first image, loaded through a BitmapCache that this adapter owns. getView
 * reuses cells through a holder kept in the view's tag, tags the thumbnail with the first image's
 * path and passes the load to the cache with the shared callback. The callback applies a bitmap
 * only while that tag still matches.
 */
package melrator.xzd.ihere.com.Utils.File;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.R;

public class BucketAdapter extends BaseAdapter {
    final String tag = getClass().getSimpleName();
    Activity activity;
    List<ImageBucket> buckets;
    BitmapCache imageCache;

    public BucketAdapter(Activity activity,List<ImageBucket> buckets){
        this.activity=activity;
        this.buckets=buckets;
        imageCache=new BitmapCache();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return buckets!=null?buckets.size():0;
    }

    @Override
    public Object getItem(int i) {
        // Always null, so callers read the bucket from their own list by position, as
        // TestPicActivity does.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BucketViewHolder holder;

        // A null view means there is no cell to reuse, so one is inflated and its child views are
        // cached in a holder tag. Later calls then skip the findViewById lookups.
        if(view==null){
            holder=new BucketViewHolder();
            view=View.inflate(this.activity,R.layout.item_image_bucket,null);
            holder.thumbnail= (ImageView) view.findViewById(R.id.image);
            holder.selected= (ImageView) view.findViewById(R.id.isselected);
            holder.nameView= (TextView) view.findViewById(R.id.name);
            holder.countView= (TextView) view.findViewById(R.id.count);
            view.setTag(holder);
        }else{
            holder= (BucketViewHolder) view.getTag();
        }


            ImageBucket bucket = buckets.get(i);
            holder.countView.setText(bucket.count+"");
            holder.nameView.setText(bucket.name);
            // The selection mark is hidden on every cell, including reused ones.
            holder.selected.setVisibility(View.GONE);
        if (bucket.images != null && bucket.images.size() > 0) {
            String path = bucket.images.get(0).thumbPath;
            String data = bucket.images.get(0).path;
            // The full path is tagged before loading so the callback can drop a bitmap that
            // arrives after this cell was reused for another bucket.
            holder.thumbnail.setTag(data);

            imageCache.loadImage(holder.thumbnail, path, data, callback);

        } else {
            // A bucket with no images clears the old bitmap left on a reused cell.
            holder.thumbnail.setImageBitmap(null);
        }

        return view;
    }
    BitmapCache.OnBitmapLoadedListener callback = new BitmapCache.OnBitmapLoadedListener() {
        @Override
        public void onBitmapLoaded(ImageView imageView, Bitmap bitmap,
                                   Object... params) {
            // The bitmap is set only when the first extra parameter equals the view's current tag,
            // which getView sets to the first image's path.
            if (imageView != null && bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {

                imageView.setImageBitmap(bitmap);

            }
        }
    };
    class BucketViewHolder {
        private ImageView thumbnail;
        private ImageView selected;
        private TextView nameView;
        private TextView countView;
    }
}
