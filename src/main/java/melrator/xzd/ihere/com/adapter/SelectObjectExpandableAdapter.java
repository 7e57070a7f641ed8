/*
 * Presents SelectObject groups in an expandable list in which every group has one child: a
 * five-column MyGridView whose SelectClassAdapter2 shows the group's SelectClass list. Interaction
 * is reported only through the shared Handler. Tapping a grid cell sends what 3 with that
 * SelectClass, and the two header buttons send what 4 and what 5 with the group position. Nothing
 * here changes selection state; it only posts messages.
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

import melrator.xzd.ihere.com.Bean.SelectObject;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

public class SelectObjectExpandableAdapter extends BaseExpandableListAdapter {

	Context context;
	List<SelectObject> selectObjects;
	Handler handler;

	public SelectObjectExpandableAdapter(Context context,
			List<SelectObject> selectObjects, Handler handler) {
		this.context = context;
		this.selectObjects = selectObjects;
		this.handler = handler;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Indexes the group's list directly by childPosition, although getChildrenCount always
		// reports one child.
		return selectObjects.get(groupPosition).getmList().get(childPosition);
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		SelectGridHolder holder = null;
		if (convertView == null) {
			holder = new SelectGridHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.girdview, null);
			holder.gridView = (MyGridView) convertView
					.findViewById(R.id.gridView1);
			convertView.setTag(holder);
		} else {
			holder = (SelectGridHolder) convertView.getTag();
		}
		// With five columns, cell index n sits in row n / 5 and column n % 5; for example, cell 7
		// lands in row 1, column 2, counting from zero.
		holder.gridView.setNumColumns(5);
		SelectClassAdapter2 adapter2 = new SelectClassAdapter2(context,
				selectObjects.get(groupPosition).getmList());
		holder.gridView.setAdapter(adapter2);
		// The listener is recreated on each bind so that groupPosition refers to the group this
		// recycled row now shows.
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Message message = new Message();
				message.what = 3;
				// The grid position indexes the same list the inner adapter was built from, so the
				// posted object is the tapped SelectClass.
				message.obj = selectObjects.get(groupPosition).getmList().get(
						position);
				handler.sendMessage(message);
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return selectObjects.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return selectObjects.size();
	}

	@Override
	public long getChildId(int _groupPosition, int _childPosition) {
		return _childPosition;
	}

	@Override
	public long getGroupId(int _groupPosition) {
		return _groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		SelectGroupHolder holder = null;
		if (convertView == null) {
			holder = new SelectGroupHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.selectitem, null);
			holder.groupText = (TextView) convertView
					.findViewById(R.id.group_text);
			holder.groupTitle = (TextView) convertView
					.findViewById(R.id.group_title);
			holder.selectAllButton = (TextView) convertView
					.findViewById(R.id.quanxuan);
			holder.deselectAllButton = (TextView) convertView
					.findViewById(R.id.fanxuan);
			holder.groupState = (ImageView) convertView
					.findViewById(R.id.group_state);
			convertView.setTag(holder);
		} else {
			holder = (SelectGroupHolder) convertView.getTag();
		}
		holder.groupTitle.setText(selectObjects.get(groupPosition).getName());
		// The state icon is hidden on every bind, whether or not the group is expanded.
		holder.groupState.setVisibility(View.INVISIBLE);
		holder.selectAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 4;
				// 发送组的位置
				message.obj = groupPosition;
				handler.sendMessage(message);
			}
		});
		holder.deselectAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				// Like what 4 above, this carries the group index; the receiver tells the two
				// header buttons apart only by this code.
				message.what = 5;
				// 发送组的位置
				message.obj = groupPosition;
				handler.sendMessage(message);
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class SelectGroupHolder {
		TextView groupTitle;
		TextView selectAllButton;
		TextView deselectAllButton;
		ImageView groupState;
		TextView groupText;
	}

	class SelectGridHolder {
		MyGridView gridView;
	}

}
