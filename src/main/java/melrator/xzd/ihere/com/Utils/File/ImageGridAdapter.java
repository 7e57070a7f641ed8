/*
 * Shows a grid of picked images with one ImageView per item. An item whose path is "paizhao" shows
 * the add-picture icon; every other item loads its thumbnail through this adapter's BitmapCache.
 * The callback applies a bitmap only if the view still carries that item's path as its tag.
 */
package melrator.xzd.ihere.com.Utils.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import melrator.xzd.ihere.com.R;

public class ImageGridAdapter extends BaseAdapter {

public class ImageViewHolder{
    public ImageView image;
}
    Context context;
    /**
     * Held by reference, so the owner's edits appear after notifyDataSetChanged, but replacing the
     * list object requires a new adapter.
     */
    ArrayList<ImageItem> items;
    BitmapCache imageCache;
    private LayoutInflater inflater;

    public ImageGridAdapter(Context context,ArrayList<ImageItem> items){
        this.context=context;
        this.items=items;
        inflater=LayoutInflater.from(context);
        imageCache=new BitmapCache();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_published_grida,parent,false);
            holder=new ImageViewHolder();
            holder.image=(ImageView)convertView.findViewById(R.id.item_grida_image);
            convertView.setTag(holder);
        }else{
            holder=(ImageViewHolder)convertView.getTag();
        }
        ImageItem item=items.get(position);
        // Set before loading so that a late bitmap meant for a reused view's previous item fails
        // the tag check in callback.
        holder.image.setTag(item.path);

        // The "paizhao" item is drawn from a drawable resource and never goes to the cache.
        if (item.getPath().equals("paizhao")) {
            holder.image.setBackgroundResource(R.drawable.icon_addpic_unfocused);
        }else {
            imageCache.loadImage(holder.image,item.thumbPath,item.path,callback);
        }
        return convertView;
    }
    BitmapCache.OnBitmapLoadedListener callback=new BitmapCache.OnBitmapLoadedListener(){
        @Override
        public void onBitmapLoaded(ImageView imageView, Bitmap bitmap,Object... params) {
            if(imageView!=null && bitmap!=null && params[0]!=null && params[0].equals(imageView.getTag())){
                imageView.setImageBitmap(bitmap);
            }
        }
    };
}
