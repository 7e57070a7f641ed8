// Stand-in for Umeng's Meizu push channel registrar: there is no vendor service here.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
