/*
 * Fetches an image over HTTP on a new thread and shows it in an ImageView, falling back to a
 * supplied loading bitmap. On a 200 response the bytes are decoded. The bitmap is posted to the
 * view's UI thread and then stored in the memory cache and the disk cache under the same photoId.
 * A non-200 code or any exception posts the loading bitmap instead.
 */
package melrator.xzd.ihere.com.Utils.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {

	private Handler handler;
	private DiskCache diskCache;
	private MemoryCache memoryCache;

	public ImageDownloader(Handler handler, DiskCache diskCache,
			MemoryCache memoryCache) {
		this.handler = handler;
		this.diskCache = diskCache;
		this.memoryCache = memoryCache;
	}

	/**
	 * @param url
	 *            下载图片的url
	 * @param photoId
	 *            下载图片作为唯一标识的ID
	 * @return 始终为null，图片在子线程中下载后显示
	 */
	public Bitmap download(final String url, Bitmap loadingBitmap,
			final String photoId, Context context, ImageView imgView) {
		// Every call starts a separate thread; there is no pool or queue.
		new Thread(new DownloadTask(url, loadingBitmap, photoId,
				context, imgView)).start();

		// Always null; the image reaches the view asynchronously.
		return null;
	}

	class DownloadTask implements Runnable {
		private String url;
		private Bitmap bitmap;
		private String photoId;
		private Context context;
		private ImageView imgView;

		/**
		 * 
		 * @param url
		 *            下载资源的链接
		 * @param bitmap
		 *            下载失败默认的图标
		 * @param photoId
		 *            下载的标识id
		 * @param context
		 *            使用该DownloadTask的上下文
		 * @param imgView
		 *            下载完成后显示的的ImageView
		 */
		public DownloadTask(String url, Bitmap bitmap, String photoId,
				Context context, ImageView imgView) {
			this.url = url;
			this.bitmap = bitmap;
			this.photoId = photoId;
			this.context = context;
			this.imgView = imgView;
		}

		@Override
		public void run() {

			HttpURLConnection conn = null;
			try {
				URL url2 = new URL(url);
				conn = (HttpURLConnection) url2
						.openConnection();
				// Both connecting and reading give up after 5000 ms, and the catch then shows the
				// loading bitmap.
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.setRequestMethod("GET");
				conn.connect();

				int code = conn.getResponseCode();
				if (200 == code) {
					// 得到输入流
					InputStream inputStream = conn.getInputStream();
					// 获取字节数组
					byte[] getData = readStream(inputStream);
					inputStream.close();

					bitmap = BitmapFactory.decodeByteArray(getData, 0,
							getData.length);
					// 通过View.post在主线程中设置图片
					imgView.post(new ShowBitmapTask(bitmap, imgView));

					// Both caches use the photoId as passed, which ImageLoader has already
					// suffixed with ".png", so later lookups hit.
					memoryCache.put(photoId, bitmap);
					diskCache.save(photoId, bitmap, getData, context);
				} else
					imgView.post(new ShowBitmapTask(bitmap, imgView));

			} catch (Exception e) {
				e.printStackTrace();
				// If the failure happens before decoding, bitmap still holds the loading bitmap,
				// so that is what gets shown.
				imgView.post(new ShowBitmapTask(bitmap, imgView));
			} finally {
				if (conn != null) {
					// Runs on every path so the connection is released even after a failure.
					conn.disconnect();
				}
			}
		}
	}

	class ShowBitmapTask implements Runnable {
		private Bitmap bitmap;
		private ImageView imgView;

		public ShowBitmapTask(Bitmap bitmap, ImageView imgView) {
			this.bitmap = bitmap;
			this.imgView = imgView;
		}

		@Override
		public void run() {
			imgView.setImageBitmap(bitmap);
		}

	}

	/**
	 * 从输入流中获取字节数组
	 * 
	 * @param inputStream
	 * @return 读取到的字节数组，出错时为null
	 */
	public byte[] readStream(InputStream inputStream) {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
			while ((len = inputStream.read(buffer)) != -1) {
				bout.write(buffer, 0, len);
			}
			bout.close();
			byte[] data = bout.toByteArray();
			return data;
		} catch (Exception e) {

		}
		return null;
	}

}
