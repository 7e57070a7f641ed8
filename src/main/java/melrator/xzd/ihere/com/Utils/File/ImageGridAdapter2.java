/*
 * Backs a grid of image thumbnails in which each tap on a thumbnail toggles that image's
 * selection. The constructor clears every item's selected flag. getView binds a new or recycled
 * cell, starts a thumbnail load through BitmapCache and paints the selection state from the item.
 * A tap flips the item's flag, updates the count and the path map, reports the new count to the
 * optional SelectionListener, and posts a message to the caller's Handler. That Handler must be
 * non-null before any tap.
 */
package melrator.xzd.ihere.com.Utils.File;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrator.xzd.ihere.com.R;

public class ImageGridAdapter2 extends BaseAdapter {

    final String tag = getClass().getSimpleName();
    /**
     * Optional; when it is null, count changes go unreported but the Handler still receives a
     * message on every tap.
     */
    private SelectionListener listener = null;
    private int selectedCount = 0;
    private Handler handler;
    Activity activity;
    /**
     * Each key is stored as its own value, so the map acts as a set of selected paths: putting a
     * path twice keeps one entry, and removing an absent path does nothing.
     */
    Map<String, String> selectedPaths = new HashMap<>();
    List<ImageItem> items;
    BitmapCache bitmapCache;


    public ImageGridAdapter2(Activity activity, List<ImageItem> dataList,
                             Handler handler) {
        this.activity = activity;
        this.items = dataList;
        if (dataList != null) {
            for (ImageItem each : dataList) {
                // The activity's selection starts empty each time, so the flags do too.
                each.selected = false;
            }
        }
        this.bitmapCache = new BitmapCache();
        this.handler = handler;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid rather than an exception.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell inflates the layout and keeps its three child views in a ViewHolder set as
        // the tag, so a recycled cell skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.item_image_grid, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.isselected);
            holder.label = (TextView) convertView.findViewById(R.id.item_image_grid_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ImageItem item = items.get(position);
        // The tag records which path this cell now shows; imageCallback compares against it, so a
        // slow load started for an earlier item cannot overwrite a recycled view.
        holder.thumbnail.setTag(item.path);
        bitmapCache.loadImage(holder.thumbnail, item.thumbPath,
                item.path, imageCallback);

        // Every bind sets both states explicitly, because a recycled cell may still show the icon
        // and background left by its previous item.
        if (item.selected) {
            holder.selectIcon.setImageResource(R.drawable.icon_data_select);
            holder.label.setBackgroundResource(R.drawable.bgd_relatly_line);
        } else {
            holder.selectIcon.setImageResource(-1);
            holder.label.setBackgroundColor(Color.TRANSPARENT);
        }
        final ViewHolder finalHolder = holder;
        // Each bind attaches a fresh listener that replaces the one for the cell's earlier item,
        // so a tap always acts on the item and position bound last.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = items.get(position).path;
                item.selected = !item.selected;
                if (item.selected == true) {
                    finalHolder.selectIcon.setImageResource(R.drawable.icon_data_select);
                    finalHolder.label.setBackgroundResource(R.drawable.bgd_relatly_line);
                    // Counts only taps made through this adapter. It starts at 0, as no item
                    // arrives selected.
                    selectedCount++;
                    if (listener != null) {
                        listener.onSelectedCountChanged(selectedCount);
                    }
                    selectedPaths.put(path, path);
                    // Message what 0 means selected and 1 means cleared, and obj is the boxed
                    // position; tapping the third cell, for example, sends obj 2.
                    Message message = new Message();
                    message.what = 0x0;
                    message.obj = position;
                    handler.sendMessage(message);
                } else if (item.selected == false) {
                    finalHolder.selectIcon.setImageResource(-1);
                    finalHolder.label.setBackgroundColor(Color.TRANSPARENT);
                    selectedCount--;
                    if (listener != null) {
                        listener.onSelectedCountChanged(selectedCount);
                    }
                    selectedPaths.remove(path);
                    Message message = new Message();
                    message.what = 0x1;
                    message.obj = position;
                    handler.sendMessage(message);
                }

            }
        });

        return convertView;
    }


    class ViewHolder {
        private ImageView thumbnail;
        private TextView label;
        private ImageView selectIcon;
    }

    BitmapCache.OnBitmapLoadedListener imageCallback = new BitmapCache.OnBitmapLoadedListener() {
        @Override
        public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
            // params[0] must equal the tag set in getView, so a bitmap that arrives after the view
            // was rebound to another path is dropped.
            if (imageView != null && bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * Receives the running count after each tap; selecting two items and then clearing one reports
     * 1, 2, then 1.
     */
    public interface SelectionListener {
        void onSelectedCountChanged(int count);
    }
}
