// Stand-in for xUtils' ViewInjector interface (obfuscated name c_2); org.xutils.g.d implements it.
package org.xutils;

import android.app.Activity;
import android.view.View;

public interface c_2 {
    /** inject(Activity) */
    void a(Activity activity);

    /** inject(Object handler, View view) */
    void a(Object handler, View view);
}
