/*
 * Displays a grid of chosen images, each cell with an optional delete button. Paths starting with
 * "http" are fetched by ImageLoader with a placeholder; all other paths go through BitmapCache
 * with the thumbnail and full path, and the result reaches the cell through the callback field.
 * Tapping delete does not change the list here: it only sends the handler a message carrying the
 * position.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.BitmapCache;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;

public class DeletableImageAdapter extends BaseAdapter {

    Context context;
    Handler handler;
    List<ImageItem> items;
    String mode;

    private ImageLoader imageLoader;
    BitmapCache bitmapCache;
    /**
     * The bitmap is applied only when the first extra argument equals the view's current tag,
     * which getView sets to the item's path. A cell that has since been recycled for another path
     * therefore keeps its new image instead of taking the late one.
     */
    BitmapCache.OnBitmapLoadedListener callback = new BitmapCache.OnBitmapLoadedListener() {
        @Override
        public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };
    public DeletableImageAdapter(Context context, List<ImageItem> items, String
            mode, Handler handler) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.handler = handler;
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
        DeletableImageViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new DeletableImageViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_apply_gv, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.deleteButton = (ImageView)convertView.findViewById(R.id.delet);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeletableImageViewHolder) convertView.getTag();
        }
        // Mode "1" hides every delete button, and any other mode string shows them; mode must not
        // be null.
        if (mode.equals("1")){
            viewHolder.deleteButton.setVisibility(View.GONE);
        }else {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        }
        // All three branches set the same tag, the item's path, so every cell is tagged with its
        // current path before loading starts.
        if(items.get(position).getPath().length()>4){
            if (items.get(position).getPath().substring(0,4).equals("http")){
                viewHolder.imageView.setTag(items.get(position).getPath());
            }
            else {
                viewHolder.imageView.setTag(items.get(position).getPath());
            }
        }
        else {
            viewHolder.imageView.setTag(items.get(position).getPath());
        }
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // what is 0 and obj is the boxed position captured when this row was bound; a
                // reused row gets a fresh listener carrying its new position.
                Message message = new Message();
                message.what=0;
                message.obj = position;

                handler.sendMessage(message);
            }
        });
        // Only the first four characters are compared, so "https" paths also go to ImageLoader. A
        // path of four characters or fewer, even "http" itself, goes to BitmapCache.
        if(items.get(position).getPath().length()>4){
            if (items.get(position).getPath().substring(0,4).equals("http")){
                imageLoader.display(viewHolder.imageView,items.get(position).getPath(),
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.picture),
                        items.get(position).getPath(), context);
            }
            else {
                bitmapCache.loadImage(viewHolder.imageView,items.get(position).thumbPath, items.get(position).path,callback);
            }
        }
        else {
            bitmapCache.loadImage(viewHolder.imageView,items.get(position).thumbPath, items.get(position).path,callback);
        }
        return convertView;
    }

    class DeletableImageViewHolder {
        ImageView imageView;
        ImageView deleteButton;
    }
}
