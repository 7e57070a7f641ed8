/*
 * Builds the popup once, in the constructor, from the department's member list: a GridView shows
 * the members, and a tap either starts another screen and dismisses, or forwards the member to the
 * listener registered with setItemListener. mode, leader and role are captured by the click
 * handler and read only when a tap happens.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.AddressBookTool.Department;
import melrator.xzd.ihere.com.AddressBookTool.TeacherAdapter;
import melrator.xzd.ihere.com.R;

/**
 * Bottom popup with one department's members for picking one of them: a tap hands the member to
 * the ItemSelectListener, or in mode "1" opens the member's detail page with the leader and role
 * flags (ld, js).
 */
public class DepartmentPopup extends PopupWindow {

    public interface ItemSelectListener {
        void onItemSelected(Contact2 contact);
    }

    /**
     * Read at tap time, so it may be set after construction; while null, taps outside mode "1" do
     * nothing.
     */
    private ItemSelectListener itemListener;

    public DepartmentPopup(final Context context, final Department department, final String mode, final String leader, final String role) {
        super(context);
        final View contentView = LayoutInflater.from(context).inflate(R.layout.bumen_pop, null);
        // INVISIBLE keeps these two views' space in the shared layout; the bottom bar below is
        // GONE and takes none.
        contentView.findViewById(R.id.tvquanxuan).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.tvfanxuan).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.lnbottom).setVisibility(View.GONE);
        ((TextView) contentView.findViewById(R.id.bumenfathera)).setText(department.getName());
        GridView gridView = (GridView) contentView.findViewById(R.id.yidugridview);
        gridView.setAdapter(new TeacherAdapter(context, department.getMembers(), "2"));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mode must not be null, as equals is called on it; any value other than "1" takes
                // the listener path.
                if (mode.equals("1")) {
                    // By name: the teacher screens are built apart from the address book.
                    Intent intent = new Intent().setClassName(context, "melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement.TeacherPerInfoAct");
                    // position indexes the same members list given to the adapter, so the extra is
                    // the tapped member.
                    intent.putExtra("personnel", department.getMembers().get(position));
                    intent.putExtra("ld", leader);
                    intent.putExtra("js", role);
                    context.startActivity(intent);
                    dismiss();
                } else if (itemListener != null) {
                    // This path leaves the popup open; the listener dismisses it if needed.
                    itemListener.onItemSelected(department.getMembers().get(position));
                }
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes key events such as back while shown.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pop_bg)));
        // A touch released above the member panel closes the popup.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop is measured from that panel's parent, so comparing it with the touch's Y
                // in contentView holds while the panel sits directly inside contentView.
                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < contentView.findViewById(R.id.lngetheight).getTop()) {
                    dismiss();
                }
                // Returning true claims the gesture from its down event, which is what lets
                // ACTION_UP reach this listener.
                return true;
            }
        });
    }

    public void setItemListener(ItemSelectListener listener) {
        this.itemListener = listener;
    }
}
