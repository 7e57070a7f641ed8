/*
 * Lists classes by name for selection, reusing recycled rows through a holder kept in each view's
 * tag.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.R;

public class SelectClassAdapter extends ListBaseAdapter {

    Context context3;
    List<Classes> classes;

    public SelectClassAdapter(Context context3, List<Classes> classes) {
        super(context3,classes);
        this.context3 = context3;
        this.classes = classes;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ClassHolder classHolder;
        // Inflates and tags a holder only for a new row; a recycled row gets its holder back from
        // the tag.
        if (view == null) {
            classHolder = new ClassHolder();
            view = LayoutInflater.from(context3).inflate(R.layout.item_curriculum_select_class, null);
            classHolder.nameView = (TextView) view.findViewById(R.id.name);
            view.setTag(classHolder);
        } else {
            classHolder = (ClassHolder) view.getTag();
        }
        // The name is set on every bind, so a recycled row never shows the previous class.
        classHolder.nameView.setText(classes.get(position).getClass_name());
        return view;
    }

    class ClassHolder {
        TextView nameView;
    }

}
