package melrator.xzd.ihere.com.View.zxing.decode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Turns the URL-encoded payload of a school QR code back into its text.
 */
public class QrDecoder {

    public static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }
}
