/*
 * Binds a list of Classes to rows that show only each class's number. Count and item lookup are
 * left to ListBaseAdapter, which gets the same list in the constructor. GradeExpandableAdapter
 * uses it to fill the class grid inside each grade.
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

/**
 * 道德评价
 */
public class ClassListAdapter2 extends ListBaseAdapter {
    Context context11;
    List<Classes> classes;

    public ClassListAdapter2(Context context, List<Classes> classes) {
        // The same list goes to the superclass and into the classes field. The row text read from
        // this field lines up with the superclass's items only while both refer to that one list.
        super(context, classes);
        this.context11 = context;
        this.classes = classes;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ClassHolder holder;
        if(convertView==null){
            holder = new ClassHolder();
            convertView = LayoutInflater.from(context11).inflate(R.layout.item_moral_education_appraisal_childr,null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }else {
            holder = (ClassHolder) convertView.getTag();
        }
        // The row shows only getClass_no; no other field of the class is displayed.
        holder.nameView.setText(classes.get(i).getClass_no());
        return convertView;
    }

    class ClassHolder{
        TextView nameView;
    }
}
