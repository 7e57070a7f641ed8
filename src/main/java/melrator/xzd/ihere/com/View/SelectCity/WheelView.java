package melrator.xzd.ihere.com.View.SelectCity;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picker wheel of the address popup; with scroll cycle on, moving past either end wraps round.
 */
public class WheelView extends CityPickerView {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollCycle(boolean cycle) {
        scrollCycle = cycle;
    }
}
