/*
 * Shows a grid of ImageItem tiles. Entries with an empty extra are photos with a delete badge, and
 * entries with extra text are action tiles drawn from one of two built-in drawables. Remote http
 * paths load through ImageLoader with a placeholder, and other paths load through BitmapCache,
 * whose callback sets the bitmap. Deletion happens outside the adapter: a tile posts its position
 * to the supplied Handler, which is responsible for removing the item.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class PhotoGridAdapter extends BaseAdapter {
    List<ImageItem> photos;
    Context context;
    Handler handler;
    private ImageLoader imageLoader;
    BitmapCache bitmapCache;
    /**图片要显示在哪个控件上，哪张图片，图片在哪个目录*/

    BitmapCache.OnBitmapLoadedListener callback = new BitmapCache.OnBitmapLoadedListener() {
        @Override
        public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, Object...params) {
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    public PhotoGridAdapter(Context context, List<ImageItem> photos, Handler handler) {
        this.context = context;
        this.photos = photos;
        this.handler = handler;
        imageLoader = new ImageLoader();
        bitmapCache = new BitmapCache();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call without reusing convertView, so no state carries
        // over between positions.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting_image, null);
        ImageView image = convertView.findViewById(R.id.image);
        ImageView delet = convertView.findViewById(R.id.delet);
        TextView text = convertView.findViewById(R.id.text);

        if (TextUtils.isEmpty(photos.get(position).getExtra())){
            text.setVisibility(View.GONE);
            delet.setVisibility(View.VISIBLE);

            // Only paths longer than four characters are tested for the http prefix, which https
            // also matches; shorter paths and local paths go to BitmapCache with thumbPath and
            // path.
            if (photos.get(position).getPath().length()>4){
                if (photos.get(position).getPath().substring(0, 4).equals("http")) {
                    imageLoader.display(image, photos.get(position).getPath(), BitmapFactory.decodeResource(context.getResources(), R.drawable.picture), photos.get(position).getPath(), context);
                } else {
                    bitmapCache.loadImage(image, photos.get(position).thumbPath, photos.get(position).path, callback);
                }
            }
            else{
                bitmapCache.loadImage(image, photos.get(position).thumbPath, photos.get(position).path, callback);
            }
            delet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // what=0 marks a delete request and obj carries the boxed position, which the
                    // handler must read back as an Integer index into the same list.
                    Message message=new Message();
                    message.what=0;
                    message.obj=position;
                    handler.sendMessage(message);
                }
            });
        }
        else{
            text.setText(photos.get(position).getExtra());
            text.setVisibility(View.VISIBLE);
            delet.setVisibility(View.GONE);
            // Extra text equal to the camera label picks open_photo; any other extra text picks
            // open_image.
            if (photos.get(position).getExtra().equals("打开相机"))
                image.setBackgroundResource(R.drawable.open_photo);
            else image.setBackgroundResource(R.drawable.open_image);
        }

        return convertView;
    }

}
