/*
 * Shows one item_curriculum_select_class cell per BanJi, its text the class name, and reads the
 * list it also hands to ListBaseAdapter.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.BanJi;
import melrator.xzd.ihere.com.R;

/**
 * Grid cells with the class names of one teaching evaluation.
 */
public class EvaluationChildAdapter extends ListBaseAdapter {

    /**
     * The same list object given to the superclass; getView reads names from this field.
     */
    List<BanJi> classes;

    public EvaluationChildAdapter(Context context, List<BanJi> classes) {
        super(context, classes);
        this.classes = classes;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated only when not recycled; the name is rebound on every call.
            view = LayoutInflater.from(context).inflate(R.layout.item_curriculum_select_class, null);
        }
        ((TextView) view.findViewById(R.id.name)).setText(classes.get(position).getClass_name());
        return view;
    }
}
