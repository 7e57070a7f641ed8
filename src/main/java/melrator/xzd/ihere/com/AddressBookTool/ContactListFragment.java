/*
 * Builds the person tab by copying users into shown, keeping the first entry for each id, then
 * sorting shown by name initial and handing it to a ContactAdapter. shown and users hold the same
 * Contact2 objects, so a flag flipped through one list is seen through the other. A tap flips the
 * flag, copies it to every users entry with that id through updateContact, and only then posts the
 * message.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.adapter.ContactListAdapter;

/**
 * The person tab of AddressBookAct: every teacher once, by initial. Outside flag "2" a tap toggles
 * the teacher (in every department that holds them) and posts what 1 with the Contact2.
 */
@SuppressLint("ValidFragment")
public class ContactListFragment extends Fragment {
    List<Contact2> users;
    /**
     * The list the adapter draws, so a click position is an index into this list and not into
     * users.
     */
    List<Contact2> shown = new ArrayList<>();
    Handler handler;
    String flag;
    /**
     * Null until onCreateView runs, which is why updateContact and setUserVisibleHint check it
     * first.
     */
    ContactAdapter adapter;

    public ContactListFragment(List<Contact2> users, Handler handler, String flag) {
        this.users = users;
        this.handler = handler;
        this.flag = flag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.contact_list_fragment, null);
        ListView listView = (ListView) root.findViewById(R.id.list);
        // Cleared because onCreateView runs again whenever the view is recreated, and without this
        // the entries would be appended a second time.
        shown.clear();
        for (Contact2 user : users) {
            boolean found = false;
            // Keeps the first entry for each id and skips later ones; the scan covers all of shown
            // for each user, so the cost grows with the square of the list size.
            for (Contact2 s : shown) {
                found |= s.getId().equals(user.getId());
            }
            if (!found) {
                shown.add(user);
            }
        }
        // Collections.sort is stable, so contacts with the same initial keep their order from
        // users and stay next to each other, which the adapter's header logic needs.
        Collections.sort(shown, new Comparator<Contact2>() {
            @Override
            public int compare(Contact2 a, Contact2 b) {
                return ContactListAdapter.getInitial(a.getName()).compareTo(ContactListAdapter.getInitial(b.getName()));
            }
        });
        adapter = new ContactAdapter(getActivity(), shown, flag);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With flag "2" the list is read-only: a tap changes nothing and posts nothing.
                if (flag.equals("2")) {
                    return;
                }
                Contact2 contact = shown.get(position);
                // "1" becomes "0", and any other value becomes "1".
                contact.setChecked(contact.getChecked().equals("1") ? "0" : "1");
                // Runs before the message is built, so every users entry with this id already
                // carries the new flag when the message is posted.
                updateContact(contact);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = contact;
                handler.sendMessage(msg);
            }
        });
        return root;
    }

    /**
     * Gives every entry with this contact's id its checked state.
     */
    public void updateContact(Contact2 contact) {
        // Walks users rather than shown, so the entries dropped as duplicates get the flag too;
        // the tapped contact itself matches and is set to its own value.
        for (Contact2 user : users) {
            if (user.getId().equals(contact.getId())) {
                user.setChecked(contact.getChecked());
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The department tab changes the same Contact2 objects.
        if (isVisibleToUser && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
