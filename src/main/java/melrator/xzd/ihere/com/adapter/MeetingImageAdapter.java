/*
 * Shows meeting images in a grid, hiding each cell's caption and delete icon. Paths starting with
 * "http" load through ImageLoader with a placeholder picture; every other path goes to BitmapCache
 * with the thumbnail and full path, and its result arrives through the callback field.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.BitmapCache;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;

public class MeetingImageAdapter extends BaseAdapter {

    Context context;
    List<ImageItem> items;

    private ImageLoader imageLoader;
    BitmapCache bitmapCache;
    /**
     * This callback only checks for nulls and compares no tag, so a loaded bitmap goes to
     * whichever ImageView the cache passes back.
     */
    BitmapCache.OnBitmapLoadedListener callback = new BitmapCache.OnBitmapLoadedListener() {
        @Override
        public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };
    public MeetingImageAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
        imageLoader = new ImageLoader();
        bitmapCache = new BitmapCache();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new item_meeting_image view is inflated on every call, so
        // no holder or tag is kept and each scroll rebuilds the cell.
        View view = LayoutInflater.from(context).inflate(R.layout.item_meeting_image, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        ImageView deleteImage = (ImageView) view.findViewById(R.id.delet);
        TextView textView = (TextView)view.findViewById(R.id.text);
        textView.setVisibility(View.GONE);
        deleteImage.setVisibility(View.GONE);
        // Only the first four characters are compared, so "https" paths also go to ImageLoader,
        // while paths of four characters or fewer go to BitmapCache.
        if(items.get(position).getPath().length()>4){
            if (items.get(position).getPath().substring(0,4).equals("http")){
                imageLoader.display(imageView,items.get(position).getPath(),
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.picture),
                        items.get(position).getPath(), context);
            }
            else {
                bitmapCache.loadImage(imageView,items.get(position).thumbPath, items.get(position).path,callback);
            }
        }
        else {
            bitmapCache.loadImage(imageView,items.get(position).thumbPath, items.get(position).path,callback);
        }
        return view;
    }

}
