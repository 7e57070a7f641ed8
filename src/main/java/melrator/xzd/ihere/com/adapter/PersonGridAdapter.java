/*
 * Fills a grid with one faqiitem cell per HomeSchoolPerson, its txtName showing the student name.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.HomeSchoolPerson;
import melrator.xzd.ihere.com.R;

/**
 * Grid of the students whose guardians are listed, one name per cell.
 */
public class PersonGridAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference and read on every bind.
     */
    List<HomeSchoolPerson> persons;

    public PersonGridAdapter(Context context, List<HomeSchoolPerson> persons) {
        this.context = context;
        this.persons = persons;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled cell is offered; the name is rebound on every call.
            convertView = LayoutInflater.from(context).inflate(R.layout.faqiitem, null);
        }
        ((TextView) convertView.findViewById(R.id.txtName)).setText(persons.get(position).getStudent_name());
        return convertView;
    }
}
