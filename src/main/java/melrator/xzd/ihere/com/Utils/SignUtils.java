package melrator.xzd.ihere.com.Utils;

import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of a string (UTF-8), used for the push alias and signed portrait URLs.
 */
public class SignUtils {

    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
