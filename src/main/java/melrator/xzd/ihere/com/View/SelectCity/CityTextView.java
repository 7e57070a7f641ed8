package melrator.xzd.ihere.com.View.SelectCity;

import android.content.Context;
import android.widget.TextView;

/**
 * One name row of the address wheels.
 */
public class CityTextView extends TextView {

    public CityTextView(Context context) {
        super(context);
    }
}
