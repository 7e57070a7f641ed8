// Stand-in for Umeng's Xiaomi push channel registrar: there is no vendor service here.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
