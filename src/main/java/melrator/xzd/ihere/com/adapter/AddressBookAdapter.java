/*
 * Shows a list of Contact2 entries as one text row each, holding the contact's name. The position
 * doubles as the item id. Recycled rows carry a tag holder, so findViewById runs only when a row
 * is first inflated.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.R;

public class AddressBookAdapter extends BaseAdapter{
    Context context8;
    List<Contact2> contacts;

    public AddressBookAdapter(Context context8, List<Contact2> contacts) {
        this.context8 = context8;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        AddressBookHolder holder;
        if(convertView==null){
            holder = new AddressBookHolder();
            // A row is inflated only when there is no recycled view. Its text view is looked up
            // once and kept in the holder through setTag.
            convertView= LayoutInflater.from(context8).inflate(R.layout.meet_gv_jl_item,null);
            holder.nameView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        }else {
            holder = (AddressBookHolder) convertView.getTag();
        }
        holder.nameView.setText(contacts.get(i).getName());
        return convertView;
    }
    /**
     * The holder is stored as the row's tag so that later binds of a recycled row skip the view
     * lookup.
     */
    class AddressBookHolder{
        TextView nameView;
    }
}
