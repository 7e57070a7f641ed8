package melrator.xzd.ihere.com.AddressBookTool;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import melrator.xzd.ihere.com.R;

/**
 * The department tab of AddressBookAct: departments grouped by tag (getSelected()). It posts what 0
 * for each teacher whose checked state changes, 2 for a department that is wholly chosen and 3 for
 * one that no longer is.
 */
@SuppressLint("ValidFragment")
public class ContactGroupFragment extends Fragment {
    List<Department> departs;
    List<DepartmentGroup> groups = new ArrayList<>();
    Handler handler;
    String flag;
    DepartmentListAdapter adapter;

    public ContactGroupFragment(List<Department> departs, Handler handler, String flag) {
        this.departs = departs;
        this.handler = handler;
        this.flag = flag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_two, null);
        ExpandableListView listView = (ExpandableListView) root.findViewById(R.id.elv);
        listView.setGroupIndicator(null);
        Map<String, List<Department>> byTag = new LinkedHashMap<>();
        for (Department depart : departs) {
            if (!byTag.containsKey(depart.getSelected())) {
                byTag.put(depart.getSelected(), new ArrayList<Department>());
            }
            byTag.get(depart.getSelected()).add(depart);
        }
        groups.clear();
        for (String tag : byTag.keySet()) {
            DepartmentGroup group = new DepartmentGroup();
            group.setTitle(tag);
            group.setDepartments(byTag.get(tag));
            groups.add(group);
        }
        adapter = new DepartmentListAdapter(getActivity(), groups, gridHandler, flag);
        listView.setAdapter(adapter);
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
        return root;
    }

    /**
     * From DepartmentListAdapter and ContactGridAdapter: 2/3 select or clear a whole group, 0 selects
     * a department none of whose members is chosen, 1 clears the chosen members passed, 4 is a member
     * after the popup's confirm, 5/6 tell whether a department is wholly chosen.
     */
    @SuppressLint("HandlerLeak")
    Handler gridHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setChecked(((Department) msg.obj).getMembers(), "1");
                    break;
                case 1:
                    setChecked((List<Contact2>) msg.obj, "0");
                    break;
                case 2:
                case 3:
                    for (Department depart : ((DepartmentGroup) msg.obj).getDepartments()) {
                        setChecked(depart.getMembers(), msg.what == 2 ? "1" : "0");
                    }
                    break;
                case 4:
                    forward(0, msg.obj);
                    break;
                case 5:
                    forward(2, msg.obj);
                    break;
                case 6:
                    forward(3, msg.obj);
                    break;
            }
        }
    };

    private void setChecked(List<Contact2> members, String checked) {
        for (Contact2 member : new ArrayList<>(members)) {
            member.setChecked(checked);
            forward(0, member);
        }
    }

    private void forward(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Gives every member with this contact's id, in every department, its checked state.
     */
    public void updateContact(Contact2 contact) {
        for (Department depart : departs) {
            for (Contact2 member : depart.getMembers()) {
                if (member.getId().equals(contact.getId())) {
                    member.setChecked(contact.getChecked());
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The person tab changes the same Contact2 objects.
        if (isVisibleToUser && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
