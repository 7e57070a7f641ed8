/*
 * encodeDrawable and decodePicture are inverses through Base64 with NO_WRAP on both sides, so the
 * text carries no line breaks.
 */
package melrator.xzd.ihere.com.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import melrator.xzd.ihere.com.Application.MyApplication;

/**
 * A module picture as Base64 PNG text (the form the favourites table keeps) and back.
 */
public class ImageUtils {

    public static String encodeDrawable(Drawable drawable) {
        if (drawable == null) {
            // Null encodes to the empty string, and decodePicture turns empty text back into null,
            // so a missing picture round-trips.
            return "";
        }
        // Drawables without an intrinsic size report -1, so each side is at least 1 for
        // createBitmap.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Drawable decodePicture(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
        // Bytes that are not an image give a null bitmap and so a null drawable.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap == null ? null : new BitmapDrawable(MyApplication.getAppInstance().getResources(), bitmap);
    }
}
