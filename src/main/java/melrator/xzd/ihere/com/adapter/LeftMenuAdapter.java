/*
 * Fills side-menu rows with an icon and a title taken from MainLeftMenu items. The row's views are
 * bound into the holder by xUtils annotation injection rather than by findViewById. Count and item
 * lookup are left to ListBaseAdapter.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import melrator.xzd.ihere.com.Bean.MainLeftMenu;
import melrator.xzd.ihere.com.R;

public class LeftMenuAdapter extends ListBaseAdapter{
    Context context9;
    List<MainLeftMenu> menus;
    public LeftMenuAdapter(Context context, List<MainLeftMenu> menus) {
        super(context, menus);
        this.context9 = context;
        this.menus = menus;
    }
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        LeftMenuHolder holder;
        if(convertView==null){
            holder = new LeftMenuHolder();
            convertView = LayoutInflater.from(context9).inflate(R.layout.left_item,null);
            // xUtils sets the holder's @ViewInject fields from the views with those ids inside
            // convertView. This happens only on a fresh inflate; recycled rows reuse the tagged
            // holder.
            x.view().inject(holder,convertView);
            convertView.setTag(holder);
        }else {
            holder = (LeftMenuHolder) convertView.getTag();
        }
        holder.titleView.setText(menus.get(i).getName());
        // getImage is treated as a drawable resource id and applied as the view's background, not
        // as its image source.
        holder.iconView.setBackgroundResource(menus.get(i).getImage());
        return convertView;
    }
    class LeftMenuHolder{
        @ViewInject(value = R.id.image)
        ImageView iconView;
        @ViewInject(value = R.id.text)
        TextView titleView;
    }
}
