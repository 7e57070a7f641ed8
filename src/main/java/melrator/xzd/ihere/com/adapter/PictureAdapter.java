/*
 * Displays a grid of images, reusing each cell through a PictureViewHolder tag and handing every
 * item's path to ImageLoader with a decoded placeholder picture. No "http" check is made here, so
 * each path goes to the same loader whatever its form.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;

public class PictureAdapter extends BaseAdapter {

    Context context;
    List<ImageItem> items;

    private ImageLoader imageLoader;

    public PictureAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
        imageLoader = new ImageLoader();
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
        PictureViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PictureViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PictureViewHolder) convertView.getTag();
        }
        // The path is passed both as the source and as the fourth argument, and the placeholder
        // bitmap is decoded from resources again on each bind.
        imageLoader.display(viewHolder.image, items.get(position).getPath(),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.picture),
                items.get(position).getPath(),
                context);
        return convertView;
    }

    class PictureViewHolder {
        ImageView image;
    }
}
