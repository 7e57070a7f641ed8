/*
 * Keeps at most one pending finish on the main looper. onActivity and onResume restart the
 * five-minute countdown, and onPause and shutdown cancel it.
 */
package melrator.xzd.ihere.com.View.zxing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without a scan while it is in front.
 */
final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    InactivityTimer(Activity activity) {
        finisher = activity::finish;
    }

    void onActivity() {
        // Removing first makes each call restart the countdown instead of adding a second one.
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    void onPause() {
        handler.removeCallbacks(finisher);
    }

    void onResume() {
        onActivity();
    }

    void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
