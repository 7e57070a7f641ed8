/*
 * Shows each Classes entry as a row of the item_three_rate_query layout labelled with its class
 * name. The context and list also go to ListBaseAdapter, and getView reuses recycled rows through
 * a ViewHolder kept in the view's tag.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.R;

public class ClassAdapter extends ListBaseAdapter {
    Context context;
    /**
     * getView reads class names from this list by position; it is the same list handed to the
     * superclass.
     */
    List<Classes> classList;
    public ClassAdapter(Context context, List<Classes> classList) {
        super(context, classList);
        this.context = context;
        this.classList = classList;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views are looked up only once, and the holder is
        // stored in the tag so recycled rows skip findViewById.
        if (view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_three_rate_query,null);
            viewHolder.iconView = view.findViewById(R.id.icon_img);
            viewHolder.contentText = view.findViewById(R.id.content_text);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.contentText.setText(classList.get(i).getClass_name());
        return view;
    }

    class ViewHolder{
        ImageView iconView;
        TextView contentText;
    }
}
