/*
 * Binds a list of Department objects to grid cells that show each department name and, unless mode
 * is "2", a badge counting members whose checked value is "1". Binding a cell also posts that
 * department to the shared Handler: what 5 when every member is checked, what 6 when some or none
 * are, and nothing for an empty department. These messages therefore go out each time the grid
 * redraws. Tapping the badge posts what 0 or 1, and tapping the name opens a DepartmentPopup whose
 * confirmed members come back to the Handler as what 4 messages.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.R;

public class ContactGridAdapter extends BaseAdapter{
	Context context;
	List<Department> departments;
	Handler handler;
	/**
	 * Compared with "2" on every bind, so it must not be null.
	 */
	String mode;
	
	public ContactGridAdapter(Context context, List<Department> departments, Handler handler, String mode){
		this.context = context;
		this.departments = departments;
		this.handler = handler;
		this.mode = mode;
	}
	
	@Override
	public int getCount() {
		return departments.size();
	}

	@Override
	public Object getItem(int position) {
		return departments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder h;
		// A recycled cell keeps its holder in the tag, so only a fresh cell inflates the layout
		// and looks up its two text views.
		if(convertView == null){
			h = new ItemHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_add, null);
			h.leftView = (TextView) convertView.findViewById(R.id.tvleft);
			h.rightView = (TextView) convertView.findViewById(R.id.tvright);
			convertView.setTag(h);
		}else{
			h = (ItemHolder) convertView.getTag();
		}
		h.leftView.setText(departments.get(position).getName());
		if (mode.equals("2")) {
			h.rightView.setVisibility(View.GONE);
			h.leftView.setBackgroundResource(R.drawable.text_bg_gray);
		} else {
			h.rightView.setVisibility(View.VISIBLE);
			// Snapshot of the checked members taken at bind time; the badge click below reads this
			// list, so it reflects the checks as of the last getView call.
			final List<Contact2> selectedList = new ArrayList<Contact2>();
			for (int i = 0; i < departments.get(position).getMembers().size(); i++) {
				if (departments.get(position).getMembers().get(i).getChecked().equals("1")) {
					selectedList.add(departments.get(position).getMembers().get(i));
				}
			}
			// An empty department also matches here (0 == 0); it gets the unchecked badge but
			// no message is sent.
			if (selectedList.size() == departments.get(position).getMembers().size()) {
				if (departments.get(position).getMembers().size() != 0) {
					h.rightView.setBackgroundResource(R.drawable.xuan_kuan_you_on);
					h.rightView.setText("全");
					Message msg = new Message();
					msg.what = 5;
					msg.obj = departments.get(position);
					handler.sendMessage(msg);
				} else {
					h.rightView.setBackgroundResource(R.drawable.xuan_kuan_you_off);
					h.rightView.setText("");
				}
			} else {
				// Example: 5 members with 2 checked fail the all-checked test, land in the else
				// below, post what 6 and show "2" on the on background.
				if (selectedList.size() == 0) {
					h.rightView.setBackgroundResource(R.drawable.xuan_kuan_you_off);
					h.rightView.setText("");
					Message msg = new Message();
					msg.what = 6;
					msg.obj = departments.get(position);
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 6;
					msg.obj = departments.get(position);
					handler.sendMessage(msg);
					h.rightView.setBackgroundResource(R.drawable.xuan_kuan_you_on);
					h.rightView.setText(selectedList.size() + "");
				}
			}
			// Listeners are set again on every bind because a recycled cell may still carry one
			// bound to another position.
			h.rightView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With nothing checked the department itself is posted as what 0; otherwise
					// the checked snapshot is posted as what 1.
					if (selectedList.size() == 0) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = departments.get(position);
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = selectedList;
						handler.sendMessage(msg);
					}
				}
			});
		}
		h.leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(departments.get(position),mode);
			}
		});
		return convertView;
	}
	
	/**
	 * The context is cast to Activity and must hold a view with id address_book_main, which
	 * anchors the popup at the bottom centre.
	 */
	private void showPopup(Department department, String mode){
    	final DepartmentPopup popup = new DepartmentPopup(context,  department, mode);
		popup.showAtLocation((View) ((Activity)context).findViewById(R.id.address_book_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popup.setDismissListener(new DepartmentPopup.DismissListener() {
			@Override
			public void onDismiss() {
				popup.dismiss();
			}
		});
		popup.setSelectionListener(new DepartmentPopup.SelectionListener() {
			@Override
			public void onSelected(List<Contact2> selected) {
				// Posts one what 4 message per contact in the list the popup hands over, then
				// closes the popup.
				for(int i = 0; i < selected.size(); i++){
					Message msg = new Message();
					msg.what = 4;
					msg.obj = selected.get(i);
					handler.sendMessage(msg);
				}
				popup.dismiss();
			}
		});
    }
	
	class ItemHolder{
		TextView leftView;
		TextView rightView;
	}

}
