/*
 * Shows the teachers passed in as the current selection, lets each one be toggled, and submits the
 * result. onCreate reads the total count and the selected teachers and departments from the
 * intent, then copies the teachers into checkedTeachers. List taps go through the handler, which
 * flips a teacher's flag, keeps checkedTeachers in step, updates the count and broadcasts the
 * change. The confirm button drops teachers already covered by a selected department, broadcasts
 * the final lists, then closes AddressBookAct and this screen.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;

public class SeeSelectAct extends Activity implements View.OnClickListener {
    String totalCount;
    TextView totalText;

    TextView checkedText;

    TextView closeButton;

    ListView listView;
    SelectContactAdapter adapter;

    TextView confirmButton;

    LinearLayout backButton;

    List<Contact2> selectedTeachers;
    List<Department> selectedDepartments;

    /**
     * Working set of checked entries, matched by teacher id together with department id. It starts
     * as a copy of the passed selection.
     */
    List<Contact2> checkedTeachers = new ArrayList<>();

    MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectlistxiaonei);
        app = (MyApplication) getApplicationContext();
        app.addActivity(this);
        // The intent must carry a non-null "select" list, because addAll reads it. "all" is only
        // displayed as text.
        totalCount = getIntent().getStringExtra("all");
        selectedTeachers = (List<Contact2>) getIntent().getSerializableExtra("select");
        selectedDepartments = (List<Department>) getIntent().getSerializableExtra("selectDepart");
        // A separate list, so adding and removing entries here does not change the rows the
        // adapter shows from selectedTeachers.
        checkedTeachers.addAll(selectedTeachers);

        initViews();
    }

    /**
     * Handles a single code, 0, whose obj is the tapped row's position in selectedTeachers.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // "0" becomes "1" and any other value becomes "0". teacher refers to the same
                    // object, so the check below reads the new value.
                    int position = (int) msg.obj;
                    Contact2 teacher = selectedTeachers.get(position);

                    if (selectedTeachers.get(position).getChecked().equals("0")) {
                        selectedTeachers.get(position).setChecked("1");
                    } else {
                        selectedTeachers.get(position).setChecked("0");
                    }
                    adapter.notifyDataSetChanged();

                    // When the teacher is now unchecked, entries with the same teacher id and
                    // department id are removed. When checked, the teacher is added only if no
                    // such entry exists yet.
                    if (teacher.getChecked().equals("0")) {
                        for (int i = 0; i < checkedTeachers.size(); i++) {
                            if (teacher.getTeacherId().equals(checkedTeachers.get(i).getTeacherId()) && teacher.getDeptId().equals(checkedTeachers.get(i).getDeptId())) {
                                checkedTeachers.remove(i);
                            }
                        }
                    } else {
                        boolean inside = false;
                        for (int index = 0; index < checkedTeachers.size(); index++) {
                            if (teacher.getTeacherId().equals(checkedTeachers.get(index).getTeacherId()) && teacher.getDeptId().equals(checkedTeachers.get(index).getDeptId())) {
                                inside = true;
                            }
                        }
                        if (!inside) {
                            checkedTeachers.add(teacher);
                        }
                    }

                    // The count reflects checkedTeachers, not the number of rows shown.
                    checkedText.setText("选" + checkedTeachers.size() + "人");

                    // REFRESH carries the toggled teacher under "pp", so other in-process
                    // receivers can mirror the change.
                    Intent intent = new Intent("android.intent.action.REFRESH");
                    intent.putExtra("pp", teacher);
                    LocalBroadcastManager.getInstance(SeeSelectAct.this).sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }
    };


    private void initViews() {
        totalText = (TextView) findViewById(R.id.tvall);
        totalText.setText("总" + totalCount + "人");
        checkedText = (TextView) findViewById(R.id.tvischeck);
        checkedText.setText("选" + checkedTeachers.size() + "人");
        closeButton = (TextView) findViewById(R.id.tvselectlist);
        closeButton.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.yesSelect);
        confirmButton.setOnClickListener(this);

        backButton = (LinearLayout) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);
        adapter = new SelectContactAdapter(this, selectedTeachers, handler);
        listView.setAdapter(adapter);

        // Taps post the position to the handler instead of toggling directly; the same handler is
        // also given to the adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Message message = new Message();
                message.what = 0;
                message.obj = i;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yesSelect:
                // Teachers already covered by a selected department are dropped from the single selection
                for (int deptIndex = 0; deptIndex < selectedDepartments.size(); deptIndex++) {
                    for (int memberIndex = 0; memberIndex < selectedDepartments.get(deptIndex).getMembers().size(); memberIndex++) {
                        // Decrementing the index re-examines the element that slid into the
                        // removed slot. Example: checked [x, x, y] with member x removes both x
                        // entries and leaves [y].
                        for (int teacherIndex = 0; teacherIndex < checkedTeachers.size(); teacherIndex++) {
                            if (selectedDepartments.get(deptIndex).getMembers().get(memberIndex).getTeacherId().equals(checkedTeachers.get(teacherIndex).getTeacherId())) {
                                checkedTeachers.remove(teacherIndex);
                                teacherIndex--;
                            }
                        }
                    }
                }

                // "select" is deduplicated by teacher id and sorted. "selecta" is the list as it
                // stands and may hold a teacher once per department. AddressBookAct.instance must
                // be non-null when this runs.
                Intent intent = new Intent("android.intent.action.SUBMIT");
                intent.putExtra("select", removeDuplicates(checkedTeachers));
                intent.putExtra("selecta", (Serializable) checkedTeachers);
                intent.putExtra("selectDepart", (Serializable) selectedDepartments);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                AddressBookAct.instance.finish();
                finish();
                break;
            // Closing here sends no SUBMIT broadcast. Flag changes and REFRESH broadcasts already
            // made stay in effect.
            case R.id.tvselectlist:
                finish();
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the first entry added for each teacher id and returns them sorted by id in String
     * order.
     */
    private static ArrayList<Contact2> removeDuplicates(List<Contact2> originalArray) {
        Set<Contact2> set = new TreeSet<>(new Comparator<Contact2>() {
            @Override
            public int compare(Contact2 o1, Contact2 o2) {
                return o1.getTeacherId().compareTo(o2.getTeacherId());
            }
        });
        set.addAll(originalArray);
        return new ArrayList<>(set);
    }
}
