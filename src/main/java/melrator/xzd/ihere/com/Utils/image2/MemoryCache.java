package melrator.xzd.ihere.com.Utils.image2;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class MemoryCache {

	private LruCache<String, Bitmap> cache;

	public MemoryCache() {
		// 获取最大可用内存; the cache takes an eighth of it, so it stays bounded (and within int).
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);

		// maxMemory is in bytes, the same unit bitmapSize returns.
		cache = new LruCache<String, Bitmap>(maxMemory) {

			// 计算每个bitmap占用的大小
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return bitmapSize(key, value);
			}
		};
	}

	protected int bitmapSize(String key, Bitmap value) {

		// Pixel bytes, e.g. 100 × 100 at 4 bytes per pixel gives 400 × 100 = 40000.
		return value.getRowBytes() * value.getHeight();
	}

	public Bitmap get(String url) {
		return cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

}
