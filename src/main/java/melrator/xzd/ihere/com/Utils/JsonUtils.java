/*
 * Wraps org.json getters so that failures return a fallback instead of throwing: "" for strings,
 * -1 for int and long, and a new empty object or array for nested values. Each error is only
 * printed.
 */
package melrator.xzd.ihere.com.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * 字符串解析
     */
    public static String optString(JSONObject json, String msg) {
        String ret = "";
        try {
            // Covers both a missing key and a null json argument, since either throws inside the
            // try.
            ret = json.getString(msg);
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    /**
     * 数字解析
     */
    public static int optInt(JSONObject json, String msg) {
        // A stored -1 cannot be told apart from a failed read.
        int ret = -1;
        try {
            ret = json.getInt(msg);
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    /**
     * 长整数解析
     */
    public static long getLong(JSONObject json, String msg) {
        long ret = -1;
        try {
            ret = json.getLong(msg);
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    /**
     * 集合解析
     */
    public static JSONObject optJsonObject(JSONObject json, String msg) {
        JSONObject ret = null;
        try {
            // An empty object is returned instead of null, so callers can chain further reads
            // without null checks.
            ret = json.getJSONObject(msg);
        } catch (Exception e) {
            e.printStackTrace();
            ret = new JSONObject();
        }
        return ret;
    }

    /**
     * 列表解析
     */
    public static JSONArray optJsonArray(JSONObject json, String msg) {
        JSONArray ret = null;
        try {
            ret = json.getJSONArray(msg);
        } catch (Exception e) {
            e.printStackTrace();
            ret = new JSONArray();
        }
        return ret;
    }
}
