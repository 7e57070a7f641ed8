/*
 * Shows an image in an ImageView by checking, in order, an in-memory LRU cache, then the SQLite
 * cache, then the network. The first two paths set the bitmap at once and return. The network path
 * hands off to ImageDownloader, which fills both caches for the next call.
 */
package melrator.xzd.ihere.com.Utils.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageLoader {

	DiskCache diskCache = new DiskCache();
	private MemoryCache memoryCache = new MemoryCache();

	private ImageDownloader downloader = new ImageDownloader(null ,diskCache,
			memoryCache);

	public void display(ImageView imgView, String url,Bitmap loadingBitmap,String photoId ,Context context) {
			try {
				// Caches are keyed by id plus ".png"; id "42" is looked up as "42.png".
				photoId += ".png";
				Bitmap bitmap = memoryCache.get(photoId);
				if (bitmap != null) {
					// 从内存中取到该bitmap，直接显示并return
					imgView.setImageBitmap(bitmap);

					return;
				}
				// 从数据库缓存中取到该bitmap，直接显示并return
				bitmap = diskCache.load(photoId, context);
				if (bitmap != null) {
					imgView.setImageBitmap(bitmap);
					return;
				}
				// 从网络中去取该bitmap，在子线程中执行
				downloader.download(url, loadingBitmap, photoId ,context, imgView);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception here falls back to showing the loading bitmap.
				imgView.setImageBitmap(loadingBitmap);
			}

	}

}
