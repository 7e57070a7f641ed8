package melrator.xzd.ihere.com.View;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.AddressBookTool.Department;

/**
 * DepartmentPopup2 for picking one member: outside mode "1" (which opens the member's detail page)
 * a tap hands the member to the ItemSelectListener; there are no bulk-select controls.
 */
public class DepartmentPopup extends DepartmentPopup2 {

    public interface ItemSelectListener {
        void onItemSelected(Contact2 contact);
    }

    private ItemSelectListener itemListener;

    public DepartmentPopup(Context context, Department department, String mode, String leader, String role) {
        super(context, department, mode, leader, role);
        if (!mode.equals("1")) {
            bottomLayout.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.INVISIBLE);
            invertButton.setVisibility(View.INVISIBLE);
            parentTitle.setText(department.getName());
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (itemListener != null) {
                        itemListener.onItemSelected(members.get(position));
                    }
                }
            });
        }
    }

    public void setItemListener(ItemSelectListener listener) {
        this.itemListener = listener;
    }
}
