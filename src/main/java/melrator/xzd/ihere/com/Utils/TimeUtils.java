package melrator.xzd.ihere.com.Utils;

/**
 * The current time as epoch seconds in text.
 */
public class TimeUtils {

    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
