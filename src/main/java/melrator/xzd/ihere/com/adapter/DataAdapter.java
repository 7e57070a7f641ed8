/*
 * Declares what a data source must supply to a view that draws indexed items: each item's view,
 * the item count, a drop-down view and observer registration for data changes.
 */
package melrator.xzd.ihere.com.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface DataAdapter {

    View getItemView(int index, View convertView, ViewGroup parent);

    int getItemsCount();

    View getDropDownItemView(View convertView, ViewGroup parent);

    void registerObserver(DataSetObserver observer);


    void unregisterObserver(DataSetObserver observer);

}
