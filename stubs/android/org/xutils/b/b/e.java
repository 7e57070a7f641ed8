// Stand-in for xUtils' common.util.LogUtil (obfuscated name b.b.e).
package org.xutils.b.b;

import android.util.Log;

public class e {
    /** e(String, Throwable) */
    public static void b(String msg, Throwable tr) {
        Log.e("xUtils", String.valueOf(msg), tr);
    }
}
