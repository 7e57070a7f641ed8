/*
 * Shows a grid of photo thumbnails for a caller-supplied list of ImageItem, each with a delete
 * button that may be hidden. getView chooses a loader from the path: paths starting with "http" go
 * to ImageLoader with a placeholder, and all others go to BitmapCache with a callback that checks
 * the view's tag. The mode string controls the delete button. A delete tap only posts the position
 * to the caller's Handler, so whoever handles the message must change the list.
 */
package melrator.xzd.ihere.com.Utils.SelectImage;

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

public class PhotoThumbAdapter extends BaseAdapter {

	Context context;

	List<ImageItem> items;
	private ImageLoader downloader;
	BitmapCache bitmapCache;

	Handler handler;
	/**
	 * "1" hides the delete button on every cell; any other value shows it.
	 */
	String mode;

	public PhotoThumbAdapter(Context ctx, List<ImageItem> items, String mode, Handler handler) {
		this.context = ctx;
		this.items = items;
		this.mode = mode;
		this.handler = handler;
		downloader = new ImageLoader();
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
		ThumbHolder holder;
		if (convertView == null) {
			holder = new ThumbHolder();
			/** 产生界面 */
			convertView = LayoutInflater.from(context).inflate(R.layout.item_apply_gv, null);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.delet);
			convertView.setTag(holder);
		} else {
			holder = (ThumbHolder) convertView.getTag();
		}
		if (mode.equals("1")) {
			holder.deleteButton.setVisibility(View.GONE);
		} else {
			holder.deleteButton.setVisibility(View.VISIBLE);
		}
		// Each bind tags the thumbnail with its path. callbackFor compares against this tag, so
		// loads that finish after the view is recycled are ignored.
		holder.thumbnail.setTag(items.get(position).getPath());
		// Sends what 0 with the position as obj; deleting the first cell, for example, sends obj
		// 0. The adapter does not remove the item itself.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 0x0;
				message.obj = position;
				handler.sendMessage(message);
			}
		});
		// Only a path longer than four characters is tested for the remote prefix. A bare "http"
		// or a shorter local path goes straight to BitmapCache. Because only the first four
		// characters are compared, "https" addresses also count as remote.
		if (items.get(position).getPath().length()>4) {
			if (items.get(position).getPath().substring(0, 4).equals("http")) {
				// The picture drawable, decoded again on each bind, is passed as the placeholder
				// bitmap.
				downloader.display(
						holder.thumbnail,
						items.get(position).getPath(),
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.picture), items.get(position).getPath(), context);

			} else {
				bitmapCache.loadImage(holder.thumbnail,
						items.get(position).thumbPath, items.get(position).path,
						callbackFor(items.get(position).getPath()));

			}
		}else {
			bitmapCache.loadImage(holder.thumbnail,
					items.get(position).thumbPath, items.get(position).path,
					callbackFor(items.get(position).getPath()));
		}


		return convertView;
	}

	/**
	 * Sets the bitmap without a tag check. In this adapter it is reached only through callbackFor,
	 * which makes that check first.
	 */
	BitmapCache.OnBitmapLoadedListener imageCallback = new BitmapCache.OnBitmapLoadedListener() {
		@Override
		public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	private BitmapCache.OnBitmapLoadedListener callbackFor(final String path) {
		return new BitmapCache.OnBitmapLoadedListener() {
			@Override
			public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
				// Skip results for a view that has since been bound to another item.
				if (imageView != null && path != null && path.equals(imageView.getTag())) {
					imageCallback.onBitmapLoaded(imageView, bitmap, params);
				}
			}
		};
	}

	class ThumbHolder {
		ImageView thumbnail;
		ImageView deleteButton;
	}

}
