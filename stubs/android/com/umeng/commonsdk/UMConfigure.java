// Stand-in for Umeng's common SDK configuration: keeps the settings, talks to no service.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    static boolean logEnabled;
    static String appKey;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        appKey = appkey;
    }
}
