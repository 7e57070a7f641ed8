/*
 * Holds the adapter and selected position that subclasses set directly. Listeners hear of a change
 * only when a subclass calls fireSelectionChanged.
 */
package melrator.xzd.ihere.com.View.SelectCity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view group whose children come from an adapter, with one selected position that it reports to
 * its OnItemSelectedListener.
 */
public abstract class WheelAdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(WheelAdapterView<?> parent);
    }

    protected T adapter;
    protected int selectedPosition;
    private OnItemSelectedListener onItemSelectedListener;

    public WheelAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    protected void fireSelectionChanged() {
        if (onItemSelectedListener == null) {
            return;
        }
        // A missing or empty adapter is reported as nothing selected. Otherwise the child at the
        // selected position is passed, so children must be indexed like the adapter's items.
        if (adapter == null || adapter.getCount() == 0) {
            onItemSelectedListener.onNothingSelected(this);
        } else {
            onItemSelectedListener.onItemSelected(this, getChildAt(selectedPosition), selectedPosition,
                    adapter.getItemId(selectedPosition));
        }
    }
}
