/*
 * Shows a department's members in a grid inside a full-width popup, either as a multi-select list
 * (mode "0") or as a directory that opens a member's detail screen. The constructor builds the
 * views in initContent first and then sets up the window in initWindow. In select mode, each
 * member's checked flag is a "0"/"1" string on its Contact2 object. selectedCount mirrors how many
 * are "1", and every action that changes flags also updates the count, refreshes the adapter and
 * rewrites the title. Results leave through two callbacks: MembersSelectListener gets the whole
 * member list, and PopupConfirmListener fires when the frame layout is clicked.
 */
package melrator.xzd.ihere.com.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement.TeacherPerInfoAct;
import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.AddressBookTool.Department;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.adapter.DepartmentAdapter;

public class DepartmentPopup2 extends PopupWindow implements View.OnClickListener {

    Context context;

    View contentView;

    Department department;

    /**
     * The item click handler treats anything other than "0" as browse mode, while the layout setup
     * hides the selection controls only for exactly "1".
     */
    String mode;

    LinearLayout frameLayout, bottomLayout;

    GridView gridView;

    TextView confirmAllButton, clearButton, selectAllButton, invertButton, parentTitle;

    List<Contact2> members;

    DepartmentAdapter memberAdapter;

    /**
     * Number of members whose flag is "1"; seeded in initContent, kept in step by toggle and the
     * bulk actions, and shown in the title.
     */
    int selectedCount = 0;
    /**
     * Passed through unchanged as the "ld" and "js" extras of the detail screen.
     */
    String leader,role;

    public DepartmentPopup2(Context context, Department department, String mode,String leader,String role) {
        super(context);
        this.department = department;
        this.mode = mode;
        this.context = context;
        this.leader = leader;
        this.role = role;
        initContent(context);
        initWindow();
    }

    private void initContent(Context context) {
        this.contentView = LayoutInflater.from(context).inflate(R.layout.bumen_pop, null);
        frameLayout = (LinearLayout) this.contentView.findViewById(R.id.framlayout);
        frameLayout.setOnClickListener(this);

        confirmAllButton = (TextView) this.contentView.findViewById(R.id.tvyesall);
        confirmAllButton.setOnClickListener(this);
        clearButton = (TextView) this.contentView.findViewById(R.id.tvclear);
        clearButton.setOnClickListener(this);
        selectAllButton = (TextView) this.contentView.findViewById(R.id.tvquanxuan);
        selectAllButton.setOnClickListener(this);
        invertButton = (TextView) this.contentView.findViewById(R.id.tvfanxuan);
        invertButton.setOnClickListener(this);
        parentTitle = (TextView) this.contentView.findViewById(R.id.bumenfathera);
        bottomLayout = (LinearLayout) this.contentView.findViewById(R.id.lnbottom);
        gridView = (GridView) this.contentView.findViewById(R.id.yidugridview);
        members = department.getMembers();
        // Only an exact "1" counts here, e.g. flags "1","0","1" give selectedCount 2 and a title
        // ending "(总3人  选2人)".
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getChecked().equals("1")) {
                selectedCount++;
            }
        }
        memberAdapter = new DepartmentAdapter(context, members);
        gridView.setAdapter(memberAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode a tap flips the member, then redraws the grid and the counter in
                // the title.
                if (mode.equals("0")) {
                    toggle(members.get(position));
                    memberAdapter.notifyDataSetChanged();
                    parentTitle.setText(department.getName()
                            +"  "+"(总"+ members.size()+"人  选"+selectedCount+"人)");
                } else {
                    // Otherwise the tapped member goes to TeacherPerInfoAct as the "personnel"
                    // extra, with leader and role, and the popup closes.
                    Intent intent = new Intent(context, TeacherPerInfoAct.class);
                    intent.putExtra("personnel",members.get(position));
                    intent.putExtra("ld",leader);
                    intent.putExtra("js",role);
                    context.startActivity(intent);
                    dismiss();
                }

            }
        });
        // Browse mode hides the bottom bar and shows only the department name; select-all and
        // invert become INVISIBLE rather than GONE, so their row keeps its layout.
        if (mode.equals("1")) {
            bottomLayout.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.INVISIBLE);
            invertButton.setVisibility(View.INVISIBLE);
            parentTitle.setText(department.getName());
        } else {
            parentTitle.setText(department.getName()
                    +"  "+"(总"+ members.size()+"人  选"+selectedCount+"人)");
        }
    }

    @SuppressLint("InlinedApi")
    private void initWindow() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pop_bg)));
        // 点击内容区域上方时关闭弹窗
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of the lngetheight view marks where the content starts; an ACTION_UP
                // above it dismisses, e.g. with top 200 a release at y 150 closes the popup.
                // Returning true marks the touch as handled.
                int llheight = contentView.findViewById(R.id.lngetheight).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < llheight) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Receives the full member list from the confirm-all button, unchecked members included, so
     * the receiver has to read each getChecked flag.
     */
    private MembersSelectListener selectListener;

    public interface MembersSelectListener {
        void onMembersSelected(List<Contact2> members);
    }

    public void setOnMembersSelectListener(MembersSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Fired when the framlayout view is clicked.
     */
    private PopupConfirmListener confirmListener;

    public interface PopupConfirmListener {
        void onConfirm();
    }

    public void setOnConfirmListener(PopupConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Flips one member's checked flag and keeps selectedCount with it. Any value other than "0"
     * counts as checked and is flipped to "0".
     */
    private void toggle(Contact2 member) {
        // Example: with 3 of 5 selected, toggling an unchecked member sets it to "1" and the count
        // becomes 4.
        if (member.getChecked().equals("0")) {
            member.setChecked("1");
            selectedCount++;
        } else {
            member.setChecked("0");
            selectedCount--;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvyesall) {
            if (selectListener != null) {
                // The popup stays open after the list is sent.
                selectListener.onMembersSelected(members);
            }
        } else if (id == R.id.tvfanxuan) {
            // tvfanxuan flips every member's checked flag.
            for (int j = 0; j < members.size(); j++) {
                // Because toggle adjusts the count per member, 2 of 5 selected becomes 3 of 5.
                toggle(members.get(j));
            }
            memberAdapter.notifyDataSetChanged();
            parentTitle.setText(department.getName()
                    +"  "+"(总"+ members.size()+"人  选"+selectedCount+"人)");
        } else if (id == R.id.tvquanxuan) {
            for (int j = 0; j < members.size(); j++) {
                members.get(j).setChecked("1");
            }
            memberAdapter.notifyDataSetChanged();
            // Set directly rather than counted, since every flag is now "1"; clear does the same
            // with 0.
            selectedCount = members.size();
            parentTitle.setText(department.getName()
                    +"  "+"(总"+ members.size()+"人  选"+selectedCount+"人)");
        } else if (id == R.id.tvclear) {
            for (int j = 0; j < members.size(); j++) {
                members.get(j).setChecked("0");
            }
            memberAdapter.notifyDataSetChanged();
            selectedCount = 0;
            parentTitle.setText(department.getName()
                    +"  "+"(总"+ members.size()+"人  选"+selectedCount+"人)");
        } else if (id == R.id.framlayout) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        }
    }
}
