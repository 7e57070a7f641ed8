// Stand-in for xUtils' ViewInjector interface; org.xutils.view.ViewInjectorImpl implements it.
package org.xutils;

import android.app.Activity;
import android.view.View;

public interface ViewInjector {
    void inject(Activity activity);

    void inject(Object handler, View view);
}
