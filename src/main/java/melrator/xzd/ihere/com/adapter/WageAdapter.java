/*
 * Binds wage records to a list, one row per record showing its record name. A null list counts as
 * empty, so the list shows nothing instead of failing. Rows are inflated once and reused through a
 * holder stored in the view's tag.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Wage;
import melrator.xzd.ihere.com.R;

public class WageAdapter extends BaseAdapter {

    Context context;
    List<Wage> wages;

    public WageAdapter(Context context,List<Wage> wages){

        this.context = context;
        this.wages = wages;
    }
    @Override
    public int getCount() {
        // A null wages list gives a count of 0, so getItem and getView are never asked to read
        // from it.
        if(wages==null)
            return 0;
        return wages.size();
    }

    @Override
    public Object getItem(int i) {
        return wages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        WageHolder holder;

        if (convertView == null) {

            holder = new WageHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wage, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);

        } else {

            holder = (WageHolder) convertView.getTag();
        }

        // Only the record name is shown, and it is set on every bind so recycled rows are
        // overwritten.
        holder.nameView.setText(wages.get(i).getRecord_name());
        return convertView;
    }

    public class WageHolder{

        TextView nameView;


    }
}
