/*
 * Base for list adapters backed by a List. It holds the context and the items and supplies the
 * count, item lookup and position-based ids, leaving getView to subclasses.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBaseAdapter<E> extends BaseAdapter {

    protected Context context;
    protected List<E> items = new ArrayList<E>();

    public ListBaseAdapter(Context context) {

        this.context = context;

    }

    public ListBaseAdapter(Context context, List<E> items) {

        this.context = context;

        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        if (items != null) {

            this.items = items;

        } else {

            this.items = new ArrayList<E>();

        }

    }

    @Override
    public int getCount() {

        if (items == null) {

            return 0;
        }

        return items.size();

    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are simply positions.
        return position;
    }

}
