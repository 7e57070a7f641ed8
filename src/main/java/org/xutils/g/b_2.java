package org.xutils.g;

import android.app.Activity;
import android.view.View;

/**
 * Looks views up under either a root View or an Activity. Each constructor sets only one of the
 * two fields.
 */
final class b_2 {

    private View a;
    private Activity b;

    public b_2(View view) {
        this.a = view;
    }

    public b_2(Activity activity) {
        this.b = activity;
    }

    public View a(int id) {
        if (a != null) {
            return a.findViewById(id);
        } else if (b != null) {
            return b.findViewById(id);
        }
        return null;
    }

    public View a(c info) {
        return a(info.a, info.b);
    }

    public View a(int viewId, int parentId) {
        View parent = null;
        if (parentId > 0) {
            parent = a(parentId);
        }
        // If parentId is not positive, or the parent is not found, the search falls back to the
        // root.
        return parent != null ? parent.findViewById(viewId) : a(viewId);
    }
}
