/*
 * Drives a filter panel in which each group is a filter type and its one child is a grid of the
 * type's conditions. The group header lists the names of the conditions whose isSelect is "1".
 * Taps in a grid are not handled here; they are sent to the Handler as message 1 with the group
 * and item indices, so the owner updates the condition list and then refreshes this adapter.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Conditions;
import melrator.xzd.ihere.com.Bean.Screening;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

/**
 * 筛选adapter
 */
public class ScreeningAdapter2 extends BaseExpandableListAdapter {

	Context context;
	List<Screening> screenings;
	Handler handler;

	public ScreeningAdapter2(Context context, List<Screening> screenings,
			Handler handler) {
		this.context = context;
		this.screenings = screenings;
		this.handler = handler;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		// This returns a single condition although each group shows one child, the whole grid.
		// childPosition is an index into the condition list.
		return screenings.get(groupPosition).getmList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ScreeningChildHolder holder;
		if (convertView == null) {
			holder = new ScreeningChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_slid_child,
					null);
			holder.gridView = (MyGridView) convertView.findViewById(R.id.child_gv);
			convertView.setTag(holder);
		} else {
			holder = (ScreeningChildHolder) convertView.getTag();
		}
		// A new grid adapter is built on every bind over the group's whole condition list, so the
		// grid always matches the current selection flags.
		ConditionAdapter2 adapter = new ConditionAdapter2(context, screenings.get(groupPosition).getmList());

		holder.gridView.setAdapter(adapter);

		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Message msg = new Message();
				msg.what = 1;
				// The payload is a string such as "1&&3" for group 1, item 3, and the receiver has
				// to split it on "&&". groupPosition is final so this listener captures it.
				msg.obj = groupPosition + "&&" + position;
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Exactly one child per group, which holds the whole grid.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return screenings.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return screenings.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ScreeningGroupHolder holder;
		if (convertView == null) {
			holder = new ScreeningGroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_slid_group,
					null);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.im);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.editText = (TextView) convertView.findViewById(R.id.edit);

			convertView.setTag(holder);
		} else {
			holder = (ScreeningGroupHolder) convertView.getTag();
		}
		holder.nameText.setText(screenings.get(groupPosition).getType_name());
		// The selected names are joined with "、" and the last separator is removed. For example,
		// selecting A and B builds "A、B、", which becomes "A、B". With nothing selected the buffer
		// is empty and the text is cleared.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < screenings.get(groupPosition).getmList().size(); i++) {
			if (screenings.get(groupPosition).getmList().get(i)
					.getIsSelect().equals("1")) {
				buffer.append(screenings.get(groupPosition).getmList().get(i)
						.getName()
						+ "、");
			}
		}
		if (buffer.length() > 1) {
			holder.editText
			.setText(buffer.toString().substring(0, buffer.length() - 1));
		} else {
			holder.editText
			.setText(buffer.toString());
		}
		// The arrow is set in both branches so a recycled header matches its own expanded state.
		if (isExpanded) {
			holder.arrowImage.setBackgroundResource(R.drawable.xia_la);
		} else {
			holder.arrowImage.setBackgroundResource(R.drawable.shang_la);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable because taps go to the grid items inside them.
		return false;
	}

	class ScreeningGroupHolder {
		TextView nameText;
		TextView editText;
		ImageView arrowImage;
	}
	class ScreeningChildHolder {
		MyGridView gridView;
	}

}
