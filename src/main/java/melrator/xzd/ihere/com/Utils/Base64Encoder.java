package melrator.xzd.ihere.com.Utils;

import android.util.Base64;

/**
 * Base64 text of a byte array, on one line.
 */
public class Base64Encoder {

    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
