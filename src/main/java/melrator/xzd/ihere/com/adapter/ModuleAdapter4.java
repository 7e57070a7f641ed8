/*
 * Feeds a grid of Mouble entries, one cell per list element, inflated from layoutm. Cells are
 * reused through a ViewHolder kept in each cell's tag. getView sets the module name and picks the
 * icon source by module type and status. It then stores the module itself as the icon view's tag,
 * so code holding that view can get back the module it shows.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Mouble;
import melrator.xzd.ihere.com.R;

/**
 * Grid of modules with name and icon. h5 modules load their icon from module_logo; all other
 * modules use the drawable from getPicture(), or from getPictures() at status 2.
 */
public class ModuleAdapter4 extends BaseAdapter {
    public boolean editable = false;
    private boolean visible =true;
    private Context context;
    private List<Mouble> modules;
    private Handler handler;
    MyApplication app;

    public ModuleAdapter4(Context context, List<Mouble> modules, Handler handler, boolean editable){
        this.context = context;
        this.modules = modules;
        this.handler = handler;
        this.editable = editable;
        // The application context must be a MyApplication, or this cast throws. Its imageOptions
        // are used when loading remote icons for h5 modules.
        this.app=(MyApplication)context.getApplicationContext();
    }

    public int getCount() {
        return this.modules.size();
    }

    public Object getItem(int position) {
        return this.modules.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Mouble module = this.modules.get(position);
        ViewHolder holder;
        if(convertView == null) {
            holder = new ModuleAdapter4.ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.layoutm, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.dhrxmTV);
            holder.iconView = (ImageView)convertView.findViewById(R.id.imageView1);
            holder.unreadView = (TextView)convertView.findViewById(R.id.unread_msg_number);
            convertView.setTag(holder);
        } else {
            holder = (ModuleAdapter4.ViewHolder)convertView.getTag();
        }

        holder.nameView.setText(module.getModule_name());
        // equals is called on the module type, so it must be non-null. Only the exact string "h5"
        // takes the remote-image path.
        if (module.getModule_type().equals("h5")){
            // The loader singleton is given a default configuration built from this context before
            // displayImage runs, and displayImage needs one. The load itself runs asynchronously
            // into iconView using the options from app.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
            ImageLoader.getInstance().displayImage(module.getModule_logo(), holder.iconView, app.imageOptions);
        }else {
        // For non-h5 modules, status 2 selects the drawable from getPictures(); every other status
        // selects getPicture().
        if (module.getStatus()==2){
            holder.iconView.setImageDrawable(module.getPictures());
        }else {//非h5，iconView显示module.getPicture()
        	 holder.iconView.setImageDrawable(module.getPicture());   
        }
       
        }

        // The tag is set on every bind, so a recycled cell's icon always refers to the module at
        // its current position.
        holder.iconView.setTag(module);
        return convertView;
    }



    static class ViewHolder {
        TextView nameView;
        ImageView iconView;
        TextView unreadView;

        ViewHolder() {
        }
    }

}
