/*
 * Fills a list with Contact2 rows, reusing inflated rows through a ViewHolder kept in each row's
 * tag. For each row it compares the name's initial with the previous row's initial to decide
 * whether the letter header shows, so the list must already be ordered by initial or one letter
 * would head several separate runs. getPositionForSection scans the same initials to find where a
 * letter starts.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.adapter.ContactListAdapter;

/**
 * Contacts sorted by initial, with a letter header where the initial changes. Mode "2" is a plain
 * list; any other mode also shows each contact's checked mark.
 */
public class ContactAdapter extends BaseAdapter {

    Context context;
    /**
     * Kept by reference rather than copied, so changes made elsewhere to these Contact2 objects
     * show up after notifyDataSetChanged.
     */
    List<Contact2> contacts;
    /**
     * Read again for every row, so one mode applies to the whole list.
     */
    String mode;

    public ContactAdapter(Context context, List<Contact2> contacts, String mode) {
        this.context = context;
        this.contacts = contacts;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes whenever rows are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its three views looked up; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.name = (TextView) convertView.findViewById(R.id.title);
            holder.check = (TextView) convertView.findViewById(R.id.tvischeck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String initial = ContactListAdapter.getInitial(contacts.get(position).getName());
        // Example: for initials A, A, B the header shows on rows 0 and 2 and is hidden on row 1;
        // GONE rather than INVISIBLE also removes the space it takes.
        if (position == 0 || !initial.equals(ContactListAdapter.getInitial(contacts.get(position - 1).getName()))) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(initial);
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        holder.name.setText(contacts.get(position).getName());
        if (mode.equals("2")) {
            holder.check.setVisibility(View.GONE);
        } else {
            holder.check.setVisibility(View.VISIBLE);
            // A checked value of "1" draws pitch_ona; any other value, "0" included, draws
            // pitch_offa.
            holder.check.setBackgroundResource(contacts.get(position).getChecked().equals("1") ? R.drawable.pitch_ona : R.drawable.pitch_offa);
        }
        return convertView;
    }

    /**
     * One more than the first position whose initial is the given letter (callers select
     * position - 1), or -1 when no contact has it.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            // The first char of the initial is compared with section as a character code, so
            // section holds a letter such as 'B'.
            if (ContactListAdapter.getInitial(contacts.get(i).getName()).charAt(0) == section) {
                return i + 1;
            }
        }
        return -1;
    }

    class ViewHolder {
        TextView catalog;
        TextView name;
        TextView check;
    }
}
