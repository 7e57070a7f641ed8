/*
 * Binds each Mouble to module_list_item, showing its name and icon. The icon comes from one of two
 * sources: an "h5" module's logo is loaded by URL through Universal Image Loader, and any other
 * module uses one of two drawables held on the bean, chosen by its status.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Mouble;
import melrator.xzd.ihere.com.R;

/**
 * The modules of one group as a list (ModuleAdapter2's list mode): icon and name, with the same
 * icons as the grid.
 */
public class ModuleListAdapter extends ListBaseAdapter<Mouble> {

    public ModuleListAdapter(Context context, List<Mouble> modules) {
        super(context, modules);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated against parent without attaching, so the list's layout params apply.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.module_list_item, parent, false);
        }
        Mouble mouble = items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.module_icon);
        ((TextView) convertView.findViewById(R.id.module_name)).setText(mouble.getModule_name());
        // getModule_type() is called on directly, so every module needs a non-null type.
        if (mouble.getModule_type().equals("h5")) {
            // The loader is a singleton that must be initialised before displayImage; this sets a
            // default configuration once, only if nothing has yet.
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
            }
            ImageLoader.getInstance().displayImage(mouble.getModule_logo(), icon,
                    ((MyApplication) context.getApplicationContext()).imageOptions);
        } else {
            // A status of 1 selects getPicture(); any other status selects getPictures().
            icon.setImageDrawable(mouble.getStatus() == 1 ? mouble.getPicture() : mouble.getPictures());
        }
        return convertView;
    }
}
