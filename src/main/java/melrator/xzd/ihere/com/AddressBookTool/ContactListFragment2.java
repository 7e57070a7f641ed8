/*
 * Shows a searchable, letter-indexed list of Contact2 entries and reports the tapped one to a
 * Handler as a message with what 0. The full list lives in contacts, and filteredContacts is the
 * list handed to the adapter. Each search rebuilds filteredContacts in place: it is deduplicated
 * by id, sorted by initial letter, then filtered by the query. A SideBar of the present initials
 * scrolls the list, and while it is touched it shows the letter in a floating overlay window that
 * onCreateView adds and onDestroyView removes. Initials come from pinyin4j for characters it knows
 * and from ASCII letters otherwise.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import net.sourceforge.pinyin4j.PinyinHelper;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.SideBar;

public class ContactListFragment2 extends android.support.v4.app.Fragment {
    /**
     * Complete input list; every search starts again from it, never from the previous result.
     */
    List<Contact2> contacts = new ArrayList<Contact2>();
    /**
     * Rows the adapter shows. After the adapter is built this list is only cleared and refilled,
     * never reassigned, so it stays the object passed to ContactAdapter.
     */
    List<Contact2> filteredContacts = new ArrayList<Contact2>();
    ContactAdapter adapter;
    /**
     * Static; onCreateView gives it a new letter list each time it builds the view.
     */
    static List<String> sideBarLetters = new ArrayList<String>();
    EditText searchBox;
    TextView clearButton;
    ListView listView;
    SideBar sideBar;
    /**
     * Floating window that shows the letter under the finger on the side bar; it exists from
     * onCreateView until onDestroyView.
     */
    private TextView letterOverlay;
    private WindowManager windowManager;
    /**
     * Receives the chosen contact. It is null when the fragment was built with the no-argument
     * constructor, and onCreateView takes that as the sign to restore state.
     */
    Handler selectHandler;
    /**
     * Used when the system recreates the fragment; onCreateView then fills contacts and
     * selectHandler from the arguments and the hosting RadioPersonAct.
     */
    public ContactListFragment2() {
    }

    public ContactListFragment2(List<Contact2> contacts, Handler selectHandler) {
        super();
        this.contacts = contacts;
        this.selectHandler = selectHandler;
        Bundle args = new Bundle();
        // A copy of the list goes into the arguments so that a recreated fragment can read it back
        // in onCreateView.
        args.putSerializable("contacts", new ArrayList<>(contacts));
        setArguments(args);
    }

    /**
     * Returns the contacts in ascending getId order with equal ids collapsed. A TreeSet keeps the
     * first element added for each id, so input ids 3, 1, 3 give two contacts, ids 1 then 3.
     */
    private static ArrayList<Contact2> sortedUnique(List<Contact2> input) {
        Set<Contact2> treeSet = new TreeSet<Contact2>(new Comparator<Contact2>() {

            @Override
            public int compare(Contact2 contacts1, Contact2 contacts2) {
                return contacts1.getId().compareTo(contacts2.getId());
            }
        });
        treeSet.addAll(input);
        return new ArrayList<Contact2>(treeSet);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.radio_person_fragment, null);
        // Restores the handler and contacts only for an instance made by the no-argument
        // constructor; the activity must then be a RadioPersonAct.
        if (selectHandler == null) {
            selectHandler = ((RadioPersonAct) getActivity()).handler;
            contacts = (List<Contact2>) getArguments().getSerializable("contacts");
        }
        listView = (ListView) root.findViewById(R.id.list);

        sideBarLetters = new ArrayList<String>();
        if (contacts.size() > 0) {
            filteredContacts = sortedUnique(contacts);
            sortContacts();
            // One initial is taken per contact, duplicates are dropped through a HashSet and the
            // rest are sorted. Initials B, A, #, A become [#, A, B], since '#' orders before the
            // capitals.
            for (int i = 0; i < filteredContacts.size(); i++) {
                sideBarLetters.add(initialLetter(filteredContacts.get(i).getName()));
            }
            HashSet set = new HashSet(sideBarLetters);
            sideBarLetters.clear();
            sideBarLetters.addAll(set);
            Collections.sort(sideBarLetters);
        }

        searchBox = (EditText) root.findViewById(R.id.edittext);
        clearButton = (TextView) root.findViewById(R.id.delPhone);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String query = searchBox.getText().toString();
                if (query.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    // Resets to the full sorted list first, because filterContacts reads
                    // filteredContacts; filtering the previous result would keep the list narrowed
                    // after characters are deleted.
                    filteredContacts.clear();
                    filteredContacts.addAll(sortedUnique(contacts));
                    sortContacts();
                    List<Contact2> filtered = filterContacts(query);
                    // filtered is a separate list, so clearing filteredContacts here does not
                    // empty it.
                    filteredContacts.clear();
                    filteredContacts.addAll(filtered);
                    // adapter is null when onCreateView found no contacts.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    filteredContacts.clear();
                    filteredContacts.addAll(sortedUnique(contacts));
                    sortContacts();
                    clearButton.setVisibility(View.GONE);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Each text change scrolls back to the first row.
                listView.setSelection(0);
            }

        });
        sideBar = (SideBar) root.findViewById(R.id.sideBar);
        sideBar.setList(sideBarLetters);
        letterOverlay = (TextView) LayoutInflater.from(getActivity()).inflate(
                R.layout.list_position, null);
        letterOverlay.setVisibility(View.INVISIBLE);
        letterOverlay.setBackgroundColor(getResources().getColor(R.color.gray));
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The overlay is a non-touchable, non-focusable application window, so touches pass
        // through it to the side bar and list underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Each view creation adds one overlay and onDestroyView removes it, so the two calls must
        // stay paired.
        windowManager.addView(letterOverlay, lp);
        sideBar.setTextView(letterOverlay);
        sideBar.invalidate();
        // With no contacts, neither the adapter nor the click and side bar listeners are set up.
        if (filteredContacts.size() > 0) {
            adapter = new ContactAdapter(getActivity(), filteredContacts, "2");
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // i indexes filteredContacts, so the contact sent is the one shown at that row
                    // under the current filter.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = filteredContacts.get(i);
                    selectHandler.sendMessage(msg);
                }
            });

            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                @Override
                public void onTouchingLetterChanged(String s) {
                    //该字母首次出现的位置
                    int position = -1;
                    // An empty letter leaves position at -1, so nothing scrolls unless the letter
                    // contains '#'.
                    if (s.length() > 0) {
                        position = adapter.getPositionForSection(s.charAt(0));
                    }
                    // When no section is found, a '#' letter jumps to the top of the list.
                    if (position != -1) {
                        listView.setSelection(position - 1);
                    } else if (s.contains("#")) {
                        listView.setSelection(0);
                    }
                }
            });
        }

        return root;

    }

    /**
     * Returns matches from filteredContacts in their current order, with each contact added at
     * most once by equals. A query starting with a digit, '/' or '+' is treated as a number. Any
     * other query is matched case-insensitively against the name, the phone and the initial.
     */
    private List<Contact2> filterContacts(String query) {
        List<Contact2> list = new ArrayList<Contact2>();
        if (query.matches("^([0-9]|[/+]).*")) {
            // Hyphens and whitespace are removed, so "138-0013 5" becomes "13800135"; both this
            // form and the raw query are tried against the name and the phone.
            String strNum = query.replaceAll("\\-|\\s", "");
            // Searches filteredContacts, which afterTextChanged first resets to the full sorted list.
            for (Contact2 contact : filteredContacts) {
                // A contact with neither name nor phone cannot match; one with only one of them is
                // still tested on that one.
                if (contact.getName() == null && contact.getPhone() == null) {
                    continue;
                }
                //对手机号进行匹配
                if ((contact.getName() != null && (contact.getName().contains(strNum) || contact.getName().contains(query))) || (contact.getPhone() != null && (contact.getPhone().contains(strNum) || contact.getPhone().contains(query)))) {
                    if (!list.contains(contact)) {
                        list.add(contact);
                    }
                }
            }
        } else {
            for (Contact2 contact : filteredContacts) {
                // Contacts without a name are skipped in this branch, so a phone-only contact is
                // found only by a numeric query.
                if (contact.getName() == null || initialLetter(contact.getName()) == null) {
                    continue;
                }
                //对每个联系人，获取该联系人的名字、手机号
                boolean nameFlag = contact.getName().toLowerCase(Locale.CHINESE).contains(query.toLowerCase(Locale.CHINESE));
                boolean phoneFlag = contact.getPhone() != null && contact.getPhone().toLowerCase(Locale.CHINESE).contains(query.toLowerCase(Locale.CHINESE));
                //对每个联系人获取该联系人名字的拼音
                boolean pinyinFlag = initialLetter(contact.getName()).toLowerCase(Locale.CHINESE).replace(" ", "").contains(query.toLowerCase(Locale.CHINESE));
                // The initial is a single letter, so this matches only when the query is that
                // letter, such as "z" for any contact whose initial is Z.
                boolean pinyinFlag2 = initialLetter(contact.getName()).toLowerCase(Locale.CHINESE).contains(query.toLowerCase(Locale.CHINESE));
                if (nameFlag || pinyinFlag || pinyinFlag2 || phoneFlag) {
                    if (!list.contains(contact)) {
                        list.add(contact);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Orders filteredContacts by initial letter, with "@" first and "#" last. Collections.sort is
     * stable, so contacts sharing an initial keep the ascending id order from sortedUnique. Each
     * comparison reads the first character of both names, so every name must be non-null and
     * non-empty.
     */
    private void sortContacts() {
        Collections.sort(filteredContacts, new Comparator<Contact2>() {

            @Override
            public int compare(Contact2 contacts1, Contact2 contacts2) {

                if (initialLetter(contacts1.getName()).equals(initialLetter(contacts2.getName()))) {
                    return 0;
                }
                // These cases are checked before the plain comparison because natural order would
                // put '#' and '@' ahead of the capitals.
                if (initialLetter(contacts1.getName()).equals("@")
                        || initialLetter(contacts2.getName()).equals("#")) {
                    return -1;
                } else if (initialLetter(contacts1.getName()).equals("#")
                        || initialLetter(contacts2.getName()).equals("@")) {
                    return 1;
                } else {
                    return initialLetter(contacts1.getName()).compareTo(initialLetter(contacts2.getName()));
                }
            }
        });
    }

    /**
     * 获取名字首字母
     */
    public String initialLetter(String name) {
        // Returns one character as a string. For a character pinyin4j knows, it is the capitalised
        // first letter of the first pinyin reading. An ASCII letter is returned in upper case, and
        // anything else, such as a digit, gives "#". Only the first character of name is used, and
        // it must exist.
        char letter = name.charAt(0);
        String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(letter);
        if (pinyinArray != null) {
            // Subtracting 32 turns a lower-case ASCII letter into upper case, for example 'z'
            // (122) into 'Z' (90); this relies on the reading starting with a lower-case letter.
            return String.valueOf((char) (pinyinArray[0].charAt(0) - 32));
        } else if (letter >= 97 && letter <= 122) {
            // Same shift: 'b' (98) becomes 'B' (66).
            letter -= 32;
            return String.valueOf(letter);
        } else if (letter >= 65 && letter <= 90) {
            return String.valueOf(letter);
        } else {
            // Digits, punctuation and other scripts without a pinyin reading all share the "#"
            // section.
            return "#";
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // windowManager is set only once onCreateView has run, so removal is skipped when no
        // overlay was added.
        if (windowManager != null) {
            windowManager.removeViewImmediate(letterOverlay);
        }
    }
}
