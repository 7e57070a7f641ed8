/*
 * Loads the file at path as a down-sampled Bitmap, copies its ARGB pixels into a zxing luminance
 * source and decodes them with the try-harder and UTF-8 hints. The listener is called on whatever
 * thread runs this. It gets onFail for a null path, an unreadable file or no code found.
 */
package melrator.xzd.ihere.com.View.zxing.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR or bar code from an image file with zxing and reports it to the listener.
 */
public class ImageDecoder implements Runnable {

    private final String path;
    private final DecodeListener listener;

    public ImageDecoder(String path, DecodeListener listener) {
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (path == null) {
            listener.onFail();
            return;
        }
        // Large photos are sampled down to about 1000 pixels a side before decoding.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example: 4000 × 3000 gives 4000 / 1000 = 4, which decodes to about 1000 × 750; an image
        // under 2000 on its longest side stays at 1. For an unreadable file the bounds come back
        // as -1, the sample size is 1, and the next decode returns null.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1000);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            listener.onFail();
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            listener.onSuccess(new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints));
        } catch (ReaderException e) {
            listener.onFail();
        }
    }
}
