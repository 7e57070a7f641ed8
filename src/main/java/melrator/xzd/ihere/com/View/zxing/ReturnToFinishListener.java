/*
 * Finishes the given activity both when the dialog is cancelled and when any of its buttons is
 * clicked; the button index is ignored.
 */
package melrator.xzd.ihere.com.View.zxing;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the scanner when its camera error dialog is confirmed or cancelled.
 */
final class ReturnToFinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity activityToFinish;

    ReturnToFinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activityToFinish.finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activityToFinish.finish();
    }
}
