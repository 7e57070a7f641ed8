/*
 * Hosts every repair list on one screen as a 3 × 5 grid of RepairListFragment, one per role tab
 * and status tab, all inside R.id.content. Each tab click goes through show(), which hides the
 * fragment at the old role and status, then shows the chosen one or creates and adds it the first
 * time. The role and status fields therefore always name the visible fragment, and show() reads
 * them before it replaces them. A keyboard search sends the typed text to each fragment already
 * created for the current role. The apply link starts ApplyAct and is visible only for role 0.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Repair;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.fragment.repair.RepairListFragment;

/**
 * 报修管理: the repair lists of the reporter (topType 0), the repairer (1) and the manager (2), one
 * RepairListFragment per role and status tab; "apply" reports a new repair.
 */
public class RepairAct extends FragmentActivity implements View.OnClickListener {
    TextView[] roleTabs = new TextView[3];
    TextView[] statusTabs = new TextView[5];
    View[] statusLines = new View[5];
    TextView applyText;
    EditText searchEdit;
    MyApplication app;
    /**
     * Filled lazily by show(); a created fragment is only hidden after that, never removed, so
     * each tab keeps its list when the user switches away and back.
     */
    RepairListFragment[][] fragments = new RepairListFragment[3][5];
    /**
     * Both start at 0, so the first show(0, 0) finds fragments[0][0] null and has nothing to hide.
     */
    int role, status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lists are not restored (RepairListFragment has no empty constructor); show(0, 0)
        // builds them again.
        super.onCreate(null);
        setContentView(R.layout.act_repair);
        app = (MyApplication) getApplicationContext();
        // The three id arrays share their index order with roleTabs, statusTabs and statusLines,
        // and show() maps a status index to a server status by that order, so reordering the ids
        // changes which list each tab loads.
        int[] roleIds = {R.id.all_repair, R.id.my_task, R.id.task_management};
        int[] statusIds = {R.id.all, R.id.task, R.id.no_accept, R.id.complete, R.id.in_maintenance};
        int[] lineIds = {R.id.all_view, R.id.task_view, R.id.no_accept_view, R.id.complete_view, R.id.in_maintenance_view};
        for (int i = 0; i < 3; i++) {
            roleTabs[i] = (TextView) findViewById(roleIds[i]);
            roleTabs[i].setOnClickListener(this);
        }
        for (int i = 0; i < 5; i++) {
            statusTabs[i] = (TextView) findViewById(statusIds[i]);
            statusTabs[i].setOnClickListener(this);
            statusLines[i] = findViewById(lineIds[i]);
        }
        findViewById(R.id.back).setOnClickListener(this);
        applyText = (TextView) findViewById(R.id.apply);
        applyText.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.edittext);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key acts; returning false leaves the event unconsumed, so the
                // default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Created fragments of the current role get the query, hidden status tabs
                    // included; tabs not yet created and other roles keep their earlier filter.
                    for (RepairListFragment fragment : fragments[role]) {
                        if (fragment != null) {
                            fragment.search(searchEdit.getText().toString());
                        }
                    }
                }
                return false;
            }
        });
        show(0, 0);
    }

    /**
     * The reporter's tabs are all, mine, not accepted, completed and in repair (status "0" to
     * "4"); the repairer's and the manager's have no "mine" tab, so theirs run "0" to "3".
     */
    private void show(int newRole, int newStatus) {
        // The old fragment is hidden before role and status change, because once they change the
        // old cell can no longer be reached.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragments[role][status] != null) {
            transaction.hide(fragments[role][status]);
        }
        role = newRole;
        status = newStatus;
        if (fragments[role][status] == null) {
            // The index is translated to a server status for roles 1 and 2. For example, the
            // manager's "completed" tab (role 2, index 3) asks for "2", and index 0 stays "0" for
            // every role.
            fragments[role][status] = new RepairListFragment(role, String.valueOf(role == 0 || status == 0 ? status : status - 1), app);
            transaction.add(R.id.content, fragments[role][status]);
        } else {
            transaction.show(fragments[role][status]);
        }
        transaction.commit();
        // The selected role tab is drawn white with orange text, and the others orange with white
        // text.
        for (int i = 0; i < 3; i++) {
            roleTabs[i].setBackgroundResource(i == role ? R.drawable.g_whitemddle : R.drawable.g_orangemiddle);
            roleTabs[i].setTextColor(getResources().getColor(i == role ? R.color.orangea : R.color.white));
        }
        for (int i = 0; i < 5; i++) {
            statusTabs[i].setTextColor(getResources().getColor(i == status ? R.color.orangea : R.color.black));
            statusLines[i].setBackgroundResource(i == status ? R.color.orangea : R.color.white);
        }
        ((View) statusTabs[1].getParent()).setVisibility(role == 0 ? View.VISIBLE : View.GONE);
        // For roles 1 and 2 the parent of status tab 1 is hidden as well, so the clicks can never
        // select that tab for those roles.
        applyText.setVisibility(role == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < 3; i++) {
            if (v == roleTabs[i]) {
                // A role change always lands on status 0, which every role shows, never on the
                // hidden tab 1.
                show(i, 0);
            }
        }
        for (int i = 0; i < 5; i++) {
            if (v == statusTabs[i]) {
                show(role, i);
            }
        }
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.apply) {
            Intent intent = new Intent(this, ApplyAct.class);
            intent.putExtra("type", "0");
            startActivity(intent);
        }
    }
}
