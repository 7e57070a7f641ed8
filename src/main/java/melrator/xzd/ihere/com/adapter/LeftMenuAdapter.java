package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.xutils.d_2;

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
            d_2.e().a(holder,convertView);
            convertView.setTag(holder);
        }else {
            holder = (LeftMenuHolder) convertView.getTag();
        }
        holder.titleView.setText(menus.get(i).getName());
        holder.iconView.setBackgroundResource(menus.get(i).getImage());
        return convertView;
    }
    class LeftMenuHolder{
        @org.xutils.g.a.c(a = R.id.image)
        ImageView iconView;
        @org.xutils.g.a.c(a = R.id.text)
        TextView titleView;
    }
}
