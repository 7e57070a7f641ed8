package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Text adapter of a WheelView: each item is inflated from itemResource and its text goes into the
 * TextView itemTextResource (0: the item itself is the TextView). The item at currentItem gets
 * selectedTextSize, the others normalTextSize.
 */
public abstract class AbstractWheelAdapter extends ObserverAdapterBase {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResource;
    protected int itemTextResource;
    protected int currentItem;
    protected int selectedTextSize;
    protected int normalTextSize;
    // The text views made so far; the dialogs resize them around the selected item.
    private ArrayList<View> itemViews = new ArrayList<View>();

    protected AbstractWheelAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
            int selectedTextSize, int normalTextSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentItem = currentItem;
        this.selectedTextSize = selectedTextSize;
        this.normalTextSize = normalTextSize;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = inflater.inflate(itemResource, parent, false);
            itemViews.add(getTextView(convertView));
        }
        TextView textView = getTextView(convertView);
        textView.setText(getItemText(index));
        textView.setTextSize(index == currentItem ? selectedTextSize : normalTextSize);
        return convertView;
    }

    private TextView getTextView(View view) {
        return (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
    }
}
