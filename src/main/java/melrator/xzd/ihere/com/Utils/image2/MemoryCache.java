package melrator.xzd.ihere.com.Utils.image2;

import android.graphics.Bitmap;
import android.support.v4.e.g;

public class MemoryCache {

	private g<String, Bitmap> cache;

	public MemoryCache() {
		// 获取最大可用内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();

		// maxMemory is in bytes, the same unit bitmapSize returns.
		cache = new g<String, Bitmap>(maxMemory) {

			// 计算每个bitmap占用的大小
			@Override
			protected int b(String key, Bitmap value) {
				return bitmapSize(key, value);
			}
		};
	}

	protected int bitmapSize(String key, Bitmap value) {

		// Pixel bytes, e.g. 100 × 100 at 4 bytes per pixel gives 400 × 100 = 40000.
		return value.getRowBytes() * value.getHeight();
	}

	public Bitmap get(String url) {
		return cache.a(url);
	}

	public void put(String url, Bitmap bitmap) {
		cache.a(url, bitmap);
	}

}
