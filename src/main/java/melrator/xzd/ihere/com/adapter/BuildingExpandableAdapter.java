/*
 * Backs a two-level expandable list: each group row is a Building, each child row is one of its
 * BuildingInfo floors, and the floor's FloorInfo places fill a three-column MyGridView inside that
 * row. The list's own child selection is switched off. Listeners built in getChildView post
 * Messages to the Handler passed in, which the owning screen reads. The buildings list is read on
 * every call rather than copied, so a change to it shows only after the adapter is told to
 * refresh.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Building;
import melrator.xzd.ihere.com.Bean.BuildingInfo;
import melrator.xzd.ihere.com.Bean.FloorInfo;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

/**
 * Buildings as groups, their floors as children; each floor shows its places in a grid. A tapped
 * place goes to the handler as what 0 with its FloorInfo, a tapped floor as what 1 with
 * "building&&floor" positions. Marked entries (isSelect "1") are highlighted.
 */
public class BuildingExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * The screen's context, used to inflate rows and resolve colours.
	 */
	Context context;
	/**
	 * Held by reference, not copied; every Building must carry a non-null floor list, since counts
	 * and children are read straight from getmList().
	 */
	List<Building> buildings;
	/**
	 * Receives the what 0 and what 1 messages from taps inside child rows.
	 */
	Handler handler;

	public BuildingExpandableAdapter(Context context, List<Building> buildings, Handler handler) {
		this.context = context;
		this.buildings = buildings;
		this.handler = handler;
	}

	@Override
	public int getGroupCount() {
		return buildings.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each child is one floor, so the count is the size of that building's floor list.
		return buildings.get(groupPosition).getmList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return buildings.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return buildings.get(groupPosition).getmList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and hasStableIds is false, so the list does not rely on them
		// across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the child index is used, so floor 0 of building 0 and floor 0 of building 1 both
		// get id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is offered; everything below is rebound on each
			// call, so a reused row shows nothing from its last group.
			convertView = LayoutInflater.from(context).inflate(R.layout.sa_elv_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView icon = (ImageView) convertView.findViewById(R.id.im);
		// Chosen from isExpanded on every bind, because a recycled row may come from a group in
		// the other state.
		icon.setBackgroundResource(isExpanded ? R.drawable.unfold_y : R.drawable.pack_up_y);
		name.setText(buildings.get(groupPosition).getBuilding());
		// The colour is set in both cases, so a recycled row that was orange turns black again
		// when this building is not marked.
		name.setTextColor(context.getResources().getColor("1".equals(buildings.get(groupPosition).getIsSelect()) ? R.color.orangea : R.color.black));
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.new_item_month, null);
		}
		// Captured as final so the grid adapter and both listeners created below read this row's
		// floor.
		final BuildingInfo floor = buildings.get(groupPosition).getmList().get(childPosition);
		TextView floorText = (TextView) convertView.findViewById(R.id.tv_month_day);
		floorText.setText(floor.getFloor());
		floorText.setTextColor(context.getResources().getColor("1".equals(floor.getIsSelect()) ? R.color.orangea : R.color.black));
		// A new listener replaces the old one on each bind, so a recycled row posts its current
		// positions, not those of the row it came from.
		floorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				// The receiver must split on "&&"; for example, building 2, floor 0 is sent as
				// "2&&0".
				msg.obj = groupPosition + "&&" + childPosition;
				handler.sendMessage(msg);
			}
		});
		MyGridView grid = (MyGridView) convertView.findViewById(R.id.gridView1);
		grid.setNumColumns(3);
		// A fresh adapter is made on every bind and reads floor.getmList() live, so the grid
		// always matches the floor this row now shows.
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return floor.getmList().size();
			}

			@Override
			public Object getItem(int position) {
				return floor.getmList().get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// The recycled cell is cast straight to TextView, so the root of venues_grid_item
				// must be a TextView.
				TextView place = (TextView) (view != null ? view : LayoutInflater.from(context).inflate(R.layout.venues_grid_item, null));
				FloorInfo info = floor.getmList().get(position);
				place.setText(info.getCode() + "\n" + info.getPlace_name());
				boolean selected = "1".equals(info.getIsSelect());
				// Background and text colours swap together: a marked place is white text on
				// orange, any other place black text on white.
				place.setBackgroundResource(selected ? R.color.orangea : R.color.white);
				place.setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.black));
				return place;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message msg = new Message();
				msg.what = 0;
				// Unlike the floor message, this one carries the FloorInfo object itself, not its
				// position.
				msg.obj = floor.getmList().get(position);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false keeps the list's own child-click handling out, so floor and place taps
		// reach the handler only through the listeners above.
		return false;
	}
}
