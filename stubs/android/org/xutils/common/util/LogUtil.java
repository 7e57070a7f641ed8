// Stand-in for xUtils' common.util.LogUtil.
package org.xutils.common.util;

import android.util.Log;

public class LogUtil {
    public static void e(String msg, Throwable tr) {
        // Logs always; xUtils checks debug mode first.
        Log.e("xUtils", String.valueOf(msg), tr);
    }
}
