/*
 * Loads bitmaps for ImageViews through a map from key to SoftReference. loadImage uses the file
 * path as the key when one is given and otherwise the url, and it decodes on a new thread only
 * when the map has no live entry. The worker thread tries the file as it is, falls back to
 * decodeFileScaled on the url, and substitutes TestPicActivity.placeholderBitmap when neither
 * gives a bitmap. It then stores the result under the key and posts the listener callback through
 * handler. decodeFileScaled and compressBitmap are static: the first shrinks by sample size, then
 * hands the result to the second to shrink by JPEG quality.
 */
package melrator.xzd.ihere.com.Utils.File;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache extends Activity {

	/**
	 * Called with the view, the bitmap and, as the single extra argument, the url that was passed
	 * to loadImage.
	 */
	public interface OnBitmapLoadedListener {

		public void onBitmapLoaded(ImageView imageView, final Bitmap bitmap, Object... args);

	}

	/**
	 * Bound to the thread that constructs this object; worker results reach the listener through
	 * it.
	 */
	public Handler handler = new Handler();

	public final String tag = getClass().getSimpleName();

	// 软引用缓存
	private HashMap<String, SoftReference<Bitmap>> softCache //
	= new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Synchronized together with the lookup block in loadImage, because puts arrive from worker
	 * threads. Empty keys and null bitmaps are not stored.
	 */
	public synchronized void cacheBitmap(String key, Bitmap bitmap) {
		if (TextUtils.isEmpty(key) || bitmap == null)
			return;
		softCache.put(key, new SoftReference<Bitmap>(bitmap));
	}

	public void loadImage(final ImageView imageView, String filePath, String url, final OnBitmapLoadedListener listener) {

		if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(url)) {
			return;
		}

		final boolean useFile;

		final String cacheKey;

		if (!TextUtils.isEmpty(filePath)) {
			// 使用文件绘制，失败则缩放解码第二个路径
			useFile = true;
			cacheKey = filePath;
		} else if (!TextUtils.isEmpty(url)) {
			// 只缩放解码第二个路径
			useFile = false;
			cacheKey = url;
		} else {
			// 都没有就不进行绘制
			return;
		}

		// 尝试获取本地缓存位图
		final SoftReference<Bitmap> ref;
		// The garbage collector may clear a SoftReference under memory pressure, so a found entry
		// still needs the null check on get().
		synchronized (this) {
			ref = softCache.get(cacheKey);
		}
		if (ref != null) {
			final Bitmap bitmap = ref.get();
			if (bitmap != null) {

				if (listener != null) {
					listener.onBitmapLoaded(imageView, bitmap, url);
				}

				imageView.setImageBitmap(bitmap);

				return;
			}
		}

		// 先进行简单的处理，清空原有的位图
		imageView.setImageBitmap(null);

		// 异步解码位图
		new Thread() {

			Bitmap bitmap;

			@Override
			public void run() {

				try {
					if (useFile) {
						// 尝试从文件中读取位图
						bitmap = BitmapFactory.decodeFile(filePath);
						if (bitmap == null) {
							// 回退到缩放解码第二个路径
							bitmap = decodeFileScaled(url);
						}
					} else {
						// 缩放解码
						bitmap = decodeFileScaled(url);
					}
				} catch (Exception e) {
				}

				if (bitmap == null) {
					// An exception in either decode leaves bitmap null, so a failed load caches
					// the placeholder under its key and later calls hit it without decoding again.
					bitmap = TestPicActivity.placeholderBitmap;
				}

				// 缓存位图
				cacheBitmap(cacheKey, bitmap);

				// On a miss the view is not set here. Showing the bitmap is left to the listener,
				// and with no listener the view stays cleared.
				if (listener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 在主线程回调展示位图
							listener.onBitmapLoaded(imageView, bitmap, url);
						}
					});
				}

			};

		}.start();

	}

	public static Bitmap decodeFileScaled(String filePath) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 查看参数的内容，并不是解码Bitmap
		// 解码Bitmpa时，可以只解码Bitmap的尺寸（宽/高）
		opts.inJustDecodeBounds = true;

		// 先把图片查看一下内容
		BitmapFactory.decodeFile(filePath, opts);

		// 之后进行真正的解码
		opts.inJustDecodeBounds = false;

		float pixThreshold0, pixThreshold1;
		pixThreshold0 = 480f;
		pixThreshold1 = 800f;

		int opts_inSampleSize = 1;

		int outWidth = opts.outWidth, outHeight = opts.outHeight;
		// Example: 1920x1080 gives 1920/480 = 4, and 1080x2400 gives 2400/800 = 3. A square image
		// is sampled by its width. An unreadable file leaves both sizes at -1, so the size stays 1.
		if (outWidth >= outHeight && outWidth > pixThreshold0) {
			opts_inSampleSize = (int) (opts.outWidth / pixThreshold0);
		} else if (outWidth < outHeight && outHeight > pixThreshold1) {
			opts_inSampleSize = (int) (opts.outHeight / pixThreshold1);
		} else {
			opts_inSampleSize = 1;
		}
		// inSampleSize是一个Int型的值，用来设置图片宽高的缩小倍数。如果值是2，那么该图片的长宽都
		// 将缩小一半
		opts.inSampleSize = opts_inSampleSize > 0 ? opts_inSampleSize : 1;
		// opts still carries the bounds read above plus the sample size. For example, a 1920x1080
		// image with size 4 decodes to 480x270.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		// 高分辨率图片进行质量压缩
		if(bitmap != null) {
			bitmap = compressBitmap(bitmap);
		}
		return bitmap;

	}

	/**
	 * Encodes at quality 100. While the output is over 100 KB by integer division (101 KB and up),
	 * it re-encodes at 90, 80 and so on down to 0, at most ten more passes. It then decodes the
	 * last output into a new bitmap.
	 */
	public static Bitmap compressBitmap(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 90;
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

}
