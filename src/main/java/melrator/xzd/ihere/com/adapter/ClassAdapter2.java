/*
 * Binds a list of classes to rows that show each class number. A selected class gets a highlighted
 * background and white text; an unselected one gets a gray background and black text. Count, item
 * lookup and ids come from ListBaseAdapter, which is given the same list.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.R;

public class ClassAdapter2 extends ListBaseAdapter {

    Context context20;
    List<Classes> classes;

    public ClassAdapter2(Context context, List<Classes> classes) {

        super(context, classes);
        this.context20 = context;
        // Kept alongside the base class field; when a non-null list is passed, both fields refer
        // to the same list.
        this.classes = classes;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ClassHolder holder;

        if (convertView == null) {

            holder = new ClassHolder();

            convertView = LayoutInflater.from(context20).inflate(R.layout.item_moral_education_appraisal_childr, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);

        } else {

            holder = (ClassHolder) convertView.getTag();
        }

        holder.nameView.setText(classes.get(position).getClass_no());

        // Both branches set the background and the text color, so a recycled row never keeps the
        // look of the class it showed before.
        if (classes.get(position).isSelect()) {

            holder.nameView.setBackgroundResource(R.drawable.text_bg_origh);
            holder.nameView.setTextColor(Color.parseColor("#ffffff"));

        } else {

            holder.nameView.setBackgroundResource(R.drawable.text_bg_gray);
            holder.nameView.setTextColor(Color.parseColor("#000000"));

        }


        return convertView;
    }

    class ClassHolder {

        TextView nameView;

    }


}
