/*
 * Finds views by id in the view or activity it was built with, searching under a parent view first
 * when the ViewInfo names one.
 */
package org.xutils.view;

import android.app.Activity;
import android.view.View;

final class ViewFinder {

    private View view;
    private Activity activity;

    public ViewFinder(View view) {
        this.view = view;
    }

    public ViewFinder(Activity activity) {
        this.activity = activity;
    }

    public View findViewById(int id) {
        if (view != null) {
            return view.findViewById(id);
        } else if (activity != null) {
            return activity.findViewById(id);
        }
        return null;
    }

    public View findViewByInfo(ViewInfo info) {
        return findViewById(info.value, info.parentId);
    }

    public View findViewById(int viewId, int parentId) {
        View parent = null;
        // A parentId of 0 or below means no parent; a parentId that finds no view falls back to
        // searching the whole root for viewId.
        if (parentId > 0) {
            parent = findViewById(parentId);
        }
        return parent != null ? parent.findViewById(viewId) : findViewById(viewId);
    }
}
