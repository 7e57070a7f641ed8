/*
 * Shows contacts as name chips from item_personnel, styled by a mode string fixed at construction.
 * Mode "0" gives every chip the g_orangehui background with orangea text. Mode "1" styles each
 * chip by its own checked flag. Any other mode uses text_bg_gray with black text.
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

public class PersonnelAdapter extends BaseAdapter {
    Context context;
    List<Contact2> contacts;
    String mode;

    public PersonnelAdapter(Context context, List<Contact2>contacts, String mode) {
        this.context = context;
        this.contacts = contacts;
        this.mode = mode;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_personnel,null);
            holder.nameText= (TextView) view.findViewById(R.id.name);
            view.setTag(holder);
        }else {
            holder= (ViewHolder) view.getTag();
        }
        holder.nameText.setText(contacts.get(i).getName());
        // equals is called on mode, so it must be non-null. Every branch sets both the background
        // and the text colour, so a recycled chip never keeps the style of the row it last showed.
        if (mode.equals("0")){
            holder.nameText.setBackgroundResource(R.drawable.g_orangehui);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.orangea));
        } else if (mode.equals("1")){
            // In mode "1", a checked value of exactly "0" gives text_bg_origh with white text. Any
            // other value gives text_bg_gray with black text, and a null value would throw here.
            if (contacts.get(i).getChecked().equals("0")){
                holder.nameText.setBackgroundResource(R.drawable.text_bg_origh);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
            }else{
                holder.nameText.setBackgroundResource(R.drawable.text_bg_gray);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            }
        }else{
            holder.nameText.setBackgroundResource(R.drawable.text_bg_gray);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
        }
        return view;
    }

    class ViewHolder{
        TextView nameText;
    }
}
