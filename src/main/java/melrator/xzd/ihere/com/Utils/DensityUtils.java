package melrator.xzd.ihere.com.Utils;

import android.content.Context;

/**
 * dp to pixels for the screen's density.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
