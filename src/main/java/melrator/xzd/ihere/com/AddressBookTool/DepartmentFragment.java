/*
 * Groups a list of Department entries by their getSelected() value and shows each group as an
 * always-expanded section whose child is a grid of its members. Selections made in a member's
 * popup arrive at forwardHandler as what 4 and are passed on to the outer handler as what 0, the
 * same code ContactListFragment2 uses for a chosen contact. When the system recreates the
 * fragment, the members and the outer handler are recovered from the arguments and the hosting
 * RadioPersonAct.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import melrator.xzd.ihere.com.R;

public class DepartmentFragment extends android.support.v4.app.Fragment {
    List<DepartmentGroup> groups = new ArrayList<>();
    /**
     * Maps each getSelected() value to the members that share it; HashMap key order decides the
     * group order, so groups are not sorted.
     */
    Map<String, List<Department>> groupedMembers = new HashMap<>();
    List<Department> members;
    DepartmentExpandableAdapter adapter;
    ExpandableListView listView;
    /**
     * Null after the no-argument constructor; onCreateView uses that as the sign to restore state.
     */
    Handler outHandler;

    public DepartmentFragment() {
    }

    public DepartmentFragment(List<Department> members, Handler handler) {
        super();
        this.members = members;
        this.outHandler = handler;
        Bundle args = new Bundle();
        args.putSerializable("members", new ArrayList<>(members));
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.fragment_two, null);
        if (outHandler == null) {
            outHandler = ((RadioPersonAct) getActivity()).handler;
            members = (List<Department>) getArguments().getSerializable("members");
        }
        listView = (ExpandableListView) root.findViewById(R.id.elv);
        listView.setGroupIndicator(null);
        // Groups are keyed by getSelected(). groups and groupedMembers are fields, so they are
        // cleared here before members are added again.
        groups.clear();
        // Both collections are fields, so they are emptied before each rebuild to avoid doubled
        // groups.
        groupedMembers.clear();
        for (Department member : members) {
            List<Department> memberList = groupedMembers.get(member.getSelected());
            if (memberList == null) {
                memberList = new ArrayList<Department>();
                groupedMembers.put(member.getSelected(), memberList);
            }
            memberList.add(member);
        }

        Set<String> letters = groupedMembers.keySet();
        for (String key : letters) {
            DepartmentGroup group = new DepartmentGroup();
            group.setTitle(key);
            group.setDepartments(groupedMembers.get(key));
            groups.add(group);
        }

        // The three "0" option strings are passed through to every member popup.
        adapter = new DepartmentExpandableAdapter(getActivity(), groups, forwardHandler, "0", "0", "0");
        listView.setAdapter(adapter);
        // Every group is expanded, and the group click listener below consumes the click so no
        // group can be collapsed.
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        return root;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; only what 4 is acted on, and
     * other messages are ignored.
     */
    Handler forwardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 4) {
                Contact2 tmp = (Contact2) msg.obj;
                Message newMsg = new Message();
                newMsg.what = 0;
                newMsg.obj = tmp;
                outHandler.sendMessage(newMsg);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
